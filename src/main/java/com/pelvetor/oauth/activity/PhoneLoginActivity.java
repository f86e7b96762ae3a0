/*
 * Runs the login screen: phone login by SMS code, guarded by an image captcha, plus WeChat, Weibo
 * and QQ login. In the phone path, the send button follows the valid flag from PhoneEditText.
 * Tapping it opens a captcha dialog, loads the captcha bitmap and sends phone plus captcha to
 * BookStoreApi. Network callbacks post Messages to LoginHandler, which calls back into the
 * activity; a sent code opens PhoneVerifyActivity. Each third-party path ends in a LoginService
 * call on BackgroundExecutor, with UI steps posted through AppContext.post. On success it sends
 * the login broadcast and finishes, and mCallbackAction is passed on to the next screens.
 */
package com.pelvetor.oauth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.pelvetor.reader.base.widget.PhoneEditText;
import com.pelvetor.zlibrary.ui.android.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import app.image.BitmapCallback;
import app.share.DocinRemoteHelper;
import app.share.WeakAuthCallback;
import app.share.WeakUiListener;
import app.share.WeiboShareManager;
import app.share.WeiboUserNameFetcher;
import app.login.LoginService;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.request.ResultCallback;
import app.channel.ChannelUtils;
import app.statistics.AnalyticsEvents;
import app.common.util.ActivityTransition;
import network.NetworkStatus;
import executor.BackgroundExecutor;
import app.util.AppConfig2;
import app.util.AppUtils;
import app.util.DeviceIdHelper;
import app.util.VerifyDialogs;
import api.ApiClient;
import app.builder.HttpHeaders;
import util.AppContext;
import util.NetworkUtils;
import util.ToastUtil;
import util.WeakHandler;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 登录页面，选择登录方式
 */

