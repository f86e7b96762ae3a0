package com.zenvivel.mmbookreader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.readview.PageCache;
import com.pelvetor.bookreader.settingView.ReaderMoreFontChangeView;
import com.pelvetor.bookreader.settingView.ReaderMoreFontSettingView;
import com.pelvetor.bookreader.settingView.ReaderMoreFontWiFiView;
import com.pelvetor.bookreader.settingView.TTSSettingView;
import com.pelvetor.bookshop.view.DocumentRewardDialog;
import com.pelvetor.broadcast.DocinBookReceiver;
import com.pelvetor.broadcast.DocinBroadcastReceiver;
import com.pelvetor.broadcast.DocinSplitDownloadReceiver;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.plugin.DocinPluginActivity;
import com.pelvetor.newshelf.wifi.DocinWifiUploadHelper;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.dialog.DocinIOSAlertDialog;
import com.pelvetor.xmly.receiver.HeadphoneButtonReceiver;
import com.hwangjr.rxbus.RxBus;
import com.zenvivel.mmbookreader.view.BookButtonsView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import app.account.UserAccountManager;
import app.cache.BookShelfHelper;
import app.cache.WpsHelper;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.gesture2.ReaderSettings;
import app.plugin.PluginInstallManager;
import app.reader.BookDocument;
import app.reader.CBookReader;
import app.reader.data.AppDisplayHelper;
import app.reader.data.BookLocation;
import app.reader.page.BitmapRecycler;
import app.reader2.ScreenBrightness;
import app.stats.BehaviorEvent;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.util.AppConfig2;
import app.util.AppUtils;
import app.util.ReaderPrefs;
import reader.listener.ReaderEventListener;
import util.AppContext;
import util.Logger2;

@SuppressLint("NewApi")
public class MMBookReader extends DocinActivity implements DialogInterface.OnCancelListener, ReaderEventListener {
    private DocinBookReceiver docinBookReceiver;
    private DocinSplitDownloadReceiver docinDownloadReceiver;
    private int realchapterIndex;
    private boolean isDocinBookReceiver = false;

