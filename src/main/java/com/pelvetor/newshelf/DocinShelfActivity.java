/*
 * Runs the book shelf screen. It is a sliding-menu activity whose content frame shows a grid, list
 * or SD card fragment, whose behind view holds the folder fragment, and whose bar holds the shelf
 * menu fragment. Book data lives in app-wide lists on DocinApplication. refreshShelf filters
 * mAllBookData into mCurrentOpenBookData by folder id and hands the result to whichever fragment
 * mBookShelfType names. Style switches chosen from the menu are stored in fragmentOpenType and
 * carried out in onClosed once the menu has shut. Launch extras read by openIn set flags that
 * onResume consumes, either to open a local book or to start a cloud sync and auto-download on a
 * worker thread.
 */
package com.pelvetor.newshelf;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.commtools.ActivityJumpManager;
import com.pelvetor.bookshop.datamanager.NetworkAccessor;
import com.pelvetor.cloud.CloudLoginGuide;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.DocinCloudListInfo;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.AndroidTools;
import com.pelvetor.comtools.EndAnimationListener;
import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.FirstOpenControl;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.newshelf.data.BookShelfImageLoader;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;
import com.pelvetor.newshelf.fragment.FolderFragment;
import com.pelvetor.newshelf.fragment.GridStyleShelfFragment;
import com.pelvetor.newshelf.fragment.ListStyleShelfFragment;
import com.pelvetor.newshelf.fragment.SDCardFragment;
import com.pelvetor.newshelf.fragment.ShelfMenuFragment;
import com.pelvetor.newshelf.listener.ShelfFragmentCallBack;
import com.pelvetor.newshelf.meizu.SmartBarUtils;
import com.pelvetor.newshelf.wifi.WiFiUploadBookDelegate;
import com.pelvetor.newshelf.wifi.WiFiUploadDialog;
import com.pelvetor.newshelf.wifi.WiFiUploadServiceDelegate;
import com.pelvetor.newshelf.wifi.WiFiWindowStateListener;
import com.pelvetor.newshelf.wifi.upload.ijetty.IJettyService;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

import app.cover.PageState;
import app.shelf2.ShelfFolderManager;
import app.util.BookFileScanner;
import download2.NameValuePair;
import net.zallario.CloudUploadTask;
import newshelf.callback.FolderActions;
import newshelf.callback.Refreshable;
import newshelf.callback.ScanCallback;
import newshelf.callback.ScanControls;
import newshelf.callback.ShelfMessages;
import newshelf.callback.ShelfView;

import net.simonvt.messagebar.MessageBar;

import org.apache.commons.lang3.StringUtils;

