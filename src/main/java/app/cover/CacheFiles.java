/*
 * Builds and reads cache locations for the app: AppCache paths under the cloud bookshelf
 * directory, and named subfolders under external app storage or the internal cache. Files in the
 * json subfolder act as a time-limited text cache keyed by name. writeJsonCache stores the text,
 * and readJsonCache returns it only while the file's age fits the limit for the current
 * NetworkStatus value. The other helpers read streams, files and raw resources as text, write
 * strings to files, check free external space and build an apk file name.
 */
package app.cover;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.cloud.CloudSettings;
import network.NetworkStatus;
import util.AppContext;

public class CacheFiles {

    /**
     * Resolved once at class load from the application's package name, so the DocinApplication
     * instance must exist before this class is first used.
     */
    public static final String appDataPath = "Android/data/" + DocinApplication.getInstance().getPackageName();

    /**
     * No separator is added after bookShelfDir, so that value has to end with one for the result
     * to point inside it.
     */
    public static String getAppCachePath(String filename) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(CloudSettings.bookShelfDir)
                .append("AppCache").append(File.separator)
                .append(filename);
        return buffer.toString();
    }

    public static boolean isAppCacheExists(String filename) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(CloudSettings.bookShelfDir)
                .append("AppCache").append(File.separator);
        String directoryPath = buffer.toString();
        return new File(directoryPath + filename).exists();
    }

    /**
     * The directory is created if missing, but the File is returned whether or not mkdirs
     * succeeded.
     */
    public static File getAppCacheDir() throws Exception {
        StringBuffer buffer = new StringBuffer();
        buffer.append(CloudSettings.bookShelfDir)
                .append("AppCache");
        File appCacheDir = new File(buffer.toString());
        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }
        return appCacheDir;
    }

    /**
     * Returns true when the path already is, or has just become, a directory.
     */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }
        // another thread may have made it since the check above
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Uses external app storage when it is mounted and the internal cache otherwise. Appends the
     * name and a trailing separator, and returns null when the folder cannot be created.
     */
    public static String getSubDirPath(String subDirName) {
        StringBuilder builder = new StringBuilder();
        if (isExternalMounted()) {
            builder.append(getExternalRootPath());
        } else {
            builder.append(getInternalCachePath());
        }
        builder.append(subDirName).append(File.separator);
        String path = builder.toString();
        if (ensureDir(path)) {
            return path;
        } else {
            return null;
        }
    }

    public static boolean isExternalMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives the external storage root, then Android/data/<package>, ending in a separator.
     */
    public static String getExternalRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + appDataPath + File.separator;
    }

    public static String getInternalCachePath() {
        File dir = DocinApplication.getInstance().getCacheDir();
        if (dir == null) {
            return null;
        }

        return dir.getAbsolutePath() + "/";
    }

    /**
     * Returns null for an empty key, a missing file or an expired entry. NetworkStatus.status 1
     * allows 5 minutes (300000 ms) and type 2 allows 30 minutes. Any nonzero type rejects a file
     * dated in the future, and type 0 accepts any age.
     */
    public static String readJsonCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        File file = new File(getSubDirPath("json"), key);
        if (file.exists() && file.isFile()) {
            long now = System.currentTimeMillis();
            // past is negative when the file's timestamp is ahead of the clock. Example: with
            // status 1, a file written 6 minutes ago gives past 360000, which is over 300000, so
            // null is returned. Status values other than 0, 1 and 2 accept any non-negative age.
            long past = now - file.lastModified();
            // 缓存的有效期取决于当前网络类型
            int networkType = NetworkStatus.status;
            if (networkType != 0) {
                if (past < 0) {
                    return null;
                }
            }

            if (networkType == 1) {
                if (past > 5 * 60 * 1000) {
                    return null;
                }
            }

            if (networkType == 2) {
                if (past > 30 * 60 * 1000) {
                    return null;
                }
            }

            try {
                return readFileText(file);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Does nothing when there is no internal cache dir or the json folder cannot be made. Write
     * errors are only logged.
     */
    public static void writeJsonCache(String json, String key) {
        if (DocinApplication.getInstance().getCacheDir() == null) {
            return;
        }

        String dir = getSubDirPath("json");
        if (dir == null) {
            return;
        }
        File file = new File(dir, key);
        try {
            // Overwriting the file renews its modification time, which restarts the age that
            // readJsonCache measures.
            writeFile(file, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * readLine drops line terminators, so the lines come back joined with no newline. Bytes are
     * decoded with the platform default charset, and closing the reader also closes the given
     * stream.
     */
    public static String readStream(InputStream is) throws IOException {
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return buffer.toString();
    }

    public static String readFileText(File file) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            String text = readStream(is);
            return text;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Text is joined without newlines, as in readStream. A read error is logged, and whatever was
     * read so far is returned.
     */
    public static String readRawResource(int id) {
        InputStream inputStream = AppContext.getResources().openRawResource(id);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(
                inputStream);
        InputStreamReader inputStreamReader = new InputStreamReader(
                bufferedInputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
                inputStreamReader.close();
                bufferedInputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    public static boolean hasEnoughSpace() {
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(path);
        // Both factors are widened to double before multiplying, so large block counts cannot
        // overflow. Example: 100000 available blocks of 4096 bytes give 409600000 bytes, about
        // 390.6 MB, which is over the 200 MB threshold.
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
                .getBlockSize()) / 1024 / 1024;
        if (sdFreeMB > 200) {
            return true;
        }
        return false;
    }

    /**
     * Any existing content is replaced, and the string is encoded with the platform default
     * charset.
     */
    public static void writeFile(File file, String content) throws IOException {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(file));
            out.write(content.getBytes());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * A version name of "1.2" yields the fixed prefix followed by "_v1.2.apk".
     */
    public static String getApkName(String versionName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("AcmeReader_")
                .append("v")
                .append(versionName)
                .append(".apk");
        return buffer.toString();
    }
}
