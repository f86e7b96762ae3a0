/*
 * Opens shelf books in the viewer that matches their type and extension, and extracts archives
 * onto the shelf. openBook is the main entry point: after storage permission is granted it logs
 * analytics, checks that the local file exists or rewrites the download path, then hands off to a
 * text reader activity, the MuPDF activity, a picture viewer or another app. Both the MuPDF
 * activity and the text reader take their book from BookShelfHelper.lastBookInfo, so it is set
 * just before each of them is started. Archives are extracted with 7-Zip on a background executor,
 * and the book files found inside are inserted as new shelf entries. A single reusable loading
 * dialog gives progress feedback across these paths.
 */
package com.pelvetor.newshelf.data;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pelvetor.ad.AdWebActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.mupdf.MuPDFActivity;
import com.pelvetor.network.entity.PlusReadBookDTO;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.hwangjr.rxbus.RxBus;
import com.hzy.libp7zip.P7ZipApi;
import com.zenvivel.mmbookreader.MMBookReader;
import com.zenvivel.mmbookreader.MMBookReaderH;
import com.zenvivel.mmpicturereader.MMPictureReader;
import com.umeng.analytics.MobclickAgent;

import app.account.BookShelfService;
import app.account.UserAccountManager;
import app.bookstore.api.ApiRequest;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.book.BookInfoWriter;
import com.pelvetor.cache.OpenByOtherAppUtil;
import app.cache.BookShelfHelper;
import app.cloud.CloudSettings;
import app.cover.BookSorter;
import app.cover.PageState;
import app.digest.ExpireTimeHelper;
import app.files.BookFileFilter;
import app.model3.DocumentDetail;
import app.model3.UserProfile;
import app.network.api.PlusMemberApi;
import app.plugin.PluginFileUtils;
import app.rx.BaseObserver;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.stats.BehaviorEvent;
import app.util.AppConfig2;
import app.util.AppUtils;
import app.util.VerifyDialogs;
import api.ApiClient;
import app.storage.BookDao;
import bookinfo.BookInfo;
import download2.DownloadListener;
import executor.BackgroundExecutor;
import permission.PermissionHelper;
import newshelf.callback.InvalidBookHandler;
import android.text.style.ImageSpan;
import util.AppContext;
import util.Logger;
import util.Logger2;
import util.NetworkUtils;
import util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Several methods cast context to Activity, so an instance must be built with an Activity context
 * or they throw ClassCastException.
 */
public class BookPageSource {
    public Context context;
    /**
     * Set by openBook from its argument, then read later by openMuPdf and openBookWithDownload
     * instead of being passed to them.
     */
    public boolean fromStore;
    public InvalidBookHandler invalidBookHandler;
    /**
     * Assigned from the missing-file dialog's layout after that dialog is created, and passed to
     * invalidBookHandler when OK is tapped.
     */
    public CheckBox checkBox;
    /**
     * Holds one dialog at a time; dismissLoading sets it back to null so the next showLoading
     * builds a fresh one with its new message.
     */
    public LoadingDialog loadingDialog = null;
    /**
     * Set by openBookFromShelf and forwarded as the IsAutoShowExport extra to both the MuPDF and
     * the text reader activities.
     */
    public boolean autoShowExport;
    /**
     * Filled by collectBookFiles during extraction and read by addLocalFilesToShelf and the result
     * dialogs; extractArchive replaces it with a new empty list on each call.
     */
    public ArrayList<File> extractedBooks;

    public BookPageSource(Context context, final InvalidBookHandler handler) {
        this.context = context;
        invalidBookHandler = handler;
    }

    /**
     * Looks up the shelf folder for extracted documents in the app-wide folder list by its fixed
     * display name. Returns 0 when the list is null or no folder matches, and callers treat 0 as
     * "folder not created yet". The id is narrowed from its getter type to int.
     */
    public final int getExtractFolderId() {
        ArrayList<PageState> folders = DocinApplication.getInstance().mAllFolderData;
        if (folders != null) {
            for (PageState folder : folders) {
                if (TextUtils.equals("解压后的文档", folder.getName())) {
                    return (int) folder.getId();
                }
            }
        }
        return 0;
    }

