/*
 * Sends named analytics events to Umeng's MobclickAgent. In debug builds it also shows the event
 * text as a toast at the top of the screen. Both methods post the toast to the context's main
 * looper, so callers on any thread can log.
 */
package com.pelvetor.statistics;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.pelvetor.comtools.Logger;
import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;

public class StatisticsLogger {

    public static void logEventWithLabel(final Context context, String eventId, final String label) {
        // The event goes to MobclickAgent whether or not debug is on. Only the toast depends on
        // Logger.isDebug.
        MobclickAgent.onEvent(context, eventId, label);
        if (Logger.isDebug) {
            // A toast needs a looper thread, so the toast is posted to the main looper instead of
            // being shown on the caller's thread.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, label, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    // toast is always a Toast here, so the else branch runs and the toast is shown
                    // through VdsAgent.showToast.
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            });

        }
    }

    public static int countA = 0, countB = 0;

    /**
     * Works like logEventWithLabel without a label. The event id itself is the toast text.
     */
    public static void logEvent(final Context context, final String text) {
        MobclickAgent.onEvent(context, text);
        if (Logger.isDebug) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            });

        }
    }

}
