/*
 * Callback reporting the current page index and total page count on scroll.
 */
package com.pelvetor.bookstore.fragment.preview.callback;

public interface PageScrollListener {

    public void onPageScroll(int currentIndex, int totalPage);

}
