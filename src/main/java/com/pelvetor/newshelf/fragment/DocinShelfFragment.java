/*
 * Runs the bookshelf screen. It swaps a grid-style or list-style shelf child fragment, or an
 * SD-card fragment, into a content container, and drives a sliding side menu that holds the folder
 * and mode controls. It also serves as the controller callback for those children through several
 * interfaces. Much of the shared state lives on the application singleton: the full book list, the
 * current folder's book list, folder counts and various pending flags. onFolderChanged filters the
 * full list into the current-folder list that the child views display. onResume copies any pending
 * login result into fields, starts a background cloud sync and, after the sync, dispatches pending
 * navigation. Broadcast receivers, the RxBus subscription and the plugin listener are registered
 * while the view is created and removed in onDestroyView.
 */
package com.pelvetor.newshelf.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.account.UserAccountManager;
import ad.AdConstants;
import ad.AdInfo;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.util.AppUtils;
import app.util.ReaderPrefs;
import app.util.VerifyDialogs;
import cache.BookShareHelper;
import app.cache.BookShelfHelper;
import newshelf.callback.FolderActions;
import newshelf.callback.Refreshable;
import newshelf.callback.ScanCallback;
import newshelf.callback.ScanControls;
import newshelf.callback.ShelfMessages;
import newshelf.callback.ShelfView;
import app.cloud.CloudSettings;
import app.cloud.ShelfSyncHelper;
import app.cloud.UploadGuard;
import app.model2.CollectionDocument;
import app.cover.CoverLoader;
import app.cover.PageState;
import reader.db.ReadRecordStore;
import app.model3.DocumentDetail;
import download2.DownloadListener;
import download2.DownloadQueueHelper;
import app.notify.FontEntity;
import executor.BackgroundExecutor;
import app.plugin.PluginFileUtils;
import app.plugin.ZipUtils;
import app.reader2.FontInfo;
import font.download.FontDownloadManager;
import app.common.util.ActivityTransition;
import app.download3.PreviewLauncher;
import app.share.OpenInParams;
import app.shelf2.ShelfFolderManager;
import app.statistics.AnalyticsEvents;
import app.storage.BookDao;
import net.zallario.CloudUploadTask;
import util.AppContext;
import util.ClipboardUtil;
import util.Logger;
import util.Logger2;
import util.NetworkUtils;
import util.ToastUtil;
import app.vip.VipConstants;

import com.pelvetor.bookshop.activity.BookDetailObletecActivity;
import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.bookshop.activity.BookDetailPublishActivity;
import com.pelvetor.bookshop.plusvip.activity.PlusVipBookAreaActivity;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.BottomTabLayout;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.DocinQrCodeScanActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.newshelf.plugin.PdfPluginReceiver;
import com.pelvetor.oauth.activity.RetrievePasswordActivity;
import com.pelvetor.reader.base.base.BetterLifecycleFragment;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.simonvt.messagebar.MessageBar;

