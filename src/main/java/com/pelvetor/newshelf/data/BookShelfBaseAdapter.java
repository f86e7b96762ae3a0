/*
 * Routes taps on bookshelf entries. It decides whether a book opens, needs a login, is uploaded,
 * downloaded, paused or sent to the document preview, then records survey, analytics and behaviour
 * statistics. Subclasses supply handlerRecentBooks, uploadBook and solveInvalidBook, and the
 * shared flows call them: both handlerDocument and openBook end by passing the entry to
 * handlerRecentBooks. handleOpenBookByFlash is the entry point for opening and handlerBookDownload
 * the entry point for the download control. mContext is cast to Activity whenever a dialog, the
 * login screen or the preview is started, so those paths need an Activity or the cast throws.
 */
package com.pelvetor.newshelf.data;

import app.account.UserAccountManager;
import newshelf.callback.InvalidBookHandler;
import app.cloud.CloudSettings;
import app.util.VerifyDialogs;
import app.cache.BookShelfHelper;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.stats.BehaviorEvent;
import app.storage.BookDao;
import app.survey.SurveyApi;
import app.common.util.ActivityTransition;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import download2.DownloadListener;

import java.io.File;

import net.simonvt.messagebar.MessageBar;

import util.AppContext;
import util.Logger;
import util.NetworkUtils;
import util.ToastUtil;