    /**
     * 横竖屏切换时关闭当前书，并以新的方向重新打开
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onChangeScreenButton() {
        // Capture the open book before anything else runs, so the relaunch intent is built from
        // the book that was on screen when the button was pressed.
        final BookMetaInfo oldMetaInfo = mCurrentOpenBook;

        // Set before the shelf return and relaunch, so everything that runs afterwards sees this
        // close as an orientation change.
        isChangeOrieitation = true;

        // Only landscape and portrait are switched. For any other configuration value, the
        // requested orientation and stored setting stay unchanged, but the book is still closed
        // and reopened below.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger2.i("read", "横屏->竖屏");

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // The stored value is 0 for portrait and 1 for landscape, and it is read back when
            // choosing which reader class to launch.
            CloudSettings.setScreenOrientation(0, this);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger2.i("read", "竖屏->横屏");

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            CloudSettings.setScreenOrientation(1, this);
        }

        AppDisplayHelper.getInstance().setBarsVisible(false);
        AppDisplayHelper.getInstance().setScreenAwake(true);

        backToShelf();

        // onCreate copies BookShelfHelper.lastBookInfo into mCurrentOpenBook, so this assignment
        // is what hands the book to the relaunched reader. It must stay after backToShelf().
        BookShelfHelper.lastBookInfo = oldMetaInfo;

        Activity lastActivity = DocinApplication.getInstance().getLastActivity();

        Intent intent;
        // The orientation stored just above picks the class. A stored 1 opens MMBookReaderH and
        // anything else opens this class. If the configuration was neither landscape nor portrait,
        // nothing was stored and the previous value decides.
        if (CloudSettings.getScreenOrientation(lastActivity) == 1) {
            intent = new Intent(lastActivity, MMBookReaderH.class);
        } else {
            intent = new Intent(lastActivity, MMBookReader.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromFile(new File(oldMetaInfo.getFilePath())));
        // These extra keys must match what the reader reads on launch, for example "BookExten" in
        // onCreate. Book_ChapterIndex -1 asks for no specific chapter.
        intent.setAction(Intent.ACTION_VIEW).putExtra("BookId",
                oldMetaInfo.getBookId()).putExtra("BookName",
                oldMetaInfo.getName()).putExtra("book_type",
                oldMetaInfo.getType()).putExtra("BookExten",
                oldMetaInfo.getExtension()).putExtra("book_documentid",
                oldMetaInfo.getDirName()).putExtra("book_webid",
                oldMetaInfo.getWebId()).putExtra("Book_CoverUrl",
                oldMetaInfo.getCoverUrl()).putExtra("IsFromStore",
                isFromStore).putExtra("Book_ChapterIndex",-1)
                .putExtra("book_extradata_path", oldMetaInfo.getBookDir()).putExtra("book_ispushed",
                        oldMetaInfo.getCloudFlag())
                .putExtra("book_fileType",oldMetaInfo.getProgress());

        // Only books of type "11" carry the LITE_PURCHASEBOOKID extra.
        if ("11".equals(oldMetaInfo.getType())) {
            intent.putExtra("LITE_PURCHASEBOOKID", oldMetaInfo.getPassword());
        }

        lastActivity.startActivity(intent);
    }

    @Override
    public void onClickDeleteButton() {
        AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_More_Delete_Click");

        new DocinIOSAlertDialog.Builder(this)
                .setTitle2("删除项目")
                .setMessage2("删除后文件将从书架中移除，确定吗？")
                .setCancelText("再想想")
                .setConfirmText("确认删除")
                .setDialogListener(new DocinIOSAlertDialog.DialogListener() {
                    @Override
                    public void onConfirmClick(DocinIOSAlertDialog dialog) {
                        // The deletion itself is left to whoever subscribes to
                        // RXBUS_MSG_DELETE_DOC. This screen only posts the book and closes.
                        BookMetaInfo bookMetaInfo = mCurrentOpenBook;
                        RxBus.get().post("RXBUS_MSG_DELETE_DOC", bookMetaInfo);
                        AnalyticsEvents.onEvent(mContext, "Y_Flash_Read_More_Delete_Confirm_Click");
                        dialog.dismiss();
                        // The dialog is dismissed before finish(), so it is not left attached to a
                        // closing activity.
                        finish();
                    }

                    @Override
                    public void onCancelClick(DocinIOSAlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private boolean isFromStore = false;
    private ReaderMoreFontWiFiView moreFontWiFiView;
    private ReaderMoreFontChangeView moreFontChangeView;
    private TTSSettingView ttsSettingView;
    private PopClickListener.PluginDownloadReceiver pluginDownloadReceiver;
    private boolean isDocinDownloadReceiver = false;
    private ReaderPrefs mDocinPluginSpUtil;
    private ScreenBrightness mBrightnessSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come first. The rest of onCreate dereferences mCurrentOpenBook without a null
        // check, so lastBookInfo must be set before the reader is launched.
        mCurrentOpenBook = BookShelfHelper.lastBookInfo;


        popClickListener = new PopClickListener(this);

        Intent intent = getIntent();
        // Settings are loaded, using the office-format flag, before init() and initView() build
        // the reader.
        ReaderSettings.getInstance().load(AppContext
                        .getContext(),
                bookIsOffice(intent.getStringExtra("BookExten")));




        AppUtils.enableHardwareAcceleration(this);

        extenString = intent.getStringExtra("BookExten");

        init();
        initView(savedInstanceState);

        registElectricPower();

        docinBookReceiver = new DocinBookReceiver(this, new DocinBookReceiver.ChapterCallback() {
            @Override
            public void callback(int chapterIndex) {
                isDocinBookReceiver = true;
                // The chapter index is stored for the split-download callback below. That callback
                // jumps to the stored chapter once and then resets it.
                realchapterIndex = mBook.getRealChapterIndex(chapterIndex);

                // Only SPLIT and MIGU books jump immediately when a chapter arrives. Other formats
                // wait for the download broadcast.
                if (mBook.getFormat().equals(BookDocument.Format.SPLIT)) {
                    onDownloadSplitEnd(realchapterIndex);
                }else if (mBook.getFormat().equals(BookDocument.Format.MIGU)) {
                    onDownloadSplitEnd(realchapterIndex);
                }
                resetRefreshAttrbute();
            }
        });
        docinBookReceiver.register();

        //监听耳机拔出的广播
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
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
                // Posted so the jump runs on the UI thread, whatever thread delivers the broadcast
                // callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isBuyNewChapter) {
                            // A value of -1 means no pending chapter. After one jump it is reset,
                            // so later broadcasts reload the current page instead.
                            if (isDocinBookReceiver && !(realchapterIndex == -1)) {
                                jumpByLocation(new BookLocation(realchapterIndex,
                                        0, 0), false);
                                realchapterIndex = -1;
                            } else {
                                jumpByLocation(mBook.getLocationAt(getCurrentPageIndex()), false);
                            }
                            isDocinDownloadReceiver = true;
                            resetRefreshAttrbute();
                        } else {
                            jumpByLocation(mBook.getLocationAt(getCurrentPageIndex()), false);
                        }
                    }
                });
            }
        });
        docinDownloadReceiver.register();

        // PluginDownloadReceiver is an inner class of PopClickListener, so popClickListener must
        // already exist at this point.
        pluginDownloadReceiver = popClickListener.new PluginDownloadReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(DocinPluginActivity.PLUGIN_DOWNLOAD_ACTION);
        registerReceiver(pluginDownloadReceiver,intentFilter1);
        PluginInstallManager.getInstance().registerProgressReceiver(this);

        //弹窗显示一波
        if (bookIsOffice(getIntent().getStringExtra("BookExten")) && needHint()) {
            showOpenDocumentHintDialog();
        }
        RxBus.get().register(this);

        getStatisticBookInfo();
        // The delete button is shown if the document id is found on the shelf, or if the book is
        // free or an audio book.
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
        AnalyticsEvents.onEventWithLabel(mContext, "D_DOCUMENT_ACTIVE_DOWNLOAD_COUNT", "打赏-文档已下载主动触发次数");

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
        Logger2.d("MMBookReaderTag", "MMBookReader->onDestroy");

        super.onDestroy();

        // Page cache and bitmaps are released after super.onDestroy(). Clearing the selected text
        // drops the popup's reference to it.
        dataSourceImp.clearCache();
        dataSourceImp.recycleCurrentBitmap();
        BitmapRecycler.getInstance().release();
        if (popClickListener != null) {
            popClickListener.setSelectedText(null);
        }

        hideTransitionDialog();

        // The screen-off state is reset, so the next reader instance starts without a handled
        // timeout.
        currentScreenOffValue = -1;
        hasHandledScreenOff = false;
    }

    public void onDownloadSplitEnd(int chapterIndex) {
        jumpByLocation(new BookLocation(chapterIndex, 0, 0), true);
    }


    private BroadcastReceiver headsetPlugReceiver;
    public int SYSTEM_SCREEN_OFF_TIMEOUT;
    private HeadphoneButtonReceiver mHeadphoneButtonReceiver;
    private boolean hasHandledScreenOff;
    private int currentScreenOffValue;
    private Dialog mX86Dialog;
    public  boolean isChangeOrieitation;
    public DocinReadView2 docinReadView2;
    public PageCache dataSourceImp;
    public CBookReader mBook;
    private boolean isBuyNewChapter;
    public PopClickListener popClickListener;
    public String bookPath;
    public String extenString;
    private BookMetaInfo mCurrentOpenBook;
    public BookButtonsView mBookButtonsView;
    private ReaderMoreFontSettingView moreFontSettingView;
    private Context mContext;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes one layer per press, in this order: TTS settings, WiFi font view,
        // font change view, font settings, bars. Only when none of these is open does it return to
        // the shelf.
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

                // Hiding the bars resumes auto page turning if the auto-turn bar was open.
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
            // When volume keys turn pages, down moves to the next page and up to the previous one.
            // Returning true keeps the system from changing the volume.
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
        // Key-up is consumed as well, so a page-turning volume press never reaches the system on
        // release either.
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
        // The reading position is saved before super.onLowMemory(), so it is not lost if the
        // process is reclaimed.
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
        // Export statistics are sent only for downloadable books. The null check guards the case
        // where no book is open.
        if (null != mCurrentOpenBook && mCurrentOpenBook.isDownloadable()) {
            AnalyticsEvents.onEventWithLabel(mContext, "Y_Document_Export_Click", "文档-导出按钮点击");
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
        // No upload dialog is opened on an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        DocinWifiUploadHelper docinWifiUploadHelper = new DocinWifiUploadHelper();
        docinWifiUploadHelper.handlerWifiUpload(this);
    }


    @Override
    public void onPause() {
        Logger2.d("MMBookReaderTag", "MMBookReader->onPause");
        super.onPause();

        // End-of-page statistics are recorded only for epub, txt, doc and docx. doc and docx share
        // one set of labels, and every other extension records nothing.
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
            setScreenOffTimeout(SYSTEM_SCREEN_OFF_TIMEOUT);
        }

        /** 设置时间戳 **/
        CloudSettings.setTimestamp(System.currentTimeMillis(), this);

