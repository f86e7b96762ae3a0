/*
 * Runs the second step of phone login, where the user enters the SMS code sent to a phone number
 * passed in by the caller. A code of the expected length triggers login on a background executor:
 * without network it signs in from stored credentials, otherwise it calls the login API, saves the
 * login state and fetches account details before closing. A resend path shows a captcha dialog;
 * captcha image and code-request results come back as Messages to mVerifyHandler, which calls the
 * matching handle method. A 60-second resend countdown is kept in the static
 * NetworkStatus.countdownEnd, so reopening the page resumes the remaining time.
 */
package com.pelvetor.oauth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.hwangjr.rxbus.RxBus;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import app.account.ShelfSyncManager;
import app.account.UserAccountManager;
import app.account.UserSession;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cloud.BookSyncManager;
import app.cloud.CloudSettings;
import app.cloud.CloudShelfApi;
import app.cloud.ShelfSyncHelper;
import app.common.util.ActivityTransition;
import executor.BackgroundExecutor;
import app.image.BitmapCallback;
import app.image.SimpleCallback;
import app.login.LoginService;
import app.model2.ChapterItem;
import app.model3.UserProfile;
import network.NetworkStatus;
import app.notify.BookInfo;
import app.share.DocinRemoteHelper;
import app.startup.DeviceInfoSubmitter;
import app.statistics.AnalyticsEvents;
import app.storage.BookDao;
import app.util.AppConfig2;
import app.util.AppUtils;
import app.util.CountdownHelper;
import app.util.DeviceIdHelper;
import app.util.VerifyDialogs;
import time.TimeFormatUtil;
import download2.DownloadQueueHelper;
import util.WeakHandler;
import util.AppContext;
import util.Logger2;
import util.ToastUtil;

/**
 * 功能：手机验证页面
 */
