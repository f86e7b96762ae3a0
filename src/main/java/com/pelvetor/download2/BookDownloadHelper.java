/*
 * Applies bulk pause, resume and delete actions to shelf books. It walks a copy of the
 * application's book list and acts on entries that are downloading or waiting. updateBookStatus is
 * the common step: it stops the book's task in the application's book download manager, sets the
 * new status code on the BookMetaInfo, and writes status and progress to ShelfDatabase under the
 * signed-in level or "-1". pauseAll and resumeAll clear the manager's task list after walking the
 * books, while the per-type methods leave it as is.
 */
package com.pelvetor.download2;

import android.content.Context;

import com.pelvetor.cache.BookShelfHelper;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import download2.DownloadListener.DownloadStatus;
import download2.DownloadTask2;
import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;

/**
 * 针对于BookMetaInfo对象的逻辑包装工具类
 *
 */
public class BookDownloadHelper {
    private Context context;

    public BookDownloadHelper(Context context) {
        this.context = context;
        // A null context falls back to the application's last activity, which is later handed to
        // CloudAccount.
        if (this.context == null) {
            this.context = DocinApplication.getInstance().getLastActivity();
        }
    }

    // 暂停所有的下载任务
    public void pauseAll() {
        ArrayList<DownloadTask2> tasks = DocinApplication.getInstance().mBookDownloadManager.tasks;
        if (tasks != null) {
            // Iterates over a shallow copy, so changes to mAllBookData made during the loop do not
            // disturb it.
            ArrayList<BookMetaInfo> allbooks = (ArrayList<BookMetaInfo>)
                    DocinApplication.getInstance().mAllBookData.clone();
            for (BookMetaInfo info : allbooks) {
                DownloadStatus status = info.getDownloadState();
                // A downloading book becomes paused (code 2), and a waiting one goes back to not
                // downloaded (code 0). Other states are left alone.
                if (status == DownloadStatus.DOWNLOADING) {
                    updateBookStatus(info, DownloadStatus.DOWNLOAD_PAUSE.getValue(), false);
                } else if (status == DownloadStatus.DOWNLOAD_WAIT) {
                    updateBookStatus(info, DownloadStatus.DOWNLOAD_NO.getValue(), false);
                }
            }
            // The task list is emptied after the loop. A null list skips the whole method, books
            // included.
            tasks.clear();
        }
    }

    // 恢复所有的下载任务
    public void resumeAll() {
        ArrayList<DownloadTask2> tasks = DocinApplication.getInstance().mBookDownloadManager.tasks;
        if (tasks != null) {
            ArrayList<BookMetaInfo> allbooks = (ArrayList<BookMetaInfo>)
                    DocinApplication.getInstance().mAllBookData.clone();
            for (BookMetaInfo info : allbooks) {
                DownloadStatus status = info.getDownloadState();
                // Resuming keeps the stored code, so downloading stays 1 and waiting stays 5. The
                // true flag routes through cancelTask instead of pauseTask.
                if (status == DownloadStatus.DOWNLOADING) {
                    updateBookStatus(info, DownloadStatus.DOWNLOADING.getValue(), true);
                } else if (status == DownloadStatus.DOWNLOAD_WAIT) {
                    updateBookStatus(info, DownloadStatus.DOWNLOAD_WAIT.getValue(), true);
                }
            }
            tasks.clear();
        }
    }

    public void resumeBook(String bookType) {
        ArrayList<DownloadTask2> tasks = DocinApplication.getInstance().mBookDownloadManager.tasks;
        // Unlike resumeAll, this needs at least one task and does not clear the list. bookType
        // must not be null, since equals is called on it.
        if (tasks != null && tasks.size() > 0) {
            ArrayList<BookMetaInfo> allbooks = (ArrayList<BookMetaInfo>)
                    DocinApplication.getInstance().mAllBookData.clone();
            for (BookMetaInfo info : allbooks) {
                if (bookType.equals(info.getBookType())) {
                    DownloadStatus status = info.getDownloadState();
                    if (status == DownloadStatus.DOWNLOADING) {
                        updateBookStatus(info, DownloadStatus.DOWNLOADING.getValue(), true);
                    } else if (status == DownloadStatus.DOWNLOAD_WAIT) {
                        updateBookStatus(info, DownloadStatus.DOWNLOAD_WAIT.getValue(), true);
                    }
                }
            }
        }
    }

    /**
     * Books of the same type are resumed, this book is passed to startDownloadTask, then every
     * still downloading or waiting book of that type is passed there too.
     */
    public void deleteBook(BookMetaInfo info) {
        String bookType = info.getBookType();
        resumeBook(bookType);
        BookShelfHelper.startDownloadTask(info);
        deleteDownloading(bookType);
    }

    private void updateBookStatus(BookMetaInfo info, int statusCode, boolean startTask) {
        if (startTask) {
            // startTask true cancels the book's task by web id; false pauses it.
            DocinApplication.getInstance().mBookDownloadManager.cancelTask(info.getBookWebId());
        } else {
            DocinApplication.getInstance().mBookDownloadManager.pauseTask(info.getBookWebId());
        }
        // "-1" stays the key when no session can be refreshed.
        String userId = "-1";
        CloudAccount account = new CloudAccount(context);
        if (account.refreshSession()) {
            userId = account.level;
        }
        info.setDownloadStateByCode(statusCode);
        int progress = info.getProgress();
        // Books with a non-zero documentType and the "200000" remark are keyed by directory name,
        // and all others by web id. Status and progress are written under the same key.
        if (info.documentType != 0 && "200000".equals(info.remark)) {
            ShelfDatabase.getInstance().updateBookDownloadStateByDocumentId(userId,
                    info.getDirName(), statusCode);
            ShelfDatabase.getInstance().updateBookFinishedByDocumentId(userId,
                    info.getDirName(), progress);
        } else {
            ShelfDatabase.getInstance().updateBookDownloadStateByWebId(userId,
                    info.getBookWebId(), statusCode);
            ShelfDatabase.getInstance().updateBookFinishedByWebId(userId,
                    info.getBookWebId(), progress);
        }
    }

    public void deleteAllDownloading() {
        ArrayList<BookMetaInfo> allbooks = (ArrayList<BookMetaInfo>)
                DocinApplication.getInstance().mAllBookData.clone();
        for (BookMetaInfo info : allbooks) {
            DownloadStatus status = info.getDownloadState();
            // Passes every downloading or waiting book, of any type, to startDownloadTask.
            if (status == DownloadStatus.DOWNLOADING || status == DownloadStatus.DOWNLOAD_WAIT)
                BookShelfHelper.startDownloadTask(info);
        }
    }

    public void deleteDownloading(String bookType) {
        ArrayList<BookMetaInfo> allbooks = (ArrayList<BookMetaInfo>)
                DocinApplication.getInstance().mAllBookData.clone();
        for (BookMetaInfo info : allbooks) {
            if (bookType.equals(info.getBookType())) {
                DownloadStatus status = info.getDownloadState();
                if (status == DownloadStatus.DOWNLOADING || status == DownloadStatus.DOWNLOAD_WAIT) {
                    BookShelfHelper.startDownloadTask(info);
                }
            }
        }
    }
}
