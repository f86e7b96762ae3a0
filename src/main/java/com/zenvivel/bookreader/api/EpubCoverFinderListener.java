/*
 * Callback that hands one Bitmap to its implementer.
 */
package com.zenvivel.bookreader.api;

import android.graphics.Bitmap;

public interface EpubCoverFinderListener {
	public abstract void onGetBitmapFinish(Bitmap bitmap);
}
