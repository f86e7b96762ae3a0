/*
 * Shelf entry for one book, extending BookShelfData with stored columns, download state and file
 * lookups. Paths come from CloudSettings: getCacheDir gives booksDir/<dirName> and getBookDir
 * gives booksDir/<bookId>. downloadFlashData asks the book store for document details, enqueues
 * them with DownloadQueueManager, renames finished .tmp files and, when isFlashDataComplete sees
 * enough files, writes an enableFlashOpen marker that isFlashOpenEnabled and checkNeedsPassword
 * later read. Several size and time setters decrypt stored text with CloudSettings.desKey.
 * Category checks compare the string codes bookType and documentFirstCategory together with
 * documentType.
 */
package com.pelvetor.newshelf.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvetor.CBook.CBook;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.mupdf.MuPDFCore;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.storage.BookDao;
import app.cover.CacheFiles;
import app.cloud.CloudSettings;
import app.util.AppUtils;
import app.plugin.PluginFileUtils;
import app.plugin.PluginInstallManager;
import app.download3.PreviewLauncher;
import app.download4.DownloadQueueManager;
import download2.DownloadListener;
import app.model3.DocumentDetail;
import util.AppContext;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import network.NetworkStatus;

@SuppressLint("ParcelCreator")
public class BookMetaInfo extends BookShelfData {
    /**
     * Also holds a bought book's id, since getPurchasedBookID and setPurchasedBookID use this
     * field; any non-empty value makes isReadableByReader reject a pdf and isDownloadable reject
     * type "2".
     */
    public String password = "";//密码

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * 当前进度，默认是0
     */
    public int progress = 0;

    public int pageCount; //书籍页数

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String cloudFlag = "0";

    public void setCloudFlag(String cloudFlag) {
        this.cloudFlag = cloudFlag;
    }

    public String getCloudFlag() {
        return cloudFlag;
    }


    /**
     * 下载状态
     */
    public DownloadListener.DownloadStatus downloadState2 = DownloadListener.DownloadStatus.DOWNLOAD_NO;

    /**
     * 已下载大小
     */
    public long downloadedSize;

    public int status;

    /**
     * 文件原始大小
     */
    public long fileSize;

    /**
     * TAG
     */
    public String label = "";

    /**
     * 目录名
     */
    public String dirName = "";

    public String sourceUrl;

    /**
     * 来源类型
     */
    public String sourceType = "1";

    /**
     * 上一次打开时间
     */
    public long lastOpenTime;

    public long cacheTime;
    public long remoteSize;

    public boolean hidden2 = false;

    public String note2 = "";

    public long extraSize;

    public String fileUrl;

    public boolean needsPassword = false;

