/*
 * Turns bookshelf edits (delete, move, star, add and order date) into server requests and into
 * entries in ShelfSyncManager's operation log. The comma-list helpers and applyRemoteOps write log
 * entries directly. The request methods first load the account with syncUserInfo and call the
 * server, then fall back to those helpers on failure outcomes so the change stays queued. When a
 * batch request finishes, the matching log entries are deleted through BookDao, and
 * uploadOperations also moves reading records to the account and re-queues star and folder state.
 * The codes "2", "3", "4" and "5" mean delete, move, add and star throughout.
 */
package app.cloud;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.account.ShelfSyncManager;
import app.account.SyncCallback;
import app.account.UserAccountManager;
import app.bookstore.api.ApiRequest;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.bookstore.api.SyncBooksRequest;
import app.dialog.LoginDialogManager;
import app.storage.BookDao;
import callback2.ResultCallback;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import reader.db.ReadRecordStore;
import util.AppContext;
import util.Logger2;

/**
 * Static helpers only; the state they touch lives in BookDao, ReadRecordStore and
 * DocinApplication's in-memory lists.
 */
public class ShelfSync {

    /**
     * Delegates to deleteBooks with the same arguments; removeFolderRemote uses it as its failure
     * path.
     */
    public static void removeBooks(final String bookIds, final String bookType, ShelfSyncManager shelfSyncManager, UserAccountManager userAccount) {
        deleteBooks(bookIds, bookType, shelfSyncManager, userAccount);
    }

    /**
     * Logs a DELETE entry for each id in the comma list bookIds, keyed by the id string. bookIds
     * and bookType are parallel, so "11,12" with "t1,t2" pairs 11 with t1 and 12 with t2. bookType
     * needs at least as many entries as bookIds, and userScore must parse as a long.
     */
    public static void deleteBooks(String bookIds, String bookType, ShelfSyncManager shelfSyncManager, UserAccountManager userAccount) {
        String bookIdsStrings[] = bookIds.split(",");
        String bookTypesStrings[] = bookType.split(",");
        if (bookIdsStrings != null && bookTypesStrings != null) {
            for (int i = 0; i < bookIdsStrings.length; i++) {
                shelfSyncManager.logOperationIfAbsent(CloudShelfApi.ShelfAction.DELETE, Long.valueOf(userAccount.userScore), bookIdsStrings[i], true, bookTypesStrings[i], "");
            }
        }
    }

    /**
     * Delegates to moveBooks with the arguments in the same order.
     */
    public static void moveEntries(final String bookType, final String bookIds, final String currentFolderIds, ShelfSyncManager shelfSyncManager, long userId, long currentFolderId) {
        moveBooks(bookType, bookIds, currentFolderIds, shelfSyncManager, userId, currentFolderId);
    }

    /**
     * Logs a MOVE entry per book, with the book's previous folder from currentFolderIds as the old
     * value and currentFolderId as the new one. For bookIds "12,15", currentFolderIds "0,4" and
     * currentFolderId 9, book 12 logs "0" to "9" and book 15 logs "4" to "9". Book ids must be
     * numeric for Long.parseLong, and all three lists must line up.
     */
    public static void moveBooks(String bookType, String bookIds, String currentFolderIds, ShelfSyncManager shelfSyncManager, long userId, long currentFolderId) {
        String[] bookIdsStrings = bookIds.split(",");
        String[] bookTypeStrings = bookType.split(",");
        String[] currentFiolerIdsStrings = currentFolderIds.split(",");

        if (bookIdsStrings != null && bookTypeStrings != null && currentFiolerIdsStrings != null) {
            for (int i = 0; i < bookIdsStrings.length; i++) {
                shelfSyncManager.updateOperationLog(
                        CloudShelfApi.ShelfAction.MOVE,
                        userId,
                        Long.parseLong(bookIdsStrings[i]),
                        true,
                        bookTypeStrings[i],
                        currentFiolerIdsStrings[i],
                        currentFolderId + "");
            }
        }
    }

