package com.pelvetor.android.fbreader.tree;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public interface ZLAndroidTree {
	int getCoverResourceId();
}
