/*
 * Loads an OPDS catalog feed through one shared instance, caches each feed in a file and reports
 * the parsed entries to an OnPaserListener. loadOPDS2Bean stops any earlier loader thread and
 * starts a new one. With a cached file it shows that first, then downloads a temporary copy and
 * shows it again only if it differs; without one it downloads and then shows. downLoadAndSave
 * installs a MyAuthenticator as the process-wide default, which may block while waiting for new
 * credentials, and it always reports onCacheDownloadFinish. showCatalogMessage parses with the
 * shared OPDSSAXPaser and deletes the cached file if parsing throws.
 */
package com.pelvetor.catalog.network;

import com.pelvetor.catalog.AsyncImageLoader;
import com.pelvetor.util.MM;

import app.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class NetworkFileLoader {
	/**
	 * Static map from catalog tag to User-Agent string, filled by the constructor.
	 */
	private static HashMap<String, String> userAgent = new HashMap<String, String>();

	enum LoadType {
		JSON, XML
	}

	public static final String ERRORCODE_404 = "404";

	public static final String ERRORCODE_500 = "500";

	public static final String ERRORCODE_502 = "502";

	private static NetworkFileLoader instance = null;

	public interface OnPaserListener {

		public void onNeedUsername(String url);
		
		public void onConnectError();

		public void onPaserFinish(ArrayList<CatalogBean> beans, String url);

		public void onCacheDownloadFinish();
		
	}

	private OnPaserListener onPaserFinishCallBack;
	Thread loadingThread = null;

	MyAuthenticator authenticator = null;

	/**
	 * URLs saved while xmlCanSave was false; a later load of such a URL shows the cache without
	 * refreshing it.
	 */
	public ArrayList<String> fileNeedToRemove = new ArrayList<String>();
	private boolean xmlCanSave = true;

	private NetworkFileLoader() {
		userAgent.put("shucang", "android app openreader 1.0");
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static NetworkFileLoader getInstance() {
		if (instance == null) {
			instance = new NetworkFileLoader();
		}
		return instance;
	}

	public void stopLoading() {
		if (loadingThread != null && loadingThread.isAlive()) {
			MM.sysout("stop loading");
			try {
				// Thread.stop halts the loader abruptly; if it throws, the reference is only
				// cleared.
				loadingThread.stop();
			} catch (Exception e) {
				loadingThread = null;
			}
		}
	}

	public void loadOPDS2Bean(final String URL,
			final OnPaserListener onPaserFinishCallBack, final boolean samePage) {
		this.onPaserFinishCallBack = onPaserFinishCallBack;
		// A fresh authenticator for each load restarts the challenge counter and binds it to this
		// URL and listener.
		this.authenticator = new MyAuthenticator(onPaserFinishCallBack, URL);
		// Reset before each load; a setCanSave(false) during a download adds that URL to
		// fileNeedToRemove.
		xmlCanSave = true;
		stopLoading();

		loadingThread = new Thread(new Runnable() {
			public void run() {

				String oldFilePath = AsyncImageLoader.getSDATOMCachePath(URL);
				String newFilePath = AsyncImageLoader.getSDATOMCachePath(URL + "_Temp");
				File oldFile = new File(oldFilePath);
				File newFile = new File(newFilePath);

				if (oldFile.exists()) {
					// Show the cached copy first, then refresh it from the network
					showCatalogMessage(oldFilePath, URL, samePage, onPaserFinishCallBack);

					if (!fileNeedToRemove.contains(URL)) {
						// Waits one second after showing the cache before downloading the fresh
						// copy.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						downLoadAndSave(URL, newFilePath);

						// An identical download is discarded, while a different one replaces the
						// cache and is parsed and reported again.
						if (MM.isSameFile(oldFilePath, newFilePath)) {
								newFile.delete();
						} else {

								newFile.renameTo(oldFile);
								showCatalogMessage(oldFilePath, URL,
										samePage, onPaserFinishCallBack);

						}
					}

				} else {

					downLoadAndSave(URL, oldFilePath);

					showCatalogMessage(oldFilePath, URL, samePage,
							onPaserFinishCallBack);
				}

			}

		});

		loadingThread.start();
	}

	private void downLoadAndSave(String url, String filePath) {
		
		// Authenticator.setDefault is global to the process, so it answers challenges for every
		// URLConnection.
		Authenticator.setDefault(authenticator);

		URL myURL;
		URLConnection conn = null;
		try {
			myURL = new URL(url);

			conn = myURL.openConnection();

			String userTag = "";
			conn.addRequestProperty("User-Agent", getUserAgent(userTag));

			// Only the connect phase has a 5000 ms limit; no read timeout is set here.
			conn.setConnectTimeout(5000);
			MM.sysout("connect .......");

			conn.connect();

			MM.sysout("connect Over , xmlCanSave : " + xmlCanSave);

			InputStream is = conn.getInputStream();
			// Reaching the input stream means any challenge was answered, so the challenge counter
			// restarts.
			authenticator.requestSuccess();
			
			MM.saveToLocal(is, filePath);

			if (!xmlCanSave && !fileNeedToRemove.contains(url)) {
				fileNeedToRemove.add(url);
			}
			
		} catch (IOException e) {
			// Header field 0 holds the HTTP status line. A 404 is only logged, and every other
			// failure, including one with no status line, reports onConnectError.
			String statusLine = conn != null ? conn.getHeaderField(0) : null;
			MM.sysout("connect Error" + statusLine);
			if (statusLine != null && statusLine.contains("404")) {
				MM.sysout("404");
			
			} else {
				MM.sysout("502");
				onPaserFinishCallBack.onConnectError();
			}
		} finally {
			// Runs on success and failure alike, so the listener must be non-null.
			onPaserFinishCallBack.onCacheDownloadFinish();
		}
	}

	/**
	 * Needs a prior loadOPDS2Bean so that authenticator exists; it stores the new credentials and
	 * releases a thread blocked in getPasswordAuthentication.
	 */
	public void setNewUserInfoNRequest(String userName, String passWord) {
		authenticator.setNewUserInfo(userName, passWord);
		authenticator.goOnRequest();

	}

	public void setCanSave(boolean cansave) {
		xmlCanSave = cansave;
	}

	private void showCatalogMessage(String filePath, String URL,
			boolean samePage, OnPaserListener onPaserFinishCallBack) {
		InputStream is = null;
		try {
			is = new FileInputStream(filePath);
			OPDSSAXPaser.getInstance().parse(is, URL, samePage);
		} catch (Exception e) {
			if(URL!=null)
			{
				File badFile = new File(AsyncImageLoader.getSDATOMCachePath(URL));
				if(badFile.exists())
					badFile.delete();
			}
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(is);
		}
		// Entries are reported only when the shared parser's result is non-empty, so an empty or
		// failed parse produces no callback.
		if (onPaserFinishCallBack != null 
				&& OPDSSAXPaser.getInstance().getResult().size() > 0) {
			onPaserFinishCallBack.onPaserFinish(OPDSSAXPaser
					.getInstance().getResult(), URL);
		} 
	}

	/**
	 * Unknown tags fall back to the same default string the constructor stores.
	 */
	public static String getUserAgent(String catalogName) {
		String useragent = userAgent.get(catalogName);
		if (useragent == null)
			useragent = "android app openreader 1.0";
		return useragent;
	}

}
