/*
 * Runs the reading screen on top of ZLAndroidActivity. It turns an incoming intent into a book
 * file and creates the FBReaderApp. On each onStart it rebuilds the popups, actions and plugin
 * actions on the shared FBReaderApp singleton. Static fields (fbReaderInstance, myFbreader,
 * quitStopTTSPlay, isFromWG, isRegistered) share the current activity and its state with other
 * code and with later instances. Text-to-speech through the TTSPlayer singleton is paused by phone
 * calls, is stopped or left playing in the background on pause, and restarts after a text size or
 * margin change.
 */
package com.pelvetor.android.fbreader;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvetor.android.fbreader.api.PluginApi;
import com.pelvetor.android.fbreader.library.KillerCallback;
import com.pelvetor.android.util.UIUtil;
import com.pelvetor.fbreader.bookmodel.BookModel;
import com.pelvetor.fbreader.fbreader.FBReaderApp;
import com.pelvetor.fbreader.library.Book;
import com.pelvetor.util.DocinCon;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.core.application.ZLApplication;
import com.pelvetor.zlibrary.core.filesystem.ZLFile;
import com.pelvetor.zlibrary.text.hyphenation.ZLTextHyphenator;
import com.pelvetor.zlibrary.text.view.ZLTextView;
import com.pelvetor.zlibrary.ui.android.R;
import com.pelvetor.zlibrary.ui.android.library.ZLAndroidActivity;
import com.pelvetor.zlibrary.ui.android.library.ZLAndroidApplication;
import com.gardanex.hpad.ireader.tts.TTSPlayer;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class FBReader extends ZLAndroidActivity {	
	/**
	 * Intent extra read by fileFromIntent; it takes precedence over the intent's data URI.
	 */
	public static final String BOOK_PATH_KEY = "BookPath";
	/**
	 * Replaced by the current activity in init(), which runs on every onStart.
	 */
	public static FBReader fbReaderInstance;
	/**
	 * Request code that makes onActivityResult reload book info and hyphenation, clear text caches
	 * and repaint.
	 */
	static final int REPAINT_CODE = 1;
	/**
	 * Request code whose result code minus one goes to runCancelAction: result code 3 runs
	 * runCancelAction(2).
	 */
	static final int CANCEL_CODE = 2;
	/**
	 * The n-th plugin action is registered as "___n", so removing plugin actions must replay the
	 * same indices from 0.
	 */
	private static final String PLUGIN_ACTION_PREFIX = "___";
	/**
	 * onPause stops TTS only while this is true and the background-play option equals 1; onResume
	 * sets it back to true each time.
	 */
	public static boolean quitStopTTSPlay = true;
	public static boolean isFromWG = false;
	public static FBReaderApp myFbreader = null;
	/**
	 * Static so the registration state carries across activity instances: onResume unregisters
	 * before registering again, and onDestroy unregisters only when it is set.
	 */
	private static boolean isRegistered = false; 
	/**
     * 处理来电打断TTS播放。
     */
	BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The call state comes from TelephonyManager, not from the intent. Ringing and
			// off-hook pause audio only while playing, and idle restarts audio only when the
			// announcer's play flag is set.
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			TTSPlayer mPlayer = TTSPlayer.getInstance();
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (mPlayer.Playing)
					mPlayer.ttsAnnouncer.pauseAudio();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 无论是否正在通话中，如果开始TTS朗读则立即暂停
				if (mPlayer.Playing)
					mPlayer.ttsAnnouncer.pauseAudio();
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				if (mPlayer.ttsAnnouncer.getPlayFlag()) {
					mPlayer.ttsAnnouncer.restartAudio();
				}
				break;
			}
		}
	};
	
	@Override
	protected ZLFile fileFromIntent(Intent intent) {
		// Reset on every intent so a later intent does not inherit the shelf flag; either the
		// action or the "SNRaction" extra can set it.
		if ("OPEN_FROM_SHELVES".equals(intent.getAction()) || "OPEN_FROM_SHELVES".equals(intent.getStringExtra("SNRaction"))) {
			isOpenFromShelves = true;
		} else {
			isOpenFromShelves = false;
		}
		// The BookPath extra wins and the data URI path is only a fallback; with neither, the
		// method returns null.
		String filePath = intent.getStringExtra(BOOK_PATH_KEY);
		if (filePath == null) {
			final Uri data = intent.getData();
			if (data != null) {
				filePath = data.getPath();
			}
		}
		// 添加阅读事件
		if (filePath != null) {
			// The event label is the text after the last dot, lowercased: "a.EPUB" gives "epub",
			// and a path with no dot gives "nosuffix".
			String name = "nosuffix";
			int index = filePath.lastIndexOf(".");
			if (index != -1) {
				name = filePath.substring(index+1);
			}
			MobclickAgent.onEvent(ZLAndroidApplication.Instance(), "Event_Read", name.toLowerCase());
		}
		// Runs for every intent, including those with no path.
		DocinCon.Instance().countReadbooks(this,getWindow());
		return filePath != null ? ZLFile.createFileByPath(filePath) : null;
	}
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}
	
	protected void onNewIntent(Intent intent) {
		final String action = intent.getAction();
		// For a search intent, the search runs in a runnable handed to UIUtil.wait. The popup is
		// shown on the UI thread only when search returns nonzero. Otherwise an error message
		// appears and the popup's StartPosition is cleared.
		if (Intent.ACTION_SEARCH.equals(action)) {
			final String pattern = intent.getStringExtra(SearchManager.QUERY);
			final Runnable runnable = new Runnable() {
				public void run() {
					final FBReaderApp fbreader = FBReaderApp.Instance();
					final TextSearchPopup popup = (TextSearchPopup)fbreader.getPopupById("TextSearchPopup");
					popup.initPosition();
					fbreader.TextSearchPatternOption.setValue(pattern);
					if (fbreader.getTextView().search(pattern, true, false, false, false) != 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								fbreader.showPopup(popup.getId());
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								UIUtil.showErrorMessage(ZLAndroidApplication.Instance(),"textNotFound");
								popup.StartPosition = null;
							}
						});
					}
				}
			};
			UIUtil.wait("search", runnable, this);
			// Starts this activity class again after handing off the search.
			startActivity(new Intent(this, this.getClass()));
		} else {
			super.onNewIntent(intent);
		}
	}
	
	public void finish() {
		super.finish();
		// Notifies the app after super.finish(); onBackPressed also comes through here.
		FBReaderApp.instance.onWindowClosing();
		MobclickAgent.onPause(this);
	}
	
	public void onStart() {
		super.onStart();
		// init() must come first: it creates any missing popups that createControlPanel uses
		// below.
		init();
		final ZLAndroidApplication androidApplication = (ZLAndroidApplication) getApplication();
		final int fullScreenFlag = androidApplication.ShowStatusBarOption.getValue() ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// init() has just stored myFullScreenFlag from the same option, so a restart happens only
		// if the option differs between the two reads.
		if (fullScreenFlag != myFullScreenFlag) {
			startActivity(new Intent(this, this.getClass()));
		}
		
		final FBReaderApp fbReader = FBReaderApp.Instance();
		myFbreader = fbReader;
		final RelativeLayout root = (RelativeLayout)findViewById(R.id.root_view);

		((PopupPanel)fbReader.getPopupById("TextSearchPopup")).createControlPanel(this, root, PopupWindow.Location.Floating);
		((PopupPanel)fbReader.getPopupById("NavigationPopup")).createControlPanel(this, root, PopupWindow.Location.Top);
		((PopupPanel)fbReader.getPopupById("SelectionPopup")).createControlPanel(this, root, PopupWindow.Location.Floating);
		((PopupPanel)fbReader.getPopupById("SettingPopup")).createControlPanel(this, root, PopupWindow.Location.Top);
		// 重置插件action
		synchronized (myPluginActions) {
			// Previous plugin actions are removed by their index-based ids and the list is cleared
			// before the broadcast asks plugins to register again.
			int pluginIndex = 0;
			for (PluginApi.ActionInfo info : myPluginActions) {
				fbReader.removeAction(PLUGIN_ACTION_PREFIX + pluginIndex++);
			}
			myPluginActions.clear();
		}
		// An ordered broadcast with myPluginInfoReceiver as the final receiver, so it reads the
		// "actions" result extras after every plugin has added to them.
		sendOrderedBroadcast(new Intent("android.fbreader.action.plugin.REGISTER_ADD"), null, myPluginInfoReceiver, null, RESULT_OK, null, null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TTSPlayer mPlayer = TTSPlayer.getInstance();
		// Every pause marks playback as background. Playback is stopped only under the condition
		// below and otherwise keeps running.
		mPlayer.isBackgroundPlaying = true;

		if ((ZLAndroidApplication.Instance().TTSBackGroundPlayOption.getValue() == 1 && quitStopTTSPlay)) {
			// 统计分析TTS
			MobclickAgent.onEvent(FBReader.this, "Event_TTS", "Stop");
			// 结束播放
			mPlayer.finish();
		} // 否则TTS处于播放状态，并且可以在后台播放
		
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Created while the activity is constructed, on the main thread. showToast can therefore be
	 * called from worker threads, such as the one in onResume, and the toast still shows on the
	 * main thread.
	 */
	private Handler showMessgaeHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Toast.makeText(ZLAndroidApplication.Instance(), msg.obj.toString(), Toast.LENGTH_LONG).show();
		}
	};
	
	public void showToast(String str){
		Message msg = new Message();
		msg.obj = str;
		showMessgaeHandler.sendMessage(msg);
	}
	
	@Override
	public void onBackPressed(){
		finish();
	}
	
	public void init(){
		MM.sysout("===================init====================");
		MM.sysout("fbReaderInstance == null? "+(fbReaderInstance == null));
		// The app object can outlive activities, so popups are created only when missing. Actions
		// are added again under the same ids on every call.
		fbReaderInstance = null;
		fbReaderInstance = this;
		if(DocinCon.catchExceptionFlag){
			MobclickAgent.onError(this);
		}
		
		final ZLAndroidApplication androidApplication = (ZLAndroidApplication) getApplication();
		// 0 when the status bar option is on, otherwise FLAG_FULLSCREEN. setFlags with the
		// FLAG_FULLSCREEN mask sets or clears only that bit.
		myFullScreenFlag = androidApplication.ShowStatusBarOption.getValue() ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, myFullScreenFlag);
		
		final FBReaderApp fbReader = FBReaderApp.Instance();
		myFbreader = fbReader;
		if (fbReader.getPopupById("TextSearchPopup") == null) {
			new TextSearchPopup(fbReader);
		}
		if (fbReader.getPopupById("NavigationPopup") == null) {
			new NavigationPopup(fbReader);
		}
		if (fbReader.getPopupById("SelectionPopup") == null) {
			new SelectionPopup(fbReader);
		}
		if(fbReader.getPopupById("SettingPopup") == null){
			new AllSettingPopup(fbReader);
		}
		fbReader.addAction("search", new SearchAction(this, fbReader));
		fbReader.addAction("selectionShowPanel", new SelectionShowPanelAction(this, fbReader));
		fbReader.addAction("selectionHidePanel", new SelectionHidePanelAction(this, fbReader));
		fbReader.addAction("selectionCopyToClipboard", new SelectionCopyAction(this, fbReader));
		fbReader.addAction("selectionShare", new SelectionShareAction(this, fbReader));
		fbReader.addAction("processHyperlink", new ProcessHyperlinkAction(this, fbReader));
		fbReader.addAction("cancelMenu", new ShowCancelMenuAction(this, fbReader));
		fbReader.addAction("popupWindowSetting", new PopupWindowSettingAction(this, fbReader));
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("fucku");
		// 添加接收来电意图。
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
			try {
				// Because the flag is static, it may reflect another instance. An
				// IllegalArgumentException from unregistering a receiver this instance never
				// registered is ignored.
				if (isRegistered) {
					try {
						unregisterReceiver(phoneStateReceiver);
					} catch (IllegalArgumentException e) {
					}
				}
				registerReceiver(phoneStateReceiver, filter);
				isRegistered = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Re-armed on every resume, so a later pause stops TTS again unless something clears it.
		quitStopTTSPlay = true;
		TTSPlayer mPlayer = TTSPlayer.getInstance();
		// 首先应该将后台播放的标记设置为否这样才能响应手机按键事件
		mPlayer.isBackgroundPlaying = false;
		// 字号边距更改后，FB重新paint，此处应该stop并且重新start.
		if (isTextSizeOrMarginChange) {
			// 统计分析TTS
			if (mPlayer.Playing) {
				MobclickAgent.onEvent(this, "Event_TTS", "Stop");
				mPlayer.finish();
				this.showToast("字体发生改变,1秒后重新开始阅读");
				new Thread(new Runnable()
				{
					public void run()
					{
						//睡眠1s让FB充分paint
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						MobclickAgent.onEvent(ZLAndroidApplication.Instance(), "Event_TTS", "Start");
						TTSPlayer.getInstance().Play();
					}
				}).start();	
				isTextSizeOrMarginChange = false;
			}
		}
		// The view is reset and repainted on every resume, and again in onRestart.
		myFbreader.getViewWidget().reset();
		myFbreader.getViewWidget().repaint();
			try {
				// Any failure sending the broadcast is ignored so the rest of onResume still runs.
				sendBroadcast(new Intent(getApplicationContext(), KillerCallback.class));
			}
			catch (Throwable t)
			{
			}
		
		
		// Brings back popup windows that onStop removed.
		PopupPanel.restoreVisibilities(FBReaderApp.Instance());

		MM.sysout(getIntent().getAction());
		// isFromWG is recomputed on every resume from the current intent's action prefix.
		if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().startsWith("com.silenceburn.MyNoteConf")){
			isFromWG = true;
		}else{
			isFromWG = false;
		}
		}
	
	@Override
	public void onRestart(){
		super.onRestart();
		myFbreader.getViewWidget().reset();
		myFbreader.getViewWidget().repaint();
	}
	
	public void onStop() {
		// Popup windows are removed before the activity stops; onResume restores their visibility.
		PopupPanel.removeAllWindows(FBReaderApp.Instance());
		super.onStop();
	}
	
	protected void onDestroy() { 
        super.onDestroy(); 
        try {
        	if (isRegistered) {
        		this.unregisterReceiver(phoneStateReceiver); 
        		isRegistered = false;
        	}
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected FBReaderApp createApplication(ZLFile file) {
		// The books database is created once per process under the name "READER"; a null file
		// gives the app a null path.
		if(SQLiteBooksDatabase.Instance() == null)
			new SQLiteBooksDatabase(this, "READER");
		return new FBReaderApp(file != null ? file.getPath() : null);
	}
	
	@Override
	public boolean onSearchRequested() {
		final FBReaderApp fbreader = FBReaderApp.Instance();
		// The active popup is hidden while searching and shown again on cancel. The listener
		// removes itself, so it fires for only one cancel.
		final ZLApplication.PopupPanel popup = fbreader.getActivePopup();
		fbreader.hideActivePopup();
		final SearchManager manager = (SearchManager)getSystemService(SEARCH_SERVICE);
		manager.setOnCancelListener(new SearchManager.OnCancelListener() {
			public void onCancel() {
				if (popup != null) {
					fbreader.showPopup(popup.getId());
				}
				manager.setOnCancelListener(null);
			}
		});
		// The search box is prefilled with the last pattern stored in TextSearchPatternOption.
		this.startSearch(fbreader.TextSearchPatternOption.getValue(), true, null, false);
		return true;
	}
	
	public void showSelectionPanel() {
		final FBReaderApp fbReader = FBReaderApp.Instance();
		final ZLTextView view = fbReader.getTextView();

		((SelectionPopup)fbReader.getPopupById("SelectionPopup")).move(view.getSelectionStartY(), view.getSelectionEndY());
		
		fbReader.showPopup("SelectionPopup");
	}
	
	public void hideSelectionPanel() {
		final FBReaderApp fbReader = FBReaderApp.Instance();
		final ZLApplication.PopupPanel popup = fbReader.getActivePopup();
		// Hides the active popup only when it is the selection popup, leaving any other popup
		// open.
		if (popup != null && popup.getId() == "SelectionPopup") {
			FBReaderApp.Instance().hideActivePopup();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		final FBReaderApp fbreader = FBReaderApp.Instance();
		switch (requestCode) {
			case REPAINT_CODE:
			{
				final BookModel model = fbreader.Model;
				if (model != null) {
					final Book book = model.Book;
					// Book info and hyphenation rules are reloaded only when a model and book
					// exist. Caches are cleared and the view repainted in any case.
					if (book != null) {
						book.reloadInfoFromDatabase();
						ZLTextHyphenator.Instance().load(book.getLanguage());
					}
				}
				fbreader.clearTextCaches();
				fbreader.getViewWidget().repaint();
				break;
			}
			case CANCEL_CODE:
			fbreader.runCancelAction(resultCode - 1);
			break;
		}
	}
	
	/**
	 * Fullscreen window flag stored by init() and compared in onStart.
	 */
	private int myFullScreenFlag;

	public void navigate() {
		((NavigationPopup)FBReaderApp.Instance().getPopupById("NavigationPopup")).runNavigation();
	}
	
	public void settingPopup() {
		((AllSettingPopup)FBReaderApp.Instance().getPopupById("SettingPopup")).runSetting();
	}
	//===================== 插件相关 ===============================
	private final List<PluginApi.ActionInfo> myPluginActions = new LinkedList<PluginApi.ActionInfo>();
	private final BroadcastReceiver myPluginInfoReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		public void onReceive(Context context, Intent intent) {
			// getResultExtras(true) returns a bundle even if none was set, so a missing "actions"
			// list yields null and nothing changes.
			final ArrayList<PluginApi.ActionInfo> actions = getResultExtras(true).getParcelableArrayList("actions"); //数据加载
			if (actions == null) {
				return;
			}
			synchronized (myPluginActions) {
				final FBReaderApp fbreader = FBReaderApp.Instance();
				myFbreader = fbreader;
				int index = 0;
				// Old ids are removed first. The new actions are appended and the whole list is
				// registered again from index 0, so ids stay contiguous.
				for (PluginApi.ActionInfo info : myPluginActions) {
					fbreader.removeAction(PLUGIN_ACTION_PREFIX + index++);
				}
				
				myPluginActions.addAll(actions);
				index = 0;
				for (PluginApi.ActionInfo info : myPluginActions) {
					fbreader.addAction(PLUGIN_ACTION_PREFIX + index++, new RunPluginAction(FBReader.this, fbreader, info.getId()));
				}
			}
		}
	};
	
	/**
	 * Each overload hands the menu to the main window with either a resource key, an image id, or
	 * neither.
	 */
	private void addMenuItem(Menu menu, String actionId, String resourceKey){
		final ZLAndroidApplication zlibrary = (ZLAndroidApplication)getApplication();
		zlibrary.myMainWindow.addMenuItem(menu, actionId, null, resourceKey);
	}
	
	private void addMenuItem(Menu menu, String actionId, int imageId){
		final ZLAndroidApplication zlibrary = (ZLAndroidApplication)getApplication();
		zlibrary.myMainWindow.addMenuItem(menu, actionId, imageId, null);
	}
	
	private void addMenuItem(Menu menu, String actionId){
		final ZLAndroidApplication zlibrary = (ZLAndroidApplication)getApplication();
		zlibrary.myMainWindow.addMenuItem(menu, actionId, null, null);
	}
	
	protected void setMenuBackground() {
		// The factory intercepts only the two menu item view classes by name. It inflates them
		// itself and posts the background change to run after the view is returned. Returning null
		// leaves every other view to the default inflation.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,
			AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
						|| name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView")) {
					try {
						final LayoutInflater f = getLayoutInflater();
						final View v = f.createView(name, null, attrs);
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								v.setBackgroundResource(R.drawable.link_pressed);
							}
						});
						return v;
					} catch (InflateException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});
	}

	/**
	 * Read in onResume to restart TTS after the page is repainted.
	 */
	public boolean isTextSizeOrMarginChange = false;
}
