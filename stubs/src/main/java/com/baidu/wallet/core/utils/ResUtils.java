// Stand-in for the Baidu wallet SDK's ResUtils (payment service, not served by the registry): resources looked up by name.
package com.baidu.wallet.core.utils;

import android.content.Context;

public class ResUtils {
    public static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static String getString(Context context, String name) {
        int res = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return res == 0 ? "" : context.getString(res);
    }

    public static int getColor(Context context, String name) {
        int res = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return res == 0 ? 0 : context.getResources().getColor(res);
    }
}
