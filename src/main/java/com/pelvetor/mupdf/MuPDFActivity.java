/*
 * Shows a document in a MuPDF-backed reader: either a local PDF or page data opened in "flash"
 * mode. Around the reader it builds menus, bookmarks, highlights, search and the purchase and
 * trial flows for store books. onCreate takes the book from BookShelfHelper.lastBookInfo and then
 * either resolves flash data or calls showReadUI. showReadUI downloads a missing file first;
 * handlerOpenPdfBook then builds the static MuPDFCore, and createUI puts the page view and the
 * menu overlay on screen. The core, the alert builder and the two highlight bitmaps are static, so
 * other classes can reach them, and onDestroy releases them. Network callbacks post back to the UI
 * thread before they touch views, and purchase results reach the activity as PurcharseHandler
 * messages.
 */
package com.pelvetor.mupdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelvetor.bookreader.readview.SelectionPopup;
import com.pelvetor.bookshop.charge.BuymonthDialog;
import com.pelvetor.bookshop.charge.ui.MonthProductsActivity;
import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.bookshop.view.BookShareDialog;
import com.pelvetor.bookshop.view.DocumentRewardDialog;
import com.pelvetor.bookshop.view.NormalProgressDialog3;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docincore.Docincore;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.BottomTabLayout;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.documentplay.DocumentPlayPanel;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;
import com.pelvetor.newshelf.ui.VoicePlayingIcon;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.dialog.DocinIOSAlertDialog;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.pelvetor.reader.base.widget.IndicatorView;
import com.pelvetor.reader.base.widget.PageGridView;
import com.pelvetor.uploader.UploaderActivity;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.umeng.analytics.MobclickAgent;

