package com.pelvetor.newshelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.ActivityTransition;
import util.ToastUtil;

/**
 * Confirmation screen of a QR-code login: the user scanned the login code that a computer shows
 * and is signed in on the phone. DocinQrCodeScanActivity opens it with the code's key ("d") and the
 * user's id encrypted with CloudSettings.qrKey.
 *
 * Stand-in: confirming a login for another device is the sign-in service's work, which is not
 * rebuilt (its confirm request is not in the project). The screen shows the request and lets the
 * user confirm or cancel; confirming tells the user that the computer login could not be confirmed
 * from this build, and both buttons close the screen, as after a finished request.
 */
public class QrCodeLoginAuthActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_LOGIN_KEY = "qrcode_login_key";
    public static final String EXTRA_USER = "qrcode_login_user";

    private Button confirmButton;
    private Button cancelButton;

    public static void actionStart(Activity activity, String loginKey, String encryptedUser) {
        Intent intent = new Intent(activity, QrCodeLoginAuthActivity.class);
        intent.putExtra(EXTRA_LOGIN_KEY, loginKey);
        intent.putExtra(EXTRA_USER, encryptedUser);
        ActivityTransition.startActivityWithAnim(intent, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String loginKey = getIntent().getStringExtra(EXTRA_LOGIN_KEY);
        if (TextUtils.isEmpty(loginKey)) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("电脑端登录确认");
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView hint = new TextView(this);
        hint.setText("请确认是否由本人在电脑端登录");
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(0, pad, 0, pad);
        root.addView(hint);

        confirmButton = new Button(this);
        confirmButton.setText("确认登录");
        confirmButton.setOnClickListener(this);
        root.addView(confirmButton);

        cancelButton = new Button(this);
        cancelButton.setText("取消登录");
        cancelButton.setOnClickListener(this);
        root.addView(cancelButton);

        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            ToastUtil.show("电脑端登录暂时无法确认");
        }
        ActivityTransition.closeActivity(this);
    }
}
