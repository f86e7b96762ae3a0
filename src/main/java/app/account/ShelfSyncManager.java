/*
 * Records shelf changes (collect, add, delete, move, star, rename, sort, folder creation, order
 * date) as log rows through BookDao and later replays them to the server for one account. Local
 * edits enter through logOperation, logOperationLocal and the IfAbsent and update variants, which
 * first look up an existing row so they do not add a second one. syncPendingChanges reads the rows
 * back by action and user and turns their fields into comma-joined id lists or JSON arrays. It
 * sends them either through ShelfSync or through getOperations().shelfOperation. Replies pass
 * through handleRetcode into a SyncCallback.ResultCallback, and the sync methods delete a sent row
 * from its success handler (for rename and folder creation also on retcode 5), so a row whose
 * request fails stays for the next run.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2.CollectErrorCallback;
import app.cloud.CloudShelfApi.ResponseCallback;
import app.cloud.CloudShelfApi.ShelfAction;
import app.cloud.ShelfOperationBase;
import app.cloud.ShelfSync;
import app.model2.CollectionDocument;
import app.notify.BookEntity;
import app.storage.BookDao;
import callbacks.IdListCallback;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import reader.db.ReadRecordStore;
import util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地书架操作日志与服务器同步
 */

public class ShelfSyncManager extends ShelfOperationBase {

    public ShelfSyncManager(Context context) {
        super(context);
    }

    /**
     * Always builds and inserts a new row, even when a matching one exists; callers that must
     * avoid duplicates go through logOperationIfAbsentTimed. specs[0] and specs[1] are optional
     * and become empty strings when absent. id is stored as the row's last-sync time, which
     * syncCollectBooks, uploadAddLogs and uploadOrderDateLogs later read back as an order date.
     */
    public void logOperation(ShelfAction action, long folderId, String resultInvoiceId, long id, boolean category,
                             String displayName, String... specs) {
        BookEntity entity = new BookEntity();
        // The current epoch milliseconds, as a decimal string, timestamp the row.
        String dateUob = System.currentTimeMillis() + "";
        entity.update(String.valueOf(resultInvoiceId), action.action, category + "",
                specs.length > 0 ? specs[0] : "", specs.length > 1 ? specs[1] : "",
                dateUob, String.valueOf(folderId), displayName);
        entity.setLastSyncTime(id);
        BookDao.getInstance().insertLog((entity));
    }

    /**
     * Inserts only when getLogRecord finds no row for the same action, document, book flag and web
     * folder, so repeated calls leave a single row; unlike logOperationIfAbsentTimed it sets no
     * last-sync time.
     */
    public void logOperationIfAbsent(ShelfAction action, long webFolderId, String docId,
                                     boolean isBook, String displayName, String... specs) {
        BookEntity existed = findLog(action, docId, isBook + "", webFolderId);
        if (existed == null) {
            logOperationLocal(action, webFolderId, docId, isBook, displayName, specs);
        }
    }

    /**
     * Merges a new change into an existing row instead of adding a second one. With no row, a
     * fresh one is inserted. With a row, specs[0] must equal the stored language or nothing
     * happens; then an equal specs[1] deletes the row and a different one is written through
     * updateLocalLog. Example: if the stored language is "0" and the description "1", a call with
     * specs "0","1" removes the row. At least two specs are needed whenever a row may exist.
     */
    public void updateOperationLog(ShelfAction action, long folderId, long id, boolean isBook,
                                   String title, String... specs) {
        BookEntity existedLog = findLog(action, id + "", isBook + "", folderId);
        if (existedLog == null) {
            logOperationLocal(action, folderId, id + "", isBook, title, specs);
        } else {

            String description = existedLog.getDescription();
            String language = existedLog.getLanguage();
            if (specs[0].equals(language)) {
                if (specs[1].equals(description)) {//操作状态相等,删除此记录
                    removeEntry(existedLog.getBookId());
                } else { //操作状态不一样，更新此记录
                    // The stored description is passed as the key and specs[1] as the value, with
                    // a fresh timestamp.
                    updateLocalLog(existedLog.getBookId(), description, specs[1]);
                }
            }
        }
    }

    /**
     * The current time in milliseconds is stored with the change, as in the insert paths.
     */
    public void updateLocalLog(long bookId, String key, String value) {

        BookDao.getInstance().updateLog(bookId, key, value, System.currentTimeMillis() + "");
    }

