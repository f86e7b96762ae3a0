/*
 * Finds books in the application's shared in-memory book list, queues download tasks with the
 * application's download manager, and opens books through BookOpener. Each open method resolves a
 * BookMetaInfo: it reuses a list entry or creates one through BookShelfHelper. A reused entry gets
 * its selected flag cleared and its last-open time written on a background thread. Every open
 * method stores the book in the static BookShelfHelper.pendingBook just before calling BookOpener.
 * startDownload gates downloading on network state and asks for confirmation on mobile networks.
 * openBook falls back to ShelfDatabase lookups keyed by a lazily loaded account value.
 */
package com.pelvetor.bookstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.cache.BookShelfHelper;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.download2.DownloadSource;
import com.pelvetor.download2.DownloadTask;
import com.pelvetor.download2.book.BookDownloadTask;
import com.pelvetor.download2.cloud.CloudDownloadTask;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookOpener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Helper for downloading and opening books.
 */
public class BookOpenHelper {

    /**
     * Callback for a download that may wait for the user's confirmation.
     * onProceed is called when the user confirms the download in the dialog.
     * onCancelled is called when the download is not started.
     */
    public interface ActionCallback {
        void onProceed();
        void onCancelled();
    }

    /**
     * Starts downloading a shelf book, asking for confirmation first when not on WiFi.
     * Without a network a toast is shown instead.
     * The cancel callback is invoked whenever the download is not started.
     */
    public static void startDownload(Context context, String bookId, ActionCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils2.showToast(context, "无网络");
            if (callback != null) callback.onCancelled();
            return;
        }
        if (NetworkUtils.isMobileNetwork(context)) {
            // confirmMobileDownload casts the context to Activity, so on this path the caller must
            // pass an Activity.
            confirmMobileDownload(context, bookId, callback);
        } else {
            // On this path the download is queued directly and neither callback method is invoked.
            downloadBookById(bookId);
        }
    }

    /**
     * The OK button queues the download before calling onProceed, so the callback sees the task
     * already added; both buttons dismiss the dialog first.
     */
    private static void confirmMobileDownload(Context context, final String bookId, final ActionCallback callback) {
        DialogUtils.showConfirmDialog(new DialogUtils.DialogButtonListener() {
            @Override
            public void onOKBtn(Dialog dialog) {
                dialog.dismiss();
                downloadBookById(bookId);
                if (callback != null) callback.onProceed();
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                dialog.dismiss();
                if (callback != null) callback.onCancelled();
            }
        }, (Activity) context, "温馨提示", "当前处于非WiFi环境下，确定继续下载？", "继续", "取消");
    }

    /**
     * Scans a snapshot copy of the shared book list for a matching id; if no book matches, nothing
     * is queued and nothing is reported.
     */
    private static void downloadBookById(String bookId) {
        MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_Store_DownLoad");
        BookMetaInfo book = null;
        for (BookMetaInfo b : new ArrayList<>(DocinApplication.getInstance().mAllBookData)) {
            if (TextUtils.equals(b.getBookId(), bookId)) {
                book = b;
                break;
            }
        }
        if (book != null) {
            // The task is sized from the file size recorded on the shelf entry.
            DownloadTask task = new BookDownloadTask(book.getBookId(), DownloadSource.createList(book.getDownloadUrl(), ""), book.getBookName());
            task.setSize(book.getFileSize());
            DocinApplication.getInstance().mBookDownloadManager.addTask(task);
        }
    }

    /**
     * Handler is created with the calling thread's Looper, so this must be called on a thread that
     * has one; the cloud task is added on a later pass of that thread's message loop.
     */
    public static void startBookDownload(Context context, BookMetaInfo bookMetaInfo, TextView downloadTip) {
        Handler handler = new Handler();
        MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_Store_DownLoad");
        postDownloadTask(handler, bookMetaInfo);
    }

    private static void postDownloadTask(Handler handler, final BookMetaInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String bookId = info.getBookId();
                // For book type "2" the task is keyed by the web id instead of the book id.
                if ("2".equals(info.getBookType())) {
                    bookId = info.getBookWebId();
                }
                CloudDownloadTask task = new CloudDownloadTask(
                        bookId,
                        DownloadSource.createList(info.getDownloadUrl(), ""),
                        info.getBookName()
                );
                DocinApplication.getInstance().mBookDownloadManager.addTask(task);
            }
        });
    }

    /**
     * Lookup order is the in-memory list first, then ShelfDatabase by web id, then by document id.
     * In the list an entry matches on its book id, or on its web id when its type is "2" or "12".
     * If all lookups fail the method returns without opening anything.
     */
    public static void openBook(Context context, String docinBookId) {
        MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_Store_Reading");

        BookMetaInfo targetBook = null;
        for (BookMetaInfo book : DocinApplication.getInstance().mAllBookData) {
            if (TextUtils.equals(book.getBookId(), docinBookId)) {
                targetBook = book;
                break;
            } else if ((book.getBookType().equals("2") || book.getBookType().equals("12"))
                    && TextUtils.equals(book.getBookWebId(), docinBookId)) {
                targetBook = book;
                break;
            }
        }

        if (targetBook == null) {
            targetBook = ShelfDatabase.getInstance().getBookByWebId(docinBookId, loadCachedId(context));
        }

        if (targetBook == null) {
            targetBook = ShelfDatabase.getInstance().getBookByDocument(docinBookId, loadCachedId(context));
        }

        if (targetBook != null) {
            targetBook.setSelected(false);

            // The matching entry in the currently open list, found by the same id rule, also has
            // its selected flag cleared.
            if (DocinApplication.getInstance().mCurrentOpenBookData != null) {
                for (BookMetaInfo book : DocinApplication.getInstance().mCurrentOpenBookData) {
                    if (TextUtils.equals(book.getBookId(), docinBookId)) {
                        book.setSelected(false);
                        break;
                    } else if ((book.getBookType().equals("2") || book.getBookType().equals("12"))
                            && TextUtils.equals(book.getBookWebId(), docinBookId)) {
                        book.setSelected(false);
                        break;
                    }
                }
            }

            final long bookDbId = targetBook.getBookId();
            // The last-open time is written on a new thread with the id captured in a final local,
            // keeping the database write off the caller's thread.
            new Thread(new Runnable() {
                public void run() {
                    ShelfDatabase.getInstance().updateLastOpenTime(System.currentTimeMillis(), bookDbId);
                }
            }).start();

            BookShelfHelper.pendingBook = targetBook;
            BookOpener opener = new BookOpener(context, null, null);
            opener.openBookDispatch(targetBook, true);
        }
    }

    /**
     * "-1" marks the value as not yet loaded; it is shared by all calls in the process.
     */
    private static String cachedId = "-1";

    // Reads the value from the cloud account once while it is still unset
    private static String loadCachedId(Context context) {
        // An empty value is also treated as unset. If refreshSession fails the value stays "-1",
        // so the next call tries again; once loaded it is never refreshed.
        if (TextUtils.isEmpty(cachedId) || "-1".equals(cachedId)) {
            CloudAccount cloudAccount = new CloudAccount(context);
            if (cloudAccount.refreshSession()) {
                cachedId = cloudAccount.level;
            }
        }
        return cachedId;
    }

    /**
     * Matches the store book against shelf entries by book id. A missing entry is created through
     * addSplitBook. Either way the book opens as a split book at the given chapter offset.
     */
    public static void openStoreBook(Context context, BookInfo book, int chapterOffset, String fromEvent) {
        BookMetaInfo targetBook = null;
        for (BookMetaInfo existingBook : DocinApplication.getInstance().mAllBookData) {
            if (existingBook.getBookId().equals(book.getBook_id())) {
                targetBook = existingBook;
                break;
            }
        }

        if (targetBook != null) {
            targetBook.setSelected(false);

            // A size of zero or less counts as unknown and is replaced by the word count, in
            // memory and in the database; e.g. size 0 with 120000 words stores 120000 in both.
            if (targetBook.getFileSize() <= 0) {
                targetBook.setFileSize(book.getWords());
                ShelfDatabase.getInstance().updateBookSize(targetBook.getBookId(), book.getWords());
            }

            final long bookDbId = targetBook.getBookId();
            new Thread(new Runnable() {
                public void run() {
                    ShelfDatabase.getInstance().updateLastOpenTime(System.currentTimeMillis(), bookDbId);
                }
            }).start();
        } else {
            targetBook = BookShelfHelper.addSplitBook(book, fromEvent);
        }

        BookShelfHelper.pendingBook = targetBook;
        BookOpener opener = new BookOpener(context, null, null);
        opener.openSplit(targetBook, true, chapterOffset);
    }

    /**
     * Matches by web id rather than book id, and creates a missing entry through addMiguBook with
     * the purchase status.
     */
    public static void openPurchasedBook(Context context, BookInfo book, int chapterOffset, String purchaseStatus) {
        BookMetaInfo targetBook = null;
        for (BookMetaInfo existingBook : DocinApplication.getInstance().mAllBookData) {
            if (existingBook.getBookWebId().equals(book.getBook_id())) {
                targetBook = existingBook;
                break;
            }
        }

        if (targetBook != null) {
            targetBook.setSelected(false);

            if (targetBook.getFileSize() <= 0) {
                targetBook.setFileSize(book.getWords());
                ShelfDatabase.getInstance().updateBookSize(targetBook.getBookId(), book.getWords());
            }

            final long bookDbId = targetBook.getBookId();
            new Thread(new Runnable() {
                public void run() {
                    ShelfDatabase.getInstance().updateLastOpenTime(System.currentTimeMillis(), bookDbId);
                }
            }).start();
        } else {
            targetBook = BookShelfHelper.addMiguBook(book, purchaseStatus);
        }

        BookShelfHelper.pendingBook = targetBook;
        BookOpener opener = new BookOpener(context, null, null);
        // Only type "14" books are opened here; for any other type pendingBook is still set but no
        // opener method is called.
        if (targetBook.getBookType().equals("14")) {
            opener.openMigu(targetBook, true, chapterOffset);
        }
    }

    /**
     * Matches the preview document id against shelf web ids; unlike the store and purchased paths,
     * this one does not fill in a missing file size.
     */
    public static void openPreviewBook(Context context, BookInfo book, int chapterOffset, String previewSource) {
        BookMetaInfo targetBook = null;
        for (BookMetaInfo existingBook : DocinApplication.getInstance().mAllBookData) {
            if (existingBook.getBookWebId().equals(book.getPreview_document_id())) {
                targetBook = existingBook;
                break;
            }
        }

        if (targetBook != null) {
            targetBook.setSelected(false);

            final long bookDbId = targetBook.getBookId();
            new Thread(new Runnable() {
                public void run() {
                    ShelfDatabase.getInstance().updateLastOpenTime(System.currentTimeMillis(), bookDbId);
                }
            }).start();
        } else {
            targetBook = BookShelfHelper.addDocumentToShelf(book, previewSource);
        }

        BookShelfHelper.pendingBook = targetBook;
        BookOpener opener = new BookOpener(context, null, null);
        opener.openBookDispatch(targetBook, true);
    }

    public static void openBookDirectly(Context context, BookInfo book) {
        // Skips the shelf search entirely and opens whatever syncPurchasedBook returns.
        BookMetaInfo targetBook = BookShelfHelper.syncPurchasedBook(book);
        BookShelfHelper.pendingBook = targetBook;
        BookOpener opener = new BookOpener(context, null, null);
        opener.openBookDispatch(targetBook, true);
    }
}
