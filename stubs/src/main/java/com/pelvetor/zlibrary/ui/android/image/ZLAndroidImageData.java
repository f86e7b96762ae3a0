package com.pelvetor.zlibrary.ui.android.image;

import android.graphics.Bitmap;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class ZLAndroidImageData {
	public abstract Bitmap getFullSizeBitmap();
}
