/*
 * Loads book cover bitmaps for shelf views. An in-memory LRU cache is checked first. On a miss, a
 * background job tries the disk cache, then a cover read from the book file, then a network or
 * data-URI image. A looper thread drains queued jobs one message at a time into a single-thread
 * executor, with poolSemaphore limiting how far it runs ahead. Results return through uiHandler,
 * where a view is updated only if its tag still matches. A seeded fallback cover and text colour
 * are used when no bitmap was found.
 */
package app.cover;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

import http.HttpClients;
import app.cloud.CloudSettings;
import com.zenvivel.bookreader.cover.EpubCoverLoader;
import com.zenvivel.bookreader.cover.MobiCoverLoader;
import com.zenvivel.bookreader.cover.PdfCoverLoader;
import android.util.Base64;

public class CoverLoader {
	public static final Handler mainHandler = new Handler();
	/**
	 * Holds threadNum permits. The polling thread takes one for each task it hands to the
	 * executor, and each task returns one when it ends.
	 */
	public Semaphore poolSemaphore;
	/**
	 * Static, so all instances share it, and each construction replaces it with a new empty cache.
	 */
	public static LruCache<String, Bitmap> memoryCache;
	public Handler poolHandler;
	public Handler uiHandler;
	public static ExecutorService executor;

	public static CoverLoader instance;
	public Thread pollingThread;
	/**
	 * Starts at zero and gets a single permit once the polling thread has created poolHandler.
	 */
	public Semaphore taskSemaphore = new Semaphore(0);
	public LinkedList<Runnable> taskQueue;

	public QueueOrder taskOrder = QueueOrder.LIFO;

	public enum QueueOrder {
		FIFO, LIFO
	}

	public static CoverLoader getInstance() {
		if (instance == null) {
			synchronized (CoverLoader.class) {
				if (instance == null) {
					instance = new CoverLoader(1, QueueOrder.LIFO);
				}
			}
		}
		return instance;
	}

	public CoverLoader(int threadNum, QueueOrder queueOrder) {
		init(threadNum, queueOrder);
	}

	@SuppressLint("HandlerLeak")
	public Bitmap loadCover(final BookMetaInfo info,
			final ImageView imageView, final TextView titleView) {

		if (info == null) {
			return null;
		}

		final String key = String.valueOf(info.getBookId());
		final String name = info.getBookName();
		final String url = info.getBookSltUrl();
		final String publisherId = info.getBookType();
		final String localFile = info.getFileExtension();
		final int resId = info.formatInt;

		// Every book of type "16" gets the same tag, so those books share one memory-cache entry
		// and one result key. Tags are set before any async work, so a recycled view that has been
		// re-tagged for another book ignores late results.
		final String tag = "16".equals(publisherId) ? "-110" : key;
		imageView.setTag(tag);
		if (titleView != null) {
			titleView.setTag(tag);
		}

		if (uiHandler == null) {
			// Created with the calling thread's Looper on the first call. That call decides where
			// results are delivered, so it must come from a thread that has a Looper.
			uiHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					LoadRequest request = (LoadRequest) msg.obj;
					String key = request.key;
					String name = request.name;
					int resId = request.resId;
					ImageView imageView = request.view;
					TextView titleView = request.titleView;

					if (imageView.getTag().toString().equals(key)) {
						if (request.bitmap != null) {
							imageView.setImageBitmap(request.bitmap);
							if (titleView != null
									&& titleView.getTag().toString()
											.equals(key)) {
								titleView.setVisibility(View.INVISIBLE);
							}
						} else {
							// A numeric key seeds the fallback choice. A key that does not parse
							// leaves 0, so all such books share one fallback cover and colour.
							int lastDigit = 0;
							try {
								lastDigit = Integer.parseInt(key);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							imageView.setImageResource(defaultCoverResource(
									lastDigit, name, resId));
							if (titleView != null
									&& titleView.getTag().toString()
											.equals(key)) {
								titleView.setTextColor(defaultTextColor(lastDigit));
							}
						}
					}
				}
			};
		}

