/*
 * Loads book cover bitmaps from three tiers. The first is an LRU memory cache keyed by book id,
 * the second is a cover file handled by FileUtils, and the third is a background load. That load
 * extracts the cover from an epub or umd file, or else decodes a base64 data URL or downloads the
 * image over HTTP. downloadImage returns a cached bitmap at once, or returns null and hands the
 * slow load to a two-thread pool, whose result a Handler delivers to the listener. Each newly
 * loaded cover goes through cacheBitmapToMemoryAndFile, so later showCacheBitmap calls find it.
 * cancelTask discards the shared pool, and getThreadPool builds a new one on its next call.
 */
package com.pelvetor.newshelf.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import android.util.Base64;
import com.pelvetor.database.DatabaseModel;
import com.zenvivel.bookreader.api.EpubCoverFinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ImageDownLoader {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static ImageDownLoader mImageDownLoader = null;
	private ExecutorService mImageThreadPool = null;
	private FileUtils fileUtils;

	private LruCache<String, Bitmap> mMemoryCache;// 缓存

	private ImageDownLoader() {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The cache budget is one eighth of the maximum heap, counted in bytes through sizeOf; a
		// 256 MB heap gives 32 MB.
		int mCacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {

				// A bitmap's cost is its pixel bytes. A 240x320 cover at 4 bytes per pixel costs
				// 960 × 320 = 307200 bytes, so a 32 MB cache holds about 109 covers.
				return value.getRowBytes() * value.getHeight();
			}
		};

		fileUtils = FileUtils.getInstance();
	}

	public static ImageDownLoader getInstance() {
		if (mImageDownLoader == null) {
			mImageDownLoader = new ImageDownLoader();
		}

		return mImageDownLoader;
	}

	public ExecutorService getThreadPool() {
		if (mImageThreadPool == null) {
			synchronized (ImageDownLoader.class) {
				if (mImageThreadPool == null) {
					// With two worker threads, at most two covers load at the same time; further
					// tasks wait in the pool's queue.
					mImageThreadPool = Executors.newFixedThreadPool(2);
				}
			}
		}
		
		return mImageThreadPool;
	}

	/**
	 * 向内存中增加一张缓存
	 * 
	 * @param key
	 * @param bitmap
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry for the key is kept, and null bitmaps are skipped because LruCache
		// rejects null values.
		if (getBitmapFromMemCache(key) == null) {
			if (bitmap != null)
				mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 从内存缓存中获取一张图片
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Receives null when both the book-file load and the URL load fail; bookId tells the caller
	 * which cell the result belongs to.
	 */
	public interface onImageLoaderListener {
		public void onImageLoader(Bitmap bitmap, String bookId);
	}

	public Bitmap downloadImage(final String bookId, final String bookName,
			final String imageUrl, final onImageLoaderListener listener) {

		Bitmap bitmap = showCacheBitmap(bookId, bookName);
		// On a cache miss this method returns null right away, and the real result arrives later
		// through the listener.
		if (bitmap == null) {
			// The Handler binds to the calling thread's Looper, so handleMessage and the listener
			// run on that thread; the caller must therefore have a Looper, as the main thread
			// does.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					listener.onImageLoader((Bitmap) msg.obj, bookId);

				}

			};
			getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					// The cover inside the book file is tried before the URL.
					Bitmap bm = loadImageFromBook(bookId, bookName);
					if (bm == null) {
						bm = loadImageFromUrl(bookId, bookName, imageUrl);
					}
					// A message is sent even when bm is null, so the listener also hears about
					// failures.
					Message msg = handler.obtainMessage();
					msg.obj = bm;
					handler.sendMessage(msg);
				}
			});
		}
		return bitmap;
	}

	/**
	 * 从书籍文件中读取封面图片(epub umd)
	 * 
	 * @param bookId
	 * @param bookName
	 * @return
	 */
	public Bitmap loadImageFromBook(String bookId, String bookName) {
		Bitmap bitmap = null;
		// bookId must be a decimal long; Long.valueOf throws NumberFormatException for anything
		// else.
		String filePath = DatabaseModel.getInstance().getBookPathByBookID(
				Long.valueOf(bookId));
		
		Bitmap realbm = null;
		Bitmap tmpbm = null;

		// The extension check ignores case. Any other format leaves realbm null, so the caller
		// falls back to the URL.
		if (filePath.toLowerCase().endsWith(".epub") || filePath.toLowerCase().endsWith(".umd")) {
			try {
				tmpbm = EpubCoverFinder.getCoverWithC(filePath);
				if (tmpbm == null) {
					return bitmap;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return bitmap;
			}
			// The cover is scaled to 240x320 whatever its aspect ratio. The unscaled original is
			// recycled once it has been cached, unless scaling returned that same bitmap.
			realbm = Bitmap.createScaledBitmap(tmpbm, 240, 320, false);
			cacheBitmapToMemoryAndFile(realbm == tmpbm ? null : tmpbm, realbm, bookId, bookName);
		}
		
		bitmap = realbm;

		return bitmap;
	}

	/**
	 * 从base64数据或网络地址加载封面图片
	 */
	public Bitmap loadImageFromUrl(String bookId, String bookName,
			String imageUrl) {
		Bitmap bitmap = null;
		if (imageUrl == null) {
			return bitmap;
		}else if (imageUrl.contains(";base64,")) {
			String base64str = imageUrl
					.substring(imageUrl.indexOf(";base64,") + 8);
			try {
				byte[] dataByte;
				// Flag 0 is Base64.DEFAULT. Malformed input throws and is caught below, which
				// yields null.
				dataByte = Base64.decode(base64str, 0);
				bitmap = BitmapFactory.decodeByteArray(dataByte, 0,
						dataByte.length);
				cacheBitmapToMemoryAndFile(null, bitmap, bookId, bookName);
			} catch (Exception e) {
				bitmap = null;
			}
		} else {

			// A new client is created for each download and closed in the finally block, whether
			// the request succeeds or fails.
			AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
			try {
				HttpGet mGetRequest = new HttpGet(imageUrl.trim());
				HttpResponse response = client.execute(mGetRequest);
				HttpEntity entity = response.getEntity();
				InputStream i = entity.getContent();
				bitmap = BitmapFactory.decodeStream(i);
				if (i == null) {
					return null;
				}
				if (i != null) {
					i.close();
				}

				// A null result from decoding is passed through, and cacheBitmapToMemoryAndFile
				// ignores it.
				cacheBitmapToMemoryAndFile(null, bitmap, bookId, bookName);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				client.close();
			}
		}

		return bitmap;
	}
	
	/**
	 * 缓存到文件并放入内存中
	 * 
	 */
	private  void cacheBitmapToMemoryAndFile(Bitmap bitmap, Bitmap realbm,
			String bookId, String bookName) {
		
		// The first argument is a bitmap to free, recycled before realbm is stored; callers pass
		// null when there is nothing to free.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (realbm != null) {
			try {
				// A failed file write is only printed, and the bitmap still goes into the memory
				// cache below.
				fileUtils.savaBitmap(bookId, bookName, realbm);
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
        if (realbm != null) {
            addBitmapToMemoryCache(bookId, realbm);
        }
        
	}

	/**
	 * 显示缓存的图片
	 * 
	 * @param bookId
	 * @param bookName
	 * @return
	 */
	public Bitmap showCacheBitmap(String bookId, String bookName) {
		Bitmap bitmap = null;
		// Memory is checked first. A cover file is used only if it exists and is not empty, so a
		// zero-length file counts as a miss and the cover is fetched again.
		if (getBitmapFromMemCache(bookId) != null) {
			bitmap = getBitmapFromMemCache(bookId);
		} else if (fileUtils.isFileExists(bookId, bookName)
				&& fileUtils.getFileSize(bookId, bookName) != 0) {
			bitmap = fileUtils.getBitmap(bookId, bookName);
			// A hit from file is promoted to memory; if decoding returned null,
			// addBitmapToMemoryCache skips it.
			addBitmapToMemoryCache(bookId, bitmap);
		}
		return bitmap;
	}

	public synchronized void cancelTask() {
		if (mImageThreadPool != null) {
			// shutdownNow interrupts running loads and drops queued ones, so their listeners may
			// never be called.
			mImageThreadPool.shutdownNow();
			mImageThreadPool = null;
		}
	}

}
