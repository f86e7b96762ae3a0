/*
 * Runs bulk and per-document download actions over the application's shared book list. It uses the
 * application's download manager for tasks and the book DAO for saved state. Each scan loops over
 * a clone of the shared list, so the list can change during the loop without breaking iteration.
 * Books marked downloading or waiting are handed to BookShelfHelper.requestStoragePermission. The
 * stop paths go through updateBookStatus, which updates the manager's task, the book's in-memory
 * state and its database row together.
 */
package download2;

import android.content.Context;

import app.cache.BookShelfHelper;
import app.account.UserAccountManager;
import app.storage.BookDao;
import download2.DownloadListener.DownloadStatus;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;

public class DownloadQueueHelper {

    public Context context;

    /**
     * A null context falls back to the application's last activity.
     */
    public DownloadQueueHelper(Context context) {
        super();
        this.context = context;
        if (this.context == null) {
            this.context = DocinApplication.getInstance().getLastActivity();
        }
    }

    /**
     * Passes every book still marked downloading or waiting to the storage permission request;
     * books in any other state are skipped.
     */
    public void startWaitingDownloads() {
        for (BookMetaInfo mBookMetaInfo : (ArrayList<BookMetaInfo>) DocinApplication.getInstance().mAllBookData
                .clone()) {
            DownloadStatus downloadStatus = mBookMetaInfo.getDownloadState();
            if (downloadStatus == DownloadStatus.DOWNLOADING || downloadStatus == DownloadStatus.DOWNLOAD_WAIT) {
                BookShelfHelper.requestStoragePermission(mBookMetaInfo);
            }
        }
    }

    /**
     * Stops the book's task in the manager by web id, then records the status on the book and in
     * the database. The record is stored under the user id from a successful user sync, or "-1"
     * when the sync fails. The row is found by directory name when sourceType is not "0" and the
     * first category is "200000", and by web id otherwise. The finished count written is the
     * book's page count.
     */
    public final void updateBookStatus(BookMetaInfo mBookInfo, int status, boolean isCancel) {
        if (isCancel) {
            DocinApplication.getInstance().mBookDownloadManager.pauseTask(mBookInfo.getBookWebId());
        } else {
            DocinApplication.getInstance().mBookDownloadManager.cancelTask(mBookInfo.getBookWebId());
        }
        UserAccountManager usm = new UserAccountManager(context);
        String userid = "-1";
        if (usm.syncUserInfo()) {
            userid = usm.userScore;
        }
        mBookInfo.setDownloadStateByCode(status);
        int finished = mBookInfo.getPageCount();
        // 按来源选择按目录名或按 webId 更新记录
        if (!"0".equals(mBookInfo.sourceType) && "200000".equals(mBookInfo.documentFirstCategory)) {
            BookDao.getInstance().updateDownloadStateByDocument(userid, mBookInfo.getDirName(), status);
            BookDao.getInstance().updateFinishedByDocument(userid, mBookInfo.getDirName(), finished);
        } else {
            BookDao.getInstance().updateDownloadStateByWebId(userid, mBookInfo.getBookWebId(), status);
            BookDao.getInstance().updateFinishedByWebId(userid, mBookInfo.getBookWebId(), finished);
        }
    }

    /**
     * Stops the task of every downloading or waiting book and writes back the state code it
     * already had, so startWaitingDownloads would pick those books up again. Then it empties the
     * manager's task list. Nothing happens when that list is null.
     */
    public void cancelAll() {
        ArrayList<DownloadTask2> tasks = DocinApplication.getInstance().mBookDownloadManager.tasks;
        if (tasks != null) {
            for (BookMetaInfo mBookMetaInfo : (ArrayList<BookMetaInfo>) DocinApplication.getInstance().mAllBookData
                    .clone()) {
                DownloadStatus downloadStatus = mBookMetaInfo.getDownloadState();
                if (downloadStatus == DownloadStatus.DOWNLOADING) {
                    updateBookStatus(mBookMetaInfo, DownloadStatus.DOWNLOADING.getValue(), true);
                } else if (downloadStatus == DownloadStatus.DOWNLOAD_WAIT) {
                    updateBookStatus(mBookMetaInfo, DownloadStatus.DOWNLOAD_WAIT.getValue(), true);
                }
            }
            // Clearing afterwards also drops any task that no book in the shared list matched.
            tasks.clear();
        }
    }

