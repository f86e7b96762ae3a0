/*
 * Wraps book and folder storage and cloud shelf requests for the bookshelf. Most methods pass
 * straight to the BookDao singleton. deleteBooks removes a batch of books from the database, read
 * records, digests, caches and disk, and stops their uploads. The cloud methods send a request
 * through the operations object from the base class, then turn the JSON "retcode" into one
 * callback method. addLocalBook registers a device file as a finished local book and puts it at
 * the head of the application's in-memory lists; the last two methods load a bitmap reduced by an
 * integer sample size.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.mupdf.DigestPDF;
import com.pelvetor.mupdf.MuPDFActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.umeng.analytics.MobclickAgent;

import app.cloud.CloudSettings;
import app.cloud.CloudShelfApi;
import app.cloud.ShelfOperationBase;
import app.cover.CacheFiles;
import app.cover.PageState;
import app.digest.DigestSyncManager;
import app.notify.BookInfo;
import app.plugin.PluginFileUtils;
import app.storage.BookDao;
import download2.DownloadListener;
import net.zallario.CloudUploadTask;
import reader.db.ReadRecordStore;
import util.AppContext;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Cloud requests go through getOperations() from ShelfOperationBase, and the Context is only
 * handed to the base constructor.
 */
public class BookShelfService extends ShelfOperationBase {
    public BookShelfService(Context context) {
        super(context);
    }

    /**
     * Passes the web id unchanged to BookDao.getFolders and returns its list.
     */
    public ArrayList<PageState> getFolderBooks(String folderWebId) {
        return BookDao.getInstance().getFolders(folderWebId);
    }

    /**
     * The returned value is whatever BookDao.getFolderIdByWebId gives for this web id.
     */
    public String getBookTitle(String folderWebId){
        return BookDao.getInstance().getFolderIdByWebId(folderWebId);
    }

    /**
     * Returns the raw book id BookDao finds for the web id.
     */
    public long getNoLoginChangeRecord(String bookWebId) {
        return BookDao.getInstance().getBookIdByWebIdRaw(bookWebId);
    }

    /**
     * Inserts the whole list in one DAO call; addLocalBook uses the returned long as the new
     * book's id.
     */
    public long insertBookInfos(ArrayList<BookMetaInfo> bookInfoList) {
        return BookDao.getInstance().insertBooks(bookInfoList);
    }

    public long insertBookData(ArrayList<PageState> folderList) {
        return BookDao.getInstance().insertFolders(folderList);
    }
    /**
     * restoreBooks calls this with target 0 to move books out of deleted folders.
     */
    public void moveBooksToFolder(ArrayList<BookMetaInfo> bookList, long targetFolderId) {
        BookDao.getInstance().moveBooksToFolder(bookList, targetFolderId);
    }

    /**
     * The lookup uses both the web id and the inbound source, through hasFolderByWebId.
     */
    public boolean isBookInShelf(String bookWebId, String inboundSrc) {
        return BookDao.getInstance().hasFolderByWebId(bookWebId, inboundSrc);
    }

    /**
     * Checked by folder name and image url through hasFolderByName.
     */
    public boolean isBookDownloaded(String bookTitle, String imgUrl) {
        return BookDao.getInstance().hasFolderByName(bookTitle, imgUrl);
    }

    public void updateBooks(ArrayList<PageState> pageStates) {
        BookDao.getInstance().updateFolderOrders(pageStates);
    }

