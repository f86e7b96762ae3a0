/*
 * Static routines that reconcile the local shelf database with the cloud account. They hand
 * guest-owned ("-1") books, folders and logs over to a logged-in user, and page documents and book
 * lists down from the server. Results arrive through CloudCallback or BaseNetRequest.Listener. The
 * document paging state lives in static fields shared by syncDocuments and its callbacks, so
 * hasMorePages must be true on entry or no page is requested. Error callbacks cast the given
 * context to Activity to show a MessageBar, so that context must be an Activity. Server timestamps
 * are stored per category and session token through DocinConfig, so later requests ask only for
 * newer data.
 */
package com.pelvetor.cloud;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.cache.BookShelfHelper;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudBookManager;
import com.pelvetor.cloud.account.UserSession;
import com.pelvetor.cloud.account.callback.CloudCallback;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.book.sync.NoteRecord;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BaseNetRequest;
import com.pelvetor.network.SyncBooksRequest;
import com.pelvetor.newshelf.data.BookMetaInfo;
import app.cover.PageState;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;
import java.util.Iterator;

import net.simonvt.messagebar.MessageBar;

import org.json.JSONObject;

public class CloudSync {
    /**
     * Drives the loop in syncDocuments; each callback path either keeps it true for another page
     * or sets it to false, so it stays false after a run until a caller sets it again.
     */
    public static boolean hasMorePages = true;
    /**
     * One-based page number; a request's offset is (pageIndex - 1) * 200, so page 3 starts at
     * offset 400.
     */
    static int pageIndex = 1;
    /**
     * Sums the books imported across all pages of one run; it is cleared when the run ends or
     * fails.
     */
    static int downloadCount = 0;

    public static void syncBookStatus(Context context, CloudAccount account) {
        // The user id is account.level when the session is valid, else "-1", the id used for guest
        // data throughout this class.
        String localUserId;
        // 首先判断当前是否处于登录状态
        if (account.refreshSession())
            localUserId = account.level;
        else
            localUserId = "-1";
        ShelfDatabase.getInstance();
        // Despite its name, bookId holds the folder name returned for -2 and is passed as the
        // third filter of getShelfBooks.
        String bookId = ShelfDatabase.getInstance().getFolderName(-2);
        ArrayList<BookMetaInfo> info = ShelfDatabase.getInstance()
                .getShelfBooks("-2", "-1", bookId, true);
        // A null list means nothing to reconcile; the loop is skipped.
        if (info != null) {
            // 从info中取出对应的docId，查找对应的book_visibility
            for (BookMetaInfo tempInfo : info) {
                String docId = tempInfo.getDirName();
                // Entries without a directory name have no docId to look up, so they skip both
                // checks below.
                if (!TextUtils.isEmpty(docId)) {
                    boolean flag = ShelfDatabase.getInstance().hasBook(docId, localUserId);
                    String visibility = ShelfDatabase.getInstance()
                            .getBookVisibility(localUserId, docId);
                    // When the book exists for this user, a hidden entry (visibility "0") with
                    // version "1" is first made visible, timestamped and uploaded. Then, whatever
                    // its visibility, the entry is passed to deleteBooks.
                    if (flag) {
                        if ("1".equals(visibility)) {

                        } else if ("0".equals(visibility)) {
                            if ("1".equals(tempInfo.getBookVersion())) {
                                // book_visibility为0并且book_version为1时，将可见状态修改为1并上传记录
                                ShelfDatabase.getInstance().updateBookVisibility(localUserId, docId, "1");

                                // The same millisecond stamp goes into the object and the
                                // database, so the uploaded record and the local row carry an
                                // equal order date.
                                long longLastModified = System.currentTimeMillis();

                                tempInfo.setOrderDate(longLastModified);

                                ShelfDatabase.getInstance().updateBookOrderDate(localUserId, docId,
                                        longLastModified);

                                // Runs after both database updates so the uploaded record reflects
                                // the new visibility and date.
                                BookShelfHelper.uploadBookRecord(tempInfo, account);
                            }
                        }

                        CloudBookManager bookManager = new CloudBookManager(context);
                        ArrayList<BookMetaInfo> bookMetaInfos = new ArrayList<BookMetaInfo>();
                        bookMetaInfos.add(tempInfo);
                        bookManager.deleteBooks(true, bookMetaInfos, true, false);
                    }

                    // The purchased-book id is checked separately, so an entry can reach
                    // deleteBooks a second time here.
                    String title = tempInfo.getPurchasedBookID();
                    if (!TextUtils.isEmpty(title)) {
                        if (ShelfDatabase.getInstance().hasPurchasedBook(title, localUserId)) {
                            CloudBookManager bookManager = new CloudBookManager(context);
                            ArrayList<BookMetaInfo> bookMetaInfos = new ArrayList<BookMetaInfo>();
                            bookMetaInfos.add(tempInfo);
                            bookManager.deleteBooks(true, bookMetaInfos, true, false);
                        }
                    }
                }

            }
        }
    }

