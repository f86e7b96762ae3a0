/*
 * Loads shelf cover thumbnails in the background and caches them by file id. loadBitmapNew picks
 * one of two loaders based on L.openAutoGetCover. Both loaders return a bitmap at once on a
 * soft-cache hit. On a miss they queue work on a shared pool, return null, and later deliver any
 * bitmap found through the callback. Lookups try the database thumbnail first, then a sibling
 * .jpg, then the book's embedded cover, and write found images back to the database. mContext is
 * set by each load call and read later by worker tasks.
 */
package com.pelvetor.reader.shelves;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import com.pelvetor.fbreader.library.Library;
import com.pelvetor.reader.BooksSqlite;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.util.TestURL;
import com.pelvetor.util.ThumbSP;
import com.pelvetor.zlibrary.core.filesystem.ZLFile;
import com.pelvetor.zlibrary.core.image.ZLImage;
import com.pelvetor.zlibrary.core.image.ZLLoadableImage;
import com.pelvetor.zlibrary.ui.android.image.ZLAndroidImageData;
import com.pelvetor.zlibrary.ui.android.image.ZLAndroidImageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheBitmap {
	
	/*
	 * 缩略图的相关属性
	 */
	static final int mWidth = 80;
	static final int mHeight = 110;
	    
	/**
	 * The pool is static, so it is shared by all instances; at most three covers load at once and
	 * further tasks wait in the queue.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Built with the no-argument constructor, so callbacks run on the thread that created this
	 * object, which must have a Looper.
	 */
	private final Handler handler = new Handler();
	
	public Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	/**
	 * Synchronized because pool threads write it while callers read it; the garbage collector may
	 * clear soft references, which turns a later lookup into a reload.
	 */
	public Map<String, SoftReference<Bitmap>> softCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private Context mContext;
	
	public Bitmap loadBitmap(Context context, final ShelvesFileInfo fileInfo
			, final ImageCallback callback) {
		// The key is the id in decimal, e.g. Id 42 gives "42"; clearSoftReference expects this
		// same form.
		final String key = Long.toString(fileInfo.Id).trim();
		mContext = context;
		
		// If the entry's bitmap was already collected, the code falls through and loads it again.
		if (softCache.containsKey(key)) {   
			SoftReference<Bitmap> softReference = softCache.get(key);
			Bitmap bitmap = softReference.get();   
			if(bitmap != null) {   
				return bitmap;   
			}   
        }   		

		// The caller gets null here and must wait for the callback; if no cover is found, the
		// callback is never called.
		executorService.submit( new Runnable(){   
            public void run() {
				try {
					final Bitmap mbitmap = banlanceBitmapMap(fileInfo);
					// A null result is not cached, so the next call for this file tries again.
					if(mbitmap != null){ 
						softCache.put(key, new SoftReference<Bitmap>(mbitmap));   
					}
					if(mbitmap != null){
						handler.post(new Runnable(){   
			                public void run() {
			                	callback.imageLoaded(mbitmap);
			                }   
			            });
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
            }
        });
		
	  	return null;
	}
	
	public Bitmap loadBitmapDownLoad(Context context, final ShelvesFileInfo fileInfo
			, final ImageCallback callback) {
		final String key = Long.toString(fileInfo.Id).trim();
		mContext = context;
		
		if (softCache.containsKey(key)) {   
			SoftReference<Bitmap> softReference = softCache.get(key);
			Bitmap bitmap = softReference.get();   
			if(bitmap != null) {   
				return bitmap;   
			}   
        }   		

		executorService.submit( new Runnable(){   
            public void run() {
				try {
					// The same flow as loadBitmap, except a missing local cover leads to an online
					// search.
					final Bitmap mbitmap = getCoversFromSPApi(fileInfo);
					if(mbitmap != null){ 
						softCache.put(key, new SoftReference<Bitmap>(mbitmap));   
					}
					if(mbitmap != null){
						handler.post(new Runnable(){   
			                public void run() {
			                	callback.imageLoaded(mbitmap);
			                }   
			            });
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
            }
        });
		
	  	return null;
	}
	
	public Bitmap loadBitmapNew(Context context, final ShelvesFileInfo fileInfo, final ImageCallback callback) {
		// The flag is a string, so only the exact text "true" enables downloading.
		if("true".equals(L.openAutoGetCover)){
			return loadBitmapDownLoad(context, fileInfo, callback);
		}else{
			return loadBitmap(context, fileInfo, callback);
		}
	}
	
	/**
	 * 对缓存进行管理   
	 * @param fileInfo 书架文件信息
	 * @return 封面缩略图，找不到时为 null
	 */
	public Bitmap banlanceBitmapMap(final ShelvesFileInfo fileInfo){
		// Runs on a pool thread and reads mContext as set by the most recent load call.
		Bitmap bitmap = null;
		final long file_id = fileInfo.Id;
		BooksSqlite bSqlite = new BooksSqlite(mContext);
		bitmap = bSqlite.getBitMap(file_id);
		bSqlite.closeDataBase();
		if(bitmap == null){
			
			final String path = fileInfo.getPath();
			final String fileNameString = fileInfo.getFileName();
			// For path "/sdcard/books" and name "tale.epub" this gives "/sdcard/books/tale.jpg"; a
			// name with no dot makes substring throw.
			final String thumbPathString = path + "/" + fileNameString.substring(0, fileNameString.lastIndexOf(".")) + ".jpg";
			final long parent_id = fileInfo.getParentId();
			File mthumbFile = new File(thumbPathString);
			if (mthumbFile.exists()) {//查找本地图片
				
				L.l("----  local image-----000----name: " + fileNameString + "  path: " + mthumbFile.getPath());
				try{
					L.l("---- delect local image-----111---------------------");
					// If decoding fails, the result is null and scaling throws; the catch below
					// handles it and bitmap stays null.
					bitmap = BitmapFactory.decodeFile(thumbPathString);
					L.l("---- delect local image-----2222---------------------");
					bitmap = Bitmap.createScaledBitmap(bitmap , mWidth, mHeight, true);
					ByteArrayOutputStream mStream = new ByteArrayOutputStream();
					// The image is saved as JPEG into the file's row. The cover info row and the
					// .jpg file are then removed, so the next lookup finds it in the database.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, mStream);
					byte[] bt = mStream.toByteArray();
					
					BooksSqlite bSqlite1 = new BooksSqlite(mContext);
					bSqlite1.updateImageData(bt, file_id);
					bSqlite1.deleteCoverImageInfo(fileNameString, parent_id);
					bSqlite1.closeDataBase();
					
					mthumbFile.delete();
					L.l("---- delect local image----success: " + mthumbFile.delete());
					
				}catch(Exception e){
					L.l("---- error local 9999---: " + e.toString());
					e.printStackTrace();
				}
				
			}else{ //查找加载封面
				
				BooksSqlite bSqliteJpg = new BooksSqlite(mContext);
				bSqliteJpg.deleteFileNameLikeJPG();
				bSqliteJpg.closeDataBase();
				
				final ZLFile myFile = ZLFile.createFileByPath(path + "/" + fileNameString);
				if (myFile.exists()) {
					final ZLImage myImage = Library.getCover(myFile);
							
					if (myImage != null) {
						if (myImage instanceof ZLLoadableImage) {
							
							final ZLLoadableImage loadableImage = (ZLLoadableImage) myImage;
							// An unsynchronized loadable image is synchronized first, so its data
							// can be read on the next step.
							if (!loadableImage.isSynchronized()) {
								loadableImage.synchronize();
							} 
							
						} 
						final ZLAndroidImageData data = ZLAndroidImageManager.Instance().getImageData(myImage);
						bitmap = data.getFullSizeBitmap();
						
						if(bitmap != null){
							bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
							ByteArrayOutputStream mStream = new ByteArrayOutputStream();
							// Embedded covers are stored as PNG, while sibling .jpg covers are
							// stored as JPEG.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, mStream);
							byte[] bt = mStream.toByteArray();
							
							BooksSqlite bSqlite1 = new BooksSqlite(mContext);
							bSqlite1.updateImageData(bt, file_id);
							bSqlite1.closeDataBase();
						}
					}
				} else {
					bitmap = null;
				}
			}
		}
		return bitmap;
	}
	
	public interface ImageCallback {   
        public void imageLoaded(Bitmap imageBitmap);
    }
	
	public void clearSoftReference(String key){
		softCache.remove(key);
	}
	
	/**
	 * A network search runs only when banlanceBitmapMap finds nothing. It uses the file name
	 * without its extension and takes the first search result; an empty result list makes get(0)
	 * throw.
	 */
	private Bitmap getCoversFromSPApi(ShelvesFileInfo fileInfo){
		Bitmap mbitmap = null;
		mbitmap = banlanceBitmapMap(fileInfo);
		if(mbitmap == null){
			String bookName = fileInfo.getFileName().substring(0, fileInfo.getFileName().lastIndexOf("."));
			L.l("-----fcuk  fcuk  -!!!------getCoversFromSPApi --name: " + bookName);
			String name = TestURL.searchTarget(bookName);
			String url = "batch=0&name="+name;
			//搜索到的第一本书的封面信息
	        ArrayList<Bitmap> imageList = downLoadAndSaveCover(TestURL.getBookCovers(url).get(0).getSpList(), fileInfo.Id);
	        
	        if(imageList == null){
	        	Toast.makeText(mContext, "获取封面失败", Toast.LENGTH_LONG).show();
	        }else if(imageList != null){
	        	// The first non-null bitmap wins; downLoadAndSaveCover adds at most one entry.
	        	for(int i = 0; i< imageList.size(); i++){
	        		if(imageList.get(i) != null){
	        			mbitmap = imageList.get(i);
	        			break;
	        		}
	        	}
	        }
		   	 
		}
       return mbitmap;
	}

	// 只下载第一张封面
	private ArrayList<Bitmap> downLoadAndSaveCover(ArrayList<ThumbSP> spList, long file_id){
		Bitmap bitmap = null;
		ArrayList<Bitmap> imgList = new ArrayList<Bitmap>();
		String imgurl;
		int j = 0;
		if(j < spList.size()){
			imgurl = spList.get(j).getThumb();
			try {
				URL url = new URL(imgurl);
				InputStream in = url.openStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				// decodeStream can return null. insertCoverToSqlite skips a null image, but it is
				// still added to the list, and the caller skips it there.
				insertCoverToSqlite(bitmap, file_id);
				imgList.add(bitmap);
			} catch (MalformedURLException e) {
				L.l("---------! ??????-----------MalformedURLException: " + e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				L.l("---------! ??????-----------IOException: " + e.toString());
				e.printStackTrace();
			}
		}
		return imgList;
	}
	
	private void insertCoverToSqlite(Bitmap bitmap, long file_id){
		if(bitmap != null){
			byte[] thumbyte = MM.Bitmap2Bytes(bitmap);
			BooksSqlite bSqlite = new BooksSqlite(mContext);
			bSqlite.updateImageData(thumbyte, file_id);
			bSqlite.closeDataBase();
		}
	}
	
}
