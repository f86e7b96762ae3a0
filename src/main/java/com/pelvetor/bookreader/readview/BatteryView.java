/*
 * Draws a small battery gauge in paintColor: a stroked outline, an inner bar filled in proportion
 * to power, and a solid cap on the right edge. On each draw the icon is aligned vertically with
 * the first child of the parent, which must be a TextView. setPower redraws at once, while the
 * size and colour setters only store values that take effect on the next measure or draw.
 */
package com.pelvetor.bookreader.readview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BatteryView extends View { 
	/**
	 * Charge level in percent; setPower turns negative values into 0, and at 0 onDraw skips the
	 * inner bar but still draws the outline and cap.
	 */
	private int power = 100;
	int left = 0, top = 0;
	int batteryWidth = 51;
	int batteryHeight = 25;
	// 电池头的宽高
	int capWidth = 4;
	int capHeight = 7;
	// 电池框边沿到内芯的距离
	int padding = 3;

	int paintColor = Color.rgb(173, 135, 99);

	public BatteryView(Context context) {
		super(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		 // Needs a ViewGroup parent whose child at index 0 is a TextView; otherwise the casts
		 // below throw.
		 ViewGroup parentView = (ViewGroup) getParent();
		 View topView = parentView.getChildAt(0);
		 // Baseline plus fm.top and fm.bottom give the text's top and bottom edges; their midpoint
		 // minus half the battery height, plus 3, becomes top, which is added onto the old value
		 // and so must be reset after drawing.
		 int parentcenter = topView.getBaseline();
		 FontMetrics fm=   ((TextView) topView).getPaint().getFontMetrics();
		 // 与父布局第一个文字控件的垂直中心对齐
		 top = (int) ((fm.bottom + parentcenter + (fm.top + parentcenter)) / 2 - batteryHeight / 2.0F) + top + 3;

		Paint paint = new Paint();
		paint.setColor(paintColor);
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);

		Rect mRect = new Rect(left, top, left + batteryWidth, top
				+ batteryHeight);
		canvas.drawRect(mRect, paint);// 外框绘制完成
		// Example with the defaults and power 50: temp is 0.5 and the bar's right edge is 0 + 3 -
		// 3 + (int)(0.5 * 48) = 24, so it spans x 3 to 24 and y top+3 to top+22.
		float temp = (float) power / (float) 100;
		Paint mPaint = new Paint(paint);
		mPaint.setStyle(Style.FILL);
		if (temp != 0)
			canvas.drawRect(
					new Rect(left + padding, top + padding, left + padding
							- padding + (int) (temp * (batteryWidth - padding)),
							top + padding + batteryHeight - padding * 2), mPaint);

		// 这里对于头部的样式进行绘制操作
		int capLeft = left + batteryWidth;
		// With the defaults, 25/2 - 7/2 is 12 - 3 = 9 in integer division, so the cap sits 9 px
		// below top.
		int capTop = top + batteryHeight / 2 - capHeight / 2;
		Rect capRect = new Rect(capLeft, capTop, capLeft + capWidth, capTop
				+ capHeight);
		canvas.drawRect(capRect, mPaint);

		// 下次绘制时重新计算
		top = 0;
	}

	public void setPower(int power) {
		this.power = power;
		if (this.power < 0) {
			this.power = 0;
		}
		this.invalidate();
	}
	
	public void setPaintColor(int color){
		// Only stored; the new colour shows the next time the view draws.
		this.paintColor = color;
	}
	public int getBattery_width() {
		return batteryWidth;
	}

	public void setBattery_width(int battery_width) {
		this.batteryWidth = battery_width;
	}

	public int getBattery_height() {
		return batteryHeight;
	}

	public void setBattery_height(int battery_height) {
		this.batteryHeight = battery_height;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default width 51 + 4 = 55 leaves room for the cap beside the outline; the height of spec
		// size plus one comes back to the spec size under EXACTLY or AT_MOST through resolveSize.
		int width= batteryWidth+capWidth;
		int mHeight = MeasureSpec.getSize(heightMeasureSpec)+1;
		
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(mHeight, heightMeasureSpec));

	}

}
