/*
 * Declares the paired presenter and view callbacks for a survey lottery screen: the presenter is
 * asked for a questionnaire's lottery list or to start a draw for an issue, and the view is told
 * of each outcome.
 */
package com.pelvetor.document.contract;

import com.pelvetor.network.entity.SurveyDrawLotteryDTO;
import com.pelvetor.network.entity.SurveyLotteryListDTO;

import mvp.BaseView;

public interface SurveyLotteryContract {

    interface Presenter{
        void getSurveyLotteryList(long questionnaireId);
        void startSurveyDrawLottery(long issueId);
    }

    interface View extends BaseView {

        void onGetSurveyLotteryListSuccess(SurveyLotteryListDTO result);
        /**
         * Failure callbacks carry the result object alongside the error tip.
         */
        void onGetSurveyLotteryListFailed(String errorTip, SurveyLotteryListDTO result);

        void onStartSurveyDrawLotterySuccess(SurveyDrawLotteryDTO result);
        void onStartSurveyDrawLotteryFailed(String errorTip,SurveyDrawLotteryDTO result);

        @Override
        void showLoading();

        @Override
        void hideLoading(int type);
    }
}
