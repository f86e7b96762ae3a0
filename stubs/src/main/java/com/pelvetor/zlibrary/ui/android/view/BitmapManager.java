package com.pelvetor.zlibrary.ui.android.view;

import android.graphics.Bitmap;

import com.pelvetor.zlibrary.core.view.ZLView;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public interface BitmapManager {
	Bitmap getBitmap(ZLView.PageIndex index);

	void shift(boolean forward);
}