    /**
     * Works in two passes over the list. The first pass clears rows, read locations, bookmarks,
     * digests, logs, the cover file and cached files for every book. The second pass stops uploads
     * and deletes book files. clearAllRecords also deletes the book dir, and syncToCloudSource
     * narrows the second pass to removing copies in the cloud dir.
     */
    public void deleteBooks(boolean clearAllRecords, ArrayList<BookMetaInfo> bookMetaInfoArrayList, boolean syncToCloudSource, boolean forceCleanExtractDir) {
        BookDao.getInstance().deleteBooks(bookMetaInfoArrayList);
        ReadRecordStore.getInstance().deleteReadLocations(bookMetaInfoArrayList);
        ReadRecordStore.getInstance().deleteBookmarks(bookMetaInfoArrayList);
        // Set when any type "1" book meets the extract rule, so the extract dir is emptied once
        // after the loop rather than once per book.
        boolean hasIfDelete = false;
        // The saved-page preferences are reached through the last activity; when there is none, eh
        // stays null and the per-book page keys are left in place.
        Activity ih = DocinApplication.getInstance().getLastActivity();
        SharedPreferences.Editor eh = null;
        if (ih != null) {
            SharedPreferences hi = ih.getSharedPreferences(MuPDFActivity.class.getName(), Context.MODE_PRIVATE);
            eh = hi.edit();
        }
        DigestSyncManager digestSyncManager = new DigestSyncManager();
        for (BookMetaInfo bmf : bookMetaInfoArrayList) {
            //删除本地摘要
            digestSyncManager.deleteRecords(bmf.getBookId());
            // Only an extension exactly equal to "pdf" (case-sensitive) removes the PDF digests
            // and the "page" plus book name key, and the edit is committed once per such book.
            if ("pdf".equals(bmf.getFileExtension())) {
                DigestPDF.DAOOpearator.deletePDFDigestAllNative(bmf.getBookId());
                if (null != eh) {
                    eh.remove("page" + bmf.getBookName());
                    eh.commit();
                }
            }
            String bookType = bmf.getBookType();
            // Logs of types "13" and "14" are keyed by dir name, and all others by the book id as a
            // string.
            if("13".equals(bookType) || "14".equals(bookType)) {
                BookDao.getInstance().deleteLogsByFileId(bmf.getDirName());
            }else{
                BookDao.getInstance().deleteLogsByFileId(""+bmf.getBookId());
            }
            // The cover name is the book id followed directly by the hash of the book name. For
            // example, id 12 with a name hashing to 345 gives "12345.docinpng", and a negative
            // hash gives "12-345.docinpng". getBookName() must not be null here.
            File f = new File(CloudSettings.getCoversDir() + File.separator + bmf.getBookId() +bmf.getBookName().hashCode() + ".docinpng");
            if (f.exists() && f.isFile()) {
                f.delete();
            }
            if (clearAllRecords) {
                //删除整个文件夹
                File file = new File(bmf.getBookDir());
                PluginFileUtils.deleteRecursively(file);
                // The cache dir is only removed when the book has a dir name.
                if(!TextUtils.isEmpty(bmf.getDirName())) {
                    File cache = new File(bmf.getCacheDir(false));
                    PluginFileUtils.deleteRecursively(cache);
                }
            }
            // Runs for every book, whether or not clearAllRecords is set.
            bmf.deleteCacheFiles();
            // The json cache entry is named by the book's password value, and it is only removed
            // when it is a regular file.
            File jsonDir = new File(CacheFiles.getSubDirPath("json"), bmf.getPassword());//删除json数据
            if (jsonDir.exists() && jsonDir.isFile()) {
                jsonDir.delete();
            }
        }

        for (BookMetaInfo bmf : bookMetaInfoArrayList) {
            File bookFile = new File(bmf.getBookPath());

            // When syncing to the cloud source, a book's file is removed only if it exists, the
            // type is not "1" and the path contains the cloud dir. The continue then skips upload
            // cancelling and the type rules below.
            if (syncToCloudSource) {
                if (bookFile.exists()
                        && !"1".equals(bmf.getBookType())
                        && bmf.getBookPath().contains(CloudSettings.cloudDir)) {
                    bookFile.delete();
                }
                continue;
            }

            // Upload tasks are looked up by the book id as a string, and the analytics event is
            // only sent when a task is found.
            String bookId = "" + bmf.getBookId();
            // If upload task for this book is active, abort it
            if (bmf.getUploadState() == BookShelfData.UploadState.UPLOADING) {
                CloudUploadTask task = CloudUploadTask.findByBookId(bookId);
                if (task != null) {
                    MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_UploadStop");
                    task.cancelRunningByBookId(bookId);
                }
            } else if (bmf.getUploadState() == BookShelfData.UploadState.WAITING_FOR_UPLOAD) {
                // A waiting task is cancelled with cancelByBookId, while an uploading one uses
                // cancelRunningByBookId.
                CloudUploadTask task = CloudUploadTask.findByBookId(bookId);
                if (task != null) {
                    MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_UploadStop");
                    task.cancelByBookId(bookId);
                }
            }

            // Type "1" books are only deleted when forced or when they match the extract conditions,
            // in which case the extract folder is cleaned afterwards
            if ("1".equals(bmf.getBookType())) {
                // hasIfDelete is set even when the book file no longer exists. For example, a
                // missing archive whose path contains the extract dir still causes the extract dir
                // to be emptied.
                if (forceCleanExtractDir
                        || (bmf.isArchive()
                            && !TextUtils.isEmpty(bmf.getBookPath())
                            && (bmf.getBookPath().contains(CloudSettings.extractDir)
                               || bmf.getBookPath().contains(
                                    AppContext.getStorageDir())))) {
                    if (bookFile.exists()) {
                        bookFile.delete();
                    }
                    hasIfDelete = true;
                }
            } else {
                // Books of any other type lose their file here with no further condition.
                if (bookFile.exists()) {
                    bookFile.delete();
                }
            }
        }
        // Cleaning the extract folder
        if (hasIfDelete) {
            // deleteDirectoryContents empties the dir once, after every book has been handled.
            File extractDir = new File(CloudSettings.extractDir);
            PluginFileUtils.deleteDirectoryContents(extractDir);
        }
    }