    /**
     * Routes on book type first: "16" goes to a web activity, "15" does nothing, a "mobi"
     * extension goes to openMobi, "14" to openMiguBook and "13" to openSplitBook. Any other type
     * falls through to the status checks and the dispatch by file extension below. All of this
     * runs inside onGranted, so nothing happens when storage permission is denied.
     */
    public void openBook(final BookMetaInfo book, final boolean fromStore) {
        Logger.info("ShelfClickBean","打开书 openBook "+book.getBookName()+" isFromStore="+fromStore);

        PermissionHelper.requestPermission("读写存储权限需要授权，否则将不能正常使用", new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {

                reportOpenEvent(book);

                BookPageSource.this.fromStore = fromStore;
                String suffix = book.getFileExtension();

                MobclickAgent.onEvent(AppContext.getContext(), "Event_Read", suffix);
                if ("16".equals(book.getBookType())) {
                    AdWebActivity.gotoWebActivity(context,
                            book.getBookName(), book.sourceUrl, book.fileUrl,
                            3, false);
                } else if ("15".equals(book.getBookType())) {

                } else if ("mobi".equals(book.getFileExtension())) {
                    openMobi(book, fromStore, -1);
                } else if (book.getBookType().equals("14")) {
                    openMiguBook(book, fromStore, -1);
                } else if (book.getBookType().equals("13")) {
                    openSplitBook(book, fromStore, -1);
                } else {

                    // For status 2 books opened by a Plus VIP user, a read report is sent on a new
                    // thread. Both callbacks are empty, so the result is ignored and opening
                    // continues without waiting for it.
                    if (2 == book.getStatus()){
                        UserProfile userInfo  = DocinApplication.getInstance().getUserAccountInfo();
                        if (null != userInfo  && userInfo.isPlusVip()){
                            //读书时：数据上报
                            ApiClient.getInstance().getRetrofit().create(PlusMemberApi.class)
                                    .fetchReadBook( BookStoreApi.getInstance().buildReadBookRequest(book.getPassword(),System.currentTimeMillis()))
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseObserver<PlusReadBookDTO>() {
                                        @Override
                                        public void onSuccess(PlusReadBookDTO plusReadBookDTO) {
                                        }

                                        @Override
                                        public void onApiError(String message, PlusReadBookDTO data) {
                                        }
                                    });
                        }
                    }

                    // A book that is not type "11" and not status 3 must have its local file, or
                    // the missing-file dialog is shown and opening stops.
                    if (!"11".equals(book.getBookType()) && 3 != book.getStatus()) {
                        if (book.isLocalFileExist()) {
                        } else {
                            showMissingFileDialog(book);
                            return;
                        }
                    } else {
                        // A type "11" book opened outside the store also needs its local file. In
                        // the remaining cases (from the store, or status 3) no file check is made
                        // and the path is pointed at the user download folder instead.
                        if (!fromStore && "11".equals(book.getBookType())) {
                            if (book.isLocalFileExist()) {
                            } else {
                                showMissingFileDialog(book);
                                return;
                            }
                        } else {
                            String path = book.getBookPath();
                            // A path that already contains "USERDOWNLOAD" is kept. An empty path
                            // for book id 42 becomes CloudSettings.userDownloadDir + "/42".
                            if (TextUtils.isEmpty(path) || !path.contains("USERDOWNLOAD")) {
                                path = CloudSettings.userDownloadDir + "/" + book.getBookId();
                                book.setBookPath(path);
                            }
                        }
                    }

                    // The suffix was read before the path rewrite above, so the viewer is chosen
                    // by the stored extension and not by the new path.
                    if ("txt".equals(suffix) || "epub".equals(suffix)
                            || "umd".equals(suffix)) {
                        openInBookReader(book, fromStore, suffix, -1);
                    } else if ("pdf".equals(suffix)) {
                        // Office, WPS, PDF and RTF extensions all go through the same interceptor,
                        // which decides between the flash open and the download open.
                        openMuPdfInterceptor(book);
                    } else if ("doc".equals(suffix) || "docx".equals(suffix)) {
                        openMuPdfInterceptor(book);
                    } else if ("wps".equals(suffix) || "wpt".equals(suffix)) {
                        openMuPdfInterceptor(book);
                    } else if ("xls".equals(suffix) || "xlsx".equals(suffix)) {
                        openMuPdfInterceptor(book);
                    } else if ("ppt".equals(suffix) || "pptx".equals(suffix)
                            || "pps".equals(suffix) || "dps".equals(suffix)
                            || "dpt".equals(suffix)) {
                        openMuPdfInterceptor(book);
                    } else if ("rtf".equals(suffix)) {
                        openMuPdfInterceptor(book);
                    } else if ("jpg".equals(suffix) || "jpeg".equals(suffix) || "bmp".equals(suffix) || "png".equals(suffix)) {
                        // Images open in the picture viewer with the same extras the text reader
                        // uses, apart from the store flag, chapter index and export flag.
                        Intent intent = new Intent(context, MMPictureReader.class);
                        intent.setData(Uri.fromFile(new File(book.getBookPath())))
                                .setAction("android.intent.action.VIEW")
                                .putExtra("BookId", book.getBookId())
                                .putExtra("BookName", book.getBookName())
                                .putExtra("book_type", book.getBookType())
                                .putExtra("BookExten", book.getFileExtension())
                                .putExtra("book_documentid", book.getDirName())
                                .putExtra("Book_CoverUrl", book.getBookSltUrl());
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.read_open_enter, R.anim.read_main_exit);
                    } else {
                        // An archive this app can read is extracted onto the shelf. Otherwise it
                        // goes to another app with a zip MIME type.
                        if (book.isArchive()) {
                            if (book.isArchiveAccessible()) {
                                extractArchive(book);
                            } else {
                                openInReader(book, "application/x-zip-compressed");
                            }
                        } else {
                            File file = new File(book.getBookPath());
                            if (file.exists()) {
                                // Existence is checked on the book path and the MIME type is taken
                                // from it, but the URI handed to the other app is built from
                                // book.getTargetFile().
                                openWithExternalApp(file, suffix, book.getTargetFile());
                            } else {
                                ToastUtil.show("文件不存在");
                            }
                        }
                    }

                }
            }

