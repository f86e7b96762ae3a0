/*
 * Moves shelf books between folders, restores and creates folders, renames them, and reorders
 * them. Each change goes to the local database through BookDao or BookShelfService first, and
 * then, for a logged-in user, a cloud record follows. When CloudSettings allows sync, that record
 * is a ShelfSyncManager operation log; otherwise ShelfSync or FolderOps is called directly. Most
 * work runs on a new background Thread, but createFolder and updateFolderOrder run on the caller's
 * thread. reorderFolders uses each folder's getLineSpacing value as its order id and passes the
 * changes for server-linked folders to updateFolderOrder as comma-terminated strings.
 */
package app.shelf2;

import android.content.Context;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;

import app.account.BookShelfService;
import app.account.ShelfSyncManager;
import app.account.UserAccountManager;
import app.cloud.CloudSettings;
import app.cloud.CloudShelfApi.ShelfAction;
import app.cloud.FolderOps;
import app.cloud.ShelfSync;
import app.cover.PageState;
import app.notify.BookInfo;
import app.storage.BookDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;

public class ShelfFolderManager {

    // 移动图书到文件夹
    public static void moveBooks(Context context, ArrayList<BookMetaInfo> books, long folder_id) {
        // The shared in-memory book list is updated on the calling thread, before the background
        // work starts, so the shelf sees the new folder at once; the folder id is narrowed to int
        // here.
        ArrayList<BookMetaInfo> allBooks = DocinApplication.getInstance().mAllBookData;
        for (BookMetaInfo bookShow : allBooks) {
            for (BookMetaInfo bookMove : books) {
                Logger2.e("changeBookData " + bookMove.getBookId());
                // Every selected book is compared with every shelf entry by book id, and the log
                // line runs once for each pair.
                if (bookShow.getBookId() == bookMove.getBookId())
                    bookShow.setBookFolderId((int) folder_id);
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<BookInfo> bookInfos = new ArrayList<>(); //需要记录操作的图书
                // 获取文件夹所属用户id
                long folderUserId = BookDao.getInstance().getFolderUserId(folder_id);
                BookShelfService bookService = new BookShelfService(context);
                // The database move happens before the login check, so the local move stays even
                // when the user is logged out and nothing is sent to the cloud.
                bookService.moveBooksToFolder(books, folder_id); //首先更新数据库

                //将选中的所有图书封装
                ArrayList<BookMetaInfo> tempBooks = new ArrayList<>(); //需要移动的图书
                // Only book types 2, 5, 11, 12, 13 and 14 are kept for the cloud record; every
                // other type, including unrecognised ones, is skipped.
                for (BookMetaInfo bookInfo : books) {
                    String bookType = bookInfo.getBookType();
                    if (bookType.equals("1") || bookType.equals("15") || bookType.equals("101")) {
                        continue;
                    } else if (bookType.equals("5") || bookType.equals("2")) {
                        tempBooks.add(bookInfo);
                    } else if (bookType.equals("3") || bookType.equals("6") || bookType.equals("7")) {
                        continue;
                    } else if (bookType.equals("11") || bookType.equals("12")) {
                        tempBooks.add(bookInfo);
                    } else if (bookType.equals("13") || bookType.equals("14")) {
                        tempBooks.add(bookInfo);
                    } else {
                        continue;
                    }
                }

                // 封装需要记录操作日志的图书
                for (BookInfo bookInfo : tempBooks) {
                    // Folder id 0 always gets a record; any other target gets one only if the
                    // folder is linked or already has a create-folder log. Each record is a fresh
                    // BookMetaInfo holding only id, type and folder id.
                    if (folder_id == 0) {//移到主界面
                        BookInfo book = new BookMetaInfo();
                        book.setBookId(bookInfo.getBookId());
                        book.setBookFolderId(bookInfo.getBookFolderId());//只记录id，type和folderId
                        book.setBookType(bookInfo.getBookType());
                        bookInfos.add(book);
                    } else if (BookDao.getInstance().isFolderLinked(folder_id) || BookDao.getInstance().hasCreateFolderLog(folder_id)) {//文件夹已同步或已有创建记录
                        BookInfo book = new BookMetaInfo();
                        book.setBookId(bookInfo.getBookId());
                        book.setBookFolderId(bookInfo.getBookFolderId());
                        book.setBookType(bookInfo.getBookType());
                        bookInfos.add(book);
                    }
                }

                UserAccountManager userAccount = new UserAccountManager(context);
                // 未登录则不记录
                boolean isLogin = userAccount.syncUserInfo();
                if (!isLogin) {
                    return;
                }

                if (bookInfos.size() != 0) { //如果有需要记录操作的图书
                    // With sync allowed, one MOVE log is written per book, with its folder id and
                    // the target folder id as strings; otherwise the books are sent straight to
                    // the server below.
                    if (CloudSettings.isSyncAllowed(context)) {
                        ShelfSyncManager shelfSyncManager = new ShelfSyncManager(context);
                        for (BookInfo bean : bookInfos) {
                            shelfSyncManager.updateOperationLog(ShelfAction.MOVE, folderUserId, bean.getBookId(), true, bean.getBookType(), bean.getBookFolderId() + "", folder_id + "");
                        }
                    } else {
                        String folderWebId = BookDao.getInstance().getFolderWebId(folder_id);
                        JSONArray itemsArray = new JSONArray();
                        String bookTypes = "", bookIds = "", bookWebIds = "", bookFolderIds = "";
                        // Types 13 and 14 become JSON items keyed by directory name and the target
                        // folder's web id. All other books are added to four parallel
                        // comma-terminated strings, so web ids w1 and w2 give "w1,w2,".
                        for (BookMetaInfo b : tempBooks) {
                            String bookType = b.getBookType();
                            if ("13".equals(bookType) || "14".equals(bookType)) {
                                JSONObject itemObject = new JSONObject();
                                try {
                                    itemObject.put("book_id", b.getDirName());
                                    itemObject.put("book_type", bookType);
                                    itemObject.put("folder_id", folderWebId);
                                    itemsArray.put(itemObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                bookWebIds += b.getBookWebId() + ",";
                                bookTypes += b.getBookType() + ",";
                                bookIds += b.getBookId() + ",";
                                bookFolderIds += b.getBookFolderId() + ",";
                            }


                        }

                        // The trailing comma is cut from each string, so "w1,w2," becomes "w1,w2";
                        // the call is made only when at least one non-13/14 book was collected.
                        if (bookWebIds.length() > 0) {
                            ShelfSync.moveFolder(context, bookWebIds.substring(0, bookWebIds.length() - 1),
                                    bookTypes.substring(0, bookTypes.length() - 1),
                                    bookIds.substring(0, bookIds.length() - 1),
                                    bookFolderIds.substring(0, bookFolderIds.length() - 1),
                                    folderWebId, folder_id);
                        }

                        if (itemsArray.length() > 0) {
                            // Items for types 13 and 14 are submitted as one batch with operation
                            // code "3", and only when there is at least one.
                            ShelfSync.submitOperations(context, "3", itemsArray);
                        }
                    }
                }

            }
        }).start();

    }

    public static void addFolderItem(Context context, PageState pageState) {
        // The linked state is read on the calling thread before restoreBooks runs, and the
        // background thread uses this captured value.
        final boolean isLinked = BookDao.getInstance().isFolderLinked(pageState.getConfigId());//判断文件夹是否创建在服务端，此处用于后面如果已同步至服务端，就要去服务端删除掉同步的文件夹
        BookShelfService bookShelfService = new BookShelfService(context);
        ArrayList<PageState> bookData = new ArrayList<>();
        bookData.add(pageState);
        // The local restore is done synchronously; the server-side folder delete comes afterwards
        // on a background thread, and only for a linked folder.
        bookShelfService.restoreBooks(bookData);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isLinked) {//如果该文件夹已存在网络数据库中
                    UserAccountManager userSession = new UserAccountManager(context);
                    String uid = "-1";
                    // When the user is not logged in, the delete is sent with user id -1, parsed
                    // from "-1".
                    if (userSession.syncUserInfo()) {
                        uid = userSession.userScore;
                    }
                    FolderOps.deleteFolder(context, pageState.getConfigId(), Long.valueOf(uid), pageState.getWebId());
                }
            }
        }).start();
    }


    /**
     * Returns the entry with the smallest numeric value, compared as float, in its original string
     * form. Ties keep the earliest entry, and an empty list gives "". For example, ["5","3","7"]
     * keeps "5", then switches to "3" because 3.0 < 5.0, then keeps "3" because 7.0 is not
     * smaller.
     */
    public static String findMinOrderId(ArrayList<String> orderIds) {
        String minOrderId = "";
        for (int i = 0; i < orderIds.size(); i++) {
            if (minOrderId.equals("")) {
                minOrderId = orderIds.get(i);
            } else {
                float order1 = Float.valueOf(orderIds.get(i));
                float order2 = Float.valueOf(minOrderId);
                if (order1 < order2) {
                    minOrderId = orderIds.get(i);
                }
            }
        }
        Logger2.e("minOrderID:  " + minOrderId);
        return minOrderId;
    }

    public static long createFolder(Context context, String folderName) {
        UserAccountManager uaManager = new UserAccountManager(context);
        BookShelfService bookShelfService = new BookShelfService(context);
        String userScore = uaManager.syncUserInfo() ? uaManager.userScore : "-1";
        // The new folder gets order id max + 1, so a current maximum of 4 gives 5.
        int maxId = (int) BookDao.getInstance().getMaxFolderOrderId();
        ArrayList<PageState> bookData = new ArrayList<>();
        {
            final PageState folder = new PageState();
            // 数据库id尚未生成，先传-1
            folder.update(-1, folderName, maxId + 1, userScore, "");

            bookData.add(folder);
        }
        bookShelfService.insertBookData(bookData);

        // The generated id is then looked up by folder name and passed with the order string to
        // FolderOps.createFolder.
        long folder_id = BookDao.getInstance().getFolderIdByName(folderName);
        FolderOps.createFolder(context, folder_id, folderName, (maxId + 1) + "");


        return folder_id;
    }

    //更新文件夹顺序
    public static void updateFolderOrder(Context context, String mergeFolderIds, String mergeFolderOrderIds, String mergeSortOrderIds) {
        // Each argument must be a non-empty, comma-terminated list such as "12,15,". The last
        // character is cut before splitting, and the three lists are read position by position.
        String[] mergeFolderId = mergeFolderIds.substring(0, mergeFolderIds.length() - 1).split(",");
        String[] mergeFolderName = mergeFolderOrderIds.substring(0, mergeFolderOrderIds.length() - 1).split(",");
        String orderIds = mergeSortOrderIds.substring(0, mergeSortOrderIds.length() - 1);
        String[] mergeOrderId = orderIds.split(",");
        if (CloudSettings.isSyncAllowed(context)) { //如果已开启同步
            UserAccountManager uaManager = new UserAccountManager(context);
            if (!uaManager.syncUserInfo()) {
                return;
            }
            String userId = uaManager.userScore;
            ShelfSyncManager shelfSyncManager = new ShelfSyncManager(context);
            // Position i of each list describes one folder: its id, its old order and its new
            // order. These are written as one SORT log with the old and new order as strings.
            for (int i = 0; i < mergeFolderId.length; i++) {//更新文件夹顺序
                shelfSyncManager.updateOperationLog(ShelfAction.SORT, Long.valueOf(userId), Long.valueOf(mergeFolderId[i]), false, "folder", mergeFolderName[i], mergeOrderId[i]);
            }
        } else { //如果未开启同步
            // Without sync, all folders are sent in one call: the old orders as an array, the new
            // orders as the joined string, and the ids.
            FolderOps.sortFolders(context, mergeFolderName, orderIds, mergeFolderId);
        }
    }

    /**
     * 重命名文件夹
     */
    public static void renameFolder(Context context, long folder_id, String oldName, String newName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The new name is saved locally first. A linked folder is then renamed on the
                // server; an unlinked one only has its pending create-folder log updated.
                BookDao.getInstance().updateFolderName(folder_id, newName);//先更新数据库
                if (BookDao.getInstance().isFolderLinked(folder_id)) {//是否已经同步至服务器
                    FolderOps.renameFolder(context, folder_id, oldName, newName);
                } else {//未同步至服务器
                    //如果库中已经有操作记录，那么就应该更新操作记录
                    ShelfSyncManager shelfSyncManager = new ShelfSyncManager(context);
                    // getLogValue returns 0 when no create-folder log exists for this folder, so
                    // nothing is updated in that case.
                    if (shelfSyncManager.getLogValue(ShelfAction.CREATE_FOLDER, folder_id) != 0) {//记录不是空的,更新记录表
                        shelfSyncManager.updateLocalLog(shelfSyncManager.getLogValue(ShelfAction.CREATE_FOLDER, folder_id), oldName, newName);
                    }
                }
            }
        }).start();
    }

    /**
     *
     * @param from         拖动的item位置
     * @param to           停靠的item位置
     * @param bookWithFile 包含所有图书
     */
    public static void reorderFolders(Context context, int from, int to, ArrayList<PageState> bookWithFile) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 只重新计算拖动范围内的order
                int to0 = Math.min(Math.max(from, to), bookWithFile.size() - 1);
                int from0 = Math.max(Math.min(from, to), 0);

                ArrayList<String> usedOrder = new ArrayList<>();
                // The order ids already used within the range are collected, truncated to int and
                // kept as strings.
                for (int ii = from0; ii <= to0; ii++) {
                    usedOrder.add(((int) bookWithFile.get(ii).getLineSpacing()) + "");
                }

                ArrayList<PageState> toUpdate = new ArrayList<>();
                //这里是根据文件夹的移动集合，来记录哪些文件夹id使用远程服务器同步过，orderId移动前后
                String mergeFolderIds = "", mergeFolderNames = "", mergeSortOrderIds = "";
                for (int i = from0; i <= to0; ++i) {
                    // Each position in turn takes the smallest remaining order id, so the range
                    // gets its old ids in ascending order by position; orders [7, 3, 5] become 3,
                    // 5, 7.
                    String tmp = findMinOrderId(usedOrder);//找出数组中最小元素
                    PageState folder = bookWithFile.get(i);
                    long folderId = folder.getConfigId();
                    boolean islinked = BookDao.getInstance().isFolderLinked(folderId);//判断该文件夹是否被使用远程服务器同步过
                    // Only linked folders are added to the sync strings: old order, new order and
                    // id, each comma-terminated, in the format updateFolderOrder expects.
                    if (islinked) {//被同步过
                        mergeFolderNames += ((int) folder.getLineSpacing()) + ",";//根据文件夹集合找到文件夹旧的orderId
                        mergeSortOrderIds += (tmp) + ",";//记录交换后文件夹新的orderId

                        mergeFolderIds += folderId + ",";//记录需要交换的文件夹id
                    }

                    Logger2.e("FolderName:   " + bookWithFile.get(i).getFontFamily() + "  oldOrderId:  " + bookWithFile.get(i).getLineSpacing() + "    newOrderId:   " + Float.valueOf(tmp.split(",")[0]));
                    folder.setLineSpacing(Float.valueOf(tmp));//设置新的orderId
                    // A separate PageState carries just the folder id and the new order for the
                    // batch update.
                    PageState pageState = new PageState();//再生成一个实体类封装就是为了只记录orderId，而不是记录所有字段
                    pageState.update(folderId, "", Float.valueOf(tmp), "", "");
                    toUpdate.add(pageState);
                    // remove(Object) drops one equal string, so duplicate order ids are used up
                    // one at a time.
                    usedOrder.remove(tmp);
                }

                //只更新移动范围内的文件夹的OrderId
                if (toUpdate.size() != 0) BookDao.getInstance().updateFolderOrderIds(toUpdate);

                // updateFolderOrder runs on this background thread, and only when at least one
                // folder in the range is linked.
                if (mergeFolderIds.length() != 0) {//判断被移动集合中有被使用远程服务器同步过
                    updateFolderOrder(context, mergeFolderIds, mergeFolderNames, mergeSortOrderIds);
                }

            }
        }).start();
    }
}
