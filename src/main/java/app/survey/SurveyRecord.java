/*
 * Decides whether to show a survey dialog and remembers which survey was answered. The
 * "UserSurvey" preferences hold a single survey id, so marking a new survey overwrites the
 * previous one and only the latest counts as answered. showSurveyIfNeeded runs the check chain in
 * SurveyApi and, when a survey is open, shows UserSurveyDialog with the highest lottery value
 * unless that survey id is already stored. The check listener here is an anonymous object held
 * only weakly by SurveyApi's callback.
 */
package app.survey;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.entity.SurveyCheckDTO;
import com.pelvetor.network.entity.SurveyInfoDTO;
import com.pelvetor.survey.UserSurveyDialog;

import util.Logger;

public class SurveyRecord {
    private static boolean isAnswered(long surveyId) {
        SharedPreferences sharedPreferences = DocinApplication.getInstance().getSharedPreferences("UserSurvey", Context.MODE_PRIVATE);
        // Compares against the single stored id; when nothing is stored the default 0 is used, so
        // only an id of 0 would match then.
        return sharedPreferences.getLong("survey_id", 0L) == surveyId;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * isAnswered sees the new id immediately.
     */
    public static void markAnswered(long surveyId) {
        DocinApplication.getInstance().getSharedPreferences("UserSurvey", Context.MODE_PRIVATE)
                .edit()
                .putLong("survey_id", surveyId)
                .apply();
    }

    /**
     * 请求调查，返回未填写过的问卷时显示问卷弹窗
     * @param activity 需要显示问卷的Activity
     */
    public static void showSurveyIfNeeded(final Activity activity) {
        SurveyApi.requestSurvey(new SurveyApi.SurveyCheckListener() {
            @Override
            public void onCheckPassed(SurveyCheckDTO checkDto, SurveyInfoDTO surveyDTO) {
                // Re-checks the status and guards against a null activity or info object before
                // showing anything.
                if (activity != null && checkDto.getStatus() == 1 && surveyDTO != null) {
                    if (isAnswered(surveyDTO.getSurvey_id())) {
                        Logger.d("UserSurveyTools", "已经填写过该问卷调查");
                        return;
                    }
                    new UserSurveyDialog(activity, surveyDTO, checkDto.getHighest_lottery()).show();
                }
            }
        });
    }
}