    /**
     * Moves guest folders to userId. A guest folder whose name exactly matches a user folder
     * (case-sensitive equals) has its books reassigned and moved into that user folder and is
     * queued for deletion. An unmatched guest folder is reassigned whole, together with its books.
     * userId must parse as a long or NumberFormatException is thrown.
     */
    public static void mergeLocalFolders(Context context, String userId) {
        // 将未登录状态下的文件夹写入当前用户身份下
        ArrayList<PageState> localFolderList = ShelfDatabase.getInstance().getFolders(
                userId);
        ArrayList<PageState> outdateFolderList = ShelfDatabase.getInstance().getFolders(
                "-1");
        ArrayList<PageState> refreshList = new ArrayList<>();
        // 判断重复的文件夹（文件名称相同），如果重复了，就将这个书目写入该重复文件夹中
        for (PageState outTemp : outdateFolderList) {
            boolean isExist = false;
            for (int i = 0; i < localFolderList.size(); i++) {
                if (outTemp.getName().equals(localFolderList.get(i).getName())) {
                    // Each matching user folder repeats the reassign-and-move and queues another
                    // entry for the same guest folder.
                    isExist = true;
                    // 重复后将相应书籍的user_id写入该重复文件夹，并且将其移入重复对应文件夹中
                    ShelfDatabase.getInstance().updateBooksUserIdByFolder(outTemp.getId(),
                            Long.parseLong(userId));
                    ShelfDatabase.getInstance().moveBooksToFolder(outTemp.getId(),
                            localFolderList.get(i).getId());
                    // Only the id is set; deleteFolders needs nothing else from these entries.
                    PageState itemTemp = new PageState();
                    itemTemp.setId(outTemp.getId());
                    refreshList.add(itemTemp);
                }
            }
            // No user folder shares this name, so the guest folder itself changes owner instead of
            // being emptied.
            if (!isExist) {
                // 更新它们的文件夹以及内部的书籍的user_id
                ShelfDatabase.getInstance().updateBooksUserIdByFolder(outTemp.getId(),
                        Long.parseLong(userId));
                ShelfDatabase.getInstance().updateFolderUserId(outTemp.getId(),
                        Long.parseLong(userId));
            }
        }
        // 更新书架第一层书籍的user_id
        ShelfDatabase.getInstance().updateBooksUserIdInFolder(0, Long.parseLong(userId), "-1");
        // Deletion runs after every move, so each queued guest folder has already been emptied.
        CloudBookManager bookManager = new CloudBookManager(context);
        bookManager.deleteFolders(refreshList);
    }

