/*
 * Handles the two buttons of the survey invitation dialog built by SurveyPushRunnable. Both
 * dismiss the dialog first. Cancel reports a survey commit for the id. Confirm opens the survey
 * screen from the same activity and logs an analytics event. The id is parsed on every click, so a
 * non-numeric id throws NumberFormatException.
 */
package app.survey;

import com.pelvetor.reader.base.base.dialog.DocinIOSAlertDialog;
import com.pelvetor.survey.UserSurveyActivity;

import app.statistics.AnalyticsEvents;

class SurveyDialogCallback implements DocinIOSAlertDialog.DialogListener {
    private final SurveyPushRunnable runnable;

    public SurveyDialogCallback(SurveyPushRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCancelClick(DocinIOSAlertDialog dialog) {
        dialog.dismiss();
        // The id arrives as text from the push extras and is converted here.
        SurveyApi.sendSurveyCommit(Long.parseLong(runnable.surveyId));
    }

    @Override
    public void onConfirmClick(DocinIOSAlertDialog dialog) {
        dialog.dismiss();
        UserSurveyActivity.newIntent(runnable.activity, Long.parseLong(runnable.surveyId));
        AnalyticsEvents.onEvent(runnable.activity, "Y_SURVEY_DIALOG_ACCEPT_3",
                "调研3-接受邀请点击");
    }
}
