/*
 * Wraps one Bitmap given at construction; it is private and has no setter.
 */
package com.pelvetor.bookreader.book.engine;

import android.graphics.Bitmap;

public class BitmapHolder {

    private Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

}