    /*
     * 云端查询我的所有书籍请求来更新书目的visibility
     */
    public static synchronized void loginAndSync(final Context context, final MessageBar messageBar,
                                                 final String userId, final String userName, String from) {
        // The last sync time is read with account.level before onSuccess switches accounts, so it
        // belongs to whoever was current when this was called.
        final CloudBookManager bookManager = new CloudBookManager(context);
        final CloudAccount account = new CloudAccount(context);
        final com.pelvetor.cloud.account.CloudSync accountSync = new com.pelvetor.cloud.account.CloudSync(
                context);

        bookManager.queryBookReadStatus(userId, userName,
                CloudSettings.getLastSyncTime(context, account.level), from, new CloudCallback() {

                    @Override
                    public void onNoResult() {
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        // Order matters: the account is saved and made default, the session cache
                        // is cleared, and refreshSession runs, so account.level is the new user's
                        // id before any of the database work below reads it.
                        if (!account.isLoggedIn(userId)) {
                            account.saveAccount(userId, userName, "");
                        }
                        account.setDefaultAccount(userId);
                        UserSession.getInstance().clearCache();
                        account.refreshSession();

                        // Passes "-1" and the new level to updateLogUserId, handing guest logs to
                        // this user.
                        deleteFolderData(account.level);
                        DocinApplication.getInstance().mAllBookData.clear();
                        DocinApplication.getInstance().mTemporaryFolderData.clear();
                        // The application caches are replaced by fresh lists loaded for the new
                        // level; clearing them first empties the old list objects for anyone still
                        // holding them.
                        DocinApplication.getInstance().mTemporaryFolderData = ShelfDatabase
                                .getInstance().getFolders(account.level);
                        DocinApplication.getInstance().mAllBookData = ShelfDatabase
                                .getInstance().getShelfBooks("-2", account.level,
                                        "我的书房", false);

                        // 获取所有同步记录
                        ArrayList<NoteRecord> info = accountSync.getAllLogs();
                        // Each copy keeps only the note id and carries the new level as its tag;
                        // deleteLogs receives these copies, not the original records.
                        ArrayList<NoteRecord> info1 = new ArrayList<NoteRecord>();
                        if (info != null) {
                            Iterator<NoteRecord> iterator = info.iterator();
                            while (iterator.hasNext()) {
                                // 将游客身份下的记录改为当前用户
                                NoteRecord tempNoteRecord = iterator.next();
                                NoteRecord addNoteRecord = new NoteRecord();
                                addNoteRecord.setNoteId(tempNoteRecord.getNoteId());
                                addNoteRecord.setTag(account.level);
                                info1.add(addNoteRecord);
                            }
                            accountSync.deleteLogs(info1);
                        }

                        // Folders from the server response are merged under the new user's level.
                        CloudShelfSync.mergeCloudFolders(data, account.level);

                        // The sync switch is turned on only after a successful query; the error
                        // callbacks leave it unchanged.
                        CloudSettings.setCloudSyncOpen(true, context);

                    }

                    @Override
                    public void onServerError() {
                        // The message is shown only while a session is valid, and is posted to the
                        // UI thread because callbacks may run elsewhere.
                        if (account.refreshSession()) {
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    messageBar
                                            .show(context
                                                            .getResources()
                                                            .getString(
                                                                    R.string.err_msg_fail_server_error_forreg),
                                                    "Button", R.drawable.ic_messagebar_undo,
                                                    null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (account.refreshSession()) {
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    messageBar.show("网络不可用，请检查网络设置",
                                            "Button", R.drawable.ic_messagebar_undo, null);
                                }
                            });
                        }
                    }
                });
    }

    /*
     * 分页向云端查询文档，并更新到本地书架
     */
    public static synchronized void syncDocuments(final Context context, final MessageBar messageBar,
                                                  final String userId, final String userName) {

        final CloudBookManager bookManager = new CloudBookManager(context);
        final CloudAccount account = new CloudAccount(context);
        account.refreshSession();

        // Read once and reused for every page of this run, so all pages ask for changes since the
        // same point.
        String timestamp = DocinConfig.getCategoryTimestamp(context, "document", account.sessionToken);
        Logger.log("timestamp", "document request timestamp: "+timestamp);
        // Runs until a callback clears hasMorePages. Example with total 450: offset 0, 450 > 200
        // so pageIndex 2; offset 200, 450 > 400 so pageIndex 3; offset 400, 450 > 600 fails so
        // pageIndex resets to 1 and the loop ends.
        while (hasMorePages) {
            bookManager.queryBookDownloadStatus(userId, userName,
            		timestamp, (pageIndex - 1) * 200 + "",
                    new CloudCallback() {

                        @Override
                        public void onNoResult() {
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                }
                            });
                            // An empty result ends paging and clears the counters; the runnable
                            // posted above does nothing.
                            pageIndex = 1;
                            downloadCount = 0;
                            hasMorePages = false;
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                        	
                        	Logger.log("timestamp", "document response: "+data.toString());
                            JSONObject listroot = data
                                    .optJSONObject("listroot");
                            // The server's total count decides whether another page follows; total
                            // 200 with pageIndex 1 stops, since 200 > 200 is false.
                            int total = Integer.parseInt(listroot.optString("total"));
                            
                            if (total > pageIndex * 200) {
                                pageIndex++;
                                hasMorePages = true;
                            } else {
                                pageIndex = 1;
                                hasMorePages = false;
                            }
                            // Adds this page's imported count, so the timestamp decision below
                            // sees the sum over all pages.
                            downloadCount += CloudShelfSync
                                    .syncCloudBooks(data, account.level);
                            // After this, mAllFolderData holds its own copy of the temporary
                            // folders, so a later clear of either leaves the other intact.
                            if(DocinApplication.getInstance().mTemporaryFolderData.size() !=0){
                            // Copied only when there are temporary folders; with none,
                            // mAllFolderData keeps its current contents.
                            ArrayList<PageState> folders = new ArrayList<>(DocinApplication
                                    .getInstance().mTemporaryFolderData);
                            DocinApplication.getInstance().mAllFolderData.clear();
                            DocinApplication.getInstance().mAllFolderData = folders;
                            }

                            Logger.log("realDownloadCount : "
                                    + downloadCount + ", " + total);
                            // The new timestamp is saved only after the last page and only if some
                            // books were imported; otherwise the next run repeats the old
                            // timestamp. A missing "synctime" stores an empty string.
                            if (!hasMorePages && downloadCount > 0) {
                                downloadCount = 0;
                                String timestamp = "";
                                if (!TextUtils.isEmpty(listroot.optString("synctime"))) {
                                	timestamp = listroot.optString("synctime");
                                	Logger.log("timestamp", "document response timestamp: "+timestamp);
                                }
                                DocinConfig.saveCategoryTimestamp(DocinApplication.getInstance().getApplicationContext(), 
                                		"document", timestamp, account.sessionToken);
                            }
                        }

                        @Override
                        public void onServerError() {
                            if (account.refreshSession()) {
                                ((Activity) context).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        messageBar
                                                .show(context
                                                                .getResources()
                                                                .getString(
                                                                        R.string.err_msg_fail_server_error_forreg),
                                                        "Button",
                                                        R.drawable.ic_messagebar_undo,
                                                        null);
                                    }
                                });
                            }
                            // A server error ends paging and clears the counters, so the next run
                            // starts again from page 1.
                            pageIndex = 1;
                            downloadCount = 0;
                            hasMorePages = false;
                        }

                        @Override
                        public void onNetworkError() {
                            if (account.refreshSession()) {
                                ((Activity) context).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        messageBar.show("网络不可用，请检查网络设置",
                                                "Button", R.drawable.ic_messagebar_undo, null);
                                    }
                                });
                            }
                            // The same reset as for server errors, so a failed run never leaves a
                            // half-advanced page index behind.
                            pageIndex = 1;
                            downloadCount = 0;
                            hasMorePages = false;
                        }
                    });
        }
    }

    /**
     * Passes "-1" and the given level to updateLogUserId; no folder rows are changed by this call
     * itself.
     */
    public static void deleteFolderData(String level) {
        ShelfDatabase.getInstance().updateLogUserId("-1", level);
    }

    /**
     * 同步所有书籍
     */
    public static synchronized void syncBooks(final Context context, MessageBar messageBar,
                                              String userId, String userName) {
        final CloudAccount account = new CloudAccount(context);
        account.refreshSession();
        // The category key is "syncbooks1"; the same key is used to read the timestamp here and to
        // save it in onFinish.
        final String syncType = "syncbooks" + "1";
        String timestamp = DocinConfig.getCategoryTimestamp(context, syncType, account.sessionToken);
        Logger.log("timestamp","original requeset timestamp: "+timestamp);
        final SyncBooksRequest request = new SyncBooksRequest();
        request.setType("1");
        request.setTimestamp(timestamp);
        request.setListner(new BaseNetRequest.Listener() {
            @Override
            public void onFinish() {
                // The book list is imported before the timestamp is saved; a response without
                // "timestamp" stores an empty string.
                JSONObject data = request.getResponseBody();
                Logger.log("timestamp","original response: "+data.toString());
                CloudShelfSync.importBookList(true, syncType, data, account);
                String timestamp = "";
                if (!TextUtils.isEmpty(data.optString("timestamp"))){
                	timestamp = data.optString("timestamp");
                	Logger.log("timestamp","original response timestamp: "+timestamp);
                }
                DocinConfig.saveCategoryTimestamp(DocinApplication.getInstance().getApplicationContext(), 
                		syncType, timestamp, account.sessionToken);
            }

            @Override
            public void onLocalData() {

            }

            @Override
            public void onError(BaseNetRequest.ErrorType errorType) {

            }
        });
        // Starts the request with startSynchronized; onFinish is what imports the list and saves
        // the new timestamp.
        request.startSynchronized();
    }
}