public class DocinShelfActivity extends SlidingFragmentActivity implements
		ScanControls, FolderActions, ShelfView, ShelfFragmentCallBack,
		SlidingMenu.OnClosedListener, SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener,
		ShelfMessages, ScanCallback, WiFiUploadBookDelegate, WiFiUploadServiceDelegate {

	/**
	 * Names the fragment in the content frame. SDCard is set only by openSDCard and is never
	 * written to lastShelfStyle.
	 */
	public enum BookShelfType {
		GridType, ListType, SDCard
	}

	/**
	 * Remembers the grid or list style to return to after the SD card view. It is only ever
	 * assigned GridType or ListType.
	 */
	public BookShelfType lastShelfStyle = BookShelfType.GridType;

	/**
	 * MoveFolderType holds while the folder menu is picking a destination for mChangeFolderData.
	 * onClosed sets it back to AllFolderType.
	 */
	public enum BookFolderType {
		AllFolderType, // 普通
		MoveFolderType
	}

	/**
	 * Static, so every instance in the process shares the move state. getSortType maps it onto the
	 * fragment enum.
	 */
	public static BookFolderType mBookFolderType = BookFolderType.AllFolderType;

	/**
	 * These are the same codes fragmentOpenType uses: 0 grid, 1 list, 2 SD card. onClosed switches
	 * on the literal values.
	 */
	private static final int OpenTypeGrid = 0;
	private static final int OpenTypeList = 1;
	private static final int OpenTypeSDCard = 2;

	private GridStyleShelfFragment mGridStyleFragment;
	private ListStyleShelfFragment mListStyleFragment;
	FolderFragment mFolderFragment = null;
	ShelfMenuFragment mMenuFragment = null;
	SDCardFragment mSDCardFragment = null;

	/**
	 * Books waiting for a destination folder in move mode. moveBookToFolder replaces it with the
	 * caller's list, and onClosed clears it.
	 */
	ArrayList<BookMetaInfo> mChangeFolderData = new ArrayList<BookMetaInfo>();

	/**
	 * Books listed in upload mode. It is null after closeUploadFragment, and showScanProgress
	 * reads null as "upload mode closed".
	 */
	ArrayList<BookMetaInfo> mUploadBookList = null;

	private BookShelfType mBookShelfType = BookShelfType.GridType;

	/**
	 * Assigned the folder fragment each time the menu opens, then refreshed.
	 */
	private Refreshable slidingMenuCallback;

	MessageBar mMessageBar = null;

	/**
	 * openIn sets these, and onResume consumes them once to open the book with this id.
	 */
	private boolean isOpenBookOutside = false;
	private long bookId = -1;

	/**
	 * Built by openWifi on first use and reused by every later dialog.
	 */
	WiFiWindowStateListener mWifiWindowStateListener = null;

	/**
	 * Index in mAllBookData of the book last opened from outside or found by autoDownload. It is
	 * used to scroll the shelf to that book.
	 */
	int currentPosition = 0;
	/**
	 * 3 on phones and 4 on pads, set in onResume before anything divides by it.
	 */
	int SHELF_COL_COUNT = 3;
	long lastClickTime = 0L;
	long TIMERESULT = 2000L;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMeizu();
		DocinApplication.getInstance().addActivity(this);
		 MM.sysout("bug", "DocinShelfActivity taskid:="+
		 this.getTaskId());

		// Each creation starts with fresh lists. refreshShelf later replaces the app-wide
		// open-book list with a new one rather than editing it.
		DocinApplication.getInstance().mCurrentOpenBookData = new ArrayList<BookMetaInfo>();
		mChangeFolderData = new ArrayList<BookMetaInfo>();
		mUploadBookList = new ArrayList<BookMetaInfo>();

		// Screen density and size are handed to AndroidTools before the layout is inflated.
		AndroidTools.openHardwareAccelerated(this);
		DisplayMetrics dm = new DisplayMetrics();
		AndroidTools.getScreenMetrics(DocinShelfActivity.this, dm);
		AndroidTools.initScreenDisplay(dm.density, dm.widthPixels,
				dm.heightPixels);
		AndroidTools.initBSDeviceInfo();
		MM.sysout("当前设备DPI为： " + dm.densityDpi);
		setContentView(R.layout.activity_newshelf);
		// The message bar must exist before openIn, which can show it for an unsupported file.
		mMessageBar = new MessageBar(DocinShelfActivity.this);

		initSlidingMenu();
		openIn();
		UmengUpdateAgent.update(this); // 检测新版本
		PushAgent.getInstance(this).disable();
	}
	
	/**
	 * 处理外部调取
	 */
	private void openIn(){
		Intent in = getIntent();
		Bundle bundle = in.getExtras();
		// Without extras nothing happens. A non-empty PATH_FILE takes priority over URL_CONTENT.
		// FILE_TYPE then decides between two outcomes: onResume later opens the book with id
		// PATH_FILE_ID, or a message bar reports the format as unsupported.
		if (bundle != null) {
			String contentUrl = bundle.getString("URL_CONTENT");
			String filePath = bundle.getString("PATH_FILE"); // 直接读取本地书籍
			bookId = bundle.getLong("PATH_FILE_ID");
			boolean canOpenBook = bundle.getBoolean("FILE_TYPE");
			if (!TextUtils.isEmpty(filePath)) {
				MM.sysout("apkurl", "本地文件: " + filePath);
				if (canOpenBook) {
					isOpenBookOutside = true;
				} else {
					isOpenBookOutside = false;
					mMessageBar.show("很抱歉，暂不支持此格式的图书！",
							"Button",
							R.drawable.ic_messagebar_undo, null);
				}
			} else {
				MM.sysout("apkurl", "浏览器: " + contentUrl); // 有&,表示网页调用
				// Browser input must contain '&'. getString strips the keys, so "a=7&b=42&c=me"
				// gives 7, 42 and me: invoice id, user id and user name. Fewer than three parts is
				// ignored.
				if (TextUtils.isEmpty(contentUrl) || contentUrl.indexOf("&") < 0)
					return;
				String[] urlString = DocinShelfActivity.getString(contentUrl);
				if (urlString.length < 3)
					return;
				String userID = urlString[1];
				String userName = urlString[2];
				MM.sysout("apkurl", "userID: " + userID + ", userName: "
						+ userName);

				// Both flags are read later. startCloud runs only while isNeedCloud is set, and
				// after a successful sync autoDownload looks for a book with this invoice id.
				DocinApplication.getInstance().autoDownLoadInvoiceID = urlString[0]; // 自动加载下载书籍
				DocinApplication.getInstance().isNeedCloud = true; // 同步书籍
				CloudUserControler cloudUserControler = new CloudUserControler(
						this);
				// If the user is not logged in, the login screen opens and the flags stay set. If
				// the user is logged in but the uid is empty or different, syncing is cancelled
				// and a dialog explains why.
				if (!cloudUserControler.isLogin()) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					if (TextUtils.isEmpty(userID)
							|| !userID.equals(cloudUserControler.uid)) {
						MM.sysout("apkurl", "用户名不一致");
						DocinApplication.getInstance().isNeedCloud = false; // 不同步书籍
						showUserInfoErrorDialog();
					}
				}
			}
		}
	}

	/**
	 * Reuses the folder-rename layout. show() runs first so the dialog window exists, then its
	 * content is swapped in. Only the title, the message and a single confirm button stay visible.
	 */
	private void showUserInfoErrorDialog() {
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.show();
		builder.getWindow().setContentView(
				R.layout.nsf_fragment_folder_rename);
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_title))
				.setText("温馨提示");
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_msg))
				.setVisibility(View.VISIBLE);
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_msg))
				.setText("此账号与网络账号不一致，无法同步！");
		((EditText) builder.findViewById(R.id.nsf_fragment_folder_rename_name))
				.setVisibility(View.GONE);
		Button btnUnderstand = (Button) builder
				.findViewById(R.id.nsf_fragment_understand_complete);
		btnUnderstand.setVisibility(View.VISIBLE);
		btnUnderstand.setText("确定");
		btnUnderstand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		((Button) builder.findViewById(R.id.nsf_fragment_folder_rename_ok))
				.setVisibility(View.GONE);
		((Button) builder.findViewById(R.id.nsf_fragment_folder_rename_cancle))
				.setVisibility(View.GONE);
	}

	/**
	 * Runs only when the MM flag is set. It applies the light device theme, splits the action bar
	 * when narrow, collapses the action bar view and clears its display options. onCreate calls it
	 * before setContentView.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initMeizu() {
		if (MM.forFuckingMeizu) {
			this.setTheme(android.R.style.Theme_DeviceDefault_Light);
			this.getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
			SmartBarUtils.setActionBarViewCollapsable(getActionBar(), true);
			this.getActionBar().setDisplayOptions(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (MM.forFuckingMeizu) {
			this.getMenuInflater().inflate(R.menu.meizu_docinshelfactivity_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	public void openBookstore(MenuItem item) {
		this.openBookStore();
	}

	/**
	 * When the MM flag is set, this selects all books in whichever of the two style fragments is
	 * visible. Otherwise it does nothing.
	 */
	public void openSetting(MenuItem item) {
		if (MM.forFuckingMeizu) {
			if (mGridStyleFragment.isVisible()) {
				mGridStyleFragment.onSelectAll();
			}
			if (mListStyleFragment.isVisible()) {
				mListStyleFragment.onSelectAll();
			}
		}
	}

	/**
	 * A new dialog is made on every call, and a toast is shown if WiFi upload is unavailable. The
	 * single listener is given the upload directory and this activity as both its upload delegate
	 * and its service delegate.
	 */
	public void openWifi(MenuItem item) {
		WiFiUploadDialog wiFiBookDialog = new WiFiUploadDialog(this);
		if (!wiFiBookDialog.wifiBookIsEnabled()) {
			Toast.makeText(this, "wifi服务创建失败！ ",
					Toast.LENGTH_SHORT).show();
		} else {
			if (mWifiWindowStateListener == null) {
				mWifiWindowStateListener = new WiFiWindowStateListener(this);
				mWifiWindowStateListener.setWiFiUploadPath(getHTTPServerDir());
				mWifiWindowStateListener.setWiFiUploadDelegate(this);
				mWifiWindowStateListener.setWiFiUploadServiceDelegate(this);
			}
			wiFiBookDialog.setWiFiListener(mWifiWindowStateListener);
			wiFiBookDialog.showWiFiBookDialog();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		MM.sysout("on start");

	}

	@Override
	protected void onResume() {
		super.onResume();
		MM.sysout("on onResume");
		MobclickAgent.onResume(this);

		// First use shows the login view on every resume while the app-wide flag stays set.
		if (DocinApplication.getInstance().isFirstUse) {
			FirstOpenControl openControl = new FirstOpenControl();
			openControl.showLoginView();
		}

		// Data is reloaded only when the application reports that its book data was cleared.
		if (DocinApplication.getInstance().isNeedReloadData()) {
			MM.sysout("bug", "数据清空了. isNeedReloadData");
			loadData();
		}

		// Status bar height is taken as the top of the visible window frame. It is measured only
		// while no positive value has been stored, and onPause repeats the same check.
		if (AndroidTools.mStatusBarHeight <= 0) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int StatusBarHeight = frame.top;
			AndroidTools.initStatusBarHeight(StatusBarHeight);
		}

		// After a logout, the flag is cleared first so this runs once. Uploads are then cancelled,
		// the menu closes, and the shelf returns to the home folder (-2) with folder views
		// reloaded.
		if (DocinApplication.getInstance().isExitLogin) {
			DocinApplication.getInstance().isExitLogin = false;
			if (CloudUploadTask.currentTask != null) {
				CloudUploadTask.cancelAll();
			}
			getSlidingMenu().showContent();
			refreshShelf(-2, "我的书房",true);
		}

		if (AndroidTools.isPad(this)) {
			SHELF_COL_COUNT = 4;
		} else {
			SHELF_COL_COUNT = 3;
		}

		startCloud();

        // A book opened from outside is looked up by id and scrolled to. Grid rows hold
        // SHELF_COL_COUNT books, so index 7 with 3 columns gives row 7/3 = 2, plus 2 is 4; the
        // list uses 7 + 2 = 9. Finding the book returns early, which skips the refresh and the
        // sliding-menu fetch below.
        if (isOpenBookOutside) {
			isOpenBookOutside = false;
			for (int i = 0; i < DocinApplication.getInstance().mAllBookData.size(); i++) {
				BookMetaInfo bsd = DocinApplication.getInstance().mAllBookData
						.get(i);
				if (bsd.getBookId() == bookId) {
					MM.sysout("apkurl", "~~~~~~~" + bookId + ", i=" + i);
					currentPosition = i;
					if (mBookShelfType == BookShelfType.GridType) {
						mGridStyleFragment.listView
								.setSelection(currentPosition / SHELF_COL_COUNT + 2);
						mGridStyleFragment.bookAdapter.openBook(bsd, false);
					} else {
						mListStyleFragment.listView
								.setSelection(currentPosition + 2);
						mListStyleFragment.adapter.openBook(bsd, false);
					}
					return;
				}
			}
		}

		// Refreshes the remembered folder once, then clears the flag. onDestroy sets the flag
		// again so the next instance refreshes too.
		if (DocinApplication.getInstance().isNeedRefreshShelf) {
			DocinApplication.getInstance().isNeedRefreshShelf = false;
			getSlidingMenu().showContent();
			refreshShelf(DocinApplication.getInstance().mCurrentOpenFolderID,DocinApplication.getInstance().mCurrentOpenFolderName, true);
		}

		NetworkAccessor.getInstance(DocinShelfActivity.this)
				.obtainSlidingMenuData(false);
	}

	/**
	 * Splits on '&' and keeps the text after the first '=' of each part. "x=1&y=a=b" gives ["1",
	 * "a=b"]. A part without '=' stays whole, because indexOf returns -1 and the substring starts
	 * at 0.
	 */
	public static String[] getString(String allString) {
		String[] tempString = allString.split("&");
		for (int i = 0; i < tempString.length; i++) {
			int beginIndex = tempString[i].indexOf("=");
			tempString[i] = tempString[i].substring(beginIndex + 1,
					tempString[i].length());
		}
		return tempString;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MM.sysout("shelf", "onDestroy");
		// Resets app-wide state so the next shelf instance opens at the home folder (-2),
		// refreshes on resume and does not start a pending sync.
		DocinApplication.getInstance().removeActivity(this);
		DocinApplication.getInstance().mCurrentOpenFolderID = -2;
		DocinApplication.getInstance().mCurrentOpenFolderName = "我的书房";
		DocinApplication.getInstance().isNeedRefreshShelf = true;
		DocinApplication.getInstance().isNeedCloud = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MM.sysout("shelf", "onPause");
		MobclickAgent.onPause(this);
		if (AndroidTools.mStatusBarHeight <= 0) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int StatusBarHeight = frame.top;
			AndroidTools.initStatusBarHeight(StatusBarHeight);
		}
		// Pending cover loads are cancelled whenever the screen leaves the foreground.
		BookShelfImageLoader.getInstance().cancelTask();
	}

	private void initSlidingMenu() {
		// The menu sits on the left and can be dragged from anywhere on the content, with no fade
		// and no behind scroll. This activity receives its open, close and closed events.
		SlidingMenu menu = getSlidingMenu();
		menu.setBackgroundColor(Color.parseColor("#0d3043"));
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowDrawable(R.drawable.shadow_r2l);
		menu.setShadowWidthRes(R.dimen.shelf_shadow_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0);
		menu.setBehindScrollScale(0.0f);
		menu.setOnClosedListener(this);
		menu.setOnOpenListener(this);
		menu.setOnCloseListener(this);

		setBehindContentView(R.layout.ns_menu_frame);

		mGridStyleFragment = new GridStyleShelfFragment();
		mGridStyleFragment.setController(this);
		mListStyleFragment = new ListStyleShelfFragment();
		mListStyleFragment.setController(this);
		// The saved preference picks the first content fragment. The SD card fragment is only
		// created here; onClosed attaches it later.
		if (CloudTools.isGridBookShelfType(this)) {
			mBookShelfType = BookShelfType.GridType;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.ns_content_frame, mGridStyleFragment)
					.commit();
		} else {
			mBookShelfType = BookShelfType.ListType;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.ns_content_frame, mListStyleFragment)
					.commit();
		}

		mFolderFragment = new FolderFragment();
		mFolderFragment.setShelfFragment(this);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ns_menu_frame, mFolderFragment).commit();

		mMenuFragment = new ShelfMenuFragment();
		mMenuFragment.setShelfListener(this);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ns_menu_bar, mMenuFragment).commit();

		mSDCardFragment = new SDCardFragment();
		mSDCardFragment.setSDCardFragmentCallBack(this);

		loadData();
	}

	/**
	 * Any type other than GridType, including SDCard, is saved as false.
	 */
	private void saveBookShelfType() {
		boolean isGridBookShelfType = false;
		if (mBookShelfType == BookShelfType.GridType) {
			isGridBookShelfType = true;
		}
		CloudTools.saveBookShelfType(this, isGridBookShelfType);
	}

	public void openUploadFragment() {
		// Upload mode starts only when CloudLoginGuide.isUpLoadNow allows it. The first time, an
		// explanation dialog appears and the flag is saved. After that, menu dragging is disabled,
		// the pull header is hidden and the bar switches to upload mode.
		if (CloudLoginGuide.isUpLoadNow(this)) {
			if (CloudTools.isUpLoadUIFirstStart(this)) {
				showUploadPrompt();
				CloudTools.saveUpLoadUIFirstStart(this);
			}
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			if (mBookShelfType == BookShelfType.GridType) {
				mGridStyleFragment.hideRefreshHeader();
			} else if (mBookShelfType == BookShelfType.ListType) {
				mListStyleFragment.hideHeaderView();
			}
			mMenuFragment.setMode(ShelfMenuFragment.ShelfMode.TYPE_UPLOAD);
			mMenuFragment.setTitle("上传云端");
			// Rebuilt from all books, dropping those marked NOT_ALLOWED_UPLOAD and two specific
			// file names. setUploadCount applies the same filter, so the two must change together.
			mUploadBookList = new ArrayList<BookMetaInfo>();
			for (BookMetaInfo bookShelfData : DocinApplication.getInstance().mAllBookData) {
				if (bookShelfData.getUploadState() != BookShelfData.UploadState.NOT_ALLOWED_UPLOAD&&
						!bookShelfData.getBookName().equals("封神演义.epub")&& !bookShelfData.getBookName().equals("每天学点为人处事技巧.epub")) {
					mUploadBookList.add(bookShelfData);
				}
			}
			if (mBookShelfType == BookShelfType.GridType){
				mGridStyleFragment.updateEditBookList(true, mUploadBookList);
			}else{
				mListStyleFragment.updateBookList(true, mUploadBookList);
			}

		}
	}

	/**
	 * Slides the grid's menu icon and toolbar, and the list's help and menu images, left by their
	 * own width over 300 ms. Visibility drops to INVISIBLE only when the animation ends, so the
	 * views stay drawn while they move. Each fragment is skipped until its views exist.
	 */
	private void hideAllAllow() {
		if (mGridStyleFragment != null
				&& mGridStyleFragment.menuButToolbar != null) {
			Animation thumbAnimation = new TranslateAnimation(0, -mGridStyleFragment.menuButtonIcon.getWidth(), 0, 0);
			thumbAnimation.setDuration(300);
			mGridStyleFragment.menuButtonIcon.startAnimation(thumbAnimation);

			Animation thumbAllAnimation = new TranslateAnimation(0, -mGridStyleFragment.menuButToolbar.getWidth(), 0, 0);
			thumbAllAnimation.setDuration(300);
			mGridStyleFragment.menuButToolbar.clearAnimation();
			mGridStyleFragment.menuButToolbar.startAnimation(thumbAllAnimation);
			thumbAllAnimation.setAnimationListener(new EndAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					mGridStyleFragment.menuButToolbar.setVisibility(View.INVISIBLE);
					mGridStyleFragment.menuButtonIcon.setVisibility(View.INVISIBLE);
				}
			});

		}
		if (mListStyleFragment != null && mListStyleFragment.menuImage != null) {
				Animation thumbAnimation = new TranslateAnimation(0, -mListStyleFragment.helpImage.getWidth(), 0, 0);
				thumbAnimation.setDuration(300);
				mListStyleFragment.helpImage.startAnimation(thumbAnimation);

				Animation thumbAllAnimation = new TranslateAnimation(0,-mListStyleFragment.menuImage.getWidth(), 0, 0);
				thumbAllAnimation.setDuration(300);
				mListStyleFragment.menuImage.clearAnimation();
				mListStyleFragment.menuImage.startAnimation(thumbAllAnimation);
				thumbAllAnimation.setAnimationListener(new EndAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						mListStyleFragment.menuImage.setVisibility(View.INVISIBLE);
						mListStyleFragment.helpImage.setVisibility(View.INVISIBLE);
					}
				});
		}
	}

	/**
	 * Mirror of hideAllAllow. The views start one width to the left and become VISIBLE at once, so
	 * the slide-in can be seen.
	 */
	private void showAllAllow() {
		if (mGridStyleFragment != null&& mGridStyleFragment.menuButToolbar != null) {
			Animation thumbAnimation = new TranslateAnimation(-mGridStyleFragment.menuButtonIcon.getWidth(), 0, 0, 0);
			thumbAnimation.setDuration(300);
			mGridStyleFragment.menuButtonIcon.startAnimation(thumbAnimation);

			Animation thumbAllAnimation = new TranslateAnimation(-mGridStyleFragment.menuButToolbar.getWidth(), 0, 0, 0);
			thumbAllAnimation.setDuration(300);
			mGridStyleFragment.menuButToolbar.clearAnimation();
			mGridStyleFragment.menuButToolbar.startAnimation(thumbAllAnimation);
			mGridStyleFragment.menuButToolbar.setVisibility(View.VISIBLE);
			mGridStyleFragment.menuButtonIcon.setVisibility(View.VISIBLE);

		}
		if (mListStyleFragment != null && mListStyleFragment.menuImage != null) {
			Animation thumbAnimation = new TranslateAnimation(-mListStyleFragment.helpImage.getWidth(), 0, 0, 0);
			thumbAnimation.setDuration(300);
			mListStyleFragment.helpImage.startAnimation(thumbAnimation);

			Animation thumbAllAnimation = new TranslateAnimation(-mListStyleFragment.menuImage.getWidth(), 0, 0, 0);
			thumbAllAnimation.setDuration(300);
			mListStyleFragment.menuImage.clearAnimation();
			mListStyleFragment.menuImage.startAnimation(thumbAllAnimation);
			mListStyleFragment.menuImage.setVisibility(View.VISIBLE);
			mListStyleFragment.helpImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rename-layout pattern as showUserInfoErrorDialog, with a single button that only
	 * dismisses the explanation.
	 */
	private void showUploadPrompt() {
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.show();
		builder.getWindow().setContentView(
				R.layout.nsf_fragment_folder_rename);
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_title))
				.setText("关于豆丁云端");
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_msg))
				.setVisibility(View.VISIBLE);
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_msg))
				.setText("将文档，电子图书上传到豆丁云端，就会自动同步到手机，Pad，电脑等各类设备中，再也不用拷贝来拷贝去。\n \n让文档实现真正的随身阅读。");
		((EditText) builder.findViewById(R.id.nsf_fragment_folder_rename_name))
				.setVisibility(View.GONE);
		Button btnUnderstand = (Button) builder
				.findViewById(R.id.nsf_fragment_understand_complete);
		btnUnderstand.setVisibility(View.VISIBLE);

		btnUnderstand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		((Button) builder.findViewById(R.id.nsf_fragment_folder_rename_ok))
				.setVisibility(View.GONE);
		((Button) builder.findViewById(R.id.nsf_fragment_folder_rename_cancle))
				.setVisibility(View.GONE);
	}

	public void openBookStore() {//书城
		MobclickAgent.onEvent(DocinShelfActivity.this, "BookShop", "书城模块载入");
		ActivityJumpManager.openBookshop(this);

	}

	/**
	 * In SDCard mode this only opens the menu and returns. Otherwise it restores the header, menu
	 * dragging, upload count, shelf mode and folder title, clears mUploadBookList, and shows the
	 * current folder's books again.
	 */
	public void closeUploadFragment() {
			if (mBookShelfType == BookShelfType.GridType) {
				mGridStyleFragment.showHeader();
			} else if (mBookShelfType == BookShelfType.ListType) {
				mListStyleFragment.showHeaderView();
			}else{
				getSlidingMenu().showMenu();
				return;
			}
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			setUploadCount();
			mMenuFragment.setMode(ShelfMenuFragment.ShelfMode.TYPE_SHELF);
			mMenuFragment
					.setTitle(DocinApplication.getInstance().mCurrentOpenFolderName);

			mUploadBookList = null;
			if (mBookShelfType == BookShelfType.GridType) {
				mGridStyleFragment
						.updateEditBookList(
								false,
								DocinApplication.getInstance().mCurrentOpenBookData);
			} else if (mBookShelfType == BookShelfType.ListType) {
				mListStyleFragment
						.updateBookList(
								false,
								DocinApplication.getInstance().mCurrentOpenBookData);
			}
	}

	/**
	 * Delegates to the current style fragment. In SDCard mode, start and stop both do nothing.
	 */
	public void startAllUpload() {
		if (mBookShelfType == BookShelfType.GridType) {
			mGridStyleFragment.startAllDownloads();
		} else if (mBookShelfType == BookShelfType.ListType) {
			mListStyleFragment.startAllDownloads();
		}
	}

	public void stopAllUpload() {
		if (mBookShelfType == BookShelfType.GridType) {
			mGridStyleFragment.stopAllDownloads();
		} else if (mBookShelfType == BookShelfType.ListType) {
			mListStyleFragment.stopAllDownloads();
		}
	}

	public BookFolderType getFolderFragmentState() {
		return mBookFolderType;
	}

	/**
	 * -1 means no switch is pending. 0, 1 and 2 ask onClosed for the grid, list or SD card
	 * fragment once the menu has closed.
	 */
	private int fragmentOpenType = -1;

	/**
	 * Records and saves the style but leaves the fragment swap to onClosed. Clearing recentBooks
	 * makes refreshRecentBooks rebuild it; a NullPointerException from that call is printed and
	 * ignored.
	 */
	@Override
	public void closeToGridStyleFragment() {
		fragmentOpenType = 0;
		mBookShelfType = BookShelfType.GridType;
		lastShelfStyle = BookShelfType.GridType;
		saveBookShelfType();
		mGridStyleFragment.recentBooks = null;
		try {
			mGridStyleFragment.refreshRecentBooks();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void closeToListStyleFragment() {
		fragmentOpenType = 1;
		mBookShelfType = BookShelfType.ListType;
		lastShelfStyle = BookShelfType.ListType;
		saveBookShelfType();
	}

	/**
	 * Unlike the closeTo methods, this swaps the fragment immediately instead of waiting for the
	 * menu to close.
	 */
	@Override
	public void changeToGridStyleFragment() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ns_content_frame, mGridStyleFragment).commit();
		mBookShelfType = BookShelfType.GridType;
		lastShelfStyle = BookShelfType.GridType;
		saveBookShelfType();
		mGridStyleFragment.recentBooks = null;
		try {
			mGridStyleFragment.refreshRecentBooks();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void changeToListStyleFragment() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ns_content_frame, mListStyleFragment).commit();
		mBookShelfType = BookShelfType.ListType;
		lastShelfStyle = BookShelfType.ListType;
		saveBookShelfType();
	}

	private void loadData() {
		DocinCloudListInfo.getData(DocinShelfActivity.this);
	}

	@Override
	public void OnShelfItemClickListener() {
	}

	/**
	 * Counts the books openUploadFragment would list and shows the number on the current style
	 * fragment; SDCard mode uses the grid one. For example, 10 books with 2 marked
	 * NOT_ALLOWED_UPLOAD gives 8.
	 */
	public void setUploadCount() {
		int count = 0;
		for (BookMetaInfo bookShelfData : DocinApplication.getInstance().mAllBookData) {
			if (bookShelfData.getUploadState() != BookShelfData.UploadState.NOT_ALLOWED_UPLOAD&&
					!bookShelfData.getBookName().equals("封神演义.epub")
					&& !bookShelfData.getBookName().equals("每天学点为人处事技巧.epub")) {
				count++;
			}
		}
		MM.sysout("needUploadBookCount:   " + count);
		if (mBookShelfType == BookShelfType.ListType) {
			mListStyleFragment.updateExportCount(count);
		} else {
			mGridStyleFragment.updateExportCount(count);
		}
	}

	public void stopUpLoadComplete() {
		// The total progress views are reset only when the menu bar is showing the shelf and the
		// views still exist.
		if (mMenuFragment.mode == ShelfMenuFragment.ShelfMode.TYPE_SHELF
				&& CloudUploadTask.sharedProgressBar != null) {
			CloudUploadTask.sharedProgressBar.setVisibility(View.GONE);
			CloudUploadTask.sharedIconView.setVisibility(View.VISIBLE);
			CloudUploadTask.sharedPercentText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClosed() {
		// Closing the menu ends move mode. The pending books are cleared and the folder list
		// updated. Because moveBookToFolder keeps the caller's list by reference, clear() empties
		// that list as well.
		if (mBookFolderType == BookFolderType.MoveFolderType) {
			mChangeFolderData.clear();
			mBookFolderType = BookFolderType.AllFolderType;
			mFolderFragment.updateMoveModeVisibility();
		}
		// The pending switch is applied once and then reset. Grid and list use the slide_left
		// animations; the SD card uses the slide_right ones.
		if(fragmentOpenType!=-1){
			 switch (fragmentOpenType) {
			case 0:
				getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_left_in,
						R.anim.slide_left_out)
				.replace(R.id.ns_content_frame, mGridStyleFragment)
				.commit();
				break;
			case 1:
				getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_left_in,
						R.anim.slide_left_out)
				.replace(R.id.ns_content_frame, mListStyleFragment)
				.commit();
				break;
			case 2:
				getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_right_in,
						R.anim.slide_right_out)
				.replace(R.id.ns_content_frame, mSDCardFragment)
				.commit();
				break;

			default:
				break;
			}
			 fragmentOpenType = -1;
		 }
	}

	@Override
	public void toggleFolderByShelf() {
		getSlidingMenu().toggle();
	}

	/**
	 * FolderFragment callback 刷新 书架
	 */
	public void refreshShelf(final long folderId, final String folderName,
			final boolean isNeedRefreashFolder) {
		// All work is posted to the UI thread, so background callers such as startCloud can use
		// this. Id -4 is stored as the home id -2, and other ids are cast to int, but the title
		// always shows the folderName passed in.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (folderId == -4) {
					DocinApplication.getInstance().mCurrentOpenFolderName = "我的书房";
					DocinApplication.getInstance().mCurrentOpenFolderID = -2;// 我的书房
				} else {
					DocinApplication.getInstance().mCurrentOpenFolderName = folderName;
					DocinApplication.getInstance().mCurrentOpenFolderID = (int) folderId;
				}
				MM.sysout("bug", "mAllBookData大小: "
						+ DocinApplication.getInstance().mAllBookData.size());
				// Picks the list by folder id. -2 and -4 copy all books; 0 keeps books with folder
				// id 0; -1 keeps star "1"; -5 keeps type "12"; any other id keeps that folder's
				// books. For example, id 5 with books in folders 0, 5 and 5 gives two books.
				if (folderId == -2) { // 我的书房
					DocinApplication.getInstance().mCurrentOpenBookData = new ArrayList<BookMetaInfo>(
							DocinApplication.getInstance().mAllBookData);
				} else if (folderId == 0) { // 未分类
					ArrayList<BookMetaInfo> mData = new ArrayList<BookMetaInfo>();
					for (BookMetaInfo bookList : DocinApplication
							.getInstance().mAllBookData) {
						if (bookList.getBookFolderId() == 0) {
							mData.add(bookList);
						}
					}
					DocinApplication.getInstance().mCurrentOpenBookData = mData;
				} else if (folderId == -1) { // 收藏
					ArrayList<BookMetaInfo> mData = new ArrayList<BookMetaInfo>();
					for (BookMetaInfo bookList : DocinApplication
							.getInstance().mAllBookData) {
						if ("1".equals(bookList.getBookStar())) {
							mData.add(bookList);
						}
					}
					DocinApplication.getInstance().mCurrentOpenBookData = mData;
				} else if (folderId == -5) {
					ArrayList<BookMetaInfo> mData = new ArrayList<BookMetaInfo>();
					for (BookMetaInfo bookList : DocinApplication
							.getInstance().mAllBookData) {
						if ("12".equals(bookList.getBookType())) {
							mData.add(bookList);
						}
					}
					DocinApplication.getInstance().mCurrentOpenBookData = mData;
				} else if (folderId == -4) {
					DocinApplication.getInstance().mCurrentOpenBookData = new ArrayList<BookMetaInfo>(
							DocinApplication.getInstance().mAllBookData);
				} else {
					MM.sysout("move", "diy");
					ArrayList<BookMetaInfo> mData = new ArrayList<BookMetaInfo>();
					for (BookMetaInfo bookList : DocinApplication
							.getInstance().mAllBookData) {
						if (bookList.getBookFolderId() == folderId) {
							mData.add(bookList);
						}
					}
					DocinApplication.getInstance().mCurrentOpenBookData = mData;
				}
				// A fragment in upload mode keeps its upload list; only the title, counts and bar
				// mode change.
				if (mBookShelfType == BookShelfType.GridType) {
					if (!mGridStyleFragment.bookAdapter.isUpload)
						mGridStyleFragment
								.refreshBookList(DocinApplication.getInstance().mCurrentOpenBookData);
				} else if (mBookShelfType == BookShelfType.ListType) {
					if (!mListStyleFragment.adapter.isUpload)
						mListStyleFragment
								.updateOpenBooks(DocinApplication.getInstance().mCurrentOpenBookData);
				}
				mMenuFragment.setTitle(folderName);

				// Reloading folder views first clears the stored account info.
				if (isNeedRefreashFolder) {
					DocinApplication.getInstance().setUserAccountInfo(null);
					mFolderFragment.refreshAllViews();
				}
				// Choosing a folder while the SD card view is open returns to the last grid or
				// list style. Those methods leave the actual swap to onClosed.
				if (isOpenSDCard) {
					isOpenSDCard = false;
					if (lastShelfStyle == BookShelfType.GridType) {
						closeToGridStyleFragment();
					} else if (lastShelfStyle == BookShelfType.ListType) {
						closeToListStyleFragment();
					}
				}
				getSlidingMenu().showContent();
				setUploadCount();
				mMenuFragment.setMode(ShelfMenuFragment.ShelfMode.TYPE_SHELF);
			}
		});

	}

	public void changeLoginState() {
		// Posted to the UI thread because startCloud calls this from its worker.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mFolderFragment.updatePurchasedCount();
			}
		});

	}

	@Override
	public void cloudComplete() {
		refreshShelf(DocinApplication.getInstance().mCurrentOpenFolderID,
				DocinApplication.getInstance().mCurrentOpenFolderName, true);
	}

	public void startCloud() {
		// Runs only while isNeedCloud is set, and clears it as the worker's first step. The worker
		// refreshes counts, runs the sync with the message bar and folder fragment, then refreshes
		// folder views. On success it runs autoDownload, refreshes the current folder without a
		// folder reload, and scrolls to currentPosition on the UI thread.
		if (DocinApplication.getInstance().isNeedCloud) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					DocinApplication.getInstance().isNeedCloud = false;
					mFolderFragment.refreshCountViews();
					changeLoginState();

					DocinCloudListInfo docInCloudListInfo = new DocinCloudListInfo();
					boolean isSuccess = docInCloudListInfo.startCloud(
							DocinShelfActivity.this, mMessageBar,
							"auto",
							mFolderFragment);
					mFolderFragment.postRefreshAll();
					MM.sysout("apkurl", "isSuccess: " + isSuccess);
					if (isSuccess) {
						autoDownload();
						refreshShelf(
								DocinApplication.getInstance().mCurrentOpenFolderID,
								DocinApplication.getInstance().mCurrentOpenFolderName,
								false);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mBookShelfType == BookShelfType.GridType) {
									mGridStyleFragment.listView
											.setSelection(currentPosition
													/ SHELF_COL_COUNT + 2);
								} else {
									mListStyleFragment.listView
											.setSelection(currentPosition + 2);
								}
							}
						});
					}
				}
			}).start();
		}
	}

	private void autoDownload() {
		// Looks for the book whose web id equals the pending invoice id, and clears that id on a
		// match. A book with cloud flag "1" is scrolled to and opened on the UI thread, and the
		// method returns. Otherwise a download task keyed by the web id, with its extension and
		// name, is queued and the book is marked downloading.
		if (!TextUtils.isEmpty(DocinApplication.getInstance().autoDownLoadInvoiceID)) {
			for (int i = 0; i < DocinApplication.getInstance().mAllBookData.size(); i++) {
				final BookMetaInfo bsd = DocinApplication.getInstance().mAllBookData
						.get(i);
				MM.sysout("apkurl", "~~~~~~~" + bsd.getBookWebId());
				if (DocinApplication.getInstance().autoDownLoadInvoiceID.equals(bsd.getBookWebId())) {
					MM.sysout("apkurl", "~~~~~~~" + bsd.getBookWebId()
							+ ", i=" + i);
					DocinApplication.getInstance().autoDownLoadInvoiceID = "";
					currentPosition = i;
					if ("1".equals(bsd.getBookIsCloud())) {
						MM.sysout("apkurl", "已下载" + bsd.getBookWebId());
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mBookShelfType == BookShelfType.GridType) {
									mGridStyleFragment.listView
											.setSelection(currentPosition
													/ SHELF_COL_COUNT + 2);
									mGridStyleFragment.bookAdapter.openBook(
											bsd, false);
								} else {
									mListStyleFragment.listView
											.setSelection(currentPosition + 2);
									mListStyleFragment.adapter.openBook(
											bsd, false);
								}
							}
						});
						return;
					} else {
						MM.sysout("openin", "准备下载");
						download2.DownloadTask2 bookDownloadTask;
						bookDownloadTask = new app.download4.DownloadTask2(
								bsd.getBookWebId(), NameValuePair
										.createList(
												bsd.getFileExtension(),
												""), bsd
										.getBookName());
						DocinApplication.getInstance().mBookDownloadManager
								.addTask(bookDownloadTask);
						bsd.setDownloading(true);
					}
				}
			}
		}
	}

	@Override
	public void onSettingEditState(boolean isSetting) {
		// Leaving edit mode recounts uploadable books before the bar returns to shelf mode.
		if (isSetting) {
			mMenuFragment.setMode(ShelfMenuFragment.ShelfMode.TYPE_EDIT);
		} else {
			setUploadCount();
			mMenuFragment.setMode(ShelfMenuFragment.ShelfMode.TYPE_SHELF);
		}
	}

	public void openUserSetting() {
		Intent intent = new Intent(this, DocinReaderSettingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public void moveBookToFolder(ArrayList<BookMetaInfo> bookDataList) {
		// A null list is ignored. Otherwise the list is kept by reference, move mode is set, and
		// the folder menu opens so a destination can be picked; onClosed ends the mode.
		if (bookDataList != null) {
			mChangeFolderData = bookDataList;
			mBookFolderType = BookFolderType.MoveFolderType;
			mFolderFragment.updateMoveModeVisibility();
			getSlidingMenu().showMenu();
		}
	}

	@Override
	public void toStar(int count) {
		mFolderFragment.addToMyShelfCount(count);
	}

	/**
	 * Adjusts counts for removed books. In the home folder (-2), each book decrements its own
	 * folder's index or the unclassified count. In folder 0, all of them count against
	 * unclassified. In any other folder, that folder's index drops by totalCount. Example: home
	 * folder, three books, one in folder 0 and two in folder 5 gives folder 5 minus 2,
	 * unclassified minus 1, total minus 3.
	 */
	@Override
	public void deleteBook(ArrayList<BookMetaInfo> needDelList, int totalCount,int starCount) {
		if (starCount != 0) {
			mFolderFragment.addToMyShelfCount(starCount);
		}
		// temList is a new list but holds the same PageState objects, so the index changes write
		// through to them before the list is stored back.
		ArrayList<PageState> temList = new ArrayList<PageState>();
		temList.addAll(DocinApplication.getInstance().mAllFolderData);
		if (DocinApplication.getInstance().mCurrentOpenFolderID == -2) {
			int unclassifiedCount = 0;
			for (BookMetaInfo bookData : needDelList) {
				if (bookData.getBookFolderId() == 0) {
					unclassifiedCount++;
				} else {
					for (int i = 0; i < temList.size(); i++) {
						if (temList.get(i).getId() == bookData.getBookFolderId()) {
							temList.get(i).index = temList.get(i).index - 1;
						}
					}
				}
			}
			DocinApplication.getInstance().mAllFolderData = temList;
			mFolderFragment.refreshAdapter();
			if (unclassifiedCount != 0) {
				mFolderFragment.addToUnclassifiedCount(-unclassifiedCount);
			}
		} else if (DocinApplication.getInstance().mCurrentOpenFolderID == 0) {
			mFolderFragment.addToUnclassifiedCount(-totalCount);
		} else {
			for (int i = 0; i < temList.size(); i++) {
				if (temList.get(i).getId() == DocinApplication.getInstance().mCurrentOpenFolderID) {
					temList.get(i).index = temList.get(i).index - totalCount;
				}
			}
			DocinApplication.getInstance().mAllFolderData = temList;
			mFolderFragment.refreshAdapter();
		}
		mFolderFragment.addTotalCount(-totalCount);
		setUploadCount();
	}

	/**
	 * Returns the pending move list itself, so callers see the clear done in onClosed.
	 */
	public ArrayList<BookMetaInfo> getChangeFolderData() {
		return mChangeFolderData;
	}

	@Override
	public void onOpen() {
		// Each time the menu opens, the folder fragment is refreshed through the Refreshable
		// field.
		slidingMenuCallback = mFolderFragment;
		slidingMenuCallback.refresh();

	}

	@Override
	public void onClose() {
	}

	public interface SlidingMenuCallback {
		public void onOpenSlidingMenu();

		public void onCloseSlidingMenu();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed on key up as well; onKeyDown does all the back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Two back presses within EXIT_DELAY_TIME exit the app.
	 */
	private static final long EXIT_DELAY_TIME = 2000;
	private static final int MSG_EXIT = 1;
	private static final int MSG_EXIT_WAIT = 2;

	/**
	 * A pending MSG_EXIT_WAIT marks the exit window. On the first press none is pending, so a
	 * toast shows and MSG_EXIT_WAIT is queued 2000 ms ahead. A second press within that time finds
	 * it pending, saves the style and exits. MSG_EXIT_WAIT has no case of its own, so it simply
	 * expires.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EXIT:
				if (mHandle.hasMessages(MSG_EXIT_WAIT)) {
					saveBookShelfType();
					ActivityJumpManager.exitApp(DocinShelfActivity.this);
				} else {
					Toast.makeText(DocinShelfActivity.this, "再按一次退出豆丁书房",
							Toast.LENGTH_SHORT).show();
					mHandle.sendEmptyMessageDelayed(MSG_EXIT_WAIT,
							EXIT_DELAY_TIME);
				}
				break;
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves upload mode or the SD card view; only from the plain shelf does it
		// count toward exiting. Every back press is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBookShelfType == BookShelfType.GridType) {
				if (mGridStyleFragment.bookAdapter.isUpload) {
					closeUploadFragment();
					return true;
				}
			} else if (mBookShelfType == BookShelfType.ListType) {
				if (mListStyleFragment.adapter.isUpload) {
					closeUploadFragment();
					return true;
				}
			} else if (mBookShelfType == BookShelfType.SDCard) {
				changeToCloseSDFragment();
				return true;
			}
			mHandle.sendEmptyMessage(MSG_EXIT);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Confirmation dialog on the rename layout. Confirm exits the app; cancel only dismisses.
	 */
	private void showExitWindow() {
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.show();
		builder.getWindow().setContentView(R.layout.nsf_fragment_folder_rename);
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_title))
				.setText("退出豆丁书房?");
		((TextView) builder.findViewById(R.id.nsf_fragment_folder_msg))
				.setVisibility(View.GONE);
		((EditText) builder.findViewById(R.id.nsf_fragment_folder_rename_name))
				.setVisibility(View.GONE);
		Button btnConfirm = ((Button) builder
				.findViewById(R.id.nsf_fragment_folder_rename_ok));
		btnConfirm.setText("退出");
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
				ActivityJumpManager.exitApp(DocinShelfActivity.this);
			}
		});
		((Button) builder.findViewById(R.id.nsf_fragment_folder_rename_cancle))
				.setText(getString(R.string.folder_cancle));
		((Button) builder.findViewById(R.id.nsf_fragment_folder_rename_cancle))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
	}

	@Override
	public MessageBar getMessageBar() {
		return mMessageBar;
	}

	@Override
	public FolderFragment getFolderFrament() {
		return mFolderFragment;
	}

	@Override
	public ArrayList<BookMetaInfo> getCurrentBookDatas() {
		return DocinApplication.getInstance().mCurrentOpenBookData;
	}

	/**
	 * Set by openSDCard and consumed by refreshShelf, which uses it to return to the last style.
	 */
	private boolean isOpenSDCard = false;

	/**
	 * Marks SDCard mode so back and closeUploadFragment treat it specially. onClosed attaches the
	 * SD card fragment because fragmentOpenType is 2.
	 */
	public void openSDCard() {
		isOpenSDCard = true;
		getSlidingMenu().showContent();
		fragmentOpenType = 2;
		mMenuFragment.setMode(ShelfMenuFragment.ShelfMode.TYPE_SDCARD);
		mBookShelfType = BookShelfType.SDCard;
	}

	public void scanSDCard() {
		mSDCardFragment.showScanLayer();
	}

	@Override
	public void stopScan() {
		mSDCardFragment.stopScan();
	}

	/**
	 * Imported books count toward both the total and unclassified, then the SD card view closes
	 * back to the home folder.
	 */
	public void importBook(int count) {
		mFolderFragment.addTotalCount(count);
		mFolderFragment.addToUnclassifiedCount(count);
		changeToCloseSDFragment();
	}

	public void openBook(String bookPath) {
		// Opens the first book whose path matches, compared null-safely, through the adapter of
		// lastShelfStyle. No match does nothing.
		for (int i = 0; i < DocinApplication.getInstance().mAllBookData.size(); i++) {
			final BookMetaInfo bsd = DocinApplication.getInstance().mAllBookData
					.get(i);
			if (StringUtils.equals(bookPath, bsd.getBookPath())) {
				if (lastShelfStyle == BookShelfType.GridType) {
					mGridStyleFragment.bookAdapter.openBook(bsd, false);
				} else if (lastShelfStyle == BookShelfType.ListType) {
					mListStyleFragment.adapter.openBook(bsd, false);
				}
				break;
			}
		}
	}

	@Override
	public void refreshShelfByGrid(int count, int folderId, String folderName,
			boolean isNeedRefreashFolder) {
		// Added books count toward both the total and unclassified before the shelf refreshes.
		mFolderFragment.addTotalCount(count);
		mFolderFragment.addToUnclassifiedCount(count);
		refreshShelf(folderId, folderName, isNeedRefreashFolder);
	}

	public void changeToCloseSDFragment() {
		// Refreshes to the home folder, clears the folder highlight and swaps straight back to the
		// last grid or list fragment without waiting for onClosed.
		refreshShelf(-2, "我的书房", false);
		mFolderFragment.resetHighlight();
		if (lastShelfStyle == BookShelfType.GridType) {
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_left_in,
							R.anim.slide_left_out)
					.replace(R.id.ns_content_frame, mGridStyleFragment)
					.commit();
		} else if (lastShelfStyle == BookShelfType.ListType) {
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_left_in,
							R.anim.slide_left_out)
					.replace(R.id.ns_content_frame, mListStyleFragment)
					.commit();
		}
	}

	public void toggleFolderBySdCard() {
		getSlidingMenu().toggle();
	}

	public void hideButtonGroup() {
		// Leaves edit mode on whichever style fragment is currently visible.
		if (mGridStyleFragment != null && mGridStyleFragment.isVisible()) {
			mGridStyleFragment.exitEditMode();
		}
		if (mListStyleFragment != null && mListStyleFragment.isVisible()) {
			mListStyleFragment.exitEditMode();
		}
	}

	public String getHTTPServerDir() {
		// Root directory for WiFi uploads, a fixed path under external storage.
		return Environment.getExternalStorageDirectory().getPath() + "/Docin/BookShelf/WiFi";
	}

	public void oneBookUploadFinished(String path) {
		
	}

	@Override
	public void allBookUploadFinished() {
		// The uploaded files are put on the shelf; their ids give the count.
		final ArrayList<String> pathArray = BookFileScanner.scanImportedBooks(this);
		// A null scan result skips the update; an empty list still posts a refresh with a count of
		// 0.
		if (pathArray == null) {
			return;
		}
		// Counts and refresh are posted to the UI thread. For example, four paths add four to both
		// total and unclassified.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int count = pathArray.size();
				mFolderFragment.addTotalCount(count);
				mFolderFragment.addToUnclassifiedCount(count);
				refreshShelf(
						DocinApplication.getInstance().mCurrentOpenFolderID,
						DocinApplication.getInstance().mCurrentOpenFolderName,
						false);
			}
		});
		
	}

	public void openFolderFragment() {
		getSlidingMenu().toggle();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Relaunching into the existing instance only plays the slide_right transition; openIn is
		// not run again.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	// The shelf fragments call their host through FolderActions, ShelfView, ShelfMessages,
	// ScanControls and ScanCallback; each answer is this screen's own method for that job.
	@Override
	public void onFolderOpened() {
		changeToListStyleFragment();
	}

	@Override
	public void onFolderClosed() {
		toggleFolderByShelf();
	}

	@Override
	public void onBooksAdded(ArrayList<BookMetaInfo> books) {
		moveBookToFolder(books);
	}

	@Override
	public void onBooksRemoved(ArrayList<BookMetaInfo> books) {
		// Batch export to the device is a feature of the home shelf; this screen has none.
	}

	@Override
	public void onBooksMoved(ArrayList<BookMetaInfo> books, int totalCount, int starCount) {
		// The caller supplies the counts; deleteBook adjusts folder, unclassified and total counts
		// from them.
		deleteBook(books, totalCount, starCount);
	}

	@Override
	public void onFolderRenamed(String webId) {
		autoDownload();
	}

	@Override
	public FolderFragment getFolderFragment() {
		return getFolderFrament();
	}

	@Override
	public void onFolderRefresh() {
		openUploadFragment();
	}

	@Override
	public ArrayList<BookMetaInfo> getSelectedBooks() {
		// Returns the app-wide current list itself, not a copy.
		return getCurrentBookDatas();
	}

	@Override
	public void setSelectMode(boolean isFolderSelectMode) {
		// The argument is ignored; the current folder refreshes with folder views reloaded.
		cloudComplete();
	}

	@Override
	public void onSelectionCleared() {
		changeToGridStyleFragment();
	}

	@Override
	public void onSelectionChanged(boolean isAddScale, ArrayList<BookMetaInfo> selectedBooks) {
		onSettingEditState(isAddScale);
	}

	@Override
	public void onProgressChanged(int starCount) {
		toStar(starCount);
	}

	@Override
	public void onBooksLoaded(ArrayList<BookMetaInfo> books, long folderId, String folderName) {
		// Books are moved to folderId in storage before the shelf refreshes to that folder with
		// folder views reloaded.
		ShelfFolderManager.moveBooks(this, books, folderId);
		refreshShelf(folderId, folderName, true);
	}

	@Override
	public void refreshShelf() {
		// This no-argument overload opens the SD card view; the three-argument refreshShelf
		// filters books.
		openSDCard();
	}

	@Override
	public ArrayList<BookMetaInfo> getBooks() {
		return getChangeFolderData();
	}

	@Override
	public void hideEmpty() {
		hideButtonGroup();
	}

	@Override
	public void showEmpty() {
		getSlidingMenu().showContent();
	}

	@Override
	public void onFolderChanged(long folderId, String folderName, boolean isNeedRefreashFolder) {
		refreshShelf(folderId, folderName, isNeedRefreashFolder);
	}

	@Override
	public DocinShelfFragment.FolderType getSortType() {
		// Maps the static move flag onto the fragment's own enum; every other state reads as
		// AllFolderType.
		return mBookFolderType == BookFolderType.MoveFolderType ? DocinShelfFragment.FolderType.MoveFolderType
				: DocinShelfFragment.FolderType.AllFolderType;
	}

	@Override
	public void showMessage(String bookPath) {
		openBook(bookPath);
	}

	@Override
	public void showErrorCode(int count) {
		importBook(count);
	}

	@Override
	public void showLoadingMessage() {
		toggleFolderBySdCard();
	}

	@Override
	public void startScan() {
		startAllUpload();
	}

	@Override
	public void pauseScan() {
		stopAllUpload();
	}

	@Override
	public void resumeScan() {
		// Enters edit mode on the current style fragment; in SDCard mode nothing happens.
		if (mBookShelfType == BookShelfType.GridType) {
			mGridStyleFragment.enterEditMode();
		} else if (mBookShelfType == BookShelfType.ListType) {
			mListStyleFragment.enterEditMode();
		}
	}

	@Override
	public void cancelScan() {
		scanSDCard();
	}

	@Override
	public void clearScanResults() {
		DocinQrCodeScanActivity.actionStart(this);
	}

	@Override
	public void showScanProgress() {
		// Toggles upload mode according to whether mUploadBookList is non-null.
		// closeUploadFragment sets it back to null.
		if (mUploadBookList != null) {
			closeUploadFragment();
		} else {
			openUploadFragment();
		}
	}

	@Override
	public void onScanFinished() {
		setUploadCount();
	}

	private Intent wifiServiceIntent = null;

	@Override
	public void startWifiUploadService() {
		// The intent is kept so that stopWifiUploadService can stop the same service. The port
		// extra uses the listener's default.
		wifiServiceIntent = new Intent(this, IJettyService.class);
		wifiServiceIntent.putExtra(WiFiWindowStateListener.__PORT, WiFiWindowStateListener.__PORT_DEFAULT);
		startService(wifiServiceIntent);
	}

	@Override
	public void stopWifiUploadService() {
		// Does nothing if the service was never started from this instance.
		if (wifiServiceIntent != null) {
			stopService(wifiServiceIntent);
		}
	}
}
