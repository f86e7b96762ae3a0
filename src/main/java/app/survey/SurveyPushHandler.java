/*
 * Filters survey push messages and shows the invitation on the most recent activity. Only messages
 * whose type parses to 15 and that carry a survey_id go through; the dialog is posted to that
 * activity's UI thread unless it is destroyed, finishing, or a splash or open-in screen. The show
 * event is logged when the dialog is posted, not when it appears.
 */
package app.survey;

import android.app.Activity;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.splash.DocinOpenInActivity;
import com.pelvetor.splash.SplashActivity;
import com.umeng.message.entity.UMessage;

import app.statistics.AnalyticsEvents;
import util.Logger;

public class SurveyPushHandler {
    public static void handleSurveyPush(UMessage message) {
        String type = message.extra.get("type");
        // A missing type returns early, but a non-numeric type throws NumberFormatException from
        // parseLong.
        if (type == null || Long.parseLong(type) != 15) {
            return;
        }

        String paramSurveyId = message.extra.get("survey_id");
        if (paramSurveyId == null) {
            return;
        }

        final Activity activity = DocinApplication.getInstance().getLastActivity();

        if (!activity.isDestroyed() && !activity.isFinishing() && !(activity instanceof SplashActivity)
                && !(activity instanceof DocinOpenInActivity)) {
            Logger.d("UserSurveyPush", activity.getClass().getSimpleName());
            // Posted through runOnUiThread because push callbacks may arrive off the main thread
            // and dialogs must be built on it.
            activity.runOnUiThread(new SurveyPushRunnable(activity, message, paramSurveyId));

            AnalyticsEvents.onEvent(activity, "Y_SURVEY_DIALOG_SHOW_3",
                    "调研3-调研邀请弹窗载入");
        }
    }
}
