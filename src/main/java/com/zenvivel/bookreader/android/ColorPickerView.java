/*
 * Draws a hue ring, a center circle filled with the picked color, and a bar below that blends
 * black, the picked color and white, and lets the user pick by touch. onLayout derives the radii
 * and the bar bounds from the view width. onDraw moves the origin to a point 40 px above the
 * middle, and onTouchEvent applies the same offset, so drawing and hit tests share one coordinate
 * system. Touches on the ring or bar recolor centerPaint, and a press that begins and ends in the
 * center circle reports that color to the listener.
 */
package com.zenvivel.bookreader.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    private int initialColor;
    private boolean mTrackingCenter;//点击中心圆
    private boolean mHighlightCenter;//移动
    private boolean mTrackingRect;//点击矩形块
    /**
     * Starts true, so the first draws copy the center color into the bar's midpoint before any
     * touch.
     */
    private boolean mTrackingRing = true;//点击颜色环
    
    private int viewWidth;
    private int viewHeight;
    private float ring;//圆环半径
    private float centerRadius;//中心圆半径
    
    private Paint ringPaint;
    private Paint centerPaint;
    private Paint borderPaint;
    private Paint textPaint;
    
    private Shader s;
    private final int[] colors = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
    /**
     * Three stops for the bar, built in onLayout as black, the center color and white; after that
     * only entry 1 changes, and only in onDraw.
     */
    private int[] color;
    /**
     * Bar bounds relative to the translated origin; x1 is always -x2, so the bar is centered on
     * the ring.
     */
    private float x1, y1, x2, y2;

	private OnColorChangedListener mListener;
	
	
    /**
     * Both sides are scaled by PI, so this compares squared distance with squared radius; a point
     * exactly on the edge counts as outside.
     */
    private static boolean isInCircle(float x, float y, float radius) {
        return (x * x + y * y) * Math.PI < radius * Math.PI * radius;
    }
    
    //圆环范围
    private static boolean isInRing(float x, float y,
            float outer, float inner) {
    	double dis = (x * x + y * y) * Math.PI;
        // Strict on both edges, so a touch exactly on either radius is in neither the ring nor its
        // hole.
        return dis < outer * Math.PI * outer
                && dis > inner * Math.PI * inner;
    }
    
    //点击范围
    private boolean isInRect(float x, float y) {
    	return x <= x2 && x >= x1 && y <= y2 && y >= y1;
    }

    /**
     * Maps unit 0..1 onto the six segments between the seven ring colors and blends the two ends
     * of its segment channel by channel. For unit 0.25, n is 1.5, so i is 1 and u is 0.5, giving
     * the halfway blend of colors[1] and colors[2]. The clamps keep i + 1 inside the array.
     */
    private int interpolate(int[] colors, float unit) {
        if (unit <= 0) return colors[0];
        if (unit >= 1) return colors[colors.length - 1];
        final float n = (colors.length - 1) * unit;
        final int i = (int) n;
        final float u = n - i;
        final int a = Color.alpha(colors[i]);
        final int r0 = Color.red(colors[i]);
        final int g0 = Color.green(colors[i]);
        final int b0 = Color.blue(colors[i]);
        final int a1 = Color.alpha(colors[i + 1]);
        final int r1 = Color.red(colors[i + 1]);
        final int g1 = Color.green(colors[i + 1]);
        final int b1 = Color.blue(colors[i + 1]);
        return Color.argb(a + Math.round((a1 - a) * u), r0 + Math.round((r1 - r0) * u),
                g0 + Math.round((g1 - g0) * u),
                b0 + Math.round((b1 - b0) * u));
    }

    /**
     * Left of zero, x is shifted by x2 and blends colors[0] into colors[1]; from zero rightwards
     * it blends colors[1] into colors[2]. Because x1 is -x2, x1 gives colors[0], 0 gives colors[1]
     * and x2 gives colors[2]; with x2 of 210, an x of -105 is halfway from black to the picked
     * color.
     */
    private int center(int[] colors, float x) {
        final int a, a1, r0, g0, b0, r1, g1, b1;
        if (x < 0) {
            a = Color.alpha(colors[0]);
            r0 = Color.red(colors[0]);
            g0 = Color.green(colors[0]);
            b0 = Color.blue(colors[0]);
            a1 = Color.alpha(colors[1]);
            r1 = Color.red(colors[1]);
            g1 = Color.green(colors[1]);
            b1 = Color.blue(colors[1]);
            x += x2;
        } else {
            a = Color.alpha(colors[1]);
            r0 = Color.red(colors[1]);
            g0 = Color.green(colors[1]);
            b0 = Color.blue(colors[1]);
            a1 = Color.alpha(colors[2]);
            r1 = Color.red(colors[2]);
            g1 = Color.green(colors[2]);
            b1 = Color.blue(colors[2]);
        }
        final float u = x / x2;
        return Color.argb(a + Math.round((a1 - a) * u), r0 + Math.round((r1 - r0) * u),
                g0 + Math.round((g1 - g0) * u),
                b0 + Math.round((b1 - b0) * u));
    }

    public ColorPickerView(Context context) {
        super(context);
        
        initPaints();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initPaints();
    }
    
    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initPaints();
    }
    
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	
    	viewWidth = right - left;
    	viewHeight = bottom - top;
    	
    	// Puts the stroke's outer edge at 70% of the half width: a 600 px width with the 50 px
    	// stroke gives 300 * 0.7 - 25 = 185.
    	ring = viewWidth / 2 * 0.7F - ringPaint.getStrokeWidth() * 0.5F;//圆半径
    	
    	// centerPaint exists only after the first layout, so drawing and touch handling depend on
    	// layout having run; each layout also resets the center color to initialColor.
    	centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(initialColor);
        centerPaint.setStrokeWidth(5);
        
        // Keeps the circle inside the ring's inner edge: (185 - 25) * 0.7 = 112 in the example
        // above.
        centerRadius = (ring - ringPaint.getStrokeWidth() / 2) * 0.7F;//中心圆半径
        color = new int[] {Color.BLACK, centerPaint.getColor(), Color.WHITE};//颜色数组：黑色、中心色、白色
        
        // The bar spans the ring's full outer width and sits 15 px plus half the border miter
        // below it; y2 makes it 50 px tall.
        x1 = -ring - ringPaint.getStrokeWidth() * 0.5F;//矩形颜色条：相对中心X轴的坐标
    	y1 = ring + ringPaint.getStrokeWidth() * 0.5F + borderPaint.getStrokeMiter() * 0.5F + 15;//矩形颜色条：相对中心Y轴的坐标
    	x2 = ring + ringPaint.getStrokeWidth() * 0.5F;
    	y2 = y1 + 50;
    }
    
    public void initPaints() {
    	// The gradient is centered at 0,0 because onDraw moves the origin to the ring's center;
    	// the first and last colors match, so the ring has no seam.
    	s = new SweepGradient(0, 0, colors, null);//创建颜色渐变图
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//创建颜色环画笔
        ringPaint.setShader(s);//设置着色渲染
        ringPaint.setStyle(Paint.Style.STROKE);//设置样式
        ringPaint.setStrokeWidth(50);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#72A1D1"));
        borderPaint.setStrokeWidth(4);
        
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(5);
    }
    
    /**
     * The new color reaches the center circle only when onLayout next creates centerPaint.
     */
    public void setInitialColor(int color) {
    	this.initialColor = color;
    	postInvalidate();
    }

    @Override 
    protected void onDraw(Canvas canvas) {
    	// The 40 px upward shift leaves room for the bar; onTouchEvent adds the same 40 back.
    	canvas.translate(viewWidth / 2, viewHeight / 2 - 40);//移动坐标系
    	
        canvas.drawCircle(0, 0, centerRadius, centerPaint);//绘制中心圆

        //绘制中心圆上的提示文字
        canvas.drawText("点击选择", (int) (-textPaint.measureText("点击选择") / 2),
                textPaint.getTextSize() / 2, textPaint);
 
        //绘制中心圆的边框
        if(mTrackingCenter || mHighlightCenter) {
            // setAlpha alters centerPaint's color, so the color and fill style are put back once
            // the outline is drawn.
            int c = centerPaint.getColor();
            centerPaint.setStyle(Paint.Style.STROKE);
            
            if(mTrackingCenter) {
                centerPaint.setAlpha(0xFF);
            } else if(mHighlightCenter) {
            	centerPaint.setAlpha(0x90);
            }
            canvas.drawCircle(0, 0, centerRadius + centerPaint.getStrokeWidth(), centerPaint);
            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setColor(c);
        }
        
        //绘制图形，数据（圆所占矩形左上角和右下角的坐标）
        canvas.drawOval(new RectF(-ring, -ring, ring, ring), ringPaint);//绘制颜色环
        
        //拖动颜色环时同步矩形条的中间色
        if (mTrackingRing) {
        	// This runs only during a ring drag, so dragging along the bar does not move the bar's
        	// own midpoint under the finger.
        	color[1] = centerPaint.getColor();
        }
        
        //绘制颜色矩形条
        s = new LinearGradient(x1, 0, x2, 0, color, null, Shader.TileMode.MIRROR);
        textPaint.setShader(s);
    	canvas.drawRect(x1, y1, x2, y2, textPaint);
    	
    	//绘制矩形条边框		
		float strokeRadius = borderPaint.getStrokeWidth() / 2;
		// Each border line sits half a stroke outside the bar and runs a full stroke past it at
		// both ends, so the four lines close the corners without covering the bar.
		canvas.drawLine(x1 - strokeRadius, y1 - strokeRadius * 2, x1 - strokeRadius, y2 + strokeRadius * 2, borderPaint);
		canvas.drawLine(x1 - strokeRadius * 2, y1 - strokeRadius, x2 + strokeRadius * 2, y1 - strokeRadius, borderPaint);
		canvas.drawLine(x2 + strokeRadius, y1 - strokeRadius * 2, x2 + strokeRadius, y2 + strokeRadius * 2, borderPaint);
		canvas.drawLine(x1 - strokeRadius * 2, y2 + strokeRadius, x2 + strokeRadius * 2, y2 + strokeRadius, borderPaint);

        super.onDraw(canvas);
    }
    

    @Override 
    public boolean onTouchEvent(MotionEvent event) {
    	float x = event.getX() - viewWidth / 2;
    	float y = event.getY() - viewHeight / 2 + 40;

    	// The ring's hit band is its stroke: the radius plus or minus half the stroke width.
    	boolean inRing = isInRing(x, y, ring + ringPaint.getStrokeWidth() / 2, ring - ringPaint.getStrokeWidth() / 2);
    	boolean inCenter = isInCircle(x, y, centerRadius);
    	boolean inRect = isInRect(x, y);
    	
    	//触碰处理
        switch (event.getAction()) {
            // Tracking flags are chosen only on press, so a drag counts only for the region where
            // it started.
            case MotionEvent.ACTION_DOWN:
            	mTrackingRing = inRing;
            	mTrackingRect = inRect;
                mTrackingCenter = inCenter;
            // No break above: a press falls through, so the first touch already picks a color.
            case MotionEvent.ACTION_MOVE:  
            	//拖动中更新中心圆颜色
                if (mTrackingRing && inRing) {
                    // atan2 gives -PI..PI from the positive x axis; dividing by 2 PI and wrapping
                    // negatives gives 0..1 in the sweep gradient's order. A touch straight below
                    // the center has atan2 of PI/2, so unit is 0.25.
                    float unit = (float) ((float) Math.atan2(y, x) / (2 * Math.PI));
                    if (unit < 0) unit += 1;
                    centerPaint.setColor(interpolate(colors, unit));
                } else if (mTrackingRect && inRect) {
                    centerPaint.setColor(center(color, x));
                }  

                // A press that began in the center shows a full outline while the finger stays
                // inside and a dimmed one once it leaves, switching back if it returns.
                if ((mTrackingCenter && inCenter) || (mHighlightCenter && inCenter)) {
                    mTrackingCenter = true;
                    mHighlightCenter = false;
                } else if (mTrackingCenter || mHighlightCenter) {
                	mTrackingCenter = false;
                	mHighlightCenter = true;
                } else {
                	mTrackingCenter = false;
                	mHighlightCenter = false;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The color is reported only when the press began in the center and is released
                // inside it.
                if (mTrackingCenter && inCenter && (null != mListener)) {
                    mListener.onColorChanged(centerPaint.getColor());
                }
                // All tracking ends on release; with mTrackingRing false, the bar's midpoint stays
                // put until the next ring press.
                if (mTrackingRing) {
                	mTrackingRing = false;
                }
                if (mTrackingRect) {
                	mTrackingRect = false;
                }
                if (mTrackingCenter) {
                	mTrackingCenter = false;
                }
                if (mHighlightCenter) {
                	mHighlightCenter = false;
                }
                invalidate();
                break;
        }
        // Consuming every event keeps the MOVE and UP events coming to this view.
        return true;
    }

    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    }
    
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
