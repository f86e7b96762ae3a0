package com.zenvivel.mmbookreader;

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
import com.pelvetor.bookreader.readview.SelectionWindow;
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
import app.download3.FileDownloader;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import app.model3.AccountInfo;
import model.BookInfo;
import app.util.ReaderPrefs;
import app.reader.data.BookLocation;
import app.reader.data.DataListener;
import reader.listener.ReaderEventListener;
import app.reader.page.MenuListener;
import app.reader.page.ReaderBarsListener;
import app.tts.model.Record;
import app.tts.TtsPlayer;

@SuppressLint("NewApi") public class MMBookReader extends DocinActivity implements DialogInterface.OnCancelListener, ReaderEventListener {
	public FakeViewForTTS mFakeViewForTTS;

	// TTS播放
	public TtsPlayer.Listener mTTSListener;
	public LinkedList<Record> mTTSPassages;
	private Record mCurrentTTSPassage;
	public BookLocation mTTSLocation;

	/**
	 * Request codes take the values 0 to 5, and NoteRequestCode further down takes 6. A new code
	 * must avoid all of these values so results cannot be confused.
	 */
	public static final int OpenTocRequstCode = 0;
	public static final int OpenNotationRequestCode = 1;
	public static final int OpenThemeRequestCode = 2;
	public static final int OpenSearchRequestCode = 3;
	public static final int OpenBuyResultCode = 4;
	public static final int TTS_TIMESETTING = 5;

	public static final String CurSorKey_ChapterIndex = "ChapterIndex";
	public static final String CurSorKey_ParagraphIndexInChapter = "ParagraphIndexInChapter";
	public static final String CurSorKey_StringIndexInParagraph = "StringIndexInParagraph";
	public static final String CurSorKey_AnchorString = "anchorString";

	public static final String SEARCH_KEYWORD = "searchKeyWord";

	public static final String BOOK_CURRENTPAGEINDEX = "BookCurrentPageIndex";

	/**
	 * Font message codes are 10, 15 and 20. They are kept apart from the purchase and collect
	 * codes in the 272 to 275 range.
	 */
	public static final int FINISH_GETFONTS = 10;// 得到字体列表结束
	public static final int FINISH_GETFONTURL = 15;// 得到字体下载地址成功
	public static final int ERROR_GETFONTLIST = 20;// 得到字体下载地址失败

	/**
	 * Message codes for PurchaseHandler, in the range 272 to 275. They must stay distinct from
	 * each other and from COLLECT_SUCCESS and COLLECT_ERROR, or one result would be dispatched to
	 * the wrong handler method.
	 */
	public static final int PURCHARSE_SUCCESS = 272;
	public static final int PURCHARSE_ERROR = 273;

	//收藏图书回调
	public static final int COLLECT_SUCCESS = 274;
	public static final int COLLECT_ERROR = 275;
	
	public byte buffer[];
	private DataListener bookExtraInfo;
	public String bookName;

	private String webID;
	public String bookPath;
	private String uid;
	public String purchaseBookID;
	public long bookId;
	private String bookType;
	public DisplayMetrics dm;
	public final String didHint;
	public static final int NoteRequestCode = 6;
	public String extenString;
	public int bookFileType;
	public int seekbarPercent;

	public SelectionWindow popup;
	public boolean isTTSTurnToLastPage;
	public BookButtonsView mBookButtonsView;
	private BatteryView bv_bookreader_vertical_battery;
	public DocinReadView2 docinReadView2;

	private LinearLayout LlBookreaderProgress;

	private RelativeLayout RlReadingBackIcon;

	public AudioManager am;

	private TextView tv_bookreader_vertical_title,
			tv_bookreader_vertical_readprogress,
			tv_bookreader_vertical_time, tv_bookreader_vertical_pageindex;

	public PageCache dataSourceImp;

	public CBookReader mBook;

	public Button BtnTTSSleepSwitchStart, BtnTTSSleepSwitchStop;

	public SeekBar SeekBarPlayingTime;

	public TextView TvSleepTime;

	private String bookDocumentID;

	private String bookCoverUrl;

	private String extraDataPath;

	private HeadphoneButtonReceiver mHeadphoneButtonReceiver;
	private boolean mIsNeedRefresh;
	private LinkedList<BookLocation> seekBarPgs;
	private BookLocation prevReadLocation;
	private ReaderPrefs mDocinPluginSpUtil;
	private boolean mHasChanged;
	public final String spFileNameString;
	private int mRecordPageIndex;

