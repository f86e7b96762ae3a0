package com.pelvetor.zlibrary.core.image;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class ZLLoadableImage implements ZLImage {
	public abstract boolean isSynchronized();

	public abstract void synchronize();
}