import app.account.BookShelfService;
import app.account.UserAccountManager;
import api.ApiClient;
import app.bookstore.api.ApiRequest;
import app.bookstore.api.ApiRequest.ErrorCode2;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.reader2.ScreenBrightness;
import app.cache.BookShelfHelper;
import app.cache.WpsHelper;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.common.util.TextFormatUtils;
import app.cover.CacheFiles;
import app.digest.DigestSyncManager;
import app.document.DocumentInfo;
import app.download3.BookDownloader;
import executor.BackgroundExecutor;
import app.gesture2.ReaderSettings;
import app.builder.HttpHeaders;
import app.model3.AccountInfo;
import app.model3.BookDetail;
import app.model3.BookInfo;
import app.model3.DocumentDetail;
import app.model3.MonthlyProduct;
import app.model3.PlusPrivilegeItem;
import app.model3.PurchasedDocument;
import app.model3.UserProfile;
import network.NetworkStatus;
import app.notepopup.NotePopup;
import app.plugin.PluginFileUtils;
import app.prefs.SharedPrefs;
import app.reader.data.BookLocation;
import app.reader.data.Bookmark;
import app.reader.data.NoteSyncRequest;
import app.request.ResultCallback;
import app.share.WeChatShare;
import download2.DownloadListener;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.stats.BehaviorEvent;
import app.storage.BookDao;
import app.util.AppUtils;
import app.util.ReaderPrefs;
import app.util.UserPrefs;
import app.util.VerifyDialogs;
import app.tts2.TtsEngine;
import util.AppContext;
import util.Logger2;
import util.ToastUtil;
import app.vip.VipConstants;
import app.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MuPDFActivity extends DocinActivity implements DialogInterface.OnCancelListener, View.OnClickListener {
	
	/** The core rendering instance */
    private static MuPDFCore core;
    /**
     * Static copy of mAlertBuilder, handed out by getAlertBuilder. showReadUI sets it and
     * onDestroy sets it back to null, so it is null whenever no reader is set up.
     */
    private static AlertDialog.Builder gAlertBuilder;
    private String    mFileName;
    /**
     * Null before createUI runs and again after destroyDocView. Many handlers dereference it
     * directly, so they must only be reachable once the reader UI exists.
     */
    public MuPDFReaderView mDocView;
  
    /**
     * The menu overlay inflated by makeButtonsView and stacked on top of mDocView in createUI.
     * Every menu view field below is found inside it.
     */
    private View mButtonsView;
    private EditText    mPasswordView;
    /**
     * Bottom-bar buttons. onClick tells them apart by reference, so each must be the view that
     * makeButtonsView found in the current overlay.
     */
    private LinearLayout thumbBtn,progressBtn,moreBtn;
    private LinearLayout bookmarkBtn;
    private ImageView ivBookmarkBtn;
    private LinearLayout changeOrientationBtn;
    private ImageView ivChangeOrientation;
    private TextView tvChangeOrientation;
    private ImageView ivProgressBtn;
    private LinearLayout bottomNormalMenu;
    private RelativeLayout bottomBrightMenu;
    private LinearLayout bottomMoreMenu;
    private RelativeLayout bottomProgressMenu;
    private IndicatorView indicatorView;
    private FrameLayout bottomMenu,topFitMenu;
    private LinearLayout bottomFitMenu;
    private PageGridView<PlusPrivilegeItem> pageGridView;
    /**
     * Starts as "-1" and is replaced by the account's userScore the first time getCurrentUserID
     * finds a signed-in user. After that the value is cached and reused.
     */
    private String userID = "-1";
    /**
     * Static, and rewritten on every getCurrentUserUid call: the signed-in account's userAddress,
     * or "-1" when no one is signed in.
     */
    private static String userUid = "-1";
    /**
     * Kept so that the two purchase prompts can check isShowing and avoid stacking a second copy
     * of the same dialog when the last page is reached again.
     */
    private Dialog twoBtnPdfLiteBookDialog = null;
    private Dialog oneBtnPdfLiteBookDialog = null;
    
    /** Menu buttons */
    private LinearLayout topMenu;

    private RelativeLayout topNormalMenu;
    private RelativeLayout topSearchMenu;
    
    private Context mContext;
    
    private ScreenBrightness mBrightnessSetting;
    private ReaderPrefs mDocinPluginSpUtil;
    
    private ImageView mSearchBack;
    private ImageView mSearchFwd;
    private ImageView ivBackShelfBtn;
    
	private ImageView mSearchCancel;
    public EditText     mSearchText;
    
    private SearchTask       mSearchTask;

    /**
     * Flipped on each press of the progress back button. It only chooses which of the two icons
     * the button shows.
     */
    public boolean backstate=false;
    /** The back image of progress */
    private ImageView pdf_progressback;
    /** The views of progress*/
    private SeekBar  mPageSlider;
    /**
     * Slider steps per page, computed in createUI from the page count. Slider progress is divided
     * by it, with rounding, to get a page index.
     */
    private int      mPageSliderRes;
    private RelativeLayout mTtsContainer;
    private ImageView mTtsStaticIcon;
    private VoicePlayingIcon mTtsDynamicIcon;
    private RelativeLayout readerNavBar;
    
    /** The views of the page number progress*/
    private TextView  mPageNumberView;
    /**
     * Exists only in the wait layout built by showWaitUI; pressing it reopens the activity in
     * normal, non-flash mode.
     */
    private TextView  tvPdfOpen;
    
    /**
     * Request code for ThumbActivity. A result code of 0 or more is used as the page index to jump
     * to.
     */
    private final int OUTLINE_REQUEST = 0;
    
    /**
     * True between onPause and onResume. onConfigurationChanged ignores changes while it is set,
     * and onResume uses it to decide whether to refresh.
     */
    private boolean isBackground;
    
    /**
     * Page count of flash data. It comes from the book or the server's document details and is
     * passed to core.setNumPages in openFile.
     */
    private int pageSize;

    private RelativeLayout pdfGuideExport;
    
    /**
     * Request code for the login screen started by handlerPdfOpenRead. onActivityResult rechecks
     * the account when it comes back.
     */
    private final int OPEN_READ_LOGIN_REQUEST_CODE = 2;
    
    /**
     * Read from the "IsFlashOpen" intent extra. It selects the flash path in onCreate, openFile,
     * the brightness menu and the outline handling.
     */
    private boolean isFlashOpen;
    
    /**
     * Starts as the book's directory name. In flash mode it is replaced by the server's
     * document_id, and realDocumentId and documentSid are filled from the same response.
     */
    private String bookDocumentID;
    private String realDocumentId;
    private String documentSid;
    
    //定义TopBar模式
    public enum TopBarMode {Main, Search, Annot, Delete, More, Accept}
    /**
     * Starts false and is only updated by onConfigurationChanged. createUI, makeButtonsView and
     * checkHasNotchInScreen read it to lay out landscape reading.
     */
    private boolean isLandscapeOrientation;
    
    /**
     * Computed in makeButtonsView from the book's status and type. setPageGridViewData reads these
     * flags to decide which entries the "more" grid holds.
     */
    private boolean showExport = false;
    private boolean showReward = false;
    private boolean showReport = false;
    
    /**
     * Only Main and Search are assigned here: searchModeOn and searchModeOff switch between them,
     * and the menu toggles check it.
     */
    private TopBarMode mTopBarMode = TopBarMode.Main;
    /**
     * True while the top and bottom bars are on screen. showButtons and hideButtons flip it, and
     * taps on the page toggle between the two.
     */
    private boolean mButtonsVisible;

	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it from
	 * network callbacks run on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private NormalProgressDialog3 mNormalProgressDialog3;
	/**
	 * Downloaders for trial publications (type "11") and for fast-read books (status 3). The
	 * fast-read one is set back to null once its download finishes.
	 */
	private BookDownloader mPubBookDownloadRequest;
	private BookDownloader mFastReadBookDownloadRequest;
	
	/**
	 * Set once the wait layout replaces the reader. Back handling, location saving, configuration
	 * changes and onDestroy's sync step all stop early while it is true.
	 */
	private boolean isWaiting;
	
    private AlertDialog.Builder mAlertBuilder;
    private AlertDialog mAlertDialog;
    private AsyncTask<Void, Void, MuPDFAlert> mAlertTask;
    /**
     * Guards the alert loop. destroyAlertWaiter clears it so that a reply or cancel arriving later
     * does not restart the waiter.
     */
    private boolean mAlertsActive= false;
    
    private FlashReadInfoManager mFlashReadInfoManager;
	
	/**
	 * -1 means the shelf id is not known yet. openFile resolves it by path or adds the file as a
	 * local book; bookmark and highlight sync skip any value of 0 or less.
	 */
	public long bookId = -1;
	
	/**
	 * Local file the core opens. It is replaced by the flash data path or by a download target
	 * before handlerOpenPdfBook runs.
	 */
	private String path;
	
	private BookInfo mCurrentBookInfo;
	/**
	 * Copied from BookInfo. lite_smoothPermit is compared with 3 (set when the book has a
	 * fast-read flag of 3 or the read permission has expired). The two prices are stored as the
	 * store price times 100, truncated.
	 */
	private int lite_smoothPermit, lite_payMode, lite_monthUser, book_special_price, book_orginal_price;
	/**
	 * Loaded lazily by getBookMarks, edited in place by onClickBookmarkBtn, and reloaded after
	 * ThumbActivity or login returns.
	 */
	private List<Bookmark> mBookMarks;
	private LoadingDialog loadingDialog;
	private AccountInfo purcharseResponse;
	private BookStoreApi mBSNetWorker;
	private BookMetaInfo mCurrentOpenBook;
	/**
	 * Lowercase extension such as "pdf". It picks the analytics page name and whether the wait
	 * screen shows the "open" button.
	 */
	private String bookFormat = "";
    /**
     * Shelf type code. "11" marks trial publications, which have their own download, purchase and
     * add-to-shelf flows.
     */
    private String bookType = "1";
    /**
     * Passed to setResult in finish. It stays 0 unless a download or a missing file sets it to -1.
     */
    private int resCode = 0;
     
	private DocumentPlayPanel mDocumentPlayPanel;
	/**
	 * Set by getComposeInfo. Its reflowModeCache decides whether text-to-speech playback can start
	 * for this document.
	 */
	private DocumentInfo mCurrentComposeInfo;
	private SharedPrefs mSpDao;
	
	public PopWindowListener.PluginDownloadReceiver pluginDownloadReceiver;
	private PopWindowListener popWindowListener;
	private SelectionPopup mPopWindow;
	/**
	 * Static so page views can draw the highlight and note icons. They are decoded in showReadUI
	 * and recycled in onDestroy.
	 */
	public static Bitmap sMarkBm;
	public static Bitmap sNoteIconBm;

	/**
	 * Created in showReadUI. Purchase and collect callbacks send numbered messages through it so
	 * the results are handled on the main looper.
	 */
	private PurcharseHandler mPurcharseHandler;
	/**
	 * Server document details fetched by getDocumentInfo or the flash path. The uploader entry in
	 * the menu and onClickUploader depend on it.
	 */
	private DocumentDetail mCurrDocument;

	/**
	 * Loaded in makeButtonsView. showButtons, hideButtons and the search-mode switches start them
	 * on the top and bottom bars.
	 */
	private Animation menuTopInAnim;
	private Animation menuTopOutAnim;
	private Animation menuBottomInAnim;
	private Animation menuBottomOutAnim;

	@Override
	public void onCreate(Bundle icicle) {
		// The activity registers with the application's activity list here;
		// backToShelfNoCareFromWhereEnter later clears that list.
		super.onCreate(icicle);
		DocinApplication.getInstance().addActivity(this);
		// Registered so updatePlayDocumentUI receives text-to-speech stop events. onDestroy
		// unregisters it.
		RxBus.get().register(this);
		bookId = -1;
		
		mContext = this;
		mBSNetWorker = BookStoreApi.getInstance();
		// The book to open is handed over through the static lastBookInfo rather than intent
		// extras, and onDestroy clears it. When it is null, the later steps finish the activity.
		mCurrentOpenBook = BookShelfHelper.lastBookInfo;
		if (mCurrentOpenBook != null) {
			bookId = mCurrentOpenBook.getBookId();
			bookDocumentID = mCurrentOpenBook.getDirName();
			bookFormat = mCurrentOpenBook.getFileExtension();
			mFileName = mCurrentOpenBook.stripNameExtension();
			bookType = mCurrentOpenBook.getBookType();
			path = mCurrentOpenBook.resolveLocalPath();
		}
	
		// Asynchronous fetch of server document details, needed for the uploader entry. It runs in
		// parallel with opening the file.
		getDocumentInfo();
		
		// Flash mode opens pre-rendered page data if it is available and falls back to a wait
		// screen. Otherwise the regular read path starts at once.
		isFlashOpen = getIntent().getBooleanExtra("IsFlashOpen", false);
    	if (isFlashOpen) {
    		openDocumentByFlash(mCurrentOpenBook);
    	} else {
    		showReadUI();
    	}
    	
    	// An intent that asks for export opens the export flow right away, on top of the reader
    	// being built.
    	if (getIntent().getBooleanExtra("IsAutoShowExport", false)) {
    		onClickExportBtn();
    	}
	}
	
	/**
	 * Opens flash data in three ways. If the data is already local, it reads at once. If the book
	 * has no document id, it shows wait step 0. Otherwise it asks the server for details and reads
	 * only if the server returns a sid and the book now reports flash data as enabled; every other
	 * outcome, including a network error, shows wait step 1.
	 */
	private void openDocumentByFlash(final BookMetaInfo bid) {
		if (bid == null) {
			finish();
			return;
		}
        if (bid.isFlashOpenEnabled()) {
        	path = bid.getFlashDataPath();
        	pageSize = bid.flashPages;
        	showReadUI();
        	return;
        }
        
        final String docId = bid.getDirName();
        if (TextUtils.isEmpty(docId)) {
        	// Step 0 puts the wait screen's progress at 30 out of 100.
        	showWaitUI(0);
    		return;
        }
        showProgressDialog("正在加载...");
        mBSNetWorker.getDocumentInfo(new Callback2.ItemCallback() {
			@Override
			public void onFinish(final DocumentDetail document) {
				
				// The details callback may arrive off the main thread, so the dialog and layout
				// work is posted to the UI thread.
				AppContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if (TextUtils.isEmpty(document.sid)) {
							showWaitUI(1);
							return;
						}
						if (bid.isFlashOpenEnabled()) {
							mCurrDocument = document; // 赋值真正的doc_id

							path = bid.getFlashDataPath();
							// Flash data gets its page count from the server's page field, not
							// from the book record.
							pageSize = Integer.parseInt(mCurrDocument.page);
							bookDocumentID = mCurrDocument.document_id;
							realDocumentId = mCurrDocument.real_document_id;
							documentSid = mCurrDocument.sid;
							showReadUI();
							return;
						}
						showWaitUI(1);
					}
				});
			}

			@Override
			public void onError(String exception) {
				AppContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						showWaitUI(1);
					}
				});
			}

		}, docId, 1);
	}

	/**
	 * Swaps the whole content view for the wait layout. isWaiting makes later lifecycle code skip
	 * reader-only work, since mDocView and the menus never exist in this state.
	 */
	private void showWaitUI(int step) {
		isWaiting = true;
		setContentView(R.layout.layout_flash_wait_doc);
		ivBackShelfBtn = (ImageView) findViewById(R.id.iv_back_shelf_btn);
        ivBackShelfBtn.setOnClickListener(this);
        
        final TextView tvTitle = (TextView) findViewById(R.id.tv_pdf_title);
        tvTitle.setText(mCurrentOpenBook.stripNameExtension());

        final ProgressBar pb = (ProgressBar) findViewById(R.id.circleProgress);
        pb.setMax(100);
        pb.setProgress(30);
        // Step 1 moves the bar to 60, so the two values give a rough two-stage progress display.
        if (step == 1) {
        	pb.setProgress(60);
        }
        
        final LinearLayout wait_pdf_parent = (LinearLayout) findViewById(R.id.wait_pdf_parent);
        // The button that reopens the file in the normal reader is shown only for PDFs.
        wait_pdf_parent.setVisibility(TextUtils.equals("pdf", bookFormat) ? View.VISIBLE : View.GONE);
        
        tvPdfOpen = (TextView) findViewById(R.id.tv_pdf_open);
        tvPdfOpen.setOnClickListener(this);
	}

	/**
	 * Fetches reflow information for text-to-speech. It keeps the server's document_id as
	 * realDocumentId and puts the local id back into document_id, so playback uses the shelf's id.
	 * The title is replaced with the local file name.
	 */
	private void getComposeInfo() {
		mBSNetWorker.getComposeDocInfo(new Callback2.SingleResultCallback() {
			@Override
			public void onFinish(DocumentInfo result) {
				mCurrentComposeInfo = result;
				mCurrentComposeInfo.title = mFileName;
				mCurrentComposeInfo.realDocumentId = result.document_id;// 服务器返回的document_id
				mCurrentComposeInfo.document_id = bookDocumentID; // 传入的document_id
				
				AppContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// mTtsStaticIcon comes from makeButtonsView, which createUI calls before
						// this request is sent, so the view exists by the time the response is
						// posted here.
						if (!checkDocumentCanPlay()) { // 直接置灰
							mTtsStaticIcon.setAlpha(0.4f);
						}
					}
				});
			}
			@Override
			public void onError(String result) {
				AppContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}, bookDocumentID);
	}


    /**
     * 通过mCurrentComposeInfo判断它是Html还是Text
     */
    private boolean checkDocumentCanPlay() {
    	// Until getComposeInfo's response arrives, this returns false, so pressing the speaker
    	// icon early opens no player.
    	if (mCurrentComposeInfo == null || mCurrentComposeInfo.reflowModeCache == null) {
    		return false;
    	}
    	return mCurrentComposeInfo.reflowModeCache.contains("html") || mCurrentComposeInfo.reflowModeCache.contains("text");
	}

	/**
     * 跳转到阅读界面
     */
    private void showReadUI(){
		// Analytics are recorded before the null check, so the event is logged even when the
		// activity closes straight away.
		AnalyticsEvents.onEvent(AppContext.getContext(), "Y_Flash_Read_Load", "于-下载后播放器-载入-预览页不算");
		// 付款后的handler
		mPurcharseHandler = new PurcharseHandler(MuPDFActivity.this);
		if (mCurrentOpenBook == null) {
			finish();
			return;
		}

		// Both the instance builder and the static copy point to one builder tied to this
		// activity. Every alert created later comes from it.
		gAlertBuilder = mAlertBuilder = new AlertDialog.Builder(this);

        // 注册插件下载完成的广播
		pluginDownloadReceiver = new PopWindowListener.PluginDownloadReceiver(this, isFlashOpen);
		// Receives plugin download completion broadcasts. onDestroy unregisters it, after the
		// isWaiting check.
		pluginDownloadReceiver.registerReceiver();
		
		// Cleared on each fresh open. onConfigurationChanged sets it to true before rebuilding,
		// which lets other code tell a rotation rebuild from a first open.
		NetworkStatus.configChanging = false;
		
    	mFlashReadInfoManager = new FlashReadInfoManager();
    	
    	// The bitmaps are decoded again each time this method runs, replacing the static
    	// references.
    	sMarkBm = BitmapFactory.decodeResource(AppContext.getResources(), R.drawable.read__highlight_icon);
		sNoteIconBm = BitmapFactory.decodeResource(AppContext.getResources(), R.drawable.read__note_icon);
		
        if (mCurrentOpenBook == null) {
            finish();
            return;
        }
        String tempPath = mCurrentOpenBook.resolveLocalPath();
        // Trial publications must live in the user download folder. Any other path is rebuilt as
        // userDownloadDir/bookId, for example ".../USERDOWNLOAD-dir/1234" for book id 1234. A
        // missing file starts a download, and the download's onFinish continues the opening.
        if ("11".equals(mCurrentOpenBook.getBookType())) {
            if (TextUtils.isEmpty(tempPath) || !tempPath.contains("USERDOWNLOAD")) {
                tempPath = CloudSettings.userDownloadDir + "/" + mCurrentOpenBook.getBookId();
            }
            File file = new File(tempPath);
            if (!file.isFile() || !file.exists()) {
                getPdfPubLiteBook(mCurrentOpenBook.getPassword(), tempPath);
                return;
            }
        }
        // Fast-read books (status 3) follow the same path rule but download through their web id.
        // After the file arrives, markers and highlights are also synced.
        if (3 == mCurrentOpenBook.getStatus()) {
            if (TextUtils.isEmpty(tempPath) || !tempPath.contains("USERDOWNLOAD")) {
                tempPath = CloudSettings.userDownloadDir + "/" + mCurrentOpenBook.getBookId();
            }
            File file = new File(tempPath);
            if (!file.isFile() || !file.exists()) {
                getPdfFastReadBook(mCurrentOpenBook.getBookWebId(), tempPath);
                return;
            }
        }
		
		// The document opens before marker and highlight sync starts, because both callbacks
		// refresh mDocView, which only exists after createUI.
		handlerOpenPdfBook();
        requestMarker(false);
        getServerDigest(bookId, bookDocumentID);
        // Flash 需读取目录
        handleFlashOutline();
	}
    
    /**
     * Loads the outline for flash documents, which have no embedded outline. It tries the cached
     * "pdf2outline_<id>" file first and requests the server only when the cache is missing, cannot
     * be parsed, or holds no items.
     */
    private void handleFlashOutline() {
    	if (mCurrentOpenBook == null || !isFlashOpen || TextUtils.isEmpty(bookDocumentID)) {
    		return;
    	}
    	final String localOutlineFileName = "pdf2outline_" + bookDocumentID;
    	final String dataJson = mCurrentOpenBook.readCacheFile(localOutlineFileName);
    	if (!TextUtils.isEmpty(dataJson)) {
    		OutlineDTO finalDTO = null;
    		try {
				// A broken cache file is logged and treated like a missing one, so the code goes
				// on to the remote request.
				finalDTO = new Gson().fromJson(dataJson, OutlineDTO.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		if (finalDTO != null) {
    			OutlineItem[] items = finalDTO.getOutline();
        		if (items != null && items.length > 0) {
        			OutlineData.get().items = items;
        			return;
        		}
    		}
    		// 继续后续远程数据获取
    	}
    	
    	// The document id goes in a request header rather than the query string.
    	HttpHeaders headers = new HttpHeaders();
    	headers.add("id", bookDocumentID);
    	ApiClient.getInstance().get("https://pages.example/api/pdf2outline", headers, null,
    			new ResultCallback() {
    		@Override
    		public void onSuccess(Object response) {
    			// Only a JSON object response is parsed. The cache file is written only when at
    			// least one outline item comes back, so an empty reply never replaces a good
    			// cache.
    			if (response instanceof JSONObject) {
    				String data = response.toString();
    				OutlineDTO finalDTO = new Gson().fromJson(data, OutlineDTO.class);
    				if (finalDTO != null) {
        				OutlineItem[] items = finalDTO.getOutline();
        				if (items != null && items.length > 0) {
        					OutlineData.get().items = items;
        					mCurrentOpenBook.writeCacheFile(localOutlineFileName, data);
        				}
        			}
    			}
    		}
    		@Override
    		public void onFailure(Object response) {
    		}
        });
    }
    
    /**
     * Downloads a fast-read book into stringpath behind a cancelable progress dialog. It must be
     * called from the UI thread because it shows that dialog.
     */
    private void getPdfFastReadBook(final String bid, final String stringpath) {
		path = stringpath;
    	showCircleProgressBar();
    	mFastReadBookDownloadRequest = new BookDownloader();
    	mFastReadBookDownloadRequest.cancelled = false;
    	mFastReadBookDownloadRequest.setPath(stringpath);
		mFastReadBookDownloadRequest.setListener(new BookDownloader.DownloadListener() {
			// Remembers the last whole percent posted. For example, progress 0.451 and then 0.459
			// both truncate to 45, so only the first posts a UI update.
			private int lastProgress = 0;
			
			@Override
			public void onError(final ErrorCode2 errorType) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideCircleProgressBar();
						resCode = -1;
						// A failed download may leave a partial file behind, and it is deleted so
						// the next open starts a fresh download.
						File tempFile = new File(stringpath);
						if (tempFile.isFile() && tempFile.exists()) {
							PluginFileUtils.deleteFolderQuietly(tempFile);
						}
						// The error code is mapped to a message: user cancel, user name error,
						// download limit reached, file not found, or a generic network message for
						// anything else.
						ToastUtil.showShort(errorType == ErrorCode2.UserCancel ? "用户取消下载"
								: errorType == ErrorCode2.UserNameError ? "用户名错误"
								: errorType == ErrorCode2.DownloadMax ? "下载超限"
								: errorType == ErrorCode2.FileNotExist ? "文件不存在"
								: "下载失败，请检查网络设置");
						finish();
					}
				});
			}
			
			@Override
			public void onProgress(double progress) {
				final int newProgress = (int) (progress * 100);
				if (newProgress != lastProgress) {
					lastProgress = newProgress;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setCircleProgressBarProgress(newProgress);
						}
					});
				}
			}
			
			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The request reference is cleared once the download ends successfully.
						mFastReadBookDownloadRequest = null;
						hideCircleProgressBar();
						// 如果文件不存在的时候
						File file = new File(stringpath);
						Logger2.check(file.isFile() && file.exists());
						// The file is checked again after onFinish, because the downloader can
						// finish without leaving a file. In that case the reader closes with
						// result -1.
						if (file.isFile() && file.exists()) {
							handlerOpenPdfBook();
							requestMarker(false);
							getServerDigest(bookId, bookDocumentID);
						} else {
							resCode = -1;
							ToastUtil.showShort("文件不存在，是否已经被移动或被用户删除");
							finish();
						}
					}
				});
			}
		});
    	mFastReadBookDownloadRequest.setUrl(bid);
    	mFastReadBookDownloadRequest.start();
    }
    
    /**
     * Downloads a trial publication. Here bookID is the store book id used as the download url
     * key. On success only handlerOpenPdfBook runs; markers and highlights are not requested on
     * this path.
     */
    private void getPdfPubLiteBook(final String bookID, final String stringpath2)
    {
    	path = stringpath2;
    	showCircleProgressBar();
    	mPubBookDownloadRequest = new BookDownloader();
    	mPubBookDownloadRequest.cancelled = false;
		mPubBookDownloadRequest.setUrl(bookID);
		mPubBookDownloadRequest.setPath(stringpath2);
		mPubBookDownloadRequest.setListener(new BookDownloader.DownloadListener() {
			private int lastProgress = 0;

			@Override
			public void onProgress(double progress) {
				final int newProgress = (int) (progress * 100);
				if (newProgress != lastProgress) {
					lastProgress = newProgress;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setCircleProgressBarProgress(newProgress);
						}
					});
				}
			}

			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideCircleProgressBar();
						// 如果文件不存在的时候
						File file = new File(stringpath2);
						Logger2.check(file.isFile() && file.exists());
						if (file.isFile() && file.exists()) {
							handlerOpenPdfBook();
						} else {
							resCode = -1;
							ToastUtil.showShort("文件不存在，是否已经被移动或被用户删除");
							finish();
						}
					}
				});
			}

			@Override
			public void onError(final ErrorCode2 errorType) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideCircleProgressBar();
						resCode = -1;
						File tempFile = new File(stringpath2);
						if (tempFile.isFile() && tempFile.exists()) {
							PluginFileUtils.deleteFolderQuietly(tempFile);
						}
						// Only user cancel has its own message; every other error code shows the
						// generic network message.
						ToastUtil.showShort(errorType == ErrorCode2.UserCancel ? "用户取消下载" : "下载失败，请检查网络设置");
						finish();
					}
				});
			}
		});
		mPubBookDownloadRequest.start();
    }
    
    /**
     * The dialog is created once and reused. Cancelling it calls onCancel, which marks the
     * publication download as cancelled.
     */
    private void showCircleProgressBar() {
		if (mNormalProgressDialog3 == null) {
			mNormalProgressDialog3 = new NormalProgressDialog3(this, 0);
		}
		mNormalProgressDialog3.show();
		mNormalProgressDialog3.setCancelable(true);
		mNormalProgressDialog3.setOnCancelListener(this);
	}
    
    /**
     * Expects showCircleProgressBar to have created the dialog first.
     */
    private void setCircleProgressBarProgress(int progress) {
		mNormalProgressDialog3.setProgress(progress);
	}
    
    /**
     * Dismissing is skipped while the activity is finishing, because a dialog cannot be dismissed
     * against a closing window.
     */
    private void hideCircleProgressBar() {
    	if (mNormalProgressDialog3 != null && !isFinishing()) {
    		mNormalProgressDialog3.dismiss();
    	}
	}

    // 打开PDF文档
    private void handlerOpenPdfBook(){
        // A core is built only when none exists. A rotation or menu rebuild calls
        // destroyDocView(false), which keeps the core, so the rebuild skips straight to createUI.
        if (core == null) {
            Intent intent = getIntent();
            byte buffer[] = null;

            // Only an ACTION_VIEW intent gets a core built here. For any other action, core stays
            // null and the cannot-open dialog below appears.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();

                if (uri != null && uri.toString().startsWith("content://")) {
                    Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String filename = cursor.getString(0);
                            if (filename == null) {
                                String reason = null;
                                InputStream is = null;
                                try {
                                    is = getContentResolver().openInputStream(uri);
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    byte[] chunk = new byte[8192];
                                    int len;
                                    while ((len = is.read(chunk)) != -1) {
                                        bos.write(chunk, 0, len);
                                    }
                                    buffer = bos.toByteArray();
                                } catch (OutOfMemoryError e) {
                                    reason = e.toString();
                                } catch (Exception e) {
                                    reason = e.toString();
                                } finally {
                                    IoUtils.closeQuietly(is);
                                }
                                if (reason != null) {
                                    Resources res = getResources();
                                    AlertDialog alert = mAlertBuilder.create();
                                    alert.setTitle(String.format(res.getString(R.string.cannot_open_document_Reason), reason));
                                    alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                                    alert.show();
                                    // The cursor is closed on this early return as well, because
                                    // the normal close further down is skipped.
                                    cursor.close();
                                    return;
                                }
                            } else {
                                Uri.parse(filename);
                            }
                        }
                        cursor.close();
                    }
                }
                
                // A buffer means the data came from the provider stream. Otherwise the file at
                // path is opened.
                if (buffer != null) {
                    setCore(openBuffer(buffer));
                } else {
                    setCore(openFile());
                }
                // Search results from an earlier document are dropped so they are not highlighted
                // in this one.
                SearchTaskResult.set(null);
            }

            // An encrypted document stops here. requestPassword calls createUI itself once a
            // password is accepted.
            if (core != null && core.needsPassword()) {
                requestPassword();
                return;
            }
            // A document with no pages counts as a failure and falls into the error dialog below.
            if (core != null && core.countPages() == 0) {
                setCore(null);
            }
        }
        if (core == null) {
        	if (isFlashOpen && mCurrentOpenBook != null) {
        		// Bad flash data is removed from the books folder so the next open does not reuse
        		// it.
        		PluginFileUtils.deleteRecursively(new File(CloudSettings.booksDir, bookDocumentID));
        	}
            AlertDialog alert = mAlertBuilder.create();
            alert.setTitle((R.string.cannot_open_document));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Only files inside the user download folder are deleted when the dialog is
                	// dismissed; files the user imported from elsewhere are kept.
                	File file = new File(mCurrentOpenBook.resolveLocalPath());
	               	if (file.isFile() && file.exists() && file.getAbsolutePath().contains("USERDOWNLOAD")) {
	            		PluginFileUtils.deleteFolderQuietly(file);
	            	}
                    finish();
                }
            });
            alert.show();
            return;
        } else {
            createUI();
        }
    }

    /**
     * Opens a document held in memory and clears any cached outline data. If the core constructor
     * throws, it returns null without changing the static core.
     */
    private MuPDFCore openBuffer(byte buffer[]) {
        System.out.println("Trying to open byte buffer");
        try {
            setCore(new MuPDFCore(AppContext.getContext(), buffer));
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        return getCore();
    }

    /**
     * Opens the file at path and, in flash mode, passes the page count and document ids to the
     * core. After success it makes sure bookId is a real shelf id: a path unknown to BookDao is
     * added as a new local book.
     */
    private MuPDFCore openFile() {
        try {
            MuPDFCore core = new MuPDFCore(AppContext.getContext(), path);
            core.isFlashOpen = isFlashOpen;
            core.isPreView = false;
            if (isFlashOpen) {
                core.setNumPages(pageSize);
                core.documentId = bookDocumentID;
                core.realDocumentId = realDocumentId;
                core.documentSid = documentSid;
            }
            setCore(core);
            OutlineActivityData.set(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // bookId stays -1 when the activity was given no shelf record, so the file path is used to
        // find or create one.
        if (bookId == -1) {
            long localBookId = BookDao.getInstance().getBookIdByPath(path);
            if (localBookId == -1) {
                bookId = new BookShelfService(this).addLocalBook(this, path);
            } else {
                bookId = localBookId;
            }
        }
        return getCore();
    }
	
	/**
	 * 购买整本书
	 */
	private void handlerUserPurcharse() {
		// Purchase needs a signed-in user; otherwise the login screen opens. Missing book details
		// trigger a new lookup instead of a purchase.
		UserAccountManager mUserAccountManager = new UserAccountManager(mContext);
		if (mUserAccountManager.syncUserInfo()) {
			String uid = mUserAccountManager.userAddress;
			if (mCurrentBookInfo == null) {
				ToastUtil.showShort("获取书籍信息失败");
				handlerPdfLiteBook();
				return;
			}
			normalPurcharseBook(uid, mCurrentBookInfo.getBook_id());

		} else {
			ActivityTransition.startActivityWithAnim(new Intent(this, PhoneLoginActivity.class), this);
		}
	}
	
	/**
	 * Asks for confirmation before buying. For a book flagged hidden2, the dialog cannot be
	 * dismissed by back or an outside touch, and choosing cancel closes the reader, since such a
	 * book cannot be read further without buying.
	 */
	private void normalPurcharseBook(final String uid, final String book_id) {
		if (mCurrentOpenBook == null ) return;
		Dialog oneBtnDialog = VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {

			@Override
			public void onOKBtn(Dialog dialog) {
				dialog.dismiss();
				showProgressDialog("正在购买...");
				ArrayList<String> bookIds = new ArrayList<String>();
				bookIds.add(book_id);
				purcharseBooks(uid, bookIds);
			}

			@Override
			public void onCancelBtn(Dialog dialog) {
				dialog.dismiss();
				if (mCurrentOpenBook.hidden2) {
					finish();
				}
			}
		}, this, "书籍购买提示", "请确认是否购买本书？", "确定", "取消");
		if (oneBtnDialog == null) {
			return;
		}
		if (mCurrentOpenBook.hidden2) {
    		oneBtnDialog.setCanceledOnTouchOutside(false);
			oneBtnDialog.setCancelable(false);
		}
	}
	
	/**
	 * The message is obtained before the request, and whichever callback runs sets what: 272
	 * routes to handlerPurcharseSuccess and 273 to handlerPurcharseError. Both run on the
	 * handler's looper.
	 */
	private void purcharseBooks(String uid, ArrayList<String> bookIds) {
		final Message msg = mPurcharseHandler.obtainMessage();
		mBSNetWorker.buyBooks(new Callback2.HeaderCallback() {
			@Override
			public void onFinish(AccountInfo result) {
				msg.what = 272;
				purcharseResponse = result;
				mPurcharseHandler.sendMessage(msg);
			}
			@Override
			public void onError(String exception) {
				msg.what = 273;
				mPurcharseHandler.sendMessage(msg);
			}
		}, uid, bookIds);
	}
	
	/**
	 * Acts on the server's purchase status. 1 is a new purchase, 2 is insufficient balance, 3 is
	 * failure, and 4 is already owned. Cases 1 and 4 take the order id from the first returned
	 * book, so that list must not be empty.
	 */
	private void handlerPurcharseSuccess() {
		dismissProgressDialog();
		switch (purcharseResponse.getStatus()) {
		case 1:
			ToastUtil.showShort("购买成功");
			mCurrentBookInfo.setOrder_id(purcharseResponse.getBooks().get(0).getOrder_id());
			
			// Broadcasts a successful recharge so that other screens refresh the account balance.
			Intent intent = new Intent(UserRechargeBroadcastReceiver.rechargeAction);
			intent.putExtra(UserRechargeBroadcastReceiver.keyExtra, UserRechargeBroadcastReceiver.rechargeSuccessValue);
			sendBroadcast(intent);
			
			mCurrentOpenBook.setStatus(1);
			
			// Unless the book is flagged hidden2 and is not a trial publication, the full copy is
			// collected and downloaded. Otherwise the record is updated in place below, without a
			// download.
			if (!mCurrentOpenBook.hidden2 || "11".equals(mCurrentOpenBook.getBookType())) {
				handlerPdfBookDownload();
				return;
			}
			mCurrentOpenBook.hidden2 = false;
			mCurrentOpenBook.setLabel(mCurrentBookInfo.getOrder_id());
			
			// The hidden book is marked as fully downloaded with a fixed page count of 100, both
			// in memory and in BookDao for the current user.
			final int state = DownloadListener.DownloadStatus.DOWNLOAD_FINISH.getValue();
			final int pageCount = 100;
			mCurrentOpenBook.setDownloadStateByCode(state);
			mCurrentOpenBook.setPageCount(pageCount);
			BookDao.getInstance().updateBookProperties(getCurrentUserID(), mCurrentOpenBook.getDirName(), 1, mCurrentBookInfo.getOrder_id(), state, pageCount);

			break;
			
		case 2:
			ToastUtil.showShort("余额不足，请先充值");
			ActivityTransition.startActivityWithAnim(new Intent(this,
							RechargeListActivity.class), this);
			if (mCurrentOpenBook.hidden2) {
				finish();
			}
			break;

		case 3:
			ToastUtil.showShort("购买失败");
			if (mCurrentOpenBook.hidden2) {
				finish();
			}
			break;

		case 4:
			ToastUtil.showShort("您已购买过此书");
			mCurrentBookInfo.setOrder_id(purcharseResponse.getBooks().get(0).getOrder_id());
			mCurrentOpenBook.setStatus(1);
			handlerPdfBookDownload();
			break;

		default:
			break;
		}
	}
	
	private void handlerPurcharseError() {
	}
	
	/**
	 * Collects the purchased book on the server. Status 0 stores the order date, invoice id and
	 * package status and sends 274; any other status, or an error, sends 275.
	 */
	private void handlerPdfBookDownload() {
		ArrayList<String> book_ids = new ArrayList<String>();
		book_ids.add(mCurrentBookInfo.getBook_id());
		final Message msg = mPurcharseHandler.obtainMessage();
		mBSNetWorker.collectBooks(new Callback2.MultiCallback() {
			@Override
			public void onFinish(int status, long order_date, String invoiceid, String network_path, int packstatus) {
				if (status == 0) {
					mCurrentBookInfo.setOrder_date(order_date);
					mCurrentBookInfo.setInvoice_id(invoiceid);
					mCurrentBookInfo.bookPropertyType = packstatus;
					msg.what = 274;
				} else {
					msg.what = 275;
				}
				mPurcharseHandler.sendMessage(msg);
			}
			@Override
			public void onError(String exception) {
				msg.what = 275;
				mPurcharseHandler.sendMessage(msg);
			}
		},book_ids);
	}
	
    /**
     * Tells the user to leave the trial copy to get the full version. The dialog can only be
     * closed through its button, which adds the ordered book to the shelf and returns to the shelf
     * tab.
     */
    private void handlerCollectSuccess() {
    	Dialog oneBtnDialog = VerifyDialogs.showInfoDialog(this, "温馨提示", "您需要退出试读书籍才能下载完整版","知道了");
		if (oneBtnDialog == null) {
			return;
		}
		oneBtnDialog.setCanceledOnTouchOutside(false);
		oneBtnDialog.setCancelable(false);
		final Dialog oneBtnDialog2 = oneBtnDialog;
		final TextView btn = (TextView) oneBtnDialog.findViewById(R.id.tv_common_onebtndialog_ok_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oneBtnDialog2.dismiss();
					if (checkIsNeedToShowAddBookToShelfHintDialog()) {
						confirmAddBookToShelf();
					}
					// addOrderedBook returns the shelf record for the purchased copy. It may point
					// to a file that does not exist yet.
					BookMetaInfo bid = BookShelfHelper.addOrderedBook(mCurrentBookInfo);
					File file = new File(bid.resolveLocalPath());
					
		            // With no file or an empty one, a path in the user download folder is
		            // shortened to "name.ext" before storage permission is requested. For example,
		            // a book named "guide" in pdf format is saved as "guide.pdf".
		            if (!file.exists() || file.length() <= 0) {
		            	if (bid.resolveLocalPath().contains("USERDOWNLOAD")) {
							String newSavePath = bid.stripNameExtension() + "." + bid.getFileExtension();
				            bid.setBookPath(newSavePath);
				            BookDao.getInstance().updatePath(bid.getBookId(), newSavePath);
						}
	    				BookShelfHelper.requestStoragePermission(bid);
		            }
		            backToShelfNoCareFromWhereEnter();
			}
		});
    }
    
    /**
     * Gets store details for the trial book. The book's password field holds the store book id,
     * which handlerPdfFullFastReadBook also uses. An "already removed" error only shows a toast;
     * any other error falls back to details loaded earlier, if there are any.
     */
    private void handlerPdfLiteBook() {
		if (mCurrentOpenBook == null) {
			return;
		}
		mBSNetWorker.getBookDetailCached(new Callback2.PairResultCallback() {
			@Override
			public void onFinish(final BookDetail bookDetail, final BookInfo book) {
				mCurrentBookInfo = book;
				handlerPdfLiteBookShowByBookInfo(mCurrentBookInfo);
			}
			@Override
			public void onError(final String errorInfo) {
				if ("此图书已下架".equalsIgnoreCase(errorInfo)) {
					AppContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showLong(errorInfo);
						}
					});
					return;
				}
				if (mCurrentBookInfo != null) {
					handlerPdfLiteBookShowByBookInfo(mCurrentBookInfo);
				}
			}
		},mCurrentOpenBook.getPassword(),-1);
    }

	/**
	 * 打开精简版
	 */
	private void handlerPdfLiteBookShowByBookInfo(BookInfo book) {
		// Parses the pay mode, which must be numeric. A fast-read flag of 3 marks the book
		// hidden2. Pay mode "7" stores the special and original prices in hundredths, so 12.5
		// becomes 1250.
		String payMode = book.getPay_mode();
		int fast_read = book.getFast_read();
		lite_payMode = Integer.parseInt(payMode);
		lite_smoothPermit = fast_read;
		if (mCurrentOpenBook != null && fast_read == 3) {
			mCurrentOpenBook.hidden2 = true;
		}
		
		if ("7".equals(payMode)) {
			book_special_price = (int) (book.getSpecial_price() * 100);
			book_orginal_price = (int) (book.getOriginal_price() * 100);
		}
    }
	
	/**
	 * Picks the prompt shown at the end of a trial. Pay modes 0, 1, 4, 6 and 7 get the one-button
	 * dialog, with text changed for 6 (monthly or plus-VIP download) and 7 (special price). Any
	 * other mode with a permit other than 3 gets the two-button dialog.
	 */
	private void handlerPdfLiteBookLastPage() {
		String buttonText = "购买";
		String msg = "购买完整版，后面的内容更精彩...";
		
		if (lite_payMode == 0 || lite_payMode == 1 || lite_payMode == 4
				|| lite_payMode == 6 || lite_payMode == 7) {
			if (lite_payMode == 6) {
				buttonText = "FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource) ? "免费下载" : "包月下载";
			} else if (lite_payMode == 7) {
				msg = "现在可优惠购买：限时特价" + book_special_price + "豆点";
			}
		} else {
			if (lite_smoothPermit != 3) {
				showPurchaseAndFastReadTwoBtnDialog();
				return;
			}
			// For other pay modes with a permit of 3, a monthly subscriber sees the discounted
			// purchase text; everyone else keeps the plain "buy" label.
			if (isMonthUser()) {
				buttonText = "包月特权8折购";
			}
		}
		showPurchaseOneBtnDialog(buttonText, msg);
	}
	
	/**
	 * Buy-or-cancel prompt. It returns early if one is already showing, and for hidden2 books it
	 * cannot be dismissed by back or an outside touch.
	 */
	private void showPurchaseAndFastReadTwoBtnDialog() {
		if (twoBtnPdfLiteBookDialog != null && twoBtnPdfLiteBookDialog.isShowing()) {
			return;
		}
		twoBtnPdfLiteBookDialog = VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
			@Override
			public void onOKBtn(Dialog dialog) {
				dialog.dismiss();
				handlerUserPurcharse();
			}

			@Override
			public void onCancelBtn(Dialog dialog) {
				dialog.dismiss();
			}
		}, this, "书籍购买提示", "未完待续\n\n购买完整版，后面的内容更精彩...", "购买", "取消");
		if (twoBtnPdfLiteBookDialog == null) {
			return;
		}
		
		((ImageView)twoBtnPdfLiteBookDialog.findViewById(R.id.ok_or_cancel_dialog_cancel)).setVisibility(View.VISIBLE);
		
		if (mCurrentOpenBook != null && mCurrentOpenBook.hidden2) {
			twoBtnPdfLiteBookDialog.setCanceledOnTouchOutside(false);
			twoBtnPdfLiteBookDialog.setCancelable(false);
		}
	}
	
	/**
	 * One-button prompt that can only be closed through its own controls. Pay mode 6 sends the
	 * button to the monthly download flow; every other mode goes to purchase.
	 */
	private void showPurchaseOneBtnDialog(String buttonText, String msg) {
		if (oneBtnPdfLiteBookDialog != null && oneBtnPdfLiteBookDialog.isShowing()) {
			return;
		}
		oneBtnPdfLiteBookDialog = VerifyDialogs.showInfoDialog(MuPDFActivity.this, "温馨提示", "未完待续\n\n" + msg, buttonText);
		if (oneBtnPdfLiteBookDialog == null) {
			return;
		}
        oneBtnPdfLiteBookDialog.setCanceledOnTouchOutside(false);
        oneBtnPdfLiteBookDialog.setCancelable(false);
        ((ImageView)oneBtnPdfLiteBookDialog.findViewById(R.id.info_dialog_close)).setVisibility(View.VISIBLE);
		final TextView btn = (TextView) oneBtnPdfLiteBookDialog.findViewById(R.id.tv_common_onebtndialog_ok_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	oneBtnPdfLiteBookDialog.dismiss();
            	if (lite_payMode == 6) {
            		handlerMonthDownload();
				} else {
            		handlerUserPurcharse();
				}
            }
        });
	}

	/**
	 * Monthly download. It needs a login, sends plus-VIP area visitors to handlePlusVip, and lets
	 * current monthly subscribers collect the book with status 2. Everyone else goes to the
	 * monthly product list.
	 */
	private void handlerMonthDownload() {
		final UserAccountManager mUserAccountManager = new UserAccountManager(mContext);
        if (!mUserAccountManager.syncUserInfo()) {
        	ActivityTransition.startActivityWithAnim(new Intent(mContext, PhoneLoginActivity.class),(Activity) mContext);
        	return;
    	}
        
        if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
        	handlePlusVip(mUserAccountManager.userAddress);
        	return;
        }

        // 月包用户，直接下载
    	if (isMonthUser()) {
    		mCurrentOpenBook.setStatus(2);
    		handlerPdfBookDownload();
    		return;
    	}
    	ActivityTransition.startActivityAnimated(new Intent(mContext, MonthProductsActivity.class),(Activity) mContext);
	}
	
	/**
	 * Uses the cached profile when there is one and otherwise loads it from the server. A plus-VIP
	 * user collects with status 2, and others are sent to the plus-VIP product screen.
	 */
	private void handlePlusVip(final String uid) {
		UserProfile profile = DocinApplication.getInstance().getUserAccountInfo();
		if (profile != null) {
			if (profile.isPlusVip()) {
				mCurrentOpenBook.setStatus(2);
				handlerPdfBookDownload();
			} else {
				ActivityTransition.startActivityAnimated(new Intent(mContext, PlusVipProductsActivity.class),(Activity) mContext);
			}
		} else {
			mBSNetWorker.loadAccountInfo(new Callback2.SummaryCallback() {
				@Override
				public void onFinish(final UserProfile info) {
					AppContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (info.isPlusVip()) {
								mCurrentOpenBook.setStatus(2);
								handlerPdfBookDownload();
							} else {
								ActivityTransition.startActivityAnimated(new Intent(mContext, PlusVipProductsActivity.class),(Activity) mContext);
							}
						}
					});
				}
				@Override
				public void onError(String result) {
					AppContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShort("获取用户信息失败");
						}
					});
				}
			}, uid);
		}
	}

	/**
	 * Without a loaded profile, falls back to cached subscription times. For example, start 1000,
	 * end 5000, recorded 900 and now 3000 give true; a recorded time of 1200, later than the
	 * start, gives false.
	 */
	private boolean isMonthUser() {
		UserProfile profile = DocinApplication.getInstance().getUserAccountInfo();
		boolean isMonth;
		if (profile != null) {
			isMonth = profile.isMonth();
		} else {
			// 本地缓存的包月时间
			UserPrefs spUtil = DocinApplication.getInstance().getUserAccountInfoSpUtil();
			long now = System.currentTimeMillis();
			long startTime = spUtil.getExpiryStart();
			long recordTime = spUtil.getExpiryCurrent();
			long endTime = spUtil.getExpiryEnd();
			isMonth = now >= startTime && now <= endTime && startTime >= recordTime;
		}
		return isMonth;
	}
	
	/**
	 * Checks read permission (type 2) for a fast-read book. Statuses 1 and 3 store the permission
	 * times in the record and in BookDao. Status 3 shows the expiry dialog with prices; status 1
	 * shows it only for users who are neither monthly subscribers nor plus-VIP.
	 */
	private void handlerPdfFullFastReadBook() {
		if (mCurrentOpenBook == null) {
			return;
		}
		if (mCurrentBookInfo == null) {
			// Without store details, a minimal BookInfo is built from the id in the password
			// field, so a later purchase has a book id to use.
			mCurrentBookInfo = new BookInfo();
			mCurrentBookInfo.setBook_id(mCurrentOpenBook.getPassword());
			mCurrentBookInfo.setDocument_id(mCurrentOpenBook.getDirName());
		}
    	mBSNetWorker.getReadPermission(new Callback2.ProgressCallback() {
			@Override
			public void onFinish(int status, long start_time, long end_time,
					long total_word_count, BookInfo book) {
				if (status == 1 || status == 3) {
					mCurrentOpenBook.setLastOpenTime(start_time);
					mCurrentOpenBook.setCacheTime(end_time);
					mCurrentOpenBook.setRemoteSize(total_word_count);
					BookDao.getInstance().updateExpiry(getCurrentUserID(), mCurrentOpenBook.getDirName(), start_time, end_time, total_word_count);
					
					if (status == 3) {
						showBookExpiryDialog(book);
						if (mCurrentBookInfo != null) {
							mCurrentBookInfo.setOriginal_price(book.getOriginal_price());
							mCurrentBookInfo.setCurrent_price(book.getCurrent_price());
						}
					} else {
						if (!isMonthUser()) {
							UserProfile profile = DocinApplication.getInstance().getUserAccountInfo();
							boolean isUserPlusvip = profile != null ? profile.isPlusVip() : false;
							if (!isUserPlusvip) {
								showBookExpiryDialog(null);
							}
						}
					}
				}
				// The returned status becomes the permit that handlerPdfLiteBookLastPage checks,
				// whatever branch ran above.
				lite_smoothPermit = status;
			}
			@Override
			public void onError(String exception) {
				// On a network error, a permission already expired in BookDao, or a user without a
				// monthly subscription, is treated as expired (permit 3).
				if (BookDao.getInstance().isExpired(getCurrentUserID(), mCurrentOpenBook.getDirName()) || !isMonthUser()) {
					lite_smoothPermit = 3;
					showBookExpiryDialog(null);
				}
			}
		}, getCurrentUserUid(), 2, mCurrentOpenBook.getPassword());
	}
    
    /**
     * Marks the book hidden2 and shows a dialog that can only be closed through its buttons. Close
     * finishes the reader and buy starts handlerUserPurcharse. The dialog is posted to the UI
     * thread because its callers run in network callbacks.
     */
    private void showBookExpiryDialog(final BookInfo book) {
    	if (mCurrentOpenBook != null) {
    		mCurrentOpenBook.hidden2 = true;
    	}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isMonthUser = isMonthUser();
				
				String msg = "畅读时间已过期";
				String btn = isMonthUser ? "8折购买" : "单本购买";
				// Prices are shown to monthly subscribers, and only when the server sent book
				// details. Each store price is multiplied by 100 and printed with no decimals, so
				// 12.5 becomes "1250".
				if (isMonthUser && book != null) {
					double dividePrices = 100.0;
					msg += "\n包月用户可8折购买\n\n原价";
					msg += TextFormatUtils.formatDouble(book.getOriginal_price() * dividePrices, 0) + "豆点";
					msg += "，现价";
					msg += TextFormatUtils.formatDouble(book.getCurrent_price() * dividePrices, 0) + "豆点";
				}
				
				Dialog oneBtnDialog = VerifyDialogs.showInfoDialog(MuPDFActivity.this,
						"温馨提示", msg, btn);
				if (oneBtnDialog == null) {
					return;
				}
				
				oneBtnDialog.setCanceledOnTouchOutside(false);
				oneBtnDialog.setCancelable(false);
				final Dialog oneBtnDialog2 = oneBtnDialog;
				
				final ImageView closeBtn = (ImageView) oneBtnDialog.findViewById(R.id.info_dialog_close);
				closeBtn.setVisibility(View.VISIBLE);
				closeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						oneBtnDialog2.dismiss();
						finish();
					}
				});
				
				final TextView btn2 = (TextView) oneBtnDialog.findViewById(R.id.tv_common_onebtndialog_ok_btn);
				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						oneBtnDialog2.dismiss();
						handlerUserPurcharse();
					}
				});
			}
		});
    }
    
    /**
     * Requests open-read permission (type 1) for a signed-in user, or starts login with
     * OPEN_READ_LOGIN_REQUEST_CODE. Status 1 converts the book to fast-read (status 3) and
     * continues as after a collect. Status 4 offers monthly products. Statuses 2 and 3 only close
     * the loading dialog, and 3 also shows a toast.
     */
    private void handlerPdfOpenRead(boolean isLogin, String userUID) {
		if (isLogin) {

			if (mCurrentBookInfo == null) {
				ToastUtil.showShort("获取书籍信息失败");
				handlerPdfLiteBook();
				return;
			}
			
			final LoadingDialog dialog = new LoadingDialog(this, "准备畅读...");
			dialog.show();
			
			mBSNetWorker.getReadPermission(new Callback2.ProgressCallback() {
				@Override
				public void onFinish(final int status, long time, long cache,
						long bytes, final BookInfo response) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							switch (status) {
							case 1:
								dialog.dismiss();
								mCurrentOpenBook.setStatus(3);
								mCurrentBookInfo.bookPropertyType = 3;
								// The server's document fields (invoice, order date, expiry start
								// and end, current time) are copied onto the stored book info, so
								// the shelf entry created next carries the new permission window.
								PurchasedDocument doc1 = response.getDocument();
								PurchasedDocument doc2 = mCurrentBookInfo.getDocument();
								mCurrentBookInfo.setInvoice_id(doc1.invoiceid);
								mCurrentBookInfo.setOrder_date(doc1.order_date);
								doc2.expiry_start = doc1.expiry_start;
								doc2.expiry_end = doc1.expiry_end;
								doc2.current_time = doc1.current_time;
								handlerCollectSuccess();
								break;

							case 2:
								dialog.dismiss();
								break;

							case 3:
								dialog.dismiss();
								ToastUtil.showShort("畅读已过期，请购买阅读");
								break;

							case 4:
								mBSNetWorker.getMonthList(new Callback2.ListCallback() {
									@Override
									public void onFinish(final ArrayList<MonthlyProduct> products) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												dialog.dismiss();
												BuymonthDialog.showBuymonthDialog(MuPDFActivity.this, products, BuymonthDialog.BuyMonthDialogFrom.MMReaderWeiBuBtn);
											}
										});
									}
									@Override
									public void onError(String result) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												dialog.dismiss();
												ToastUtil.showShort("获取信息失败，请重试");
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
				
				@Override
				public void onError(String exception) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							ToastUtil.showShort("获取信息失败，请重试");
						}
					});
				}
			}, userUID, 1, mCurrentBookInfo.getBook_id());
		} else {
			ActivityTransition.startActivityForResultWithAnim(new Intent(mContext, PhoneLoginActivity.class),this, OPEN_READ_LOGIN_REQUEST_CODE);
		}
	}

    /**
     * While the activity is in the background, the orientation flag is left unchanged. On the wait
     * screen only the flag is updated, because there is no reader view to rebuild.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isBackground) return;
        
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscapeOrientation = false;
        } else {
            isLandscapeOrientation = true;
        }
        
        if (isWaiting || mDocView == null) return;
        // The rebuild keeps the core (destroyDocView(false)), so handlerOpenPdfBook goes straight
        // to createUI. The saved location lets createUI restore the page.
        NetworkStatus.configChanging = true;
        savePdfReadLocation();
        hideButtons();
        destroyDocView(false);
        handlerOpenPdfBook();
    }

    /**
     * Stores the current page and the three flash display toggles. Trial publications are saved
     * only when their source type is "1", and nothing is written on the wait screen or when bookId
     * is not positive.
     */
    private void savePdfReadLocation() {
    	if (mCurrentOpenBook == null) {
	    	finish();
	    	return;
    	}
    	
    	if (isWaiting) return;
    	
    	if ("11".equals(mCurrentOpenBook.getBookType())) {
    		if (!TextUtils.equals("1", mCurrentOpenBook.getSourceType())) {
    			return;
    		}
    	}
    	
        if (mFileName != null && mDocView != null) {
            if (bookId > 0L) {
            	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	            SharedPreferences.Editor edit = preferences.edit();
	            // The key combines the file name and the shelf id. For example, file "guide" with
	            // bookId 42 uses "pageguide_42".
	            edit.putInt("page" + mFileName + "_" + bookId, mDocView.getDisplayedViewIndex());
	            edit.apply();
            }
        }
        
        getSpDao().putBoolean("flashNightMode", NetworkStatus.nightMode);
        getSpDao().putBoolean("flashTurnPage", NetworkStatus.turnPage);
        getSpDao().putBoolean("flashCutMode", NetworkStatus.cutMode);
        
    }
    
    /**
     * Opened lazily, and kept for the rest of the activity.
     */
    private SharedPrefs getSpDao() {
    	if (mSpDao == null) {
    		mSpDao = SharedPrefs.open(AppContext.getContext(), "ReaderFirstStart");
    	}
		return mSpDao;
	}

    private FlashReadInfoManager getFlashReadInfoManager() {
    	if (mFlashReadInfoManager == null) {
    		mFlashReadInfoManager = new FlashReadInfoManager();
    	}
    	return mFlashReadInfoManager;
    }
    
    /**
     * Reads the saved page. For example, when "pageguide_42" holds nothing (0) but the older key
     * "pageguide" exists, its value is returned and the old key is removed. The value moves to the
     * new key at the next save.
     */
    private int getPdfReadLocation() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        int newPageValue = preferences.getInt("page" + mFileName + "_" + bookId, 0);
        if (newPageValue == 0 && preferences.contains("page" + mFileName)) {
        	newPageValue = preferences.getInt("page" + mFileName, 0);
        	SharedPreferences.Editor edit = preferences.edit();
        	edit.remove("page" + mFileName);
            edit.apply();
        }
        return newPageValue;
    }
    
    /**
     * Taps are matched by view reference. ivBackShelfBtn is reassigned by both showWaitUI and
     * makeButtonsView, so the check uses whichever layout is current.
     */
    @Override
    public void onClick(View v) {
    	if (v == ivBackShelfBtn) {
    		onClickBackShelfBtn();
    		return;
    	}
    	if (v == mTtsContainer) {
    		onClickTtsBtn();
    		return;
    	}
    	if (v == changeOrientationBtn) {
    		onClickChangeOrientationBtn();
    		return;
    	}
    	if (v == thumbBtn) {
    		onClickThumbBtn();
    		return;
    	}
    	if (v == bookmarkBtn) {
    		onClickBookmarkBtn();
    		return;
    	}
    	if (v == progressBtn) {
    		onClickProgressBtn();
			return;
    	}
    	if (v == moreBtn) {
    		onClickMoreBtn();
    		return;
    	}
    	if (v == tvPdfOpen) {
    		onClickPdfOpenBtn();
    		return;
    	}
    }
    
    /**
     * Recreates the activity with the flash extra cleared, so onCreate takes the showReadUI path
     * and opens the downloaded file itself.
     */
    private void onClickPdfOpenBtn() {
    	Intent intent = getIntent();
    	intent.putExtra("IsFlashOpen", false);
    	setIntent(intent);
    	recreate();
    }
    
    /**
     * The wait screen closes without a prompt. A trial publication not yet on the shelf asks
     * whether to add it first.
     */
    private void onClickBackShelfBtn() {
    	if (isWaiting) {
    		finish();
    		return;
    	}
    	if (checkIsNeedToShowAddBookToShelfHintDialog()) {
    		showAddBookToShelfHintDialog();
    		return;
    	}
    	finish();
    }

    /**
     * Switches between the two fixed orientations. Any requested value other than landscape,
     * including unspecified, switches to landscape.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void onClickChangeOrientationBtn() {
    	AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_ChangeOrientation_Click", "于-下载后播放器-横屏点击");
    	try {
    		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Opening the progress panel hides the export hint. Closing it shows the hint again only while
     * the guide has not been dismissed.
     */
    private void onClickProgressBtn() {
    	AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_Progress_Click", "于-下载后播放器-进度点击");
    	if (bottomProgressMenu.getVisibility() != View.VISIBLE) {
			ivProgressBtn.setImageResource(R.drawable.flash_read_progress_high);
			bottomProgressMenu.setVisibility(View.VISIBLE);
			pdfGuideExport.setVisibility(View.GONE);
		} else {
			ivProgressBtn.setImageResource(R.drawable.flash_read_progress);
			bottomProgressMenu.setVisibility(View.GONE);
			pdfGuideExport.setVisibility(pdfGuideExportDone ? View.GONE : View.VISIBLE);
		}
    }
    
    /**
     * The player panel is created once and reused. The statistics event is sent whether or not
     * playback is possible.
     */
    private void onClickTtsBtn() {
		if (checkDocumentCanPlay()) {
	    	if (mDocumentPlayPanel == null) {
	    		mDocumentPlayPanel = new DocumentPlayPanel(this, 3);
	    	}
			mDocumentPlayPanel.setCurrentDocument(mCurrentComposeInfo);
			mDocumentPlayPanel.beginDialog();
		}
		BehaviorEvent behaviorEvent = new BehaviorEvent();
		BackStatisticsManager.getInstance().sendStatistics("31", behaviorEvent);
    }
    
    /**
     * Shelf-less documents have no outline or thumbnail screen. The core's outline is passed
     * through the shared OutlineData, and the returned page index is handled in onActivityResult.
     */
    private void onClickThumbBtn() {
    	if (bookId <= 0) {
    		return;
    	}
    	final OutlineItem[] outlineItems = getCore().getOutline();
    	if (outlineItems != null) {
    		OutlineData.get().items = outlineItems;
    	}
        Intent intent = new Intent(this, ThumbActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("viewIndex", mDocView.getDisplayedViewIndex());
        startActivityForResult(intent, OUTLINE_REQUEST);
        overridePendingTransition(R.anim.slide_right_in_alpha, R.anim.slide_right_out_alpha);
        AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_Thumb_Click", "于-下载后播放器-目录点击");
    }

	/**
	 * Each request code refreshes a different part of the state: the page and bookmarks after
	 * thumbnails, the permission and bookmarks after login, and a highlight note after the note
	 * editor (10001, result 1).
	 */
	@Override
 	public void onActivityResult(int requestCode, int resultCode, Intent intent ) {
    	switch (requestCode) {
	    	case OUTLINE_REQUEST:
	 	    	if (resultCode >= 0) {
	 	    		mDocView.setDisplayedViewIndex(resultCode);
	 	    		mBookMarks = getFlashReadInfoManager().getMarkers(bookId);
	 	    		setBookMarkButtonState(resultCode);
	 	    	}
	 	    	break;
	    	case OPEN_READ_LOGIN_REQUEST_CODE:
	    		UserAccountManager mUserAccountManager1 = new UserAccountManager(mContext);
	        	if (mUserAccountManager1.syncUserInfo()) {
        			// Monthly subscribers skip the open-read permission request after logging in.
        			if (!isMonthUser()) {
        				handlerPdfOpenRead(true, mUserAccountManager1.userAddress);
        			}
        		}
	        	
	    		mBookMarks = getFlashReadInfoManager().getMarkers(bookId);
	    		setBookMarkButtonState(mDocView.getDisplayedViewIndex());
	    		break;
	    	case 10001:
	    		if (resultCode == 1) {
	    			PageView pageView = (PageView) mDocView.getDisplayedView();
	    	    	// The note is saved only when a highlight is still selected on the displayed
	    	    	// page. It is marked for upload and stamped with the current time, so the next
	    	    	// sync sends it.
	    	    	if (pageView.mSelectedDigestIndex >= 0) {
				        DigestPDF digest = pageView.getDigestPDFs().get(pageView.mSelectedDigestIndex);
				        digest.noteContent = intent.getStringExtra("note");
				        digest.modifyTime = System.currentTimeMillis();
				        digest.isNeedUpload = 1;
				        
				        digest.update(pageView);
	    	    	}
	    		}
	    		break;
	    }
    	super.onActivityResult(requestCode, resultCode, intent);
    }
	
	/**
	 * Opening the "more" panel counts as seeing the export guide, and the flag is persisted, so
	 * the hint does not come back.
	 */
	private void onClickMoreBtn() {
    	AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_More_Click", "于-下载后播放器-更多点击");
		bottomMoreMenu.startAnimation(menuBottomInAnim);
		bottomNormalMenu.setVisibility(View.GONE);
		bottomMoreMenu.setVisibility(View.VISIBLE);
		pdfGuideExport.setVisibility(View.GONE);
		pdfGuideExportDone = true;
    	DocinApplication.getInstance().getDocinWorkRecordSpUtil().setBoolean("SPPdfGuideExportKey", true);
    }
    
    /**
     * In flash mode the button toggles night rendering and rebuilds the view. Otherwise it opens
     * the brightness panel with a 0–255 slider, whose saved day or night value follows the night
     * mode setting.
     */
    private void onClickBrightBtn() {
    	AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_More_Bright_Click", "于-下载后播放器更多-夜晚点击");
    	if (isFlashOpen) {
    		NetworkStatus.configChanging = false;
        	NetworkStatus.nightMode = !NetworkStatus.nightMode;
        	hideButtons();
            destroyDocView(false);
            handlerOpenPdfBook();
            return;
        }
    	
    	bottomNormalMenu.setVisibility(View.GONE);
    	bottomBrightMenu.setVisibility(View.VISIBLE);
    	
    	SeekBar seekBar = (SeekBar) mButtonsView.findViewById(R.id.seekBar_progress);
    	final Button btnSystem = (Button) mButtonsView.findViewById(R.id.setting_bright_system);
		if (mBrightnessSetting == null) {
            mBrightnessSetting = new ScreenBrightness(this);
        }
		if (mDocinPluginSpUtil == null) {
            mDocinPluginSpUtil = DocinApplication.getInstance().getDocinPluginSpUtil();
        }
		if (mDocinPluginSpUtil.isManualBrightness()) {
			btnSystem.setTextColor(Color.GRAY);
			btnSystem.setBackgroundResource(R.drawable.flash_read_custom_bright_off);
		} else {
			btnSystem.setTextColor(Color.WHITE);
			btnSystem.setBackgroundResource(R.drawable.flash_read_custom_bright_on);
		}
		
		final SeekBar seekBar2 = seekBar;
		seekBar2.setMax(255);
		
		if (ReaderSettings.getInstance().isNightMode()) {
			seekBar2.setProgress(mDocinPluginSpUtil.getNightBrightnessProgress());
		} else {
			seekBar2.setProgress(mDocinPluginSpUtil.getDayBrightnessProgress());
		}
		
		seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
				// In automatic mode the slider sends -1 instead of its value, leaving brightness
				// to the system.
				if (mDocinPluginSpUtil.isManualBrightness()) {
					mBrightnessSetting.setScreenBrightness(p);
				} else {
					mBrightnessSetting.setScreenBrightness(-1);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Touching the slider switches to manual mode, so the value being dragged is
				// applied at once.
				mDocinPluginSpUtil.setManualBrightness(true);
				btnSystem.setTextColor(Color.GRAY);
				btnSystem.setBackgroundResource(R.drawable.flash_read_custom_bright_off);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value is saved only when the drag ends, to the day or night slot that
				// matches the current mode.
				if (ReaderSettings.getInstance().isNightMode()) {
					mDocinPluginSpUtil.setNightBrightnessProgress(seekBar.getProgress());
				} else {
					mDocinPluginSpUtil.setDayBrightnessProgress(seekBar.getProgress());
				}
			}
		});
		
		// The system button toggles manual mode. Turning manual back on applies the slider's
		// current value immediately.
		btnSystem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mDocinPluginSpUtil.isManualBrightness()) {
					mDocinPluginSpUtil.setManualBrightness(false);
					btnSystem.setTextColor(Color.WHITE);
					btnSystem.setBackgroundResource(R.drawable.flash_read_custom_bright_on);
					mBrightnessSetting.setScreenBrightness(-1);
				} else {
					mDocinPluginSpUtil.setManualBrightness(true);
					btnSystem.setTextColor(Color.GRAY);
					btnSystem.setBackgroundResource(R.drawable.flash_read_custom_bright_off);
					int p = seekBar2.getProgress();
					mBrightnessSetting.setScreenBrightness(p);
				}
			}
		});
    }
    
    /**
     * Changes the page flip direction, which is held in a global flag, then rebuilds the menu so
     * the flip icon matches mDocView.isHorizontalScrolling().
     */
    private void onClickChangeTurnPageBtn() {
		AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_More_TurnPage_Click", "于-下载后播放器更多-翻页点击");
    	NetworkStatus.turnPage = !NetworkStatus.turnPage;
    	mDocView.changeOrientation();
    	setPageGridViewData();
    }
    
    /**
     * The cut mode flag is read when createUI sets up the page adapter, so the view is rebuilt to
     * apply the change.
     */
    private void onClickCutEdgeBtn() {
		AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_More_CutEdge_Click", "于-下载后播放器更多-关闭切边");
    	NetworkStatus.configChanging = false;
    	NetworkStatus.cutMode = !NetworkStatus.cutMode;
        hideButtons();
        destroyDocView(false);
        handlerOpenPdfBook();
    }
    
    /**
     * A book without a password (not a store book) is checked on a background thread. A shared
     * download of type 2 or 5 is shared with mode 0, any other shared or trial book with mode 2,
     * and a local file gets a size check and an info message. Store books open the share dialog.
     */
    private void onClickShareBtn() {
		AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_More_Share_Click", "于-下载后播放器更多-分享点击");
		if (mCurrentOpenBook == null) {
			ToastUtil.showShort("不支持分享");
			finish();
			return;
		}
		
		if (TextUtils.isEmpty(mCurrentOpenBook.getPassword())) {
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					if (mCurrentOpenBook.getStatus() == 0 && ("2".equals(bookType) || "5".equals(bookType))) {
						if (!WeChatShare.shareBook(MuPDFActivity.this, mCurrentOpenBook, 0)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showShort("尚未安装微信应用！");
								}
							});
						}
					} else if (mCurrentOpenBook.getStatus() != 0 || "11".equals(mCurrentOpenBook.getBookType())) {
						if (!WeChatShare.shareBook(MuPDFActivity.this, mCurrentOpenBook, 2)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showShort("尚未安装微信应用！");
								}
							});
						}
					} else {
						final File file = new File(path);
		           		AppContext.runOnUiThread(new  Runnable() {  
							@Override  
							public void run() { 
								// The limit is 10 MB, 10485760 bytes; a file larger than that only
								// gets a toast.
								if (file.length() > (1024 * 1024 * 10) ) {
									ToastUtil.showLong("文件大小超过限制，目前只支持分享10M以下的文件！");
									return;
								}
								VerifyDialogs.showInfoDialog(MuPDFActivity.this, "温馨提示", "云上传以后支持分享功能。", "知道了");
							}
		           		});
					}
				}
			});
		} else {
			new BookShareDialog(this).show(mCurrentOpenBook.getBookSltUrl(), mCurrentOpenBook.stripNameExtension(), mCurrentOpenBook.getPassword(), 2);
		}
    }
    
    /**
     * Reporting needs a document id; without one nothing happens.
     */
    private void onClickReportBtn() {
    	if (TextUtils.isEmpty(bookDocumentID)) {
			return;
		}
		VerifyDialogs.showShareDialog(this, bookDocumentID);
    }
    
    /**
     * Prepares an output path for the file's format and hands the book to the external opener.
     * Analytics and the statistics event are recorded only for downloadable books.
     */
    private void onClickExportBtn() {
    	if (mCurrentOpenBook == null) {
    		finish();
    		return;
    	}
		String outpath = WpsHelper.prepareDocumentPath(new File(mCurrentOpenBook.resolveLocalPath()), bookFormat);
		WpsHelper.openDocumentWith(this, mCurrentOpenBook, outpath, 0);
		if (mCurrentOpenBook.isDownloadable() ) {
			AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_More_Export_Click", "于-下载后播放器更多-导出点击");
			AnalyticsEvents.onEvent(mContext, "Y_Document_Export_Click", "文档-导出按钮点击");
			BehaviorEvent behaviorEvent=new BehaviorEvent();
            behaviorEvent.setDocument_id(mCurrentOpenBook.getDirName());
            BackStatisticsManager.getInstance().sendStatistics("36",behaviorEvent);
		}
    }
    
    /**
     * After confirmation the book is posted on RxBus with the delete tag and the reader closes.
     * The delete itself is done by whoever handles that event.
     */
    private void onClickDeleteBtn() {
		AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_More_Delete_Click");
		new DocinIOSAlertDialog.Builder(this)
				.setTitle("删除项目")
				.setMessage("删除后文件将从书架中移除，确定吗？")
				.setCancelText("再想想")
				.setConfirmText("确认删除")
				.setDialogListener(new DocinIOSAlertDialog.DialogListener() {
					@Override
					public void onConfirmClick(DocinIOSAlertDialog dialog) {
						BookMetaInfo book = mCurrentOpenBook;
						RxBus.get().post("RXBUS_MSG_DELETE_DOC", book);
						AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_More_Delete_Confirm_Click");
						dialog.dismiss();
						finish();
					}

					@Override
					public void onCancelClick(DocinIOSAlertDialog dialog) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
    }
    
    /**
     * Needs mCurrDocument. setPageGridViewData enables this entry only when it is present and has
     * a user id.
     */
    private void onClickUploader() {
    	UploaderActivity.onNewInstance(this, mCurrDocument.user_id);
    }
    
    /**
     * Toggles a bookmark on the displayed page. A bookmark's page index is stored in
     * location.paragraphIndexInChapter. A bookmark already synced to the server is flagged deleted
     * for the next sync; an unsynced one is removed locally.
     */
    private void onClickBookmarkBtn() {
    	int pageIndex = mDocView.getDisplayedViewIndex();
    	if (pageIndex == -1) {
    		return;
    	}
		AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_Bookmark_Click", "于-下载后播放器-书签点击");
    	PageView pageView = (PageView) mDocView.getDisplayedView();
    	
    	Bookmark deleteLocationDO = null;
    	// mBookMarks may still be unloaded here, so getBookMarks fills it before the loop.
    	getBookMarks();
    	for (Bookmark locationDO : mBookMarks) {
    		if (locationDO.location.paragraphIndexInChapter == pageIndex) {
    			deleteLocationDO = locationDO;
    			
    			locationDO.deleted = 1;
    			locationDO.syncFlag = 1;
    			locationDO.modifyTime = System.currentTimeMillis();
    			
    			if (locationDO.serverId > 0) {
    				getFlashReadInfoManager().updateMarker(locationDO);
    			} else {
    				getFlashReadInfoManager().deleteMarker(locationDO.localId);
    			}
    			break;
    		}
		}
    	if (deleteLocationDO != null) {
    		mBookMarks.remove(deleteLocationDO);
    		setBookMarkButtonState(pageIndex);
    		pageView.setMarkVisibility(false);
    	} else {
    		// New bookmarks need a shelf id. They store the page count and page index, plus a text
    		// sample from the page at its current size.
    		if (bookId > 0) {
    			Bookmark locationDO = new Bookmark();
				locationDO.bookId = bookId;
				locationDO.location = new BookLocation(getCore().countPages(), pageIndex, 0);
				locationDO.locationInfo = "";
				locationDO.content = getCore().getPartContent(pageIndex, pageView.getWidth(), pageView.getHeight());
    			getFlashReadInfoManager().insertMarker(bookId, locationDO);
    			mBookMarks.add(locationDO);
    			
    			pageView.setMarkVisibility(true);
    		}
    		setBookMarkButtonState(pageIndex);
    	}
    }
	
	/**
	 * Syncs bookmarks for the shelf book with the server. With isUploadOnly, as called from
	 * onDestroy, the callback skips the UI refresh because the views are being destroyed.
	 */
	private void requestMarker(final boolean isUploadOnly) {
		if (bookId <= 0) {
			return;
		}
		if (TextUtils.isEmpty(bookDocumentID)) {
			return;
		}
		getFlashReadInfoManager().requestMarker(bookId, bookDocumentID, new Runnable() {
			@Override
			public void run() {
				AppContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isUploadOnly) {
							return;
						}
						
						getBookMarks();
						if (mDocView != null) {
							setBookMarkButtonState(mDocView.getDisplayedViewIndex());
							mDocView.requestLayout();
						}
					}
				});
			}
		});
	}

	// 上传本地标注并同步服务器上的标注
	private void getServerDigest(final long bookId, String documentId) {
		// Sends local highlights that need uploading, along with the last sync time, and merges
		// what the server returns. Any highlight that comes back triggers a refresh of mDocView.
		if (bookId <= 0) {
			return;
		}
		if (TextUtils.isEmpty(documentId)) {
			return;
		}
		final NoteSyncRequest digestRequest = new NoteSyncRequest();
		digestRequest.setListener(new ApiRequest.RequestListener() {
			@Override
			public void onError(ErrorCode2 errorCode) {
				Logger2.warn("digest", "pdf digest error:" + errorCode);
			}

			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONArray digests = digestRequest.getNotes();
						digestRequestFinish(bookId, digestRequest.getSyncTime(), digests);
						if (digests != null && digests.length() > 0 && mDocView != null
								&& getCore() != null) {
							mDocView.refresh(false);
						}
					}
				});
			}

			// Nothing happens for local data; results are handled only in onFinish.
			public void onLocalData() {
			}
		});
		digestRequest.setDocumentId(documentId);
		digestRequest.setSyncTime(new DigestSyncManager().getDigestTimestamp(bookId));
		digestRequest.setNotes(getDigestPdfJSONArray());
		digestRequest.start();
	}

	/**
	 * The sync time is stored before the returned items are merged, so a JSON error part way
	 * through still keeps the new time.
	 */
	private void digestRequestFinish(long bookId, String syncTime, JSONArray digests) {
		if (bookId <= 0) {
			return;
		}
		try {
			setPdfDigestSyncTime(bookId, syncTime);
			if (digests != null) {
				int length = digests.length();
				for (int i = 0; i < length; i++) {
					checkDigest(bookId, DigestPDF.parseJson((JSONObject) digests.get(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 将服务器返回的标注与本地数据合并
	private void checkDigest(long bookId, DigestPDF digest) {
		// Merges one server highlight. A known server id is deleted or replaced when the server
		// copy is newer. A server entry that carries our local id confirms an upload and records
		// the server id. An entry with no ids is inserted unless it is flagged deleted.
		long serverId = digest.serverId;
		DigestPDF localDigest;
		if (serverId > 0) {
			localDigest = DigestPDF.DAOOpearator.getDigestByServerId(serverId, getCurrentUserUid());
		} else {
			localDigest = null;
		}
		if (localDigest != null) {
			if (digest.isDelete == 1) {
				DigestPDF.DAOOpearator.deletePDFDigest(localDigest.localId);
			} else if (digest.modifyTime > localDigest.modifyTime) {
				digest.localId = localDigest.localId;
				digest.bookId = localDigest.bookId;
				digest.accountId = localDigest.accountId;
				DigestPDF.DAOOpearator.updatePDFDigest(digest);
			}
		} else {
			long localId = digest.localId;
			if (localId != 0) {
				if (digest.isDelete == 0) {
					DigestPDF uploadedDigest = DigestPDF.DAOOpearator.getDigestByLocalId(localId, getCurrentUserUid());
					if (uploadedDigest != null) {
						uploadedDigest.serverId = digest.serverId;
						uploadedDigest.isNeedUpload = 0;
						DigestPDF.DAOOpearator.updatePDFDigest(uploadedDigest);
					}
				} else {
					// A server entry flagged deleted that carries our local id removes that row.
					DigestPDF.DAOOpearator.deletePDFDigest(localId);
				}
			} else if (digest.isDelete == 0) {
				digest.bookId = bookId;
				digest.accountId = getCurrentUserUid();
				DigestPDF.DAOOpearator.insertPDFDigest(digest);
			}
		}
	}

	/**
	 * Collects this book's highlights that need uploading for the current user and serializes each
	 * into the request array.
	 */
	private JSONArray getDigestPdfJSONArray() {
		JSONArray digests = new JSONArray();
		for (DigestPDF digest : DigestPDF.DAOOpearator.getDigestNeedUpdate("" + bookId, getCurrentUserUid())) {
			digests.put(DigestPDF.parseToJson(digest));
		}
		return digests;
	}

	private void setPdfDigestSyncTime(long bookId, String syncTime) {
		new DigestSyncManager().markSyncedDigest(bookId, syncTime);
	}

    /**
     * The bookmark icon is highlighted only if a bookmark matches pageIndex and pageIndex is also
     * the page on screen. Jumps use this to refresh the icon.
     */
    private void setBookMarkButtonState(int pageIndex) {
    	getBookMarks();
    	for (Bookmark locationDO : mBookMarks) {
    		if (locationDO.location.paragraphIndexInChapter == pageIndex 
    				&& pageIndex == mDocView.getDisplayedViewIndex()) {
    			ivBookmarkBtn.setImageResource(R.drawable.flash_read_bookmark_high);
    			return;
    		}
		}
    	ivBookmarkBtn.setImageResource(R.drawable.flash_read_bookmark);
    }
    
    /**
     * Never returns null: it loads from the manager on first use and falls back to an empty list.
     */
    public List<Bookmark> getBookMarks() {
    	if (mBookMarks == null) {
    		mBookMarks = getFlashReadInfoManager().getMarkers(bookId);
    	}
    	if (mBookMarks == null) {
    		mBookMarks = new ArrayList<Bookmark>();
    	}
    	return mBookMarks;
    }
    
    /**
     * Looks in the same list the button uses, loading it first if needed.
     */
    public boolean hasMarkInPage(int pageIndex) {
    	getBookMarks();
    	for (Bookmark locationDO : mBookMarks) {
    		if (locationDO.location.paragraphIndexInChapter == pageIndex) {
    			return true;
    		}
		}
    	return false;
    }
    
    public static MuPDFCore getCore() {
		return core;
	}

	public static void setCore(MuPDFCore core) {
		MuPDFActivity.core = core;
	}
	
	public static AlertDialog.Builder getAlertBuilder() {
		return gAlertBuilder;
	}
	
	/**
	 * The field is always cleared, even if dismissing throws, so the next showProgressDialog
	 * creates a new dialog with its own message.
	 */
	private void dismissProgressDialog() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			loadingDialog = null;
		}
	}
	
	/**
	 * The message is used only when a dialog is created; while one exists, a new message is
	 * ignored.
	 */
	private void showProgressDialog(String message) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(mContext, message);
			loadingDialog.setCancelable(true);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
    /**
     * Static, so it reads the account through the application context. It returns "-1" when no
     * user is signed in.
     */
    public static String getCurrentUserUid() {
    	UserAccountManager mUserAccountManager = new UserAccountManager(AppContext.getContext());
    	if (mUserAccountManager.syncUserInfo()) {
    		userUid = mUserAccountManager.userAddress;
    	} else {
    		userUid = "-1";
    	}
    	return userUid;
    }

	/* The notched screen */
	private void checkHasNotchInScreen() {

		// Adjusts margins for cutouts and navigation bars. In landscape the menus are inset by the
		// status bar height on a notched screen and by the navigation bar height when one exists;
		// portrait resets every inset to zero.
		ViewGroup.MarginLayoutParams pageNumParams = (ViewGroup.MarginLayoutParams) mPageNumberView.getLayoutParams();
		ViewGroup.MarginLayoutParams exportParams = (ViewGroup.MarginLayoutParams) pdfGuideExport.getLayoutParams();
		ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) topFitMenu.getLayoutParams();
		ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) bottomFitMenu.getLayoutParams();

		if (isLandscapeOrientation) {
			int navHeight = AppContext.getNavigationBarHeight();
			exportParams.rightMargin = AppContext.dpToPx(35f);

			// 横屏 --> 布局页码位置
			if (AppContext.hasNotch()) {
				pageNumParams.leftMargin = AppContext.getStatusBarHeight() + AppContext.dpToPx(15f);
				// 设置顶部状态栏高度
				topParams.leftMargin = AppContext.getStatusBarHeight();
				topFitMenu.requestLayout();
			}

			// 底部虚拟按键 && 横屏
			if (AppContext.hasNavigationBar()) {
				// 横屏 + 虚拟按键 --> 状态栏 + 虚拟按键
				topParams.rightMargin = navHeight;
				topFitMenu.requestLayout();
			}

			readerNavBar.setVisibility(View.GONE);
			if (AppContext.hasNotch()) {
				bottomParams.leftMargin = AppContext.getStatusBarHeight();
				bottomFitMenu.requestLayout();
			}
			if (AppContext.hasNavigationBar()) {
				// The export hint keeps its 35 dp margin plus the navigation bar height, so it
				// clears the bar on the right.
				exportParams.rightMargin = AppContext.dpToPx(35f) + navHeight;
				bottomParams.rightMargin = navHeight;
				bottomFitMenu.requestLayout();
				if (AppContext.isNavigationBarVisible()) {
					// 底部虚拟按键 + 不隐藏 --> 显示底部虚拟按键
					readerNavBar.setVisibility(View.VISIBLE);
				}
			}
		} else {
			readerNavBar.setVisibility(View.VISIBLE);
			exportParams.rightMargin = 0;
			pageNumParams.leftMargin = AppContext.dpToPx(15f);
			topParams.leftMargin = topParams.rightMargin = 0;
			bottomParams.leftMargin = bottomParams.rightMargin = 0;
		}
	}

	/* The notched screen */
	private void addStatusBar() {
		// Sizes the header spacer to the status bar height so the top menu sits below it.
		LinearLayout.LayoutParams topParams;
		RelativeLayout readerHeaderBar = (RelativeLayout) mButtonsView.findViewById(R.id.reader_header_bar);
		topParams = (LinearLayout.LayoutParams) readerHeaderBar.getLayoutParams();
		topParams.height = AppContext.getStatusBarHeight();
		readerHeaderBar.setLayoutParams(topParams);
	}

	/**
	 * The spacer is hidden unless a navigation bar exists. When one does, its height is the bar
	 * height plus 10 dp.
	 */
	private void addNavBar() {
		readerNavBar = (RelativeLayout)mButtonsView.findViewById(R.id.reader_nav_bar);

		readerNavBar.setVisibility(View.GONE);
		if (AppContext.hasNavigationBar()) {
			LinearLayout.LayoutParams navParams = (LinearLayout.LayoutParams) readerNavBar.getLayoutParams();
			navParams.height = AppContext.getNavigationBarHeight() + AppContext.dpToPx(10f);
			readerNavBar.setVisibility(View.VISIBLE);
		}
	}

	// 添加readerView
    private void createUI() {
    	// Builds the reader from the existing core. makeButtonsView must run before the slider,
    	// search and popup setup below, because they use views it finds.
    	MuPDFCore core = getCore();
        if (core == null) {
            return;
        }

		// a ReaderView
        mDocView = new MuPDFReaderView(this) {
		    // A highlight hit opens the selection popup. A note hit shows the note of the page's
		    // selected highlight at the tap point. Any other hit clears the annotation selection.
		    @Override
	        public void onHit(Hit item, MotionEvent event) {
	    		if (item == Hit.Digest) {
	                showPopWindow(event.getY());
	    		} else if (item == Hit.Note) {
	    			PageView pageView = (PageView) mDocView.getDisplayedView();
	    			NotePopup yahoo = new NotePopup(MuPDFActivity.this, mDocView);
	                yahoo.showAt((int) event.getX(), (int) event.getY(), 0, pageView.getDigestPDFs().get(pageView.mSelectedDigestIndex).noteContent);
	            } else {
	    			MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
	                if (pageView != null) {
	                    pageView.deselectAnnotation();
	                }
	            }
	        }

            // The slider maximum is reset on every page change, so it stays tied to the current
            // page count.
            @Override
            public void onMoveToChild(int pageIndex) {
                if (getCore() == null)
                {
					return;
				}
                mPageNumberView.setText(String.format("%d / %d", pageIndex + 1, getCore().countPages()));
                mPageSlider.setMax((getCore().countPages() - 1) * mPageSliderRes);
                mPageSlider.setProgress(pageIndex * mPageSliderRes);
                super.onMoveToChild(pageIndex);
            }

			@Override
            public void onTapMainDocArea() {
                if (!mButtonsVisible) {
					showButtons();
				} else {
					hideButtons();
                }
            }

            @Override
            public void onDocMotion() {
                hideButtons();
            }

    		// After the base view handles the event, a release or cancel with a non-empty
    		// selection box opens the popup. The view always consumes the event.
    		@Override
    		public boolean onTouchEvent(MotionEvent event){
    			super.onTouchEvent(event);
	    		if ((event.getAction() == MotionEvent.ACTION_UP)||(event.getAction() == MotionEvent.ACTION_CANCEL)) {
	    			PageView pageView = (PageView) getDisplayedView();
	    			if (pageView != null) {
	    				RectF select = pageView.mSelectBox;
	    				if (select != null && (select.left != select.right || select.top != select.bottom)) {
	    					showPopWindow(event.getY());
	                    }
	    			}
	    		}
                return true;
    		}
            
    		@Override   
    		public void onLongPress(MotionEvent event) {
    			super.onLongPress(event);
    		}
    		
        };

        // The adapter takes its cut mode from the global flag, so changing that flag takes effect
        // only after a rebuild.
        MuPDFPageAdapter adapter = new MuPDFPageAdapter(this, core);
        adapter.setWatermarkMode(false);
        adapter.setCutMode(NetworkStatus.cutMode);
		mDocView.setAdapter(adapter);
		
		// Landscape layout also depends on whether the page is narrower than it is tall.
		if (isLandscapeOrientation) {
			mDocView.setHorizontalReadData(core.isWidthSmaller());
		} else {
			mDocView.setVerticalReadData();
		}

        // A hit is stored globally, then the view moves to that page and re-runs child setup so
        // the match is highlighted.
        mSearchTask = new SearchTask(this, core, mDocView) {
            @Override
            public void onTextFound(SearchTaskResult result) {
                SearchTaskResult.set(result);
                // Ask the ReaderView to move to the resulting page
                mDocView.setDisplayedViewIndex(result.pageNumber);
                // Make the ReaderView act on the change to SearchTaskResult via overridden onChildSetup method.
                mDocView.resetupChildren();
            }
        };
        
        makeButtonsView();
		hideSystemUI();
		getComposeInfo();
		// Slider steps per page. For example, 1 page gives max 1 and (1+9)/1*2 = 20; 5 pages give
		// max 4 and 13/4*2 = 6; 11 or more pages give 2.
		final int max = Math.max(core.countPages() - 1, 1);
		mPageSliderRes = (max + 10 - 1) / max * 2;

        mPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adding half a step rounds to the nearest page. With 6 steps per page, progress
                // 14 gives (14+3)/6 = 2, which is the third page.
                updatePageNumView((progress + mPageSliderRes / 2) / mPageSliderRes);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                int page = (seekBar.getProgress() + mPageSliderRes / 2) / mPageSliderRes;
                jumpByPageIndex(page);
                setBookMarkButtonState(page);
            }

        });
        
        // Jumps back to the page remembered by jumpByPageIndex. Setting the slider half a step
        // below that page makes the label round to it.
        pdf_progressback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(backstate)
                {
                    pdf_progressback.setImageResource(R.drawable.pdf_jump_back_disable);
                }else{
                    pdf_progressback.setImageResource(R.drawable.pdf_jump_back);
                }
                backstate=!backstate;
                
                mPageSlider.setProgress(prePageIndex * mPageSliderRes - mPageSliderRes / 2);
                jumpByPageIndex(prePageIndex);
            }

        });
        
        mSearchCancel.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		searchModeOff();
        	}
        });

        // Search invoking buttons are disabled while there is no text specified
        mSearchBack.setEnabled(false);
        mSearchFwd.setEnabled(false);

        // React to interaction with the text widget
        mSearchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                boolean haveText = s.toString().length() > 0;
                setButtonEnabled(mSearchBack, haveText);
                setButtonEnabled(mSearchFwd, haveText);
                // Remove any previous search results
                if (SearchTaskResult.get() != null && !mSearchText.getText().toString().equals(SearchTaskResult.get().txt)) {
					SearchTaskResult.set(null);
					mDocView.resetupChildren();
				}
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // React to Done button on keyboard
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
					search(1);
				}
                return false;
            }
        });

        mSearchText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    search(1);
				}
                return false;
            }
        });

        // Activate search invoking buttons
        mSearchBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                search(-1);
            }
        });
        mSearchFwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                search(1);
            }
        });
        if(mCurrentOpenBook==null)
        {
        	finish();
        	return;
        }
		// Only a shelf book has a saved page, so others open at page 0.
		if (bookId > 0) {
			mDocView.setDisplayedViewIndex(getPdfReadLocation());
		}
        
        // The page view and the menu overlay fill the same RelativeLayout, with the overlay on
        // top.
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(mDocView, leftParams);
        layout.addView(mButtonsView, leftParams);
        
        setContentView(layout);
        if(mCurrentOpenBook==null)
        {
        	finish();
        	return;
        }
		if (mCurrentOpenBook != null) {
			// Trial publications are first set up from the cached detail JSON, keyed by the store
			// id in the password field, so prompts work offline. handlerPdfLiteBook then refreshes
			// those details from the server.
			if ("11".equals(mCurrentOpenBook.getBookType())) {
				try {
					String bookDetailsStr = CacheFiles.readJsonCache(mCurrentOpenBook.getPassword());
					if (!TextUtils.isEmpty(bookDetailsStr)) {
						BookInfo bookInfo = new BookInfo();
						bookInfo.fillObject(new JSONObject(bookDetailsStr));
						mCurrentBookInfo = bookInfo;
						
						int smoothPermit = bookInfo.getFast_read();
						String payMode = mCurrentBookInfo.getPay_mode();
						lite_smoothPermit = smoothPermit;
						
						if (mCurrentOpenBook != null && smoothPermit == 3) {
							mCurrentOpenBook.hidden2 = true;
						}
						
						lite_payMode = Integer.parseInt(payMode);
						if ("7".equals(payMode)) {
							book_special_price = (int) (mCurrentBookInfo.getSpecial_price() * 100);
							book_orginal_price = (int) (mCurrentBookInfo.getOriginal_price() * 100);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			  handlerPdfLiteBook();
			  // The view calls this listener at the end of the trial content, which shows the
			  // purchase prompt.
			  mDocView.setOnPdfLiteBookListener(new ReaderView.PdfLiteBookListener() {

						@Override
						public void handlerPdfLiteBook() {
							handlerPdfLiteBookLastPage();
						}
					});
            } else if (3 == mCurrentOpenBook.getStatus()) {
				if(BookDao.getInstance().isExpired(getCurrentUserID(), mCurrentOpenBook.getDirName())) {
					lite_smoothPermit = 3;
				}
				handlerPdfFullFastReadBook();
            }
        }
		
		// The selection popup hides its read button. It is also given to the plugin receiver so
		// downloads can update it.
		popWindowListener = new PopWindowListener(this);
		popWindowListener.setFlashOpen(isFlashOpen);
		
		mPopWindow = new SelectionPopup(MuPDFActivity.this, mDocView, popWindowListener);
		mPopWindow.getReadButton().setVisibility(View.INVISIBLE);
		popWindowListener.setPopWindow(mPopWindow);
		if (pluginDownloadReceiver != null) {
			pluginDownloadReceiver.setPopWindow(mPopWindow);
		}
    }

    /**
     * Saves the page first, while mDocView still exists. Page views are always removed from the
     * core, but the core itself is released only when isDestroy is true.
     */
    private void destroyDocView(boolean isDestroy) {
    	savePdfReadLocation();
		if (mDocView != null) {
			mDocView.refresh(false);
			mDocView = null;
		}
		if (getCore() != null) {
			getCore().removeAllPageView();
			if (isDestroy) {
				setCore(null);
			}
		}
    }
    
	/**
	 * Tries the built-in code for store books, then the password saved for this file, and only
	 * then asks the user. A wrong entry opens the prompt again, and a correct one is encrypted and
	 * saved.
	 */
	public void requestPassword() {
		if (mCurrentOpenBook == null) {
			finish();
			return;
        }
		if (mCurrentOpenBook != null && !TextUtils.isEmpty(mCurrentOpenBook.getPassword()) && getCore().authenticatePassword(Docincore.getPDFcode())) {
			createUI();
			return;
        }
		String pwd = getBookPwd();
		if (!TextUtils.isEmpty(pwd) && getCore().authenticatePassword(pwd)) {
        	createUI();
        	return;
        }
		mPasswordView = new EditText(this);
        mPasswordView.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
        AlertDialog alert = mAlertBuilder.create();
        alert.setTitle(R.string.enter_password);
        alert.setView(mPasswordView);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getCore().authenticatePassword(mPasswordView.getText().toString())) {
                    createUI();
                    saveBookPwd(mPasswordView.getText().toString());
                } else {
                    requestPassword();
                }
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.show();
    }

	/**
	 * Passwords are stored encrypted under "pwd_<name>_<bookId>" in this activity's private
	 * preferences, and decrypted here.
	 */
	private String getBookPwd() {
		if (mCurrentOpenBook != null) {
			SharedPreferences preference = getPreferences(MODE_PRIVATE);
			String pwd = preference.getString("pwd_" + mCurrentOpenBook.stripNameExtension() + "_" + mCurrentOpenBook.getBookId(), "");
			return CloudSettings.desKey.decrypt(pwd);
		}
		return null;
	}
	
	/**
	 * commit writes synchronously, so the password is saved before the method returns.
	 */
	private void saveBookPwd(String pwd) {
		if (mCurrentOpenBook != null) {
            SharedPreferences preference = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("pwd_" + mCurrentOpenBook.stripNameExtension() + "_" + mCurrentOpenBook.getBookId(), CloudSettings.desKey.encrypt(pwd));
            editor.commit();
		}
	}

	/**
	 * Cancels any earlier task or dialog before starting a new task, so only one waiter is active.
	 * The task runs on its own executor instead of AsyncTask's default, because doInBackground
	 * blocks inside waitForAlert.
	 */
	private void createAlertWaiter() {
		mAlertsActive = true;
		// All mupdf library calls are performed on asynchronous tasks to avoid stalling
		// the UI. Some calls can lead to javascript-invoked requests to display an
		// alert dialog and collect a reply from the user. The task has to be blocked
		// until the user's reply is received. This method creates an asynchronous task,
		// the purpose of which is to wait of these requests and produce the dialog
		// in response, while leaving the core blocked. When the dialog receives the
		// user's response, it is sent to the core via replyToAlert, unblocking it.
		// Another alert-waiting task is then created to pick up the next alert.
		if (mAlertTask != null) {
			mAlertTask.cancel(true);
			mAlertTask = null;
		}
		if (mAlertDialog != null) {
			mAlertDialog.cancel();
			mAlertDialog = null;
		}
		mAlertTask = new AsyncTask<Void,Void,MuPDFAlert>() {

			@Override
			public MuPDFAlert doInBackground(Void... arg0) {
				if (!mAlertsActive) {
					return null;
				}

				return getCore().waitForAlert();
			}

			@Override
			public void onPostExecute(final MuPDFAlert result) {
				// core.waitForAlert may return null when shutting down
				if (result == null) {
					return;
				}
				// Holds the reply for each of the three dialog button slots. Slots without a
				// button stay None.
				final MuPDFAlert.ButtonPressed pressed[] = new MuPDFAlert.ButtonPressed[3];
				for(int i = 0; i < 3; i++) {
					pressed[i] = MuPDFAlert.ButtonPressed.None;
				}
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mAlertDialog = null;
						if (mAlertsActive) {
							// The old BUTTON1, BUTTON2 and BUTTON3 constants are the positive,
							// negative and neutral slots, mapped here to indexes 0, 1 and 2 of
							// pressed.
							int index = 0;
							switch (which) {
							case AlertDialog.BUTTON1: index=0; break;
							case AlertDialog.BUTTON2: index=1; break;
							case AlertDialog.BUTTON3: index=2; break;
							}
							result.buttonPressed = pressed[index];
							// Send the user's response to the core, so that it can
							// continue processing.
							getCore().replyToAlert(result);
							// Create another alert-waiter to pick up the next alert.
							createAlertWaiter();
						}
					}
				};
				mAlertDialog = mAlertBuilder.create();
				mAlertDialog.setTitle(result.title);
				mAlertDialog.setMessage(result.message);
				switch (result.buttonGroupType)
				{
				// OkCancel falls through into Ok on purpose: it adds Cancel in slot 1 and then Ok
				// in slot 0.
				case OkCancel:
					mAlertDialog.setButton(AlertDialog.BUTTON2, getString(R.string.cancel), listener);
					pressed[1] = MuPDFAlert.ButtonPressed.Cancel;
				case Ok:
					mAlertDialog.setButton(AlertDialog.BUTTON1, getString(R.string.okay), listener);
					pressed[0] = MuPDFAlert.ButtonPressed.Ok;
					break;
				// YesNoCancel falls through into YesNo, so the slots end up as Yes, No and Cancel.
				case YesNoCancel:
					mAlertDialog.setButton(AlertDialog.BUTTON3, getString(R.string.cancel), listener);
					pressed[2] = MuPDFAlert.ButtonPressed.Cancel;
				case YesNo:
					mAlertDialog.setButton(AlertDialog.BUTTON1, getString(R.string.yes), listener);
					pressed[0] = MuPDFAlert.ButtonPressed.Yes;
					mAlertDialog.setButton(AlertDialog.BUTTON2, getString(R.string.no), listener);
					pressed[1] = MuPDFAlert.ButtonPressed.No;
					break;
				default:
					break;
				}
				// Dismissing the dialog with back still answers the core, with None, so the core
				// is not left blocked.
				mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						mAlertDialog = null;
						if (mAlertsActive) {
							result.buttonPressed = MuPDFAlert.ButtonPressed.None;
							getCore().replyToAlert(result);
							createAlertWaiter();
						}
					}
				});

				mAlertDialog.show();
			}
		};

		mAlertTask.executeOnExecutor(new ThreadPerTaskExecutor());
	}
	
	/**
	 * Clears the flag first, so a dialog click or cancel that arrives later does not send a reply
	 * or start a new waiter.
	 */
	public void destroyAlertWaiter() {
		mAlertsActive = false;
		if (mAlertDialog != null) {
			mAlertDialog.cancel();
			mAlertDialog = null;
		}
		if (mAlertTask != null) {
			mAlertTask.cancel(true);
			mAlertTask = null;
		}
	}
	
	/**
	 * Alerts start only when a core exists. If the core is built after onStart, for example after
	 * a download, alerts start at the next onStart.
	 */
	@Override
	public void onStart() {
		if (core != null) {
			core.startAlerts();
			createAlertWaiter();
    		if (!mButtonsVisible) {
    			hideSystemUI();
    		}
		}

		super.onStart();
	}

	/**
	 * Stops the waiter before stopping the core's alerts, and only when a core exists.
	 */
	@Override
	public void onStop() {
		if (core != null) {
			destroyAlertWaiter();
			core.stopAlerts();
		}
		super.onStop();
	}

	/**
	 * A trial publication not on the shelf asks to be added instead of closing.
	 */
	@Override
	public void onBackPressed() {
		if (isWaiting) {
			super.onBackPressed();
		} else if (checkIsNeedToShowAddBookToShelfHintDialog()) {
			showAddBookToShelfHintDialog();
			return;
		} else {
			super.onBackPressed();
		}
		
		return;
	}

	/**
	 * Every close passes resCode as the result: 0 normally, -1 after a failed download or a
	 * missing file.
	 */
	@Override
	public void finish() {
		setResult(resCode);
		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right_100);
		super.finish();
	}
	
	/**
	 * Releases the static state in order: alert task, builders, reader view and core, bookmarks
	 * and bitmaps. The wait screen stops after that; otherwise a final upload-only sync runs and
	 * the shared outline, the last book and the receivers are cleared.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DocinApplication.getInstance().removeActivity(this);
		RxBus.get().unregister(this);
		
		if (mAlertTask != null) {
			mAlertTask.cancel(true);
			mAlertTask = null;
		}
		gAlertBuilder = null;
		mAlertBuilder = null;
		destroyDocView(true);
		NetworkStatus.configChanging = false;
		
		if (mBookMarks != null && mBookMarks.size() > 0) {
			mBookMarks.clear();
			mBookMarks = null;
		}
		if (sMarkBm != null) {
			sMarkBm.recycle();
			sMarkBm = null;
		}
		if (sNoteIconBm != null) {
			sNoteIconBm.recycle();
			sNoteIconBm = null;
		}

		if (isWaiting) {
			return;
		}
		
		// Trial publications are not synced on close.
		if (mCurrentOpenBook == null || !"11".equals(mCurrentOpenBook.getBookType())) {
			requestMarker(true);
			getServerDigest(bookId, bookDocumentID);
		}
		OutlineData.get().items = null;
		BookShelfHelper.lastBookInfo = null;
		
		if (pluginDownloadReceiver != null) {
			pluginDownloadReceiver.unregisterReceiver();
			pluginDownloadReceiver = null;
		}
		if (popWindowListener != null) {
			popWindowListener.release();
			popWindowListener = null;
		}
		
		System.gc();
	}

	/**
	 * Ends the analytics page only for PDFs, using the same type labels as onResume, and stops a
	 * running search.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if ("pdf".equals(bookFormat)) {
			if ("1".equals(bookType)) {
	    		MobclickAgent.onPageEnd("阅读PDF(本地导入)");
	    	} else if ("11".equals(bookType) || "12".equals(bookType)) {
	    		MobclickAgent.onPageEnd("阅读PDF(出版书籍)");
	    	} else if ("13".equals(bookType)) {
	    		MobclickAgent.onPageEnd("阅读PDF(原创书籍)");
	    	} else {
	    		MobclickAgent.onPageEnd("阅读PDF(豆丁下载)");
	    	}
		}
		
		MobclickAgent.onPause(this);
        isBackground = true;
    	if (mSearchTask != null) {
        	mSearchTask.stop();
        }
	}
	
	private void handlerCollectError() {
	    ToastUtil.showShort("下载失败，请检查网络设置");
	}

	/**
	 * Starts an analytics page for PDF and office formats, then refreshes the landscape view when
	 * coming back from the background.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if ("pdf".equals(bookFormat)) {
			if ("1".equals(bookType)) {
	    		MobclickAgent.onPageStart("阅读PDF(本地导入)");
	    	} else if ("11".equals(bookType) || "12".equals(bookType)) {
	    		MobclickAgent.onPageStart("阅读PDF(出版书籍)");
	    	} else if ("13".equals(bookType)) {
	    		MobclickAgent.onPageStart("阅读PDF(原创书籍)");
	    	} else {
	    		MobclickAgent.onPageStart("阅读PDF(豆丁下载)");
	    	}
		} else if ("doc".equals(bookFormat) || "docx".equals(bookFormat) 
				|| "ppt".equals(bookFormat) || "pptx".equals(bookFormat)
				|| "xls".equals(bookFormat) || "xlsx".equals(bookFormat)) {
			if ("1".equals(bookType)) {
	    		MobclickAgent.onPageStart("阅读DOC(本地导入)");
	    	} else if ("11".equals(bookType) || "12".equals(bookType)) {
	    		MobclickAgent.onPageStart("阅读DOC(出版书籍)");
	    	} else if ("13".equals(bookType)) {
	    		MobclickAgent.onPageStart("阅读DOC(原创书籍)");
	    	} else {
	    		MobclickAgent.onPageStart("阅读DOC(豆丁下载)");
	    	}
		}
		
		MobclickAgent.onResume(this);
		if (isBackground && isLandscapeOrientation && mDocView != null) {
        	mDocView.refreshUI();
        }
		isBackground = false;
	}
	
	/**
	 * The menu key hides the bars when they show in normal mode; otherwise it shows them and
	 * leaves search mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mButtonsVisible && mTopBarMode != TopBarMode.Search) {
			hideButtons();
		} else {
			showButtons();
			searchModeOff();
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Passes the current page and the page of the last hit, or -1, so the search continues from
	 * where it stopped. A direction of 1 searches forward and -1 backward.
	 */
	public void search(int direction) {
		hideKeyboard();
		int displayPage = mDocView.getDisplayedViewIndex();
		SearchTaskResult r = SearchTaskResult.get();
		int searchPage = r != null ? r.pageNumber : -1;
		mSearchTask.go(mSearchText.getText().toString(), direction, displayPage, searchPage);
	}

	/**
	 * The search key toggles search mode the same way the menu key toggles the bars.
	 */
	@Override
	public boolean onSearchRequested() {
		if (mButtonsVisible && mTopBarMode == TopBarMode.Search) {
			hideButtons();
		} else {
			showButtons();
			searchModeOn();
		}
		return super.onSearchRequested();
	}

	/**
	 * Shows the 0-based index as a 1-based page: index 4 of 10 shows "5 / 10".
	 */
	private void updatePageNumView(int index) {
		if (getCore() == null) {
			return;
		}
		mPageNumberView.setText(String.format("%d / %d", index + 1, getCore().countPages()));
	}
	
	/**
	 * Inflates the overlay, finds every control, wires the click listeners and starts both bars
	 * hidden. It also sets brightness outside flash mode, works out which "more" items to show,
	 * and adds the status and navigation spacers.
	 */
	private void makeButtonsView() {
		
		//按钮
		mButtonsView = getLayoutInflater().inflate(R.layout.layout_flash_read, null);
		
		pdfGuideExport = (RelativeLayout) mButtonsView.findViewById(R.id.pdf_guide_export);
		topFitMenu = (FrameLayout) mButtonsView.findViewById(R.id.top_fit_menu);
		bottomFitMenu = (LinearLayout) mButtonsView.findViewById(R.id.bottom_fit_menu);
		
		topMenu= (LinearLayout) mButtonsView.findViewById(R.id.top_bar);
		topNormalMenu = (RelativeLayout) mButtonsView.findViewById(R.id.top_bar_mode_main);
		topSearchMenu = (RelativeLayout) mButtonsView.findViewById(R.id.top_bar_mode_search);
		topSearchMenu.setVisibility(View.GONE);
		topNormalMenu.setVisibility(View.VISIBLE);
		
		bottomMenu = (FrameLayout) mButtonsView.findViewById(R.id.bottom_bar);
		bottomNormalMenu = (LinearLayout) mButtonsView.findViewById(R.id.bottom_bar_normal_menu);
		bottomMoreMenu = (LinearLayout) mButtonsView.findViewById(R.id.bottom_bar_more_menu);
		bottomProgressMenu = (RelativeLayout) mButtonsView.findViewById(R.id.bottom_progress_menu);
		bottomProgressMenu.setVisibility(View.GONE);
		bottomBrightMenu = (RelativeLayout) mButtonsView.findViewById(R.id.setting_bright_panel);
		bottomBrightMenu.setVisibility(View.GONE);
		
		changeOrientationBtn = (LinearLayout) mButtonsView.findViewById(R.id.ll_change_orientation_btn);
		thumbBtn = (LinearLayout) mButtonsView.findViewById(R.id.ll_thumb_btn);
		bookmarkBtn = (LinearLayout) mButtonsView.findViewById(R.id.ll_bookmark_btn);
		ivBookmarkBtn = (ImageView) mButtonsView.findViewById(R.id.iv_bookmark_btn);
		ivChangeOrientation = (ImageView) mButtonsView.findViewById(R.id.iv_change_orientation);
		tvChangeOrientation = (TextView) mButtonsView.findViewById(R.id.tv_change_orientation);
		progressBtn = (LinearLayout) mButtonsView.findViewById(R.id.ll_progress_btn);
		ivProgressBtn = (ImageView) mButtonsView.findViewById(R.id.iv_progress_btn);
		ivProgressBtn.setImageResource(R.drawable.flash_read_progress);
		moreBtn = (LinearLayout) mButtonsView.findViewById(R.id.ll_more_btn);
		ivBackShelfBtn = (ImageView) mButtonsView.findViewById(R.id.iv_back_shelf_btn);

		mPageSlider = (SeekBar) mButtonsView.findViewById(R.id.page_slider);
		pdf_progressback = (ImageView) mButtonsView.findViewById(R.id.pdf_progressback);
		mPageNumberView = (TextView) mButtonsView.findViewById(R.id.page_number_view);
		mSearchCancel = (ImageView) mButtonsView.findViewById(R.id.cancel_search_icon);
		mSearchBack = (ImageView) mButtonsView.findViewById(R.id.search_back);
		mSearchFwd = (ImageView) mButtonsView.findViewById(R.id.search_forward);
		mSearchText = (EditText) mButtonsView.findViewById(R.id.search_text);
		
		//朗读
		mTtsContainer = (RelativeLayout) mButtonsView.findViewById(R.id.tts_container);
		mTtsStaticIcon = (ImageView) mButtonsView.findViewById(R.id.iv_tts_static_icon);
		mTtsDynamicIcon = (VoicePlayingIcon) mButtonsView.findViewById(R.id.iv_tts_animate_icon);
		changeDocumentTtsUI();
		
		if (isLandscapeOrientation) {
			ivChangeOrientation.setImageResource(R.drawable.flash_read_portrait_icon_white);
			tvChangeOrientation.setText("竖屏");
		} else {
			ivChangeOrientation.setImageResource(R.drawable.flash_read_horizontal_icon_white);
			tvChangeOrientation.setText("横屏");
		}
		
		// 页码
        mPageNumberView.setVisibility(View.INVISIBLE);
        // 先隐藏上下导航栏
        topMenu.setVisibility(View.INVISIBLE);
        bottomMenu.setVisibility(View.INVISIBLE);
        
        mTtsContainer.setOnClickListener(this);
        
        ivBackShelfBtn.setOnClickListener(this);
		changeOrientationBtn.setOnClickListener(this);
		thumbBtn.setOnClickListener(this);
        bookmarkBtn.setOnClickListener(this);
		progressBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);

        // 亮度
        int brightness = 0;
        // Brightness is applied here only outside flash mode; flash mode uses the night toggle
        // instead.
        if (!isFlashOpen) {
	        if (mBrightnessSetting == null) {
	            mBrightnessSetting = new ScreenBrightness(this);
	        }
	        if (mDocinPluginSpUtil == null) {
	            mDocinPluginSpUtil = DocinApplication.getInstance().getDocinPluginSpUtil();
	        }
	        
	        if (mDocinPluginSpUtil.isManualBrightness()) {
				if (ReaderSettings.getInstance().isNightMode()) {
					brightness = mDocinPluginSpUtil.getNightBrightnessProgress();
				} else {
					brightness = mDocinPluginSpUtil.getDayBrightnessProgress();
				}
	            mBrightnessSetting.setScreenBrightness(brightness);
	        } else {
	            mBrightnessSetting.setScreenBrightness(-1);
	        }
        }
        
        if (mCurrentOpenBook != null) {
        	final TextView tvTitle = (TextView) mButtonsView.findViewById(R.id.tv_pdf_title);
            tvTitle.setText(mCurrentOpenBook.stripNameExtension());
            // Export is offered for downloadable books and local imports (type "1"). A coverPath
            // of "200000" with a nonzero downloadState also turns it on.
            if (mCurrentOpenBook.isDownloadable()) {
				showExport = true;
			} else if("1".equals(bookType)){
				showExport = true;
			}
            // Reward and report are offered for shared downloads of type 2 or 5 with status 0.
            // Report is dropped for hidden books.
            if (mCurrentOpenBook.getStatus() == 0 
            		&& ("2".equals(bookType) || "5".equals(bookType))) {
            	showReward = true;
            	showReport = true;
            	if (mCurrentOpenBook.isHidden) {
            		showReport = false;
            	}
            }
            if (mCurrentOpenBook.downloadState != 0) {
            	if ("200000".equals(mCurrentOpenBook.coverPath)) {
            		showExport = true;
        		}
            }
    		pdfGuideExportDone = DocinApplication.getInstance().getDocinWorkRecordSpUtil().getBoolean("SPPdfGuideExportKey");
		}
		
        menuTopInAnim = AnimationUtils.loadAnimation(mContext, R.anim.menu_top_in);
        menuTopOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.menu_top_out);
        menuBottomInAnim = AnimationUtils.loadAnimation(mContext, R.anim.menu_bottom_in);
        menuBottomOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.menu_bottom_out2);
        
        TextView tvCancel = (TextView) mButtonsView.findViewById(R.id.tv_cancel_btn);
        tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomMoreMenu.startAnimation(menuBottomOutAnim);
		        bottomMoreMenu.setVisibility(View.GONE);
		        bottomProgressMenu.setVisibility(View.GONE);
		        ivProgressBtn.setImageResource(R.drawable.flash_read_progress);
		        bottomNormalMenu.setVisibility(View.VISIBLE);
			}
		});

        pageGridView = (PageGridView<PlusPrivilegeItem>) mButtonsView.findViewById(R.id.plus_privilege_layout);
        indicatorView = (IndicatorView) mButtonsView.findViewById(R.id.indicator_view);
		indicatorView.setDrawableRes(R.drawable.plus_privilege_indicate_selector);
		setPageGridViewData();
		
		// Closes the panel, then runs the action stored under the tapped item's key. moreMenuList
		// must be the list last given to the grid so positions match.
		pageGridView.setOnItemClickListener(new PageGridView.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				bottomMoreMenu.startAnimation(menuBottomOutAnim);
		        bottomMoreMenu.setVisibility(View.GONE);
		        bottomNormalMenu.setVisibility(View.VISIBLE);
		        
				String key = moreMenuList.get(position).key;
				if (TextUtils.equals(key, "export")) {
					onClickExportBtn();
				} else if (TextUtils.equals(key, "cutEdge")) {
					onClickCutEdgeBtn();
				} else if (TextUtils.equals(key, "turnPage")) {
					onClickChangeTurnPageBtn();
				} else if (TextUtils.equals(key, "bright")) {
					onClickBrightBtn();
				} else if (TextUtils.equals(key, "share")) {
					onClickShareBtn();
				} else if (TextUtils.equals(key, "reward")) {
					onClickRewardBtn();
				} else if (TextUtils.equals(key, "report")) {
					onClickReportBtn();
				} else if (TextUtils.equals(key, "delete")) {
					onClickDeleteBtn();
				} else if (TextUtils.equals(key, "uploader")) {
					onClickUploader();
				}
			}
		});
		
		addStatusBar();
		addNavBar();
	}
	
	/**
	 * Rewards need a login. The book's directory name is used as the document id when there is a
	 * book, otherwise bookDocumentID.
	 */
	private void onClickRewardBtn() {
    	AnalyticsEvents.onEvent(mContext, "D_DOCUMENT_ACTIVE_DOWNLOAD_COUNT", "打赏-下载后文档主动打赏点击");
    	final UserAccountManager mUserAccountManager = new UserAccountManager(AppContext.getContext());
    	if (mUserAccountManager.syncUserInfo()) {
    		String documentId = mCurrentOpenBook != null ? mCurrentOpenBook.getDirName() : bookDocumentID;
    		new DocumentRewardDialog(mContext).showActive(documentId);
    		return;
    	}
    	ActivityTransition.startActivityAnimated(new Intent(mContext, PhoneLoginActivity.class),this);
	}
	
	/**
	 * Items shown in the "more" grid, rebuilt by setPageGridViewData and indexed by the grid's
	 * click positions.
	 */
	private List<PlusPrivilegeItem> moreMenuList;
	
	/**
	 * Needs mDocView, because the flip icon depends on its scroll direction. The list is rebuilt
	 * in a fixed order, and the page indicator is shown only when the grid spans more than one
	 * page.
	 */
	private void setPageGridViewData() {
		if (mDocView == null) {
			return;
		}
		if (moreMenuList != null) {
			moreMenuList.clear();
			moreMenuList = null;
		}
		
		moreMenuList = new ArrayList<>();
		if (showExport) {
			moreMenuList.add(new PlusPrivilegeItem("export", "导出源文件", R.drawable.flash_read_more_export));
		}
		moreMenuList.add(new PlusPrivilegeItem("cutEdge", NetworkStatus.cutMode ? "关闭切边" : "打开切边", R.drawable.flash_read_more_cut_edge));
		moreMenuList.add(new PlusPrivilegeItem("turnPage", "翻页", mDocView.isHorizontalScrolling() ? R.drawable.flash_read_more_turn_page_level : R.drawable.flash_read_more_turn_page_vertical));
        if (isFlashOpen) {
        	moreMenuList.add(new PlusPrivilegeItem("bright", NetworkStatus.nightMode ? "浅色" : "深色", NetworkStatus.nightMode ? R.drawable.flash_read_more_light : R.drawable.flash_read_night_mode));
        } else {
        	moreMenuList.add(new PlusPrivilegeItem("bright", "亮度", R.drawable.flash_read_more_light));
        }
        moreMenuList.add(new PlusPrivilegeItem("share", "分享", R.drawable.flash_read_more_share));
		// The uploader entry is enabled only for shared documents (status 0 or below) whose server
		// details are loaded, are not commercial kit documents and name a user.
		boolean uploaderEnabled = mCurrentOpenBook.getStatus() <= 0
				&& mCurrDocument != null
				&& !mCurrDocument.isCommercialKitDocument()
				&& !TextUtils.isEmpty(mCurrDocument.user_id);
		moreMenuList.add(new PlusPrivilegeItem("uploader", "上传者", R.drawable.flash_read_more_uploader, uploaderEnabled));
        if (showReport) {
        	moreMenuList.add(new PlusPrivilegeItem("report", "举报", R.drawable.flash_read_more_report));
        }
        moreMenuList.add(new PlusPrivilegeItem("delete", "删除", R.drawable.flash_read_more_delete));
        
        if (showReward) {
        	moreMenuList.add(new PlusPrivilegeItem("reward", "打赏", R.drawable.flash_read_reward));
        }
        
		pageGridView.setData(moreMenuList);
		int count = pageGridView.getViewPager().getAdapter().getCount();
		if (count > 1) {
			indicatorView.setVisibility(View.VISIBLE);
			indicatorView.setCount(count);
			indicatorView.setCurrentPosition(0);
		} else {
			indicatorView.setVisibility(View.GONE);
		}
		
		pageGridView.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				indicatorView.setCurrentPosition(position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
    
	/**
	 * Does nothing without a core. Each time the bars appear, the page label, slider, bookmark
	 * icon and cutout margins are refreshed; in search mode the keyboard opens instead of the
	 * bottom bar.
	 */
	public void showButtons() {
		if (core == null) {
            return;
		}
		
		if (mCurrentOpenBook == null) {
			finish();
			return;
		}
		
		if (!mButtonsVisible) {
			mButtonsVisible = true;
			showSystemUI();
	        int index = mDocView.getDisplayedViewIndex();
	        updatePageNumView(index);
	        mPageSlider.setMax((core.countPages() - 1) * mPageSliderRes);
	        mPageSlider.setProgress(index * mPageSliderRes);
	        setBookMarkButtonState(index);
	        checkHasNotchInScreen();
	        topMenu.startAnimation(menuTopInAnim);
	        topMenu.setVisibility(View.VISIBLE);
	        
	        if (mTopBarMode == TopBarMode.Search) {
	        	mSearchText.requestFocus();
	            showKeyboard();
	            
	            bottomMenu.startAnimation(menuBottomOutAnim);
	            bottomMenu.setVisibility(View.GONE);
	        } else {
	        	bottomMenu.startAnimation(menuBottomInAnim);
	        	bottomMenu.setVisibility(View.VISIBLE);
	        	pdfGuideExport.setVisibility(pdfGuideExportDone ? View.GONE : View.VISIBLE);
	        }
	        
	        mPageNumberView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes one layer per call: the "more", progress or brightness panel if one is open, and
	 * otherwise the whole bar set.
	 */
	private void hideButtons() {
		if (bottomMoreMenu.getVisibility() == View.VISIBLE) {
			bottomMoreMenu.setVisibility(View.GONE);
			bottomNormalMenu.setVisibility(View.VISIBLE);
		} else if (bottomProgressMenu.getVisibility() == View.VISIBLE) {
			bottomProgressMenu.setVisibility(View.GONE);
			ivProgressBtn.setImageResource(R.drawable.flash_read_progress);
		} else if (bottomBrightMenu.getVisibility() == View.VISIBLE) {
            bottomBrightMenu.setVisibility(View.GONE);
            bottomNormalMenu.setVisibility(View.VISIBLE);
        } else if (mButtonsVisible) {
			mButtonsVisible = false;
			hideSystemUI();
			hideKeyboard();
			
			topMenu.startAnimation(menuTopOutAnim);
	        topMenu.setVisibility(View.GONE);
	        mPageNumberView.setVisibility(View.GONE);
	        bottomMenu.startAnimation(menuBottomOutAnim);
	        bottomMenu.setVisibility(View.GONE);
	        pdfGuideExport.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Entering search focuses the field, opens the keyboard, swaps the top bar and hides the
	 * bottom bar.
	 */
	public void searchModeOn() {
        if (mTopBarMode != TopBarMode.Search) {
        	mTopBarMode = TopBarMode.Search;
            //Focus on EditTextWidget
            mSearchText.requestFocus();
            showKeyboard();
            topNormalMenu.setVisibility(View.GONE);
            topSearchMenu.setVisibility(View.VISIBLE);
            
            bottomMenu.startAnimation(menuBottomOutAnim);
            bottomMenu.setVisibility(View.GONE);
        }
	}

	/**
	 * Leaving search clears the global result and re-runs child setup, so highlights vanish.
	 */
	private void searchModeOff() {
        if (mTopBarMode == TopBarMode.Search) {
        	mTopBarMode = TopBarMode.Main;
            hideKeyboard();
            topSearchMenu.setVisibility(View.GONE);
            topNormalMenu.setVisibility(View.VISIBLE);

            bottomMenu.startAnimation(menuBottomInAnim);
            bottomMenu.setVisibility(View.VISIBLE);
            SearchTaskResult.set(null);
            // Make the ReaderView act on the change to mSearchTaskResult
            // via overridden onChildSetup method.
            mDocView.resetupChildren();
        }
    }

    private void showKeyboard() {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mSearchText, 0);
        }
	}

    private void hideKeyboard() {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
        }
    }

	/**
	 * Remembers the page being left, so the progress back button can return to it. For example,
	 * jumping from page 5 to 20 stores 5; pressing back then stores 20 and jumps to 5.
	 */
	private void jumpByPageIndex(int index) {
		int oldPageIndex = mDocView.getDisplayedViewIndex();
		if (oldPageIndex != prePageIndex) {
			prePageIndex = oldPageIndex;
		} 
		mDocView.setDisplayedViewIndex(index);
	}

	/**
	 * Starts at 1, so the back button goes to index 1 before any jump has happened.
	 */
	private int prePageIndex = 1;

	private void setButtonEnabled(ImageView button, boolean enabled) {
		button.setEnabled(enabled);
	}

    
	/**
	 * A highlight selected without a text selection preselects its color. A plain selection with
	 * no text shows nothing. The popup, which is 153 dp tall, goes above a touch in the lower half
	 * of the screen and 40 dp below a touch in the upper half.
	 */
	private void showPopWindow(float y) {
		mPopWindow.resetButtonColors();
        PageView pageView = (PageView) mDocView.getDisplayedView();
        if (pageView.mSelectBox == null && pageView.mSelectedDigestIndex >= 0) {
        	mPopWindow.checkColorRadio(pageView.getDigestPDFs().get(pageView.mSelectedDigestIndex).lineColor);
		} else {
			mPopWindow.checkColorRadio(-1);
			if (TextUtils.isEmpty(getCore().getSelectContent())) {
				return;
			}
		}
        
        int height = TextFormatUtils.dpToPx(this, 153.0f);
        if (y > AppUtils.getPortraitHeight() / 2.0f) {
            y = y - height;
        } else {
            y = y + TextFormatUtils.dpToPx(this, 40.0f);
        }
        mPopWindow.showAtOffset(y);
        mPopWindow.setInstallViewVisible(false);
        mPopWindow.showTranslateState(false, false);
	}

	/**
	 * Holds the activity weakly and drops messages once it is finishing. 272 and 273 carry
	 * purchase results; 274 and 275 carry collect results.
	 */
	public static class PurcharseHandler extends Handler {
		private WeakReference<MuPDFActivity> mActivityRef;
		
		public PurcharseHandler(MuPDFActivity activity) {
			mActivityRef = new WeakReference<MuPDFActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MuPDFActivity activity = mActivityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 272:
				activity.handlerPurcharseSuccess();
				break;
				
			case 273:
				activity.handlerPurcharseError();
				break;

			case 274:
				activity.handlerCollectSuccess();
				break;

			case 275:
				activity.handlerCollectError();
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Cancelling the progress dialog cancels only the trial publication download.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (mPubBookDownloadRequest != null) {
			mPubBookDownloadRequest.cancelled = true;
		}
	}
	
	/**
	 * Only trial publications can need the prompt: when the shelf lacks the document or its stored
	 * visibility is not "1".
	 */
	private boolean checkIsNeedToShowAddBookToShelfHintDialog() {
		if ("11".equals(bookType)) {
			final String collectStatus = BookDao.getInstance().getVisibility(getCurrentUserID(), bookDocumentID);
			return  BookShelfHelper.findBookByDocumentId(bookDocumentID) == null 
					||  !"1".equals(collectStatus);
		}
		return false;
	}
	
	/**
	 * Caches the account's userScore as the id for BookDao queries. It keeps asking while the
	 * value is empty or "-1".
	 */
	private String getCurrentUserID() {
		if (TextUtils.isEmpty(userID) || "-1".equals(userID)) {
			final UserAccountManager mUserAccountManager = new UserAccountManager(AppContext.getContext());
			if (mUserAccountManager.syncUserInfo()) {
				userID = mUserAccountManager.userScore;
			}
		}
		return userID;
	}
	
	/**
	 * Confirming adds the book to the shelf. Cancelling broadcasts a removal and deletes the
	 * downloaded file if the book is still off the shelf. Either way the reader closes.
	 */
	private void showAddBookToShelfHintDialog() {
		VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
			@Override
			public void onOKBtn(Dialog dialog) {
				dialog.dismiss();
				confirmAddBookToShelf();
				finish();
			}

			@Override
			public void onCancelBtn(Dialog dialog) {
				dialog.dismiss();
				if ("11".equals(bookType)) {
					final String collectStatus = BookDao.getInstance().getVisibility(getCurrentUserID(), bookDocumentID);
					if (BookShelfHelper.findBookByDocumentId(bookDocumentID) == null 
							||  !"1".equals(collectStatus)) {
						cancelAddBookToShelf();
						deleteFreeReadPdfPushlishBookData();
					}
				}
				finish();
			}
		}, this, "温馨提示", "喜欢本书就加入书架吧~", "确定", "取消");
	}
	
	/**
	 * Sets visibility "1" and the order date to now in both the record and BookDao, then puts the
	 * book first in the in-memory shelf lists. Folder ids -2 and 0 both count as the all-books
	 * view.
	 */
	private void confirmAddBookToShelf() {
		if (mCurrentOpenBook == null) {
			return;
		}
		
		int status = 1;
		mCurrentOpenBook.setBookVersion(String.valueOf(status));
		BookDao.getInstance().updateVisibilityByDocument(getCurrentUserID(), bookDocumentID, String.valueOf(status));
		
		long timestamp = System.currentTimeMillis();
		mCurrentOpenBook.setOrderDate(timestamp);
		BookDao.getInstance().updateOrderDateByDocument(getCurrentUserID(), bookDocumentID, timestamp);
		
		DocinApplication.getInstance().mAllBookData.add(0, mCurrentOpenBook);
		if (DocinApplication.getInstance().mCurrentOpenFolderID == -2 || DocinApplication.getInstance().mCurrentOpenFolderID == 0) { // 全部书籍
			DocinApplication.getInstance().mCurrentOpenBookData.add(0, mCurrentOpenBook);
		}
	}
	
	/**
	 * Broadcasts the document id, so the shelf fragment updates the book's visibility.
	 */
	private void cancelAddBookToShelf() {
		if (mCurrentOpenBook != null) {
			Intent intent = new Intent(DocinShelfFragment.BOOK_VISIBILITY_ACTION);
			intent.putExtra("visibility_documentid", mCurrentOpenBook.getDirName());
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Deletes only the file at path; an empty path does nothing.
	 */
	private void deleteFreeReadPdfPushlishBookData() {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	/**
	 * Closes every tracked activity and switches the home screen, if it is still alive, to the
	 * bookshelf tab.
	 */
	private void backToShelfNoCareFromWhereEnter() {
		DocinApplication.getInstance().clearActivity();
		Activity homeActivity = DocinApplication.getInstance().findActivity(DocinHomeActivity.class);
		if (homeActivity != null) {
			DocinHomeActivity activity = (DocinHomeActivity) homeActivity;
			activity.tabView.setChecked(BottomTabLayout.TabType.BOOKSHELF);
		}
	}
	
	/**
	 * Persisted once the "more" panel opens. While false, the export hint shows with the bottom
	 * bar.
	 */
	private boolean pdfGuideExportDone;
	
	/**
	 * Shows the animated icon only when the cached playback state belongs to this document and the
	 * engine is speaking; otherwise it shows the static icon.
	 */
	private void changeDocumentTtsUI() {
		if (BookShelfHelper.cachedState != null &&
				BookShelfHelper.cachedState.docId.equals(bookDocumentID)) {
			// 判断当前文档是否正在朗读。
			if (TtsEngine.getInstance().speaking) {
				mTtsStaticIcon.setVisibility(View.GONE);
				mTtsDynamicIcon.setVisibility(View.VISIBLE);
			} else {
				mTtsStaticIcon.setVisibility(View.VISIBLE);
				mTtsDynamicIcon.setVisibility(View.GONE);
			}
		} else {
			mTtsStaticIcon.setVisibility(View.VISIBLE);
			mTtsDynamicIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * RxBus calls this on the main thread when playback stops, so the icon is refreshed there.
	 */
	@Subscribe(tags = {@Tag("DOCUMENT TTS PLAY STOP")}, thread = EventThread.MAIN_THREAD)
	public void updatePlayDocumentUI(Integer state) {
		changeDocumentTtsUI();
	}
	
	/**
	 * Stores the server's document details and rebuilds the "more" grid. If the reader view does
	 * not exist yet, setPageGridViewData returns early and the later build in makeButtonsView
	 * picks the details up.
	 */
	private void getDocumentInfo() {
		if (mCurrentOpenBook == null) {
			return;
		}
		// 根据doc_id获取真正的doc_id
		String docId = mCurrentOpenBook.getDirName();
		if (TextUtils.isEmpty(docId)) {
			return;
		}
		mBSNetWorker.getDocumentInfo(new Callback2.ItemCallback() {
			@Override
			public void onFinish(final DocumentDetail document) {

				AppContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCurrDocument = document; // 赋值真正的doc_id
						setPageGridViewData();
					}
				});
			}

			@Override
			public void onError(String exception) {

			}
		}, docId, 1);
	}
}
