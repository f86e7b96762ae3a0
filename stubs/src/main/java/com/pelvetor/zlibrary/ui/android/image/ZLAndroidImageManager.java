package com.pelvetor.zlibrary.ui.android.image;

import com.pelvetor.zlibrary.core.image.ZLImage;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class ZLAndroidImageManager {
	private static ZLAndroidImageManager ourInstance;

	public static ZLAndroidImageManager Instance() {
		return ourInstance;
	}

	protected ZLAndroidImageManager() {
		ourInstance = this;
	}

	public abstract ZLAndroidImageData getImageData(ZLImage image);
}
