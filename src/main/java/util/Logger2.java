/*
 * Every logging alias ends in log, info, v, warn or error, and each of these is gated by on(). The
 * checks all end in failed(), which logs without that gate. The version readers share packageInfo,
 * and getChannel reads the manifest meta-data.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.pelvetor.zlibrary.ui.android.BuildConfig;

/**
 * The app's logger: writes to logcat through android.util.Log while logging is enabled (debug
 * builds, or after {@link #setEnabled(boolean)}). The check and assert methods never throw: a
 * failed condition is logged as an error with the caller's stack. Also reads the app's version
 * and channel from the package manager.
 */
public class Logger2 {

    /**
     * Default tag for the single-argument logging methods.
     */
    public static final String TAG = "Docin";

    public static boolean DEBUG = BuildConfig.DEBUG;
    public static boolean debug = BuildConfig.DEBUG;
    public static boolean isDebug = BuildConfig.DEBUG;
    public static boolean debugEnabled = BuildConfig.DEBUG;
    /**
     * The switch behind setEnabled. on() ORs it with debug, so in a debug build setEnabled(false)
     * still leaves logging on.
     */
    public static boolean enabled = BuildConfig.DEBUG;
    /** Selects the servers' test environment (API base URLs). */
    public static boolean isTestEnv = false;
    public static boolean isQA = false;
    public static boolean fileLogEnabled = false;
    public static boolean testEnabled = false;
    public static boolean verboseEnabled = false;
    /** Hides the settings entry of the shelf's edit bar. */
    public static boolean hideSetting = false;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * Logging in turns logging on and logging out turns it off, unless debug holds.
     */
    public static void setLoggedIn(boolean loggedIn) {
        setEnabled(loggedIn);
    }

    private static boolean on() {
        return enabled || debug;
    }

    /**
     * String.valueOf turns a null message into "null" instead of throwing.
     */
    private static String text(Object msg) {
        return String.valueOf(msg);
    }

    // ---- logging: (message) or (tag, message) ----

    public static void log(Object msg) { if (on()) Log.d(TAG, text(msg)); }
    public static void log(String tag, Object msg) { if (on()) Log.d(tag, text(msg)); }
    public static void d(Object msg) { log(msg); }
    public static void d(String tag, Object msg) { log(tag, msg); }
    public static void debug(Object msg) { log(msg); }
    public static void debug(String tag, Object msg) { log(tag, msg); }
    public static void print(Object msg) { log(msg); }
    public static void print(String tag, Object msg) { log(tag, msg); }
    public static void logWithTag(String tag, Object msg) { log(tag, msg); }
    public static void logTagged(String tag, Object msg) { log(tag, msg); }
    public static void logTag(String tag, Object msg) { log(tag, msg); }
    public static void logMessage(Object msg) { log(msg); }
    public static void logInfo(Object msg) { info(msg); }
    public static void logObject(Object obj) { log(obj); }
    public static void logLocation(Object location) { log("location", location); }
    public static void logNote(Object note) { log("note", note); }
    public static void dump(Object obj) { log("dump", obj); }
    public static void logValue(Object value) { log(value); }
    public static void logBoolean(boolean value) { log(value); }
    /**
     * A null context logs "null" as the class name.
     */
    public static void logActivity(Context context) { log("activity", context == null ? null : context.getClass().getName()); }
    public static void logFragment(Object fragment) { log("fragment", fragment == null ? null : fragment.getClass().getName()); }
    /**
     * The tag is the class's simple name; cls must not be null.
     */
    public static void trace(Class<?> cls, Object msg) { log(cls.getSimpleName(), msg); }

    public static void v(String tag, Object msg) { if (on()) Log.v(tag, text(msg)); }
    public static void verbose(String tag, Object msg) { v(tag, msg); }
    public static void i(Object msg) { info(msg); }
    public static void i(String tag, Object msg) { info(tag, msg); }
    public static void info(Object msg) { if (on()) Log.i(TAG, text(msg)); }
    public static void info(String tag, Object msg) { if (on()) Log.i(tag, text(msg)); }
    public static void w(Object msg) { warn(TAG, msg); }
    public static void w(String tag, Object msg) { warn(tag, msg); }
    public static void warn(String tag, Object msg) { if (on()) Log.w(tag, text(msg)); }
    public static void e(Object msg) { error(TAG, msg); }
    public static void e(String tag, Object msg) { error(tag, msg); }
    public static void error(Object msg) { error(TAG, msg); }
    public static void error(String tag, Object msg) { if (on()) Log.e(tag, text(msg)); }
    public static void logError(Object msg) { error(msg); }
    public static void logError(String tag, Object msg) { error(tag, msg); }

    // ---- checks: a failed one is logged, never thrown ----

    private static void failed(String what) {
        // The new Throwable puts the caller's stack trace in the log. This call is not gated by
        // on(), so failed checks are logged even while logging is disabled.
        Log.e(TAG, "check failed: " + what, new Throwable());
    }

    /** A false condition (or a null / Boolean.FALSE object) is a failed check. */
    public static void check(boolean condition) { if (!condition) failed("condition"); }
    public static void check(Object value) {
        // Only null and a Boolean false fail; any other object passes, including Boolean true and
        // an empty string.
        if (value == null || Boolean.FALSE.equals(value)) failed("value " + value);
    }
    public static void checkTrue(boolean condition) { check(condition); }
    public static void checkArgument(boolean condition) { if (!condition) failed("argument"); }
    public static void checkNotNull(Object value) { if (value == null) failed("null value"); }
    public static void checkMainThread(boolean onMain) { if (!onMain) failed("not on the main thread"); }
    /**
     * A thread with no Looper has myLooper() null, which differs from the main looper, so the
     * check fails there.
     */
    public static void checkMainThread() { checkMainThread(Looper.myLooper() == Looper.getMainLooper()); }
    public static void assertTrue(boolean condition) { check(condition); }
    public static void assertNotNull(Object value) { checkNotNull(value); }

    // ---- the app's version and channel ----

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask only for the basic fields; NameNotFoundException yields null, which both
            // version readers turn into a default.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The versionName, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Covers both an unreadable package and a manifest without versionName.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /** The versionCode, or 0 when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 stands for an unreadable package.
        return info == null ? 0 : info.versionCode;
    }

    /** The distribution channel from the manifest's UMENG_CHANNEL meta-data, else "DocIn". */
    public static String getChannel(Context context) {
        try {
            // Without GET_META_DATA the returned metaData is null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf is used because the platform parses a numeric meta-data value
                // into a number, not a String.
                return String.valueOf(ai.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the default
        }
        // Reached when the key is absent, metaData is null or the lookup fails.
        return "DocIn";
    }
}
