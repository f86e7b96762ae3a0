/*
 * Thin static wrappers that forward an event id, with an optional label, to MobclickAgent; the
 * labelled form passes the application instance rather than the given context.
 */
package app.statistics;

import android.content.Context;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsEvents {
	
	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(DocinApplication.getInstance(), eventId, label);
	}
	
	public static int sessionCountA = 0, sessionCountB = 0;
}
