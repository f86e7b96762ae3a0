package com.zenvivel.mmbookreader;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.UtteranceProgressListener;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import app.reader.CBookReader;
import app.bookstore.api.BookStoreApi;
import app.reader2.ScreenBrightness;
import com.pelvetor.bookreader.book.SynchronizeDialog;
import com.pelvetor.bookreader.readview.BatteryView;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.readview.FakeViewForTTS;
import com.pelvetor.bookreader.readview.PageCache;
import com.pelvetor.bookreader.readview.SelectionPopup;
import com.pelvetor.bookreader.settingView.ReaderMoreFontChangeView;
import com.pelvetor.bookreader.settingView.ReaderMoreFontSettingView;
import com.pelvetor.bookreader.settingView.ReaderMoreFontWiFiView;
import com.pelvetor.bookreader.settingView.TTSSettingView;
import com.pelvetor.broadcast.DocinBookReceiver;
import com.pelvetor.broadcast.DocinSplitDownloadReceiver;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.popwindow.splitpopwindow.SplitPopWindowManager;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.pelvetor.tts.TextToSpeechHelper;
import com.pelvetor.xmly.receiver.HeadphoneButtonReceiver;
import com.zenvivel.mmbookreader.view.BookButtonsView;
import app.digest.DigestSyncManager;
import app.download3.BookDownloader;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import app.model3.AccountInfo;
import app.util.ReaderPrefs;
import app.reader.data.BookLocation;
import app.reader.data.DataListener;
import reader.listener.ReaderEventListener;
import app.reader.page.MenuListener;
import app.reader.page.ReaderBarsListener;
import app.tts.model.Record;
import app.tts.TtsPlayer;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import app.reader.TtsPlaybackController;
import app.reader.data.Bookmark;
import app.reader.data.Note;
import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.charge.ui.RechargeModeActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.reader2.FontInfo;
import font.download.FontDownloadManager;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import app.notify.ReadProgressEntity;
import reader.db.ReadRecordStore;
import app.model3.RechargePackage;
import app.gesture2.ReaderSettings;
import app.statistics.AnalyticsEvents;
import app.statistics.StatsConfig;
import app.survey.SurveyApi;
import app.common.util.TextFormatUtils;
import util.AppContext;
import util.Logger;
import util.Logger2;
import util.NetworkUtils;
import util.ToastUtil;
import android.app.Activity;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import com.pelvetor.home.BottomTabLayout;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;
import app.cloud.CloudSettings;
import app.account.UserAccountManager;
import app.cache.BookShelfHelper;
import app.storage.BookDao;
import app.model3.BookDetail;
import app.model3.BookInfo;
import app.bookstore.api.ApiRequest;
import app.bookstore.api.Callback2;
import time.TimeFormatUtil;
import java.io.File;
import android.provider.Settings;
import com.pelvetor.bookshop.charge.BuymonthDialog;
import com.pelvetor.bookshop.charge.ui.MonthProductsActivity;
import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import app.model3.MonthlyProduct;
import app.model3.PurchasedDocument;
import app.model3.UserProfile;
import app.common.util.ActivityTransition;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import app.vip.VipConstants;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import com.pelvetor.bookreader.CBook.CBookLib;
import com.pelvetor.bookreader.coretext.attachment.DocinImageViewer;
import org.json.JSONObject;
import app.reader.BookDocument;
import app.reader.data.AppDisplayHelper;
import app.cache.ObjectCache;
import download2.DownloadListener;
import app.notify.ReadStatsEntity;
import app.cover.CacheFiles;
import app.util.UserPrefs;
import app.util.VerifyDialogs;
import location.LocationInfo;
import app.account.BookShelfService;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import androidx.core.content.FileProvider;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.graphics.Paint;
import android.view.Window;
import android.view.WindowManager;
import com.pelvetor.bookshop.view.BookShareDialog;
import com.pelvetor.reader.base.base.dialog.DocinIOSAlertDialog;
import app.share.WeChatShare;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import com.pelvetor.tts.TTSService;
import com.umeng.analytics.MobclickAgent;
import app.notify.FontEntity;
import app.reader.data.ReadProgress;
import java.io.IOException;
import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import java.math.BigDecimal;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.KeyEvent;
import com.pelvetor.bookshop.view.DocumentRewardDialog;
import com.pelvetor.broadcast.DocinBroadcastReceiver;
import com.pelvetor.newshelf.plugin.DocinPluginActivity;
import com.pelvetor.newshelf.wifi.DocinWifiUploadHelper;
import com.hwangjr.rxbus.RxBus;
import app.cache.WpsHelper;
import app.plugin.PluginInstallManager;
import app.reader.page.BitmapRecycler;
import app.stats.BehaviorEvent;
import app.statistics.BackStatisticsManager;
import app.util.AppConfig2;
import app.util.AppUtils;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import app.order.BookOrderManager;
import app.plugin.TtsResourceChecker;
import app.subscribe.OrderListenerAdapter;
import com.pelvetor.CBook.CBookInterfaceImp;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import attachments.Attachment;
import attachments.BuyAttachment;
import attachments.DigestAttachment;
import attachments.DiscountBuyAttachment;
import attachments.FastReadAttachment;
import attachments.ImageAttachment;
import attachments.LinkAttachment;
import attachments.LiteTimeBuyAttachment;
import attachments.MiguBuyAttachment;
import attachments.MiguDownloadAttachment;
import attachments.MonthDownloadAttachment;
import attachments.SplitBuyAttachment;
import attachments.SplitDownloadAttachment;
import app.book.ChapterInfo2;
import app.tts2.TtsEngine;
import app.notepopup.NotePopup;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import com.pelvetor.bookreader.readview.PageEventListener;
import app.util.EmptyAnimationListener;
import app.util.PrefUtils;

/**
 * 阅读器主界面
 *
 */
/**
 * 电子书阅读页面
 */
// 阅读类，最核心的文件之一 = =
@SuppressLint("NewApi") public class MMBookReader extends DocinActivity implements DialogInterface.OnCancelListener, ReaderEventListener {
	/**
	 * Transparent overlay that startTTSFromLocation and startXunfeiTTS make visible and that
	 * stopTTS and stopXunfeiTTS hide again; initControls gives it mBookFakeViewCallback, so a
	 * middle tap on it while speech runs toggles the tool bars through
	 * showTopAndBottomBars(false).
	 */
	public FakeViewForTTS mFakeViewForTTS;
	// TTS播放
    public TtsPlayer.Listener mTTSListener = new TtsPlaybackController(this);
	//TTS序列
    public LinkedList<Record> mTTSPassages = new LinkedList<Record>();
	/**
	 * Sentence currently spoken on the mIsXunfei path. startXunfeiTTS and onDone set it just
	 * before each speak call; onDone continues from its endLocation when no jump is pending, and
	 * onStart reads its attributes to save progress and move the page. It is null before the first
	 * sentence, and onStart then does nothing.
	 */
	private Record mCurrentTTSPassage;

    /**
     * Pending restart point for speech. The page-turn buttons and the progress seek bar set it;
     * when it is non-null, the next onDone clones it, clears it and drops mTTSPassages so the
     * queue is rebuilt from there. stopTTS and stopXunfeiTTS reset it to null so a stale jump
     * cannot leak into the next reading session.
     */
    public BookLocation mTTSLocation = null;

	/**
	 * Request code for the chapter info activity. onActivityResult jumps to the location it
	 * returns, and a resultCode of 4 (the value of OpenBuyResultCode) from that activity starts
	 * the purchase flow instead.
	 */
	public static final int OpenTocRequstCode = 0;
	/**
	 * onActivityResult skips all location handling when the request code equals this value 1.
	 */
	public static final int OpenNotationRequestCode = 1;
	public static final int OpenThemeRequestCode = 2;
	/**
	 * Used by openSearchActivity; onActivityResult reads the search hit's chapter, paragraph and
	 * character offset for this code and jumps only when they differ from the current page start.
	 */
	public static final int OpenSearchRequestCode = 3;
	public static final int OpenBuyResultCode = 4;
	/**
	 * Handler message code for the one-second sleep-timer tick. It shares the value 5 with
	 * OPEN_READ_LOGIN_REQUEST_CODE, but one travels in Message.what on handler and the other as an
	 * activity request code, so the two never meet.
	 */
	public static final int TTS_TIMESETTING = 5;

	/**
	 * Extra keys of the location returned by the chapter info and search activities.
	 * onActivityResult reads the same literal strings rather than these constants, so a change
	 * here must be mirrored there.
	 */
	public static final String CurSorKey_ChapterIndex = "ChapterIndex";
	public static final String CurSorKey_ParagraphIndexInChapter = "ParagraphIndexInChapter";
	public static final String CurSorKey_StringIndexInParagraph = "StringIndexInParagraph";
	public static final String CurSorKey_AnchorString = "anchorString";

	public static final String SEARCH_KEYWORD = "searchKeyWord";

	/**
	 * Extra key carrying the current page index to SearchActivity and the chapter info activity;
	 * both call sites pass the literal string.
	 */
	public static final String BOOK_CURRENTPAGEINDEX = "BookCurrentPageIndex";

	/**
	 * Message codes for handler. FINISH_GETFONTS carries an ArrayList of FontInfo from the server
	 * in msg.obj; ERROR_GETFONTLIST makes the handler fall back to the font list stored in
	 * ReadRecordStore.
	 */
	public static final int FINISH_GETFONTS = 10;// 得到字体列表结束
	public static final int FINISH_GETFONTURL = 15;// 得到字体下载地址成功
	public static final int ERROR_GETFONTLIST = 20;// 得到字体下载地址失败

	/**
	 * what values read by PurchaseHandler. purcharseBooks writes the literals 272 and 273 into its
	 * message, which equal these two constants, so changing one side alone breaks the purchase
	 * result path.
	 */
	public static final int PURCHARSE_SUCCESS = 272;
	public static final int PURCHARSE_ERROR = 273;

	//收藏图书回调
	public static final int COLLECT_SUCCESS = 274;
	/**
	 * COLLECT_SUCCESS and COLLECT_ERROR are sent by handlerBookDownload; success opens the dialog
	 * that leads to downloading the full book, error shows a network toast.
	 */
	public static final int COLLECT_ERROR = 275;
	
	/**
	 * Image bytes from the latest readBytes callback in openImageFromUrl. It is reset to null
	 * before each read and then stored in ObjectCache under the key the image viewer is opened
	 * with.
	 */
	public byte buffer[];
	/**
	 * DataListener created in openBook and handed to dataSourceImp together with the document;
	 * prepareToBackToShelf detaches it again by passing null.
	 */
	private DataListener bookExtraInfo;
    public String bookName = "";// 阅读图书的名称
    /**
     * Value of the book_webid extra; for book type 14 openBook stores it in mBook.encoding, which
     * the type 14 purchase order then uses.
     */
    private String webID = "";

    /**
     * Taken from the intent data path. For book type 11 and for shelf status 3, openBook rewrites
     * it to userDownloadDir/bookId unless it already contains USERDOWNLOAD, and starts a download
     * there when no file exists.
     */
    public String bookPath = "";// 阅读图书的物理路径
    /**
     * Stays -1 until onResume finds a logged-in user; it then holds userAddress, which
     * handlerFullFastReadBook passes to getReadPermission.
     */
    private String uid = "-1";
    /**
     * Value of the LITE_PURCHASEBOOKID extra. A non-empty value turns on auto paging in openBook,
     * and for type 11 it is passed to getPubLiteBook as the download argument.
     */
    public String purchaseBookID = "";// 用于购买的bookid
    /**
     * -1 means the opener sent no id: openBook then looks the path up in BookDao and, when that
     * also gives -1, registers the file as a local book to get one. The resolved id also becomes
     * mBook.fileLength and keys the saved progress and cursor records.
     */
    public long bookId = -1;
    /**
     * Book type code from the book_type extra, defaulting to "1". Branches throughout compare it
     * with string literals such as "1", "2", "5", "11", "12", "13", "14" and "101", so it must
     * stay a String and keep these exact values.
     */
    private String bookType = "1";

    public DisplayMetrics dm = new DisplayMetrics();
    public final String didHint = "didHint";
	/**
	 * Request code for the note editor; onActivityResult, on resultCode 1, copies the note extra
	 * into popClickListener.currentMark and updates it in the page turner.
	 */
	public static final int NoteRequestCode = 6;
	/** 书籍拓展名 **/
    public String extenString = "";

    /**
     * Value of the book_fileType extra, default 0; onChangeScreenButton forwards the shelf entry's
     * progress under the same key when it reopens the reader.
     */
    public int bookFileType = 0;
	/**
	 * Last value reported by the reading seek bar, in hundredths of a percent because
	 * showTopAndBottomBars sets its max to 10000; readProgressSeekBarStop converts it to a
	 * location with getLocationFromPercent when the drag ends.
	 */
	public int seekbarPercent;

	/**
	 * Selection menu created on demand in showMenuAt and discarded in hideMenu, so each selection
	 * gets a fresh popup bound to popClickListener and docinReadView2.
	 */
	public SelectionPopup popup;
	/**
	 * Set by the previous-page speech button before turning back. onStart of the utterance
	 * listener then skips its scroll-or-turn step once and clears the flag.
	 */
	public boolean isTTSTurnToLastPage;
	//顶部底部按钮
	public BookButtonsView mBookButtonsView;
	/**
	 * Battery gauge of the continuous-scroll footer; setVerticalInfo gives it the level that
	 * batteryChangedReceiver stores in DocinApplication.energy.
	 */
	private BatteryView bv_bookreader_vertical_battery;
	/**
	 * views
	 */
    /**
     * 阅读视图
     */
	// 书籍页面对象
	public DocinReadView2 docinReadView2;

	/**
	 * Overlay with chapter title and percent, visible only while the progress seek bar is dragged;
	 * initView raises its bottom margin by the navigation bar height in portrait so it is not
	 * covered.
	 */
	private LinearLayout LlBookreaderProgress;

	/**
	 * Back icon that ReadViewListener.onMenuShow makes visible.
	 */
	private RelativeLayout RlReadingBackIcon;

	/**
	 * AudioManager fetched in init. Speech start and resume request focus through it with
	 * afChangeListener, and pause and stop abandon that focus.
	 */
	public AudioManager am;

	/**
	 * Header and footer text of continuous-scroll mode; setVerticalInfo fills them and
	 * initVerticalHintInfo shows, hides and colours them for day or night.
	 */
	private TextView tv_bookreader_vertical_title,
			tv_bookreader_vertical_readprogress,
			tv_bookreader_vertical_time, tv_bookreader_vertical_pageindex;
    /**
     * 阅读页面数据源
     */
	public PageCache dataSourceImp;
	// 书籍对象
	public CBookReader mBook;

	/**
	 * Buttons of the sleep-timer dialog. setTTSRunningTime looks them up again each time it shows
	 * the dialog, and the handler swaps their visibility when the countdown reaches zero.
	 */
	public Button BtnTTSSleepSwitchStart, BtnTTSSleepSwitchStop;

	/**
	 * Sleep-time slider in seconds with a maximum of 7200; getShowContentByDiff moves it as the
	 * countdown runs, so it always shows the remaining time.
	 */
	public SeekBar SeekBarPlayingTime;

	/**
	 * Countdown label of the sleep-timer dialog, set together with the slider by
	 * getShowContentByDiff.
	 */
	public TextView TvSleepTime;
    // 文件在书架上的dirname
    private String bookDocumentID = "";
    // 文件的封面
    private String bookCoverUrl = "";
    /**
     * Directory from the book_extradata_path extra. tagToDocBookEnableConvert writes its
     * enableConvertOpen flag file into it, and openBook copies it to mBook.description.
     */
    private String extraDataPath = "";

	/**
	 * Media-button receiver created in onCreate whose play, previous and next callbacks map to the
	 * speech buttons; prepareToBackToShelf clears its listener and unregisters it.
	 */
	private HeadphoneButtonReceiver mHeadphoneButtonReceiver;
    /**
     * onStop clears it and onResume sets it again. The utterance listener's onStart only adds
     * pages and moves the view while it is true, so sentences spoken while the reader is stopped
     * do not touch the page view.
     */
    private boolean mIsNeedRefresh = true;
    private LinkedList<BookLocation> seekBarPgs = new LinkedList<BookLocation>();

    /**
     * Start of the page shown before the latest jumpByLocation. backToLastReadLocation jumps
     * there, and since that jump records the page it leaves, a second press returns to where the
     * reader was.
     */
    private BookLocation prevReadLocation = null;
	/**
	 * Plugin preferences holding the manual-brightness switch and separate day and night
	 * brightness levels.
	 */
	private ReaderPrefs mDocinPluginSpUtil;
    /**
     * Set when the speed slider is released on the mIsXunfei path; onDone applies the new rate
     * once, just before speaking the next sentence, and clears it.
     */
    private boolean mHasChanged = false;
    // 存储是否为第一次打开Open book模式
    public final String spFileNameString = "DocinOpenOfficeHint";
    /**
     * Sentence counter on the mIsXunfei path. onStart saves progress when the value before
     * incrementing is a multiple of 10, i.e. for the 1st, 11th, 21st sentence and so on;
     * stopXunfeiTTS resets it to 0.
     */
    private int mRecordPageIndex = 0;

	public SynchronizeDialog synchronizeDialog;
	private ImageView mIvBookMarkState;
	private TextView mTvBookMark;
    /**
     * Loaded from work-record preferences in initControls. Once the write-settings prompt has been
     * shown it is saved as true there, so setScreenOffTimeout asks at most once; onDestroy resets
     * only the in-memory copy.
     */
    private boolean hasHandledScreenOff = false;
	/**
	 * Shelf entry of the open book, read from BookShelfHelper.lastBookInfo in onCreate and
	 * openBook. openBook and showTopAndBottomBars leave for the shelf whenever it is null, because
	 * most flows below dereference it.
	 */
	private BookMetaInfo mCurrentOpenBook;
	//是否是讯飞的tts
	/** 标识是否使用的是科大讯飞引擎 **/
    private boolean mIsXunfei = false;// 判断是否讯飞语音
    /**
     * 返回时恢复的屏幕熄灭时间
     */
    private int currentScreenOffValue = -1;
	/**
	 * Receiver for DocinPluginActivity.PLUGIN_DOWNLOAD_ACTION, an inner class of PopClickListener;
	 * onCreate registers it as not exported and prepareToBackToShelf unregisters it.
	 */
	private PopClickListener.PluginDownloadReceiver pluginDownloadReceiver;
	/**
	 * BookStoreApi singleton assigned in initControls; all store requests below go through it and
	 * answer on their own callbacks.
	 */
	private BookStoreApi netWorker;

    /**
     * Guards the low-battery save in batteryChangedReceiver so it does not run on every broadcast.
     */
    private boolean isFirstDangerousEnergy = true;
    /**
     * 购买加载
     */
	private LoadingDialog purcharseLoadingDialog;
	/**
	 * Created in initControls, on the main thread, with a weak reference to this activity. Network
	 * callbacks post purchase and collect outcomes to it, so the result handlers run on the main
	 * thread.
	 */
	private PurchaseHandler mPurcharseHandler;
	/**
	 * Last buyBooks response. The success callback stores it before sending PURCHARSE_SUCCESS, and
	 * handlerPurcharseSuccess reads its status and its first book's order id.
	 */
	private AccountInfo purcharseResponse;
	/**
	 * Chapter sale popups. openBook attaches popManagerCallback and a basic BookInfo for type 13
	 * books, and prepareToBackToShelf releases it and sets it to null.
	 */
	public SplitPopWindowManager popManager;

    /**
     * Marks a page turn made by speech rather than by touch. onStart sets it before
     * turnToNextPage, and ReadViewListener.onTouchEnd then clears it instead of stopping speech;
     * onMenuHide also clears it.
     */
    public boolean isAutoTurn;// 判断是否自动翻页
    /**
     * 600000 ms is ten minutes.
     */
	//默认的超时值
public int DEFAULT_SCREEN_TIMEOUT_VALUE = 600000;// 单位ms
	/**
	 * 系统当前的休眠值
	 */
    public int SYSTEM_SCREEN_OFF_TIMEOUT = 0;
    /**
     * Set by onChangeScreenButton before the reader is reopened in the other orientation.
     */
    public boolean isChangeOrieitation = false;// 判断是否屏幕旋转,默认是静态的
    /**
     * Callbacks from BookButtonsView: hiding the bars also hides the system UI, and hiding the
     * auto-turn bar unpauses automatic page turning.
     */
    private BookButtonsView.BookButtonsCallback barCloseCallback = new BookButtonsView.BookButtonsCallback() {

        @Override
        public void onBarHidden() {
            MMBookReader.this.hideSystemUI();
        }

        @Override
        public void onAutoTurnHidden() {
            docinReadView2.setIsPauseAutoPageTurn(false);
        }
    };
	/**
	 * Arrow that rotates 180 degrees alongside the pull-to-bookmark hint in
	 * ReadViewListener.onPageSelected.
	 */
	private ImageView arrow;
	/**
	 * Window brightness helper. The follow-system branches pass -1, manual branches pass the
	 * stored or dragged level, which ReadViewListener.onScrollChanged clamps to 0..255.
	 */
	private ScreenBrightness mBrightnessSetting;

    /**
     * Chapter purchase refresh handshake. initRefreshAttrbute sets this flag and clears both
     * receiver flags; docinBookReceiver stores realchapterIndex; docinDownloadReceiver jumps
     * there; resetRefreshAttrbute resets all of it only after both receivers have fired.
     */
    private boolean isBuyNewChapter = false;

    /**
     * Layout chapter position of a purchased chapter, from mBook.getChapterSize; -1 means nothing
     * waits. The download receiver jumps to it and resets it to -1.
     */
    private int realchapterIndex = -1;
	/**
	 * Title and percent labels inside LlBookreaderProgress, filled by readProgressSeekBarProgress.
	 */
	private TextView mTvBookReaderPartName, mTvBookReaderPg;

