/*
 * Tracks font download state per font id in a lazily created singleton and runs each download as a
 * DownloadTask on the one-thread pool named "DownloadFont", so downloads run one after another.
 * startDownload marks a font waiting and queues a task. The task POSTs for a download URL, then
 * streams the file into a ".tmp" file beside the final path, and renames it when done. It resumes
 * with a range parameter when the temp file length matches the recorded progress. pauseDownload
 * only changes the shared FontInfo state, which the running task checks between chunks. Each state
 * or progress change is pushed synchronously to the registered observers.
 */
package com.pelvetor.network.download;

import android.os.Environment;
import android.text.TextUtils;

import app.util.IoUtils;
import com.pelvetor.cloud.CloudSettings;
import util.AppContext;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.network.http.HttpRequester;
import com.pelvetor.network.pool.ThreadPools;
import com.zenvivel.bookreader.android.ReaderSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class FontDownloadManager {

	 
	/**
	 * Each constant carries an integer code. FontInfo.state stores that code, so comparisons go
	 * through getValue.
	 */
	public enum DownloadState {
		STATE_UNDOWNLOAD(0), STATE_DOWNLOADING(1), STATE_PAUSEDOWNLOAD(2), STATE_WAITINGDOWNLOAD(
				3), STATE_DOWNLOADFAILED(4), STATE_DOWNLOADED(5), STATE_SELECTED(
						6);

		private int value = 0;

		private DownloadState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

	}

	/**
	 * Holds only fonts passed to startDownload. Keeping the same object across a pause is what
	 * lets a later start resume from its downloaded count.
	 */
	private ConcurrentHashMap<String, FontInfo> fontInfos = new ConcurrentHashMap<String, FontInfo>();

	/**
	 * An entry lives from startDownload until the task's run ends, whether it succeeds, fails or
	 * is paused.
	 */
	private ConcurrentHashMap<String, DownloadTask> downloadTasks = new ConcurrentHashMap<String, DownloadTask>();

	public interface DownloadObserver {
		void onFontStateChanged(FontInfo fontInfo);
	}

	/**
	 * Guarded by synchronized(this) in addObserver and notifyObservers.
	 */
	List<DownloadObserver> observers = new LinkedList<DownloadObserver>();

	public static FontDownloadManager instance;

	private FontDownloadManager() {
	}

	public static FontDownloadManager getInstance() {

		if (instance == null) {
			synchronized (FontDownloadManager.class) {
				if (instance == null) {
					instance = new FontDownloadManager();
				}
			}

		}
		return instance;
	}

	/**
	 * An existing entry is reused, so its downloaded count and temp file survive a pause. A new
	 * font is first announced as undownloaded and then as waiting.
	 */
	public synchronized void startDownload(com.pelvetor.bookreader.settingView.FontInfo settingFont) {

		FontInfo fontInfo = fontInfos.get(settingFont.fontId);
		if (fontInfo == null) {
			fontInfo = createFontInfo(settingFont);
			fontInfo.state = DownloadState.STATE_UNDOWNLOAD.getValue();
			notifyObservers(fontInfo);
		}

		fontInfo.state = DownloadState.STATE_WAITINGDOWNLOAD.getValue();
		notifyObservers(fontInfo);
		fontInfos.put(fontInfo.id, fontInfo);
		DownloadTask task = new DownloadTask(fontInfo);
		// The named pool has a single thread, so a queued task waits until earlier downloads
		// finish.
		ThreadPools.getNamedPool("DownloadFont").execute(task);

		downloadTasks.put(fontInfo.id, task);
	}

	/**
	 * Checks in order: selected server font, then a file existing at the path, then the tracked
	 * entry, then a fresh undownloaded record. The first two cases return a new object rather than
	 * the tracked one, so observers holding the tracked entry do not see those states.
	 */
	public FontInfo getFontInfo(com.pelvetor.bookreader.settingView.FontInfo settingFont) {
		FontInfo fontInfo = createFontInfo(settingFont);
		
		if ("SOURCE_FONT_SERVER".equals(ReaderSettings.getInstance().getFontSource())
				&& settingFont.fontName.equals(ReaderSettings.getInstance().getChineseFont())) {
			fontInfo.state = DownloadState.STATE_SELECTED.getValue();
		}else if (new File(fontInfo.path).exists()) {
			fontInfo.state = DownloadState.STATE_DOWNLOADED.getValue();
		} else {
			fontInfo = fontInfos.get(settingFont.fontId);
			if (fontInfo == null) {
				fontInfo = createFontInfo(settingFont);
				fontInfo.state = DownloadState.STATE_UNDOWNLOAD.getValue();
			}
		}
		return fontInfo;
	}

	/**
	 * The path is fontsDir/<fontName>.ttf, for example "A.ttf" under fontsDir. Progress starts at
	 * 0, and the state keeps FontInfo's initial undownloaded code.
	 */
	private FontInfo createFontInfo(com.pelvetor.bookreader.settingView.FontInfo settingFont) {
		String fontsPath = CloudSettings.fontsDir;
		File ttfFile = new File(fontsPath, settingFont.fontName + ".ttf");
		String fontPath = ttfFile.getAbsolutePath();

		FontInfo info = new FontInfo();
		// Built-in fonts keep their own file path instead of the downloaded .ttf location
		if ("系统字体".equals(settingFont.fontName) || "推荐字体".equals(settingFont.fontName)) {
			info.path = settingFont.filePath;
		}else {
			info.path = fontPath;
			
		}
		
		info.label = settingFont.description;
		info.id = settingFont.fontId;
		info.size = settingFont.fileSize;
		info.downloaded = 0;
		return info;
	}

	/**
	 * Only a downloading or waiting font can be paused. A queued task is removed from the queue. A
	 * running task sees the new state in its read loop, stops, and keeps its temp file.
	 */
	public synchronized void pauseDownload(com.pelvetor.bookreader.settingView.FontInfo settingFont) {
		FontInfo fontInfo = fontInfos.get(settingFont.fontId);

		if (fontInfo != null && (fontInfo.state == DownloadState.STATE_DOWNLOADING.getValue() || fontInfo.state == DownloadState.STATE_WAITINGDOWNLOAD.getValue())) {
			DownloadTask task = downloadTasks.get(fontInfo.id);

			if (task != null) {
				ThreadPools.getNamedPool("DownloadFont").remove(task);
			}
			fontInfo.state = DownloadState.STATE_PAUSEDOWNLOAD.getValue();
		}

	}

	/**
	 * A null observer throws. An observer already in the list is not added again.
	 */
	public void addObserver(DownloadObserver observer) {
		synchronized (this) {
			if (observer == null) {
				throw new NullPointerException("observer == null");
			}

			synchronized (this) {
				if (!observers.contains(observer)) {
					observers.add(observer);
				}
			}
		}

	}
	

	/**
	 * Observers run on the calling thread, which during a download is the pool thread. They are
	 * called after each chunk of at most 1024 bytes and receive the same mutable FontInfo.
	 */
	public synchronized void notifyObservers(FontInfo fontInfo) {
		for (DownloadObserver observer : observers) {
			observer.onFontStateChanged(fontInfo);
		}
	}



	/**
	 * Shares its FontInfo object with fontInfos, so a state set by pauseDownload is seen inside
	 * the read loop.
	 */
	class DownloadTask implements Runnable {

		private FontInfo fontInfo;

		public DownloadTask(FontInfo fontInfo) {
			this.fontInfo = fontInfo;
		}

		@Override
		public void run() {

			// Without mounted storage a toast is shown and the task fails.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				ToastUtils2.showToast(AppContext.getAppContext(), "存储空间不可用，建议重启手机后再试");
				fontInfo.state = DownloadState.STATE_DOWNLOADFAILED.getValue();
				notifyObservers(fontInfo);
				downloadTasks.remove(fontInfo.id);
			} else {

				fontInfo.state = DownloadState.STATE_DOWNLOADING.getValue();
				 notifyObservers(fontInfo);
				// Yields an empty string when the URL lookup fails, and the fetch below then
				// decides success or failure.
				String downloadUrl = fetchDownloadUrl();
				// Creates the fonts directory before the temp file is opened for writing.
				new File(CloudSettings.fontsDir).mkdirs();
				File tempFile = new File(fontInfo.path + ".tmp");
				HttpRequester.HttpResult result = null;
				// Resume from the partial file when it matches the recorded progress
				if (tempFile.exists() && tempFile.length() == fontInfo.downloaded && fontInfo.downloaded != 0) {
					// Example: a paused font with downloaded 4096 and a 4096-byte temp file
					// requests url + "&range=4096". A length mismatch instead resets progress and
					// deletes the temp file.
					result = HttpRequester.fetch(downloadUrl + "&range=" + tempFile.length());
				} else {
					fontInfo.downloaded = 0;
					clearTempFile(fontInfo);
					result = HttpRequester.fetch(downloadUrl);
				}

				// Both a full (200) and a partial (206) response are accepted, but only with a
				// readable body.
				if (result != null && (result.getStatusCode() == 200 || result.getStatusCode() == 206) && result.getContentStream() != null) {

					InputStream is = result.getContentStream();
					FileOutputStream fos = null;
					try {
						// Append mode puts resumed bytes after the existing ones. A fresh start
						// cleared the file first, so appending begins at zero.
						fos = new FileOutputStream(tempFile, true);
						byte[] buffer = new byte[1024];

						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							// The state is checked before writing, so a chunk read after a pause
							// is dropped and the file length still equals downloaded.
							if (fontInfo.state != DownloadState.STATE_DOWNLOADING.getValue()) {
								break;
							}
							fos.write(buffer, 0, len);
							// Flushing each chunk keeps the file length in step with downloaded,
							// which the resume check depends on.
							fos.flush();
							fontInfo.downloaded += len;

							notifyObservers(fontInfo);
						}

						// A pause keeps the partial file for the resume. Finishing while still downloading
						// renames the temp file to the final path and marks the font downloaded.
						if (fontInfo.state == DownloadState.STATE_PAUSEDOWNLOAD.getValue()) {
							notifyObservers(fontInfo);
						}else if (fontInfo.state == DownloadState.STATE_DOWNLOADING.getValue()) {
							tempFile.renameTo(new File(fontInfo.path));
							fontInfo.state = DownloadState.STATE_DOWNLOADED.getValue();
							notifyObservers(fontInfo);
						}
						
					} catch (Exception e) {
						// A write or read error discards the partial file and resets progress, so
						// the next start begins from byte 0.
						e.printStackTrace();
						clearTempFile(fontInfo);
						fontInfo.downloaded = 0;
						fontInfo.state = DownloadState.STATE_DOWNLOADFAILED.getValue();
						notifyObservers(fontInfo);
					} finally {
						IoUtils.closeQuietly(is);
						IoUtils.closeQuietly(fos);
					}

				} else {
					// A missing response, any other status or a missing body ends in the failed
					// state with progress reset.
					clearTempFile(fontInfo);
					fontInfo.downloaded = 0;
					fontInfo.state = DownloadState.STATE_DOWNLOADFAILED.getValue();
					notifyObservers(fontInfo);
				}
				
				downloadTasks.remove(fontInfo.id);
			}

		}

		// Renames the temp file to a unique name before deleting it
		private void clearTempFile(FontInfo fontInfo) {
			File tempFile = new File(fontInfo.path + ".tmp");
			File tempFile2 = new File(tempFile.getAbsolutePath() + System.currentTimeMillis());
			tempFile.renameTo(tempFile2);
			tempFile2.delete();
		}

		/**
		 * Sends the form "id=4&font_id=<encoded id>" to the resolved font URL and reads the whole
		 * body as JSON. Returns its "download_url" value, or an empty string on a non-200 status,
		 * an empty body, a missing key or any exception.
		 */
		private String fetchDownloadUrl() {
			String temp = "";
			HttpURLConnection conn = null;
			InputStream is = null;
			ByteArrayOutputStream boas = null;
			AppUtils.UrlBean urlBean = AppUtils.resolveUrl(DocinConfig.fontUrl);

			try {
				URL url = new URL(urlBean.url);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(8000);
				conn.setRequestMethod("POST");
				String param = "id=4&font_id=" + URLEncoder.encode(fontInfo.id);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// URLEncoder output and the fixed prefix are ASCII, so the character count equals
				// the byte count sent.
				conn.setRequestProperty("Content-Length", param.length() + "");
				conn.setRequestProperty("Host", urlBean.hostName);
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(param.getBytes());
				// Reading the response code completes the request after the body has been written.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					boas = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						boas.write(buffer, 0, len);
					}
					byte[] contentByte = boas.toByteArray();
					String content = new String(contentByte);
					if (TextUtils.isEmpty(content)) {
						return temp;
					}
					JSONObject obj = new JSONObject(content);
					temp = obj.optString("download_url");
				} else {
					return temp;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(boas);
				IoUtils.closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
			return temp;

		}
		
	}

}
