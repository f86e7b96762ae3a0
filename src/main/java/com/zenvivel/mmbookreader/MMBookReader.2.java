package com.zenvivel.mmbookreader;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.UtteranceProgressListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import app.reader.CBookReader;
import app.reader.TtsPlaybackController;
import app.reader.data.BookLocation;
import app.reader.data.Bookmark;
import app.reader.data.Note;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.readview.PageCache;
import com.pelvetor.bookreader.readview.SelectionWindow;
import com.pelvetor.bookreader.settingView.ReaderMoreFontChangeView;
import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.charge.ui.RechargeModeActivity;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.popwindow.splitpopwindow.SplitPopWindowManager;
import com.pelvetor.tts.TextToSpeechHelper;
import com.zenvivel.mmbookreader.view.BookButtonsView;
import app.reader2.FontInfo;
import font.download.FontDownloadManager;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import reader.listener.ReaderEventListener;
import app.reader.page.MenuListener;
import app.reader.page.ReaderBarsListener;
import app.notify.ReadProgressEntity;
import reader.db.ReadRecordStore;
import app.model3.RechargePackage;
import app.gesture2.ReaderSettings;
import app.statistics.AnalyticsEvents;
import app.statistics.StatsConfig;
import app.survey.SurveyApi;
import app.tts.TtsPlayer;
import app.tts.model.Record;
import app.common.util.TextFormatUtils;
import util.AppContext;
import util.Logger;
import util.Logger2;
import util.NetworkUtils;
import util.ToastUtil;