    /**
     * Delegates to starBooks. runFolderOperation passes its location argument as bookIds and its
     * localIds as starValue.
     */
    public static void starEntries(final String bookType, final String bookIds, final String starValue, ShelfSyncManager shelfSyncManager, UserAccountManager userAccount) {
        starBooks(bookType, bookIds, starValue, shelfSyncManager, userAccount);
    }

    /**
     * Logs a STAR entry per book from its flag. "1" records a change from "0" to "1", and any
     * other value, "0" or "" included, records "1" to "0". bookType and starValue need at least as
     * many entries as bookIds, and userScore must parse as a long.
     */
    public static void starBooks(String bookType, String bookIds, String starValue, ShelfSyncManager shelfSyncManager, UserAccountManager userAccount) {
        String[] bookIdsStrings = bookIds.split(",");
        String[] bookTypeString = bookType.split(",");
        final String[] starValues = starValue.split(",");

        if (bookIdsStrings != null && bookTypeString != null && starValues != null) {
            for (int i = 0; i < bookIdsStrings.length; i++) {
                if ("1".equals(starValues[i])) {
                    shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.STAR, Long.parseLong(userAccount.userScore), Long.parseLong(bookIdsStrings[i]), true, bookTypeString[i], "0", "1");
                } else {
                    shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.STAR, Long.parseLong(userAccount.userScore), Long.parseLong(bookIdsStrings[i]), true, bookTypeString[i], "1", "0");
                }
            }
        }
    }

    /**
     * Logs a timed ORDERDATE entry for each document in requestBooks, using document_id as the key
     * and order_date as the time. The user id stays "-1" when no account loads; it still parses,
     * so the entries are kept under -1. A missing order_date gives 0 through optLong.
     */
    public static void syncOrderDates(JSONArray requestBooks, ShelfSyncManager shelfSyncManager, UserAccountManager userAccount) {
        String userId = "-1";
        if (userAccount.syncUserInfo()) {
            userId = userAccount.userScore;
        }

        for (int i = 0; i < requestBooks.length(); i++) {
            JSONObject json;
            json = requestBooks.optJSONObject(i);
            String bookId;
            bookId = json.optString("document_id");
            long orderDate =json.optLong("order_date");
            shelfSyncManager.logOperationIfAbsentTimed(CloudShelfApi.ShelfAction.ORDERDATE,  Long.valueOf(userId), bookId, orderDate, true, "", "");
        }
    }

    /**
     * Queues the change named by syncType for every object in requestBooks, reading book_id and
     * book_type from each. A syncType other than "2", "3", "4" or "5" logs nothing. The user id is
     * "-1" without an account. uploadOperations, submitOperations and their onError paths all land
     * here, so this is the single place that turns a failed batch into log entries.
     */
    public static void applyRemoteOps(String syncType, JSONArray requestBooks, ShelfSyncManager shelfSyncManager, UserAccountManager userAccount) {
        JSONArray syncBooks = requestBooks;
        JSONObject json;
        String userId = "-1";
        if(userAccount.syncUserInfo()) {
            userId = userAccount.userScore;
        }
        if ("2".equals(syncType)) {
            for (int i = 0; i < syncBooks.length(); i++) {
                json = syncBooks.optJSONObject(i);
                String bookId;
                bookId = json.optString("book_id");
                String bookType = json.optString("book_type");
                // Delete entries are keyed by the server book id string, not by a local id.
                shelfSyncManager.logOperationIfAbsent(CloudShelfApi.ShelfAction.DELETE, Long.valueOf(userId), bookId, true, bookType, "");
            }
        } else if ("5".equals(syncType)) {
            for (int i = 0; i < syncBooks.length(); i++) {
                json = syncBooks.optJSONObject(i);
                String bookId;
                bookId = json.optString("book_id");
                String bookType = json.optString("book_type");
                // The server document id is mapped to the local book id, because STAR entries are
                // keyed by local id.
                long localBookId = BookDao.getInstance().getBookIdByDocumentId(bookId);
                // optInt gives 0 for a missing isStar, so such books log an unstar. The int is
                // turned into a string so it can be compared with "1".
                if ("1".equals(json.optInt("isStar") + "")) {
                    shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.STAR, Long.parseLong(userId), localBookId, true, bookType, "0", "1");
                } else {
                    shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.STAR, Long.parseLong(userId), localBookId, true, bookType, "1", "0");
                }
            }
        } else if ("3".equals(syncType)) {
            for (int i = 0; i < syncBooks.length(); i++) {
                json = syncBooks.optJSONObject(i);
                String bookId;
                bookId = json.optString("book_id");
                String bookType = json.optString("book_type");
                long localBookId = BookDao.getInstance().getBookIdByDocumentId(bookId);
                String folderId;
                folderId = json.optString("folder_id");
                // folder_id holds a web id, which is mapped to the local folder id string; that
                // string must parse as an int for getFolderUserId. The entry is logged under that
                // folder's owner, with the local folder id as both the old and the new value.
                String wofId = BookDao.getInstance().getFolderIdByWebId(folderId);
                long itemIdId = BookDao.getInstance().getFolderUserId(Integer.parseInt(wofId));
                shelfSyncManager.updateOperationLog(CloudShelfApi.ShelfAction.MOVE, itemIdId, localBookId, true, bookType, wofId, wofId);
            }
        } else if ("4".equals(syncType)) { // 记录添加操作及其时间戳
            for (int i = 0; i < syncBooks.length(); i++) {
                json = syncBooks.optJSONObject(i);
                String bookId;
                bookId = json.optString("book_id");
                String bookType = json.optString("book_type");
                long orderDate =json.optLong("order_date");
                // order_date supplies the entry's time, and a missing value gives 0.
                shelfSyncManager.logOperationIfAbsentTimed(CloudShelfApi.ShelfAction.ADD,  Long.valueOf(userId), bookId, orderDate, true, bookType, "");
            }
        }
    }

    /**
     * Sends the books for syncType to the server, using the last Activity as context. Without a
     * loaded account the change is only queued through applyRemoteOps, and a request error queues
     * it the same way. On finish it clears the queued entries and carries the local reading and
     * shelf state over to the account.
     */
    public static void uploadOperations(String syncType, final JSONArray requestBooks) {

        final Activity activity = DocinApplication.getInstance().getLastActivity();
        final ShelfSyncManager shelfSyncManager = new ShelfSyncManager(activity);
        final UserAccountManager userAccount = new UserAccountManager(activity);
        if(!userAccount.syncUserInfo()) {
            applyRemoteOps(syncType, requestBooks, shelfSyncManager, userAccount);
            return;
        }

        SyncBooksRequest syncBooksRequest = new SyncBooksRequest();
        syncBooksRequest.setSyncType(syncType);
        syncBooksRequest.setBooks(requestBooks);
        syncBooksRequest.setListener(new ApiRequest.RequestListener() {
            @Override
            public void onError(ApiRequest.ErrorCode2 errCode) {
                Logger2.log("addlog", "onError");
                applyRemoteOps(syncType, requestBooks, shelfSyncManager, userAccount);
            }

            @Override
            public void onFinish() {
                Logger2.log("addlog", "onFinish");
                // The account is read again at finish time, and "-1" is used when none loads.
                String userId = "-1";
                if(userAccount.syncUserInfo()) {
                    userId = userAccount.userScore;
                }
                // Maps syncType to the log action whose entries are cleared. Unknown codes stay on
                // ADD, so "4" and any unknown type clear ADD entries, while "3" clears MOVE
                // entries.
                String action = CloudShelfApi.ShelfAction.ADD.action;
                if ("2".equals(syncType)) {
                    action = CloudShelfApi.ShelfAction.DELETE.action;
                } else if ("5".equals(syncType)) {
                    action = CloudShelfApi.ShelfAction.STAR.action;
                } else if ("3".equals(syncType)) {
                    action = CloudShelfApi.ShelfAction.MOVE.action;
                } else if("4".equals(syncType)) {
                    action = CloudShelfApi.ShelfAction.ADD.action;
                }

                for (int i = 0; i < requestBooks.length(); i++) {
                    JSONObject object = (JSONObject) requestBooks.opt(i);
                    String bookId = object.optString("book_id");
                    String bookType = object.optString("book_type");

                    // The queued entries for this book and action are removed because the request
                    // finished, so they are not sent again.
                    BookDao.getInstance().deleteLogsByUserFileType(userId, bookId, action);

                    // The reading position and bookmarks of the local copy are reassigned to the
                    // current account's userScore.
                    long localBookId = BookDao.getInstance().getBookIdByDocumentAndUserId(bookId, userAccount.userScore);
                    ReadRecordStore.getInstance().updateReadLocationAccount(localBookId, userAccount.userScore);
                    ReadRecordStore.getInstance().updateBookmarkAccount(localBookId, userAccount.userScore);

                    // Scans the in-memory shelf for books whose dir name equals the server book
                    // id. A starred book gets a new STAR entry through applyRemoteOps("5"). A book
                    // whose folder id is neither -2 nor 0 gets a MOVE entry through
                    // applyRemoteOps("3"). This way star and folder state are queued again after
                    // the upload.
                    for (BookMetaInfo data : DocinApplication.getInstance().mAllBookData) {
                        if (TextUtils.equals(data.getDirName(), bookId)) {
                            if ("1".equals(data.getBookStar())) {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("book_type", bookType);
                                    jsonObject.put("book_id", bookId);
                                    // getBookStar is "1" at this point, so isStar is 1 and
                                    // applyRemoteOps logs a change from "0" to "1".
                                    jsonObject.put("isStar", Integer.parseInt(data.getBookStar()));
                                    jsonArray.put(jsonObject);
                                    applyRemoteOps("5", jsonArray, shelfSyncManager, userAccount);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if ((data.getBookFolderId() != -2) && (data.getBookFolderId() != 0)) {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("book_type", bookType);
                                    jsonObject.put("book_id", bookId);
                                    // The local folder id is turned back into its web id, because
                                    // the move branch of applyRemoteOps reads folder_id as a web
                                    // id and maps it to the local id again.
                                    jsonObject.put("folder_id", BookDao.getInstance().getFolderWebId(data.getBookFolderId()));
                                    jsonArray.put(jsonObject);
                                    applyRemoteOps("3", jsonArray, shelfSyncManager, userAccount);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });

        // The listener is set before execute2, so every outcome of the request reaches it.
        syncBooksRequest.execute2();
    }

    /**
     * Calls starRemote with folderWebId and localIds, and returns without sending or logging when
     * no account loads. Every outcome except success, onInvoiceReady included, queues STAR entries
     * through starEntries, using location as the book id list and localIds as the star flags.
     */
    public static void runFolderOperation(Context context, String folderWebId, final String localIds, final String bookType, final String location) {
        final ShelfSyncManager shelfSyncManager = new ShelfSyncManager(context);
        final UserAccountManager userAccount = new UserAccountManager(context);
        if (!userAccount.syncUserInfo()) {
            return;
        }
        shelfSyncManager.starRemote(userAccount.userName, userAccount.userNickname, folderWebId, localIds, new SyncCallback.ResultCallback() {
            @Override
            public void onError() {
                starEntries(bookType, location, localIds, shelfSyncManager, userAccount);
            }

            @Override
            public void onNotFound() {
                starEntries(bookType, location, localIds, shelfSyncManager, userAccount);
            }

            @Override
            public void onServerBusy() {
                starEntries(bookType, location, localIds, shelfSyncManager, userAccount);
            }

            @Override
            public void onInvoiceReady(String invoiceId) {
                starEntries(bookType, location, localIds, shelfSyncManager, userAccount);
            }

            @Override
            public void onQuotaExceeded() {
                starEntries(bookType, location, localIds, shelfSyncManager, userAccount);
            }

            @Override
            public void onLoginRequired() {
                starEntries(bookType, location, localIds, shelfSyncManager, userAccount);
                LoginDialogManager.getInstance().showLoginDialog();
            }

            @Override
            public void onSuccess(JSONObject jsondata) {

            }
        });
    }

    /**
     * Follows the same request flow as uploadOperations but with the caller's context. On finish
     * it only clears the queued entries for each book_id under the action that matches ops, so
     * reading records and star or folder state are left as they are.
     */
    public static void submitOperations(Context context, String ops, final JSONArray jsonArray) {

        final ShelfSyncManager shelfSyncManager = new ShelfSyncManager(context);
        final UserAccountManager userAccount = new UserAccountManager(context);
        if (!userAccount.syncUserInfo()) {
            applyRemoteOps(ops, jsonArray, shelfSyncManager, userAccount);
            return;
        }
        SyncBooksRequest syncBooksRequest = new SyncBooksRequest();
        syncBooksRequest.setSyncType(ops);
        syncBooksRequest.setBooks(jsonArray);
        syncBooksRequest.setListener(new ApiRequest.RequestListener() {
            @Override
            public void onError(ApiRequest.ErrorCode2 errCode) {
                applyRemoteOps(ops, jsonArray, shelfSyncManager, userAccount);
            }

            @Override
            public void onFinish() {
                String userId = "-1";
                if(userAccount.syncUserInfo()) {
                    userId = userAccount.userScore;
                }
                String action = CloudShelfApi.ShelfAction.ADD.action;
                if ("2".equals(ops)) {
                    action = CloudShelfApi.ShelfAction.DELETE.action;
                } else if ("5".equals(ops)) {
                    action = CloudShelfApi.ShelfAction.STAR.action;
                } else if ("3".equals(ops)) {
                    action = CloudShelfApi.ShelfAction.MOVE.action;
                } else if("4".equals(ops)) {
                    action = CloudShelfApi.ShelfAction.ADD.action;
                }

                // Each element is cast to JSONObject, and its book_id selects the entries to
                // delete for this user and action.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = (JSONObject) jsonArray.opt(i);
                    String b_id = object.optString("book_id");

                    BookDao.getInstance().deleteLogsByUserFileType(userId, b_id, action);

                }
            }
        });

        syncBooksRequest.execute2();
    }

    /**
     * Moves books into a folder on the server. Any outcome other than success queues MOVE entries
     * through moveEntries, using location as the book id list, currentFolderIds as the previous
     * folders and currentFolderId as the target. The owner id of currentFolderId is read first so
     * the callbacks can capture it.
     */
    public static void moveFolder(Context context, final String localBookIds, final String bookType, final String location, final String currentFolderIds, String currentFolderLocalId, final long currentFolderId) {

        long userId = BookDao.getInstance().getFolderUserId(currentFolderId);
        final ShelfSyncManager shelfSyncManager = new ShelfSyncManager(context);
        final UserAccountManager userAccount = new UserAccountManager(context);
        // The result of syncUserInfo is not checked. userScore must still parse as a long for
        // syncPendingChanges, and that parse happens outside the try.
        userAccount.syncUserInfo();
        shelfSyncManager.syncPendingChanges(userAccount.userName, userAccount.userNickname, Long.valueOf(userAccount.userScore));
        // The try covers parsing currentFolderLocalId and the remote call. A non-numeric
        // currentFolderLocalId is printed here, and nothing is sent or queued.
        try {
            shelfSyncManager.moveFolderRemote(userAccount.userName, userAccount.userNickname, Long.valueOf(currentFolderLocalId), localBookIds, new SyncCallback.ResultCallback() {
                @Override
                public void onError() {
                    moveEntries(bookType, location, currentFolderIds, shelfSyncManager, userId, currentFolderId);
                }

                @Override
                public void onNotFound() {
                    moveEntries(bookType, location, currentFolderIds, shelfSyncManager, userId, currentFolderId);
                }

                @Override
                public void onServerBusy() {
                    moveEntries(bookType, location, currentFolderIds, shelfSyncManager, userId, currentFolderId);
                }

                @Override
                public void onInvoiceReady(String invoiceId) {
                    moveEntries(bookType, location, currentFolderIds, shelfSyncManager, userId, currentFolderId);
                }

                @Override
                public void onQuotaExceeded() {
                    moveEntries(bookType, location, currentFolderIds, shelfSyncManager, userId, currentFolderId);
                }

                @Override
                public void onLoginRequired() {
                    moveEntries(bookType, location, currentFolderIds, shelfSyncManager, userId, currentFolderId);
                    LoginDialogManager.getInstance().showLoginDialog();
                }

                @Override
                public void onSuccess(JSONObject jsondata) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the books in location from the server, using the application context, and reports
     * the outcome through callback, which may be null. Without an account it reports "NoLogin" and
     * queues nothing. Each non-success outcome queues DELETE entries through removeBooks and then
     * reports its own error string, so callers can tell outcomes apart. Only onSuccess calls
     * callback.onSuccess.
     */
    public static void removeFolderRemote(final String location, final String type, final ResultCallback callback) {
        final ShelfSyncManager shelfSyncManager = new ShelfSyncManager(AppContext.get());
        final UserAccountManager userAccount = new UserAccountManager(AppContext.get());
        if (!userAccount.syncUserInfo()) {
            if (callback != null) {
                callback.onError("NoLogin");
            }
            return;
        }
        shelfSyncManager.syncPendingChanges(userAccount.userName, userAccount.userNickname, Long.valueOf(userAccount.userScore));
        // location and type are parallel comma lists of book ids and types, in the form
        // removeBooks expects on failure.
        shelfSyncManager.deleteRemote(userAccount.userName, userAccount.userNickname, location, "1", new SyncCallback.ResultCallback() {
            @Override
            public void onError() {
                removeBooks(location, type, shelfSyncManager, userAccount);
                if (callback != null) {
                    callback.onError("Error");
                }
            }

            @Override
            public void onNotFound() {
                removeBooks(location, type, shelfSyncManager, userAccount);
                if (callback != null) {
                    callback.onError("Fail");
                }
            }

            @Override
            public void onServerBusy() {
                removeBooks(location, type, shelfSyncManager, userAccount);
                if (callback != null) {
                    callback.onError("NotWhiteList");
                }
            }

            @Override
            public void onInvoiceReady(String invoiceId) {
                removeBooks(location, type, shelfSyncManager, userAccount);
                if (callback != null) {
                    callback.onError("FolderNameError");
                }
            }

            @Override
            public void onQuotaExceeded() {
                removeBooks(location, type, shelfSyncManager, userAccount);
                if (callback != null) {
                    callback.onError("SizeTooBig");
                }
            }

            @Override
            public void onLoginRequired() {
                removeBooks(location, type, shelfSyncManager, userAccount);
                // The login dialog opens before the error is reported to the callback.
                LoginDialogManager.getInstance().showLoginDialog();
                if (callback != null) {
                    callback.onError("UserNameError");
                }
            }

            @Override
            public void onSuccess(JSONObject jsondata) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Uploads order dates for the documents in jsonArray. Without an account, or when getOrderDate
     * reports an error, the dates are queued as ORDERDATE entries through syncOrderDates.
     */
    public static void fetchOrderDates(final JSONArray jsonArray) {
        final Activity activity = DocinApplication.getInstance().getLastActivity();
        final ShelfSyncManager shelfSyncManager = new ShelfSyncManager(activity);
        final UserAccountManager userAccount = new UserAccountManager(activity);
        if (!userAccount.syncUserInfo()) {
            syncOrderDates(jsonArray, shelfSyncManager, userAccount);
            return;
        }

        BookStoreApi.getInstance().getOrderDate(new Callback2.IntCallback() {
            @Override
            public void onError(String msg) {
                syncOrderDates(jsonArray, shelfSyncManager, userAccount);
            }

            // The int result itself is not read. For each document_id, its queued ORDERDATE
            // entries are deleted under the current user id, or under "-1" when no account loads.
            @Override
            public void onInt(int result) {
                String userIdStr = "-1";
                if(userAccount.syncUserInfo()) {
                    userIdStr = userAccount.userScore;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    String b_id = object.optString("document_id");
                    BookDao.getInstance().deleteLogsByUserFileType(userIdStr, b_id, CloudShelfApi.ShelfAction.ORDERDATE.action);
                }
            }
        }, jsonArray);
    }
}
