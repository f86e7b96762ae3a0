/*
 * Slides pages side by side. The current page moves by the drag distance, and the target page
 * follows it with a SPACE-pixel gap on the side it enters from. For horizontal drags, a side-strip
 * image scaled into that gap is drawn. A gray line marks the moving edge. The strip image depends
 * on the color profile and is reloaded only when the profile name changes.
 */
package com.pelvetor.zlibrary.ui.android.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.pelvetor.fbreader.fbreader.FBReaderApp;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.ui.android.R;
import com.pelvetor.zlibrary.ui.android.library.ZLAndroidApplication;

class ShiftAnimationProvider extends SimpleAnimationProvider {
	private final Paint myPaint = new Paint();
	private Bitmap rBookPage = null;
	private String dnMode = "";
	private static final int SPACE = 20;
	Matrix matrix ;
	float scX,scY;
	
	ShiftAnimationProvider(BitmapManager manager) {
		super(manager);
		rBookPage = BitmapFactory.decodeResource(ZLAndroidApplication.Instance().getResources(), R.drawable.book_back_ground_r);
		matrix = new Matrix();
		final DisplayMetrics dsm = MM.getScreenSize();
		// These factors scale the strip image to SPACE pixels wide and to the full screen height.
		scX = (float) SPACE / (float) rBookPage.getWidth();
		scY = (float) dsm.heightPixels / (float) rBookPage.getHeight();
	}
	
	private Bitmap getRBookPageByProfileName(String pfName){
		// The old bitmap is recycled and a new one decoded only on a profile change. Names other
		// than the two listed leave rBookPage null.
		if(!dnMode.equals(pfName)){
			if(rBookPage!=null){
				if(!rBookPage.isRecycled()){
					rBookPage.recycle();
				}
				rBookPage = null;	
			}
			dnMode = pfName;
			if(dnMode.equals("defaultLight")){
				rBookPage = BitmapFactory.decodeResource(ZLAndroidApplication.Instance().getResources(), R.drawable.book_back_ground_r);
			}else if(dnMode.equals("defaultDark")){
				rBookPage = BitmapFactory.decodeResource(ZLAndroidApplication.Instance().getResources(), R.drawable.book_back_ground_black_r);
			}
		}
		return rBookPage;
	}

	@Override
	protected void drawInternal(Canvas canvas) {
        Bitmap r = getRBookPageByProfileName(FBReaderApp.Instance().getColorProfileName());
		myPaint.setColor(Color.rgb(127, 127, 127));
		if (myDirection.IsHorizontal) {
			final int dX = myEndX - myStartX;
			
			// For example, with width 1000, dX=300 places the target page at -720 and dX=-300
			// places it at 720, which leaves a 20 px gap either way.
			canvas.drawBitmap(getBitmapTo(), dX > 0 ? dX - myWidth - SPACE: myWidth + dX + SPACE, 0,
					 myPaint);
			canvas.drawBitmap(getBitmapFrom(),  dX, 0, myPaint);
			matrix.reset();
			matrix.postScale(scX, scY);
			// The strip goes just left of the current page when dragging right, and at its right
			// edge when dragging left.
			matrix.postTranslate(dX > 0 ? dX - SPACE : getBitmapFrom().getWidth() + dX, 0);
			canvas.drawBitmap(r, matrix, myPaint);
			// The edge line is drawn only while the offset is non-zero and less than one full
			// page.
			if(dX > 0 && dX < myWidth){
				canvas.drawLine(dX, 0, dX, myHeight + 1, myPaint);
			}else if(dX < 0 && dX > -myWidth){
				canvas.drawLine(myWidth + dX, 0, myWidth + dX, myHeight + 1, myPaint);			
			}
		} else {
			final int dY = myEndY - myStartY;
			final int currY = dY > 0 ? dY - myHeight : myHeight + dY;
			// The target page sits a full height above or below the current page, with no gap on
			// this axis.
			canvas.drawBitmap(getBitmapTo(),  0, dY > 0 ? dY - myHeight: myHeight + dY, myPaint);
			canvas.drawBitmap(getBitmapFrom(), 0, dY, myPaint);
			if(dY > 0 && dY < myHeight){
				canvas.drawLine(0, dY, myWidth + 1, dY, myPaint);
			}else if(dY < 0 && dY > -myHeight){
				canvas.drawLine(0,  myHeight + dY, myWidth + 1,  myHeight + dY, myPaint);			
			}
			
		}
	}

}
