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

/**
 * Shelf entry for a book: download state, sizes, cloud values stored encrypted, and the local
 * flash-open cache.
 */
@SuppressLint("ParcelCreator")
public class BookMetaInfo extends BookShelfData {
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

    public final boolean checkNeedsPassword() {
        // Reset on every call. The file is opened with MuPDFCore only when flash open is enabled,
        // so otherwise the result is false.
        needsPassword = false;
        if (isFlashOpenEnabled()) {
            MuPDFCore core = null;
            try {
                core = new MuPDFCore(AppContext.getContext(), getLocalPath());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
            if (core != null) {
                needsPassword = core.needsPassword();
            }
        }
        return needsPassword;
    }

    public BookMetaInfo() {
    }

    public BookMetaInfo(String key, String name, String extension, String path, int pages, String author,
            String cover, float rate, String category, String type, long time, boolean hidden,
            BookShelfData.Options options) {
        // After the base constructor, source type, cloud flag, download state, progress and page
        // count are reset to their defaults.
        super(key, name, extension, path, pages, author, cover, rate, category, type, time, hidden, options);
        parseFileName(key);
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
        // Returns null while the shelf list is not loaded.
        ArrayList<BookMetaInfo> allBooks = DocinApplication.getInstance().mAllBookData;
        if (allBooks == null) {
            return null;
        }
        for (BookMetaInfo info : allBooks) {
            // && binds tighter than ||, so the type "2"/"12" test guards only the dirName match.
            // key must be non-null once such a book has a non-empty dirName.
            if (TextUtils.equals(info.getKey(), key)
                    || (info.getType().equals("2") || info.getType().equals("12"))
                    && !TextUtils.isEmpty(info.getDirName()) && key.equals(info.getDirName())) {
                return info;
            }
        }
        return null;
    }

    public boolean isFlashOpenEnabled() {
        // Holds "yes_<pages>" as written by downloadFlashData. Flash open also needs head-0.docin
        // to exist.
        String cachedFile = readCacheFile("enableFlashOpen");
        boolean result = false;
        if (!TextUtils.isEmpty(cachedFile)) {
            result = new File(getFlashDataPath()).exists() && cachedFile.contains("yes");
            if (result) {
                // Side effect: "yes_120" sets flashPages to 120.
                flashPages = Integer.parseInt(cachedFile.split("_")[1]);
            }
        }
        return result;
    }

    public static void openDocumentUnlessPreview(Activity activity, String bid, int source_type, PreviewLauncher launcher) {
        // Does nothing when the caller is already the preview screen.
        if (activity instanceof PreViewActivity) {
            return;
        }
        openDocument(activity, bid, source_type, launcher);
    }

    public int flashPages;

    public FlashDataListener flashListener;

    public static void openDocument(Activity activity, String bid, int source_type, PreviewLauncher launcher) {
        // Asynchronous. DocInfoCallback hands the result to the launcher on the main thread.
        BookStoreApi.getInstance().getDocInfo(new DocInfoCallback(launcher, activity), bid, source_type);
    }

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
        // One head file per block plus one. With 25 pages and pagesPerBlock 10: 25 + (2 + 1) = 28
        // files. Reaching the count is enough, whatever the file names.
        expectedCount += (pages / NetworkStatus.pagesPerBlock + 1);
        if (files.length >= expectedCount) {
            return true;
        }

        // PDFs must reach the full count. Other formats are checked by head/page pairing.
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
        boolean anyHeadTextMissing = headFiles == 0 || textFiles == 0;
        // Both kinds must be present, and page files must equal head files × pagesPerBlock. For
        // example, 3 head files with pagesPerBlock 10 need exactly 30 page files.
        boolean headTextPairMismatched = headFiles * NetworkStatus.pagesPerBlock != textFiles;
        return !(anyHeadTextMissing || headTextPairMismatched);
    }

