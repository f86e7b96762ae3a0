/*
 * Loads book cover bitmaps for shelf cells without blocking the calling thread. loadCover tags the
 * views with the book id and checks an in-memory LRU cache. On a miss it queues a Runnable, and a
 * dedicated looper thread pulls queued tasks (newest first by default) into a single-thread pool.
 * Each task tries the on-disk cover cache, then the book file itself, then the cover URL, saving
 * what it finds to disk and memory. It posts the result to coverHandler, which applies it only if
 * the view's tag still names that book and otherwise leaves the view alone. Books without a cover
 * get a default image and title colour chosen deterministically from the book id.
 */
package com.pelvetor.newshelf.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.AppUtils;
import android.util.Base64;
import com.pelvetor.comtools.Logger;
import com.zenvivel.bookreader.cover.EpubCoverLoader;
import com.zenvivel.bookreader.cover.MobiCoverLoader;
import com.zenvivel.bookreader.cover.PdfCoverLoader;
import com.pelvetor.zlibrary.ui.android.R;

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
import java.util.concurrent.Semaphore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class BookCoverLoader {

    static final Handler mainHandler = new Handler();

    /**
     * Lazily built singleton; see getInstance.
     */
    private static BookCoverLoader instance;
    /**
     * Shared executor; nulled by shutdown and rebuilt on the next getThreadPool call.
     */
    private static ExecutorService threadPool;
    /**
     * Keyed by the book id as a string; sized in bytes (see init).
     */
    private static LruCache<String, Bitmap> memoryCache;

    /**
     * Permits count tasks handed to the pool whose finally block has not yet run; the loader
     * thread takes one permit per handed-off task.
     */
    private Semaphore poolSemaphore;
    /**
     * Pending loads; guarded by this object's monitor through addTask and pollTask.
     */
    private LinkedList<Runnable> taskQueue;
    private Thread loaderThread;

    private LoadOrder taskOrder = LoadOrder.LIFO;

    /**
     * Starts at zero and is released once by the loader thread after loaderHandler exists, so the
     * first addTask can wait for it.
     */
    private Semaphore readySemaphore = new Semaphore(0);

    /**
     * Owned by the loader thread's looper; null until that thread has run far enough.
     */
    private Handler loaderHandler;
    /**
     * Created by the first loadCover call and bound to that caller's looper, so cover results are
     * applied on that thread.
     */
    private Handler coverHandler;

    private ExecutorService getThreadPool() {
        if (threadPool == null) {
            synchronized (BookCoverLoader.class) {
                if (threadPool == null) {
                    threadPool = Executors.newFixedThreadPool(1);
                }
            }
        }
        return threadPool;
    }

    /**
     * shutdownNow returns the tasks that never started; their finally blocks will never release
     * permits, so those permits are returned here, letting the loader thread continue once a new
     * pool exists.
     */
    public synchronized void shutdown() {
        if (threadPool != null) {
            int dropped = threadPool.shutdownNow().size();
            poolSemaphore.release(dropped);
            threadPool = null;
        }
    }

    public static BookCoverLoader getInstance() {
        if (instance == null) {
            synchronized (BookCoverLoader.class) {
                if (instance == null) {
                    // The shared instance allows one task in flight beyond the pool's busy thread
                    // before stalling, and serves the newest request first.
                    instance = new BookCoverLoader(1, LoadOrder.LIFO);
                }
            }
        }
        return instance;
    }

    private BookCoverLoader(int threadCount, LoadOrder order) {
        init(threadCount, order);
    }

    private void init(int threadCount, LoadOrder order) {
        startLoaderThread();
        // Cache budget is one eighth of the maximum heap in bytes, e.g. a 268435456-byte heap
        // gives 33554432 bytes.
        int memory = (int) (Runtime.getRuntime().maxMemory());
        int memoryCacheSize = memory / 8;
        memoryCache = new LruCache<String, Bitmap>(memoryCacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }
            protected int bitmapSize(String key, Bitmap value) {
                // Bytes per bitmap, matching the byte-based budget; a 300×400 ARGB_8888 bitmap has
                // 1200 row bytes, so 1200 × 400 = 480000.
                return value.getRowBytes() * value.getHeight();
            }
        };
        taskQueue = new LinkedList<Runnable>();
        taskOrder = order;
        poolSemaphore = new Semaphore(threadCount);
    }

    private void startLoaderThread() {
        // Each message carries no task; the handler just polls the queue, so the queue order (FIFO
        // or LIFO) decides which load runs, not message order. Acquiring the permit after handing
        // off stalls this thread once permits run out, leaving remaining tasks in taskQueue where
        // newer ones can still be picked first.
        loaderThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                loaderHandler = new Handler(){
                    public void handleMessage(Message msg) {
                        Runnable task = pollTask();
                        if (task != null) {
                            getThreadPool().execute(task);
                            try {
                                poolSemaphore.acquire();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                };
                // Signals addTask only after loaderHandler is assigned, so addTask never sends
                // through a null handler on the first call.
                readySemaphore.release();
                Looper.loop();
            }
        };
        loaderThread.start();
    }

    /**
     * One message is sent per queued task, so each message dispatch removes exactly one task; the
     * message code is not examined by the handler.
     */
    private synchronized void addTask(Runnable task) {
        if (task != null) {
            taskQueue.add(task);
            try {
                if (loaderHandler == null) readySemaphore.acquire();
            } catch (InterruptedException e) {}
            loaderHandler.sendEmptyMessage(0x110);
        }
    }

    /**
     * FIFO takes the oldest task, LIFO the newest; an empty queue raises NoSuchElementException,
     * which becomes a null result the handler ignores.
     */
    private synchronized Runnable pollTask() {
        Runnable task = null;
        try {
            if (taskOrder == LoadOrder.FIFO) {
                task = taskQueue.removeFirst();
            } else if (taskOrder == LoadOrder.LIFO) {
                task = taskQueue.removeLast();
            }
        } catch (NoSuchElementException e) {}

        return task;
    }

    /**
     * Only the first bitmap stored for a key is kept; null bitmaps are never stored.
     */
    public void putBitmapToCache(String coverKey, Bitmap bitmap) {
        Bitmap oldBitmap = getBitmapFromCache(coverKey);
        if (oldBitmap == null && bitmap != null) {
            memoryCache.put(coverKey, bitmap);
        }
    }

    public Bitmap getBitmapFromCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * Bundles a finished load and sends it through coverHandler so view updates happen on that
     * handler's thread.
     */
    private void postResult(String coverKey, ImageView imageView, TextView textView, Bitmap bitmap) {
        Message message = Message.obtain();
        CoverRequest result = new CoverRequest();
        result.coverKey = coverKey;
        result.imageView = imageView;
        result.textView = textView;
        result.bitmap = bitmap;
        message.obj = result;
        coverHandler.sendMessage(message);
    }

    /**
     * Returns the cached bitmap at once, or null after queuing a background load whose result
     * arrives through coverHandler. Null info returns null without touching the views.
     */
    public Bitmap loadCover(final BookMetaInfo info, final ImageView imageView, final TextView textView) {
        if (info == null) {
            return null;
        }

        final String bookId = "" + info.getBookId();
        final String bookName = info.getBookName();
        final String coverUrl = info.getBookSltUrl();

        // Tagging first lets a later result be matched against whichever book the recycled view
        // shows by then.
        imageView.setTag(bookId);
        if (textView != null) {
            textView.setTag(bookId);
        }

        if (coverHandler == null) {
            coverHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    CoverRequest result = (CoverRequest) message.obj;
                    String coverKey = result.coverKey;
                    ImageView iv = result.imageView;
                    TextView tv = result.textView;

                    // A view rebound to another book in the meantime carries a different tag, so
                    // the stale result is dropped.
                    if (iv.getTag().toString().equals(coverKey)) {
                        if (result.bitmap != null) {
                            iv.setImageBitmap(result.bitmap);
                            if (tv != null && tv.getTag().toString().equals(coverKey)) {
                                tv.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // With no bitmap, the default cover and title colour both come from
                            // the numeric id parsed back from the key.
                            iv.setImageResource(getDefaultCoverRes(Integer.parseInt(coverKey)));//默认图片
                            if (tv != null && tv.getTag().toString().equals(coverKey)) {
                                tv.setTextColor(getDefaultTextColor(Integer.parseInt(coverKey)));
                            }
                        }
                    }
                }
            };
        }

        Bitmap bitmap = getBitmapFromCache(bookId);
        // On a hit no task is queued; the caller sets the returned bitmap itself.
        if (bitmap == null) {
            addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Cheapest source first: disk cache, then the book file, then the cover
                        // URL.
                        Drawable drawable = loadCachedCover(bookId, bookName);

                        if (drawable == null) {
                            drawable = loadLocalCover(info);
                        }

                        if (drawable == null) {
                            drawable = loadCoverFromData(bookId, bookName, coverUrl);
                        }

                        Bitmap bitmap = null;
                        // Only bitmap drawables are cached; anything else posts a null bitmap,
                        // which shows the default cover.
                        if (drawable != null && drawable instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) drawable).getBitmap();
                            putBitmapToCache(bookId, bitmap);
                        }
                        postResult(bookId, imageView, textView, bitmap);
                    } finally {
                        // Returns the permit the loader thread took for this task, even when a
                        // loader throws.
                        poolSemaphore.release();
                    }
                }
            });
        }
        return bitmap;
    }

    /**
     * Extracts a cover from the book file only when its path lies under the external storage root;
     * the format is taken from the path suffix or the stored extension. A found cover is saved to
     * disk so loadCachedCover finds it next time. EPUB and MOBI failures are logged and give null.
     */
    public static Drawable loadLocalCover(BookMetaInfo info) {
        Drawable drawable = null;
        String bookId = "" + info.getBookId();
        String bookName = info.getBookName();
        String bookPath = info.getBookPath();
        String formatStr = info.getFileExtension();
        if (!TextUtils.isEmpty(bookPath) && bookPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            Bitmap bitmap = null;
            Logger.log("pdfcover", "filePath: " + bookPath);
            Logger.log("pdfcover", "bookId: " + bookId);
            Logger.log("pdfcover", "bookName: " + bookName);
            if (bookPath.toLowerCase().endsWith(".epub") || "epub".equals(formatStr)) {
                try {
                    bitmap = EpubCoverLoader.loadCover(bookPath, formatStr);
                } catch(Exception exc) {
                    exc.printStackTrace();
                }
            } else if (bookPath.toLowerCase().endsWith(".pdf") || "pdf".equals(formatStr)) {
                // PDF covers are rendered only for books with an empty purchased-book id.
                if (TextUtils.isEmpty(info.getPurchasedBookID())) {
                    bitmap = PdfCoverLoader.getInstance().renderCover(bookPath);
                }
            } else if (bookPath.toLowerCase().endsWith(".mobi") || "mobi".equals(formatStr)) {
                try {
                    bitmap = MobiCoverLoader.loadCover(bookPath, formatStr);
                } catch(Exception exc) {
                    exc.printStackTrace();
                }
            }
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
                saveCover(bookId, bookName, (BitmapDrawable) drawable);
            }
        }
        return drawable;
    }

    /**
     * Accepts either an inline base64 data URL or an HTTP address. Only the downloaded form is
     * written to disk; any exception gives null.
     */
    public static Drawable loadCoverFromData(String bookId, String bookName, String coverUrl) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(coverUrl)) {
            if (coverUrl.contains(";base64,")) {
                // The payload starts 8 characters past the marker's index, the marker's own
                // length; for "data:image/png;base64,XYZ" this yields "XYZ".
                String imgStr = coverUrl.substring(coverUrl.indexOf(";base64,") + 8);
                try {
                    byte[] bytes = null;
                    bytes = Base64.decode(imgStr, 0);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    drawable = new BitmapDrawable(bitmap);
                } catch (Exception e) {
                }
            } else {
                AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
                try {
                    AppUtils.UrlBean url = AppUtils.resolveUrl(coverUrl.trim());
                    HttpGet get = new HttpGet(url.url);
                    // The Host header is set from the host name that resolveUrl reports rather
                    // than left to the client.
                    get.setHeader("Host", url.hostName);
                    HttpResponse response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream is = entity.getContent();
                        if (is != null) {
                            drawable = Drawable.createFromStream(is, "");
                            if (is != null) is.close();
                            saveCover(bookId, bookName, (BitmapDrawable) drawable);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // The client is closed on every path, including failures.
                    client.close();
                }
            }
        }
        return drawable;
    }

    public static Drawable loadCachedCover(String bookId, String bookName) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(bookName)) {
            // File name is the book id followed by the name's hashCode, e.g. id "42" and hash -123
            // give "42-123.docinpng"; saveCover builds the same name and the two must stay in
            // sync.
            String path = CloudSettings.getCoversDir() + "/" + bookId + bookName.hashCode() + ".docinpng";
            File file = new File(path);
            if (file != null && file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(bitmap);
                }
            }
        }
        return drawable;
    }

    /**
     * Writes the bitmap as PNG under the covers directory, creating it if needed. Empty ids or
     * names and recycled bitmaps are skipped; I/O errors are only logged.
     */
    public static void saveCover(String bookId, String bookName, BitmapDrawable drawable) {
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(bookName) && drawable != null) {
            File dir = new File(CloudSettings.getCoversDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null) {
                File coverFile = new File(CloudSettings.getCoversDir() + "/" + bookId + bookName.hashCode() + ".docinpng");
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        FileOutputStream fos = new FileOutputStream(coverFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Seeding Random with the id makes each book always get the same one of six covers: nextInt()
     * % 6 lies in -5..5 and abs maps it to 0..5.
     */
    public int getDefaultCoverRes(long bookId) {
        int defaultCoverId = R.drawable.defaultbookcover_1;
        Random random = new Random(bookId);
        int res = Math.abs(random.nextInt() % 6);
        // The logged random value is a second draw, not the one used to pick res.
        Logger.log("default", "bookId: " + bookId + ", random: " + random.nextInt() + ", result: " + res);
        switch (res) {
            case 0: {
                defaultCoverId = R.drawable.defaultbookcover_1;
                break;
            }
            case 1: {
                defaultCoverId = R.drawable.defaultbookcover_2;
                break;
            }
            case 2: {
                defaultCoverId = R.drawable.defaultbookcover_3;
                break;
            }
            case 3: {
                defaultCoverId = R.drawable.defaultbookcover_4;
                break;
            }
            case 4: {
                defaultCoverId = R.drawable.defaultbookcover_5;
                break;
            }
            case 5: {
                defaultCoverId = R.drawable.defaultbookcover_6;
                break;
            }
        }
        return defaultCoverId;
    }

    /**
     * Uses the same seed and first draw as getDefaultCoverRes, so results 0–2 (covers 1–3) get
     * white text and 3–5 (covers 4–6) get 0xff7f7370.
     */
    public int getDefaultTextColor(long bookId) {
        int defaultTextColor = 0xff7f7370;
        Random random = new Random(bookId);
        switch (Math.abs(random.nextInt() % 6)) {
            case 0:
            case 1:
            case 2: {
                defaultTextColor = 0xffffffff;
                break;
            }
            case 3:
            case 4:
            case 5: {
                defaultTextColor = 0xff7f7370;
                break;
            }
        }
        return defaultTextColor;
    }

    public enum LoadOrder {
        FIFO,
        LIFO
    }

    /**
     * Carries one finished load from the worker thread to coverHandler.
     */
    private class CoverRequest {

        String coverKey;
        Bitmap bitmap;
        ImageView imageView;
        TextView textView;

    }
}
