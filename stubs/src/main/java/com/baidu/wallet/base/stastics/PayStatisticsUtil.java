// Stand-in for the Baidu wallet SDK's PayStatisticsUtil (payment service, not served by the registry) (analytics): events go nowhere.
package com.baidu.wallet.base.stastics;

import android.content.Context;

public class PayStatisticsUtil {
    public static void onEvent(Context context, String eventId, String label, String... values) {}

    public static void onEventStart(Context context, String eventId, String label) {}
}
