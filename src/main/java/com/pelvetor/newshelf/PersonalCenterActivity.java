/*
 * Shows the user's account page: name, avatar, VIP badge and coin/voucher balance, with entries to
 * recharge, records, VIP purchase, sign-in, contact and settings. onResume reads the login state
 * from UserAccountManager, fills the header and sets the sign and task red dots from the record
 * preferences. It then asks the store API for fresh account data, or shows the balance cached in
 * the user-info preferences when offline. A broadcast receiver passes messages to a Handler that
 * refreshes the dots or the balance when they change elsewhere. Logout, or an entry intent flagged
 * as from-browser or user-info error, runs clearUserData, which stops network and push, moves
 * shelf data to owner -1 on a worker thread, then resets the header on the UI thread.
 */
package com.pelvetor.newshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.charge.ui.PurcharseRecordActivity;
import com.pelvetor.bookshop.charge.ui.PurcharseVipActivity;
import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.bookshop.charge.ui.RechargeRecordActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.xmly.view.CircleImageView;
import com.pelvetor.newshelf.sign.SignActivity;
import com.pelvetor.oauth.activity.LoginActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import app.account.BookShelfService;
import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cloud.CloudSettings;
import app.cover.PageState;
import app.model3.UserProfile;
import app.share.DocinRemoteHelper;
import app.storage.BookDao;

/**
 * Acts as its own click listener: initViews registers this on every clickable view, and onClick
 * tells the views apart by identity.
 */
public class PersonalCenterActivity extends Activity implements View.OnClickListener {
	private ImageView backButton;
	private ImageView settingsButton;

	private ImageView vipBadge;
	private CircleImageView avatarView;
	private ImageView defaultAvatar;
	private TextView userNameText;
	private TextView douDianText;
	private Button logoutButton;

	private RelativeLayout rechargeLayout;
	private RelativeLayout rechargeRecordLayout;
	private RelativeLayout purchaseRecordLayout;
	private RelativeLayout vipLayout;
	private RelativeLayout signLayout;
	private RelativeLayout taskLayout;
	private RelativeLayout contactUsLayout;
	private RelativeLayout settingsLayout;

	private ImageView signRedDot;
	private ImageView taskRedDot;

	/**
	 * Holds SPSignKey and SPTaskKey; false, the default when a key is absent, means the matching
	 * red dot is shown.
	 */
	private SharedPreferences recordPrefs;
	/**
	 * Cache of the last balance text and VIP flag, written by updateBalance and read by
	 * refreshBalanceView when offline or on a gold broadcast.
	 */
	private SharedPreferences userInfoPrefs;
	
	/**
	 * Set in onResume only when logged in; updateLoginView displays it, so it must be assigned
	 * before that call.
	 */
	String userName = "";
	/**
	 * When this is null, updateLoginView shows the default avatar instead of the circle image.
	 */
	Bitmap avatarBitmap;

 	private final int loginRequestCode = 12;
	private final int pendingRequestCode = 22;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it posts its messages to handler.
	 */
	private com.pelvetor.broadcast.UserInfoReceiver broadcastReceiver;
	private com.pelvetor.broadcast.JPushStateReceiver broadcastHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DocinApplication.getInstance().addActivity(this);
		setContentView(R.layout.personal_center);

		// Created before anything can start a logout, since showLogoutDialog shows it and the
		// worker callback in clearUserData dismisses it.
		progressDialog = new com.pelvetor.bookshop.view.LoadingDialog(this, "正在注销，请稍候...");
		initViews();
		
		// Opened before the receiver is registered and before onResume, because the handler and
		// onResume read both without null checks.
		recordPrefs = getSharedPreferences("DocinReaderRecord", Context.MODE_PRIVATE);
		userInfoPrefs = getSharedPreferences("DocinReaderUserInfo", Context.MODE_PRIVATE);
		
