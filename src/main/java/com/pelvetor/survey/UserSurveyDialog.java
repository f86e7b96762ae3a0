/*
 * Shows an invitation dialog asking the user to join a survey, and reports each stage to analytics
 * and to SurveyApi. The constructor inflates the layout, wires both buttons through initView and
 * widens the window. show() logs a display event for the survey type and calls sendReceiveAction.
 * The yes button dismisses the dialog and runs doSurvey, which opens UserSurveyActivity, logs an
 * accept event and calls sendSubmitAction; the no button dismisses it and calls sendSurveyCommit.
 * Every server call uses the survey id from the SurveyInfoDTO held for the dialog's lifetime.
 */
package com.pelvetor.survey;

import com.pelvetor.zlibrary.ui.android.R;
import app.survey.SurveyApi;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvetor.network.entity.SurveyInfoDTO;

import util.DiscountTextFormatter;
import util.AppContext;

import app.statistics.AnalyticsEvents;

/**
 * 用户问卷调研弹窗
 */
public class UserSurveyDialog extends Dialog implements View.OnClickListener {

    private final Activity mActivity;
    private final SurveyInfoDTO mSurveyInfo;
    /**
     * Top reward amount placed into the intro sentence; it is only concatenated, so no range is
     * enforced.
     */
    private final int mHighest;
    public UserSurveyDialog(@NonNull Activity activity, @NonNull SurveyInfoDTO surveyInfo,
                            int highest) {
        super(activity);
        mActivity = activity;
        mSurveyInfo = surveyInfo;
        mHighest = highest;

        View root = LayoutInflater.from(mActivity).inflate(R.layout.dialog_user_survey, null);
        setContentView(root);
        setCancelable(true);
        // The back key closes the dialog but a tap outside does not. Closing with back reaches
        // neither SurveyApi call in onClick.
        setCanceledOnTouchOutside(false);
        initView(root);
        //Transparent the window corner.
        Window window = getWindow();
        if (window != null) {
            // An empty ColorDrawable replaces the default window background so the layout's own
            // corners show. The params are then re-applied with setAttributes to make the dialog
            // full width and as tall as its content.
            window.setBackgroundDrawable(new ColorDrawable());
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private void doSurvey() {
        // Types outside 1..4 still open the survey and notify the server, but they log no
        // analytics event.
        UserSurveyActivity.newIntent(mActivity, mSurveyInfo);
        int type = mSurveyInfo.getSurvey_type();
        if (type == 1) {
            AnalyticsEvents.onEvent(getContext(), "Y_SURVEY_DIALOG_ACCEPT_1", "调研1-接受邀请点击");
        } else if (type == 2) {
            AnalyticsEvents.onEvent(getContext(), "Y_SURVEY_DIALOG_ACCEPT_2", "调研2-接受邀请点击");
        } else if (type == 3) {
            AnalyticsEvents.onEvent(getContext(), "Y_SURVEY_DIALOG_ACCEPT_3", "调研3-接受邀请点击");
        } else if (type == 4) {
            AnalyticsEvents.onEvent(getContext(), "Y_SURVEY_DIALOG_ACCEPT_4", "调研4-接受邀请点击");
        }

        SurveyApi.sendSubmitAction(mSurveyInfo.getSurvey_id());
    }
    private void initView(View view) {
        TextView titleTextView = (TextView) view.findViewById(R.id.surveyTitleTextView);
        titleTextView.setText("参与用户问卷调研");
        TextView intro = (TextView) view.findViewById(R.id.surveyIntroTextView);
        // Worked example with mHighest = 50: the sentence "最高领50豆点（无门槛）" has 12 chars, "领" is at 2
        // so yellow = 3, and "点" is at 6 so end = 7. The range 3..7 ("50豆点") is passed with the
        // highlight color, and the range 7..12 is passed with size 12. A number never contains "领"
        // or "点", so both indexOf calls always find the fixed characters.
        String sentence = "最高领" + mHighest + "豆点（无门槛）";
        int end = sentence.indexOf("点") + 1;
        int yellow = sentence.indexOf("领") + 1;
        CharSequence discountText = DiscountTextFormatter.spanColorAndSize(sentence, yellow, end,
                AppContext.getColor(R.color.color_fb971e), end, sentence.length(), 12);
        intro.setText(discountText);

        View surveyNoTextView = view.findViewById(R.id.surveyNoTextView);
        surveyNoTextView.setOnClickListener(this);
        View surveyYesTextView = view.findViewById(R.id.surveyYesTextView);
        surveyYesTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Declining still reports to the server through sendSurveyCommit with the survey id, after
        // the dialog is dismissed.
        if (id == R.id.surveyNoTextView) {
            dismiss();
            SurveyApi.sendSurveyCommit(mSurveyInfo.getSurvey_id());
        } else if (id == R.id.surveyYesTextView) {
            // The dialog is dismissed before doSurvey starts the survey screen and sends the
            // submit action.
            dismiss();
            doSurvey();
        }
    }

    @Override
    public void show() {
        // super.show() runs first, so the load event and sendReceiveAction fire only after the
        // window has been shown. The per-type event names mirror those in doSurvey.
        super.show();
        int type = mSurveyInfo.getSurvey_type();
        if (type == 1) {
            AnalyticsEvents.onEvent(getContext(), "Y_SURVEY_DIALOG_SHOW_1", "调研1-调研邀请弹窗载入");
        } else if (type == 2) {
            AnalyticsEvents.onEvent(getContext(), "Y_SURVEY_DIALOG_SHOW_2", "调研2-调研邀请弹窗载入");
        } else if (type == 3) {
            AnalyticsEvents.onEvent(getContext(), "Y_SURVEY_DIALOG_SHOW_3", "调研3-调研邀请弹窗载入");
        } else if (type == 4) {
            AnalyticsEvents.onEvent(getContext(), "Y_SURVEY_DIALOG_SHOW_4", "调研4-调研邀请弹窗载入");
        }

        SurveyApi.sendReceiveAction(mSurveyInfo.getSurvey_id());
    }


}
