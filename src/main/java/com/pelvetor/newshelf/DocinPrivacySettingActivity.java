/*
 * Shows privacy settings with four rows: user agreement, privacy policy, account cancellation and
 * recommendation settings. A single click handler compares the clicked view with each stored row
 * and opens the matching screen. The cancellation row checks login state first and sends users who
 * are not logged in to phone login. The activity registers with RxBus in initData, unregisters in
 * onDestroy, and closes itself without an exit animation when a USER_LOGOUT event arrives.
 */
package com.pelvetor.newshelf;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Intent;
import android.view.View;

import com.pelvetor.home.DocinWebViewActivity;
import com.pelvetor.newshelf.cancelaccount.DocinCancelAccount1Activity;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.oauth.activity.RegisterTermsActivity;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import app.account.UserAccountManager;
import app.common.util.ActivityTransition;
import app.statistics.AnalyticsEvents;
import app.util.AppConfig2;

public class DocinPrivacySettingActivity extends BaseToolbarActivity implements View.OnClickListener {

    private View setting_item_agreement;
    private View setting_item_privacy;
    private View setting_item_logout;
    private View setting_item_recommend;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_docin_privacy_setting;
    }

    @Override
    public String getToolbarTitle() {
        return "隐私设置";
    }

    @Override
    public void initContentViews() {
        setting_item_agreement = findViewById(R.id.setting_item_agreement);
        setting_item_privacy = findViewById(R.id.setting_item_privacy);
        setting_item_logout = findViewById(R.id.setting_item_logout);
        setting_item_recommend = findViewById(R.id.setting_item_recommend);
        setting_item_agreement.setOnClickListener(this);
        setting_item_privacy.setOnClickListener(this);
        setting_item_logout.setOnClickListener(this);
        setting_item_recommend.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // This registration is paired with the unregister in onDestroy. Until then the bus keeps a
        // reference to this activity and delivers events to it.
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Runs on the main thread for each USER_LOGOUT event. The Integer payload is ignored and the
     * screen simply closes.
     */
    @Subscribe(tags = {
            @Tag("USER_LOGOUT")
    }, thread = EventThread.MAIN_THREAD)
    public void handleUserLogout(Integer eventType) {
        finish();
        // Calling overridePendingTransition(0, 0) right after finish removes the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        if (view == setting_item_agreement) {
            intent = new Intent(this, RegisterTermsActivity.class);
            ActivityTransition.startActivityWithAnim(intent, this);
        } else if (view == setting_item_privacy) {
            // The policy page address is built from the shared HTTPS base URL and opened in the
            // in-app web view.
            String url = AppConfig2.HTTPS_BASE_URL + "privacy.html";
            DocinWebViewActivity.gotoWebActivity(this, url, "隐私权政策");
        } else if (view == setting_item_logout) {
            // Logged-in users produce an analytics event and go to the first cancellation step.
            // Everyone else is sent to phone login.
            boolean registered = new UserAccountManager(this).syncUserInfo();
            if (registered) {
                AnalyticsEvents.onEvent(this,
                        "Y_UNREGISTER_DOCIN_CLICK",
                        "设置-注销账号点击");
                Intent quitAccountIntent = new Intent(this, DocinCancelAccount1Activity.class);
                ActivityTransition.startActivityWithAnim(quitAccountIntent, this);
            } else {
                Intent loginIntent = new Intent(this,
                        PhoneLoginActivity.class);

                ActivityTransition.startActivityAnimated(loginIntent, this);
            }
        } else if (view == setting_item_recommend) {
            intent = new Intent(this, RecommendSettingActivity.class);
            ActivityTransition.startActivityWithAnim(intent, this);
        }
    }
}
