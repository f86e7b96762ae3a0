/*
 * Downloads bitmaps on one background thread and keeps them in a soft-reference cache keyed by
 * URL. loadBitmap answers at once from the cache while the bitmap is still alive. Otherwise it
 * queues loadImage and returns null, and the callback later gets the result through a Handler
 * bound to the looper of the thread that built this object. processBitmap separately copies a
 * bitmap and draws a one-pixel light-grey frame around it.
 */
package com.pelvetor.catalog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;

import com.pelvetor.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocInExecutor {
	private final int EXECUTOR_NUM = 1;
	public Map<String,SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String,SoftReference<Bitmap>>());
	/**
	 * With a single worker thread, queued downloads run one at a time in submission order.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(EXECUTOR_NUM);
	private final Handler handler = new Handler();
	public interface ImageCallback{
		public void imageLoaded(Bitmap mbitmap);
	}
	public Bitmap loadBitmap(final String imageUrl,final ImageCallback callback){
		if(imageCache.containsKey(imageUrl)){
			SoftReference<Bitmap> softReference =  imageCache.get(imageUrl);
			// A cleared soft reference leaves its key in the map, so the request falls through and
			// a fresh download overwrites the entry.
			if(softReference.get() != null){
				return softReference.get();
			}
		}
		executorService.submit(new Runnable(){
			public void run() {
				try {
					final Bitmap mbitmap = loadImage(imageUrl);
					// A failed load is not cached, but the callback still runs and receives null.
					if(mbitmap != null){
						imageCache.put(imageUrl, new SoftReference<Bitmap>(mbitmap));
					}
					handler.post(new Runnable(){
						public void run() {
							callback.imageLoaded(mbitmap);
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}

	protected Bitmap loadImage(String imageUrl)
    {
			Bitmap film = null;
	        try
	        {
	            // While CatalogActivity reports that its shelf is scrolling, nothing is fetched
	            // and null is returned.
	            if (imageUrl != null&&!CatalogActivity.BOOKSHELF_ON_SCROLL)
	            {
	            	InputStream in = new URL(imageUrl).openStream();
	            	try {
	            		film =  BitmapFactory.decodeStream(in);
	            	} finally {
	            		in.close();
	            	}
	            } 
	        } catch (IOException e)
	        {
	            L.l(" getBitmap from url error");
	        }
	        return film; 
    }

    public Bitmap processBitmap(Bitmap mbitmap){
    	int w = mbitmap.getWidth();
		int h = mbitmap.getHeight();
		int mwidth = 1;
		Bitmap mBitmap = Bitmap.createBitmap(w , h , Bitmap.Config.RGB_565);	
        Canvas canvasTemp = new Canvas(mBitmap);
       
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xffE6E6E6);
		
		canvasTemp.drawBitmap(mbitmap, 0, 0, paint);	

		// For a 100x150 source the four rectangles are (0,0,1,150), (0,0,100,1), (99,0,100,150)
		// and (0,149,100,150), a frame one pixel wide on every edge; RGB_565 keeps no alpha from
		// the source.
		canvasTemp.drawRect(0, 0, mwidth, h, paint);
		canvasTemp.drawRect(0, 0, w, mwidth, paint);
		canvasTemp.drawRect(w-mwidth, 0, w, h, paint);
		canvasTemp.drawRect(0, h-mwidth, w, h, paint);
    	
    	return mBitmap;
    }
}
