package com.pelvetor.comtools;

import android.util.Base64;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import app.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

@SuppressLint({ "HandlerLeak", "HandlerLeak" })
public class AsyncImageLoader {

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public interface ImageCallbackBitmap {
		public void imageLoadedBitmap(Bitmap bmp,long ID);
	}

	HashMap<String, SoftReference<Bitmap>> imageCaches = null;
	private HashMap<String, SoftReference<Drawable>> imageCache;

	public AsyncImageLoader() {
		imageCache = new HashMap<String, SoftReference<Drawable>>();
		imageCaches = new HashMap<String, SoftReference<Bitmap>>();
	}

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				// The soft reference may already have been cleared by the garbage collector; a
				// null here falls through to a fresh load.
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}

		// Created on the calling thread, so handleMessage and the callback run there, not on the
		// worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				synchronized (imageCache) {
					// A failed load is cached too, as a reference to null, and the callback then
					// receives null.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();

		// Null means "pending": the caller must wait for imageCallback to get the drawable.
		return null;
	}

	public static Drawable loadImageFromUrl(String url) {
		Drawable d = null;
		if (url == null) {
			return d;
		} else if (url.contains(";base64,")) {
			// Everything after the marker is decoded with Base64 flag 0; bad data or an
			// undecodable image leaves d null.
			String data = url.substring(url.indexOf(";base64,") + 8);
			try {
				byte[] dataByte = Base64.decode(data, 0);
				Bitmap bm = BitmapFactory.decodeByteArray(dataByte, 0, dataByte.length);
				d = new BitmapDrawable(bm);
			} catch (Exception e) {
			}
			return d;
		}
		String localFilePath = getSDIMGCachePath(url);
		File localFile = new File(localFilePath);
		InputStream i = null;
		if (localFile.exists()) {
			try {
				i = new FileInputStream(localFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// Cache file names contain no '/', so this only creates the fixed cache directory
			// itself.
			File localFileDir = new File(localFilePath.substring(0,
					localFilePath.lastIndexOf('/')));
			if (!localFileDir.exists()) {
				localFileDir.mkdirs();
			}
			try {
				i = (InputStream) new URL(url).getContent();
				if (i == null) {
					return null;
				}
				FileOutputStream fo = new FileOutputStream(localFile);
				boolean done = false;
				try {
					byte[] buf = new byte[1024];
					int len;
					while ((len = i.read(buf)) > 0) {
						fo.write(buf, 0, len);
					}
					fo.close();
					done = true;
				} finally {
					// A failed copy closes the output and deletes the partial file, so a later
					// call does not treat it as cached.
					if (!done) {
						IoUtils.closeQuietly(fo);
						localFile.delete();
					}
				}
				i.close();

				// The image is decoded from the cached copy rather than from the network stream,
				// which was consumed while copying.
				i = new FileInputStream(localFile);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		d = Drawable.createFromStream(i, "src");
		try {
			i.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return d;
	}

	private static final char[] noFileName = { '?', '\\', ':', '*', '?', '\"',
			'<', '>', '|', '/' };

	public static String getSDIMGCachePath(String url) {
		String subpath = url.replace("http://", "");
		for (int i = 0; i < noFileName.length; i++) {
			subpath = subpath.replace(noFileName[i], '=');
		}
		return Environment.getExternalStorageDirectory().getPath()
				+ "/docin/cache/.catalogpic/" + subpath;
	}

	public static String getSDATOMCachePath(String url) {
		// Unlike the image variant, null or empty input returns "" instead of throwing.
		if (url != null && !url.equals("")) {
			String subpath = url.replace("http://", "");
			for (int i = 0; i < noFileName.length; i++) {
				subpath = subpath.replace(noFileName[i], '=');
			}
			return Environment.getExternalStorageDirectory().getPath()
					+ "/docin/cache/.catalogxml/" + subpath;
		} else {
			return "";
		}
	}

	public static String getXMLCachePath() {
		return Environment.getExternalStorageDirectory().getPath()
				+ "/docin/cache/.catalogxml";
	}

	public static String getPICCachePath() {
		return Environment.getExternalStorageDirectory().getPath()
				+ "/docin/cache/.catalogpic";
	}
}
