/*
 * startPDF frees any open file through release, opens the new one and jumps to a page. gotoPage
 * clamps the index and schedules a redraw. onDraw renders lazily, rebuilding the page bitmap only
 * when the page index or the view width has changed.
 */
package com.pelvetor.pdfreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import app.util.IoUtils;

/**
 * The legacy PDF reader's page view: it opens the file with the platform's PdfRenderer and shows
 * the current page fitted to the view's width. BOOK_Size is the page count (0 when the file could
 * not be opened).
 */
public class PDFView extends View {
	public int currentPageIndex;
	public int BOOK_Size;
	private PdfRenderer mRenderer;
	private Bitmap mPage;
	private int mPageIndexShown = -1;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startPDF(String path, int page) {
		release();
		ParcelFileDescriptor fd = null;
		// On failure the descriptor is closed only if no renderer was made from it. BOOK_Size
		// stays 0, and the page becomes 0.
		try {
			fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
			mRenderer = new PdfRenderer(fd);
			BOOK_Size = mRenderer.getPageCount();
		} catch (Exception e) {
			e.printStackTrace();
			BOOK_Size = 0;
			if (mRenderer == null) {
				IoUtils.closeQuietly(fd);
			}
		}
		gotoPage(page);
	}

	public void gotoPage(int page) {
		// With no pages, min gives -1 and max lifts it to 0. Page 12 of a 10-page file shows index
		// 9.
		currentPageIndex = Math.max(0, Math.min(page, BOOK_Size - 1));
		postInvalidate();
	}

	public int getMainPageIndex() {
		return currentPageIndex;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (mRenderer == null || BOOK_Size <= 0 || getWidth() <= 0) {
			return;
		}
		if (mPage == null || mPageIndexShown != currentPageIndex || mPage.getWidth() != getWidth()) {
			final PdfRenderer.Page page = mRenderer.openPage(currentPageIndex);
			// Keeps the page's aspect ratio at the view's width: a 600x800 page in a 1080-pixel
			// view gets a height of 1440. The Math.max calls keep both the divisor and the height
			// at least 1.
			final int height = Math.max(1, getWidth() * page.getHeight() / Math.max(1, page.getWidth()));
			if (mPage != null) {
				mPage.recycle();
			}
			mPage = Bitmap.createBitmap(getWidth(), height, Bitmap.Config.ARGB_8888);
			mPage.eraseColor(Color.WHITE);
			page.render(mPage, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			page.close();
			mPageIndexShown = currentPageIndex;
		}
		canvas.drawBitmap(mPage, null, new Rect(0, 0, mPage.getWidth(), mPage.getHeight()), null);
	}

	public void release() {
		if (mRenderer != null) {
			mRenderer.close();
			mRenderer = null;
		}
		if (mPage != null) {
			mPage.recycle();
			mPage = null;
		}
		// Forces the next draw to render the page anew.
		mPageIndexShown = -1;
		BOOK_Size = 0;
	}
}
