/*
 * Builds and shows the invitation dialog on the UI thread. The message is the push title and text
 * joined by a full-width comma. The runnable passes itself to SurveyDialogCallback, which reads
 * the package-private activity and survey id when a button is pressed.
 */
package app.survey;

import android.app.Activity;

import com.pelvetor.reader.base.base.dialog.DocinIOSAlertDialog;
import com.umeng.message.entity.UMessage;

public class SurveyPushRunnable implements Runnable {
    /**
     * Kept as text from the push extras; SurveyDialogCallback parses it on each click.
     */
    final String surveyId;
    final UMessage message;
    final Activity activity;

    SurveyPushRunnable(Activity activity, UMessage message, String surveyId) {
        this.activity = activity;
        this.message = message;
        this.surveyId = surveyId;
    }

    @Override
    public void run() {
        new DocinIOSAlertDialog.Builder(activity)
                .setMessage(message.title + "，" + message.text)
                .setConfirmText("限时领取")
                .setCancelText("忍痛放弃")
                .setDialogListener(new SurveyDialogCallback(this))
                .create()
                .show();
    }
}
