/*
 * Downloads a URL into a ".tmp" file next to savePath, resuming at downloadStart through an HTTP
 * Range header, and renames it to savePath once the body is complete and does not look like an
 * HTML page. download() drives the flow: openConnection, getTempFile and getConfigFile, a write
 * loop into a BufferedRandomAccessFile, then finishDownload, which runs checkHtmlError and
 * renameTempFile. When the length is known, progress goes to the BackgroundTask at most every 200
 * ms, and cancellation is polled after each chunk. tempFile, configFile, contentLength and
 * downloadStart are shared state set by download() and read by the helpers.
 */
package download;

import task.BackgroundTask;

import app.util.IoUtils;

import http.UrlConnections;

import util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class DownloadTask2 {

    public BackgroundTask<Object, Integer, Boolean> callback;
    public String url;
    public String savePath;
    /**
     * Stays -1 when the server sends no length, which turns off the config file, preallocation and
     * progress reporting.
     */
    public int contentLength = -1;
    /**
     * Byte offset to resume from; download() resets it to 0 when the length is unknown or the
     * server answers 200.
     */
    public int downloadStart;
    public File tempFile;
    public File configFile;
    public boolean progressEnabled = true;
    public ProgressListener progressListener;

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * @param savePath 文件保存路径
     */
    public DownloadTask2(BackgroundTask<Object, Integer, Boolean> task, String url, String savePath) {
        Logger.e("初始化TFDownload,传入downloadTask: " + task + "  传入下载地址url: " + url + "  保存地址 savePath: " + savePath);
        this.callback = task;
        this.savePath = savePath;
        this.url = url;
        this.downloadStart = 0;
    }

    /**
     * A Range header is sent only when start or end is positive, so (0, 0) asks for the whole
     * body; end 0 leaves the range open, e.g. start 500 gives "bytes=500-". Exceptions are printed
     * and swallowed, so if opening throws, null is returned and download() fails.
     */
    public final HttpURLConnection openConnection(int start, int end) {
        HttpURLConnection conn = null;
        try {
            conn = UrlConnections.openConnection(url);
            if (start > 0 || end > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-" + (end > 0 ? String.valueOf(end) : ""));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    public final void deleteConfigFile() {
        Logger.e("configFile删除,下载地址： " + url);
        if (configFile != null && configFile.isFile() && configFile.exists()) {
            configFile.delete();
        }
        Logger.e("configFile删除完成：,下载地址： " + url);
    }

    /**
     * Relies on tempFile having been set by download(); the config file is deleted whether or not
     * the rename succeeds.
     */
    public final boolean renameTempFile() {
        Logger.e("cacheFile改名,下载地址： " + url);
        File finall = new File(savePath);
        boolean br = tempFile.renameTo(finall);
        deleteConfigFile();
        return br;
    }

    public final File ensureParentDir(String path) {
        // The path must contain '/', otherwise lastIndexOf gives -1 and substring throws; the
        // mkdirs result is not checked.
        String prefix = path.substring(0, path.lastIndexOf("/"));
        File aim = new File(prefix);
        if (!aim.isDirectory() || !aim.exists()) {
            aim.mkdirs();
        }
        return aim;
    }


    /**
     * @param path 文件地址
     * @return 返回断点续传的配置文件
     */
    public final File getConfigFile(String path) throws IOException {
        Logger.e("读取config文件,下载地址： " + url);
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        File parentDir = ensureParentDir(path);
        // Named from the last path segment, e.g. "/a/b/app.apk" gives "/a/b/app.apk.cfg" in the
        // same directory.
        File configFile = new File(parentDir, fileName + ".cfg");
        if (!configFile.exists()) {
            configFile.createNewFile();
            Logger.e("没有config文件，创建此文件,下载地址： " + url);
        }
        return configFile;
    }

    public final File getTempFile(String path) throws IOException {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        File parentDir = ensureParentDir(path);
        //文件创建暂存在一个 temp 的文件上 ，完成后将文件rename
        File tempFile = new File(parentDir, fileName + ".tmp");
        if (!tempFile.exists()) {
            tempFile.createNewFile();
            Logger.e("之前没有下载这个文件,下载地址： " + url);
        }
        return tempFile;
    }

    public final boolean checkHtmlError() {
        boolean flag=false;
        // Only a file at least downloadStart + contentLength bytes long (a non-positive length
        // counts as 0) and under 1024 bytes is read whole as text; if its uppercased text holds
        // HTML, HEAD and BODY it is treated as an error page. A read failure leaves the flag
        // false.
        if (tempFile != null && tempFile.isFile() && tempFile.exists() && tempFile.length()  >= downloadStart + (contentLength > 0 ? contentLength : 0)) {
                Logger.e("判断已下载文件大小是否小于1024 " + url);
                if (tempFile.length() < 1024) {
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new FileReader(tempFile));
                        char[] buffer = new char[(int) tempFile.length()];
                        br.read(buffer);
                        String s = new String(buffer);
                        if (s.length() > 0) {
                            s = s.toUpperCase();
                            if (s.contains("HTML") && s.contains("HEAD") && s.contains("BODY")) {
                                Logger.e("下载文件http错误, 下载地址：" + url);
                                flag = true;

                            }
                        }
                    } catch (IOException e) {
                        Logger.e("读取已下载文件时发生异常2, 下载地址：" + url);
                        e.printStackTrace();
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {

                            }
                        }
                    }
                }
            }
        return flag;
    }

    public boolean finishDownload() {
        Logger.e("文件读写完成,下载地址： " + url);
        Logger.e("检查是否发生http异常,下载地址： " + url);
        // On a detected error page it returns false without renaming, so both the tmp and config
        // files are left behind.
        return  checkHtmlError() ?false:renameTempFile();
    }

    public boolean download() {
        HttpURLConnection conn;
        BufferedRandomAccessFile writer = null;
        RandomAccessFile configWriter = null;
        //网络读取流
        InputStream stream = null;
        int responseCode = 0;
        // Cleared so the helpers never act on files from a previous call if this one fails early.
        tempFile = null;
        configFile = null;
        conn = openConnection(downloadStart, 0);
        if (conn == null) {
            Logger.e("conn为空，下载地址 为:  " + url);
            return false;
        }
        Logger.e("获取文件未下载部分长度，下载地址： " + url);
        // For a range request this counts only the bytes still to come, so the full file size is
        // contentLength + downloadStart.
        contentLength = conn.getContentLength();
        boolean notDefineLength = (contentLength == -1);
        Logger.e("获取开始下载的位置 downStart： " + downloadStart + ",下载地址： " + url);
        if (notDefineLength) {
            downloadStart = 0;
        }
        try {
            // file  writer  for file read /write
            tempFile = getTempFile(savePath);
            writer = new BufferedRandomAccessFile(tempFile, "rwd");
            if (!notDefineLength) {
                configFile = getConfigFile(savePath);
                configWriter = new RandomAccessFile(configFile, "rwd");
                Logger.e("设置本地文件长度 ： " + (contentLength + downloadStart) + ",下载地址： " + url);
                // Preallocates the whole file, e.g. downloadStart 1000 and contentLength 4000 give
                // 5000 bytes.
                writer.setLength(contentLength + downloadStart);
            }
            int start = downloadStart;
            // read buffer: a tenth of the content length, kept between 64 and 640 bytes
            byte[] buffer = new byte[Math.min(640, Math.max(64, contentLength / 10))];
            int n;
            Logger.e("获取网络请求响应码 ," + url);
            responseCode = conn.getResponseCode();
            Logger.e("获取网络请求响应码结果，responseCode： " + responseCode + ",下载地址： " + url);
            if (responseCode == 206 || responseCode == 200) {
                Logger.e("获取网络读取流 ,下载地址： " + url);
                stream = conn.getInputStream();
                //200 mean break point is not support ,so restart from the beginning
                //补偿该断点续传不成功的情况
                if (responseCode == 200) {
                    // A 200 body starts at byte 0, so the resume offset is dropped and the file is
                    // cut to that body's length.
                    start = downloadStart = 0;
                    if (!notDefineLength) {
                        writer.setLength(contentLength);
                    }
                }
                Logger.e("切换文件读取位置start: " + start + ",下载地址： " + url);
                // Positions the buffered writer before the first write, so a 206 body lands right
                // after the bytes already on disk.
                writer.seek(start);
                Logger.e("读写数据 ,下载地址： " + url);
                int lastProgress = 0;
                long lastNotifyTime = 0;
                // Stops when read returns -1 at end of stream (or 0).
                while ((n = stream.read(buffer)) > 0) {
                    start += n;
                    writer.write(buffer, 0, n);
                    // progress of this round, 0 unless it was just reported
                    int progress = 0;
                    if (notDefineLength) {
                        //skip config prop
                    } else {
                        long now = System.currentTimeMillis();

                        if (now - lastNotifyTime > 200) {
                            Logger.e("保存下载进度到config文件 ,下载地址： " + url);
                            Logger.e("反馈下载进度 ,下载地址： " + url);
                            // start includes the resumed offset, e.g. start 2500 with
                            // contentLength 5000 gives 50.
                            progress = (int) ((float) start / (float) contentLength * 100);
                            if (lastProgress != progress) {
                                callback.reportProgress(new Integer[]{progress});
                            }
                            lastProgress = progress;
                            lastNotifyTime = now;
                        }
                    }
                    // A cancel returns false and leaves the tmp file for a later resume; the
                    // finally block still closes the writer, which flushes its buffer.
                    if (callback.isCancelled()) {
                        if (progressListener != null && progressEnabled) {
                            progressListener.onProgress(progress);
                        }
                        return false;
                    }
                }
                // Fails when the stream ended before every expected byte arrived, without
                // renaming.
                if (!notDefineLength && start < downloadStart + contentLength) {
                    Logger.e("下载数据不完整,下载地址： " + url);
                    return false;
                }
                // Must run before finishDownload, which reads the tmp file's length and content
                // and renames it while the writer is still open.
                writer.flush();
                return finishDownload();
            } else {
                Logger.e("不支持下载 response：  " + responseCode + ",下载地址： " + url);
            }
        } catch (Exception e) {
            // The config file is dropped only when the failed attempt had a 200 response.
            if (responseCode == 200) {
                deleteConfigFile();
            }
            e.printStackTrace();
            Logger.e("下载过程中异常 " + e.getMessage() + ",下载地址： " + url);
        } finally {
            try {
                if (writer != null) {
                    // close() flushes any bytes still held in the writer's buffer before the file
                    // is released.
                    writer.close();
                }
            } catch (Exception e) {
                Logger.e("关闭读写对象失败,下载地址： " + url);
                e.printStackTrace();
            }
            try {
                if (configWriter != null) {
                    configWriter.close();
                }
                // The stream and connection are closed on every exit path, including the early
                // returns inside the try.
                IoUtils.closeQuietly(stream);
                UrlConnections.disconnect(conn);
            } catch (Exception e) {
                Logger.e("关闭读写对象失败,下载地址： " + url);
                e.printStackTrace();
            }
        }
        // Reached after a response code other than 200 or 206, or after a caught exception.
        return false;
    }

    /**
     * 设置下载进度监听器
     *
     * @param progressListener 下载的进度监听器
     */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 设置开关来叛断是否需要更新下载进度
     *
     * @param enabled 开关
     */
    public void setProgressEnabled(boolean enabled) {
        progressEnabled = enabled;
    }

}
