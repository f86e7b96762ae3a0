/*
 * Registration screen. The user enters an email, a username, a password and its confirmation, and
 * pressing register shows a cancelable progress dialog, then runs RegisterNow. RegisterNow checks
 * the fields locally in a fixed order. On the first failure it dismisses the dialog, shows a
 * MessageBar message and focuses the field at fault. When every check passes, a worker thread
 * checks the network and calls CloudUserControler.toRegUser, whose callbacks dismiss the dialog
 * and report the outcome. On success the credentials are DES-encrypted and used to fetch profile
 * data through LoginTools, and the screen finishes.
 */
package com.pelvetor.oauth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvetor.bookshop.view.Bookshop_ProgressDialog_Hint;
import com.pelvetor.cloud.CloudLoginGuide;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.bean.CloudNetWorkListener;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.login.LoginService;
import com.pelvetor.oauth.tools.LoginTools;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import net.simonvt.messagebar.MessageBar;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends Activity implements View.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * Shown in onClick before RegisterNow runs, and dismissed by every validation failure and
	 * every registration callback. Cancelling it calls onCancel, which finishes the activity.
	 */
	private Bookshop_ProgressDialog_Hint progressDialog = null;

	private MessageBar mMessageBar;
	EditText EtEmail, EtUserName, EtPassword, EtPasswordConfirm;
	Button BtnRegister;
	ImageView BtnReturn;
	/**
	 * Intent actions compared by close() against the launching intent's action. This one sends the
	 * user back to LoginActivity; FromUserSetting just finishes with a slide-out animation.
	 */
	public static String FromLogin = "com.pelvetor.oauth.activity.LoginActivity";
	public static String FromUserSetting = "com.pelvetor.newshelf.UserSettingActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the application's activity list holds this
		// screen only while it is alive.
		DocinApplication.getInstance().addActivity(this);
		MM.sysout("ActivityRegister taskid:=" + getTaskId());
		setContentView(R.layout.activity_register);
		mMessageBar = new MessageBar(this);
		progressDialog = new Bookshop_ProgressDialog_Hint(ActivityRegister.this, "正在注册，请稍候...");
		initView();
	}

	@Override
	protected void onDestroy() {
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private void initView() {
		EtEmail = (EditText) findViewById(R.id.edtEmail);
		((View) EtEmail.getParent()).setVisibility(View.VISIBLE);
		EtUserName = (EditText) findViewById(R.id.edtUserName);
		EtPassword = (EditText) findViewById(R.id.edtPassword);
		EtPasswordConfirm = (EditText) findViewById(R.id.edtPasswordConfirm);

		BtnRegister = (Button) findViewById(R.id.btnRegister);
		BtnRegister.setOnClickListener(this);
		BtnReturn = (ImageView) findViewById(R.id.register_btn_back);
		BtnReturn.setOnClickListener(this);
	}

	/**
	 * The order of checks decides which message the user sees, because only the first failing
	 * check reports. For example, the username "ab cd" fails the space check before the length or
	 * format checks run. The username is trimmed before checking but the password is not, and the
	 * password's space check comes after isPassword.
	 */
	protected void RegisterNow() {
		final String userName = EtUserName.getText().toString().trim();
		final String passWord = EtPassword.getText().toString();
		final String passwordConfirm = EtPasswordConfirm.getText().toString();
		final String email = EtEmail.getText().toString();
		if (!CloudLoginGuide.isEmail(email)) {
			progressDialog.dismiss();
			mMessageBar.show(getResources().getString(R.string.err_msg_reg_check_email), "Button", R.drawable.ic_messagebar_undo, null);
			EtEmail.requestFocus();
		} else if (userName.contains(" ")) {
			progressDialog.dismiss();
			mMessageBar.show(getResources().getString(R.string.err_msg_reg_check_username_blank), "Button", R.drawable.ic_messagebar_undo, null);
			EtUserName.requestFocus();
		} else if (userName.length()>20) {
			progressDialog.dismiss();
			mMessageBar.show(getResources().getString(R.string.err_msg_reg_check_username_short), "Button", R.drawable.ic_messagebar_undo, null);
			EtUserName.requestFocus();
		} else if (!CloudLoginGuide.isUsername(userName)) {
			progressDialog.dismiss();
			mMessageBar.show(getResources().getString(R.string.err_msg_reg_check_username), "Button", R.drawable.ic_messagebar_undo, null);
			EtUserName.requestFocus();
		} else if (!passWord.equals(passwordConfirm)) {
			progressDialog.dismiss();
			mMessageBar.show(getResources().getString(R.string.err_msg_reg_check_password), "Button", R.drawable.ic_messagebar_undo, null);
			EtPassword.requestFocus();
		} else if (!CloudLoginGuide.isPassword(passWord)) {
			progressDialog.dismiss();
			mMessageBar.show(getResources().getString(R.string.err_msg_reg_check_password_invalid), "Button", R.drawable.ic_messagebar_undo, null);
			EtPassword.requestFocus();
		} else if (passWord.contains(" ")) {
			progressDialog.dismiss();
			mMessageBar.show(getResources().getString(R.string.err_msg_reg_check_password_blank), "Button", R.drawable.ic_messagebar_undo, null);
			EtPassword.requestFocus();
		} else if (passWord.length() < 6 || passWord.length() > 16) {
			progressDialog.dismiss();
			mMessageBar.show(getResources().getString(R.string.err_msg_reg_check_password_short), "Button", R.drawable.ic_messagebar_undo, null);
			EtPassword.requestFocus();
		} else {
			// The network check and the registration call run off the UI thread. The dialog and
			// MessageBar work inside is posted back with runOnUiThread.
			new Thread(new Runnable() {
				public void run() {
					// A network state of 0 takes the network-error branch; any other value goes
					// ahead with registration.
					if (CloudTools.getNetWorkState(ActivityRegister.this) != 0) {
						CloudUserControler userControler = new CloudUserControler(ActivityRegister.this);
						userControler.toRegUser(userName, passWord, email, new CloudNetWorkListener.CloudUserRegisterListener() {

							@Override
							public void onUserNameError() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										progressDialog.dismiss();
										mMessageBar.show(getResources().getString(R.string.err_msg_reg_fail_username), "Button",
												R.drawable.ic_messagebar_undo, null);
									}
								});
							}

							@Override
							public void onSuccess(JSONObject jsonObject) {
								// Reads the UMENG_CHANNEL manifest meta-data. If the application
								// info lookup throws, the channel stays the empty string and the
								// analytics event below is skipped.
								PackageManager packageManager = getPackageManager();
								ApplicationInfo info = null;
								try {
									info = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
								} catch (PackageManager.NameNotFoundException e1) {
									e1.printStackTrace();
								}
								String umeng_channel = "";
								if (info != null) {
									umeng_channel = info.metaData.getString("UMENG_CHANNEL");
								}
								// 华硕渠道
								if ("asus".equals(umeng_channel)) {
									PackageInfo packInfo = null;
									try {
										packInfo = packageManager.getPackageInfo(getPackageName(), 0);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									// The version stays "UNKNOW" when package info can't be read;
									// otherwise it is the versionName sent with the registration
									// event.
									String version = "UNKNOW";
									if (packInfo != null) {
										version = packInfo.versionName;
									}
									MobclickAgent.onEvent(ActivityRegister.this, "Event_AsusRegister", version);
								}

								// 用户注册成功，登陆用户
								String userName = CloudTools.des.encrypt(EtUserName.getText().toString().trim());
								String pwd = CloudTools.des.encrypt(EtPassword.getText().toString().trim());
								
								// Passing "1" as loginFrom also sets the application-wide channel
								// inside getUserInfoFromService. An empty reply, including one the
								// server sent as "offline", skips all profile caching.
								String getInfoResult = LoginTools.getUserInfoFromService(userName, pwd, "1");
								if (getInfoResult.length() != 0) {
									try {
										JSONObject result = new JSONObject(getInfoResult);
										Bitmap bitmap = LoginTools.getBitMap(userName, pwd);
										// The profile work happens only when no avatar file is
										// cached for this encrypted pair. If one already exists,
										// the uid, the avatar download and saveLoginState are all
										// skipped.
										if (bitmap == null) {
											// 当头像不存在的时候，将图片进行存储
											if (!StringUtils.isEmpty(result.optString("uid"))) {
												DocinApplication.getInstance().uid = result.optString("uid");
											}
											String url = result.optString("photo");
											String nickName = result.optString("nickname");
											Bitmap bm = LoginTools.loadImageFromUrl(url);
											LoginTools.setBitMap(userName, pwd, bm);
											LoginService.saveLoginState(ActivityRegister.this, userName,pwd,nickName);
										}
										// Dismissed here after the profile work, and again inside
										// the posted runnable below.
										progressDialog.dismiss();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// The success message is posted to the UI thread, while finish and
								// the slide-out transition are called right after, without waiting
								// for it.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										progressDialog.dismiss();
										mMessageBar.show("注册成功", "Button", R.drawable.ic_messagebar_undo, null);
									}
								});
								ActivityRegister.this.finish();
								ActivityRegister.this.overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
							}

							@Override
							public void onError() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										progressDialog.dismiss();
										mMessageBar.show("错误！", "Button", R.drawable.ic_messagebar_undo, null);
									}
								});

							}

							@Override
							public void onEmailError() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										progressDialog.dismiss();
										mMessageBar.show("email重复！", "Button", R.drawable.ic_messagebar_undo, null);
									}
								});

							}
						});
					} else {
						// 网络错误
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.dismiss();
								mMessageBar.show(getResources().getString(R.string.err_msg_fail_server_error_forreg), "Button",
										R.drawable.ic_messagebar_undo, null);
							}
						});
					}
				}
			}).start();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * The back key is always consumed and handed to close(). Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			f = true;
		} else
			f = super.onKeyDown(keyCode, event);

		return f;
	}

	/**
	 * Chooses the exit path from the launching intent's action. If the action matches neither
	 * constant, nothing happens and the screen stays open.
	 */
	private void close() {
		String action = getIntent().getAction();
		if (action.equals(FromLogin)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.zoom_right_in, R.anim.zoom_right_out);
		} else if (action.equals(FromUserSetting)) {
			finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
		}
	}

	// 隐藏软键盘
	private void hideInputMethodKeyBoard() {
		// peekDecorView does not create the decor view, so the null check and the window-token
		// check skip hiding the keyboard when the window isn't attached yet.
		View v = getWindow().peekDecorView();
		if (null != v && v.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Compares references against the views stored by initView, so only those two views
		// trigger anything.
		if (v == BtnReturn) {
			close();
		} else if (v == BtnRegister) {
			hideInputMethodKeyBoard();
			// The dialog must be visible before RegisterNow, because each validation branch
			// dismisses it. Making it cancelable lets the user back out through onCancel.
			progressDialog.show();
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			RegisterNow();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog closes the whole screen.
		finish();
	}

}