		// A memory hit is returned at once and no message is sent, so the caller must show the
		// returned bitmap itself. On a miss this returns null and the view is filled in later.
		Bitmap bitmap = getMemoryCache(tag);
		if (bitmap == null) {
			addTask(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap bitmap = null;
						Drawable drawable = loadDiskCache(tag, name);
						if (drawable == null) {
							drawable = loadLocalCover(info);
						}
						if (drawable == null) {
							drawable = loadNetworkCover(tag, name, url);
						}
						if (drawable != null
								&& drawable instanceof BitmapDrawable) {
							bitmap = ((BitmapDrawable) drawable).getBitmap();
							addToMemoryCache(tag, bitmap);
						}
						sendResult(tag, localFile, resId, imageView, titleView,
								bitmap);
					} finally {
						// Releasing in finally lets the polling thread, which may be blocked on
						// this semaphore, hand over the next task even when loading throws.
						poolSemaphore.release();
					}
				}
			});
		}
		return bitmap;
	}

	/**
	 * Only reads files under the external storage root, with the format chosen by path suffix or
	 * by the file extension field. A PDF with a non-empty password leaves the bitmap null. A cover
	 * that is found is also written to the disk cache under the raw book id.
	 */
	public static Drawable loadLocalCover(BookMetaInfo info) {
		String bookId = "" + info.getBookId();
		String name = info.getBookName();

		String filePath = info.getBookPath();
		String publisherId = info.getFileExtension();

		if (TextUtils.isEmpty(filePath)) {
			return null;
		}

		if (!filePath.startsWith(Environment.getExternalStorageDirectory()
				.getAbsolutePath())) {
			return null;
		}

		Bitmap bitmap = null;
		if (filePath.toLowerCase().endsWith(".epub")
				|| "epub".equals(publisherId)) {
			try {
				bitmap = EpubCoverLoader.loadCover(filePath, publisherId);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else if (filePath.toLowerCase().endsWith(".pdf")
				|| "pdf".equals(publisherId)) {
			if (TextUtils.isEmpty(info.getPassword()) == false) {
				// bitmap 保持为空
			} else if (TextUtils.isEmpty(info.getPassword()) == false
					&& info.checkNeedsPassword()) {
				bitmap = PdfCoverLoader.getInstance().renderCover(filePath);
			} else {
				bitmap = PdfCoverLoader.getInstance().renderCover(filePath);
			}
		} else if (filePath.toLowerCase().endsWith(".mobi")
				|| "mobi".equals(publisherId)) {
			try {
				bitmap = MobiCoverLoader.loadCover(filePath, publisherId);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		if (bitmap == null) {
			return null;
		}

		Drawable drawable = new BitmapDrawable(bitmap);
		saveDiskCache(bookId, name, (BitmapDrawable) drawable);
		return drawable;
	}

	/**
	 * The file name joins bookId, the name's hashCode and the name. Example: bookId "42" and name
	 * "Ab" give hashCode 65*31+98 = 2113, so the file is "422113Ab.acmepng" in the covers dir.
	 */
	public static Drawable loadDiskCache(String bookId, String name) {
		if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(name)) {
			return null;
		}

		String path = CloudSettings.getCoversDir() + "/" + bookId
				+ name.hashCode() + name + ".acmepng";
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}

		Drawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}

	public static Drawable loadNetworkCover(String bookId, String name,
			String coverUrl) {
		Drawable drawable = null;

		if (TextUtils.isEmpty(coverUrl)) {
			return null;
		}

		// data URI：直接解码内嵌的 base64 图片
		if (coverUrl.contains(";base64,")) {
			// Everything after the 8-character ";base64," marker is decoded with the DEFAULT
			// flags.
			int pos = coverUrl.indexOf(";base64,");
			String base64String = coverUrl.substring(pos + 8);
			try {
				byte[] base64 = Base64.decode(base64String, 0);
				Bitmap bm = BitmapFactory.decodeByteArray(base64, 0,
						base64.length);
				drawable = new BitmapDrawable(bm);
				return drawable;
			} catch (Exception e) {
				return null;
			}
		}

		// Any failure in this block is logged, and the drawable decoded so far, possibly null, is
		// returned. The client is shut down in every case.
		HttpClient client = null;
		InputStream is = null;
		try {
			HttpClients.HttpExchange he = HttpClients.get(coverUrl);
			client = he.client;
			HttpResponse response = he.response;
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			is = entity.getContent();
			if (is == null) {
				return null;
			}
			drawable = Drawable.createFromStream(is, "");
			is.close();

			saveDiskCache(bookId, name, (BitmapDrawable) drawable);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			HttpClients.shutdownClient(client);
		}
		return drawable;
	}

	/**
	 * Recycled bitmaps are skipped because compress cannot read them. The quality argument has no
	 * effect for PNG, which is lossless.
	 */
	public static void saveDiskCache(String bookId, String name,
			BitmapDrawable drawable) {
		if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(name)
				|| drawable == null) {
			return;
		}

		File coversDir = new File(CloudSettings.getCoversDir());
		if (!coversDir.exists()) {
			coversDir.mkdirs();
		}

		Bitmap bitmap = drawable.getBitmap();
		if (bitmap == null) {
			return;
		}

		File file = new File(CloudSettings.getCoversDir() + "/" + bookId
				+ name.hashCode() + name + ".acmepng");
		try {
			if (!bitmap.isRecycled()) {
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first call can block: it waits for the polling thread to create poolHandler. Each
	 * queued task is paired with one message, and each message takes one task from the queue.
	 */
	public final synchronized void addTask(final Runnable task) {
		if (task == null) {
			return;
		}
		taskQueue.add(task);
		try {
			// 轮询线程的 Handler 尚未创建时，等待其就绪
			if (poolHandler == null) {
				taskSemaphore.acquire();
			}
		} catch (InterruptedException e) {
		}
		poolHandler.sendEmptyMessage(0x110);
	}

	public synchronized void stopTasks() {
		if (executor != null) {
			// shutdownNow returns the tasks that never started. Their finally blocks will not run,
			// so their permits are released here to keep the polling thread from waiting forever.
			// Clearing executor lets getExecutor build a new pool.
			poolSemaphore.release(executor.shutdownNow().size());
			executor = null;
		}
	}

	public class LoadRequest {
		public String key;
		public String name;
		public int resId;
		public ImageView view;
		public TextView titleView;
		public Bitmap bitmap;
	}

	public Bitmap getMemoryCache(String key) {
		return memoryCache.get(key);
	}

	public void addToMemoryCache(String key, Bitmap bitmap) {
		if (getMemoryCache(key) == null && bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}

	/**
	 * Seeding Random with the id makes the same book always get the same cover. nextInt() % 6 lies
	 * in -5..5, so abs gives 0..5. Archive extensions get their own icon unless type is 2.
	 */
	public int defaultCoverResource(long id, String name, int type) {
		if (type != 2) {
			if ("zip".equals(name) || "rar".equals(name) || "7z".equals(name)) {
				return R.drawable.shelf_bookhead_7z;// 压缩格式
			}
		}
		Random random = new Random(id);
		int switcher = Math.abs(random.nextInt() % 6);
		int resId = R.drawable.shelf_bookhead_0;
		switch (switcher) {
		case 0:
			resId = R.drawable.shelf_bookhead_0;
			break;
		case 1:
			resId = R.drawable.shelf_bookhead_1;
			break;
		case 2:
			resId = R.drawable.shelf_bookhead_2;
			break;
		case 3:
			resId = R.drawable.shelf_bookhead_3;
			break;
		case 4:
			resId = R.drawable.shelf_bookhead_4;
			break;
		case 5:
			resId = R.drawable.shelf_bookhead_5;
			break;
		default:
			break;
		}
		return resId;
	}

	public int defaultTextColor(long id) {
		int color = Color.WHITE;
		Random random = new Random(id);
		// Same seed and same first draw as defaultCoverResource, so covers 0 to 2 get white text
		// and covers 3 to 5 get grey.
		int switcher = Math.abs(random.nextInt() % 6);
		if (switcher < 3) {
			color = Color.WHITE;
		} else {
			color = Color.rgb(127, 115, 112);
		}
		return color;
	}

	public final synchronized Runnable takeTask() {
		Runnable task = null;
		try {
			if (taskOrder == QueueOrder.FIFO) {
				task = taskQueue.removeFirst();
			} else if (taskOrder == QueueOrder.LIFO) {
				task = taskQueue.removeLast();
			}
		} catch (NoSuchElementException e) {

		}
		return task;
	}

	public final ExecutorService getExecutor() {
		if (executor == null) {
			synchronized (CoverLoader.class) {
				if (executor == null) {
					// Always a single worker thread, whatever threadNum was given. The permit
					// count only limits how far submission runs ahead.
					executor = Executors.newFixedThreadPool(1);
				}
			}
		}
		return executor;
	}

	public final void init(int threadNum, QueueOrder queueOrder) {
		startPollingThread();
		// The budget is one eighth of the heap in bytes; a 256 MiB heap gives 32 MiB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(maxMemory) {
			@Override
			public int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		taskQueue = new LinkedList<Runnable>();
		taskOrder = queueOrder;
		poolSemaphore = new Semaphore(threadNum);
	}

	public final void startPollingThread() {
		pollingThread = new Thread() {
			@SuppressLint("HandlerLeak")
			@Override
			public void run() {
				Looper.prepare();
				poolHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Runnable task = takeTask();
						if (task != null) {
							try {
								getExecutor().execute(task);
								// execute comes before acquire, so with P permits the executor
								// holds at most P + 1 unfinished tasks. With one permit, one task
								// runs, one waits, and this looper blocks until the running task
								// releases. Meanwhile new requests pile up, and LIFO then serves
								// the newest.
								poolSemaphore.acquire();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (RejectedExecutionException e) {
								e.printStackTrace();
							}
						}
					}
				};
				taskSemaphore.release();
				Looper.loop();
			}
		};
		pollingThread.start();
	}

	/**
	 * The name field carries the file extension, which defaultCoverResource checks for archive
	 * types.
	 */
	public final void sendResult(String key, String localFile, int resId,
			ImageView view, TextView titleView, Bitmap bitmap) {
		Message msg = Message.obtain();
		LoadRequest request = new LoadRequest();
		request.key = key;
		request.name = localFile;
		request.resId = resId;
		request.view = view;
		request.titleView = titleView;
		request.bitmap = bitmap;
		msg.obj = request;
		uiHandler.sendMessage(msg);
	}
}
