/*
 * Contract between the paged reading view and whatever supplies its page bitmaps. Pages are
 * addressed by int index, and the source reports the first and last index. A bitmap request
 * answers at once, possibly with the default bitmap, and later results reach the user registered
 * through setUseReference.
 */
package com.pelvetor.bookreader.readview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelvetor.bookreader.coretext.attachment.DocinAttachment;

public interface DocinReadViewDataSource {
	
	/**
	 * This int constant shares its name with the nested user interface, which Java allows because
	 * fields and types live in separate namespaces.
	 */
	public static final int DocinReadViewDataSourceUser = 0;
	
	public void clearDataSourceCache();
	
	public void clearBitmapCache();
	
	public int getFirstPageIndex();
	
	public int getLastPageIndex();
	
	// 如果已经有这张图，返回这张图；
	// 否则，会在后台启动加载，并填充默认图片（书架图）
	public Bitmap bitmapAtPageIndex(int nPageIndex);
	
	// 提供一个默认用的图片（书架图）
	public Bitmap getDefaultBitmap();
	
	public boolean didBitmapLoadedAtPageIndex(int nPageIndex);
	
	public void onDraw(Canvas canvas, int x, int y, int scalseSize);
	
	public boolean hasPrevPage(int nPageIndex);
	public boolean hasNextPage(int nPageIndex);

	public Bitmap getRemainBitmap();
	
	public void setRemainBitmapAtPageIndex(int index);

	public void setRemainPageIndex(int index);

	//当所有的ReadViewController都显示消失的时候，释放图片数据
	public void stopLoading();
	
	public void setUseReference(DocinReadViewDataSourceUser useRefrence);
	
	// 判断是否是购买页或购买章节
	public boolean isBuyPage(int nPageIndex);
	
	
	/**
	 * Callback side registered through setUseReference; it receives attachments, and page bitmaps
	 * paired with their index.
	 */
	public interface DocinReadViewDataSourceUser { 
		
		public void onAttachment(DocinAttachment attach);

		void bitmapLoadFinishedAtPageIndex(Bitmap retBtimap, int pageIndex);
		
	}

}
