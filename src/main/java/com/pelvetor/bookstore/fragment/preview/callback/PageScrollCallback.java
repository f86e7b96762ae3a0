/*
 * Listener told the current page number and the total page count after a scroll.
 */
package com.pelvetor.bookstore.fragment.preview.callback;

public interface PageScrollCallback {
	public void onPageScroll(int page, int totalPage);
}