            @Override
            public void onDenied() {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The viewer to start is chosen by extension. PDF opens at once in non-flash mode. A doc or
     * docx that supports conversion goes to the text reader. Everything else needs a network
     * connection and opens in flash mode, unless the book came from the store and is not
     * uploadQueued; in that case no viewer starts and only the flash data download below runs,
     * behind a loading dialog.
     */
    public final void openBookWithDownload(final  BookMetaInfo book, boolean fromStore) {

        String suffix = book.getFileExtension();

        boolean showDialog = false;
        if ("pdf".equals(suffix)) {
            openMuPdf(book, false);
        } else if ("doc".equals(suffix) || "docx".equals(suffix)) {
            if (book.isConvertSupported()) {
                // Receives the fromStore field set by openBook, while the rest of this method
                // branches on the parameter of the same name.
                openInBookReader(book, this.fromStore, book.getFileExtension(), -1);
            } else {
                // When offline the method returns here, so neither a viewer nor the flash data
                // download starts.
                if (!NetworkUtils.isConnected(AppContext.getContext())) {
                    return;
                }
                if (!fromStore) {
                    openMuPdf(book, true);
                } else if (book.uploadQueued) {
                    openMuPdf(book, true);
                } else {
                    showDialog = true;
                }
            }
        } else {
            if (!NetworkUtils.isConnected(AppContext.getContext())) {
                return;
            }
            if (!fromStore) {
                openMuPdf(book, true);
            } else if (book.uploadQueued) {
                openMuPdf(book, true);
            } else {
                showDialog = true;
            }
        }

        // Copied to a final local because the anonymous listener below can only capture
        // effectively final variables.
        boolean finalShowDialog = showDialog;
        // The flash data download needs a non-empty document id (getDirName) and a connection;
        // otherwise only the viewer start above, if any, takes place.
        if (!TextUtils.isEmpty(book.getDirName()) && NetworkUtils.isConnected(AppContext.getContext()))
            book.downloadFlashData(new BookMetaInfo.FlashDataListener() {
                @Override
                public void onStart() {
                    // The loading dialog is shown only when no viewer was started above, that is,
                    // from-store books without uploadQueued.
                    if (finalShowDialog)
                        showLoading("正在下载解析文件...");
                }

                @Override
                public void onFinish() {
                    dismissLoading();
                    // Clears the listener on the book once the download has finished, so the book
                    // holds no reference to this listener afterwards.
                    book.setFlashDataListener(null);
                }

                @Override
                public void onFailure() {
                    dismissLoading();
                }
            });
    }

    /**
     * Entry point for taps on the shelf: records the book as the last opened one and stores the
     * export flag before the common openBook path, with fromStore false.
     */
    public void openBookFromShelf(BookMetaInfo book, boolean autoShowExport) {

        //最近打开的书籍
        BookShelfHelper.lastBookInfo = book;

        this.autoShowExport = autoShowExport;
        openBook(book, false);
    }

    /**
     * isFlashOpen selects the flash mode of the MuPDF activity. Callers pass true for books whose
     * flash data is fetched from the server.
     */
    public final void openMuPdf(BookMetaInfo book, boolean isFlashOpen) {

        Logger.info("ShelfClickBean","打开MUPDF页面 openDocumentByMuPdf");


        // The viewer takes the book from lastBookInfo; the intent carries only the three flags.
        // IsFromStore and IsAutoShowExport come from fields set by earlier calls.
        BookShelfHelper.lastBookInfo = book;
        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.setAction("android.intent.action.VIEW")
                .putExtra("IsFromStore", fromStore)
                .putExtra("IsFlashOpen", isFlashOpen)
                .putExtra("IsAutoShowExport", autoShowExport);
        context.startActivity(intent);
    }


    /**
     * Chooses how a document opens. A book whose flash data is already loaded, or that has a
     * password, opens directly in non-flash mode. A flash-enabled book opens in flash mode.
     * Otherwise the server is asked about the document id, and the answer picks the path; with no
     * document id, the download path is taken without a request.
     */
    public final void openMuPdfInterceptor(final BookMetaInfo book) {
        Logger.info("ShelfClickBean","MuPDF拦截器 openDocumentByMuPdfInterceptor");
        if (book.flashDataLoaded || !TextUtils.isEmpty(book.getPassword())) {
            openMuPdf(book, false);
        } else if (book.isFlashOpenEnabled()) {
            openMuPdf(book, true);
        } else {
            final String documentId = book.getDirName();
            if (TextUtils.isEmpty(documentId)) {
                openBookWithDownload(book, false);
            }else {
                showLoading("正在加载...");
                //向服务器检查是否为flash书籍
                BookStoreApi.getInstance().getDocumentInfo(new Callback2.ItemCallback() {
                    @Override
                    public void onFinish(final DocumentDetail bookInfo) {
                        // The request callback may arrive off the main thread, and the dialog and
                        // activity work below must run on the UI thread.
                        AppContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // An empty sid leads to the non-store download path. When a sid is
                                // present but the book is not flash-enabled,
                                // openBookWithDownload(book, true) is used; for a non-PDF that is
                                // not uploadQueued, this starts no viewer and only downloads the
                                // flash data behind a loading dialog.
                                if (TextUtils.isEmpty(bookInfo.sid)) {
                                    openBookWithDownload(book, false);
                                } else if (book.isFlashOpenEnabled()) {
                                    openMuPdf(book, true);
                                } else {
                                    openBookWithDownload(book, true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        AppContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // On error the download path is tried anyway. When offline it
                                // returns at once, so the toast below is the only feedback.
                                openBookWithDownload(book, false);
                                if (!NetworkUtils.isConnected(AppContext.getContext())) {
                                    ToastUtil.showLong(AppContext.getString(R.string.search_network_error));
                                }
                            }
                        });
                    }
                }, documentId, 1);
            }
        }
    }

