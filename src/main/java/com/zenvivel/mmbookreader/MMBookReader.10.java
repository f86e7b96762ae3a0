package com.zenvivel.mmbookreader;

import app.account.UserAccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import app.reader.BookDocument;
import app.reader.CBookReader;
import app.reader.TtsPlaybackController;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.readview.PageCache;
import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.zenvivel.mmbookreader.view.BookButtonsView;
import app.storage.BookDao;
import app.util.VerifyDialogs;
import app.download3.BookDownloader;
import app.download3.FileDownloader;
import download2.DownloadListener;
import app.reader2.FontInfo;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import reader.listener.ReaderEventListener;
import app.model3.AccountInfo;
import model.BookInfo;
import app.model3.UserProfile;
import app.common.util.ActivityTransition;
import app.reader.data.AppDisplayHelper;
import app.reader.data.BookLocation;
import app.reader.data.Note;
import reader.db.ReadRecordStore;
import app.gesture2.ReaderSettings;
import app.cache.BookShelfHelper;
import app.statistics.AnalyticsEvents;
import app.statistics.StatsConfig;
import app.tts.TtsPlayer;
import util.Logger2;
import util.NetworkUtils;
import util.ToastUtil;

/**
 * 电子书阅读页面
 */
@SuppressLint("NewApi")
public class MMBookReader extends DocinActivity implements DialogInterface.OnCancelListener, ReaderEventListener {


    /**
     * 阅读视图
     */
    public DocinReadView2 docinReadView2;
    public CBookReader mBook;
    public long diff;

    public BookButtonsView mBookButtonsView;
    public PopClickListener popClickListener;
    private int resCode;

    public boolean isTiming;//是否开启定时
    public BookLocation mTTSLocation;//记录当前TTS播放的位置
    public TtsPlayer.Listener mTTSListener;
    /**
     * 阅读页面数据源
     */
    public PageCache dataSourceImp;
    private BookLocation prevReadLocation;


    /**
     * 当前的书籍信息
     */
    private BookInfo mCurrentBookInfo;

    /**
     * 统计用书城书籍
     */
    private BookInfo mStatisticBookInfo;
    private boolean isFromStore;//是否是从书城进入阅读
    private boolean isActivityResult;
    private int choiceBookDetailType;

    private BookMetaInfo mCurrentOpenBook;

    /**
     * 返回时恢复的屏幕熄灭时间
     */
    private int currentScreenOffValue;

    private Context mContext;
    private String bookType;


    @SuppressLint("HandlerLeak")
    public final Handler handler;

    private String bookDocumentID;
    private long accountID;
    private FileDownloader mFastReadBookDownloadRequest;
    private BookDownloader mPubBookDownloadRequest;
    private BookStoreApi netWorker;


    @SuppressLint("HandlerLeak")
    private Handler mFontDownloadHandler;


    private void v_changeToLastPageTTS() {
        Note note = mBook.getPageInfo(getCurrentPageIndex() - 1);
        if (note != null) {
            // When there is no previous page, mTTSLocation is left as it was but is still passed
            // to the playback controller below.
            mTTSLocation = note.startLocation;
            docinReadView2.turnToPreviousPage();
        }

        {//自动阅读翻页通知
            // The playback controller is told the new position so playback resumes from the page
            // just shown.
            TtsPlayer.Listener listener = mTTSListener;
            if (listener != null) {

                if (listener instanceof TtsPlaybackController) {
                    final TtsPlaybackController playbackController = (TtsPlaybackController) listener;
                    playbackController.setPendingPosition(mTTSLocation);
                }

            }
        }
    }

