/*
 * Second, confirming step of account cancellation. The confirm button shows a progress dialog,
 * then either sends an unregister request for the synced user or, when user info cannot be synced,
 * opens phone login. A successful request shows an info dialog whose OK button posts USER_LOGOUT
 * on RxBus, which also closes the first step, and then finishes this screen. Every branch closes
 * the progress dialog again.
 */
package com.pelvetor.newshelf.cancelaccount;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.hwangjr.rxbus.RxBus;

import app.account.UserAccountManager;

import app.util.VerifyDialogs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.network.api.AuthorizeApi;

import api.ApiClient;

import app.bookstore.api.BookStoreApi;

import app.rx.BaseObserver;

import app.common.util.ActivityTransition;

public class DocinCancelAccount2Activity extends BaseToolbarActivity implements View.OnClickListener {

    private TextView btn_cancel;
    private TextView btn_confirm;

    @Override
    public String getToolbarTitle() {
        return "注销账号";
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_docin_cancel_account2;
    }

    @Override
    public void initContentViews() {
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_confirm = (TextView) findViewById(R.id.btn_confirm);

        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity, since this activity is the single click listener for
        // both.
        if (v == btn_cancel) {
            finish();
        } else if (v == btn_confirm) {
            // logout
            logout();
        }
    }

    private void logout() {
        showDialog("正在注销...");

        UserAccountManager userAccountManager = new UserAccountManager(this);
        // userAddress is read as the account to unregister only after syncUserInfo succeeds;
        // otherwise no request is sent.
        if (userAccountManager.syncUserInfo()) {

            String username = userAccountManager.userAddress;
            String logoutRequest = BookStoreApi.getInstance().buildUnregisterRequest(username);
            AuthorizeApi authorizeApi = ApiClient.getInstance().getRetrofit().create(AuthorizeApi.class);
            // The request runs on a new thread and its result arrives on the main thread, so the
            // callbacks below may touch dialogs and toasts.
            authorizeApi.authorize(logoutRequest).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver() {
                        @Override
                        public void onSuccess(Object object) {
                            closeDialog();

                            doLogoutSuccess();
                        }

                        @Override
                        public void onApiError(String message, Object object) {
                            closeDialog();

                            toastCenter("注销失败，稍后重试");
                        }

                        // After the base observer handles the failure, only the dialog is closed
                        // here; no failure toast comes from this method.
                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            closeDialog();
                        }
                    });
        } else {
            closeDialog();
            // Without synced user info the user is sent to phone login, and this screen stays open
            // underneath.
            Intent intent = new Intent(this, PhoneLoginActivity.class);
            ActivityTransition.startActivityWithAnim(intent, DocinCancelAccount2Activity.this);
        }
    }

    private void doLogoutSuccess() {
        VerifyDialogs.showInfoDialog(this, "提交成功", "系统即将退出登录", "确定")
                .findViewById(R.id.tv_common_onebtndialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting 0 under USER_LOGOUT reaches every registered screen, including the first
                // step, before this one finishes.
                RxBus.get().post("USER_LOGOUT", 0);
                finish();
            }
        });
    }
}
