/*
 * Holder for an id, a name and a Bitmap that starts null.
 */
package com.pelvetor.cloud;

import android.graphics.Bitmap;

public class BookCoverInfo {
	public Bitmap mBitmap = null;
	public long id;
	public String name;
}
