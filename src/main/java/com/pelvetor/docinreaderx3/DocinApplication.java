/*
 * Boots the app's libraries and holds process-wide state that the screens share through
 * getInstance(), which the constructor sets. onCreate records the main-thread handles and checks
 * whether the shelf database file already exists. It then calls init(), which wires up push, the
 * crash handler, the network helpers, the image loader and the preference stores, and registers
 * this object as the default listener of mBookDownloadManager. Each download callback finds a
 * shelf entry in mAllBookData by web id, or for book types "2" and "12" by directory name. It then
 * updates that entry's state and progress, writes them to ShelfDatabase under the current user id
 * (or "-1"), and mirrors them into mCurrentOpenBookData. Activities tracked through
 * addActivity/removeActivity drive push relaunch, splash detection and exit.
 */
package com.pelvetor.docinreaderx3;

import android.annotation.SuppressLint;
import android.app.Activity;
import com.pelvetor.zlibrary.ui.android.library.ZLAndroidApplication;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.baidu.appsearchlib.DocinActivityLifecycleCallbacks;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.core.DebugConfig;
import com.pelvetor.app.update.AppUpdateManager;
import com.pelvetor.app.update.UpdateInfo;
import app.reader2.FontInfo;
import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.model.BookDocument;
import com.pelvetor.bookshop.model.UserInfo2;
import app.model3.UserProfile;
import app.model3.UserMessage;
import app.model3.DocumentResult;
import app.share.OpenInParams;
import app.cover.PageState;
import app.document.PlayDocument;
import com.pelvetor.bookstore.network.bean.BSDocumentCollection;
import com.pelvetor.bookshop.entity.BSBookChannel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.Logger;
import util.AppContext;
import com.pelvetor.comtools.NetworkUtils;
import app.util.ReaderPrefs;
import app.util.SettingsStore;
import com.pelvetor.comtools.ToastUtils2;
import app.util.UserPrefs;
import com.pelvetor.crash.CrashHandler;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.booksource.opdsparser.OpdsItem;
import download2.DownloadListener;
import download2.DownloadTaskManager;
import app.download6.DownloadTask2;
import com.pelvetor.download.task.CloudDownloadTask;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.network.NetWorker;
import com.pelvetor.network.NetCallback.AccountInfoCallback;
import app.model2.BookSource;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.newshelf.data.BookShelfItemState;
import com.pelvetor.push.PushMessageRouter;
import com.pelvetor.splash.SplashActivity;
import com.pelvetor.xmly.core.XMLYProfile;
import com.pelvetor.xmly.xmlycore.XiMaPlayerManager;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.iflytek.cloud.SpeechUtility;
import com.zenvivel.mmbookreader.MMBookReader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocinApplication extends ZLAndroidApplication implements
		DownloadListener {
	/**
	 * Static, so one value is shared by every caller in the process; nothing in this class reads
	 * or writes it.
	 */
	public static ThirdPayHelper.PayPurpose payPurpose;
	/***
	 * 阿里百川 APPKEY
	 * **/
	public final static String Appkey_In_ALiBaiChuan = "YOUR_ALIBAICHUAN_APPKEY";

	/**
	 * 网络状态
	 * **/
	public static int mNetWorkState;

	/**
	 * Created in init() and recreated by getUserAccountInfoSpUtil() whenever it is null; both
	 * paths use the store name "DocinReaderUserInfo", so they open the same store.
	 */
	private UserPrefs mUserAccountInfoSpUtil;
	private ReaderPrefs mDocinPluginSpUtil;

	/**
	 * These statics are filled at the start of onCreate(). Until then the getters return null or
	 * 0, for example when called from attachBaseContext().
	 */
	private static Context mContext;
	private static Thread mMainThread;
	private static long mMainTreadId;
	private static Looper mMainThreadLooper;
	/**
	 * Built with the no-argument constructor inside onCreate, so it is bound to the looper of the
	 * thread running onCreate, which is the main thread.
	 */
	private static Handler mHandler;
	/**
	 * Assigned as the last step of onCreate, so getRefWatcher() returns null before that point.
	 */
	private RefWatcher refWatcher;

	public static Context getContext() {
		return mContext;
	}

	/** 获取主线程对象 */
	public static Thread getMainThread() {
		return mMainThread;
	}

	/** 获取主线程id */
	public static long getMainTreadId() {
		return mMainTreadId;
	}

	/** 获取主线程的looper */
	public static Looper getMainThreadLooper() {
		return mMainThreadLooper;
	}

	/** 获取主线程的Handler */
	public static Handler getHandler() {
		return mHandler;
	}

	/**
	 * The statics are set before super.onCreate() runs, so anything the parent class triggers can
	 * already read getContext() and the main-thread handles.
	 */
	@Override
	public void onCreate() {
		// 获取上下文
		mContext = getApplicationContext();
		AppContext.init(this);
		// 获取主线程
		mMainThread = Thread.currentThread();
		// 获取主线程id
		mMainTreadId = android.os.Process.myTid();
		// 获取主线程的looper
		mMainThreadLooper = getMainLooper();
		// 获取主线程的handler
		mHandler = new Handler();
		super.onCreate();

		// isFirstUse is true only when no DocinReader.db file exists in the app's database
		// directory at this moment. On that path ShelfDatabase.getInstance() is called right away,
		// while otherwise it is first reached later, for example from download callbacks.
		if (getApplicationContext().getDatabasePath("DocinReader.db").exists()) {
			// 存在，不是第一次使用
			getInstance().isFirstUse = false;
		} else {

			getInstance().isFirstUse = true;

			ShelfDatabase.getInstance();// 创建数据库
		}
		// 友盟统计
		MobclickAgent.openActivityDurationTrack(false);

		// init() runs after super.onCreate() and after the database check, so the shelf lists and
		// network helpers exist before the payment, analytics and feedback setup that follows.
		init();
		// 百度支付配置
		DebugConfig.getInstance().changeQA();
		BaiduWallet.getInstance().initWallet(this);

		// 初始化growingio，传友盟统计渠道号
		String channelId = AnalyticsConfig.getChannel(mContext);
		// When the analytics channel is null or empty, "DefaultChannel" is passed instead, so
		// GrowingIO is never started with an empty channel.
		if (TextUtils.isEmpty(channelId)) {
			channelId = "DefaultChannel";
		}
		GrowingIO.startWithConfiguration(this,
				new Configuration().useID().setChannel(channelId));

		handlerALiBaiChuanFeedback();

		// for leakcanary
		refWatcher = LeakCanary.install(this);
	}

	/**
	 * The cast requires the given context's application context to be this class. The result is
	 * null if this is called before onCreate has reached LeakCanary.install.
	 */
	public static RefWatcher getRefWatcher(Context context) {
		DocinApplication application = (DocinApplication) context
				.getApplicationContext();
		return application.refWatcher;
	}

	/** 阿里意见反馈 */
	private void handlerALiBaiChuanFeedback() {
		// 设置错误消息回调
		if (Logger.isDebug || Logger.isQA) {
			// Only in debug or QA builds are feedback errors shown as toasts and leave events
			// logged; FeedbackAPI.init below runs in every build.
			FeedbackAPI
					.addErrorCallback(new com.alibaba.sdk.android.feedback.util.b() {
						@Override
						public void a(Context context, String errMsg,
								com.alibaba.sdk.android.feedback.util.a_2 errType) {
							// The toast uses the application context rather than the context
							// passed in, so it does not depend on the feedback screen still being
							// alive.
							ToastUtils2.showToast(getApplicationContext(),
									"ErrMsg is: " + errMsg);
						}
					});
			// 设置离开反馈页面回调
			FeedbackAPI.addLeaveCallback(new Callable() {
				@Override
				public Object call() {
					Logger.debug("feedback", "custom leave callback");
					return null;
				}
			});
		}

		// 初始化sdk
		FeedbackAPI.init(DocinApplication.this, Appkey_In_ALiBaiChuan);

	}

	// 多分包支持
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install needs the base context that the super call attaches, so the two calls
		// must keep this order. This runs before onCreate, so classes in secondary dex files can
		// be loaded from then on.
		MultiDex.install(this);
	}

	/**
	 * The NewApi warning is suppressed because registerActivityLifecycleCallbacks is only reached
	 * behind the runtime SDK check at the end of this method.
	 */
	@SuppressLint("NewApi")
	public void init() {

		// The network state is read once here; nothing in this class refreshes mNetWorkState
		// afterwards.
		mNetWorkState = NetworkUtils.getNetworkState(this);
		SpeechUtility.createUtility(this, "appid=" + "YOUR_IFLYTEK_APPID");

		PushAgent.getInstance(this).setNotificationClickHandler(
				new UmengNotificationClickHandler() {

					// The body is empty, so custom push actions are ignored; only launchApp reacts
					// to a notification click.
					@Override
					public void dealWithCustomAction(Context context,
							UMessage msg) {
					}

					@Override
					public void launchApp(Context context, UMessage msg) {
						PushMessageRouter router = new PushMessageRouter(
								context, msg);
						// The app is brought forward only when the router reports true. The intent
						// targets the class of the most recently added activity, or SplashActivity
						// when none is tracked.
						if (router.routePushMessage()) {
							Activity last = DocinApplication.getInstance()
									.getLastActivity();
							Intent intent = new Intent(context,
									last != null ? last.getClass()
											: SplashActivity.class);
							intent.setAction(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							context.startActivity(intent);
						}

					}

				});
		// A fresh single-thread executor; getExecutorService() replaces it with another one if it
		// has been shut down.
		executorService = Executors.newSingleThreadExecutor();
		// The shelf lists start empty, so isNeedReloadData() returns true until either full list
		// gains entries. mCurrentOpenFolderID starts at -2, paired with the default folder name.
		mAllBookData = new ArrayList<BookMetaInfo>();
		mAllFolderData = new ArrayList<PageState>();
		mCurrentOpenBookData = new ArrayList<BookMetaInfo>();
		mTemporaryFolderData = new ArrayList<PageState>();
		mCurrentOpenFolderID = -2;
		mCurrentOpenFolderName = "我的书房";
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		bsNetWoker = new BookStoreApi(this);
		netWorker = new NetWorker(this);

		// The image loader must be initialised before any ImageLoader display call. Running it
		// here, inside onCreate, puts it ahead of every activity.
		initImageLoader(getApplicationContext());
		// mBookDownloadManager already exists from its field initialiser. Download callbacks reach
		// this object only once this line has run.
		mBookDownloadManager.setDefaultListener(this);

		// The store names match those used by the lazy getters, so either path opens the same
		// stores.
		mDocinPluginSpUtil = new ReaderPrefs(this, "PluginDidDownload");
		mUserAccountInfoSpUtil = new UserPrefs(this, "DocinReaderUserInfo");
		mWorkRecordSpUtil = new SettingsStore(this, "DocinReaderRecord");
		mAllFontInfos = new ArrayList<FontInfo>();

		// Lifecycle callbacks are registered only on API 14 and above; on older devices
		// mActivityLifecycleCallbacks stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mActivityLifecycleCallbacks = new DocinActivityLifecycleCallbacks();
			registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
		}

	}

	/**
	 * Both helpers are null until init() runs; getAccountInfoByUid() depends on bsNetWoker being
	 * set.
	 */
	public BookStoreApi bsNetWoker;

	public NetWorker netWorker;

	public BookDocument document;

	public boolean isAppUpdateServiceBinded;

	public int position;

	/**
	 * The platform constructs the application object before calling attachBaseContext and
	 * onCreate, so getInstance() is non-null from then on. Fields set in init() are still null
	 * until onCreate runs.
	 */
	public DocinApplication() {
		instance = this;
	}

	private DocinActivityLifecycleCallbacks mActivityLifecycleCallbacks;

	private static DocinApplication instance = null;

	public static DocinApplication getInstance() {
		return instance;
	}

	// 当前打开的文档
	private app.reader.BookDocument myBook;

	/**
	 * Holds the reader-side document most recently passed to setMyBook(); it is null until then.
	 */
	public app.reader.BookDocument getMyBook() {
		return myBook;
	}

	public void setMyBook(app.reader.BookDocument myBook) {
		this.myBook = myBook;
	}

	// 当前打开的书 of the older Java engine (com.zenvivel.bookreader.bean.MMBook), read by its
	// PageFactory and BookGallery.
	private com.zenvivel.bookreader.bean.MMBook book;

	public com.zenvivel.bookreader.bean.MMBook getBook() {
		return book;
	}

	private int currentPageIndex;

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}

	// 是否是横向翻页
	boolean isHorizontalReaderDirection = true;

	public boolean isHorizontalReaderDirection() {
		return isHorizontalReaderDirection;
	}

	public void setHorizontalReaderDirection(boolean isHorizontalReaderDirection) {
		this.isHorizontalReaderDirection = isHorizontalReaderDirection;
	}

	/**
	 * A single LayoutParams instance: getWindowParams() returns this same object every time, so a
	 * change made by one caller is seen by all.
	 */
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	/**
	 * 单线程执行器，关闭后重新创建
	 */
	private ExecutorService executorService;

	/**
	 * Requires init() to have run, because executorService is null before then. A shut-down
	 * executor would reject new tasks, so a fresh single-thread executor takes its place; tasks
	 * still run one at a time, in submission order.
	 */
	public ExecutorService getExecutorService() {
		if (executorService.isShutdown()) {
			executorService = Executors.newSingleThreadExecutor();
		}
		return executorService;
	}

	/**
	 * A replacement set here is returned by getExecutorService() until it is shut down.
	 */
	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}

	/**
	 * 已打开的Activity
	 */
	private LinkedList<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Returns the activity added most recently, or null when none is tracked. The size check keeps
	 * getLast() from throwing on an empty list.
	 */
	public synchronized Activity getLastActivity() {
		Activity last = null;
		if (activityList.size() > 0) {
			try {
				last = activityList.getLast();
			} catch (Exception e) {
				e.printStackTrace();
				last = null;
			}
		}
		return last;
	}

	/**
	 * Returns the earliest added activity still tracked, or null when the list is empty.
	 */
	public synchronized Activity getFirstActivity() {
		Activity first = null;
		if (activityList.size() > 0) {
			try {
				first = activityList.getFirst();
			} catch (Exception e) {
				e.printStackTrace();
				first = null;
			}
		}
		return first;
	}

	/**
	 * Duplicates are ignored, so each activity appears at most once and the list keeps first-add
	 * order. Example: add A, add B, add A gives [A, B], and getLastActivity() returns B.
	 */
	public synchronized void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}

	}

	/**
	 * Removing an activity that is not tracked leaves the list unchanged.
	 */
	public synchronized void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Returns true as soon as any tracked activity is an MMBookReader.
	 */
	public boolean didOpenMMBookReader() {
		boolean didExit = false;
		for (Activity activity : activityList) {
			if (activity != null && activity instanceof MMBookReader) {
				didExit = true;
				break;
			}
		}
		return didExit;
	}

	/**
	 * Returns the tracked list itself rather than a copy, so callers see later additions and
	 * removals.
	 */
	public LinkedList<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * Readers are sent back to the shelf instead of being finished, and DocinHomeActivity is kept,
	 * so the user lands on the home screen. Finished activities stay in the list until they call
	 * removeActivity().
	 */
	public synchronized void clearActivity() {
		Logger.info("apkurl", "clearActivity");
		for (Activity activity : activityList) {
			if (activity != null) {
				if (activity instanceof MMBookReader) {
					((MMBookReader) activity).backToShelf();
				}else {
					if (!(activity instanceof DocinHomeActivity)) {
						activity.finish();	
					}
				}
			}
		}
	}

	/**
	 * Kills this process at once, without the cleanup that exit() performs.
	 */
	public void finishProgram() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Only the first reader in list order is sent back to the shelf; the loop stops there.
	 */
	public synchronized void clearMMbookreader() {
		Logger.info("apkurl", "clearMMbookreader");
		for (Activity activity : activityList) {
			if (activity != null && activity instanceof MMBookReader) {
				((MMBookReader) activity).backToShelf();
				break;
			}
		}
	}

	/**
	 * Returns false when nothing is tracked or while any SplashActivity is still tracked. Example:
	 * [SplashActivity, Home] gives false, and [Home] gives true.
	 */
	public synchronized boolean isSplashEnd() {
		if (activityList.size() == 0) {
			return false;
		} else {
			for (Activity activity : activityList) {
				if (activity != null && activity instanceof SplashActivity) {
					return false;
				}
			}
		}
		return true;

	}

	/**
	 * 关闭所有Activity
	 */
	public synchronized void exit() {

		// Activities already finishing are skipped, and readers go back to the shelf instead of
		// being finished. After the loop the XMLY profile is reset and its player released, and
		// System.exit(0) ends the process, so those two calls must stay before it.
		for (Activity activity : activityList) {
			if (activity != null && !activity.isFinishing()) {
				if (activity instanceof MMBookReader) {
					((MMBookReader) activity).backToShelf();
				} else {
					activity.finish();
				}
			}
		}
		XMLYProfile.getInstance().reset(this);
		XiMaPlayerManager.getInstance().release();
		System.exit(0);
	}

	/**
	 * The platform calls onTerminate only in emulated process environments, not on production
	 * devices, so exit() is reached here only in that setting.
	 */
	@Override
	public void onTerminate() {
		Logger.info("bug", "Application -> onTerminate");
		super.onTerminate();
		exit();
	}

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	public boolean TTSBeStop = false;
	public boolean isExitLogin = false;
	public boolean isNeedRefreshShelf = true;

	public boolean isNeedCloud = true;

	public String autoDownLoadInvoiceID = "";

	public int energy = 0;

	// 文件错误发送邮箱地址
	public String[] errorFileDeflautSendEmail = new String[] { "android_bugreport@mail.example" };
	// 设置系统默认,息屏时间
	public int DEFAULT_SCREEN_TIMEOUT_VALUE = 1000 * 60 * 10;

	/**
	 * Set in onCreate from the database-file check.
	 */
	public boolean isFirstUse;

	public void onUnZip(String headString) {

	}

	/**
	 * These shelf lists are created in init(). Download callbacks search mAllBookData first and
	 * touch mCurrentOpenBookData only when the book is found there.
	 */
	public ArrayList<BookMetaInfo> mAllBookData;
	public ArrayList<BookMetaInfo> mCurrentOpenBookData;
	public ArrayList<PageState> mAllFolderData;
	public ArrayList<PageState> mTemporaryFolderData;
	public String mCurrentOpenFolderName;
	public int mCurrentOpenFolderID;

	public boolean maybeDocinUser = false;
	public boolean isAutoOpenByIntent = false;

	int preViewCurrentIndex = 0;

	public int getPreViewCurrentIndex() {
		return preViewCurrentIndex;
	}

	public void setPreViewCurrentIndex(int preViewCurrentIndex) {
		this.preViewCurrentIndex = preViewCurrentIndex;
	}

	/**
	 * True only when both the book list and the folder list are empty; requires init() to have
	 * created them.
	 */
	public boolean isNeedReloadData() {
		return mAllBookData.isEmpty() && mAllFolderData.isEmpty();
	}

	/**
	 * 正在打开的目录栈
	 * */
	public Stack<OpdsItem> opdsHistory = null;
	public String opdsName = null;
	public String opdsUrl = null;

	boolean previewOrientationIsLandscapeState = false;

	public int bookDownloadLimit = 20;
	/**
	 * 来自预览模式？
	 * **/
	public boolean isFromPreview = false;

	public UpdateInfo mAppUpdateInfoCache = null;

	/** 首页创建的升级管理器 */
	public AppUpdateManager mAppUpdateManager;

	/**
	 * Delegates to setBookDownloadState, which changes the state in memory and in the database but
	 * leaves progress alone.
	 */
	@Override
	public void onPrepareToDownload(String bookId) {
		setBookDownloadState(bookId,
				DownloadStatus.DOWNLOADING.getValue());
	}

	@Override
	public void onDownloadFinish(String bookId, final String localPath) {
		// Guards against callbacks that arrive before init() has created the lists.
		if (mAllBookData == null) {
			return;
		}
		
		// Drops the id from CloudDownloadTask's queue set once the download completes.
		if (CloudDownloadTask.queuedIds.contains(bookId)) {
			CloudDownloadTask.queuedIds.remove(bookId);
		}
		BookMetaInfo downloadedBookTemp = null;
		// The first entry in list order wins. It matches on web id, or for types "2" and "12" on a
		// non-empty directory name. Example: if entry 1 is type "2" with dirName "x" and entry 3
		// has web id "x", a finish for "x" updates entry 1.
		for (BookMetaInfo book : mAllBookData) {
			if (TextUtils.equals(book.getBookWebId(), bookId)) {
				downloadedBookTemp = book;
				break;
			}
			if (book.getBookType().equals("2") || book.getBookType().equals("12")) {
				if (!TextUtils.isEmpty(book.getDirName())) {
					if (bookId.equals(book.getDirName())) {
						downloadedBookTemp = book;
						break;
					}
				}
			}
		}
		final BookMetaInfo downloadedBook = downloadedBookTemp;
		if (downloadedBook != null) {
			// userId stays "-1" unless the cloud session refreshes; the account is built from the
			// last tracked activity, which may be null.
			String userId = "-1";
			CloudAccount ca = new CloudAccount(DocinApplication.getInstance()
					.getLastActivity());
			if (ca.refreshSession()) {
				userId = ca.level;
			}
			// Progress is forced to 100 whatever the last reported value was, both in memory and
			// in the finished column.
			int statusCode = DownloadStatus.DOWNLOAD_FINISH.getValue();
			downloadedBook.setDownloadStateByCode(statusCode);
			downloadedBook.setProgress(100);
			// The database key depends on the book: a nonzero documentType with first category
			// "200000" updates by document id, and any other book updates by web id.
			if (downloadedBook.documentType != 0 && "200000".equals(downloadedBook.documentFirstCategory)) {
				ShelfDatabase.getInstance().updateBookDownloadStateByDocumentId(userId,
						bookId, statusCode);
				ShelfDatabase.getInstance().updateBookFinishedByDocumentId(
						userId, bookId, 100);
			} else {
				ShelfDatabase.getInstance().updateBookDownloadStateByWebId(
						userId, bookId, statusCode);
				ShelfDatabase.getInstance().updateBookFinishedByWebId(userId,
						bookId, 100);
			}
			// The open-folder list may hold separate objects for the same book, so the same state
			// and progress are copied there by the same matching rule.
			if (mCurrentOpenBookData != null) {
				for (BookMetaInfo book : mCurrentOpenBookData) {
					if (TextUtils.equals(book.getBookWebId(), bookId)) {
						book.setDownloadStateByCode(statusCode);
						book.setProgress(100);
						break;
					}
					if (book.getBookType().equals("2") || book.getBookType().equals("12")) {
						if (TextUtils.equals(book.getDirName(), bookId)) {
							book.setDownloadStateByCode(statusCode);
							book.setProgress(100);
							break;
						}
					}
				}
			}
			downloadedBook.setNew(true);
			downloadedBook.setBookPath(localPath);
			downloadedBook.setSource(null);
			downloadedBook.markDownloaded();
			final long bookIdLong = downloadedBook.getBookId();
			// bookIdLong and localPath are final captures, so the path write can run on its own
			// thread after this method returns.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ShelfDatabase.getInstance().updateBookPath(bookIdLong,
							localPath);
				}
			}).start();
			// The remaining steps depend on book type. "101" stops here. "5" and "2" get cloud
			// flag "1", written on this thread. "3", "6" and "7" are only marked CLICK_TO_UPLOAD
			// in memory. "11" and "12" get cloud flag "1", written on a new thread.
			if (downloadedBook.getBookType().equals("101")) {
				return;
			}
			if (downloadedBook.getBookType().equals("5") || downloadedBook.getBookType().equals("2")) {
				downloadedBook.setCloudFlag("1");
				ShelfDatabase.getInstance().updateBookIsCloud(bookIdLong, "1");
				return;
			}
			if (downloadedBook.getBookType().equals("3") || downloadedBook.getBookType().equals("6") || downloadedBook.getBookType().equals("7")) {
				downloadedBook
						.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
				return;
			}
			if (downloadedBook.getBookType().equals("11") || downloadedBook.getBookType().equals("12")) {
				downloadedBook.setCloudFlag("1");
				new Thread(new Runnable() {
					@Override
					public void run() {
						ShelfDatabase.getInstance().updateBookIsCloud(
								bookIdLong, "1");
					}
				}).start();
				return;
			}
		}
	}

	/**
	 * Everything here, including the state change, happens only when some activity is tracked;
	 * with none, the failure leaves the book's state unchanged.
	 */
	@Override
	public void onDownloadFail(final String downloadId, final DownloadFailReason failType) {
		Activity last = getLastActivity();
		if (last != null) {
			// Toasts need the UI thread, so the message is posted through the last activity; a
			// Success reason also lands here and shows a success message.
			last.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Logger.info("downloadId : " + downloadId + " failType : "
							+ failType);
					switch (failType) {
					case Success:
						ToastUtils2.showToast(getApplicationContext(),
								"下载成功");
						break;
					case UnzipError:
						ToastUtils2
								.showToast(getApplicationContext(), "解压失败");
						break;
					case FileNotExists:
						ToastUtils2.showToast(getApplicationContext(),
								"下载失败，文件不存在");
						break;
					case ConnectError:
						ToastUtils2.showToast(getApplicationContext(),
								"下载失败，请检查网络设置");
						break;
					default:
						break;
					}
				}
			});
			// The state change runs on the calling thread, right after the toast is posted.
			// Success and AlreadyOnDownload leave the state as it is, UserPause marks the book
			// paused, and every other reason marks it failed.
			if (failType == DownloadFailReason.AlreadyOnDownload
					|| failType == DownloadFailReason.Success) {
				return;
			}
			if (failType == DownloadFailReason.UserPause) {
				setBookDownloadState(downloadId,
						DownloadStatus.DOWNLOAD_PAUSE.getValue());
			} else {
				setBookDownloadState(downloadId,
						DownloadStatus.DOWNLOAD_FAILED.getValue());
			}
		}
	}

	/**
	 * Updates progress in memory only; the database is not written. Example: progress 40 sets 40
	 * on the matching entries in both lists, and the finished column changes only on pause or
	 * finish.
	 */
	@Override
	public void onDownload(String bookId, int progress) {
		BookMetaInfo downloadedBook = null;
		if (mAllBookData != null) {
			for (BookMetaInfo book : mAllBookData) {
				if (TextUtils.equals(book.getBookWebId(), bookId)) {
					downloadedBook = book;
					break;
				}
				if (book.getBookType().equals("2") || book.getBookType().equals("12")) {
					if (TextUtils.equals(book.getDirName(), bookId)) {
						downloadedBook = book;
						break;
					}
				}
			}
		}
		if (downloadedBook != null) {
			downloadedBook.setProgress(progress);
			if (mCurrentOpenBookData != null) {
				for (BookMetaInfo book : mCurrentOpenBookData) {
					if (TextUtils.equals(book.getBookWebId(), bookId)) {
						book.setProgress(progress);
						break;
					}
					if (book.getBookType().equals("2") || book.getBookType().equals("12")) {
						if (TextUtils.equals(book.getDirName(), bookId)) {
							book.setProgress(progress);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * A queued book is marked as waiting, through the same path that persists the state.
	 */
	@Override
	public void onAddToTasks(String bookId) {
		setBookDownloadState(bookId,
				DownloadStatus.DOWNLOAD_WAIT.getValue());
	}

	/**
	 * Unlike onDownload, this persists both the paused state and the current progress, so a paused
	 * book shows its real percentage after reload.
	 */
	@Override
	public void onDownloadPause(String bookId, int progress) {
		BookMetaInfo downloadedBook = null;
		int statusCode = DownloadStatus.DOWNLOAD_PAUSE.getValue();
		if (mAllBookData != null) {
			for (BookMetaInfo book : mAllBookData) {
				if (TextUtils.equals(book.getBookWebId(), bookId)) {
					downloadedBook = book;
					break;
				}
				if (book.getBookType().equals("2") || book.getBookType().equals("12")) {
					if (TextUtils.equals(book.getDirName(), bookId)) {
						downloadedBook = book;
						break;
					}
				}
			}
		}
		if (downloadedBook != null) {
			String userId = "-1";
			CloudAccount ca = new CloudAccount(DocinApplication.getInstance()
					.getLastActivity());
			if (ca.refreshSession()) {
				userId = ca.level;
			}
			downloadedBook.setDownloadStateByCode(statusCode);
			downloadedBook.setProgress(progress);
			if (downloadedBook.documentType != 0 && "200000".equals(downloadedBook.documentFirstCategory)) {
				ShelfDatabase.getInstance().updateBookDownloadStateByDocumentId(userId,
						bookId, statusCode);
				ShelfDatabase.getInstance().updateBookFinishedByDocumentId(
						userId, bookId, progress);
			} else {
				ShelfDatabase.getInstance().updateBookDownloadStateByWebId(
						userId, bookId, statusCode);
				ShelfDatabase.getInstance().updateBookFinishedByWebId(userId,
						bookId, progress);
			}
			if (mCurrentOpenBookData != null) {
				for (BookMetaInfo book : mCurrentOpenBookData) {
					if (TextUtils.equals(book.getBookWebId(), bookId)) {
						book.setDownloadStateByCode(statusCode);
						book.setProgress(progress);
						break;
					}
					if (book.getBookType().equals("2") || book.getBookType().equals("12")) {
						if (TextUtils.equals(book.getDirName(), bookId)) {
							book.setDownloadStateByCode(statusCode);
							book.setProgress(progress);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Shared by onPrepareToDownload, onAddToTasks and onDownloadFail. It writes the state only,
	 * never progress, and does nothing when the id matches no entry in mAllBookData.
	 */
	private void setBookDownloadState(String bookId, int state) {
		BookMetaInfo downloadedBook = null;
		if (mAllBookData != null) {
			for (BookMetaInfo book : mAllBookData) {
				if (TextUtils.equals(book.getBookWebId(), bookId)) {
					downloadedBook = book;
					break;
				}
				if (book.getBookType().equals("2") || book.getBookType().equals("12")) {
					if (TextUtils.equals(book.getDirName(), bookId)) {
						downloadedBook = book;
						break;
					}
				}
			}
		}
		if (downloadedBook != null) {
			String userId = "-1";
			CloudAccount ca = new CloudAccount(DocinApplication.getInstance()
					.getLastActivity());
			if (ca.refreshSession()) {
				userId = ca.level;
			}
			downloadedBook.setDownloadStateByCode(state);
			if (downloadedBook.documentType != 0 && "200000".equals(downloadedBook.documentFirstCategory)) {
				ShelfDatabase.getInstance().updateBookDownloadStateByDocumentId(userId,
						bookId, state);
			} else {
				ShelfDatabase.getInstance().updateBookDownloadStateByWebId(
						userId, bookId, state);
			}
			if (mCurrentOpenBookData != null) {
				for (BookMetaInfo book : mCurrentOpenBookData) {
					if (TextUtils.equals(book.getBookWebId(), bookId)) {
						book.setDownloadStateByCode(state);
						break;
					}
					if (book.getBookType().equals("2") || book.getBookType().equals("12")) {
						if (TextUtils.equals(book.getDirName(), bookId)) {
							book.setDownloadStateByCode(state);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Created in init() and recreated on demand by getDocinWorkRecordSpUtil() under the name
	 * "DocinReaderRecord".
	 */
	private SettingsStore mWorkRecordSpUtil;

	public boolean isPreviewOrientationIsLandscapeState() {
		return previewOrientationIsLandscapeState;
	}

	public void setPreviewOrientationIsLandscapeState(
			boolean previewOrientationIsLandscapeState) {
		this.previewOrientationIsLandscapeState = previewOrientationIsLandscapeState;
	}
	public ArrayList<BookSource> recommendSources = new ArrayList<BookSource>();

	public ArrayList<BookSource> diySources = new ArrayList<BookSource>();

	/**
	 * Created with the application object, before init() registers this object as its default
	 * listener.
	 */
	public DownloadTaskManager mBookDownloadManager = new DownloadTaskManager();

	public BookSource booksource;

	public BookSource third_book_source;

	public ArrayList<FontInfo> mAllFontInfos;

	public org.apache.http.client.HttpClient httpClientSyncUserBookList;

	public boolean isPdfPluginDownloading = false;
	public boolean isTTSPluginDownloading = false;
	public boolean isWPSPluginDownloading = false;
	public boolean isCiBaPluginDownloading = false;
	public boolean isX86ReaderPluginDownloading = false;

	/**
	 * Keyed by pageName. LinkedHashMap keeps tasks in the order they were added.
	 */
	private Map<String, DownloadTask2> mAllPluginDownloadTasks = new LinkedHashMap<String, DownloadTask2>();

	/**
	 * The first task stored for a key wins. Example: adding t1 then t2 under "x" keeps t1. A key
	 * mapped to null reads as absent, so a later add replaces it.
	 */
	public void addPluginDownloadTaskToCache(String pageName,
			DownloadTask2 downloadTask) {
		if (getPluginDownloadTaskFromCache(pageName) == null) {
			mAllPluginDownloadTasks.put(pageName, downloadTask);
		}
	}

	public DownloadTask2 getPluginDownloadTaskFromCache(String pageName) {
		if (mAllPluginDownloadTasks == null) {
			return null;
		}
		return mAllPluginDownloadTasks.get(pageName);
	}

	/**
	 * The remove runs only when get returns non-null, so a key mapped to null stays in the map.
	 */
	public void removePluginDownloadTask(String pageName) {
		if (getPluginDownloadTaskFromCache(pageName) != null) {
			mAllPluginDownloadTasks.remove(pageName);
		}
	}

	public String uid = "";

	public String channel = "";

	private String obletec_uid = "";

	public String getObletec_uid() {
		return obletec_uid;
	}

	public void setObletec_uid(String obletec_uid) {
		this.obletec_uid = obletec_uid;
	}

	public boolean isRefreshUserInfo = true;

	/**
	 * When no profile is set, getAccountInfoByUid() is called first. The value returned is
	 * whatever userAccountInfo holds after that call, which only setUserAccountInfo assigns in
	 * this class.
	 */
	public UserProfile getUserAccountInfo() {
		if (userAccountInfo == null) {
			getAccountInfoByUid();
		}
		return userAccountInfo;
	}

	public void setUserAccountInfo(UserProfile userAccountInfo) {
		this.userAccountInfo = userAccountInfo;
	}

	/**
	 * A request is sent only when the cloud session refreshes, using its session token. It needs
	 * bsNetWoker from init(), and both callbacks have empty bodies.
	 */
	public void getAccountInfoByUid() {
		CloudAccount ca = new CloudAccount(getLastActivity());
		if (ca.refreshSession()) {
			getInstance().bsNetWoker.getAccountInfo(new AccountInfoCallback() {

				@Override
				public void onError(String msg) {

				}

				@Override
				public void onFinish(UserInfo2 ao) {

				}
			}, ca.sessionToken);
		}
	}

	/**
	 * Synchronized, so concurrent first calls create a single instance; the store name matches the
	 * one init() uses.
	 */
	public synchronized ReaderPrefs getDocinPluginSpUtil() {
		if (mDocinPluginSpUtil == null) {
			mDocinPluginSpUtil = new ReaderPrefs(this,
					"PluginDidDownload");
		}
		return mDocinPluginSpUtil;
	}

	public synchronized UserPrefs getUserAccountInfoSpUtil() {
		if (mUserAccountInfoSpUtil == null) {
			mUserAccountInfoSpUtil = new UserPrefs(this,
					"DocinReaderUserInfo");
		}
		return mUserAccountInfoSpUtil;
	}

	public synchronized SettingsStore getDocinWorkRecordSpUtil() {
		if (mWorkRecordSpUtil == null) {
			mWorkRecordSpUtil = new SettingsStore(this,
					"DocinReaderRecord");
		}
		return mWorkRecordSpUtil;
	}

	/**
	 * The memory cache gets one eighth of the heap limit. Example: a 268435456-byte limit gives
	 * 33554432 bytes. The disk cache is 16 MB, three threads serve the newest request first
	 * (LIFO), and one size per image is kept in memory.
	 */
	public void initImageLoader(Context context) {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 8;
		Logger.info("Memory", "" + maxMemory);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3).diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory().diskCacheSize(16 * 1024 * 1024)
				.memoryCache(new UsingFreqLimitedMemoryCache(cacheSize))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				// connectTimeout (5 s), readTimeout (30 s)
				.imageDownloader(
						new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
				.writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);
	}

	private UserProfile userAccountInfo;

	public boolean isUserInfoErrorProcessing=false;

	/** 系统消息 */
	public ArrayList<UserMessage> mAppMsgInfos = new ArrayList<UserMessage>();
	/** 外部打开文件时交给书架的参数 */
	public OpenInParams mLoginResult;
	public boolean isQrcodeScanLogin = false;
	public boolean isKingsoftAvailable = false;
	public int currentDownloadPosition = 0;
	public String autoDownloadDocumentId = "";
	public ArrayList<PlayDocument> mAllPlayDocument = new ArrayList<PlayDocument>();
	public String bookDownloadLimitId = "";
	public String bookDownloadLimitMsg = "";
	public final int SEARCH_KEYWORDS_LENGTH_LIMIT = 30;
	public BSDocumentCollection pvDocument;
	public BSBookChannel bsBookChannel;
	public DocumentResult purcharseResponse;
	public boolean networkAvailable = true;
	public boolean isForceQQLogout = false;
	public AndroidHttpClient httpClient;
	/** 强制更新时待下载的版本信息 */
	public UpdateResponse updateResponse;
	private boolean bookShopShow = true;
	private LocalBroadcastManager mLocalBroadcastManager;

	/** 是否显示书城标签 */
	public boolean isBookShopShow() {
		return bookShopShow;
	}

	/**
	 * Created lazily under the lock, so every caller shares one manager bound to this application.
	 */
	public synchronized LocalBroadcastManager getLocalBroadcastManager() {
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		}
		return mLocalBroadcastManager;
	}

	/** 文件大小的显示文字 */
	public String getFileLength(long size) {
		return BookShelfData.formatSize(size, 2);
	}

	/** The most recently added open activity of the given class, or null. */
	public synchronized Activity findActivity(Class<?> cls) {
		// The loop does not break, so the last match in list order wins, and only the exact class
		// matches, not subclasses. Example: for [A1, B, A2], findActivity(A.class) returns A2.
		Activity found = null;
		for (Activity activity : activityList) {
			if (activity != null && activity.getClass() == cls) {
				found = activity;
			}
		}
		return found;
	}

}
