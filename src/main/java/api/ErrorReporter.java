package api;

import util.Logger2;

/**
 * Records a request failure that has no caller to hand it to: it is logged with its stack trace.
 */
public class ErrorReporter {

    public static void report(Throwable e) {
        Logger2.e("ErrorReporter", android.util.Log.getStackTraceString(e));
    }
}
