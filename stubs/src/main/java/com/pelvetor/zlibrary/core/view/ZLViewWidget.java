package com.pelvetor.zlibrary.core.view;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public interface ZLViewWidget {
	void reset();

	void repaint();
}