    /**
     * For each folder, this deletes the folder row and then gathers the ids of the books the DAO
     * still lists in it. Each entry carries only its book id. All gathered books are moved to
     * folder 0 in one call, and nothing is moved when the list is empty.
     */
    public void restoreBooks(ArrayList<PageState> pageStates) {
        ArrayList<BookMetaInfo> bookInfo = new ArrayList<BookMetaInfo>();
        for (PageState pageState : pageStates) {
            BookDao.getInstance().deleteFolder(pageState.getId());
            for (BookInfo book : BookDao.getInstance().getBooksInFolder(pageState.getId())) {
                BookMetaInfo temp = new BookMetaInfo();
                temp.setBookId(book.getBookId());
                bookInfo.add(temp);
            }
        }
        if (bookInfo.size() != 0) {
            moveBooksToFolder(bookInfo, 0);
        }
    }

    /**
     * Writes the folder names, matching each folder by its web id.
     */
    public void saveShelfBooks(ArrayList<PageState> pageStates) {
        BookDao.getInstance().updateFolderNamesByWebId(pageStates);
    }

    /**
     * Writes the order of each book in the list.
     */
    public void saveBookInfoList(ArrayList<BookMetaInfo> readHistoryList) {
        BookDao.getInstance().updateBookOrders(readHistoryList);
    }

    /**
     * Stores the file url and user name against the given id through updateFolderWebIdAndOrder.
     */
    public void updateBookPath(long bookId, String fileUrl, String userName) {
        BookDao.getInstance().updateFolderWebIdAndOrder(bookId, fileUrl, userName);
    }

    /**
     * The table name is passed as the argument to getFolderIdByWebIdInt, and its int result is
     * returned.
     */
    public int countBooks(String tableName) {
        return BookDao.getInstance().getFolderIdByWebIdInt(tableName);
    }

    public void saveBookInfo(BookMetaInfo bookMetaInfo) {
        BookDao.getInstance().updateBook(bookMetaInfo);
    }

    /**
     * Returns the DAO's minimum order id as a float. addLocalBook places the new book 100 below
     * it, so a minimum of 5 gives -95.
     */
    public float getPageHeight() {
        return BookDao.getInstance().getMinOrderId();
    }


    /**
     * The result goes through handleResponse, which also stores the download limit fields.
     */
    public void syncBookDetail(String folderId, String isbn, String title,
                               boolean removeMode, SyncCallback.ActionCallback callback) {
        getOperations().getFolderInfo(folderId, isbn, title, removeMode, new CloudShelfApi.ResponseCallback() {
            @Override
            public void onResult(JSONObject s) {
                handleResponse(s, callback);
            }
        });
    }

    /**
     * Sends the request with a null callback, so no result reaches the caller.
     */
    public void downloadBook(String folderId, String isbn, String title) {
        getOperations().getDownloadRecord(folderId, isbn, title, null);
    }

