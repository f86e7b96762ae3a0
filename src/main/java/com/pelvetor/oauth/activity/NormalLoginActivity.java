/*
 * Drives a username-and-password sign-in screen. It wires the input fields, keeps the login button
 * enabled only while both fields hold text, and on submit encrypts the credentials with
 * CloudSettings.desKey before passing them to clickLoginButton. clickLoginButton shows a
 * cancellable progress dialog and runs loginNow on BackgroundExecutor. loginNow either logs in
 * online through DocinRemoteHelper and then fetches account info, or, with no network, checks
 * locally stored credentials and rebuilds shelf state. Both success paths end in
 * loginSuccessClose, which announces the login and finishes the activity; failures go through
 * hintMsg, and onResume can start the same flow from intent extras.
 */
package com.pelvetor.oauth.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookshop.home.PersonalMainFragment;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.hwangjr.rxbus.RxBus;
import com.umeng.analytics.MobclickAgent;

import app.account.ShelfSyncManager;
import app.account.UserAccountManager;
import app.account.UserSession;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.image.SimpleCallback;
import app.cloud.BookSyncManager;
import app.cloud.CloudSettings;
import app.cloud.CloudShelfApi;
import app.cloud.ShelfSyncHelper;
import app.util.AppUtils;
import download2.DownloadQueueHelper;
import executor.BackgroundExecutor;
import app.login.LoginService;
import app.model3.UserProfile;
import app.common.util.ActivityTransition;
import app.share.DocinRemoteHelper;
import app.startup.DeviceInfoSubmitter;
import app.statistics.AnalyticsEvents;
import app.storage.BookDao;
import util.AppContext;
import util.Logger2;
import util.ToastUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NormalLoginActivity extends BaseToolbarActivity implements OnClickListener, DialogInterface.OnCancelListener, CompoundButton.OnCheckedChangeListener ,TextWatcher{

    /**
     * Intent extra keys read in onResume for an automatic login. The other keys are used only when
     * OPENIN_LOGIN_FROMBROWER is true, and that flag is removed once consumed, so one intent
     * triggers at most one automatic login.
     */
    public static final String OPENIN_LOGIN_USERNAME = "openin_login_username";
    public static final String OPENIN_LOGIN_PASSWORD = "openin_login_password";
    public static final String OPENIN_LOGIN_CHANNEL = "openin_login_channel";
    public static final String OPENIN_LOGIN_UID = "openin_login_uid";
    public static final String OPENIN_LOGIN_AFTRER = "openin_login_after";
    public static final String OPENIN_LOGIN_FROMBROWER = "openin_login_frombrower";
    /**
     * Bundle key under which the password-retrieval screen returns the address to prefill; read in
     * onActivityResult.
     */
    public static final String EMAIL_KEY = "email_address";

    /**
     * Request code for RetrievePasswordActivity. Its result is applied only when the result code
     * equals RetrievePswResponseCode, not the standard RESULT_OK.
     */
    public static final int RetrievePswRequestCode = 110;
    public static final int RetrievePswResponseCode = 111;
    /**
     * Set only by an automatic login in onResume from OPENIN_LOGIN_AFTRER; when non-empty,
     * loginSuccessClose posts it on RxBus.
     */
    private String loginAfter;

    private EditText etUserName;
    private EditText etPassword;
    private ImageView ivUsernameClear;
    private ImageView ivPasswordClear;
    private TextView btnLogin;
    private TextView btnRegister;
    private LoadingDialog progressDialog = null;
    private TextView tvShowPassword;
    /**
     * True while the password is shown as plain text; flipped by each tap on tvShowPassword.
     */
    private boolean isPwdShow=false;
    private TextView btnFindPassword;

    /**
     * Taken from the launching intent's "CallbackAction" extra, optionally in the form
     * "action&position"; posted on RxBus after a successful login, and nothing is posted when it
     * is null.
     */
    public String mCallbackAction;
    private CheckBox cb_agreement;
    private TextView tvPrivacyPolicyExplain;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_normal_login;
    }

    @Override
    public String getToolbarTitle() {
        return "密码登录";
    }

    @Override
    public void initContentViews() {
        // Created once and reused; clickLoginButton replaces its hint text on every attempt.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, "正在登录...");
        }
        AnalyticsEvents.onEvent(
                this,
                "Zhuan_JinRuDengLuYeCiShu",
                "转_进入登录页次数");

        AnalyticsEvents.onEvent(
                this,
                "Y_PwdLogin_Load",
                "登-密码登录页载入");

        //勾选协议
        cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
        // Only records an analytics event; the agreement is actually enforced in onClick before a
        // login starts.
        cb_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AnalyticsEvents.onEvent(NormalLoginActivity.this,
                            "Y_Login_Check_Agree",
                            "登-勾选协议");
                }
            }
        });

        tvPrivacyPolicyExplain = (TextView) findViewById(R.id.tv_privacy_policy_explain);
        tvPrivacyPolicyExplain.setOnClickListener(this);

        etUserName = (EditText) findViewById(R.id.email_edittext);
        etPassword = (EditText) findViewById(R.id.password_edittext);
        ivUsernameClear = (ImageView) findViewById(R.id.iv_username_clear);
        ivPasswordClear = (ImageView) findViewById(R.id.iv_password_clear);
        ivUsernameClear.setVisibility(View.INVISIBLE);
        ivPasswordClear.setVisibility(View.INVISIBLE);
        ivUsernameClear.setOnClickListener(this);
        ivPasswordClear.setOnClickListener(this);
        btnLogin = (TextView) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        btnRegister = (TextView) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);

        tvShowPassword = (TextView) findViewById(R.id.tv_show_password);
        tvShowPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPwdShow=!isPwdShow;
                if (isPwdShow){
                    tvShowPassword.setText("隐藏密码");
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    tvShowPassword.setText("显示密码");
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // After the input type is switched, the cursor is placed after the last character
                // so typing continues at the end of the password.
                Editable editable = etPassword.getText();
                if (editable != null) {
                    Selection.setSelection(editable, editable.length());
                }
            }
        });

        btnFindPassword = (TextView) findViewById(R.id.btn_find_password);
        btnFindPassword.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mContext = this;
        // 获取传递过来的action
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Stays null when the extra is absent, so no callback event is posted after login.
            mCallbackAction = bundle.getString("CallbackAction", null);
        }
        loginByUsernameUI();
    }

    /**
     * Launches the screen so that actionName becomes mCallbackAction; pass "name&index" to have an
     * integer index posted along with the name after login.
     */
    public static void start(Activity context, String actionName) {
        Intent intent = new Intent(context, NormalLoginActivity.class);
        intent.putExtra("CallbackAction", actionName);
        ActivityTransition.startActivityWithAnim(intent, context);
    }

    /**
     * Prefills the username only when a cached user loads and its userCity is "1"; the stored name
     * is decrypted with desKey before display. The password is always cleared and the button
     * disabled until afterTextChanged sees both fields non-empty.
     */
    private void loginByUsernameUI() {
        // 老用户信息默认显示
        UserAccountManager userInfo = new UserAccountManager(this);
        if (userInfo.loadCachedUser() && "1".equals(userInfo.userCity)) {
            String username = CloudSettings.desKey.decrypt(userInfo.userName);
            etUserName.setText(username);
            ivUsernameClear.setVisibility(View.VISIBLE);
            Selection.setSelection(etUserName.getText(), etUserName.getText().length());
        }
        etUserName.setHint(R.string.register_email);
        etUserName.setInputType(InputType.TYPE_CLASS_TEXT);
        etPassword.setText("");
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btnLogin.setEnabled(false);
        // Attached after the prefill setText above, so the prefilled name does not fire
        // afterTextChanged; the clear icons and button are first updated on the user's own edit.
        etUserName.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        etUserName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only on a focused, non-empty field.
                ivUsernameClear.setVisibility(hasFocus && etUserName.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        etPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ivPasswordClear.setVisibility(hasFocus && etPassword.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            //必须勾选才能登录
            if (!cb_agreement.isChecked()) {
                ToastUtil.showToast("请阅读并勾选协议");
                return;
            }
            String username = etUserName.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // Channel "1" and uid "-1" mean no fallback uid: loginNow fails if the server reply
            // lacks "uid", and loginSuccessClose skips the auto-login broadcast.
            clickLoginButton(CloudSettings.desKey.encrypt(username), CloudSettings.desKey.encrypt(password),
                    "正在登录，请稍候...", "1", "-1");
        } else if (v == btnRegister) {
            //注册 埋点
            AnalyticsEvents.onEvent(NormalLoginActivity.this,
                    "Zhuan_ZhuCeZhangHaoDianJi",
                    "转_注册账号点击");

            AppUtils.hideKeyboard(this);
            RegisterActivity.start(this);
        } else if (v == ivUsernameClear) {
            etUserName.setText("");
        } else if (v == ivPasswordClear) {
            etPassword.setText("");
        } else if (v == btnFindPassword) {
            Intent intent = new Intent(NormalLoginActivity.this,
                    RetrievePasswordActivity.class);
            // The returned address is applied in onActivityResult.
            this.startActivityForResult(intent, RetrievePswRequestCode);
            // 一般性动画切换
            overridePendingTransition(R.anim.pull_left_in,R.anim.still);
        }else if (v == tvPrivacyPolicyExplain){
            cb_agreement.setChecked(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RetrievePswRequestCode) {
            if (resultCode == RetrievePswResponseCode) {
                Bundle bundle = data.getExtras();
                // Only a non-null address is applied; the password is cleared and focused so the
                // user can type the new one.
                if (null != bundle
                        && null != bundle.getString(EMAIL_KEY)) {
                    etUserName.setText(bundle.getString(EMAIL_KEY));
                    etPassword.setText("");
                    etPassword.requestFocus();
                }
            }
        }
    }

    private void dismissProgressDialog() {
        // Posted to the UI thread because it is reached from background work and from the
        // account-info callback.
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * username and password arrive already encrypted; hint replaces the dialog text. Cancelling
     * the dialog calls onCancel, which finishes the activity.
     */
    private void clickLoginButton(final String username, final String password, String hint, final String channelId, final String uid) {
        AnalyticsEvents.onEvent(
                NormalLoginActivity.this,
                "Y_PhoneLogin_InputPwd_Login",
                "登-输入密码后登录");

        // Pauses every queued download before the login begins.
        new DownloadQueueHelper(this).pauseAll();
        AppUtils.hideKeyboard(this);
        progressDialog.setHintMessage(hint);
        progressDialog.show();
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(this);

        // The remote login calls block, so loginNow runs off the UI thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loginNow(username, password, channelId, uid);
            }
        });
    }

    /**
     * Runs on the background thread. Validation reads the raw field text rather than the encrypted
     * parameters, so an empty field ends with a toast. Every early return goes through hintMsg,
     * which also dismisses the progress dialog.
     */
    public void loginNow(String pUsername, String pPassword, String channelId, final String uid) {
        String userName = etUserName.getText().toString().trim();
        if (userName.length() < 1) {
            hintMsg(AppContext.getString(R.string.input_username));
            return;
        }
        String pwd = etPassword.getText().toString().trim();
        if (pwd.length() < 1) {
            hintMsg(AppContext.getString(R.string.input_pwd));
            return;
        }
        int network_type = CloudSettings.getNetworkType(this);
        // 有网络时在线登录，无网络时离线登录
        if (network_type != 0) {
            // A pre-check: results "1" and "-1" end the attempt; any other value proceeds to the
            // channel login, whose JSON reply is parsed below, and an empty reply counts as
            // failure.
            String loginAndGetResult = DocinRemoteHelper
                    .loginAndGetUsername(pUsername, pPassword);
            if (loginAndGetResult.equals("1")) {
                // 用户名密码错误
                hintMsg(AppContext.getString(R.string.wrong_usernamepwd));
                return;
            }
            if (loginAndGetResult.equals("-1")) {
                // 当前无网络
                hintMsg("网络不给力，请检查网络设置");
                return;
            }
            final String userJson = DocinRemoteHelper.loginWithChannel(pUsername, pPassword, channelId);
            if (userJson.length() != 0) {
                try {
                    JSONObject object = new JSONObject(userJson);
                    String loginUid = "";
                    // The uid is chosen in order: the reply's "uid" field, then the caller's uid
                    // unless it is "-1", otherwise failure. For example, an automatic login with
                    // uid "123" and a reply without "uid" uses "123".
                    if (object.has("uid")) {
                        loginUid = object.optString("uid");
                        Logger2.setLoggedIn(!TextUtils.isEmpty(loginUid));
                        DocinApplication.getInstance().uid = loginUid;
                    } else if (!"-1".equals(uid)) {
                        loginUid = uid;
                        Logger2.setLoggedIn(!TextUtils.isEmpty(uid));
                        DocinApplication.getInstance().uid = uid;
                    } else {
                        hintMsg("获取用户信息失败");
                        return;
                    }
                    final String finalUid = loginUid;
                    String imageUrl = object.optString("photo");
                    final String nickName = object.optString("nickname");
                    // The avatar is cached against the encrypted credentials only when it decodes;
                    // otherwise the profile avatar is tried after account info arrives.
                    final Bitmap avatar = DocinRemoteHelper.decodeImageSource(imageUrl);
                    if (avatar != null) {
                        DocinRemoteHelper.saveCachedBitmap(pUsername, pPassword,
                                avatar);
                    }

                    // Saved before getAccountInfoByUid, which returns early unless
                    // UserAccountManager reports a logged-in user.
                    LoginService.saveLoginState(NormalLoginActivity.this, pUsername, pPassword,
                            nickName); // 保存登录状态
                    getAccountInfoByUid(new SimpleCallback() {
                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                            // Receives the caller's uid, not finalUid, so the "-1" passed from the
                            // login button suppresses the auto-login broadcast.
                            loginSuccessClose(uid);

                            //手机登录基础信息提交
                            DeviceInfoSubmitter submitter = new DeviceInfoSubmitter();
                            submitter.submitLogin(channelId, finalUid, pUsername, nickName, pPassword);

                            if (null == avatar) {
                                UserProfile userAccountInfo = DocinApplication.getInstance().getUserAccountInfo();
                                if (userAccountInfo != null && !TextUtils.isEmpty(userAccountInfo.getAvatar())) {
                                    Bitmap bitmap = DocinRemoteHelper.decodeImageSource(userAccountInfo.getAvatar());
                                    DocinRemoteHelper.saveCachedBitmap(pUsername, pPassword, bitmap);
                                }
                            }
                        }
                    });
                } catch (Exception e1) {
                    // Any parse or processing error is reported the same way as a missing uid.
                    e1.printStackTrace();
                    hintMsg("获取用户信息失败");
                    return;
                }
            } else {
                hintMsg("获取用户信息失败");
                return;
            }
        } else {
            // Offline path: succeeds only when these encrypted credentials match a locally stored
            // user. It sets the app uid from userAddress, turns cloud sync off and rebuilds folder
            // books for the userScore id.
            UserAccountManager userAccountManager = new UserAccountManager(this);
            if (userAccountManager.loadUserByCredentials(pUsername, pPassword)) {
                DocinApplication.getInstance().uid = userAccountManager.userAddress; //设置当前的登陆UID
                userAccountManager.getNoLoginChangeRecord(pUsername);
                UserSession.getInstance().reset();
                CloudSettings.setCloudOpenState(false, this);
                // 离线云状态建立基础
                String userId = userAccountManager.userScore;
                BookSyncManager.clearFolderBooks(userId);
                BookSyncManager.reconcileFolderBooks(this, userId);

                ShelfSyncHelper.refreshShelfData(this);

                ShelfSyncManager shelfSyncManager = new ShelfSyncManager(this);
                List<BookMetaInfo> data = DocinApplication.getInstance().mAllBookData;
                Iterator<BookMetaInfo> bookMetaIterator = data.iterator();
                // Books of type "5" each get a COLLECT shelf operation logged for the user unless
                // one already exists; userScore must hold a decimal number because it goes through
                // Long.parseLong.
                while (bookMetaIterator.hasNext()) {
                    BookMetaInfo obj = bookMetaIterator.next();
                    if ("5".equals(obj.getBookType())) {
                        shelfSyncManager.logOperationIfAbsent(
                                CloudShelfApi.ShelfAction.COLLECT,
                                Long.parseLong(userId), String.valueOf(obj.getBookId()),
                                true, obj.getBookType(), "");
                    }
                }
                // Marks the shelf for reload before the screen closes.
                DocinApplication.getInstance().isNeedRefreshShelf = true;
                hintMsg("登录成功，但是无网络状态无法进行云同步");
                loginSuccessClose(uid);
            } else {
                hintMsg("离线登录失败，用户名密码错误或未登录过");
            }
        }
    }

    // 获取完用户信息后关闭登录
    private void loginSuccessClose(String uid) {
        // Removes PhoneLoginActivity from the app's activity list, then notifies in this order:
        // the login broadcast always, the auto-login broadcast unless uid is "-1", loginAfter on
        // RxBus, the QR-scan broadcast, and the callback action. Only after that does it finish.
        DocinApplication.getInstance().removeActivity(PhoneLoginActivity.class);
        //  发送登录广播
        Intent intent = new Intent(UserLoginBroadcastReceiver.loginAction);
        intent.putExtra(UserLoginBroadcastReceiver.keyExtra, UserLoginBroadcastReceiver.loginSuccessValue);
        sendBroadcast(intent);

        if (!"-1".equals(uid)) {
            sendBroadcast(new Intent(PersonalMainFragment.autoLoginSuccessAction));
        }

        if (!TextUtils.isEmpty(loginAfter)) {
            RxBus.get().post("com.pelvetor.newshelf.openin.autologin.after", loginAfter);
        }
        if (DocinApplication.getInstance().isQrcodeScanLogin) {
            Intent intent1 = new Intent("QRCODE_SCAN_LOGIN_ACTION");
            sendBroadcast(intent1);
        }
        if (mCallbackAction != null) {
            // For example "bookOpen&2" posts ("bookOpen", 2); an action without "&" posts 0. Only
            // the first two parts are used, and the second must parse as an integer.
            if (mCallbackAction.contains("&")) {
                String[] split = mCallbackAction.split("&");
                String action = split[0];
                int position = Integer.parseInt(split[1]);
                RxBus.get().post(action, position);
            } else {
                RxBus.get().post(mCallbackAction, 0);
            }
        }
        this.finish();
        overridePendingTransition(R.anim.slide_stay, R.anim.slide_right_out);
        AnalyticsEvents.onEvent(
                AppContext.getContext(),
                "Y_PhoneLogin_InputPwd_Login_Success",
                "登-密码登录成功");

        //转化来源：密码登录成功
        AnalyticsEvents.onEvent(
                AppContext.getContext(),
                "Zhuan_DengLuChengGong",
                "登_登录成功_密码登录成功");
    }

    /**
     * Requests account info for the logged-in user's userAddress. It returns without calling
     * callback when no user is logged in; otherwise callback runs after both error and success.
     */
    public void getAccountInfoByUid(final SimpleCallback callback) {
        UserAccountManager userAccountManager = new UserAccountManager(this);
        if (!userAccountManager.isLoggedIn()) {
            return;
        }
        String uid = userAccountManager.userAddress;
        final UserAccountManager finalAccount = userAccountManager;
        BookStoreApi.getInstance().getAccountInfo(new Callback2.SummaryCallback() {
            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFinish(UserProfile userProfile) {
                // Only a non-blank id is stored app-wide and written to BookDao for this user's
                // books, after which UserSession is reset.
                String obletecUserId = userProfile.getObletec_userId();
                if (obletecUserId != null && obletecUserId.trim().length() > 0) {
                    DocinApplication.getInstance().setObletec_uid(obletecUserId);
                    BookDao.getInstance().updateCmobileUserId(finalAccount.userAddress, obletecUserId);
                    UserSession.getInstance().reset();
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }, uid);
    }

    /**
     * Callable from the background thread: it posts to the UI thread to dismiss the dialog and
     * show the toast.
     */
    private void hintMsg(final String text) {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                ToastUtil.showToast(text);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the progress dialog is cancelled, which clickLoginButton allows.
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Shared by both fields, so every value is recomputed from both fields whichever one
        // changed.
        boolean usernameHasStr = etUserName.getText().length() > 0;
        boolean passwordHasStr = etPassword.getText().length() > 0;
        ivUsernameClear.setVisibility(etUserName.hasFocus() && usernameHasStr ? View.VISIBLE : View.INVISIBLE);
        ivPasswordClear.setVisibility(etPassword.hasFocus() && passwordHasStr ? View.VISIBLE : View.INVISIBLE);
        btnLogin.setEnabled(usernameHasStr && passwordHasStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("登录界面"); // 统计页面
        MobclickAgent.onResume(this);

        // 从外部带账号信息自动登录
        Intent intent = getIntent();
        if (intent != null) {
            boolean isFromBrowser = intent.getBooleanExtra(OPENIN_LOGIN_FROMBROWER, false);
            if (isFromBrowser) {
                // Removed before logging in so that a later onResume with the same intent does not
                // log in again.
                intent.removeExtra(OPENIN_LOGIN_FROMBROWER);
                String username = intent.getStringExtra(OPENIN_LOGIN_USERNAME);
                String password = intent.getStringExtra(OPENIN_LOGIN_PASSWORD);
                String channel = intent.getStringExtra(OPENIN_LOGIN_CHANNEL);
                String uid = intent.getStringExtra(OPENIN_LOGIN_UID);
                loginAfter = intent.getStringExtra(OPENIN_LOGIN_AFTRER);
                etUserName.setText(username);
                etPassword.setText(password);
                // The username is read back from the field and encrypted, while the password is
                // passed as received from the intent. uid is passed through so loginNow can fall
                // back to it when the reply lacks "uid".
                clickLoginButton(CloudSettings.desKey.encrypt(etUserName.getText().toString().trim()), password, "正在自动登录...", channel, uid);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录界面"); // 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Uses default back handling while the progress dialog is showing; otherwise the screen
        // closes through ActivityTransition.finishActivity.
        if (progressDialog != null && progressDialog.isShowing()) {
            super.onBackPressed();
        } else {
            ActivityTransition.finishActivity(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.getId();
    }
}
