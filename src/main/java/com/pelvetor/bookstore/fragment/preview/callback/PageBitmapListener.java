/*
 * Callback receiving a loaded page bitmap with its width, plus reset notices.
 */
package com.pelvetor.bookstore.fragment.preview.callback;

import android.graphics.Bitmap;

public interface PageBitmapListener {
    public void onBitmapLoaded(Bitmap bitmap, int width, boolean isToClean);
    public void onReset();
}
