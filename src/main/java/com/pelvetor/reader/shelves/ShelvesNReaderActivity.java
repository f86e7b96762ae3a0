/*
 * Hosts two embedded screens, a bookshelf and the book reader, in one ViewFlipper and switches
 * between them in response to intents. The registered receiver, VIEW intents in onNewIntent, the
 * Back key, the quit dialog and the splash hand-off in onResume all go through switchActivity.
 * switchActivity starts the child under a fixed id through the LocalActivityManager, adds that
 * child's decor view to the flipper and flips to it. onKeyDown reads the current id back to decide
 * what Back does.
 */
package com.pelvetor.reader.shelves;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.pelvetor.android.fbreader.FBReader;
import com.pelvetor.fbreader.fbreader.FBReaderApp;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.ui.android.R;
import com.pelvetor.zlibrary.ui.android.library.ZLAndroidApplication;
import com.gardanex.hpad.ireader.tts.TTSPlayer;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

public class ShelvesNReaderActivity extends ActivityGroup {
	static final int FLAG_HARDWARE_ACCELERATED = 0x01000000;
	
	// 相关的action
	public static final String ACTION_FBREADER = "com.pelvetor.reader.shelves.ACTION_FBREADER";
	public static final String ACTION_OTHER2SHELVES = "com.pelvetor.reader.shelves.ACTION_OTHER2SHELVES";
	public static final String ACTION_SHELVES = "com.pelvetor.reader.shelves.ACTION_SHELVES";
	public static final String ACTION_FINISH = "com.pelvetor.reader.shelves.ACTION_FINISH";
	/**
	 * Optional extra key on an ACTION_FBREADER intent; its string value becomes the action of the
	 * intent that starts FBReader.
	 */
	public static final String ACTION = "SNRaction";
	public static final String ACTION_Bright = "com.pelvetor.reader.shelves.Bright";
	/**
	 * Set to true only by the fallback branch of switchActivity, which first opens the shelves;
	 * nothing in this class resets it.
	 */
	public static boolean isShelvesRunning = false;

	private ViewFlipper container;

