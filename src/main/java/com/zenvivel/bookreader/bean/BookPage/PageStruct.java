/*
 * Base for a laid-out page. It stores the page size, paddings, font, text size, line spacing and
 * list of lines, plus public start and end cursors marking the text range shown. Subclasses fill
 * it from a BookStruct, either forward or backward, and draw it onto a canvas.
 */
package com.zenvivel.bookreader.bean.BookPage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.zenvivel.bookreader.bean.BookFile.BookStruct;
import com.zenvivel.bookreader.bean.PageCursor;

import java.util.ArrayList;

/**
 * 页框结构数据类
 */
public abstract class PageStruct {
	/**
	 * 页面上下边距
	 */
	public static final int DefPaddingV = 20; // 上下边距
	protected int mPAGE_W;
	protected int mPAGE_H;
	public PageCursor mEndCursor;
	public PageCursor mStartCursor;
	protected int mPAGE_PADDING_H;
	protected int mPAGE_PADDING_V;
	protected ArrayList<PageLineCursor> mPageLines; // 每页的行
	protected int mTextSize;
	protected Typeface mFont;
	protected Paint mPaint = new Paint();
	protected int mLineSpace;

	protected PageStruct(int width, int height, int paddingHor, int paddingVer) {
		this.mPAGE_W = width;
		this.mPAGE_H = height;
		// Vertical padding always adds the fixed 20 px margin, so paddingVer 10 gives 30.
		// Horizontal padding is used as given.
		mPAGE_PADDING_V = DefPaddingV + paddingVer;
		mPAGE_PADDING_H = paddingHor;
		mPageLines = new ArrayList<PageLineCursor>();
	}

	public void setPageLines(ArrayList<PageLineCursor> lines) {
		this.mPageLines = lines;
	}

	public ArrayList<PageLineCursor> getPageLines() {
		return mPageLines;
	}

	public int getTextSize() {
		return mTextSize;
	}

	/**
	 * 抽象绘制页面函数
	 * 
	 * @param c
	 */
	public abstract void drawPage(Canvas c);

	public abstract void buildPageStructForward(BookStruct read);

	public abstract void buildPageStructBackward(BookStruct read);

	public void setFont(Typeface font) {
		// The font is applied to this page's own paint right away.
		mFont = font;
		mPaint.setTypeface(mFont);
	}

	public void setLineSpace(int lineSpace) {
		mLineSpace = lineSpace;
	}

	public void setmTextSize(int size) {
		this.mTextSize = size;
	}

}
