// Stand-in for Umeng push's UmengRegistrar (push service, not served by the registry): the device is never registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
