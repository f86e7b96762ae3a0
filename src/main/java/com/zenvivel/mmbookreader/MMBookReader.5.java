package com.zenvivel.mmbookreader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelvetor.bookreader.CBook.CBookLib;
import com.pelvetor.bookreader.coretext.attachment.DocinImageViewer;
import com.pelvetor.bookreader.readview.BatteryView;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.readview.PageCache;
import com.pelvetor.bookreader.settingView.ReaderMoreFontChangeView;
import com.pelvetor.bookreader.settingView.ReaderMoreFontSettingView;
import com.pelvetor.bookreader.settingView.ReaderMoreFontWiFiView;
import com.pelvetor.bookreader.settingView.TTSSettingView;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.popwindow.splitpopwindow.SplitPopWindowManager;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.zenvivel.mmbookreader.view.BookButtonsView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import api.ApiCallbacks;
import app.bookstore.api.BookStoreApi;
import app.reader.BookDocument;
import app.reader.CBookReader;
import app.reader.data.AppDisplayHelper;
import app.reader.data.BookLocation;
import app.reader.data.DataListener;
import app.cache.BookShelfHelper;
import app.cache.ObjectCache;
import app.cloud.CloudSettings;
import app.reader2.FontInfo;
import app.reader2.ScreenBrightness;
import download2.DownloadListener;
import app.notify.ReadProgressEntity;
import app.notify.ReadStatsEntity;
import app.cover.CacheFiles;
import app.util.DialogButtonListener;
import app.util.ReaderPrefs;
import app.util.UserPrefs;
import app.util.VerifyDialogs;
import reader.listener.ReaderEventListener;
import location.LocationInfo;
import app.model3.AccountInfo;
import model.BookInfo;
import app.model3.UserProfile;
import reader.db.ReadRecordStore;
import app.gesture2.ReaderSettings;
import app.account.BookShelfService;
import app.statistics.AnalyticsEvents;
import app.storage.BookDao;
import app.tts.TtsPlayer;
import util.AppContext;
import util.NetworkUtils;
import app.vip.VipConstants;

@SuppressLint("NewApi")
public class MMBookReader extends DocinActivity implements DialogInterface.OnCancelListener, ReaderEventListener {

    @SuppressLint("HandlerLeak")
    public final Handler handler;
    private PurchaseHandler mPurcharseHandler;
    public CBookReader mBook;

    public boolean yxTest;

    public DocinReadView2 docinReadView2;

    private TTSSettingView ttsSettingView;
    private ReaderMoreFontSettingView moreFontSettingView;
    private ReaderMoreFontChangeView moreFontChangeView;
    private ReaderMoreFontWiFiView moreFontWiFiView;
    private DataListener bookExtraInfo;
    public SplitPopWindowManager popManager;
    public SplitPopWindowManager.Callback popManagerCallback;
    private BookInfo mCurrentBookInfo;

    private ReaderPrefs mDocinPluginSpUtil;
    public PageCache dataSourceImp;

    private LoadingDialog purcharseLoadingDialog;

    private BookStoreApi netWorker;
    public long bookId;
    public String purchaseBookID;
    public int bookFileType;

    private boolean isFromStore;

    private BookMetaInfo mCurrentOpenBook;

    private RelativeLayout readerStatusBar;
    private TextView tv_bookreader_vertical_title;
    private TextView tv_bookreader_vertical_pageindex;
    private TextView tv_bookreader_vertical_time;
    private BatteryView bv_bookreader_vertical_battery;
    private TextView tv_bookreader_vertical_readprogress;
    private RelativeLayout rl_bookreader_vertical_topbar;
    private RelativeLayout rl_bookreader_vertical_bottombar;
    private LinearLayout LlBookreaderProgress;

    private ImageView mIvBookMarkState;

    public BookButtonsView mBookButtonsView;

    private ScreenBrightness mBrightnessSetting;

    private long accountID;
    private BookInfo mStatisticBookInfo;

    private String webID;

    // 文件在书架上的dirname
    private String bookDocumentID;

    // 文件的封面
    private String bookCoverUrl;

    private AccountInfo purcharseResponse;
    public byte[] buffer;

    public String bookPath;

    public String bookName;

    public String extenString;

    private String extraDataPath;

    private String bookType;

    private int choiceBookDetailType;

    private Context mContext;

