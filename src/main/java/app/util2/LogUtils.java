/*
 * Debug logging gated by a static flag, optionally tagging each message with a stack frame. Each
 * enabled message is logged once under its own tag, then again in pieces of at most 3000
 * characters under a fixed tag.
 */
package app.util2;

import android.util.Log;

public class LogUtils {
    public static boolean enabled;
    public static boolean showCaller = true;

    public static StackTraceElement getStackElement(int n){
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        return Thread.currentThread().getStackTrace()[n];
    }

    public static String appendCaller(String msg) {
        if (showCaller) {
            // Takes the frame at fixed index 5 of the current stack, so which method it names
            // depends on the call depth through logInfo or logError.
            return msg + " [" + getStackElement(5) + "]";
        } else {
            return msg;
        }
    }

    /**
     * Splits recursively; for 7000 characters and a chunk size of 3000 it logs 3000, recurses on
     * the remaining 4000, logs 3000, then logs the last 1000. The chunk size must be positive.
     */
    public static void logChunked(String content, int chunkSize) {
        if (content.length() > chunkSize) {
            Log.i("响应信息", "" + content.substring(0, chunkSize));
            int nextSize = content.length() - chunkSize;
            if (nextSize > chunkSize) { // 文本过长
                logChunked(content.substring(chunkSize, content.length()), chunkSize);
            } else {
                Log.i("响应信息", content.substring(chunkSize, content.length()) + "");
            }
        } else {
            Log.i("响应信息", content + "");
        }
        
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) {
            Log.i(tag, appendCaller(msg));
            // The caller frame is looked up twice, once for each of the two log outputs.
            logChunked(appendCaller(msg), 3000);
        }
    }

    public static void logError(String tag, String msg) {
        if (enabled) {
            Log.e(tag, appendCaller(msg));
            logChunked(appendCaller(msg), 3000);
        }
    }

}