    /**
     * Reports through a TimeoutCallback. A response without a retcode reads as -1 and ends in
     * onTimeout.
     */
    public void uploadBookFile(String folderId, String isbn, String title,
                               String mimeType, SyncCallback.TimeoutCallback callback) {
        getOperations().getList(folderId, isbn, title, mimeType, new CloudShelfApi.ResponseCallback() {
            @Override
            public void onResult(JSONObject s) {
                // Only retcodes 0 to 2 are mapped here, so codes 3 and above end in onTimeout. The
                // download limit fields are not updated.
                int code = s.optInt("retcode", -1);
                switch (code) {
                    case 0:
                        callback.onSuccess(s);
                        break;
                    case 1:
                        callback.onLoginRequired();
                        break;
                    case 2:
                        callback.onError();
                        break;
                    default:
                        callback.onTimeout();
                        break;
                }
            }
        });
    }

    /**
     * Uses the same retcode mapping as uploadBookFile, so a missing retcode (-1) or any code of 3
     * or more ends in onTimeout.
     */
    public void uploadBookCover(String folderId, String isbn, String title,
                                String pictures, SyncCallback.TimeoutCallback callback) {
        getOperations().syncShelf(folderId, isbn, title, pictures, new CloudShelfApi.ResponseCallback() {
            @Override
            public void onResult(JSONObject s) {
                int code = s.optInt("retcode", -1);
                switch (code) {
                    case 0:
                        callback.onSuccess(s);
                        break;
                    case 1:
                        callback.onLoginRequired();
                        break;
                    case 2:
                        callback.onError();
                        break;
                    default:
                        callback.onTimeout();
                        break;
                }

            }
        });
    }

    /**
     * A response without a retcode reads as -1 and ends in onError.
     */
    public void fetchBookDetail(String folderId, String isbn, String title,
                                SyncCallback.ActionCallback callback) {
        getOperations().openSourceDownload(folderId, isbn, title, new CloudShelfApi.ResponseCallback() {
            @Override
            public void onResult(JSONObject s) {
                // Maps retcodes 0 to 5 like handleResponse, but without the limit fields. Codes
                // 10, 15 and 103 to 106 end in onError.
                int code = s.optInt("retcode", -1);
                switch (code) {
                    case 0:
                        callback.onSuccess(s);
                        break;
                    case 1:
                        callback.onLoginRequired();
                        break;
                    case 2:
                        callback.onMoveDone();
                        break;
                    case 3:
                        callback.onComplete();
                        break;
                    case 4:
                        callback.onFileMissing();
                        break;
                    case 5:
                        callback.onNetworkFailure();
                        break;
                    default:
                        callback.onError();
                        break;
                }

            }
        });
    }

    /**
     * Shares handleResponse with syncBookDetail, so both store the limit fields and map codes the
     * same way.
     */
    public void fetchBookCover(String folderId, String isbn, String title,
                               SyncCallback.ActionCallback callback) {
        getOperations().downloadWithoutLogin(folderId, isbn, title, new CloudShelfApi.ResponseCallback() {
            @Override
            public void onResult(JSONObject s) {
                handleResponse(s, callback);
            }
        });
    }

    /**
     * Resume mode sends only the folder id and ignores isbn; otherwise openSourceChange receives
     * both.
     */
    public void pauseOrResumeTask(String folderId, String isbn, boolean resumeMode) {
        if (resumeMode) {
            getOperations().getNoLoginChangeRecord(folderId);
        } else {
            getOperations().openSourceChange(folderId, isbn);
        }
    }

    /**
     * Stores the limit and prompt message on every response, including failures. Missing keys give
     * 0 and "". A missing retcode becomes -1 and goes to onError. Codes 5 and 10 both mean busy,
     * and 103 to 106 pass the code on.
     */
    public final void handleResponse(JSONObject s, SyncCallback.ActionCallback callback){
        int code = s.optInt("retcode", -1);
        // The fields are written before any callback runs, so a callback can already read the new
        // limit and message.
        DocinApplication.getInstance().bookDownloadLimit = s.optInt("limit");
        DocinApplication.getInstance().bookDownloadLimitMsg = s.optString("promptMessage");

        switch (code) {
            case 0:
                callback.onSuccess(s);
                break;
            case 1:
                callback.onLoginRequired();
                break;
            case 2:
                callback.onMoveDone();
                break;
            case 3:
                callback.onComplete();
                break;
            case 4:
                callback.onFileMissing();
                break;
            case 5:
            case 10:
                callback.onNetworkFailure();
                break;
            case 15:
                callback.onCollectDone();
                break;
            case 103:
            case 104:
            case 105:
            case 106:
                callback.onProgress(code);
                break;
            default:
                callback.onError();
                break;
        }
    }


