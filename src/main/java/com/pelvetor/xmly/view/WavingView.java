/*
 * Animates three red bars that rise and fall like a playback level meter. onMeasure derives the
 * step size and the height range from the view height. Each onDraw moves every bar by one step,
 * reversing at the limits, and paints it. While motion is on, onDraw schedules the next frame 100
 * ms later. startMotion and stopMotion turn that loop on and off.
 */
package com.pelvetor.xmly.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import android.util.Log;

import java.util.ArrayList;

public class WavingView extends View {
    private int height;
    private int width;
    /**
     * Starts as true, so the view draws a single frame and does not animate until startMotion.
     */
    private boolean stopDraw = true;
    int[] colors = {Color.RED, Color.GRAY, Color.DKGRAY, Color.BLUE, Color.BLACK};
    ArrayList<Columnar> colums;
    private float maxHeight;
    private float minHeight;
    private float stepHeight;

    public WavingView(Context context) {
        super(context);
    }

    public WavingView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        Log.e("OnPlayingView", ",width:" + width
                + ",height:" + height);
        // With a 160 px height: step 20, heights kept between 40 and 160.
        stepHeight = height/8.0f;
        minHeight = height/4.0f;
        maxHeight = height;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars are created on the first draw, after onMeasure has set height, which their starting
        // heights depend on.
        if(colums==null||colums.size()<1){
            initColums();
        }
        for (int i = 0; i < 3; i++) {
            // Bars start at 0, 3/8 and 6/8 of the width and are 2/9 of the width wide. With width
            // 90 they span 0–20, 33.75–53.75 and 67.5–87.5.
            float left =  width * i *3/ 8.0f;
            float right = left+width *2 / 9.0f;
            // generatHeight changes the stored bar, so each frame moves it one step further.
            float top = height-generatHeight(colums.get(i));
            float bottom = height;
            drawRects(left, top, right, bottom, canvas);
        }
        // The loop keeps itself going. After stopMotion, the frame already queued draws once more
        // and does not schedule another.
        if (!stopDraw) {
            postInvalidateDelayed(100);
        }
    }

    private void initColums() {
        colums = new ArrayList<>(3);
        boolean isAdd = true;
        for (int i = 0; i < 3; i++) {
            Columnar columnar = new Columnar();
            // Starting heights are 1/4, 2/4 and 3/4 of the view height, with directions up, down
            // and up.
            float currentHeight = height * (i + 1) / 4.0f;
            columnar.setHeight(currentHeight);
            columnar.setIsAdd(isAdd);
            if(!isAdd){
                isAdd = true;
            }else{
                isAdd = false;
            }
            colums.add(columnar);
        }
    }


    public void startMotion() {
        stopDraw = false;
        // postInvalidate can be called from any thread, unlike invalidate.
        postInvalidate();
    }

    public void stopMotion() {
        stopDraw = true;
    }

    /**
     * Moves a bar one step in its direction and reverses it at the limits. With height 160 and
     * step 20, a rising bar at 160 would reach 180 > 160, so it goes to 140 and falls. A falling
     * bar at 40 would reach 20 < 40, so it goes to 60 and rises.
     */
    private float generatHeight(Columnar columnar) {
        float currentHeight = columnar.getHeight();
        boolean isAdd = columnar.getIsAdd();
        float nextHeight;
        if (isAdd) {
            nextHeight = currentHeight + stepHeight;
        } else {
            nextHeight = currentHeight - stepHeight;
        }
        if (nextHeight > maxHeight) {
            nextHeight = currentHeight - stepHeight;
            isAdd = false;
        } else if (nextHeight < minHeight) {
            nextHeight = currentHeight + stepHeight;
            isAdd = true;
        }
        columnar.setHeight(nextHeight);
        columnar.setIsAdd(isAdd);
        return nextHeight;
    }

    /**
     * Fills the rectangle solid red, with a new anti-aliased Paint on each call.
     */
    private void drawRects(float left, float top, float right, float bottom, Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * One bar's current height and whether it is rising.
     */
    class Columnar {
        private float height;
        private boolean isAdd;

        public void setHeight(float height) {
            this.height = height;
        }

        public float getHeight() {
            return height;
        }

        public void setIsAdd(boolean isAdd) {
            this.isAdd = isAdd;
        }

        public boolean getIsAdd() {
            return isAdd;
        }
    }

}