	public SynchronizeDialog synchronizeDialog;
	private ImageView mIvBookMarkState;
	private TextView mTvBookMark;
	private boolean hasHandledScreenOff;
	private BookMetaInfo mCurrentOpenBook;
	private boolean mIsXunfei;

	private int currentScreenOffValue;
	private PopClickListener.PluginDownloadReceiver pluginDownloadReceiver;
	private BookStoreApi netWorker;
	private boolean isFirstDangerousEnergy;

	private LoadingDialog purcharseLoadingDialog;
	private PurchaseHandler mPurcharseHandler;
	private AccountInfo purcharseResponse;
	public SplitPopWindowManager popManager;
	public boolean isAutoTurn;

	//默认的超时值
	public int DEFAULT_SCREEN_TIMEOUT_VALUE;

	/**
	 * 系统当前的休眠值
	 */
	public int SYSTEM_SCREEN_OFF_TIMEOUT;

	public boolean isChangeOrieitation;
	private BookButtonsView.BookButtonsCallback barCloseCallback;
	private ImageView arrow;

	private ScreenBrightness mBrightnessSetting;

	private boolean isBuyNewChapter;
	private int realchapterIndex;
	private TextView mTvBookReaderPartName, mTvBookReaderPg;

	public SplitPopWindowManager.PopCallback popManagerCallback;

	private BarHideCallback mBookFakeViewCallback;
	private boolean isDocinBookReceiver;
	private boolean isDocinDownloadReceiver;
	private DocinBookReceiver docinBookReceiver;
	private DocinSplitDownloadReceiver docinDownloadReceiver;
	private boolean isFromStore;
	private BookInfo mStatisticBookInfo;
	private BookInfo mCurrentBookInfo;
	private int choiceBookDetailType;
	private long accountID;

	private FileDownloader mFastReadBookDownloadRequest;
	private BookDownloader mPubBookDownloadRequest;

	private final int OPEN_READ_LOGIN_REQUEST_CODE;
	private final int REQUEST_WRITE_SETTINGS_CODE;
	public boolean yxTest;

	private DigestSyncManager manager;

	private Dialog transitionDialog;

	public long diff;

	//TTS 语速设置界面
	private TTSSettingView ttsSettingView;

	private MenuListener dataConnection;

	// 我的点击监听对象
	public PopClickListener popClickListener;

	public AudioManager.OnAudioFocusChangeListener afChangeListener;
	private BroadcastReceiver batteryChangedReceiver;
	private TextToSpeechHelper mTextToSpeechHelper;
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

	public boolean backstate;
	private int resCode;
	private boolean isActivityResult;
	private final UtteranceProgressListener mTextToSpeechListener;

	private BroadcastReceiver headsetPlugReceiver;
	public boolean isPause;

	public boolean isTiming;

	/**
	 * Unlike PurchaseHandler, this handler and mFontDownloadHandler have the lint warning
	 * suppressed rather than using a weak reference.
	 */
	@SuppressLint("HandlerLeak") public final Handler handler;
	@SuppressLint("HandlerLeak") private Handler mFontDownloadHandler;

	/**
	 * Static nested class, so it holds no implicit reference to the activity. It reaches the
	 * reader only through a WeakReference, which means queued purchase or collect messages do not
	 * keep a closed reader in memory.
	 */
	public static class PurchaseHandler extends Handler {
		public WeakReference<MMBookReader> readerRef;

		public PurchaseHandler(MMBookReader reader) {
			readerRef = new WeakReference<MMBookReader>(reader);
		}

		@Override public void handleMessage(Message msg) {
			// The referent may already have been cleared by the garbage collector by the time a
			// delayed message arrives, so it is fetched once and checked before any use.
			MMBookReader reader = readerRef.get();
			// Results that arrive after the reader is collected or finishing are dropped.
			// Otherwise they would drive UI updates on a screen that is going away.
			if(reader == null || reader.isFinishing())return;

			// Only the four purchase and collect codes are handled. Any other what value is
			// ignored without effect.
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
	 * Non-static inner class on purpose. It needs the enclosing reader to call
	 * showTopAndBottomBars, so each instance keeps that activity reachable for as long as the
	 * callback is held.
	 */
	public class BarHideCallback implements ReaderBarsListener{

		public BarHideCallback() {}

		/**
		 * Hiding is expressed as showTopAndBottomBars(false), so both bars are always hidden
		 * together rather than separately.
		 */
		@Override public void hideTopAndBottomBars2() {
			showTopAndBottomBars(false);
		}
	}
}
