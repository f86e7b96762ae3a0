/*
 * Runs the phone-number registration screen: the user enters a phone number, password and SMS
 * code, agrees to the terms, and the account is created and logged in. Getting the SMS code takes
 * two steps: a picture captcha dialog is shown and loaded, then the typed captcha is sent with the
 * phone number to request the SMS. Network callbacks post Message objects to mRegisterHandler,
 * which calls the matching handle method on the activity. Registration runs on BackgroundExecutor,
 * logs in with the returned pass token, saves login state and broadcasts success before the screen
 * closes. The shared countdown Timer is cancelled in onDestroy.
 */
package com.pelvetor.oauth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.pelvetor.reader.base.widget.PhoneEditText;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import executor.BackgroundExecutor;
import app.image.BitmapCallback;
import app.login.LoginService;
import app.model2.ChapterItem;
import app.share.DocinRemoteHelper;
import app.startup.DeviceInfoSubmitter;
import app.statistics.AnalyticsEvents;
import app.util.AppConfig2;
import app.util.DeviceIdHelper;
import app.util.VerifyDialogs;
import download2.DownloadQueueHelper;
import util.AppContext;
import util.Logger2;
import util.ToastUtil;
import util.WeakHandler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @comment 注册界面
 */
public class RegisterActivity extends BaseToolbarActivity implements View.OnClickListener, DialogInterface.OnCancelListener {
    /** The action LoginActivity starts this screen with. */
    public static final String FromLogin = "com.pelvetor.register.FROM_LOGIN";
    /**
     * Register button; onClick compares the clicked view with this field to route the tap.
     */
    private TextView mBtnRegister;

    /**
     * Loading dialog shown during registration; cancelling it triggers onCancel, which closes the
     * screen.
     */
    private LoadingDialog progressDialog = null;
    private LinearLayout registerByPhoneLinearLayout;
    private PhoneEditText phoneNumberEditText;
    private EditText phonePasswordEditText;
    private EditText phoneVerificationCodeEditText;
    private TextView sendVerificationCodeBtn;

    private CheckBox cbShowPassword;

    /**
     * Message codes for RegisterHandler. SMS-code results are 0x110 and 0x111, picture-captcha
     * results are 0x112 and 0x113; all four must stay distinct for the switch to route correctly.
     */
    public static final int ERROR_GET_VERIFICATIONCODE = 0x110;
    public static final int FINISH_GET_VERIFICATIONCODE = 0x111;
    /**
     * Seconds left before the send-code button is enabled again. Reset to 60 each time a countdown
     * starts and decremented once per timer tick.
     */
    private int verificationcodeTime = 60;
    /**
     * One Timer for the activity's lifetime; each countdown schedules a new TimerTask on it, and
     * onDestroy cancels the timer.
     */
    private Timer timer = new Timer();
    /**
     * The countdown task currently running; it cancels itself through this field when the count
     * reaches zero.
     */
    private TimerTask task;
    /**
     * Created in initContentViews; the API callbacks post their results here instead of touching
     * views directly.
     */
    private Handler mRegisterHandler;

    //验证码框
    private Dialog securityCodeDialog;
    public static final int ERROR_GET_IMGVERIFICATIONCODE = 0x112;
    public static final int FINISH_GET_IMGVERIFICATIONCODE = 0x113;
    /**
     * Views inside the captcha dialog. They are null until the dialog is first shown, which is why
     * the handle methods null-check them.
     */
    private EditText etCodeInput;
    private ImageView ivCodeImg;
    private TextView tvCodeError;
    /**
     * Expected SMS code length used by checkVerificationCode; handleGetCodeFinish replaces it with
     * the length the server reports.
     */
    private int currentCodeDigit;

    private CheckBox mTermsCheckBox;
    private TextView tvPrivacyPolicyExplain;//使用协议说明

