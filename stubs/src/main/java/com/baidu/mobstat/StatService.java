// Stand-in for Baidu Mobile Statistics' StatService (analytics service, not served by the registry): events go nowhere.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void onEvent(Context context, String eventId, String label) {}
}
