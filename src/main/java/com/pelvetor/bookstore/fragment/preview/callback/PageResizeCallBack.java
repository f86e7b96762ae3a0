/*
 * Listener for page resizes and for receiving a loaded page bitmap.
 */
package com.pelvetor.bookstore.fragment.preview.callback;

import android.graphics.Bitmap;

public interface PageResizeCallBack {
	public void onPageResize();
	public void onLoadBitmap(Bitmap bitmap, int tag0,boolean singlePage);
}
