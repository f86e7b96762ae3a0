/*
 * Draws a page turn as a fold. The page being uncovered fills the canvas, and the page being
 * turned is clipped to the strip from the fold line to the far edge. A mirrored, tinted copy of
 * the uncovered page stands for the back of the fold, with gradient shadows on each side. The fold
 * follows the end point kept by the base class. setupAnimatedScrollingStart seeds the start and
 * end points, startAnimatedScrollingInternal sets how fast the speed grows, and doStep moves the
 * end point each frame until it passes a bound and calls terminate.
 */
package com.pelvetor.zlibrary.ui.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;

import com.pelvetor.util.CurrentPageIndex;
import com.pelvetor.zlibrary.core.view.ZLView;

class CurlAnimationProvider extends AnimationProvider {
    private final Paint myPaint = new Paint();
    private final Paint myBackPaint = new Paint();
    private final Paint myEdgePaint = new Paint();

    final Path myFgPath = new Path();
    final Path myEdgePath = new Path();
    final Path myBlackEdgePath = new Path();

    /**
     * Multiplier applied to mySpeed on every automatic step. It is set from the requested speed
     * level.
     */
    private float mySpeedFactor = 1;
    Paint paint = new Paint();
    private int previousMovePostionX = 0;
    GradientDrawable mFolderShadowDrawable;
    GradientDrawable mPageShadowDrawableL;
    GradientDrawable mPageShadowDrawableR;


    CurlAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
        myBackPaint.setAntiAlias(true);
        myEdgePaint.setAntiAlias(true);

        mFolderShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[] {
                0x333333, 0xB0333333
            });

        mPageShadowDrawableL = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[] {
                0x565656, 0xA0565656
            });

        mPageShadowDrawableR = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
            new int[] {
                0x565656, 0xA0565656
            });

    }

    
    @Override
    protected void drawInternal(Canvas canvas) {
        int x;
        int w;
        int h;
        int dX;
        boolean lTOr;
        if (myDirection.IsHorizontal) {
            // The clamp keeps the fold line x at or inside the right edge, so dX never goes
            // negative.
            if (myEndX > myWidth) {
                myEndX = myWidth;
            }

            // The fold line moves 1.5 times as fast as the finger, offset by half a width. For
            // example, with width 1000 an end of 1000 gives x=1000 (nothing folded), 400 gives
            // 100, and 0 gives -500.
            x = (int)(myEndX * 1.5 - (myWidth >> 1));
            w = myWidth;
            h = myHeight;
            dX = myWidth - x;
            // When the drag starts in the left half, the target page lies underneath and the
            // current page is the one being folded.
            lTOr = myStartX < (myWidth >> 1);
        } else {
            // Vertical drags build the same path shapes from y-based values, with width and height
            // swapped.
            x = (int)(myEndY * 1.5 - (myHeight >> 1));
            w = myHeight;
            h = myWidth;
            dX = myHeight - x;
            lTOr = myStartY < (myHeight >> 1);
        }

        final Bitmap BackGround = lTOr ? getBitmapTo() : getBitmapFrom();
        final Bitmap ForeGround = lTOr ? getBitmapFrom() : getBitmapTo();

        canvas.drawBitmap(BackGround, 0, 0, null);
        try{
        myFgPath.rewind();

        myFgPath.moveTo(w, 0);
        myFgPath.lineTo(w, h);
        myFgPath.lineTo(x, h);
        myFgPath.lineTo(x, 0);
        myFgPath.close();

        canvas.save();
        canvas.clipPath(myFgPath);
        canvas.drawBitmap(ForeGround, 0, 0, null);
        canvas.restore();

        myEdgePath.rewind();
        // The folded strip runs from x to x + dX/2. For example, with w=1000 and x=100 it spans
        // 100..550.
        myEdgePath.moveTo((dX >> 1) + x, 0);
        myEdgePath.lineTo((dX >> 1) + x, h);
        myEdgePath.lineTo(x, h);
        myEdgePath.lineTo(x, 0);
        myEdgePath.close();

        canvas.drawPath(myEdgePath, myEdgePaint);

        canvas.save();
        canvas.clipPath(myEdgePath);

        // mirrored back side of the curled page
        final Matrix m = new Matrix();
        // The flip followed by a shift of x+w maps source column c to x+w-c, so column w lands on
        // the fold line x and the back of the page appears mirrored inside the strip.
        m.postScale(-1, 1);
        m.postTranslate(x + w, 0);
        canvas.drawBitmap(BackGround, m, myBackPaint);
        canvas.restore();

        // tint the folded-back part
        canvas.save();

        myBlackEdgePath.rewind();
        myBlackEdgePath.moveTo((dX >> 1) + x, 2);
        myBlackEdgePath.lineTo((dX >> 1) + x, h);
        myBlackEdgePath.lineTo(x, h);
        myBlackEdgePath.lineTo(x, 2);
        myBlackEdgePath.close();
        
        canvas.clipPath(myBlackEdgePath);
        
        canvas.drawColor(0xAAB0B0B0);

        canvas.restore();

        // The three shadows sit around the fold. With dX=900 and x=100, the fold shadow covers
        // 400..550, the left page shadow -80..100 and the right page shadow 550..640.
        mFolderShadowDrawable.setBounds(x + dX / 3, 0, x + (dX >> 1), h);
        mFolderShadowDrawable.draw(canvas);

        mPageShadowDrawableL.setBounds(x - dX / 5, 0, x, h);
        mPageShadowDrawableL.draw(canvas);   
        
        mPageShadowDrawableR.setBounds(x + (dX >> 1), 0, x + dX * 3 / 5, h);
        mPageShadowDrawableR.draw(canvas);
        

        }catch(Exception e){
        	// Any exception thrown while drawing the fold ends with a single canvas.restore().
        	canvas.restore();
        }
    }

    @Override
    ZLView.PageIndex getPageToScrollTo(int x, int y) {
    	// With no direction set yet, the page stays where it is.
    	if(myDirection==null){
    		return ZLView.PageIndex.current;
    	}
    	CurrentPageIndex.getPageIndex();
        switch (myDirection) {
            case leftToRight:
                // The half of the screen where the drag started picks the page. For example,
                // rightToLeft starting at x=200 on a 1000-wide screen gives previous.
                return myStartX < myWidth / 2
                    ? ZLView.PageIndex.next : ZLView.PageIndex.previous;
            case rightToLeft:
                return myStartX < myWidth / 2
                    ? ZLView.PageIndex.previous : ZLView.PageIndex.next;
            case up:
                return myStartY < myHeight / 2
                    ? ZLView.PageIndex.previous : ZLView.PageIndex.next;
            case down:
                return myStartY < myHeight / 2
                    ? ZLView.PageIndex.next : ZLView.PageIndex.previous;
            default:
                CurrentPageIndex.getPageIndex();
                return ZLView.PageIndex.current;
        }
    }

    @Override
    protected void startAnimatedScrollingInternal(int speed) {
        // Each step multiplies the speed by 2^(speed/4), so speed 4 doubles it every frame. The
        // initial speed is also raised by half before the first step runs.
        mySpeedFactor = (float)Math.pow(2, 0.25 * speed);
        mySpeed = (float) (mySpeed * 1.5);
        doStep();
    }

    @Override
    protected void setupAnimatedScrollingStart(Integer x, Integer y) {
        final Integer xStart, yStart;
        if (x != null && y != null) {
            // The target corner is the nearest screen edge on each axis.
            final int xEnd = x > myWidth / 2 ? myWidth : 0;
            final int yEnd = y > myHeight / 2 ? myHeight : 0;

            // Offsets from that corner are capped at a fifth of the size, and the cross-axis
            // offset at a third of the main one. For example, with width 1000, height 1500, a
            // horizontal drag and a touch at (900,1400), the start is (900,1467).
            final int dXAbs = Math.min(Math.abs(x - xEnd), myWidth / 5);
            final int dYAbs = Math.min(Math.abs(y - yEnd), myHeight / 5);
            final int dX;
            final int dY;

            if (myDirection.IsHorizontal) {
                dX = dXAbs;
                dY = Math.min(dYAbs, dXAbs / 3);
            } else {
                dX = Math.min(dXAbs, dYAbs / 3);
                dY = dYAbs;
            }

            xStart = Math.abs(xEnd - dX);
            yStart = Math.abs(yEnd - dY);
        } else {
            if (myDirection.IsHorizontal) {
                // Without a touch point, the curl starts 3 px in from the side that matches the
                // sign of mySpeed.
                xStart = mySpeed < 0 ? myWidth - 3 : 3;
                yStart = 1;
            } else {
                xStart = 1;
                yStart = mySpeed < 0 ? myHeight - 3 : 3;
            }
        }
        myStartX = xStart;
        myStartY = yStart;
        myEndX = xStart;
        myEndY = yStart;
    }

    @Override
    void doStep() {
        if (getMode().Auto) {
            // This frame uses the current speed, and the growth applies from the next frame on.
            final int speed = (int)Math.abs(mySpeed);
            mySpeed *= mySpeedFactor;

            final int xEnd =
                myStartX > myWidth / 2 ? myWidth : 0;
            final int yEnd =
                myStartY > myHeight / 2 ? myHeight : 0;

            final int xBound;
            final int yBound;
            if (getMode() == Mode.AnimatedScrollingForward) {
                // Going forward, the bound lies beyond the opposite side: 2*width when the start
                // was near the left edge, -width near the right edge. Going back, the bound is the
                // starting edge itself.
                xBound = xEnd == 0 ? 2 * myWidth : -myWidth;
                yBound = yEnd == 0 ? 2 * myHeight : -myHeight;
            } else {
                xBound = xEnd;
                yBound = yEnd;
            }

            final int dX = Math.abs(myEndX - xEnd);
            final int dY = Math.abs(myEndY - yEnd);

            int speedX = speed;
            int speedY = speed;
            // The axis that is farther from its edge moves proportionally faster. For example,
            // speed 10 with dX=100 and dY=50 gives speedX=20 and speedY=10. The ratio is used only
            // when both distances are non-zero, which avoids dividing by zero.
            if (dX != 0 && dY != 0) {
                if (dX < dY) {
                    speedY = speed * dY / dX;
                } else {
                    speedX = speed * dX / dY;
                }
            }

            final boolean xAlgo;
            final boolean yAlgo;
            if (getMode() == Mode.AnimatedScrollingForward) {
                xAlgo = xEnd == 0;
                yAlgo = yEnd == 0;
            } else {
                xAlgo = xEnd != 0;
                yAlgo = yEnd != 0;
            }

            if (xAlgo) {
                myEndX += speedX;
                if (myEndX >= xBound) {
                    terminate();
                }
            } else {
                myEndX -= speedX;
                if (myEndX <= xBound) {
                    terminate();
                }
            }

            if (yAlgo) {
                myEndY += speedY;
                if (myEndY >= yBound) {
                    terminate();
                }
            } else {
                myEndY -= speedY;
                if (myEndY <= yBound) {
                    terminate();
                }
            }
        }
    }
}
