/*
 * Settings screen: findView wires each row to the single onClick handler, which compares the
 * clicked view against the stored fields to pick an action. The push switch enables or disables
 * the push agent and saves its state in preferences, and findView reads that state back on the
 * next launch. onResume refreshes the plugin marker and registers the update manager; onPause
 * unregisters it. Clearing the cache shows a progress dialog, deletes files and preferences on a
 * worker thread, then dismisses the dialog on the UI thread. Feedback first requests the camera
 * permission, then opens the feedback screen with device and account details attached.
 */
package com.pelvetor.newshelf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.pelvetor.app.update.AppUpdateManager;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.view.NormalProgressDialog1;
import com.pelvetor.cloud.account.CloudAccount;
import util.AppContext;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.OpenUdidManager;
import com.pelvetor.comtools.PrefUtils;
import app.util.SettingsStore;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.DocinSwipeBackAcitvity;
import com.pelvetor.newshelf.data.ShelfFileCache;
import com.pelvetor.newshelf.plugin.DocinPluginActivity;
import com.pelvetor.newshelf.plugin.PluginPaths;
import com.pelvetor.newshelf.setting.SettingAboutUsActivity;
import com.pelvetor.newshelf.setting.SettingGradeActivity;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.push.PushTokenStore;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.List;

import net.simonvt.messagebar.MessageBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick method serves every clickable row set up in findView.
 */
public class DocinReaderSettingActivity extends DocinSwipeBackAcitvity implements View.OnClickListener{

	private ImageView mBackFromSetting;				//返回按钮
	private RelativeLayout shareAccount;			//分享账号设置的按钮
	/**
	 * Opens the shop settings screen when a session can be refreshed, otherwise the login screen.
	 */
	private RelativeLayout bookshopSetting;			
	private RelativeLayout feedback;				//意见反馈的按钮
	private RelativeLayout evaluate;				//给个评价的按钮
	private TextView versionCheck;					//版本更新
	private RelativeLayout aboutDocinReader;		//关于我们的按钮
	private RelativeLayout plugin;					//插件管理
	private RelativeLayout clearCache;				//清除缓存
	
	/**
	 * Marker icon that onResume shows only while the plugin flag in the settings store is off.
	 */
	private ImageView bt_docinsetting_plugin_done;
	
	private CheckBox mPushCheckBox;				//打开和关闭推送的按钮
	private TextView versionName;					//显示客户端的版本号
	/**
	 * Shared store taken from the application object; onResume reads the plugin flag from it.
	 */
	private SettingsStore mDocinWorkRecordSpUtil;
	MessageBar mMessageBar;
	/**
	 * Shown while the cache-clearing thread runs, and dismissed from the UI thread when it
	 * finishes.
	 */
	NormalProgressDialog1 loadingDialog = null;
	private AppUpdateManager mAppUpdateManager;

	/**
	 * Blocks a second feedback request while one is pending; handlerFeedback sets it, and a
	 * permission denial or the end of openOrGet clears it.
	 */
	private boolean isGetting = false;

	private String cameraMsg = "";

	/**
	 * Bound to the main looper, so runnables posted from callbacks on other threads can update the
	 * UI.
	 */
	private Handler feedBackHandler = new Handler(Looper.getMainLooper());

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to the application's activity list; onDestroy removes it again.
		DocinApplication.getInstance().addActivity(this);
		Logger.log("task", "DocinReaderSettingActivity taskid:=" + getTaskId());
		setContentView(R.layout.activity_docin_setting);
		mMessageBar = new MessageBar(this);
		mDocinWorkRecordSpUtil = DocinApplication.getInstance().getDocinWorkRecordSpUtil();
		
        // Created here so that confirming the cache dialog always finds a dialog it can show.
        if (loadingDialog == null) {
      		loadingDialog = new NormalProgressDialog1(this, "清除中，请稍候...");
        }
		
