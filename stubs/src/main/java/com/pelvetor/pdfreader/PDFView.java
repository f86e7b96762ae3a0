package com.pelvetor.pdfreader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/* Stand-in for the legacy PDF page view, a renderer over the native APV PDF engine, which is not rebuilt here: it keeps the open file and the page index the reader moves, and draws no page. */
public class PDFView extends View {
	public int currentPageIndex;
	private String myPath;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startPDF(String path, int page) {
		myPath = path;
		gotoPage(page);
	}

	public void gotoPage(int page) {
		currentPageIndex = Math.max(page, 0);
		postInvalidate();
	}

	public int getMainPageIndex() {
		return currentPageIndex;
	}

	public void release() {
		myPath = null;
	}
}
