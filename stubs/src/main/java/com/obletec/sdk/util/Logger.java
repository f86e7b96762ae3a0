// Stand-in for the vendor reading-platform SDK (com.obletec.sdk, not served by any registry): its debug log.
package com.obletec.sdk.util;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
