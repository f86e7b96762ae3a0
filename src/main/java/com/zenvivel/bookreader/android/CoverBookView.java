/*
 * Draws a mock reader page in the current reader-setting colors: the book title at top left, a
 * fixed percentage at bottom right, a clock at bottom left and a battery icon filled from the
 * application's energy value. The time and a starting background color are read once at
 * construction, so they stay fixed while the view lives. setBookName must supply the title before
 * the view draws.
 */
package com.zenvivel.bookreader.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvetor.docinreaderx3.DocinApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CoverBookView extends View {
	private Paint paint;
	private String bookTitle; //书名,用来在封面显示
	private String timeText;
	int backgroundColor;

	public CoverBookView(Context context) {
		super(context);
		initView();
	}

	// 构造函数
	public CoverBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CoverBookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		paint = new Paint();
		SimpleDateFormat sdf=new SimpleDateFormat("hh:mm");
		timeText = sdf.format(new Date());
		backgroundColor = ReaderSettings.getInstance().getBackgroundColor();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroundColor);
		if (paint == null)
			paint = new Paint();
		// When the current setting is not -1, it is painted over the color captured at
		// construction.
		if (ReaderSettings.getInstance().getBackgroundColor() != -1)
			canvas.drawColor(ReaderSettings.getInstance().getBackgroundColor());
		
		if (ReaderSettings.getInstance().getNightMode() == 0) {
			paint.setColor(Color.rgb(173, 135, 99));
		} else {
			paint.setColor(Color.rgb(82, 89, 94));
		}

		paint.setTextSize(24);
		
		//绘制书名
		canvas.drawText(bookTitle, 20, 44, paint);
		
		//绘制右下页码
		paint.setTextSize(20);
		float pageNumLength = paint.measureText("00.00%");
		canvas.drawText("00.00%", getWidth()-pageNumLength-20, getHeight() - 20, paint);
		
		//绘制左下时间
		canvas.drawText(timeText, 20, getHeight() - 20, paint);

		//绘制电池图标
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(100, getHeight() - 35 - 2, 135,
				getHeight() - 18 - 2, paint);

		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(135, getHeight() - 30 - 2, 140, getHeight()
				- 23 - 2, paint);

		// The fill width scales energy into the 35 px outline; at 100 its right edge is 35 + 97 =
		// 132, inside the outline's edge at 135.
		canvas.drawRect(103, getHeight() - 35 + 3 - 2,
				(DocinApplication.getInstance().energy * 35 / 100) + 97,
				getHeight() - 18 - 3 - 2, paint);
	}

	//设置书籍名称
	public void setBookName(String bookPath){
		// Takes the text after the last slash, or the whole path when there is none, then drops
		// the last extension: "/books/a.b.txt" gives "a.b".
		String fileName = bookPath.substring(bookPath.lastIndexOf("/", bookPath.length())+1);
		if(fileName.contains(".")) {
			bookTitle = fileName.substring(0, fileName.lastIndexOf("."));
		} else {
			bookTitle = fileName;
		}
	}
}