        // Saved on every pause, so the position survives the activity being killed while in the
        // background.
        saveLastReadLocation();

        if (mX86Dialog != null) {
            mX86Dialog.dismiss();
            mX86Dialog = null;
        }

        // Only the INVISIBLE state triggers the toggle. A bar view that is GONE or VISIBLE is left
        // as it is.
        if (mBookButtonsView != null && mBookButtonsView.getVisibility() == View.INVISIBLE) {
            toggleHideBar();
        }
    }

    @Override
    public void onReadBrightnessSeekBarProgress(SeekBar seekBar, int progress) {
        // In manual mode the seek bar value is applied as is: progress 120 gives brightness 120.
        // Otherwise -1 is passed to follow the system brightness.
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
        // Touching the seek bar switches to manual mode, so the progress events that follow apply
        // the chosen value.
        mDocinPluginSpUtil.setManualBrightness(true);
        mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.nobook_reader_bottombar_setting_systemlight_bg_on);
    }

    @Override
    public void onReadBrightnessSeekBarStop(SeekBar seekBar) {
        // The night-mode setting at the moment of release decides whether the value is saved to
        // the night slot or the day slot.
        if (ReaderSettings.getInstance().isNightMode()) { //保存亮度设置信息
            mDocinPluginSpUtil.setNightBrightnessProgress(seekBar.getProgress()); //保存夜间亮度设置.
        } else {
            mDocinPluginSpUtil.setDayBrightnessProgress(seekBar.getProgress()); //保存白天亮度设置.
        }
    }
}