@SuppressLint("NewApi")
public class MMBookReader extends DocinActivity implements DialogInterface.OnCancelListener,
        ReaderEventListener {

    /**
     * Request codes must stay distinct so results can be told apart.
     */
    private final int OPEN_READ_LOGIN_REQUEST_CODE = 5;

    private final int REQUEST_WRITE_SETTINGS_CODE = 7;

    public DisplayMetrics dm = new DisplayMetrics();

    public boolean isTTSTurnToLastPage;

    public CBookReader mBook;

    public BookButtonsView mBookButtonsView;
    private boolean mIsXunfei = false;// 判断是否讯飞语音
    private boolean mHasChanged = false;
    private boolean mIsNeedRefresh = true;
    private int mRecordPageIndex = 0;
    private Record mCurrentTTSPassage;
    public boolean yxTest = false;

    private BookLocation prevReadLocation = null;
    private LinkedList<BookLocation> seekBarPgs = new LinkedList<BookLocation>();
    public long bookId = -1;

    public String bookPath = "";// 阅读图书的物理路径
    public String bookName = "";// 阅读图书的名称
    public String extenString = "";
    public String purchaseBookID = "";// 用于购买的bookid

    private String bookDocumentID = "";
    private String bookCoverUrl = "";
    private String extraDataPath = "";
    private String bookType = "1";
    private String webID = "";

    public int bookFileType = 0;

    private boolean hasHandledScreenOff = false;
    private int currentScreenOffValue = -1;
    /**
     * 600000 ms is ten minutes.
     */
    public int DEFAULT_SCREEN_TIMEOUT_VALUE = 600000;// 单位ms
    public int SYSTEM_SCREEN_OFF_TIMEOUT = 0;

    private boolean isFirstDangerousEnergy = true;

    private long accountID = -1;// 用户ID
    private String uid = "-1";

    private Context mContext;
    public DocinReadView2 docinReadView2;
    public boolean isChangeOrieitation = false;// 判断是否屏幕旋转,默认是静态的
    private BookButtonsView.BookButtonsCallback barCloseCallback = new BookButtonsView.BookButtonsCallback() {

        @Override
        public void onBarHidden() {
            MMBookReader.this.hideSystemUI();
        }

        // Hiding the auto-turn bar resumes automatic page turning.
        @Override
        public void onAutoTurnHidden() {
            docinReadView2.setIsPauseAutoPageTurn(false);
        }
    };

    private void addBookMark() {
        Logger2.log("mark", "添加书签");
        // The bookmark is added off the main thread. The button state is then reset on the UI
        // thread from the stored bookmarks.
        DocinApplication.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                // 添加书签
                mBook.getBookmarkHelper().addBookmark(getCurrentPageIndex(), bookId);
                runOnUiThread(new Runnable() {
                    //设置书签按钮图片
                    public void run() {
                        setBookMarkButtonsState();
                    }
                });
            }
        });
    }

    private void addOrDelBookMark() {
        ArrayList<Bookmark> objects = mBook.getBookmarkHelper().getBookmarksOnPage(getCurrentPageIndex());//查询当前页是否有书签
        Logger2.log("mark", "当页书签: " + objects.size());
        // If any bookmark is on the page, all bookmarks on that page are deleted. Otherwise one is
        // added. The icon is switched at once, before the background add finishes.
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

    private void backToLastReadLocation() {
        // This does nothing when there is no previous location or the current page is not cached
        // yet.
        if (!dataSourceImp.isPageCached(getCurrentPageIndex()) || prevReadLocation == null) {
            return;
        }
        //修改后退按钮的图片
        if (backstate) {
            mBookButtonsView.BottomBar.setBtnProBackBg(R.drawable.back_btn);
        } else {
            mBookButtonsView.BottomBar.setBtnProBackBg(R.drawable.backed_btn);
        }
        // Each press flips backstate, so the icon alternates between the two drawables.
        backstate = !backstate;//点击一次状态反转一次
        final int pro = mBook.getProgressOf(prevReadLocation);
        mBookButtonsView.BottomBar.setSeekBarProgress(pro);
        mBookButtonsView.BottomBarTTS.setSeekBarProgress(pro);
        jumpByLocation(prevReadLocation, false);
    }

    private void activeSurveyByTTS(){
        Logger.d("UserSurveyRequestUtils", "语音朗读激活调研");
        SurveyApi.sendActiveAction("8");//设置激活调研
    }

    public class BarHideCallback implements ReaderBarsListener {

        public BarHideCallback() {
        }

        @Override
        public void hideTopAndBottomBars2() {
            showTopAndBottomBars(false);
        }
    }

    private boolean isDocinBookReceiver = false;

    private boolean isDocinDownloadReceiver = false;

    private TextToSpeechHelper mTextToSpeechHelper;//文本朗读工具类对象
    private ReaderMoreFontChangeView moreFontChangeView;
    private int choiceBookDetailType = 0;

    public boolean isAutoTurn;// 判断是否自动翻页

    public Button BtnTTSSleepSwitchStart;
    public Button BtnTTSSleepSwitchStop;

    public boolean isTiming = false;

    private final UtteranceProgressListener mTextToSpeechListener = new UtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            // These TTS callbacks post their work to the UI thread because they touch views and
            // the shared passage queue.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long sleepTime = System.currentTimeMillis();//获取系统时间
                    // A close time of -1 means the sleep timer is off. Any other value is a
                    // wall-clock deadline in milliseconds. Reading stops at the first sentence
                    // that finishes after it, and the timer is reset to -1.
                    if (ReaderSettings.getInstance().getTtsCloseTime() != -1 &&
                            sleepTime > ReaderSettings.getInstance().getTtsCloseTime()) {
                        ReaderSettings.getInstance().setTtsCloseTime(-1);//TTSClose定时器，Off
                        closeXunfeiTTSControlView();
                        return;
                    }
                    BookLocation startLocation; //起始位置
                    // A pending jump location wins over the current passage. It is cloned and
                    // cleared so it applies only once. The queued sentences are dropped so the
                    // check below loads new ones from the jump point.
                    if (mTTSLocation != null) {//重新赋值
                        startLocation = mTTSLocation.clone();
                        mTTSLocation = null;
                        mTTSPassages = null;
                    } else if (mCurrentTTSPassage != null) {
                        // With no jump pending, reading goes on from where the sentence just
                        // finished ends.
                        startLocation = mCurrentTTSPassage.attributes.endLocation;
                    } else {
                        startLocation = null;
                    }
                    if (mTTSPassages == null || mTTSPassages.isEmpty()) { //将要朗读的句子
                        // 到头啦
                        if (mBook != null && startLocation != null) {
                            mTTSPassages = mBook.getTtsSentences(startLocation);
                        }
                        // Nothing could be loaded, either because there was no start location or
                        // the book has no more text, so reading is closed and the page cache
                        // cleared.
                        if (mTTSPassages == null || mTTSPassages.size() == 0) {
                            closeXunfeiTTSControlView();//关闭朗读
                            docinReadView2.clearPageCache();
                            return;
                        }
                    }
                    // The head is taken off the queue before it is spoken, so the queue only ever
                    // holds sentences not yet started.
                    Record passage = mTTSPassages.getFirst();//拿到下一节朗读句子
                    mTTSPassages.remove(passage);//删除将要朗读的句子
                    // A changed speech rate is applied only between sentences, never in the middle
                    // of one.
                    if (mHasChanged) {
                        mHasChanged = false;
                        mTextToSpeechHelper.updateSpeechRate();//修改朗读速度
                    }
                    mCurrentTTSPassage = passage;
                    // The same listener is passed again, so each finished sentence triggers this
                    // method for the next one and reading goes on by itself until the queue and
                    // book are exhausted.
                    mTextToSpeechHelper.speak(passage.getTextOrEmpty(),//朗读
                            mTextToSpeechListener);
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            closeXunfeiTTSControlView();
        }

        @Override
        public void onStart(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentTTSPassage == null) {
                        return;
                    }
                    Record passage = mCurrentTTSPassage;
                    // Progress is saved on the first passage start and then on every tenth, since
                    // the counter is tested before it is incremented: starts 0, 10, 20 save and
                    // the nine between skip. Errors while saving are printed and ignored so they
                    // do not stop reading.
                    if (mRecordPageIndex++ % 10 == 0) {
                        try {
                            BookLocation startLocation = passage.attributes.startLocation;
                            ReadProgressEntity readProgress = new ReadProgressEntity();
                            DecimalFormat df = new DecimalFormat("0.00");
                            // The progress value is divided by 100 and printed with two decimals,
                            // so a progress of 4567 is stored as "45.67%".
                            String value = df.format(mBook.getProgressOf(startLocation) / 100.0f);
                            readProgress.buildReadInfo(startLocation, value + "%");
                            readProgress.saveProgress(MMBookReader.this, mBook.fileLength);
                            //保存阅读进度
                            ReaderSettings.getInstance().updateBook(readProgress.toMap());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mIsNeedRefresh) {
                        mBook.addPage(passage.attributes);
                        int pageIndex = getCurrentPlayingPageIndexAtStartPlayingLocation();
                        docinReadView2.requestPage(pageIndex);
                        // The page cache is cleared when the playing page is not the one on
                        // screen, so stale page images are not shown.
                        if (pageIndex != getCurrentPageIndex()) {
                            docinReadView2.clearPageCache();
                        }
                        // isTTSTurnToLastPage skips the automatic page follow for exactly one
                        // passage and then resets.
                        if (isTTSTurnToLastPage) {//判断翻页方向
                            isTTSTurnToLastPage = false;
                        } else {
                            boolean isPageAnimation = ReaderSettings.getInstance().isOfficeAnimation();//是否缓慢翻页
                            if (isPageAnimation) {
                                int curPageIndex = mBook.getPageIndexOf(pageIndex, passage.attributes.startLocation);
                                docinReadView2.scrollToPage(curPageIndex, pageIndex, !isRunningInBackgroud);
                            } else {
                                docinReadView2.postInvalidate();
                                Note note = mBook.getPageInfo(getCurrentPageIndex());
                                // The page is turned when the visible page ends before the current
                                // passage does. isAutoTurn is set first to mark the turn as
                                // automatic.
                                if (note != null && note.endLocation
                                        .isBefore(passage.attributes.endLocation)) {
                                    // isAutoTurn is set before turnToNextPage is called.
                                    isAutoTurn = true;
                                    docinReadView2.turnToNextPage();
                                    BookLocation pageInfo = mBook.getPageAt(getCurrentPageIndex());
                                    int value = 0;
                                    if (pageInfo != null) {
                                        value = mBook.getProgressOf(pageInfo);
                                    }
                                    // Both seek bars get the same value. The text shows it divided
                                    // by 100 with two decimals, so 1234 shows "12.34%".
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

    public boolean backstate = false;//后退按钮状态，默认false
    public boolean isPause = false;

    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                //The audio output hardware has changed and the app media should pause.
                if (TtsPlayer.getInstance().speaking) {//正在播放
                    isPause = true;
                    mBookButtonsView.BottomBarTTS.setBtnTTSPlayingBg(R.drawable.nbtts_btn_x3_play);
                    am.requestAudioFocus(
                            afChangeListener, AudioManager.STREAM_MUSIC,
                            -1);
                    TtsPlayer.getInstance().pause();
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // diff holds the remaining sleep time in milliseconds and drops by 1000 per
                    // tick. Starting from 3000, the display shows 2000 and then 1000, and the next
                    // tick enters the stop branch, which shows 0.
                    diff = diff - 1000;
                    getShowContentByDiff(diff);
                    if (diff > 0) {
                        Message msgInfo = handler.obtainMessage(5);
                        handler.sendMessageDelayed(msgInfo, 1000);
                    } else {
                        getShowContentByDiff(0);
                        isTiming = false;
                        // The close time is cleared here only if playback is paused. While
                        // speaking, the onDone check stops reading once the deadline has passed.
                        if (TtsPlayer.getInstance().paused) {//播放暂停状态
                            ReaderSettings.getInstance().setTtsCloseTime(-1);//Off
                        }
                        BtnTTSSleepSwitchStop.setVisibility(View.GONE);
                        BtnTTSSleepSwitchStart.setVisibility(View.VISIBLE);
                        mBookButtonsView.BottomBarTTS.setBtnTTSTimeSettingText("定时睡眠");
                    }
                    break;
                case 10:
                    // Message 10 carries the font list in obj. It replaces the app-wide font list
                    // before the view is filled.
                    ArrayList<FontInfo> mChineseFontInfos = (ArrayList<FontInfo>) msg.obj;
                    DocinApplication.getInstance().mAllFontInfos.clear();
                    DocinApplication.getInstance().mAllFontInfos.addAll(mChineseFontInfos);
                    moreFontChangeView.addChineseFontInfos(MMBookReader.this, mChineseFontInfos);
                    break;
                case 20:
                    ArrayList<HashMap<String, Object>> list = ReadRecordStore.getInstance().getFontList();

                    // When the stored font list cannot be used, the user is told and the view gets
                    // null.
                    if (isLocalFontListAvailable(list)) {
                        moreFontChangeView.addChineseFontInfos(MMBookReader.this, useLocalFontList(list));
                    } else {
                        ToastUtil.show("获取数据失败，请稍候重试");
                        moreFontChangeView.addChineseFontInfos(MMBookReader.this, null);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                // Battery percent uses integer division, so level 3 on scale 200 gives 1. Scale
                // defaults to 100 when the extra is absent.
                int energy = level * 100 / scale;//计算电量
                DocinApplication.getInstance().energy = energy;
                // The last location is saved at 2 percent or below only while the flag is set. Any
                // other broadcast, including a second low one in a row, lands in the else branch
                // and sets the flag again. So while the level stays low the save runs on every
                // other broadcast.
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

    public long diff;

    private boolean isActivityResult = false;

    public AudioManager am;

    public BookLocation mTTSLocation = null;
    public LinkedList<Record> mTTSPassages = new LinkedList<Record>();

    public TtsPlayer.Listener mTTSListener = new TtsPlaybackController(this);
    private BarHideCallback mBookFakeViewCallback = new BarHideCallback();


    public PageCache dataSourceImp;

    public AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN
                    || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                // Playback resumes on focus gain only if it was paused and not stopped by the
                // headset-unplug path above.
                if (TtsPlayer.getInstance().paused && !isPause) {
                    TtsPlayer.getInstance().resume();
                }
            }
        }
    };

    public SelectionWindow popup;
    public PopClickListener popClickListener;

    private MenuListener dataConnection = new MenuListener() {
        public void showMenuAt(int x, int y) {
            // 显示划词菜单
            int PX = TextFormatUtils.dpToPx(MMBookReader.this, 24);
            // With animation type 3 the menu x is shifted right by 24 dp.
            if (ReaderSettings.getInstance().getAnimationType() == 3) {
                x = x + PX;
            }
            // The popup is built lazily and reused. hideMenu nulls it, so the next show builds a
            // fresh one.
            if (popup == null) {
                popup = new SelectionWindow(MMBookReader.this, docinReadView2, popClickListener);
            }
            popClickListener.attachReader(MMBookReader.this);
            // Any reading in progress is stopped before the selection menu is shown.
            stopAllTTS();
            popup.setSelect(y);
            popup.clearButtonColor();
            popup.show(x);
            popup.showDictInstallView(false);
            popup.showDictTranslateResultView(false, false);
            docinReadView2.postInvalidate();
        }

        public void hideMenu() {
            if (popup != null) {
                popup.hide();
                popup.setTranslateResource("");
                popup = null;
            }
            docinReadView2.postInvalidate();
        }

    };

    @SuppressLint("HandlerLeak")
    private Handler mFontDownloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The message content is ignored. Every known font starts downloading, but only when
            // the network is available.
            if (NetworkUtils.isNetworkAvailable((MMBookReader.this))) {
                for (FontInfo fontInfo : DocinApplication.getInstance().mAllFontInfos) {
                    fontInfo.initialize(MMBookReader.this);
                    FontDownloadManager.getInstance().startDownload(fontInfo);
                }
            }

        }
    };
    // 存储是否为第一次打开Open book模式
    public final String spFileNameString = "DocinOpenOfficeHint";
    public final String didHint = "didHint";

    private boolean isBuyNewChapter = false;

    private int realchapterIndex = -1;

    private int resCode = 0;

    // 售卖模块回调
    public SplitPopWindowManager.PopCallback popManagerCallback = new SplitPopWindowManager.PopCallback() {

        public void onBuy(int iBookId, int iInnerId) {
            docinReadView2.redrawCurrentPage();
            if (mBook != null && mBook.isAutoPaging()) {
                AnalyticsEvents.onEventWithLabel(mContext, "Y_Open_Read", "试读页面中购买点击");
            }
            if (StatsConfig.entry != null) {

                switch (StatsConfig.entry) {
                    case BR1: {
                        AnalyticsEvents.onEventWithLabel(mContext, "Y_Purcharse_Success", "原创播放器1购买");
                        break;
                    }
                    case BR2: {
                        AnalyticsEvents.onEventWithLabel(mContext, "Y_Purcharse_Success", "原创播放器2购买");
                        break;
                    }
                    default:
                        break;
                }
            }
            // The entry is reset to Other after every purchase outcome, so later events are not
            // credited to this reader entry.
            StatsConfig.entry = StatsConfig.ReaderEntry.Other;
        }

        public void onBuyError(final int errorCode) {
            // Only the toast goes through runOnMainThread. The jump below runs on the calling
            // thread.
            AppContext.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Error code 6 shows the delisted message. Any other code shows a generic
                    // purchase failure.
                    if (6 == errorCode) {
                        ToastUtil.show("此书已下架");
                    } else {
                        ToastUtil.show("购买失败");
                    }
                }
            });
            // The current page is reloaded with the forced flag after a failed purchase.
            jumpByLocation(mBook.getPageAt(getCurrentPageIndex()), true);
            StatsConfig.entry = StatsConfig.ReaderEntry.Other;
        }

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
                        // Both BR1 and BR2 set the same page source.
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

}
