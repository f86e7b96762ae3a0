/*
 * Runs the sign-in screen. It supports account-and-password login, phone-number login with an SMS
 * code requested after an image captcha, and third-party sign-in through WeChat, Weibo, QQ and a
 * Renren web page. Account and phone logins go through clickLoginButton, which shows a cancelable
 * progress dialog and runs loginNow on a pool thread. loginNow calls the server synchronously,
 * stores the session, avatar and preferences, refreshes account info, and then loginSuccessClose
 * broadcasts success and finishes; without a network it checks locally stored accounts instead.
 * Background callbacks reach the views through the handler's message codes or the UI-thread
 * helpers, and the WeChat and Weibo results come back through ThirdLoginReceiver and
 * WeiboLoginListener.
 */
package com.pelvetor.oauth.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.home.PersonalMainFragment;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.model.UserInfo2;
import com.pelvetor.bookshop.view.NormalProgressDialog1;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.cloud.CloudActions;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.CloudSyncer;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudSync;
import com.pelvetor.cloud.account.UserSession;
import com.pelvetor.comtools.AppConfig;
import util.AppContext;
import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.comtools.OpenUdidManager;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.db.ShelfDatabase;
import app.startup.DeviceInfoSubmitter;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.DocinSwipeBackAcitvity;
import com.pelvetor.download2.BookDownloadHelper;
import com.pelvetor.network.NetCallback;
import com.pelvetor.network.model.ValueHolder;
import com.pelvetor.network.pool.ThreadPools;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.oauth.OAuthLoginManager;
import app.share.DocinRemoteHelper;
import com.pelvetor.oauth.tools.QQOAuthLogin;
import com.pelvetor.statistics.StatisticsLogger;
import com.pelvetor.statistics.StatisticsManager;
import com.pelvetor.zlibrary.ui.android.R;
import com.pelvetor.zlibrary.ui.android.wxapi.WXEntryActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import net.simonvt.messagebar.MessageBar;

import org.json.JSONObject;

/**
 * Acts as its own click, checked-change and dialog-cancel listener. The cancel listener is
 * attached only to the progress dialog in clickLoginButton, so cancelling an account or phone
 * login closes the whole screen.
 */
