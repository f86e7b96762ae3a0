package com.pelvetor.zlibrary.ui.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