    // 售卖模块回调
    public SplitPopWindowManager.PopCallback popManagerCallback = new SplitPopWindowManager.PopCallback() {

        // Purchase callback from popManager. The page is redrawn so it reflects the purchase, the
        // entry point that led here is logged, and StatsConfig.entry is reset to Other so the next
        // purchase is not attributed to the same entry.
        public void onBuy(int iBookId, int iInnerId) {
            docinReadView2.refreshCurrentPage();
            if (mBook != null && mBook.isAutoPaging()) {
                AnalyticsEvents.onEvent(mContext, "Y_Open_Read", "试读页面中购买点击");
            }
            if (StatsConfig.entry != null) {

                switch (StatsConfig.entry) {
                    case BR1: {
                        AnalyticsEvents.onEvent(mContext, "Y_Purcharse_Success", "原创播放器1购买");
                        break;
                    }
                    case BR2: {
                        AnalyticsEvents.onEvent(mContext, "Y_Purcharse_Success", "原创播放器2购买");
                        break;
                    }
                    default:
                        break;
                }
            }
            // Resetting here keeps the entry tag scoped to one purchase attempt.
            StatsConfig.entry = StatsConfig.ReaderEntry.Other;
        }

        // The callback may come from a network thread, so the toast is posted to the main thread.
        // Error code 6 gets its own off-shelf message, and the current page is then reloaded at
        // its own location.
        public void onBuyError(final int errorCode) {
            AppContext.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (6 == errorCode) {
                        ToastUtil.show("此书已下架");
                    } else {
                        ToastUtil.show("购买失败");
                    }
                }
            });
            jumpByLocation(mBook.getPageAt(getCurrentPageIndex()), true);
            StatsConfig.entry = StatsConfig.ReaderEntry.Other;
        }

        // Opens the recharge screen for the chosen package and maps the reader entry to a page
        // source for statistics before resetting the entry.
        @Override
        public void onRechargeSelected(RechargePackage selectedPackage) {
            RechargeModeActivity.showRechargeModePage(
                    MMBookReader.this,
                    selectedPackage,
                    ThirdPayHelper.PayPurpose.BuyDocin,
                    "",
                    null);
            if (StatsConfig.entry != null) {
                switch (StatsConfig.entry) {
                    case BR1: {
                        StatsConfig.pageSource = StatsConfig.PageSource.POriginalRead1;
                        break;
                    }
                    case BR2: {
                        StatsConfig.pageSource = StatsConfig.PageSource.POriginalRead1;
                        break;
                    }
                    default:
                        break;
                }
            }
            StatsConfig.entry = StatsConfig.ReaderEntry.Other;
        }
    };
    /**
     * ReaderBarsListener handed to mFakeViewForTTS; a middle tap on the overlay toggles the bars.
     */
    private BarHideCallback mBookFakeViewCallback = new BarHideCallback();

    /**
     * Set by docinBookReceiver when a chapter arrives during the purchase handshake; see
     * isBuyNewChapter.
     */
    private boolean isDocinBookReceiver = false;

    /**
     * Set by docinDownloadReceiver after it has jumped during the purchase handshake; see
     * isBuyNewChapter.
     */
    private boolean isDocinDownloadReceiver = false;
	private DocinBookReceiver docinBookReceiver;
	private DocinSplitDownloadReceiver docinDownloadReceiver;

    /**
     * From the IsFromStore extra. Together with shelf status 3 it lets the back button cancel a
     * running full-text download instead of leaving, and onChangeScreenButton passes it on.
     */
    private boolean isFromStore = false;
    /**
     * 统计用书城书籍
     */
	private BookInfo mStatisticBookInfo;
    /**
     * 当前的书籍信息
     */
	private BookInfo mCurrentBookInfo;
    /**
     * Selection value exchanged with the chapter info activity through select_choice_key, so the
     * value chosen there is sent back the next time it opens.
     */
    private int choiceBookDetailType = 0;

    /**
     * Account id parsed from userScore in onResume, -1 until then. BookDao visibility, expiry and
     * order queries key on its decimal string.
     */
    private long accountID = -1;// 用户ID

	/**
	 * Downloaders for the full-text trial file and the type 11 file. Each is non-null only while
	 * its download runs, which onBackToShelfButton checks to cancel the download rather than
	 * leave.
	 */
	private BookDownloader mFastReadBookDownloadRequest;
	private BookDownloader mPubBookDownloadRequest;

    /**
     * Login request code; handlerOpenRead starts the login with the literal 5 and onActivityResult
     * tests the literal 5.
     */
    private final int OPEN_READ_LOGIN_REQUEST_CODE = 5;

    /**
     * Write-settings request code; setScreenOffTimeout and onActivityResult use the literal 7.
     */
    private final int REQUEST_WRITE_SETTINGS_CODE = 7;
    /**
     * When true, openBook swaps in a fixed split-book folder and the split extension.
     */
    public boolean yxTest = false;

	/**
	 * Syncs digests, bookmarks and reading records for bookId and bookDocumentID; the synchronize
	 * dialog also saves the record the user jumps to through it.
	 */
	private DigestSyncManager manager;

	/**
	 * Full-screen loading dialog that cannot be cancelled. jumpByLocation shows it,
	 * ReadViewListener.onBookClosed hides it, and the download starts and onDestroy hide it as
	 * well.
	 */
	private Dialog transitionDialog;
	/**
	 * Remaining sleep-timer time in milliseconds; each TTS_TIMESETTING tick subtracts 1000.
	 */
	public long diff;

	//TTS 语速设置界面
	private TTSSettingView ttsSettingView;

    /**
     * Selection menu hooks given to dataSourceImp. showMenuAt stops any speech before the menu
     * appears, and hideMenu drops the popup so the next selection builds a new one.
     */
    private MenuListener dataConnection = new MenuListener() {
        public void showMenuAt(int x, int y) {
            // 显示划词菜单
            int PX = TextFormatUtils.dpToPx(MMBookReader.this, 24);
            // Animation type 3 is the vertical turn chosen by onVerticalTurnButton; in that mode x
            // is shifted right by 24 dp before the popup is placed.
            if (ReaderSettings.getInstance().getAnimationType() == 3) {
                x = x + PX;
            }
            if (popup == null) {
                popup = new SelectionPopup(MMBookReader.this, docinReadView2, popClickListener);
            }
            // The listener is pointed at this activity on every show, also when the popup is
            // reused.
            popClickListener.setReader(MMBookReader.this);
            stopAllTTS();
            // The y argument picks the colour radio; processAttachment passes a digest's lineColor
            // here when it reopens the menu for an existing note.
            popup.checkColorRadio(y);
            popup.resetButtonColors();
            popup.showAtOffset(x);
            popup.setInstallViewVisible(false);
            popup.showTranslateState(false, false);
            docinReadView2.postInvalidate();
        }

        public void hideMenu() {
            if (popup != null) {
                popup.hide();
                popup.setSelectedText("");
                popup = null;
            }
            docinReadView2.postInvalidate();
        }

    };

	// 我的点击监听对象
	public PopClickListener popClickListener;

    /**
     * Only focus gains act: TtsPlayer speech resumes when it is paused and the user did not pause
     * it (isPause false). The three loss branches are empty, so losing focus changes nothing here.
     */
    public AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN
                    || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                if (TtsPlayer.getInstance().paused && !isPause) {
                    TtsPlayer.getInstance().resume();
                }
            }
        }
    };

    /**
     * Keeps DocinApplication.energy current for the continuous-mode battery gauge and saves the
     * reading location when the level drops to 2 percent or less.
     */
    private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                // Integer percent of the reported scale; level 45 with scale 50 gives 45 * 100 /
                // 50 = 90.
                int energy = level * 100 / scale;//计算电量
                DocinApplication.getInstance().energy = energy;
                // A save runs only when the level is at most 2 and the flag is set; the flag is
                // then cleared, and any broadcast that does not save sets it again, so at a steady
                // 2 percent saves happen on every second broadcast.
                if (DocinApplication.getInstance().energy <= 2 && isFirstDangerousEnergy) {
                    try {
                        saveLastReadLocation();//保存最后的一个阅读进度
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isFirstDangerousEnergy = false;
                } else {
                    isFirstDangerousEnergy = true;
                }
            }
        }
    };

    private TextToSpeechHelper mTextToSpeechHelper;//文本朗读工具类对象
	private RelativeLayout rl_bookreader_vertical_topbar;

	private RelativeLayout rl_bookreader_vertical_bottombar;

	private LinearLayout mLlProgress;

	private TextView mTvProgress;

	private Context mContext;
	private Dialog mX86Dialog;
	private ReaderMoreFontChangeView moreFontChangeView;
	private ReaderMoreFontSettingView moreFontSettingView;
	private ReaderMoreFontWiFiView moreFontWiFiView;
	private RelativeLayout readerStatusBar;

    public boolean backstate = false;//后退按钮状态，默认false

    private int resCode = 0;

    private boolean isActivityResult = false;

    /**
     * Utterance listener for the mIsXunfei path. Speaking is a chain: startXunfeiTTS speaks the
     * first sentence, and each onDone speaks the next one from mTTSPassages until the queue cannot
     * be refilled or the sleep deadline has passed.
     */
    private final UtteranceProgressListener mTextToSpeechListener = new UtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            // Utterance callbacks arrive on a speech thread, so all state and view changes are
            // posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long sleepTime = System.currentTimeMillis();//获取系统时间
                    // The sleep deadline is an absolute time in milliseconds stored by the sleep
                    // dialog; once it has passed it is cleared and reading closes instead of
                    // continuing.
                    if (ReaderSettings.getInstance().getTtsCloseTime() != -1 &&
                            sleepTime > ReaderSettings.getInstance().getTtsCloseTime()) {
                        ReaderSettings.getInstance().setTtsCloseTime(-1);//TTSClose定时器，Off
                        closeXunfeiTTSControlView();
                        return;
                    }
                    BookLocation startLocation; //起始位置
                    // A pending jump wins: reading restarts from its clone, and the queue is
                    // dropped so the block below refills it from the new location.
                    if (mTTSLocation != null) {//重新赋值
                        startLocation = mTTSLocation.clone();
                        mTTSLocation = null;
                        mTTSPassages = null;
                    } else if (mCurrentTTSPassage != null) {
                        startLocation = mCurrentTTSPassage.attributes.endLocation;
                    } else {
                        startLocation = null;
                    }
                    // An empty or dropped queue is refilled from the book starting at
                    // startLocation.
                    if (mTTSPassages == null || mTTSPassages.isEmpty()) { //将要朗读的句子
                        // 到头啦
                        if (mBook != null && startLocation != null) {
                            mTTSPassages = mBook.getTtsSentences(startLocation);
                        }
                        // Still nothing to read (end of book or no start location): reading is
                        // closed and cached pages are dropped so they are drawn again without
                        // speech state.
                        if (mTTSPassages == null || mTTSPassages.size() == 0) {
                            closeXunfeiTTSControlView();//关闭朗读
                            docinReadView2.clearPageCache();
                            return;
                        }
                    }
                    // Sentences are consumed from the head of the queue, one per onDone.
                    Record passage = mTTSPassages.getFirst();//拿到下一节朗读句子
                    mTTSPassages.remove(passage);//删除将要朗读的句子
                    // Speed changes wait for a sentence boundary and are applied here once.
                    if (mHasChanged) {
                        mHasChanged = false;
                        mTextToSpeechHelper.updateSpeechRate();//修改朗读速度
                    }
                    mCurrentTTSPassage = passage;
                    mTextToSpeechHelper.speak(passage.getTextOrEmpty(),//朗读
                            mTextToSpeechListener);
                }
            });
        }

        // Any utterance error ends helper-based reading and resets the sleep timer.
        @Override
        public void onError(String utteranceId) {
            closeXunfeiTTSControlView();
        }

        // Keeps saved progress and the visible page in step with the sentence that just started;
        // nothing happens when no sentence is current.
        @Override
        public void onStart(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentTTSPassage == null) {
                        return;
                    }
                    Record passage = mCurrentTTSPassage;
                    // Post-increment: the value before incrementing is tested, so the first
                    // sentence saves and then every tenth one after it.
                    if (mRecordPageIndex++ % 10 == 0) {
                        try {
                            BookLocation startLocation = passage.attributes.startLocation;
                            ReadProgressEntity readProgress = new ReadProgressEntity();
                            DecimalFormat df = new DecimalFormat("0.00");
                            // getProgressOf is in hundredths of a percent, so dividing by 100 and
                            // formatting with 0.00 gives the label; 4567 becomes 45.67%.
                            String value = df.format(mBook.getProgressOf(startLocation) / 100.0f);
                            readProgress.buildReadInfo(startLocation, value + "%");
                            // mBook.fileLength holds bookId (openBook sets it), so this record is
                            // keyed the same way as saveLastReadLocation's.
                            readProgress.saveProgress(MMBookReader.this, mBook.fileLength);
                            //保存阅读进度
                            ReaderSettings.getInstance().updateBook(readProgress.toMap());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Page updates run only while the activity is visible; onStop clears
                    // mIsNeedRefresh.
                    if (mIsNeedRefresh) {
                        // Registers the sentence's range as a page with the book before the page
                        // lookup below.
                        mBook.addPage(passage.attributes);
                        // The page is found by stepping from the current page towards the start of
                        // TtsPlayer's current item; see
                        // getCurrentPlayingPageIndexAtStartPlayingLocation.
                        int pageIndex = getCurrentPlayingPageIndexAtStartPlayingLocation();
                        docinReadView2.requestPage(pageIndex);
                        // Cached pages are dropped when the requested page differs from the
                        // current one so the move is drawn afresh.
                        if (pageIndex != getCurrentPageIndex()) {
                            docinReadView2.clearPageCache();
                        }
                        // A previous-page press already moved the page, so this sentence does not
                        // move it again.
                        if (isTTSTurnToLastPage) {//判断翻页方向
                            isTTSTurnToLastPage = false;
                        } else {
                            // Continuous-scroll mode scrolls to the sentence's page position; the
                            // third argument is the negation of isRunningInBackgroud.
                            boolean isPageAnimation = ReaderSettings.getInstance().isOfficeAnimation();//是否缓慢翻页
                            if (isPageAnimation) {
                                int curPageIndex = mBook.getPageIndexOf(pageIndex, passage.attributes.startLocation);
                                docinReadView2.scrollToPage(curPageIndex, pageIndex, !isRunningInBackgroud);
                            } else {
                                docinReadView2.postInvalidate();
                                // In paged modes, when the sentence ends past the end of the shown
                                // page, the page is turned and both seek bars and the progress
                                // label follow; isAutoTurn tells onTouchEnd that this turn was not
                                // a touch.
                                Note note = mBook.getPageInfo(getCurrentPageIndex());
                                if (note != null && note.endLocation
                                        .isBefore(passage.attributes.endLocation)) {
                                    isAutoTurn = true;
                                    docinReadView2.turnToNextPage();
                                    BookLocation pageInfo = mBook.getPageAt(getCurrentPageIndex());
                                    int value = 0;
                                    if (pageInfo != null) {
                                        value = mBook.getProgressOf(pageInfo);
                                    }
                                    mBookButtonsView.BottomBar.setSeekBarProgress(value);
                                    mBookButtonsView.BottomBarTTS.setSeekBarProgress(value);
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    String show = df.format(value / 100.0f);
                                    mBookButtonsView.BottomBarTTS.setTvTTSReadedProgressText(show + "%");
                                }
                            }
                        }
                    }
                }
            });

        }
    };

    /**
     * Headphones unplugged (ACTION_AUDIO_BECOMING_NOISY): TtsPlayer speech is paused with isPause
     * set, so a later focus gain does not resume it on its own.
     */
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                //The audio output hardware has changed and the app media should pause.
                if (TtsPlayer.getInstance().speaking) {//正在播放
                    isPause = true;
                    mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.nbtts_btn_x3_play);
                    am.abandonAudioFocus(afChangeListener);
                    TtsPlayer.getInstance().pause();
                }
            }
        }
    };
    /**
     * User-level pause. It is set by the pause button and by unplugged headphones, and it stops
     * afChangeListener and onResume from resuming TtsPlayer.
     */
    public boolean isPause = false;

    /**
     * True while the sleep countdown runs; setTTSRunningTime then shows the stop button instead of
     * start.
     */
    public boolean isTiming = false;
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TTS_TIMESETTING:
                    // Each tick subtracts one second and reschedules while time remains; starting
                    // from 3000 ms the label shows 2000, 1000 and then 0, after which the timer
                    // state is reset.
                    diff = diff - 1000;
                    getShowContentByDiff(diff);
                    if (diff > 0) {
                        Message msgInfo = handler.obtainMessage(TTS_TIMESETTING);
                        handler.sendMessageDelayed(msgInfo, 1000);
                    } else {
                        // At zero the labels show 0 and the dialog buttons and TTS bar go back to
                        // the not-timing state.
                        getShowContentByDiff(0);
                        isTiming = false;
                        // While paused the deadline is cleared here; while speaking it stays set,
                        // so the next onDone on the mIsXunfei path sees it has passed and closes
                        // reading.
                        if (TtsPlayer.getInstance().paused) {//播放暂停状态
                            ReaderSettings.getInstance().setTtsCloseTime(-1);//Off
                        }
                        BtnTTSSleepSwitchStop.setVisibility(View.GONE);
                        BtnTTSSleepSwitchStart.setVisibility(View.VISIBLE);
                        mBookButtonsView.BottomBarTTS.setBtnTTSTimeSettingText("定时睡眠");
                    }
                    break;
                // Server list: it replaces the app-wide font list and fills the chinese font
                // chooser.
                case FINISH_GETFONTS:
                    ArrayList<FontInfo> mChineseFontInfos = (ArrayList<FontInfo>) msg.obj;
                    DocinApplication.getInstance().mAllFontInfos.clear();
                    DocinApplication.getInstance().mAllFontInfos.addAll(mChineseFontInfos);
                    moreFontChangeView.addChineseFontInfos(MMBookReader.this, mChineseFontInfos);
                    break;
                case ERROR_GETFONTLIST:
                    // Server request failed: the stored list is used when present; otherwise a
                    // toast appears and null is passed to the chooser.
                    ArrayList<HashMap<String, Object>> list = ReadRecordStore.getInstance().getFontList();

                    if (isLocalFontListAvailable(list)) {
                        moreFontChangeView.addChineseFontInfos(MMBookReader.this, useLocalFontList(list));
                    } else {
                        ToastUtil.show("获取数据失败，请稍候重试");
                        moreFontChangeView.addChineseFontInfos(MMBookReader.this, null);
                    }
                    break;
            }

            // Every message also reaches the base Handler after the switch.
            super.handleMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mFontDownloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (NetworkUtils.isNetworkAvailable((MMBookReader.this))) {
                for (FontInfo fontInfo : DocinApplication.getInstance().mAllFontInfos) {
                    fontInfo.initialize(MMBookReader.this);
                    FontDownloadManager.getInstance().startDownload(fontInfo);
                }
            }

        }
    };

	/**
	 * Static with only a WeakReference, so queued purchase results do not keep a closed reader in
	 * memory.
	 */
	public static class PurchaseHandler extends Handler {
		public WeakReference<MMBookReader> readerRef;

		public PurchaseHandler(MMBookReader reader) {
			readerRef = new WeakReference<MMBookReader>(reader);
		}

		@Override public void handleMessage(Message msg) {
			MMBookReader reader = readerRef.get();
			// Results are dropped once the reader is collected or finishing, since the handlers
			// touch its views and dialogs.
			if(reader == null || reader.isFinishing())return;

			switch(msg.what){
			case PURCHARSE_SUCCESS:
				reader.handlerPurcharseSuccess();
				break;
			case PURCHARSE_ERROR:
				reader.handlerPurcharseError();
				break;
			case COLLECT_SUCCESS:
				reader.handlerCollectSuccess();
				break;
			case COLLECT_ERROR:
				reader.handlerCollectError();
				break;
			}
		}
	}

	/**
	 * Middle tap on the speech overlay toggles the bars through showTopAndBottomBars(false).
	 */
	public class BarHideCallback implements ReaderBarsListener{

		public BarHideCallback() {}

		@Override public void onMiddleTap() {
			showTopAndBottomBars(false);
		}
	}

    /**
     * Creates the bookmark for the current page on the shared executor, then refreshes the
     * bookmark button on the main thread once it exists.
     */
    private void addBookMark() {
        Logger2.log("mark", "添加书签");
        DocinApplication.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                // 添加书签
                mBook.getBookmarkHelper().createBookmark(getCurrentPageIndex(), bookId);
                runOnUiThread(new Runnable() {
                    //设置书签按钮图片
                    public void run() {
                        setBookMarkButtonsState();
                    }
                });
            }
        });
    }

    /**
     * Toggles the current page's bookmark: active bookmarks are deleted, otherwise one is added.
     * The button image is set at once and corrected by setBookMarkButtonsState when the background
     * work ends.
     */
    private void addOrDelBookMark() {
        ArrayList<Bookmark> objects = mBook.getBookmarkHelper().getActiveBookmarks(getCurrentPageIndex());//查询当前页是否有书签
        Logger2.log("mark", "当页书签: " + objects.size());
        if (!objects.isEmpty()) {//有书签，执行删除书签的操作
            Logger2.log("mark", "delete bookmark");
            mBookButtonsView.TopBar.setBtnBookMarkBg(R.drawable.nb_btn_bookmark);
            deleteBookMark(objects);
        } else {//没有书签，执行添加书签的操作
            Logger2.log("mark", "add bookmark");
            mBookButtonsView.TopBar.setBtnBookMarkBg(R.drawable.nb_btn_bookmark_clicked);
            addBookMark();
        }
    }

    /**
     * Jumps back to prevReadLocation. It does nothing until the current page is cached and a
     * previous location exists. jumpByLocation records the page it leaves first, so pressing twice
     * returns forward again.
     */
    private void backToLastReadLocation() {
        if (!dataSourceImp.isPageCached(getCurrentPageIndex()) || prevReadLocation == null) {
            return;
        }
        //修改后退按钮的图片
        if (backstate) {
            mBookButtonsView.BottomBar.setBtnProBackBg(R.drawable.back_btn);
        } else {
            mBookButtonsView.BottomBar.setBtnProBackBg(R.drawable.backed_btn);
        }
        // backstate flips on every press so the button image alternates between back and forward.
        backstate = !backstate;//点击一次状态反转一次
        // Both seek bars move to the target before the jump so they do not keep showing the old
        // position.
        final int pro = mBook.getProgressOf(prevReadLocation);
        mBookButtonsView.BottomBar.setSeekBarProgress(pro);
        mBookButtonsView.BottomBarTTS.setSeekBarProgress(pro);
        jumpByLocation(prevReadLocation, false);
    }

    /**
     * Reports speech use to the survey service with action code "8".
     */
    private void activeSurveyByTTS(){
        Logger.d("UserSurveyRequestUtils", "语音朗读激活调研");
        SurveyApi.sendActiveAction("8");//设置激活调研
    }

	/**
	 * Leaves without backToShelf's bookkeeping: it clears the activity stack kept by
	 * DocinApplication and, if the home activity is still open, selects its bookshelf tab.
	 */
	private void backToShelfNoCareFromWhereEnter() {
		DocinApplication.getInstance().clearActivity();
		Activity bookatoreActivity = DocinApplication.getInstance().findActivity(DocinHomeActivity.class);
		if(bookatoreActivity != null){
			((DocinHomeActivity)bookatoreActivity).tabView.setChecked(BottomTabLayout.TabType.BOOKSHELF);
		}
    }

	/**
	 * True only for doc or docx, ignoring case; null or empty gives false. It decides the
	 * office-specific paths such as the export button, the hint dialog and which reader settings
	 * load.
	 */
	private boolean bookIsOffice(String extension) {
        if(!TextUtils.isEmpty(extension)){
            if("doc".equalsIgnoreCase(extension) || "docx".equalsIgnoreCase(extension)){
                return true;
            }
        }
        return false;
    }

	/**
	 * Broadcasts the book's directory name to the shelf fragment with BOOK_VISIBILITY_ACTION after
	 * the user declined to keep a trial book.
	 */
	private void cancelAddBookToShelf() {
        if(mCurrentOpenBook != null){
            Intent intent=new Intent(DocinShelfFragment.BOOK_VISIBILITY_ACTION);
            intent.putExtra("visibility_documentid", mCurrentOpenBook.getDirName());
            sendBroadcast(intent);
        }
    }

	/**
	 * Toggles night mode. Entering stores the current theme as the last background and switches to
	 * theme 3; leaving restores that theme.
	 */
	private void changeNightOrWhiteMode() {
		if(ReaderSettings.getInstance().getNightMode() == 0){
			// 切换到夜间模式  
			ReaderSettings.getInstance().setLastReadBackground(ReaderSettings.getInstance().getThemeType());
			ReaderSettings.getInstance().setNightMode(1);
			ReaderSettings.getInstance().setThemeType(3);
			setReadingBg(ReaderSettings.getInstance().getThemeType());
			setNightModel();
		}else{
			// 取消夜间模式  
			ReaderSettings.getInstance().setNightMode(0);
			ReaderSettings.getInstance().setThemeType(ReaderSettings.getInstance().getLastReadBackground());
			setReadingBg(ReaderSettings.getInstance().getLastReadBackground());
			setWhiteModel();
		}
		// Re-applying the layout info and reloading the page makes the colour change visible
		// immediately.
		mBook.setLayoutInfo(mBook.layoutInfo);
		docinReadView2.reloadCurrentPage();
		if(ReaderSettings.getInstance().isOfficeAnimation()){
			initVerticalHintInfo();
		}
	}

	/**
	 * Switches to the mIsXunfei path. The TtsPlayer controller's queue is taken over so reading
	 * goes on with the same sentences, TtsPlayer is stopped and the helper initialised;
	 * handleTtsAndroidInitSuccess, subscribed to TTS_ANDROID_INIT_SUCCESS, is what calls
	 * startXunfeiTTS.
	 */
	private void changeToAndroidTtsPlaying() {
		ToastUtil.show("切换为原生");
		mIsXunfei = true ;
		ReaderSettings.getInstance().setXunfei(true);
		setTTSButtonsStyle();
		if(mTTSListener != null){
			mTTSPassages = ((TtsPlaybackController)mTTSListener).getQueue();
		}
		// stopTTS acts only when TtsPlayer is speaking or paused, so this is harmless when it is
		// idle.
		stopTTS();
		initTextToSpeechHelper();
	}

	/**
	 * Selects Cantonese (language 1) in the settings view, then applies it through
	 * ttsSettingChange; Chinese below is language 0.
	 */
	private void changeToCantonesePlaying() {
		ttsSettingView.setBtnPlayingChineseBg(R.drawable.more_font_setting_style_left_btn_bg_normal);
		ttsSettingView.setBtnPlayingChineseTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));

		ttsSettingView.setBtnPlayingCantoneseBg(R.drawable.more_font_setting_style_right_btn_bg_pressed);
		ttsSettingView.setBtnPlayingCantoneseTextColor(getResources().getColor(R.color.GoldenEgg));
		ReaderSettings.getInstance().setTtsLanguage(1);
		ttsSettingChange();
	}

	private void changeToChinesePlaying() {
		ttsSettingView.setBtnPlayingChineseBg(R.drawable.more_font_setting_style_left_btn_bg_pressed);
		ttsSettingView.setBtnPlayingChineseTextColor(getResources().getColor(R.color.GoldenEgg));
		ttsSettingView.setBtnPlayingCantoneseBg(R.drawable.more_font_setting_style_right_btn_bg_normal);
		ttsSettingView.setBtnPlayingCantoneseTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));
		
		ReaderSettings.getInstance().setTtsLanguage(0);
		ttsSettingChange();
	}

	/**
	 * Font style 0 highlights the left of three segmented buttons; the familiar and traditional
	 * styles below store 1 and 2 with the middle and right button highlighted.
	 */
	private void changeToDefaultFontStyle() {
		moreFontSettingView.setBtnDefaultFontStyleBg(R.drawable.more_font_setting_style_left_btn_bg_pressed);
		moreFontSettingView.setBtnDefaultFontStyleTextColor(getResources().getColor(R.color.GoldenEgg));
		
		moreFontSettingView.setBtnFamiliareFontStyleBg(R.drawable.more_font_setting_style_middle_btn_bg_normal);
		moreFontSettingView.setBtnFamiliareFontStyleTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));

		moreFontSettingView.setBtnTraditionalFontStyle(R.drawable.more_font_setting_style_right_btn_bg_normal);
		moreFontSettingView.setBtnTraditionalFontStyleTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));
		
		ReaderSettings.getInstance().setNewFontType(0);
	}

	private void changeToFamiliareFontStyle() {
		moreFontSettingView.setBtnDefaultFontStyleBg(R.drawable.more_font_setting_style_left_btn_bg_normal);
		moreFontSettingView.setBtnDefaultFontStyleTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));
		
		moreFontSettingView.setBtnFamiliareFontStyleBg(R.drawable.more_font_setting_style_middle_btn_bg_pressed);
		moreFontSettingView.setBtnFamiliareFontStyleTextColor(getResources().getColor(R.color.GoldenEgg));

		moreFontSettingView.setBtnTraditionalFontStyle(R.drawable.more_font_setting_style_right_btn_bg_normal);
		moreFontSettingView.setBtnTraditionalFontStyleTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));
		
		ReaderSettings.getInstance().setNewFontType(1);
	}

	/**
	 * Continuous-scroll mode needs the location-based turn (v_ methods); paged modes use the
	 * page-index turn (h_ methods).
	 */
	private void changeToLastPageTTS() {
		if(ReaderSettings.getInstance().isOfficeAnimation()){
			v_changeToLastPageTTS();
		}else{
			h_changeToLastPageTTS();
		}
	}

	/**
	 * Male voice stores sex 0 and female sex 1; both also set adult to 1 before reinitialising.
	 */
	private void changeToManPlaying() {
		ttsSettingView.setBtnPlayingManBg(R.drawable.more_font_setting_style_right_btn_bg_pressed);
		ttsSettingView.setBtnPlayingManTextColor(getResources().getColor(R.color.GoldenEgg));

		ttsSettingView.setBtnPlayingWomanBg(R.drawable.more_font_setting_style_left_btn_bg_normal);
		ttsSettingView.setBtnPlayingWomanTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));
		ReaderSettings.getInstance().setTtsSex(0);
		ReaderSettings.getInstance().setTtsAdult(1);
		ttsSettingChange();
	}

	private void changeToNextPageTTS() {
		if(ReaderSettings.getInstance().isOfficeAnimation()){
			v_changeToNextPageTTS();
		}else{
			h_changeToNextPageTTS();
		}
	}

	private void changeToTraditionalFontStyle() {
		moreFontSettingView.setBtnDefaultFontStyleBg(R.drawable.more_font_setting_style_left_btn_bg_normal);
		moreFontSettingView.setBtnDefaultFontStyleTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));
		
		moreFontSettingView.setBtnFamiliareFontStyleBg(R.drawable.more_font_setting_style_middle_btn_bg_normal);
		moreFontSettingView.setBtnFamiliareFontStyleTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));

		moreFontSettingView.setBtnTraditionalFontStyle(R.drawable.more_font_setting_style_right_btn_bg_pressed);
		moreFontSettingView.setBtnTraditionalFontStyleTextColor(getResources().getColor(R.color.GoldenEgg));
		
		ReaderSettings.getInstance().setNewFontType(2);
	}

	private void changeToWomanPlaying() {
		ttsSettingView.setBtnPlayingManBg(R.drawable.more_font_setting_style_right_btn_bg_normal);
		ttsSettingView.setBtnPlayingManTextColor(getResources().getColor(R.color.bookreader_mmbooksettingview_titletextcolor));

		ttsSettingView.setBtnPlayingWomanBg(R.drawable.more_font_setting_style_left_btn_bg_pressed);
		ttsSettingView.setBtnPlayingWomanTextColor(getResources().getColor(R.color.GoldenEgg));
		ReaderSettings.getInstance().setTtsSex(1);
		ReaderSettings.getInstance().setTtsAdult(1);
		ttsSettingChange();
	}

	/**
	 * Switches back to TtsPlayer: the choice is persisted, helper-based speech stops and TtsPlayer
	 * starts from the start of the current page.
	 */
	private void changeToZkyPlaying() {
        mIsXunfei = false ;
        ReaderSettings.getInstance().setXunfei(false);
		setTTSButtonsStyle();
		stopXunfeiTTS();
		startTTSFromLocation(mBook.getPageAt(getCurrentPageIndex()));
	}

    /**
     * A font counts as present when fontsDir holds a .ttf with its name; the directory is created
     * on demand. The recommended-font entry never counts and the system font always does, without
     * any file check.
     */
    private boolean checkIsFontDownloaded(String newFontName) {
        if("推荐字体".equals(newFontName)){
            return false;
        }
        if("系统字体".equals(newFontName)){
            return true;
        }
        String filePath = CloudSettings.fontsDir;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(filePath + "/" + newFontName + ".ttf");
        return file2.exists() ? true : false;
    }

	/**
	 * Only types 13, 14 and 11 can ask to be added to the shelf. It returns true unless
	 * BookShelfHelper finds the book by document id and BookDao reports visibility "1".
	 */
	private boolean checkIsNeedToShowAddBookToShelfHintDialog() {
		if("13".equals(bookType) || "14".equals(bookType) || "11".equals(bookType)){
			BookDao bookDao = BookDao.getInstance();
			String bookSourceType = bookDao.getVisibility(accountID + "", bookDocumentID);
			BookMetaInfo dbBookInfo = BookShelfHelper.findBookByDocumentId(bookDocumentID);
			if(dbBookInfo != null){
				if("1".equals(bookSourceType)){
					return false;
				}else{
					return true;
				}
			}else{
				return true;
			}
		}
		return false;
	}

	/**
	 * 关闭书籍，并且保存阅读位置
	 */
	private void closeBook() {
		// Saves the page index with the annotation helper before closing, since the page index is
		// only available while the book is open.
		if (mBook != null) {
			try {
				// 保存阅读位置
				int pageIndex = getCurrentPageIndex();
				mBook.getAnnotationHelper().saveProgress(bookId, pageIndex);
				mBook.closeBook();
				mBook = null;
				// After the book is dropped, digests, bookmarks and a forced record fetch are
				// synced; exceptions are printed and swallowed so leaving still completes.
				requestDigest();
				requestMarker();
				requestRecord(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Leaving the font chooser reapplies the chosen font so the page shows it; the Wi-Fi font view
	 * below does the same.
	 */
	private void closeMoreFontChangeView() {
		if(moreFontChangeView.getVisibility() == View.VISIBLE){
			moreFontChangeView.hide(true);
			resetPageAfterChooseFont();
		}
	}

	private void closeMoreFontSettingView() {
		if(moreFontSettingView.getVisibility() == View.VISIBLE){
			moreFontSettingView.hide(true);
		}
	}

	private void closeMoreFontWiFiView() {
		if(moreFontWiFiView.getVisibility() == View.VISIBLE){
			moreFontWiFiView.hide(true);
			resetPageAfterChooseFont();
		}
	}

	/**
	 * 关闭tts设置窗口
	 */
	private void closeTTSSettingView() {
		if(ttsSettingView.getVisibility() == View.VISIBLE){
			ttsSettingView.hide(true);
		}
	}

	/**
	 * Ends helper-based reading and resets the sleep timer, so a stale deadline cannot close the
	 * next session.
	 */
	private void closeXunfeiTTSControlView() {
		hideTopAndBottomBars();
		isTiming=false;
		diff=0;
		ReaderSettings.getInstance().setTtsCloseTime(-1);
		mBookButtonsView.BottomBarTTS.setBtnTTSTimeSettingText("定时睡眠");
		stopXunfeiTTS();
	}

	/**
	 * Makes a trial book a visible shelf entry: visibility "1" in memory and BookDao, and the
	 * current time as order date, which is also stored in the entry's downloaded size.
	 */
	private void confirmAddBookToShelf() {
        if(mCurrentOpenBook != null){
        	mCurrentOpenBook.setSourceType("1");
    		BookDao bookDao = BookDao.getInstance();
    		bookDao.updateVisibilityByDocument(accountID + "", bookDocumentID, "1");
    		long currentTime = System.currentTimeMillis();
    		mCurrentOpenBook.setDownloadedSize(currentTime);
    		bookDao.updateOrderDateByDocument(accountID + "", bookDocumentID, currentTime);
    		// Types 13 and 14 are also reported to the server as added.
    		if("13".equals(bookType) || "14".equals(bookType)){
				UserAccountManager accountManager = new UserAccountManager(mContext);
				BookShelfHelper.reportBookAdded(mCurrentOpenBook, accountManager);
    		}
    		// Inserted at the head of the app-wide book list, and of the open folder list when the
    		// open folder id is -2 or 0.
    		DocinApplication.getInstance().mAllBookData.add(0, mCurrentOpenBook);
    		if(DocinApplication.getInstance().mCurrentOpenFolderID == -2 || DocinApplication.getInstance().mCurrentOpenFolderID == 0){
    			DocinApplication.getInstance().mCurrentOpenBookData.add(0,mCurrentOpenBook);
    		}
        }
    }

	/**
	 * Deletes the given bookmarks on the executor, then refreshes the button on the main thread.
	 */
	private void deleteBookMark(final ArrayList<Bookmark> marks) {
		Logger2.log("mark","删除书签");
		DocinApplication.getInstance().getExecutorService().submit(new Runnable() {
			
			@Override
			public void run() {
				mBook.getBookmarkHelper().deleteBatch(marks);
				MMBookReader.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setBookMarkButtonsState();
					}
				});
			}
		});
	}

	/**
	 * Deletes the file at bookPath when it exists; onBackToShelfButton calls it only when
	 * backToShelf reports that the shelf addition was cancelled.
	 */
	private void deleteFreeReadPushlishBookData() {
		if(!TextUtils.isEmpty(bookPath)){
			File file = new File(bookPath);
			if(file.exists()){
				file.delete();
			}
		}
	}

	/**
	 * Fades the view from opaque to transparent over duration ms after delay ms; FadeOutListener
	 * sets it GONE at the end.
	 */
	private void fadeOut(final View fadingView, long duration, long delay) {
		AlphaAnimation smoothFadeOut = new AlphaAnimation(1.0F, 0.0F);
		smoothFadeOut.setDuration(duration);
		smoothFadeOut.setStartOffset(delay);
		smoothFadeOut.setAnimationListener(new MMBookReader.FadeOutListener(fadingView));
		fadingView.startAnimation(smoothFadeOut);
	}

	/**
	 * Finds the page that contains the end of TtsPlayer's current item by stepping one page at a
	 * time from the current page, back when that end lies before the page start and forward
	 * otherwise; it returns the index reached when a page has no info or no item is playing.
	 */
	private int getCurrentPlayingPageIndexAtStopPlayingLocation() {
		int pageIndex = getCurrentPageIndex();
		do{
			Note note = mBook.getPageInfo(pageIndex);
			if(note == null){
				return pageIndex;
			}
			Note noteInTTS = null;
			if(TtsPlayer.getInstance().currentItem != null){
				if(TtsPlayer.getInstance().currentItem.attributes != null)
					noteInTTS = TtsPlayer.getInstance().currentItem.attributes;
			}
			if(noteInTTS == null){
				return pageIndex;
			}
			BookLocation location = noteInTTS.endLocation;
			if(note.isInRange(location)){
				return pageIndex;
			}else{
				if(location.isBefore(note.startLocation))
					pageIndex--;
				else
					pageIndex++;
			}
		}while(true);
	}

	/**
	 * Downloads the full-text trial file to path while both bars are disabled and a percent label
	 * shows progress. On success openBook runs again and now finds the file; on error or a missing
	 * file resCode becomes -1 and the activity finishes.
	 */
	private void getFastReadBook(String uRL, final String path) {
		hideTransitionDialog();
		showCircleProgressBar();
		mBookButtonsView.TopBar.setBtnToBuyBookVisibility(false);
		mBookButtonsView.TopBar.setEnable(false);
		mBookButtonsView.BottomBar.setEnable(false);
		mFastReadBookDownloadRequest = new BookDownloader();
		BookDownloader fastReadBookDownloadRequest = mFastReadBookDownloadRequest;
		fastReadBookDownloadRequest.cancelled = false;
		fastReadBookDownloadRequest.setPath(path);
		fastReadBookDownloadRequest.setListener(new BookDownloader.DownloadListener() {

			public int lastProgress;

			public void onProgress(double d) {
				// Progress arrives as a fraction; 0.456 becomes 45, and only a changed whole
				// percent is posted to the UI.
				final int progress = (int) (d * 100D);
				if (progress != lastProgress) {
					lastProgress = progress;
					MMBookReader.this.runOnUiThread(new Runnable() {
						public void run() {
							setCircleProgressBarProgress(progress);
						}
					});
				}
			}

			public void onError(final ApiRequest.ErrorCode2 errCode) {
				MMBookReader.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideCircleProgressBar();
						mBookButtonsView.TopBar.setEnable(true);
						mBookButtonsView.BottomBar.setEnable(true);
						resCode = -1;
						// Each known download error gets its own toast; any other code reads as a
						// network failure.
						ToastUtil.show(errCode == ApiRequest.ErrorCode2.UserCancel ? "用户取消下载" : (errCode == ApiRequest.ErrorCode2.UserNameError ? "用户名错误" : (errCode == ApiRequest.ErrorCode2.DownloadMax ? "下载超限" : (errCode == ApiRequest.ErrorCode2.FileNotExist? "文件不存在" : "下载失败，请检查网络设置"))));
						// finish reports resCode -1 to the caller through setResult.
						finish();
					}
				});
			}

			public void onFinish() {
				MMBookReader.this.runOnUiThread(new Runnable() {
					public void run() {
						mFastReadBookDownloadRequest = null;
						hideCircleProgressBar();
						mBookButtonsView.TopBar.setEnable(true);
						mBookButtonsView.BottomBar.setEnable(true);
						File file = new File(path);
						Logger2.check((file.isFile() && file.exists()));
						if (file.isFile() && file.exists()) {
							openBook();
							return;
						} else {
							resCode = -1;
							ToastUtil.show("文件不存在，是否已经被移动或被用户删除");
							finish();
							return;
						}
					}
				});
			}
		});
		fastReadBookDownloadRequest.download(uRL);
	}

	/**
	 * 上次阅读位置
	 * @param readProgressEntity
	 * @return
	 */
	private BookLocation getLastReadLoction(ReadProgressEntity readProgressEntity) {
		// Without saved progress the book starts at (0, 0, 0); otherwise the position stored in
		// the progress entity is used.
		BookLocation location = null;
		if(readProgressEntity == null){
			Logger2.log("book","开始");
			location = new BookLocation(0, 0, 0);
		}else{
			Logger2.log("book","数据库");
			location = readProgressEntity.toReadMark().getPosition();
		}
		return location;
	}

	/**
	 * Same flow as getFastReadBook for a type 11 file, except that the downloader gets the URL
	 * through setUrl and runs with start, and only a user cancel has its own toast.
	 */
	private void getPubLiteBook(String uRL, final String path) {
        hideTransitionDialog(); 
		showCircleProgressBar();
		mBookButtonsView.TopBar.setEnable(false);
		mBookButtonsView.BottomBar.setEnable(false);
		mPubBookDownloadRequest = new BookDownloader();
		BookDownloader localZipBookDownloader = this.mPubBookDownloadRequest;
		localZipBookDownloader.cancelled = false;
		localZipBookDownloader.setUrl(uRL);
		localZipBookDownloader.setPath(path);
		localZipBookDownloader.setListener(new BookDownloader.DownloadListener(){

			public int lastProgress;

			@Override
			public void onFinish() {
				MMBookReader.this.runOnUiThread(new Runnable() {

                    public void run() {
                        mPubBookDownloadRequest = null;
                        hideCircleProgressBar();
                        mBookButtonsView.TopBar.setEnable(true);
                        mBookButtonsView.BottomBar.setEnable(true);
                        File file = new File(path);
                        Logger2.check((file.isFile() && file.exists()));
                        if (file.isFile() && file.exists()) {
                            openBook();
                        } else {
                            resCode = -1;
                            ToastUtil.show("文件不存在，是否已经被移动或被用户删除");
                            finish();
                        }
                    }
                });
			}

			@Override
			public void onProgress(final double percent) {
				final int progress = (int)(100D * percent);
                if(progress != lastProgress)
                {
                    lastProgress = progress;
                    MMBookReader.this.runOnUiThread(new Runnable() {
                    public void run()
                    {
						setCircleProgressBarProgress(progress);
                    }
                });
                }
			}

			@Override
			public void onError(final ApiRequest.ErrorCode2 errCode) {
				MMBookReader.this.runOnUiThread(new Runnable() {
					public void run()
					{
                        hideCircleProgressBar();
                        mBookButtonsView.TopBar.setEnable(true);
                        mBookButtonsView.BottomBar.setEnable(true);
                        resCode = -1;
                        ToastUtil.show(errCode == ApiRequest.ErrorCode2.UserCancel ? "用户取消下载" : "下载失败，请检查网络设置");
                        finish();
					}
				});
			}
			
		});
		localZipBookDownloader.start();
	}

	/**
	 * Shows remaining time in the TTS bar and the dialog and moves the slider; the slider counts
	 * seconds, so 90500 ms sets it to 90.
	 */
	private void getShowContentByDiff(long diff2) {
		String content = TimeFormatUtil.formatCountdown(diff2);
		mBookButtonsView.BottomBarTTS.setBtnTTSTimeSettingText(content);
		TvSleepTime.setText(content);
		SeekBarPlayingTime.setProgress((int)diff2 / 1000);
	}

	private void getStatisticBookInfo() {
		if(mCurrentOpenBook != null){
			BookStoreApi.getInstance().getBookDetailCached(new Callback2.PairResultCallback() {
				@Override
				public void onError(String s) {
				}
				@Override
				public void onFinish(BookDetail bookDetail, BookInfo bookinfo) {
					mStatisticBookInfo = bookinfo;
				}
			}, mCurrentOpenBook.getDirName(), -1);
		}
    }

	/**
	 * Turns back one page. If that page has a location it becomes mTTSLocation and, while
	 * TtsPlayer is busy, the controller's pending position, so reading resumes from the page now
	 * shown.
	 */
	private void h_changeToLastPageTTS() {
		if(mBook != null){
			int lastPageIndex = getCurrentPageIndex() - 1;
			BookLocation lastPageLocation = mBook.getPageAt(lastPageIndex);
			if(lastPageLocation != null){
				mTTSLocation = lastPageLocation.clone();
				if(TtsPlayer.getInstance().isBusy()){
					((TtsPlaybackController)mTTSListener).setPendingPosition(lastPageLocation);
				}
			}
			docinReadView2.turnToPreviousPage();
		}
	}

	/**
	 * Same as the previous-page variant, one page forward.
	 */
	private void h_changeToNextPageTTS() {
		int nextPageIndex = getCurrentPageIndex() + 1;
		BookLocation nextPageLocation = mBook.getPageAt(nextPageIndex);
		if(nextPageLocation != null){
			mTTSLocation = nextPageLocation.clone();
			if(TtsPlayer.getInstance().isBusy()){
				((TtsPlaybackController)mTTSListener).setPendingPosition(nextPageLocation);
			}
		}
		docinReadView2.turnToNextPage();
	}

	/**
	 * Sets the faded view GONE when its animation ends so it leaves the layout instead of staying
	 * transparent.
	 */
	public class FadeOutListener implements Animation.AnimationListener
	{

		public void onAnimationEnd(Animation animation)
		{
			fadingView.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation)
		{
		}

		public void onAnimationStart(Animation animation)
		{
		}

		public View fadingView;

		public FadeOutListener(View view)
		{
			fadingView = view;
		}
	}

	/**
	 * Uses the cached account when present; otherwise it loads the account for uid and continues
	 * on the main thread, with a toast on failure.
	 */
	private void handlePlusVip(String uid) {
		UserProfile account = DocinApplication.getInstance().getUserAccountInfo();
		if (account != null) {
			handlePlusVipClick(account);
		} else {
			netWorker.loadAccountInfo(new Callback2.SummaryCallback() {
				@Override
				public void onError(final String errorMessage) {
					AppContext.postToMainThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast("获取用户信息失败");
						}
					});
				}

				@Override
				public void onFinish(final UserProfile profile) {
					AppContext.postToMainThread(new Runnable() {
						@Override
						public void run() {
							handlePlusVipClick(profile);
						}
					});
				}
			}, uid);
		}
	}

	/**
	 * Plus members get the book marked status 2 and collected for download; everyone else is sent
	 * to the Plus products screen.
	 */
	private void handlePlusVipClick(UserProfile profile) {
		if (profile.isPlusVip()) {
			mCurrentOpenBook.setStatus(2);
			AnalyticsEvents.onEvent(mContext, "Y_PlusVip_BookArea_Book_Download",
					"Plus图书专区-书籍下载-推荐位+进入专区后的书籍");
			handlerBookDownload();
		} else {
			AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Buy_Enter_BookArea_FreeDownload_Click_NOT_OPENED",
					"Plus开通入口-图书专区内免费下载点击-开通前");
			PlusVipProductsActivity.start(mContext);
		}
	}

	/**
	 * Asks the store to collect the current book. Status 0 copies order date, invoice id and
	 * property type into mCurrentBookInfo and reports success through mPurcharseHandler; any other
	 * status or an error reports COLLECT_ERROR.
	 */
	private void handlerBookDownload() {
		ArrayList<String> list = new ArrayList<>();
		list.add(mCurrentBookInfo.getBook_id());
		// The message is taken before the request so either callback can fill in what and send it.
		final Message msg = mPurcharseHandler.obtainMessage();
		netWorker.collectBooks(new Callback2.MultiCallback() {
			@Override
			public void onError(String errorMessage) {
				msg.what = COLLECT_ERROR;
				mPurcharseHandler.sendMessage(msg);
			}

			@Override
			public void onFinish(int status, long orderdate, String orderid,
								 String expiry_date, int propertyType) {
				if (status == 0) {
					mCurrentBookInfo.setOrder_date(orderdate);
					mCurrentBookInfo.setInvoice_id(orderid);
					mCurrentBookInfo.bookPropertyType = propertyType;
					msg.what = COLLECT_SUCCESS;
				} else {
					msg.what = COLLECT_ERROR;
				}
				mPurcharseHandler.sendMessage(msg);
			}
		}, list);
	}

	/**
	 * Checks full-text permission (type 2) for a status 3 book; a missing mCurrentBookInfo is
	 * first built from the shelf entry's password and directory name.
	 */
	private void handlerFullFastReadBook() {
		if (mCurrentBookInfo == null) {
			mCurrentBookInfo = new BookInfo();
			mCurrentBookInfo.setBook_id(mCurrentOpenBook.getPassword());
			mCurrentBookInfo.setDocument_id(mCurrentOpenBook.getDirName());
		}
		netWorker.getReadPermission(new Callback2.ProgressCallback() {
			@Override
			public void onError(String errorMessage) {
				if (mBook != null) {
					// On error the expiry dialog appears and the permit becomes 3 when BookDao
					// shows the record expired or the user is not monthly.
					if (BookDao.getInstance().isExpired("" + accountID, mCurrentOpenBook.getDirName()) || !isMonthUser()) {
						mBook.setSmoothPermit(3);
						showBookExpiryDialog(null);
					}
				}
			}

			@Override
			public void onFinish(int status, long new_expirty_start, long new_expirty_end, long current_time, BookInfo tryReadBook) {
				if (mBook != null) {
					// Status 1 or 3 carries a new expiry window, stored on the shelf entry and in
					// BookDao.
					if (status == 1 || status == 3) {
						mCurrentOpenBook.setLastOpenTime(new_expirty_start);
						mCurrentOpenBook.setCacheTime(new_expirty_end);
						mCurrentOpenBook.setRemoteSize(current_time);
						BookDao.getInstance().updateExpiry("" + accountID,
								mCurrentOpenBook.getDirName(), new_expirty_start, new_expirty_end, current_time);
						// Status 3 shows the expiry dialog with the trial book's prices and copies
						// them into mCurrentBookInfo.
						if (status == 3) {
							showBookExpiryDialog(tryReadBook);
							if (mCurrentBookInfo != null) {
								mCurrentBookInfo.setOriginal_price(tryReadBook.getOriginal_price());
								mCurrentBookInfo.setCurrent_price(tryReadBook.getCurrent_price());
							}
						} else if (!isMonthUser()) {
							UserProfile account = DocinApplication.getInstance().getUserAccountInfo();
							boolean isPlus = account != null && account.isPlusVip();
							if (!isPlus) {
								showBookExpiryDialog(null);
							}
						}
					}
					// The server status becomes the book's permit and pages are redrawn with it.
					mBook.setSmoothPermit(status);
					docinReadView2.clearPageCache();
				}
			}
		}, uid, 2, mCurrentOpenBook.getPassword());
	}

	/**
	 * Loads store details for the lite book by its password. An off-shelf message is only shown;
	 * other errors fall back to the cached mCurrentBookInfo.
	 */
	private void handlerLiteBook() {
		netWorker.getBookDetailCached(new Callback2.PairResultCallback() {
			@Override
			public void onError(final String message) {
				if ("此图书已下架".equalsIgnoreCase(message)) {
					AppContext.postToMainThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToastMessage(message);
						}
					});
					return;
				}
				if (mBook != null && mCurrentBookInfo != null) {
					handlerLiteBookShowByBookInfo(mCurrentBookInfo);
				}
			}

			@Override
			public void onFinish(BookDetail bookDetail, BookInfo params) {
				if (mBook != null) {
					mCurrentBookInfo = params;
					handlerLiteBookShowByBookInfo(mCurrentBookInfo);
				}
			}
		}, mCurrentOpenBook.getPassword(), -1);
	}

	/**
	 * Applies store info to the open book: Plus-area entry, pay mode as lite type, fast-read
	 * status as permit.
	 */
	private void handlerLiteBookShowByBookInfo(BookInfo result) {
		String payMode = result.getPay_mode();
		int status = result.getFast_read();

		mBook.setEntryPlus("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource));
		mBook.setLiteBookType(Integer.parseInt(payMode));
		mBook.setSmoothPermit(status);
		if (mCurrentOpenBook != null) {
			// Permit 3 marks the shelf entry hidden2, which makes a declined or failed purchase
			// return to the shelf.
			if (status == 3) {
				mCurrentOpenBook.hidden2 = true;
			}
		}

		// Pay mode "7" carries a special price; both prices are scaled by 100 and truncated, so
		// 12.5 becomes 1250.
		if ("7".equals(payMode)) {
			mBook.setSpecialPrice((int) (result.getSpecial_price() * 100.0),
					(int) (result.getOriginal_price() * 100.0));
		}

		docinReadView2.clearPageCache();
	}

	/**
	 * Monthly download: login comes first, Plus-area entries go through handlePlusVip, monthly or
	 * Plus users get status 2 and a collect request, and others see the monthly products.
	 */
	private void handlerMonthDownload() {
		UserAccountManager useraAout = new UserAccountManager(mContext);
		boolean isLogined = useraAout.syncUserInfo();
		if (!isLogined) {
			ActivityTransition.startActivityWithAnim(new Intent(mContext, PhoneLoginActivity.class), (Activity) mContext);
		} else {
			if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
				handlePlusVip(useraAout.userAddress);
				return;
			}
			UserProfile user = DocinApplication.getInstance().getUserAccountInfo();
			boolean isMonthUser = isMonthUser() || (user != null && user.isPlusVip());
			if (!isMonthUser) {
				String comeform;

				// StatsConfig.entry picks the page source and the origin extra for the products
				// screen.
				switch (StatsConfig.entry){
					case BR1:
						StatsConfig.pageSource = StatsConfig.PageSource.BaoYue_BaoYueRead1;
						comeform = "From_ShiDuDingBu";
						break;
					case BR2:
						StatsConfig.pageSource = StatsConfig.PageSource.BaoYue_BaoYueRead2;
						comeform = "From_ShiDuWeiBu";
						break;
					default:
						comeform = "";
						break;
				}
				Intent intent = new Intent(mContext, MonthProductsActivity.class);
				intent.putExtra("MonthProductsActivityComeForm", comeform);
				ActivityTransition.startActivityAnimated(intent, (Activity) mContext);
			} else {
				mCurrentOpenBook.setStatus(2);
				handlerBookDownload();
			}
		}
	}

	/**
	 * Reading-permission request (type 1) after login; results are handled on the main thread
	 * through handler. Without login it opens the login screen with request code 5, whose result
	 * calls back here.
	 */
	private void handlerOpenRead(boolean isLogined, final String uid) {
		if (isLogined) {
			if (mCurrentBookInfo == null) {
				ToastUtil.showToast("获取书籍信息失败");
				handlerLiteBook();
				return;
			}
			// The loading dialog is dismissed in every outcome before any follow-up dialog or
			// toast.
			final LoadingDialog dialog = new LoadingDialog(MMBookReader.this, "准备畅读");
			dialog.show();
			netWorker.getReadPermission(new Callback2.ProgressCallback() {
				@Override
				public void onError(String errorMessage) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							ToastUtil.showToast("获取信息失败，请重试");
						}
					});
				}

				@Override
				public void onFinish(final int status, final long new_expirty_start, final long new_expirty_end, final long current_time, final BookInfo tryReadBook) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							// Status 1 grants reading: the shelf entry becomes status 3, the new
							// order and expiry are copied into the book info and the download
							// dialog opens.
							switch (status) {
								// reading right granted: copy the new order and expiry data
								case 1:
									dialog.dismiss();
									mCurrentOpenBook.setStatus(3);
									mCurrentBookInfo.bookPropertyType = 3;

									PurchasedDocument purchasedDocument2 = tryReadBook.getDocument();
									PurchasedDocument mDocument = mCurrentBookInfo.getDocument();
									mCurrentBookInfo.setInvoice_id(purchasedDocument2.invoiceid);
									mCurrentBookInfo.setOrder_date(purchasedDocument2.order_date);
									mDocument.expiry_start = purchasedDocument2.expiry_start;
									mDocument.expiry_end = purchasedDocument2.expiry_end;
									mDocument.current_time = purchasedDocument2.current_time;
									handlerCollectSuccess();
									break;
								case 2:
									dialog.dismiss();
									break;
								// Status 3 means the fast-read period has expired; 2 and others
								// close silently.
								case 3:
									dialog.dismiss();
									ToastUtil.showToast("畅读已过期，请购买阅读");
									break;
								// offer the monthly subscription products
								case 4:
									// Status 4 loads the monthly products and offers them in the
									// buy dialog.
									netWorker.getMonthList(new Callback2.ListCallback() {
										@Override
										public void onError(String errorMessage) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													dialog.dismiss();
													ToastUtil.showToast("获取信息失败，请重试");
												}
											});
										}

										@Override
										public void onFinish(final ArrayList<MonthlyProduct> products) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													dialog.dismiss();
													StatsConfig.pageSource = StatsConfig.PageSource.PPublishChangDu_ShiDuWeiBuBtn;
													BuymonthDialog.showBuymonthDialog(MMBookReader.this, products,
															BuymonthDialog.BuyMonthDialogFrom.MMReaderWeiBuBtn);
												}
											});
										}
									});
									break;
								default:
									dialog.dismiss();
									break;
							}
						}
					});
				}
			}, uid, 1, mCurrentBookInfo.getBook_id());
		} else {
			Intent intent = new Intent(mContext, PhoneLoginActivity.class);
			ActivityTransition.startActivityForResultWithAnim(intent, MMBookReader.this, 5);
		}
	}

	/**
	 * Purchase after a login check; missing book info shows a toast and reloads it instead of
	 * buying.
	 */
	private void handlerUserPurcharse() {
		UserAccountManager userManager = new UserAccountManager(mContext);
		boolean isLogin = userManager.syncUserInfo();
		if (isLogin) {
			String uid = userManager.userAddress;
			if (mCurrentBookInfo == null) {
				ToastUtil.showToast("获取书籍信息失败");
				handlerLiteBook();
				return;
			}
			normalPurcharseBook(uid, mCurrentBookInfo.getBook_id());
		} else {
			ActivityTransition.startActivityWithAnim(new Intent(this, PhoneLoginActivity.class), this);
		}
	}

	/**
	 * Hides bars and system UI only when the bars are visible, so repeated calls are harmless.
	 */
	private void hideTopAndBottomBars() {
		if (mBookButtonsView != null && mBookButtonsView.getVisibility() == View.VISIBLE) {
			hideSystemUI();
			mBookButtonsView.setVisibility(View.INVISIBLE);
		}
	}

	private void hideTransitionDialog() {
		if (transitionDialog != null && transitionDialog.isShowing()) {
			transitionDialog.dismiss();
		}
	}

	/**
	 * Reads the engine choice; on the TtsPlayer path the player is shut down and this listener
	 * installed before anything can speak.
	 */
	private void init() {
		mIsXunfei = ReaderSettings.getInstance().isXunfeiEnabled();
		if (!mIsXunfei) {
			TtsPlayer.getInstance().shutdown();
			TtsPlayer.getInstance().setOnTTSListener(mTTSListener);
		}
		// The system screen-off timeout is remembered so onPause can restore it after onResume
		// raised it; a missing setting leaves SYSTEM_SCREEN_OFF_TIMEOUT at 0, which onPause treats
		// as nothing to restore.
		int screenOffTimeOut = -1;
		try {
			screenOffTimeOut = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		if (screenOffTimeOut != -1) {
			SYSTEM_SCREEN_OFF_TIMEOUT = screenOffTimeOut;
		}
		CloudSettings.setTimestamp(System.currentTimeMillis(), this);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Finds and wires the views; later methods rely on everything assigned here, including
	 * mContext and netWorker.
	 */
	private void initControls() {
		docinReadView2 = (DocinReadView2) findViewById(R.id.dord_readview);
		docinReadView2.isTouchLocked = false;
		// The page cache is set as data source and delegate of the read view before anything can
		// draw.
		dataSourceImp = new PageCache(this);
		dataSourceImp.setGestureListener(dataConnection);
        docinReadView2.setDataSource(dataSourceImp);
		docinReadView2.setDelegate(dataSourceImp);
		popManager = new SplitPopWindowManager(this, docinReadView2);
		mFakeViewForTTS = (FakeViewForTTS) findViewById(R.id.fakeviewfortts);
		mFakeViewForTTS.setBookAndViewConnection(mBookFakeViewCallback);
		mFakeViewForTTS.setVisibility(View.GONE);
		ttsSettingView = (TTSSettingView) findViewById(R.id.mTTSSettingView);
		// Settings views get weak delegates to this activity and start hidden without animation.
		ttsSettingView.setDelegate(new WeakReference<>(this));
		ttsSettingView.hide(false);
		moreFontSettingView = (ReaderMoreFontSettingView) findViewById(R.id.mFontSettingView);
		moreFontSettingView.setDelegate(new WeakReference<>(this));
		moreFontSettingView.hide(false);
		moreFontChangeView = (ReaderMoreFontChangeView) findViewById(R.id.mFontChangeView);
		moreFontChangeView.setDelegate(new WeakReference<>(this));
		moreFontChangeView.hide(false);
		moreFontWiFiView = (ReaderMoreFontWiFiView)findViewById(R.id.mFontWiFiView);
		moreFontWiFiView.setDelegate(new WeakReference<>(this));
		moreFontWiFiView.hide(false);
		mBookButtonsView = (BookButtonsView) findViewById(R.id.mBookButtonsView);
		mBookButtonsView.setCallback(barCloseCallback);
		mBookButtonsView.initAllViews(this);
		mBookButtonsView.setDelegate(new WeakReference<>(this));

		RlReadingBackIcon = (RelativeLayout) findViewById(R.id.rl_book_top_leftback);

		mTvBookMark = (TextView) findViewById(R.id.mTvBookMark);
		mIvBookMarkState = (ImageView) findViewById(R.id.mIvBookMarkState);

		arrow = (ImageView)findViewById(R.id.arrow);
		LlBookreaderProgress = (LinearLayout) findViewById(R.id.progressbar_ll_bookreader);

		mTvBookReaderPartName = (TextView) findViewById(R.id.bookreader_percentage);
		mTvBookReaderPg = (TextView) findViewById(R.id.bookreader_offset);

		LinearLayout ll_bookreader = (LinearLayout) findViewById(R.id.ll_bookreader);
		readerStatusBar = (RelativeLayout) ll_bookreader.findViewById(R.id.bookreader_status_b);
		readerStatusBar.setVisibility(View.GONE);

		rl_bookreader_vertical_topbar = (RelativeLayout) findViewById(R.id.rl_bookreader_vertical_topbar);
		tv_bookreader_vertical_title = (TextView) findViewById(R.id.tv_bookreader_vertical_title);
		tv_bookreader_vertical_pageindex = (TextView) findViewById(R.id.tv_bookreader_vertical_pageindex);
		rl_bookreader_vertical_bottombar = (RelativeLayout) findViewById(R.id.rl_bookreader_vertical_bottombar);
		tv_bookreader_vertical_time = (TextView) findViewById(R.id.tv_bookreader_vertical_time);
		tv_bookreader_vertical_readprogress = (TextView) findViewById(R.id.tv_bookreader_vertical_readprogress);
		bv_bookreader_vertical_battery = (BatteryView) findViewById(R.id.bv_bookreader_vertical_battery);

		mLlProgress = (LinearLayout)findViewById(R.id.mChangeBookProbarLine);
		mTvProgress = (TextView)findViewById(R.id.mChangeBookProbar);

		// Loading dialog used by jumpByLocation; its cancel listener is this activity, whose
		// onCancel finishes.
		transitionDialog = new Dialog(this, R.style.Translucent_FullLoading);
		transitionDialog.setCancelable(false);
		transitionDialog.setOnCancelListener(this);
		transitionDialog.setCanceledOnTouchOutside(false);
		purcharseLoadingDialog = new LoadingDialog(this, "正在购买...");
		mPurcharseHandler = new PurchaseHandler(this);
		netWorker = BookStoreApi.getInstance();
		mContext = this;

		manager = new DigestSyncManager();

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		ttsSettingView.setSystemBarTintManager(tintManager);
		moreFontSettingView.setSystemBarTintManager(tintManager);
		// Whether the write-settings prompt was already shown is loaded from preferences.
		hasHandledScreenOff = DocinApplication.getInstance().getDocinWorkRecordSpUtil().isScreenOffEnabled();
	}

	private void initTextToSpeechHelper() {
		initTextToSpeechHelper(null);
	}

    /**
     * Inflates the layout, loads brightness prefs, wires controls and applies the stored theme.
     */
    private void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doc_reader);

        mBrightnessSetting = new ScreenBrightness(MMBookReader.this);
        mDocinPluginSpUtil = DocinApplication.getInstance().getDocinPluginSpUtil();

        initControls();

        setReadingBg(ReaderSettings.getInstance().getThemeType());

        // In portrait the status strip takes the status bar height and the progress overlay is
        // raised above a navigation bar.
        if (AppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (AppContext.hasStatusBar(this)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) readerStatusBar.getLayoutParams();
                layoutParams.height = AppContext.getStatusBarHeight();
                readerStatusBar.setBackgroundColor(ReaderSettings.getInstance().getBackgroundColor());
            }
            if (AppContext.hasNavigationBar(this)) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) LlBookreaderProgress.getLayoutParams();
                params.bottomMargin = params.bottomMargin + AppContext.getNavigationBarHeight();
            }
        }
    }

    /**
     * Shows the status strip, header and footer only in continuous mode (animation type 3, or auto
     * turn in mode 2) and colours them for day or night.
     */
    private void initVerticalHintInfo() {
        if (ReaderSettings.getInstance().getAnimationType() == 3 || (docinReadView2.getAutoPageTurn() && docinReadView2.getAutoTurnMode() == 2)) {// 连续翻页
            mIvBookMarkState.setVisibility(View.INVISIBLE);
            // 顶栏
            readerStatusBar.setVisibility(View.VISIBLE);
            rl_bookreader_vertical_topbar.setVisibility(View.VISIBLE);
            rl_bookreader_vertical_bottombar.setVisibility(View.VISIBLE);
        } else {
            // 顶栏
            readerStatusBar.setVisibility(View.GONE);
            rl_bookreader_vertical_topbar.setVisibility(View.GONE);
            rl_bookreader_vertical_bottombar.setVisibility(View.GONE);
        }
        readerStatusBar.setBackgroundColor(ReaderSettings.getInstance().getBackgroundColor());
        rl_bookreader_vertical_topbar.setBackgroundColor(ReaderSettings.getInstance().getBackgroundColor());
        rl_bookreader_vertical_bottombar.setBackgroundColor(ReaderSettings.getInstance().getBackgroundColor());

        // 设置字体颜色
        int textColor;
        if (ReaderSettings.getInstance().getNightMode() == 0) {
            textColor = AppContext.getColor(R.color.text_dark);
        } else {
            textColor = AppContext.getColor(R.color.reader_status_text_night);
        }
        tv_bookreader_vertical_title.setTextColor(textColor);
        tv_bookreader_vertical_pageindex.setTextColor(textColor);
        tv_bookreader_vertical_time.setTextColor(textColor);
        tv_bookreader_vertical_readprogress.setTextColor(textColor);

        bv_bookreader_vertical_battery.setPaintColor(textColor);
    }

    /**
     * Uses the cached profile when present.
     */
    private boolean isMonthUser() {
        UserProfile user = DocinApplication.getInstance().getUserAccountInfo();
        boolean isMonthUser;
        if (user != null) {
            isMonthUser = user.isMonth();
        } else {
            // Without a profile, the cached expiry window counts only when the device clock lies
            // between the saved current time and the end, and the saved current time is not before
            // the start; with start 100, saved current 150 and end 300, a clock of 200 counts and
            // 120 does not.
            UserPrefs userSp = DocinApplication.getInstance().getUserAccountInfoSpUtil();
            long currentTimeMillis = System.currentTimeMillis();
            long currentTime = userSp.getExpiryCurrent();
            long startTime = userSp.getExpiryStart();
            long endTime = userSp.getExpiryEnd();
            isMonthUser = currentTimeMillis >= currentTime && currentTimeMillis <= endTime && currentTime >= startTime;
        }
        return isMonthUser;
    }

    /**
     * True until the office hint is acknowledged; the preferences file and key match setDidHint.
     */
    private boolean needHint() {
        return !getSharedPreferences("DocinOpenOfficeHint", 0).getBoolean("didHint", false);
    }

    // 点击按钮后跳转
    private void openTOC() {
        stopAllTTS();
        hideTopAndBottomBars();
        openReadInfoActivity();
    }

    private void normalPurcharseBook(final String copyright_id, final String item_id) {
        Dialog dialog = VerifyDialogs.showOkCancelDialog(
                new VerifyDialogs.DialogButtonListener() {
                    @Override
                    public void onOKBtn(Dialog dialog) {
                        // 判断是否为中文在线出版书籍
                        if (mStatisticBookInfo != null && mStatisticBookInfo.getCopyright_id().equals("51")) {
                            AnalyticsEvents.onEvent(mContext, "转-中文在线出版书确认购买", "转-中文在线出版书确认购买");
                        }

                        dialog.dismiss();
                        purcharseLoadingDialog.show();
                        ArrayList<String> itemIds = new ArrayList<String>();
                        itemIds.add(item_id);
                        purcharseBooks(copyright_id, itemIds);
                    }

                    @Override
                    public void onCancelBtn(Dialog dialog) {
                        dialog.dismiss();
                        if (mCurrentOpenBook.hidden2) {// 如果是强制购买
                            backToShelf();
                        }
                    }
                }, this, "书籍购买提示", "请确认是否购买本书？", "确定", "取消");
        if (dialog == null)
            return;
        if (mBook != null && mBook.isAutoPaging()) {
            AnalyticsEvents.onEvent(mContext, "YCJ_Chu_ChuBan_Confirm_Purchase_Load", "出-出版书确认购买页载入");
        }
        // For hidden2 books the dialog can only be closed by its buttons, and cancel returns to
        // the shelf.
        if (mCurrentOpenBook.hidden2) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    /**
     * Opens the book described by the intent. It may return early to download the file first, and
     * the download's onFinish calls it again. It resolves bookId, builds the CBookReader, restores
     * the position, applies trial and permit state, then hands the book to the page cache and
     * starts the syncs.
     */
    private void openBook() {
        // Installed before the early return so a repeated call still gives the view a fresh
        // listener.
        docinReadView2.setBookViewConnection(new ReadViewListener());
        if (null != mBook) {
            return;
        }

        // The opener must have set the shelf entry; without it the reader closes.
        mCurrentOpenBook = BookShelfHelper.lastBookInfo;
        if (mCurrentOpenBook == null) {
            backToShelf();
            return;
        }

        bookId = getIntent().getLongExtra("BookId", -1);
        bookPath = getIntent().getData().getPath();
        bookName = getIntent().getStringExtra("BookName");
        extenString = getIntent().getStringExtra("BookExten");
        extraDataPath = getIntent().getStringExtra("book_extradata_path");
        bookFileType = getIntent().getIntExtra("book_fileType", 0);
        if (yxTest) {
            bookPath = "/mnt/sdcard/DocIn/BookReader/Text";
            extenString = "split";
        }
        bookType = getIntent().getStringExtra("book_type");
        bookDocumentID = getIntent().getStringExtra("book_documentid");
        bookCoverUrl = getIntent().getStringExtra("Book_CoverUrl");
        purchaseBookID = getIntent().getStringExtra("LITE_PURCHASEBOOKID");
        isFromStore = getIntent().getBooleanExtra("IsFromStore", false);
        webID = getIntent().getStringExtra("book_webid");

        // A missing id is resolved from BookDao by path, or by registering the file as a local
        // book.
        if (bookId == -1) {
            long tmpBookId = BookDao.getInstance().getBookIdByPath(getIntent().getData().getPath());
            if (tmpBookId == -1) {// 判断本地书籍资源中是否存在
                bookId = new BookShelfService(this).addLocalBook(this, getIntent().getData().getPath());
            } else {
                bookId = tmpBookId;
            }

        }
        
        if (mCurrentOpenBook == null) {
            backToShelf();
            return;
        }

        // Type 11 without its file downloads it first; opening then continues from the download's
        // onFinish.
        if ("11".equals(bookType)) {
            if (TextUtils.isEmpty(bookPath) || !bookPath.contains("USERDOWNLOAD")) {
                bookPath = CloudSettings.userDownloadDir + "/" + bookId;
            }
            File file = new File(bookPath);
            if (!file.isFile() || !file.exists()) {
                getPubLiteBook(purchaseBookID, bookPath);
                return;
            }
        }

        if (mCurrentOpenBook == null) {
            backToShelf();
            return;
        }

        // 全本出版书试读本
        if (3 == mCurrentOpenBook.getStatus()) {
            if (TextUtils.isEmpty(bookPath) || !bookPath.contains("USERDOWNLOAD")) {
                bookPath = CloudSettings.userDownloadDir + "/" + bookId;
            }
            File file = new File(bookPath);
            if (!file.isFile() || !file.exists()) {
                getFastReadBook(mCurrentOpenBook.getDirName(), bookPath);
                return;
            }
        }

        if (mCurrentOpenBook == null) {
            backToShelf();
            return;
        }
        
        // The reader is created only once the file is in place.
        mBook = CBookReader.create(this, bookPath, bookName, extenString, bookId, bookType);
        mBook.setBookId(bookCoverUrl);
        // Type 14 books use the web id as encoding; type 13 books use the document id and set up
        // the chapter sale popups.
        if ("14".equals(bookType)) {
            mBook.encoding = webID;
        } else if ("13".equals(bookType)) {
            mBook.encoding = bookDocumentID;

            if (popManager == null) {
                backToShelf();
                return;
            }
            popManager.setCallback(popManagerCallback);
            BookInfo bookInfo = new BookInfo();
            bookInfo.setBook_id(bookDocumentID);
            bookInfo.setTitle(bookName);
            bookInfo.setCover_url(bookCoverUrl);

            popManager.setBookInfo(bookInfo);

            popManager.loadBookInfo(bookDocumentID);
        }
        // 传递相关信息
        mBook.description = extraDataPath;
        // Only lite books, which arrive with a purchase id, page automatically.
        if (TextUtils.isEmpty(purchaseBookID)) {
            // 非lite
            mBook.setAutoPaging(false);
        } else {
            // note:lite这里需要自动分页
            mBook.setAutoPaging(true);
        }

        if (mCurrentOpenBook == null) {
            backToShelf();
            return;
        }
        // The app-wide current book is set before layout starts; onBackToShelfButton clears it.
        DocinApplication.getInstance().setMyBook(mBook);
        // fileLength doubles as the progress key used by the onStart save.
        mBook.fileLength = bookId;
        mBook.setLayoutInfo(AppDisplayHelper.getLayoutInfo().clone());
        
        // Conversion is marked off while opening; onBookClosed writes "yes".
        tagToDocBookEnableConvert("no");

        try {
            ReadProgressEntity readProgressEntity = ReaderSettings.getInstance().getBook(bookId);
            // The book starts at (0, 0, 0) as default before any record is consulted.
            mBook.setPosition(new BookLocation(0, 0, 0));

            // A cursor record from BookDao wins over saved progress and is deleted once used, so
            // it applies to this opening only.
            ReadStatsEntity cursors = BookDao.getInstance().getCursorRecord(bookId);
            if (cursors != null) {
                // UMD books ignore the cursor's fields and use saved progress; EPUB forces chapter
                // 0.
                if (mBook.getFormat() == BookDocument.BookFormat.UMD){
                    mBook.setPosition(getLastReadLoction(readProgressEntity));
                }else{
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.chapterIndex = cursors.getChapterCount();
                    if (mBook.getFormat() == BookDocument.BookFormat.EPUB){
                        locationInfo.chapterIndex = 0;
                    }
                    locationInfo.paragraphIndex = cursors.getBookmarkCount();
                    locationInfo.charOffset = cursors.getNoteCount();
                    mBook.setPosition(new BookLocation(locationInfo.chapterIndex, locationInfo.paragraphIndex, locationInfo.charOffset));
                }
                BookDao.getInstance().deleteCursor(cursors.getWordCount());

            } else {
                mBook.setPosition(getLastReadLoction(readProgressEntity));
            }

            bookExtraInfo = new DataListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mCurrentOpenBook == null) {
            backToShelf();
            return;
        }

        mBook.onResume();

        // 设置用户类型
        int userType = isMonthUser() ? 1 : 2;
        // User type 1 for monthly users, 2 otherwise.
        mBook.setUserType(userType);

        if (mCurrentOpenBook == null) {
            backToShelf();
            return;
        }

        // Lite books first apply the cached JSON details so the trial state is known at once, then
        // refresh them from the store in handlerLiteBook.
        if ("11".equals(mCurrentOpenBook.getBookType())) {// lite
            try {
                String tmp = CacheFiles.readJsonCache(mCurrentOpenBook.getPassword());
                if (tmp != null && !TextUtils.isEmpty(tmp)) {
                    BookInfo bookInfo = new BookInfo();
                    JSONObject bookInfoJson = new JSONObject(tmp);
                    bookInfo.fillObject(bookInfoJson);
                    mCurrentBookInfo = bookInfo;
                    
                    int fast = bookInfo.getFast_read();
                    String liteType = mCurrentBookInfo.getPay_mode();
                    
                    // 是否允许全本
                    mBook.setSmoothPermit(fast);

                    // Fast-read status 3 marks the entry hidden2, as in
                    // handlerLiteBookShowByBookInfo.
                    if (mCurrentOpenBook != null && fast == 3) {
                        mCurrentOpenBook.hidden2 = true;
                    }

                    /*
                     * 是否是加+进入的试读
                     */
                    mBook.setEntryPlus("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource));

                    // 设置lite类型
                    mBook.setLiteBookType(Integer.parseInt(liteType));

                    if ("7".equals(liteType)) {
                        int prevPrice = (int) (mCurrentBookInfo.getSpecial_price() * 100.0);
                        int nextPrice = (int) (mCurrentBookInfo.getOriginal_price() * 100.0);
                        mBook.setSpecialPrice(prevPrice, nextPrice);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            handlerLiteBook();
        } else if(3 == mCurrentOpenBook.getStatus()){
            if (BookDao.getInstance().isExpired("" + accountID, mCurrentOpenBook.getDirName())) {// 过期
                mBook.setSmoothPermit(3);
            }
            
            handlerFullFastReadBook();
        }

        // 目录
        int chapterIndex = getIntent().getIntExtra("Book_ChapterIndex", -1);
        // A chapter chosen by the opener overrides the restored position.
        if (chapterIndex > -1) {
            int pos = mBook.getChapterSize(chapterIndex);
            mBook.setPosition(new BookLocation(pos, 0, 0));
            // The extra is removed so later openBook calls do not reapply it.
            getIntent().removeExtra("Book_ChapterIndex");
        }

        // Page cache and view are configured on the main thread in this order so the first draw
        // sees the document and the scroll mode.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataSourceImp.setDocument(mBook);
                dataSourceImp.setDataListener(bookExtraInfo);
                docinReadView2.setVerticalScroll(ReaderSettings.getInstance().isOfficeAnimation());
                docinReadView2.setBookViewConnection(new ReadViewListener());
                docinReadView2.postInvalidate();
            }
        });

        requestDigest();
        requestMarker();

        // Unforced record sync; a remote position off the current page offers the synchronize
        // dialog.
        requestRecord(false);
        // Openers can ask for the export action right after opening.
        if(getIntent().getBooleanExtra("IsAutoShowExport", false)) {
            onOpenBookByOtherButton();
        }
           
    }

    /**
     * Shows the font bar, hides the other bottom bars and syncs its brightness and size buttons.
     */
    private void openFontControlView() {
        mBookButtonsView.BottomBarFont.show(true);
        mBookButtonsView.BottomBar.hide(true);
        mBookButtonsView.BottomBarTTS.hide(false);
        mBookButtonsView.BottomBarTurnPage.hide(false);
        setFontButtonsStyle();
    }

    /**
     * Opens the more-font settings and refreshes its buttons; the close callback sets the status
     * bar back to black.
     */
    private void openMoreFontSettingView() {
        moreFontSettingView.show(true);
        setStatusBar(-1);
        setMoreFontButtonsStyle();
    }

    /**
     * Chinese fonts come from the server when online, with results delivered through handler, or
     * from the stored list offline; the English chooser is filled with null.
     */
    private void openMoreFontChangeView(boolean chinese) {
        moreFontChangeView.show(true);
        if (chinese) {
            moreFontChangeView.setTvFontChangeTitle("字体选择", true);
            if (NetworkUtils.isNetworkAvailable(this)) {
                netWorker.getPostIdResult(new Callback2.BookCallback() {

                    @Override
                    public void onError(String message) {
                        Message msg = Message.obtain();
                        msg.what = ERROR_GETFONTLIST;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onBookList(ArrayList<FontInfo> list) {
                        Message msg = Message.obtain();
                        msg.what = FINISH_GETFONTS;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    }
                });
            } else {
                ArrayList<HashMap<String, Object>> fontMap = ReadRecordStore.getInstance().getFontList();
                ArrayList<FontInfo> fonts = null;
                if (isLocalFontListAvailable(fontMap)) {
                    fonts = useLocalFontList(fontMap);
                }
                moreFontChangeView.addChineseFontInfos(this, fonts);
            }
        } else {
            moreFontChangeView.setTvFontChangeTitle("英文字体选择", false);
            moreFontChangeView.addEnglishFontInfos(this, null);
        }
    }

    private void openTTSSettingView() {
        ttsSettingView.show(true);
        setStatusBar(-1);
        setTTSButtonsStyle();
    }

    private void openTurnPageControlView() {
        mBookButtonsView.BottomBarTurnPage.show(true);
        mBookButtonsView.BottomBarFont.hide(false);
        mBookButtonsView.BottomBar.hide(true);
        mBookButtonsView.BottomBarTTS.hide(false);
    }

    /**
     * Volume keys turn pages only in paged mode, with speech idle, no settings panel open and the
     * bars hidden; otherwise they keep their system meaning.
     */
    private boolean isVolumeKeyUseAsTurnPage() {
        if(ReaderSettings.getInstance().isOfficeAnimation()){
            return false;
        }
        if (TtsPlayer.getInstance().isBusy())
            return false;
        if (ttsSettingView != null && ttsSettingView.isShowing())
            return false;
        if (moreFontWiFiView != null && moreFontWiFiView.isShowing())
            return false;
        if (moreFontChangeView != null && moreFontChangeView.isShowing())
            return false;
        if (moreFontSettingView != null && moreFontSettingView.isShowing())
            return false;
        if (mBookButtonsView.getVisibility() == View.VISIBLE) {
            return false;
        }
        return true;
    }

    private void openWebPageFromUrl(final String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String url1 = url;
        if (!url1.startsWith("http://") && !url1.startsWith("https://")) {
            url1 = "http://" + url1;
        }
        intent.setData(Uri.parse(url1));
        startActivity(intent);
    }

    /**
     * Reads the image bytes through the book's callback into buffer and stores them in ObjectCache
     * under the key openImageFromBuffer also uses, then opens the viewer.
     */
    private void openImageFromUrl(String url) {
        Intent it = new Intent(this, DocinImageViewer.class);

        buffer = null;
        mBook.readBytes(url, new CBookLib.ByteArrayGetterCallback() {
            @Override
            public void callback(byte[] buf) {
                buffer = buf;
            }
        });
        ObjectCache.getInstance().putValue("DocinImageViewerBuffer", buffer);
        startActivity(it);

        overridePendingTransition(R.anim.image_viewer_zoom_in, R.anim.keep_in_place);
    }

    /**
     * Stops speech first; the result comes back through onActivityResult with
     * OpenSearchRequestCode.
     */
    private void openSearchActivity() {
        stopAllTTS();
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("BookCurrentPageIndex", getCurrentPageIndex());
        startActivityForResult(intent, OpenSearchRequestCode);

        overridePendingTransition(R.anim.search_drop_in, R.anim.search_fade_out);
    }
    
    /**
     * Screen orientation setting 1 opens the landscape variant of the chapter info activity.
     */
    private void openReadInfoActivity() {
        Intent intent = new Intent();
        if (CloudSettings.getScreenOrientation(mContext) == 1) {
            intent.setClass(this, ChapterInfoActivityLand.class);
        } else {
            intent.setClass(this, ChapterInfoActivity.class);
        }
        String copyright_id = "-1";
        if (mStatisticBookInfo != null) {
            copyright_id = mStatisticBookInfo.getCopyright_id();
        }
        intent.putExtra("BookCurrentPageIndex", getCurrentPageIndex());
        intent.putExtra("select_choice_key", choiceBookDetailType);
        intent.putExtra("book_copyright_id", copyright_id);
        startActivityForResult(intent, OpenTocRequstCode);
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Purchase request; the outcome is posted to mPurcharseHandler, and on success the response is
     * stored first.
     */
    private void purcharseBooks(String copyrightId, ArrayList<String> itemIds) {
        final Message message = mPurcharseHandler.obtainMessage();
        netWorker.buyBooks(new Callback2.HeaderCallback() {
            @Override
            public void onError(String error) {
                message.what = 273;
                mPurcharseHandler.sendMessage(message);
            }

            @Override
            public void onFinish(AccountInfo response) {
                message.what = 272;
                purcharseResponse = response;
                mPurcharseHandler.sendMessage(message);
            }
        }, copyrightId, itemIds);
    }
    
    /**
     * Resets the shelf entry for a fresh download: it renames it, clears page count and download
     * state, deletes cached files and requests storage permission.
     */
    private void reDownloadBook() {
        if (mCurrentOpenBook != null) {
            String name = mCurrentOpenBook.getBookName() + "新增书籍." + mCurrentOpenBook.getFileExtension();
            mCurrentOpenBook.setBookName(name);
            mCurrentOpenBook.setPageCount(0);
            mCurrentOpenBook.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
            mCurrentOpenBook.deleteCacheFiles();
            BookShelfHelper.requestStoragePermission(mCurrentOpenBook);
        }
    }

	/**
	 * 阅读进度SeekBar的进度处理
	 * @param percent
	 */
	private void readProgressSeekBarProgress(SeekBar seekbar, int percent) {
		// percent is in hundredths of a percent; 2500 asks for the title at fraction 0.25 and
		// shows 25.00%.
		seekbarPercent = percent;

		if (mBook != null) {
			// An empty title falls back to the book title.
			String tTitleText = mBook.getTitleFromPercent(percent / 10000d);
			if (TextUtils.isEmpty(tTitleText))
				tTitleText = mBook.title;
			mTvBookReaderPartName.setText(tTitleText);
		}

		String progressText = new DecimalFormat("0.00").format(percent / 100f) + "%";
		mTvBookReaderPg.setText(progressText);
		mBookButtonsView.BottomBarTTS.setTvTTSReadedProgressText(progressText);
	}

	/**
	 * 阅读进度SeekBar的STOP处理
	 * @param seekbar
	 */
	private void readProgressSeekBarStop( SeekBar seekbar) {
		// Converts the stored seek value to a location, retargets any running speech and jumps
		// there.
		LlBookreaderProgress.setVisibility(View.GONE);
		BookLocation location = mBook.getLocationFromPercent(seekbarPercent);
		// On the mIsXunfei path speaking or paused speech is redirected by setting mTTSLocation
		// and dropping the queue, so the next onDone reads from the new place.
		if (mIsXunfei) {
			if (mTextToSpeechHelper != null && (mTextToSpeechHelper.isSpeaking() || isPause)) {
				mTTSLocation = location.clone();
				mTTSPassages = null;
			}
		} else {
			// On the TtsPlayer path the controller gets the new pending position and an emptied
			// queue.
			if (TtsPlayer.getInstance().isBusy()) {
				mTTSLocation = location.clone();
				if (mTTSListener instanceof TtsPlaybackController) {
					((TtsPlaybackController) mTTSListener).setPendingPosition(location);
					((TtsPlaybackController) mTTSListener).setQueue(null);
				}
			}
		}

		jumpByLocation(location, false);
	}

	/**
	 * Registers batteryChangedReceiver for battery broadcasts; prepareToBackToShelf unregisters
	 * it.
	 */
	private void registElectricPower() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryChangedReceiver, filter);
	}

	/**
	 * Applies the chosen font to the display helper and the book layout, then reloads the current
	 * page with a new layout.
	 */
	private void resetPageAfterChooseFont() {
		String resourceForm = ReaderSettings.getInstance().getFontSource();
		if ("SOURCE_FONT_SERVER".equals(resourceForm)) {
			String selectChinese = ReaderSettings.getInstance().getChineseFont();
			String selectEnglish = ReaderSettings.getInstance().getEnglishFont();
			moreFontSettingView.setTvSelectedChineseFont(selectChinese);
			moreFontSettingView.setTvSelectedEnglishFont(selectEnglish);
			try {
				Typeface typeface = null;
				// Server fonts load from fontsDir by name, and the system font is null.
				if (selectChinese.equals("系统字体")) {
					typeface = null;
				} else {
					File fontFile = new File(CloudSettings.fontsDir + "/" + selectChinese + ".ttf");
					typeface = Typeface.createFromFile(fontFile);
				}
				AppDisplayHelper.getInstance().setTypeface(typeface);
				mBook.layoutInfo.setTypeface(typeface);
				jumpByLocation(mBook.getPageAt(this.getCurrentPageIndex()), true);
			} catch (Exception exception) {
				Logger2.error("字体库加载失败");
				AppDisplayHelper.getInstance().setTypeface(null);
				mBook.layoutInfo.setTypeface(null);
				jumpByLocation(mBook.getPageAt(this.getCurrentPageIndex()), true);
				exception.printStackTrace();
			}
		} else if ("SOURCE_FONT_WIFI".equals(resourceForm)) {
			moreFontSettingView.setTvSelectedChineseFont("自定义字体");
			moreFontSettingView.setTvSelectedEnglishFont("系统字体");
			String selected = ReaderSettings.getInstance().getWifiFont();
			try {
				File fontFile = new File(CloudSettings.wifiDir + "/" + selected + ".ttf");
				Typeface typeface = Typeface.createFromFile(fontFile);
				AppDisplayHelper.getInstance().setTypeface(typeface);
				mBook.layoutInfo.setTypeface(typeface);

				jumpByLocation(mBook.getPageAt(this.getCurrentPageIndex()), true);
			} catch (Exception exception) {
				Logger2.error("字体库加载失败");
				AppDisplayHelper.getInstance().setTypeface(null);
				mBook.layoutInfo.setTypeface(null);

				jumpByLocation(mBook.getPageAt(this.getCurrentPageIndex()), true);
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Clears the purchase refresh state only after both the chapter and the download receivers
	 * have reported.
	 */
	private void resetRefreshAttrbute() {
		if (isDocinDownloadReceiver && isDocinBookReceiver) {
			isBuyNewChapter = false;
			isDocinDownloadReceiver = false;
			isDocinBookReceiver = false;
			realchapterIndex = -1;
		}
	}

	/**
	 * Prepares a mail with encrypted book info and the book file attached, for reporting a book
	 * that cannot be opened.
	 */
	private void sendMail() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		String[] tos = DocinApplication.getInstance().errorFileDeflautSendEmail;
		Object info = BookDao.getInstance().getBookById((int) bookId);
		String bookInfo = info.toString();
		String text = "[调试信息，请误删除：\n" + CloudSettings.desKey.encrypt(bookInfo) + "]";
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "我是Examplebook用户，发现这本书籍不能打开");
		File file = mCurrentOpenBook.getTargetFile();
		// Without a target file nothing is sent.
		if(file == null)
			return;
		Uri uri;
		// From API 24 on, file URIs cannot leave the app, so the file is shared through
		// FileProvider.
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(this, AppContext.getFileProviderAuthority(), file);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("*/*");
		intent.setType("message/rfc882");
		Intent.createChooser(intent, "请您选择邮件发送的软件");
		startActivity(intent);
	}
	
	/**
	 * Matches the bookmark button and ribbon to the current page; nothing changes while no book is
	 * open.
	 */
	private void setBookMarkButtonsState() {
		if (mBook != null) {
			if (!mBook.getBookmarkHelper().hasBookmarkAt(getCurrentPageIndex())) {
				mBookButtonsView.TopBar.setBtnBookMarkBg(R.drawable.textwidget_btn);
				mIvBookMarkState.setVisibility(View.INVISIBLE);
			} else {
				mBookButtonsView.TopBar.setBtnBookMarkBg(R.drawable.textwidget_btn_pressed);
				// The ribbon stays hidden in continuous-scroll mode.
				if (!ReaderSettings.getInstance().isOfficeAnimation())
					mIvBookMarkState.setVisibility(View.VISIBLE);
			}
		}
	}

	/***
	 * 改变当前模式
	 * 
	 ***/
	private void setCurrentTheme(int setReaderTheme, int nightMode) {
		// Stores theme and night flag, redraws, and restores the slider to the mode's saved
		// brightness.
		ReaderSettings.getInstance().setThemeType(setReaderTheme);
		ReaderSettings.getInstance().setNightMode(nightMode);

		setReadingBg(ReaderSettings.getInstance().getThemeType());
		docinReadView2.reloadCurrentPage();
		if (ReaderSettings.getInstance().isOfficeAnimation()) 
			initVerticalHintInfo();
		
		// 重新设置上次亮度
		if (ReaderSettings.getInstance().isNightMode()) {
			mBookButtonsView.BottomBarFont.setSeekBarProgress(mDocinPluginSpUtil.getNightBrightnessProgress());
		} else {
			mBookButtonsView.BottomBarFont.setSeekBarProgress(mDocinPluginSpUtil.getDayBrightnessProgress());
		}
		
		// The book's recycle call comes last, after the new theme is stored.
		mBook.recycle();
	}
	/**
	 * Records that the office hint was acknowledged so needHint turns false.
	 */
	private void setDidHint() {
		SharedPreferences didHint = getSharedPreferences("DocinOpenOfficeHint",0);
		SharedPreferences.Editor editor = didHint.edit();
		editor.putBoolean("didHint",true);
		editor.apply();
	}

	/**
	 * The brightness slider runs 0 to 255 and starts at the mode's saved level.
	 */
	private void setFontButtonsStyle() {
		if (mDocinPluginSpUtil.isManualBrightness()) {
			Logger2.log("brightness", "手动");
			mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.light_system_setting_selected_bg);
		} else {
			Logger2.log("brightness", "跟随系统");
			mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.light_system_setting_disable_bg);
		}

		mBookButtonsView.BottomBarFont.setSeekBarMax(255);
		// 重新设置上次亮度
		if (ReaderSettings.getInstance().isNightMode()) {
			mBookButtonsView.BottomBarFont.setSeekBarProgress(mDocinPluginSpUtil.getNightBrightnessProgress());
		} else {
			mBookButtonsView.BottomBarFont.setSeekBarProgress(mDocinPluginSpUtil.getDayBrightnessProgress());
		}

		// Size buttons grey out at the smallest and the largest index of fontSizes.
		int level = AppDisplayHelper.getInstance().getFontSizeIndex();
		if (level == 0) {
			mBookButtonsView.BottomBarFont.setBtnReadingSmallSizeTextColor(getResources().getColor(R.color.color_avg_7f7f7f));
			mBookButtonsView.BottomBarFont.setBtnReadingBigSizeTextColor(getResources().getColor(R.color.color_light_ffffff));
		} else if (level == AppDisplayHelper.fontSizes.length - 1) {
			mBookButtonsView.BottomBarFont.setBtnReadingBigSizeTextColor(getResources().getColor(R.color.color_avg_7f7f7f));
			mBookButtonsView.BottomBarFont.setBtnReadingSmallSizeTextColor(getResources().getColor(R.color.color_light_ffffff));
		} else {
			mBookButtonsView.BottomBarFont.setBtnReadingBigSizeTextColor(getResources().getColor(R.color.color_light_ffffff));
			mBookButtonsView.BottomBarFont.setBtnReadingSmallSizeTextColor(getResources().getColor(R.color.color_light_ffffff));
		}

	}

	/**
	 * Refreshes the more-font settings view from stored choices.
	 */
	private void setMoreFontButtonsStyle() {

		String resourceForm = ReaderSettings.getInstance().getFontSource();
		if ("SOURCE_FONT_SERVER".equals(resourceForm)) {
			String selectChinese = ReaderSettings.getInstance().getChineseFont();
			String selectEnglish = ReaderSettings.getInstance().getEnglishFont();

			// A server font whose file is gone reverts to the system font, both in the settings
			// and on screen.
			if (!checkIsFontDownloaded(selectChinese)) {
				ReaderSettings.getInstance().setChineseFont("系统字体");
				selectChinese = "系统字体";
			}
			if (!checkIsFontDownloaded(selectEnglish)) {
				ReaderSettings.getInstance().setEnglishFont("系统字体");
				selectEnglish = "系统字体";
			}
			moreFontSettingView.setTvSelectedChineseFont(selectChinese);
			moreFontSettingView.setTvSelectedEnglishFont(selectEnglish);
		} else if ("SOURCE_FONT_WIFI".equals(resourceForm)) {
			moreFontSettingView.setTvSelectedChineseFont("自定义字体");
			moreFontSettingView.setTvSelectedEnglishFont("系统字体");
		}

		// Style buttons follow getNewFontType 0, 1 or 2.
		int fontStyleType = ReaderSettings.getInstance().getNewFontType();
		if (fontStyleType == 0) {
			moreFontSettingView.setBtnDefaultFontStyleBg(R.drawable.more_font_setting_style_left_btn_bg_pressed);
			moreFontSettingView.setBtnDefaultFontStyleTextColor(getResources().getColor(R.color.color_light_ffffff));

			moreFontSettingView.setBtnFamiliareFontStyleBg(R.drawable.more_font_setting_style_middle_btn_bg_normal);
			moreFontSettingView.setBtnFamiliareFontStyleTextColor(getResources().getColor(R.color.color_avg_787878));

			moreFontSettingView.setBtnTraditionalFontStyle(R.drawable.more_font_setting_style_right_btn_bg_normal);
			moreFontSettingView.setBtnTraditionalFontStyleTextColor(getResources().getColor(R.color.color_avg_787878));
		} else if (fontStyleType == 1) {
			moreFontSettingView.setBtnDefaultFontStyleBg(R.drawable.more_font_setting_style_left_btn_bg_normal);
			moreFontSettingView.setBtnDefaultFontStyleTextColor(getResources().getColor(R.color.color_avg_787878));

			moreFontSettingView.setBtnFamiliareFontStyleBg(R.drawable.more_font_setting_style_middle_btn_bg_pressed);
			moreFontSettingView.setBtnFamiliareFontStyleTextColor(getResources().getColor(R.color.color_light_ffffff));

			moreFontSettingView.setBtnTraditionalFontStyle(R.drawable.more_font_setting_style_right_btn_bg_normal);
			moreFontSettingView.setBtnTraditionalFontStyleTextColor(getResources().getColor(R.color.color_avg_787878));
		} else if (fontStyleType == 2) {
			moreFontSettingView.setBtnDefaultFontStyleBg(R.drawable.more_font_setting_style_left_btn_bg_normal);
			moreFontSettingView.setBtnDefaultFontStyleTextColor(getResources().getColor(R.color.color_avg_787878));

			moreFontSettingView.setBtnFamiliareFontStyleBg(R.drawable.more_font_setting_style_middle_btn_bg_normal);
			moreFontSettingView.setBtnFamiliareFontStyleTextColor(getResources().getColor(R.color.color_avg_787878));

			moreFontSettingView.setBtnTraditionalFontStyle(R.drawable.more_font_setting_style_right_btn_bg_pressed);
			moreFontSettingView.setBtnTraditionalFontStyleTextColor(getResources().getColor(R.color.color_light_ffffff));
		}
	}

	/**
	 * Greys the size buttons at either end of fontSizes.
	 */
	private void setNightModel() {
		
		if (AppDisplayHelper.getInstance().getFontSizeIndex() <= 0) {
			mBookButtonsView.BottomBarFont.setBtnReadingSmallSizeTextColor(getResources().getColor(R.color.color_avg_7f7f7f));
		} else {
			mBookButtonsView.BottomBarFont.setBtnReadingSmallSizeTextColor(getResources().getColor(R.color.color_light_ffffff));
		}

		if (AppDisplayHelper.getInstance().getFontSizeIndex() >= AppDisplayHelper.fontSizes.length - 1) {
			mBookButtonsView.BottomBarFont.setBtnReadingBigSizeTextColor(getResources().getColor(R.color.color_avg_7f7f7f));
		} else
			mBookButtonsView.BottomBarFont.setBtnReadingBigSizeTextColor(getResources().getColor(R.color.color_light_ffffff));
	}

	/**
	 * Theme 3 is night; every other theme uses the day styling.
	 */
	private void setReadModel() {
		if (ReaderSettings.getInstance().getThemeType() == 3)
			setNightModel();
		 else 
			setWhiteModel();
		
	}

    // Applies the brightness choice, then the bar, theme and page-turn button styles of the given theme (0..3).
    private void setReadingBg(int progress) {
        // Manual mode applies the stored level of the current mode; follow-system passes -1.
        if (mDocinPluginSpUtil.isManualBrightness()) {//手动调节
            int brightness = 0;
            if (ReaderSettings.getInstance().isNightMode()) {//夜间模式
                brightness += mDocinPluginSpUtil.getNightBrightnessProgress();
            } else {//日间模式
                brightness += mDocinPluginSpUtil.getDayBrightnessProgress();
            }
            String tag = "brightness";
            String msg = "手动: " + brightness;
            Logger2.log(tag, msg);

            mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.reader_drawable_brightness_ic);
            mBrightnessSetting.setScreenBrightness(brightness);
        } else {//跟随系统
            String tag = "brightness";
            String msg = "跟随系统: " + mBrightnessSetting.getScreenBrightness();
            Logger2.log(tag, msg);

            mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.reader_drawable_system_brightness_ic);
            // 设置窗口的亮度值
            mBrightnessSetting.setScreenBrightness(-1);
        }

        // Theme 0 white, 1 paper, 2 green, 3 night: each case sets all bar backgrounds and marks
        // its own theme circle.
        switch (progress) {
            case 0://白天模式
                mBookButtonsView.BottomBar.setBtnModeBg(R.drawable.reader_drawable_dayshift);
                mBookButtonsView.TopBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_top_black_bar));
                mBookButtonsView.BottomBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_black_bar));
                mBookButtonsView.BottomBarFont.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_font_black_bar));
                mBookButtonsView.BottomBarTTS.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_black_bar));
                mBookButtonsView.BottomBarTurnPage.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_black_bar));
                mBookButtonsView.BottomBarAutoTurn.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_black_bar));
                mBookButtonsView.BottomBarFont.setIvReadingThemeWhiteBg(R.drawable.reader_drawable_white_circle_selected_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemePaperBg(R.drawable.reader_drawable_paper_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeGreenBg(R.drawable.reader_drawable_green_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeNightBg(R.drawable.reader_drawable_night_circle_ic);
                mBookButtonsView.BottomBarFont.setSplitLineBg(getResources().getColor(R.color.reader_color_day_bar_split_line));

                // The pressed turn button matches the animation type: 0 cover, 1 simulate, 2
                // slide, 3 vertical, as set by the turn buttons.
                switch (ReaderSettings.getInstance().getAnimationType()) {
                    case 0:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_white_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        break;
                    case 1:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_white_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        break;
                    case 2:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_white_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_white_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        break;
                    case 3:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_white_ic_button_pressed));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                }
                break;
            case 1://护眼模式
                mBookButtonsView.BottomBar.setBtnModeBg(R.drawable.reader_drawable_dayshift);
                mBookButtonsView.TopBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_top_paper_bar));
                mBookButtonsView.BottomBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_paper_bar));
                mBookButtonsView.BottomBarFont.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_font_paper_bar));
                mBookButtonsView.BottomBarTTS.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_paper_bar));
                mBookButtonsView.BottomBarTurnPage.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_paper_bar));
                mBookButtonsView.BottomBarAutoTurn.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_paper_bar));
                mBookButtonsView.BottomBarFont.setIvReadingThemeWhiteBg(R.drawable.reader_drawable_white_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemePaperBg(R.drawable.reader_drawable_paper_circle_selected_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeGreenBg(R.drawable.reader_drawable_green_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeNightBg(R.drawable.reader_drawable_night_circle_ic);
                mBookButtonsView.BottomBarFont.setSplitLineBg(getResources().getColor(R.color.reader_color_paper_bar_split_line));

                switch (ReaderSettings.getInstance().getAnimationType()) {
                    case 0:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_paper_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_paper_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                    case 1:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_paper_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_paper_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                    case 2:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_paper_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_paper_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_paper_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                    case 3:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_paper_ic_button_pressed));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_paper_font_color));
                        break;
                }
                break;
            case 2://绿色模式
                mBookButtonsView.BottomBar.setBtnModeBg(R.drawable.reader_drawable_dayshift);
                mBookButtonsView.TopBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_top_green_bar));
                mBookButtonsView.BottomBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_green_bar));
                mBookButtonsView.BottomBarFont.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_font_green_bar));
                mBookButtonsView.BottomBarTTS.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_green_bar));
                mBookButtonsView.BottomBarTurnPage.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_green_bar));
                mBookButtonsView.BottomBarAutoTurn.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_green_bar));
                mBookButtonsView.BottomBarFont.setIvReadingThemeWhiteBg(R.drawable.reader_drawable_white_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemePaperBg(R.drawable.reader_drawable_paper_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeGreenBg(R.drawable.reader_drawable_green_circle_selected_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeNightBg(R.drawable.reader_drawable_night_circle_ic);
                mBookButtonsView.BottomBarFont.setSplitLineBg(getResources().getColor(R.color.reader_color_green_bar_split_line));

                switch (ReaderSettings.getInstance().getAnimationType()) {
                    case 0:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_green_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_green_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                    case 1:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_green_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_green_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                    case 2:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_green_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_green_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_green_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                    case 3:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_green_ic_button_pressed));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_green_font_color));
                        break;
                }
                break;
            case 3://夜间模式
                mBookButtonsView.BottomBar.setBtnModeBg(R.drawable.reader_drawable_nightshift);
                mBookButtonsView.TopBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_top_night_bar));
                mBookButtonsView.BottomBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_night_bar));
                mBookButtonsView.BottomBarFont.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_font_night_bar));
                mBookButtonsView.BottomBarTTS.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_night_bar));
                mBookButtonsView.BottomBarTurnPage.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_night_bar));
                mBookButtonsView.BottomBarAutoTurn.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_night_bar));
                mBookButtonsView.BottomBarFont.setIvReadingThemeWhiteBg(R.drawable.reader_drawable_white_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemePaperBg(R.drawable.reader_drawable_paper_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeGreenBg(R.drawable.reader_drawable_green_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeNightBg(R.drawable.reader_drawable_night_circle_selected_ic);
                mBookButtonsView.BottomBarFont.setSplitLineBg(getResources().getColor(R.color.reader_color_night_bar_split_line));

                switch (ReaderSettings.getInstance().getAnimationType()) {
                    case 0:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_night_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_night_font_color));
                        break;
                    case 1:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_night_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_night_font_color));
                        break;
                    case 2:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_night_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_night_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_night_font_color));
                        break;
                    case 3:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_night_ic_button_pressed));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                }
                break;
        }
    }

	/**
	 * 设置阅读界面屏幕常亮与息屏状态
	 **/
	private void setScreenOffTimeout(int turnOff) {
		// Writes the system screen-off timeout; failures are printed and ignored.
		try {
			// From Android 6 on, writing system settings needs a separate permission.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.System.canWrite(this)) {
					// Without it the user is asked once; the value waits in currentScreenOffValue
					// and onActivityResult for code 7 writes it if permission was granted.
					if (!hasHandledScreenOff) {
						currentScreenOffValue = turnOff;
						hasHandledScreenOff = true;
						DocinApplication.getInstance()
								.getDocinWorkRecordSpUtil().setScreenOffEnabled(true);
						VerifyDialogs.DialogButtonListener listener = new VerifyDialogs.DialogButtonListener() {
							@Override
							public void onOKBtn(Dialog dialog) {
								dialog.dismiss();
								Intent intent = new Intent(
										"android.settings.action.MANAGE_WRITE_SETTINGS");
								intent.setData(Uri.parse("package:"
										+ getPackageName()));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivityForResult(intent, 7);
							}

							@Override
							public void onCancelBtn(Dialog dialog) {
								dialog.dismiss();
							}
						};

						Dialog dialog = VerifyDialogs.showOkCancelDialog(
								listener, this, "温馨提示",
								"\"悦读小屋\"需要开启系统设置权限去修改息屏时间来为您提供更好的阅读体验，是否现在去设置？",
								"去设置", "取消");
						if (dialog != null) {
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
						}
					}
				} else {
					Settings.System.putInt(this.getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT, turnOff);
				}
			} else {
				Settings.System.putInt(this.getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, turnOff);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the TTS settings view from stored values.
	 */
	private void setTTSButtonsStyle() {
		mIsXunfei = ReaderSettings.getInstance().isXunfeiEnabled();
		ttsSettingView.setTTSLanguageSexVisibility(mIsXunfei);
		if (mIsXunfei) {
			ttsSettingView.setBtnPlayingZkyBg(R.drawable.toggle_left_select);
			ttsSettingView.setBtnPlayingZkyTextColor(getResources().getColor(
					R.color.black));
			ttsSettingView
					.setBtnPlayingAndroidTtsBg(R.drawable.toggle_right_select);
			ttsSettingView
					.setBtnPlayingAndroidTtsTextColor(getResources().getColor(
							R.color.white));

			float androidSpeedPercent = ReaderSettings.getInstance()
					.getTtsAndroidSpeed();
			// Helper path: speed 0.5 to 2.5 maps to 0 to 200, so 1.0 shows 50.
			ttsSettingView.setSeekBarMax(200);
			int i = (int) ((androidSpeedPercent - 0.5f) * 100);
			ttsSettingView.setSeekBarProgress(i);

		} else {
			ttsSettingView.setBtnPlayingZkyBg(R.drawable.toggle_left_no_select);
			ttsSettingView.setBtnPlayingZkyTextColor(getResources().getColor(
					R.color.white));
			ttsSettingView
					.setBtnPlayingAndroidTtsBg(R.drawable.toggle_right_no_select);
			ttsSettingView
					.setBtnPlayingAndroidTtsTextColor(getResources().getColor(
							R.color.black));

			// TtsPlayer path: speed 8 to 25 maps to 0 to 17, so 12 shows 4; language and voice
			// toggles follow the stored choices.
			int speed = ReaderSettings.getInstance().getTtsSpeed();
			ttsSettingView.setSeekBarMax(17);
			ttsSettingView.setSeekBarProgress(speed - 8);

			int language = ReaderSettings.getInstance().getTtsLanguage();
			int sex = ReaderSettings.getInstance().getTtsSex();

			if (language == 0) {
				ttsSettingView.setBtnPlayingChineseBg(R.drawable.toggle_right_select);
				ttsSettingView.setBtnPlayingChineseTextColor(getResources()
						.getColor(R.color.white));
				ttsSettingView
						.setBtnPlayingCantoneseBg(R.drawable.toggle_left_select);
				ttsSettingView.setBtnPlayingCantoneseTextColor(getResources()
						.getColor(R.color.black));
			} else {
				ttsSettingView
						.setBtnPlayingChineseBg(R.drawable.toggle_right_no_select);
				ttsSettingView.setBtnPlayingChineseTextColor(getResources()
						.getColor(R.color.black));
				ttsSettingView
						.setBtnPlayingCantoneseBg(R.drawable.toggle_left_no_select);
				ttsSettingView.setBtnPlayingCantoneseTextColor(getResources()
						.getColor(R.color.white));
			}

			if (sex == 0) {
				ttsSettingView.setBtnPlayingManBg(R.drawable.toggle_left_no_select);
				ttsSettingView.setBtnPlayingManTextColor(getResources()
						.getColor(R.color.white));
				ttsSettingView
						.setBtnPlayingWomanBg(R.drawable.toggle_right_no_select);
				ttsSettingView.setBtnPlayingWomanTextColor(getResources()
						.getColor(R.color.black));
			} else {
				ttsSettingView
						.setBtnPlayingManBg(R.drawable.toggle_left_select);
				ttsSettingView.setBtnPlayingManTextColor(getResources()
						.getColor(R.color.black));
				ttsSettingView
						.setBtnPlayingWomanBg(R.drawable.toggle_right_select);
				ttsSettingView.setBtnPlayingWomanTextColor(getResources()
						.getColor(R.color.white));
			}
		}

	}

	/**
	 * Sleep-timer dialog with a slider of up to 7200 seconds.
	 */
	private void setTTSRunningTime() {
		final AlertDialog sleepAlertDialog = new AlertDialog.Builder(this)
				.create();
		sleepAlertDialog.setCanceledOnTouchOutside(false);
		Window window = sleepAlertDialog.getWindow();
		sleepAlertDialog.show();
		window.setContentView(R.layout.dialog_tts_time_setting);
		SeekBarPlayingTime = (SeekBar) sleepAlertDialog
				.findViewById(R.id.seekBarPlayingTime);
		TvSleepTime = (TextView) sleepAlertDialog
				.findViewById(R.id.tv_tts_away_from_bed_time);
		ImageView IvTTSSleepWinClose = (ImageView) sleepAlertDialog
				.findViewById(R.id.ivTTSSleepWinClose);
		BtnTTSSleepSwitchStart = (Button) sleepAlertDialog
				.findViewById(R.id.btnTTSSleepSwitchStart);
		BtnTTSSleepSwitchStop = (Button) sleepAlertDialog
				.findViewById(R.id.btnTTSSleepSwitchStop);
		// The slider unit is seconds; getShowContentByDiff divides milliseconds by 1000 to match.
		SeekBarPlayingTime.setMax(7200);// 秒

		if (isTiming) {
			BtnTTSSleepSwitchStart.setVisibility(View.GONE);
			BtnTTSSleepSwitchStop.setVisibility(View.VISIBLE);
		} else {
			BtnTTSSleepSwitchStop.setVisibility(View.GONE);
			BtnTTSSleepSwitchStart.setVisibility(View.VISIBLE);
		}

		IvTTSSleepWinClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isTiming == false)
				{
					mBookButtonsView.BottomBarTTS
					.setBtnTTSTimeSettingText("定时睡眠");
				}
				sleepAlertDialog.dismiss();
			}
		});

		SeekBarPlayingTime
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Dragging previews the chosen duration in both labels.
						getShowContentByDiff(progress * 1000);
					}
				});
		BtnTTSSleepSwitchStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isTiming = true;
				// Start stores diff and an absolute deadline, then schedules the first tick one
				// second later.
				diff = SeekBarPlayingTime.getProgress() * 1000;
				getShowContentByDiff(diff);
				BtnTTSSleepSwitchStart.setVisibility(View.GONE);
				BtnTTSSleepSwitchStop.setVisibility(View.VISIBLE);
				long currenTime = System.currentTimeMillis() + diff;
				ReaderSettings.getInstance().setTtsCloseTime(currenTime);
				Message mMessage = handler.obtainMessage(TTS_TIMESETTING);
				handler.sendMessageDelayed(mMessage, 1000);

				sleepAlertDialog.dismiss();
			}
		});

		BtnTTSSleepSwitchStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop clears the timer state and the deadline; the tick then ends at its next run
				// because isTiming only matters at zero and diff is 0.
				isTiming = false;
				diff = 0;
				BtnTTSSleepSwitchStop.setVisibility(View.GONE);
				BtnTTSSleepSwitchStart.setVisibility(View.VISIBLE);
				ReaderSettings.getInstance().setTtsCloseTime(-1);
				mBookButtonsView.BottomBarTTS.setBtnTTSTimeSettingText("定时睡眠");
			}
		});
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS on this window, leaving the other flags untouched.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		android.view.WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Stores the animation type, for office or other books, and restyles the buttons.
	 */
	private void setTurnPageAnim(int animType, String extenString) {
		hideTopAndBottomBars();
		int oldAnim = ReaderSettings.getInstance().getAnimationType();
		ReaderSettings.getInstance().setAnimationType(animType,
				bookIsOffice(this.extenString));
		setReadModel();
		setReadingBg(ReaderSettings.getInstance().getThemeType());
		Note currentNote = mBook.getPageInfo(getCurrentPageIndex());
		Logger2.logNote(currentNote);
		// When the type changed, layout restarts at the current page's start so the reader stays
		// on the same text.
		if (animType != oldAnim) {
			mBook.setPosition(currentNote.startLocation);
			mBook.recycle();
		}
		// The view resets its scroll state and the status strip adapts to the new mode.
		docinReadView2.resetScrollState();
		initVerticalHintInfo();
	}

	/**
	 * Fills the continuous-mode header and footer for the given page; nothing happens without a
	 * book.
	 */
	private void setVerticalInfo(int currentPageIndex) {
		if (mBook == null) {
			return;
		}
		String currentTitle = mBook.getTitleAtPage(currentPageIndex);
		String progress = mBook.getProgressText(currentPageIndex);

		// hh:mm is a 12-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
		String currentTime = sdf.format(new Date());
		if (Logger2.debugEnabled) {
			tv_bookreader_vertical_pageindex.setVisibility(View.VISIBLE);
			tv_bookreader_vertical_pageindex.setText(currentPageIndex + "");
		}

		final float right = AppDisplayHelper.getInstance().getPageRect().right;

		// A title wider than the page, measured at text size 24, is cut in proportion: 20
		// characters measuring 600 against a right edge of 480 keep 16 characters plus an
		// ellipsis.
		if (currentTitle != null) {
			float length = currentTitle.length();
			Paint mPaint = new Paint();
			mPaint.setTextSize(24);
			float currentLength = mPaint.measureText(currentTitle);
			if (currentLength > right) {
				float realNum = (right * length / currentLength);
				currentTitle = currentTitle.substring(0, (int) realNum) + "...";
			}
			tv_bookreader_vertical_title.setText(currentTitle);
		}
		tv_bookreader_vertical_readprogress.setText("全书:" + progress);
		tv_bookreader_vertical_time.setText(currentTime);
		bv_bookreader_vertical_battery
				.setPower(DocinApplication.getInstance().energy);
		// 底部阅读进度
		mBookButtonsView.BottomBarTTS.setTvTTSReadedProgressText(progress);
		setBookMarkButtonsState();

	}

	private void setWhiteModel() {

		if (AppDisplayHelper.getInstance().getFontSizeIndex() <= 0) {
			mBookButtonsView.BottomBarFont
					.setBtnReadingSmallSizeTextColor(getResources().getColor(
							R.color.reader_config_bg_text_disabled));
		} else {
			mBookButtonsView.BottomBarFont
					.setBtnReadingSmallSizeTextColor(getResources().getColor(
							R.color.white));
		}
		if (AppDisplayHelper.getInstance().getFontSizeIndex() >= AppDisplayHelper.FONT_SIZES.length - 1) {
			mBookButtonsView.BottomBarFont
					.setBtnReadingBigSizeTextColor(getResources().getColor(
							R.color.reader_config_bg_text_disabled));
		} else {
			mBookButtonsView.BottomBarFont
					.setBtnReadingBigSizeTextColor(getResources().getColor(
							R.color.white));
		}
	}

	/**
	 * 分享当前阅读的书籍
	 */
	private void shareBookByWX() {
		// Type 13 shares with code 3 by directory name; types 11 and 12 and shelf status 1 to 3
		// share with code 2 by password.
		if ("13".equals(bookType)) {
			//原创试读统计
			AnalyticsEvents.onEvent(this, "F_BOOK_READ", "书籍阅读页分享");
			BookShareDialog dialog = new BookShareDialog(this);
			dialog.show(mBook.getBookId(), mBook.title, mCurrentOpenBook.getDirName(), 3);
		} else if ("11".equals(bookType) || "12".equals(bookType)
				|| 3 == mCurrentOpenBook.getStatus() || 2 == mCurrentOpenBook.getStatus()
				|| 1 == mCurrentOpenBook.getStatus()) {
			//出版社试读
			AnalyticsEvents.onEvent(this, "F_BOOK_READ", "书籍阅读页分享");
			BookShareDialog dialog = new BookShareDialog(this);
			dialog.show(mBook.getBookId(), mBook.title, mCurrentOpenBook.getPassword(), 2);
		} else {
			// Other books go through the share helper on the executor, with a toast when the share
			// app is missing.
			DocinApplication.getInstance().getExecutorService().submit(new Runnable() {
				@Override
				public void run() {
					if (mCurrentOpenBook.getStatus() == 0
							&& ("2".equals(bookType) || "5".equals(bookType))) {
						if (!WeChatShare.shareBook(mContext, mCurrentOpenBook,
								0)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showShort("尚未安装微信应用！");
								}
							});
						}
					} else {
						if (mCurrentOpenBook.getStatus() == 0
								&& !"11".equals(bookType)) {
							final String filePath = mBook.filePath;
							AppContext.runInBackground(new Runnable() {
								@Override
								public void run() {
									File file = new File(filePath);
									long len = file.length();
									// 10 * 1024 * 1024 is 10485760 bytes; larger files only get a
									// toast.
									if (len > 10 * 1024 * 1024) {
										ToastUtil.showLong("文件大小超过限制，目前只支持分享10M以下的文件！");
									} else {
										VerifyDialogs.showInfoDialog(
												MMBookReader.this, "温馨提示",
												"云上传以后支持分享功能。", "知道了");
									}
								}
							});

						} else {
							if (!WeChatShare.shareBook(MMBookReader.this, mCurrentOpenBook,
									2)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showShort("尚未安装微信应用！");
									}
								});
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 显示是否加入书架提示
	 */
	private void showAddBookToShelfHintDialog() {
		// Asks whether to keep the trial on the shelf. Both answers leave the reader; confirm adds
		// the book first, and the session counters pick which statistics event records it.
		new DocinIOSAlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("喜欢本书就加入书架吧~")
				.setDialogListener(new DocinIOSAlertDialog.DialogListener() {
					@Override
					public void onCancelClick(DocinIOSAlertDialog dialog) {
						dialog.dismiss();
						if ("13".equals(bookType)) {
							//原创试读统计
							AnalyticsEvents.onEvent(MMBookReader.this, "Y_Put_Bookshelf", "原创试读取消加入");
						} else if ("11".equals(bookType)) {
							//出版社试读统计
							AnalyticsEvents.onEvent(MMBookReader.this, "Y_Put_Bookshelf", "出版试读取消加入");
						}
						backToShelf();
					}

					@Override
					public void onConfirmClick(DocinIOSAlertDialog dialog) {
						dialog.dismiss();
						if ("13".equals(bookType)) {
							//原创试读统计
							AnalyticsEvents.onEvent(MMBookReader.this, "Y_Put_Bookshelf", "原创试读加入书架");
							//加入书架，分不同情况
							switch (AnalyticsEvents.sessionCountA) {
								case 7:
									//推荐书籍-》加入书架量
									AnalyticsEvents.onEvent(MMBookReader.this, "L_Finish_Book", "推荐书籍加入书架量");
									break;
								case 8:
									//推荐书籍-》加入书架量
									AnalyticsEvents.onEvent(MMBookReader.this, "L_Boy_Love", "推荐书籍加入书架量");
									break;
								case 9:
									//推荐书籍-》加入书架量
									AnalyticsEvents.onEvent(MMBookReader.this, "L_Girl_Love", "推荐书籍加入书架量");
									break;
								case 10:
									//专区书籍-》加入书架数
									AnalyticsEvents.onEvent(MMBookReader.this, "L_Lower_Price", "专区书籍加入书架数");
									break;
								case 11:
									//推荐书籍-》加入书籍量
									AnalyticsEvents.onEvent(MMBookReader.this, "L_Try_To_Recom", "推荐书籍加入书籍数");
									break;
								case 12:
									//书单中书籍-》加入书架量
									AnalyticsEvents.onEvent(MMBookReader.this, "L_Orig_Shudan", "书单中书籍加入书架量");
									break;
								case 13:
									//搜索数-》加入书架量
									AnalyticsEvents.onEvent(MMBookReader.this, "L_Bookshop_Search", "大家热搜（原创）加入书架量");
									break;
								case 14:
									switch (AnalyticsEvents.sessionCountB) {
										case 30:
											//最新
											AnalyticsEvents.onEvent(MMBookReader.this, "L_Boy_Channel", "男频最新书籍加入书架数");
											break;
										case 31:
											//热门
											AnalyticsEvents.onEvent(MMBookReader.this, "L_Boy_Channel", "男频热门书籍加入书架数");
											break;
										case 32:
											//完本
											AnalyticsEvents.onEvent(MMBookReader.this, "L_Boy_Channel", "男频完本书籍加入书架数");
											break;
									}
									break;
								case 15:
									switch (AnalyticsEvents.sessionCountB) {
										case 30:
											//最新
											AnalyticsEvents.onEvent(MMBookReader.this, "L_Girl_Channel", "女频最新书籍加入书架数");
											break;
										case 31:
											//热门
											AnalyticsEvents.onEvent(MMBookReader.this, "L_Girl_Channel", "女频热门书籍加入书架数");
											break;
										case 32:
											//完本
											AnalyticsEvents.onEvent(MMBookReader.this, "L_Girl_Channel", "女频完本书籍加入书架数");
											break;
									}
									break;
								case 16:
									switch (AnalyticsEvents.sessionCountB) {
										//30：[完结频道]最新
										case 30:
											AnalyticsEvents.onEvent(MMBookReader.this, "L_Finish_Channel", "完结最新书籍加入书架数");
											break;
										//31：[完结频道]热门
										case 31:
											AnalyticsEvents.onEvent(MMBookReader.this, "L_Finish_Channel", "完结热门书籍加入书架数");
											break;
									}
									break;
								case 17:
									AnalyticsEvents.onEvent(MMBookReader.this, "L_Book_Detail_Orig", "看过此书的人还看过书籍加入书架量");
									break;
								case 40:
									//推送界面-》加入书架数
									AnalyticsEvents.onEvent(MMBookReader.this, "L_Orig_Push_Info", "加入书架数");
									break;
							}
						} else if ("11".equals(bookType)) {
							//出版社试读统计
							AnalyticsEvents.onEvent(MMBookReader.this, "Y_Put_Bookshelf", "出版试读加入书架");
						}
						// The book is added before leaving so backToShelf then finds it visible
						// and reports no cancellation.
						confirmAddBookToShelf();
						backToShelf();
					}
				}).create().show();
	}

	/**
	 * Toggles pause for the selected engine.
	 */
	private void startOrPauseTTS() {
		// Helper path: pause stops speaking, resume calls replay; no audio focus is touched here.
		if (mIsXunfei) {
			if (!isPause) {
				isPause = true;
				mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.ttspop_into);
				mTextToSpeechHelper.stopSpeaking();
			} else {
				isPause = false;
				mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.ttspop_pause);
				mTextToSpeechHelper.replay();
			}
		} else {
			// TtsPlayer path: pause releases focus; resume runs only when focus is granted.
			if (TtsPlayer.getInstance().speaking) {
				isPause = true;
				mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.ttspop_into);
				am.abandonAudioFocus(afChangeListener);
				TtsPlayer.getInstance().pause();
			} else {
				isPause = false;
				mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.ttspop_pause);
				int result = am.requestAudioFocus(afChangeListener,
						AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					TtsPlayer.getInstance().resume();
				}
			}
		}
	}

	/**
	 * Shows the loading dialog only if hidden; its content is set after show.
	 */
	private void showTransitionDialog() {
		try {
			if (transitionDialog != null && (!transitionDialog.isShowing())) {
				transitionDialog.show();
				transitionDialog.getWindow().setContentView(R.layout.data_loading_dialog);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * TTSService runs alongside speech and is stopped by stopTTSService.
	 */
	private void startTTSService() {
		try {
			startService(new Intent(mContext, TTSService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopTTSService() {
		final Intent ttsIntent = new Intent(mContext, TTSService.class);
		try {
			stopService(ttsIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts helper-based reading.
	 */
	private void startXunfeiTTS(BookLocation location) {

		// An empty queue is filled from the location; an invalid location becomes the current page
		// start.
		if (mTTSPassages == null || mTTSPassages.size() == 0) {
			if (location != null && location.isInvalid()) {
				location = mBook.getPageAt(getCurrentPageIndex());
			}
			mTTSPassages = mBook.getTtsSentences(location);
		}

		// Still empty means nothing to read, and reading closes.
		if (mTTSPassages == null || mTTSPassages.size() == 0) {
			closeXunfeiTTSControlView();
		} else {
			mFakeViewForTTS.setVisibility(View.VISIBLE);
			mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.ttspop_pause);

			Record nvi = mTTSPassages.getFirst();
			mTTSPassages.remove(nvi);
			mCurrentTTSPassage = nvi;
			// Only the first sentence is spoken here; onDone chains the rest.
			mTextToSpeechHelper.speak(nvi.getTextOrEmpty(), mTextToSpeechListener);
			am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			startTTSService();
		}

	}

	/**
	 * 中止朗读
	 */
	private void stopTTS() {
		// Stops TtsPlayer speech on the main thread when it is speaking or paused: the overlay
		// hides, the service stops, focus is released, the pending jump and the book's playing
		// state are cleared and cached pages dropped.
		if (TtsPlayer.getInstance().speaking || TtsPlayer.getInstance().paused) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mFakeViewForTTS.setVisibility(View.GONE);
						TtsPlayer.getInstance().stop();
						MobclickAgent.onEvent(MMBookReader.this, "Event_TTS", "stop");
						mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.ttspop_into);
						stopTTSService();
						am.abandonAudioFocus(afChangeListener);
						mTTSLocation = null;
						mBook.stopPlay();
						docinReadView2.clearPageCache();
						dataSourceImp.dispatchData(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Resets the download percent label to 0% and shows it.
	 */
	private void showCircleProgressBar() {
		mTvProgress.setText("0%");
		mLlProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Toggles the tool bars.
	 */
	private void showTopAndBottomBars(boolean isHasOverView) {

		// A null shelf entry means the reader was released, so it leaves.
		if (mCurrentOpenBook == null) {//mCurrentOpenBook释放的时候强制退出
			backToShelf();
			return;
		}

		if (mBookButtonsView.getVisibility() == View.INVISIBLE) {
			showSystemUI();
			// When showing, the bottom bar depends on state: auto turn shows its own bar, active
			// speech the TTS bar, otherwise the main bar.
			if (docinReadView2.getAutoPageTurn()) {
				mBookButtonsView.TopBar.show(true);
				mBookButtonsView.BottomBarAutoTurn.show(true);
				mBookButtonsView.BottomBar.hide(false);
				mBookButtonsView.BottomBarTTS.hide(false);
				mBookButtonsView.BottomBarFont.hide(false);
				mBookButtonsView.BottomBarTurnPage.hide(false);
			} else {
				if (mIsXunfei) {
					if (mTextToSpeechHelper != null && (mTextToSpeechHelper.isSpeaking() || isPause)) {
						mBookButtonsView.TopBar.show(true);
						mBookButtonsView.BottomBar.hide(false);
						mBookButtonsView.BottomBarTTS.show(true);
						mBookButtonsView.BottomBarFont.hide(false);
						mBookButtonsView.BottomBarTurnPage.hide(false);
					} else {
						mBookButtonsView.TopBar.show(true);
						mBookButtonsView.BottomBar.show(true);
						mBookButtonsView.BottomBarTTS.hide(false);
						mBookButtonsView.BottomBarFont.hide(false);
						mBookButtonsView.BottomBarTurnPage.hide(false);
						mBookButtonsView.BottomBarAutoTurn.hide(false);
					}
				} else {
					if (TtsPlayer.getInstance().speaking || TtsPlayer.getInstance().paused) {
						mBookButtonsView.TopBar.show(true);
						mBookButtonsView.BottomBar.hide(false);
						mBookButtonsView.BottomBarTTS.show(true);
						mBookButtonsView.BottomBarFont.hide(false);
						mBookButtonsView.BottomBarTurnPage.hide(false);
						mBookButtonsView.BottomBarAutoTurn.hide(false);
					} else {
						mBookButtonsView.TopBar.show(true);
						mBookButtonsView.BottomBar.show(true);
						mBookButtonsView.BottomBarTTS.hide(false);
						mBookButtonsView.BottomBarFont.hide(false);
						mBookButtonsView.BottomBarTurnPage.hide(false);
						mBookButtonsView.BottomBarAutoTurn.hide(false);
					}
				}
			}
			mBookButtonsView.setVisibility(View.VISIBLE);
			if (ReaderSettings.getInstance().isOfficeAnimation()) {
				setBookMarkButtonsState();
			}
			mBookButtonsView.TopBar.setBtnOpenByOtherVisibility(false);//一般都为false，其它满足条件的视情况显示
			// Office files always get the open-with button; other books get it when not cloud
			// books or type "1".
			boolean isOffice = bookIsOffice(extenString);
			if (isOffice) {
				mBookButtonsView.TopBar.setBtnDaShangVisibility(false);
				mBookButtonsView.TopBar.setBtnOpenByOtherVisibility(true);
			} else {
				if (!mCurrentOpenBook.isCloudBook()) {
					mBookButtonsView.TopBar.setBtnOpenByOtherVisibility(true);
				} else if ("1".equals(bookType)) {
					mBookButtonsView.TopBar.setBtnOpenByOtherVisibility(true);
				}

				// The reward button appears only for property type 0 txt books of type "2" or "5".
				if (mCurrentOpenBook.getBookPropertyType() == 0) {
					if ("txt".equalsIgnoreCase(mCurrentOpenBook.getFileExtension())) {
						if ("2".equals(bookType) || "5".equals(bookType)) {
							mBookButtonsView.TopBar.setBtnDaShangVisibility(true);
						}
					}
				}
			}

			if ("11".equals(bookType)) {
				if (mCurrentOpenBook != null) {
					String userBook = mCurrentOpenBook.getBookUserId();
					if ("0".equals(userBook)) {
					}
				}
			}

			// The rotate button shows the orientation to switch to.
			if (CloudSettings.getScreenOrientation(MMBookReader.this) == 0) {
				mBookButtonsView.BottomBar.setBtnChangeBg(R.drawable.change_land_bg);
			} else {
				mBookButtonsView.BottomBar.setBtnChangeBg(R.drawable.change_port_bg);
			}

			if (ReaderSettings.getInstance().getNightMode() == 0) {
				mBookButtonsView.BottomBar.setBtnModeBg(R.drawable.night_mode_bg);
			} else {
				mBookButtonsView.BottomBar.setBtnModeBg(
						R.drawable.night_modesmall);
			}

			if (mBook != null) {
				// Seek bars count hundredths of a percent, 0 to 10000, matching getProgressOf.
				mBookButtonsView.BottomBar.setSeekBarMax(10000);
				mBookButtonsView.BottomBarTTS.setSeekBarMax(10000);
				BookLocation location = mBook
						.getPageAt(getCurrentPageIndex());
				if (location != null) {
					int value = mBook.getProgressOf(location);
					mBookButtonsView.BottomBar.setSeekBarProgress(value);
					mBookButtonsView.BottomBarTTS.setSeekBarProgress(value);
				}

				// Auto-paged books show the buy button, labelled for monthly download when pay
				// mode is "6", or free download in the Plus area.
				if (mBook.isAutoPaging()) {
					mBookButtonsView.TopBar.setBtnToBuyBookVisibility(true);
					if (mCurrentBookInfo != null) {
						if ("6".equals(mCurrentBookInfo.getPay_mode())) {
							mBookButtonsView.TopBar.setBtnToBuyBookContent("包月下载");
							if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
								mBookButtonsView.TopBar.setBtnToBuyBookContent("免费下载");
							}
						}
					}
				} else {
					if ("101".equals(bookType)) {
						mBookButtonsView.TopBar.setBtnShareWXVisibility(false);
						mBookButtonsView.TopBar.setBtnToBuyBookVisibility(false);
					} else if ("split".equalsIgnoreCase(extenString) ||
							"migu".equalsIgnoreCase(extenString)) {
						mBookButtonsView.TopBar.setBtnShareWXVisibility(false);
						mBookButtonsView.TopBar.setBtnToBuyBookVisibility(true);
					} else if ("mobi".equalsIgnoreCase(extenString)) {
						mBookButtonsView.TopBar.setBtnShareWXVisibility(false);
						mBookButtonsView.TopBar.setBtnToBuyBookVisibility(false);
					} else {
						mBookButtonsView.TopBar.setBtnToBuyBookVisibility(false);
					}
				}

				// Share shows for published, original and property types 1 to 3, except mobi
				// files.
				if ("11".equals(bookType) || "12".equals(bookType) || "13".equals(bookType)
						|| 3 == mCurrentOpenBook.getBookPropertyType()
						|| 2 == mCurrentOpenBook.getBookPropertyType()
						|| 1 == mCurrentOpenBook.getBookPropertyType())
				{
					mBookButtonsView.TopBar.setBtnShareWXVisibility(true);
				}

				if ("mobi".equalsIgnoreCase(extenString)) {
					mBookButtonsView.TopBar.setBtnShareWXVisibility(false);
				}
			}

		} else {
			hideTopAndBottomBars();
			if (isHasOverView) {
				mBookButtonsView.setVisibility(View.INVISIBLE);
			}
		}

		// These run whether the bars were shown or hidden: type 14 never shows the buy button,
		// while a cached book always does.
		if ("14".equals(bookType)) {
			mBookButtonsView.TopBar.setBtnToBuyBookVisibility(false);
		}

		if (mBook != null && mBook.cached) {
			mBookButtonsView.TopBar.setBtnToBuyBookVisibility(true);
		}
	}

	/**
	 * Marks the entry expired and shows a blocking dialog on the main thread.
	 */
	private void showBookExpiryDialog(final BookInfo bookInfo) {
		if (mCurrentOpenBook != null) {
			mCurrentOpenBook.expired = true;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean monthUser = isMonthUser();
				String message = "畅读时间已过期";
				String buttonText;
				// Monthly users see the original and current price from bookInfo multiplied by 100
				// with no decimals.
				if (monthUser) {
					if (bookInfo != null) {
						// 价格换算为豆点
						message = "畅读时间已过期\n包月用户可8折购买\n\n原价"
								+ TextFormatUtils.formatDouble(bookInfo.getOriginal_price() * 100.0, 0) + "豆点，现价"
								+ TextFormatUtils.formatDouble(bookInfo.getCurrent_price() * 100.0, 0) + "豆点";
					}
					buttonText = "8折购买";
				} else {
					buttonText = "单本购买";
				}
				final Dialog dialog = VerifyDialogs.showInfoDialog(MMBookReader.this, "温馨提示", message, buttonText);
				if (dialog == null) {
					return;
				}
				// The dialog can only be left through its buttons: close returns to the shelf, the
				// button starts the purchase.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				ImageView closeButton = (ImageView) dialog.findViewById(R.id.iv_common_onebtndialog_close);
				closeButton.setVisibility(View.VISIBLE);
				((View) closeButton.getParent()).setVisibility(View.VISIBLE);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						backToShelf();
						if (isMonthUser()) {
							AnalyticsEvents.onEvent(mContext, "Y_Bookshelf_Expire", "关闭8折购买");
						} else {
							AnalyticsEvents.onEvent(mContext, "Y_Bookshelf_Expire", "关闭单本购买");
						}
					}
				});
				((TextView) dialog.findViewById(R.id.tv_common_onebtndialog_ok_btn)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (isMonthUser()) {
							AnalyticsEvents.onEvent(mContext, "Y_Bookshelf_Expire", "8折购买点击");
						} else {
							AnalyticsEvents.onEvent(mContext, "Y_Bookshelf_Expire", "单本购买点击");
						}
						handlerUserPurcharse();
					}
				});
			}
		});
	}

	/**
	 * Corrupt-book dialog offering a report mail; every answer, including cancel, leaves for the
	 * shelf. Skipped while finishing.
	 */
	private void showBookOpenFail() {
		if (isFinishing()) {
			return;
		}

		VerifyDialogs.showOkCancelDialog(
				new VerifyDialogs.DialogButtonListener() {
					@Override
					public void onOKBtn(Dialog dialog) {
						dialog.dismiss();
						sendMail();
						backToShelf();
					}

					@Override
					public void onCancelBtn(Dialog dialog) {
						dialog.dismiss();
						backToShelf();
					}
				},
				MMBookReader.this,
				"很抱歉，此书已损坏！",
				"该书可能已经损坏，请检查书籍！\n若问题仍存在，您可以给我们发送邮件或者加入QQ群：123456789，联系管理员帮您解决问题！",
				"发邮件", "取消").setOnCancelListener(
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						backToShelf();
					}
				});
	}

	/**
	 * Same as showBookOpenFail but offers a fresh download.
	 */
	private void showReDownload() {
		if (isFinishing()) {
			return;
		}

		VerifyDialogs.showOkCancelDialog(
				new VerifyDialogs.DialogButtonListener() {
					@Override
					public void onOKBtn(Dialog dialog) {
						dialog.dismiss();
						reDownloadBook();
						backToShelf();
					}

					@Override
					public void onCancelBtn(Dialog dialog) {
						dialog.dismiss();
						backToShelf();
					}
				},
				MMBookReader.this,
				"很抱歉，此书已损坏！",
				"该书可能已经损坏，请重新下载！\n若问题仍存在，您可以加入QQ群：123456789，联系管理员帮您解决问题！",
				"下载", "取消").setOnCancelListener(
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						backToShelf();
					}
				});
	}

	private void showFontDownloadTaskRunningDialog() {
		Dialog dialog = VerifyDialogs.showInfoDialog(this, "后台任务已添加",
				"你可以点击下方的“AA”设置按钮，“更多设置”中更换喜好的字体。", "确定");
		TextView textView = (TextView) dialog.findViewById(R.id.id_dialog_content);
		SpannableString spannableString= new SpannableString("你可以点击下方的“AA”设置按钮，“更多设置”中更换喜好的字体。");
		// Span 10 to 11 applies text_aa to the single character at index 10.
		spannableString.setSpan(new TextAppearanceSpan(this,R.style.text_aa), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Builds FontInfo objects from stored rows, with file paths in fontsDir, and replaces the
	 * app-wide font list with them.
	 */
	private ArrayList<FontInfo> useLocalFontList(ArrayList<HashMap<String, Object>> result) {
		Logger2.log("font", "数据库获取字体列表");
		ArrayList<FontInfo> fontList = new ArrayList<FontInfo>();
		for (HashMap<String, Object> map : result) {
			FontInfo fontInfo = new FontInfo();
			FontEntity fontEntity = new FontEntity(map);

			fontInfo.setFontName(fontEntity.getFontName());
			fontInfo.setFontId(fontEntity.getFontCode());
			fontInfo.fileSize = fontEntity.getFontSize();
			fontInfo.setFilePath(CloudSettings.fontsDir + "/" + fontEntity.getFontName() + ".ttf");

			fontList.add(fontInfo);
		}
		DocinApplication.getInstance().mAllFontInfos.clear();
		DocinApplication.getInstance().mAllFontInfos.addAll(fontList);
		return fontList;
	}

	/**
	 * Offers to jump to a synced position.
	 */
	private void showSynchronizeDialog(final ReadProgress progress, String name) {
		if (mBook == null) return;

		// Nothing is shown when the annotation helper gives no description.
		String passageText = mBook.getAnnotationHelper().describeProgress(progress, name);
		if (TextUtils.isEmpty(passageText)) {
			return;
		}

		synchronizeDialog = new SynchronizeDialog(this, passageText,
				new SynchronizeDialog.SynchronizeClickListener() {

					@Override
					public void onJumpClick() {
						synchronizeDialog.dismiss();
						manager.saveRecord(progress);
						jumpByLocation(progress.location, false);
					}

					@Override
					public void onCancelClick() {
						synchronizeDialog.dismiss();
					}
				});
		synchronizeDialog.show();
	}

	/**
	 * Writes the enableConvertOpen flag for office files only: "no" from openBook and
	 * onBookOpened, "yes" from onBookClosed.
	 */
	private void tagToDocBookEnableConvert(String message) {
		if (bookIsOffice(extenString)) {
			File flag = new File(extraDataPath, "enableConvertOpen");
			try {
				CacheFiles.writeFile(flag, message);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies new voice settings to TtsPlayer.
	 */
	private void ttsSettingChange() {
		// A busy player gets retryPending set; an idle one is initialised now with showWelcome
		// set.
		if (TtsPlayer.getInstance().isBusy()) {
			TtsPlayer.getInstance().retryPending = true;
		} else {
			try {
				TtsPlayer.getInstance().showWelcome = true;
				TtsPlayer.getInstance().init();
			} catch (TtsPlayer.TtsException e) {
				e.printStackTrace();
			}
		}
	}


    /**
     * Continuous-mode back turn: the previous page's start becomes mTTSLocation, then the
     * controller's pending position.
     */
    private void v_changeToLastPageTTS() {
        Note note = mBook.getPageInfo(getCurrentPageIndex() - 1);
        if (note != null) {
            mTTSLocation = note.startLocation;
            docinReadView2.turnToPreviousPage();
        }

        {//自动阅读翻页通知
            TtsPlayer.Listener listener = mTTSListener;
            if (listener != null) {

                if (listener instanceof TtsPlaybackController) {
                    final TtsPlaybackController playbackController = (TtsPlaybackController) listener;
                    playbackController.setPendingPosition(mTTSLocation);
                }

            }
        }
    }

    /**
     * Continuous-mode forward turn: pages are turned until past the page holding the end of the
     * current item, and the last page's start becomes the pending position.
     */
    private void v_changeToNextPageTTS() {
        int currentPageIndex = getCurrentPageIndex();
        int currentPlayingPageIndexAtStopPlayingLocation = getCurrentPlayingPageIndexAtStopPlayingLocation();
        do {
            Note note = mBook.getPageInfo(++currentPageIndex);
            if (note != null) {
                mTTSLocation = note.startLocation;
                docinReadView2.turnToNextPage();
            }
            // From page 4 with the item ending on page 6 the loop turns to 5, 6 and 7, then stops.
            if (!(currentPageIndex <= currentPlayingPageIndexAtStopPlayingLocation))
                break;
        } while (true);
        {//自动阅读翻页通知
            TtsPlayer.Listener listener = mTTSListener;
            if (listener != null) {
                if (listener instanceof TtsPlaybackController) {
                    final TtsPlaybackController playbackController = (TtsPlaybackController) listener;
                    playbackController.setPendingPosition(mTTSLocation);
                }
            }
        }
    }


    /**
     * Steps the font size down by one, never below 0, relayouts at the current page and restyles
     * the size buttons.
     */
    private void zoomInFontSize() {
        int fontSize = AppDisplayHelper.getInstance().getFontSize();
        if (fontSize > 0) {
            fontSize--;

            AppDisplayHelper.getInstance().setFontSize(fontSize);
            mBook.layoutInfo.setFontSize(fontSize);
            mBook.setLayoutInfo(mBook.layoutInfo);
            // 更新按钮状态
            setFontButtonsStyle();

            jumpByLocation(mBook.getPageAt(getCurrentPageIndex()), true);
            setReadModel();
        }
    }

    /**
     * Steps the font size up by one, at most FONT_SIZES.length - 1.
     */
    private void zoomOutFontSize() {
        int fontSize = AppDisplayHelper.getInstance().getFontSize();
        if (fontSize < AppDisplayHelper.FONT_SIZES.length - 1) {
            fontSize++;
            AppDisplayHelper.getInstance().setFontSize(fontSize);
            mBook.layoutInfo.setFontSize(fontSize);
            mBook.setLayoutInfo(mBook.layoutInfo);
            // 更新按钮状态
            setFontButtonsStyle();

            jumpByLocation(mBook.getPageAt(getCurrentPageIndex()), true);
            setReadModel();
        }
    }


    /**
     * 将咪咕书籍加入书架
     */
    public void addMiguBookToShelf(final BookDocument bookDocument) {
        // Adds the bought third-party book to the shelf on the main thread, with document id, its
        // encoding as external id, title and cover.
        DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BookInfo bookInfo = new BookInfo();
                bookInfo.setBook_id(bookDocumentID);
                bookInfo.setObletec_bookid(bookDocument.encoding);
                bookInfo.setTitle(bookDocument.title);
                bookInfo.setCover_url(bookDocument.getBookId());
                BookShelfHelper.ensureBookOnShelf(bookDocumentID, bookInfo, 0, false);
            }
        });
    }

    /**
     * 自动检测是否有新字体, 如果有自动下载
     */
    public void autoDownloadFont() {
        //判断网络是否可用
        if (NetworkUtils.isNetworkAvailable(MMBookReader.this)) {
            // Fetches the font list, replacing the app-wide one, and triggers downloads through
            // mFontDownloadHandler.
            netWorker.getPostIdResult(new Callback2.BookCallback() {
                @Override
                public void onBookList(ArrayList<FontInfo> allFontInfos) {
                    Logger2.info("fontautodownload", "geturl success");
                    DocinApplication.getInstance().mAllFontInfos.clear();
                    DocinApplication.getInstance().mAllFontInfos.addAll(allFontInfos);
                    mFontDownloadHandler.sendEmptyMessage(0);
                }

                @Override
                public void onError(String error) {
                    Logger2.info("fontautodownload", "geturl error");
                    // On error the stored list is used when present; nothing happens offline.
                    ArrayList<HashMap<String, Object>> arrayList = ReadRecordStore.getInstance().getFontList();
                    if (isLocalFontListAvailable(arrayList)){
                        useLocalFontList(arrayList);
                        mFontDownloadHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    /**
     * 返回书架并关闭阅读页面
     * @return 是否取消了书籍加入书架
     */
    public boolean backToShelf() {
        // Leaves the reader and returns whether the shelf addition was cancelled.
        Logger2.debug("MMBookReaderTag", "MMBookReader->backToShelf");
        boolean cancelledAdd;
        // Types 13, 14 and 11 not on the shelf with visibility "1" get the shelf told to hide the
        // entry.
        if ("13".equals(bookType) || "14".equals(bookType) || "11".equals(bookType)) {
            String bookState = BookDao.getInstance().getVisibility("" + accountID, bookDocumentID);
            if (BookShelfHelper.findBookByDocumentId(bookDocumentID) == null || !"1".equals(bookState)) {
                cancelAddBookToShelf();
                cancelledAdd = true;
            } else {
                cancelledAdd = false;
            }
        } else {
            cancelledAdd = false;
        }
        // Speech stops, progress is saved and resources close before anything else here.
        prepareToBackToShelf();
        BookMetaInfo currentOpenBook = this.mCurrentOpenBook;
        // Non-lite books delete their copy in the cache directory.
        if (currentOpenBook != null && !"11".equals(currentOpenBook.getBookType())) {
            // 删除缓存目录中的书籍文件
            File file = new File(DocinApplication.getInstance().getCacheDir() + File.separator
                    + this.mCurrentOpenBook.getCacheFileName());
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        // Cleared so the next opener must set its own entry; onChangeScreenButton restores it
        // after this call.
        BookShelfHelper.lastBookInfo = null;
        // Pending countdown, font and purchase messages are removed so none runs after finish.
        handler.removeCallbacksAndMessages(null);
        mFontDownloadHandler.removeCallbacksAndMessages(null);
        mPurcharseHandler.removeCallbacksAndMessages(null);
        finish();
        return cancelledAdd;
    }

    /**
     * Like the stop-location variant but tests the start of TtsPlayer's current item; onStart
     * moves the view to the page found.
     */
    public int getCurrentPlayingPageIndexAtStartPlayingLocation() {
        int currentPageIndex;
        for (currentPageIndex = getCurrentPageIndex(); ; ) {
            Note note = mBook.getPageInfo(currentPageIndex);
            if (note == null)
                return currentPageIndex;


            Note playingNote = null;
            if (TtsPlayer.getInstance().currentItem != null && TtsPlayer.getInstance().currentItem.attributes!=null) {
                    playingNote = TtsPlayer.getInstance().currentItem.attributes;
            }
            if (playingNote == null)
                return currentPageIndex;

            BookLocation location = playingNote.startLocation;
            if (note.isInRange(location)) {
                break;
            }
            if (location.isBefore(note.startLocation)) {
                currentPageIndex -= 1;
                continue;
            } else {
                currentPageIndex += 1;
                continue;
            }
        }
        return currentPageIndex;
    }

    /**
     * Reports resCode (-1 after a failed download, else 0) and plays the slide-fade exit
     * animation.
     */
    @Override
    public void finish() {
        setResult(resCode);
        overridePendingTransition(R.anim.activit_slide_fade_in, R.anim.activit_slide_fade_out);
        super.finish();
    }

    @Override
    public void onBackToShelfButton() {

        // A running type 11 or full-text download is only cancelled on this press.
        if ("11".equals(bookType) && (mPubBookDownloadRequest != null)) {
            mPubBookDownloadRequest.cancelled = true;
            return;
        }
        if (isFromStore && 3 == mCurrentOpenBook.getStatus()) {
            if (mFastReadBookDownloadRequest != null) {
                mFastReadBookDownloadRequest.cancelled = true;
                return;
            }
        }

        // Trial books may ask about the shelf; otherwise the book is released and, when the shelf
        // addition was cancelled, its file removed.
        if (checkIsNeedToShowAddBookToShelfHintDialog()) {
            showAddBookToShelfHintDialog();
        } else {
            DocinApplication.getInstance().setMyBook(null);
            AppDisplayHelper.getInstance().setKeepAwake(false);
            boolean lastBook = backToShelf();
            if (lastBook) {
                deleteFreeReadPushlishBookData();
            }

        }
    }

    @Override
    public void onBookMarkButton() {
        // Ignored while the page is still loading.
        if (!dataSourceImp.isPageLoading(getCurrentPageIndex())) {
            addOrDelBookMark();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info("book", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Back from write settings: the remembered timeout is applied if permission was granted.
        if (requestCode == 7) {
            if (Build.VERSION.SDK_INT >= 23) {
                //判断是否具有系统写入权限
                if (Settings.System.canWrite(this)) {
                    if (currentScreenOffValue != -1) {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, currentScreenOffValue);
                    }
                }
            }
            return;
        } else if (requestCode == 5) {
            // Back from login: a non-monthly user continues the reading-permission request.
            UserAccountManager accountManager = new UserAccountManager(mContext);
            boolean syncSuccessful = accountManager.syncUserInfo();
            if (syncSuccessful && !isMonthUser()) {
                handlerOpenRead(true, accountManager.userAddress);
            }
        } else if (requestCode != 1) {
            // Chapter info result: it jumps only when all three indices were returned; the anchor
            // string refines the target.
            if ((requestCode == OpenTocRequstCode) && (data != null)) {
                Logger2.info("book", "OpenTocRequstCode");
                setBookMarkButtonsState();
                isActivityResult = true;
                choiceBookDetailType = data.getIntExtra("select_choice_key", 0);
                int chapterIndex = data.getIntExtra("ChapterIndex", -1);
                int paragraphIndex = data.getIntExtra("ParagraphIndexInChapter", -1);
                int charIndexInParagraph = data.getIntExtra("StringIndexInParagraph", -1);
                String anchorString = data.getStringExtra("anchorString");
                if ((chapterIndex != -1)
                        && (paragraphIndex != -1)
                        && (charIndexInParagraph != -1)) {
                    BookLocation sPosition = new BookLocation(chapterIndex,
                            paragraphIndex, charIndexInParagraph);
                    sPosition.anchorString = anchorString;
                    jumpByLocation(sPosition, false);

                }
            } else if ((requestCode == OpenSearchRequestCode) && (data != null)) {
                // Search result: indices default to the current page start, so the jump happens
                // only for a hit elsewhere.
                CBookReader book = mBook;
                if (book == null)
                    return;
                isActivityResult = true;
                BookLocation bookLocation = book.getPageAt(getCurrentPageIndex());
                if (bookLocation == null) {
                    return;
                }
                int chapterIndex = data.getIntExtra("ChapterIndex", bookLocation.chapterIndex);
                int paragraphIndex = data.getIntExtra("ParagraphIndexInChapter", bookLocation.paragraphIndexInChapter);
                int charIndexInParagraph = data.getIntExtra("StringIndexInParagraph", bookLocation.stringIndexInParagraph);
                if ((chapterIndex != bookLocation.chapterIndex) ||
                        (paragraphIndex != bookLocation.paragraphIndexInChapter) ||
                        (charIndexInParagraph != bookLocation.stringIndexInParagraph)) {

                    BookLocation sPosition = new BookLocation(chapterIndex,
                            paragraphIndex, charIndexInParagraph);

                    jumpByLocation(sPosition, false);
                }
            }
        }
        // The chapter info screen asked to buy.
        if (requestCode == OpenTocRequstCode && resultCode == 4) {
            showBookInShop();
        } else if (requestCode == NoteRequestCode && resultCode == 1) {//编辑笔记返回
            // The edited note is marked for sync and timestamped before the page turner updates
            // it.
            popClickListener.currentMark.noteText = data.getStringExtra("note");
            popClickListener.currentMark.syncFlag = 1;
            popClickListener.currentMark.modifyTime = System.currentTimeMillis();
            mBook.getPageTurner().updateNote(popClickListener.currentMark);

        }

    }

    /**
     * 关闭TTS播放控制界面
     */
    public void closeTTSControlView() {
        // Closes the TtsPlayer controls, resets the sleep timer and stops speech.
        hideTopAndBottomBars();
        isTiming = false;
        diff = 0;
        ReaderSettings.getInstance().setTtsCloseTime(-1);
        mBookButtonsView.BottomBarTTS.setBtnTTSTimeSettingText("定时睡眠");
        stopTTS();
        try {
            // When the controller is disabled (set in onStop while busy), the view jumps to the
            // current item's start; failures there are ignored.
            if (!((TtsPlaybackController) mTTSListener).isEnabled()) {
                jumpByLocation(TtsPlayer.getInstance().currentItem.attributes.startLocation, false);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Tells the user to leave the trial for the full book.
     */
    public void handlerCollectSuccess() {
        final Dialog dialog = VerifyDialogs.showInfoDialog(this, "温馨提示", "您需要退出试读书籍才能下载完整版", "知道了");
        if (dialog == null)
            return;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView okTextView = (TextView) dialog.findViewById(R.id.tv_common_onebtndialog_ok_btn);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // OK adds the trial to the shelf if needed, then adds the ordered book.
                if (checkIsNeedToShowAddBookToShelfHintDialog()) {
                    confirmAddBookToShelf();
                }
                BookMetaInfo bookMetaInfo = BookShelfHelper.addOrderedBook(mCurrentBookInfo);
                File localFile = new File(bookMetaInfo.getBookPath());

                // Without a file yet, USERDOWNLOAD entries are renamed with their extension and a
                // download is requested.
                if (!localFile.exists() || localFile.length() <= 0) {
                    if (bookMetaInfo.getBookPath().contains("USERDOWNLOAD")) {
                        String fileName = bookMetaInfo.getBookName() + "." + bookMetaInfo.getFileExtension();
                        bookMetaInfo.setBookName(fileName);
                        BookDao.getInstance().updatePath(bookMetaInfo.getBookId(), fileName);
                    }
                    BookShelfHelper.requestStoragePermission(bookMetaInfo);
                }

                backToShelfNoCareFromWhereEnter();
            }
        });
    }

    /**
     * 购买请求返回后的操作
     */
    public void handlerPurcharseSuccess() {
        // Acts on the buyBooks status: 1 bought, 4 already owned, 3 failed, 2 balance too low.
        Dialog loadingDialog = purcharseLoadingDialog;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        switch (purcharseResponse.getStatus()) {
            case 1:
                if (mBook != null && mBook.isAutoPaging()) {
                    AnalyticsEvents.onEvent(mContext, "Y_Open_Read", "试读页面中购买点击");
                }
                if (StatsConfig.entry != null) {
                    switch (StatsConfig.entry) {
                        case BR1:
                            AnalyticsEvents.onEvent(mContext, "Y_Purcharse_Success", "出版播放器1购买");
                            break;
                        case BR2:
                            AnalyticsEvents.onEvent(mContext, "Y_Purcharse_Success", "出版播放器2购买");
                            break;
                        default:
                            break;
                    }
                }
                if (mStatisticBookInfo != null && mStatisticBookInfo.getCopyright_id().equals("51")) {
                    AnalyticsEvents.onEvent(mContext, "转-中文在线出版书购买成功", "转-中文在线出版书购买成功");
                }
                ToastUtil.showToast("购买成功");
                // The order id of the first returned book is kept for the shelf and download.
                mCurrentBookInfo.setOrder_id(purcharseResponse.getBooks().get(0).getOrder_id());
                //推送广播
                Intent intent = new Intent(UserRechargeBroadcastReceiver.rechargeAction);
                intent.putExtra(UserRechargeBroadcastReceiver.keyExtra, UserRechargeBroadcastReceiver.rechargeSuccessValue);
                sendBroadcast(intent);
                mCurrentOpenBook.setStatus(1);
                // A hidden2 book that is not lite is marked downloaded in place with page count
                // 100; others are collected for download.
                if (mCurrentOpenBook.hidden2 && !"11".equals(mCurrentOpenBook.getBookType())) {
                    mCurrentOpenBook.hidden2 = false;
                    mCurrentOpenBook.setLabel(mCurrentBookInfo.getOrder_id());
                    int state = DownloadListener.DownloadStatus.DOWNLOAD_FINISH.getValue();
                    mCurrentOpenBook.setDownloadStateByCode(state);
                    mCurrentOpenBook.setPageCount(100);
                    BookDao.getInstance().updateBookProperties("" + accountID, mCurrentOpenBook.getDirName(), 1, mCurrentBookInfo.getOrder_id(), state, 100);
                } else {
                    handlerBookDownload();
                }

                break;
            case 4:
                ToastUtil.showToast("您已购买过此书");
                mCurrentBookInfo.setOrder_id(purcharseResponse.getBooks().get(0).getOrder_id());
                mCurrentOpenBook.setStatus(1);
                handlerBookDownload();
                break;
            case 3:
                ToastUtil.showToast("购买失败，请重新购买");
                if (mCurrentOpenBook.hidden2) {
                    backToShelf();
                }
                break;
            case 2:
                ToastUtil.showToast("余额不足,请先充值");
                // Lite books open the recharge list with price and usable vouchers.
                if ("11".equals(mCurrentOpenBook.getBookType())) {
                    Intent rechargeIntent = new Intent(mContext, RechargeListActivity.class);
                    rechargeIntent.putExtra("doc_pay_type", 2);
                    // The price is converted to units of 1/100 rounded half up: 12.345 gives 1235.
                    BigDecimal price = new BigDecimal(mCurrentBookInfo.getCurrent_price());
                    if (Integer.parseInt(mCurrentBookInfo.getPay_mode()) == 7) {
                        price = new BigDecimal(mCurrentBookInfo.getSpecial_price());//设置价格
                    }
                    price = price.multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP);//分作单位
                    double temp = price.doubleValue();
                    rechargeIntent.putExtra("book_price", (int) temp);
                    UserProfile userProfile = DocinApplication.getInstance().getUserAccountInfo();
                    if (userProfile != null) {
                        // Usable vouchers are the smaller of the user's and the book's limit, or
                        // all of the user's when the limit is -1.
                        int max = userProfile.getVoucher() < mCurrentBookInfo.max_voucher ? userProfile.getVoucher() : mCurrentBookInfo.max_voucher;
                        rechargeIntent.putExtra("voucher_can_use", mCurrentBookInfo.max_voucher == -1 ? userProfile.getVoucher() : max);
                    }
                    ActivityTransition.startActivityAnimated(rechargeIntent, this);
                } else {
                    ActivityTransition.startActivityWithAnim(new Intent(this, RechargeListActivity.class), this);
                }

                // Forced-purchase books leave after the recharge screen opens.
                if (mCurrentOpenBook.hidden2) {
                    backToShelf();
                }
                AnalyticsEvents.onEvent(this, "Y_Bookshop_Recharge", "书籍中充值点击");
                if (StatsConfig.entry != null) {
                    switch (StatsConfig.entry) {
                        case BR1:
                            StatsConfig.pageSource = StatsConfig.PageSource.PPublishRead1;
                            break;
                        case BR2:
                            StatsConfig.pageSource = StatsConfig.PageSource.PPublishRead2;
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        StatsConfig.entry = StatsConfig.ReaderEntry.Other;
    }

    /**
     * Moves the reader to location.
     */
    public void jumpByLocation(BookLocation location, boolean resetLayout) {
        // The loading dialog stays up until ReadViewListener.onBookClosed.
        showTransitionDialog();
        Note note = mBook.getPageInfo(getCurrentPageIndex());
        // The page being left is recorded for backToLastReadLocation.
        if (note != null && !note.startLocation.isEqul(prevReadLocation)) {
            prevReadLocation = note.startLocation;
        }
        if (location == null) {
            return;
        }
        CBookReader book = mBook;
        if (book == null) {
            Logger2.dump(book);
            return;
        }
        // Seek bars stay disabled until onBookClosed re-enables them.
        mBookButtonsView.BottomBar.setSeekBarEnable(false);
        mBookButtonsView.BottomBarTTS.setSeekBarEnable(false);
        dataSourceImp.clearCache();
        // resetLayout true also recycles the layout, needed after font, size or chapter changes.
        if (resetLayout) {
            mBook.recycle();
        }
        // Page infos and position are reset so the view reloads from the new location.
        mBook.pageInfos.clear();
        mBook.setPosition(location.clone());
        docinReadView2.reloadFromStart();
    }


    /**
     * Purchase request failed: hidden2 books return to the shelf.
     */
    public void handlerPurcharseError() {
        Dialog loadingDialog = purcharseLoadingDialog;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        ToastUtil.showToast("购买失败");
        if (mCurrentOpenBook.hidden2) {
            backToShelf();
        }
        StatsConfig.entry = StatsConfig.ReaderEntry.Other;
    }

    /**
     * 横竖屏切换时关闭当前书，并以新的方向重新打开
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onChangeScreenButton() {
        // Reopens the book in the other orientation.
        final BookMetaInfo oldMetaInfo = mCurrentOpenBook;

        isChangeOrieitation = true;

        // The new orientation is saved: 0 portrait, 1 landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger2.i("read", "横屏->竖屏");

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            CloudSettings.setScreenOrientation(0, this);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger2.i("read", "竖屏->横屏");

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            CloudSettings.setScreenOrientation(1, this);
        }

        AppDisplayHelper.getInstance().setBarsVisible(false);
        AppDisplayHelper.getInstance().setScreenAwake(true);

        // backToShelf clears BookShelfHelper.lastBookInfo, so the saved entry is put back for the
        // new reader.
        backToShelf();

        BookShelfHelper.lastBookInfo = oldMetaInfo;

        Activity lastActivity = DocinApplication.getInstance().getLastActivity();

        Intent intent;
        // The landscape or portrait reader is started from the last activity with the same extras.
        if (CloudSettings.getScreenOrientation(lastActivity) == 1) {
            intent = new Intent(lastActivity, MMBookReaderH.class);
        } else {
            intent = new Intent(lastActivity, MMBookReader.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromFile(new File(oldMetaInfo.getBookPath())));
        intent.setAction(Intent.ACTION_VIEW).putExtra("BookId",
                oldMetaInfo.getBookId()).putExtra("BookName",
                oldMetaInfo.getBookName()).putExtra("book_type",
                oldMetaInfo.getBookType()).putExtra("BookExten",
                oldMetaInfo.getFileExtension()).putExtra("book_documentid",
                oldMetaInfo.getDirName()).putExtra("book_webid",
                oldMetaInfo.getBookWebId()).putExtra("Book_CoverUrl",
                oldMetaInfo.getBookSltUrl()).putExtra("IsFromStore",
                isFromStore).putExtra("Book_ChapterIndex",-1)
                .putExtra("book_extradata_path", oldMetaInfo.getBookDir()).putExtra("book_ispushed",
                        oldMetaInfo.getCloudFlag())
                .putExtra("book_fileType",oldMetaInfo.getProgress());

        if ("11".equals(oldMetaInfo.getBookType())) {
            intent.putExtra("LITE_PURCHASEBOOKID", oldMetaInfo.getPassword());
        }

        lastActivity.startActivity(intent);
    }

    @Override
    public void onClickDeleteButton() {
        // Confirmed deletion is posted on RxBus for the shelf and the reader finishes without
        // backToShelf's bookkeeping.
        AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_More_Delete_Click");

        new DocinIOSAlertDialog.Builder(this)
                .setTitle("删除项目")
                .setMessage("删除后文件将从书架中移除，确定吗？")
                .setCancelText("再想想")
                .setConfirmText("确认删除")
                .setDialogListener(new DocinIOSAlertDialog.DialogListener() {
                    @Override
                    public void onConfirmClick(DocinIOSAlertDialog dialog) {
                        BookMetaInfo bookMetaInfo = mCurrentOpenBook;
                        RxBus.get().post("RXBUS_MSG_DELETE_DOC", bookMetaInfo);
                        AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_More_Delete_Confirm_Click");
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onCancelClick(DocinIOSAlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shelf entry must be read before anything else uses it.
        mCurrentOpenBook = BookShelfHelper.lastBookInfo;


        popClickListener = new PopClickListener(this);

        Intent intent = getIntent();
        // Reader settings load separately for office and other books.
        ReaderSettings.getInstance().load(AppContext
                        .getContext(),
                bookIsOffice(intent.getStringExtra("BookExten")));




        AppUtils.enableHardwareAcceleration(this);

        extenString = intent.getStringExtra("BookExten");

        // init must run before initView, which draws the theme and uses the audio manager.
        init();
        initView(savedInstanceState);

        registElectricPower();

        docinBookReceiver = new DocinBookReceiver(this, new DocinBookReceiver.ChapterCallback() {
            @Override
            public void callback(int chapterIndex) {
                isDocinBookReceiver = true;
                // The chapter becomes a layout position; split and migu books jump there at once.
                realchapterIndex = mBook.getChapterSize(chapterIndex);

                if (mBook.getFormat().equals(BookDocument.BookFormat.SPLIT)) {
                    onDownloadSplitEnd(realchapterIndex);
                }else if (mBook.getFormat().equals(BookDocument.BookFormat.MIGU)) {
                    onDownloadSplitEnd(realchapterIndex);
                }
                resetRefreshAttrbute();
            }
        });
        docinBookReceiver.register();

        //监听耳机拔出的广播
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Unplugged headphones pause speech.
        registerReceiver(headsetPlugReceiver, intentFilter);

        mHeadphoneButtonReceiver = new HeadphoneButtonReceiver(this);
        mHeadphoneButtonReceiver.setListener(new HeadphoneButtonReceiver.HeadphoneButtonListener() {
            @Override
            public void onPlayPause() {
                onTTSPlayButton();
            }

            @Override
            public void onPrevious() {
                onTTSLastPageButton();
            }

            @Override
            public void onNext() {
                onTTSNextPageButton();
            }
        });

        docinDownloadReceiver = new DocinSplitDownloadReceiver(this, new DocinBroadcastReceiver.ActionCallback() {
            @Override
            public void onAction() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a chapter purchase the reader jumps to the bought chapter once the
                        // chapter receiver has recorded it; otherwise it reloads the current page.
                        if (isBuyNewChapter) {
                            if (isDocinBookReceiver && !(realchapterIndex == -1)) {
                                jumpByLocation(new BookLocation(realchapterIndex,
                                        0, 0), false);
                                realchapterIndex = -1;
                            } else {
                                jumpByLocation(mBook.getPageAt(getCurrentPageIndex()), false);
                            }
                            isDocinDownloadReceiver = true;
                            resetRefreshAttrbute();
                        } else {
                            jumpByLocation(mBook.getPageAt(getCurrentPageIndex()), false);
                        }
                    }
                });
            }
        });
        docinDownloadReceiver.register();

        pluginDownloadReceiver = popClickListener.new PluginDownloadReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(DocinPluginActivity.PLUGIN_DOWNLOAD_ACTION);
        AppContext.registerNotExported(this, pluginDownloadReceiver, intentFilter1);
        PluginInstallManager.getInstance().registerProgressReceiver(this);

        //弹窗显示一波
        if (bookIsOffice(getIntent().getStringExtra("BookExten")) && needHint()) {
            // Office documents show the conversion hint until acknowledged.
            showOpenDocumentHintDialog();
        }
        RxBus.get().register(this);

        getStatisticBookInfo();
        // The delete button shows for books found on the shelf, free books and audio books.
        BookMetaInfo metaInfo = BookShelfHelper.findBookByDocumentId(mCurrentOpenBook.getDirName());
        boolean isBuyBook = metaInfo != null;
        if (!isBuyBook) {
            isBuyBook = mCurrentOpenBook.isFreeBook() || mCurrentOpenBook.isAudioBook();
        }
        mBookButtonsView.TopBar.setBtnDeleteVisibility(isBuyBook);
    }

    /**
     * 打赏按钮
     */
    @Override
    public void onDaShangButton() {
        // Rewards need login; otherwise the login screen opens.
        AnalyticsEvents.onEvent(mContext, "D_DOCUMENT_ACTIVE_DOWNLOAD_COUNT", "打赏-文档已下载主动触发次数");

        UserAccountManager accountManager = new UserAccountManager(this);
        if (accountManager.syncUserInfo()) {
            DocumentRewardDialog documentRewardDialog = new DocumentRewardDialog(this);
            documentRewardDialog.showActive(mCurrentOpenBook.getDirName());
        } else {
            Intent intent = new Intent(this, PhoneLoginActivity.class);
            ActivityTransition.startActivityAnimated(intent, this);
        }
    }

    @Override
    public void onDestroy() {
        // Releases page bitmaps and the loading dialog; the write-settings prompt state is reset
        // in memory only.
        Logger2.d("MMBookReaderTag", "MMBookReader->onDestroy");

        super.onDestroy();

        dataSourceImp.clearCache();
        dataSourceImp.recycleCurrentBitmap();
        BitmapRecycler.getInstance().release();
        if (popClickListener != null) {
            popClickListener.currentMark = null;
        }

        hideTransitionDialog();

        currentScreenOffValue = -1;
        hasHandledScreenOff = false;
    }

    /**
     * Reloads at the downloaded chapter with a fresh layout.
     */
    public void onDownloadSplitEnd(int chapterIndex) {
        jumpByLocation(new BookLocation(chapterIndex, 0, 0), true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the topmost panel first, then the bars, and only then leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ttsSettingView != null && ttsSettingView.isShowing()) {
                closeTTSSettingView();
                return true;
            }
            if (moreFontWiFiView != null && moreFontWiFiView.isShowing()) {    //关闭字体设置页
                closeMoreFontWiFiView();
                return true;
            }
            if (moreFontChangeView != null
                    && moreFontChangeView.isShowing()) {    //关闭字体设置页
                closeMoreFontChangeView();
                return true;
            }
            if (moreFontSettingView != null
                    && moreFontSettingView.isShowing()) {    //关闭字体设置页
                closeMoreFontSettingView();
                return true;
            }
            if (mBookButtonsView.getVisibility() == View.VISIBLE) {    //关闭书架按钮
                hideTopAndBottomBars();

                // Hiding the auto-turn bar unpauses automatic turning.
                if (mBookButtonsView.BottomBarAutoTurn.isShowing()) {
                    docinReadView2.setIsPauseAutoPageTurn(false);
                }

                return true;
            } else {
                onBackToShelfButton();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // 显示按钮
            showTopAndBottomBars(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume down turns forward and up turns back.
            if (isVolumeKeyUseAsTurnPage()) {
                changeToNextPageTTS();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (isVolumeKeyUseAsTurnPage()) {
                changeToLastPageTTS();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-ups are consumed when the downs turned pages, so the system volume does not change.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (isVolumeKeyUseAsTurnPage()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (isVolumeKeyUseAsTurnPage()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        Logger2.w("lowMemory");
        saveLastReadLocation();

        super.onLowMemory();
    }

    @Override
    public void onMoreFontSettingCloseButton() {
        closeMoreFontSettingView();
        setStatusBar(Color.BLACK);   //关闭更多字体设置页后,将statusbar设为黑色
    }

    @Override
    public void onOpenBookByOtherButton() {
        stopAllTTS();
        MobclickAgent.onEvent(mContext, "Read_Document_By_WPS", "使用WPS阅读文档");

        String dest = WpsHelper.prepareDocumentPath(new File(bookPath), extenString);
        WpsHelper.openDocumentWith(mContext, mCurrentOpenBook, dest, 0);

        AppConfig2.getInstance().reportReadStat(mContext, getWindow());
        if (null != mCurrentOpenBook && mCurrentOpenBook.isDownloadable()) {
            AnalyticsEvents.onEvent(mContext, "Y_Document_Export_Click", "文档-导出按钮点击");
            BehaviorEvent behaviorEvent = new BehaviorEvent();
            behaviorEvent.setDocument_id(mCurrentOpenBook.getDirName());
            BackStatisticsManager.getInstance().sendStatistics("36", behaviorEvent);
        }
    }

    // 点击使用WPS打开按钮
    @Override
    public void onOpenBookByWPSButton() {
        String dest = WpsHelper.prepareDocumentPath(new File(bookPath), extenString);
        WpsHelper.openInWps(mContext, dest, mCurrentOpenBook);

        AppConfig2.getInstance().reportReadStat(mContext, getWindow());
    }

    @Override
    public void onOpenWiFiFontDialogButton() {
        if (isFinishing()) {
            return;
        }
        DocinWifiUploadHelper docinWifiUploadHelper = new DocinWifiUploadHelper();
        docinWifiUploadHelper.handlerWifiUpload(this);
    }


    @Override
    public void onPause() {
        // Ends the format page statistics started in onResume.
        Logger2.d("MMBookReaderTag", "MMBookReader->onPause");
        super.onPause();

        if ("epub".equals(extenString)) {
            statisticsPageEndBookByFormatAndType(
                    "阅读EPUB(本地导入)",
                    "阅读EPUB(出版书籍)",
                    "阅读EPUB(原创书籍)",
                    "阅读EPUB(文档库下载)");
        }
        if ("txt".equals(extenString)) {
            statisticsPageEndBookByFormatAndType(
                    "阅读TXT(本地导入)",
                    "阅读TXT(出版书籍)",
                    "阅读TXT(原创书籍)",
                    "阅读TXT(文档库下载)");
        }
        if ("doc".equals(extenString) || "docx".equals(extenString)) {
            statisticsPageEndBookByFormatAndType(
                    "阅读DOC(本地导入)",
                    "阅读DOC(出版书籍)",
                    "阅读DOC(原创书籍)",
                    "阅读DOC(示例下载)");
        }
        MobclickAgent.onPause(this);
        /**
         * 恢复系统默认的息屏时间设置
         */
        if (SYSTEM_SCREEN_OFF_TIMEOUT != 0) {
            // Restores the system screen-off timeout raised in onResume.
            setScreenOffTimeout(SYSTEM_SCREEN_OFF_TIMEOUT);
        }

        /** 设置时间戳 **/
        CloudSettings.setTimestamp(System.currentTimeMillis(), this);

        // Saves progress whenever the reader leaves the foreground.
        saveLastReadLocation();

        if (mX86Dialog != null) {
            mX86Dialog.dismiss();
            mX86Dialog = null;
        }

        if (mBookButtonsView != null && mBookButtonsView.getVisibility() == View.INVISIBLE) {
            toggleHideBar();
        }
    }

    @Override
    public void onReadBrightnessSeekBarProgress(SeekBar seekBar, int progress) {
        // Manual mode follows the slider; system mode keeps -1.
        if (mDocinPluginSpUtil.isManualBrightness()) {
            int brightness = progress + 0;
            Logger2.i("brightness", "手动: " + brightness);
            mBrightnessSetting.setScreenBrightness(brightness);
        } else {
            Logger2.i("brightness", "跟随系统: " + mBrightnessSetting.getScreenBrightness());
            mBrightnessSetting.setScreenBrightness(-1);
        }
    }

    @Override
    public void onReadBrightnessSeekBarStart(SeekBar seekBar) {
        // Touching the slider switches to manual brightness.
        mDocinPluginSpUtil.setManualBrightness(true);
        mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.nobook_reader_bottombar_setting_systemlight_bg_on);
    }

    @Override
    public void onReadBrightnessSeekBarStop(SeekBar seekBar) {
        // The level is stored separately for night and day.
        if (ReaderSettings.getInstance().isNightMode()) { //保存亮度设置信息
            mDocinPluginSpUtil.setNightBrightnessProgress(seekBar.getProgress()); //保存夜间亮度设置.
        } else {
            mDocinPluginSpUtil.setDayBrightnessProgress(seekBar.getProgress()); //保存白天亮度设置.
        }
    }

	@Override
	public void onResume() {
		// Syncs the account, raises the screen timeout, and resumes or opens the book.
		super.onResume();
		docinReadView2.setIsOnScreen(true);
		if ("epub".equals(extenString)) {
			statisticsPageStartBookByFormatAndType("阅读EPUB(本地导入)", "阅读EPUB(出版书籍)", "阅读EPUB(原创书籍)", "阅读EPUB(文档库下载)");
		}
		if ("txt".equals(extenString)) {
			statisticsPageStartBookByFormatAndType("阅读TXT(本地导入)", "阅读TXT(出版书籍)", "阅读TXT(原创书籍)", "阅读TXT(文档库下载)");
		} else if ("doc".equals(extenString) || "docx".equals(extenString)) {
			statisticsPageStartBookByFormatAndType("阅读DOC(本地导入)", "阅读DOC(出版书籍)", "阅读DOC(原创书籍)", "阅读DOC(豆丁下载)");
		}
		MobclickAgent.onResume(this);
		try {
			if (mBookButtonsView != null && mBookButtonsView.getVisibility() != View.VISIBLE) {
				hideSystemUI();
			}
			UserAccountManager uam = new UserAccountManager(this);
			if (uam.syncUserInfo()) {
				accountID = Long.parseLong(uam.userScore);
				uid = uam.userAddress;
			}
			setScreenOffTimeout(DEFAULT_SCREEN_TIMEOUT_VALUE);
			// Coming back from chapter info or search, whose jump already happened, skips the
			// rest.
			if (isActivityResult) {
				isActivityResult = false;
				return;
			}
			// Paused speech not paused by the user resumes once focus is granted.
			if (TtsPlayer.getInstance().paused && !isPause) {
				if (am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					TtsPlayer.getInstance().resume();
				}
			}
			// No book yet: the loading dialog shows and the book opens.
			if (mBook == null) {
				showTransitionDialog();
				// When isBuildFieldEmpty holds and the plugin manager's check succeeds, the book
				// opens after its install dialog finishes; no dialog means leaving.
				if (AppUtils.isBuildFieldEmpty()) {
					if (PluginInstallManager.getInstance().isPluginInstalled()) {
						mX86Dialog = PluginInstallManager.getInstance().createInstallDialog(this,
								new PluginInstallManager.InstallDialogListener() {
									@Override
									public void onFinish() {
										openBook();
									}

									@Override
									public void onCancel() {
										backToShelf();
									}
								});
						if (mX86Dialog == null)
							backToShelf();
					} else {
						if (mX86Dialog != null) {
							mX86Dialog.dismiss();
							mX86Dialog = null;
						}
						openBook();
					}
					return;
				}
				openBook();
			} else {
				setBookMarkButtonsState();
			}
			mIsNeedRefresh = true;
			// Running speech pulls the view to the sentence being read.
			if (mIsXunfei) {
				if (mTextToSpeechHelper != null && mTextToSpeechHelper.isSpeaking()) {
					if (mTTSPassages != null && !mTTSPassages.isEmpty())
						jumpByLocation(mTTSPassages.getFirst().attributes.startLocation, false);
				}
			} else {
				((TtsPlaybackController) mTTSListener).setEnabled(true);
				if (TtsPlayer.getInstance().isBusy()) {
					jumpByLocation(TtsPlayer.getInstance().currentItem.attributes.startLocation, false);
				}
			}
		} catch (Exception e) {
			// Any exception leaves for the shelf.
			e.printStackTrace();
			backToShelf();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves progress and stores id and path in the state bundle.
		Logger2.log("book", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		try {
			saveLastReadLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		outState.putLong("bookId", bookId);
		outState.putString("bookPath", bookPath);
	}

	@Override
	public void onStop() {
		// Page refresh from speech stops, and the controller is disabled while speech runs in the
		// background; onResume re-enables it.
		super.onStop();
		mIsNeedRefresh = false;
		if (TtsPlayer.getInstance().isBusy()) {
			((TtsPlaybackController) mTTSListener).setEnabled(false);
		}
	}

	/**
	 * 手动亮度<-->系统亮度
	 */
	@Override
	public void onSystemLightSettingButton() {
		// Toggles manual and system brightness; manual takes the slider's value.
		if (mDocinPluginSpUtil.isManualBrightness()) {
			mDocinPluginSpUtil.setManualBrightness(false);
			mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.docin_bottom_bar_brightness_original);
			// 设置为系统亮度
			Logger2.log("brightness", "manual->system: " + mBrightnessSetting.getScreenBrightness());
			mBrightnessSetting.setScreenBrightness(-1);
		} else {
			mDocinPluginSpUtil.setManualBrightness(true);
			mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.docin_bottom_bar_brightness_checked);
			// 设置为手动亮度
			int pos = 0 + mBookButtonsView.BottomBarFont.getSeekBarProgress();
			Logger2.log("brightness", "system->manual: " + pos);
			mBrightnessSetting.setScreenBrightness(pos);
		}
	}

	// 设置粤语
	@Override
	public void onTTSCantoneseReadButton() {
		// Language and voice buttons act only on the TtsPlayer path.
		if (mIsXunfei)
			return;
		changeToCantonesePlaying();
	}

	// 设置普通话
	@Override
	public void onTTSChineseReadButton() {
		if (mIsXunfei)
			return;
		changeToChinesePlaying();
	}

	// 关闭tts视图
	@Override
	public void onTTSCloseButton() {
		if (mIsXunfei) {
			closeXunfeiTTSControlView();
		} else {
			closeTTSControlView();
		}
	}

	// 打开tts视图
	@Override
	public void onTTSControlButton() {
		// Opens the speech bar when TTS resources are present, logging the network type; otherwise
		// shows a downloading toast or the download dialog.
		if (!TtsResourceChecker.getInstance().needsDownload()) {
			NetworkUtils.NetType netType = NetworkUtils.getNetType(this);
			switch (netType) {
			case NET_2G:
				AnalyticsEvents.onEvent(this, "Mobile_TTS_Android", "2G网络环境"); // TTS调用[不需要下载插件]
				break;
			case NET_3G:
				AnalyticsEvents.onEvent(this, "Mobile_TTS_Android", "3G网络环境"); // TTS调用[不需要下载插件]
				break;
			case NET_4G:
				AnalyticsEvents.onEvent(this, "Mobile_TTS_Android", "4G网络环境"); // TTS调用[不需要下载插件]
				break;
			case NET_WIFI:
				AnalyticsEvents.onEvent(this, "Mobile_TTS_Android", "Wifi网络环境"); // TTS调用[不需要下载插件]
				break;
			case NET_NO:
				AnalyticsEvents.onEvent(this, "Mobile_TTS_Android", "无网络环境"); // TTS调用[不需要下载插件]
				break;
			case NET_UNKNOWN:
				AnalyticsEvents.onEvent(this, "Mobile_TTS_Android", "未知网络环境"); // TTS调用[不需要下载插件]
				break;
			default:
				break;
			}
			BackStatisticsManager.getInstance().sendStatistics("10", new BehaviorEvent());
			openTTSControlView();
		} else {
			if (DocinApplication.getInstance().isTTSPluginDownloading) {
				showToastInMainThread("语音插件正在下载中，请稍候...");
			} else {
				TtsResourceChecker.getInstance().showDownloadDialog(this);
			}
		}
	}

	// 点击了上一页按钮
	@Override
	public void onTTSLastPageButton() {
		// The flag makes onStart skip its page move once.
		isTTSTurnToLastPage = true;
		changeToLastPageTTS();
	}

	// 设置男声
	@Override
	public void onTTSManReadButton() {
		if (mIsXunfei)
			return;
		changeToManPlaying();
	}

	// 改变播放速度
	@Override
	public void onTTSReadSpeedSeekBarStop(SeekBar seekBar) {
		// Helper speed is 0.5 plus progress/100, so 50 gives 1.0, applied at the next sentence;
		// TtsPlayer speed is 8 plus progress.
		if (mIsXunfei) {
			mHasChanged = true;
			float speed = 0.5f + seekBar.getProgress() * 1.0f / 100;
			ReaderSettings.getInstance().setTtsAndroidSpeed(speed);
		} else {
			ReaderSettings.getInstance().setTtsSpeed(8 + seekBar.getProgress());
			ttsSettingChange();
		}
	}

	@Override
	public void onTTSSettingCloseButton() {
		closeTTSSettingView();
		setStatusBar(Color.BLACK);
	}

	@Override
	public void onTTSWomanReadButton() {
		if (mIsXunfei)
			return;
		changeToWomanPlaying();
	}

	@Override
	public void onThemeGreenButton() {
		// Green is theme 2 with night flag 0; white 0, paper 1, night 3 with flag 1.
		setCurrentTheme(2, 0);
		setWhiteModel();
	}

	// 黑色主题
	@Override
	public void onThemeNightButton() {
		setCurrentTheme(3, 1);
		setNightModel();
	}

	// 羊皮主题
	@Override
	public void onThemePaperButton() {
		setCurrentTheme(1, 0);
		setWhiteModel();
	}

	// 白色主题
	@Override
	public void onThemeWhiteButton() {
		setCurrentTheme(0, 0);
		setWhiteModel();
	}

	// 点击购买
	@Override
	public void onToBuyBookButton() {
		// 步长[自入口]
		StatsConfig.entry = StatsConfig.ReaderEntry.BR1;
		// Split books open the chapter sale popup, type 14 orders through BookOrderManager, pay
		// mode "6" goes to monthly download, and everything else to single purchase.
		if ("split".equalsIgnoreCase(extenString)) {
			AnalyticsEvents.onEvent(this, "L_Book_Detail_Orig", "书籍购买点击"); // 点击[点击购买按钮][原创书籍]
			AnalyticsEvents.onEvent(this, "Zhuan_YuanChuangShiDuZhongDingBuGouMaiDianJi", "转_原创试读中顶部购买点击");
			AnalyticsEvents.onEvent(this, "YCJ_Yuan_YuanChuang_Purchase_Click", "原-原创书购买点击"); // 点击[原-原创书购买点击][原创书籍]

			if (mStatisticBookInfo != null && mStatisticBookInfo.getCopyright_id().equals("51")) {
				AnalyticsEvents.onEvent(mContext, "转-中文在线原创书购买点击（包括试读中、目录中）", "转-中文在线原创书购买点击（包括试读中、目录中）");
			}
			popManager.showMultiPop();// 显示阅读器弹出的购买框
		} else if ("14".equals(bookType)) {
			// 第三方书籍的购买逻辑
			final LoadingDialog loadingDialog = new LoadingDialog(this, "正在加载...");
			loadingDialog.show();
			new BookOrderManager().prepareBookOrderWithText(this, mBook.encoding, mBook.title, mBook.coverUrl,
					new OrderListenerAdapter() {
						@Override
						public void onError(int errorCode, String errorMsg) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							// Codes 800415 and 2013 mean the book is gone; 90010 means already
							// bought, which unlocks it like a successful order.
							if (errorCode == 800415 || errorCode == 2013) { // 书不存在
								ToastUtil.show("购买失败，该书籍不存在");
							} else if (errorCode == 90010) {// 已购买
								ToastUtil.show("该书籍已购买");
								mBook.loaded = true;
								addMiguBookToShelf(mBook);
								docinReadView2.refreshCurrentPage();
							} else {
								ToastUtil.show("购买失败");
							}
						}

						@Override
						public void onMessage(String msg) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							// A message from the order marks the book loaded, adds it to the shelf
							// and redraws.
							mBook.loaded = true;
							addMiguBookToShelf(mBook);
							docinReadView2.refreshCurrentPage();
						}

						@Override
						public void onStart() {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							// The start callback is treated as a cancelled purchase.
							ToastUtil.show("取消购买");
						}

						@Override
						public void onFinish() {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
						}
					});
		} else {
			if (mCurrentBookInfo != null && "6".equals(mCurrentBookInfo.getPay_mode())) {// 点击月度下载Vip使用点击购买下载逻辑
				// 步长[自入口]
				StatsConfig.entry = StatsConfig.ReaderEntry.BR1;
				handlerMonthDownload();
				if ("FROM_MONTH_AREA".equals(VipConstants.vipAreaSource)) {
					AnalyticsEvents.onEvent(mContext, "Y_Month_Bookread", "播放器1包月购买");
					AnalyticsEvents.onEvent(mContext, "Zhuan_ShiDuDingBuBaoYueDianJiXiaZai", "转_试读顶部包月下载点击");
				}
			} else {
				AnalyticsEvents.onEvent(mContext, "Zhuan_ChuBanShiDuZhongDingBuGouMaiDianJi", "转_出版试读中顶部购买点击");
				if (mStatisticBookInfo != null && mStatisticBookInfo.getCopyright_id().equals("51")) {
					AnalyticsEvents.onEvent(mContext, "转-中文在线出版书购买点击（包括试读中）", "转-中文在线出版书购买点击（包括试读中）");
				}
				if (mCurrentBookInfo != null) {
					BehaviorEvent event = new BehaviorEvent();
					event.setBook_id(mCurrentBookInfo.getBook_id());
					event.setBook_type("1");
					BackStatisticsManager.getInstance().sendStatistics("23", event);
				}
				AnalyticsEvents.onEvent(mContext, "Zhuan_ChuBanGouMaiDianJi", "转_出版购买点击"); // 点击[出版购买点击][出版]
				handlerUserPurcharse();
			}
		}
	}

	/**
	 * 打开图片
	 */
	public void openImageFromBuffer(final byte[] bytes) {
		// Passes the bytes to the image viewer through ObjectCache.
		Intent i = new Intent(this, DocinImageViewer.class);
		ObjectCache.getInstance().putValue("DocinImageViewerBuffer", bytes);
		startActivity(i);
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	// 准备返回书架
	public void prepareToBackToShelf() {
		// Order matters: speech stops and progress is saved while mBook still exists.
		Logger2.log("book", "prepareToBackToShelf");
		if (mIsXunfei) {
			stopXunfeiTTS();
		} else {
			stopTTS();
		}
		hideTopAndBottomBars();
		saveLastReadLocation(); // 保存阅读记录
		docinReadView2.isTouchLocked = true;
		try {
			// The loader and cache are cleared before the book is closed.
			dataSourceImp.shutdownLoader();
			dataSourceImp.setDocument(null);
			dataSourceImp.setDataListener(null);
			docinReadView2.reloadCurrentPage();
			dataSourceImp.clearCache();
			// 将线程池关闭
			ExecutorService service = DocinApplication.getInstance().getExecutorService();
			// The shared executor is shut down and waited on for up to 30 seconds, so the save
			// queued above can finish.
			service.shutdown();
			service.awaitTermination(30, TimeUnit.SECONDS);
			TtsPlayer.getInstance().setOnTTSListener(null);
			TtsPlayer.getInstance().shutdown();
			// 取消消息的关注
			RxBus.get().unregister(this);
			// Each receiver is unregistered once and nulled so a second call skips it.
			if (batteryChangedReceiver != null) {
				unregisterReceiver(batteryChangedReceiver);
				batteryChangedReceiver = null;
			}
			if (docinBookReceiver != null) {
				docinBookReceiver.unregister();
				docinBookReceiver = null;
			}
			if (docinDownloadReceiver != null) {
				docinDownloadReceiver.unregister();
				docinDownloadReceiver = null;
			}
			if (mHeadphoneButtonReceiver != null) {
				mHeadphoneButtonReceiver.setListener(null);
				mHeadphoneButtonReceiver.unregisterMediaButton();
				mHeadphoneButtonReceiver = null;
			}
			if (pluginDownloadReceiver != null) {
				unregisterReceiver(pluginDownloadReceiver);
				pluginDownloadReceiver = null;
			}
			PluginInstallManager.getInstance().unregisterProgressReceiver(this);
			if (popManager != null) {
				popManager.release();
				popManager = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ReadRecordStore.getInstance().close();
		// closeBook runs last, after the record store is closed.
		closeBook();
	}

	/**
	 * Dispatches a tapped page element by its class.
	 */
	public void processAttachment(Attachment attachment, final int pageIndex, final float y) {
		if (attachment instanceof LinkAttachment) {
			final BookLocation location = ((LinkAttachment) attachment).getLocation();
			Logger2.logLocation(location);
			if (location != null) {
				jumpByLocation(location, false);
			}
		} else if (attachment instanceof ImageAttachment) {
			openImageFromUrl(((ImageAttachment) attachment).getUrl());
		} else if (attachment instanceof BuyAttachment) {
			// Buy elements tag the entry as BR2 before the purchase flow.
			StatsConfig.entry = StatsConfig.ReaderEntry.BR2;
			if (mStatisticBookInfo != null && mStatisticBookInfo.getCopyright_id().equals("51")) {
				AnalyticsEvents.onEvent(mContext,"转-中文在线出版书购买点击（包括试读中）","转-中文在线出版书购买点击（包括试读中）");
			}
			AnalyticsEvents.onEvent(mContext, "Zhuan_ChuBanShiDuZhongWeiYeGouMaiDianJi" ,"转_出版试读中尾页购买点击");
			
			if(mCurrentBookInfo != null ){
				BehaviorEvent behaviorEvent = new BehaviorEvent();
				behaviorEvent.setBook_id(mCurrentBookInfo.getBook_id());
				behaviorEvent.setBook_type("1");
				BackStatisticsManager.getInstance().sendStatistics("23",behaviorEvent);
			}
			AnalyticsEvents.onEvent(mContext, "Zhuan_ChuBanGouMaiDianJi" ,"转_出版购买点击");
			showBookInShop();
		} else if (attachment instanceof SplitBuyAttachment) {
			// Chapter buy elements open a single-chapter sale and arm the refresh handshake.
			StatsConfig.entry = StatsConfig.ReaderEntry.BR2;
			SplitBuyAttachment buy = (SplitBuyAttachment) attachment;
			ChapterInfo2 chapter = new ChapterInfo2();
			chapter.chapterId = buy.chapterId;
			chapter.title = buy.title;
			chapter.mode = 2;
			chapter.wordNumber = buy.wordNumber;
			if (mStatisticBookInfo != null && mStatisticBookInfo.getCopyright_id().equals("51")) {
				AnalyticsEvents.onEvent(mContext,"转-中文在线原创书购买点击（包括试读中、目录中）","转-中文在线原创书购买点击（包括试读中、目录中）");
			} 
			AnalyticsEvents.onEvent(mContext, "Zhuan_YuanChuangShiDuZhongWeiYeGouMaiDianJi" ,"转_原创试读中尾页购买点击");
			
			AnalyticsEvents.onEvent(mContext, "YCJ_Yuan_YuanChuang_Purchase_Click" ,"原-原创书购买点击");
			popManager.showSinglePop(chapter, new Runnable() {
				@Override
				public void run() {
					initRefreshAttrbute();
				}
			});
		} else if (attachment instanceof SplitDownloadAttachment) {
			mBook.loadChapterIfMissing(getCurrentPageIndex());
		} else if (attachment instanceof MiguBuyAttachment) {
			int index = ((MiguBuyAttachment) attachment).chapterIndex;
			mBook.openChapter(index, new Runnable() {
				@Override
				public void run() {
					initRefreshAttrbute();
				}
			});
		} else if (attachment instanceof MiguDownloadAttachment) {
			// Network type 0 means no connection.
			if (CloudSettings.getNetworkType(this) == 0) {
				ToastUtil.show("网络请求失败");
				return;
			}
			mBook.loadChapterIfMissing(getCurrentPageIndex());
		} else if (attachment instanceof MonthDownloadAttachment) {
			StatsConfig.entry = StatsConfig.ReaderEntry.BR2;
			handlerMonthDownload();
			if("FROM_MONTH_AREA".equals(VipConstants.vipAreaSource)) {
				AnalyticsEvents.onEvent(mContext, "Y_Month_Bookread" ,"播放器2包月购买");
				AnalyticsEvents.onEvent(mContext, "Zhuan_ShiDuWeiBuBaoYueXiaZaiDianji" ,"转_试读尾部包月下载点击");
			}
		} else if (attachment instanceof FastReadAttachment) {
			// Fast-read elements ask for reading permission.
			UserAccountManager userManager = new UserAccountManager(mContext);
			handlerOpenRead(userManager.syncUserInfo(), userManager.userAddress);

			if (mBook != null && mBook.isAutoPaging()) {
				AnalyticsEvents.onEvent(mContext, "Y_Open_Read" ,"试读页面中畅读点击");
			}
		}else if(attachment instanceof DiscountBuyAttachment){
			StatsConfig.entry = StatsConfig.ReaderEntry.BR2;
			handlerUserPurcharse();
		} else if(attachment instanceof LiteTimeBuyAttachment){
			StatsConfig.entry = StatsConfig.ReaderEntry.BR2;
			handlerUserPurcharse();
		}else if(attachment instanceof DigestAttachment) {
			// A digest with a visible note shows it at the tap.
			popClickListener.currentMark = mBook.getPageTurner().getNoteOf(((DigestAttachment) attachment).noteId);
			if(((DigestAttachment) attachment).showNote){
				NotePopup popup = new NotePopup(this, docinReadView2);
				popup.showAt(((DigestAttachment) attachment).x, ((DigestAttachment) attachment).y, (int)y, popClickListener.currentMark.noteText);
			}else{
				// Otherwise the menu is placed above or below the line by cb.isUp, using a 153 dp
				// popup height.
				int notePopHeight = TextFormatUtils.dpToPx(this, 153.0f);
				CBookInterfaceImp.getPointForShowMenuCallbackImp cb = new CBookInterfaceImp.getPointForShowMenuCallbackImp(pageIndex,notePopHeight,(int)y,popClickListener.currentMark);
				mBook.getBook().getPointForShowMenu(cb);
				dataConnection.showMenuAt(cb.isUp ? (cb.pointY - notePopHeight) : cb.pointY,popClickListener.currentMark.lineColor);
			}
		}
	}



	@Subscribe(
			tags = {
					@Tag("WIFI UPLOAD FONT")
			},
			thread = EventThread.MAIN_THREAD
	)
	public void refreshWifiFontView(Integer width) {
		// RxBus event from Wi-Fi upload refreshes the font list; the integer is ignored.
		if (moreFontWiFiView != null && !isFinishing()) {
			moreFontWiFiView.addWiFiFontDatas();
		}

	}

	/**
	 * Saves the current page start with its percent text on the executor.
	 */
	public void saveLastReadLocation() {
		if (mBook == null)
			return;
		// The shelf entry's source becomes "1" when BookDao shows it visible.
		if(mCurrentOpenBook != null && ("1".equals(BookDao.getInstance().getVisibility(accountID+"",mCurrentOpenBook.getDirName())))){
			mCurrentOpenBook.setSourceType("1");
		}

		// An unknown page saves nothing.
		final BookLocation location = mBook.getPageAt(getCurrentPageIndex());
		if (location == null) {
			return;
		}
		Logger2.logLocation(location);
		Logger2.debug("saveLastReadLocation" + location);
		DocinApplication.getInstance().getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				if (location != null) {
					Logger2.info("book", "location != null");
					ReadProgressEntity p = new ReadProgressEntity();
					// Same hundredths format as onStart: 4567 becomes 45.67%.
					String sdfF = new DecimalFormat("0.00").format(mBook.getProgressOf(location)/100f) + "%";
					p.buildReadInfo(location, sdfF);
					p.saveProgress(mContext,bookId);
					ReaderSettings.getInstance().updateBook(p.toMap());
				}
			}
		});
	}

	@Override
	public void speedDown() {
		// Shows the new auto-turn speed.
		docinReadView2.decreaseAutoTurnSpeed();
		int currentSpeed = docinReadView2.getAutoPageTurnSpeed();
		mBookButtonsView.BottomBarAutoTurn.setSpeed(currentSpeed);
	}

	@Override
	public void speedUp() {
		docinReadView2.increaseAutoTurnSpeed();
		int currentSpeed = docinReadView2.getAutoPageTurnSpeed();
		mBookButtonsView.BottomBarAutoTurn.setSpeed(currentSpeed);
	}

	/**
	 * Starts reading from a location on the selected engine; the queue is dropped first.
	 */
	public void startAllTTSFromLocation(BookLocation bookLocation) {
		mTTSPassages = null;

		if (mIsXunfei) {
			initTextToSpeechHelper(bookLocation);
		} else {
			// TtsPlayer needs its resources; otherwise a toast or the download dialog appears.
			if (!TtsResourceChecker.getInstance().needsDownload()) {
				startTTSFromLocation(bookLocation);
			}else if(DocinApplication.getInstance().isTTSPluginDownloading) {
				showToastInMainThread ("语音插件正在下载中，请稍候...");
			}else{
				TtsResourceChecker.getInstance().showDownloadDialog(this);
			}

		}
	}



	/**
	 * Ends the page statistic named by book type: the first name for "1", the second for "11" or
	 * "12", the third for "13", the last otherwise.
	 */
	public void statisticsPageEndBookByFormatAndType(String Format1,String Format2,String Format3,String Other){
		if("1".equals(bookType)){
			MobclickAgent.onPageEnd(Format1);
		}else if("11".equals(bookType)||"12".equals(bookType)){
			MobclickAgent.onPageEnd(Format2);
		}else if("13".equals(bookType)){
			MobclickAgent.onPageEnd(Format3);
		}else{
			MobclickAgent.onPageEnd(Other);
		}
	}
	public void statisticsPageStartBookByFormatAndType(String Format1,String Format2,String Format3,String Other){
		if("1".equals(bookType)){
			MobclickAgent.onPageStart(Format1);
		}else if("11".equals(bookType)||"12".equals(bookType)){
			MobclickAgent.onPageStart(Format2);
		}else if("13".equals(bookType)){
			MobclickAgent.onPageStart(Format3);
		}else{
			MobclickAgent.onPageStart(Other);
		}
	}


	/**
	 * Stops whichever engine is selected.
	 */
	public void stopAllTTS() { // 结束整个 TTS
		if (mIsXunfei) {
			stopXunfeiTTS();
		} else {
			stopTTS();
		}
	}




	@Override
	public void stopAutoTurn() {
		// Ends auto turning and refreshes the status strip, which auto turn mode 2 also shows.
		docinReadView2.setAutoPageTurn(false);
		initVerticalHintInfo();
		hideTopAndBottomBars();
	}

	/**
	 * Initialises the helper singleton with the start location.
	 */
	private void initTextToSpeechHelper(BookLocation bookLocation) {
		mTextToSpeechHelper = TextToSpeechHelper.getInstance();
		mTextToSpeechHelper.initTts(this,bookLocation);
	}

	private void hideCircleProgressBar() {
		mLlProgress.setVisibility(View.GONE);
	}



	/**
	 * Arms the purchase refresh handshake on the main thread; see isBuyNewChapter.
	 */
	private void initRefreshAttrbute() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				realchapterIndex = -1;
				isBuyNewChapter = true;
				isDocinBookReceiver = false;
				isDocinDownloadReceiver = false;
			}
		});
	}




	/**
	 * True for a non-null, non-empty list.
	 */
	private boolean isLocalFontListAvailable(ArrayList<HashMap<String, Object>> Data) {
		if (Data != null && !Data.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	private void openMoreFontWiFiView() {
		moreFontWiFiView.show(true);
	}

	/**
	 * Shows the speech bar with the page's progress, resets the sleep timer, stops TtsEngine,
	 * posts DOCUMENT TTS PLAY STOP, then starts reading from the current page with a new empty
	 * queue.
	 */
	private void openTTSControlView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBookButtonsView.BottomBarTTS.show(true);
				mBookButtonsView.BottomBarFont.hide(false);
				mBookButtonsView.BottomBar.hide(true);
				mBookButtonsView.BottomBarTurnPage.hide(false);

				DecimalFormat df = new DecimalFormat("0.00");
				Note pageInfo = mBook.getPageInfo(getCurrentPageIndex());
				if (pageInfo != null) {
					int progress = mBook.getProgressOf(pageInfo.startLocation);
					String sdfF = df.format(progress / 100.0f) + "%";
					mBookButtonsView.BottomBarTTS.setTvTTSReadedProgressText(sdfF);
					mBookButtonsView.BottomBarTTS.setSeekBarProgress(progress);
				}

				/* TTS定时 */
				isTiming = false;
				diff = 0;
				ReaderSettings.getInstance().setTtsCloseTime(-1L);
				mBookButtonsView.BottomBarTTS.setBtnTTSTimeSettingText("定时睡眠");
				TtsEngine.getInstance().stop();
				RxBus.get().post("DOCUMENT TTS PLAY STOP", 0);

				if (mTTSPassages != null) {
					mTTSPassages.clear();
				}
				mTTSPassages = new LinkedList<Record>();
				if (mIsXunfei) {
					initTextToSpeechHelper();
				} else {
					startTTSFromLocation(mBook.getPageAt(getCurrentPageIndex()));
				}
			}
		});

	}




	private void readProgressSeekBarStart(SeekBar seekbar) {
		LlBookreaderProgress.setVisibility(View.VISIBLE);
	}



	private void setCircleProgressBarProgress(int progress) {
		mTvProgress.setText(progress + "%");

	}

	private void showRestartDownload() {
		VerifyDialogs.DialogButtonListener listener = new VerifyDialogs.DialogButtonListener() {

			@Override
			public void onOKBtn(Dialog dialog) {
				dialog.dismiss();
				sendMail();
				backToShelf();
			}

			@Override
			public void onCancelBtn(Dialog dialog) {
				dialog.dismiss();
				backToShelf();

			}
		};
		VerifyDialogs.showOkCancelDialog(listener, this, "很抱歉,此书已损坏!",
				"此书的下载链接地址可能存在问题，建议您下载此书的其他格式或者在书城的其他书源(书浓网等)中搜索对应的书籍进行下载阅读！\n若问题仍存在，您可以给我们发送邮件或者加入QQ群：123456789，联系管理员帮您解决问题！",
				"发邮件", "取消");
	}

	
	/**
	 * Starts TtsPlayer on the main thread.
	 */
	private void startTTSFromLocation(final BookLocation mLocation) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					MobclickAgent.onEvent(MMBookReader.this, "Event_TTS", "start");
					TtsPlayer.getInstance().setOnTTSListener(mTTSListener);
					TtsPlayer.getInstance().init();
					mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.docin_brightness_stop_bg);

					// An empty queue is filled from the location; still empty closes the controls.
					if (mTTSPassages == null || mTTSPassages.size() == 0) {
						mTTSPassages = mBook.getTtsSentences(mLocation);
					}
					if (mTTSPassages == null || mTTSPassages.size() == 0) {
						closeTTSControlView();
						return;
					}
					mFakeViewForTTS.setVisibility(View.VISIBLE);
					// The controller gets the book and queue before the first sentence is spoken.
					if (mTTSListener instanceof TtsPlaybackController) {
						((TtsPlaybackController) mTTSListener).setBook(mBook);
						((TtsPlaybackController) mTTSListener).setQueue(mTTSPassages);
					}


					Record passage = mTTSPassages.getFirst();
					mTTSPassages.remove(passage);
					TtsPlayer.getInstance().speak(passage);

					// Focus, service and survey report follow the first speak call.
					am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					startTTSService();
					activeSurveyByTTS();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	/**
	 * Helper-path stop: releases the helper, resets the sentence counter, stops the service,
	 * releases focus, clears the pending jump and playing state and drops cached pages.
	 */
	private void stopXunfeiTTS() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mFakeViewForTTS.setVisibility(View.GONE);
					if (mTextToSpeechHelper != null)
						mTextToSpeechHelper.release();
					mTextToSpeechHelper = null;
					mRecordPageIndex = 0;
					MobclickAgent.onEvent(MMBookReader.this, "Event_TTS", "stop");
					mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.docin_brightness_play_bg);
					stopTTSService();
					am.abandonAudioFocus(afChangeListener);
					mTTSLocation = null;
					mBook.stopPlay();
					
					docinReadView2.clearPageCache();
					dataSourceImp.dispatchData(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void changeAutoTurnMode() {
		docinReadView2.toggleAutoTurnMode();
	}

	/**
	 * Always returns null.
	 */
	public Record findPassageByXY(float x, float y) {
		return null;
	}

	/**
	 * Page index as tracked by the read view; all page lookups go through it.
	 */
	public int getCurrentPageIndex() {
		return docinReadView2.getPageIndex();
	}

	/**
	 * RxBus callback on the main thread that starts helper-based reading at the given location.
	 */
	@Subscribe(
			tags = {
					@Tag("TTS_ANDROID_INIT_SUCCESS")
			},
			thread = EventThread.MAIN_THREAD
	)
	public void handleTtsAndroidInitSuccess(BookLocation location) {
		startXunfeiTTS(location);
	}

	public void handlerCollectError() {
		ToastUtil.show("下载失败，请检查网络设置");
	}

	/**
	 * Cancelling the loading dialog finishes the reader.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	public void onChangeChineseFontButton() {
		openMoreFontChangeView(true);
	}


	@Override
	public void onChangeEnglishFontButton() {
		openMoreFontChangeView(false);
	}

	@Override
	public void onClickRecommendFreefontHint() {
		VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
			@Override
			public void onCancelBtn(Dialog dialog) {
				dialog.dismiss();
				mBookButtonsView.BottomBar.setRlRecommendFreefontHintVisibility(false);
				PrefUtils.putStringPref(MMBookReader.this, "DocinReaderProfile", "ShowNextTime", "next_yes");
			}

			@Override
			public void onOKBtn(Dialog dialog) {
				dialog.dismiss();
				//自动下载字体
				showFontDownloadTaskRunningDialog();
				mBookButtonsView.BottomBar.setRlRecommendFreefontHintVisibility(false);
				PrefUtils.putStringPref(MMBookReader.this, "DocinReaderProfile", "ShowNever", "never_yes");
				autoDownloadFont();
			}
		}, this, "温馨提示", "在WiFi环境下自动下载字体",
				"自动下载", "以后再说");
	}

	@Override
	public void onClickWiFiFontButton() {
		openMoreFontWiFiView();
	}

	/**
	 * Cover turn is animation 0; simulate 1, slide 2, vertical 3.
	 */
	@Override
	public void onCoverTurnButton() {
		setTurnPageAnim(0, "覆盖");
	}

	@Override
	public void onDefaultFontStyleButton() {
		changeToDefaultFontStyle();
	}

	@Override
	public void onFamiliareFontStyleButton() {
		changeToFamiliareFontStyle();
	}

	@Override
	public void onFontChangeBackButton() {
		closeMoreFontChangeView();
	}

	@Override
	public void onFontMoreSettingButton() {
		openMoreFontSettingView();
	}

	@Override
	public void onFontSettingButton() {
		openFontControlView();
	}

	@Override
	public void onNightModeButton() {
		changeNightOrWhiteMode();
	}

	@Override
	public void onProgressBackButton() {
		backToLastReadLocation();
	}

	@Override
	public void onReadProgressSeekBarProgress(SeekBar seekBar, int progress) {
		readProgressSeekBarProgress(seekBar, progress);
	}
	@Override
	public void onReadProgressSeekBarStart(SeekBar bar) {
		readProgressSeekBarStart(bar);
	}
	@Override
	public void onReadProgressSeekBarStop(SeekBar bar) {
		readProgressSeekBarStop(bar);
	}
	@Override
	public void onSearchButton() {
		openSearchActivity();
	}
	@Override
	public void onShareButton() {
		shareBookByWX();
	}
	@Override
	public void onSimulateTurnButton() {
		setTurnPageAnim(1, "仿真");
	}
	@Override
	public void onSlideTurnButton() {
		setTurnPageAnim(2, "滑动");
	}
	@Override
	public void onTOCButton() {
		openTOC();
	}
	@Override
	public void onTTSAndroidReadButton() {
		changeToAndroidTtsPlaying();
	}
	@Override
	public void onTTSNextPageButton() {
		changeToNextPageTTS();
	}
	@Override
	public void onTTSPlayButton() {
		startOrPauseTTS();
	}
	@Override
	public void onTTSReadProgressSeekBarProgress(SeekBar seekBar, int progress) {
		readProgressSeekBarProgress(seekBar, progress);
	}
	@Override
	public void onTTSReadProgressSeekBarStart(SeekBar bar) {
		readProgressSeekBarStart(bar);
	}

	@Override
	public void onTTSReadProgressSeekBarStop(SeekBar bar) {
		readProgressSeekBarStop(bar);
	}
	@Override
	public void onTTSReadSpeedSeekBarProgress(SeekBar seekBar, int progress) {
	}
	@Override
	public void onTTSReadSpeedSeekBarStart(SeekBar seekBar) {
	}
	@Override
	public void onTTSSettingButton() {
		openTTSSettingView();
	}
	@Override
	public void onTTSTimeSettingButton() {
		setTTSRunningTime();
	}
	@Override
	public void onTTSZkyReadButton() {
		changeToZkyPlaying();
	}
	@Override
	public void onTraditionalFontStyleButton() {
		changeToTraditionalFontStyle();
	}
	@Override
	public void onTurnPageButton() {
		openTurnPageControlView();
	}
	@Override
	public void onVerticalTurnButton() {
		setTurnPageAnim(3, "垂直");
	}
	@Override
	public void onWiFiFontBackButton() {
		closeMoreFontWiFiView();
	}
	@Override
	public void onZoomInFontButton() {
		zoomInFontSize();
	}
	@Override
	public void onZoomOutFontButton() {
		zoomOutFontSize();
	}

	/**
	 * Page view events: brightness drag, pull-to-bookmark, menu show and hide, load start and end,
	 * and tapped elements.
	 */
	public class ReadViewListener implements PageEventListener {
		public ArrayList<Bookmark> bookMarkList;
		public boolean bookMarkAnimating = false;
		public float brightnessStart = 0;
		public int brightnessValue = 0;

		/**
		 * 竖向拖动时按 deltaY 调节屏幕亮度
		 */
		@Override
		public void onScrollChanged(boolean x, float deltaX, float deltaY) {
			// Vertical drag adjusts brightness from brightnessStart by a fifth of the drag,
			// clamped to 0..255: start 100 and deltaY -250 give 150.
			if(!x){
				brightnessValue = (int) (brightnessStart+-deltaY/5);
				if(brightnessValue>255){
					brightnessValue = 255;
				}else if(brightnessValue<0){
					brightnessValue = 0;
				}
				Logger2.info("brightness","onViewDoubleMove: "+brightnessValue);
				mBrightnessSetting.setScreenBrightness(brightnessValue);
			}
		}

		@Override
		public void onPageSelected(int pageIndex) {
			// While animating, repeated calls do nothing.
			if (bookMarkAnimating) {
				return;
			}
			// Once the argument exceeds the ribbon's height, add or delete text shows with an
			// arrow flip; bookMarkAnimating arms onPageChangeStart.
			if (pageIndex > mIvBookMarkState.getHeight()) {
				if (bookMarkList == null || bookMarkList.isEmpty()) {
					mTvBookMark.setText(R.string.hint_add_bookmark);
					Animation animation = new TranslateAnimation(0, 0, -mIvBookMarkState.getHeight(), 0);
					animation.setDuration(200);
					animation.setAnimationListener(new EmptyAnimationListener(){
						@Override
						public void onAnimationStart(Animation animation) {
							super.onAnimationStart(animation);
							mIvBookMarkState.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							mIvBookMarkState.clearAnimation();
						}
					});
					Animation rotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(200);
					rotateAnimation.setFillAfter(true);
					arrow.startAnimation(rotateAnimation);
					mIvBookMarkState.startAnimation(animation);
					bookMarkAnimating = true;
				}else {
					mTvBookMark.setText(R.string.hint_delete_bookmark);
					Animation animation = new AlphaAnimation(1.0f,0.0f);
					animation.setDuration(200);
					animation.setAnimationListener(new EmptyAnimationListener(){
						@Override
						public void onAnimationEnd(Animation animation) {
							mIvBookMarkState.setVisibility(View.INVISIBLE);
							mIvBookMarkState.clearAnimation();
						}
					});
					Animation rotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(200);
					rotateAnimation.setFillAfter(true);
					arrow.startAnimation(rotateAnimation);
					mIvBookMarkState.startAnimation(animation);
					bookMarkAnimating = true;
				}
			}
		}

		@Override
		public void onFlipStateChanged(boolean isOpen) {
			// Opening shows chapter info; closing stores the dragged brightness for the current
			// mode.
			if (isOpen) {
				if (mBook != null) {
					openReadInfoActivity();
				}
			} else {
				if(ReaderSettings.getInstance().isNightMode()){
					mDocinPluginSpUtil.setNightBrightnessProgress(brightnessValue);
				}else {
					mDocinPluginSpUtil.setDayBrightnessProgress(brightnessValue);
				}
			}
		}

		@Override
		public void onTouchEnd() {
			// A touch ending stops speech unless the last turn came from speech.
			if (!isAutoTurn) {
				stopAllTTS();
			} else {
				isAutoTurn = false;
			}
		}

		@Override
		public void onPageChangeStart(int fromPageIndex) {
			// Performs the armed bookmark add or delete when the argument passes the ribbon
			// height.
			if (!bookMarkAnimating) {
				return;
			}
			if (fromPageIndex > mIvBookMarkState.getHeight()) {
				if (bookMarkList == null || bookMarkList.isEmpty()) {
					addBookMark();
				} else {
					deleteBookMark(bookMarkList);
				}
			}
		}

		@Override
		public void onPageChangeEnd(int toPageIndex) {
			// Refreshes the status strip and auto-turn label after each turn.
			initVerticalHintInfo();
			mBookButtonsView.BottomBarAutoTurn.setAutoTurnModeText(toPageIndex);
		}

		@Override
		public void onMenuShow() {
			// Resets the pull hint and loads the page's bookmarks to pick its text.
			arrow.clearAnimation();
			mIvBookMarkState.clearAnimation();
			RlReadingBackIcon.setVisibility(View.VISIBLE);
			bookMarkAnimating = false;
			bookMarkList = mBook.getBookmarkHelper().getActiveBookmarks(getCurrentPageIndex());
			if (bookMarkList != null && !bookMarkList.isEmpty()) {
				mTvBookMark.setText(R.string.hint_bookmark);
			} else {
				mTvBookMark.setText(R.string.hint_pull_add_bookmark);
			}
		}

		@Override
		public void onMenuHide() {
			if (mBook==null) {
				return;
			}
			// Cached pages are dropped while TtsPlayer is busy.
			if ( TtsPlayer.getInstance().isBusy() ) {
				docinReadView2.clearPageCache();
			}
			if (mBook==null){
				return;
			}
			int curPageIndex = getCurrentPageIndex();
			BookLocation loc = mBook.getPageAt(curPageIndex);
			if( loc == null ) return;
			Logger2.debug(loc);
			if (mBook==null){
				return;
			}
			isAutoTurn = false;
			// Seek bars and label follow the page.
			final int percent = mBook.getProgressOf(loc);
			mBookButtonsView.BottomBar.setSeekBarProgress(percent);
			mBookButtonsView.BottomBarTTS.setSeekBarProgress(percent);
			String result = new DecimalFormat("0.00").format(percent / 100f) + "%";
			mBookButtonsView.BottomBarTTS.setTvTTSReadedProgressText(result);
		}

		@Override
		public void onNightModeChanged(boolean isNightMode) {
			// When called with false, manual brightness starts from the stored level of the
			// current mode.
			if (!isNightMode) {
				mDocinPluginSpUtil.setManualBrightness(true);
				if (ReaderSettings.getInstance().isNightMode()) {
					brightnessStart = 0+mDocinPluginSpUtil.getNightBrightnessProgress();
				}else {
					brightnessStart = 0+mDocinPluginSpUtil.getDayBrightnessProgress();
				}
			}
		}


		@Override
		public void onBookOpened() {
			// Types "2", "5", "12" and "11" offer a re-download unless already downloaded; others
			// offer a report mail.
			tagToDocBookEnableConvert("no");
				if ("2".equals(bookType)|| "5".equals(bookType)
						|| "12".equals(bookType) || "11".equals(bookType) ){
					if (mCurrentOpenBook != null && mCurrentOpenBook.isDownloaded()){
						showBookOpenFail();
					}else{
						showReDownload();
					}
				}else{
					showBookOpenFail();
				}
		}

		@Override
		public void onBookClosed() {
			// Hides the loading dialog and re-enables the seek bars disabled by jumpByLocation.
			tagToDocBookEnableConvert("yes");
			hideTransitionDialog();
			if (mBook == null){
				return;
			}
			mBookButtonsView.BottomBar.setSeekBarEnable(true);
			mBookButtonsView.BottomBarTTS.setSeekBarEnable(true);
			if(mBook.getBook() ==null){
				return;
			}
			setBookMarkButtonsState();
			// Continuous mode refreshes its strip for page 0.
			if(ReaderSettings.getInstance().isOfficeAnimation()){
				initVerticalHintInfo();
				setVerticalInfo(0);
			}
		}
		@Override
		public void onItemSelected(final Attachment attachment,final int currentPageIndex,
								   float y) {
			processAttachment(attachment,currentPageIndex,y);
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onLoadStart() {
			showTopAndBottomBars(false);
		}

		@Override
		public void onTouchStart() {
			setBookMarkButtonsState();
		}
		
		@Override
		public void onFontSizeChanged(int fontSize) {
			// The value is passed to setVerticalInfo as a page index.
			setVerticalInfo(fontSize);
		}

		@Override
		public void onSelectionCleared() {
			showTopAndBottomBars(false);
		}
	}

	/**
	 * Syncs digests and refreshes the page turner on the main thread if the book is still open.
	 */
	public void requestDigest() {
		manager.syncDigestAsync(bookId, bookDocumentID, new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mBook != null){
							mBook.getPageTurner().refresh();
						}
					}
				});
			}
		});
	}
	/**
	 * Syncs bookmarks, then reloads them and the button state.
	 */
	public void requestMarker() {
		manager.syncRecordAsync(bookId, bookDocumentID, new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mBook != null){
							mBook.getBookmarkHelper().reloadBookmarks();
							setBookMarkButtonsState();
						}
					}
				});
			}
		});
	}
	/**
	 * Fetches the remote reading record.
	 */
	public void requestRecord(boolean force) {
		manager.fetchRecord(force, bookId, bookDocumentID, new DigestSyncManager.RecordCallback() {

			@Override
			public void onRecord(final ReadProgress rp, final String path) {
				// The dialog is offered only when the record points outside the current page.
				boolean shouldShowDialog;
				if (rp != null && mBook != null) {
					shouldShowDialog = !mBook.isLocationInPageIndex(getCurrentPageIndex(),rp.location);
				} else {
					shouldShowDialog = false;
				}
				if (mBook != null && path != null && shouldShowDialog) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								showSynchronizeDialog(rp, path);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				}
			}
		});
	}
	/**
	 * Goes straight to the purchase flow.
	 */
	public void showBookInShop() {
		handlerUserPurcharse();
	}

	/**
	 * Only OK stops the hint from showing again.
	 */
	public void showOpenDocumentHintDialog() {

		VerifyDialogs
				.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {

					@Override
					public void onOKBtn(Dialog dialog) {
						dialog.dismiss();
						setDidHint();
					}

					@Override
					public void onCancelBtn(Dialog dialog) {
						dialog.dismiss();
					}
				}, this, "温馨提示",
						"该文档已由云阅转码，优化阅读。如需查看原版，请点击菜单栏上方的“导出到”按钮！",
						"我已了解", "下次提示");

	}

	/**
	 * Shows a toast from any thread.
	 */
	public void showToastInMainThread(final String message) {
		AppContext.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				ToastUtil.show(message);
			}
		});
	}
}
