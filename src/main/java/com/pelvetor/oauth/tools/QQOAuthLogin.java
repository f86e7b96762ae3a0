/*
 * Answers a QQ sign-in request with a toast instead of signing anyone in, and the constructor
 * keeps only the context. The nested broadcast receiver reads access_token, error and
 * error_description from the incoming intent's extras. When no token came but an error did, it
 * shows the error code and description in a toast.
 */
package com.pelvetor.oauth.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvetor.reader.base.base.dialog.LoadingDialog;

import util.ToastUtil;

public class QQOAuthLogin {
    private final Context context;

    /**
     * isShare is accepted but not stored, so both modes build the same object.
     */
    public QQOAuthLogin(Context context, boolean isShare) {
        this.context = context;
    }

    /**
     * QQ sign-in runs in Tencent's SDK, which this build does not have: the request is refused
     * with a message and nobody is signed in.
     */
    public void login(String appId, String target, Activity activity, Bundle extras) {
        ToastUtil.show("QQ登录不可用");
    }

    public static LoadingDialog getLoadingDialog(QQOAuthLogin login) {
        throw null;
    }

    public static Context getContext(QQOAuthLogin login) {
        throw null;
    }

    /**
     * As a non-static inner class, a receiver can only be created through an existing QQOAuthLogin
     * instance.
     */
    public class AuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle values = intent.getExtras();
            final String accessToken = values.getString("access_token");
            String error = values.getString("error");
            String error_description = values.getString("error_description");
            if (accessToken != null) {
                ((Activity) QQOAuthLogin.getContext(null)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QQOAuthLogin.getLoadingDialog(null).setCancelable(true);
                        QQOAuthLogin.getLoadingDialog(null).setCanceledOnTouchOutside(false);
                        QQOAuthLogin.getLoadingDialog(null).show();
                    }
                });
                throw null;
            } else if (error != null) {
                ToastUtil.show("获取access token失败\n错误码: " + error + "\n错误信息: " + error_description);
            }

        }

    }

}
