package com.pelvetor.comtools;

import android.os.Build;
import android.os.SystemClock;

/**
 * Debug output of the reader engine (through {@link util.Logger2}): messages, soft assertions
 * that log a failed condition, and elapsed-time steps. Also flags Meizu devices, whose smart bar
 * replaces the shelf's own settings button.
 */
public class MM extends util.Logger2 {

    public static boolean DebugMode = DEBUG;

    /** True on Meizu devices (their split action bar holds the shelf's actions). */
    public static final boolean forFuckingMeizu = "Meizu".equalsIgnoreCase(Build.MANUFACTURER);

    private static long lastStep = SystemClock.elapsedRealtime();

    public static void sysout(Object msg) { log("MM", msg); }
    public static void sysout(String tag, Object msg) { log(tag, msg); }
    public static void whosysout(Object msg) { log("MM", msg); }
    public static void sysoutException(Throwable e) { error("MM", android.util.Log.getStackTraceString(e)); }

    /** A failed condition (false or null) is logged with the caller's stack. */
    public static void debugAsset(boolean condition) { check(condition); }
    public static void debugAsset(Object value) { check(value); }

    /** Logs the time since the previous step. */
    public static void stepTime(String step) {
        long now = SystemClock.elapsedRealtime();
        log("MM", step + " +" + (now - lastStep) + "ms");
        lastStep = now;
    }
}
