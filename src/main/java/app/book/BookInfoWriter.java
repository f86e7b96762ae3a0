/*
 * Downloads a book's reading-setting response, saves it as content/info.opf under baseDir, and can
 * report whether that file exists. load() signals onStart, runs a ReadingSettingRequest with
 * timeout 10000, writes the response via writeOpf, then calls onFinish. With no callback it
 * instead resets the application's current BookDocument, if there is one.
 */
package app.book;

import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.bookstore.api.ApiRequest;

import app.reader.BookDocument;

public class BookInfoWriter {
	
	public String bookInfoFolder = "bookInfo";
	public String opfName = "info.opf";
	public String bookId;
	/**
	 * Set with setBaseDir before load, hasContent or writeOpf, since each of them builds its paths
	 * from it.
	 */
	public String baseDir  = "";
	
	public interface BookInfoCallback{
		public void onStart();
		public void onFinish();
		public void onError(ApiRequest.ErrorCode2 errorCode);
	}
	
	public BookInfoWriter(String bookId) {
		this.bookId = bookId;
	}
	
	public void load(final BookInfoCallback callback) {
		if (callback != null) {
			callback.onStart();
		}
		final ReadingSettingRequest request = new ReadingSettingRequest();
		request.setBookId(bookId);
		request.setTimeout(10000);
		request.setListener(new ApiRequest.RequestListener() {
			@Override
			public void onFinish() {
				writeOpf(bookId, request.getResponseText());
				if (callback != null) {
					callback.onFinish();
				} else {
					BookDocument doc = DocinApplication.getInstance().getMyBook();
					if(doc != null) {
						doc.reset();
					}
				}
				
			}
			@Override
			public void onError(ApiRequest.ErrorCode2 errorCode) {
				// With no callback, a request error is dropped and nothing is written.
				if (callback != null) {
					callback.onError(errorCode);
				}
			}
		});
		request.start();
	}
	
	public String getBaseDir() {
		File file = new File(baseDir);
		if (!file.exists())	{
			file.mkdirs();
		}
		return baseDir;
	}
	
	/**
	 * Checks the same path writeOpf writes to, so true means a response was saved earlier. The
	 * call to getBaseDir also creates the base folder as a side effect.
	 */
	public boolean hasContent(){
		String path = getBaseDir() + "/" + "content" + "/" + opfName;
		File f = new File(path);
		return f.exists();
	}
	
	public void writeOpf(String path, String content) {
		File contentDir = new File(getBaseDir(),"content");
		if(!contentDir.exists() || !contentDir.isDirectory()){
			// mkdir creates only the last level; this works because getBaseDir has already made
			// the base folder.
			contentDir.mkdir();
		}
		File contFile = new File(contentDir, opfName);
		FileWriter fileWriter = null;
		BufferedWriter bw = null;
		try {
			// FileWriter truncates an existing file, so each load replaces the previous response.
			fileWriter = new FileWriter(contFile); // 创建文件
			bw = new BufferedWriter(fileWriter);
			bw.write(content);
			bw.flush(); // 刷新字节缓冲流
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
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

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}
}