    /**
     * Resets needsPassword, then, only when flash data is enabled, opens the book with MuPDFCore
     * to ask whether it is password protected and destroys the core at once. A failure to load the
     * class, its native library or the file leaves the result false.
     */
    public final boolean checkNeedsPassword() {
        needsPassword = false;
        if (isFlashOpenEnabled()) {
            MuPDFCore core = null;
            try {
                core = new MuPDFCore(AppContext.getContext(), getBookPath());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
            if (core != null) {
                needsPassword = core.needsPassword();
                core.onDestroy();
            }
        }
        return needsPassword;
    }

    public BookMetaInfo() {
    }

    /**
     * After the base fields are set, derives the extension from the path and puts source type "1",
     * cloud flag "0", download state DOWNLOAD_NO, and progress and page count 0.
     */
    public BookMetaInfo(String path, String name, String type, String isCloud, int folderId,
            String userId, String webId, float orderId, String star, String sltUrl, long recentView,
            boolean hidden, BookShelfData.Source source) {
        super(path, name, type, isCloud, folderId, userId, webId, orderId, star, sltUrl, recentView, hidden, source);
        setExtensionFromName(path);
        setSourceType("1");
        setCloudFlag("0");
        setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
        setProgress(0);
        setPageCount(0);
    }

    /**
     * 按key或目录名查找书架上的书
     */
    public static BookMetaInfo findByKey(String key) {
        ArrayList<BookMetaInfo> allBooks = DocinApplication.getInstance().mAllBookData;
        if (allBooks == null) {
            return null;
        }
        // Returns the first entry in the shared list whose dirName equals key; getDirName turns a
        // null name into "", so an entry without a folder name matches only an empty key.
        for (BookMetaInfo info : allBooks) {
            if (TextUtils.equals(info.getDirName(), key)
                    || (info.getBookType().equals("2") || info.getBookType().equals("12"))
                    && !TextUtils.isEmpty(info.getDirName()) && key.equals(info.getDirName())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Reads the enableFlashOpen marker of the form "yes_<pages>" and is true only if it contains
     * "yes" and head-0.docin exists. On success it sets flashPages from the text after the first
     * underscore, e.g. "yes_12" gives 12. Through getCacheDir(true) a call also creates the cache
     * folder if missing.
     */
    public boolean isFlashOpenEnabled() {
        String cachedFile = readCacheFile("enableFlashOpen");
        boolean result = false;
        if (!TextUtils.isEmpty(cachedFile)) {
            result = new File(getFlashDataPath()).exists() && cachedFile.contains("yes");
            if (result) {
                flashPages = Integer.parseInt(cachedFile.split("_")[1]);
            }
        }
        return result;
    }

    /**
     * Does nothing when the activity is a PreViewActivity; otherwise behaves like openDocument.
     */
    public static void openDocumentUnlessPreview(Activity activity, String bid, int source_type, PreviewLauncher launcher) {
        if (activity instanceof PreViewActivity) {
            return;
        }
        openDocument(activity, bid, source_type, launcher);
    }

    public int flashPages;

    public FlashDataListener flashListener;

    /**
     * Fetches document details for bid asynchronously; DocInfoCallback hands them to launcher on
     * the main thread or shows a toast on failure.
     */
    public static void openDocument(Activity activity, String bid, int source_type, PreviewLauncher launcher) {
        BookStoreApi.getInstance().getDocumentInfo(new DocInfoCallback(launcher, activity), bid, source_type);
    }

    /**
     * Compares the number of entries in the cache folder with the expected count, and for non-pdf
     * books falls back to checking that head- and page- files pair up by block.
     */
    public boolean isFlashDataComplete(int pages) {
        File folder = new File(getCacheDir(true));
        if (!folder.isDirectory()) {
            return false;
        }

        File[] files = folder.listFiles();
        if (files == null) {
            return false;
        }

        int expectedCount = pages;
        // Adds pages / pagesPerBlock + 1 to the page count: with 25 pages and 10 per block the
        // target is 25 + (2 + 1) = 28 entries.
        expectedCount += (pages / NetworkStatus.pagesPerBlock + 1);
        if (files.length >= expectedCount) {
            return true;
        }

        // A pdf needs the full count; the head/page pairing below applies only to other formats.
        if ("pdf".equals(fileExtension)) {
            return false;
        }

        int headFiles = 0;
        int textFiles = 0;
        for (File f : files) {
            if (f == null || f.isFile() == false) {
                continue;
            }

            String name = f.getName();
            if (name.startsWith("head-")) {
                headFiles++;
            } else if (name.startsWith("page-")) {
                textFiles++;
            }
        }
        // Passes only when both kinds exist and page- files number exactly pagesPerBlock per head-
        // file, e.g. 3 head files and 30 page files with 10 per block.
        boolean anyHeadTextMissing = headFiles == 0 || textFiles == 0;
        boolean headTextPairMismatched = headFiles * NetworkStatus.pagesPerBlock != textFiles;
        return !(anyHeadTextMissing || headTextPairMismatched);
    }

    /**
     * True for book type codes "0", "3", "5", "6", "7" and "15"; false for any other, including
     * null.
     */
    public boolean isSpecialCategory() {
        String type = getBookType();
        if (!"2".equals(type) && "0".equals(getBookType())
                || "5".equals(type) || "7".equals(type) || "6".equals(type)
                || "3".equals(type) || "15".equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches the extension exactly, so "ZIP" in capitals does not count as an archive.
     */
    public boolean isArchive() {
        if (TextUtils.isEmpty(fileExtension)) {
            return false;
        }
        if ("zip".equals(fileExtension) || "rar".equals(fileExtension) || "7z".equals(fileExtension)) {
            return true;
        }
        return false;
    }

    /**
     * An archive with documentType 2 is never treated as accessible.
     */
    public boolean isArchiveAccessible() {
        if (documentType == 2) {
            return false;
        }
        return isArchive();
    }

    /**
     * Reads a named marker file from the cache folder; returns null when the file is absent, is a
     * directory, or cannot be read.
     */
    public String readCacheFile(String key) {
        File file2 = new File(getCacheDir(true), key);
        if (file2.exists() && file2.isFile()) {
            try {
                return CacheFiles.readFileText(file2);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Maps stored codes onto states: 0 none, 1 downloading, 2 paused, 3 finished, 4 failed, 5
     * waiting; any other code leaves the current state as it is.
     */
    public void setDownloadStateByCode(int processCode) {
        switch (processCode) {
            case 0:
                downloadState2 = DownloadListener.DownloadStatus.DOWNLOAD_NO;
                break;
            case 1:
                downloadState2 = DownloadListener.DownloadStatus.DOWNLOADING;
                break;
            case 2:
                downloadState2 = DownloadListener.DownloadStatus.DOWNLOAD_PAUSE;
                break;
            case 3:
                downloadState2 = DownloadListener.DownloadStatus.DOWNLOAD_FINISH;
                break;
            case 4:
                downloadState2 = DownloadListener.DownloadStatus.DOWNLOAD_FAILED;
                break;
            case 5:
                downloadState2 = DownloadListener.DownloadStatus.DOWNLOAD_WAIT;
                break;
            default:
                break;
        }
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setRemoteSize(long remoteSize) {
        this.remoteSize = remoteSize;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }


    /**
     * A pdf is readable only with no stored password and when checkNeedsPassword, which opens the
     * file only if flash data is enabled, reports none. The listed office formats and rtf always
     * pass; every other extension, null included, does not.
     */
    public boolean isReadableByReader() {
        if ("pdf".equals(fileExtension)) {
            if (!TextUtils.isEmpty(password)) {
                return false;
            }
            boolean needsPassword = checkNeedsPassword();
            return !needsPassword;
        }

        if ("doc".equals(fileExtension) || "docx".equals(fileExtension)
                || "ppt".equals(fileExtension) || "pptx".equals(fileExtension)
                || "xls".equals(fileExtension) || "xlsx".equals(fileExtension)
                || "wps".equals(fileExtension) || "wpt".equals(fileExtension)
                || "pps".equals(fileExtension) || "dps".equals(fileExtension)
                || "dpt".equals(fileExtension) || "rtf".equals(fileExtension)) {
            return true;
        }

        return false;
    }

    /**
     * An enableConvertOpen file in the book's id folder decides when present, and only the exact
     * text "yes" means supported. Otherwise CBook.checkIsSupportDoc decides, except when
     * isBuildFieldEmpty is true and the plugin is installed, which gives false.
     */
    public boolean isConvertSupported() {
        File flagFile = new File(getBookDir(), "enableConvertOpen");
        boolean convertSupported;
        if (flagFile.exists() && flagFile.isFile()) {
            try {
                convertSupported = TextUtils.equals("yes", CacheFiles.readFileText(flagFile));
            } catch (IOException e) {
                e.printStackTrace();
                convertSupported = false;
            }
        } else if (!AppUtils.isBuildFieldEmpty()) {
            convertSupported = CBook.checkIsSupportDoc(getBookPath());
        } else if (!PluginInstallManager.getInstance().isPluginInstalled()) {
            convertSupported = CBook.checkIsSupportDoc(getBookPath());
        } else {
            convertSupported = false;
        }

        return convertSupported;
    }

    /** True while the entry has no file yet: its path is the "新增书籍.ext" placeholder. */
    public boolean isPlaceholder() {
        String path = getBookPath();
        return path != null && path.startsWith("新增书籍.");
    }

    /**
     * An existing path counts even if it is a directory. A missing path that ends with the
     * extension and contains USERDOWNLOAD falls back to a file named by bookId alone in the user
     * download folder, which must be a regular file.
     */
    public boolean isLocalFileExist() {
        String path = getBookPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        if (!file.exists()) {
            //文件不存在时，检查以ID命名的下载文件
            if (path.endsWith(fileExtension) && path.contains("USERDOWNLOAD")) {
                path = CloudSettings.userDownloadDir + File.separator + bookId;
                file = new File(path);
                return file.exists() && file.isFile();
            }
            return false;
        }

        return true;
    }

    /**
     * Same lookup as isLocalFileExist, but returns the file found, or null for an empty path or
     * when neither location holds it.
     */
    public File getLocalFile() {
        String path = getBookPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            if (path.endsWith(fileExtension) && path.contains("USERDOWNLOAD")) {
                path = CloudSettings.userDownloadDir + File.separator + bookId;
                file = new File(path);
                if (file.exists() && file.isFile()) {
                    return file;
                }
            }
            return null;
        }

        return file;
    }

    /**
     * Returns the stored size when positive. Otherwise it measures the file at the book path and,
     * if the file is non-empty, stores the length both here and in BookDao, so later calls skip
     * the disk. A missing or empty file leaves the old value, 0 or negative, as the result.
     */
    public long computeFileSize() {
        if (fileSize <= 0) {
            String path = getBookPath();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    long length = file.length();

                    if (length > 0) {
                        setFileSize(length);
                        BookDao.getInstance().updateSize(getBookId(), length);
                        return length;
                    }
                }
            }
        }

        return fileSize;
    }

    /**
     * Empty or "0" text clears remoteSize; other text is decrypted with desKey and parsed. An
     * empty decryption result or an unparsable number keeps the previous value.
     */
    public void setRemoteSizeFromString(String value) {
        if (!TextUtils.isEmpty(value) && !"0".equals(value)) {
            try {
                value = CloudSettings.desKey.decrypt(value);
                if (!TextUtils.isEmpty(value)) {
                    remoteSize = Long.parseLong(value);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
        } else {
            remoteSize = 0;
        }
    }

    /**
     * Uses the same encoding as the remote size; a NumberFormatException from the parse reaches
     * the caller.
     */
    public void setCacheTimeFromString(String str) {
        if (!TextUtils.isEmpty(str) && !"0".equals(str)) {
            str = CloudSettings.desKey.decrypt(str);
            cacheTime = Long.parseLong(str);
        } else {
            cacheTime = 0;
        }
    }

    /**
     * onStart runs at once if a queue is already running, or on the main thread when a new one
     * starts; onFinish runs when the queue ends; onFailure runs on the main thread when the
     * details cannot be fetched.
     */
    public interface FlashDataListener {

        void onStart();

        void onFinish();

        void onFailure();
    }

    /**
     * isFlashOpenEnabled requires this file to exist in addition to the enableFlashOpen marker.
     */
    public String getFlashDataPath() {
        return getCacheDir(true) + "/" + "head-0.docin";
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    /**
     * Encrypted like the cache time; empty or "0" stores 0, and a failed parse reaches the caller.
     */
    public void setLastOpenTimeFromString(String str) {
        if (!TextUtils.isEmpty(str) && !"0".equals(str)) {
            lastOpenTime = Long.parseLong(CloudSettings.desKey.decrypt(str));
        } else {
            lastOpenTime = 0;
        }
    }

    public void setLastOpenTime(long lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }

    public DownloadListener.DownloadStatus getDownloadState() {
        return downloadState2;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public int getStatus() {
        return status;
    }

    public String getSourceType() {
        return sourceType;
    }

    public long getRemoteSize() {
        return remoteSize;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public String getPassword() {
        return password;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Replaces a null name with "" so findByKey and other callers can compare names without a null
     * check.
     */
    public String getDirName() {
        if (dirName == null) {
            dirName = "";
        }
        return dirName;
    }

    public long getLastOpenTime() {
        return lastOpenTime;
    }

    /**
     * Set by downloadFlashData and cleared when its queue ends; releaseDownloadTask stops and
     * clears it. isDownloading reads only this field.
     */
    public DownloadQueueManager downloadTask;

    public void setFlashDataListener(FlashDataListener flashDataListener) {
        this.flashListener = flashDataListener;
    }

    /**
     * True for premium-format books whose documentType is 1.
     */
    public final boolean isFreeTrial() {
        return isPremiumFormat() && documentType == 1;
    }

    public boolean isAccessible() {
        return isFreeTrial() || isDownloadable();
    }

    public boolean isFreeBook() {
        if (bookType.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * Premium means first category "200000" together with book type "5" or "1".
     */
    public boolean isPremiumFormat() {
        return "200000".equals(documentFirstCategory) && ("5".equals(bookType) || "1".equals(bookType));
    }

    /**
     * 可以下载：下载类别、无密码限制、非专享格式
     */
    public boolean isDownloadable() {
        // Types "5" and "2" can be downloaded; type "2" also needs an empty password, and the
        // "200000" category passes only with documentType 0.
        boolean downloadCategory = bookType.equals("5") || bookType.equals("2");
        boolean noPassword = !bookType.equals("2") || TextUtils.isEmpty(getPassword());
        boolean notPremium = documentType == 0 || !"200000".equals(documentFirstCategory);
        return downloadCategory && noPassword && notPremium;
    }

    /**
     * Reflects only the flash data queue held in downloadTask, not the book's own download state.
     */
    public boolean isDownloading() {
        return downloadTask != null && downloadTask.isRunning();
    }

    /**
     * 待下载
     */
    public boolean isPendingDownload() {
        // Uses the same category and password gate as isDownloadable. Outside the premium case it
        // is pending unless restricted or a preview; a premium document is pending only with no
        // trial count left and no local file.
        boolean downloadCategory = bookType.equals("5") || bookType.equals("2");
        boolean noPassword = !bookType.equals("2") || TextUtils.isEmpty(getPassword());
        if (!downloadCategory || !noPassword){
            return false;
        }

        if (documentType == 0 || !"200000".equals(documentFirstCategory)) {
            return !isRestricted && !isPreview;
        }

        return trialCount <= 0 && !isLocalFileExist();
    }

    public boolean isAudioBook() {
        if (bookType.equals("101")) {
            return true;
        }
        return false;
    }

    /**
     * True for book types "1", "2", "13" and "14".
     */
    public boolean isCloudBook() {
        String type = getBookType();
        if ("2".equals(type) || !"2".equals(type) && "1".equals(getBookType())
                || "13".equals(type) || "14".equals(type)) {
            return true;
        }
        return false;
    }

    /**
     * The first parameter is the file name inside the cache folder, which is created if missing;
     * write failures are only logged.
     */
    public void writeCacheFile(String cloudFlag, String value) {
        File file2 = new File(getCacheDir(true), cloudFlag);
        try {
            CacheFiles.writeFile(file2, value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener; if a queue is already running it only reports onStart.
     * Otherwise it fetches document details, passing dirName as the document id with source type
     * 1, and starts a DownloadQueueManager for them on the main thread.
     */
    public void downloadFlashData(FlashDataListener flashDataListener) {
        this.flashListener = flashDataListener;
        if (isDownloading()) {
            if (flashListener != null) {
                flashListener.onStart();
            }
            return;
        }

        BookStoreApi.getInstance().getDocumentInfo(new Callback2.ItemCallback() {
            @Override
            public void onError(String message) {
                AppContext.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (flashListener != null) {
                            flashListener.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onFinish(final DocumentDetail detail) {
                AppContext.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (flashListener != null) {
                            flashListener.onStart();
                        }
                        // Assigned before enqueue so that isDownloading is true from the start of
                        // the queue until queueEnd clears it.
                        downloadTask = new DownloadQueueManager();
                        downloadTask.enqueue(detail, new DownloadContextListener() {
                            @Override
                            public void queueEnd(@NonNull DownloadContext context) {
                                // A null field means releaseDownloadTask already stopped the
                                // queue, so no completion marker is written.
                                if (downloadTask != null) {
                                    // detail.page is parsed as the page count and stored in the
                                    // marker, e.g. "yes_12" for 12 pages, for isFlashOpenEnabled
                                    // to read back.
                                    int pageCount2 = Integer.parseInt(detail.page);
                                    if (isFlashDataComplete(pageCount2)) {
                                        writeCacheFile("enableFlashOpen", "yes" + "_" + pageCount2);
                                    }
                                    // Cleared so isDownloading turns false after the queue ends. The ended queue is not
                                    // stopped: okdownload cancels by id, and its tasks' ids may now be other downloads'.
                                    downloadTask = null;
                                }
                                if (flashListener != null) {
                                    flashListener.onFinish();
                                }
                            }

                            @Override
                            public void taskEnd(@NonNull DownloadContext context, @NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, int remainCount) {
                                File file = new File(getCacheDir(true) + "/" + task.getFilename());
                                // A task that did not complete has its breakpoint entry and
                                // partial file removed.
                                if (cause != EndCause.COMPLETED) {
                                    OkDownload.with().breakpointStore().remove(task.getId());
                                    if (file.exists()) {
                                        PluginFileUtils.deleteFolderQuietly(file);
                                    }
                                } else {
                                    // A completed file is renamed to the part of its name before
                                    // ".tmp", e.g. "head-0.docin.tmp" becomes "head-0.docin".
                                    String filename = task.getFilename();
                                    int index = filename.indexOf(".tmp");
                                    String newName = filename.substring(0, index);
                                    file.renameTo(new File(getCacheDir(true) + "/" + newName));
                                }
                            }
                        });
                        downloadTask.start(false);
                    }
                });
            }
        }, getDirName(), 1);
    }

    public File getTargetFile() {
        return PluginFileUtils.copyToTempDir(getBookPath(), getBookName() + "." + getFileExtension());
    }

    /**
     * Uses the same lookup as getLocalFile, but when neither location holds a file it returns the
     * File for the original path instead of null.
     */
    public File getResolvedFile() {
        String path = getBookPath();
        File file = new File(path);
        if (!file.exists()) {
            if (path.endsWith(fileExtension) && path.contains("USERDOWNLOAD")) {
                path = CloudSettings.userDownloadDir + File.separator + bookId;
                file = new File(path);
                if (file.exists() && file.isFile()) {
                    return file;
                }
            }
        }
        return file;
    }

    /**
     * Builds booksDir/<bookId>, creating both folders if missing, and returns its absolute path.
     */
    public String getBookDir() {
        File dir = new File(CloudSettings.booksDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File bookDir = new File(dir, String.valueOf(bookId));
        if (!bookDir.exists()) {
            bookDir.mkdirs();
        }
        return bookDir.getAbsolutePath();
    }

    /**
     * An existing booksDir/<dirName> gives its absolute path. Otherwise the folder is created only
     * when create is true, and the result is booksDir + "/" + dirName as given, not made absolute;
     * booksDir itself is created either way.
     */
    public String getCacheDir(boolean create) {
        File folder = new File(CloudSettings.booksDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, dirName);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else if (create) {
            file.mkdirs();
        }
        return CloudSettings.booksDir + "/" + dirName;
    }

    /**
     * Stops the queue and drops it, so a queueEnd that runs afterwards finds null and writes no
     * marker.
     */
    public void releaseDownloadTask() {
        if (downloadTask != null) {
            downloadTask.stop();
            downloadTask = null;
        }
    }

    public boolean uploadQueued = false;

    /**
     * Removes the copy named after the book in the user download folder, together with its .tmp
     * and .cfg companions; errors are only logged.
     */
    public void deleteCacheFiles() {
        try {
            String path2 = CloudSettings.userDownloadDir + File.separator + getBookName() + "." + getFileExtension();
            File file = new File(path2);
            File file2 = new File(path2 + ".tmp");
            File file3 = new File(path2 + ".cfg");
            if (file.exists()) {
                file.delete();
            }
            if (file2.exists()) {
                file2.delete();
            }
            if (file3.exists()) {
                file3.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shelf columns of table book that callers read and write. */
    public long orderDate;
    public String downloadUrl = "";
    public String invoiceId = "";
    public boolean invoiceSet = false;
    public String bookVersion = "1";
    public String bookFlag = "";
    public int syncState;
    public int bookPropertyType;
    public long localSize;
    public long cacheSize;
    public boolean isNew = false;
    public int documentType;
    public String documentFirstCategory = "";
    public int documentAmount;
    public String documentPayMode = "";
    public boolean documentIsPay;
    public boolean documentIsPrivate;
    public String xmlyId = "";
    public long xmlyTracks;
    public long lastReadTime;
    public String onShelf = "1";
    public String statusFlag = "0";
    public String uploadFlag = "0";
    public String markFlag = "0";
    public String topFlag = "0";
    public String syncFlag = "0";
    public String importFlag = "0";
    public String localFlag = "0";
    public boolean isRestricted = false;
    public boolean isPreview = false;
    public int trialCount;
    public boolean isPay;
    public boolean isPrivate;
    public boolean isPurchased;
    public String remark = "";
    public String extra = "";
    public String cloudInfo = "";
    public boolean cloudSynced = false;
    public String albumId = "";
    public int coverIndex;
    public int storageType;
    public boolean timeLimited = false;
    public int totalTracks;
    public boolean localOnly = false;
    public int formatInt;
    public boolean flashDataLoaded = false;
    public int downloadStatus;
    public boolean downloading = false;

    /** Cloud copy of an uploaded book. */
    public String cloudUrl = "";
    public long uploadTime;

    public String getCloudUrl() {
        return cloudUrl;
    }

    public void setCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /** Size as shown on the shelf, e.g. "1.50MB". */
    public String bookSize = "";

    public void setBookSize(String bookSize) {
        this.bookSize = bookSize;
    }

    public String getBookName() {
        return bookName;
    }

    public long getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(long orderDate) {
        this.orderDate = orderDate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
        // invoiceSet follows the id: true for any non-empty value, false for null or empty.
        invoiceSet = !TextUtils.isEmpty(invoiceId);
    }

    /** A bought book's id, which the shelf keeps in password (BookShelfHelper.addOrderedBook). */
    public String getPurchasedBookID() {
        return password;
    }

    public void setPurchasedBookID(String purchasedBookID) {
        this.password = purchasedBookID;
    }

    /** A bought book's order id, which the shelf keeps in label. */
    public String getPurchasedOrderID() {
        return label;
    }

    public void setPurchasedOrderID(String purchasedOrderID) {
        this.label = purchasedOrderID;
    }

    public String getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public String getBookFlag() {
        return bookFlag;
    }

    public void setBookFlag(String bookFlag) {
        this.bookFlag = bookFlag;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public int getBookPropertyType() {
        return bookPropertyType;
    }

    public void setBookPropertyType(int bookPropertyType) {
        this.bookPropertyType = bookPropertyType;
    }

    public long getLocalSize() {
        return localSize;
    }

    public void setLocalSize(long localSize) {
        this.localSize = localSize;
    }

    /** Stored values are encrypted like the remote size; empty or "0" means 0. */
    public void setLocalSizeText(String value) {
        localSize = decryptLong(value, localSize);
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setCacheSizeText(String value) {
        cacheSize = decryptLong(value, cacheSize);
    }

    /**
     * Empty or "0" gives 0; otherwise the decrypted text is parsed, and an empty result or
     * unparsable number returns old, so the field keeps its value.
     */
    private static long decryptLong(String value, long old) {
        if (TextUtils.isEmpty(value) || "0".equals(value)) {
            return 0;
        }
        try {
            String plain = CloudSettings.desKey.decrypt(value);
            return TextUtils.isEmpty(plain) ? old : Long.parseLong(plain);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return old;
        }
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean expired;

    /**
     * Book name plus extension, the same name deleteCacheFiles looks for in the user download
     * folder.
     */
    public String getCacheFileName() {
        return getBookName() + "." + getFileExtension();
    }

    /**
     * True only for DOWNLOAD_FINISH, which markDownloaded sets directly.
     */
    public boolean isDownloaded() {
        return downloadState2 == DownloadListener.DownloadStatus.DOWNLOAD_FINISH;
    }

    public void markDownloaded() {
        downloadState2 = DownloadListener.DownloadStatus.DOWNLOAD_FINISH;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public String getDocumentFirstCategory() {
        return documentFirstCategory;
    }

    public String getDocumentPayMode() {
        return documentPayMode;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public String getOnShelf() {
        return onShelf;
    }

    public void setOnShelf(String onShelf) {
        this.onShelf = onShelf;
    }

    public void setStatusFlag(String statusFlag) {
        this.statusFlag = statusFlag;
    }

    public String getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(String uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public String getMarkFlag() {
        return markFlag;
    }

    public String getTopFlag() {
        return topFlag;
    }

    public void setSyncFlag(String syncFlag) {
        this.syncFlag = syncFlag;
    }

    public void setImportFlag(String importFlag) {
        this.importFlag = importFlag;
    }

    public void setLocalFlag(String localFlag) {
        this.localFlag = localFlag;
    }

    public boolean isFlashDataLoaded() {
        return flashDataLoaded;
    }

    /**
     * Upload flag "1" means uploaded; any other value, including the default "0", does not.
     */
    public boolean isUploaded() {
        return "1".equals(uploadFlag);
    }

    /** Moves a finished download to its final place and keeps that path, before the book is opened. */
    public void prepareOpen() {
        setBookPath(resolveLocalPath());
    }

    /**
     * Gives the same answer as isLocalFileExist, including the USERDOWNLOAD fallback.
     */
    public boolean isFileAvailable() {
        return isLocalFileExist();
    }
}