    /**
     * Same lookup as logOperationIfAbsent, but inserts through logOperation so id is kept as the
     * last-sync time; syncCollectedBooks uses it to re-record documents the server failed to
     * collect.
     */
    public void logOperationIfAbsentTimed(ShelfAction action, long webFolderId, String docId,
                                          long id, boolean isBook, String displayName, String... specs) {
        BookEntity existedLog = findLog(action, docId, isBook + "", webFolderId);
        if (existedLog == null) {
            logOperation(action, webFolderId, docId, id, isBook, displayName, specs);
        }
    }

    /**
     * Returns null when no row matches; every existence check in this class depends on that.
     */
    public BookEntity findLog(ShelfAction action, String bookId, String isBook, long webFolderId) {
        return BookDao.getInstance().getLogRecord(action.action, String.valueOf(bookId), isBook, webFolderId);
    }

    public void saveLogs(ArrayList<BookEntity> failLogs) {
        BookDao.getInstance().updateLogUserIds(failLogs);
    }

    public void removeEntry(long id) {
        BookDao.getInstance().deleteLog(id);
    }

    public long getLogValue(ShelfAction action, long id) {
        return BookDao.getInstance().getLogId(action.action, id);
    }

    /**
     * Rows of one action for one user; every sync and upload method starts from this query.
     */
    public ArrayList<BookEntity> getLogs(ShelfAction action, long id) {
        return BookDao.getInstance().getLogs(action.action, id);
    }

    public ArrayList<BookEntity> getAllLogs() {
        ArrayList<BookEntity> list = BookDao.getInstance().getLogsOfUnsyncedUser();
        return list;
    }

    /**
     * Sends every COLLECT row of the user in one collect request. Titles are joined with commas,
     * the trailing comma is cut and the string split again, so titles "a","b" give "a,b" and then
     * {"a","b"}. ids gathers the row ids that removedIdListener deletes after success, and data
     * maps each title to its last-sync time for uploadOrderDates; a repeated title keeps only the
     * last row's time.
     */
    public void syncCollectBooks(final long userId, final PreViewActivity.SyncCallback callback) {
        ArrayList<BookEntity> logs = getLogs(ShelfAction.COLLECT, userId);
        String str = "";
        /*1.收藏文件*/
        ArrayList<Long> ids = new ArrayList<Long>();
        final HashMap<String, Long> data = new HashMap<String, Long>();
        for (BookEntity entity : logs) {
            str += entity.getTitle() + ",";
            ids.add(entity.getBookId());
            data.put(entity.getTitle(), entity.getLastSyncTime());
        }

        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }

        // With no rows the string stays empty and no request is made.
        if (str.length() > 0) {
            syncCollectedBooks(ids, removedIdListener, data, callback, str.split(","));
        }
    }

    /**
     * Same as syncCollectBooks but with no caller callback; syncPendingChanges uses it, so only
     * the listener reacts to success.
     */
    public void syncCollectLogs(long userId) {
        ArrayList<BookEntity> logs = getLogs(ShelfAction.COLLECT, userId);
        String str = "";
        /*1.收藏文件*/
        ArrayList<Long> ids = new ArrayList<Long>();
        final HashMap<String, Long> data = new HashMap<String, Long>();
        for (BookEntity entity : logs) {
            str += entity.getTitle() + ",";
            ids.add(entity.getBookId());
            data.put(entity.getTitle(), entity.getLastSyncTime());
        }

        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }

        if (str.length() > 0) {
            syncCollectedBooks(ids, removedIdListener, data, null,
                    str.split(","));
        }
    }

    /**
     * Shared listener given to syncCollectedBooks; it deletes each log row whose id it receives. A
     * null or empty list does nothing.
     */
    public IdListCallback removedIdListener = new IdListCallback() {

        @Override
        public void onIdsReceived(ArrayList<Long> logIds) {
            if (logIds != null && !logIds.isEmpty()) {
                for (Long id : logIds) {
                    removeEntry(id);
                }

            }
        }
    };

    /**
     * Asks BookStoreApi to collect docIds and handles three outcomes. A general error only
     * notifies callback. Per-document failures are re-logged as COLLECT rows, if absent, under the
     * account read by UserAccountManager, so they are retried. On finish the order dates in data
     * are uploaded first, then each returned document updates the book row, the in-memory shelf
     * list, read records and bookmarks, and star and folder state is re-logged; only after that do
     * callback and listener run, and the listener deletes the sent rows.
     */
    public void syncCollectedBooks(final ArrayList<Long> logIds,
                                   final IdListCallback listener, final HashMap<String, Long> data,
                                   final PreViewActivity.SyncCallback callback, String... docIds) {
        BookStoreApi.getInstance().collectDocuments(new CollectErrorCallback() {
            @Override
            public void onError(String msg) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onCollectError(String... failedDocuments) {
                if (failedDocuments != null) {
                    // syncUserInfo must succeed before userScore is read; when it fails nothing is
                    // re-logged.
                    UserAccountManager am = new UserAccountManager(DocinApplication.getInstance().getLastActivity());
                    if (am.syncUserInfo()) {
                        // Each failed id becomes a COLLECT row whose folder value is userScore and
                        // whose last-sync time is the one data held for that id.
                        for (String documentId : failedDocuments) {
                            // 失败的不删除
                            logOperationIfAbsentTimed(ShelfAction.COLLECT, Long.valueOf(am.userScore), documentId,
                                    data.get(documentId), true, "");
                        }
                    }
                }
            }

            @Override
            public void onFinish(ArrayList<CollectionDocument> docs, String invoiceId) {
                // 成功即保存
                uploadOrderDates(data);

                // Order dates were already sent above, even if the account check below fails and
                // no row is updated.
                UserAccountManager am = new UserAccountManager(DocinApplication.getInstance().getLastActivity());
                if (am.syncUserInfo()) {
                    for (CollectionDocument doc : docs) {
                        // Stores the returned invoice id for this document under the account
                        // through updateBookToType2.
                        BookDao.getInstance().updateBookToType2(doc.document_id, doc.invoiceid, am.userScore);
                        // Linear scan of the whole in-memory shelf; a book matches when its dir
                        // name equals the document id, and every match is updated.
                        for (BookMetaInfo m : DocinApplication.getInstance().mAllBookData) {
                            if (TextUtils.equals(m.getDirName(), doc.document_id)) {
                                m.setInvoiceId(doc.invoiceid);
                                m.setCloudFlag("2");
                                // Size is only filled in when the local value is zero or negative;
                                // doc.filesize must parse as an int or NumberFormatException
                                // leaves this callback.
                                if (m.getFileSize() <= 0) {
                                    long size = Integer.parseInt(doc.filesize);
                                    m.setFileSize(size);
                                    BookDao.getInstance().updateSize(m.getBookId(), size);
                                }

                                //更新所有的阅读记录，书签记录数据
                                long id = BookDao.getInstance().getBookIdByDocumentAndUserId(doc.document_id, am.userScore);
                                // Moves read position and bookmarks of the book row found for this
                                // document and account over to the account.
                                ReadRecordStore.getInstance().updateReadLocationAccount(id, am.userScore);
                                ReadRecordStore.getInstance().updateBookmarkAccount(id, am.userScore);
                                // A starred book gets STAR specs "0","1" through
                                // updateOperationLog, which merges with or removes any existing
                                // STAR row rather than stacking rows.
                                if ("1".equals(m.getBookStar())) {
                                    updateOperationLog(ShelfAction.STAR, Long.parseLong(am.userScore), m.getBookId(), true,
                                            m.getBookName(), "0", "1");
                                }
                                // Folder ids -2 and 0 are skipped; any other folder is logged as a
                                // MOVE with the folder id as both specs.
                                if (m.getBookFolderId() != -2 && m.getBookFolderId() != 0) {
                                    updateOperationLog(ShelfAction.MOVE, Long.parseLong(am.userScore), m.getBookId(), true,
                                            m.getBookName(), m.getBookFolderId() + "", m.getBookFolderId() + "");
                                }
                            }
                        }

                    }

                    // Both run only when syncUserInfo succeeds, so a failed account check keeps
                    // the COLLECT rows for the next run.
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    if (listener != null) {
                        listener.onIdsReceived(logIds);
                    }
                }
            }
        }, docIds);
    }

    /**
     * Replays all pending work for one account in a fixed order: deletions first, then folder
     * creation, collection, adds, order dates, renames, sorts, moves and stars. The upload methods
     * only send and never delete rows, so the sync method called after each one still reads the
     * same DELETE, MOVE or STAR rows.
     */
    public void syncPendingChanges(String payload, String signature, long accountId) {
        uploadDeleteLogs(accountId);
        syncDeletes(payload, signature, accountId);
        syncCreateFolders(payload, signature, accountId);
        syncCollectLogs(accountId);
        uploadAddLogs(accountId);
        uploadOrderDateLogs(accountId);
        syncRenames(payload, signature, accountId);
        syncSorts(payload, signature, accountId);
        uploadMoveLogs(accountId);
        syncMoves(payload, signature, accountId);
        uploadStarLogs(accountId);
        syncStars(payload, signature, accountId);
    }

    /**
     * Uploads ADD rows for books only (category "true") whose edition is "13" or "14", as objects
     * with book_type, book_id from the title and order_date from the last-sync time, in one
     * ShelfSync.uploadOperations call. Example: edition "13", title "d7" and time 1000 give
     * {"book_type":"13","book_id":"d7","order_date":1000}. Rows are not deleted here.
     */
    public final void uploadAddLogs(long userId) {
        ArrayList<BookEntity> addLogs = getLogs(ShelfAction.ADD, userId);
        Logger2.debug("addlog", "addLogs大小: " + addLogs.size());
        JSONArray array = new JSONArray();
        for (BookEntity entity : addLogs) {
            if ("true".equals(entity.getCategory())) {
                Logger2.debug("addlog", "logEntity: " + entity.getEdition() + ", " + entity.getTitle());
                // 只上传类型为13、14的书籍
                String edition = entity.getEdition();
                if ("13".equals(edition) || "14".equals(edition)) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("book_type", edition);
                        obj.put("book_id", entity.getTitle());
                        obj.put("order_date", entity.getLastSyncTime());
                        array.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // An empty array sends nothing.
        if (array.length() > 0) {
            ShelfSync.uploadOperations("4", array);
        }
    }

    /**
     * Like uploadAddLogs for DELETE rows, but with only book_id and book_type and through
     * ShelfSync.submitOperations; syncDeletes afterwards sends and removes the same rows.
     */
    public final void uploadDeleteLogs(long userId) {
        ArrayList<BookEntity> deleteLogs = getLogs(ShelfAction.DELETE, userId);
        JSONArray array = new JSONArray();
        for (BookEntity entity : deleteLogs) {
            if ("true".equals(entity.getCategory())) {
                // 只上传类型为13、14的书籍
                String edition = entity.getEdition();
                if ("13".equals(edition) || "14".equals(edition)) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("book_id", entity.getTitle());
                        obj.put("book_type", edition);
                        array.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (array.length() > 0) {
            ShelfSync.submitOperations(getContext(), "2", array);
        }
    }

    /**
     * Like uploadDeleteLogs for STAR rows, but the title is a numeric local book id turned into a
     * document id, and the star value is the language field parsed as an int. Both parses throw
     * NumberFormatException for non-numeric text, which the JSONException catch does not cover.
     */
    public final void uploadStarLogs(long userId) {
        ArrayList<BookEntity> starLogs = getLogs(ShelfAction.STAR, userId);
        JSONArray array = new JSONArray();

        for (BookEntity entity : starLogs) {
            if ("true".equals(entity.getCategory())) {

                // 只上传类型为13、14的书籍
                String edition = entity.getEdition();
                if ("13".equals(edition) || "14".equals(edition)) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("book_id", BookDao.getInstance().getDocumentIdById(Integer.parseInt(entity.getTitle())));
                        obj.put("book_type", edition);
                        obj.put("isStar", Integer.parseInt(entity.getLanguage()));
                        array.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        if (array.length() > 0) {
            ShelfSync.submitOperations(getContext(), "5", array);
        }
    }

    /**
     * Sends all STAR logs in one request. A null or empty web id leaves that row in failLogs, so
     * it is kept for a later run. Both lists keep a trailing comma, e.g. "w1,w2," and "1,0,".
     */
    public final void syncStars(final String payload, final String signature, long userId) {
        // This list is later cut down to the rows actually sent, so the success handler removes
        // only those.
        final ArrayList<BookEntity> logs = getLogs(ShelfAction.STAR, userId);
        ArrayList<BookEntity> failLogs = new ArrayList<BookEntity>();
        String itemIds = "", folderIds = "";
        for (BookEntity entity : logs) {
            // Long.valueOf requires a numeric title; the lookup gives the book's web id or null.
            String id = BookDao.getInstance().getWebIdById(Long.valueOf(entity.getTitle()));
            if (id == null) {
                failLogs.add(entity);
                continue;
            }
            if (id.length() > 0) {
                itemIds += id + ",";
                // folderIds holds the star values in the same order as itemIds, so position n of
                // both lists belongs to one book.
                folderIds += entity.getLanguage() + ",";
            } else {
                failLogs.add(entity);

            }
        }
        // Drops the skipped rows so the success handler below deletes only what was sent.
        logs.removeAll(failLogs);

        if (itemIds.length() > 0) {
            // Only retcode 0 deletes rows; the adapter ignores every other outcome, so those rows
            // are retried on a later run.
            SyncCallback.ResultCallback callback = new SyncCallback.SyncCallbackAdapter() {
                @Override
                public void onSuccess(JSONObject respData) {
                    for (BookEntity entity : logs) {
                        removeEntry(entity.getBookId());
                    }
                }
            };

            starRemote(payload, signature, itemIds, folderIds, callback);
        }

    }


    /**
     * Sends one STAR request with params as the id list and value as the star list. A reply
     * without retcode reads as -1 and ends in onError.
     */
    public void starRemote(String name, String secret, String params, String value,
                           SyncCallback.ResultCallback callback) {

        getOperations().shelfOperation(ShelfAction.STAR, name, secret, params, value,
                new ResponseCallback() {

                    @Override
                    public void onResult(JSONObject response) {
                        int retcode = response.optInt("retcode", -1);
                        handleRetcode(retcode, callback, response);
                    }
                });

    }

    /**
     * Sends one MOVE request per row. Each row is stored under the key "webFolderId_rowId" with
     * the book's web id as value; e.g. folder web id "88" and row 5 give key "88_5". Rows whose
     * target folder has no web id get an empty prefix and are skipped below, so they stay for a
     * later run.
     */
    public final void syncMoves(final String payload, final String signature, long userId) {
        /*2.移动文件*/
        final ArrayList<BookEntity> logs = getLogs(ShelfAction.MOVE, userId);
        /* 按folderId分组 */
        final HashMap<String, String> idStrings = new HashMap<String, String>();
        for (BookEntity entity : logs) {

            // Here the language field holds the local folder id and the title the local book id;
            // both must be numeric for Long.valueOf.
            String folderId = BookDao.getInstance().getFolderWebId(Long.valueOf(entity.getLanguage()));
            String statusValue = BookDao.getInstance().getWebIdById(Long.valueOf(entity.getTitle()));

            if (folderId == null) {
                folderId = "";
                idStrings.put(folderId + "_" + entity.getBookId(), statusValue);
                continue;
            }

            if (idStrings.get(folderId) != null) {
                statusValue = idStrings.get(folderId) + "," + statusValue;
            }

            idStrings.put(folderId + "_" + entity.getBookId(), statusValue);
        }
        // Every key carries its row id after the underscore, which the success handler parses back
        // to delete that row.
        for (final String folderId : idStrings.keySet()) {
            final String key = folderId.split("_")[0]; // 文件夹ID
            if (key == null || key.equals("")) {
                continue;
            }

            SyncCallback.ResultCallback callback = new SyncCallback.SyncCallbackAdapter() {

                @Override
                public void onSuccess(JSONObject respData) {
                    // The row id is parsed with Integer.parseInt, so it must fit an int.
                    removeEntry(Integer.parseInt(folderId.split("_")[1]));
                }

            };
            // The folder part must parse as a long; the book web id is sent as params and the
            // folder as value.
            moveFolderRemote(payload, signature, Long.valueOf(key), idStrings.get(folderId), callback);
        }


    }

    /**
     * Splits DELETE rows into documents (category "true") and folders, joins each group's titles
     * with commas and drops the trailing comma, e.g. titles "d1","d2" become "d1,d2". Each
     * non-empty group goes in its own request, type "file" for documents and empty for folders,
     * and each success deletes only that group's rows.
     */
    public final void syncDeletes(final String payload, final String signature, long userId) {
        /*3.删除文件夹、文件*/
        ArrayList<BookEntity> logs = getLogs(ShelfAction.DELETE, userId);
        String docIds = "";
        String folderIds = "";
        final ArrayList<Long> docIdList = new ArrayList<Long>();
        final ArrayList<Long> folderIdList = new ArrayList<Long>();
        for (BookEntity entity : logs) {
            if ("true".equals(entity.getCategory())) {
                docIds += entity.getTitle() + ",";
                docIdList.add(entity.getBookId());
            } else {
                folderIds += entity.getTitle() + ",";
                folderIdList.add(entity.getBookId());
            }
        }
        if (docIds.endsWith(",")) {
            docIds = docIds.substring(0, docIds.length() - 1);
        }
        if (folderIds.endsWith(",")) {
            folderIds = folderIds.substring(0, folderIds.length() - 1);
        }
        if (docIds.length() > 0) {
            SyncCallback.ResultCallback callback = new SyncCallback.SyncCallbackAdapter() {

                @Override
                public void onSuccess(JSONObject respData) {
                    for (Long entity : docIdList) {
                        removeEntry(entity);
                    }
                }

            };

            deleteRemote(payload, signature, docIds, "file", callback);
        }
        if (folderIds.length() > 0) {
            SyncCallback.ResultCallback callback = new SyncCallback.SyncCallbackAdapter() {

                @Override
                public void onSuccess(JSONObject respData) {
                    for (Long entity : folderIdList) {
                        removeEntry(entity);
                    }
                }

            };

            deleteRemote(payload, signature, folderIds, "", callback);
        }

    }

    /**
     * Sends one request per log, with the title as the local folder id. A log whose folder has no
     * web id yet is kept for a later sync. Code 5 also counts as done and deletes the row.
     */
    public final void syncRenames(final String payload, final String signature, long userId) {
        /*4.重命名文件夹*/
        ArrayList<BookEntity> logs = getLogs(ShelfAction.RENAME, userId);
        // entity is final per loop pass, so every callback deletes its own row.
        for (final BookEntity entity : logs) {
            // Both the title and the folder web id must be numeric for the Long.valueOf calls.
            final String folderId = BookDao.getInstance().getFolderWebId(Long.valueOf(entity.getTitle()));
            if (folderId == null || folderId.equals("")) {
                continue;
            }
            SyncCallback.ResultCallback callback = new SyncCallback.SyncCallbackAdapter() {

                @Override
                public void onSuccess(JSONObject respData) {
                    removeEntry(entity.getBookId());
                }

                @Override
                public void onInvoiceReady(String invoiceId) {
                    removeEntry(entity.getBookId());
                }

            };
            // The language field carries the new folder name.
            renameRemote(payload, signature, Long.valueOf(folderId), entity.getLanguage(), callback);
        }

    }

    /**
     * Sends all SORT rows in one request and then all DOC_SORT rows in another. Unlike syncDeletes
     * the lists keep their trailing comma, e.g. folder web ids "f1,f2," with orders "1,2,".
     * Folders resolve through getFolderWebId and documents through getWebIdById; each success
     * deletes only its own batch.
     */
    public final void syncSorts(final String payload, final String signature, long userId) {
        /*5.文件夹排序*/
        final ArrayList<BookEntity> logs = getLogs(ShelfAction.SORT, userId);
        String folderIds = "", statuses = "";
        // 所有sort自动排列成以','分隔的字符串
        for (BookEntity entity : logs) {
            folderIds += BookDao.getInstance().getFolderWebId(Long.valueOf(entity.getTitle())) + ",";
            statuses += entity.getLanguage() + ",";
        }
        // Empty only when there are no rows, since each row adds at least a comma.
        if (folderIds.length() > 0) {

            SyncCallback.ResultCallback callback = new SyncCallback.SyncCallbackAdapter() {

                @Override
                public void onSuccess(JSONObject respData) {
                    for (BookEntity entity : logs) {
                        removeEntry(entity.getBookId());
                    }
                }

            };
            sortRemote(payload, signature, folderIds, statuses, callback);
        }

        /*6.文件排序*/
        final ArrayList<BookEntity> logs1 = getLogs(ShelfAction.DOC_SORT, userId);
        // Both buffers are reset before reuse for the document batch.
        folderIds = "";
        statuses = "";
        // 所有sort自动排列成以','分隔的字符串
        for (BookEntity entity : logs1) {
            folderIds += BookDao.getInstance().getWebIdById(Long.valueOf(entity.getTitle())) + ",";
            statuses += entity.getLanguage() + ",";
        }
        if (folderIds.length() > 0) {

            SyncCallback.ResultCallback callback = new SyncCallback.SyncCallbackAdapter() {

                @Override
                public void onSuccess(JSONObject respData) {
                    for (BookEntity entity : logs1) {
                        removeEntry(entity.getBookId());
                    }
                }

            };
            sortDocsRemote(payload, signature, folderIds, statuses, callback);
        }

    }

    /**
     * Sends one CREATE_FOLDER request per row, with the description as folder name and the
     * language field as the second value. On success the row is deleted and the local folder whose
     * id is the title gets the reply's invoiceid and orderid through
     * BookShelfService.updateBookPath; retcode 5 only deletes the row.
     */
    public final void syncCreateFolders(final String payload, final String signature, long userId) {
        /*7.创建文件夹*/
        final ArrayList<BookEntity> logs = getLogs(ShelfAction.CREATE_FOLDER, userId);
        for (final BookEntity entity : logs) {
            // A row for the folder named 系统推荐 is dropped locally and never sent.
            if ("系统推荐".equals(entity.getDescription())) {
                removeEntry(entity.getBookId());
                continue;
            }
            SyncCallback.ResultCallback callback = new SyncCallback.SyncCallbackAdapter() {

                @Override
                public void onSuccess(JSONObject respData) {
                    removeEntry(entity.getBookId());
                    // optString yields an empty string when a field is missing, so updateBookPath
                    // may receive empty ids.
                    String invoiceId = respData.optString("invoiceid");
                    String orderId = respData.optString("orderid");
                    BookShelfService service = new BookShelfService(getContext());
                    service.updateBookPath(Long.valueOf(entity.getTitle()), invoiceId, orderId);
                }

                @Override
                public void onInvoiceReady(String invoiceId) {
                    super.onInvoiceReady(invoiceId);
                    removeEntry(entity.getBookId());
                }

            };
            createFolderRemote(payload, signature, entity.getDescription(), entity.getLanguage(), callback);
        }

    }

    /**
     * 上传orderDate日志
     *
     * @param userId
     */
    public final void uploadOrderDateLogs(long userId) {
        // Sends every ORDERDATE row marked as a book, with the title as document_id and the
        // last-sync time as order_date, through ShelfSync.fetchOrderDates; unlike the add upload
        // there is no edition filter, and rows are kept.
        ArrayList<BookEntity> orderdateLogs = getLogs(ShelfAction.ORDERDATE,
                userId);
        Logger2.debug("orderdatelog", "orderdateLogs大小: " + orderdateLogs.size());
        JSONArray array = new JSONArray();
        for (BookEntity entity : orderdateLogs) {
            if ("true".equals(entity.getCategory())) {
                Logger2.debug("orderdatelog", "logEntity: " + entity.getEdition()
                        + ", document_id: " + entity.getTitle()
                        + ", order_date: " + entity.getLastSyncTime());
                JSONObject obj = new JSONObject();
                try {
                    obj.put("document_id", entity.getTitle());
                    obj.put("order_date", entity.getLastSyncTime());
                    array.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (array.length() > 0) {
            ShelfSync.fetchOrderDates(array);
        }

    }

    /**
     * Sends one object per map entry, so each document id appears once; every value must be
     * non-null since it is unboxed to long.
     */
    public final void uploadOrderDates(HashMap<String, Long> orderDates) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, Long> entry : orderDates.entrySet()) {
            String docId = entry.getKey();
            long aborder = entry.getValue();
            JSONObject obj = new JSONObject();
            try {
                obj.put("document_id", docId);
                obj.put("order_date", aborder);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (array.length() > 0) {
            ShelfSync.fetchOrderDates(array);
        }
    }

    /**
     * Sends one MOVE request with the book id list as params and the target folder as value; the
     * reply goes through handleRetcode.
     */
    public void moveFolderRemote(String payload, String signature, long destFolder, String pathIds,
                                 SyncCallback.ResultCallback callback) {


        getOperations().shelfOperation(ShelfAction.MOVE, payload, signature, pathIds, destFolder + "",
                new ResponseCallback() {

                    @Override
                    public void onResult(JSONObject response) {
                        int retcode = response.optInt("retcode", -1);
                        handleRetcode(retcode, callback, response);
                    }
                });

    }

    /**
     * type is "file" for documents and empty for folders, as chosen by syncDeletes.
     */
    public void deleteRemote(String payload, String signature, String pathIds,
                             String type, final SyncCallback.ResultCallback callback) {

        getOperations().shelfOperation(ShelfAction.DELETE, payload, signature, pathIds, type,
                new ResponseCallback() {

                    @Override
                    public void onResult(JSONObject response) {
                        int retcode = response.optInt("retcode", -1);
                        handleRetcode(retcode, callback, response);
                    }
                });

    }

    /**
     * Like uploadStarLogs for MOVE rows, but the folder comes from the description field parsed as
     * a long and mapped through getFolderWebId, while syncMoves reads the folder from the language
     * field. Rows stay for syncMoves, which runs right after in syncPendingChanges.
     */
    public final void uploadMoveLogs(long userId) {
        ArrayList<BookEntity> moveLogs = getLogs(ShelfAction.MOVE, userId);
        JSONArray array = new JSONArray();
        for (BookEntity entity : moveLogs) {
            if ("true".equals(entity.getCategory())) {

                // 只上传类型为13、14的书籍
                String edition = entity.getEdition();
                if ("13".equals(edition) || "14".equals(edition)) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("book_id", BookDao.getInstance().getDocumentIdById(Integer.parseInt(entity.getTitle())));
                        obj.put("book_type", edition);
                        obj.put("folder_id",
                                BookDao.getInstance().getFolderWebId(Long.parseLong(entity.getDescription())));
                        array.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        if (array.length() > 0) {
            ShelfSync.submitOperations(getContext(), "3", array);
        }
    }

    /**
     * The folder's web id is sent as params and the new title as value.
     */
    public void renameRemote(String payload, String signature, long folderId, String folderTitle,
                             SyncCallback.ResultCallback callback) {


        getOperations().shelfOperation(ShelfAction.RENAME, payload, signature, folderId + "", folderTitle,
                new ResponseCallback() {

                    @Override
                    public void onResult(JSONObject response) {
                        int retcode = response.optInt("retcode", -1);
                        handleRetcode(retcode, callback, response);
                    }

                });

    }

    /**
     * Both lists arrive as built by syncSorts, trailing comma included.
     */
    public void sortRemote(String payload, String signature, String folderIds,
                           String statuses, SyncCallback.ResultCallback callback) {


        getOperations().shelfOperation(ShelfAction.SORT, payload, signature, folderIds, statuses,
                new ResponseCallback() {

                    @Override
                    public void onResult(JSONObject response) {
                        int retcode = response.optInt("retcode", -1);
                        handleRetcode(retcode, callback, response);
                    }
                });


    }

    /**
     * Same as sortRemote but tagged DOC_SORT and carrying document web ids.
     */
    public void sortDocsRemote(String payload, String signature, String docIds,
                               String statuses, SyncCallback.ResultCallback callback) {


        getOperations().shelfOperation(ShelfAction.DOC_SORT, payload, signature, docIds, statuses,
                new ResponseCallback() {

                    @Override
                    public void onResult(JSONObject response) {
                        int retcode = response.optInt("retcode", -1);
                        handleRetcode(retcode, callback, response);
                    }
                });


    }

    /**
     * The folder title is sent as params and invoiceId, which syncCreateFolders takes from the
     * language field, as value.
     */
    public void createFolderRemote(String payload, String signature, String folderTitle,
                                   String invoiceId, SyncCallback.ResultCallback callback) {


        getOperations().shelfOperation(ShelfAction.CREATE_FOLDER, payload, signature, folderTitle, invoiceId,
                new ResponseCallback() {

                    @Override
                    public void onResult(JSONObject response) {
                        int retcode = response.optInt("retcode", -1);
                        handleRetcode(retcode, callback, response);
                    }
                });

    }

    /**
     * Maps the server retcode to one callback method: 0 success with the whole reply, 1 login, 2
     * busy, 3 not found, 4 quota, 5 invoice ready with the reply's invoiceid or an empty string,
     * and anything else, including a missing code read as -1, onError. callback must be non-null.
     */
    public final void handleRetcode(int retcode, SyncCallback.ResultCallback callback, JSONObject response) {
        switch (retcode) {
            case 0:
                callback.onSuccess(response);
                break;
            case 3:
                callback.onNotFound();
                break;
            case 5:
                callback.onInvoiceReady(response.optString("invoiceid", ""));
                break;
            case 4:
                callback.onQuotaExceeded();
                break;
            case 2:
                callback.onServerBusy();
                break;
            case 1:
                callback.onLoginRequired();
                break;
            default:
                callback.onError();
                break;
        }
    }

    /**
     * Same as logOperation but without setting the last-sync time; the IfAbsent and update paths
     * insert through it.
     */
    public void logOperationLocal(ShelfAction action, long folderId, String resultInvoiceId, boolean category,
                                  String displayName, String... specs) {
        //  添加增加logs
        BookEntity entity = new BookEntity();
        String dateUob = System.currentTimeMillis() + "";
        entity.update(String.valueOf(resultInvoiceId), action.action, category + "",
                specs.length > 0 ? specs[0] : "", specs.length > 1 ? specs[1] : "",
                dateUob, String.valueOf(folderId), displayName);
        BookDao.getInstance().insertLog((entity));
    }
}