		// The receiver gets the handler so its updates are handled on the main thread, where views
		// may be changed.
		broadcastReceiver = new com.pelvetor.broadcast.UserInfoReceiver(handler);
		IntentFilter filter = new IntentFilter(com.pelvetor.broadcast.UserInfoReceiver.ACTION);
		registerReceiver(broadcastReceiver, filter);
		
		broadcastHelper = new com.pelvetor.broadcast.JPushStateReceiver(this,new com.pelvetor.broadcast.JPushStateReceiver.OnStateChangedListener() {
			
			@Override
			public void onStateChanged(String state) {
				// Only the exact string "false" shows the toast; any other state, null included,
				// is ignored.
				if("false".equals(state)){
					Toast.makeText(PersonalCenterActivity.this, "用户在其他设备登录，您已注销，请重新登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		broadcastHelper.register();
		
		// Both extras default to false, so a normal launch clears nothing; if either is true the
		// user is logged out at once and then sent to the login screen.
		if (getIntent() != null) {
			boolean isFromBrowser = getIntent().getBooleanExtra("openin_personalcenter_frombrower", false);
			boolean isUserInfoError = getIntent().getBooleanExtra("openin_personalcenter_userinfo_error", false);
			util.Logger2.log("loginerror", "isFromBrowser: " + isFromBrowser + ", isUserInfoError: " + isUserInfoError);
			if (isFromBrowser || isUserInfoError) {
				clearUserData(isFromBrowser, isUserInfoError);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Re-reads both flags from the preferences instead of the message, the same check
			// onResume makes.
			case com.pelvetor.broadcast.UserInfoReceiver.TYPE_SIGN: {
				boolean hasSingin = recordPrefs.getBoolean("SPSignKey", false);
				boolean hasTask = recordPrefs.getBoolean("SPTaskKey", false);

				if (hasSingin) {
					signRedDot.setVisibility(View.GONE);
				} else {
					signRedDot.setVisibility(View.VISIBLE);
				}

				if (hasTask) {
					taskRedDot.setVisibility(View.GONE);
				} else {
					taskRedDot.setVisibility(View.VISIBLE);
				}
				break;
			}
			case com.pelvetor.broadcast.UserInfoReceiver.TYPE_GOLD: {
				refreshBalanceView();
				break;
			}
			case com.pelvetor.broadcast.UserInfoReceiver.TYPE_DOUDIAN: {
				// The message carries a fresh UserProfile; it is stored in the application first
				// because updateBalance reads it back from there.
				UserProfile type = (UserProfile) msg.getData().getSerializable(com.pelvetor.broadcast.UserInfoReceiver.DOUDIAN_KEY);
				DocinApplication.getInstance().setUserAccountInfo(type);
				updateBalance();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Must run after setContentView, since every lookup expects the personal_center layout.
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		settingsButton = (ImageView) findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(this);
		
		vipBadge = (ImageView) findViewById(R.id.vip_badge);
		avatarView = (CircleImageView) findViewById(R.id.avatar_holder);
		defaultAvatar = (ImageView) findViewById(R.id.avatar_default);
		userNameText = (TextView) findViewById(R.id.user_name);
		douDianText = (TextView) findViewById(R.id.dou_dian);
		logoutButton = (Button) findViewById(R.id.logout_button);
		logoutButton.setOnClickListener(this);

		rechargeLayout = (RelativeLayout) findViewById(R.id.recharge_layout);
		rechargeLayout.setOnClickListener(this);
		rechargeRecordLayout = (RelativeLayout) findViewById(R.id.recharge_record_layout);
		rechargeRecordLayout.setOnClickListener(this);
		purchaseRecordLayout = (RelativeLayout) findViewById(R.id.purchase_record_layout);
		purchaseRecordLayout.setOnClickListener(this);
		vipLayout = (RelativeLayout) findViewById(R.id.vip_layout);
		vipLayout.setOnClickListener(this);
		signLayout = (RelativeLayout) findViewById(R.id.sign_layout);
		signLayout.setOnClickListener(this);
		taskLayout = (RelativeLayout) findViewById(R.id.task_layout);
		taskLayout.setOnClickListener(this);
		contactUsLayout = (RelativeLayout) findViewById(R.id.contact_us_layout);
		contactUsLayout.setOnClickListener(this);
		settingsLayout = (RelativeLayout) findViewById(R.id.settings_layout);
		settingsLayout.setOnClickListener(this);

		signRedDot = (ImageView) findViewById(R.id.sign_reddot);
		taskRedDot = (ImageView) findViewById(R.id.task_reddot);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("个人中心界面");
		MobclickAgent.onResume(this);
		
		UserAccountManager userAccount = new UserAccountManager(PersonalCenterActivity.this);
		
		boolean isLogin = userAccount.isLoggedIn();
		
		if (isLogin) {
			// Both account fields are stored encrypted and decrypted with CloudSettings.desKey
			// before display.
			if ("".equals(CloudSettings.desKey.decrypt(userAccount.userMail))) {
				// 如果用户昵称为空使用用户账号
				userName = CloudSettings.desKey.decrypt(userAccount.userName);
			} else {
				userName = CloudSettings.desKey.decrypt(userAccount.userMail);
			}
			// Looked up by account name and nickname; updateLoginView falls back to the default
			// avatar if this is null.
			avatarBitmap = DocinRemoteHelper.loadCachedBitmap(userAccount.userName, userAccount.userNickname);
		}
		
		// Must follow the assignments above, since it reads userName and avatarBitmap.
		updateLoginView(isLogin);

		boolean hasSingin = recordPrefs.getBoolean("SPSignKey", false);
		boolean hasTask = recordPrefs.getBoolean("SPTaskKey", false);

		if (hasSingin) {
			signRedDot.setVisibility(View.GONE);
		} else {
			signRedDot.setVisibility(View.VISIBLE);
		}

		if (hasTask) {
			taskRedDot.setVisibility(View.GONE);
		} else {
			taskRedDot.setVisibility(View.VISIBLE);
		}
		
		// Runs last so the fetched or cached balance replaces whatever the header showed.
		loadUserInfo();
	}
	
	/**
	 * Reads the profile held by the application. With null, only the badge is hidden and the cache
	 * is left untouched. For example, 120 coins and 5 vouchers give "120豆点/5代金券", which is shown
	 * and also cached.
	 */
	final void updateBalance() {
		UserProfile type = DocinApplication.getInstance().getUserAccountInfo();
		if (type != null && type.isIsvip()) {
			vipBadge.setVisibility(View.VISIBLE);
		} else {
			vipBadge.setVisibility(View.GONE);			
		}
		if (type != null) {
			String douDian = type.getDocin_coin() + "豆点/" + type.getVoucher() + "代金券";
			douDianText.setText(douDian);
			
			SharedPreferences.Editor edit = userInfoPrefs.edit();
			edit.putString("SPUserDouDianKey", douDian);
			edit.putBoolean("SPUserVPNKey", type.isIsvip());
			// commit writes synchronously, so the cache is complete before refreshBalanceView can
			// read it.
			edit.commit();
		}
	}
	
	/**
	 * Shows the values cached by updateBalance; before anything is cached, the badge is hidden and
	 * the balance text is empty.
	 */
	final void refreshBalanceView() {
		if (userInfoPrefs.getBoolean("SPUserVPNKey", false)) {
			vipBadge.setVisibility(View.VISIBLE);
		} else {
			vipBadge.setVisibility(View.GONE);
		}
		douDianText.setText(userInfoPrefs.getString("SPUserDouDianKey", ""));
	}
	
	/**
	 * When logged out, the header shows a placeholder name and the balance, logout button and
	 * badge are hidden.
	 */
	private void updateLoginView(boolean isLogin) {
		if (isLogin) {
			userNameText.setText(userName);
			if (avatarBitmap != null) {
				avatarView.setImageBitmap(avatarBitmap);
				avatarView.setVisibility(View.VISIBLE);
				defaultAvatar.setVisibility(View.GONE);
			} else {
				avatarView.setVisibility(View.GONE);
				defaultAvatar.setVisibility(View.VISIBLE);
			}
			douDianText.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.VISIBLE);
		} else {
			avatarView.setVisibility(View.GONE);
			defaultAvatar.setVisibility(View.VISIBLE);
			userNameText.setText("书香用户");
			douDianText.setVisibility(View.GONE);
			logoutButton.setVisibility(View.GONE);
			vipBadge.setVisibility(View.GONE);
			
			// Clearing the shared profile means a later updateBalance hides the badge and leaves
			// the balance text alone.
			DocinApplication.getInstance().setUserAccountInfo(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人中心界面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DocinApplication.getInstance().removeActivity(this);
		// Pairs with the two registrations in onCreate, so neither receiver outlives this
		// activity.
		unregisterReceiver(broadcastReceiver);
		broadcastHelper.unregister();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the same close helper as the back button instead of the default
			// finish.
			com.pelvetor.bookshop.util.ActivityHelper.closeActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void showLogoutDialog() {
		com.pelvetor.comtools.DialogUtils.showTwoButtonDialog(new com.pelvetor.comtools.DialogUtils.DialogButtonListener() {
			@Override
			public void onOKBtn(android.app.Dialog dialog) {
				dialog.dismiss();
				// Dismissed later by the UI-thread callback that clearUserData posts.
				progressDialog.show();
				clearUserData(false, false);
			}

			@Override
			public void onCancelBtn(android.app.Dialog dialog) {
				dialog.dismiss();
			}
		}, this, "温馨提示", "注销账号后，你将退出此帐号，是否继续？", "注销", "取消");
	}

	com.pelvetor.bookshop.view.LoadingDialog progressDialog = null;

	@SuppressWarnings("deprecation")
	private void clearUserData(final boolean isFromBrowser, final boolean isUserInfoError) {
		CloudSettings.setCloudOpenState(false, this);
		AndroidHttpClient httpClient = DocinApplication.getInstance().httpClient;
		// The shared client may not exist; a failure during shutdown is only printed, so logout
		// goes on.
		if(httpClient != null){
			try {
			   httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
			   e.printStackTrace();
			}
		}
		
		PushAgent.getInstance(this).disable();
		
		com.pelvetor.statistics.StatisticsManager.create(this).reset();
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				// "-1" when no user is logged in, as in the personal tab's logout.
				UserAccountManager account = new UserAccountManager(PersonalCenterActivity.this);
				// userScore is used as the owner id of the books to reassign; if syncUserInfo
				// fails, "-1" is passed and the lookups target rows already owned by -1.
				syncShelfBooks(account.syncUserInfo() ? account.userScore : "-1");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The activity may have closed while the worker ran, so the dismiss is
						// skipped in that case.
						if (!isFinishing()) {
							progressDialog.dismiss();
						}
						updateLoginView(false);
						// Only the forced logouts started from onCreate go on to the login screen;
						// a logout the user confirmed stays on this page.
						if (isFromBrowser || isUserInfoError) {
							Intent intent = new Intent(PersonalCenterActivity.this, LoginActivity.class);
							com.pelvetor.bookshop.util.ActivityHelper.openActivity(intent, PersonalCenterActivity.this);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Hands this user's shelf folders and books over to the logged-out owner (-1), as the
	 * personal tab's logout does. Runs on a worker thread.
	 */
	private void syncShelfBooks(String userId) {
		// Reused for each folder and cleared before each insert, so insertBookData always gets
		// exactly one entry.
		ArrayList<PageState> serverFileBook = new ArrayList<PageState>();
		ArrayList<PageState> loacl = BookDao.getInstance().getFolders(userId);
		BookShelfService shelfSync = new BookShelfService(PersonalCenterActivity.this);
		ArrayList<PageState> localFileBook = new ArrayList<PageState>();
		ArrayList<PageState> upload = new ArrayList<PageState>();
		ArrayList<PageState> localReadRecord = new ArrayList<PageState>();
		// Each folder that holds this user's books lands in one group. With no cloud books, the
		// folder and its books move to owner -1. With local books, a new record is inserted and
		// its timestamp kept. Any other folder is left alone.
		for (PageState bookone : loacl) {
			long booksubid = bookone.getConfigId();
			// Long.valueOf throws NumberFormatException if userId is not numeric; folders without
			// this user's books are skipped.
			boolean checkpart = BookDao.getInstance().hasBookInFolder(Long.valueOf(userId), booksubid);
			if (!checkpart) {
				continue;
			}
			boolean isNeedSyncFile = !BookDao.getInstance().hasCloudBooksInFolder(booksubid);
			boolean hasReadRecord = BookDao.getInstance().hasLocalBooksInFolder(booksubid);
			if (isNeedSyncFile) {
				PageState book = new PageState();
				book.setConfigId(booksubid);
				localFileBook.add(book);
				PageState record = new PageState();
				record.setConfigId(booksubid);
				upload.add(record);
				continue;
			}
			if (hasReadRecord) {
				serverFileBook.clear();
				PageState book = new PageState();
				// The inserted copy has id 0 and owner "-1" and keeps the folder's font family and
				// line spacing.
				book.update(0L, bookone.getFontFamily(), bookone.getLineSpacing(), "-1", "");
				serverFileBook.add(book);
				long timestamp = shelfSync.insertBookData(serverFileBook);
				PageState record = new PageState();
				record.setConfigId(booksubid);
				// The timestamp from insertBookData travels in the lineSpacing field, cast to
				// float, for updateFolderUserAndId to use.
				record.setLineSpacing((float) timestamp);
				localReadRecord.add(record);
			}
		}
		// The bulk updates run only after the loop, and only for groups that are not empty.
		if (localFileBook.size() != 0) {
			BookDao.getInstance().updateFolderUserIds(localFileBook, -1L);
		}
		if (upload.size() != 0) {
			BookDao.getInstance().updateBookUserByFolders(upload, -1L);
		}

		if (localReadRecord.size() != 0) {
			BookDao.getInstance().updateFolderUserAndId(localReadRecord, -1L);
		}

		// Gathers the user's local and downloaded books filtered by "0" and moves them all to
		// owner "-1" in one call.
		ArrayList<BookMetaInfo> update = BookDao.getInstance().getLocalBooks("0", userId, "", false);
		ArrayList<BookMetaInfo> recover = BookDao.getInstance().getDownloadBooks("0", userId, "");
		// The BookDao calls from here on assume "0" and "-1" as the flag values used above.
		update.addAll(recover);
		if (update.size() != 0) {
			BookDao.getInstance().updateUserIdByBooks(update, "-1");
		}
	}

	@Override
	public void onClick(View view) {
		// Back and the settings icon return early; the settings icon opens with the reverse
		// transition, unlike the settings row.
		if (view == backButton) {
			com.pelvetor.bookshop.util.ActivityHelper.closeActivity(this);
			return;
		} else if (view == settingsButton) {
			Intent intent = new Intent(this, DocinReaderSettingActivity.class);
			com.pelvetor.bookshop.util.ActivityHelper.openActivityReverse(intent,this);
			return;
		}
		
		if (view == rechargeLayout) {
			app.statistics.AnalyticsEvents.onEvent(PersonalCenterActivity.this, "Y_Bookshop_Recharge", "个人中心充值点击");
			Intent intent = new Intent(this, RechargeListActivity.class);
			com.pelvetor.bookshop.util.ActivityHelper.openActivity(intent,this);
		} else if (view == rechargeRecordLayout) {
			UserAccountManager userAccount = new UserAccountManager(PersonalCenterActivity.this);
			if(userAccount.isLoggedIn()){
				app.statistics.AnalyticsEvents.onEvent(PersonalCenterActivity.this, "Y_Personal_Center", "充值记录点击");
				Intent intent = new Intent(this, RechargeRecordActivity.class);
				com.pelvetor.bookshop.util.ActivityHelper.openActivity(intent,this);
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				com.pelvetor.bookshop.util.ActivityHelper.openActivity(intent,this);
			}
		} else if (view == purchaseRecordLayout) {
			UserAccountManager userAccount = new UserAccountManager(PersonalCenterActivity.this);
			if(userAccount.isLoggedIn()){
				app.statistics.AnalyticsEvents.onEvent(PersonalCenterActivity.this, "Y_Personal_Center", "已购记录点击");
				Intent intent = new Intent(this, PurcharseRecordActivity.class);
				com.pelvetor.bookshop.util.ActivityHelper.openActivity(intent,this);
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				com.pelvetor.bookshop.util.ActivityHelper.openActivity(intent,this);
			}
		} else if (view == vipLayout) {
			UserAccountManager userAccount = new UserAccountManager(PersonalCenterActivity.this);
			if(userAccount.isLoggedIn()){
				app.statistics.AnalyticsEvents.onEvent(PersonalCenterActivity.this, "Y_Personal_Center", "获得VIP权限点击");
				Intent intent = new Intent(this, PurcharseVipActivity.class);
				com.pelvetor.bookshop.util.ActivityHelper.openActivity(intent,this);
			}else {
				Intent intent = new Intent(this, LoginActivity.class);
				com.pelvetor.bookshop.util.ActivityHelper.openActivity(intent,this);
			}
		} else if (view == signLayout) {
			// Marked done before SignActivity opens, so onResume hides the sign red dot when the
			// user comes back.
			saveBooleanPref("SPSignKey", true);
			app.statistics.AnalyticsEvents.onEvent(PersonalCenterActivity.this, "Y_Bookshop_SignIn", "个人中心签到点击");
			Intent intent = new Intent(this, SignActivity.class);
			com.pelvetor.bookshop.util.ActivityHelper.openActivity(intent,this);
		} else if (view == taskLayout) {
			// the task entry has no action
		} else if (view == contactUsLayout) {
			Intent intent = new Intent(this, ContactUsActivity.class);
			com.pelvetor.bookshop.util.ActivityHelper.openActivity(intent,this);
		} else if (view == settingsLayout) {
			Intent intent = new Intent(this, DocinReaderSettingActivity.class);
			com.pelvetor.bookshop.util.ActivityHelper.openActivity(intent,this);
		} else if (view == logoutButton) {
			// Logging out needs the user to confirm in a dialog; nothing is cleared here.
			MobclickAgent.onEvent(this, "Nevent_Setting_Exit");
			showLogoutDialog();
		}
	}
	
	// 保存签到，任务操作状态文件
	private void saveBooleanPref(String key, boolean value) {
		try {
			SharedPreferences.Editor editor = recordPrefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When online and logged in, requests account info and, on success, updates the balance on the
	 * UI thread. Errors are ignored and the header is left as it was. When offline, shows the
	 * cached values. When online but logged out, does nothing.
	 */
	public void loadUserInfo() {
		if (DocinApplication.getInstance().networkAvailable) {
			UserAccountManager userAccount = new UserAccountManager(PersonalCenterActivity.this);
			if(userAccount.isLoggedIn()){
				BookStoreApi.getInstance().loadAccountInfo(new Callback2.SummaryCallback() {

					@Override
					public void onFinish(UserProfile userProfile) {
						// The callback's thread is not assumed; views are touched only through
						// runOnUiThread, and updateBalance reads the application's profile rather
						// than this argument.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateBalance();
							}
						});
					}

					@Override
					public void onError(String errorMessage) {
					}
				}, userAccount.userAddress);
			}
		} else {
			// 缓存
			refreshBalanceView();
		}
	}
}