        // Must run after setContentView, because the lookups search the inflated layout.
        findView();
	
	}

	private void findView() {
		
		versionName = (TextView)findViewById(R.id.tv_docinsetting_version_name);
		
		String sVersionName = Logger.getVersionName(DocinApplication.getInstance());
		// An empty version name shows a fixed label instead of a blank field.
		if(!TextUtils.isEmpty(sVersionName)){
			versionName.setText(""+sVersionName);
		}else{
			versionName.setText("已经是最新版本");
		}
		
		versionCheck = (TextView)findViewById(R.id.tv_docinsetting_version_check);
		versionCheck.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		versionCheck.setOnClickListener(this);
		
		mPushCheckBox = (CheckBox)findViewById(R.id.cb_docinsetting_push_switch);
		// The stored flag defaults to true, so on a fresh install the switch starts checked and
		// push counts as on.
		if(PrefUtils.getBooleanDefaultTrue(this, "DocinSwitchStateRecord", "UmengPush")){
			mPushCheckBox.setChecked(true);
		}else{
			mPushCheckBox.setChecked(false);
		}
		mPushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			@Instrumented
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VdsAgent.onCheckedChanged(this, buttonView, isChecked);
				if (isChecked) {
					PushAgent.getInstance(DocinReaderSettingActivity.this).enable(); //打开推送
					// When push is turned back on, the current registration id is saved again.
					PushTokenStore.saveDeviceToken(UmengRegistrar.getRegistrationId(DocinReaderSettingActivity.this));
				} else {
					PushAgent.getInstance(DocinReaderSettingActivity.this).disable(); //关闭推送
				}
				
				// Same preference file and key that findView reads, so the switch shows the last
				// choice the next time the screen opens.
				PrefUtils.saveBoolean(DocinReaderSettingActivity.this,"DocinSwitchStateRecord", "UmengPush", isChecked);
			}
		});
		
		mBackFromSetting = (ImageView)findViewById(R.id.bt_docinsetting_back);
		mBackFromSetting.setOnClickListener(this);
		
		shareAccount = (RelativeLayout)findViewById(R.id.rl_docinsetting_shareaccount);
		shareAccount.setOnClickListener(this);

		
		feedback = (RelativeLayout)findViewById(R.id.rl_docinsetting_feedback);
		feedback.setOnClickListener(this);
		
		
		evaluate = (RelativeLayout)findViewById(R.id.rl_docinsetting_evaluate);
		evaluate.setOnClickListener(this);
		
		
		aboutDocinReader = (RelativeLayout)findViewById(R.id.rl_docinsetting_aboutdocinreader);
		aboutDocinReader.setOnClickListener(this);
		
		plugin = (RelativeLayout)findViewById(R.id.rl_docinsetting_plugin);
		plugin.setOnClickListener(this);
		
		bt_docinsetting_plugin_done = (ImageView)findViewById(R.id.bt_docinsetting_plugin_done);
		clearCache = (RelativeLayout)findViewById(R.id.rl_docinsetting_cache);
		clearCache.setOnClickListener(this);
		
		bookshopSetting = (RelativeLayout)findViewById(R.id.rl_docinsetting_bookshopsetting);
		bookshopSetting.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("");
		MobclickAgent.onResume(this);
		
		// Checked on every resume, so coming back from the plugin screen updates the marker.
		if(mDocinWorkRecordSpUtil.isPluginEnabled()){
			bt_docinsetting_plugin_done.setVisibility(View.GONE);
		}else{
			bt_docinsetting_plugin_done.setVisibility(View.VISIBLE);
		}
		// Created on the first resume and reused; each register here is paired with the unregister
		// in onPause.
		if(mAppUpdateManager==null){
			mAppUpdateManager=new AppUpdateManager(this);
		}
		mAppUpdateManager.register();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("");
		MobclickAgent.onPause(this);
		mAppUpdateManager.unregister();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DocinApplication.getInstance().removeActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 对返回键进行监听
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back key uses the same slide-out finish as the back button, and returning true stops
			// the default handling.
			ActivityTransition.finishSlideOutAlt(this);

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		
		// 返回按钮
		if(v == mBackFromSetting){
			ActivityTransition.finishSlideOutAlt(this);
		}
		
		// 点击版本号，检查更新
		else if (v == versionCheck) {
			// Clears any listener left from an earlier check before starting a check the user
			// asked for.
			mAppUpdateManager.setListener(null);

			mAppUpdateManager.checkUpdate(true, null);
		}

		// 分享账号设置界面跳转
		else if (v == shareAccount) {
			MobclickAgent.onEvent(DocinReaderSettingActivity.this,"Nevent_Setting_ShareSetting");
			ActivityTransition.startSlideInAlt(new Intent(this,ShareAccountSettingActivity.class), this);
		}

		// 意见反馈
		else if(v == feedback){
			MobclickAgent.onEvent(DocinReaderSettingActivity.this, "Nevent_Setting_Feedback");
			handlerFeedback();
		}
		
		// 去评分
		else if(v == evaluate){
			MobclickAgent.onEvent(DocinReaderSettingActivity.this,"Nevent_Setting_RateMe");
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="+this.getPackageName()));
				startActivity(intent);
			} catch (Exception e) {
				// Reached when startActivity throws, for example when no app handles the market
				// scheme, and opens the in-app rating screen instead.
				ActivityTransition.startSlideInAlt(new Intent(this,SettingGradeActivity.class), this);
			}
			
		}
		
		// 关于我们
		else if(v == aboutDocinReader){
			MobclickAgent.onEvent(DocinReaderSettingActivity.this,"Nevent_Setting_About");
			ActivityTransition.startSlideInAlt(new Intent(this,SettingAboutUsActivity.class), this);
		}
		
		// 插件管理
		else if(v == plugin){
			MobclickAgent.onEvent(DocinReaderSettingActivity.this,"Nevent_Setting_Plugin");
			ActivityTransition.startSlideInAlt(new Intent(this,DocinPluginActivity.class), this);
		}
		
		// 清除缓存
		else if(v == clearCache){
			MobclickAgent.onEvent(DocinReaderSettingActivity.this,"Nevent_Setting_CacheSetting");
			showDeleteCacheWindow();
		}
		
		//书城设置，未登录则进入登录页
		else if(v == bookshopSetting){
			Intent bookshopSetting;
			// A successful session refresh leads to shop settings; otherwise the login screen
			// opens.
			if (new CloudAccount(this).refreshSession()) {
				bookshopSetting = new Intent(this,
						DocinBookShopSettingActivity.class);
			} else {
				bookshopSetting = new Intent(this,
						LoginActivity.class);
			}
			ActivityTransition.startSlideInAlt(bookshopSetting, this);
		}
		
	}
	
	private void showDeleteCacheWindow(){
		DialogUtils.DialogButtonListener listener = new DialogUtils.DialogButtonListener() {
			
			@Override
			public void onOKBtn(Dialog dialog) {
				dialog.dismiss();
				// Shown on the UI thread before the worker thread starts, so the user sees
				// progress while the files are deleted.
				loadingDialog.show();
				new Thread() {
					@Override
					public void run() {
						ImageLoader.getInstance().clearDiscCache();	//清除图片的磁盘缓存
			        	  
			        	  //清除Docin/bookreader/cache的缓存
			        	  String bookreaderCachePath = Environment.getExternalStorageDirectory().getPath()+"/Docin/bookreader/cache";
			     		  PluginPaths.deleteRecursively(new File(bookreaderCachePath));   
			        	  
			        	  //清除Docin/bookshelf/cache/covers的缓存
			        	  String bookreaderCoverCachePath = Environment.getExternalStorageDirectory().getPath()+"/Docin/bookshelf/cache/covers";
			     		  PluginPaths.deleteRecursively(new File(bookreaderCoverCachePath));  
			        	  
			        	  //清除Docin/crash的缓存
			        	  String bookreaderCrashCachePath = Environment.getExternalStorageDirectory().getPath()+"/Docin/crash";
			     		  PluginPaths.deleteRecursively(new File(bookreaderCrashCachePath));  
				      
					  // Wipes every entry in the preview-progress preference file; commit writes
					  // synchronously, which is acceptable here because this runs off the UI
					  // thread.
					  SharedPreferences.Editor preViewEditor = getSharedPreferences("mSavePreViewProgress",MODE_PRIVATE).edit();
					  preViewEditor.clear();
					  preViewEditor.commit();
						ShelfFileCache.getInstance().clearShelfCache();
						ShelfFileCache.clearAllCaches();
						// Dialogs must be touched on the UI thread, so the dismissal is posted
						// back; the isShowing check skips a dialog that is already gone.
						runOnUiThread(new Runnable() {
							
							@Override public void run() {
								//关闭对话框并提示
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
									showToastInMainThread("");
								}
							}
						});
					}
				}.start();
			}
			
			@Override
			public void onCancelBtn(Dialog dialog) {
				dialog.dismiss();
			}
		};
		
		DialogUtils.showTwoButtonDialog(listener, DocinReaderSettingActivity.this, "", "", "", "");
	}
	
	/**
	 * Posts through runOnUiThread so callers on any thread can show a toast.
	 */
	public void showToastInMainThread(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils2.showToast(DocinReaderSettingActivity.this.getApplicationContext(), text);
			}
		});
	}

	private void handlerFeedback(){
		// A tap while a request is pending does nothing until the flag is cleared.
		if(!isGetting){
			isGetting = true;
			com.mylhyl.acp.AcpListener permission = new com.mylhyl.acp.AcpListener() {
				@Override
				public void onGranted() {
					// Opens the feedback screen only once the camera permission is granted.
					openOrGet(true);
				}

				@Override
				public void onDenied(List<String> deniedPermissions) {
					isGetting = false;
				}
			};

			// Denial and rationale texts come from string resources with cameraMsg inserted
			// through String.format.
			com.mylhyl.acp.AcpOptions.Builder permissionItem = new com.mylhyl.acp.AcpOptions.Builder()
					.setPermissions(new String[]{Manifest.permission.CAMERA})
					.setDeniedMessage(String.format(getResources().getString(R.string.request_permission_denied_message),cameraMsg))
					.setDeniedCloseBtn("")
					.setDeniedSettingBtn("")
					.setRationalMessage(String.format(getResources().getString(R.string.request_permission_rational_message),cameraMsg))
					.setRationalBtn("");
			com.mylhyl.acp.Acp.getInstance(this).request(permissionItem.build(),permission);
		}

	}
	private void openOrGet(boolean b){
		if (b){
			// Each field starts with a default and is replaced only when its source returns a
			// non-empty value.
			JSONObject data = new JSONObject();
			try {
				String uid = "";
				String openUDID = "";
				String channel = "";
				String cpu = "unknown";
				// The uid comes from the application if set; otherwise it is the session token
				// when a refresh succeeds; otherwise it stays empty.
				if (!TextUtils.isEmpty(DocinApplication.getInstance().uid)) {
					uid = DocinApplication.getInstance().uid;
				} else {
					CloudAccount cloudAccount = new CloudAccount(this);
					if (cloudAccount.refreshSession()) {
						uid = cloudAccount.sessionToken;
					}
				}
				if (!TextUtils.isEmpty(OpenUdidManager.getOpenUdid())){
					openUDID = OpenUdidManager.getOpenUdid();
				}
				if (!TextUtils.isEmpty(AnalyticsConfig.getChannel(AppContext.getAppContext()))){
					channel = AnalyticsConfig.getChannel(AppContext.getAppContext());
				}
				if (!TextUtils.isEmpty(AppUtils.getCpuAbi())){
					cpu = AppUtils.getCpuAbi();
				}
				data.put("uid", uid);
				data.put("openUDID", openUDID);
				data.put("cpu", cpu);
				data.put("channel", channel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The extra info is set before the feedback screen opens so that screen receives it.
			FeedbackAPI.setAppExtInfo(data);
			FeedbackAPI.openFeedbackActivity();
		}else{
			FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
				@Override
				public void onSuccess(final int i) {
					feedBackHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils2.showToast(AppContext.getAppContext(),""+i);
							isGetting = false;
						}
					});
				}

				@Override
				public void onError(int i, String s) {

				}
			});
		}
		// Reset after the feedback screen is launched so a later tap can start a new request.
		isGetting = false;

	}

}
