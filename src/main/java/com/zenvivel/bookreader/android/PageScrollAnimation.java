/*
 * Draws one frame of a page-change animation onto a canvas from two page bitmaps, with three
 * interchangeable strategies behind one draw call. The caller passes horizontal and vertical
 * offsets, the page size, a direction sign and the current and next bitmaps. Each implementation
 * places the bitmaps from these values and overlays linear-gradient shadows, which its constructor
 * builds once from the shared colour pair. Shift moves both pages together, Cover slides one page
 * over a fixed one, and PageTurning folds a page back and draws a tinted mirror of it behind the
 * fold.
 */
package com.zenvivel.bookreader.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;

public interface PageScrollAnimation {

	/**
	 * Gradient stops for every shadow: a mostly opaque dark grey fading to the same grey with zero
	 * alpha. As an interface field it is implicitly static and final.
	 */
	public static int[] mBackShadowColors = new int[] { 0xB0333333, 0x00333333 };
	/**
	 * Height in pixels of the shadow strip above y; the fold shadows in PageTurning use a fixed 20
	 * instead.
	 */
	public static int ShadowW = 15;
	
	public void draw(Canvas canvas, int x, int y, int pageW, int pageH,
			int direction, int bottomY, Bitmap currentBitmap, Bitmap nextBitmap);

	class ShiftScrollAnimation implements PageScrollAnimation {

		/**
		 * BOTTOM_TOP puts the dark stop at the bottom, so the strip is darkest along its lower
		 * edge.
		 */
		GradientDrawable mBackShadowDrawableBT;

		public ShiftScrollAnimation() {
			mBackShadowDrawableBT = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, mBackShadowColors);
			mBackShadowDrawableBT.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		}

