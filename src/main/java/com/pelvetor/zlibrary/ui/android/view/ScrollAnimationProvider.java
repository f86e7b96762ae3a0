/*
 * Renders vertical continuous scrolling, while horizontal directions draw nothing. The drag
 * distance plus the shared Coordination.totalOffset gives a scroll position. That position is
 * split into a page index and a pixel offset, and the current page is drawn shifted up with the
 * target page directly below it. The static index and secondIndex let getPageToScrollTo notice
 * page crossings and shift the bitmap manager forward.
 */
package com.pelvetor.zlibrary.ui.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pelvetor.util.Coordination;
import com.pelvetor.zlibrary.core.view.ZLView;

public class ScrollAnimationProvider extends AnimationProvider {
	private final Paint myPaint = new Paint();
	static int index = 0;
	static int secondIndex = 0;
	private final BitmapManager myBitmapManager;

	ScrollAnimationProvider(BitmapManager bitmapManager) {
		super(bitmapManager);
		myBitmapManager = bitmapManager;
	}
	
	private long showBlock=0;

	@Override
	protected void drawInternal(Canvas canvas) {
		myPaint.setColor(Color.rgb(127, 127, 127));
		if (myDirection.IsHorizontal) {
		} else {
			int dY = (myEndY - myStartY);
			// The position is recomputed only when the drag distance differs from the value last
			// stored in Coordination.tempdY.
			if(dY != Coordination.tempdY){
				showBlock = Coordination.totalOffset + dY;
				Coordination.tempdY = dY;
			}
			
			// Only non-positive positions update the page. For example, with height 1000 and
			// showBlock -2300, index becomes 2 and offsetY becomes 300.
			if(showBlock<=0){
				index = (int)(-showBlock/myHeight);
				offsetY = (int)(-showBlock%myHeight);
			}
			
			if(offsetY<0){
				offsetY = -offsetY;//这里在快速滑动时用于处理负数的情况
			}
			
			canvas.drawBitmap(myBitmapTo(), 0, (myHeight - offsetY),
					myPaint);

			canvas.drawBitmap(myBitmapFrom(), 0, -offsetY, myPaint);
		}
	}

	Bitmap myBitmapFrom() {
		return myBitmapManager.getBitmap(ZLView.PageIndex.current);
	}

	Bitmap myBitmapTo() {
		return myBitmapManager.getBitmap(getPageToScrollTo());
	}

	@Override
	void doStep() {
	}

	@Override
	ZLView.PageIndex getPageToScrollTo(int x, int y) {
		ZLView.PageIndex pageIndex;
		// When index has grown past the last seen value, the bitmap cache is shifted forward once
		// and the new value is remembered.
		if(index>secondIndex){
			secondIndex = index;
			myBitmapManager.shift(true);
			pageIndex = ZLView.PageIndex.next;
		} else if(index == secondIndex){
			pageIndex =  ZLView.PageIndex.next;
		} else {
			secondIndex = index;
			pageIndex = ZLView.PageIndex.previous;
		}

		return pageIndex;
	}

	@Override
	protected void startAnimatedScrollingInternal(int speed) {

	}

	@Override
	protected void setupAnimatedScrollingStart(Integer x, Integer y) {

	}

	int offset1 = 0, offset2 = 0;
	int offsetY = -1;
}