    /**
     * Launches this screen with the app's transition animation; the caller stays on the back
     * stack.
     */
    public static void start(Activity activity) {
        ActivityTransition.startActivityWithAnim(new Intent(activity, RegisterActivity.class), activity);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public String getToolbarTitle() {
        return "注册";
    }

    /**
     * Creates the loading dialog and handler, looks up the views and attaches listeners. It must
     * run before any click can reach usePhoneRegister or the captcha flow, since those use these
     * fields.
     */
    @Override
    public void initContentViews() {
        progressDialog = new LoadingDialog(this, "正在注册...");
        mRegisterHandler = new RegisterHandler(this);

        currentCodeDigit = 4;//当前验证码长度默认为4，随接口返回进行改变

        mBtnRegister = (TextView) findViewById(R.id.btn_register);
        registerByPhoneLinearLayout = (LinearLayout) findViewById(R.id.ll_register_by_phone);
        phoneNumberEditText = (PhoneEditText) findViewById(R.id.et_register_by_phone_phone_number);
        phonePasswordEditText = (EditText) findViewById(R.id.et_register_by_phone_password);
        phoneVerificationCodeEditText = (EditText) findViewById(R.id.et_register_by_phone_verification_code);
        sendVerificationCodeBtn = (TextView) findViewById(R.id.btn_send_verification_code);

        mTermsCheckBox = (CheckBox) findViewById(R.id.checkbox_terms);
        // Checking the terms box only logs an analytics event; the state itself is read later by
        // usePhoneRegister.
        mTermsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    AnalyticsEvents.onEvent(RegisterActivity.this, "Y_Login_Check_Agree", "登-勾选协议");
                }
            }
        });

        tvPrivacyPolicyExplain = (TextView) findViewById(R.id.tv_login_authorization_agreemen);
        // Tapping the agreement text checks the terms box through onClick, which also fires the
        // analytics listener above.
        tvPrivacyPolicyExplain.setOnClickListener(this);

        cbShowPassword = (CheckBox) findViewById(R.id.cb_show_password);
        cbShowPassword.setVisibility(View.VISIBLE);
        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //切换明文或密文
                if (cbShowPassword.isChecked()) {
                    // The visible-password variation shows plain text. Afterwards the selection is
                    // placed at the end so the cursor stays after the last character.
                    phonePasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etalble = phonePasswordEditText.getText();
                    Selection.setSelection(etalble, etalble.length());
                } else {
                    // Switches back to masked input, again keeping the cursor at the end.
                    phonePasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etalble2 = phonePasswordEditText.getText();
                    Selection.setSelection(etalble2, etalble2.length());
                }
            }
        });

        mBtnRegister.setOnClickListener(this);
        sendVerificationCodeBtn.setOnClickListener(this);
    }

    /**
     * @comment 使用手机号码注册界面的注册按钮
     */
    private void usePhoneRegister() {
        // The checks run in order: phone, password, SMS code, then terms. The first failing check
        // shows its own toast and focuses its field, so only one error shows per tap.
        if (!checkPhone()) {
            phoneNumberEditText.requestFocus();
            return;
        }

        if (!checkPassword(phonePasswordEditText)) {
            phonePasswordEditText.requestFocus();
            return;
        }

        if (!checkVerificationCode()) {
            phoneVerificationCodeEditText.requestFocus();
            return;
        }

        if (!mTermsCheckBox.isChecked()) {
            ToastUtil.show("请阅读并同意服务条款");
            return;
        }

        // The dialog is cancellable, and cancelling it calls onCancel, which finishes the
        // activity.
        progressDialog.show();
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(this);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // A network type of 0 sends the flow to the network-unavailable toast instead of
                // calling the API.
                if (CloudSettings.getNetworkType(RegisterActivity.this) != 0) {

                    String phoneNumber = phoneNumberEditText.getPhoneText();
                    String verificationCode = phoneVerificationCodeEditText.getText().toString().trim();
                    // The password is encrypted with CloudSettings.desKey before it is sent.
                    // checkVerificationCode already required a non-empty code of the expected
                    // length before this thread started.
                    String password = CloudSettings.desKey.encrypt(phonePasswordEditText.getText().toString().trim());

                    // The result reuses ChapterItem fields: index holds the status code, title the
                    // pass token and url the user id.
                    ChapterItem result = BookStoreApi.getInstance().phoneRegister(phoneNumber, Integer.parseInt(verificationCode), password);
                    if (result == null) {
                        hintMsg("注册失败");
                        return;
                    }
                    // Codes 1–6 map to toast messages, and code 7 opens the phone-exception
                    // dialog. For example, a result with index 3 shows "验证码错误" and dismisses the
                    // progress dialog through hintMsg.
                    int code = result.getIndex();
                    if (code == 1) {
                        hintMsg("手机号格式不正确");
                    } else if (code == 2) {
                        hintMsg("该手机号已注册");
                    } else if (code == 3) {
                        hintMsg("验证码错误");
                    } else if (code == 4) {
                        hintMsg("验证码已过期");
                    } else if (code == 5) {
                        hintMsg("验证码输入次数过多，请明天再试");
                    } else if (code == 6) {
                        hintMsg("未知错误");
                    } else if (code == 0) {
                        // On success the phone number, encrypted, becomes the login name and is
                        // paired with the returned pass token for the follow-up login. This login
                        // call still runs on the background thread.
                        String name = CloudSettings.desKey.encrypt(phoneNumber);
                        String passToken = result.getTitle();
                        String userId = result.getUrl();
                        getUserInfoAfterRegister(name, passToken);
                        AnalyticsEvents.onEvent(getApplicationContext(), "Zhuan_ZhuCeChengGong", "转_注册成功");
                    } else if (code == 7) {
                        notifyPhoneException();
                    }
                } else {
                    hintMsg(AppContext.getString(R.string.network_unavailable));
                }
            }
        });
    }

    /**
     * Runs on the background thread started by usePhoneRegister. It logs in with the new
     * credentials, stores the user's uid, avatar and login state, submits device info, then
     * switches to the UI thread to broadcast success and close.
     */
    private void getUserInfoAfterRegister(String name, final String passToken) {
        String hmmm = DocinRemoteHelper.loginWithChannel(name, passToken, "1");

        // An empty response counts as a failed registration, and hintMsg also dismisses the
        // loading dialog.
        if (hmmm.length() == 0) {
            hintMsg("注册失败");
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(hmmm);
            // A response without "uid" is treated as a failure; any JSON parse error is caught
            // below and reported the same way.
            if (jsonObj.has("uid")) {
                String userId = jsonObj.optString("uid");
                Logger2.check(!TextUtils.isEmpty(userId));

                // The uid is stored on the application object before login state is saved, so
                // later screens can read it.
                DocinApplication.getInstance().uid = userId;
                String photo = jsonObj.optString("photo");
                String nickName = jsonObj.optString("nickname");
                // The photo field is decoded to a Bitmap and cached under the name/token pair
                // together with the login state.
                android.graphics.Bitmap localPhoto = DocinRemoteHelper.decodeImageSource(photo);  // 用户头像图片
                DocinRemoteHelper.saveCachedBitmap(name, passToken, localPhoto);

                LoginService.saveLoginState(this, name, passToken, nickName);

                DeviceInfoSubmitter submitter = new DeviceInfoSubmitter();
                submitter.submitRegister(userId, name, nickName, passToken, "");
            } else {

                hintMsg("注册失败");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hintMsg("注册失败");
            return;
        }

        // Everything from here touches views or activity state, so it is posted to the UI thread.
        // It runs only after every persistence step above has finished.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hintMsg("注册成功");
                // Removes the login screens so that finishing this one does not return to them
                // after a successful registration.
                DocinApplication.getInstance().removeActivity(NormalLoginActivity.class);
                DocinApplication.getInstance().removeActivity(PhoneLoginActivity.class);
                // The login-success broadcast is sent only after LoginService.saveLoginState has
                // run.
                Intent intent = new Intent(UserLoginBroadcastReceiver.loginAction);
                intent.putExtra(UserLoginBroadcastReceiver.keyExtra, UserLoginBroadcastReceiver.loginSuccessValue);
                sendBroadcast(intent);

                if (DocinApplication.getInstance().isQrcodeScanLogin) {
                    //如果是扫描的二维码登录
                    Intent qrcodeScanLoginSuccessIntent = new Intent("QRCODE_SCAN_LOGIN_ACTION");
                    sendBroadcast(qrcodeScanLoginSuccessIntent);
                }
                finish();//注册成功直接关闭注册界面
                overridePendingTransition(R.anim.close_enter, R.anim.close_exit);

            }
        });
    }

    /**
     * @param password
     * @comment 校验密码
     */
    private String checkPassword(String password) {
        // Strings shorter than 6 characters are rejected here, before any pattern is compiled.
        if (password.length() < 6) {
            return "密码长度不能小于6位";
        } else {
            Pattern patterna = Pattern.compile("(?=.*[\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\+\\=\\|\\{\\}\\'\\:\\;\\'\\,\\[\\]\\.\\<\\>\\/\\?\\-\\_\\·\\\"]).{6,}");//包含特殊符号
            Matcher ma = patterna.matcher(password);
            boolean contains = ma.matches();//包含特殊符号
            Pattern patternb = Pattern.compile("(?=.*[0-9]).{6,}");//包含数字
            Matcher mb = patternb.matcher(password);
            boolean containb = mb.matches();//包含数字

            Pattern patternc = Pattern.compile("(?=.*[a-z]).{6,}");//英文小写字母
            Matcher mc = patternc.matcher(password);
            boolean containc = mc.matches();//包含英文小写字母

            Pattern patternd = Pattern.compile("(?=.*[A-Z]).{6,}");//英文大写字母
            Matcher md = patternd.matcher(password);
            boolean containd = md.matches();//包含英文大写字母

            // The whole string must be at least 6 characters, each a digit, ASCII letter or one of
            // the listed symbols. For example "abc123" passes, while a password containing a
            // Chinese character returns the "仅支持英文特殊字符" message.
            if (!password.matches("^[0-9a-zA-Z\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\+\\=\\|\\{\\}\\'\\:\\;\\'\\,\\[\\]\\.\\<\\>\\/\\?\\-\\_\\·\\\"]{6,}$")) {//只允许数字、英文字母和特殊符号
                return "输入错误，仅支持英文特殊字符";
            }
        }
        return "正确";
    }

    /**
     * @comment 校验手机号码
     */
    private boolean checkPhone() {
        String phoneNumber = phoneNumberEditText.getPhoneText();
        if (phoneNumber == null || "".equals(phoneNumber) || "".equals(phoneNumber.trim())) {
            ToastUtil.show("请输入手机号码");
            return false;
        }
        // Long.parseLong checks that all 11 characters are digits. For example, "1abc…" of length
        // 11 fails here, while a 10-digit number fails the length test first.
        if (phoneNumber.length() == 11 && phoneNumber.startsWith("1")) {
            try {
                Long.parseLong(phoneNumber);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                ToastUtil.show("手机号码只能包含数字");
                return false;
            }
        } else {
            ToastUtil.show("你输入的是一个无效的手机号码");
            return false;
        }
        return true;
    }

    /**
     * Validates the password field and toasts at most one message. Empty, containing an inner
     * space, outside 6–16 characters, or failing the strength check all return false.
     */
    private boolean checkPassword(EditText passwordEditText) {
        // Leading and trailing spaces are removed first, so only spaces in the middle reach the
        // contains(" ") check.
        String password = passwordEditText.getText().toString().trim();
        boolean check = false;
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show("请输入密码");
        } else {
            if (password != null && password.contains(" ")) {
                check = false;
                ToastUtil.show(getResources().getString(R.string.tishi_mima_tv1));
                return check;
            } else {
                int length = password.length();//获取字符串长度
                // Bounds are inclusive: 6 and 16 characters pass, while 5 or 17 show
                // tishi_mima_tv2.
                if (length >= 6 && length <= 16) {
                    check = true;
                } else {
                    ToastUtil.show(getResources().getString(R.string.tishi_mima_tv2));
                }
            }
        }

        // The strength check runs only when the length check passed, so checkPassword(String)
        // never sees an empty or over-long value from here.
        if (check) {
            String strong = checkPassword(password);
            if (!"正确".equals(strong)) {
                ToastUtil.show(strong);//密码强度
                check = false;
            }
        }

        return check;
    }

    /**
     * @comment 校验验证码
     */
    private boolean checkVerificationCode() {
        String verificationCode = phoneVerificationCodeEditText.getText().toString().trim();
        boolean check = true;
        if (TextUtils.isEmpty(verificationCode)) {
            ToastUtil.show("请输入验证码");
            check = false;
        } else {
            if (verificationCode.length() != currentCodeDigit) {
                ToastUtil.show("验证码长度不正确");
                check = false;
            }
        }
        return check;
    }

    /**
     * @comment 取消加载框时关闭界面
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onDestroy() {
        // Cancelling the Timer discards the countdown task, so no further ticks reach the
        // send-code button after the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnRegister) {
            // Before registering, the download queue is told to pause everything, and the keyboard
            // is hidden.
            DownloadQueueHelper helper = new DownloadQueueHelper(this);
            helper.pauseAll();

            hideInputMethodKeyBoard();
            usePhoneRegister();
        } else if (v == sendVerificationCodeBtn) {
            //发送验证码
            sendVerificationCodeToPhoneRegister();
        } else if (v == tvPrivacyPolicyExplain) {
            mTermsCheckBox.setChecked(true);
        }
    }

    private void hideInputMethodKeyBoard() {
        // peekDecorView returns null if the window has no decor yet; the checks avoid calling the
        // input manager without a window token.
        View localView = getWindow().peekDecorView();
        if ((localView != null) && (localView.getWindowToken() != null)) {
            InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }

    /**
     * The captcha dialog has its own window, so its decor view's token is used to hide the
     * keyboard opened by the dialog's input field.
     */
    private void hideDialogInputMethodKeyBoard() {
        if (securityCodeDialog != null) {
            View localView = securityCodeDialog.getWindow().peekDecorView();
            if ((localView != null) && (localView.getWindowToken() != null)) {
                InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
            }
        }
    }

    /**
     * @comment 发送验证码按钮，注册界面
     */
    private void sendVerificationCodeToPhoneRegister() {
        // The phone number must be valid before the captcha dialog opens, because the later SMS
        // request reads it from the same field.
        if (checkPhone()) {
            hideInputMethodKeyBoard();
            //弹出验证码录入框
            securityCodeDialog = VerifyDialogs.showCaptchaDialog(this);
            // If VerifyDialogs returns no dialog, nothing else is set up and no captcha is
            // requested.
            if (securityCodeDialog == null) {
                return;
            }
            // The image request starts before the dialog views are looked up. Its result comes
            // back through the handler, and the handle methods null-check ivCodeImg.
            getImgVerificationCode();

            securityCodeDialog.findViewById(R.id.captcha_register_group).setVisibility(View.VISIBLE);
            etCodeInput = (EditText) securityCodeDialog.findViewById(R.id.et_register_verify_code_input);
            ivCodeImg = (ImageView) securityCodeDialog.findViewById(R.id.iv_register_verify_code_img);
            tvCodeError = (TextView) securityCodeDialog.findViewById(R.id.tv_register_verify_code_error);
            TextView cancle = (TextView) securityCodeDialog.findViewById(R.id.tv_register_verify_code_cancle);
            Button sure = (Button) securityCodeDialog.findViewById(R.id.btn_register_verify_code_sure);

            tvCodeError.setVisibility(View.GONE);
            ivCodeImg.setImageResource(R.drawable.book_store_loading);
            // Tapping the captcha image hides the error text, shows the loading placeholder and
            // requests a new image.
            ivCodeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvCodeError.setVisibility(View.GONE);
                    ivCodeImg.setImageResource(R.drawable.book_store_loading);
                    getImgVerificationCode();
                }
            });

            // An empty captcha only shows a toast. Otherwise the dialog keyboard is hidden and the
            // SMS request is sent with the typed captcha.
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String imgVerificationCode = etCodeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(imgVerificationCode)) {
                        ToastUtil.show("请输入验证码");
                    } else {
                        //让键盘随输入框一起消失
                        hideDialogInputMethodKeyBoard();
                        loginSendVerificationCode(imgVerificationCode);//获取短信验证码接口
                    }
                }
            });
        }
    }

    /**
     * @comment 发送验证码成功后针对验证码按钮的操作
     */
    private void afterSendVerificationCodeSuccess() {
        sendVerificationCodeBtn.setEnabled(false);
        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the button update is moved to the
                // main thread.
                AppContext.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (verificationcodeTime <= 0) {
                            sendVerificationCodeBtn.setEnabled(true);
                            sendVerificationCodeBtn.setText(R.string.verify_get_verify_code);
                            task.cancel();
                        } else {
                            sendVerificationCodeBtn.setText(verificationcodeTime + "秒后重试");
                        }
                        verificationcodeTime--;
                    }
                });

            }
        };
        // Reset to 60 before scheduling, so each new countdown starts from 60.
        verificationcodeTime = 60;
        timer.schedule(task, 0, 1000);
    }

    /**
     * @comment 通过手机号注册，发送验证码按钮的响应
     */
    public void loginSendVerificationCode(String imgVerificationCode) {
        String phoneNumber = phoneNumberEditText.getPhoneText();
        BookStoreApi.getInstance().requestPhoneVerificationCode(phoneNumber, imgVerificationCode, 2, new Callback2.CodeCallback() {
            @Override
            public void onCode(int code, String sign, int length) {
                Message message = Message.obtain();
                message.what = FINISH_GET_VERIFICATIONCODE;
                message.obj = sign;
                message.arg1 = length;
                mRegisterHandler.sendMessage(message);
            }

            @Override
            public void onError(String errorCode) {
                Message message = Message.obtain();
                message.what = ERROR_GET_VERIFICATIONCODE;
                message.obj = errorCode;
                mRegisterHandler.sendMessage(message);
            }
        });
    }

    /**
     * @comment 处理验证码相关消息的Handler
     */
    public static class RegisterHandler extends WeakHandler<RegisterActivity> {
        /**
         * Passes the activity to WeakHandler; handleMessage receives it as hostActivity.
         */
        public RegisterHandler(RegisterActivity hostActivity) {
            super(hostActivity);
        }

        @Override
        public void handleMessage(Message msg, RegisterActivity hostActivity) {
            switch (msg.what) {
                case FINISH_GET_VERIFICATIONCODE:
                    hostActivity.handleGetCodeFinish(msg);
                    break;
                case ERROR_GET_VERIFICATIONCODE:
                    hostActivity.handleGetCodeError(msg);
                    break;
                case ERROR_GET_IMGVERIFICATIONCODE:
                    hostActivity.handleGetImgCodeError();
                    break;
                case FINISH_GET_IMGVERIFICATIONCODE:
                    hostActivity.handleGetImgCodeFinish(msg);
                    break;
            }
        }
    }

    /**
     * @comment 发送注册短信验证码，处理接口返回码等
     */
    private void handleGetCodeError(Message msg) {
        String errorMsg = (String) msg.obj;

        int code = 1;
        String result = "";

        if ("error".equals(errorMsg)) {
            if (securityCodeDialog != null) {
                securityCodeDialog.dismiss();
            }
            result = "发送验证码失败";
        } else {
            // Any errorMsg other than "error" is parsed as an integer status code.
            code = Integer.parseInt(errorMsg);
            if (code == 1) {
                result = "手机号格式不正确";
            } else if (code == 2) {
                result = "该手机号已注册";
            } else if (code == 3) {
                result = "短信发送过于频繁，请明天再试";
            } else if (code == 4) {
                result = "未知错误";
            } else if (code == 5) {
                result = "发送验证码失败";
                notifyPhoneException();
            } else if (code == 6) {
                if (tvCodeError != null) {
                    tvCodeError.setVisibility(View.VISIBLE);
                    etCodeInput.setText("");//重置
                    getImgVerificationCode();//为重新获取做准备
                }
            } else if (code == 7) {
                result = "短信发送过于频繁，请稍后再试";
            } else {
                result = "发送验证码失败";
            }
        }

        // Every code except 6 closes the captcha dialog.
        if (code != 6) {
            if (securityCodeDialog != null) {
                securityCodeDialog.dismiss();
            }
        }

        // Code 5 already showed the phone-exception dialog, so its toast is skipped. An empty
        // result, as with code 6, is skipped too.
        if (code != 5) {//5已由异常弹窗提示
            if (!TextUtils.isEmpty(result)) {
                ToastUtil.show(result);
            }
        }
    }

    /**
     * @comment 发送注册短信验证码成功
     */
    private void handleGetCodeFinish(Message msg) {
        if (securityCodeDialog != null) {
            securityCodeDialog.dismiss();
        }
        String registerErrorMsg = (String) msg.obj;
        int codeLength = msg.arg1;
        currentCodeDigit = codeLength;//根据验证码位数校验输入框
        ToastUtil.show("验证码已发送，请查看手机");
        afterSendVerificationCodeSuccess();
    }

    /**
     * @comment 加载验证码图片
     */
    private void getImgVerificationCode() {
        DocinRemoteHelper.loadBitmapAsync(AppConfig2.API_URL + "servlet/getctime?from=sendmsg&token=" + DeviceIdHelper.getInstance().getDeviceId(), new BitmapCallback() {
            @Override
            public void onStart() {
                // The start callback posts the 0x112 message, which RegisterHandler routes to
                // handleGetImgCodeError.
                Message msg = Message.obtain();
                msg.what = ERROR_GET_IMGVERIFICATIONCODE;
                mRegisterHandler.sendMessage(msg);
            }

            @Override
            public void onResult(Bitmap bitmap) {
                // The loaded Bitmap travels in msg.obj to handleGetImgCodeFinish.
                Message msg = Message.obtain();
                msg.what = FINISH_GET_IMGVERIFICATIONCODE;
                msg.obj = bitmap;
                mRegisterHandler.sendMessage(msg);
            }
        });
    }

    /**
     * @comment 验证码图片获取失败
     */
    private void handleGetImgCodeError() {
        // Shows the failure toast and, if the dialog views exist, puts the loading placeholder
        // back.
        ToastUtil.show("获取图文验证码失败");
        if (ivCodeImg != null) {
            ivCodeImg.setImageResource(R.drawable.book_store_loading);
        }
    }

    /**
     * @comment 验证码图片获取成功
     */
    private void handleGetImgCodeFinish(Message msg) {
        Bitmap mBitmap = (Bitmap) msg.obj;
        // ivCodeImg is null if the dialog was never set up; in that case the bitmap is dropped.
        if (ivCodeImg != null) {
            ivCodeImg.setImageBitmap(mBitmap);
        }
    }

    /**
     * @comment 消息提示
     */
    private void hintMsg(final String info) {
        AppContext.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                ToastUtil.show(info);
            }
        });
    }

    private void dismissProgressDialog() {
        // Dismisses only when the dialog exists and is showing.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * @comment 异常手机号提示
     */
    private void notifyPhoneException() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();

                Dialog dialog = VerifyDialogs.showInfoDialog(RegisterActivity.this, "温馨提示",
                        "此手机号码注册异常，请您与客服联系。\n企业QQ：800001234", "知道了");
                // The content view is looked up by id and cast to TextView, so the info dialog
                // layout must provide a TextView with that id.
                View positiveBtn = dialog.findViewById(R.id.id_dialog_content);
                TextView mTextView = (TextView) positiveBtn;
                // This text must match the message passed to showInfoDialog. The span covers the
                // fixed character range 7 to 9, so editing the text changes which characters get
                // the register_phone_number_style.
                SpannableString spanText = new SpannableString("此手机号码注册异常，请您与客服联系。\n企业QQ：800001234");
                spanText.setSpan(new TextAppearanceSpan(RegisterActivity.this, R.style.register_phone_number_style), 7, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTextView.setText(spanText);
            }
        });
    }
}
