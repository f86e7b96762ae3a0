/*
 * Contact screen with two buttons that reveal either the QQ or the email VIP contact text. Each
 * click reads the current profile from the application, then calls
 * UserAccountManager.syncUserInfo. A false result opens the phone login screen. On a true result,
 * a regular VIP or Plus VIP user sees the matching contact text with the other one hidden. Other
 * users get a two-button dialog that can open the Plus VIP products screen, with analytics events
 * logged on load and on click.
 */
package com.pelvetor.newshelf;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.account.UserAccountManager;
import app.common.util.ActivityTransition;
import app.model3.UserProfile;
import app.statistics.AnalyticsEvents;
import app.util.VerifyDialogs;
import app.vip.VipConstants;

import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.BaseToolbarActivity;

/**
 * 联系客服
 */
public class ContactUsActivity extends BaseToolbarActivity implements View.OnClickListener {

    private Button bt_contactus_vip_qq, bt_contactus_vip_email;
    private TextView tv_contactus_qq_vip, tv_contactus_email_vip;
    private UserProfile accountInfo;

    /**
     * Only finds the views and attaches listeners; both contact texts keep the visibility set in
     * the layout until a button is tapped.
     */
    @Override
    public void initContentViews() {
        bt_contactus_vip_qq = (Button) findViewById(R.id.bt_contactus_vip_qq);
        bt_contactus_vip_qq.setOnClickListener(this);
        bt_contactus_vip_email = (Button) findViewById(R.id.bt_contactus_vip_email);
        bt_contactus_vip_email.setOnClickListener(this);

        tv_contactus_qq_vip = (TextView) findViewById(R.id.tv_contactus_qq_vip);
        tv_contactus_email_vip = (TextView) findViewById(R.id.tv_contactus_email_vip);
    }

    //会员显示专属客服联系方式，非会员提示开通Plus会员，未登录则跳转登录
    @Override
    public void onClick(View v) {
        // The profile is re-read on every click, and before syncUserInfo runs, so the VIP check
        // uses the profile the application held before syncing.
        accountInfo = DocinApplication.getInstance().getUserAccountInfo();
        UserAccountManager accountManager = new UserAccountManager(this);
        if (v == bt_contactus_vip_qq) {
            // The boolean result of the sync alone decides between the VIP check and sending the
            // user to log in.
            boolean autoLogin = accountManager.syncUserInfo();
            if (autoLogin) {
                // When the sync succeeds but no profile is held, the click does nothing.
                if (accountInfo != null) {
                    // Either VIP flag is enough to reveal the contact details.
                    if (accountInfo.isIsvip() || accountInfo.isPlusVip()) {
                        // Only one contact method is shown at a time; showing QQ hides any email
                        // text revealed earlier.
                        tv_contactus_qq_vip.setVisibility(View.VISIBLE);
                        tv_contactus_email_vip.setVisibility(View.GONE);
                    } else {
                        showOpenPlusVipDialog();
                    }
                }
            } else {
                Intent loginIntent = new Intent(
                        ContactUsActivity.this,
                        PhoneLoginActivity.class);
                ActivityTransition.startActivityWithAnim(loginIntent, ContactUsActivity.this);
            }
        } else if (v == bt_contactus_vip_email) {
            // Mirrors the QQ branch, with the visibilities swapped.
            boolean autoLogin = accountManager.syncUserInfo();
            if (autoLogin) {
                if (accountInfo != null) {
                    if (accountInfo.isIsvip() || accountInfo.isPlusVip()) {
                        tv_contactus_qq_vip.setVisibility(View.GONE);
                        tv_contactus_email_vip.setVisibility(View.VISIBLE);
                    } else {
                        showOpenPlusVipDialog();
                    }
                }
            } else {
                Intent loginIntent = new Intent(
                        ContactUsActivity.this,
                        PhoneLoginActivity.class);
                ActivityTransition.startActivityWithAnim(loginIntent, ContactUsActivity.this);
            }
        }

    }

    //提示开通Plus会员
    private void showOpenPlusVipDialog() {
        // The load event is logged before the dialog is shown, so it counts each display, whatever
        // the user picks.
        AnalyticsEvents.onEvent(ContactUsActivity.this, "Y_PlusVip_ContactUs_See_Load", "Plus专属客服-去看看页载入");
        VerifyDialogs.showTwoButtonDialog(new VerifyDialogs.DialogButtonListener() {
            @Override
            public void onOKBtn(Dialog dialog) {
                dialog.dismiss();
                // vipFlag is a static field, so setting it here before opening the products screen
                // is visible beyond this activity.
                VipConstants.vipFlag = true;
                Intent iContactUs = new Intent(ContactUsActivity.this, PlusVipProductsActivity.class);
                ActivityTransition.startActivityAnimated(iContactUs, ContactUsActivity.this);
                // The click event is logged after the products screen is started.
                AnalyticsEvents.onEvent(ContactUsActivity.this, "Y_PlusVip_Buy_Enter_ContactUs_See_Click", "Plus专属客服-去看看点击");
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                // Cancel only closes the dialog and changes no state.
                dialog.dismiss();
            }
        }, this,
                "开通Plus会员获取专属客服，更享受以下特权：",
                "去看看", "取消");
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.aty_contact_us;
    }

    @Override
    public String getToolbarTitle() {
        return "联系客服";
    }
}
