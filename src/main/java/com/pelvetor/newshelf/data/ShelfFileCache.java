/*
 * Collects file-system helpers for the shelf. A singleton handles cover bitmaps in the covers
 * directory. Static methods handle text and JSON caching, app directories, asset extraction, APK
 * files and a free-space check. JSON caching goes through getCategoryDir, which uses the external
 * app directory when external storage is mounted and the internal cache directory otherwise,
 * creating the category folder on demand. readJsonCache decides from the file's age and
 * DocinApplication.mNetWorkState whether a cached entry is still usable, and writeJsonCache
 * overwrites it.
 */
package com.pelvetor.newshelf.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShelfFileCache {
    /**
     * Private, so instances come only from getInstance.
     */
    private ShelfFileCache() {
    }

    private static ShelfFileCache instance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ShelfFileCache getInstance() {
        if (instance == null) {
            instance = new ShelfFileCache();
        }
        return instance;
    }

    private String getShelfCachePath() {
        return CloudSettings.getCoversDir();
    }

    /**
     * Writes bitmap as PNG into the covers directory; a null bitmap writes nothing. The name is
     * fileType, then fileName.hashCode(), then ".docinpng". For example, fileType "cover" and a
     * name hashing to -12 give "cover-12.docinpng", and two names with equal hashes share one
     * file.
     */
    public void saveBitmap(String fileType, String fileName, Bitmap bitmap)
            throws IOException {
        if (bitmap != null) {
            String savePath = getShelfCachePath();
            File savePathFile = new File(savePath);
            // mkdir creates only the last path level, so the covers directory's parent must
            // already exist.
            if (!savePathFile.exists()) {
                savePathFile.mkdir();
            }
            File fileImage = new File(savePath + File.separator + fileType + fileName.hashCode() + ".docinpng");
            fileImage.createNewFile();
            FileOutputStream out = new FileOutputStream(
                    fileImage);
            try {
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                        out);
                out.flush();
            } finally {
                // Closed in finally so the file handle is released even if compress throws.
                out.close();
            }
        }
    }

    /**
     * Deletes only the direct children of the covers directory. File.delete fails on a non-empty
     * subdirectory, so nested content survives.
     */
    public void clearShelfCache() {
        File dir = new File(getShelfCachePath());
        if (dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    //===========下面是文件cache封装======
    public static final String appDataPath = "Android/data/" + DocinApplication.getInstance().getPackageName();

    /**
     * Closes the stream it opened even when reading fails; decoding happens in readStream.
     */
    public static String readFile(File file) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return readStream(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * readLine drops line terminators and none are added back, so "a\nb" comes back as "ab". Bytes
     * are decoded with the platform default charset. Closing the reader also closes inStream.
     */
    public static String readStream(InputStream inStream) throws IOException {
        StringBuffer buffer = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
        return buffer.toString();
    }

    /**
     * Replaces any existing content. The string is encoded with the platform default charset, the
     * same one readStream decodes with.
     */
    public static void writeFile(File file, String data)
            throws IOException {
        DataOutputStream os = null;
        try {
            os = new DataOutputStream(new FileOutputStream(file));
            os.write(data.getBytes());
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * 判断外部存储设备是否可用
     */
    public static boolean isExternalStorageMounted() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * The result ends with a separator so a category name can be appended directly.
     */
    public static String getExternalAppDir() {
        return Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + appDataPath + File.separator;
    }

    /**
     * Returns null when the application reports no cache directory; otherwise the path ends with
     * "/".
     */
    public static String getInternalCacheDir() {
        File cacheDirFile = DocinApplication.getInstance().getCacheDir();
        String cacheDir = null;
        if (cacheDirFile != null) {
            cacheDir = cacheDirFile.getAbsolutePath() + "/";
        }
        return cacheDir;
    }

    /**
     * Returns true when dirPath is already a directory or mkdirs created it with all missing
     * parents. Returns false if creation fails, for example when a regular file already sits at
     * that path.
     */
    public static boolean makeDirs(String dirPath) {
        File targetDir = new File(dirPath);
        if (!targetDir.exists() || !targetDir.isDirectory()) {
            if (!targetDir.mkdirs()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: with storage mounted and category "json", the result is the external app directory
     * followed by "json/". Null means the folder could not be created.
     */
    public static String getCategoryDir(String category) {
        StringBuilder targetDirBuilder = new StringBuilder();
        if (isExternalStorageMounted()) {
            targetDirBuilder.append(getExternalAppDir());
        } else {
            targetDirBuilder.append(getInternalCacheDir());
        }
        targetDirBuilder.append(category).append(File.separator);
        String targetDir = targetDirBuilder.toString();
        if (!makeDirs(targetDir)) {
            return null;
        }

        return targetDir;
    }

    /**
     * 获取应用缓存json
     */
    public static String readJsonCache(String cacheFileName) {
        String res = null;
        if (TextUtils.isEmpty(cacheFileName)) {
            return res;
        }
        File cacheFile = new File(getCategoryDir("json"), cacheFileName);
        if (!cacheFile.exists() || !cacheFile.isFile()) {
            return res;
        }
        // interval is the file's age in milliseconds. State 1 expires entries after 300000 ms
        // (five minutes) and state 2 after 1800000 ms (thirty minutes). Any non-zero state rejects
        // a negative age, while state 0 accepts every age. Example: state 1 with a file written
        // six minutes ago gives 360000 > 300000, so null is returned.
        long interval = System.currentTimeMillis() - cacheFile.lastModified();
        // 缓存有效期取决于网络状态
        if (DocinApplication.mNetWorkState != 0
                && interval < 0) {
            return res;
        } else if (DocinApplication.mNetWorkState == 1
                && interval > 300000L) {
            return res;
        } else if (DocinApplication.mNetWorkState == 2
                && interval > 1800000L) {
            return res;
        }
        // A read error also yields null, so a caller sees the same result as a cache miss.
        try {
            res = readFile(cacheFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Desc:缓存应用json
     *
     * @param jsonData      json数据
     * @param cacheFileName 缓存文件名
     */
    public static void writeJsonCache(String jsonData, String cacheFileName) {
        // Skips the write when the application has no cache directory. Write errors are printed
        // and dropped, so a failed write just means a later read misses.
        if (DocinApplication.getInstance().getCacheDir() == null) {
            return;
        }
        File cacheFile = new File(getCategoryDir("json"), cacheFileName);
        try {
            writeFile(cacheFile, jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除外部应用目录及内部缓存目录下的所有文件
     */
    public static void clearAllCaches() {
        deleteRecursive(getExternalAppDir());
        deleteRecursive(getInternalCacheDir());
    }

    // 递归删除目录下的所有文件及子目录下所有文件，目录本身保留
    public static void deleteRecursive(String dirPath) {
        // Removes regular files only. Directories are walked but never deleted, so every folder in
        // the tree remains, not just dirPath itself.
        File file = new File(dirPath);
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();

            for (int i = 0; i < childFiles.length; i++) {
                deleteRecursive(childFiles[i].getAbsolutePath());
            }
        }
    }

    /**
     * Desc:提取assets中的文件至指定目录
     *
     * @param filePath  目录
     * @param fileName  文件名
     * @param assetName asset文件名
     */
    public static String extractAsset(Context context, String filePath, String fileName, String assetName) {
        // Copies the asset only when the target is absent or empty, so an existing non-empty file
        // is kept even if the asset differs. Returns the absolute path, or null if anything
        // throws.
        String filePathAndName = null;
        try {
            File file = new File(filePath, fileName);
            if (file == null || !file.exists() || file.length() <= 0) {
                // Parent folders are created first so createNewFile and the output stream can open
                // the target.
                file.getParentFile().mkdirs();
                file.createNewFile();

                InputStream is = context.getAssets().open(assetName);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // Copies in 1 KB chunks until read returns -1. The nested finally blocks
                        // close the output before the input.
                        byte[] buffer = new byte[1024];
                        int byteCount = 0;
                        while ((byteCount = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, byteCount);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            }
            filePathAndName = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePathAndName;
    }


    /**
     * bookShelfDir is joined directly to "AppCache", so it must end with a separator. For example,
     * "/x/shelf/" and name "a.apk" give "/x/shelf/AppCache/a.apk".
     */
    public static String getAppCacheFilePath(String name) {
        StringBuffer sb = new StringBuffer();
        sb.append(CloudSettings.bookShelfDir).append("AppCache").append(File.separator).append(name);
        return sb.toString();
    }

    /**
     * The same folder getAppCacheFilePath points into, created with any missing parents when
     * absent.
     */
    public static File getAppCacheDir() {
        StringBuffer sb = new StringBuffer();
        sb.append(CloudSettings.bookShelfDir).append("AppCache");
        File cacheDir = new File(sb.toString());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Checks existence only, so a directory with that name also counts.
     */
    public static boolean hasAppCacheFile(String name) {
        StringBuffer sb = new StringBuffer();
        sb.append(CloudSettings.bookShelfDir).append("AppCache").append(File.separator);
        File cacheFile = new File(sb.toString() + name);
        return cacheFile.exists();
    }

    /**
     * Version "3.2" produces a name ending in "_v3.2.apk".
     */
    public static String getApkFileName(String version) {
        StringBuffer apkstr = new StringBuffer();
        apkstr.append("DocinReader_v").append(version).append(".apk");
        return apkstr.toString();
    }


    /**
     * 删除安装包
     */
    public static void deleteApkFile(String downFile) {
        // Acts only when the extension is exactly "apk" (case-sensitive). The file is renamed to
        // its path plus the current millisecond timestamp, then deleted under that new name.
        File file = new File(downFile);
        if (getFileExtension(file.getName()).equals("apk")) {
            File to = new File(downFile + System.currentTimeMillis());
            file.renameTo(to);
            to.delete();
        }
    }

    /**
     * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz". With no dot or a trailing
     * dot, as in "README" or "notes.", the whole name is returned. Null or empty input is returned
     * unchanged.
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null || fileName.length() <= 0) {
            return fileName;
        }

        int lastDotIndex = fileName.lastIndexOf('.');
        if (lastDotIndex > -1 && lastDotIndex < fileName.length() - 1) {
            return fileName.substring(lastDotIndex + 1);
        }
        return fileName;
    }

    public static boolean hasEnoughStorage() {
        //SD卡剩余空间判断
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The block count is widened to double before multiplying, so the product of two ints
        // cannot overflow. Example: 5000 available blocks of 4096 bytes is 20480000 bytes, about
        // 19.5 MB, which is not above 20, so the method returns false.
        double sdFreeMB = ((double) sf.getAvailableBlocks() * sf.getBlockSize()) / 1024.0 / 1024.0;
        if (sdFreeMB > 20) {
            return true;
        } else {
            return false;
        }
    }
}
