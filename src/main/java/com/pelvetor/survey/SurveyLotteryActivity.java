/*
 * Runs a survey prize draw on a three-column grid of prizes. initData registers for login events,
 * reads the survey id and type from the launch extras and fetches the prize list. A successful
 * response rebuilds the adapter and a LotteryAnimator, then fixes the animator's target at the
 * item whose lottery_id matches the response. Once the user is logged in, a tap on the grid sends
 * a draw request; on success the animator runs, moves the adapter's highlight through
 * onLotteryPositionChange, and onLotteryEnd shows any gift won. The isLotteryIng flag ties these
 * steps together by blocking new draws and back navigation while a draw is in flight.
 */
package com.pelvetor.survey;

import com.pelvetor.zlibrary.ui.android.R;
import app.account.UserAccountManager;
import app.survey.LotteryAnimator;
import app.survey.LotteryPrizeMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelvetor.network.entity.SurveyDrawLotteryDTO;
import com.pelvetor.network.entity.SurveyLotteryListDTO;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.pelvetor.reader.base.base.dialog.DocinIOSAlertDialog;
import com.pelvetor.survey.adapter.LuckRecyclerViewAdapter;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import app.bookstore.api.BookStoreApi;
import app.common.util.ActivityTransition;
import app.network.api.SurveyApi;
import app.rx.BaseObserver;
import app.statistics.AnalyticsEvents;
import api.ApiClient;
import util.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SurveyLotteryActivity extends BaseToolbarActivity implements View.OnClickListener,
        LuckRecyclerViewAdapter.OnLotteryClickListener, LotteryAnimator.LotteryListener {

    private static final String TAG = "SurveyLotteryActivity";

    /**
     * Both come only from the launch extras, so without extras they stay 0; survey_type is used
     * only to build analytics labels.
     */
    private long survey_id;
    private int survey_type;
    private LinearLayout progress;
    private LinearLayout llNetStatus;
    private LinearLayout lvMainContent;

    private RecyclerView mRecyclerView;
    private LuckRecyclerViewAdapter mAdapter;

    private SurveyLotteryListDTO mLotteryListDTO;
    /**
     * Remaining draw chances from the list response. Before any response it is -1, so back
     * navigation finishes directly. After each accepted draw it drops by one: 1 becomes 0, and
     * back then no longer asks for confirmation.
     */
    private int mLotteryNum = -1;
    /**
     * True from the moment a draw request is sent until the draw fails or the animation ends;
     * while it is true, grid taps and back navigation are ignored.
     */
    private boolean isLotteryIng;


    private LotteryAnimator mMultiGridLottery;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_survey_lottery;
    }

    @Override
    public String getToolbarTitle() {
        return "抽奖";
    }

    @Override
    public void initContentViews() {
        lvMainContent = (LinearLayout) findViewById(R.id.lv_main_content);
        progress = (LinearLayout) findViewById(R.id.progress);
        llNetStatus = (LinearLayout) findViewById(R.id.lv_net_status);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Three spans per row in vertical orientation; the animator is also built with 3 as its
        // second argument.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        findViewById(R.id.tv_try).setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // Registration lets handleLoginAfterAction receive the login event; onDestroy unregisters
        // it.
        RxBus.get().register(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            survey_id = extras.getLong("survey_id");
            survey_type = extras.getInt("survey_type");
        }

        getSurveyLotteryList();
    }

    /**
     * Runs on the main thread after the login event and fetches the list again, which rebuilds the
     * adapter, the animator and its target.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = @Tag("AFTER_LOGIN_ACTION"))
    public void handleLoginAfterAction(Integer type) {
        Logger.log("testLottery", "已登录: " + type);
        getSurveyLotteryList();
    }

    @Override
    public void onNavBackClick() {
        // Back is ignored while a draw is running so the animation and its result dialog are not
        // cut off.
        if (isLotteryIng) {
            return;
        }

        // With chances left, the dialog's confirm button keeps the user here, and only its cancel
        // button finishes the activity.
        if (mLotteryNum > 0) {
            DocinIOSAlertDialog confirmDialog = new DocinIOSAlertDialog.Builder(this)
                    .setMessage("返回将放弃抽奖，确定吗？")
                    .setCancelText("忍痛放弃")
                    .setConfirmText("继续抽奖")
                    .setDialogListener(new DocinIOSAlertDialog.DialogListener() {
                        @Override
                        public void onConfirmClick(DocinIOSAlertDialog iosAlertDialog) {
                            iosAlertDialog.dismiss();
                        }

                        @Override
                        public void onCancelClick(DocinIOSAlertDialog iosAlertDialog) {
                            finish();
                        }
                    }).create();
            confirmDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onNavBackClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * 查询调研问卷抽奖状态
     */
    private void getSurveyLotteryList() {
        // Shows only the spinner; INVISIBLE keeps the layout space of the content and retry views
        // until the result arrives.
        progress.setVisibility(View.VISIBLE);
        lvMainContent.setVisibility(View.INVISIBLE);
        llNetStatus.setVisibility(View.INVISIBLE);

        String requestBody = BookStoreApi.getInstance().buildSurveyLotteryListRequest(survey_id);

        // The request runs on the io scheduler and its callbacks run on the main thread, so both
        // handlers can change views directly.
        ApiClient.getInstance()
                .createService(SurveyApi.class)
                .fetchLotteryList(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SurveyLotteryListDTO>() {
                    @Override
                    public void onApiError(String responseBody, SurveyLotteryListDTO obj) {
                        onGetSurveyLotteryListFailed(responseBody);
                    }

                    @Override
                    public void onSuccess(SurveyLotteryListDTO obj) {
                        onGetSurveyLotteryListSuccess(obj);
                    }


                });
    }

    /**
     * 查询调研问卷抽奖状态
     */
    private void onGetSurveyLotteryListSuccess(SurveyLotteryListDTO dto) {
        // A null body is treated as a failure and shows the retry view.
        if (dto == null) {
            onGetSurveyLotteryListFailed("");
            return;
        }

        progress.setVisibility(View.GONE);
        llNetStatus.setVisibility(View.GONE);
        lvMainContent.setVisibility(View.VISIBLE);

        mLotteryListDTO = dto;

        Logger.log(TAG, "onGetSurveyLotteryListSuccess");

        List<SurveyLotteryListDTO.SurveyLottery> lotteryList = dto.getLottery_list();
        mLotteryNum = dto.getLottery_num();
        // A new animator is built on every successful fetch, sized to the prize count, with the
        // same 3 as the grid's span count.
        mMultiGridLottery = new LotteryAnimator(lotteryList.size(), 3);
        mMultiGridLottery.setOnLotteryListener(this);

        LotteryPrizeMap prizeMap = new LotteryPrizeMap(lotteryList);

        mAdapter = new LuckRecyclerViewAdapter(lotteryList, prizeMap);
        mAdapter.setOnLotteryClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // The target is chosen from the list response before any draw. With lottery_id 7 and items
        // whose ids are 3, 7 and 9, the loop stops at index 1.
        int lotteryId = dto.getLottery_id();
        Logger.log(TAG, "lotteryId: " + lotteryId);

        // Stays -1 when no item has the response's lottery_id. That value is passed to setTarget,
        // and onLotteryEnd then finds no prize.
        int index = -1;
        for (int i = 0; i < lotteryList.size(); i++) {
            SurveyLotteryListDTO.SurveyLottery item = lotteryList.get(i);
            if (item.lottery_id == lotteryId) {
                index = i;
                break;
            }
        }

        mMultiGridLottery.setTarget(index);
    }

    /**
     * 查询调研问卷抽奖状态
     */
    public void onGetSurveyLotteryListFailed(String subCode) {
        // Hides the spinner and the content and shows the retry view, whose tv_try button calls
        // getSurveyLotteryList again.
        Logger.log(TAG, "onGetSurveyLotteryListFailed");
        lvMainContent.setVisibility(View.INVISIBLE);
        llNetStatus.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_try) {
            getSurveyLotteryList();
        }
    }

    /**
     * Called after a survey is submitted; the extras keys must match the ones initData reads.
     */
    public static void start(Activity activity, long surveyId, int surveyType) {
        Intent intent = new Intent(activity, SurveyLotteryActivity.class);
        intent.putExtra("survey_id", surveyId);
        intent.putExtra("survey_type", surveyType);
        ActivityTransition.startActivityWithAnim(intent, activity);
    }

    /**
     * 开始进行抽奖
     */
    public void onStartSurveyDrawLotterySuccess(SurveyDrawLotteryDTO dto) {
        Logger.log(TAG, "onStartSurveyDrawLotterySuccess");

        // A chance counts as used only once the server accepts the draw; the animator then runs
        // toward the target set from the list response.
        mLotteryNum--;
        mMultiGridLottery.start();
    }

    @Override
    public void onLotteryClick() {
        // When the user is not logged in, this opens phone login and returns without recording the
        // click event.
        UserAccountManager userAccountManager = new UserAccountManager(SurveyLotteryActivity.this);
        if (!userAccountManager.isLoggedIn()) {// 这里跳登录的活动
            Intent intent = new Intent(mContext, PhoneLoginActivity.class);
            ActivityTransition.startActivityWithAnim(intent, SurveyLotteryActivity.this);
            return;
        }

        // Taps are ignored until a list response has arrived, since the draw request needs its
        // lottery_id.
        if (mLotteryListDTO == null) {
            return;
        }

        if (isLotteryIng) {
            return;
        }

        // The flag is set before sending, so a second tap during the request is dropped; the
        // success and failure paths clear it later.
        if (mLotteryNum > 0) {
            isLotteryIng = true;

            // 开始进行抽奖
            String requestBody = BookStoreApi.getInstance().buildSurveyDrawRequest(survey_id, mLotteryListDTO.getLottery_id());
            ApiClient.getInstance()
                    .createService(SurveyApi.class)
                    .drawLottery(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<SurveyDrawLotteryDTO>() {
                        @Override
                        public void onApiError(String responseBody, SurveyDrawLotteryDTO obj) {
                            onStartSurveyDrawLotteryFailed(responseBody, obj);
                        }

                        @Override
                        public void onSuccess(SurveyDrawLotteryDTO obj) {
                            onStartSurveyDrawLotterySuccess(obj);
                        }
                    });
        } else {
            // With no chances left, the user only sees a toast.
            toast("抽奖结束");
        }

        // Recorded for both the draw and the no-chances case, but not for the early returns above.
        AnalyticsEvents.onEvent(this, "Y_SURVEY_LOTTERY_CLICK", "调研" + survey_type);
    }

    @Override
    public void onLotteryPositionChange(int position) {
        // Called by the animator at each step to move the grid's highlighted cell.
        mAdapter.setSelectedPosition(position);
    }

    public void onStartSurveyDrawLotteryFailed(String subCode, SurveyDrawLotteryDTO dto) {
        // Clearing the flag lets the user tap again; mLotteryNum is unchanged because only success
        // decrements it.
        isLotteryIng = false;

        Logger.log(TAG, "onStartSurveyDrawLotteryFailed");
    }

    @Override
    public void onLotteryEnd() {
        // Any target outside the list yields no item, and a non-gift item likewise shows nothing.
        int target = mMultiGridLottery.getTarget();
        List<SurveyLotteryListDTO.SurveyLottery> lotteryList = mLotteryListDTO.getLottery_list();
        SurveyLotteryListDTO.SurveyLottery lotteryBean = (target >= 0 && target < lotteryList.size()) ? lotteryList.get(target) : null;
        if (lotteryBean != null && lotteryBean.isGift()) {
            UserSurveyLotteryDialog dialog = new UserSurveyLotteryDialog(this);
            dialog.setAmountName(lotteryBean.name);
            dialog.show();
            // Dismissing the prize dialog in any way records the accept event and closes the
            // lottery screen.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AnalyticsEvents.onEvent(SurveyLotteryActivity.this, "Y_SURVEY_LOTTERY_DIALOG_ACCEPT", "调研" + survey_type);

                    finish();
                }
            });

            // The same message also stays on the page behind the dialog.
            TextView tv = (TextView) findViewById(R.id.tv_content);
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.format("恭喜获得%s，感谢参与！", lotteryBean.name));

            AnalyticsEvents.onEvent(this, "Y_SURVEY_LOTTERY_DIALOG_SHOW", "调研" + survey_type);
        }
        // Reset for both winning and non-winning results so another draw can start.
        isLotteryIng = false;
    }
}
