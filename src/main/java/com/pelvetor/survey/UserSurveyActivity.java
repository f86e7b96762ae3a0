/*
 * Shows a survey questionnaire in a WebView and hands over to the lottery screen once the page
 * reports submission. It starts either from a full SurveyInfoDTO in the intent or from a bare
 * survey id; with only an id, the info is loaded first and a retry view appears on failure.
 * renderSurveyInfo then checks the end time and status. For ended, cancelled or already submitted
 * surveys it shows a toast and leaves after a short delay; otherwise it loads the survey page with
 * a request value and the id in its query. Back navigation asks for confirmation while the survey
 * info reports itself valid, and giving up notifies the server and the page.
 */
package com.pelvetor.survey;

import com.pelvetor.zlibrary.ui.android.R;
import app.bookstore.api.BookStoreApi;
import app.common.util.ActivityTransition;
import app.statistics.AnalyticsEvents;
import app.survey.SurveyApi;
import app.survey.SurveyRecord;

import util.ActivityStyler;
import util.DateTimeHelper;
import util.Logger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.network.entity.SurveyInfoDTO;
import com.pelvetor.reader.base.base.BaseActivity;
import com.pelvetor.reader.base.base.dialog.DocinIOSAlertDialog;
import com.pelvetor.reader.base.base.view.DocinToolbar;

import java.lang.ref.WeakReference;

/**
 * 用户调研
 */
public class UserSurveyActivity extends BaseActivity {

    /**
     * Scheme prefix the page navigates to after submission; SurveyWebViewClient intercepts it
     * instead of loading it.
     */
    public static final String SUBMIT_QUESTIONNAIRE_SUCCESS = "appscheme://submitQuestionnaire_success";