	/**
	 * Forwards every broadcast to switchActivity; it receives only the four actions registered in
	 * onCreate and is unregistered in onDestroy.
	 */
	BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switchActivity(intent);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT > 11) {
			getWindow().setFlags(FLAG_HARDWARE_ACCELERATED,
					FLAG_HARDWARE_ACCELERATED);
		}
		setContentView(R.layout.main_snr);
		container = (ViewFlipper) this.findViewById(R.id.container);
		container.setAnimateFirstView(false);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FBREADER);
		filter.addAction(ACTION_SHELVES);
		filter.addAction(ACTION_FINISH);
		filter.addAction(ACTION_OTHER2SHELVES);
		registerReceiver(br, filter);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		showChangLog();
		// Brightness is applied only once the reader app singleton exists. The profile
		// defaultLight uses the day option and any other profile uses the night option; the 0–100
		// level is scaled to the window's 0–1 range, so 60 gives 0.6.
		if (FBReaderApp.Instance()!=null)
		{
		String colorProName = FBReaderApp.Instance().getColorProfileName();
		int currentBrightnessLevel;
		if (colorProName.equals("defaultLight")) {
			currentBrightnessLevel = ((ZLAndroidApplication) getApplication()).ScreenDayBrightnessLevelOption.getValue();
		} else {
			currentBrightnessLevel = ((ZLAndroidApplication) getApplication()).ScreenNightBrightnessLevelOption.getValue();
		}
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.screenBrightness = (float) currentBrightnessLevel / 100.0f;
		getWindow().setAttributes(attrs);
		}
		// The splash screen starts this activity with the fromSplash action. Clearing the action
		// makes the hand-off run once, because later resumes see a null action. The empty intent
		// falls through to the last branch of switchActivity, which opens the shelves.
		if (getIntent()!=null && "fromSplash".equals(getIntent().getAction()))
		{
				getIntent().setAction(null);

			Intent intent = new Intent();

			switchActivity(intent);
		}
	}
	/**
	 * Shows the bundled changelog once per app version. The stored code defaults to -1, so a fresh
	 * install of version 5 shows it; the new code is saved before the asset is read, so a failed
	 * read does not bring the dialog back on the next resume.
	 */
	private   void showChangLog()
	{
		int currentCode = getVersionCode();
		
		SharedPreferences sp = getSharedPreferences("DocinReader",Context.MODE_PRIVATE);
		int lastCode = sp.getInt("code", -1);
		if (currentCode > lastCode) 
		{
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt("code", currentCode);
			edit.commit();
			try {
				InputStream is = getAssets().open("data/changelog.txt");
				byte[] data;
				try {
					data = new byte[is.available()];
					is.read(data);
				} finally {
					is.close();
				}
				String log = new String(data);
				new AlertDialog.Builder(this).setTitle("更新日志：").setMessage(Html.fromHtml(log)).setPositiveButton("确定", null).show();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	private int getVersionCode()
	{
		PackageManager pm = getPackageManager();
		// Falls back to 1 when the package lookup fails.
		int code = 1;
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
			code = packageInfo.versionCode;
			L.l("code:  " + packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MM.sysout("onNewIntent : " + intent.getAction());
		// Only VIEW intents switch screens. The BookPath extra is used when present; otherwise the
		// path of the intent's data URI is used, and the reader is opened with it.
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			Intent mintent = new Intent(ACTION_FBREADER);
			String path = intent.getStringExtra("BookPath");
			if (path == null)
			{
				path= intent.getData().getPath();
			}
			mintent.putExtra("BookPath", path);
			switchActivity(mintent);
		}
	
	}
	/**
	 * Runs on the UI thread because it changes views and is reached from the receiver and dialog
	 * callbacks. Each child is started under the id equal to its action, which onKeyDown reads
	 * through getCurrentId. The finish and other-to-shelves branches return early and add no view.
	 */
	private void switchActivity(final Intent intent) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MM.sysout("Catch Action : " + intent.getAction());
				Window mw = null;
				int displayID = 0;
				if (ACTION_FBREADER.equals(intent.getAction())) {

					Intent jump = new Intent(ShelvesNReaderActivity.this,
							FBReader.class);
					// BookPath is passed on even when it is null.
					if (intent.getStringExtra(ACTION)!=null)
					{
						jump.setAction(intent.getStringExtra(ACTION));
					}	
					jump.putExtra("BookPath", intent.getStringExtra("BookPath"));
					mw = getLocalActivityManager().startActivity(ACTION_FBREADER, jump);
					displayID=0;
					// The reader enters from the right and the shelves from the left, so the two
					// transitions mirror each other.
					container.setInAnimation(DocinShelvesActivity.inFromRightAnimation());
					container.setOutAnimation(DocinShelvesActivity.outToLeftAnimation());
				} else if (ACTION_SHELVES.equals(intent.getAction())) {

					Intent jump = new Intent(ShelvesNReaderActivity.this,
							DocinShelvesActivity.class);
					mw = getLocalActivityManager().startActivity(ACTION_SHELVES, jump);
					displayID=1;
					container.setInAnimation(DocinShelvesActivity.inFromLeftAnimation());
					container.setOutAnimation(DocinShelvesActivity.outToRightAnimation());
				}
				else if (ACTION_FINISH.equals(intent.getAction())) 
				{
					// Removes both children before finishing; the return skips the view swap
					// below.
					getLocalActivityManager().removeAllActivities();
					ShelvesNReaderActivity.this.finish();
					return;
				} 
				else if (ACTION_OTHER2SHELVES.equals(intent.getAction())) 
				{

					MM.sysout("nimabi");
					// Stops any playing speech before going back to the shelves. The nested switch
					// runs at once, since runOnUiThread executes inline when already on the UI
					// thread.
					if (TTSPlayer.getInstance().Playing)
					{
						TTSPlayer.getInstance().finish();
						MobclickAgent.onEvent(ZLAndroidApplication.Instance(), "Event_TTS", "Stop");  //停止
					}
					Intent intent = new Intent(ACTION_SHELVES);
					switchActivity(intent);
					return;
					
				}
				else {

					// Fallback for any other action, including the null action from the splash
					// hand-off. No animation is set here, so the flipper keeps its current ones.
					Intent jump = new Intent(ShelvesNReaderActivity.this,
							DocinShelvesActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("from", "splash");
					jump.putExtra("fromSplash", mBundle);

					mw = getLocalActivityManager().startActivity(ACTION_SHELVES,jump);
					isShelvesRunning=true;
				}


				ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
            	MM.sysout(" displayID " + displayID);
            	MM.sysout(" container.getChildCount() " + container.getChildCount());
				// If the decor view already has a parent, addView throws; the exception is
				// swallowed so the flip still happens. With two children showNext alternates
				// between them, and displayID is only logged.
				try {
					container.addView(mw.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);}catch (Exception e){
				}
				
				container.showNext();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(br);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in every case, even when neither child is current.
		boolean flag=true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (getLocalActivityManager().getCurrentId().equals(
					ACTION_SHELVES))
			{
				quitDialog();
			}
			else if (getLocalActivityManager().getCurrentId().equals(
					ACTION_FBREADER))
			{
				if (TTSPlayer.getInstance().Playing)
				{
					TTSPlayer.getInstance().finish();
					MobclickAgent.onEvent(ZLAndroidApplication.Instance(), "Event_TTS", "Stop");  //停止
				}
				
				Intent intent = new Intent(ACTION_SHELVES);
				switchActivity(intent);
			}
		}
		else
		{
			// Keys other than Back get the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	
	
	/**
	 * The confirm button calls switchActivity with ACTION_FINISH directly instead of broadcasting
	 * it, which removes both children and finishes this activity.
	 */
	protected void quitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						 Intent killU = new Intent("com.pelvetor.reader.shelves.ACTION_FINISH");
						 switchActivity(killU);
						
					}
				});

		builder.show();
	}

}
