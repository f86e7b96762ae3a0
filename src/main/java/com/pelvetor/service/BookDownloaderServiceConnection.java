/*
 * Keeps one process-wide binding to the download service and wraps its calls, together with
 * helpers over the URL cache database. instance() creates the connection and binds it.
 * onServiceConnected and onServiceDisconnected set and clear the interface that beginDownload and
 * stopDownload wait for. Each cache helper opens a CacheURLSqlite on the application instance and
 * closes it before returning.
 */
package com.pelvetor.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.pelvetor.reader.CacheURLSqlite;
import com.pelvetor.reader.SplashActivity;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.util.TestURL;
import com.pelvetor.zlibrary.ui.android.library.ZLAndroidApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import app.util.IoUtils;

public class BookDownloaderServiceConnection implements ServiceConnection {
	/**
	 * Null until onServiceConnected runs, and again after a disconnect.
	 */
	private BookDownloaderInterface myInterface;
	/**
	 * Application context saved by the first instance() call; the download methods rebind through
	 * it, so instance() must have run first.
	 */
	private static Context mContext;
	private static BookDownloaderServiceConnection Connection;

	/**
	 * Only the first caller's application context is kept. Binding goes through the application context so it
	 * is not tied to that caller.
	 */
	public static BookDownloaderServiceConnection instance(Context context) {
		if (Connection == null) {
			Connection = new BookDownloaderServiceConnection();
			mContext = context.getApplicationContext();
			mContext.getApplicationContext().bindService(
					new Intent(mContext.getApplicationContext(),
							TestService.class), Connection,
					Context.BIND_AUTO_CREATE);
		}
		return Connection;
	}

