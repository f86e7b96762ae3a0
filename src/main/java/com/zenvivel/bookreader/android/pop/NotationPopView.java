/*
 * A layout view that draws one of two bitmaps at its top or bottom edge. The bitmap is centred
 * horizontally on a point a fixed distance from the left or right side, and two flags, set from
 * outside, choose the edge and the side. The bitmaps are static, so all instances share them; each
 * is decoded once and decoded again if it has been recycled.
 */
package com.zenvivel.bookreader.android.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelvetor.zlibrary.ui.android.R;

public class NotationPopView extends RelativeLayout {

	/**
	 * Shared by every instance, so recycling one affects all views.
	 */
	private static Bitmap allT;
	private static Bitmap allB;
	/**
	 * By default the top bitmap is drawn, near the left side.
	 */
	boolean allAtTop = true, allAtLeft = true;

	public static final int LEFT_OFFSET = 40;
	public static final int RIGHT_OFFSET = 50;

	Paint mPaint = new Paint();
	public NotationPopView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(3);
		initBitmap();
	}

	private void initBitmap() {
		if (allT == null || allT.isRecycled()) {
			allT = BitmapFactory.decodeResource(getResources(),
					R.drawable.notation_all_top);
		}
		if (allB == null || allB.isRecycled()) {
			allB = BitmapFactory.decodeResource(getResources(),
					R.drawable.notation_all_bottom);
		}

	}

	public void setShowAllowAtTop(boolean atTop) {
		allAtTop = atTop;
	}

	public void setShowAllowAtLeft(boolean atLeft) {
		allAtLeft = atLeft;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// For example, a 300-pixel-wide view set to the right gives x = 250, and a 20-pixel bitmap
		// is then drawn from 240.
		int x = allAtLeft ? LEFT_OFFSET : getWidth() - RIGHT_OFFSET;
		if(allAtTop)
			canvas.drawBitmap(allT, x - allT.getWidth() / 2, 0, null);
		else {
			// Puts the bitmap's bottom edge on the view's bottom edge.
			int y = getHeight() - allB.getHeight();
			canvas.drawBitmap(allB, x - allB.getWidth() / 2, y, null);
		}
	}
	

}