		@Override
		public void draw(Canvas canvas, int x, int y, int pageW, int pageH,
				int direction, int bottomY, Bitmap currentBitmap, Bitmap nextBitmap) {
			
			// The next page is drawn only if present and not recycled, because drawing a recycled
			// bitmap throws.
			canvas.drawBitmap(currentBitmap, x, y, null);

			if (nextBitmap != null && !nextBitmap.isRecycled()) {
				// With pageW 480 and x 100, a positive direction puts the next page at -380, so
				// its right edge meets the current page at 100; otherwise it starts at 580, just
				// right of it.
				if (direction > 0)
					canvas.drawBitmap(nextBitmap, x - pageW, y, null);
				else
					canvas.drawBitmap(nextBitmap, x + pageW, y, null);

				// Strip of height ShadowW ending at y, darkest at y and fading upward above the
				// pages drawn at y.
				if (y != 0) {
					mBackShadowDrawableBT.setBounds(0, y - ShadowW,
							pageW, y);
					mBackShadowDrawableBT.draw(canvas);
				}
			}
		}
	}

	/**
	 * Slides one page over another that stays at the left edge: for a positive direction the next
	 * page covers the fixed current page, otherwise the current page slides over the fixed next
	 * page.
	 */
	class CoverScrollAnimation implements PageScrollAnimation {

		GradientDrawable mBackShadowDrawableLR;
		GradientDrawable mBackShadowDrawableBT;

		public CoverScrollAnimation() {
			mBackShadowDrawableLR = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT, mBackShadowColors);
			mBackShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			mBackShadowDrawableBT = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, mBackShadowColors);
			mBackShadowDrawableBT.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		}

		@Override
		public void draw(Canvas canvas, int x, int y, int pageW, int pageH,
				int direction, int bottomY, Bitmap currentBitmap, Bitmap nextBitmap) {
			if (direction > 0) {
				canvas.drawBitmap(currentBitmap, 0, y, null);
				if (nextBitmap != null && !nextBitmap.isRecycled()) {
					canvas.drawBitmap(nextBitmap, x - pageW, y, null);
					// The shadow starts at the sliding page's right edge, x, and fades rightward
					// over the fixed page; at x 0 the pages line up and no shadow is drawn.
					if (x != 0) {
						mBackShadowDrawableLR.setBounds(x, y, x + ShadowW, y
								+ pageH);
						mBackShadowDrawableLR.draw(canvas);
					}
				}
			} else {
				if (nextBitmap != null && !nextBitmap.isRecycled()) {
					canvas.drawBitmap(nextBitmap, 0, y, null);
				}
				if (currentBitmap != null && !currentBitmap.isRecycled()) {
					canvas.drawBitmap(currentBitmap, x, y, null);
				}

				// Here the sliding page's right edge is x + pageW, so x -100 and pageW 480 give a
				// shadow from 380 to 395.
				if (x != 0) {
					mBackShadowDrawableLR.setBounds(x + pageW, y, x + pageW
							+ ShadowW, y + pageH);
					mBackShadowDrawableLR.draw(canvas);
				}
			}

			if (y != 0) {
				mBackShadowDrawableBT
						.setBounds(0, y - ShadowW, pageW, y);
				mBackShadowDrawableBT.draw(canvas);
			}
			
		}
	}

	class PageTurningAnimation implements PageScrollAnimation {
		GradientDrawable mBackShadowDrawableRL, mBackShadowDrawableLR,
				mBackShadowDrawableBT;

		ColorMatrixColorFilter mColorMatrixFilter;

		public PageTurningAnimation() {
			mBackShadowDrawableRL = new GradientDrawable(
					GradientDrawable.Orientation.RIGHT_LEFT, mBackShadowColors);
			mBackShadowDrawableRL
					.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			mBackShadowDrawableLR = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT, mBackShadowColors);
			mBackShadowDrawableLR
					.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			mBackShadowDrawableBT = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, mBackShadowColors);
			mBackShadowDrawableBT
					.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			// Scales red, green and blue by 0.6 and adds 80.8 to each, leaving alpha as it is:
			// white becomes about 234 and black about 81, which fades the back of the page.
			ColorMatrix cm = new ColorMatrix();
			float a = 0.6f, d = 0.6f, c = 0.6f;
			float b = 80.8f;
			float colormatrix[] = new float[] { a, 0, 0, 0, b, 0, d, 0, 0, b,
					0, 0, c, 0, b, 0, 0, 0, 1, 0 };
			cm.set(colormatrix);
			mColorMatrixFilter = new ColorMatrixColorFilter(cm);
		}

		@Override
		public void draw(Canvas canvas, int x, int y, int pageW, int pageH,
				int direction, int bottomY, Bitmap currentBitmap,
				Bitmap nextBitmap) {
			Paint mPaint = new Paint();
			if (direction > 0) {
				if (nextBitmap != null && !nextBitmap.isRecycled())
					canvas.drawBitmap(nextBitmap, 0, y, mPaint);

				// --draw left area start
				int leftPart = x + (pageW - x) / 2;

				// The fold, leftPart, lies halfway from x to pageW: pageW 480 and x 100 give 100 +
				// 380 / 2 = 290. At x 0 the back and fold shadows are skipped.
				if (x != 0) {
					// draw left back background --start
					int left = x;
					Rect leftAreaRect = new Rect(left, 0, leftPart, pageH);
					Paint leftPaint = new Paint();
					// The opaque paper colour fills the back area first, so it shows wherever the
					// mirrored bitmap leaves gaps.
					leftPaint.setColor(0xFFDACAB0);
					canvas.drawRect(leftAreaRect, leftPaint);
					// draw left back background --end

					if (nextBitmap != null && !nextBitmap.isRecycled()) {
					// draw flip paint start
					Paint mBackgroundPaint = new Paint();
					mBackgroundPaint.setColorFilter(mColorMatrixFilter);
					Matrix m = new Matrix();
					m.preScale(-1, 1);
					// The flip plus a shift of width + left puts the bitmap's right edge at left,
					// so the clip shows its rightmost columns reversed, up to the fold.
					m.postTranslate(nextBitmap.getWidth() + left, 0);

					// save and restore limit the clip to this one draw, so later layers are not
					// cut.
					canvas.save();
					canvas.clipRect(leftAreaRect);
					canvas.drawBitmap(nextBitmap, m, mBackgroundPaint);
					canvas.restore();
					}

				}
				// draw flip paint end

				if (x != 0) {
					// RIGHT_LEFT puts the dark stop at the fold, fading 20 px back over the folded
					// strip.
					mBackShadowDrawableRL.setBounds(leftPart - 20, 0, leftPart,
							pageH);
					mBackShadowDrawableRL.draw(canvas);
				}

				Path r = new Path();
				RectF rectF = new RectF(leftPart, 0, pageW, pageH);
				r.addRect(rectF, Path.Direction.CW);

				// The clip keeps the current page visible only from the fold to the right edge.
				if (currentBitmap != null && !currentBitmap.isRecycled()) {
					canvas.save();
					canvas.clipPath(r, Region.Op.INTERSECT);

					// draw bottom background --start
					canvas.drawBitmap(currentBitmap, 0, y, mPaint);
					// draw bottom background --end

					canvas.restore();
				}

				if (x != 0) {
					mBackShadowDrawableLR.setBounds(leftPart, 0,
							leftPart + 20, pageH);
					mBackShadowDrawableLR.draw(canvas);
				}

			} else {

				// The roles swap: the current page is the base and its mirror forms the back,
				// while the next page shows right of the fold.
				if (currentBitmap != null && !currentBitmap.isRecycled()) {
					canvas.drawBitmap(currentBitmap, 0, y, mPaint);
				}

				// --draw left area start
				int leftPart = x + pageW;
				// With a negative x the fold sits at pageW + x and the back extends |x| further
				// left: pageW 480 and x -100 give a fold at 380 and left at 280.
				int left = leftPart + x;

				Rect leftAreaRect = new Rect(left, 0, leftPart, pageH);
				Paint leftPaint = new Paint();
				leftPaint.setColor(0xFFDACAB0);
				canvas.drawRect(leftAreaRect, leftPaint);
				// draw left back background --end

				// draw flip paint start
				Paint mBackgroundPaint = new Paint();
				mBackgroundPaint.setColorFilter(mColorMatrixFilter);
				Matrix m = new Matrix();
				m.preScale(-1, 1);
				// The mirroring puts the current page's right edge at left, so the clip shows its
				// rightmost |x| columns reversed.
				m.postTranslate(currentBitmap.getWidth() + left, 0);

				canvas.save();
				canvas.clipRect(leftAreaRect);
				canvas.drawBitmap(currentBitmap, m, mBackgroundPaint);
				canvas.restore();

				// draw flip paint end

				if (x != 0) {
					mBackShadowDrawableRL.setBounds(leftPart - 20, 0, leftPart,
							pageH);
					mBackShadowDrawableRL.draw(canvas);
				}

				Path r = new Path();
				RectF rectF = new RectF(leftPart, 0, pageW, pageH);
				r.addRect(rectF, Path.Direction.CW);

				if (nextBitmap != null && !nextBitmap.isRecycled()) {
					canvas.save();
					canvas.clipPath(r, Region.Op.INTERSECT);

					// draw bottom background --start
					canvas.drawBitmap(nextBitmap, 0, y, mPaint);
					// draw bottom background --end

					canvas.restore();
				}

				if (x != 0) {
					mBackShadowDrawableLR.setBounds(leftPart, 0,
							leftPart + 20, pageH);
					mBackShadowDrawableLR.draw(canvas);
				}

			}

			// Both directions end with the horizontal shadow strip above y.
			if (y != 0) {
				mBackShadowDrawableBT.setBounds(0, y - ShadowW, pageW,
						y);
				mBackShadowDrawableBT.draw(canvas);
			}
		}

	}
}