    private void initView(Bundle savedInstanceState) {
        // Layout init reads orientation once; the status bar and navigation bar adjustments are
        // applied only in portrait.
        setContentView(2131427374);

        mBrightnessSetting = new ScreenBrightness(MMBookReader.this);
        mDocinPluginSpUtil = DocinApplication.getInstance().getDocinPluginSpUtil();

        initControls();

        setReadingBg(ReaderSettings.getInstance().getThemeType());

        if (AppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (AppContext.hasStatusBar(this)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) readerStatusBar.getLayoutParams();
                layoutParams.height = AppContext.getStatusBarHeight();
                readerStatusBar.setBackgroundColor(ReaderSettings.getInstance().getBackgroundColor());
            }
            if (AppContext.hasNavigationBar(this)) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) LlBookreaderProgress.getLayoutParams();
                // The navigation bar height is added to the current margin rather than replacing
                // it, so the progress bar keeps its layout margin plus the bar height.
                params.bottomMargin = params.bottomMargin + AppContext.getNavigationBarHeight();
            }
        }
    }

    private void initVerticalHintInfo() {
        // Animation type 3, or auto page turn in mode 2, is continuous scrolling, where the page
        // has no room for the bookmark icon. The top and bottom info bars are shown only in that
        // case.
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
        // Bar backgrounds are reset on every call so they follow theme changes even when the bars
        // are hidden.
        readerStatusBar.setBackgroundColor(ReaderSettings.getInstance().getBackgroundColor());
        rl_bookreader_vertical_topbar.setBackgroundColor(ReaderSettings.getInstance().getBackgroundColor());
        rl_bookreader_vertical_bottombar.setBackgroundColor(ReaderSettings.getInstance().getBackgroundColor());

        // 设置字体颜色
        int textColor;
        // Night mode 0 uses the day text color. The battery icon is painted in the same color as
        // the texts.
        if (ReaderSettings.getInstance().getNightMode() == 0) {
            textColor = AppContext.getColor(2131034175);
        } else {
            textColor = AppContext.getColor(2131034300);
        }
        tv_bookreader_vertical_title.setTextColor(textColor);
        tv_bookreader_vertical_pageindex.setTextColor(textColor);
        tv_bookreader_vertical_time.setTextColor(textColor);
        tv_bookreader_vertical_readprogress.setTextColor(textColor);

        bv_bookreader_vertical_battery.setPaintColor(textColor);
    }

    /**
     * Prefers the in-memory account. Without it, the cached expiry stamps decide membership.
     */
    private boolean isMonthUser() {
        UserProfile user = DocinApplication.getInstance().getUserAccountInfo();
        boolean isMonthUser;
        if (user != null) {
            isMonthUser = user.isMonth();
        } else {
            UserPrefs userSp = DocinApplication.getInstance().getUserAccountInfoSpUtil();
            long currentTimeMillis = System.currentTimeMillis();
            long currentTime = userSp.getExpiryCurrent();
            long startTime = userSp.getExpiryStart();
            long endTime = userSp.getExpiryEnd();
            // All three must hold: the device time is not before the stored current time, the
            // device time is not past the end, and the stored current time is not before the
            // start.
            isMonthUser = currentTimeMillis >= currentTime && currentTimeMillis <= endTime && currentTime >= startTime;
        }
        return isMonthUser;
    }

    private boolean needHint() {
        // True until "didHint" has been stored, so the hint is shown once per install.
        return !getSharedPreferences("DocinOpenOfficeHint", 0).getBoolean("didHint", false);
    }

    // 点击按钮后跳转
    private void openTOC() {
        // TTS is stopped before leaving the page so reading aloud does not continue behind the
        // table of contents.
        stopAllTTS();
        hideTopAndBottomBars();
        openReadInfoActivity();
    }

    private void normalPurcharseBook(final String copyright_id, final String item_id) {
        Dialog dialog = VerifyDialogs.showOkCancelDialog(
                new DialogButtonListener() {
                    @Override
                    public void onOKBtn(Dialog dialog) {
                        // 判断是否为中文在线出版书籍
                        if (mStatisticBookInfo != null && mStatisticBookInfo.getCopyright_id().equals("51")) {
                            AnalyticsEvents.onEventWithLabel(mContext, "转-中文在线出版书确认购买", "转-中文在线出版书确认购买");
                        }

                        // The confirm dialog is closed before the loading dialog appears. The
                        // purchase result arrives later through mPurcharseHandler.
                        dialog.dismiss();
                        purcharseLoadingDialog.show();
                        ArrayList<String> itemIds = new ArrayList<String>();
                        itemIds.add(item_id);
                        purcharseBooks(copyright_id, itemIds);
                    }

                    @Override
                    public void onCancelBtn(Dialog dialog) {
                        dialog.dismiss();
                        // For a forced purchase, declining leaves the book instead of returning to
                        // the free part.
                        if (mCurrentOpenBook.hidden2) {// 如果是强制购买
                            backToShelf();
                        }
                    }
                }, this, "书籍购买提示", "请确认是否购买本书？", "确定", "取消");
        // No dialog means nothing to configure, so the forced-purchase lock below is skipped.
        if (dialog == null)
            return;
        if (mBook != null && mBook.isAutoPaging()) {
            AnalyticsEvents.onEventWithLabel(mContext, "YCJ_Chu_ChuBan_Confirm_Purchase_Load", "出-出版书确认购买页载入");
        }
        // A forced purchase must be answered with a button: outside taps and back do not dismiss
        // it.
        if (mCurrentOpenBook.hidden2) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    private void openBook() {
        // The view gets a listener even when the book is already open, so returning to the
        // activity reconnects it without reopening.
        docinReadView2.setBookViewConnection(new ReadViewListener());
        if (null != mBook) {
            return;
        }

        mCurrentOpenBook = BookShelfHelper.lastBookInfo;
        if (mCurrentOpenBook == null) {
            backToShelf();
            return;
        }

        // -1 means the caller passed no id. It is then looked up by path, and the file is added to
        // the shelf when unknown.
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

        // Type "11" files live under the user download dir named by bookId. If the file is absent
        // it is fetched first, and this open attempt ends here.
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
                getFastReadBook(mCurrentOpenBook.getDocumentId(), bookPath);
                return;
            }
        }

        if (mCurrentOpenBook == null) {
            backToShelf();
            return;
        }
        
        mBook = CBookReader.create(this, bookPath, bookName, extenString, bookId, bookType);
        mBook.setBookId(bookCoverUrl);
        if ("14".equals(bookType)) {
            mBook.encoding = webID;
        } else if ("13".equals(bookType)) {
            mBook.encoding = bookDocumentID;

            // Type "13" needs popManager for its book info. Without it the book cannot be shown,
            // so it returns to the shelf.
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
        // Only lite books, marked by a purchase id, use automatic paging.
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
        DocinApplication.getInstance().setMyBook(mBook);
        mBook.fileLength = bookId;
        // The book gets its own copy of the shared layout info, so later layout edits do not reach
        // it through the same object.
        mBook.setLayoutInfo(AppDisplayHelper.getLayoutInfo().clone());
        
        tagToDocBookEnableConvert("no");

        try {
            ReadProgressEntity readProgressEntity = ReaderSettings.getInstance().getBook(bookId);
            // The start of the book is set first, so the book still has a position if reading the
            // saved records throws.
            mBook.setPosition(new BookLocation(0, 0, 0));

            // A cursor record takes priority over saved progress and is deleted once applied, so
            // it is used for one open only. EPUB always restarts at chapter 0 from it.
            ReadStatsEntity cursors = BookDao.getInstance().getCursorRecord(bookId);
            if (cursors != null) {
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
                BookDao.getInstance().deleteCursorsOfBook(bookId);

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
        mBook.setUserType(userType);

        if (mCurrentOpenBook == null) {
            backToShelf();
            return;
        }

        if ("11".equals(mCurrentOpenBook.getBookType())) {// lite
            try {
                String tmp = CacheFiles.readJsonCache(mCurrentOpenBook.getPassword());
                // Any parse failure, including a non-numeric pay mode in Integer.parseInt, skips
                // the remaining lite settings, but handlerLiteBook still runs.
                if (tmp != null && !TextUtils.isEmpty(tmp)) {
                    BookInfo bookInfo = new BookInfo();
                    JSONObject bookInfoJson = new JSONObject(tmp);
                    bookInfo.fillObject(bookInfoJson);
                    mCurrentBookInfo = bookInfo;
                    
                    int fast = bookInfo.getFast_read();
                    String liteType = mCurrentBookInfo.getPay_mode();
                    
                    // 是否允许全本
                    mBook.setSmoothPermit(fast);

                    // Fast-read level 3 marks the book as forced purchase, which the purchase
                    // dialog then enforces.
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
                        // Prices are passed in hundredths and the fraction is cut off. For
                        // example, 2.5 becomes 250.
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
            // An expired trial gets permit level 3, the same level used for forced purchase above.
            if (BookDao.getInstance().isExpired("" + accountID, mCurrentOpenBook.getDirName())) {// 过期
                mBook.setSmoothPermit(3);
            }
            
            handlerFullFastReadBook();
        }

        // 目录
        int chapterIndex = getIntent().getIntExtra("Book_ChapterIndex", -1);
        // The chapter request is removed after use, so a later openBook on the same intent does
        // not jump again.
        if (chapterIndex > -1) {
            int pos = mBook.getChapterSize(chapterIndex);
            mBook.setPosition(new BookLocation(pos, 0, 0));
            getIntent().removeExtra("Book_ChapterIndex");
        }

        // The data source and read view are updated on the UI thread, because openBook may reach
        // here from a download callback.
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

        requestRecord(false);
        // With IsAutoShowExport set, the open-by-other-app action starts right after the book
        // loads.
        if(getIntent().getBooleanExtra("IsAutoShowExport", false)) {
            onOpenBookByOtherButton();
        }
           
    }

    private void openFontControlView() {
        mBookButtonsView.BottomBarFont.show(true);
        mBookButtonsView.BottomBar.hide(true);
        mBookButtonsView.BottomBarTTS.hide(false);
        mBookButtonsView.BottomBarTurnPage.hide(false);
        setFontButtonsStyle();
    }

    private void openMoreFontSettingView() {
        moreFontSettingView.show(true);
        setStatusBar(-1);
        setMoreFontButtonsStyle();
    }

    private void openMoreFontChangeView(boolean chinese) {
        moreFontChangeView.show(true);
        if (chinese) {
            moreFontChangeView.setTvFontChangeTitle("字体选择", true);
            // Online, the list arrives through the handler: what 10 carries the font list, what 20
            // reports an error. Offline, the stored list is used, and null is passed when it is
            // not usable.
            if (NetworkUtils.isNetworkAvailable(this)) {
                netWorker.getFontList(new ApiCallbacks.FontListCallback() {

                    @Override
                    public void onError(String message) {
                        Message msg = Message.obtain();
                        msg.what = 20;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFontList(ArrayList<FontInfo> list) {
                        Message msg = Message.obtain();
                        msg.what = 10;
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
     * Volume keys turn pages only in paged mode, while TTS is idle, and with no setting panel or
     * button bar on screen.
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

    private void openImageFromUrl(String url) {
        Intent it = new Intent(this, DocinImageViewer.class);

        // Cleared first so a previous image's bytes are never handed to the viewer. The cache
        // receives whatever buffer holds when readBytes returns.
        buffer = null;
        mBook.readBytes(url, new CBookLib.ByteArrayGetterCallback() {
            @Override
            public void callback(byte[] buf) {
                buffer = buf;
            }
        });
        ObjectCache.getInstance().putValue("DocinImageViewerBuffer", buffer);
        startActivity(it);

        overridePendingTransition(2130771980, 2130772001);
    }

    private void openSearchActivity() {
        stopAllTTS();
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("BookCurrentPageIndex", getCurrentPageIndex());
        startActivityForResult(intent, 3);

        overridePendingTransition(2130772012, 2130772013);
    }
    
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
        startActivityForResult(intent, 0);
        overridePendingTransition(2130772020, 2130772021);
    }

    private void purcharseBooks(String copyrightId, ArrayList<String> itemIds) {
        // One message is obtained up front and its "what" is set in the callback: 272 for success,
        // 273 for error. The response is stored before sending so the handler can read it.
        final Message message = mPurcharseHandler.obtainMessage();
        netWorker.purchaseBooks(new ApiCallbacks.PurchaseCallback() {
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
    
    private void reDownloadBook() {
        if (mCurrentOpenBook != null) {
            // The name gets a suffix and the page count, download state and cache are reset, so
            // the shelf treats the entry as not yet downloaded.
            String name = mCurrentOpenBook.getBookName() + "新增书籍." + mCurrentOpenBook.getExtension();
            mCurrentOpenBook.setBookName(name);
            mCurrentOpenBook.setPageCount(0);
            mCurrentOpenBook.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
            mCurrentOpenBook.deleteCacheFiles();
            BookShelfHelper.requestStoragePermission(mCurrentOpenBook);
        }
    }
}
