/*
 * Draws a row of bottom-aligned vertical bars that rise and fall like a sound level meter. Styled
 * attributes set the color, count, width and frame delay, and onLayout recomputes the baseline,
 * random starting heights and the spacing that spreads the bars across the padded width. While
 * running, a background thread rewrites each bar's height from a sine wave every frame and sends a
 * message to a Handler, which invalidates the view so onDraw repaints from the shared bars list.
 * Visibility drives the animation: VISIBLE starts it, and any other value clears the running flag
 * and the thread reference, so the thread exits after its current sleep.
 */
package com.pelvetor.newshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import util.AppContext;

/**
 * 这个是语音播放的声音动画组件
 */

public class VoicePlayingIcon extends View {
    public Paint paint;
    public int barColor;//颜色
    public int barCount;//矩形个数
    public float barWidth;//矩形宽度
    public float barSpacing;//矩形间距
    public List<Bar> bars;//用于存放矩形
    public int frameDelay; // 波棒动画每一帧的时间.
    public boolean running = false; // 波棒做动效的线程的开关.
    public Thread animThread; // 刷动效的线程.
    /**
     * Baseline y in pixels, the view height minus bottom padding, set in onLayout; bars grow
     * upward from it, and the thread scales heights to bottomY minus the top padding.
     */
    public float bottomY;

    public VoicePlayingIcon(Context context) {
        this(context, null);
    }

    public VoicePlayingIcon(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoicePlayingIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index, so the styleable must declare color, count, frame delay
        // and width in that order; the defaults are red, 4 bars, 40 ms and 5 dp, and the width is
        // converted to pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoicePlayingIcon);
        barColor = a.getColor(0, Color.RED);
        barCount = a.getInt(1, 4);
        float floatValue = a.getFloat(3, 5);
        barWidth = AppContext.dpToPx(floatValue);
        frameDelay = a.getInt(2, 40);
        a.recycle();

        initPaint();
    }

    /**
     * Called from the constructor so that the paint and the bars list exist before the first
     * layout or draw.
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(barColor);
        bars = new ArrayList<>();
    }

    public static class Bar {
        public Bar(float h) {
            height = h;
        }

        public float height;

        public float getHeight() {
            return height;
        }

        public void setHeight(float h) {
            height = h;
        }
    }

    /**
     * Each message is handled the same way, by invalidating, so a redraw is requested from the
     * handler's thread rather than from the animation thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    // 启动动画.
    public void startAnimation() {
        // Repeated calls do nothing while running; a new thread is created only after
        // stopAnimation or detaching has cleared animThread.
        if(!running) {
            if(animThread == null) {
                animThread = new Thread(new AnimationTask());
                animThread.start();
            }
            running = true;
        }
    }

    // 停止动画.
    public void stopAnimation() {
        // Clearing animThread makes the old thread's identity check fail so it returns after its
        // sleep, and lets startAnimation create a fresh thread; invalidate redraws the last
        // heights.
        running = false;
        animThread = null;
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        animThread = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: 4 bars of 10 px in a 100 px view with no padding give a spacing of 20, so the
        // bars start at 0, 30, 60 and 90 and the last one ends at 100.
        float left = 0 + getPaddingLeft();
        for (int i = 0; i < bars.size(); ++i) {
            float right = left + barWidth;
            float top = bottomY - bars.get(i).getHeight();
            canvas.drawRect(left, top, right, bottomY, paint);
            left += barSpacing + barWidth;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bottomY = getHeight() - getPaddingBottom();
        Random random = new Random();
        // The list is rebuilt on every layout, so clearing it keeps a relayout from adding a
        // second set of bars.
        if(bars != null) {
            bars.clear();
        }
        // 产生矩形快，并随机生成高度，乘以0.1是为了将最后获得的height控制在10%~100%之间。
        for(int i = 0; i < barCount; ++i) {
            // Example: if nextInt returns 4 and the padded height is 80 px, the bar starts at 0.5
            // × 80 = 40 px.
            bars.add(new Bar((float)((random.nextInt(10) + 1) * 0.1 * (getHeight() - getPaddingBottom() - getPaddingTop()))));
        }
        // The leftover padded width after all bar widths is shared by the barCount − 1 gaps
        // between bars.
        barSpacing = (getWidth() - getPaddingLeft() - getPaddingRight() - (barWidth * barCount)) / (barCount - 1);
    }

    public class AnimationTask implements Runnable {
        @Override
        public void run() {
            // The phase i advances by 0.1 each frame, and bar j is offset by j radians, so
            // neighbours move out of step; at i = 0 the four heights are about 0, 0.84, 0.91 and
            // 0.14 of the available height.
            float i = 0;
            while (i < (float) Integer.MAX_VALUE) {
                try {
                    for(int j = 0; j < bars.size(); ++j) {
                        float currentValue = (float) Math.abs(Math.sin(j + i));
                        // 控制波峰最高点为view的高度。
                        bars.get(j).setHeight(currentValue * (bottomY - getPaddingTop()));
                    }
                    Thread.sleep(frameDelay);
                    // Checked after the sleep so that a stop during the sleep posts no further
                    // frame; the identity check also ends a thread that a later restart has
                    // replaced.
                    if (!running || animThread != Thread.currentThread()) {
                        return;
                    }
                    refreshHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // 被中断时以相同的相位重试
                    continue;
                }
                // Reached only when no interrupt occurred, because the catch block continues the
                // loop first.
                i = (float) (i + 0.1);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // VISIBLE starts the animation, while INVISIBLE and GONE both stop it.
        if(visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

}