public class LoginActivity extends DocinSwipeBackAcitvity implements
		DialogInterface.OnCancelListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Request code for RetrievePasswordActivity. onActivityResult reads the returned email only
	 * when the result code also equals RetrievePswResponseCode.
	 */
	public static final int RetrievePswRequestCode = 110;
	public static final int RetrievePswResponseCode = 111;
	/**
	 * Extra key under which the retrieve-password result carries the email address that is copied
	 * into the user-name field.
	 */
	public static final String EMAIL_KEY = "email_address";
	/**
	 * Extras for a login started from a browser. onResume reads the user name, password, channel
	 * and uid only when this flag is true, and then removes the flag so the automatic login fires
	 * once per intent.
	 */
	public static final String OPENIN_LOGIN_FROMBROWER = "openin_login_frombrower";
	public static final String OPENIN_LOGIN_USERNAME = "openin_login_username";
	public static final String OPENIN_LOGIN_PASSWORD = "openin_login_password";
	public static final String OPENIN_LOGIN_CHANNEL = "openin_login_channel";
	public static final String OPENIN_LOGIN_UID = "openin_login_uid";
	/**
	 * Message codes for handler. The two SMS codes carry a String in obj,
	 * FINISH_GET_IMGVERIFICATIONCODE carries a Bitmap, and the image error code carries nothing.
	 */
	protected static final int ERROR_GET_VERIFICATIONCODE = 272; // 错误获取验证码
	protected static final int FINISH_GET_VERIFICATIONCODE = 273; // 获取验证码完毕
	protected static final int ERROR_GET_IMGVERIFICATIONCODE = 274; // 错误获取图形验证码
	protected static final int FINISH_GET_IMGVERIFICATIONCODE = 275; // 获取图形验证码完毕
	private EditText etUserName, etPassword;
	private Button btnLogin, btnRegister, btnSkipLogin, btnFindPassword,
			btnPhoneFastLogin, btUsernameClear,
			btPasswordClear, btnSendVerificationCode;
	/**
	 * Set to this activity in onCreate. The Weibo, QQ and WeChat callbacks use it for the login
	 * calls and the success broadcast.
	 */
	private Context mContext;
	private RelativeLayout rl_docinlogin_qq;
	private RelativeLayout rl_docinlogin_weixin;
	private RelativeLayout rl_docinlogin_sina;
	private RelativeLayout rl_docinlogin_renren;

	private Tencent mTencent;
	/**
	 * Built at the end of onCreate. A click on the Weibo row hands it a WeiboLoginListener, and
	 * onActivityResult forwards request code 32973 to it.
	 */
	private com.sina.weibo.sdk.a.a.a_2 mSsoHandler;
	/**
	 * Shared by every login path. clickLoginButton makes it cancelable and showProgressDialog
	 * makes it non-cancelable, and every result path closes it through dismissProgressDialog.
	 */
	private NormalProgressDialog1 progressDialog = null;
	private CheckBox cbShowPassword;

	private IWXAPI mIWXAPI;
	private ThirdLoginReceiver mThirdLoginReceiver;
	private MessageBar mMessageBar;
	private ImageView ivReturn;
	/**
	 * Image-captcha dialog built in sendVerificationCodeToPhoneLogin. etCodeInput, ivCodeImg,
	 * tvCodeError and tvSmsException are looked up inside it, so they stay null until it has been
	 * shown once; handler checks ivCodeImg and tvCodeError for null for that reason.
	 */
	private Dialog securityCodeDialog;
	private EditText etCodeInput;// 验证码输入框
	private ImageView ivCodeImg;// 验证码图片
	private TextView tvCodeError, tvSmsException;
	private SmsContent mGetSmsContent;
	/**
	 * Starts true and is overwritten by the reply to checkPhoneRegisterSupport. The register
	 * button passes it on to RegisterActivity.
	 */
	private boolean isPhoneRegisterSupport = true;
	/**
	 * Seconds left in the resend countdown. It is reset to 60 each time
	 * afterSendVerificationCodeSuccess schedules a task.
	 */
	private int verificationcodeTime = 60; // 短信验证码等待的时长
	/**
	 * One timer serves the whole activity. onDestroy cancels it, which also stops any countdown
	 * task still running.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Becomes true when the phone fast-login button is pressed, and switches onClick and loginNow
	 * from account/password handling to phone/SMS-code handling. After onCreate, nothing shown
	 * sets it back to false.
	 */
	private boolean isPhoneLogin;

	/**
	 * Created during construction on the UI thread, so handleMessage runs there. The network and
	 * image callbacks post these codes to it instead of touching views from their own threads.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() { // handle to dismiss & error hint
				// 接受消息并且去更新UI线程上的控件内容
				@Override
				public void handleMessage(Message msg) {
					// failMessage stays empty when no toast should appear. state is set to 1 for
					// the literal "error" reply so that the later checks treat it as an ordinary
					// failure.
					String failMessage = "";
					int state = 0;
					switch (msg.what) {
					// obj is either "error" or a numeric status string. Example: "6" gives state 6
					// with an empty failMessage, so the captcha dialog stays open, the error line
					// shows, the input is cleared and a new image is fetched, with no toast. "3"
					// closes the dialog and toasts the too-frequent message.
					case ERROR_GET_VERIFICATIONCODE:
						String error = (String) msg.obj;
						if ("error".equals(error)) {
							if (securityCodeDialog != null) {
								securityCodeDialog.dismiss();
							}
							failMessage = "发送验证码失败";
							state = 1;
						} else {
							state = Integer.parseInt(error);
							if (state == 1) {
								failMessage = "手机号格式不正确";

							} else if (state == 2) {
								failMessage = "该手机号已注册";

							} else if (state == 3) {
								failMessage = "短信发送过于频繁，请明天再试";

							} else if (state == 4) {
								failMessage = "未知错误";

							} else if (state == 5) {
								failMessage = "发送验证码失败";
								// State 5 shows the customer-service dialog instead of a toast;
								// the check below skips the toast for 5 even though failMessage is
								// set.
								notifyPhoneException();

							} else if (state == 6) {
								//验证码错误
								if (tvCodeError != null) {
									tvCodeError.setVisibility(View.VISIBLE);
									etCodeInput.setText("");
									getImgVerificationCode();// 重新拉取验证码
								}

							} else if (state == 7) {
								failMessage = "短信发送过于频繁，请稍后再试";
							} else {
								failMessage = "发送验证码失败";
							}
						}
						// Every state except 6 closes the captcha dialog, so the user returns to
						// the login form after any failure other than a wrong captcha.
						if (state != 6 && securityCodeDialog != null) {
							securityCodeDialog.dismiss();
						}
						if (state != 5 && !TextUtils.isEmpty(failMessage)) {
							ToastUtils2.showToast(AppContext.getAppContext(),
									failMessage);
						}
						break;
					// obj is the uid passed to onData. The resend countdown starts only after the
					// server confirms that the code was sent.
					case FINISH_GET_VERIFICATIONCODE:
						if (securityCodeDialog != null) {
							securityCodeDialog.dismiss();
						}
						String uid = (String) msg.obj;
						ToastUtils2.showToast(AppContext.getAppContext(),
								"验证码已发送，请查看手机");
						afterSendVerificationCodeSuccess(uid);
						break;
					// On a failed image load the placeholder drawable replaces any previous
					// captcha image, if the dialog's image view exists.
					case ERROR_GET_IMGVERIFICATIONCODE:
						ToastUtils2.showToast(AppContext.getAppContext(),
								"获取图文验证码失败");
						if (ivCodeImg != null) {
							ivCodeImg
									.setImageResource(R.drawable.default_shudan_item_small);
						}
						break;
					case FINISH_GET_IMGVERIFICATIONCODE:
						Bitmap bitmap = (Bitmap) msg.obj;
						if (ivCodeImg != null) {
							ivCodeImg.setImageBitmap(bitmap);
						}
						break;
					}
				}
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Counts each time the login screen is opened.
		StatisticsLogger.logEventWithLabel(this, "Zhuan_JinRuDengLuYeCiShu",
				"转_进入登录页次数");

		// Requested before setContentView, because Android accepts window features only before
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_new_ui);
		DocinApplication.getInstance().addActivity(this);

		Logger.log("LoginActivity taskid:=" + this.getTaskId());

		mMessageBar = new MessageBar(this);

		// A new instance always has a null dialog here, so one is created. clickLoginButton calls
		// methods on it without a null check and relies on this.
		if (progressDialog == null) {
			progressDialog = new NormalProgressDialog1(this, "正在登录，请稍候...");
		}
		// Each new screen starts in account/password mode.
		isPhoneLogin = false;
		initView();
		// Pre-fills the last saved account. userId is stored encrypted and is decrypted for
		// display, and the cursor is placed at the end of the text.
		CloudAccount local = new CloudAccount(this);
		if (local.loadLocalAccount()) {
			String temp = CloudSettings.userCodeCipher.decrypt(local.userId);
			etUserName.setText(temp);
			Selection.setSelection(etUserName.getText(), etUserName.getText()
					.length());
		}

		if (Logger.isDebug) {

		}
		// Only updates isPhoneRegisterSupport. The login flows do not depend on its result.
		checkPhoneRegisterSupport();
		mContext = this;
		// The WeChat API object is created here; the WeChat click checks isWXAppInstalled on it
		// before sending an auth request.
		mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// 微信登录后会发广播通知登录
		mThirdLoginReceiver = new ThirdLoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvetor.thirdlogin.weixin.action");
		// Registered as not exported, for the single WeChat result action only; onDestroy
		// unregisters it.
		AppContext.registerNotExported(this, mThirdLoginReceiver, filter);

		// Weibo auth settings: an app key, a redirect URL and a comma-separated scope list. They
		// are wrapped together with this activity into mSsoHandler.
		com.sina.weibo.sdk.a.a_2 wbAuth = new com.sina.weibo.sdk.a.a_2(this, "YOUR_WEIBO_APP_KEY",
						"http://www.bookapp.example",
						"email,direct_messages_read,direct_messages_write,"
								+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
								+ "follow_app_official_microblog," + "invitation_write");

		mSsoHandler = new com.sina.weibo.sdk.a.a.a_2(this, wbAuth);
	}

	/**
	 * Asks the server only when a network is connected. When offline, isPhoneRegisterSupport keeps
	 * its default value of true.
	 */
	private void checkPhoneRegisterSupport() {
		if (NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
			DocinApplication
					.getInstance()
					.bsNetWoker
					.checkUsePhoneRegister(new NetCallback.EmptyCallback() {
						@Override
						public void onError(String obj) {
							isPhoneRegisterSupport = false;
						}

						@Override
						public void onData() {
							isPhoneRegisterSupport = true;
						}
					});
		}
	}

	/**
	 * Binds the views and click listeners. It must run before anything reads etUserName or
	 * etPassword, which is why onCreate calls it before pre-filling the account. The "firstuse"
	 * extra swaps the back arrow for the skip button.
	 */
	private void initView() {
		btnSkipLogin = (Button) findViewById(R.id.bt_docinlogin_ignore);
		btnSkipLogin.setOnClickListener(this);

		ivReturn = (ImageView) findViewById(R.id.login_btn_back);
		ivReturn.setOnClickListener(this);

		if (getIntent().getBooleanExtra("firstuse", false)) {
			ivReturn.setVisibility(View.GONE);
			btnSkipLogin.setVisibility(View.VISIBLE);
		} else {
			ivReturn.setVisibility(View.VISIBLE);
			btnSkipLogin.setVisibility(View.GONE);
		}

		// 微信
		rl_docinlogin_weixin = (RelativeLayout) findViewById(R.id.rl_docinlogin_weixin);
		rl_docinlogin_weixin.setOnClickListener(this);

		// 微博
		rl_docinlogin_sina = (RelativeLayout) findViewById(R.id.rl_docinlogin_sina);
		rl_docinlogin_sina.setOnClickListener(this);

		// 人人
		rl_docinlogin_renren = (RelativeLayout) findViewById(R.id.rl_docinlogin_renren);
		rl_docinlogin_renren.setOnClickListener(this);
		// qq登录
		rl_docinlogin_qq = (RelativeLayout) findViewById(R.id.rl_docinlogin_qq);
		rl_docinlogin_qq.setOnClickListener(this);

		// 账号密码输入
		etUserName = (EditText) findViewById(R.id.edtUserName);
		etPassword = (EditText) findViewById(R.id.edtPassword);

		btUsernameClear = (Button) findViewById(R.id.bt_login_username_clear);
		btPasswordClear = (Button) findViewById(R.id.bt_login_password_clear);
		/** 登陆按钮 */
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		/** 注册按钮 */
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		// 设置显示密码
		cbShowPassword = (CheckBox) findViewById(R.id.cb_pw_show_hide);
		cbShowPassword.setVisibility(View.VISIBLE);
		cbShowPassword.setOnCheckedChangeListener(this);
		// 找回密码
		btnFindPassword = (Button) findViewById(R.id.btn_find_password);
		btnFindPassword.setOnClickListener(this);
		// 手机快速登录
		btnPhoneFastLogin = (Button) findViewById(R.id.btn_phone_fast_login);
		btnPhoneFastLogin.setOnClickListener(this);
		// 发送验证码
		btnSendVerificationCode = (Button) findViewById(R.id.btn_send_verification_code);
		btnSendVerificationCode.setOnClickListener(this);

	}

	@Override
	@Instrumented
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reports the change to the GrowingIO agent before handling it.
		VdsAgent.onCheckedChanged(this, buttonView, isChecked);
		switch (buttonView.getId()) {
		case R.id.cb_pw_show_hide:
			if (cbShowPassword.isChecked()) {
				// 设置请登录或注册输入框内容区域为明文显示
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				Editable etable = etPassword.getText();
				Selection.setSelection(etable, etable.length());
			} else {
				// 设置请登录或注册输入框内容区域为密文显示
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Editable etable = etPassword.getText();
				Selection.setSelection(etable, etable.length());
			}
			break;
		}
	}

	/**
	 * 登录进行中
	 * 
	 * @param name
	 * @param password
	 * @param loginType
	 */
	protected void loginNow(String name, String password, String loginType,
			String userid) {
		// 从编辑框中取得账号密码字符串
		if (etUserName.getText().toString().trim().length() < 1) {
			// Runs on a pool thread. These checks read the edit boxes, not the name and password
			// arguments; for account login the arguments are already encoded by userCodeCipher.
			// Each failure goes through hintMsg, which also closes the dialog.
			hintMsg(getResources().getString(R.string.err_msg_reg_check_username1));
			return;
		} else if (etPassword.getText().toString().trim().length() < 1) {
			hintMsg(getResources().getString(R.string.err_msg_reg_check_password_short));
			return;
		} else {
			// 判断当前手机是否有网络
			if (CloudSettings.getNetworkType(LoginActivity.this) != 0) {
				// A network type of 0 takes the offline branch at the end. Otherwise username and
				// password1 become the credentials passed to loginWithChannel.
				String username;
				String password1;
				// Phone login: password holds the 4-digit SMS code, which is parsed to an int for
				// phoneLogin. A null reply counts as failure.
				if(isPhoneLogin){
					ValueHolder valueHolder = DocinApplication.getInstance()
							.bsNetWoker.phoneLogin(name, Integer.parseInt(password));
					if (valueHolder == null) {
						hintMsg("登录失败");
						return;
					}
					// Status 0 is success. The phone number is encoded as the user name, and the
					// reply's label becomes the credential for loginWithChannel. Codes 1 to 4 and
					// 6 show a message, code 5 shows the customer-service dialog, and any other
					// code returns without a message.
					int statusCode = valueHolder.getNumber();
					
					if (statusCode == 0) {
						StatisticsLogger.logEventWithLabel(getApplicationContext(),
								"Zhuan_DengLuChengGong", "转_登陆成功");
						username=CloudSettings.userCodeCipher.encode(name);
						password1=valueHolder.getLabel();
						valueHolder.getText();
					}else if(statusCode==1){
						hintMsg("手机号格式不正确");
						return;
					}else if (statusCode == 2) {
						hintMsg("验证码错误");
						return;
					}else if(statusCode==3){
						hintMsg("验证码已过期");
						return;
					}else if(statusCode==4){
						hintMsg("验证码输入次数过多，请明天再试");
						return;
					}else if (statusCode == 5) {
						//登录异常，提示客服
						notifyPhoneException();
						return;
					}else if(statusCode==6){
						hintMsg("未知错误");
						return;
					}else{
						return;
					}
				}else{
					// Account login: loginAndGetUsername returns "1" for a wrong name or password
					// and "-1" for a network failure. Any other value counts as success, and the
					// already encoded name and password are passed on unchanged.
					String nickname = DocinRemoteHelper.loginAndGetUsername(name, password);
					if (nickname.equals("1")) {
						hintMsg(getResources()
								.getString(R.string.err_msg_login_fail_unpwderr));
						return;
					} else if (nickname.equals("-1")) {
						hintMsg("网络不可用，请检查网络设置");
						return;
					} else {
						StatisticsLogger.logEventWithLabel(getApplicationContext(),
								"Zhuan_DengLuChengGong", "转_登陆成功_登陆按钮登陆成功");
					}
					username=name;
					password1=password;
				}
				
				// The reply is a JSON object string; an empty string is treated as failure.
				String getInfoResult = DocinRemoteHelper.loginWithChannel(username,
						password1, loginType);
				Logger.log("getInfoResult  " + getInfoResult);
				if (getInfoResult.length() != 0) {
					try {
						String jsonUid = "";
						JSONObject uidjsonObject = new JSONObject(getInfoResult);
						
						// A userid of "-1", as sent by the login button, means the uid must come
						// from the reply, and a reply without one aborts. Any other userid, such
						// as the one from a browser auto-login, is used as given.
						if ("-1".equals(userid)) {
							if (uidjsonObject.has("uid")) { // 判断是否存在uid
								jsonUid = uidjsonObject.optString("uid");

								Logger.log(!TextUtils.isEmpty(jsonUid));
								DocinApplication.getInstance().uid = jsonUid;
							} else { // 没有uid则跳出正在登录提示
								hintMsg("获取用户信息失败");
								return;
							}
						} else {
							Logger.log(!TextUtils.isEmpty(userid));
							DocinApplication.getInstance().uid = userid;
						}
						String bitmapURL = uidjsonObject.optString("photo");
						String nickname = uidjsonObject.optString("nickname");

						// 此处需要存储头像和昵称
						Bitmap bitmap = DocinRemoteHelper.decodeImageSource(bitmapURL);
						DocinRemoteHelper.saveCachedBitmap(username, password1,
								bitmap);
						OAuthLoginManager.saveLoginState(LoginActivity.this,
								username, password1, nickname);

						// Marks document subscription on and stores the avatar URL in the UserInfo
						// preferences. commit writes synchronously, which is acceptable here
						// because this code is off the UI thread.
						SharedPreferences preferences = getSharedPreferences(
								"UserInfo", MODE_PRIVATE);
						SharedPreferences.Editor edit = preferences.edit();
						edit.putBoolean("isDocumentSubscribe", true);
						edit.putString("photo", bitmapURL);
						edit.commit();

						// Final copies for the callback. uid is the caller's userid ("-1" from the
						// login button), while uidCopy is the uid from the reply and stays empty
						// when userid was not "-1".
						final String uid = userid;

						final String uidCopy = jsonUid;
						final String usernameCopy = username;
						final String nicknameCopy = nickname;
						final String passwordCopy = password1;

						// loginSuccessClose runs only after account info has been refreshed.
						// getAccountInfoByUid reaches onFinished on its error, success and
						// no-session paths, so the dialog is closed in each case.
						getAccountInfoByUid(new AccountInfoCallback() {
							@Override
							public void onFinished() {
								dismissProgressDialog();
								loginSuccessClose(uid);
								// 登录统计
								DeviceInfoSubmitter reporter = new DeviceInfoSubmitter();
								reporter.submitLogin(loginType, uidCopy, usernameCopy, nicknameCopy, passwordCopy);
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						hintMsg("获取用户信息失败");
					}
				} else {
					hintMsg("获取用户信息失败");
				}
			} else {// 离线登录
				// Offline login checks the name and password against locally stored accounts. On
				// success it makes this the default account, turns cloud sync off and rebuilds
				// local folder and shelf data for account.level.
				CloudAccount account = new CloudAccount(this);
				if (account.loadAccount(name, password)) {
					StatisticsLogger.logEventWithLabel(getApplicationContext(),
							"Zhuan_DengLuChengGong", "转_登陆成功_登陆按钮登录成功");
					Logger.log("userControler.ID  " + account.level);
					DocinApplication.getInstance().uid = account.sessionToken;
					account.setDefaultAccount(name);
					UserSession.getInstance().clearCache();
					CloudSettings.setCloudSyncOpen(false, LoginActivity.this);
					com.pelvetor.cloud.CloudSync.deleteFolderData(account.level);
					com.pelvetor.cloud.CloudSync.mergeLocalFolders(LoginActivity.this,
							account.level);
					CloudSyncer.resetLocalData(LoginActivity.this);
					CloudSync cloudSync = new CloudSync(LoginActivity.this);
					// 获取全部书籍
					for (BookMetaInfo metaData : DocinApplication.getInstance().mAllBookData) {
						if ("5".equals(metaData.getBookType())) {
							cloudSync.addLogIfAbsent(CloudActions.CloudAction.COLLECT,
									Long.valueOf(account.level).longValue(),
									String.valueOf(metaData.getBookId()), true, metaData.getBookType(), "");
						}
					}
					// Asks the shelf to reload, since the local data was just rebuilt for this
					// account.
					DocinApplication.getInstance().isNeedRefreshShelf = true;
					hintMsg("登录成功，但是无网络状态无法进行云同步！");
					// userid is passed as given, so the autoLoginSuccessAction broadcast goes out
					// only when the caller supplied a real uid.
					loginSuccessClose(userid);

				} else {
					hintMsg("离线登录失败，用户名密码错误或未登录过！");
				}
			}
		}
	}

	/**
	 * Can be called from the pool thread: it posts to the UI thread, closes the progress dialog
	 * and shows the text in the message bar. This is why every early return in loginNow also
	 * clears the dialog.
	 */
	private void hintMsg(final String string) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog();
				mMessageBar.show(string, "Button", R.drawable.ic_messagebar_undo, null);
			}
		});

	}

	// 显示登陆进度提示框
	private void showProgressDialog() {
		// Used by the WeChat and Weibo paths. Unlike clickLoginButton, it makes the dialog
		// non-cancelable, so only a callback's dismissProgressDialog closes it.
		if (progressDialog == null) {
			progressDialog = new NormalProgressDialog1(LoginActivity.this,
					"正在登录，请稍候...");
		}
		progressDialog.show();
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	// 取消登陆进度提示框
	private void dismissProgressDialog() {
		// Posts through AppContext.runOnUiThread, so pool threads, broadcast receivers and SDK
		// callbacks can all call it. A null dialog is skipped.
		AppContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Undoes what onCreate set up: it unregisters the WeChat receiver, clears the field,
		// closes the dialog and stops the countdown timer.
		super.onDestroy();
		if (mThirdLoginReceiver != null) {
			unregisterReceiver(mThirdLoginReceiver);
			mThirdLoginReceiver = null;
		}

		dismissProgressDialog();
		timer.cancel();
		// Returns WX_TYPE_USE to 2; the WeChat click sets it to 1 just before sending the auth
		// request.
		WXEntryActivity.WX_TYPE_USE = 2;
		DocinApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("登录界面");
		MobclickAgent.onResume(this);
		// Runs on every resume, but removing OPENIN_LOGIN_FROMBROWER makes it fire only once per
		// intent. Only the user name is encoded here; the password extra reaches loginNow as
		// received. The channel and uid extras replace the "1" and "-1" that the login button
		// uses.
		if (getIntent() != null
				&& getIntent().getBooleanExtra(OPENIN_LOGIN_FROMBROWER, false)) {
			String username = getIntent().getStringExtra(OPENIN_LOGIN_USERNAME);
			String password = getIntent().getStringExtra(OPENIN_LOGIN_PASSWORD);
			String channel = getIntent().getStringExtra(OPENIN_LOGIN_CHANNEL);
			String useid = getIntent().getStringExtra(OPENIN_LOGIN_UID);
			getIntent().removeExtra(OPENIN_LOGIN_FROMBROWER);
			etUserName.setText(username);
			etPassword.setText(password);
			clickLoginButton(
					CloudSettings.userCodeCipher.encode(etUserName.getText().toString()
							.trim()), password, "正在自动登录...", channel, useid);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录界面");
		MobclickAgent.onPause(LoginActivity.this);
	}

	@Override
	public void onBackPressed() {
		// While the progress dialog is showing, the default back handling runs; otherwise the
		// screen closes with the slide-out transition.
		if (progressDialog != null && progressDialog.isShowing()) {
			super.onBackPressed();
		} else {
			// 结束该Activity
			ActivityTransition.finishSlideOut(this);
		}
	}

	/** 关闭输入法 */
	private void hideInputMethodKeyBoard() {
		// peekDecorView returns null before the window's decor exists. The keyboard is hidden only
		// when the view is attached and has a window token.
		View view = getWindow().peekDecorView();
		if (view != null) {
			if (view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/** 关闭输入法 */
	private void hideDialogInputMethodKeyBoard() {
		// Does nothing until the captcha dialog exists, and hides the keyboard of that dialog's
		// window rather than the activity's.
		if (securityCodeDialog != null) {
			View view = securityCodeDialog.getWindow().peekDecorView();
			if (view != null) {
				if (view.getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Matches the clicked view by reference against the stored fields.
		if (v == ivReturn) { // 结束该Activity
			ActivityTransition.finishSlideOut(this);

		} else if (v == btnLogin) {
			// Both fields are trimmed. Account login sends the encoded name and password, while
			// phone login sends the raw number and code after local checks; loginNow encodes the
			// phone number itself when the server accepts the code.
			String username = etUserName.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			String newUsername = CloudSettings.userCodeCipher.encode(username);
			String newPassword = CloudSettings.userCodeCipher.encode(password);

			if(isPhoneLogin){
				if(checkPhone(true) && checkVerificationCode()){
					// "1" is the channel, and "-1" is the uid marker that makes loginNow read the
					// uid from the server reply.
					clickLoginButton(username, password, "正在登录，请稍候...", "1", "-1");	
				}
			}else{
				clickLoginButton(newUsername, newPassword, "正在登录，请稍候...", "1", "-1");
			}
		} else if (v == btnRegister) {// 注册账户
			StatisticsLogger.logEventWithLabel(this, "Zhuan_ZhuCeZhangHaoDianJi",
					"转_注册账号点击");
			hideInputMethodKeyBoard();
			// Passes the phone-register support flag to the register screen and finishes this one.
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("isPhoneRegisterSupport", isPhoneRegisterSupport);
			intent.setAction(RegisterActivity.FromLogin);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_left_in, R.anim.zoom_left_out);
			finish();
		} else if (v == rl_docinlogin_weixin) {
			if (!NetworkUtils.isNetworkConnected(this)) {
				ToastUtils2.showToast(AppContext.getAppContext(), "无网络");
			} else {
				// The WeChat, Weibo, QQ and Renren paths all set isNeedCloud before starting.
				DocinApplication.getInstance().isNeedCloud = true;
				if (!mIWXAPI.isWXAppInstalled()) {
					ToastUtils2.showToast(AppContext.getAppContext(),
							"请安装微信客户端");
					// When WeChat is not installed, opens the app market page after the toast.
					goToAppMarketDownloadWX();
				} else {
					// Shows a non-cancelable dialog that stays up until ThirdLoginReceiver gets
					// the result broadcast.
					showProgressDialog();
					WXEntryActivity.WX_TYPE_USE = 1;
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_docinshelf_android";
					mIWXAPI.sendReq(req);
				}
			}
		} else if (v == rl_docinlogin_sina) {// 新浪登录
			if (!NetworkUtils.isNetworkConnected(this)) {
				ToastUtils2.showToast(AppContext.getAppContext(), "无网络");
			} else {
				// Shows a non-cancelable dialog and hands a new WeiboLoginListener to mSsoHandler;
				// each of that listener's methods closes the dialog.
				showProgressDialog();
				StatisticsLogger.logEventWithLabel(this, "Zhuan_WeiBoDengLuDianJi",
						"转_微博登录点击");
				DocinApplication.getInstance().isNeedCloud = true;
				if (mSsoHandler != null) {
					mSsoHandler.a(new WeiboLoginListener());
				}
			}
		} else if (v == rl_docinlogin_qq) {// QQ登录
			if (!NetworkUtils.isNetworkConnected(this)) {
				ToastUtils2.showToast(AppContext.getAppContext(), "无网络");
			} else {
				StatisticsLogger.logEventWithLabel(this, "Zhuan_QQDengLuDianJi",
						"转_QQ登录点击");
				DocinApplication.getInstance().isNeedCloud = true;
				// Passes this activity and fixed arguments to QQOAuthLogin; this path shows no
				// progress dialog.
				new QQOAuthLogin(this,false).login("200010", "_self", this, null);
				overridePendingTransition(R.anim.zoom_left_in,
						R.anim.zoom_left_out);
			}
		} else if (v == rl_docinlogin_renren) {// 人人登录
			if (!NetworkUtils.isNetworkConnected(this)) {
				ToastUtils2.showToast(AppContext.getAppContext(), "无网络");
			} else {
				StatisticsLogger.logEventWithLabel(this, "Zhuan_RenRenDengLuDianJi",
						"转_人人登录点击");
				DocinApplication.getInstance().isNeedCloud = true;
				// Renren sign-in happens in a separate web view activity, and this screen
				// finishes.
				Intent intent = new Intent(this, RenRenWebViewActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_left_in,
						R.anim.zoom_left_out);
				finish();
			}
		} else if (v == btnSkipLogin) {
			MobclickAgent.onEvent(this, "BookReader_Login_Ignore", "登陆跳过");
			finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
		} else if (v == btUsernameClear) {
			etUserName.setText("");
		} else if (v == btPasswordClear) {
			etPassword.setText("");
		} else if (v == btnFindPassword) {
			// 启动忘记密码页
			Intent intent = new Intent(LoginActivity.this,
					RetrievePasswordActivity.class);
			// The result comes back in onActivityResult under RetrievePswRequestCode.
			startActivityForResult(intent, RetrievePswRequestCode);
			overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
		} else if(v == btnPhoneFastLogin){//手机快速登录
			// Switches the same two fields to phone mode. A number that fails the silent
			// checkPhone is cleared, both fields accept digits only, the password field becomes
			// the SMS-code box and the send-code button appears.
			isPhoneLogin = true;
			hideInputMethodKeyBoard();
			btnPhoneFastLogin.setVisibility(View.GONE);
			cbShowPassword.setVisibility(View.GONE);
			etUserName.requestFocus();
			if(!checkPhone(false)){
				etUserName.setText("");
			}
			etUserName.setHint(R.string.register_phone_hint);
			etUserName.setInputType(InputType.TYPE_CLASS_NUMBER);
			etPassword.setText("");
			etPassword.setHint(R.string.register_phone_verification_code_hint);
			etPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
			btnSendVerificationCode.setVisibility(View.VISIBLE);
			
		}else if(v == btnSendVerificationCode){
			//快速手机登录点击发送验证码
			sendVerificationCodeToPhoneLogin();
					
		}
	}

	/** 手机登录发送验证码，请求验证码 */
	protected void loginSendVerificationCode(final String imgVerificationCode) {
		// Sends the phone number with the typed image captcha, and the 1 is passed as given. Both
		// callbacks only post to handler, which updates the views on the UI thread.
		final String phone = etUserName.getText().toString().trim();
		DocinApplication
				.getInstance()
				.bsNetWoker
				.requestPhoneVerificationCode(phone, imgVerificationCode, 1, new NetCallback.AddrCallback() {

					@Override
					public void onError(String obj) {
						// 发送消息
						Message msg = Message.obtain();
						msg.what = ERROR_GET_VERIFICATIONCODE;
						msg.obj = obj;
						handler.sendMessage(msg);
					}

					@Override
					public void onData(int number, String uid) {
						// 发送消息
						Message msg = Message.obtain();
						msg.what = FINISH_GET_VERIFICATIONCODE;
						msg.obj = uid;
						handler.sendMessage(msg);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request code 32973 go to mSsoHandler.
		if (requestCode == 32973) {
			if (mSsoHandler != null) {
				mSsoHandler.a(requestCode, resultCode, data);
			}
		} else if (requestCode == RetrievePswRequestCode
				&& resultCode == RetrievePswResponseCode) {
			// Reached only when RetrievePasswordActivity returns RetrievePswResponseCode. A
			// non-null email fills the user name, and focus moves to an emptied password box.
			Bundle mdata = data.getExtras();
			if (mdata != null && mdata.getString(EMAIL_KEY) != null) {
				etUserName.setText(mdata.getString(EMAIL_KEY));
				etPassword.setText("");
				etPassword.requestFocus();
			}
		}
	}

	// 新浪登录验证
	class WeiboLoginListener implements com.sina.weibo.sdk.a.c {

		@Override
		public void a(Bundle values) {
			try {
				com.sina.weibo.sdk.a.b authResponse = com.sina.weibo.sdk.a.b.a(values);
				if (authResponse.a()) {
					final String uid = authResponse.c();
					final String accessToken = authResponse.b();
					ThreadPools.getMainPool().execute(new Runnable() {
						@Override
						public void run() {
							OAuthLoginManager.loginWithPlatformFour(mContext,
									accessToken, uid, "", "",
									new OAuthLoginManager.LoginCallback() {
										@Override
										public void onResult(String result) {
											AppContext.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// "success" broadcasts login success, closes the
														// dialog, toasts and finishes. Any other result
														// closes the dialog and toasts failure.
														if ("success".equals(result)) {
															StatisticsLogger
																	.logEventWithLabel(
																			AppContext
																					.getAppContext(),
																			"Zhuan_DengLuChengGong",
																			"转_登陆成功_新浪微博登录成功");
															Intent sendIntent = new Intent(
																	UserLoginBroadcastReceiver.loginAction);
															sendIntent
																	.putExtra(
																			UserLoginBroadcastReceiver.keyExtra,
																			UserLoginBroadcastReceiver.loginSuccessValue);
															mContext.sendBroadcast(sendIntent);
															dismissProgressDialog();
															ToastUtils2.showToast(
																	AppContext
																			.getAppContext(),
																	"登录成功");
															finish();
														} else {
															dismissProgressDialog();
															ToastUtils2.showToast(
																	AppContext
																			.getAppContext(),
																	"登录失败");
														}
													}
												});
										}
									});
						}
					});
				} else {
					dismissProgressDialog();
					// Otherwise the failure message gets any non-empty "code" value from the
					// bundle appended.
					String code = values.getString("code");
					String message = "授权失败";
					if (!TextUtils.isEmpty(code)) {
						message = message + "\nObtained the code: " + code;
					}
					showToastInUIThread(message);
				}
			} catch (Exception exception) {
				// Any exception while reading the bundle also clears the dialog before the failure
				// toast.
				dismissProgressDialog();
				showToastInUIThread("登录失败");
			}
		}

		@Override
		public void a() {
			dismissProgressDialog();
			showToastInUIThread("授权取消");
		}

		@Override
		public void a(com.sina.weibo.sdk.c.c e) {
			// Shows the message from the exception after clearing the dialog.
			dismissProgressDialog();
			showToastInUIThread("授权异常: " + e.getMessage());
		}
	}

	/**
	 * Always sends the login-success broadcast, and also sends autoLoginSuccessAction when uid is
	 * not "-1". It then finishes with a slide transition and restarts the statistics background
	 * service.
	 */
	private void loginSuccessClose(String uid) {
		Intent intent = new Intent(UserLoginBroadcastReceiver.loginAction);
		intent.putExtra(UserLoginBroadcastReceiver.keyExtra,
				UserLoginBroadcastReceiver.loginSuccessValue);
		sendBroadcast(intent);
		if (!"-1".equals(uid)) {
			sendBroadcast(new Intent(PersonalMainFragment.autoLoginSuccessAction));
		}
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		StatisticsManager.create(LoginActivity.this).startBackService(); // 登陆成功后重新启动后台服务
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	private void clickLoginButton(final String newUsername,
			final String newPassword, String message, final String channel,
			final String uid) {
		// Pauses every book download and hides the keyboard. It then shows a cancelable dialog
		// with the given message and runs loginNow off the UI thread, because loginNow makes
		// blocking network calls.
		BookDownloadHelper helper = new BookDownloadHelper(LoginActivity.this);
		helper.pauseAll();
		hideInputMethodKeyBoard();
		progressDialog.setHintMessage(message);
		progressDialog.show();
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(this);
		ThreadPools.getMainPool().execute(new Runnable() {
			@Override
			public void run() {
				loginNow(newUsername, newPassword, channel, uid);
			}
		});

	}

	// 弹窗提示手机号码登录异常
	private void notifyPhoneException() {
		// Shows a one-button dialog and then replaces its text with a spannable copy. Characters 7
		// and 8 get the red highlight style (the end index 9 is exclusive), and the text is
		// centred.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog();
				TextView tv = (TextView) DialogUtils
						.showOneButtonDialog(LoginActivity.this, "温馨提示",
								"此手机号码登录异常，请您与客服联系。（企业QQ：800000000）",
								"知道了").findViewById(R.id.id_dialog_content);
				String content = "此手机号码登录异常，请您与客服联系。（企业QQ：800000000）";
				SpannableString spannableString = new SpannableString(content);
				spannableString.setSpan(new TextAppearanceSpan(
						LoginActivity.this, R.style.text_highlight_red_style),
						7,
						9,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setGravity(Gravity.CENTER);
				tv.setText(spannableString);
			}
		});

	}
	/**
	 * Disables the send button and ticks once a second starting now. Trace: the ticks show 60 down
	 * to 1 seconds; the tick that sees 0 re-enables the button with its send label and cancels the
	 * task. Every tick decrements the counter afterwards.
	 */
	private void afterSendVerificationCodeSuccess(String JsonUid) {
		// 锁定发送按钮，启动60秒倒计时
		btnSendVerificationCode.setEnabled(false);
		task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(verificationcodeTime <= 0){
							btnSendVerificationCode.setEnabled(true);
							btnSendVerificationCode
							.setText(R.string.register_phone_verification_code_send);
							task.cancel();
						} else {
							btnSendVerificationCode
							.setText(verificationcodeTime + "秒后重试");
						}
						verificationcodeTime--;
					}
				});	
			}
		};
		verificationcodeTime = 60;
		// The counter is reset before scheduling, so a resend after the button is re-enabled
		// counts down from 60 again.
		timer.schedule(task, 0, 1000);
	}
	/**
	 * Single notification used by getAccountInfoByUid when its work ends, whether it succeeded or
	 * not.
	 */
	public interface AccountInfoCallback {
		void onFinished();
	}
	/**
	 * Refreshes the session first, and only then asks for account info with account.sessionToken.
	 * A non-blank obletec user id from the reply is stored in the application and written to the
	 * shelf database for that token, and the user session cache is cleared.
	 */
	public void getAccountInfoByUid(final AccountInfoCallback callback) {
		final CloudAccount account = new CloudAccount(this);
		boolean res = account.refreshSession();
		if (res) {
			DocinApplication.getInstance().bsNetWoker
					.getAccountInfo(new NetCallback.AccountInfoCallback() {
						@Override
						public void onError(String obj) {
							if (callback != null) {
								callback.onFinished();
							}
						}

						@Override
						public void onFinish(UserInfo2 bean) {
							String obletec_userId = bean.getObletec_userId();
							if (obletec_userId != null
									&& obletec_userId.trim().length() > 0) {
								DocinApplication.getInstance().setObletec_uid(
										obletec_userId);
								ShelfDatabase.getInstance()
										.updateObletecUserByUid(
												account.sessionToken,
												obletec_userId);
								UserSession.getInstance().clearCache();
							}
							if (callback != null) {
								callback.onFinished();
							}
						}
					}, account.sessionToken);
		} else if (callback != null) {
			callback.onFinished();
		}
	}
	/** 检验手机号格式是否正确 boolean 是否显示Toast提示 */
	private boolean checkPhone(boolean showToast){
		// Accepts only an 11-character string that starts with "1" and parses as a long. For
		// example, "13812345678" passes, "1381234567a" fails the parse and gets the digits-only
		// toast, and "1381234567" fails the length check. The text is not trimmed, so padded input
		// fails the length check.
		String phone = etUserName.getText().toString();
		boolean b = false;
		if(phone == null || "".equals(phone) || "".equals(phone.trim())){
			if(showToast){
				ToastUtils2.showToast(AppContext.getAppContext(), "请输入手机号码");
			}
			return false;
		}
		// showToast is false when phone mode is entered, so an invalid pre-filled name is only
		// cleared, with no toast.
		if(phone.length() == 11 && phone.startsWith("1")){
			try {
				Long.parseLong(phone);
				b = true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				if(showToast){
					ToastUtils2.showToast(getApplicationContext(), "手机号码只能包含数字");
				}
				return false;
			}
		} else{
			if(showToast){
				ToastUtils2.showToast(AppContext.getAppContext(), "你输入的是一个无效的手机号码");
			}
			return false;
		}
		return b;
	}
	/** 检验验证码格式是否正确 */
	private boolean checkVerificationCode(){
		// Requires exactly four characters, no spaces, a value different from the phone text, and
		// a successful Integer.parseInt. For example, "0427" passes, "42 7" hits the space check
		// and "427" the length check. Every failure shows its own toast.
		String vCode = etPassword.getText().toString();
		boolean b = false;
		if(vCode == null || "".equals(vCode) || "".equals(vCode.trim())){
			ToastUtils2.showToast(getApplicationContext(), "请输入验证码");
			return false;
		}
		if(vCode.contains(" ")){
			ToastUtils2.showToast(getApplicationContext(), "验证码不能包含空格");
			return false;
		}
		if(vCode.length() != 4){
			ToastUtils2.showToast(getApplicationContext(), "验证码长度为4个字符");
			return false;
		}
		if(etUserName.getText().toString().equals(vCode.trim())){
			ToastUtils2.showToast(getApplicationContext(), "验证码不能跟手机号一致,请重新输入");
			return false;
		}
		try {
			Integer.parseInt(vCode);
			b = true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			ToastUtils2.showToast(getApplicationContext(), "验证码只能包含数字");
			return false;
		}
		return b;
	}
	
	/**
	 * 手机快速登录点击发送验证码后
	 * 出现图形验证框，获取验证码
	 * 
	 */
	
	private void sendVerificationCodeToPhoneLogin() {
		// Continues only for a valid phone number. It shows the captcha dialog, requests the first
		// image and binds the dialog's views into fields so that handler can update them.
		if(checkPhone(true)){// 本地校验手机号
			hideInputMethodKeyBoard();
			securityCodeDialog = DialogUtils.showSecurityCodeDialog(this);
			
			if (securityCodeDialog != null) {
				// 请求验证码
				getImgVerificationCode();

				securityCodeDialog.findViewById(R.id.captcha_login_group).setVisibility(View.VISIBLE);
				etCodeInput = (EditText) securityCodeDialog
						.findViewById(R.id.et_id_security_code_input);
				ivCodeImg = (ImageView) securityCodeDialog
						.findViewById(R.id.iv_id_security_code_img);
				tvCodeError = (TextView) securityCodeDialog
						.findViewById(R.id.tv_id_security_code_error);
				tvSmsException = (TextView) securityCodeDialog
						.findViewById(R.id.tv_id_security_code_receiveSmsException);
				Button confirm = (Button) securityCodeDialog
						.findViewById(R.id.btn_id_security_code_confirm);
				tvCodeError.setVisibility(View.GONE);
				ivCodeImg
						.setImageResource(R.drawable.default_shudan_item_small);
				// Tapping the image hides the error line, shows the placeholder and loads a new
				// captcha.
				ivCodeImg.setOnClickListener(new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						tvCodeError.setVisibility(View.GONE);
						ivCodeImg
								.setImageResource(R.drawable.default_shudan_item_small);
						getImgVerificationCode();
					}
				});
				// Confirm requires non-empty captcha text, then hides the dialog keyboard and
				// requests the SMS code; handler closes the dialog when the reply arrives.
				confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						String imgVerificationCode = etCodeInput.getText()
								.toString().trim();
						if (TextUtils.isEmpty(imgVerificationCode)) {
							ToastUtils2.showToast(AppContext.getAppContext(),
									"请输入验证码");
							return;
						}
						hideDialogInputMethodKeyBoard();
						// 请求短信验证
						loginSendVerificationCode(imgVerificationCode);
					}
				});
			}
		}
	}
	/**请求图形弹框获取*/
	private void getImgVerificationCode() {


		// The captcha image URL carries the OpenUDID as its token. The callbacks post to handler,
		// so the bitmap is applied on the UI thread.
		String url = AppConfig.baseUrl + "servlet/getctime?from=sendmsg&token="
				+ OpenUdidManager.getOpenUdid();

		DocinRemoteHelper.loadBitmapAsync(url, new app.image.BitmapCallback() {

			@Override
			public void onResult(Bitmap bitmap) {
				// 发送消息
				Message msg = Message.obtain();
				msg.what = FINISH_GET_IMGVERIFICATIONCODE;
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}

			@Override
			public void onStart() {
				// 发送消息
				Message msg = Message.obtain();
				msg.what = ERROR_GET_IMGVERIFICATIONCODE;
				handler.sendMessage(msg);

			}
		});
	}
	
	/**
	 * 跳转到微信应用市场去下载
	 */
	private void goToAppMarketDownloadWX() {
		try {
		    // Without an app that handles market: links, startActivity throws
		    // ActivityNotFoundException, and the catch shows a toast instead.
		    Uri uri = Uri.parse("market://details?id=com.tencent.mm");
		    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(goToMarket);
		} catch (Exception e) {
			ToastUtils2.showToast(AppContext.getAppContext(), "手机上没有可用的应用市场，以便安装微信客户端");
		}
	}
	/**
	 * Lets the SDK callbacks and the receiver show toasts from any thread.
	 */
	public void showToastInUIThread(final String message) {
	AppContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils2.showToast(AppContext.getAppContext(), message);
			}
		});
	}

    /**
     * QQ SDK listener. A null or empty JSON response fails at once; otherwise handleLoginResponse
     * reads access_token, expires_in and openid. getString throws when a key is missing, and the
     * catch then reports failure.
     */
    IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(final Object response) {
            if (response == null) {
                dismissProgressDialog();
                showToastInUIThread("登录失败");
                return;
            }
            JSONObject object = (JSONObject) response;
            if (object!=null && object.length() == 0) {
            	dismissProgressDialog();
            	showToastInUIThread("登录失败");
                return;
            }
            handleLoginResponse(object);
        }
        
        protected void handleLoginResponse(JSONObject response){
        	 JSONObject obj = response;
             try {
             	Logger.logWithTag("qqlogin",Thread.currentThread().getName());
                 final String accessToken = obj.getString("access_token");
                 final String expires = obj.getString("expires_in");
                 final String openID = obj.getString("openid");
                 // The token and openid are stored in mTencent only when all three values are
                 // non-empty. loginWithPlatformTwo is called on a pool thread in either case.
                 if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openID)) {
                     mTencent.setAccessToken(accessToken, expires);
                     mTencent.setOpenId(openID);
                 } 
                 ThreadPools.getMainPool().execute(new Runnable(){
                     @Override
                     public void run() {
                         //登陆数睇系统
				         OAuthLoginManager.loginWithPlatformTwo(mContext, accessToken, openID,"","", new OAuthLoginManager.LoginCallback() {
				             @Override
				             public void onResult(final String result) {
				 	            ((Activity)mContext).runOnUiThread(new Runnable() {	
				 							@Override
				 							public void run() {
				 								 // "success" broadcasts login success, closes the
				 								 // dialog, toasts and finishes; any other result
				 								 // closes the dialog and toasts failure.
				 								 if ("success".equals(result)) {
				                                     StatisticsLogger.logEventWithLabel(mContext.getApplicationContext(), "Zhuan_DengLuChengGong", "转_登陆成功_QQ登录成功");
				                                     Intent intent = new Intent(UserLoginBroadcastReceiver.loginAction);
				                                     intent.putExtra(UserLoginBroadcastReceiver.keyExtra, UserLoginBroadcastReceiver.loginSuccessValue);
				                                     mContext.sendBroadcast(intent);
				                                     dismissProgressDialog();
				                                     ToastUtils2.showToast(AppContext.getAppContext(), "登录成功");
				                                     finish();
				                                 } else {
				                                     dismissProgressDialog();
				                                     ToastUtils2.showToast(AppContext.getAppContext(), "登录失败");
				                                 }
				 								
				 							}
				 					});
				 	            }
				                 
				             });
                    	 
                     }
                 });
             } catch (Exception e) {
            	 dismissProgressDialog();
                 showToastInUIThread("登录失败");
             }
        }

        @Override
        public void onError(UiError uiError) {
        	dismissProgressDialog();
            showToastInUIThread("登录失败");
        }

        @Override
        public void onCancel() {
        	dismissProgressDialog();
            showToastInUIThread("登录取消");
        }
    };
	/** Watches incoming SMS for the login code; this screen declares one but never registers it. */
	private static class SmsContent {
	}

	public interface ImageCodeCallback {
		void onImageFailed();

		void onImageLoaded(Bitmap bitmap);
	}
	/**
	 * 微信回调返回
	 */
	public class ThirdLoginReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles only the WeChat action. Any resp_result other than "ERR_OK" clears the
			// dialog, and only user cancel and auth denied get a toast.
			if("com.pelvetor.thirdlogin.weixin.action".equals(intent.getAction())){
				final String resp_result = intent.getStringExtra("resp_result");
	    		if (!TextUtils.equals("ERR_OK", resp_result)){
	    			 //调起微信登陆失败，取消本页loadingView
	    			dismissProgressDialog();
	   	    		 if("ERR_USER_CANCEL".equals(resp_result)){
	   	    			showToastInUIThread("登录取消");
	   	             } else if("ERR_AUTH_DENIED".equals(resp_result)) {
	   	            	 showToastInUIThread("登录被拒绝");
	   	             }
	    		}else{
	    			// On "ERR_OK", resp_code is exchanged through loginWithCode on the
	    			// single-thread pool, and the result is handled on the UI thread the same way
	    			// as in the Weibo path.
	    			final String resp_code = intent.getStringExtra("resp_code");
	    			ThreadPools.getSinglePool().execute(new Runnable() {
					@Override
					public void run() {
						OAuthLoginManager.loginWithCode(mContext, resp_code, new OAuthLoginManager.LoginCallback(){
							@Override
							public void onResult(final String result) {
							    AppContext.runOnUiThread(new Runnable() {	
						 			@Override
						 			public void run() {
						 				if ("success".equals(result)) {
						                    StatisticsLogger.logEventWithLabel(mContext.getApplicationContext(), "Zhuan_DengLuChengGong", "转_登陆成功_QQ登录成功");
						                    Intent intent = new Intent(UserLoginBroadcastReceiver.loginAction);
						                    intent.putExtra(UserLoginBroadcastReceiver.keyExtra, UserLoginBroadcastReceiver.loginSuccessValue);
						                    mContext.sendBroadcast(intent);
						                    dismissProgressDialog();
						                    ToastUtils2.showToast(AppContext.getAppContext(), "登录成功");
						                    finish();
					                    } else {
					                    	dismissProgressDialog();
					                    	ToastUtils2.showToast(AppContext.getAppContext(), "登录失败");
					                    }
						 			}
								 });
							}
						});
					}
					});
					
	    		}
			}
		}
	}

}
