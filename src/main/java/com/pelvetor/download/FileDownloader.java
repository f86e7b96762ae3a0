/*
 * Downloads one URL into a ".tmp" file next to the save path and, once the data is complete,
 * renames it to the save path. The constructor may rewrite the URL through AppUtils.resolveUrl and
 * keep host details, which openConnection later sends as a Host header. download() opens the
 * connection, sizes the temp file, streams the body in chunks, publishes percent progress to the
 * AsyncDownloadTask and checks for cancellation after every chunk. On success it calls
 * handleWriteComplete, which rejects small HTML-looking bodies and otherwise renames the file and
 * deletes the ".cfg" file. The fields tempFile, configFile, contentLength and downloadStart are
 * set in download() and read by the helpers, so those helpers rely on download() having run first.
 */
package com.pelvetor.download;

import android.text.TextUtils;

import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.AsyncDownloadTask;
import com.pelvetor.docincore.DocinLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用于从网络上下载文件
 */
public class FileDownloader {
	/**
	 * Upper bound of the read buffer in bytes; the actual size is computed in download() from the
	 * content length.
	 */
	private static final int BUFFER_SIZE = 640;
	private static final int MIN_BUFFER_SIZE = 64;
	/**
	 * 源文件
	 */
	private String url;
	/**
	 * 下载保存文件路径
	 */
	private String savePath;
	/**
	 * Byte offset in the temp file where writing starts; it is reset to 0 when the length is
	 * unknown or the server answers 200.
	 */
	int downloadStart;

	/**
	 * -1 means the length is not known, which is also what getContentLength reports when the
	 * server sends none.
	 */
	private int contentLength = -1;
	private File tempFile;
	private File configFile;
	/**
	 * Stays null for the fixed URL below, so no Host header is added for it.
	 */
	private AppUtils.UrlBean hostInfo;

	private boolean reportProgress = true;
	AsyncDownloadTask<Object, Integer, Boolean> downloadTask;
	public FileDownloader(AsyncDownloadTask<Object, Integer, Boolean> task,
			String url, String savePath) {
		DocinLog.saveLogToPasteboard("初始化TFDownload,传入downloadTask: " +  task + "  传入下载地址url: "+ url + "  保存地址 savePath: " + savePath);
		downloadTask = task;
		this.savePath = savePath;
		// This one exact URL is used as given and skips resolveUrl.
		if(TextUtils.equals("http://mo.wps.cn/dl/?v=cn00563", url)) {
			this.url = url;
		} else {
			hostInfo = AppUtils.resolveUrl(url);
			this.url = hostInfo.url;
		}
		downloadStart = 0;
	}

	/**
	 * 取消下载时是否通过progressListener回报当前进度
	 */
	public void setReportProgress(boolean reportProgress) {
		this.reportProgress = reportProgress;
	}

