// Stand-in for the Baidu wallet SDK's LogUtil (payment service, not served by the registry): debug logging.
package com.baidu.wallet.core.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String message) {
        Log.d("BaiduWallet", message);
    }
}
