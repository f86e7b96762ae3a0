package com.pelvetor.fbreader.library;

import com.pelvetor.zlibrary.core.filesystem.ZLFile;
import com.pelvetor.zlibrary.core.image.ZLImage;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public final class Library {
	/** Covers come from the engine's format plugins, which are not here: no cover. */
	public static ZLImage getCover(ZLFile file) {
		return null;
	}
}
