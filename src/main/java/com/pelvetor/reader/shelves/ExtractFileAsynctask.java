/*
 * Extracts a zip or rar archive on a background thread into a cache folder under the SD card path
 * and reports the extracted entries to a listener. The mode fixed at construction picks the UnZip
 * routine, and the archive path is the first argument to execute. onPostExecute calls onError when
 * the result is null and onSuccess otherwise. An exception during extraction is logged and leaves
 * the result null, as does a mode other than DO_ZIP or DO_RAR, so both cases end in onError.
 */
package com.pelvetor.reader.shelves;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.pelvetor.reader.shelves.DocinShelvesActivity.ZipRarFile;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.util.UnZip;

import java.util.ArrayList;

/**
 * <p>ClassName:ExtractFileAsynctask</>
 * <p>description:解压文件线程</>
 * 
 */

public class ExtractFileAsynctask extends
		AsyncTask<String, Integer, ArrayList<DocinShelvesActivity.ZipRarFile>> {
	/**
	 * 解压缩zip文件
	 * */
	public final static int DO_ZIP = 0x0;
	/**
	 * 解压缩rar文件
	 * */
	public final static int DO_RAR = 0x1;
	/**
	 * 解压目标目录（相对于SD卡路径）
	 * */
	private final String targetFile = "/DocIn/cache/extractfile/";
	/**
	 * 当前异步执行动作
	 * */
	private int asyncMode = -1;
	/**
	 * Built once in the constructor as MM.getSDPath() followed by targetFile.
	 */
	private String mDestPath = "";
	private ContentValues asyncValues;

	public interface ExtractFileAsynctaskListener {
		void onSuccess(ArrayList<ZipRarFile> result);

		void onError();
	}

	/**
	 * Must be non-null, since onPostExecute calls it without a check.
	 */
	private ExtractFileAsynctaskListener listener = null;

	/**
	 * <p>description:构造函数的一些初始化</>
	 * <p>@param mode :解压文件的模式，是zip还是rar</>
	 * <p>@param listener : 解压文件线程成功和失败的回调</>
	 */
	public ExtractFileAsynctask(Integer mode,
			ExtractFileAsynctaskListener listener) {
		this.asyncMode = mode;
		mDestPath = MM.getSDPath() + targetFile;
		this.listener = listener;
	}

	@Override
	protected ArrayList<ZipRarFile> doInBackground(String... params) {
		// Only params[0] is read; any further paths passed to execute are ignored.
		String rarName = params[0];
		ArrayList<ZipRarFile> dealName = null;
		switch (asyncMode) {
		case DO_RAR:
			try {
				dealName = UnZip.decompressionRarFiles(rarName, mDestPath);
			} catch (Exception e) {
				L.l("------------error --000: " + e.toString());
				e.printStackTrace();
			}
			break;
		case DO_ZIP:
			try {
				L.l("------------rarName --1111: " + rarName);
				dealName = UnZip.unZipByRewriteJDK(rarName, mDestPath, "gbk");
			} catch (Exception e) {
				L.l("------------error --222: " + e.toString());
				e.printStackTrace();
			}
			break;
		}
		return dealName;
	}

	@Override
	protected void onPostExecute(ArrayList<ZipRarFile> result) {
		if (null == result) {
			listener.onError();
		} else {
			listener.onSuccess(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