    /**
     * Adds a file already on the device as a finished local book and returns the inserted id. The
     * name is taken between the last "/" and the last ".", e.g. "/sdcard/a/Story.txt" gives
     * "Story". A path with no "." after its last "/" keeps the whole name, e.g. "/sdcard/a/Story"
     * gives "Story".
     */
    public long addLocalBook(Context mContext, String bookDir) {
        ArrayList<BookMetaInfo> bookInfoList = new ArrayList<>();
        // Uses a fresh BookShelfService built on mContext for the DAO calls instead of this
        // instance.
        BookShelfService bookOperations = new BookShelfService(mContext);
        UserAccountManager userAccountManager = new UserAccountManager(mContext);
        // The score stays "-1" unless syncUserInfo returns true, and then the manager's userScore
        // is used.
        String scribe = "-1";
        if (userAccountManager.syncUserInfo()) {
            scribe = userAccountManager.userScore;
        }
        BookMetaInfo bookMetaInfo = new BookMetaInfo();
        long id= 0;

        float pageHeight = bookOperations.getPageHeight();

        // A dot in a parent dir does not cut the name. For "/sdcard/a.b/Story" the last "." is at
        // 9 and the last "/" at 11, so nameEnd is the length and the name is "Story".
        int nameEnd = bookDir.lastIndexOf(".") > bookDir.lastIndexOf("/") ? bookDir.lastIndexOf(".") : bookDir.length();
        bookMetaInfo.update(bookDir, bookDir.substring(bookDir.lastIndexOf("/") + 1, nameEnd), "1", "0", 0, scribe, 0 + "", pageHeight - 100f, "0", "", 0L);

        bookMetaInfo.setBookPath(bookDir);
        bookMetaInfo.setExtensionFromName(bookDir);
        bookMetaInfo.setLocalFlag("1");
        bookMetaInfo.setCloudFlag("0");
        // A device file is recorded as already downloaded, with its progress set to 100.
        bookMetaInfo.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_FINISH.getValue());
        bookMetaInfo.setProgress(100);
        File file = new File(bookDir);
        // The size is set only when the file exists; otherwise the field keeps the value
        // BookMetaInfo gives it.
        if (file.exists()) {
            bookMetaInfo.setFileSize(file.length());
        }
        bookMetaInfo.setOrderDate(System.currentTimeMillis());
        bookInfoList.add(bookMetaInfo);
        // The id is returned by the insert and only then set on the entry, so the in-memory lists
        // below receive an entry that already carries its id.
        id = bookOperations.insertBookInfos(bookInfoList);
        bookMetaInfo.setBookId(id);
        DocinApplication.getInstance().mAllBookData.add(0, bookMetaInfo);
        // The book is added to the open-folder list only when the current folder id is -2 or 0.
        if (DocinApplication.getInstance().mCurrentOpenFolderID == -2 || DocinApplication.getInstance().mCurrentOpenFolderID == 0) {
            DocinApplication.getInstance().mCurrentOpenBookData.add(0, bookMetaInfo);
        }
        return id;
    }

    /**
     * Returns 1 when the image fits both bounds; otherwise it returns the smaller of the rounded
     * height and width ratios. For example, outHeight 4000 and outWidth 3000 with bounds 1000 by
     * 1000 give ratios 4 and 3, so the result is 3. Because the smaller ratio is used, the decoded
     * image can stay above one bound, here 1333 pixels high.
     */
    public final int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        if (options.outHeight > maxHeight
                || options.outWidth > maxWidth) {
            int heightRatio = Math.round((float) options.outHeight / (float) maxHeight);
            int widthRatio = Math.round((float) options.outWidth / (float) maxWidth);
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return sampleSize;
    }

    /**
     * The first decode only fills outWidth and outHeight, without pixels. The same Options object
     * is reused, so inJustDecodeBounds must be reset to false before the second decode, or no
     * bitmap is returned.
     */
    public Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