    /**
     * Stops every downloading or waiting book's task, then empties the task list. Downloading
     * books become paused and waiting books become not downloaded. Example: a book in
     * DOWNLOAD_WAIT (5) is written back with code 0.
     */
    public void pauseAll() {
        ArrayList<DownloadTask2> tasks = DocinApplication.getInstance().mBookDownloadManager.tasks;
        if (tasks != null) {
            for (BookMetaInfo mBookMetaInfo : (ArrayList<BookMetaInfo>) DocinApplication.getInstance().mAllBookData
                    .clone()) {
                DownloadStatus downloadStatus = mBookMetaInfo.getDownloadState();
                if (downloadStatus == DownloadStatus.DOWNLOADING) {
                    updateBookStatus(mBookMetaInfo, DownloadStatus.DOWNLOAD_PAUSE.getValue(), false);
                } else if (downloadStatus == DownloadStatus.DOWNLOAD_WAIT) {
                    updateBookStatus(mBookMetaInfo, DownloadStatus.DOWNLOAD_NO.getValue(), false);
                }
            }
            tasks.clear();
        }
    }

    /**
     * 重新下载
     * 
     * @param mBookInfo
     */
    public void redownload(BookMetaInfo mBookInfo) {
        // The order matters. The stop step keeps the matching books' state codes, so the resume
        // step finds the same books again afterwards. This book is also passed to the permission
        // request on its own, whatever its state.
        String mDocumentId = mBookInfo.getDirName();
        cancelBookDownloads(mDocumentId);
        BookShelfHelper.requestStoragePermission(mBookInfo);
        resumeBookDownloads(mDocumentId);
    }

    /**
     * Matches books by directory name, so every entry that shares one document directory is
     * handled. A null mDocumentId throws a NullPointerException.
     */
    public void resumeBookDownloads(String mDocumentId) {
        for (BookMetaInfo mBookMetaInfo : (ArrayList<BookMetaInfo>) DocinApplication.getInstance().mAllBookData
                .clone()) {
            if (mDocumentId.equals(mBookMetaInfo.getDirName())) {
                DownloadStatus downloadStatus = mBookMetaInfo.getDownloadState();
                if (downloadStatus == DownloadStatus.DOWNLOADING || downloadStatus == DownloadStatus.DOWNLOAD_WAIT) {
                    BookShelfHelper.requestStoragePermission(mBookMetaInfo);
                }
            }
        }
    }

    /**
     * Uses the same matching as resumeBookDownloads, but runs only when the manager has tasks.
     * Each matching downloading or waiting book is stopped and keeps its state code. Unlike
     * cancelAll, it leaves the task list uncleared.
     */
    public void cancelBookDownloads(String mDocumentId) {
        ArrayList<DownloadTask2> tasks = DocinApplication.getInstance().mBookDownloadManager.tasks;
        if (tasks != null) {
            if (tasks.size() > 0) {
                for (BookMetaInfo mBookMetaInfo : (ArrayList<BookMetaInfo>) DocinApplication.getInstance().mAllBookData
                        .clone()) {
                    if (mDocumentId.equals(mBookMetaInfo.getDirName())) {
                        DownloadStatus downloadStatus = mBookMetaInfo.getDownloadState();
                        if (downloadStatus == DownloadStatus.DOWNLOADING) {
                            updateBookStatus(mBookMetaInfo, DownloadStatus.DOWNLOADING.getValue(), true);
                        } else if (downloadStatus == DownloadStatus.DOWNLOAD_WAIT) {
                            updateBookStatus(mBookMetaInfo, DownloadStatus.DOWNLOAD_WAIT.getValue(), true);
                        }
                    }
                }
            }
        }
    }
}
