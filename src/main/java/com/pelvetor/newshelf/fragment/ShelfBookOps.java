/*
 * Wraps the shelf's folder and book-order operations: removing a folder entry, creating one,
 * renaming one, reordering a range of items, and moving books into a folder. Each operation first
 * changes local state through ShelfDatabase, CloudBookManager or the in-memory book list, then
 * pushes the change to the cloud. The push either goes straight to CloudFolderSync/CloudBookSync
 * or is queued as a CloudSync action log, depending on whether the folder is already synced and
 * whether CloudSettings allows sync. Most cloud work runs on a new background thread, so the
 * callers return before it finishes.
 */
package com.pelvetor.newshelf.fragment;

import android.content.Context;

import com.pelvetor.cloud.CloudActions.CloudAction;
import com.pelvetor.cloud.CloudBookSync;
import com.pelvetor.cloud.CloudFolderSync;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudBookManager;
import com.pelvetor.cloud.account.CloudSync;
import com.pelvetor.comtools.Logger;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfItemState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要针对删除文件夹、重命名文件夹、重排书籍顺序、移动书籍到文件夹、创建文件夹五个接口进行了封装。
 */
public class ShelfBookOps {

    /**
     * 删除文件夹
     *
     * @param context
     * @param item    要删除的文件夹
     */
    public static void updateFolderState(final Context context, final BookShelfItemState item) {
        // The synced flag is read on the caller's thread, before refreshBooks runs, so the
        // background thread acts on the folder's state as it was before the local change.
        final long folderId = item.getId();
        final boolean synced = ShelfDatabase.getInstance().isFolderSynced(folderId);

        CloudBookManager bookManager = new CloudBookManager(context);
        ArrayList<BookShelfItemState> items = new ArrayList<BookShelfItemState>();
        items.add(item);
        bookManager.refreshBooks(items);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (synced) {
                    CloudAccount account = new CloudAccount(context);
                    // Stays "-1" when the session cannot be refreshed, so deleteFolder then gets
                    // -1 from Long.valueOf.
                    String uid = "-1";

                    if (account.refreshSession()) {
                        uid = account.level;
                    }
                    // Only runs for folders already known to the server; an unsynced folder is
                    // handled by the local refresh alone.
                    CloudFolderSync.deleteFolder(context, item.getId(), Long.valueOf(uid), item.getFilePath());
                }
            }
        }).start();
    }

    /**
     * 创建文件夹
     *
     * @param context
     * @param folderName
     * @return 新文件夹的本地ID
     */
    public static long createFolder(Context context, String folderName) {
        // Runs entirely on the caller's thread, including the session refresh and the cloud create
        // call.
        final CloudAccount account = new CloudAccount(context);
        CloudBookManager bookManager = new CloudBookManager(context);

        String uid = "-1";
        if (account.refreshSession()) {
            uid = account.level;
        }

        // The new folder goes after the current highest order, e.g. max 4 gives the local row
        // order 5.
        int orderId = (int) ShelfDatabase.getInstance().getMaxFolderOrder();

        ArrayList<BookShelfItemState> folders = new ArrayList<BookShelfItemState>();
        BookShelfItemState folder = new BookShelfItemState();
        // Id -1 is passed because the real local id does not exist until the row is inserted.
        folder.fill(-1, folderName, orderId + 1, uid, "");
        folders.add(folder);
        bookManager.addBookData(folders);

        // The new row's id is read back by folder name after the insert and is both returned and
        // sent to the cloud.
        long fid = ShelfDatabase.getInstance().getFolderIdByName(folderName);
        CloudFolderSync.createFolder(context, fid, folderName, "" + orderId);
        return fid;
    }

    /**
     * 重命名文件夹
     *
     * @param context
     * @param folderId
     * @param name
     * @param remark
     */
    public static void updateFolder(final Context context, final long folderId, final String name, final String remark) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The local write happens before the synced check, so the check reads the folder's
                // existing sync state, which this write does not change.
                ShelfDatabase.getInstance().updateFolderName(folderId, remark);
                /** 如果文件夹已同步至服务端， 直接将修改结果同步至服务端， 即直接更新服务端数据 */
                if (ShelfDatabase.getInstance().isFolderSynced(folderId)) {
                    CloudFolderSync.renameFolder(context, folderId, name, remark);
                } else {
                    /** 如果文件夹未同步至服务端， 则直接更新本地添加文件夹Log */
                    CloudSync service = new CloudSync(context);
                    // An unsynced folder has a pending CREATE_FOLDER log instead; patching that
                    // entry makes the later upload carry the new values. An action id of 0 means
                    // there is no such log, and nothing is queued.
                    if (service.getActionId(CloudAction.CREATE_FOLDER, folderId) != 0L) {
                        service.updateLogState(service.getActionId(CloudAction.CREATE_FOLDER, folderId), name, remark);
                    }

                }
            }
        }).start();

    }

    /**
     * 重排书籍顺序
     *
     * @param context
     * @param fromId   移动元素的原位置
     * @param toId     移动元素的新位置
     * @param allBooks 书架中的所有书籍
     */
    public static void reorderBooks(final Context context, final int fromId, final int toId,
                                    final ArrayList<BookShelfItemState> allBooks) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 保证需要重排的范围落在allBooks所能表示的范围
                int to = Math.min(Math.max(fromId, toId), allBooks.size() - 1);
                int from = Math.max(Math.min(fromId, toId), 0);

                // Snapshot of the range's current order values, stored as integer strings taken
                // from getProgress, before any item is rewritten.
                ArrayList<String> orderIDs = new ArrayList<String>();
                for (int orderIndex = from; orderIndex <= to; orderIndex++) {
                    String oldordeId = (int) allBooks.get(orderIndex).getProgress() + "";
                    orderIDs.add(oldordeId);
                }

                String bookIDs = "";
                String oldOrderIDs = "";
                String newOrderIDs = "";
                ArrayList<BookShelfItemState> folders = new ArrayList<BookShelfItemState>();
                // 迭代更新移动范围内的所有书籍的排序ID
                for (int tmpIndex = from; tmpIndex <= to; tmpIndex++) {
                    // Each pass takes the smallest remaining value, so the range's old values are
                    // dealt out in ascending order by position. For example, values 7, 3, 5 at
                    // positions 2 to 4 become 3, 5, 7.
                    String minOrderID = findMinOrderId(orderIDs);

                    BookShelfItemState folder = allBooks.get(tmpIndex);
                    long bookId = folder.getId();
                    // Only synced folders go into the comma-terminated strings for the cloud;
                    // every item in the range is still updated locally below.
                    if (ShelfDatabase.getInstance().isFolderSynced(bookId)) {
                        oldOrderIDs += (int) folder.getProgress() + ",";
                        newOrderIDs += minOrderID + ",";
                        bookIDs += bookId + ",";
                    }
                    Logger.log("FolderName:   " + folder.getBookName() + "  oldOrderId:  " + folder.getProgress() + "    newOrderId:   "
                            + Float.valueOf(minOrderID.split(",")[0]));
                    // 将最新的排序ID赋值给需要重排的书籍
                    folder.setProgress(Float.valueOf(minOrderID));

                    BookShelfItemState item = new BookShelfItemState();
                    item.fill(bookId, "", Float.valueOf(minOrderID), "", "");
                    folders.add(item);
                    // Removes one matching string, so a duplicate value is handed out once per
                    // occurrence.
                    orderIDs.remove(minOrderID);
                }

                // Local orders are written in one batch after the whole range is computed.
                if (folders.size() != 0) {
                    ShelfDatabase.getInstance().updateFoldersOrder(folders);
                }

                if (bookIDs.length() != 0) {
                    // Skipped when no item in the range is synced, which also keeps syncSortOrder
                    // from stripping a comma off an empty string.
                    syncSortOrder(context, bookIDs, oldOrderIDs, newOrderIDs);
                }
            }
        }).start();

    }

    /***
     * 工具类方法， 主要作用是找到集合中的最小值用于重排书籍顺序。
     *
     * @param orderIDs
     * @return 最小的排序ID，集合为空时返回空串
     */
    public static String findMinOrderId(ArrayList<String> orderIDs) {
        // The empty string marks "no value yet"; for an empty list it is also the result.
        String minOrderID = "";

        for (int index = 0; index < orderIDs.size(); index++) {
            if (minOrderID.equals("")) {
                minOrderID = orderIDs.get(index);
            } else if (Float.valueOf(orderIDs.get(index)) < Float.valueOf(minOrderID)) {
                minOrderID = orderIDs.get(index);
            }
        }

        Logger.log("minOrderID:  " + minOrderID);
        return minOrderID;
    }

    /**
     * Expects three parallel, non-empty, comma-terminated lists, such as "12,15," with "3,4," and
     * "4,3,". Index i of each array describes the same folder.
     */
    public static void syncSortOrder(Context context, String bookIDs, String oldOrderIDs, String newOrderIDs) {
        // Drops the trailing comma before splitting; an empty argument would make substring throw.
        String[] FolderIDsArray = bookIDs.substring(0, bookIDs.length() - 1).split(",");
        String[] oldOrderIDsArray = oldOrderIDs.substring(0, oldOrderIDs.length() - 1).split(",");
        String[] newOrderIDsArray = newOrderIDs.substring(0, newOrderIDs.length() - 1).split(",");

        // When sync is allowed, one SORT log per folder is merged with its old and new order pair.
        // When the session cannot be refreshed, nothing is queued.
        if (CloudSettings.isSyncAllowed(context)) {
            CloudAccount account = new CloudAccount(context);
            boolean isLoggined = account.refreshSession();
            if (isLoggined) {
                String uid = account.level;
                // add sort actionLog
                CloudSync service = new CloudSync(context);
                for (int index = 0; index < FolderIDsArray.length; index++) {
                    service.mergeLog(CloudAction.SORT, Long.valueOf(uid), Long.valueOf(FolderIDsArray[index])
                            , false, "folder", new String[]{oldOrderIDsArray[index], newOrderIDsArray[index]});
                }
            }
        } else {
            // sort Folders in Cloud
            CloudFolderSync.sortFolders(context, oldOrderIDsArray, newOrderIDs.substring(0, newOrderIDs.length() - 1)
                    , FolderIDsArray);
        }
    }

    /**
     * 将一系列书籍移动到某文件夹下
     *
     * @param context
     * @param books    要移动的书籍
     * @param folderId 目标文件夹的ID
     */
    public static void moveBooksToFolder(final Context context, final ArrayList<BookMetaInfo> books, final long folderId) {
        // Updates the shared in-memory list on the caller's thread, matching by book id, so the
        // new folder id is visible there before the background work starts. The folder id is
        // narrowed to int.
        ArrayList<BookMetaInfo> allBooks = DocinApplication.getInstance().mAllBookData;
        for (BookMetaInfo book : allBooks) {
            for (BookMetaInfo changeBook : books) {
                Logger.log("changeBookData " + changeBook.getBookId());
                if (book.getBookId() == changeBook.getBookId()) {
                    book.setBookFolderId((int) folderId);
                }
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<BookMetaInfo> dealedList = new ArrayList<BookMetaInfo>();
                // The folder owner's user id is used as the uid for the MOVE logs below, not the
                // logged-in account's id.
                long uid = ShelfDatabase.getInstance().getFolderUserId(folderId);

                CloudBookManager bookManager = new CloudBookManager(context);
                bookManager.updateBookShelf(books, folderId);

                ArrayList<BookMetaInfo> tempBookData = new ArrayList<BookMetaInfo>();
                for (BookMetaInfo book : books) {
                    String type = book.getBookType();
                    // Only types 2, 5, 11, 12, 13 and 14 are kept for cloud sync; 1, 15, 101, 3,
                    // 6, 7 and any other type are dropped. The type must not be null.
                    if (type.equals("1") || type.equals("15") || type.equals("101")) {

                    } else if (type.equals("5") || type.equals("2")) {
                        tempBookData.add(book);
                    } else if (type.equals("3") || type.equals("6") || type.equals("7")) {

                    } else if (type.equals("11") || type.equals("12")) {
                        tempBookData.add(book);
                    } else if (type.equals("13") || type.equals("14")) {
                        tempBookData.add(book);
                    }
                }
                for (BookMetaInfo book : tempBookData) {
                    // Folder 0 always qualifies. Any other folder qualifies only if it is synced
                    // or has a pending create log, so the server can resolve it.
                    if (folderId == 0) {
                        // Copies just the id, current folder id and type that the MOVE log needs.
                        BookMetaInfo data = new BookMetaInfo();
                        data.setBookId(book.getBookId());
                        data.setBookFolderId(book.getBookFolderId());
                        data.setBookType(book.getBookType());
                        dealedList.add(data);

                    } else if (ShelfDatabase.getInstance().isFolderSynced(folderId)
                            || ShelfDatabase.getInstance().hasCreateFolderLog(folderId)) {
                        BookMetaInfo data = new BookMetaInfo();
                        data.setBookId(book.getBookId());
                        data.setBookFolderId(book.getBookFolderId());
                        data.setBookType(book.getBookType());
                        dealedList.add(data);
                    }

                }
                CloudAccount mAccount = new CloudAccount(context);
                boolean isLoggedIn = mAccount.refreshSession();

                // Nothing is sent when the session is not live or no book qualified.
                if (isLoggedIn && dealedList.size() != 0) {
                    if (CloudSettings.isSyncAllowed(context)) {
                        CloudSync service = new CloudSync(context);
                        for (BookMetaInfo data : dealedList) {
                            // Each log carries the book's folder id as read from the book object,
                            // then the target folder id.
                            service.mergeLog(CloudAction.MOVE, uid, data.getBookId(), true, data.getBookType(),
                                    new String[]{data.getBookFolderId() + "", folderId + ""});

                        }
                    } else {
                        String webId = ShelfDatabase.getInstance().getFolderWebId(folderId);
                        String webIds = "";
                        String bookTypes = "";
                        String bookIds = "";
                        String folderIds = "";
                        JSONArray array = new JSONArray();
                        // This path iterates tempBookData, not dealedList, so it does not apply
                        // the folder synced or create-log check.
                        for (BookMetaInfo book : tempBookData) {
                            String type = book.getBookType();

                            // Types 13 and 14 are sent as JSON operations keyed by dir name; the
                            // rest go into parallel comma lists for moveBooksOnline.
                            if ("13".equals(type) || "14".equals(type)) {
                                JSONObject jObject = new JSONObject();
                                try {
                                    jObject.put("book_id", book.getDirName());
                                    jObject.put("book_type", type);
                                    jObject.put("folder_id", webId);
                                    array.put(jObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                webIds += book.getBookWebId() + ",";
                                bookTypes += book.getBookType() + ",";
                                bookIds += book.getBookId() + ",";
                                folderIds += book.getBookFolderId() + ",";
                            }
                        }

                        if (webIds.length() > 0) {
                            // Each list's trailing comma is stripped; the length check above
                            // ensures they are non-empty.
                            CloudBookSync.moveBooksOnline(context, webIds.substring(0, webIds.length() - 1), bookTypes.substring(0, bookTypes.length() - 1)
                                    , bookIds.substring(0, bookIds.length() - 1), folderIds.substring(0, folderIds.length() - 1), webId, folderId);
                        }

                        if (array.length() > 0) {
                            CloudBookSync.syncBookOperations(context, "3", array);
                        }
                    }
                }
            }
        }).start();

    }
}