public class PhoneVerifyActivity extends BaseToolbarActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Captcha dialog from the resend path; null until resend is first tapped, which is why the
     * handle methods check it before dismissing.
     */
    private Dialog securityCodeDialog;
    /**
     * Loading dialog built once in initContentViews; clickLoginButton shows it and hintMsg or the
     * account-info callback dismisses it.
     */
    private LoadingDialog progressDialog;

    private EditText etPassword;
    private ImageView ivPasswordClear;
    private TextView btnLogin, tvPhoneHint;
    private TextView btnSendVerificationCode;

    private String currentPhone;
    /**
     * Expected SMS code length; it comes from the LoginCodeDigit extra (default 4) and is replaced
     * by msg.arg1 after a successful resend.
     */
    private int currentCodeDigit;

    /**
     * What codes for Messages sent to mVerifyHandler by the network callbacks;
     * VerifyMessageHandler maps each one to a handle method.
     */
    private static final int VERIFY_GET_CODE_ERROR = 0x0110;
    private static final int VERIFY_GET_CODE_FINISH = 0x0111;
    private static final int VERIFY_GET_IMGCODE_ERROR = 0x0112;
    private static final int VERIFY_GET_IMGCODE_FINISH = 0x0113;

    /**
     * Optional RxBus tag posted on success; "tag&n" posts n, a plain tag posts 0.
     */
    private String mCallbackAction;

    public PhoneVerifyActivity() {
        this.progressDialog = null;
    }

    /**
     * Puts the extras that initData reads back: LoginPhone, LoginCodeDigit and CallbackAction.
     */
    public static void start(Activity activity, String phone, String password, int codeDigit, String callbackAction) {
        Intent intent = new Intent(activity, PhoneVerifyActivity.class);
        intent.putExtra("LoginPhone", phone);
        intent.putExtra("LoginCode", password);
        intent.putExtra("LoginCodeDigit", codeDigit);
        intent.putExtra("CallbackAction", callbackAction);
        ActivityTransition.startActivityWithAnim(intent, activity);
    }

    @Override
    public void onBackPressed() {
        // While the loading dialog is visible the default back handling runs; otherwise the page
        // closes through ActivityTransition.
        if (progressDialog != null && progressDialog.isShowing()) {
            super.onBackPressed();
        } else {
            ActivityTransition.finishActivity(this);
        }
    }

    /**
     * The login button, the clear icon and the resend control all share this listener; they are
     * matched by identity.
     */
    public void onClick(View view) {
        if (view == btnLogin) {
            String code = etPassword.getText().toString().trim();
            if (checkVerificationCode(code)) {
                clickLoginButton(code);
            }
        } else if (view == ivPasswordClear) {
            etPassword.setText("");
        } else if (view == btnSendVerificationCode) {
            sendVerificationCodeToPhoneLogin();
        }
    }


    /**
     * Checks emptiness and then exact length against currentCodeDigit; with 4 digits, "123" shows
     * the length toast and returns false.
     */
    private boolean checkVerificationCode(String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入验证码");
            return false;
        }
        if (code.length() != currentCodeDigit) {
            ToastUtil.show("验证码长度不正确");
            return false;
        }
        return true;
    }

    /**
     * Pauses all downloads, shows a cancelable loading dialog whose cancel finishes the page via
     * onCancel, then runs loginNow off the main thread.
     */
    private void clickLoginButton(final String code) {
        AnalyticsEvents.onEvent(this,"Y_PhoneLogin_VerifyCode_Login","登-输入验证码后登录");
        DownloadQueueHelper mDownloadQueueHelper = new DownloadQueueHelper(PhoneVerifyActivity.this);
        mDownloadQueueHelper.pauseAll();
        AppUtils.hideKeyboard(this);
        progressDialog.setHintMessage("正在登录，请稍候...");
        progressDialog.show();
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(this);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loginNow(code);
            }
        });
    }

    /**
     * 重新发送验证码
     */
    private void sendVerificationCodeToPhoneLogin() {
        // Shows the captcha dialog and wires it; returns at once when VerifyDialogs gives no
        // dialog.
        AnalyticsEvents.onEvent(this,"Y_PhoneLogin_Get_VerifyCode_Again","登-重新发送");
        AppUtils.hideKeyboard(this);
        //展示验证码弹框
        securityCodeDialog = VerifyDialogs.showCaptchaDialog(this);
        if (securityCodeDialog == null) return;
        getImgVerificationCode();
        securityCodeDialog.findViewById(R.id.captcha_phone_verify_group).setVisibility(View.VISIBLE);
        // The views are read into fields each time the dialog opens, so the handle methods work on
        // the most recently shown dialog.
        etCodeInput = (EditText) securityCodeDialog
                .findViewById(R.id.et_code_input);
        ivCodeImg = (ImageView) securityCodeDialog
                .findViewById(R.id.iv_code_img);
        tvCodeError = (TextView) securityCodeDialog
                .findViewById(R.id.tv_error);
        Button btn_code_resend = (Button) securityCodeDialog
                .findViewById(R.id.btn_code_resend);
        tvCodeError.setVisibility(View.GONE);
        ivCodeImg.setImageResource(R.drawable.icon_loading);

        // Tapping the image hides the error text, shows the loading image and requests a new
        // captcha.
        ivCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCodeError.setVisibility(View.GONE);
                ivCodeImg.setImageResource(R.drawable.icon_loading);
                getImgVerificationCode();
            }
        });

        // An empty captcha only shows a toast; otherwise the keyboard is hidden and the SMS code
        // request is sent with the captcha text.
        btn_code_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputImgCode = etCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(inputImgCode)) {
                    ToastUtil.show("请输入验证码");
                    return;
                }
                AppUtils.hideDialogKeyboard(PhoneVerifyActivity.this, securityCodeDialog);
                loginSendVerificationCode(inputImgCode);
            }
        });
    }

    /**
     * 功能：获取图片验证码
     */
    private void getImgVerificationCode() {
        // Captcha image URL is API_URL plus a fixed servlet path and the device id; results reach
        // the UI only through mVerifyHandler messages.
        DocinRemoteHelper.loadBitmapAsync(AppConfig2.API_URL
                + "servlet/getctime?from=sendmsg&token="
                + DeviceIdHelper.getInstance().getDeviceId(), new BitmapCallback() {

            @Override
            public void onStart() {
                Message msg = Message.obtain();
                msg.what = VERIFY_GET_IMGCODE_ERROR;
                mVerifyHandler.sendMessage(msg);
            }

            @Override
            public void onResult(Bitmap bitmap) {
                // The decoded Bitmap rides in msg.obj and handleGetImgCodeFinish puts it in the
                // captcha image view.
                Message msg = Message.obtain();
                msg.what = VERIFY_GET_IMGCODE_FINISH;
                msg.obj = bitmap;

                mVerifyHandler.sendMessage(msg);
            }
        });
    }


    /**
     * 将验证码相关的消息分发给页面处理
     */
    public static class VerifyMessageHandler extends WeakHandler<PhoneVerifyActivity> {

        /**
         * WeakHandler passes the activity into handleMessage, so each case calls straight into its
         * private handle methods.
         */
        public VerifyMessageHandler(PhoneVerifyActivity context) {
            super(context);
        }

        @Override
        public void handleMessage(Message msg, PhoneVerifyActivity activity) {
            // Message codes not listed here are ignored.
            switch (msg.what) {
                case VERIFY_GET_CODE_ERROR:
                    activity.handleGetCodeError(msg);
                    break;
                case VERIFY_GET_CODE_FINISH:
                    activity.handleGetCodeFinish(msg);
                    break;
                case VERIFY_GET_IMGCODE_ERROR:
                    activity.handleGetImgCodeError();
                    break;
                case VERIFY_GET_IMGCODE_FINISH:
                    activity.handleGetImgCodeFinish(msg);
                    break;
            }
        }
    }

    /**
     * Created in initData; loginSendVerificationCode and getImgVerificationCode send to it.
     */
    private Handler mVerifyHandler;

    /**
     * obj is either "error" or a numeric result code as text. Code 6 keeps the dialog open, shows
     * its error line, clears the input and loads a new image; code 5 shows the exception dialog
     * instead of a toast. Example: "3" dismisses the dialog and toasts the daily limit message.
     */
    private void handleGetCodeError(Message msg) {
        String result = (String) msg.obj;
        String hintMsg = "";
        int ret = 1;

        if ("error".equals(result)) {
            if (securityCodeDialog != null) {
                securityCodeDialog.dismiss();
            }
            hintMsg = "发送验证码失败";
        } else {
            ret = Integer.parseInt(result);
            if (ret == 1) {
                hintMsg = "手机号格式不正确";
            } else if (ret == 2) {
                hintMsg = "该手机号已注册";
            } else if (ret == 3) {
                hintMsg = "短信发送过于频繁，请明天再试";
            } else if (ret == 4) {
                hintMsg = "未知错误";
            } else if (ret == 5) {
                notifyPhoneException();
                hintMsg = "发送验证码失败";
            } else if (ret == 6) {
                if (tvCodeError != null) {
                    tvCodeError.setVisibility(View.VISIBLE);
                    etCodeInput.setText("");
                    getImgVerificationCode();
                }
            } else if (ret == 7) {
                hintMsg = "短信发送过于频繁，请稍后再试";
            } else {
                hintMsg = "发送验证码失败";
            }
        }

        // Dismisses for every result except 6, so the user can retry the captcha in place.
        if (ret != 6 && securityCodeDialog != null) {
            securityCodeDialog.dismiss();
        }
        // Code 6 leaves hintMsg empty and code 5 already showed a dialog, so neither shows a
        // toast.
        if (ret != 5 && !TextUtils.isEmpty(hintMsg)) {
            ToastUtil.show(hintMsg);
        }
    }

    /**
     * arg1 carries the codeType from the request callback and becomes the new expected length,
     * then the resend countdown restarts.
     */
    private void handleGetCodeFinish(Message msg) {
        if (securityCodeDialog != null) {
            securityCodeDialog.dismiss();
        }
        currentCodeDigit = msg.arg1;
        ToastUtil.show("验证码已发送，请查看手机");
        afterSendVerificationCodeSuccess();
    }

    private void handleGetImgCodeError() {
        ToastUtil.show("获取图文验证码失败");
        // The image view is null if the captcha dialog has never been opened.
        if (ivCodeImg != null) {
            ivCodeImg.setImageResource(R.drawable.icon_loading);
        }
    }

    private void handleGetImgCodeFinish(Message msg) {
        Bitmap bitmap = (Bitmap) msg.obj;
        if (ivCodeImg != null) {
            ivCodeImg.setImageBitmap(bitmap);
        }
    }

    /**
     * @param code 验证码
     *             功能：立即登录，并启动线程获取对应的账号信息
     */
    private void loginNow(String code) {
        // Runs on the background executor; UI feedback goes through hintMsg, notifyPhoneException
        // and the account-info callback.
        String phone = currentPhone;
        int codeType = CloudSettings.getNetworkType(this);
        // Network type 0 takes the offline path; its success message says cloud sync is not
        // possible without network.
        if (codeType == 0) {
            UserAccountManager mUserAccountManager = new UserAccountManager(this);
            if (mUserAccountManager.loadUserByCredentials(phone, code)) {
                // Offline success sets the app uid from the stored account, resets the session and
                // turns cloud sync off before rebuilding the default collection.
                DocinApplication.getInstance().uid = mUserAccountManager.userAddress;
                mUserAccountManager.logout(phone);
                UserSession.getInstance().reset();
                CloudSettings.setCloudOpenState(false,this);
                //将原来的收藏合集删除，然后从本地数据库里面重新获取
                BookSyncManager.clearFolderBooks(mUserAccountManager.userScore);
                //然后重新从数据库里面获取，将默认收藏合集的书存入
                BookSyncManager.reconcileFolderBooks(this, mUserAccountManager.userScore);
                ShelfSyncHelper.refreshShelfData(this);
                //检查离线书籍，还原默认收藏合集俩边状态
                ShelfSyncManager offlineMgr = new ShelfSyncManager(this);
                // Books of type "5" get a COLLECT operation logged for the user unless one is
                // already present; userScore must parse as a long here.
                for (BookInfo bookInfo : DocinApplication.getInstance().mAllBookData) {
                    if ("5".equals(bookInfo.getBookType())) {
                        offlineMgr.logOperationIfAbsent(CloudShelfApi.ShelfAction.COLLECT, Long.parseLong(mUserAccountManager.userScore),
                                bookInfo.getBookWebId(), true, bookInfo.getBookType(), "");
                    }
                }
                // Tells the shelf to reload once this page closes.
                DocinApplication.getInstance().isNeedRefreshShelf = true;
                hintMsg("登录成功，但是无网络状态无法进行云同步");
                loginSuccessClose();
            } else {
                hintMsg("离线登录失败，用户名密码错误或未登录过");
            }
            return;
        }
        // phoneLogin result: getIndex is the status code, 0 meaning success, and getTitle is the
        // value later used with the encrypted phone to log in and save state.
        ChapterItem summary = BookStoreApi.getInstance().phoneLogin(phone,Integer.parseInt(code));
        if (summary == null) {
            hintMsg("登录失败");
            return;
        }
        int ret = summary.getIndex();
        // Codes 1 to 4 and 6 show a toast, 5 shows the exception dialog, and any other non-zero
        // code returns with no message.
        if (ret != 0) {
            if (ret == 1) {
                hintMsg("手机号格式不正确");
            } else if (ret == 2) {
                hintMsg("验证码错误");
            } else if (ret == 3) {
                hintMsg("验证码已过期");
            } else if (ret == 4) {
                hintMsg("验证码输入次数过多，请明天再试");
            } else if (ret == 5) {
                notifyPhoneException();
            } else if (ret == 6) {
                hintMsg("未知错误");
            }
            return;
        }
        // The phone number is sent encrypted with CloudSettings.desKey; the same encrypted string
        // keys the cached avatar and the saved login state.
        String encrypt = CloudSettings.desKey.encrypt(phone);
        String title = summary.getTitle();
        String res = DocinRemoteHelper.loginWithChannel(encrypt, title, "1");
        // An empty reply, a reply without "uid" or a JSON parse failure all end with the same
        // "获取用户信息失败" toast.
        if (res.length() != 0) {
            try {
                JSONObject jsonResult = new JSONObject(res);
                if (jsonResult.has("uid")) {
                    String uid = jsonResult.optString("uid");
                    // Logging is switched on only when the returned uid is non-empty.
                    Logger2.setEnabled(!TextUtils.isEmpty(uid));
                    DocinApplication.getInstance().uid = uid;
                    String photo = jsonResult.optString("photo");
                    String nickName = jsonResult.optString("nickname");
                    // The avatar is decoded from the "photo" value; when that yields no bitmap,
                    // the completion callback tries the avatar from the fetched profile.
                    final Bitmap bm = DocinRemoteHelper.decodeImageSource(photo);
                    if (bm != null) {
                        DocinRemoteHelper.saveCachedBitmap(encrypt, title, bm);
                    }
                    LoginService.saveLoginState(this, encrypt, title, nickName);
                    // Success work (dismiss, close, submit login) waits until the account-info
                    // step finishes, whether it succeeded or not.
                    getAccountInfoByUid(new SimpleCallback() {
                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                            loginSuccessClose();
                            //登陆成功提交到服务器。
                            DeviceInfoSubmitter lp = new DeviceInfoSubmitter();
                            // Reports the login with channel "1", the uid, the encrypted phone,
                            // nickname and title.
                            lp.submitLogin("1", uid, encrypt, nickName, title);
                            if(bm==null){
                                UserProfile userAccountInfo = DocinApplication.getInstance().getUserAccountInfo();
                                if(userAccountInfo!=null&&!TextUtils.isEmpty(userAccountInfo.getAvatar())){
                                    Bitmap decodeImageSource = DocinRemoteHelper.decodeImageSource(userAccountInfo.getAvatar());
                                    DocinRemoteHelper.saveCachedBitmap(encrypt,title,decodeImageSource);
                                }
                            }
                        }
                    });
                } else {
                    hintMsg("获取用户信息失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                hintMsg("获取用户信息失败");
            }
        } else {
            hintMsg("获取用户信息失败");
        }
    }

    /**
     * 获取账号信息
     */
    public void getAccountInfoByUid( final SimpleCallback callback) {
        // When syncUserInfo returns false the callback is invoked at once. Otherwise both the
        // success and the error path call onComplete.
        final UserAccountManager mUserAccountManager = new UserAccountManager(PhoneVerifyActivity.this);
        // Fetches the profile for userAddress; a non-blank id is stored on the application and in
        // BookDao, then the session is reset so it reloads.
        if (mUserAccountManager.syncUserInfo()) {
            BookStoreApi.getInstance().getAccountInfo(new Callback2.SummaryCallback() {
                @Override
                public void onError(String error) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onFinish(UserProfile summary) {
                    String id = summary.getObletec_userId();
                    if (id != null && id.trim().length() > 0) {
                        DocinApplication.getInstance().setObletec_uid(id);
                        BookDao.getInstance().updateCmobileUserId(mUserAccountManager.userAddress, id);
                        UserSession.getInstance().reset();
                    }
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            },mUserAccountManager.userAddress);
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    //登陆成功后关闭页面
    private void loginSuccessClose() {

        // Removes the previous phone-entry screen from the application's activity list so both
        // steps go away together.
        DocinApplication.getInstance().removeActivity(PhoneLoginActivity.class);

        // Broadcasts login success to UserLoginBroadcastReceiver listeners, and a second broadcast
        // when the login started from a QR scan.
        Intent intent = new Intent(UserLoginBroadcastReceiver.loginAction);
        intent.putExtra(UserLoginBroadcastReceiver.keyExtra,
                UserLoginBroadcastReceiver.loginSuccessValue);
        sendBroadcast(intent);

        if (DocinApplication.getInstance().isQrcodeScanLogin) {
            sendBroadcast(new Intent("QRCODE_SCAN_LOGIN_ACTION"));
        }
        if (mCallbackAction != null) {
            // Example: "refresh&3" posts tag "refresh" with 3; "refresh" alone posts it with 0.
            // The part after the first "&" must parse as an int.
            if (mCallbackAction.contains("&")) {
                String[] items = mCallbackAction.split("&");
                RxBus.get().post(items[0], Integer.parseInt(items[1]));
            } else {
                RxBus.get().post(mCallbackAction, 0);
            }
        }

        // The exit animation is set right after finish so this page slides out to the right.
        finish();
        overridePendingTransition(R.anim.popup_enter, R.anim.right_exit);
        //手机登录成功
        AnalyticsEvents.onEvent(AppContext.getContext(), "Y_PhoneLogin_VerifyCode_Login_Success", "登-验证码登录成功");
        AnalyticsEvents.onEvent(AppContext.getContext(), "Zhuan_DengLuChengGong", "登_登录成功_验证码登录成功");
    }

    //验证码发送成功后开始计时
    private void afterSendVerificationCodeSuccess() {
        startTimerWork();
    }

    /**
     * Posts to the main thread so background code such as loginNow can call it.
     */
    private void dismissProgressDialog() {
        AppContext.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Safe to call from any thread; the posted runnable dismisses the loading dialog (posted
     * again) and shows the toast.
     */
    private void hintMsg(final String msg) {
        AppContext.postToMainThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                ToastUtil.show(msg);
            }
        });
    }

    /*** 手机登录异常时弹出提示信息 ***/
    private void notifyPhoneException() {
        // Uses runOnUiThread because loginNow reaches this from the background executor.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                Dialog view = VerifyDialogs.showInfoDialog(PhoneVerifyActivity.this, "温馨提示",
                        "此手机号码登录异常，请您与客服联系。\n企业QQ：800012345", "知道了");
                // The dialog body is replaced with a SpannableString of the same text so a fixed
                // character range can take the color_apprimary style.
                TextView tvErrorIntro = (TextView) view.findViewById(R.id.id_dialog_content);
                SpannableString spStr = new SpannableString("此手机号码登录异常，请您与客服联系。\n企业QQ：800012345");
                spStr.setSpan(new TextAppearanceSpan(PhoneVerifyActivity.this, R.style.color_apprimary),
                        7, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvErrorIntro.setText(spStr);
            }
        });
    }


    private TextView tvCodeError;
    private ImageView ivCodeImg;
    private EditText etCodeInput;

    @Override
    public int getContentLayoutId() {
        return R.layout.aty_phone_verify;
    }

    @Override
    public String getToolbarTitle() {
        return "手机号登录";
    }

    @Override
    public void initContentViews() {
        // Built only once so later calls keep the same dialog that the login flow shows and
        // dismisses.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, "正在登录...");
        }
        AnalyticsEvents.onEvent(this, "Zhuan_JinRuDengLuYeCiShu", "转_进入登录页次数");
        etPassword = (EditText) findViewById(R.id.et_password);
        ivPasswordClear = (ImageView) findViewById(R.id.iv_password_clear);
        // The clear icon starts hidden; the text watcher shows it once there is input.
        ivPasswordClear.setVisibility(View.INVISIBLE);
        ivPasswordClear.setOnClickListener(this);
        btnLogin = (TextView) findViewById(R.id.btn_phone_login_next);
        btnLogin.setOnClickListener(this);

        tvPhoneHint = (TextView) findViewById(R.id.tv_phone_hint);
        btnSendVerificationCode = (TextView) findViewById(R.id.btn_send_verification_code);
        btnSendVerificationCode.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Starts or resumes the shared resend countdown as soon as the page opens.
        startTimerWork();
        mVerifyHandler = new VerifyMessageHandler(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.currentPhone = bundle.getString("LoginPhone");//手机号码，用于登陆和发送验证码
            this.currentCodeDigit = bundle.getInt("LoginCodeDigit", 4);//验证码位数
            this.mCallbackAction = bundle.getString("CallbackAction", null);
        }

        //验证码输入框初始化
        btnLogin.setEnabled(false);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // Runs on every edit, so reaching the expected length logs in without tapping;
                // with 4 digits, typing "1234" calls clickLoginButton.
                ivPasswordClear.setVisibility(TextUtils.isEmpty(arg0) ? View.INVISIBLE : View.VISIBLE);
                btnLogin.setEnabled(!TextUtils.isEmpty(arg0.toString()));
                String code = arg0.toString().trim();
                if (code.length() == currentCodeDigit) {
                    clickLoginButton(code);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });
        // Shows the phone number the code was sent to.
        tvPhoneHint.setText(String.format("验证码已通过短信发送至%s", currentPhone));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared countdown so its listeners stop touching this page's views;
        // NetworkStatus.countdownEnd stays set so a new page resumes it.
        stopTimerWork();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page-level analytics: each onPageEnd here matches an onPageStart in onResume.
        MobclickAgent.onPageEnd("手机验证界面");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("手机验证界面");
        MobclickAgent.onResume(this);
    }

    /*** 验证码计时器 ***/
    private void startTimerWork() {
        // countdownEnd 0 means no countdown is running, so a new 60-second window starts;
        // otherwise the remaining time is used. Example: a window started 20 s ago leaves 40000
        // ms.
        long countdownEnd = NetworkStatus.countdownEnd;
        long timeInFuture = 60 * 1000;
        if (countdownEnd == 0) {
            NetworkStatus.countdownEnd = System.currentTimeMillis() + 60 * 1000;
        } else {
            timeInFuture = countdownEnd - System.currentTimeMillis();
        }

        // If the stored end has already passed, no timer is created and countdownEnd is left as it
        // is.
        if (timeInFuture > 0) {
            CountdownHelper.getInstance()
                    .setMillisInFuture(timeInFuture)
                    .setInterval(1000L)
                    .setTickListener(new CountdownHelper.TickListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Each one-second tick writes the formatted remaining time onto the
                            // resend control.
                            String sCodeRetry = TimeFormatUtil.formatCountdown(millisUntilFinished);
                            btnSendVerificationCode.setText(sCodeRetry);
                        }
                    })
                    .setFinishListener(new CountdownHelper.FinishListener() {
                        @Override
                        public void onFinish() {
                            // Resetting to 0 lets the next startTimerWork begin a fresh 60-second
                            // window.
                            NetworkStatus.countdownEnd = 0;
                            btnSendVerificationCode.setText("重新发送");
                        }
                    })
                    .createTimer();
            CountdownHelper.getInstance().start();
        }
    }

    private void stopTimerWork() {
        CountdownHelper.getInstance().clear();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    public void loginSendVerificationCode(String captchaCode) {
        // Requests a new SMS code with the captcha text; results are turned into Messages so the
        // UI work runs in VerifyMessageHandler.
        BookStoreApi.getInstance().requestPhoneVerificationCode(currentPhone,captchaCode,1,new  Callback2.CodeCallback(){
            @Override
            public void onCode(int ret, String msg,int codeType) {
                Message msgTemp = Message.obtain();
                msgTemp.what = VERIFY_GET_CODE_FINISH;
                msgTemp.obj = msg;
                // codeType becomes currentCodeDigit in handleGetCodeFinish.
                msgTemp.arg1 = codeType;

                mVerifyHandler.sendMessage(msgTemp);
            }

            @Override
            public void onError(String error) {
                Message msgTemp = Message.obtain();
                msgTemp.what = VERIFY_GET_CODE_ERROR;
                // The error string is read by handleGetCodeError as "error" or a numeric result
                // code.
                msgTemp.obj = error;

                mVerifyHandler.sendMessage(msgTemp);
            }
        });
    }
}
