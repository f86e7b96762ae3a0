/*
 * Holds a static on/off flag, false by default, shared application-wide.
 */
package com.pelvetor.home;

/**
 * 一些全局的标记
 * 
 */
public class HomeFlags {
    public static boolean enabled = false;
}
