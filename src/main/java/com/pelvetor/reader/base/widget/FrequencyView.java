/*
 * Draws a row of vertical bars that rise and fall between random heights without stopping, driven
 * by one ValueAnimator per bar. onMeasure lays out the content box, spreads the bars evenly across
 * it and gives each bar a Wave that starts as a random upward move from the bottom edge. When
 * animationPending is set, the next onDraw creates and starts one animator per entry of
 * pillarProgress. Each animation frame stores a 0..1 progress for its bar and invalidates the
 * view. Each repeat flips that bar's Wave toward a new random target. drawPillars combines each
 * Wave with its progress to find the bar's top edge, and every bar ends at contentBottom.
 */
package com.pelvetor.reader.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvetor.reader.base.R;

import java.util.List;

import util.AppContext;

/**
 * 描述：简单的频谱柱状动画，每根柱子在上下之间随机来回运动。
 */
public class FrequencyView extends View {
    //缓存柱子的进度，用于绘制柱子的高度
    public float[] pillarProgress;

    public int pillarCount = 4;
    public final Paint paint;
    /**
     * Every animator duration is multiplied by this, so smaller values make faster bars; setRhythm
     * only stores values from 0.75 to 1.0.
     */
    public double rhythm = 0.5;

    public List<ValueAnimator> animators;
    public float pillarGap;
    public int contentWidth;
    public int contentHeight;
    public int paddingLeft;
    public int paddingTop;
    public int contentRight;
    public int contentBottom;
    /**
     * Holds one Wave per bar, indexed like pillarProgress, and is rebuilt on every onMeasure.
     */
    public Wave[] waves;

    public int pillarColor = Color.rgb(179, 100, 53);
    public boolean multiColor = false;
    public int[] pillarColors;
    public final long duration = 1000;
    public int pillarWidth = 10;
    /**
     * onDraw checks this flag: when true, the next draw starts one animator per bar and then
     * clears the flag.
     */
    public boolean animationPending = false;//动画等待的

    /**
     * Motion of one bar's top edge in view y coordinates: each animation cycle moves it from
     * startPosition by direction times distance to targetPosition.
     */
    public class Wave {
        /**
         * {@link #direction} 向下是 1 ，向上是 -1
         */
        public int direction;
        public float distance;
        /**
         * 运行动画的起始位置
         */
        public float startPosition;
        /**
         * 运行动画的结束位置
         */
        public float targetPosition;

        public Wave(int direction, float distance, float startPosition, float targetPosition) {
            this.direction = direction;
            this.distance = distance;
            this.startPosition = startPosition;
            this.targetPosition = targetPosition;
        }

        @Override
        public String toString() {
            return "Wave{" +
                    "direction=" + direction +
                    ", distance=" + distance +
                    ", startPosition=" + startPosition +
                    ", targetPosition=" + targetPosition +
                    '}';
        }
    }

    /**
     * 反转柱子的运动方向，并随机设定新的偏移距离
     */
    public final void flipWave(int index) {
        // taller lies in [0.5, 1), so each move covers at least half, and less than all, of the
        // room left in the new direction. Example: contentBottom 100, paddingTop 0, old target 40,
        // direction -1 flipping to 1, taller 0.5 gives distance 0.5*(100-40)=30, start 40, target
        // 70.
        double taller = 0.5 + Math.random() / 2;
        waves[index].direction = -waves[index].direction;
        waves[index].distance = (int) (taller * (waves[index].direction == 1 ? contentBottom - waves[index].targetPosition : waves[index].targetPosition - paddingTop));
        // The new start is the old target, so the bar carries on from where the last cycle stopped
        // instead of jumping.
        waves[index].startPosition = waves[index].targetPosition;
        waves[index].targetPosition = waves[index].startPosition + waves[index].direction * waves[index].distance;
    }