    /**
     * Opens from the locally saved volume info when it exists; otherwise the volumes are loaded
     * first. After loading, the reader opens only if the info is now saved, so a finished load
     * that saved nothing just dismisses the dialog.
     */
    public void openMiguBook(final BookMetaInfo book, final boolean fromStore,
                             final int chapterNo) {
        final BookInfo bookInfo = new BookInfo(book.getBookWebId());
        bookInfo.setBookDir(book.getBookDir());
        if (bookInfo.isInfoSaved()) {
            openInBookReader(book, fromStore, "migu", chapterNo);
        } else {
            showLoading("正在加载...");
            bookInfo.loadVolumes(new BookInfo.Listener() {
                @Override
                public void onFinish() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (bookInfo.isInfoSaved()) {
                                openInBookReader(book, fromStore, "migu",
                                        chapterNo);
                            }
                        }
                    });
                }

                @Override
                public void onFail() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            ToastUtil.showLong("获取章节信息失败");
                            // A book added from the store whose chapters could not be loaded is
                            // deleted through the shelf service and removed from both app-wide
                            // book lists, so no unusable entry stays on the shelf.
                            if (fromStore) {
                                BookShelfService shareBookShelfService = new BookShelfService(
                                        context);
                                ArrayList<BookMetaInfo> books = new ArrayList<BookMetaInfo>();
                                books.add(book);
                                shareBookShelfService.deleteBooks(true, books,
                                        true, false);
                                DocinApplication.getInstance().mAllBookData
                                        .remove(book);
                                DocinApplication.getInstance().mCurrentOpenBookData
                                        .remove(book);
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * When a dialog already exists, the message argument is ignored and the existing dialog is
     * shown again. The dialog is cancelable, so the user can close it before dismissLoading runs.
     */
    public final void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, message);
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    /**
     * Sends at most one back-end statistic per open. Types "2" and "5" send event "1" with the
     * document id, "12" sends "2" with the web id, and "1" sends "3" with the book name; any other
     * type sends nothing. The downloaded-document click event is sent separately, for downloadable
     * books that are not localOnly.
     */
    public final void reportOpenEvent(BookMetaInfo book) {
        if (book.isDownloadable() && !book.localOnly) {
            AnalyticsEvents.onEvent(context,"Y_Document_Downloaded_Click","文档-已下载文档点击");
        }

        String bookType = book.getBookType();
        if ("2".equals(book.getBookType()) || "5".equals(book.getBookType())) {
            BehaviorEvent behaviorEvent = new BehaviorEvent();
            behaviorEvent.setDocument_id(book.getDirName());
            BackStatisticsManager.getInstance().sendStatistics(
                    "1", behaviorEvent);

        } else if ("12".equals(bookType)) {
            BehaviorEvent behaviorEvent = new BehaviorEvent();
            behaviorEvent.setBook_id(book.getBookWebId());
            BackStatisticsManager.getInstance().sendStatistics(
                    "2", behaviorEvent);

        } else if ("1".equals(bookType)) {
            // 本地书籍
            BehaviorEvent behaviorEvent = new BehaviorEvent();
            behaviorEvent.setLocal_book(book.getBookName());
            BackStatisticsManager.getInstance().sendStatistics(
                    "3", behaviorEvent);
        }
    }

