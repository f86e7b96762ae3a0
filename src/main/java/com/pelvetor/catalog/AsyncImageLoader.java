/*
 * Loads images off the calling thread and keeps them in memory through soft references, which the
 * garbage collector may clear under memory pressure. loadDrawable returns a cached Drawable at
 * once. On a miss it returns null and starts a worker thread that calls loadImageFromUrl, caches
 * the result and posts it through a Handler, so the ImageCallback runs on the thread that created
 * that Handler. loadImageFromUrl decodes inline base64 data directly. Otherwise it reads a disk
 * copy under the picture cache directory, downloading that copy first when it is absent.
 * loadBitmap follows the same pattern for book bitmaps read from BooksSqlite, keyed by book id.
 */
package com.pelvetor.catalog;

import android.util.Base64;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.pelvetor.reader.BooksSqlite;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;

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

public class AsyncImageLoader {
	// 文件名中不允许出现的字符
	private static final char noFileName[] = { '?', '\\', ':', '*', '?', '"',
			'<', '>', '|', '/' };
	/**
	 * Bitmap cache for loadBitmap, keyed by the book id as a decimal string, with its own lock
	 * separate from the Drawable cache.
	 */
	HashMap<String, SoftReference<Bitmap>> imageCaches = null;

	public AsyncImageLoader() {
		imageCaches = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * Drawable cache for loadDrawable, keyed by the full image URL. Entries whose referent was
	 * collected stay in the map and are reloaded on the next request.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Must be called on a thread with a Looper, because the Handler is created here. Concurrent
	 * misses for the same URL each start their own thread, and the last put wins.
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = AsyncImageLoader
						.loadImageFromUrl(imageUrl);
				synchronized (imageCache) {
					// A null result is cached too. Its SoftReference reads back as null, so the
					// next call loads again.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	/**
	 * Returns null for a null URL. For data URLs, everything after the first ';base64,' marker is
	 * decoded with default flags, and any decoding error leaves the result null.
	 */
	public static Drawable loadImageFromUrl(String imageUrl) {
		if (imageUrl != null) {
			Drawable d = null;
			if (imageUrl.contains(";base64,")) {
				String imgPrefix = ";base64,";
				String imgBase64 = imageUrl.substring(imageUrl.indexOf(imgPrefix)+(imgPrefix.length()));
				try {
					byte[] buffer = Base64.decode(imgBase64, 0);
					Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
					d = new BitmapDrawable(bmp);
				} catch (Exception e) {
				}
			} else {
				String localFilePath = AsyncImageLoader
						.getSDIMGCachePath(imageUrl);
				File localFile = new File(localFilePath);
				InputStream i = null;
				if (localFile.exists()) {
					try {
						i = new FileInputStream(localFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// Creates the cache directory, which is the part of the path before the last
					// '/', before the download is written into it.
					File localFileDir = new File(localFilePath.substring(0,
							localFilePath.lastIndexOf('/')));
					if (!localFileDir.exists()) {
						localFileDir.mkdirs();
					}
					FileOutputStream fo = null;
					try {
						// Downloads into the cache file, then reopens that file so the Drawable is
						// built from the saved copy.
						i = (InputStream) new URL(imageUrl).getContent();
						if (i == null)
							return null;
						fo = new FileOutputStream(localFile);
						byte[] buf = new byte[1024];
						int len;
						while ((len = i.read(buf)) > 0) {
							fo.write(buf, 0, len); // 写到本地
						}
						fo.close();
						i.close();
						i = new FileInputStream(localFile); // 读取输出
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// On a read or write failure the partial cache file is deleted, so a later
						// call downloads again instead of reading a truncated image.
						e.printStackTrace();
						IoUtils.closeQuietly(fo);
						IoUtils.closeQuietly(i);
						i = null;
						localFile.delete();
					}
				}
				d = Drawable.createFromStream(i, "src");
				IoUtils.closeQuietly(i);
			}
			return d;
		} else {
			return null;
		}
	}

	/**
	 * Same contract as loadDrawable, applied to a book's bitmap from booksSqlite. It returns the
	 * cached Bitmap or null, and later reports through imageCallback with the same booksId.
	 */
	public Bitmap loadBitmap(final long booksId,
			final ImageCallbackBitmap imageCallback,
			final BooksSqlite booksSqlite) {
		synchronized (imageCaches) {
			if (imageCaches.containsKey("" + booksId)) {
				SoftReference<Bitmap> softReference = imageCaches.get("" + booksId);
				Bitmap bitmap = softReference.get();
				if (bitmap != null) {
					return bitmap;
				}
			}
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoadedBitmap((Bitmap) message.obj, booksId);
			}
		};
		new Thread() {
			@Override
			public void run() {
				L.l("booksId : " + booksId);
				Bitmap bitmap = booksSqlite.getBitMap(booksId);
				L.l("is null ? " + (bitmap == null));
				synchronized (imageCaches) {
					imageCaches.put("" + booksId, new SoftReference<Bitmap>(bitmap));
				}
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public interface ImageCallbackBitmap {
		public void imageLoadedBitmap(Bitmap bitmap, long booksId);
	}

	public static String getSDIMGCachePath(String url) {
		String subpath = url.replace("http://", "");
		for (int i = 0; i < noFileName.length; i++)
			subpath = subpath.replace(noFileName[i], '=');
		return MM.getSDPath() + "/docin/cache/.catalogpic/" + subpath;

	}

	/**
	 * Same mapping for catalog XML under the XML cache directory. A null or empty URL yields an
	 * empty string.
	 */
	public static String getSDATOMCachePath(String url) {
		if (url != null && !url.equals("")) {
			String subpath = url.replace("http://", "");
			for (int i = 0; i < noFileName.length; i++)
				subpath = subpath.replace(noFileName[i], '=');
			return MM.getSDPath() + "/docin/cache/.catalogxml/"
					+ subpath;
		} else {
			return "";
		}

	}
	/**
	 * Directory roots that match the prefixes used by the two path builders above.
	 */
	public static String getXMLCachePath(){
		return MM.getSDPath()+"/docin/cache/.catalogxml";
	}
	public static String getPICCachePath(){
		return MM.getSDPath()+"/docin/cache/.catalogpic";
	}
}
