package com.pelvetor.comtools;

/** The shelf-era name of {@link util.Logger2}. */
public class Logger extends util.Logger2 {
}