	private ProgressListener progressListener;

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public boolean download() {
		this.tempFile = null;
		this.configFile = null;
		boolean flag = true;
		int responseCode = 0;
		// Returns null if the URL cannot be parsed or opened.
		HttpURLConnection conn = openConnection(downloadStart, 0);
		if (conn == null) {
			DocinLog.saveLogToPasteboard( "conn为空，下载地址 为:  " + url);
			return false;
		}
		DocinLog.saveLogToPasteboard("获取文件未下载部分长度，下载地址： " +url);
		this.contentLength = conn.getContentLength();
		// When the length is unknown there is nothing to resume against, so writing restarts at
		// offset 0 and no config file is opened.
		boolean contentLengthUnknown = (this.contentLength == -1);
		DocinLog.saveLogToPasteboard("获取开始下载的位置 downStart： " +downloadStart + ",下载地址： " +url);
		if (contentLengthUnknown) {
			downloadStart = 0;
		}
		BufferedRandomAccessFile randomAccessFile = null;
		InputStream inputStream = null;
		RandomAccessFile configFile = null;
		try {
			tempFile = getTempFile(savePath);
			randomAccessFile = new BufferedRandomAccessFile(tempFile, "rwd");
			if (!contentLengthUnknown) {
				this.configFile = getConfigFile(savePath);
				configFile = new RandomAccessFile(this.configFile, "rwd");
				DocinLog.saveLogToPasteboard("设置本地文件长度 ： " +(contentLength + downloadStart) + ",下载地址： " +url);
				// The file is pre-sized to the expected end, e.g. downloadStart 0 and
				// contentLength 5000 gives 5000 bytes.
				randomAccessFile.setLength(contentLength + downloadStart);
			} else {
				// Truncates any earlier partial data.
				randomAccessFile.setLength(0);
			}
			int downSize = downloadStart;
			// Examples: length 3000 gives 300 bytes; length 100000 gives 640; unknown length (-1)
			// gives -1/10 = 0, raised to 64.
			int bufferSize = Math.min(BUFFER_SIZE, Math.max(MIN_BUFFER_SIZE, contentLength / 10));
			byte[] buffer = new byte[bufferSize];
			long lastReportTime = 0;
			int lastPercent = 0;
			DocinLog.saveLogToPasteboard("获取网络请求响应码 ," + url);
			responseCode = conn.getResponseCode();
			DocinLog.saveLogToPasteboard("获取网络请求响应码结果，responseCode： " +responseCode + ",下载地址： " +url);
			// Only 206 (partial) and 200 (full) are accepted; any other code returns false without
			// reading the body.
			if (responseCode != HttpURLConnection.HTTP_PARTIAL

					&& responseCode != HttpURLConnection.HTTP_OK) {
				flag = false;
				DocinLog.saveLogToPasteboard("不支持下载 response：  " +responseCode + ",下载地址： " +url);
			} else {
				DocinLog.saveLogToPasteboard("获取网络读取流 ,下载地址： " +url);
				inputStream = conn.getInputStream();
				// A 200 response carries the whole body, so writing and counting restart at 0 even
				// if a resume offset was requested.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					downloadStart = 0;
					downSize = 0;
				}
				DocinLog.saveLogToPasteboard("切换文件读取位置start: " +downloadStart +",下载地址： " +url);
				randomAccessFile.seek(downloadStart);
				DocinLog.saveLogToPasteboard("读写数据 ," + "下载地址： " +url);
				int bytes = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((bytes = inputStream.read(buffer)) > 0) {
					downSize += bytes;
					randomAccessFile.write(buffer, 0, bytes);
					// 只有本轮刚计算过进度时才不为0
					int progress = 0;
					if (!contentLengthUnknown) {
						long now = System.currentTimeMillis();
						// Progress is computed at most once per 200 ms; e.g. downSize 2500 of 5000
						// gives 50, published only if it differs from the last value.
						if (now - lastReportTime > 200) {
                            DocinLog.saveLogToPasteboard("保存下载进度到config文件 ,下载地址： " +url);
							DocinLog.saveLogToPasteboard("反馈下载进度 ,下载地址： " +url);
							progress = (int) ((float) downSize / contentLength * 100);
							if (lastPercent != progress) {
								downloadTask.publishProgress(progress);
							}
							lastReportTime = now;
							lastPercent = progress;
						}
					}
					// On cancel the temp file is closed and left in place, and false is returned;
					// the finally block still closes the stream, connection and config handle.
					if (downloadTask.isCancelled()) {
						DocinLog.saveLogToPasteboard("取消下载 ,下载地址： " +url);
						randomAccessFile.close();
						randomAccessFile = null;

                        DocinLog.saveLogToPasteboard("保存下载进度到config文件,下载地址： " +url);
						// The percent passed here comes from this iteration only, so it is 0 when
						// the 200 ms window had not elapsed.
						if (progressListener != null && reportProgress) {
							progressListener.onProgress(progress);
						}
						return false;
					}
				}
				if (randomAccessFile != null) {
					randomAccessFile.close();
					randomAccessFile = null;
				}
				// A short body, e.g. 4000 of 5000 bytes, returns false and leaves the temp file in
				// place.
				if (!contentLengthUnknown && downSize < downloadStart + contentLength) {
					DocinLog.saveLogToPasteboard("下载数据不完整,下载地址： " +url);
					return false;
				}
				flag = handleWriteComplete();
			}
		} catch (Exception e) {
			// After a 200 response no resume state is kept, so the config file is removed.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				deleteConfigFile();
			}
			flag = false;
			e.printStackTrace();
			DocinLog.saveLogToPasteboard("下载过程中异常 " + e.getMessage() + ",下载地址： " +url);
		} finally {
			// Each close runs even after an early return; a failure closing the file is logged
			// separately so the other closes still run.
			try {
				if (randomAccessFile != null) {
					try {
						randomAccessFile.close();
					} catch (Exception e3) {
						DocinLog.saveLogToPasteboard("关闭读写对象失败,下载地址： " +url);
						e3.printStackTrace();
					}
				}
				if (inputStream != null) {
					inputStream.close();
				}

				if (conn != null) {
					conn.disconnect();
				}
				if (configFile != null)
					configFile.close();
			} catch (Exception e2) {
				DocinLog.saveLogToPasteboard("关闭读写对象失败,下载地址： " +url);
				e2.printStackTrace();
			}

		}
		return flag;
	}

	/**
	 * Needs tempFile from a prior download() call; returns false when the body looks like an HTML
	 * error page.
	 */
	public boolean handleWriteComplete() {
		DocinLog.saveLogToPasteboard("文件读写完成,下载地址： " + url);
		boolean result = true;
		DocinLog.saveLogToPasteboard("检查是否发生http异常,下载地址： " +url);
		if (!isHttpErrorPage())
			result = renameToSavePath();
		else
			result = false;
		return result;
	}

	private boolean renameToSavePath() {
		DocinLog.saveLogToPasteboard("cacheFile改名,下载地址： " +url);
		File savedFile = new File(savePath);
		// renameTo reports failure as false; the config file is deleted either way.
		boolean result = tempFile.renameTo(savedFile);

		deleteConfigFile();
		return result;
	}

	/**
	 * Only files at least as long as the expected data and under 1024 bytes are read, as text in
	 * the default charset; the result is true only when the upper-cased text contains HTML, HEAD
	 * and BODY.
	 */
	private boolean isHttpErrorPage() {
		boolean result = false;
		if (tempFile != null && tempFile.isFile() && tempFile.exists()) {
			BufferedReader br = null;
			if (tempFile.length() >= downloadStart
					+ (contentLength > 0 ? contentLength : 0)) {
				DocinLog.saveLogToPasteboard("判断已下载文件大小是否小于1024 " +url);
				if (tempFile.length() < 1024) {
					try {
						br = new BufferedReader(new FileReader(tempFile));
						char[] buf = new char[(int) tempFile.length()];
						br.read(buf);
						String fileContent = new String(buf);
						if (fileContent != null && fileContent.length() > 0) {
							fileContent = fileContent.toUpperCase();
							if (fileContent.contains("HTML")
									&& fileContent.contains("HEAD")
									&& fileContent.contains("BODY")) {
								DocinLog.saveLogToPasteboard("下载文件http错误, 下载地址："  +url);
								result = true;
							}
						}
					} catch (IOException e) {
						DocinLog.saveLogToPasteboard("读取已下载文件时发生异常2, 下载地址："  +url);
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
		}
		return result;
	}

	private void deleteConfigFile() {
		DocinLog.saveLogToPasteboard("configFile删除,下载地址： " +url);
		if (configFile != null && configFile.isFile() && configFile.exists())
			configFile.delete();
		DocinLog.saveLogToPasteboard("configFile删除完成：,下载地址： " +url);
	}

	private File ensureParentDir(String savePath) {
		// savePath must contain '/'; otherwise lastIndexOf gives -1 and substring throws.
		String dirPath = savePath.substring(0, savePath.lastIndexOf("/"));
		final File file = new File(dirPath);
		if(!(file.isDirectory() && file.exists())) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * An existing ".tmp" file is reused, so earlier bytes remain until download() resizes it.
	 */
	private File getTempFile(String savePath) throws IOException {
		DocinLog.saveLogToPasteboard("获取之前已下的载文件,下载地址： " +url);
		String fileName = savePath.substring(savePath.lastIndexOf("/") + 1);
		File parentFile = ensureParentDir(savePath);
		File file = new File(parentFile, fileName + ".tmp");
		if (!file.exists()) {
			file.createNewFile();
			DocinLog.saveLogToPasteboard("之前没有下载这个文件,下载地址： " +url);
		}
		return file;
	}

	/**
	 * Same directory and base name as the temp file, with a ".cfg" suffix.
	 */
	private File getConfigFile(String savePath) throws IOException {
		DocinLog.saveLogToPasteboard("读取config文件,下载地址： " +url);

		String fileName = savePath.substring(savePath.lastIndexOf("/") + 1);
		File parentFile = ensureParentDir(savePath);
		File file = new File(parentFile, fileName + ".cfg");

		if (!file.exists()) {
			file.createNewFile();
			DocinLog.saveLogToPasteboard("没有config文件，创建此文件,下载地址： " +url);
		}
		return file;
	}
private HttpURLConnection openConnection(int start, int end) {
	DocinLog.saveLogToPasteboard("创建HttpURLConnection对象,下载地址 url： " +url + "开始下载位置 start: "+start +" 结束位置 end: " +end );
	HttpURLConnection conn;

		try {
			URL url = new URL(this.url);
			conn = (HttpURLConnection) url.openConnection();
			// The connection goes to the resolved URL while the Host header carries the host name
			// from resolveUrl.
			if (hostInfo != null) {
				conn.addRequestProperty("Host", hostInfo.hostName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DocinLog.saveLogToPasteboard("创建HttpURLConnection对象失败,下载地址： " +url);
			conn = null;
		}

		return conn;
	}
/**
 * 取消下载时回报当前进度
 */
public interface ProgressListener {
		public void onProgress(int percent);
	}
}