    /**
     * 创建一个柱子动画，并且开始运行
     * 用于从 {@link #pillarProgress} 查到进度依次画柱子
     */
    public final ValueAnimator createAnimator(final int index) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Progress of the current cycle, from 0 to 1; drawPillars scales the wave distance
                // by it.
                pillarProgress[index] = (Float) animation.getAnimatedValue();
                // 通知重绘柱子进度变化
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // 重新随机反转时运行的时长
                animator.setDuration((long) (1000 * (0.75 + Math.random() / 4) * rhythm));
                //随机反转
                flipWave(index);
            }

        });
        // Duration is 1000 ms times a random factor in [0.75, 1) times rhythm; for example, rhythm
        // 0.8 gives 600 to 800 ms. The repeat listener picks a new factor each cycle, so the bars
        // drift out of step.
        animator.setDuration((long) (1000 * (0.75 + Math.random() / 4) * rhythm));
        // Each infinite RESTART cycle runs progress from 0 to 1 again, and onAnimationRepeat moves
        // the wave first, so progress 0 lines up with the new startPosition.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
        return animator;
    }

    public final void drawPillars(Canvas canvas) {
        for (int i = 0; i < pillarCount; i++) {
            if (multiColor) {
                paint.setColor(pillarColors[i]);
            } else {
                paint.setColor(pillarColor);
            }
            // Top is startPosition + direction*distance*progress. Bars are pillarWidth wide, start
            // at paddingLeft and step by pillarGap + pillarWidth.
            canvas.drawRect(paddingLeft + (pillarGap + pillarWidth) * i, waves[i].startPosition + waves[i].direction * waves[i].distance * pillarProgress[i], paddingLeft + (pillarGap + pillarWidth) * i + pillarWidth, contentBottom, paint);
        }
    }

    public FrequencyView(Context context) {
        this(context, null);
    }

    public FrequencyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrequencyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FrequencyView);
        // pillar_width is read as a dp count and converted to pixels; defaults are 4 bars, 1 dp
        // width and rhythm 0.8.
        pillarColor = obtainStyledAttributes.getColor(R.styleable.FrequencyView_pillar_color, AppContext.getColor(R.color.blue_3B87F7));
        pillarCount = obtainStyledAttributes.getInt(R.styleable.FrequencyView_pillar_amount, 4);
        pillarWidth = AppContext.dpToPx(obtainStyledAttributes.getInt(R.styleable.FrequencyView_pillar_width, 1));
        rhythm = obtainStyledAttributes.getFloat(R.styleable.FrequencyView_rhythm, 0.8f);
        obtainStyledAttributes.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);

        // While multiColor is false, drawPillars never reads pillarColors.
        multiColor = false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height comes straight from the spec size; only the width goes through measureWidth.
        setMeasuredDimension(measureWidth(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        contentRight = getMeasuredWidth() - getPaddingRight();
        contentBottom = getMeasuredHeight() - getPaddingBottom();
        // The gap spreads leftover width evenly between bars: content width 100 with 4 bars of 10
        // gives (100-40)/3 = 20, so the last bar ends at x 100. A single bar gets no gap.
        pillarGap = pillarCount > 1 ? (float) (contentWidth - pillarCount * pillarWidth) / (float) (pillarCount - 1) : 0;

        // 为每根柱子创建一个随机高度的初始波形
        waves = new Wave[pillarCount];
        for (int i = 0; i < waves.length; i++) {
            int distance = (int) (Math.random() * contentHeight);
            // Each bar starts at the bottom, with zero height and direction -1, and rises by a
            // random distance below contentHeight.
            waves[i] = new Wave(-1, distance, contentBottom, contentBottom - distance);
        }
    }

    public void setRhythm(double rhythm) {
        if (rhythm < 0) {
            rhythm = 0;
        } else if (rhythm > 1) {
            rhythm = 1;
        }
        // Input is clamped to 0..1 and then mapped to 0.75..1.0; for example, 0.4 becomes 0.85 and
        // -3 becomes 0.75.
        this.rhythm = (0.75 + rhythm / 4);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //检查是否允许运行动画
        if (animationPending) {
            // Animators are created in the draw pass, so they start only once measuring has built
            // the waves they move.
            for (int i = 0; i < pillarProgress.length; i++) {
                ValueAnimator animator = createAnimator(i);
                animators.add(animator);
            }
            animationPending = false;
        }
        drawPillars(canvas);
    }

    public final int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        // Minimum width is all bars side by side with no gap, plus padding.
        int giveWidth = pillarCount * pillarWidth + getPaddingLeft() + getPaddingRight();
        if (specMode == MeasureSpec.EXACTLY) {
            // EXACTLY can grow past the given size to fit the bars. AT_MOST and UNSPECIFIED return
            // the minimum width, which makes pillarGap zero.
            return Math.max(specSize, giveWidth);
        } else {
            return giveWidth;
        }
    }
}
