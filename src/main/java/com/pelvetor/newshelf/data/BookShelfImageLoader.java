/*
 * Loads book cover images for the shelf through a memory cache, a single worker thread and a cover
 * cache directory on disk. loadDrawable returns a cached bitmap at once; otherwise it queues a job
 * that tries the disk file, then an epub's embedded cover, then the given URL or base64 data,
 * stores any result in memory and posts the callback through the static Handler. Covers found
 * through the epub or HTTP paths are also written to disk, so later loads of that book are served
 * by the disk step.
 */
package com.pelvetor.newshelf.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.support.v4.util.LruCache;

import com.pelvetor.cloud.CloudTools;
import android.util.Base64;
import com.pelvetor.database.DatabaseModel;
import com.zenvivel.bookreader.api.EpubCoverFinder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class BookShelfImageLoader {

    /**
     * Static and keyed by bookId with sizes in bytes; it is built by the constructor, so
     * getInstance must have run before any cache method is used.
     */
    private static LruCache<String, Bitmap> mMemoryCache;
    private static BookShelfImageLoader bookShelfImageLoader = null;

    private static ExecutorService mThreadPool = null;
    /**
     * Creates the executor on first use, or again after cancelTask cleared it; being
     * single-threaded, it runs cover loads one at a time in the order they were queued.
     */
    public ExecutorService getThreadPool()
    {
        if (mThreadPool == null)
        {
            synchronized (BookShelfImageLoader.class)
            {
                if (mThreadPool == null)
                {
                    mThreadPool = Executors.newSingleThreadExecutor();
                }
            }
        }
        return mThreadPool;
    }

    /**
     * shutdownNow interrupts the running load and drops queued ones, so their callbacks never
     * fire; clearing the field lets the next getThreadPool call start a fresh executor.
     */
    public synchronized void cancelTask() {
        if (mThreadPool != null) {
            mThreadPool.shutdownNow();
            mThreadPool = null;
        }
    }

    // 创建Handler对象
    final static Handler handler = new Handler();

    /**
     * 构造方法私有化：单例模式
     */
    private BookShelfImageLoader() {
        // The cache budget is one eighth of the heap limit in bytes, e.g. a 256 MB limit gives
        // 268435456 / 8 = 33554432 bytes.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int mCacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in bytes, so a 240x320 ARGB_8888 cover costs 960 * 320 =
                // 307200 bytes and about 109 such covers fit in a 33554432-byte cache.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }
    /**
     * 获取实例
     */
    public static BookShelfImageLoader getInstance() {
        // Creates the single instance on first call; that constructor call is also what sets up
        // the static memory cache.
        if( bookShelfImageLoader == null){
            bookShelfImageLoader = new BookShelfImageLoader();
        }
        return bookShelfImageLoader;
    }


    /**
     * 缓存操作
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept rather than replaced, so the first bitmap stored for a bookId
        // stays until the LRU evicts it.
        if (getBitmapFromMemoryCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemoryCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * 在子线程中远程加载图片，加载完成后调用addBitmapToMemoryCache保存到缓存，并调用Handler向主线程发消息更新UI
     * @param bookId
     * @param imageUrl
     */
    public Drawable loadDrawable(final String bookId,
                                 final String bookName,
                                 final String imageUrl,
                                 final ImageCallback imageCallback) {
        // A cache hit returns the drawable at once and queues no work and no callback; on a miss
        // the method returns null and the image arrives only through imageCallback.
        if ( getBitmapFromMemoryCache(bookId) != null) {
            Bitmap bitmap = getBitmapFromMemoryCache(bookId);
            BitmapDrawable drawable = new BitmapDrawable( bitmap );
            if (drawable != null) {
                return drawable;
            }
        }

        // 在子线程中加载图片
        Runnable imgLoadRunnable = new Runnable() {
            public void run() {

                // The disk file is tried first, then the epub's own cover, then the URL; each
                // later step runs only when the earlier one gave null.
                Drawable drawable = BookShelfImageLoader.loadImageFromDisk( bookId,bookName);

                // 获取图片并缓存起来
                if ( drawable == null ) {
                    drawable = BookShelfImageLoader.loadImageFromBook(bookId,bookName);
                }

                if ( drawable == null ) {
                    drawable = BookShelfImageLoader.loadImageFromUrl(bookId,bookName,imageUrl);
                }

                if (drawable != null ) {
                    // The cast expects a BitmapDrawable; the disk, epub and base64 paths each
                    // build one directly.
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    addBitmapToMemoryCache(bookId, bd.getBitmap());  // 更新缓存操作

                }
                final Drawable fdrawable = drawable;
                // 向主线程发消息
                handler.post(new Runnable() {
                    public void run() {                               // 主线程中执行回调接口方法
                        imageCallback.imageLoaded(fdrawable, bookId);
                    }
                });
            }
        };

        // 在线程池中执行该线程
        getThreadPool().execute(imgLoadRunnable);
        return null;
    }


    /**
     * 从epub书籍中提取封面
     */
    public static Drawable loadImageFromBook( String bookId,String bookName) {
        BitmapDrawable res=null;
        // Precondition: bookId must parse as a long, or Long.valueOf throws, and the lookup must
        // return a non-null path, since it is lower-cased next.
        String filePath=DatabaseModel.getInstance().getBookPathByBookID(Long.valueOf(bookId));

        Bitmap tmpbm = null;

        // Only paths ending in .epub, in any letter case, are searched; other formats leave tmpbm
        // null and the method returns null.
        if(filePath.toLowerCase().endsWith(".epub")) {
            try{
                tmpbm = EpubCoverFinder.getCoverWithC(filePath);
            }catch(Exception e){
                // Any failure while extracting the cover is logged and treated as no cover.
                e.printStackTrace();
                return res;
            }
        }
        if(tmpbm!=null){
            // Covers are scaled to 240x320 before saving. The unscaled bitmap is recycled when a
            // separate copy was made, because only the copy is kept.
            Bitmap realbm = Bitmap.createScaledBitmap(tmpbm, 240, 320, false);
            if (realbm != tmpbm) {
                tmpbm.recycle();
            }
            res=new BitmapDrawable(realbm);
            // Saving here lets the next load of this book be served by loadImageFromDisk without
            // opening the epub again.
            BookShelfImageLoader.saveIntoDisk(bookId,bookName,res);
        }

        return res;
    }

    /**
     * 从网上加载图片
     *
     * @return
     */
    public static Drawable loadImageFromUrl( String bookId,String bookName,String url) {

        Drawable d = null;
        // A null URL yields null, so the callback receives null when the disk and book steps also
        // failed.
        if( url == null){
            d = null;
        }else if ( url.contains(";base64,") )  {
            // Everything after the 8-character ';base64,' marker is taken as the payload, so for
            // 'data:image/png;base64,AAAA' s becomes 'AAAA'.
            String s = url.substring( url.indexOf(";base64,") + 8);
            d = null;
            try {
                // Flag 0 is Base64.DEFAULT; a malformed payload throws, and the empty catch turns
                // that into a null result. Decoded images are returned but not written to disk,
                // unlike the HTTP path.
                byte[] dataByte = Base64.decode(s, 0);
                Bitmap bm = BitmapFactory.decodeByteArray(dataByte,0,dataByte.length);
                if (bm != null) {
                    d = new BitmapDrawable(bm);
                }
            } catch (Exception e) {

            }
        } else {
            d = null;
            AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
            try {

                // Surrounding whitespace is trimmed from the URL before the request is built.
                HttpGet mGetRequest = new HttpGet( url.trim() );

                HttpResponse response = client.execute(mGetRequest);
                HttpEntity entity = response.getEntity();
                InputStream i=entity.getContent();

                // The response body is decoded into a drawable, which is then saved to the cover
                // cache so later loads take the disk path.
                d = Drawable.createFromStream(i, "");
                if(i==null){
                    return null;
                }
                if(i!=null){
                    i.close();
                }
                BookShelfImageLoader.saveIntoDisk(bookId,bookName,(BitmapDrawable)d);
            } catch (IOException entity) {
                entity.printStackTrace();
            }catch (IllegalStateException entity) {

            }finally{
                // The client is closed on every exit, including caught exceptions.
                client.close();
            }
        }

        return d;
    }

    public static Drawable loadImageFromDisk( String bookId,String bookName) {
        // The file name joins bookId, the hash code of bookName and a fixed suffix, e.g. bookId
        // '42' with hash -17 gives '42-17' followed by the suffix; bookName must be non-null. A
        // missing or undecodable file gives null.
        Bitmap btm = BitmapFactory.decodeFile(
                CloudTools.getCoverCacheDir() + "/" +
                bookId +
                bookName.hashCode() +
                ".docinpng");

        if (btm == null) {
            return null;
        }

        return new BitmapDrawable( btm );
    }

    /**
     * Writes the cover as PNG under the same name loadImageFromDisk reads, replacing any earlier
     * file; PNG is lossless, so the quality value 100 has no effect.
     */
    public static void saveIntoDisk(String bookId,
                                    String bookName,
                                    BitmapDrawable drawable) {
        if (drawable == null) {
            return;
        }
        File parentFile = new File(CloudTools.getCoverCacheDir());
        if (!parentFile.exists()) {
            // The cover directory and any missing parents are created on first save.
            parentFile.mkdirs();
        }
        Bitmap bm = drawable.getBitmap();
        if (bm == null) {
            return;
        }

        File file = new File(CloudTools.getCoverCacheDir() + "/" +
                bookId +
                bookName.hashCode() +
                ".docinpng");

        if (bm == null || bm.isRecycled()) {
            return;
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            // Open and write failures are only logged, so callers get no signal that saving
            // failed.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
 // 回调接口
    public interface ImageCallback {
        /**
         * bookId is passed back so the receiver can tell which request finished; imageDrawable may
         * be null.
         */
        public void imageLoaded(Drawable imageDrawable, String bookId);
    }

}
