/*
 * Draws one frame of a slide page-turn. The destination page bitmap stays fixed at the origin, and
 * the source page bitmap is drawn shifted by the drag distance along the animation axis. A grey
 * line marks the moving page edge.
 */
package com.pelvetor.zlibrary.ui.android.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pelvetor.android.fbreader.FBReader;

class SlideAnimationProvider extends SimpleAnimationProvider {
	private final Paint myPaint = new Paint();
	SlideAnimationProvider(BitmapManager bitmapManager) {
		super(bitmapManager);
	}

	@Override
	protected void drawInternal(final Canvas canvas) {
		canvas.drawBitmap(getBitmapTo(), 0, 0, myPaint);
		
		// TODO: remove color constant
		myPaint.setColor(Color.rgb(127, 127, 127));
		
		if (myDirection.IsHorizontal) {
			final int dX = myEndX - myStartX;
			// The horizontal edge line runs from the top-margin option value down to the bottom of
			// the view.
			int topAlign = FBReader.myFbreader.TopMarginOption.getValue();
			canvas.drawBitmap(getBitmapFrom(), dX, 0, myPaint);
			if (dX > 0) {
				if (dX <  myWidth) {
					canvas.drawLine(dX, topAlign, dX, myHeight + 1, myPaint);
				}
			} else if (dX < 0) {
				if (dX > -myWidth) {
					canvas.drawLine(myWidth + dX, topAlign, myWidth + dX, myHeight + 1, myPaint);
				}
			}
		} else {
			final int dY = myEndY - myStartY;
			canvas.drawBitmap(getBitmapFrom(), 0, dY, myPaint);
			if (dY > 0) {
				if (dY <  myHeight) {
					canvas.drawLine(0, dY, myWidth + 1, dY, myPaint);
				}
			} else if (dY < 0) {
				if (dY > -myHeight) {
					canvas.drawLine(0, myHeight + dY, myWidth + 1, myHeight + dY, myPaint);
				}
			}
		}
	}
}
