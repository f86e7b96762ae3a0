package com.pelvetor.android.fbreader;

import android.widget.RelativeLayout;

import com.pelvetor.fbreader.fbreader.FBReaderApp;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
final class TextSearchPopup extends PopupPanel {
	TextSearchPopup(FBReaderApp fbReader) {
		super(fbReader);
	}

	@Override
	public String getId() {
		return "TextSearchPopup";
	}

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root, PopupWindow.Location location) {
		if (myWindow == null) {
			myWindow = new PopupWindow(activity, root, location, false);
		}
	}
}