    private void v_changeToNextPageTTS() {
        int currentPageIndex = getCurrentPageIndex();
        int currentPlayingPageIndexAtStopPlayingLocation = getCurrentPlayingPageIndexAtStopPlayingLocation();
        // Always advances at least one page. It keeps turning until the page index passes the page
        // where playback stopped. A missing page still counts, but no page is turned for it, so
        // mTTSLocation keeps the start of the last page that was found.
        do {
            Note note = mBook.getPageInfo(++currentPageIndex);
            if (note != null) {
                mTTSLocation = note.startLocation;
                docinReadView2.turnToNextPage();
            }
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


    private void zoomInFontSize() {
        int fontSize = AppDisplayHelper.getInstance().getFontSize();
        // Index 0 is the smallest entry, so this does nothing at the bottom of the range. Each
        // call moves one step, e.g. 3 to 2.
        if (fontSize > 0) {
            fontSize--;

            AppDisplayHelper.getInstance().setFontSize(fontSize);
            mBook.layoutInfo.setFontSize(fontSize);
            mBook.setLayoutInfo(mBook.layoutInfo);
            // 更新按钮状态
            setFontButtonsStyle();

            // Re-opens at the current page's start with resetLayout true, so the reader stays at
            // the same text after the new size changes page breaks.
            jumpByLocation(mBook.getPageAt(getCurrentPageIndex()), true);
            setReadModel();
        }
    }

    private void zoomOutFontSize() {
        int fontSize = AppDisplayHelper.getInstance().getFontSize();
        // The upper bound is the last index of FONT_SIZES, so the stored size always stays a valid
        // index.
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
        // Runs on the UI thread of the last activity, because shelf changes may be requested from
        // another thread.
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
            netWorker.fetchFontList(new Callback2.BookCallback() {
                @Override
                public void onBookList(ArrayList<FontInfo> allFontInfos) {
                    Logger2.info("fontautodownload", "geturl success");
                    // The global font list is replaced, not merged, before the handler is
                    // signalled.
                    DocinApplication.getInstance().mAllFontInfos.clear();
                    DocinApplication.getInstance().mAllFontInfos.addAll(allFontInfos);
                    mFontDownloadHandler.sendEmptyMessage(0);
                }

                @Override
                public void onError(String error) {
                    Logger2.info("fontautodownload", "geturl error");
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
        Logger2.debug("MMBookReaderTag", "MMBookReader->backToShelf");
        boolean cancelledAdd;
        // Only book types 13, 14 and 11 can cancel the shelf addition. This happens when the book
        // is missing from the shelf or its stored state is not "1".
        if ("13".equals(bookType) || "14".equals(bookType) || "11".equals(bookType)) {
            String bookState = BookDao.getInstance().getBookState("" + accountID, bookDocumentID);
            if (BookShelfHelper.findShelfBook(bookDocumentID) == null || !"1".equals(bookState)) {
                cancelAddBookToShelf();
                cancelledAdd = true;
            } else {
                cancelledAdd = false;
            }
        } else {
            cancelledAdd = false;
        }
        prepareToBackToShelf();
        BookMetaInfo currentOpenBook = this.mCurrentOpenBook;
        // The cached book file is removed for every type except 11, whose file is kept.
        if (currentOpenBook != null && !"11".equals(currentOpenBook.getBookType())) {
            // 删除缓存目录中的书籍文件
            File file = new File(DocinApplication.getInstance().getCacheDir() + File.separator
                    + this.mCurrentOpenBook.getCacheFileName());
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        BookShelfHelper.currentBook = null;
        // Pending messages on all three handlers are dropped before finishing, so none runs after
        // the page is gone.
        handler.removeCallbacksAndMessages(null);
        mFontDownloadHandler.removeCallbacksAndMessages(null);
        mPurcharseHandler.removeCallbacksAndMessages(null);
        finish();
        return cancelledAdd;
    }

    public int getCurrentPlayingPageIndexAtStartPlayingLocation() {
        int currentPageIndex;
        // Walks from the current page toward the page that contains the playing note's start,
        // going back when that start lies before this page and forward otherwise. The only exits
        // are a found page, a missing page or nothing playing. In the last two cases it returns
        // the index reached so far.
        for (currentPageIndex = getCurrentPageIndex(); ; ) {
            Note note = mBook.getPageInfo(currentPageIndex);
            if (note == null)
                return currentPageIndex;


            Note playingNote = null;
            if (TtsPlayer.getInstance().currentItem != null && TtsPlayer.getInstance().currentItem.note!=null) {
                    playingNote = TtsPlayer.getInstance().currentItem.note;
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

    @Override
    public void finish() {
        // The result code and exit animation must be set before super.finish() to take effect.
        setResult(resCode);
        overridePendingTransition(R.anim.activit_slide_fade_in, R.anim.activit_slide_fade_out);
        super.finish();
    }

    @Override
    public void onBackToShelfButton() {

        // While a type 11 download is running, the back button only flags the download as
        // cancelled and stays on the page. The same applies to a store book with status 3 that has
        // a fast-read download.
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

        if (checkIsNeedToShowAddBookToShelfHintDialog()) {
            showAddBookToShelfHintDialog();
        } else {
            DocinApplication.getInstance().setMyBook(null);
            AppDisplayHelper.getInstance().setKeepAwake(false);
            // A true result means the shelf addition was cancelled, so the free-read publish data
            // is deleted as well.
            boolean lastBook = backToShelf();
            if (lastBook) {
                deleteFreeReadPushlishBookData();
            }

        }
    }

    @Override
    public void onBookMarkButton() {
        // Bookmarks cannot be changed while the current page is still loading.
        if (!dataSourceImp.isPageLoading(getCurrentPageIndex())) {
            addOrDelBookMark();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info("book", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            // The saved screen-off timeout is restored only on API 23+, only with write-settings
            // permission, and only when a value was saved (-1 means none).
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
            UserAccountManager accountManager = new UserAccountManager(mContext);
            boolean syncSuccessful = accountManager.syncUserInfo();
            // After a successful account sync, reading is reopened unless the user has a monthly
            // subscription.
            if (syncSuccessful && !isMonthUser()) {
                handlerOpenRead(true, accountManager.userAddress);
            }
        } else if (requestCode != 1) {
            if ((requestCode == 0) && (data != null)) {
                Logger2.info("book", "OpenTocRequstCode");
                setBookMarkButtonsState();
                isActivityResult = true;
                choiceBookDetailType = data.getIntExtra("select_choice_key", 0);
                int chapterIndex = data.getIntExtra("ChapterIndex", -1);
                int paragraphIndex = data.getIntExtra("ParagraphIndexInChapter", -1);
                int charIndexInParagraph = data.getIntExtra("StringIndexInParagraph", -1);
                String anchorString = data.getStringExtra("anchorString");
                // -1 is the default for a missing extra, so a jump happens only when the result
                // carries all three indices.
                if ((chapterIndex != -1)
                        && (paragraphIndex != -1)
                        && (charIndexInParagraph != -1)) {
                    BookLocation sPosition = new BookLocation(chapterIndex,
                            paragraphIndex, charIndexInParagraph);
                    sPosition.anchorString = anchorString;
                    jumpByLocation(sPosition, false);

                }
            } else if ((requestCode == 3) && (data != null)) {
                CBookReader book = mBook;
                if (book == null)
                    return;
                isActivityResult = true;
                BookLocation bookLocation = book.getPageAt(getCurrentPageIndex());
                if (bookLocation == null) {
                    return;
                }
                // Missing extras default to the current page's location, so a jump happens only
                // when the returned location differs.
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
        // This is checked separately from the branches above, so a request 0 result can both jump
        // and open the shop page.
        if (requestCode == 0 && resultCode == 4) {
            showBookInShop();
        } else if (requestCode == 6 && resultCode == 1) {//编辑笔记返回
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
        hideTopAndBottomBars();
        isTiming = false;
        diff = 0;
        ReaderSettings.getInstance().setTtsCloseTime(-1);
        mBookButtonsView.BottomBarTTS.setBtnTTSTimeSettingText("定时睡眠");
        stopTTS();
        try {
            // If the listener is not a TtsPlaybackController or nothing is playing, the exception
            // is swallowed and no jump happens.
            if (!((TtsPlaybackController) mTTSListener).isEnabled()) {
                jumpByLocation(TtsPlayer.getInstance().currentItem.note.startLocation, false);
            }
        } catch (Exception e) {
        }

    }

    public void handlerCollectSuccess() {
        final Dialog dialog = VerifyDialogs.showInfoDialog(this, "温馨提示", "您需要退出试读书籍才能下载完整版", "知道了");
        if (dialog == null)
            return;
        // The dialog cannot be cancelled, so leaving it is possible only through the OK button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView okTextView = (TextView) dialog.findViewById(R.id.dialog_ok_textview);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (checkIsNeedToShowAddBookToShelfHintDialog()) {
                    confirmAddBookToShelf();
                }
                BookMetaInfo bookMetaInfo = BookShelfHelper.addOrderedBook(mCurrentBookInfo);
                File localFile = new File(bookMetaInfo.getFilePath());

                // When the book file is absent or empty, a USERDOWNLOAD path is renamed to
                // "name.extension" before storage permission is requested.
                if (!localFile.exists() || localFile.length() <= 0) {
                    if (bookMetaInfo.getFilePath().contains("USERDOWNLOAD")) {
                        String fileName = bookMetaInfo.getBookName() + "." + bookMetaInfo.getFileExtension();
                        bookMetaInfo.setFileName(fileName);
                        BookDao.getInstance().updatePath(bookMetaInfo.getBookId(), fileName);
                    }
                    BookShelfHelper.requestStoragePermission(bookMetaInfo);
                }

                backToShelfNoCareFromWhereEnter();
            }
        });
    }

    private AccountInfo purcharseResponse;
    private PurchaseHandler mPurcharseHandler;

    /**
     * 购买请求返回后的操作
     */
    public void handlerPurcharseSuccess() {
        Dialog loadingDialog = purcharseLoadingDialog;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // The toasts show the status meanings: 1 bought, 4 already owned, 3 failed, 2 insufficient
        // balance.
        switch (purcharseResponse.getStatus()) {
            case 1:
                if (mBook != null && mBook.isAutoPaging()) {
                    AnalyticsEvents.onEventWithLabel(mContext, "Y_Open_Read", "试读页面中购买点击");
                }
                if (StatsConfig.entry != null) {
                    switch (StatsConfig.entry) {
                        case BR1:
                            AnalyticsEvents.onEventWithLabel(mContext, "Y_Purcharse_Success", "出版播放器1购买");
                            break;
                        case BR2:
                            AnalyticsEvents.onEventWithLabel(mContext, "Y_Purcharse_Success", "出版播放器2购买");
                            break;
                        default:
                            break;
                    }
                }
                if (mStatisticBookInfo != null && mStatisticBookInfo.getCopyright_id().equals("51")) {
                    AnalyticsEvents.onEventWithLabel(mContext, "转-中文在线出版书购买成功", "转-中文在线出版书购买成功");
                }
                ToastUtil.showToast("购买成功");
                mCurrentBookInfo.setOrder_id(purcharseResponse.getBooks().get(0).getOrder_id());
                //推送广播
                Intent intent = new Intent(UserRechargeBroadcastReceiver.rechargeAction);
                intent.putExtra(UserRechargeBroadcastReceiver.keyExtra, UserRechargeBroadcastReceiver.rechargeSuccessValue);
                sendBroadcast(intent);
                mCurrentOpenBook.setStatus(1);
                // For a hidden2 book that is not type 11, the entry is marked downloaded with a
                // page count of 100 and no download starts. Otherwise the book is downloaded.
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
                if ("11".equals(mCurrentOpenBook.getBookType())) {
                    Intent rechargeIntent = new Intent(mContext, RechargeListActivity.class);
                    rechargeIntent.putExtra("doc_pay_type", 2);
                    BigDecimal price = new BigDecimal(mCurrentBookInfo.getCurrent_price());
                    // Pay mode 7 uses the special price instead of the current price.
                    if (Integer.parseInt(mCurrentBookInfo.getPay_mode()) == 7) {
                        price = new BigDecimal(mCurrentBookInfo.getSpecial_price());//设置价格
                    }
                    // Converts yuan to fen with half-up rounding, e.g. "12.345" becomes 1234.5 and
                    // then 1235.
                    price = price.multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP);//分作单位
                    double temp = price.doubleValue();
                    rechargeIntent.putExtra("book_price", (int) temp);
                    UserProfile userProfile = DocinApplication.getInstance().getUserAccountInfo();
                    if (userProfile != null) {
                        // The usable voucher is the smaller of the balance and the book's cap. A
                        // cap of -1 means no cap, so the whole balance is offered.
                        int max = userProfile.getVoucher() < mCurrentBookInfo.max_voucher ? userProfile.getVoucher() : mCurrentBookInfo.max_voucher;
                        rechargeIntent.putExtra("voucher_can_use", mCurrentBookInfo.max_voucher == -1 ? userProfile.getVoucher() : max);
                    }
                    ActivityTransition.startActivityAnimated(rechargeIntent, this);
                } else {
                    ActivityTransition.startActivityWithAnim(new Intent(this, RechargeListActivity.class), this);
                }

                // A hidden2 book leaves the reader after a failed or unfunded purchase.
                if (mCurrentOpenBook.hidden2) {
                    backToShelf();
                }
                AnalyticsEvents.onEventWithLabel(this, "Y_Bookshop_Recharge", "书籍中充值点击");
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
        // The reader entry is reset for every status, so the next purchase is not attributed to
        // this entry.
        StatsConfig.entry = StatsConfig.ReaderEntry.Other;
    }

    public void jumpByLocation(BookLocation location, boolean resetLayout) {
        showTransitionDialog();
        // The previous location is taken from the current page before the pages are cleared below;
        // afterwards it could no longer be read.
        Note note = mBook.getPageInfo(getCurrentPageIndex());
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
        // The seek bars stay disabled while pages are rebuilt.
        mBookButtonsView.BottomBar.setSeekBarEnable(false);
        mBookButtonsView.BottomBarTTS.setSeekBarEnable(false);
        // Both the page cache and the book's own page list are emptied before the new position is
        // set, so reloadFromStart lays out pages from that position.
        dataSourceImp.clearPages();
        if (resetLayout) {
            mBook.resetLayout();
        }
        mBook.pages.clear();
        mBook.setPosition(location.clone());
        docinReadView2.reloadFromStart();
    }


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
     * 购买加载
     */
    private LoadingDialog purcharseLoadingDialog;

}