public class PhoneLoginActivity extends BaseToolbarActivity
        implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Intent extra key for the caller's post-login action string; initData copies it into
     * mCallbackAction, which is then handed to NormalLoginActivity and PhoneVerifyActivity.
     */
    public final static String CallbackAction = "CallbackAction";

    /**
     * Message.what codes that LoginHandler switches on; the four values must stay distinct or
     * messages would reach the wrong handler method.
     */
    public final static int ERROR_GET_VERIFICATIONCODE = 272;
    public final static int FINISH_GET_VERIFICATIONCODE = 273;
    public final static int ERROR_GET_IMGVERIFICATIONCODE = 274;
    public final static int FINISH_GET_IMGVERIFICATIONCODE = 275;

    /**
     * Views inside the captcha dialog; they stay null until sendVerificationCodeToPhoneLogin first
     * shows the dialog, which is why the handler methods null-check them.
     */
    private ImageView ivCodeImg;
    private EditText etCodeInput;
    private TextView tvCodeError, tvPrivacyPolicyExplain;

    private CheckBox cb_agreement; // 协议勾选
    private ImageView ivLoginQQ, ivLoginWX, ivLoginSina;

    private PhoneEditText etPhone;
    private ImageView ivPhoneClear;

    private TextView btnLoginByUsername; // 账号密码登录
    private TextView btnSendVerificationCode; // 发送验证码

    /**
     * Replaced each time the captcha dialog is shown; dismissed on a sent code and on most send
     * errors, but kept open when only the captcha was wrong.
     */
    private Dialog securityCodeDialog; // 图形验证码Dialog
    private LoadingDialog progressDialog = null;
    /**
     * lastPhone is set only after a code is sent; together with NetworkStatus.lastTime above zero
     * it lets a second tap with the same number reopen PhoneVerifyActivity with currentCode
     * without a new request.
     */
    private String lastPhone, currentCode;
    /**
     * Filled from the int argument of the code callback, carried in Message.arg1.
     */
    private int currentCodeDigit;

    /**
     * Created in initData; callbacks from the captcha and SMS requests post their results here
     * instead of touching views directly.
     */
    private Handler mLoginHandler;

    /**
     * Created on each WeChat tap, after unregistering any previous one, and unregistered in
     * onDestroy.
     */
    private ThirdLoginReceiver mThirdLoginReceiver;
    private IWXAPI mIWXAPI;// 微信
    private Tencent mTencent; // QQ
    private IUiListener mQQLoginListener;
    private WeiboShareManager mWbLoginManager; // 微博

    /**
     * Stays null when the screen is opened with start(); startWithResult always sets it.
     */
    private String mCallbackAction;
    public static final String LOGIN_REDIRECT_AFTER_LOGIN_ACTION = "AFTER_LOGIN_ACTION";

    /**
     * Opens the screen without the CallbackAction extra; the context is cast to Activity, so any
     * other Context type throws ClassCastException.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        ActivityTransition.startActivityWithAnim(intent, (Activity) context);
    }

    /**
     * Passes -1 as the "no request code" sentinel, which yields the plain action string.
     */
    public static void startWithResult(Context context) {
        startWithResult(context, -1);
    }

    /**
     * Example: requestCode 5 gives "AFTER_LOGIN_ACTION&5", while -1 gives "AFTER_LOGIN_ACTION";
     * any other value, negative ones included, is appended after "&".
     */
    public static void startWithResult(Context context, int requestCode) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        if (requestCode != -1) {
            intent.putExtra(CallbackAction, LOGIN_REDIRECT_AFTER_LOGIN_ACTION + "&" + requestCode);
        } else {
            intent.putExtra(CallbackAction, LOGIN_REDIRECT_AFTER_LOGIN_ACTION);
        }
        ActivityTransition.startActivityWithAnim(intent, (Activity) context);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_phone_login;
    }

    @Override
    public String getToolbarTitle() {
        return "手机号登录";
    }

    @Override
    public void initContentViews() {
        // Made here so it exists before any login starts; showProgressDialog still creates one if
        // the field is null.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, "正在登录...");
        }
        //用户进入登录页面次数
        AnalyticsEvents.onEvent(this, "Zhuan_JinRuDengLuYeCiShu", "转_进入登录页次数");
        // 手机号登录页载入
        AnalyticsEvents.onEvent(this, "Y_PhoneLogin_Load", "登-手机号登录页载入");

        // 获取控件
        tvPrivacyPolicyExplain = (TextView) findViewById(R.id.tv_privacy_policy_explain);
        tvPrivacyPolicyExplain.setOnClickListener(this);

        // When "firstuse" is true the back arrow is hidden and a grey "skip" text is added to the
        // toolbar, so the only way out is skip, which finishes with the zoomin/out_to_right
        // animation.
        boolean firstuse = getIntent().getBooleanExtra("firstuse", false);
        if (firstuse) {
            getDocinToolbar().getNavBackIcon().setVisibility(View.INVISIBLE);
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setText("跳过");
            textView.setTextColor(Color.parseColor("#a1a3a6"));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Margin on FrameLayout.LayoutParams is in pixels, not dp.
            layoutParams.rightMargin = 30;
            getDocinToolbar().addMenu(textView, layoutParams);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(PhoneLoginActivity.this, "BookReader_Login_Ignore", "登陆跳过");
                    PhoneLoginActivity.this.finish();
                    PhoneLoginActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.out_to_right);
                }
            });
        } else {
            getDocinToolbar().getNavBackIcon().setVisibility(View.VISIBLE);
        }

        ivLoginWX = (ImageView) findViewById(R.id.ivLoginWX);
        ivLoginWX.setOnClickListener(this);
        ivLoginSina = (ImageView) findViewById(R.id.ivLoginSina);
        ivLoginSina.setOnClickListener(this);
        ivLoginQQ = (ImageView) findViewById(R.id.ivLoginQQ);
        ivLoginQQ.setOnClickListener(this);

        cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
        // The listener only logs analytics when the box is ticked; the login paths read isChecked
        // themselves each time.
        cb_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AnalyticsEvents.onEvent(PhoneLoginActivity.this, "Y_Login_Check_Agree", "登-勾选协议");
                }
            }
        });
        // 手机号登录
        etPhone = (PhoneEditText) findViewById(R.id.et_phone);
        ivPhoneClear = (ImageView) findViewById(R.id.iv_phone_clear);
        // Starts hidden; the text listener set in loginByPhoneUI shows it once the trimmed phone
        // text is non-empty.
        ivPhoneClear.setVisibility(View.INVISIBLE);
        ivPhoneClear.setOnClickListener(this);

        btnLoginByUsername = (TextView) findViewById(R.id.btn_login_by_username);
        btnLoginByUsername.setOnClickListener(this);
        btnSendVerificationCode = (TextView) findViewById(R.id.btn_send_verification_code);
        btnSendVerificationCode.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // loginByPhoneUI below uses btnSendVerificationCode, so initContentViews must have run
        // before this; mContext is used later by LoginService calls and broadcasts.
        mContext = this;
        mLoginHandler = new LoginHandler(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCallbackAction = bundle.getString(CallbackAction, null);
        }
        // Resetting lastTime means the first send on this screen always goes through the captcha,
        // since the reuse branch needs lastTime > 0.
        NetworkStatus.lastTime = 0L;
        // 手机号登录 UI
        loginByPhoneUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page name must match the one passed to onPageStart in onResume so the analytics pair up.
        MobclickAgent.onPageEnd("手机登录界面");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("手机登录界面");
        MobclickAgent.onResume(this);
    }

    private void loginByPhoneUI() {
        // Disabled until PhoneEditText reports a valid number; after that the enabled state tracks
        // isChecked on every text change.
        btnSendVerificationCode.setEnabled(false);

        etPhone.setOnPhoneEditTextChangeListener(new PhoneEditText.OnPhoneTextChangeListener() {
            @Override
            public void onTextChanged(String trim, boolean isChecked) {
                ivPhoneClear.setVisibility(TextUtils.isEmpty(trim) ? View.INVISIBLE : View.VISIBLE);
                btnSendVerificationCode.setEnabled(isChecked);
            }
        });

    }

    private void loginByUsernameUI() {
        // Opens the password login screen, passing the same callback action so the post-login
        // redirect survives the switch.
        AnalyticsEvents.onEvent(this, "Y_PhoneLogin_Click_PwdLogin", "登-点击密码登录");
        NormalLoginActivity.start(this, mCallbackAction);
    }

    /**
     * Order of checks: agreement box, analytics, phone validation, then either the reuse shortcut
     * or a fresh captcha dialog; each failed check returns without a request.
     */
    private void sendVerificationCodeToPhoneLogin() {
        if (!cb_agreement.isChecked()) {
            ToastUtil.show("请阅读并勾选协议");
            return;
        }
        AnalyticsEvents.onEvent(this, "Y_PhoneLogin_Get_VerifyCode", "登-手机号登录页载入");
        // 验证手机号码
        String phone = etPhone.getPhoneText();
        boolean isValid = AppUtils.validatePhoneNumber(phone, true);
        if (!isValid) {
            return;
        }
        // Same number as the last code sent and lastTime still positive: go straight to
        // verification with the cached code and digit count, with no network call.
        if (TextUtils.equals(phone, lastPhone) && NetworkStatus.lastTime > 0) {
            PhoneVerifyActivity.start(this, lastPhone, currentCode, currentCodeDigit, mCallbackAction);
        } else {
            // Clears lastTime so a value left from an earlier number cannot trigger the shortcut
            // later.
            NetworkStatus.lastTime = 0L;
            // 显示验证码的dialog
            securityCodeDialog = VerifyDialogs.showCaptchaDialog(this);
            // If the dialog could not be shown, nothing else is set up and no captcha is fetched.
            if (securityCodeDialog == null) {
                return;
            }
            // The captcha request starts before the dialog's views are looked up; the result comes
            // back as a handler message, and handleGetImgCodeFinish null-checks ivCodeImg.
            getImgVerificationCode();
            securityCodeDialog.findViewById(R.id.captcha_phone_login_group).setVisibility(View.VISIBLE);
            etCodeInput = (EditText) securityCodeDialog.findViewById(R.id.et_content);
            ivCodeImg = (ImageView) securityCodeDialog.findViewById(R.id.iv_dialog_img);
            tvCodeError = (TextView) securityCodeDialog.findViewById(R.id.tv_tip_error);
            Button btnSend = (Button) securityCodeDialog.findViewById(R.id.btn_dialog_send);
            tvCodeError.setVisibility(View.GONE);
            ivCodeImg.setImageResource(R.drawable.s_sec_code_loading);
            // Tapping the image hides any earlier error text, shows the placeholder again and
            // fetches a new captcha.
            ivCodeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvCodeError.setVisibility(View.GONE);
                    ivCodeImg.setImageResource(R.drawable.s_sec_code_loading);
                    getImgVerificationCode();
                }
            });
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input after trim only shows a toast and keeps the dialog open;
                    // otherwise the keyboard is hidden and the SMS request is sent with this
                    // captcha text.
                    String code = etCodeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.show("请输入验证码");
                        return;
                    }
                    AppUtils.hideDialogKeyboard(PhoneLoginActivity.this, securityCodeDialog);
                    loginSendVerificationCode(code);
                }
            });
        }
    }

    public void loginSendVerificationCode(String imgCode) {
        // The phone number is read again from the field at send time, not taken from the
        // validation step.
        String phone = etPhone.getPhoneText();
        // 发送验证码
        BookStoreApi.getInstance().requestPhoneVerificationCode(phone, imgCode, 1, new Callback2.CodeCallback() {
            @Override
            public void onCode(int status, String msg, int code) {
                // The returned msg becomes currentCode and code becomes currentCodeDigit in
                // handleGetCodeFinish.
                Message message = Message.obtain();
                message.what = FINISH_GET_VERIFICATIONCODE;
                message.obj = msg;
                message.arg1 = code;
                mLoginHandler.sendMessage(message);
            }

            @Override
            public void onError(String error) {
                // handleGetCodeError treats this string either as the literal "error" or as a
                // numeric status to parse.
                Message message = Message.obtain();
                message.what = ERROR_GET_VERIFICATIONCODE;
                message.obj = error;
                mLoginHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the three third-party icons are checked against the agreement box here; the
        // send-code path does its own check.
        if ((v == ivLoginQQ || v == ivLoginWX || v == ivLoginSina) && !cb_agreement.isChecked()) {
            ToastUtil.show("请阅读并勾选协议");
            return;
        }

        // The clear icon returns before the keyboard is hidden; every other click hides it first.
        if (v == ivPhoneClear) {
            etPhone.setText("");
            return;
        } else {
            AppUtils.hideKeyboard(this);
        }

        if (v == ivLoginWX) { // 微信登录
            // When AppContext.isReady() is false, WeChat and QQ taps do nothing at all, with no
            // message.
            if (AppContext.isReady()) {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtil.show("无网络");
                    return;
                }

                // The same flag is set before each of the three third-party authorisations.
                DocinApplication.getInstance().isNeedCloud = true;

                // A fresh IWXAPI is created and registered with the app id on every tap.
                mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
                mIWXAPI.registerApp("YOUR_WX_APP_ID");

                // Unregistering the old receiver first keeps at most one registered, since each
                // tap registers a new one.
                if (mThirdLoginReceiver != null) {
                    unregisterReceiver(mThirdLoginReceiver);
                }
                mThirdLoginReceiver = new ThirdLoginReceiver(this);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.pelvetor.thirdlogin.weixin.action");
                // Not exported: broadcasts from other apps do not reach this receiver.
                AppContext.registerNotExported(this, mThirdLoginReceiver, intentFilter);

                // The receiver is already registered at this point, so it stays registered when
                // WeChat is missing until the next tap or onDestroy.
                if (!mIWXAPI.isWXAppInstalled()) {
                    goToAppMarketDownloadWX();
                    return;
                }
                WXEntryActivity.WX_TYPE_USE = 1;
                final SendAuth.Req req = new SendAuth.Req();
                // Requests the user-info scope; the result comes back as a broadcast handled by
                // handleThirdLoginReceiver.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_docinshelf_android";
                mIWXAPI.sendReq(req);
                AnalyticsEvents.onEvent(this, "Y_Login_Click_Weixin_Login", "于-登-点击微信登录");
            }
        } else if (v == ivLoginSina) { // 微博登录
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.show("无网络");
                return;
            }
            // Weibo always requires its app to be installed; QQ checks for its app only on one
            // channel.
            if (AppUtils.getPackageInfoSafe("com.sina.weibo") == null) {
                ToastUtil.show("尚未安装微博应用");
                return;
            }
            // The dialog shown here is dismissed by hintMsg on cancel or error, or by
            // getServerWbUserInfo once the server login returns.
            showProgressDialog();
            AnalyticsEvents.onEvent(this, "Zhuan_WeiBoDengLuDianJi", "转_微博登录点击");

            DocinApplication.getInstance().isNeedCloud = true;
            mWbLoginManager = WeiboShareManager.create(this);
            mWbLoginManager.authorize(new WbLoginListener(this));
        } else if (v == ivLoginQQ) { // QQ登录
            if (AppContext.isReady()) {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtil.show("无网络");
                    return;
                }
                // Channel falls back to "DocIn" when none is set; only the "Android Market"
                // channel requires the QQ app to be installed.
                String channel = ChannelUtils.getChannelOr(this, "DocIn");
                if ("Android Market".equals(channel)) {
                    if (AppUtils.getPackageInfoSafe("com.tencent.mobileqq") == null) {
                        ToastUtil.show("尚未安装QQ应用");
                        return;
                    }
                }
                AnalyticsEvents.onEvent(this, "Zhuan_QQDengLuDianJi", "转_QQ登录点击");
                DocinApplication.getInstance().isNeedCloud = true;

                // The listener is kept in a field because onActivityResult must hand the same
                // listener back to the Tencent SDK.
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppContext.getContext());
                mQQLoginListener = new QqLoginListener(this);
                mTencent.login(this, "all", mQQLoginListener);
            }
        } else if (v == btnLoginByUsername) { // 账号密码登录
            // 跳转到账号密码登录
            loginByUsernameUI();
        } else if (v == btnSendVerificationCode) { // 发送验证码
            sendVerificationCodeToPhoneLogin();
        } else if (v == tvPrivacyPolicyExplain) {
            // Tapping the explanation text ticks the agreement box, which also fires the analytics
            // listener set in initContentViews.
            cb_agreement.setChecked(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with this request code go to the Tencent SDK with the stored QQ listener, and
        // those with the other code go to the Weibo manager, which is only set after a Weibo tap.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
        } else if (requestCode == 32973) {
            mWbLoginManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // While the progress dialog is showing, back uses the default handling; otherwise the
        // screen closes through ActivityTransition.finishActivity.
        if (progressDialog != null && progressDialog.isShowing()) {
            super.onBackPressed();
        } else {
            ActivityTransition.finishActivity(this);
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup dismisses the loading dialog, unregisters the WeChat receiver and drops the SDK
        // objects; the listener classes reach the activity only through their weak wrappers.
        super.onDestroy();
        dismissProgressDialog();

        if (mThirdLoginReceiver != null) {
            unregisterReceiver(mThirdLoginReceiver);
            mThirdLoginReceiver = null;
        }
        mIWXAPI = null;

        mTencent = null;
        mQQLoginListener = null;

        mWbLoginManager = null;
    }

    /****
     * *******************************获取图形验证码 begin *************************
     */

    // 获取图形验证码
    private void getImgVerificationCode() {
        // The device id from DeviceIdHelper is sent as the token query parameter of the captcha
        // URL.
        String url = AppConfig2.API_URL + "servlet/getctime?from=sendmsg&token=" + DeviceIdHelper.getInstance().getDeviceId();
        DocinRemoteHelper.loadBitmapAsync(url, new BitmapCallback() {
            @Override
            public void onStart() {
                Message message = Message.obtain();
                message.what = ERROR_GET_IMGVERIFICATIONCODE;
                mLoginHandler.sendMessage(message);
            }

            @Override
            public void onResult(Bitmap obj) {
                // The bitmap travels in Message.obj and is set on ivCodeImg by
                // handleGetImgCodeFinish.
                Message message = Message.obtain();
                message.what = FINISH_GET_IMGVERIFICATIONCODE;
                message.obj = obj;
                mLoginHandler.sendMessage(message);
            }
        });
    }

    /****
     * *******************************获取图形验证码 end *************************
     */

    /****
     * ****************************** 第三方登录 ***************************
     */

    private void hintMsg(String msg) {
        // Posted through AppContext so SDK callbacks can call this from any thread; it dismisses
        // the loading dialog before showing the toast.
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * Weibo auth callback; the base class passes the activity into each handle method, so none of
     * them keep a strong reference of their own.
     */
    public static class WbLoginListener extends WeakAuthCallback<PhoneLoginActivity> {
        public WbLoginListener(PhoneLoginActivity phoneLoginActivity) {
            super(phoneLoginActivity);
        }

        @Override
        public void handleCancel(PhoneLoginActivity activity) {
            activity.hintMsg("登录取消");
        }

        @Override
        public void handleComplete(Oauth2AccessToken obj, PhoneLoginActivity activity) {
            activity.handleWbLoginComplete(obj);
        }

        @Override
        public void handleError(PhoneLoginActivity activity) {
            activity.hintMsg("登录失败");
        }
    }

    /**
     * A valid session starts a name fetch and a users/show.json request for the avatar. Both
     * success and failure of that request continue to getServerWbUserInfo, failure with an empty
     * avatar. An invalid session or any exception shows the failure toast.
     */
    private void handleWbLoginComplete(final Oauth2AccessToken oauth2) {
        try {
            if (oauth2.isSessionValid()) {
                final String token = oauth2.getAccessToken();
                final String uid = oauth2.getUid();
                final String userName = oauth2.getScreenName();

                // This fetch is not awaited; the name passed on to the server login is the token's
                // screen name.
                WeiboUserNameFetcher.fetchUserName(PhoneLoginActivity.this, token, uid);

                final HttpHeaders headers = new HttpHeaders();
                headers.add("access_token", token);
                headers.add("uid", uid);
                ApiClient.getInstance().get("https://api.weibo.com/2/users/show.json", headers, null,
                        new ResultCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                String avatarActualUrl = "";
                                try {
                                    if (obj instanceof JSONObject) {
                                        JSONObject responseObj = (JSONObject) obj;
                                        avatarActualUrl = responseObj.optString("avatar_hd");
                                        // 截去 ".jpg" 之后的部分
                                        if (!TextUtils.isEmpty(avatarActualUrl)
                                                && avatarActualUrl.contains(".jpg")) {
                                            // Keeps the text up to and including the last ".jpg":
                                            // for "a.jpg?v=1", lastIndexOf gives 1, plus 4 is 5,
                                            // so substring(0,5) is "a.jpg".
                                            avatarActualUrl = avatarActualUrl.substring(0,
                                                    avatarActualUrl.lastIndexOf(".jpg") + 4);
                                        }
                                    }
                                } catch (Exception e) {
                                    // A parse error keeps whatever avatar text was already read,
                                    // and login still continues below.
                                    e.printStackTrace();
                                }
                                getServerWbUserInfo(token, uid, userName, avatarActualUrl);
                            }

                            @Override
                            public void onFailure(Object obj) {
                                getServerWbUserInfo(token, uid, userName, "");
                            }
                        });
            } else {
                hintMsg("登录失败");
            }
        } catch (Exception e) {
            hintMsg("登录失败");
        }
    }

    /**
     * QQ login listener; like the Weibo one, it gets the activity from its base class on each
     * callback.
     */
    public static class QqLoginListener extends WeakUiListener<PhoneLoginActivity> {
        public QqLoginListener(PhoneLoginActivity phoneLoginActivity) {
            super(phoneLoginActivity);
        }

        @Override
        public void handleCancel(PhoneLoginActivity activity) {
            activity.hintMsg("登录取消");
        }

        @Override
        public void handleComplete(Object obj, PhoneLoginActivity activity) {
            activity.handleQQLoginComplete(obj);
        }

        @Override
        public void handleError(UiError uiError, PhoneLoginActivity activity) {
            activity.hintMsg("登录失败");
        }
    }

    /**
     * A null or non-JSON result is a failure. getString throws when a key is missing, which the
     * catch turns into the failure toast.
     */
    private void handleQQLoginComplete(Object obj) {
        if (obj == null) {
            hintMsg("登录失败");
        } else if (obj instanceof JSONObject) {
            JSONObject response = (JSONObject) obj;
            try {
                final String accessToken = response.getString("access_token");
                String expires = response.getString("expires_in");
                final String openId = response.getString("openid");
                // The token and openid are set on the Tencent instance only when all three values
                // are non-empty, but the server login below runs either way.
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                    mTencent.setAccessToken(accessToken, expires);
                    mTencent.setOpenId(openId);
                }
                // Posted to the main thread like every UI step here, because LoginService runs on
                // BackgroundExecutor.
                AppContext.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The last two string arguments are passed as empty strings for QQ.
                        LoginService.loginWithSsoSession(mContext, accessToken, openId, "", "",
                                new LoginService.LoginCallback() {
                            @Override
                            public void onResult(final String result) {
                                AppContext.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the exact string "success" counts; any other
                                        // result, null included, shows the failure toast and
                                        // leaves the screen open.
                                        if ("success".equals(result)) {
                                            AnalyticsEvents.onEvent(AppContext.getContext(),
                                                    "Zhuan_DengLuChengGong", "登_登录成功_QQ登录成功");
                                            // Broadcasts the login-success value so other parts of
                                            // the app can react before this screen finishes.
                                            Intent mIntent = new Intent(UserLoginBroadcastReceiver.loginAction);
                                            mIntent.putExtra(UserLoginBroadcastReceiver.keyExtra,
                                                    UserLoginBroadcastReceiver.loginSuccessValue);
                                            mContext.sendBroadcast(mIntent);
                                            dismissProgressDialog();
                                            ToastUtil.show("登录成功");
                                            finish();
                                        } else {
                                            // 登录失败
                                            dismissProgressDialog();
                                            ToastUtil.show("登录失败");
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            } catch (Exception e) {
                hintMsg("登录失败");
            }
        } else {
            hintMsg("登录失败");
        }
    }

    /**
     * Holds the activity weakly; if it has been collected, the broadcast is dropped.
     */
    public static class ThirdLoginReceiver extends BroadcastReceiver {
        public final WeakReference<PhoneLoginActivity> activityRef;

        public ThirdLoginReceiver(PhoneLoginActivity activity) {
            this.activityRef = new WeakReference<PhoneLoginActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PhoneLoginActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleThirdLoginReceiver(intent);
            }
        }
    }

    private void handleThirdLoginReceiver(Intent intent) {

        // Only the WeChat action is handled. Cancel and deny each show a message; any other non-OK
        // result returns with no message, and no progress dialog is open yet to dismiss.
        if ("com.pelvetor.thirdlogin.weixin.action".equals(intent.getAction())) {
            String respResult = intent.getStringExtra("resp_result");
            if (!TextUtils.equals("ERR_OK", respResult)) {
                if ("ERR_USER_CANCEL".equals(respResult)) {
                    hintMsg("登录取消");
                } else if ("ERR_AUTH_DENIED".equals(respResult)) {
                    hintMsg("登录被拒绝");
                }

                return;
            }

            final String code = intent.getStringExtra("resp_code");

            // The progress dialog is posted from the background task, then the auth code from the
            // broadcast is exchanged through LoginService.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    AppContext.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                        }
                    });
                    LoginService.loginWithAuthCode(mContext, code, new LoginService.LoginCallback() {
                        @Override
                        public void onResult(final String result) {
                            AppContext.post(new Runnable() {
                                @Override
                                public void run() {
                                    if ("success".equals(result)) {
                                        AnalyticsEvents.onEvent(AppContext.getContext(),
                                                "Y_Login_Weixin_Login_Success", "于-登-微信登录成功");
                                        AnalyticsEvents.onEvent(AppContext.getContext(),
                                                "Zhuan_DengLuChengGong", "登_登录成功_微信登录成功");

                                        Intent mIntent = new Intent(UserLoginBroadcastReceiver.loginAction);
                                        mIntent.putExtra(UserLoginBroadcastReceiver.keyExtra,
                                                UserLoginBroadcastReceiver.loginSuccessValue);
                                        mContext.sendBroadcast(mIntent);
                                        // When the app-wide QR-scan flag is set, a second
                                        // broadcast is sent after the login one.
                                        if (DocinApplication.getInstance().isQrcodeScanLogin) {
                                            Intent intent2 = new Intent("QRCODE_SCAN_LOGIN_ACTION");
                                            mContext.sendBroadcast(intent2);
                                        }
                                        dismissProgressDialog();
                                        ToastUtil.show("登录成功");
                                        finish();
                                    } else {
                                        // On a WeChat failure only the dialog is dismissed; unlike
                                        // the QQ and Weibo paths, no toast is shown.
                                        dismissProgressDialog();
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * The base class supplies the activity to handleMessage; unknown what codes are ignored.
     */
    public static class LoginHandler extends WeakHandler<PhoneLoginActivity> {

        public LoginHandler(PhoneLoginActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, PhoneLoginActivity activity) {
            switch (msg.what) {
                case FINISH_GET_IMGVERIFICATIONCODE:
                    // 获取验证码成功
                    activity.handleGetImgCodeFinish(msg);
                    break;
                case ERROR_GET_IMGVERIFICATIONCODE:
                    activity.handleGetImgCodeError();
                    break;
                case FINISH_GET_VERIFICATIONCODE:
                    // 发送验证码成功
                    activity.handleGetCodeFinish(msg);
                    break;
                case ERROR_GET_VERIFICATIONCODE:
                    activity.handleGetCodeError(msg);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleGetImgCodeFinish(Message msg) {
        // Ignored when the captcha dialog's views were never looked up.
        Bitmap bitmap = (Bitmap) msg.obj;
        if (ivCodeImg != null) {
            ivCodeImg.setImageBitmap(bitmap);
        }
    }

    private void handleGetImgCodeError() {
        ToastUtil.show("获取图文验证码失败");
        if (ivCodeImg != null) {
            ivCodeImg.setImageResource(R.drawable.s_sec_code_loading);
        }
    }

    private void handleGetCodeFinish(Message msg) {
        // A sent code closes the captcha dialog, stores the code and its digit count, then opens
        // verification.
        if (securityCodeDialog != null) {
            securityCodeDialog.dismiss();
        }
        currentCode = (String) msg.obj;
        currentCodeDigit = msg.arg1;
        afterSendVerificationCodeSuccess();
    }

    /**
     * Maps send errors: "error" or a parsed status 1 to 7. Status 6 means a wrong captcha: the
     * dialog stays open with error text, cleared input and a new captcha, and no toast appears.
     * Example: "3" gives i=3, closes the dialog and shows the too-frequent toast.
     */
    private void handleGetCodeError(Message msg) {
        boolean imgCodeError = false;
        String errorMsg = "";
        String error = (String) msg.obj;
        int i;
        if ("error".equals(error)) {
            if (securityCodeDialog != null) {
                securityCodeDialog.dismiss();
            }
            errorMsg = "发送验证码失败";
            // Setting i to 1 here only ensures the toast check below, which skips i == 5, still
            // shows the message.
            i = 1;
        } else {
            i = Integer.parseInt(error);
            if (i == 1) {
                errorMsg = "手机号格式不正确";
            } else if (i == 2) { // 手机号已注册
                errorMsg = "该手机号已注册";
            } else if (i == 3) {
                errorMsg = "短信发送过于频繁，请明天再试";
            } else if (i == 4) {
                errorMsg = "未知错误";
            } else if (i == 5) {
                notifyPhoneException();
                errorMsg = "发送验证码失败";
            } else if (i == 6) {
                // 验证码错误
                if (tvCodeError != null) {
                    tvCodeError.setVisibility(View.VISIBLE);
                    etCodeInput.setText("");
                    getImgVerificationCode();
                }
                imgCodeError = true;
            } else if (i == 7) { // 同一号码发送短信过于频繁
                errorMsg = "短信发送过于频繁，请稍后再试";
            } else {
                errorMsg = "发送验证码失败";
            }
        }
        if (!imgCodeError) {
            if (securityCodeDialog != null) {
                securityCodeDialog.dismiss();
            }
        }
        // Status 5 shows the info dialog from notifyPhoneException instead of a toast, so its
        // message is not shown twice.
        if (i != 5 && !TextUtils.isEmpty(errorMsg)) {
            ToastUtil.show(errorMsg);
        }
    }

    private void afterSendVerificationCodeSuccess() {
        // The only place lastPhone is set, which arms the reuse shortcut in
        // sendVerificationCodeToPhoneLogin.
        lastPhone = etPhone.getPhoneText();
        PhoneVerifyActivity.start(this, lastPhone, currentCode, currentCodeDigit, mCallbackAction);
    }

    /****
     * *******************************微信跳转应用市场下载 *************************
     */

    private void goToAppMarketDownloadWX() {
        // Always tells the user WeChat is missing. On the "Android Market" channel it stops there;
        // otherwise it opens the store page. If no app handles the market URI, startActivity
        // throws ActivityNotFoundException and the catch shows a second toast.
        try {
            ToastUtil.show("尚未安装微信应用");
            String channel = ChannelUtils.getChannelOr(this, "DocIn");
            if ("Android Market".equals(channel)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=com.tencent.mm");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK starts the store activity in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show("手机上没有可用的应用市场，以便安装微信应用");
        }
    }

    /**
     * Sends the Weibo uid, token, name and avatar to LoginService on a background thread. The
     * result is handled on the main thread: "success" broadcasts login, plus the QR-scan broadcast
     * when flagged, and finishes; anything else dismisses the dialog and shows a failure toast.
     */
    private void getServerWbUserInfo(final String token, final String uid, final String userName,
                                     final String actualUrl) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LoginService.loginWithSsoToken(mContext, uid, token, userName, actualUrl,
                        new LoginService.LoginCallback() {
                    @Override
                    public void onResult(final String result) {
                        AppContext.post(new Runnable() {
                            @Override
                            public void run() {
                                if ("success".equals(result)) {
                                    AnalyticsEvents.onEvent(AppContext.getContext(),
                                            "Zhuan_DengLuChengGong", "登_登录成功_微博登录成功");
                                    Intent mIntent = new Intent(UserLoginBroadcastReceiver.loginAction);
                                    mIntent.putExtra(UserLoginBroadcastReceiver.keyExtra,
                                            UserLoginBroadcastReceiver.loginSuccessValue);
                                    mContext.sendBroadcast(mIntent);
                                    if (DocinApplication.getInstance().isQrcodeScanLogin) {
                                        Intent intent = new Intent("QRCODE_SCAN_LOGIN_ACTION");
                                        mContext.sendBroadcast(intent);
                                    }
                                    dismissProgressDialog();
                                    ToastUtil.show("登录成功");
                                    finish();
                                } else {
                                    // 登录失败
                                    dismissProgressDialog();
                                    ToastUtil.show("登录失败");
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void showProgressDialog() {
        try {
            // Skipped when the activity is finishing. The dialog is made non-cancelable so back
            // and outside touches cannot dismiss it during login; any exception is printed and
            // ignored.
            if (!isFinishing()) {
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(this, "正在登录...");
                }
                progressDialog.show();
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyPhoneException() {
        // Posted so it can run from any thread. It dismisses the loading dialog, shows the info
        // dialog, then swaps its content for a SpannableString that styles characters 7 and 8 (end
        // index 9 is exclusive).
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                TextView content = (TextView) VerifyDialogs.showInfoDialog(PhoneLoginActivity.this, "温馨提示",
                        "此手机号码登录异常，请您与客服联系。\n企业QQ：800123456", "知道了")
                        .findViewById(R.id.id_dialog_content);
                SpannableString spannableString = new SpannableString("此手机号码登录异常，请您与客服联系。\n企业QQ：800123456");
                spannableString.setSpan(
                        new TextAppearanceSpan(PhoneLoginActivity.this, R.style.tv_14sp_primary_color), 7, 9,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setText(spannableString);
            }
        });
    }

    /**
     * Any dialog given this activity as its cancel listener closes the whole screen when
     * cancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        this.finish();
    }
}
