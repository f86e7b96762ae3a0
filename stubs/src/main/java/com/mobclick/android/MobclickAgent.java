// Stand-in for the old Umeng analytics MobclickAgent (analytics service, not served by the registry): events go nowhere.
package com.mobclick.android;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public static void onResume(Context context) {}
    public static void onPause(Context context) {}
    public static void onPageStart(String page) {}
    public static void onPageEnd(String page) {}
    public static void onError(Context context) {}
    public static void onKillProcess(Context context) {}
    public static void setDebugMode(boolean debug) {}
    public static void openActivityDurationTrack(boolean track) {}
    public static void onEvent(Context context, String eventId) {}
    public static void onEvent(Context context, String eventId, String label) {}
    public static void onEvent(Context context, String eventId, Map<String, String> map) {}
}
