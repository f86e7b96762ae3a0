/*
 * Pairs one page bitmap with its page index and the BaseBook it belongs to, plus a selection flag
 * that starts false.
 */
package com.pelvetor.bookreader.book;

import android.graphics.Bitmap;

import com.pelvetor.bookreader.book.engine.BaseBook;

public class PageImage {

	private boolean selected;

	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int pageIndex;
	public Bitmap bitmap;
	private BaseBook info;

	public PageImage(int pageIndex, BaseBook info, Bitmap bitmap) {
		this.selected = false;
		this.pageIndex = pageIndex;
		this.info = info;
		this.bitmap = bitmap;
	}
}
