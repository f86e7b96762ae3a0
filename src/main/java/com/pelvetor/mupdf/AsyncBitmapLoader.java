/*
 * Renders 90x120 page thumbnails through MuPDFCore off the calling thread and keeps them in a
 * soft-reference cache keyed by url plus page. loadBitmap returns a cached bitmap at once, or
 * returns null after starting a thread. That thread draws the page, caches the result and posts it
 * through a Handler to the caller's ImageCallback. A static flag shared by every loader can stop
 * new loads.
 */
package com.pelvetor.mupdf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class AsyncBitmapLoader {
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private int THUMBWIDTH = 90;
	private int THUMBHEIGHT = 120;
	MuPDFCore core;
	private ExecutorService executorService;  
	 
	public AsyncBitmapLoader(MuPDFCore core) {
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		this.core = core;
	}
	
	/**
	 * Static, so setAllowLoad on any loader affects all of them; while false, loadBitmap returns
	 * null and no callback ever fires.
	 */
	private static boolean allowLoad = true;  
    
    public boolean isAllowLoad() {  
        return allowLoad;  
    }  
  
    public static void setAllowLoad(boolean allowLoad) {  
    	AsyncBitmapLoader.allowLoad = allowLoad;  
    }  
	    
	public Bitmap loadBitmap(final String imageUrl, final int page, final ImageCallback imageCallback) {   
        if(!allowLoad){   
            return null;   
        }   
           
        SoftReference<Bitmap> softReference;
        synchronized (imageCache) {
            // The key joins url and page as text, so "a.pdf" with page 3 is stored under "a.pdf3".
            softReference = imageCache.get(imageUrl + page);
        }
        if(softReference != null){   
            Bitmap drawable = softReference.get();   
            // A soft reference may have been cleared under memory pressure, so a present entry can
            // still need a fresh render.
            if(drawable != null){   
                return drawable;   
            }   
        }      
        // A Handler built with no arguments binds to the calling thread's Looper, so imageLoaded
        // runs on the thread that called loadBitmap.
        final Handler handler = new Handler() {   
            @Override   
            public void handleMessage(Message message) {   
                imageCallback.imageLoaded((Bitmap) message.obj, imageUrl,page);   
            }   
        };   
           
        new Thread() {   
            @Override   
            public void run() {   
                Bitmap drawable = loadImageFromCore(imageUrl, page);   
                synchronized (imageCache) {
                    imageCache.put(imageUrl + page, new SoftReference<Bitmap>(drawable));
                }
                Message message = handler.obtainMessage(0, drawable);   
                handler.sendMessage(message);   
            }   
        }.start();   
        
        // Null here means the bitmap is pending and arrives later through imageLoaded.
        return null;   
    }   
	
	/**
	 * On an exception the trace is printed and the blank or partly drawn bitmap is returned, or
	 * null if creation failed.
	 */
	public Bitmap loadImageFromCore(String url, int page){
		Bitmap bm = null;
		try {
			int pageW = THUMBWIDTH;
			int pageH = THUMBHEIGHT;
			bm = Bitmap.createBitmap(pageW, pageH, Bitmap.Config.ARGB_8888);
			// A negative page skips drawing, leaving the thumbnail blank.
			if (page >= 0) {
				core.drawPage(page, bm, pageW, pageH, 0, 0, pageW, pageH);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	public interface ImageCallback {   
        public void imageLoaded(Bitmap imageDrawable, String imageUrl ,int page);   
    }   
	public interface ImageCallbackBitmap {   
        public void imageLoadedBitmap(Bitmap btm, long end);   
    }   
  
	   
}