    /**
     * Builds shelf entries for every file in extractedBooks, inserts them in one batch, then
     * updates the app-wide book list on the UI thread. It is called from the extraction worker, so
     * the database insert runs off the UI thread. New entries go into the extract folder id and
     * are owned by the synced user, or by "-1" when syncUserInfo returns false.
     */
    public final void addLocalFilesToShelf() {
        ArrayList<BookMetaInfo> newbies = new ArrayList<>();
        BookShelfService service = new BookShelfService(AppContext.getContext());
        float top = service.getPageHeight();

        int cat = getExtractFolderId();
        UserAccountManager manager = new UserAccountManager(AppContext.getContext());
        String uid = manager.syncUserInfo() ? manager.userAddress : "-1";

        final int SIZE = extractedBooks.size();
        for (int i = 0; i < SIZE; i++) {
            File file = extractedBooks.get(i);

            BookMetaInfo metaInfo = new BookMetaInfo();
            // Each new entry is placed 100 below the previous one, starting from the page height.
            // For a height of 1000, three books get 900, 800 and 700.
            top = top - 100.0f;
            metaInfo.update(
                    file.getAbsolutePath(),
                    file.getName(),
                    "1",
                    "0",
                    cat,
                    uid,
                    "",
                    top,
                    "0",
                    "",
                    0
            );
            metaInfo.setBookPath(file.getAbsolutePath());
            metaInfo.setSourceType("1");
            metaInfo.setCloudFlag("0");

            metaInfo.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_FINISH.getValue());


            metaInfo.setPageCount(100);
            metaInfo.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
            metaInfo.setFileSize(file.length());

            metaInfo.setDownloadedSize(System.currentTimeMillis());
            metaInfo.setHidden(true);

            newbies.add(metaInfo);
        }

