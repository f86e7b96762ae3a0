/*
 * Draws one frame of an animated page turn onto a Canvas from the current and next page bitmaps, a
 * horizontal offset x, a vertical offset y, the page size and a direction sign. Three
 * implementations share the draw signature: SlideEffect moves one page over the other, ShiftEffect
 * moves both pages side by side, and CurlEffect folds a flap showing a mirrored, dimmed page. Each
 * instance builds its gradient shadows once from the shared shadowColors and only moves their
 * bounds on every draw. When y is not zero, every effect also paints a 15-pixel shadow strip just
 * above y.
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

public interface PageTurnEffect {

    /**
     * Gradient stops for every shadow: each GradientDrawable runs from the first colour to the
     * second, whose alpha byte is zero, so shadows fade out to transparent.
     */
    public static final int shadowColors[] = new int[] {
            0xb0333333,
            0x00333333
    };

    void draw(Canvas c, int x, int y, int width, int height,
            int direction, int maxTurn, Bitmap currentPage, Bitmap nextPage);

    /**
     * Slides one page across the other while the page underneath stays fixed at the left edge.
     */
    public class SlideEffect implements PageTurnEffect {
        GradientDrawable leftToRightShadow = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
        GradientDrawable bottomToToopShadow = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);

        public SlideEffect() {
            leftToRightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            bottomToToopShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        }

        public void draw(Canvas c, int x, int y, int width, int height,
                int direction, int maxTurn, Bitmap currentPage, Bitmap nextPage) {

            // Positive direction: the next page comes in from the left over the fixed current
            // page. For example, with width 480 and x 200, nextPage spans -280..200 and the shadow
            // covers 200..215.
            if (direction > 0) {
                c.drawBitmap(currentPage, 0, y, null);
                if (nextPage != null && !nextPage.isRecycled()) {
                    c.drawBitmap(nextPage, x - width, y, null);
                    if (x != 0) {
                        leftToRightShadow.setBounds(x, y, x + 15, y + height);
                        leftToRightShadow.draw(c);
                    }
                }
            } else {
                // Other direction: the next page stays fixed and the current page is drawn at x,
                // so its right edge sits at x + width.
                if (nextPage != null && !nextPage.isRecycled()) {
                    c.drawBitmap(nextPage, 0, y, null);
                }
                if (currentPage != null && !currentPage.isRecycled()) {
                    c.drawBitmap(currentPage, x, y, null);
                }
                // The shadow hugs the right edge of the moving current page; with width 480 and x
                // -100 it covers 380..395.
                if (x != 0) {
                    leftToRightShadow.setBounds(x + width, y, x
                            + width + 15, y + height);
                    leftToRightShadow.draw(c);
                }
            }

            // Strip from y - 15 to y across the full width, shading the edge of the vertically
            // offset pages.
            if (y != 0) {
                bottomToToopShadow.setBounds(0, y - 15, width, y);
                bottomToToopShadow.draw(c);
            }
        }
    }

    /**
     * Moves both pages together: the current page is drawn at x and the next page sits directly
     * beside it.
     */
    public class ShiftEffect implements PageTurnEffect {
        GradientDrawable bottomToToopShadow = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);

        public ShiftEffect() {
            bottomToToopShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        }

        public void draw(Canvas c, int x, int y, int width, int height,
                int direction, int maxTurn, Bitmap currentPage, Bitmap nextPage) {

            c.drawBitmap(currentPage, x, y, null);
            if (nextPage != null && !nextPage.isRecycled()) {
                // Positive direction puts the next page on the left (x - width); otherwise it goes
                // on the right. With width 480 and x -100 it is drawn from 380.
                if (direction > 0) {
                    c.drawBitmap(nextPage, x - width, y, null);
                } else {
                    c.drawBitmap(nextPage, x + width, y, null);
                }

                if (y != 0) {
                    bottomToToopShadow.setBounds(0, y - 15, width, y);
                    bottomToToopShadow.draw(c);
                }
            }
        }
    }

    /**
     * Simulates a page curl: a flap between the moving edge and the fold line shows a mirrored
     * page through the dimming filter, with shadows on both sides of the fold line.
     */
    public class CurlEffect implements PageTurnEffect {
        GradientDrawable rightToLeftShadow = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);
        GradientDrawable leftToRightShadow = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
        GradientDrawable bottomToToopShadow = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);

        ColorMatrixColorFilter dimEffect;

        public CurlEffect() {
            rightToLeftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            leftToRightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            bottomToToopShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

            // Colour matrix that scales R, G and B by 0.6 and adds 80.8 while leaving alpha alone,
            // so channel values 0..255 map to about 80.8..233.8 and the mirrored flap looks
            // lighter and muted.
            ColorMatrix cm = new ColorMatrix();
            final float dimvalue = 0.60f;
            float dimoffset = 80.8f;
            cm.set(new float[] {
                    dimvalue, 0, 0, 0, dimoffset,
                    0, dimvalue, 0, 0, dimoffset,
                    0, 0, dimvalue, 0, dimoffset,
                    0, 0, 0, 1f, 0
            });
            dimEffect = new ColorMatrixColorFilter(cm);

        }

        public void draw(Canvas c, int x, int y, int width, int height,
                int direction, int maxTurn, Bitmap currentPage, Bitmap nextPage) {
            final Paint paint = new Paint();

            // Positive direction: the next page is drawn in full first, and the current page is
            // then clipped to the right of the fold line.
            if (direction > 0) {
                if (nextPage != null && !nextPage.isRecycled()) {
                    c.drawBitmap(nextPage, 0, y, paint);
                }

                // paint at division point
                int x2 = (width - x) / 2 + x;

                // Fold line x2 lies halfway between x and width; with width 480 and x 200, x2 is
                // 340 and the flap spans 200..340.
                if (x != 0) {
                    // draw drop shadow
                    final Rect paperToDraw = new Rect(x, 0, x2, height);
                    final Paint maskPainter = new Paint();
                    maskPainter.setColor(0xffdacab0);
                    c.drawRect(paperToDraw, maskPainter);

                    final Paint curlPaint = new Paint();
                    curlPaint.setColorFilter(dimEffect);

                    // mirror nextPage horizontally
                    final Matrix matrix = new Matrix();
                    // The mirror maps source column u to x + W - u, where W is the bitmap width.
                    // With W 480 and x 200, destination 200 shows column 480 and destination 340
                    // shows column 340, so the flap shows the page's right part reversed.
                    matrix.preScale(-1.0f, 1.0f);
                    matrix.postTranslate((nextPage != null ? nextPage.getWidth() : width) + x, 0);

                    // save/restore keeps the flap clip from limiting the current page and shadows
                    // drawn afterwards.
                    c.save();
                    // set clipping region
                    c.clipRect(paperToDraw);

                    // draw mirrored nextPage
                    if (nextPage != null && !nextPage.isRecycled()) {
                        c.drawBitmap(nextPage, matrix, curlPaint);
                    }
                    c.restore();
                }

                if (x != 0) {
                    // draw left border shadow
                    rightToLeftShadow.setBounds(x2 - 20, 0, x2, height);
                    rightToLeftShadow.draw(c);
                }

                // draw page image after clipped
                Path p = new Path();
                // Only the strip right of the fold line keeps the current page, so the flap and
                // next page stay visible to its left.
                p.addRect(new RectF(x2, 0, width, height), Path.Direction.CW);
                if (currentPage != null && !currentPage.isRecycled()) {
                    c.save();
                    c.clipPath(p, Region.Op.INTERSECT);
                    c.drawBitmap(currentPage, 0, y, paint);
                    c.restore();
                }

                if (x != 0) {
                    // draw right border shadow
                    leftToRightShadow.setBounds(x2, 0, x2 + 20, height);
                    leftToRightShadow.draw(c);
                }

            } else {

                // Other direction (x is expected at or below zero here): the current page is drawn
                // in full and the next page appears to the right of x2.
                if (currentPage != null && !currentPage.isRecycled()) {
                    c.drawBitmap(currentPage, 0, y, paint);
                }

                // With width 480 and x -100, x2 is 380 and x3 is 280, so the flap spans 280..380;
                // at x 0 both equal width and the flap is empty.
                final int x2 = width + x;
                final int x3 = x * 2 + width;

                // draw drop shadow
                final Rect paperToDraw = new Rect(x3, 0, x2, height);
                final Paint maskPainter = new Paint();
                maskPainter.setColor(0xffdacab0);
                c.drawRect(paperToDraw, maskPainter);

                final Paint curlPaint = new Paint();
                curlPaint.setColorFilter(dimEffect);

                // mirror currentPage horizontally
                final Matrix matrix = new Matrix();
                matrix.preScale(-1.0f, 1.0f);
                // The mirror maps source column u to x3 + W - u; with W 480, destination 280 shows
                // column 480 and destination 380 shows column 380.
                matrix.postTranslate(x3 + currentPage.getWidth(), 0);

                c.save();
                // set clipping region
                c.clipRect(paperToDraw);

                // draw mirrored currentPage
                if (currentPage != null && !currentPage.isRecycled()) {
                    c.drawBitmap(currentPage, matrix, curlPaint);
                }

                c.restore();

                if (x != 0) {
                    // draw left border shadow
                    rightToLeftShadow.setBounds(x2 - 20, 0, x2, height);
                    rightToLeftShadow.draw(c);
                }

                // draw next page image after clipped
                Path p = new Path();
                p.addRect(new RectF(x2, 0, width, height), Path.Direction.CW);
                if (nextPage != null && !nextPage.isRecycled()) {
                    c.save();
                    c.clipPath(p, Region.Op.INTERSECT);
                    if (nextPage != null && !nextPage.isRecycled()) {
                        c.drawBitmap(nextPage, 0, y, paint);
                    }
                    c.restore();
                }

                if (x != 0) {
                    // draw right border shadow
                    leftToRightShadow.setBounds(x2, 0, x2 + 20, height);
                    leftToRightShadow.draw(c);
                }

            }

            if (y != 0) {
                bottomToToopShadow.setBounds(0, y - 15, width, y);
                bottomToToopShadow.draw(c);
            }
        }
    }
}
