/*
 * Runs one download job on its own thread. The constructor picks which URL to use from the type of
 * a third URL, and run either registers this thread with DownloadManager or fetches one or more
 * paths through AuthState, passing itself as the error callback.
 */
package com.obletec.sdk.chapter;

import com.obletec.sdk.chapter.listener.ErrorCallback;
import com.obletec.sdk.core.AuthState;
import com.obletec.sdk.core.DownloadManager;
import com.obletec.sdk.util.StringUtils2;

/**
 * 多线程下载类.
 * 由于下载是多线程，所以需要同步状态，错误码
 * 
 */
public class DownloadThread extends Thread implements
		ErrorCallback {

	/** 下载模式(注册下载和章节列表下载). */
	private int mode = 0;

	/** 下载章节路径列表. */
	private String[] subPaths;

	/** 主路径(全本下载). */
	private String path;

	/** 构造函数<br>. */
	public DownloadThread(String fullUrl, String updateFullUrl, String lightUrl,
			int mode) {
		super();
		// URL types 1 and 3 select fullUrl, and types 2 and 6 select updateFullUrl. Any other type
		// leaves path null, so mode 2 falls back to subPaths.
		int urlType = StringUtils2.getUrlType(lightUrl);
		switch (urlType) {
		case 1:
			this.path = fullUrl;
			break;

		case 2:
			this.path = updateFullUrl;
			break;

		case 3:
			this.path = fullUrl;
			break;

		case 6:
			this.path = updateFullUrl;
			break;
		}

		this.mode = mode;
	}

	/** 注册下载的章节. **/
	private void registerDownload() {
		try {
			DownloadManager.getInstance().register(
					this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 多线程下载，如果扩展下载模式，请自行添加对应的case. **/
	@Override
	public void run() {
		// Mode 1 registers this thread, and mode 2 fetches paths. Any other mode does no work
		// here.
		switch (mode) {
		case 1:
			registerDownload();
			break;

		case 2:
			// A non-empty path takes priority. Otherwise each non-empty entry of subPaths, when
			// subPaths is set, is fetched in array order.
			if (!StringUtils2.isEmpty(path)) {
				AuthState.fetch(path, this);
			} else if (subPaths != null) {
				for (String one : subPaths) {
					if (!StringUtils2.isEmpty(one)) {
						AuthState.fetch(one, this);
					}
				}
			}
			break;
		}

		super.run();
	}

	@Override
	public void onError(int state) {
	}

	/** 下载线程回收资源 . */
	public void destroy() {
	}
}
