package com.pelvetor.android.fbreader;

import android.widget.RelativeLayout;

import com.pelvetor.fbreader.fbreader.FBReaderApp;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
final class SelectionPopup extends PopupPanel {
	SelectionPopup(FBReaderApp fbReader) {
		super(fbReader);
	}

	@Override
	public String getId() {
		return "SelectionPopup";
	}

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root, PopupWindow.Location location) {
		if (myWindow == null) {
			myWindow = new PopupWindow(activity, root, location, false);
		}
	}

	/** Places the panel below the selection, or above it when there is no room below. */
	public void move(int selectionStartY, int selectionEndY) {
		if (myWindow == null) {
			return;
		}
		final android.view.View root = (android.view.View) myWindow.getParent();
		final int height = root != null ? root.getHeight() : 0;
		final int y = selectionEndY + myWindow.getHeight() < height ? selectionEndY : Math.max(0, selectionStartY - myWindow.getHeight());
		myWindow.setTranslationY(y);
	}
}
