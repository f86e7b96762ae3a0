/*
 * Fetches a book's reading-setting response and saves it to disk. load() starts a
 * ReadingSettingRequest for bookId, and when it finishes, writeContent stores the response text in
 * the content folder under rootDir. Unless silent is set, it then posts a chapter-index broadcast
 * carrying errorCode on the last activity's UI thread, and finally notifies the callback. rootDir
 * must be set before load or writeContent runs.
 */
package app.book;

import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.bookstore.api.ApiRequest;

import app.dialog.ChapterBroadcastSender;

public class BookContentWriter {
	
	public String bookInfoFolder = "bookInfo";
	public String opfName = "info.opf";
	public String bookId;
	public ContentCallback callback;
	public int errorCode;
	public boolean silent;
	public String rootDir;
	
	public interface ContentCallback {
		public void onSuccess();
		public void onError();
	}
	
	public BookContentWriter(String bookId) {
		this.bookId = bookId;
	}
	
	/**
	 * Creates the rootDir folder and any missing parents on first use, so callers can build child
	 * paths under it without checking.
	 */
	public final String getRootDir() {
		File file = new File(rootDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return rootDir;
	}
	
	public void load() {
		final ReadingSettingRequest request = new ReadingSettingRequest();
		request.setBookId(bookId);
		request.setListener(new ApiRequest.RequestListener() {
			@Override
			public void onFinish() {
				// writeContent tells the callback of the outcome.
				writeContent(bookId, request.getResponseText());
			}

			@Override
			public void onError(ApiRequest.ErrorCode2 errorCode) {
				// A failed request writes nothing and sends no broadcast; only the callback hears
				// of it.
				callback.onError();
			}
		});
		request.start();
	}
	
	public void writeContent(String path, String content) {
		// The file name is always opfName, and FileWriter truncates an existing file, so each
		// write replaces the previous response.
		File contentDir = new File(getRootDir(),"content");
		if(!contentDir.exists() || !contentDir.isDirectory()){
			contentDir.mkdirs();
		}
		File contFile = new File(contentDir, opfName);
		FileWriter fileWriter = null;
		BufferedWriter bw = null;
		try {
			fileWriter = new FileWriter(contFile); // 创建文件
			bw = new BufferedWriter(fileWriter);
			bw.write(content);
			bw.flush(); // 刷新字节缓冲流
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The broadcast and the callback sit in the finally block, so they run whether or
				// not writing threw. The sender is built inside runOnUiThread, on the UI thread.
				if (!silent) {
					DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ChapterBroadcastSender sender = new ChapterBroadcastSender(DocinApplication.getInstance().getLastActivity());
							sender.sendChapterIndex(errorCode);
						}
					});
				}
				if (callback != null) {
					callback.onSuccess();
				}
				if (bw != null) {
					bw.close(); // 关闭 文件字节缓冲流
				}
				if (fileWriter != null) {
					fileWriter.close(); // 关闭 文件FileWriter字节输出流对象
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The stored value is the one later sent by sendChapterIndex in the broadcast.
	 */
	public void setErrorCode(int chapterIndex) {
		this.errorCode = chapterIndex;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}

	public void setCallback(ContentCallback callback) {
		this.callback = callback;
	}
}