        // The inserted entries get consecutive order ids that end at this returned value, assigned
        // in the loop below.
        final int orderRef = (int) service.insertBookInfos(newbies);

        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < newbies.size(); i++) {
                    // For three new books and orderRef 50, they get 48, 49 and 50. Inserting at
                    // index 0 reverses them in the list, and the sort below then sets the final
                    // order.
                    newbies.get(i).setBookOrderId(orderRef - (newbies.size() - 1 - i));

                    DocinApplication.getInstance().mAllBookData.add(0, newbies.get(i));
                }
                // The sorted copy replaces the shared list rather than sorting it in place.
                ArrayList<BookMetaInfo> list = new ArrayList<>(DocinApplication.getInstance().mAllBookData);
                BookSorter.sortBooks(list);

                DocinApplication.getInstance().mAllBookData = list;
            }
        });
    }

    /**
     * Types "2", "5" and "12" count as cloud books. showMissingFileDialog uses this to offer a
     * re-download instead of removal from the shelf.
     */
    public final boolean isCloudType(BookMetaInfo book) {
        return "2".equals(book.getBookType()) || "5".equals(book.getBookType())
                || "12".equals(book.getBookType());
    }

    /**
     * Errors from dismiss are caught and printed, and the finally block clears the field even
     * then, so a failed dismiss still lets showLoading build a new dialog.
     */
    public final void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadingDialog = null;
        }
    }

    /**
     * Walks a directory tree depth-first and appends matching book files to extractedBooks, which
     * must already be initialized. A directory whose listFiles returns null is skipped.
     */
    public final void collectBookFiles(File directory) {
        if (directory.isDirectory()) {//文件夹
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    collectBookFiles(file);
                }
            }
        } else if (directory.isFile()) {//文件
            String name = directory.getName();

            //检查中文文件名
            if (AppUtils.isEncodingRoundTrip(name, "ISO-8859-1")) {
                String decoded = null;
                try {
                    decoded = new String(name.getBytes("ISO-8859-1"), "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (decoded != null) {
                    File dst = new File(directory.getParent(), decoded);
                    if (directory.renameTo(dst)) {
                        name = dst.getName();
                        directory = dst;
                    }
                }
            }

            if (!TextUtils.isEmpty(name)) {
                int i = name.lastIndexOf('.');
                // Lowercased text after the last dot. "a.TXT" gives "txt", a name with no dot
                // gives the whole name, and "abc." gives an empty suffix; the result is then
                // compared against BookFileFilter.BOOK_EXTENSIONS.
                String suffix = name.substring(Math.min(name.length(), i + 1)).toLowerCase();
                for (String str : BookFileFilter.BOOK_EXTENSIONS) {
                    if (suffix.equals(str)) {
                        extractedBooks.add(directory);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks for the extract folder to be created when it is missing, resets extractedBooks, and
     * shows a confirm dialog with an inline icon tip. Confirming runs the extraction on a
     * background executor, collects the book files, adds them to the shelf, and then reports the
     * count or offers to delete an archive that had nothing usable.
     */
    public final void extractArchive(final BookMetaInfo book) {
        if (getExtractFolderId() == 0) {
            RxBus.get().post("TYPE_ADD_EXTRACT_FOLDER", 0);
        }
        extractedBooks = new ArrayList<>();

        //弹出对话框
        Dialog dialog = VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
            @Override
            public void onOKBtn(Dialog dialog) {
                dialog.dismiss();

                showLoading("正在解压...");
                BackgroundExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {

                        //等待解压后的文件夹建立完成,否则按id添加书籍会找不到父文件夹id
                        while (getExtractFolderId() == 0) {
                            //do nothing
                        }

                        // Books with storageType 2 keep the archive at the target file, while
                        // others keep it at the book path. A missing archive ends the job with a
                        // toast on the UI thread.
                        File archive = book.storageType == 2
                                ? book.getTargetFile()
                                : new File(book.getBookPath());
                        if (archive == null || !archive.exists()) {
                            AppContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    ToastUtil.show("文件不存在");
                                }
                            });
                            return;
                        }

                        String archiveFilePath = archive.getAbsolutePath();
                        // A timestamp suffix keeps each extraction of the same archive in its own
                        // folder.
                        String extractTargetPath =
                                CloudSettings.extractDir + File.separator + toExtractDirName(book.getBookName()) + "_" + System.currentTimeMillis();

                        // The 7z command quotes both paths with single quotes, so extraction is
                        // skipped when either path contains one. The target folder then does not
                        // exist, nothing is collected, and the unsupported-format dialog appears.
                        // "x" extracts with full paths, "-o" sets the output folder, and "-aoa"
                        // overwrites existing files without prompting.
                        if (archiveFilePath.indexOf('\'') < 0 && extractTargetPath.indexOf('\'') < 0) {
                            P7ZipApi.executeCommand(String.format("7z x '%s' '-o%s' -aoa", archiveFilePath, extractTargetPath));
                        }

                        File targetDir = new File(extractTargetPath);
                        if (targetDir.exists() && targetDir.isDirectory() && targetDir.canRead()) {
                            File[] files = targetDir.listFiles();
                            //check __MACOSX folder
                            if (files != null) {
                                for (File file : files) {
                                    // The __MACOSX folder holds macOS metadata copies of archived
                                    // files; deleting it before the scan keeps those copies off
                                    // the shelf.
                                    if (file.isDirectory() && file.getName().equals("__MACOSX")) {
                                        PluginFileUtils.deleteRecursively(file);
                                        break;
                                    }
                                }
                            }

                            collectBookFiles(targetDir);

                            addLocalFilesToShelf();
                        }

                        AppContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissLoading();

                                // An empty result offers to delete the archive by posting its id
                                // on the bus; otherwise the shelf is told to refresh.
                                if (extractedBooks.size() == 0) {

                                    //弹出对话框
                                    VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
                                        @Override
                                        public void onOKBtn(Dialog dialog) {
                                            dialog.dismiss();
                                            RxBus.get().post("TYPE_DELETE_COMPRESS_FILE", Long.valueOf(book.getBookId()));
                                        }

                                        @Override
                                        public void onCancelBtn(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }, (Activity) context, "温馨提示", "暂不支持此压缩包内的文件格式。", "删除", "取消");

                                } else {
                                    // The refresh payload is count and book id joined by an
                                    // underscore, for example "3_42" for three files from book 42.
                                    RxBus.get().post("TYPE_REFRESH_AFTER_EXTRACT", extractedBooks.size() + "_" + book.getBookId());
                                    VerifyDialogs.showInfoDialog((Activity) context, "温馨提示", "成功解压" + extractedBooks.size() + "篇文档", "知道了");
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                dialog.dismiss();
            }
        }, (Activity) context, "温馨提示", "", "确定", "取消");

        if (dialog != null) {
            // The image span covers index 11 of the tip, the blank between the quote marks, so the
            // drawable appears inside them.
            int start = 11;
            int end = 12;
            String tip = "解压后的文档在左上角“ ”中查看。";
            SpannableString spannableString = new SpannableString(tip);

            Drawable drawable = AppContext.getResources().getDrawable(R.drawable.banner_close);
            //这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ImageSpan span = new ImageSpan(drawable);
            spannableString.setSpan(span, start, end, 1);

            // The tip is set after the dialog has been created, with empty content text, and its
            // content view is then made visible.
            TextView textView = (TextView) dialog.findViewById(R.id.shelf_dialog_content);
            textView.setText(spannableString);
            textView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Replaces single quotes and both kinds of slash with underscores, so the name can neither
     * break the quoted 7z command nor add extra path levels. For example "a/b's" becomes "a_b_s",
     * and null becomes "".
     */
    private static String toExtractDirName(String name) {
        if (name == null) {
            return "";
        }
        return name.replace('\'', '_').replace('/', '_').replace('\\', '_');
    }

    /**
     * Reports the read statistic with the activity window before passing the book and MIME type to
     * the open-by-other-app helper.
     */
    public final void openInReader(BookMetaInfo book, String exten) {

        AppConfig2.getInstance().reportReadStat(context, ((Activity)context).getWindow());
        OpenByOtherAppUtil.openWithApp(context, book, exten);
    }

    /**
     * Confirming resets the book to a placeholder file name with its extension, a page count of 0
     * and the not-downloaded state, deletes its cache files, lets invalidBookHandler handle the
     * entry, and stores the new path in the database. Cancel only closes the dialog.
     */
    public final void showMissingFileDialog(final BookMetaInfo book) {
        String content;
        if (isCloudType(book)) {
            content = "文件不存在，是否重新下载？";
        } else {
            content = "文件不存在，是否移出书架？";
        }
        Dialog dialog = VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
            @Override
            public void onOKBtn(Dialog dialog) {
                dialog.dismiss();
                String newPath = "新增书籍." + book.getFileExtension();
                book.setBookPath(newPath);
                book.setPageCount(0);
                book.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
                book.deleteCacheFiles();

                if (invalidBookHandler != null) {
                    invalidBookHandler.solveInvalidBook(book, checkBox);
                }

                BookDao.getInstance().updatePath(book.getBookId(), newPath);
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                dialog.dismiss();
            }
        }, (Activity) context, "温馨提示", content, "确定", "取消");

        // Taken after the dialog is created; the OK handler reads the field only when tapped, so
        // it gets this checkbox.
        checkBox = (CheckBox)dialog.findViewById(R.id.dialog_book_missing_cb);
    }

    /**
     * Requests storage permission again and, when granted, starts the text reader: the H variant
     * in portrait orientation, the other one otherwise. pageNo is passed as the chapter index, and
     * -1 is what openBook passes. Type "11" books also carry their password as the purchase id.
     */
    public final void openInBookReader(final BookMetaInfo book, final boolean fromStore, final String exten, final int pageNo) {
        PermissionHelper.requestPermission("读写存储权限需要授权，否则将不能正常使用", new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {

                Intent intent;

                int orientation = CloudSettings.getScreenOrientation(context);
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    intent = new Intent(context, MMBookReaderH.class);
                } else {
                    intent = new Intent(context, MMBookReader.class);
                }

                // FLAG_ACTIVITY_NEW_TASK is added, so this start call does not depend on context
                // being an Activity, although the transition call below still needs one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Logger2.debug("path", "book.BookPath: " +book.getBookPath()+", "+ new Date(System.currentTimeMillis()).toLocaleString());
                intent.setData(
                        Uri.fromFile(new File(book.getBookPath())))
                        .setAction("android.intent.action.VIEW")
                        .putExtra("BookId", book.getBookId())
                        .putExtra("BookName", book.getBookName())
                        .putExtra("book_type", book.getBookType())
                        .putExtra("BookExten", exten)
                        .putExtra("book_documentid", book.getDirName())
                        .putExtra("book_webid", book.getBookWebId())
                        .putExtra("Book_CoverUrl", book.getBookSltUrl())
                        .putExtra("IsFromStore", fromStore)
                        .putExtra("Book_ChapterIndex", pageNo)
                        .putExtra("book_extradata_path", book.getBookDir())
                        .putExtra("book_ispushed", book.getCloudFlag())
                        .putExtra("book_fileType", book.getProgress())
                        .putExtra("IsAutoShowExport", autoShowExport);
                if ("11".equals(book.getBookType())) {
                    intent.putExtra("LITE_PURCHASEBOOKID", book.getPassword());
                }
                // The reader takes the book from lastBookInfo.
                BookShelfHelper.lastBookInfo = book;
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.read_open_enter,R.anim.read_main_exit);
            }

            @Override
            public void onDenied() {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);


    }

    /**
     * Builds a VIEW intent for another app. From Android 7.0 a FileProvider content URI with a
     * read grant is used, because file URIs passed to other apps fail there; the authority must
     * match the provider declared for this package. When no app can handle the intent, a toast is
     * shown instead of starting it.
     */
    public final void openWithExternalApp(final File file, final String suffix, final File newFile) {
        PermissionHelper.requestPermission("读写存储权限需要授权，否则将不能正常使用", new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String mimeType = OpenByOtherAppUtil.getMimeType(file, suffix);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ //判断版本是否在7.0以上
                    uri = FileProvider.getUriForFile(context,
                            AppContext.getPackageName() + ".fileprovider", newFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }else {
                    uri = Uri.fromFile(newFile);
                }
                intent.setDataAndType(uri, mimeType);
                Activity activity = (Activity) context;
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.read_open_enter,R.anim.read_main_exit);
                } else {
                    ToastUtil.show("目前没有找到支持打开该格式文档的应用");
                }

            }

            @Override
            public void onDenied() {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * Opens mobi books in the text reader with "mobi" as the extension.
     */
    public void openMobi(BookMetaInfo book, boolean fromStore, int pageNo) {
        openInBookReader(book, fromStore, "mobi", pageNo);
    }

    /**
     * Opens split books from locally saved chapter info when there is any; otherwise it loads the
     * info first. A load error shows a toast, with a network hint on timeout or disconnection, and
     * removes from-store books from the shelf as in openMiguBook. A finished load opens the reader
     * without checking hasContent and saves the book's expire time.
     */
    public void openSplitBook(final BookMetaInfo book, final boolean fromStore,
                              final int chapterNo) {
        PermissionHelper.requestPermission("读写存储权限需要授权，否则将不能正常使用", new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                final BookInfoWriter writer = new BookInfoWriter(book.getBookWebId());
                writer.setBaseDir(book.getBookDir());
                if (writer.hasContent()) {
                    openInBookReader(book, fromStore, "split", chapterNo);
                } else {
                    writer.load(new BookInfoWriter.BookInfoCallback() {
                        @Override
                        public void onStart() {
                            showLoading("正在加载...");
                        }

                        @Override
                        public void onError(final ApiRequest.ErrorCode2 error) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();

                                    ToastUtil.showLong(error == ApiRequest.ErrorCode2.TimeOut || error == ApiRequest.ErrorCode2.DisConnection
                                            ? "获取章节信息失败" + ",请检查网络!"
                                            : "获取章节信息失败");

                                    if (fromStore) {
                                        BookShelfService shareBookShelfService = new BookShelfService(
                                                context);
                                        ArrayList<BookMetaInfo> books = new ArrayList<BookMetaInfo>();
                                        books.add(book);
                                        shareBookShelfService.deleteBooks(true, books,
                                                true, false);
                                        DocinApplication.getInstance().mAllBookData.remove(book);
                                        DocinApplication.getInstance().mCurrentOpenBookData.remove(book);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    Logger2.info(writer.hasContent());

                                    openInBookReader(book, fromStore, "split", chapterNo);

                                    //保存ExpireTime
                                    ExpireTimeHelper helper = new ExpireTimeHelper();
                                    helper.saveExpireTime(context, book.getBookWebId());
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onDenied() {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }
}
