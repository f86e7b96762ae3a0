/*
 * Downloads one chapter file in two steps. start() asks the server for the chapter URL with a
 * ChapterUrlRequest and rewrites that URL's f parameter. download() then streams the body to a
 * .tmp file beside filePath and renames it onto filePath. Each outcome reaches the listener as
 * onDownloaded or onFailed with chapterIndex, so setListener must be called before start. download
 * runs inside the request's onFinish callback.
 */
package app.book;

import app.bookstore.api.ApiRequest;
import app.bookstore.api.DocumentInfoLoader;

import app.util.IoUtils;

import http.UrlConnections;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ChapterDownloader {
	
	public String bookId;
	public String chapterId;
	public int chapterIndex;
	public DocumentInfoLoader requestHelper = new DocumentInfoLoader();
	public String downloadUrl;
	public DownloadListener listener;
	public String filePath;

	public ChapterDownloader(String bookId, String chapterId, int chapterIndex, String filePath){
		this.bookId = bookId;
		this.chapterId = chapterId;
		this.chapterIndex = chapterIndex;
		this.filePath = filePath;
	}
	
	public final void fetchDownloadUrl(){
		ChapterUrlRequest request = new ChapterUrlRequest();
		request.bookId = bookId;
		request.chapterId = chapterId;
		request.setListener(new ApiRequest.RequestListener() {
			@Override
			public void onFinish() {
				// Status 0 is the success case; any other status fails the chapter without
				// downloading.
				if(request.getStatus() == 0){
					downloadUrl = request.getChapterUrl();
					// Everything after "&f=" is cut and replaced by 1, so "...&f=0&x=2" becomes
					// "...&f=1". If "&f=" is absent, pos is -1 and the prefix keeps only the first
					// two characters.
					int pos = downloadUrl.indexOf("&f=");
					String prefix = downloadUrl.substring(0, pos + 3);
					downloadUrl = prefix + "1";
					download();
				}else{
					listener.onFailed(0, chapterIndex);
				}
				
			}
			@Override
			public void onError(ApiRequest.ErrorCode2 errorCode) {
				listener.onFailed(0, chapterIndex);
			}
		});
		request.start();
	}
	
	public void download() {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File file = new File(filePath);
		// filePath must contain "/", because otherwise lastIndexOf returns -1 and substring
		// throws. The parent folder is created if it is missing.
		String dir = filePath.substring(0, filePath.lastIndexOf("/"));
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		String filesDir = file.getAbsolutePath();
		try{
			conn = UrlConnections.openConnection(downloadUrl);
			conn.setRequestProperty("Accept-Encoding", "identity");// 不压缩
			int responseCode = conn.getResponseCode();
			// Both 200 and 206 count as success; any other code fails before a file is opened.
			if (responseCode == HttpURLConnection.HTTP_OK 
					|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
				is = conn.getInputStream();
			}else {
				listener.onFailed(0, chapterIndex);
				return;
			}
			byte[] buffer;
			File tmpFile;
			
			{
				// The buffer is a tenth of the content length, clamped to 64..640 bytes. For
				// example, 3000 gives 300 and 100000 gives 640, while an unknown length of -1
				// gives 0 and then 64.
				int length = conn.getContentLength();
				int total = length / 10;
				int bufferSize = Math.max(64, total);
				bufferSize = Math.min(640, bufferSize);
				buffer = new byte[bufferSize];
				tmpFile = new File(filesDir + ".tmp");
			}
			// write file
			fos = new FileOutputStream(tmpFile);
			int count;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
		}catch (Exception e) {
			// Any exception reports failure and returns before the rename, so a failed download
			// never replaces the target file.
			listener.onFailed(0, chapterIndex);
			return;
		} finally {
			IoUtils.closeQuietly(fos);
			IoUtils.closeQuietly(is);
			UrlConnections.disconnect(conn);
		}
		// the temporary file replaces the target only after all streams are closed
		File orgFileName = new File(filesDir);
		new File(filesDir + ".tmp").renameTo(orgFileName);
		listener.onDownloaded(chapterIndex);
	}
	
	public void start(){
		fetchDownloadUrl();
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
}