	/**
	 * Blocks the calling thread, polling every 100 ms until the interface is bound. The limit is
	 * 5000 / 100 = 50, so the 51st poll binds the service again and resets the count. Service
	 * connection callbacks arrive on the main thread, so calling this there while unbound would
	 * loop forever. A RemoteException is only printed.
	 */
	public void beginDownload(String url, String savepath, String filename,
			String postbook) {

		int count = 0;
		long waitBindDelay = 100;
		long reBindDelay = 5000;
		L.l("===========000======beginDownload===="+url+"   b: "+(myInterface==null));
		while (myInterface == null) {
			L.l("===========111======beginDownload=count:"+count);
			count++;
			if (count > reBindDelay / waitBindDelay) {
				if (Connection==null) {
				L.l("===========222======beginDownload=count:");
				Connection = new BookDownloaderServiceConnection();
				}
				mContext.getApplicationContext().bindService(
						new Intent(mContext.getApplicationContext(),
								TestService.class), Connection,
						Context.BIND_AUTO_CREATE);
				count = 0;
			}
			SystemClock.sleep(waitBindDelay);
		}
		try {
			L.l("===========3333======beginDownload=-----------");
			myInterface.beginDownload(url, savepath, filename, postbook);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits for the binding the same way as beginDownload; a RemoteException from the call is
	 * ignored.
	 */
	public void stopDownload(String url, int shelvesflag, String strBookUrlID) {

		int count = 0;
		long waitBindDelay = 100;
		long reBindDelay = 5000;
		while (myInterface == null) {
			count++;
			if (count > reBindDelay / waitBindDelay) {
				if (Connection == null) {
					Connection = new BookDownloaderServiceConnection();

				}
				mContext.getApplicationContext().bindService(
						new Intent(mContext.getApplicationContext(),
								TestService.class), Connection,
						Context.BIND_AUTO_CREATE);
				count = 0;
			}
			L.l("=======================stop  interface.....null==========");
			SystemClock.sleep(100);
		}
		try {
			L.l("=======================stop  interface.....method==========");
			myInterface.stopDownload(url, shelvesflag, strBookUrlID);
		} catch (RemoteException e) {
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the raw binder in the interface; this assignment ends the waiting loops in
		// beginDownload and stopDownload.
		myInterface = BookDownloaderInterface.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		myInterface = null;
	}

	public void insertOrDeleteUrl(String url, String FileName, String name,
			String flag) {
		// Only the flags delete and insert, in any letter case, do anything. An insert leaves an
		// already cached URL unchanged and only logs it.
		if (flag.equalsIgnoreCase("delete")) {
		
			CacheURLSqlite cacheURLSqlite = new CacheURLSqlite(
					ZLAndroidApplication.Instance());
			cacheURLSqlite.deleteURL(url);
			cacheURLSqlite.closeDataBase();
		}
		
		if (flag.equalsIgnoreCase("insert")) {

			CacheURLSqlite cacheURLSqlite = new CacheURLSqlite(
					ZLAndroidApplication.Instance());
			if (!cacheURLSqlite.ifUrlExists(url)) {
				cacheURLSqlite.insertURL(url, FileName, name);
			} else {
				L.l("===================url  downloading now:" + url);
			}
			cacheURLSqlite.closeDataBase();
		}
	}
	
	/**
	 * 获取封面
	 * @param is
	 * @param name
	 * @return
	 */
	public byte[] getThumb( InputStream is, String name ) {
		// Buffers the whole stream, writes it to the file name, and returns the bytes. It returns
		// null when the file cannot be opened. On a read or write error it also returns
		// null.
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream(); 
		BufferedOutputStream outS;
		// The output file is opened before anything is read, so an unusable path closes the stream
		// and returns null without reading.
		try {
			outS = new BufferedOutputStream( new FileOutputStream(name) );
		} catch (FileNotFoundException e1) {
			L.l("---------getThumb---error: "+e1.toString());
			e1.printStackTrace();
			IoUtils.closeQuietly(is);
			return null;
		} 
		byte[] buff = new byte[1024];
		int rc = 0; 
		try {
			while ((rc = is.read(buff)) != -1) 
			{ 
				swapStream.write(buff, 0, rc); 
			}
			is.close();
		    swapStream.close();
			outS.write( swapStream.toByteArray() );
	        outS.flush();
	        outS.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IoUtils.closeQuietly(is);
			IoUtils.closeQuietly(outS);
		}
	    // Closing a ByteArrayOutputStream has no effect, so its bytes are still available here;
	    // the second close of both streams in the finally block is quiet.
	    return swapStream.toByteArray();
	}
	
	/**
	 * 对docin书籍处理缓存
	 * @param url
	 * @param imgurl
	 * @param FileName
	 * @param name
	 * @param flag
	 */
	public void insertOrDeleteUrl4Docin(String url,String imgurl, String FileName, String name,String flag) {
		if (flag.equalsIgnoreCase("delete")) {

			CacheURLSqlite cacheURLSqlite = new CacheURLSqlite(
					ZLAndroidApplication.Instance());
			cacheURLSqlite.deleteURL(url);
			cacheURLSqlite.closeDataBase();
		}

		if (flag.equalsIgnoreCase("insert")) {
			CacheURLSqlite cacheURLSqlite = new CacheURLSqlite(ZLAndroidApplication.Instance());
			if (!cacheURLSqlite.ifUrlExists(url)) {
				String filePath ;
				byte[] thumbyte = null;
				try {
					// Every '=' is stripped from FileName for the thumbnail name, so FileName a=b
					// gives booksCachePath + ab.jpg.
					String thumbPathString = SplashActivity.booksCachePath + FileName.replace("=", "")+".jpg";
					// Without an image URL, the row stores the placeholder default_imgurl and no
					// thumbnail. Otherwise the image is downloaded, cached, and copied under
					// extractFilePath, named after FileName with the prefix text removed.
					if (imgurl==null) {
						imgurl = "default_imgurl";
					} else {
						URL url2 = new URL(imgurl);
						InputStream inputStream = url2.openStream();
						thumbyte = getThumb(inputStream, thumbPathString);
						if (thumbyte!=null) {
							filePath = SplashActivity.extractFilePath + FileName.replace("www.caldanex.com/=", "")+".jpg";
							L.l("------! ??????-- --------filePath: "+filePath);
							InputStream swapStream = new ByteArrayInputStream(thumbyte);
							MM.saveToLocal(swapStream, filePath);
						}
					}
				} catch (MalformedURLException e) {
					L.l("---------! ??????-----------MalformedURLException: "+e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					L.l("---------! ??????-----------IOException: "+e.toString());
					e.printStackTrace();
				}
				
				// A failed download or write still inserts the row, only without thumbnail bytes.
				if (thumbyte==null) {
					cacheURLSqlite.insertURLNoThumb(url,imgurl, FileName, name);
				} else {
					cacheURLSqlite.insertURL(url,imgurl, FileName, name,thumbyte);
				}
				
			} else {
				L.l("======!?????==============url  exists:" + url);
			}
			cacheURLSqlite.closeDataBase();
		}
	}
	
	/**
	 * 判断 caldanex 下载的链接是否有效（内容长度不小于200）
	 * @param url
	 * @return
	 */
	public boolean isCaldanexURLValid(String url) {
		boolean validFlag = false;
		long contentLen = TestURL.getUrlContentLength(url);
		// A content length under 200 counts as invalid, so 199 gives false and 200 gives true.
		if (contentLen<200) {
			validFlag = false;
			L.l("------77777 -----false---");
		} else {
			validFlag = true;
			L.l("------88888 -----true----");
		}
		return validFlag;
	}
	
	/**
	 * 返回该链接的下载标记并将其更新为1；链接不存在时返回-1
	 * @param url
	 * @return
	 */
	public int getDownloadFlag(String url) {
		int download_flag = -1; //默认
		CacheURLSqlite cacheURLSqlite = new CacheURLSqlite(ZLAndroidApplication.Instance());		
		// Reads the stored flag and then sets it to 1, so for a stored 0 the first call returns 0
		// and the next returns 1. An unknown URL returns -1 and is not added.
		if (cacheURLSqlite.ifUrlExists(url)) {
			download_flag = cacheURLSqlite.getDownloadFlag(url);
			cacheURLSqlite.updateDownloadFlag(url, 1);
		}
		
		cacheURLSqlite.closeDataBase();

		return download_flag;
	}
	
	/**
	 * 根据书名判断该书籍是否存在
	 * @param name
	 * @return
	 */
	public boolean ifExistFromName(String name) {
		CacheURLSqlite cacheURLSqlite = new CacheURLSqlite(
				ZLAndroidApplication.Instance());
		boolean exist = cacheURLSqlite.ifUrlExistsFromName(name);
		cacheURLSqlite.closeDataBase();
		return exist;
	}
}
