/*
 * Downloads two word-list files into the app's external files directory whenever either is missing
 * or the date saved in private preferences is not today. update checks needsUpdate, then starts
 * two concurrent downloads whose bodies writeToFile streams into the files. Completion of the
 * black-list download records today's date through saveUpdateDate.
 */
package app.sensitive;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import api.ApiClient;
import app.network.api.DownloadApi;
import app.util.IoUtils;
import util.DateTimeHelper;
import util.Logger;

public class SensitiveManager {
    /**
     * INSTANCE is built when InstanceHolder is first initialized, on the first get, so every
     * caller shares one manager.
     */
    public static class InstanceHolder {
        public static final SensitiveManager INSTANCE = new SensitiveManager();

        public static SensitiveManager get() {
            return INSTANCE;
        }
    }

    public static SensitiveManager getInstance() {
        return InstanceHolder.get();
    }

    public static String getBlackListPath() {
        File targetDir = DocinApplication.getInstance().getExternalFilesDir("sensitive");
        File file = new File(targetDir, "black");
        return file.getAbsolutePath();
    }

    public static String getWhiteListPath() {
        File targetDir = DocinApplication.getInstance().getExternalFilesDir("sensitive");
        File file = new File(targetDir, "white");
        return file.getAbsolutePath();
    }

    public void update() {
        if (!needsUpdate()) {
            Logger.info("SensitiveManager", "无需更新");
            return;
        }
        // Math.random lies in [0, 1), so the id is an integer from 0 to 999999; for example,
        // 0.4273 gives 427300. The same id goes into both URLs.
        int id = (int) Math.floor(Math.random() * 1_000_000);
        String url = "https://page.reader.example/sensitive/lexicon/h?id=" + id;
        Logger.debug("SensitiveManager", url);
        // The request and onNext run on an IO scheduler thread, so update returns before any file
        // is written and both downloads run in parallel.
        ApiClient.getInstance()
                .getRetrofit()
                .create(DownloadApi.class)
                .downloadStream(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        File file = new File(getBlackListPath());
                        SensitiveManager.this.writeToFile(body, file);
                    }

                    // Errors are dropped; onComplete does not run, so no date is saved and the
                    // next update retries.
                    @Override
                    public void onError(Throwable e) {

                    }

                    // The date is saved here even if writeToFile deleted the file after an
                    // IOException; needsUpdate still returns true then because the file is
                    // missing.
                    @Override
                    public void onComplete() {
                        saveUpdateDate();
                    }
                });
        String url2 = "https://page.reader.example/sensitive/lexicon/b?id=" + id;
        ApiClient.getInstance()
                .getRetrofit()
                .create(DownloadApi.class)
                .downloadStream(url2)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        File file = new File(getWhiteListPath());
                        SensitiveManager.this.writeToFile(body, file);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // Update when a list file is missing or the lists were not fetched today
    public final boolean needsUpdate() {
        File file1 = new File(getWhiteListPath());
        File file2 = new File(getBlackListPath());
        if (!file1.exists() || !file2.exists()) {
            return true;
        }
        // Both dates come from DateTimeHelper.getTodayDate and are compared as exact strings, so
        // any change of day forces an update.
        String lastUpdateDate = getPreferences().getString("SENSITIVE_DATE", "");
        String now = DateTimeHelper.getTodayDate();
        if (!TextUtils.equals(lastUpdateDate, now)) {
            return true;
        }
        return false;
    }

    /**
     * A null body returns without touching the file. FileOutputStream truncates an existing file
     * before copying. On IOException the trace is printed, the partly written file is deleted so
     * needsUpdate sees it missing, and the method returns normally, so the caller never sees the failure.
     */
    public final void writeToFile(ResponseBody body, File file) {
        if (body == null) {
            return;
        }
        InputStream inputStream = body.byteStream();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int len;
            // read returns up to 1024 bytes per pass and -1 at end of stream; for example, a
            // 2500-byte body is copied as 1024, 1024 and 452 bytes.
            while ((len = inputStream.read(buff)) != -1) {
                fileOutputStream.write(buff, 0, len);
                fileOutputStream.flush();
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
            // Closing the response body in finally releases it on both paths, including when an
            // exception skipped the input stream's close.
            body.close();
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * later needsUpdate sees the new date.
     */
    public final void saveUpdateDate() {
        String date = DateTimeHelper.getTodayDate();
        getPreferences()
                .edit()
                .putString("SENSITIVE_DATE", date)
                .apply();
    }

    public static SharedPreferences getPreferences() {
        return DocinApplication.getInstance().getSharedPreferences("SensitiveManager", Context
                .MODE_PRIVATE);
    }
}