    private String url;
    private ProgressBar progress;
    private long survey_id;
    private WebView webView;
    /**
     * Set from the intent or from the loaded info. While it is still null, back navigation
     * finishes without a dialog.
     */
    private SurveyInfoDTO mSurveyInfo;
    /**
     * mLoadingProgress covers fetching the survey info, while progress tracks the page load.
     */
    private ProgressBar mLoadingProgress;
    private TextView mTvRetry;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_survey;
    }

    @Override
    public void initData() {
        super.initData();
        SurveyInfoDTO surveyInfoDTO = (SurveyInfoDTO) getIntent().getSerializableExtra("survey_info");
        mSurveyInfo = surveyInfoDTO;
        // Without a DTO the id extra is required; 0, which is also the default when the extra is
        // absent, closes the screen at once.
        if (surveyInfoDTO == null) {
            survey_id = getIntent().getLongExtra("survey_id", 0);
            if (survey_id == 0) {
                finish();
                return;
            }
            getSurveyInfo();

            // On both paths the survey is recorded as answered as soon as the screen opens, before
            // the info loads or the page is submitted.
            SurveyRecord.markAnswered(survey_id);
        } else {
            renderSurveyInfo(surveyInfoDTO);
            SurveyRecord.markAnswered(mSurveyInfo.getSurvey_id());
        }
    }

    private void getSurveyInfo() {
        // Clicking mTvRetry calls this again, so each attempt resets the two views.
        mLoadingProgress.setVisibility(View.VISIBLE);
        mTvRetry.setVisibility(View.GONE);
        SurveyApi.loadSurveyInfo(survey_id, new SurveyApi.SurveyInfoListener() {
            @Override
            public void onInfoError() {
                mLoadingProgress.setVisibility(View.GONE);
                mTvRetry.setVisibility(View.VISIBLE);
            }

            @Override
            public void onInfoLoaded(SurveyInfoDTO surveyInfoDTO) {
                mLoadingProgress.setVisibility(View.GONE);
                mTvRetry.setVisibility(View.GONE);
                mSurveyInfo = surveyInfoDTO;
                renderSurveyInfo(surveyInfoDTO);
            }
        });
    }

    private void renderSurveyInfo(SurveyInfoDTO surveyInfoDTO) {
        if (surveyInfoDTO == null) {
            finish();
            return;
        }


        // mSurveyInfo is the same object as the argument for both callers, since each assigns it
        // before calling.
        if (mSurveyInfo.getSurvey_type() == 4) {
            // 有奖调研4-有奖调研页载入
            AnalyticsEvents.onEvent(this, "Y_SURVEY_PAGE_LOAD_4", "调研4-有奖调研页载入");
        }

        survey_id = surveyInfoDTO.getSurvey_id();

        String end = surveyInfoDTO.getSurvey_end();
        // The parsed end time is compared with the device clock, and any current time after it
        // counts as ended.
        long end_date = DateTimeHelper.toMillis(end);
        long current_date = System.currentTimeMillis();

        Logger.debug("LoggingInterceptor", "end = " + end + " end_date=" + end_date + " current_date=" + current_date);

        // Each exit path returns before the page loads and finishes after a delay so the centred
        // toast can be read: 4 seconds for an ended survey, 3 for status 2 or 1.
        if (current_date > end_date) {
            toastCenter("活动已结束");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 4 * 1000);
            return;
        }

        if (2 == surveyInfoDTO.getStatus()) {
            toastCenter("问卷已取消");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 3 * 1000);
            return;
        }

        if (1 == surveyInfoDTO.getStatus()) {
            toastCenter("问卷已提交");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 3 * 1000);
            return;
        }

        // The base address can be overridden by the app.server.survey system property; the value
        // query parameter carries the request string built for this survey id.
        url = String.format(System.getProperty("app.server.survey", "https://mobile.example/app/static/bookshelf/survey/index.html") + "?value=%s&survey_id=%s", BookStoreApi.getInstance().buildSurveyInfoRequest(survey_id), survey_id);
        webView.loadUrl(url);
    }

    @Override
    public void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
        }
        ActivityStyler.applyStyle(this);
        DocinToolbar toolbar = (DocinToolbar) findViewById(R.id.toolbar);
        toolbar.getNavBackIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavBackClick();
            }
        });

        webView = (WebView) findViewById(R.id.web);
        progress = (ProgressBar) findViewById(R.id.progress);
        mLoadingProgress = findViewById(R.id.loading_progress);
        mTvRetry = findViewById(R.id.tv_retry);

        mTvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSurveyInfo();
            }
        });

        // JavaScript is enabled because onNavBackClick calls a function defined by the page.
        WebSettings setting = webView.getSettings();
        setting.setLoadWithOverviewMode(false);
        // 启用js
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(false);
        // 设置支持缩放
        setting.setSupportZoom(false);
        // 设置内置的缩放控件。
        setting.setBuiltInZoomControls(false);
        //是否可以通过JavaScript打开窗口，默认false
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setNeedInitialFocus(true);
        // LOAD_NO_CACHE makes each load fetch the page from the network rather than from the
        // cache.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setAllowFileAccess(true);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setLoadsImagesAutomatically(true);
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        // Both clients are static classes holding weak references, so the WebView does not keep
        // the activity alive; each callback checks the reference before using the activity.
        webView.setWebChromeClient(new SurveyWebChromeClient(this));
        webView.setWebViewClient(new SurveyWebViewClient(this));
    }

    public static class SurveyWebViewClient extends WebViewClient {
        public final WeakReference<UserSurveyActivity> activityRef;

        public SurveyWebViewClient(UserSurveyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                // Only the submission scheme is intercepted; any other URL goes to the default
                // handling.
                if (!TextUtils.isEmpty(url) && url.startsWith(SUBMIT_QUESTIONNAIRE_SUCCESS)) {
                    Uri uri = Uri.parse(url);
                    String survey_type = uri.getQueryParameter("survey_type");

                    UserSurveyActivity activity = activityRef.get();
                    if (activity != null && !activity.isDestroyed()) {
                        // The survey screen is closed first, and the lottery screen is then
                        // started from it with the same survey id and type.
                        ActivityTransition.closeActivity(activity);
                        SurveyLotteryActivity.start(activity, activity.survey_id, activity.mSurveyInfo.getSurvey_type());

                        AnalyticsEvents.onEvent(activityRef.get(),
                                "Y_SURVEY_SUBMIT_SUCCESS", "调研" + survey_type);
                    }
                    // Returning true keeps the WebView from trying to load the scheme URL.
                    return true;
                }

            } catch (Exception e) {
                // Any exception while handling the scheme falls through to the default handling
                // below.
                e.printStackTrace();
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    public static class SurveyWebChromeClient extends WebChromeClient {
        public final WeakReference<UserSurveyActivity> activityRef;

        public SurveyWebChromeClient(UserSurveyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            UserSurveyActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                // The page bar hides at 100 and shows for any other value.
                if (newProgress == 100) {
                    activity.progress.setVisibility(View.INVISIBLE);
                } else {
                    activity.progress.setVisibility(View.VISIBLE);
                }

                activity.progress.setProgress(newProgress);
            }
        }
    }

    /**
     * This overload passes the whole DTO so initData can skip the info request.
     */
    public static void newIntent(Activity activity, SurveyInfoDTO surveyInfo) {
        Intent intent = new Intent(activity, UserSurveyActivity.class);
        intent.putExtra("survey_info", surveyInfo);
        ActivityTransition.startActivityWithAnim(intent, activity);
    }

    /**
     * This overload sends only the id; initData then fetches the info, and finishes at once if the
     * id is 0.
     */
    public static void newIntent(Activity activity, long survey_id) {
        Intent intent = new Intent(activity, UserSurveyActivity.class);
        intent.putExtra("survey_id", survey_id);
        ActivityTransition.startActivityWithAnim(intent, activity);
    }

    @Override
    public void onBackPressed() {
        onNavBackClick();
    }

    @Override
    public void onDestroy() {
        // Loading is stopped and the WebView destroyed before the base class teardown.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    public void onNavBackClick() {
        // The confirm button keeps the user on the survey. Cancel records the give-up, sends a
        // close action for the survey, calls the page's backBtnPressed and finishes.
        if (mSurveyInfo != null && mSurveyInfo.isValid()) {
            AnalyticsEvents.onEvent(this, "Y_SURVEY_WEBPAGE_RETURN", "调研" + mSurveyInfo.getSurvey_type());

            DocinIOSAlertDialog confirmDialog = new DocinIOSAlertDialog
                    .Builder(this)
                    .setMessage("返回将放弃最高600豆点奖励，确定吗？")
                    .setCancelText("忍痛放弃")
                    .setConfirmText("继续领奖")
                    .setDialogListener(new DocinIOSAlertDialog.DialogListener() {
                        @Override
                        public void onConfirmClick(DocinIOSAlertDialog iosAlertDialog) {
                            iosAlertDialog.dismiss();
                            if (mSurveyInfo != null) {
                                AnalyticsEvents.onEvent(UserSurveyActivity.this, "Y_SURVEY_WEBPAGE_GOON", "调研" + mSurveyInfo.getSurvey_type());
                            }
                        }

                        @Override
                        public void onCancelClick(DocinIOSAlertDialog iosAlertDialog) {
                            iosAlertDialog.dismiss();
                            if (mSurveyInfo != null) {
                                AnalyticsEvents.onEvent(UserSurveyActivity.this, "Y_SURVEY_WEBPAGE_GIVEUP", "调研" + mSurveyInfo.getSurvey_type());

                                SurveyApi.sendCloseAction(mSurveyInfo.getSurvey_id());
                            }

                            // The page hook is called before finish, while the WebView has not yet
                            // been destroyed.
                            webView.evaluateJavascript("javascript:window.QuestTs.action.backBtnPressed();", null);
                            finish();
                        }
                    }).create();
            confirmDialog.show();
        } else {
            finish();
        }
    }
}