public abstract class BookShelfBaseAdapter extends BaseAdapter implements
        InvalidBookHandler {
    public Context mContext;
    public MessageBar mMessageBar;

    public BookShelfBaseAdapter(Context context, MessageBar messageBar) {
        this.mContext = context;
        this.mMessageBar = messageBar;
    }

    /**
     * 处理最近阅读书籍信息
     */
    public abstract void handlerRecentBooks(BookMetaInfo data, boolean is2Cloud);

    /**
     * 用于上传本地文档
     */
    public abstract void uploadBook(BookMetaInfo bookData);

    @Override
    public abstract void solveInvalidBook(BookMetaInfo bookData, CheckBox checkBox);

    /**
     * Maps book type codes to survey action codes: "1" to "1", "2" to "2" and "101" to "3". Any
     * other type, including a null one, sends nothing.
     */
    public void activeSurveyByShelfClick(BookMetaInfo data) {
        Logger.d("UserSurveyRequestUtils", "书架点击激活调研");
        if ("1".equals(data.getBookType())) {
            SurveyApi.sendActiveAction("1");
        } else if ("2".equals(data.getBookType())) {
            SurveyApi.sendActiveAction("2");
        } else if ("101".equals(data.getBookType())) {
            SurveyApi.sendActiveAction("3");
        }
    }

    /**
     * prepareOpen is called on the entry before any readability, network or login check reads it.
     */
    public void handleOpenBookByFlash(BookMetaInfo info, boolean isFromBookCity) {
        info.prepareOpen();
        handleOpenBookByFlashFinal(info, isFromBookCity);
    }

    /**
     * The outer test splits on whether the reader can handle the entry. The online branch then
     * depends on login, and the offline branch depends on the entry's flash flag, extension and
     * conversion support.
     */
    private void handleOpenBookByFlashFinal(BookMetaInfo bookData, final boolean isFromBookCity) {
        if (bookData.isReadableByReader()) {
            if (NetworkUtils.isConnected(AppContext.get())) {
                if (new UserAccountManager(AppContext.get()).syncUserInfo()) {
                    // An empty dirName is the only case that leads to an upload attempt. Entries
                    // that already have a dirName just open.
                    if (TextUtils.isEmpty(bookData.getDirName())) {
                        if (NetworkUtils.isWifi(AppContext.get())) {
                            // The limit is 100 * 1024 * 1024 = 104,857,600 bytes. For example, a
                            // 150 MB docx shows the size toast and is not uploaded, while a 150 MB
                            // pdf is skipped without a toast; both still open at the openBook call
                            // below.
                            if (bookData.computeFileSize() > 100 * 1024 * 1024) {
                                if (!TextUtils.equals("pdf", bookData.getFileExtension())) {
                                    ToastUtil.show("该文档大小超过限制！");
                                }
                            } else {
                                // The flag is set before the hand-off even though uploadBook in
                                // BookShelfBaseImplAdapter does nothing.
                                bookData.uploadQueued = true;
                                uploadBook(bookData);
                            }
                        }
                    }
                    // Reached for every logged-in online case, whatever happened with the upload.
                    openBook(bookData, isFromBookCity);

                } else {
                    // A logged-out user who is online does not get the book opened. OK cancels the
                    // dialog and starts the phone login screen, and cancel only closes the dialog.
                    VerifyDialogs.showOkCancelDialog(
                            new VerifyDialogs.DialogButtonListener() {
                                @Override
                                public void onOKBtn(Dialog dialog) {
                                    dialog.cancel();
                                    Intent intent = new Intent(mContext, PhoneLoginActivity.class);
                                    ActivityTransition.startActivityWithAnim(intent, (Activity) mContext);
                                }

                                @Override
                                public void onCancelBtn(Dialog dialog) {
                                    dialog.cancel();
                                }
                            }, (Activity) mContext, "本地文档阅读",
                            "登录后，可使用在线文档解析功能，阅读本地导入的文档。", "登录", "取消");
                }
            } else {
                // Offline, the book opens only if flash opening is enabled, the extension is pdf,
                // or it is a doc/docx that supports conversion.
                if (bookData.isFlashOpenEnabled()) {
                    openBook(bookData, isFromBookCity);
                } else {
                    String type = bookData.getFileExtension();
                    if ("pdf".equals(type)) {
                        openBook(bookData, isFromBookCity);
                    } else if (("doc".equals(type)
                            || "docx".equals(type))
                            && bookData.isConvertSupported()) {
                        openBook(bookData, isFromBookCity);
                    } else {
                        UserAccountManager manager = new UserAccountManager(
                                AppContext.get());
                        // Offline and unsupported: a logged-in user gets an info dialog and a
                        // logged-out user gets a login prompt. The book is not opened in either
                        // case.
                        if (manager.syncUserInfo()) {
                            VerifyDialogs.showInfoDialog((Activity) mContext, "温馨提示",
                                    "文档打开出错，联网进行云解析，获取更好的阅读体验。", "知道了");
                        } else {
                            VerifyDialogs.showOkCancelDialog(
                                    new VerifyDialogs.DialogButtonListener() {
                                        @Override
                                        public void onOKBtn(Dialog dialog) {
                                            dialog.cancel();
                                            Intent intent = new Intent(mContext, PhoneLoginActivity.class);
                                            ActivityTransition.startActivityWithAnim(intent, (Activity) mContext);
                                        }

                                        @Override
                                        public void onCancelBtn(Dialog dialog) {
                                            dialog.cancel();
                                        }
                                    }, (Activity) mContext, "温馨提示",
                                    "文档打开出错，登录进行云解析，获取更好的阅读体验。", "登录", "取消");
                        }
                    }
                }
            }
        } else {
            // Entries the reader cannot handle open straight away, without any network or login
            // check.
            openBook(bookData, isFromBookCity);
        }
    }

    /**
     * 处理书籍下载
     */
    public void handlerBookDownload(BookMetaInfo bookData) {
        // Works as a toggle on the download state. Idle, paused or failed entries start a download
        // or open the preview, downloading or waiting ones are paused, and any other state only
        // refreshes the list.
        String type = bookData.getBookType();
        final DownloadListener.DownloadStatus status = bookData.getDownloadState();
        if (status == DownloadListener.DownloadStatus.DOWNLOAD_NO
                || status == DownloadListener.DownloadStatus.DOWNLOAD_PAUSE
                || status == DownloadListener.DownloadStatus.DOWNLOAD_FAILED) {
            // Offline, nothing starts and only a toast is shown; the list is not refreshed in that
            // case.
            if (NetworkUtils.isConnected(mContext)) {

                // handlerDocument opens the preview and returns true for pending-download entries,
                // and in that case no download task is started.
                if (!handlerDocument(bookData)) {
                    BookShelfHelper.startDownload(bookData);
                }

                // Refreshes after either path so the row shows the new state.
                notifyDataSetChanged();
            } else {
                ToastUtil.show(AppContext.getString(R.string.download_needs_network));
            }
            return;
        } else if (status == DownloadListener.DownloadStatus.DOWNLOADING
                || status == DownloadListener.DownloadStatus.DOWNLOAD_WAIT) {
            String fileName;
            // The expected local path depends on shelf type; all downloads land in userDownloadDir.
            // "101" and "3" use the name without an extension. All others use name and format.
            fileName = CloudSettings.userDownloadDir + File.separator + bookData.getBookName() + "." + bookData.getFileExtension();
            if ("101".equals(type)) {
                fileName = CloudSettings.userDownloadDir + File.separator + bookData.getBookName();
            } else if ("3".equals(type)) {
                fileName = CloudSettings.userDownloadDir + File.separator + bookData.getBookName();
            }
            File file = new File(fileName);
            // && binds tighter than ||. So this returns without pausing when a non-empty file
            // already exists at the expected path, or when the page count is 98 or more, whatever
            // the file state.
            if (file.exists() && file.length() > 0 || bookData.getPageCount() >= 98) {
                return;
            }
            MobclickAgent.onEvent(mContext, "Nevent_ShelfG_DownloadP");
            String userId;
            UserAccountManager manager = new UserAccountManager(
                    mContext);
            // userId is manager.userScore when the user is logged in and "-1" otherwise. It scopes
            // the stored-state update below.
            if (manager.syncUserInfo()) {
                userId = manager.userScore;

            } else {
                userId = "-1";

            }
            // The paused code is written to the database and to the in-memory entry, so both agree
            // after the list refresh.
            int value = DownloadListener.DownloadStatus.DOWNLOAD_PAUSE.getValue();
            // Entries with a nonzero documentType and first category "200000" are keyed by
            // dirName, and all others by web id. The same key is used for pausing the task and for
            // updating the stored state.
            if (bookData.documentType != 0 && "200000".equals(bookData.documentFirstCategory)) {
                DocinApplication.getInstance().mBookDownloadManager.pauseTask(bookData
                        .getDirName());
                BookDao.getInstance().updateDownloadStateByDocument(
                        userId, bookData.getDirName(), value);
            } else {
                DocinApplication.getInstance().mBookDownloadManager.pauseTask(bookData
                        .getBookWebId());
                BookDao.getInstance().updateDownloadStateByWebId(userId,
                        bookData.getBookWebId(), value);
            }
            bookData.setDownloadStateByCode(value);
            // The task is released only after the entry's state is set to paused.
            bookData.releaseDownloadTask();
            notifyDataSetChanged();
        } else {
            // Any state not listed above changes nothing but still refreshes the list.
            notifyDataSetChanged();
        }
    }

    /**
     * 处理文档点击，满足条件时打开预览页
     */
    public boolean handlerDocument(BookMetaInfo data) {

        // Only pending-download entries go to the preview. Others return false, so
        // handlerBookDownload starts a normal download.
        if (data.isPendingDownload()) {

            // The document analytics events and the "29" and "37" statistics are sent only for
            // accessible entries, but the preview opens either way.
            if (data.isAccessible()) {
                AnalyticsEvents.onEvent(AppContext.get(),
                        "Y_BookShelf_Document_Click",
                        "书架-文档点击（书架上的所有文档，预览、下载、本地的都包括）");

                AnalyticsEvents.onEvent(AppContext.get(),
                        "Y_BookShelf_Document_Online_Click",
                        "书架-文档点击（非本地）");
                // 行为统计
                BehaviorEvent behaviorEvent = new BehaviorEvent();
                behaviorEvent.setDocument_id(data.getDirName());
                BackStatisticsManager.getInstance().sendStatistics(
                        "29",
                        behaviorEvent);

                BackStatisticsManager.getInstance().sendStatistics("37",
                        behaviorEvent);
            }

            PreViewActivity.PreViewParams params = new PreViewActivity.PreViewParams();
            params.documentId = data.getDirName();
            params.fromWhere = "6";
            PreViewActivity.start(((Activity) mContext), params);
            // is2Cloud is always true on this path, whatever the caller's source.
            handlerRecentBooks(data, true);
            return true;
        }
        return false;
    }

    /**
     * Same as the three-argument form with splitScreen false.
     */
    public void openBook(BookMetaInfo bookData, boolean isFromBookCity) {
        openBook(bookData, isFromBookCity, false);
    }

    public void openBook(BookMetaInfo bookData, boolean isFromBookCity, boolean splitScreen) {
        // The book is opened and recorded as recent before any statistics are sent.
        new BookPageSource(mContext, this).openBookFromShelf(bookData, splitScreen);
        handlerRecentBooks(bookData, isFromBookCity);

        String type = bookData.getBookType();
        // The branches are exclusive and checked in order. An accessible entry gets the document
        // events whatever its type. Otherwise, type "1" gets the document and local-file events
        // plus "29" only, the listed e-book types get the e-book event, and every other type sends
        // nothing.
        if (bookData.isAccessible()) {
            AnalyticsEvents.onEvent(AppContext.get(),
                    "Y_BookShelf_Document_Click",
                    "书架-文档点击（书架上的所有文档，预览、下载、本地的都包括）");
            AnalyticsEvents.onEvent(AppContext.get(),
                    "Y_BookShelf_Document_Online_Click",
                    "书架-文档点击（非本地）");
            // 行为统计
            BehaviorEvent behaviorEvent = new BehaviorEvent();
            behaviorEvent.setDocument_id(bookData.getDirName());
            BackStatisticsManager.getInstance().sendStatistics(
                    "29",
                    behaviorEvent);
            BackStatisticsManager.getInstance().sendStatistics("37",
                    behaviorEvent);
        } else if ("1".equals(type)) {
            AnalyticsEvents.onEvent(AppContext.get(),
                    "Y_BookShelf_Document_Click",
                    "书架-文档点击（书架上的所有文档，预览、下载、本地的都包括）");
            BehaviorEvent behaviorEvent = new BehaviorEvent();
            behaviorEvent.setDocument_id(bookData.getDirName());
            BackStatisticsManager.getInstance().sendStatistics(
                    "29",
                    behaviorEvent);
            AnalyticsEvents.onEvent(AppContext.get(),
                    "Y_Bookshelf_LocalFile_Click", "书架-本地文件点击");
        } else if ("3".equals(type) || "6".equals(type) || "7".equals(type)
                || "11".equals(type) || "12".equals(type) || "13".equals(type)
                || "14".equals(type) || "15".equals(type)) {
            AnalyticsEvents.onEvent(AppContext.get(),
                    "Y_Bookshelf_EBook_Click", "书架-电子书点击");
            // Types "11", "12" and "13" also send "38", with an empty BehaviorEvent that carries
            // no document id.
            if ("11".equals(type) || "12".equals(type) || "13".equals(type)) {
                // 行为统计
                BackStatisticsManager.getInstance().sendStatistics("38",
                        new BehaviorEvent());
            }
        }
    }
}
