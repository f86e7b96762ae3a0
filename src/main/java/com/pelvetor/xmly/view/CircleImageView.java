/*
 * Draws an image as a circle. Each onDraw pass computes a radius from the view size, scales the
 * drawable's bitmap to that radius, moves the canvas origin to the view centre, clips to a circle,
 * and stretches the bitmap into the square around it. An optional border ring is then drawn inside
 * the edge. Only BitmapDrawable content is drawn, and super.onDraw is not called.
 */
package com.pelvetor.xmly.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    private Rect rect;
    private Paint mPaint;
    private int mViewWidth;
    private int mViewHeight;
    private Bitmap bitmap;
    /**
     * Circle radius in px, recomputed by size() on every draw; it is 0 until the first draw.
     */
    private int radius;

    public CircleImageView(Context context) {
        super(context);
        init(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored so onDraw can centre the canvas and size() can derive the radius.
        mViewWidth = w;
        mViewHeight = h;
    }

    /**
     * Example: a 300x400 view gives radius 150-50 = 100 and rect (-100,-100,100,100), centred on
     * the origin that onDraw moves to the view centre. A view whose short side is 100 px or less
     * gets a radius of 0 or below, and scaleBitmap then skips scaling.
     */
    private void size() {
		/* 圆形半径 ,减数值与图片边距有关*/
        radius = Math.min(mViewWidth, mViewHeight) / 2 - 50;
		/*
		 * canvas.translate后坐标原点(0,0)变为(mViewWidth/2,mViewHeight/2)
		 * 根据原始比例建矩形，高度为圆形直径，所有会有pad属性的问题
		 */
        rect = new Rect(-radius, -radius, radius, radius);
    }

    /**
     * 缩放图片
     */
    private void scaleBitmap() {
        Drawable drawable = getDrawable();
        // Returns before layout has given the view a size, or when there is no image.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        // The bitmap is read again from the drawable on each draw, so a newly set image is picked
        // up.
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap != null && radius > 0) {
            // Get current dimensions AND the desired bounding box
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The target size is the radius, not the diameter. For example, a 400x200 bitmap with
            // radius 100 gets scales 0.25 and 0.5 and becomes 100x100, so its aspect ratio is
            // lost. drawBitmap then stretches it to the 200x200 rect.
            int bounding = radius;

			/*
			 * scale的X或Y比例取决于原图的宽或高
			 */
            float xScale = ((float) bounding) / width;
            float yScale = ((float) bounding) / height;

            // Create a matrix for the scaling and add the scaling data
            Matrix matrix = new Matrix();
            matrix.postScale(xScale, yScale);

            // Create a new scaled bitmap
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width,height, matrix,true);
        }
    }

    /*
     * 重点部分
     */
    @Override
    protected void onDraw(Canvas canvas) {
		/* 计算半径和绘制区域 */
        size();
        /* 根据半径缩放图片 */
        scaleBitmap();

        // Drawing a recycled bitmap throws, so that case and the no-bitmap case draw nothing at
        // all.
        if (bitmap != null && !bitmap.isRecycled()) {
			/*
			 * canvas.translate右移数值为图片绘制起始坐标(0,0)变为(mViewWidth/2,mViewHeight/2)
			 * 绘图为参考坐标是图片左上角取决于右移数值
			 */
            canvas.translate(mViewWidth / 2f, mViewHeight / 2f);
            // The clip path is centred on (0,0), so it depends on the translate above having moved
            // the origin to the view centre.
            canvas.clipPath(pathFigure(), Region.Op.INTERSECT); // 裁剪画布成圆形（取“交集”）
            pathFigure().reset();

			/*
			 * 画图，前两个参数为（0，0）的话，图片可能写错为右下半圆，从（0,0）到（width,
			 * height）（占左上角图片的1/4）
			 */
            canvas.drawBitmap(bitmap, null, rect, mPaint);
            // A stroke is centred on its circle, so a radius of radius - borderWidth/2 keeps the
            // whole ring inside the clip. For example, radius 100 and width 10 stroke at 95 and
            // cover 90 to 100.
            if (borderWidth > 0) {
                Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                border.setStyle(Paint.Style.STROKE);
                border.setStrokeWidth(borderWidth);
                border.setColor(borderColor);
                canvas.drawCircle(0, 0, radius - borderWidth / 2f, border);
            }
        }
    }

    private int borderWidth;
    /**
     * Defaults to 0, a fully transparent colour, until setBorderColor is called.
     */
    private int borderColor;

    /** A ring of this width (px) drawn inside the circle's edge; 0 draws none. */
    public void setBorderWidth(int width) {
        borderWidth = width;
        // Invalidating makes the next onDraw pick up the new width.
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        // Same as setBorderWidth: the new colour is used on the next draw.
        invalidate();
    }

    /**
     * 路径面
     *
     * @return Path 路径
     */
    private Path pathFigure() {
		/* 根据画布裁剪出来的圆形 */
        Path mPath = new Path();
        // Matches the radius used for rect, so the clip circle touches the edges of the drawn
        // square.
        mPath.addCircle(0, 0, radius, Path.Direction.CW);
        return mPath;
    }
}
