package com.pelvetor.zlibrary.ui.android.view;

import android.content.Context;
import android.view.View;

import com.pelvetor.fbreader.library.Bookmark;
import com.pelvetor.zlibrary.core.view.ZLViewWidget;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public class ZLAndroidWidget extends View implements ZLViewWidget {
	private AnimationProvider myAnimationProvider;

	public ZLAndroidWidget(Context context) {
		super(context);
	}

	public AnimationProvider getAnimationProvider() {
		return myAnimationProvider;
	}

	/** Shows or hides the bookmark mark of the page; the engine draws it, so here it only repaints. */
	public void changeBookMarkVisable(boolean visible, Bookmark bookmark) {
		repaint();
	}

	public void reset() {
	}

	public void repaint() {
		postInvalidate();
	}
}