public class DocinShelfFragment extends BetterLifecycleFragment implements
        ScanControls, ShelfView, FolderActions, ShelfMessages, SlidingMenu.OnOpenListener,
        SlidingMenu.OnClosedListener, PdfPluginReceiver.DownloadCompleteListener, ScanCallback {
    /**
     * Static, so it is shared by every instance. It is MoveFolderType while a set of books waits
     * to be moved into a folder chosen in the side menu, and it goes back to AllFolderType when
     * the menu closes or selection mode ends. The folder fragment reads it through getSortType.
     */
    public static FolderType currentFolderType = FolderType.AllFolderType;
    /**
     * Intent action for the logout broadcast. It is registered non-exported in onCreateView, so
     * only broadcasts sent from inside this app reach UserLogoutReceiver.
     */
    public static String USER_LOGOUT_ACTION = "com.pelvetor.newshelf.user.logout.RECEIVER";
    /**
     * Intent action handled by BookVisibilityReceiver; the extra "visibility_documentid" names the
     * book to drop from the shelf.
     */
    public static String BOOK_VISIBILITY_ACTION = "com.pelvetor.newshelf.bookvisibility.RECEIVER";
    public Refreshable syncRefresher;
    public DocinHomeActivity homeActivity;
    public FolderFragment folderFragment;
    /**
     * Books chosen for a move into a folder. initData creates the list before anything can call
     * clear() on it, and callbacks later replace it with the caller's list. onClosed and
     * onSelectionChanged clear it, so it must never be null once the view exists.
     */
    public ArrayList<BookMetaInfo> selectedBooks;
    public SlidingMenu slidingMenu;
    public LoadingDialog loadingDialog;
    public GridStyleShelfFragment gridFragment;
    public ListStyleShelfFragment listFragment;
    /**
     * Null means the shelf is not in upload mode. onFolderRefresh fills it with the books that may
     * be uploaded, exitUploadMode sets it back to null, and showScanProgress uses that null check
     * to toggle between the two modes.
     */
    public ArrayList<BookMetaInfo> uploadBooks;
    public ShelfMenuFragment shelfMenuFragment;
    public UserLogoutReceiver logoutReceiver;
    public BookVisibilityReceiver bookVisibilityReceiver;
    public SDCardFragment sdCardFragment;
    public FragmentManager childFragmentManager;
    /**
     * Count of books that onFolderRefresh left out of the upload list because they are larger than
     * 100 MiB; it is reset on each pass and shown to the user when above zero.
     */
    public int oversizeCount = 0;
    public MessageBar messageBar = null;
    /**
     * Number of grid columns, used to turn a book's position in the full list into a grid row for
     * setSelection. onResume sets it to 4 on tablets and 3 otherwise. For example, book index 7
     * with 3 columns gives row 7/3+1 = 3.
     */
    public int columnCount = 3;
    /**
     * Position in the full book list of the book last located for opening; startCloudSync reuses
     * it to scroll after autoDownload, so it keeps its old value when no book matched.
     */
    public int currentBookIndex = 0;
    public BottomTabLayout bottomTabLayout;
    /**
     * The fields from here to pendingBookType are copied from the application's login result in
     * onResume and consumed by handlePendingAction, handlePendingPreview, openBookDetailFromShare,
     * autoLoginAfter and the open-by-id step of onResume. Those methods null or reset the fields
     * afterwards so that a later resume does not act on them twice.
     */
    public long pendingOpenBookId = -1;
    public boolean hasPendingOpenBook;
    public String pendingAction;
    public String pendingShareBookId;
    public int pendingLoginType = 0;
    public int pendingActionCode = -1;
    public String pendingDetailBookId;
    public String pendingBookType;
    /**
     * viewType is the layout currently shown and may be SDCard. currentViewType keeps the last
     * grid or list choice so that the shelf can return to it: refreshShelf changes only viewType,
     * and onFolderChanged restores the style from currentViewType when leaving SD-card mode.
     */
    public ViewType viewType = ViewType.GridType;
    public ViewType currentViewType = viewType;
    public ReaderPrefs docinPluginSp;
    public boolean sdCardMode = false;
    /**
     * Page to swap into the content area when the side menu finishes closing: 0 for grid, 1 for
     * list, 2 for the SD-card fragment, and -1 for none. onClosed consumes the value and resets it
     * to -1.
     */
    public int pendingPageIndex = -1;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the fragment. loadFontList posts to it after the global font list has been
     * refilled.
     */
    @SuppressLint("HandlerLeak")
    public final Handler fontHandler = new Handler(){

        // Ignores the message contents. It looks for the first font in the global font list with
        // this fixed name and starts its download unless a download for it is already running; if
        // no font has that name, nothing happens.
        @Override
        public void handleMessage(Message msg) {
            String fontName = "微软雅黑";
            for (FontInfo fontInfo : DocinApplication.getInstance().mAllFontInfos) {
                if (fontName.equals(fontInfo.getFontName())) {
                    if (!FontDownloadManager.getInstance().isDownloading(fontInfo)) {
                        FontDownloadManager.getInstance().startDownload(fontInfo);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Enters move mode for the given books. It stores the books, switches the static folder type
     * to MoveFolderType, tells the folder fragment to update its move controls and opens the side
     * menu so the user can pick a target folder. Clearing isRefreshUserInfo keeps onOpen from
     * refreshing the folder fragment while the menu is in this mode. A null list changes nothing.
     */
    @Override
    public void onBooksAdded(ArrayList<BookMetaInfo> books) {
        if (null != books) {
            DocinApplication.getInstance().isRefreshUserInfo = false;
            selectedBooks = books;
            currentFolderType = FolderType.MoveFolderType;
            folderFragment.updateMoveModeVisibility();
            slidingMenu.showMenu();
        }
    }

    /**
     * Switches the content area to the list-style fragment and saves that choice. Any exception
     * from the transaction, such as a commit attempted after state has been saved, is printed and
     * leaves the style fields unchanged.
     */
    @Override
    public void onFolderOpened() {
        try {
            childFragmentManager.beginTransaction()
                    .replace(R.id.content, listFragment).commit();
            viewType = ViewType.ListType;
            currentViewType = viewType;
            saveViewType();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts all downloads in whichever grid or list fragment matches viewType; in SD-card mode it
     * does nothing.
     */
    @Override
    public void startScan() {
        if (viewType == ViewType.GridType) {
            gridFragment.startAllDownloads();
        } else if (viewType == ViewType.ListType) {
            listFragment.startAllDownloads();
        }
    }

    /**
     * Handles a pending auto-download id on the application singleton, and does nothing when that
     * id is empty. It searches the full list for a book whose web id equals the id. A found book
     * that is already cloud-synced ("1") has the id cleared and is scrolled to and opened on the
     * main thread. A found book that is not synced goes to handleDocumentDownload, which leaves
     * the id set unless the document is paid. When no book matches, the list scrolls to the top
     * and the document detail is fetched.
     */
    public void autoDownload(){
        Logger.info("DocinShelfFragment", "自动下载？");
        if (!TextUtils.isEmpty(DocinApplication.getInstance().autoDownLoadInvoiceID)) {
            String docinidStr = DocinApplication.getInstance().autoDownLoadInvoiceID;
            boolean checkBookIsExisted = false;
            for (int j = 0; j < DocinApplication.getInstance().mAllBookData.size(); j++) {
                final BookMetaInfo tempBook = DocinApplication.getInstance().mAllBookData.get(j);
                String idinBook = tempBook.getBookWebId();
                if (TextUtils.equals(idinBook, docinidStr)) {
                    currentBookIndex = j;
                    checkBookIsExisted = true;
                    Logger.info("DocinShelfFragment", "检查书籍是否存在 checkBookIsExisted = true");
                    //判断是否云同步
                    if ("1".equals(tempBook.getBookIsCloud())) {
                        Logger.info("DocinShelfFragment", "检查书籍是否同步过 true");
                        DocinApplication.getInstance().autoDownLoadInvoiceID = "";
                        AppContext.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (viewType == ViewType.GridType) {
                                    // Grid rows hold columnCount books, so the row is the index
                                    // divided by the column count plus one; with 3 columns, index
                                    // 5 selects row 2. The list branch below uses the index plus
                                    // one directly.
                                    gridFragment.listView.setSelection(currentBookIndex/columnCount+1);
                                    gridFragment.bookAdapter.openBook(tempBook, false, true);
                                } else {
                                    listFragment.listView.setSelection(currentBookIndex+1);
                                    listFragment.adapter.openBook(tempBook, false, true);
                                }
                            }
                        });
                    } else {
                        Logger.info("DocinShelfFragment", "检查书籍是否同步过 false");
                        // 没有同步 自动下载书籍
                        handleDocumentDownload(tempBook);
                    }
                    break;
                }
            }
            // The book is not on the shelf. A document that is not a commercial-kit document is
            // added to the server collection and then added to the shelf and downloaded. Otherwise
            // both pending ids are cleared and the preview page opens instead.
            if (!checkBookIsExisted) {
                Logger.info("DocinShelfFragment", "检查书籍是否存在 checkBookIsExisted = false");
                AppContext.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (viewType == ViewType.GridType) {
                            gridFragment.listView.setSelection(1);
                        } else {
                            listFragment.listView.setSelection(1);
                        }
                    }
                });
                Logger.info("DocinShelfFragment", "获取书籍信息");
                BookMetaInfo.openDocumentUnlessPreview(getActivity(),
                        docinidStr, 1, new PreviewLauncher() {
                            @Override
                            public void launch(Activity activity, DocumentDetail detail) {
                                if (!detail.isCommercialKitDocument()) {
                                    Logger.info("DocinShelfFragment", "收藏文档");
                                    //收藏文档
                                    BookStoreApi.getInstance().collectDocuments(new Callback2.CollectErrorCallback() {
                                        @Override
                                        public void onCollectError(String... params) {
                                            //显示失败
                                            AppContext.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showToast("收藏失败");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(String message) {
                                            //显示失败
                                            AppContext.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showToast("收藏失败");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFinish(final ArrayList<CollectionDocument> documents, String message) {
                                            AppContext.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 收藏成功后下载
                                                    Logger.info("DocinShelfFragment", "handleOpenInDocumentDownload 收藏成功后下载文档");
                                                    // Takes the first document returned by the collect
                                                    // call, converts it into a shelf entry and downloads
                                                    // it through the paid or free check in
                                                    // handleDocumentDownload.
                                                    BookMetaInfo tempBook = BookShelfHelper.addDocumentToShelf(documents.get(0));
                                                    handleDocumentDownload(tempBook);
                                                }
                                            });
                                        }
                                    }, docinidStr);
                                } else {
                                    DocinApplication.getInstance().autoDownLoadInvoiceID = "";
                                    DocinApplication.getInstance().autoDownloadDocumentId = "";
                                    detail.openPreViewActivity(activity, "4");
                                }
                            }
                        });
            }
        }

    }

    /**
     * Fills the global font list and then wakes fontHandler to start the download. Without a
     * network it returns at once. Otherwise it asks the book-store API for the list, and on
     * success replaces the global list with the network result.
     */
    public void loadFontList() {
        boolean isNetAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (!isNetAvailable) {
            return;
        } else {
            BookStoreApi.getInstance().getPostIdResult(new Callback2.BookCallback() {
                @Override
                public void onBookList(ArrayList<FontInfo> networkFontList) {
                    DocinApplication.getInstance().mAllFontInfos.clear();
                    DocinApplication.getInstance().mAllFontInfos.addAll(networkFontList);
                    fontHandler.sendEmptyMessage(0);
                }

                // On a network error it falls back to the font rows stored locally. parseFontList
                // replaces the global list with them, and the handler is posted only when at least
                // one row exists, so an empty cache starts no download.
                @Override
                public void onError(String message) {
                    // 网络获取失败 使用本地缓存
                    // 查询所有字体
                    try {
                        ArrayList<HashMap<String, Object>> fontList = ReadRecordStore.getInstance().getFontList();
                        if (hasFontData(fontList)) {
                            parseFontList(fontList);
                            fontHandler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Opens the shelf book whose path equals bookPath, through the adapter of the current grid or
     * list style. Each archive book met before the match makes the shelf return to the root view,
     * so that call can run more than once per search. The loop stops at the first path match.
     */
    @Override
    public void showMessage(String bookPath) {
        // 查找打开的书籍
        for (int i = 0; i < DocinApplication.getInstance().mAllBookData.size(); i++) {
            BookMetaInfo bookMetaInfo = DocinApplication.getInstance().mAllBookData
                    .get(i);
            if(bookMetaInfo.isArchive()){
                showBookshelfRoot();
            }
            if (TextUtils.equals(bookPath, bookMetaInfo.getBookPath())) {
                if (currentViewType == ViewType.GridType) {
                    gridFragment.bookAdapter.handleOpenBookByFlash(bookMetaInfo,
                            true);
                } else if (currentViewType == ViewType.ListType) {
                    listFragment.adapter.handleOpenBookByFlash(bookMetaInfo,
                            true);
                }
                break;
            }
        }
    }

    /**
     * Batch export of the selected books into a single zip that is then shared. More than 100
     * books is refused with a toast. At least one book must be exportable, meaning downloadable,
     * premium-format or of type "1", or a notice is shown and nothing is done.
     */
    @Override
    public void onBooksRemoved(final ArrayList<BookMetaInfo> books) {
        AnalyticsEvents.onEvent(homeActivity, "Y_PlusVip_Export_Click","Plus批量导出-导出点击-开通后");
        if (books.size() > 100) {
            ToastUtil.showToast("单次最大文档导出数量为100篇");
            return;
        }
        boolean shouldContinue = false;
        for (BookMetaInfo bookInfo : books) {
            if (bookInfo.isDownloadable() || bookInfo.isPremiumFormat() || "1".equals(bookInfo.getBookType())) {
                shouldContinue = true;
                break;
            }
        }
        if (!shouldContinue) {
            ToastUtil.showNotice("请选择已购买的文档导出");
            return;
        }

        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(homeActivity, "正在处理...");
        }
        loadingDialog.show();
        // The file work runs on the background executor, and each UI update is posted back to the
        // main thread. The temporary directory is deleted and recreated first, so files from an
        // earlier export are not zipped again.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                final ArrayList<File> list = new ArrayList<File>();
                // 复制到cachedir
                File aFile = new File(CloudSettings.tmpDir);
                if (aFile.exists()) {
                    PluginFileUtils.deleteRecursively(aFile);
                }
                aFile.mkdirs();

                for (BookMetaInfo bookMetaInfo : books) {
                    // Uses the same exportability test as the pre-check above; books that fail it
                    // are skipped, so the zip can hold fewer files than were selected.
                    if (bookMetaInfo.isDownloadable() || bookMetaInfo.isPremiumFormat() || "1".equals(bookMetaInfo.getBookType())) {

                    } else {
                        continue;
                    }
                    File file = bookMetaInfo.getLocalFile();
                    if (null != file) {
                        try {
                            // 复制文件
                            if (file.getAbsolutePath().contains(
                                    "USERDOWNLOAD")) {
                                File targetFile = new File(CloudSettings.tmpDir + "/"
                                        + bookMetaInfo.stripNameExtension()
                                        + "." + bookMetaInfo.getFileExtension());
                                // File equality compares paths, so two books with the same name
                                // and extension would collide. The second one gets the current
                                // time in milliseconds appended to its name, for example
                                // "report1700000000000.pdf".
                                if (list.contains(targetFile)) {
                                    targetFile = new File(CloudSettings.tmpDir + "/"
                                            + bookMetaInfo.stripNameExtension()
                                            + System.currentTimeMillis() + "."
                                            + bookMetaInfo.getFileExtension());
                                }
                                PluginFileUtils.copyFile(file, targetFile);
                                file = targetFile;
                            }
                            list.add(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (list.size() > 0) {

                    // The zip always goes to the same fixed path, so each export overwrites the
                    // previous one.
                    File zipFile = new File(CloudSettings.docInDir + "/"
                            + "docinFiles.zip");
                    try {
                        System.currentTimeMillis();
                        ZipUtils.zipFiles(list, zipFile);
                        System.currentTimeMillis();
                        final File finalZipFile = zipFile;
                        AppContext.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                // When some selected books produced no file, for example 5
                                // selected and only 3 copied, the filter dialog explains this and
                                // shares the zip when confirmed. Otherwise the zip is shared at
                                // once and the success event is logged.
                                if(list.size()<books.size()){
                                    showExportFilterDialog(finalZipFile);
                                }else{
                                    AnalyticsEvents.onEvent(homeActivity, "Y_PlusVip_Export_Success", "Plus批量导出-导出成功");
                                    BookShareHelper.shareFile(homeActivity, finalZipFile);
                                }
                            }
                        });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        AppContext.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                ToastUtil.showToast("导出失败");
                            }
                        });
                    }
                } else {
                    // No file could be collected at all; the filter dialog is shown with a null
                    // zip, so confirming it shares nothing.
                    AppContext.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            showExportFilterDialog(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks the given bottom tab on the home activity, which switches the visible tab; it does
     * nothing when the fragment is not attached to that activity.
     */
    public void selectHomeTab(BottomTabLayout.TabType type) {
        if (homeActivity != null && homeActivity instanceof DocinHomeActivity) {
            homeActivity.tabView.setChecked(type);
        }
    }

    /**
     * Returns to the whole-shelf view. The folder is set to -2 with the root title, the folder
     * fragment's highlight is reset, and the current style fragment is swapped in with a slide
     * animation. commitAllowingStateLoss lets this run even after the activity has saved its
     * state, and any exception is printed.
     */
    public void showBookshelfRoot() {
        try {
            onFolderChanged(-2, "我的书房", false);
            folderFragment.resetHighlight();
            if (currentViewType == ViewType.GridType) {
                childFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.shelf_in_from_left,
                                R.anim.shelf_out_to_right)
                        .replace(R.id.content, gridFragment).commitAllowingStateLoss();
            } else if (currentViewType == ViewType.ListType) {
                childFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.shelf_in_from_left,
                                R.anim.shelf_out_to_right)
                        .replace(R.id.content, listFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops all downloads in the grid or list fragment matching viewType; in SD-card mode it does
     * nothing.
     */
    @Override
    public void pauseScan() {
        if (viewType == ViewType.GridType) {
            gridFragment.stopAllDownloads();
        } else if (viewType == ViewType.ListType) {
            listFragment.stopAllDownloads();
        }
    }

    /**
     * Selects grid style and saves it, but only queues the page change: pendingPageIndex 0 makes
     * onClosed swap in the grid fragment once the side menu closes. Recent books are reloaded by
     * clearing the cache first, and a NullPointerException from that refresh is printed rather
     * than thrown.
     */
    public void showGridMode() {
        pendingPageIndex = 0;
        viewType = ViewType.GridType;
        currentViewType = viewType;
        saveViewType();
        try {
            gridFragment.recentBooks = null;
            gridFragment.refreshRecentBooks();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        bottomTabLayout.showTabLayout();
    }

    /**
     * List-style counterpart of showGridMode: it queues page 1 for onClosed, saves the style and
     * shows the bottom tabs, without touching recent books.
     */
    public void showListMode() {
        pendingPageIndex = 1;
        viewType = ViewType.ListType;
        currentViewType = viewType;
        saveViewType();
        bottomTabLayout.showTabLayout();
    }

    /**
     * Starts fetching the font list only when the fixed font file is missing under the fonts
     * directory and the device is on Wi-Fi, so that one default font is downloaded once.
     */
    public void checkFontDownload() {
        // 查询所有字体
        String fontPath = CloudSettings.fontsDir + "/微软雅黑.ttf";
        File lastEditFontFile = new File(fontPath);
        if (!lastEditFontFile.isFile() || !lastEditFontFile.exists()) {
            // 没有下载过字库 wifi环境默认下载一个
            if (NetworkUtils.isWifiConnected(getActivity())) {
                //下载微软雅黑
                loadFontList();
            }
        }
    }

    /**
     * Called when the PDF plugin download completes. Passing null to removeBookFromShelf removes
     * nothing and only makes the visible shelf redraw and reload its recent books.
     */
    @Override
    public void onDownloadComplete() {
        Logger2.debug("pdfcover", "onPdfPluginDownloadComplete");
        removeBookFromShelf(null);
    }

    /**
     * Switches the content area back to the grid fragment, saves the style and reloads recent
     * books; any exception from the transaction or the refresh is printed.
     */
    @Override
    public void onSelectionCleared() {
        try {
            childFragmentManager.beginTransaction()
                    .replace(R.id.content, gridFragment).commit();
            viewType = ViewType.GridType;
            currentViewType = viewType;
            saveViewType();
            gridFragment.recentBooks = null;
            gridFragment.refreshRecentBooks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the document detail by the book's directory name before downloading it. Documents
     * that are already paid for, or whose pay_mode is "1", are queued for download again. Other
     * documents clear both pending auto-download ids and open the preview page, so they are not
     * retried.
     */
    public void handleDocumentDownload(final BookMetaInfo bookMetaInfo){
        Logger.info("DocinShelfFragment","handleOpenInDocumentDownload");
        //判断是否支付
        BookMetaInfo.openDocumentUnlessPreview(getActivity(), bookMetaInfo.getDirName(),
                1, new PreviewLauncher() {
                    @Override
                    public void launch(Activity activity, DocumentDetail detail) {
                        if (detail.isPay() || "1".equals(detail.pay_mode)) {
                            Logger.info("DocinShelfFragment", "handleOpenInDocumentDownload 已支付或免费=>直接下载");
                            new DownloadQueueHelper(getActivity()).redownload(bookMetaInfo);
                        } else {
                            //去预览页
                            Logger.info("DocinShelfFragment", "handleOpenInDocumentDownload 付费文档，去预览页");
                            DocinApplication.getInstance().autoDownLoadInvoiceID = "";
                            DocinApplication.getInstance().autoDownloadDocumentId = "";
                            detail.openPreViewActivity(getActivity(), "4");
                        }
                    }
                });
    }

    /**
     * Opens the detail page for a book id that came in through a share link, and does nothing
     * without one. The page depends on pendingBookType: "1" and "2" select two detail activities,
     * and any other value, including null, selects a third. The bookshop tab is checked first. The
     * pending id, the type and the login result are cleared only inside the posted task, after the
     * intent is built.
     */
    public void openBookDetailFromShare() {
        if (TextUtils.isEmpty(pendingDetailBookId)) {
            return;
        }
        if (homeActivity != null && homeActivity instanceof DocinHomeActivity) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    homeActivity.tabView.setChecked(BottomTabLayout.TabType.BOOKSHOP);
                    Intent intent = null;
                    if ("1".equals(pendingBookType)) {
                        intent = new Intent(homeActivity,
                                BookDetailOriginalActivity.class);
                        intent.putExtra("book_id", pendingDetailBookId);
                    } else if ("2".equals(pendingBookType)) {
                        intent = new Intent(homeActivity,
                                BookDetailPublishActivity.class);
                        intent.putExtra("book_id", pendingDetailBookId);
                    } else {
                        intent = new Intent(homeActivity,
                                BookDetailObletecActivity.class);
                        intent.putExtra("book_id", pendingDetailBookId);
                    }

                    intent.putExtra("come_from", -1);
                    ActivityTransition.startActivityAnimated(intent, homeActivity);
                    pendingDetailBookId = null;
                    pendingBookType = null;
                    DocinApplication.getInstance().mLoginResult = null;
                }
            });
        }
    }

    // 打开分享文档看详情
    public void handlePendingPreview() {
        // Runs on the UI thread and handles a shared document by pendingLoginType. Type 1 opens
        // the preview page. Type 2 opens the publish detail page when a user is logged in;
        // otherwise, if the clipboard holds an app link, it starts auto-login, and autoLoginAfter
        // with "shareBook" finishes the job later. Type 3 opens the original detail page. Other
        // values only reset state.
        if (homeActivity != null && homeActivity instanceof DocinHomeActivity) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set to false only when auto-login has been started, so that
                    // pendingShareBookId survives for autoLoginAfter to use. In every other case
                    // the id is cleared at the end of the task.
                    boolean readyToClean = true;
                    final DocinHomeActivity activity = homeActivity;
                    activity.tabView.setChecked(BottomTabLayout.TabType.BOOKSHOP);
                    Intent intent = null;
                    if (pendingLoginType == 1) {
                        PreViewActivity.PreViewParams params = new PreViewActivity.PreViewParams();
                        params.documentId = pendingShareBookId;
                        PreViewActivity.start(homeActivity, params);
                        pendingShareBookId = null;
                        pendingLoginType = 0;
                        readyToClean = true;
                        DocinApplication.getInstance().mLoginResult = null;
                    } else if (pendingLoginType == 2) {
                        UserAccountManager mUserAccountManager = new UserAccountManager(
                                AppContext.getContext());
                        if (mUserAccountManager.syncUserInfo()) {
                            intent = new Intent(homeActivity,
                                    BookDetailPublishActivity.class);
                            intent.putExtra("book_id", pendingShareBookId);
                            intent.putExtra("action", pendingActionCode);
                        } else {
                            String clipContent = ClipboardUtil.getText();
                            if (!TextUtils.isEmpty(clipContent)) {
                                if (clipContent.contains("docinbookiphone://")) {
                                    readyToClean = false;
                                    activity.openLoginActivityToAutoLogin(clipContent, "shareBook");
                                }
                            }
                        }
                        // The clipboard is cleared in the type-2 branch whether or not the link
                        // was used, so the same link is not picked up again on a later resume.
                        ClipboardUtil.clear();
                    } else if (pendingLoginType == 3) {
                        intent = new Intent(homeActivity,
                                BookDetailOriginalActivity.class);
                        intent.putExtra("book_id", pendingShareBookId);
                        intent.putExtra("action", pendingActionCode);
                    }
                    if (intent != null) {
                        intent.putExtra("come_from", -1);
                        ActivityTransition.startActivityAnimated(intent, homeActivity);
                    }
                    if (readyToClean) {
                        pendingShareBookId = null;
                    }
                    pendingLoginType = 0;
                    DocinApplication.getInstance().mLoginResult = null;
                }
            });
        }
    }

    /**
     * Runs on the UI thread and dispatches on the pendingAction string: password recovery, the
     * pending preview, the plus-member area (gated on login) or the bookshop tab (also gated on
     * login). Unknown actions do nothing. In every case the action and the login result are
     * cleared at the end.
     */
    public void handlePendingAction() {

        if (homeActivity != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final DocinHomeActivity activity = homeActivity;
                    if (TextUtils.equals("findPwd", pendingAction)) {
                        Intent intent = null;
                        intent = new Intent(homeActivity, RetrievePasswordActivity.class);
                        ActivityTransition.startActivityAnimated(intent, homeActivity);
                    } else if (TextUtils.equals("gotoPreview", pendingAction)) {
                        openAutoDownloadDocument();
                    } else if (TextUtils.equals("goToPlusArea", pendingAction)) {
                        UserAccountManager mUserAccountManager = new UserAccountManager(
                                AppContext.getContext());
                        // When no user is logged in, an app link found on the clipboard starts
                        // auto-login tagged "goToPlusArea", and autoLoginAfter opens the area
                        // after the login succeeds. The clipboard is cleared either way.
                        if (mUserAccountManager.syncUserInfo()) {
                            VipConstants.vipAreaSource = "FROM_PLUS_VIP_AREA";
                            PlusVipBookAreaActivity.startPlusVipBookAreaActivity(homeActivity);
                        } else {
                            String clipContent = ClipboardUtil.getText();
                            if (!TextUtils.isEmpty(clipContent)) {
                                if (clipContent.contains("docinbookiphone://")) {
                                    activity.openLoginActivityToAutoLogin(clipContent, "goToPlusArea");
                                }
                            }
                        }
                        ClipboardUtil.clear();
                    } else if (TextUtils.equals("goToBookShop", pendingAction)){
                        UserAccountManager mUserAccountManager = new UserAccountManager(
                                AppContext.getContext());
                        // When logged in, nothing more is needed beyond the tab switch below. When
                        // not logged in, an app link found on the clipboard starts auto-login
                        // tagged "goToBookShop".
                        if (mUserAccountManager.syncUserInfo()) {
                            //登录状态，直接跳转书城
                        } else {
                            String clipContent = ClipboardUtil.getText();
                            if (!TextUtils.isEmpty(clipContent)) {
                                if (clipContent.contains("docinbookiphone://")) {
                                    activity.openLoginActivityToAutoLogin(clipContent, "goToBookShop");
                                }
                            }
                        }
                        ClipboardUtil.clear();
                        selectHomeTab(BottomTabLayout.TabType.BOOKSHOP);
                    }
                    pendingAction = null;
                    DocinApplication.getInstance().mLoginResult = null;
                }
            });
        }
    }

    /**
     * Resets the batch-edit helpers of both style fragments, but skips any adapter that is in the
     * middle of an edit, so an ongoing selection is not dropped. Fragments or adapters not yet
     * created are skipped.
     */
    public void resetAdapters() {
        if (gridFragment != null && gridFragment.bookAdapter != null && !gridFragment.bookAdapter.isEditing){
            gridFragment.batchEditHelper.reset();
        }
        if (listFragment != null && listFragment.adapter != null && !listFragment.adapter.isEditing){
            listFragment.editHelper.reset();
        }
    }

    /**
     * Takes visible style fragments out of edit mode; hidden or missing fragments are left alone.
     */
    public void refreshVisibleFragments(){
        if(null != gridFragment && gridFragment.isVisible()) {
            gridFragment.exitEditMode();
        }
        if(null != listFragment && listFragment.isVisible()){
            listFragment.exitEditMode();
        }
    }

    /**
     * 免登陆功能 登陆成功后操作
     *
     * @param path
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("com.pelvetor.newshelf.openin.autologin.after")}
    )
    public void autoLoginAfter(String path) {
        // The path values match the tags passed to openLoginActivityToAutoLogin by
        // handlePendingAction and handlePendingPreview. "shareBook" needs the share id that
        // handlePendingPreview kept, and returns early without clearing anything when that id is
        // gone. On the other paths the pending action, the share id and the login result are
        // cleared.
        if ("goToPlusArea".equals(path)) {
            VipConstants.vipAreaSource = "FROM_PLUS_VIP_AREA";
            PlusVipBookAreaActivity.startPlusVipBookAreaActivity(homeActivity);
        } else if ("shareBook".equals(path)) {
            if (TextUtils.isEmpty(pendingShareBookId)) {
                return;
            }
            Intent intent = new Intent(homeActivity,
                    BookDetailPublishActivity.class);
            intent.putExtra("book_id", pendingShareBookId);
            intent.putExtra("come_from", -1);
            ActivityTransition.startActivityAnimated(intent,
                    homeActivity);
        }
        pendingAction = null;
        pendingShareBookId = null;
        DocinApplication.getInstance().mLoginResult = null;
    }

    /**
     * Adjusts the side-menu counts after books leave the current view. activateCount is added to
     * the my-shelf count. A new folder list is built, but it holds the same folder objects, so
     * decrementing their index fields changes the shared objects in place.
     */
    @Override
    public void onBooksMoved(ArrayList<BookMetaInfo> mAllBookData, int index, int activateCount) {
        if(activateCount !=0){
            folderFragment.addToMyShelfCount(activateCount);
        }
        ArrayList<PageState> folders = new ArrayList<PageState>();
        folders.addAll(DocinApplication.getInstance().mAllFolderData);

        // With the whole shelf open (-2), each moved book lowers its own folder's count by one,
        // and books in folder 0 are totalled as unclassified. For example, two books from folder 5
        // and one unclassified book lower folder 5 by 2 and the unclassified count by 1.
        if(DocinApplication.getInstance().mCurrentOpenFolderID == -2){
            int unClassCount =0;
            for(BookMetaInfo bookMetaInfo:mAllBookData){
                if(bookMetaInfo.getBookFolderId()==0){
                    unClassCount++;
                }else{
                    for(int k=0;k<folders.size();k++){
                        if(folders.get(k).getId() == bookMetaInfo.getBookFolderId()){
                            folders.get(k).index = folders.get(k).index - 1;
                        }
                    }
                }
            }
            DocinApplication.getInstance().mAllFolderData = folders;
            folderFragment.refreshAdapter();
            if(unClassCount != 0){
                folderFragment.addToUnclassifiedCount(-unClassCount);
            }
        }else{
            //更新当前文件夹
            if(DocinApplication.getInstance().mCurrentOpenFolderID == 0){
                folderFragment.addToUnclassifiedCount(-index);
            }else{
                for(int i=0;i<folders.size();i++){
                    if(folders.get(i).getId() == DocinApplication.getInstance().mCurrentOpenFolderID){
                        folders.get(i).index = folders.get(i).index-index;
                    }
                }
                DocinApplication.getInstance().mAllFolderData = folders;
                folderFragment.refreshAdapter();
            }
        }
        // The total count always drops by index, and the uploadable count is recomputed from the
        // updated full list.
        folderFragment.addTotalCount(-index);
        updateUploadCount();
    }

    /**
     * Reloads the current folder as a user choice, which also refreshes the folder fragment, and
     * reloads recent books. When isDeleteMode is true, a toast reports that the document list sync
     * has finished.
     */
    @Override
    public void setSelectMode(boolean isDeleteMode) {
        onFolderChanged(DocinApplication.getInstance().mCurrentOpenFolderID,
                DocinApplication.getInstance().mCurrentOpenFolderName, true);
        try {
            gridFragment.recentBooks = null;
            gridFragment.refreshRecentBooks();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        if (isDeleteMode) {
            ToastUtil.showToast("文档列表同步完成");
        }
    }

    /**
     * Must run after initData, because the controller callbacks it wires up use selectedBooks. It
     * creates both style fragments with this fragment as controller and shows the one matching the
     * saved shelf style. It puts the menu fragment into the side-menu container and creates the
     * SD-card fragment, which stays off screen until onClosed handles page 2. Finally it loads
     * shelf storage.
     */
    public void initFragments() {
        // FragmentManager
        childFragmentManager = getChildFragmentManager();

        gridFragment = new GridStyleShelfFragment();
        gridFragment.setController(this);
        listFragment = new ListStyleShelfFragment();
        listFragment.setController(this);
        boolean isGridStyle = CloudSettings.getBookShelfType();
        if (isGridStyle) {
            viewType = ViewType.GridType;
            childFragmentManager.beginTransaction()
                    .replace(R.id.content, gridFragment).commit();
        } else {
            viewType = ViewType.ListType;
            childFragmentManager.beginTransaction()
                    .replace(R.id.content, listFragment).commit();
        }
        currentViewType = viewType;

        shelfMenuFragment = new ShelfMenuFragment();
        shelfMenuFragment.setShelfListener(this);
        childFragmentManager.beginTransaction()
                .replace(R.id.sliding_content, shelfMenuFragment).commit();

        sdCardFragment = new SDCardFragment();
        sdCardFragment.setSDCardFragmentCallBack(this);

        initStorage();
    }

    /**
     * Leaving selection mode recounts uploads, restores the shelf menu and the normal touch mode,
     * clears the move selection and returns to AllFolderType. Entering selection mode switches the
     * menu to edit mode and a different touch mode, and only a non-empty selection puts the folder
     * fragment into move mode.
     */
    @Override
    public void onSelectionChanged(boolean isSelectionMode, ArrayList<BookMetaInfo> selectedBooks) {
        if (!isSelectionMode) {
            updateUploadCount();
            shelfMenuFragment.setMode(ShelfMenuFragment.ShelfMode.TYPE_SHELF);
            slidingMenu.setTouchModeAbove(1);
            // The parameter shadows the field here; this refers to the field, which is emptied in
            // place rather than replaced.
            this.selectedBooks.clear();
            currentFolderType = FolderType.AllFolderType;
            folderFragment.updateMoveModeVisibility();
        } else {
            shelfMenuFragment.setMode(ShelfMenuFragment.ShelfMode.TYPE_EDIT);
            slidingMenu.setTouchModeAbove(2);
            if (null != selectedBooks && !selectedBooks.isEmpty()) {
                this.selectedBooks = selectedBooks;
                currentFolderType = FolderType.MoveFolderType;
                folderFragment.updateMoveModeVisibility();
            }
        }
    }

    /**
     * RxBus handler on the main thread. It removes the entry with the given id from the adapter
     * list of the current grid or list style, for example after an archive has been extracted or a
     * document deleted. Any exception, such as an adapter not yet created, is printed.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("TYPE_DELETE_COMPRESS_FILE")}
    )
    public void deleteCompressFile(Long compressId) {
        try {
            if (currentViewType == ViewType.GridType) {
                gridFragment.filterBooksById(compressId, gridFragment.bookAdapter.mBookDataList);
            } else if (currentViewType == ViewType.ListType) {
                listFragment.filterBooksById(compressId, listFragment.adapter.mBookDataList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the message bar on first use; initData usually creates it earlier, so this covers
     * calls where the field was not set.
     */
    @Override
    public MessageBar getMessageBar() {
        if (messageBar == null) {
            messageBar = new MessageBar(homeActivity);
        }
        return messageBar;
    }

    /**
     * Finds the plugin book to open: status 3, owned by the current user (or "-1" when nobody is
     * logged in), and with getPassword() equal to pathInCache. The first match is scrolled to and
     * opened through the current style's adapter, and true is returned. With no match, or in
     * SD-card mode, false is returned; the SD-card case still returns true after a match but opens
     * nothing.
     */
    public boolean openPluginBook(String pathInCache) {
        UserAccountManager mUserAccountManager = new UserAccountManager(
                homeActivity);
        String userId = "-1";
        if (mUserAccountManager.syncUserInfo()) {
            userId = mUserAccountManager.userScore;
        }
        // 查找打开的书籍
        for (int i = 0; i < DocinApplication.getInstance().mAllBookData.size(); i++) {
            BookMetaInfo book = DocinApplication.getInstance().mAllBookData
                    .get(i);
            if(3==book.getStatus() && TextUtils.equals(userId, book.getBookUserId())
                         && TextUtils.equals(pathInCache, book.getPassword())){
                currentBookIndex = i;
                if (viewType == ViewType.GridType) {
                    gridFragment.listView.setSelection(currentBookIndex/columnCount+1);
                    gridFragment.bookAdapter.openBook(book, false);
                } else if (viewType == ViewType.ListType) {
                    listFragment.listView.setSelection(currentBookIndex+1);
                    listFragment.adapter.openBook(book, false);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 刷新数据
     */
    @Override
    public void onOpen() {
        // Refreshes the folder fragment each time the side menu opens while isRefreshUserInfo is
        // set. onBooksLoaded sets the flag, and onBooksAdded clears it so that entering move mode
        // does not trigger a refresh.
        if(DocinApplication.getInstance().isRefreshUserInfo){
            syncRefresher = folderFragment;
            syncRefresher.refresh();
        }
    }

    /**
     * Same lookup as showMessage but matches the numeric book id, opening the first match through
     * the current style's adapter; no archive check is made here.
     */
    public void openBookById(long id) {
        // 查找打开的书籍
        for (int i = 0; i < DocinApplication.getInstance().mAllBookData.size(); i++) {
            BookMetaInfo bookMetaInfo = DocinApplication.getInstance().mAllBookData
                    .get(i);
            if (id == bookMetaInfo.getBookId()) {
                if (currentViewType == ViewType.GridType) {
                    gridFragment.bookAdapter.handleOpenBookByFlash(bookMetaInfo,
                            true);
                } else if (currentViewType == ViewType.ListType) {
                    listFragment.adapter.handleOpenBookByFlash(bookMetaInfo,
                            true);
                }
                break;
            }
        }
    }

    /**
     * Tells the current grid or list style to redraw; SD-card mode is ignored because
     * currentViewType is only ever grid or list.
     */
    public void reloadBooks() {
        if (currentViewType == ViewType.GridType) {
            gridFragment.notifyAdapterChanged();
        } else if (currentViewType == ViewType.ListType) {
            listFragment.notifyAdapterChanged();
        }
    }

    /**
     * RxBus handler: a deleted document event carrying a book is turned into the same id-based
     * removal used for extracted archives; other payload types are ignored.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("RXBUS_MSG_DELETE_DOC")}
    )
    public void handleDeleteDoc(Object event) {
        if (event instanceof BookMetaInfo) {
            deleteCompressFile(((BookMetaInfo) event).getBookId());
        }
    }

    /**
     * 同步云端书架
     */
    public void startCloudSync() {
        // Runs only while the application's isNeedCloud flag is set, and the new thread clears the
        // flag. The thread updates counts, shows the refresh indicators, requests ads, performs
        // the blocking shelf sync and then hides the indicators. Calls that change views are
        // posted to the UI thread either here or inside the methods used.
        Logger.info("DocinShelfFragment", "startCloud 开始云上传");
        if (DocinApplication.getInstance().isNeedCloud) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DocinApplication.getInstance().isNeedCloud = false;
                    // 刷新侧边栏
                    folderFragment.updatePurchasedCount();
                    // 刷新书架并且请求广告
                    if (gridFragment != null && gridFragment.isVisible()) {
                        gridFragment.startRefreshing();
                    }
                    if (listFragment != null && listFragment.isVisible()) {
                        listFragment.startRefreshing();
                    }
                    gridFragment.requestAdList();
                    gridFragment.requestAdListFallback();
                    refreshFolderView();
                    boolean success = new ShelfSyncHelper().syncCloudShelf(
                            homeActivity, messageBar,
                            "auto", folderFragment);
                    folderFragment.postRefreshAll();

                    if (gridFragment != null && gridFragment.isVisible()) {
                        gridFragment.stopRefreshing();
                    }
                    if (listFragment != null && listFragment.isVisible()) {
                        listFragment.stopRefreshing();
                    }

                    // After a successful sync, a pending auto-download takes priority. Otherwise,
                    // at most one pending step runs, in this order: pendingAction, then share
                    // preview, then detail page. Either way the current folder is reloaded and
                    // recent books are refreshed.
                    if (success) {
                        // 自动下载
                        if (!TextUtils.isEmpty(DocinApplication.getInstance().autoDownLoadInvoiceID)) {
                            autoDownload();
                            onFolderChanged(
                                    DocinApplication.getInstance().mCurrentOpenFolderID,
                                    DocinApplication.getInstance().mCurrentOpenFolderName,
                                    false);
                            // Scrolls to currentBookIndex, which autoDownload set only if the book
                            // was already on the shelf; for a new document it is the earlier
                            // index.
                            homeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    selectHomeTab(BottomTabLayout.TabType.BOOKSHELF);
                                    if (viewType == ViewType.GridType) {
                                        gridFragment.listView.setSelection(currentBookIndex / columnCount + 1);
                                    } else {
                                        listFragment.listView.setSelection(currentBookIndex + 1);
                                    }
                                }
                            });
                        } else {
                            if (!TextUtils.isEmpty(pendingAction)) {
                                handlePendingAction();
                            } else if (!TextUtils.isEmpty(pendingShareBookId)) {
                                handlePendingPreview();
                            } else if (!TextUtils.isEmpty(pendingDetailBookId)) {
                                openBookDetailFromShare();
                            }
                            onFolderChanged(
                                    DocinApplication.getInstance().mCurrentOpenFolderID,
                                    DocinApplication.getInstance().mCurrentOpenFolderName,
                                    false);
                        }
                        homeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    gridFragment.recentBooks = null;
                                    gridFragment.refreshRecentBooks();
                                } catch (NullPointerException npe) {
                                    npe.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // When the sync fails, the pending action or share preview still runs, but
                        // a pending detail page and an auto-download wait for a later successful
                        // sync.
                        if (!TextUtils.isEmpty(pendingAction)) {
                            handlePendingAction();
                        } else if (!TextUtils.isEmpty(pendingShareBookId)) {
                            handlePendingPreview();
                        }
                    }

                }
            }).start();
        }
    }

    /**
     * Takes visible style fragments out of edit mode.
     */
    @Override
    public void hideEmpty() {
        refreshVisibleFragments();
    }

    /**
     * Only toggles the side menu open or closed.
     */
    @Override
    public void showLoadingMessage() {
        slidingMenu.toggle();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // These lists are created before initFragments, because the folder and selection code
        // later reads and clears them. The upload list stays null until upload mode starts.
        DocinApplication.getInstance().mCurrentOpenBookData = new ArrayList<BookMetaInfo>();
        selectedBooks = new ArrayList<BookMetaInfo>();
        uploadBooks = null;
        AppUtils.enableHardwareAcceleration(homeActivity);
        AppUtils.reportDeviceInfo();
        messageBar = new MessageBar(homeActivity);
        // Pairs with the removal in onDestroyView, so this fragment gets onDownloadComplete while
        // its view exists.
        PdfPluginReceiver.listeners.add(this);
    }

    /**
     * Marks the shelf book whose directory name equals docId as pushed. It sets the in-memory
     * cloud flag and saves the same flag for the current user id, or "-1" when nobody is logged
     * in. Visible adapters are then redrawn. An empty id or an unknown document changes nothing.
     */
    public void markBookDownloaded(String docId) {
        if (TextUtils.isEmpty(docId)) return;
        BookMetaInfo bookMetaInfo = null;
        for (BookMetaInfo bookMetaInfo2 : DocinApplication.getInstance().mAllBookData) {
            if (docId.equals(bookMetaInfo2.getDirName())) {
                bookMetaInfo = bookMetaInfo2;
                break;
            }
        }
        if (bookMetaInfo != null) {
            bookMetaInfo.setCloudFlag("1");
            // 更新数据库CloudFlag标识
            String userId = "-1";
            UserAccountManager mUserAccountManager = new UserAccountManager(homeActivity);
            if (mUserAccountManager.syncUserInfo()) {
                userId = mUserAccountManager.userScore;
            }
            BookDao.getInstance().updatePushed(userId, docId, "1");
            if (gridFragment != null && gridFragment.isVisible()) {
                gridFragment.bookAdapter.notifyDataSetChanged();
            }
            if (listFragment != null && listFragment.isVisible()) {
                listFragment.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Moves the selected books into the chosen folder: it ends edit mode, performs the move, and
     * then opens the target folder as a user choice. The message is posted to the UI thread
     * together with isRefreshUserInfo = true, so the next opening of the side menu refreshes the
     * folder counts.
     */
    @Override
    public void onBooksLoaded(ArrayList<BookMetaInfo> selectedBooks, long folderId, final String folderName) {
        refreshVisibleFragments();
        ShelfFolderManager.moveBooks(getActivity(), selectedBooks, folderId);
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DocinApplication.getInstance().isRefreshUserInfo = true;
                getMessageBar().show("移动书籍完成", "Button",
                        R.drawable.btn_check_selected, null);
            }
        });
        MobclickAgent.onEvent(DocinApplication.getInstance(),"Nevent_Folder_Change");
        onFolderChanged(folderId, folderName, true);
    }

    /**
     * Only grid style is stored as true; list style and SD-card mode both store false, so a later
     * start treats SD-card mode as list style.
     */
    public void saveViewType() {
        if (viewType == ViewType.GridType) {
            CloudSettings.setBookShelfType(true);
        } else {
            CloudSettings.setBookShelfType(false);
        }
    }

    /**
     * Registers this fragment for the menu's open and close events, which drive onOpen and the
     * page swap in onClosed; a null menu is ignored and the previous one is kept.
     */
    public void setSlidingMenu(SlidingMenu slidingMenu) {
        if (null != slidingMenu) {
            this.slidingMenu = slidingMenu;
            this.slidingMenu.setOnOpenListener(this);
            this.slidingMenu.setOnClosedListener(this);
        }
    }

    /**
     * 检查可上传的书籍个数
     */
    public void updateUploadCount() {
        // Works on a shallow copy so changes to the shared list during the loop do not disturb it.
        // Mobi files, type "16" and archives are never counted. Types "1", "3", "6" and "7" count
        // unless they are marked as not allowed for upload while not in cloud state "0", or are
        // over 104857600 bytes (100 × 1024 × 1024). Types 3, 6 and 7 also need their local file to
        // exist.
        ArrayList<BookMetaInfo> bookMetaInfos = (ArrayList<BookMetaInfo>) DocinApplication.getInstance().mAllBookData.clone();
        int uploadCount = 0;
        for (BookMetaInfo book : bookMetaInfos) {
            String type = book.getBookType();
            if ("mobi".equalsIgnoreCase(book.getFileExtension())) continue;
            if ("16".equals(type) || book.isArchive()) continue;
            long fileSize = book.computeFileSize();
            if ("1".equals(type)) {
                if (!"0".equals(book.getBookIsCloud()) && book.getUploadState() == BookShelfData.UploadState.NOT_ALLOWED_UPLOAD) continue;
                if (fileSize > 104857600L) continue;
                uploadCount++;
            } else if ("6".equals(type) || "7".equals(type) || "3".equals(type)) {
                if (!"0".equals(book.getBookIsCloud()) && book.getUploadState() == BookShelfData.UploadState.NOT_ALLOWED_UPLOAD) continue;
                File file = new File(book.resolveLocalPath());
                if (!file.exists()) continue;
                if (fileSize > 104857600L) continue;
                uploadCount++;
            }
        }

        // The count goes to the visible style. In SD-card mode the count goes to the remembered
        // style, which is redrawn as well, since it is not on screen.
        if (viewType == ViewType.GridType) {
            //主页上传概况 gridFragment
            gridFragment.updateExportCount(uploadCount);
        } else if (viewType == ViewType.ListType) {
            //主页上传概况 listFragment
            listFragment.updateExportCount(uploadCount);
        } else if (viewType == ViewType.SDCard) {
            if (currentViewType == ViewType.GridType) {
                gridFragment.updateExportCount(uploadCount);
                gridFragment.bookAdapter.notifyDataSetChanged();
            } else if (currentViewType == ViewType.ListType) {
                listFragment.updateExportCount(uploadCount);
                listFragment.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * homeActivity is set only when the host is the home activity; many methods here use it
     * without a null check, so the fragment expects that host.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DocinHomeActivity) {
            this.homeActivity = (DocinHomeActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View bookShelf = inflater.inflate(R.layout.fragment_book_shelf,
                container, false);
        initData();
        initFragments();
        if (Logger2.debugEnabled || Logger2.fileLogEnabled) {

        } else {
            docinPluginSp= DocinApplication.getInstance().getDocinPluginSpUtil();
            if (NetworkUtils.isWifiConnected(homeActivity)) {
                if(docinPluginSp.isAutoDownloadPluginAllowed()){
                    //开
                    Logger.debug("pdfplugin", "开启自动下载");
                    docinPluginSp.setAutoDownloadPluginBlocked(true);
                }else{
                    //关
                    Logger.debug("pdfplugin", "关闭自动下载");
                }
            }
        }

        // 注册broadcast
        logoutReceiver = new UserLogoutReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(USER_LOGOUT_ACTION);
        homeActivity.registerReceiver(logoutReceiver, filter,
                Context.RECEIVER_NOT_EXPORTED);
        bookVisibilityReceiver = new BookVisibilityReceiver();
        filter = new IntentFilter();
        filter.addAction(BOOK_VISIBILITY_ACTION);
        homeActivity.registerReceiver(bookVisibilityReceiver, filter,
                Context.RECEIVER_NOT_EXPORTED);
        RxBus.get().register(this);
        return bookShelf;
    }

    /**
     * Undoes each registration made in initData and onCreateView, so that a recreated view does
     * not add a second listener, receiver or bus subscription.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        PdfPluginReceiver.listeners.remove(this);
        homeActivity.unregisterReceiver(logoutReceiver);
        homeActivity.unregisterReceiver(bookVisibilityReceiver);
        RxBus.get().unregister(this);
    }

    /**
     * Ends the analytics page started in onFragmentResume and stops pending cover-loading tasks
     * while the shelf is not shown.
     */
    @Override
    public void onFragmentPause() {
        MobclickAgent.onPageEnd("书架主界面");
        CoverLoader.getInstance().stopTasks();
    }

    /**
     * Shown again after being hidden: if another screen asked for a shelf refresh, the flag is
     * cleared and the current folder is reloaded as a user choice; onResume makes the same check.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden&& DocinApplication.getInstance().isNeedRefreshShelf){
            DocinApplication.getInstance().isNeedRefreshShelf= false;
            slidingMenu.showContent();
            onFolderChanged(DocinApplication.getInstance().mCurrentOpenFolderID, DocinApplication
                    .getInstance().mCurrentOpenFolderName,true);
        }
    }

    /**
     * Resets idle edit helpers and reloads storage when the application asks for it. It sets the
     * grid column count for the device, copies any pending login result into the pending fields
     * and starts the cloud sync. It then handles a shelf refresh request, a logout and a pending
     * open-by-id. Finally, it resumes queued downloads.
     */
    @Override
    public void onResume() {
        super.onResume();
        resetAdapters();
        if (DocinApplication.getInstance().isNeedReloadData()) {
            initStorage();
        }
        if (AppUtils.isTablet(homeActivity)) {
            columnCount = 4;
        } else {
            columnCount = 3;
        }

        // The login result is copied but not cleared here. The handlers that consume the pending
        // fields clear it, and so does the open-by-id step below.
        OpenInParams loginResult = DocinApplication.getInstance().mLoginResult;
        if (loginResult != null) {
            pendingOpenBookId = loginResult.timestamp;
            hasPendingOpenBook = loginResult.flagOneSet;
            pendingAction = loginResult.type;
            pendingShareBookId = loginResult.bookIdQuery;
            pendingDetailBookId = loginResult.bookIdParam;
            pendingBookType = loginResult.bookType;
            pendingLoginType = loginResult.from;
            pendingActionCode = loginResult.action;
        }
        startCloudSync();

        if (DocinApplication.getInstance().isNeedRefreshShelf) {
            DocinApplication.getInstance().isNeedRefreshShelf = false;
            slidingMenu.showContent();
            onFolderChanged(DocinApplication.getInstance().mCurrentOpenFolderID, DocinApplication
                    .getInstance().mCurrentOpenFolderName, true);
        }
        // After a logout, pending cloud uploads are cancelled and the shelf returns to the root
        // view; UserLogoutReceiver performs the same steps on the logout broadcast.
        if (DocinApplication.getInstance().isExitLogin) {
            DocinApplication.getInstance().isExitLogin = false;
            if (null != CloudUploadTask.currentTask) {
                CloudUploadTask.cancelAll();
            }
            slidingMenu.showContent();
            onFolderChanged(-2, "我的书房", true);
        }

        // Opens the book whose id came in the login result. The flag and the login result are
        // cleared first so this runs once. A match returns from onResume early, which skips the
        // download check below for this resume.
        if (hasPendingOpenBook) {
            // 查找打开的书籍
            hasPendingOpenBook = false;
            DocinApplication.getInstance().mLoginResult = null;
            for (int i = 0; i < DocinApplication.getInstance().mAllBookData.size(); i++) {
                BookMetaInfo book = DocinApplication.getInstance().mAllBookData
                        .get(i);
                if (book.getBookId() == pendingOpenBookId) {
                    currentBookIndex = i;
                    if (viewType == ViewType.GridType) {
                        gridFragment.listView.setSelection(currentBookIndex/columnCount+1);
                        gridFragment.bookAdapter.handleOpenBookByFlash(book, false);
                    } else if (viewType == ViewType.ListType) {
                        listFragment.listView.setSelection(currentBookIndex+1);
                        listFragment.adapter.handleOpenBookByFlash(book, false);
                    }
                    return;
                }
            }
        }

        // Resumes downloads only if the download manager is not empty and at least one shelf book
        // is downloading or waiting. Without a network it shows a toast. On mobile data it asks
        // first, and on any other network it starts the waiting downloads directly.
        if (!DocinApplication.getInstance().mBookDownloadManager.isEmpty()) {
            boolean downloading = false;

            for (BookMetaInfo bookMetaInfo : DocinApplication.getInstance().mAllBookData) {
                DownloadListener.DownloadStatus state = bookMetaInfo.getDownloadState();
                if (state == DownloadListener.DownloadStatus.DOWNLOADING
                        || state == DownloadListener.DownloadStatus.DOWNLOAD_WAIT) {
                    downloading = true;
                    break;
                }
            }
            if (downloading) {
                if (!NetworkUtils.isNetworkAvailable(homeActivity)) {
                    showToast("无网络");
                } else {
                    if (NetworkUtils.isMobileNetwork(homeActivity)) {
                        showWifiWarning();
                    } else {
                        new DownloadQueueHelper(homeActivity).startWaitingDownloads();
                    }
                }
            }
        }
    }

    /**
     * Shows the notice that unpurchased or undownloaded documents were left out; confirming
     * dismisses it and shares the zip when one exists, logging the success event.
     */
    public void showExportFilterDialog(final File zipFile) {
        final Dialog dialog = VerifyDialogs.showInfoDialog(homeActivity,"温馨提示",
                "当您导出有未购买、未下载的文档时，系统会自动过滤。","确定");
        TextView tvOk= (TextView) dialog.findViewById(R.id.tv_common_onebtndialog_ok_btn);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出提示，分享
                dialog.dismiss();
                if (zipFile != null) {
                    AnalyticsEvents.onEvent(homeActivity, "Y_PlusVip_Export_Success", "Plus批量导出-导出成功");
                    BookShareHelper.shareFile(homeActivity, zipFile);
                }
            }
        });
    }

    /**
     * Adds tag to both the total and the unclassified counts, then returns to the whole-shelf
     * view; a negative tag lowers both.
     */
    @Override
    public void showErrorCode(int tag) {
        folderFragment.addTotalCount(tag);
        folderFragment.addToUnclassifiedCount(tag);
        showBookshelfRoot();
    }

    /**
     * RxBus handler. data has the form "count_id": for example, "3_42" adds 3 to the total count,
     * shows the whole shelf, removes entry 42 and scrolls to the top. A string without the
     * separator or with non-numeric parts throws, and the exception is printed with the view left
     * partly updated.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("TYPE_REFRESH_AFTER_EXTRACT")}
    )
    public void refreshAfterExtract(final String data) {

        try {
            String string[] = data.split("_");
            int count = Integer.parseInt(string[0]);
            long id = Integer.parseInt(string[1]);
            folderFragment.addTotalCount(count);
            folderFragment.refreshAdapter();
            onFolderChanged(-2, "我的书房", false);
            folderFragment.resetHighlight();
            deleteCompressFile(id);
            if(currentViewType==ViewType.GridType){
                gridFragment.listView.setSelection(1);
            }else if(currentViewType==ViewType.ListType){
                listFragment.listView.setSelection(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters upload mode and returns at once if the upload guard refuses. The cloud introduction
     * is shown only on the first use. The header is hidden, the menu switches to upload mode, and
     * the candidate list is rebuilt from the full book list.
     */
    @Override
    public void onFolderRefresh() {
        if (!UploadGuard.checkUploadAllowed(homeActivity)) {
            return;
        }

        if (CloudSettings.isUpLoadUIFirstStart()) {
            showCloudIntro();
            CloudSettings.clearUpLoadUIFirstStart();
        }
        slidingMenu.setTouchModeAbove(2);
        if (viewType == ViewType.GridType) {
            gridFragment.hideRefreshHeader();
        } else if (viewType == ViewType.ListType) {
            listFragment.hideHeaderView();
        }
        shelfMenuFragment.setMode(ShelfMenuFragment.ShelfMode.TYPE_UPLOAD);
        shelfMenuFragment.setTitle("上传云端");

        uploadBooks = new ArrayList<BookMetaInfo>();
        oversizeCount = 0;

        // Uses the same eligibility rules as updateUploadCount, but books over 100 MiB are counted
        // in oversizeCount instead of being skipped silently.
        for (BookMetaInfo book : DocinApplication.getInstance().mAllBookData) {
            if ("mobi".equalsIgnoreCase(book.getFileExtension())) continue;
            String type = book.getBookType();
            if ("16".equals(type) || book.isArchive()) continue;
            long fileSize = book.computeFileSize();
            if ("1".equals(type)) {
                if (!"0".equals(book.getBookIsCloud()) && book.getUploadState() == BookShelfData.UploadState.NOT_ALLOWED_UPLOAD) continue;
                if (fileSize > 104857600L) {
                    oversizeCount++;
                    continue;
                }
                // A book that already has an upload task is shown as waiting. It is shown as
                // uploading only if its task is the one running now.
                CloudUploadTask aTask = CloudUploadTask.findByBookId(book.getBookId() + "");
                if (aTask != null) {
                    book.setUploadState(BookShelfData.UploadState.WAITING_FOR_UPLOAD);
                    if (null != CloudUploadTask.currentTask && aTask == CloudUploadTask.currentTask) {
                        book.setUploadState(BookShelfData.UploadState.UPLOADING);
                    }
                }
                uploadBooks.add(book);
            } else if ("6".equals(type) || "7".equals(type) || "3".equals(type)) {
                if (!"0".equals(book.getBookIsCloud()) && book.getUploadState() == BookShelfData.UploadState.NOT_ALLOWED_UPLOAD) continue;
                File file = new File(book.resolveLocalPath());
                if (!file.exists()) continue;
                if (fileSize > 104857600L) {
                    oversizeCount++;
                    continue;
                }
                CloudUploadTask aTask = CloudUploadTask.findByBookId(book.getBookId() + "");
                if (aTask != null) {
                    book.setUploadState(BookShelfData.UploadState.WAITING_FOR_UPLOAD);
                    if (null != CloudUploadTask.currentTask && aTask == CloudUploadTask.currentTask) {
                        book.setUploadState(BookShelfData.UploadState.UPLOADING);
                    }
                }
                uploadBooks.add(book);
            }

        }

        if (oversizeCount > 0) {
            String msg = "您本地有" + oversizeCount + "篇文档超过100M，不会进入云上传列表！";
            if (messageBar != null) {
                messageBar.show(msg, "Button", R.drawable.btn_check_selected, null);
            } else {
                ToastUtil.showNotice(msg);
            }
        }

        // The grid gets the list when viewType is grid; every other value, including SD-card mode,
        // sends it to the list fragment.
        if (viewType == ViewType.GridType) {
            gridFragment.updateEditBookList(true, uploadBooks);
        } else {
            listFragment.updateBookList(true, uploadBooks);
        }
        bottomTabLayout.hideTabLayout();
    }

    /**
     * 退出上传模式，回到书架
     */
    public void exitUploadMode() {
        // In SD-card mode it only opens the side menu and returns, so uploadBooks stays set and
        // the shelf remains in upload mode. In grid or list mode the header, the touch mode, the
        // upload count, the menu mode and the title are restored, and the current folder's books
        // replace the upload list.
        if (viewType == ViewType.GridType) {
            gridFragment.showHeader();
        } else {
            if (viewType != ViewType.ListType) {
                slidingMenu.showMenu();
                return;
            }
            listFragment.showHeaderView();
        }
        slidingMenu.setTouchModeAbove(1);
        updateUploadCount();
        shelfMenuFragment.setMode(ShelfMenuFragment.ShelfMode.TYPE_SHELF);
        shelfMenuFragment.setTitle(DocinApplication.getInstance().mCurrentOpenFolderName);
        uploadBooks = null;
        if (viewType == ViewType.GridType) {
            gridFragment.updateEditBookList(false, DocinApplication.getInstance().mCurrentOpenBookData);
        } else if (viewType == ViewType.ListType) {
            listFragment.updateBookList(false, DocinApplication.getInstance().mCurrentOpenBookData);
        }
        bottomTabLayout.showTabLayout();
    }

    /**
     * Posts to the UI thread because it changes view visibility.
     */
    @Override
    public void stopUpLoadComplete() {

        homeActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Upload progress widgets are reset only when the shelf is in normal mode and its
                // views still exist. In other modes they are left as they are.
                if (shelfMenuFragment.mode == ShelfMenuFragment.ShelfMode.TYPE_SHELF
                        && CloudUploadTask.sharedProgressBar != null) {
                    CloudUploadTask.sharedProgressBar.setVisibility(View.GONE);
                    CloudUploadTask.sharedIconView.setVisibility(View.VISIBLE);
                    CloudUploadTask.sharedPercentText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * RxBus handler for collection changes: it sets isNeedCloud so that startCloudSync actually
     * runs a sync.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("DOCUMENT COLLECT CHANGE")}
    )
    public void updateBookShelf(Integer flag) {
        DocinApplication.getInstance().isNeedCloud = true;
        startCloudSync();
    }


    /**
     * 侧边栏关闭后执行待切换的页面
     */
    @Override
    public void onClosed() {
        // A close ends move mode: the selection is emptied, the folder fragment leaves move mode
        // and edit mode is exited.
        if (currentFolderType == FolderType.MoveFolderType) {
            selectedBooks.clear();
            currentFolderType = FolderType.AllFolderType;
            folderFragment.updateMoveModeVisibility();
            refreshVisibleFragments();
        }
        // Swaps in the page queued by showGridMode, showListMode or refreshShelf. The SD-card page
        // slides in from the opposite side of the two style pages.
        switch (pendingPageIndex) {
            case 0:
                childFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.shelf_in_from_left,R.anim.shelf_out_to_right)
                        .replace(R.id.content, gridFragment).commit();
                break;
            case 1:
                childFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.shelf_in_from_left,
                                R.anim.shelf_out_to_right)
                        .replace(R.id.content, listFragment).commit();
                break;
            case 2:
                childFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.shelf_in_from_right,
                                R.anim.shelf_out_to_left)
                        .replace(R.id.content, sdCardFragment).commit();
                break;
            default:
                break;
        }
        pendingPageIndex = -1;
    }

    /**
     * Enters SD-card mode: it hides the bottom tabs, switches the menu and queues page 2 for
     * onClosed. currentViewType is left unchanged, so onFolderChanged can later return to the grid
     * or list style.
     */
    @Override
    public void refreshShelf() {
        sdCardMode = true;
        slidingMenu.showContent();
        pendingPageIndex = 2;
        shelfMenuFragment.setMode(ShelfMenuFragment.ShelfMode.TYPE_SDCARD);
        viewType = ViewType.SDCard;
        bottomTabLayout.hideTabLayout();
    }

    /**
     * Returns the move selection, which may be empty but is not null after initData.
     */
    @Override
    public ArrayList<BookMetaInfo> getBooks() {
        return selectedBooks;
    }

    @Override
    public FolderFragment getFolderFragment() {
        return folderFragment;
    }

    public void toggleMenu() {
        slidingMenu.toggle();
    }

    /**
     * Runs on the UI thread. -4 is shown as the root: the stored name and id become the root
     * values, but the title still uses folderName. A fresh current-folder list is built: -2 and -4
     * take all books, 0 takes books with folder id 0, -1 starred ("1") books, -5 type "12" books,
     * and any other id that folder's books. When an ad is active, an ad entry is placed first.
     */
    @Override
    public void onFolderChanged(final long folderId, final String folderName,
                                final boolean bIsUserChoose) {
        homeActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (folderId == -4) {
                    DocinApplication.getInstance().mCurrentOpenFolderName = "我的书房";
                    DocinApplication.getInstance().mCurrentOpenFolderID = -2;
                } else {
                    DocinApplication.getInstance().mCurrentOpenFolderName = folderName;
                    // The folder id is stored as an int; ids outside int range would be cut down
                    // by the cast.
                    DocinApplication.getInstance().mCurrentOpenFolderID = (int) folderId;
                }

                // 文件夹视图数据切换
                // 查询该文件夹下数据
                if (folderId == -2) {
                    DocinApplication.getInstance().mCurrentOpenBookData = new ArrayList<BookMetaInfo>(
                            DocinApplication.getInstance().mAllBookData);
                } else if (folderId == 0) {
                    ArrayList<BookMetaInfo> mUnclassifierData = new ArrayList<BookMetaInfo>();
                    for (BookMetaInfo bookMetaInfo : DocinApplication.getInstance().mAllBookData) {
                        if (bookMetaInfo.getBookFolderId() == 0) {
                            mUnclassifierData.add(bookMetaInfo);
                        }
                    }
                    DocinApplication.getInstance().mCurrentOpenBookData = mUnclassifierData;
                } else if (folderId == -1) {
                    ArrayList<BookMetaInfo> mStarData = new ArrayList<BookMetaInfo>();
                    for (BookMetaInfo bookMetaInfo : DocinApplication.getInstance().mAllBookData) {
                        if ("1".equals(bookMetaInfo.getBookStar())) {
                            mStarData.add(bookMetaInfo);
                        }
                    }
                    DocinApplication.getInstance().mCurrentOpenBookData = mStarData;
                } else if (folderId == -5) {
                    ArrayList<BookMetaInfo> mTeachData = new ArrayList<BookMetaInfo>();
                    for (BookMetaInfo bookMetaInfo : DocinApplication.getInstance().mAllBookData) {
                        if ("12".equals(bookMetaInfo.getBookType())) {
                            mTeachData.add(bookMetaInfo);
                        }
                    }
                    DocinApplication.getInstance().mCurrentOpenBookData = mTeachData;
                } else if (folderId == -4) {
                    DocinApplication.getInstance().mCurrentOpenBookData = new ArrayList<BookMetaInfo>(
                            DocinApplication.getInstance().mAllBookData);
                } else {
                    Logger2.debug("move", "diy");
                    ArrayList<BookMetaInfo> mFolderData = new ArrayList<BookMetaInfo>();
                    for (BookMetaInfo bookMetaInfo : DocinApplication.getInstance().mAllBookData) {
                        if (bookMetaInfo.getBookFolderId() == folderId) {
                            mFolderData.add(bookMetaInfo);
                        }
                    }
                    DocinApplication.getInstance().mCurrentOpenBookData = mFolderData;
                }
                if (AdConstants.currentAd != null) {
                    BookMetaInfo adBook = (BookMetaInfo) AdInfo.createMockData(111, AdConstants.currentAd);
                    DocinApplication.getInstance().mCurrentOpenBookData.add(0, adBook);
                }
                // 切换
                updateUploadCount();
                shelfMenuFragment
                        .setMode(ShelfMenuFragment.ShelfMode.TYPE_SHELF);
                // While the adapter is in upload mode, its upload list is left in place and the
                // menu stays in upload mode, so changing folders does not leave upload mode.
                if (viewType == ViewType.GridType) {
                    if (!gridFragment.bookAdapter.isUpload) {
                        gridFragment.refreshBookList(DocinApplication.getInstance().mCurrentOpenBookData);
                    }else{
                        shelfMenuFragment.setMode(ShelfMenuFragment.ShelfMode.TYPE_UPLOAD);
                    }
                } else if (viewType == ViewType.ListType) {
                    if (!listFragment.adapter.isUpload) {
                        listFragment.updateOpenBooks(DocinApplication.getInstance().mCurrentOpenBookData);
                    }else{
                        shelfMenuFragment.setMode(ShelfMenuFragment.ShelfMode.TYPE_UPLOAD);
                    }
                }
                shelfMenuFragment.setTitle(folderName);

                // A user choice clears the cached account info and refreshes every folder view.
                if (bIsUserChoose) {
                    DocinApplication.getInstance().setUserAccountInfo(null);
                    // 更改文件夹中的数据
                    folderFragment.refreshAllViews();
                }
                // Opening a folder leaves SD-card mode: the remembered style is restored, and its
                // page is queued for onClosed, which showContent triggers.
                if (sdCardMode) {
                    sdCardMode = false;
                    if (currentViewType == ViewType.GridType) {
                        showGridMode();
                    } else if (currentViewType == ViewType.ListType) {
                        showListMode();
                    }
                }

                slidingMenu.showContent();
            }
        });
    }

    /**
     * Tells the folder fragment whether it is in move mode.
     */
    @Override
    public FolderType getSortType() {
        return currentFolderType;
    }

    /**
     * Posts a recount of the folder fragment's counts to the UI thread, so it can be called from
     * the sync thread.
     */
    public void refreshFolderView() {
        homeActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 调整文件夹数量
                folderFragment.refreshCountViews();
            }
        });
    }

    @Override
    public void onFolderClosed() {
        slidingMenu.toggle();
    }

    /**
     * Returns the current folder's book list, which can begin with an ad entry, and not the move
     * selection returned by getBooks.
     */
    @Override
    public ArrayList<BookMetaInfo> getSelectedBooks() {
        return DocinApplication.getInstance().mCurrentOpenBookData;
    }

    @Override
    public void onScanFinished() {
        updateUploadCount();
    }

    public ViewType getViewType(){
        return viewType;
    }

    /**
     * Ignores the argument and retries the pending auto-download.
     */
    @Override
    public void onFolderRenamed(String source) {
        autoDownload();
    }

    /**
     * Repeats the logout steps of onResume for a logout that arrives by broadcast. It resets idle
     * edit helpers, reloads recent books and storage, and when isExitLogin is set it cancels
     * uploads and returns to the root view.
     */
    public class UserLogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(USER_LOGOUT_ACTION)) {
                resetAdapters();
                try {
                    gridFragment.recentBooks = null;
                    gridFragment.refreshRecentBooks();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
                if (DocinApplication.getInstance().isNeedReloadData()) {
                    initStorage();
                }

                if (DocinApplication.getInstance().isExitLogin) {
                    DocinApplication.getInstance().isExitLogin = false;
                    if (null != CloudUploadTask.currentTask) {
                        CloudUploadTask.cancelAll();
                    }
                    slidingMenu.showContent();
                    onFolderChanged(-2, "我的书房", true);
                }

            }
        }
    }
    /**文档可见状态变更的广播*/
    public class BookVisibilityReceiver extends  BroadcastReceiver {
        /**
         * Finds the first status-0 book whose directory name equals the id. It removes that book
         * from the current-folder list and the full list, and then from the visible adapters.
         * Without an id only the side counts are refreshed. Unknown ids only make the visible
         * shelf redraw.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BOOK_VISIBILITY_ACTION)) {
                String documentId = intent.getStringExtra("visibility_documentid");
                intent.getBooleanExtra("visibility_refresh",false);
                if(!TextUtils.isEmpty(documentId)){
                    BookMetaInfo wantDelete = null;
                    for (BookMetaInfo bookInfo : DocinApplication.getInstance().mAllBookData) {
                        if( bookInfo.getStatus() == 0 && bookInfo.getDirName().equals(documentId)){
                            wantDelete = bookInfo;
                            break;
                        }
                    }
                    if(null != wantDelete){

                        //更新侧边栏的数量
                        folderFragment.refreshCountViews();

                        DocinApplication.getInstance().mCurrentOpenBookData.remove(wantDelete);
                        DocinApplication.getInstance().mAllBookData.remove(wantDelete);
                    }
                    removeBookFromShelf(wantDelete);
                }else{
                    folderFragment.refreshCountViews();
                }
            }
        }
    }
    /**
     * Removes the given book from visible adapters and redraws them; a null book makes this a
     * redraw only. Only the grid reloads its recent books.
     */
    public void removeBookFromShelf(BookMetaInfo wantDel){
        if(gridFragment != null &&gridFragment.isVisible()){
            if(null != wantDel){
                gridFragment.bookAdapter.mBookDataList.remove(wantDel);
            }
            gridFragment.bookAdapter.notifyDataSetChanged();
            try {
                gridFragment.recentBooks = null;
                gridFragment.refreshRecentBooks();
            } catch (NullPointerException npe){
                npe.printStackTrace();
            }
        }
        if (listFragment != null && listFragment.isVisible()){
            if(null!=wantDel){
                listFragment.adapter.mBookDataList.remove(wantDel);
            }
            listFragment.adapter.notifyDataSetChanged();
        }
    }

    /**
     * True only for a non-null, non-empty list of font rows.
     */
    public boolean hasFontData(ArrayList<HashMap<String, Object>> fontList) {
        if (fontList == null || fontList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Builds one font entry per stored row, with its file path set to the fonts directory plus the
     * font name plus ".ttf". It replaces the global font list with these entries and also returns
     * them.
     */
    public ArrayList<FontInfo> parseFontList(ArrayList<HashMap<String, Object>> fontList) {
        Logger2.debug("font", "数据库获取字体列表");

        ArrayList<FontInfo> fontInfoList = new ArrayList<FontInfo>();
        for (HashMap<String, Object> map : fontList) {
            FontInfo font = new FontInfo();
            FontEntity fontEntity = new FontEntity(map);
            font.setFontName(fontEntity.getFontName());
            font.setFontId(fontEntity.getFontCode());
            font.fileSize = fontEntity.getFontSize();
            String fontPath = CloudSettings.fontsDir + "/" + fontEntity.getFontName() + ".ttf";
            font.setFilePath(fontPath);
            fontInfoList.add(font);
        }

        DocinApplication.getInstance().mAllFontInfos.clear();
        DocinApplication.getInstance().mAllFontInfos.addAll(fontInfoList);
        return fontInfoList;
    }

    /**
     * Reloads shelf data into the application's lists through the sync helper; called on creation,
     * on permission grant and when a reload is requested.
     */
    public void initStorage() {
        ShelfSyncHelper.refreshShelfData(homeActivity);
    }

    /**
     * Adds count to the my-shelf count in the side menu.
     */
    @Override
    public void onProgressChanged(int count) {
        folderFragment.addToMyShelfCount(count);
    }

    /**
     * The bottom tabs are hidden in upload and SD-card mode and shown by showGridMode,
     * showListMode and exitUploadMode; those paths expect this setter to have been called.
     */
    public void setBottomTabLayout(BottomTabLayout layout) {
        this.bottomTabLayout = layout;

    }

    /** 编辑按钮：进入当前书架视图的编辑状态 */
    @Override
    public void resumeScan() {
        if (viewType == ViewType.GridType) {
            gridFragment.enterEditMode();
        } else if (viewType == ViewType.ListType) {
            listFragment.enterEditMode();
        }
    }

    /** 上传按钮：进入上传模式，已在上传模式时退出 */
    @Override
    public void showScanProgress() {
        if (uploadBooks != null) {
            exitUploadMode();
        } else {
            onFolderRefresh();
        }
    }

    /** 按保存的书架样式切换网格或列表视图 */
    public void refreshViewTypeState() {
        // Does nothing before initFragments, when the saved style already matches, or in SD-card
        // mode, where viewType differs from currentViewType. For example, a list shelf whose saved
        // style became grid switches to the grid fragment.
        ViewType saved = CloudSettings.getBookShelfType() ? ViewType.GridType : ViewType.ListType;
        if (childFragmentManager == null || saved == viewType || viewType != currentViewType) {
            return;
        }
        viewType = saved;
        currentViewType = saved;
        childFragmentManager.beginTransaction()
                .replace(R.id.content, saved == ViewType.GridType ? gridFragment : listFragment).commit();
    }

    /** 获得目录访问授权后重新读取书架存储 */
    public void onStoragePermissionGranted(long folderId) {
        initStorage();
    }

    public GridStyleShelfFragment getGridFragment() {
        return gridFragment;
    }

    public ListStyleShelfFragment getListFragment() {
        return listFragment;
    }

    /**
     * Closes the side menu on the UI thread.
     */
    @Override
    public void showEmpty() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                slidingMenu.showContent();
            }
        });
    }

    /**
     * Asks the SD-card fragment to show its scan layer.
     */
    @Override
    public void cancelScan() {
        sdCardFragment.showScanLayer();

    }

    /**
     * A null argument keeps the previous folder fragment, which many methods use without a null
     * check.
     */
    public void setFolderFragment(FolderFragment mFolderFragment){
        if (null != mFolderFragment){
            folderFragment= mFolderFragment;
        }
    }

    /**
     * Opens the QR-code scan screen.
     */
    @Override
    public void clearScanResults() {
        DocinQrCodeScanActivity.actionStart(getActivity());
    }

    /**
     * 跳转到指定的文档预览页
     */
    public void openAutoDownloadDocument() {
        // Both pending ids are cleared before the preview opens, whatever the document's payment
        // state, so the pending preview runs once.
        BookMetaInfo.openDocumentUnlessPreview(getActivity(),
                DocinApplication.getInstance().autoDownloadDocumentId, 1, new PreviewLauncher() {
                    @Override
                    public void launch(Activity activity, DocumentDetail detail) {
                            DocinApplication.getInstance().autoDownLoadInvoiceID = "";
                            DocinApplication.getInstance().autoDownloadDocumentId = "";
                            //去预览页
                            detail.openPreViewActivity(activity, "4");
                    }
                });
    }

    /**
     * Starts the analytics page that onFragmentPause ends.
     */
    @Override
    public void onFragmentResume(boolean isFirstResume, boolean wasHiddenOrPaused) {
        MobclickAgent.onPageStart("书架主界面");
    }

    /**
     * Asks before downloading over mobile data; continuing starts the waiting downloads and
     * cancelling only closes the dialog.
     */
    public void showWifiWarning() {
        VerifyDialogs.showConfirmDialog(
                new VerifyDialogs.DialogButtonListener() {
                    @Override
                    public void onOKBtn(Dialog dialog) {
                        dialog.dismiss();
                        new DownloadQueueHelper(homeActivity).startWaitingDownloads();
                    }

                    @Override
                    public void onCancelBtn(Dialog dialog) {
                        dialog.dismiss();
                    }
                }, homeActivity, "温馨提示", "当前处于非WiFi环境下，确定继续下载？", "继续", "取消");
    }

    /**
     * Posts the toast to the UI thread so it can be called from any thread.
     */
    public void showToast(final String msg) {
        homeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * One-time introduction to cloud upload, shown by onFolderRefresh on first use.
     */
    public void showCloudIntro() {
        VerifyDialogs.showInfoDialog(homeActivity, "关于豆丁云端",
                "将文档，电子图书上传到豆丁云端，就会自动同步到手机，Pad，电脑等各类设备中，再也不用拷贝来拷贝去。\n \n让文档实现真正的随身阅读。", "我了解完了");
    }

    /**
     * Asks the SD-card fragment to stop its scan.
     */
    @Override
    public void stopScan() {
        sdCardFragment.stopScan();
    }

    /**
     * Folder-menu mode: AllFolderType for normal browsing, MoveFolderType while books wait for a
     * target folder.
     */
    public enum FolderType {
        AllFolderType, MoveFolderType;
    }

    /**
     * Shelf content shown: grid or list style for the shelf, or the SD-card file page.
     */
    public enum ViewType {
        GridType, ListType, SDCard;
    }
}