    public boolean isSpecialCategory() {
        String type = getType();
        // Grouped as (type not "2" and category "0"), or type 5, 7, 6, 3 or 15.
        if (!"2".equals(type) && "0".equals(getCategory())
                || "5".equals(type) || "7".equals(type) || "6".equals(type)
                || "3".equals(type) || "15".equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isArchive() {
        if (TextUtils.isEmpty(fileExtension)) {
            return false;
        }
        // Case-sensitive, so "ZIP" is not an archive.
        if ("zip".equals(fileExtension) || "rar".equals(fileExtension) || "7z".equals(fileExtension)) {
            return true;
        }
        return false;
    }

    public boolean isArchiveAccessible() {
        // payType 2 blocks access even for archives.
        if (payType == 2) {
            return false;
        }
        return isArchive();
    }

    public String readCacheFile(String key) {
        // getCacheDir(true) creates the cache folder as a side effect. Returns null when the file
        // is missing or cannot be read.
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

    public void setDownloadStateByCode(int processCode) {
        // Codes 0–5 map to states. Any other code leaves the current state unchanged.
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


    public boolean isReadableByReader() {
        // A PDF is readable only with no stored password and no password required by the file.
        // When flash open is disabled, checkNeedsPassword reports false.
        if ("pdf".equals(fileExtension)) {
            if (!TextUtils.isEmpty(password)) {
                return false;
            }
            boolean needsPassword = checkNeedsPassword();
            return !needsPassword;
        }

        // These office formats are always readable, and every other extension is not.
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

    public boolean isConvertSupported() {
        // A flag file in the book dir decides first, and only an exact "yes" enables conversion.
        // getBookDir creates the directories.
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
            convertSupported = CBook.checkIsSupportDoc(getLocalPath());
        } else if (!PluginInstallManager.getInstance().isPluginInstalled()) {
            convertSupported = CBook.checkIsSupportDoc(getLocalPath());
        } else {
            convertSupported = false;
        }

        return convertSupported;
    }

    public boolean isLocalFileExist() {
        String path = getLocalPath();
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

    public File getLocalFile() {
        // Same lookup as isLocalFileExist, but returns the file or null.
        String path = getLocalPath();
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

    public long computeFileSize() {
        // A size of 0 or less counts as unknown. A measured length is stored in the field and in
        // BookDao. An empty file leaves fileSize as it was.
        if (fileSize <= 0) {
            String path = getLocalPath();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    long length = file.length();

                    if (length > 0) {
                        setFileSize(length);
                        BookDao.getInstance().updateSize(getId(), length);
                        return length;
                    }
                }
            }
        }

        return fileSize;
    }

    public void setRemoteSizeFromString(String value) {
        // Non-empty values are decrypted with CloudSettings.desKey, and empty or "0" means 0. An
        // empty or non-numeric decrypted value leaves remoteSize unchanged.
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

    public void setCacheTimeFromString(String str) {
        // Unlike setRemoteSizeFromString, a non-numeric decrypted value throws
        // NumberFormatException to the caller.
        if (!TextUtils.isEmpty(str) && !"0".equals(str)) {
            str = CloudSettings.desKey.decrypt(str);
            cacheTime = Long.parseLong(str);
        } else {
            cacheTime = 0;
        }
    }

    /**
     * onStart also fires when a download is already running.
     */
    public interface FlashDataListener {

        void onStart();

        void onFinish();

        void onFailure();
    }

    public String getFlashDataPath() {
        // This file's presence is one of the flash-open conditions.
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

    public String getDirName() {
        // Never returns null, and a null dirName is stored back as "".
        if (dirName == null) {
            dirName = "";
        }
        return dirName;
    }

    public long getLastOpenTime() {
        return lastOpenTime;
    }

    public DownloadQueueManager downloadTask;

    public void setFlashDataListener(FlashDataListener flashDataListener) {
        this.flashListener = flashDataListener;
    }

    public final boolean isFreeTrial() {
        // A free trial needs the premium format and payType 1.
        return isPremiumFormat() && payType == 1;
    }

    public boolean isAccessible() {
        return isFreeTrial() || isDownloadable();
    }

    public boolean isFreeBook() {
        // category must be non-null here and in the checks below.
        if (category.equals("1")) {
            return true;
        }
        return false;
    }

    public boolean isPremiumFormat() {
        // Premium format means product code "200000" with sale type "5" or "1".
        return "200000".equals(productCode) && ("5".equals(saleType) || "1".equals(saleType));
    }

    /**
     * 可以下载：下载类别、无密码限制、非专享格式
     */
    public boolean isDownloadable() {
        // Categories "5" and "2" only. A password blocks only category "2". Premium items are
        // excluded unless payType is 0.
        boolean downloadCategory = category.equals("5") || category.equals("2");
        boolean noPassword = !category.equals("2") || TextUtils.isEmpty(getPassword());
        boolean notPremium = payType == 0 || !"200000".equals(productCode);
        return downloadCategory && noPassword && notPremium;
    }

    public boolean isDownloading() {
        // True only while a flash-data task exists and is running.
        return downloadTask != null && downloadTask.isRunning();
    }

    /**
     * 待下载
     */
    public boolean isPendingDownload() {
        boolean downloadCategory = category.equals("5") || category.equals("2");
        boolean noPassword = !category.equals("2") || TextUtils.isEmpty(getPassword());
        if (!downloadCategory || !noPassword){
            return false;
        }

        // Non-premium items are pending unless restricted or preview. Premium items are pending
        // only when no trial count remains and the file is not on disk.
        if (payType == 0 || !"200000".equals(productCode)) {
            return !isRestricted && !isPreview;
        }

        return trialCount <= 0 && !isLocalFileExist();
    }

    public boolean isAudioBook() {
        if (category.equals("101")) {
            return true;
        }
        return false;
    }

    public boolean isCloudBook() {
        String type = getType();
        // Type "2", category "1" with any other type, or type "13" or "14".
        if ("2".equals(type) || !"2".equals(type) && "1".equals(getCategory())
                || "13".equals(type) || "14".equals(type)) {
            return true;
        }
        return false;
    }

    public void writeCacheFile(String cloudFlag, String value) {
        // The first parameter is used as the file name inside the cache folder. Write failures are
        // only logged.
        File file2 = new File(getCacheDir(true), cloudFlag);
        try {
            CacheFiles.writeFile(file2, value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void downloadFlashData(FlashDataListener flashDataListener) {
        // Stored before the early return so a running download still reports onStart. A running
        // download never gets a second task.
        this.flashListener = flashDataListener;
        if (isDownloading()) {
            if (flashListener != null) {
                flashListener.onStart();
            }
            return;
        }

        BookStoreApi.getInstance().getDocInfo(new Callback2.ItemCallback() {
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
                // The task is created and started on the main thread.
                AppContext.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (flashListener != null) {
                            flashListener.onStart();
                        }
                        downloadTask = new DownloadQueueManager();
                        downloadTask.enqueue(detail, new DownloadContextListener() {
                            @Override
                            public void queueEnd(@NonNull DownloadContext context) {
                                if (flashListener != null) {
                                    flashListener.onFinish();
                                }

                                // A null task means releaseDownloadTask already ran, so completion
                                // is not recorded. detail.page must be numeric, and 120 pages
                                // writes "yes_120".
                                if (downloadTask != null) {
                                    int pageCount2 = Integer.parseInt(detail.page);
                                    if (isFlashDataComplete(pageCount2)) {
                                        writeCacheFile("enableFlashOpen", "yes" + "_" + pageCount2);
                                    }
                                    // Cleared so isDownloading turns false after the queue ends.
                                    downloadTask.stop();
                                    downloadTask = null;
                                }
                            }

                            @Override
                            public void taskEnd(@NonNull DownloadContext context, @NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, int remainCount) {
                                File file = new File(getCacheDir(true) + "/" + task.getFilename());
                                if (cause != EndCause.COMPLETED) {
                                    // Failed or cancelled files lose their breakpoint record and
                                    // partial file, so the next attempt starts from zero.
                                    OkDownload.with().breakpointStore().remove(task.getId());
                                    if (file.exists()) {
                                        PluginFileUtils.deleteFolderQuietly(file);
                                    }
                                } else {
                                    String filename = task.getFilename();
                                    // Names must contain ".tmp". Everything before it is kept, so
                                    // "head-0.docin.tmp" becomes "head-0.docin".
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
        // Copies the local file to a temp dir, named by title and extension.
        return PluginFileUtils.copyToTempDir(getLocalPath(), getName() + "." + getExtension());
    }

    public File getResolvedFile() {
        // Unlike getLocalFile, this never returns null. If no fallback file exists, it returns the
        // original path even when that file is missing.
        String path = getLocalPath();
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

    public String getBookDir() {
        // Creates booksDir and the per-book folder named by bookId as needed.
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

    public String getCacheDir(boolean create) {
        // booksDir is created even when create is false. The path is returned whether or not the
        // subfolder exists, and an empty dirName yields booksDir itself.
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

    public void releaseDownloadTask() {
        if (downloadTask != null) {
            // Clearing the task makes a later queueEnd skip marking flash open as complete.
            downloadTask.stop();
            downloadTask = null;
        }
    }

    public boolean selected2 = false;

    public void deleteCacheFiles() {
        try {
            // Removes the user download named name.extension and its .tmp and .cfg siblings.
            // Errors are only logged.
            String path2 = CloudSettings.userDownloadDir + File.separator + getName() + "." + getExtension();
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
}
