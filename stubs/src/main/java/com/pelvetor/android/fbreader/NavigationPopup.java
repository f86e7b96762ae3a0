package com.pelvetor.android.fbreader;

import android.widget.RelativeLayout;

import com.pelvetor.fbreader.fbreader.FBReaderApp;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
final class NavigationPopup extends PopupPanel {
	NavigationPopup(FBReaderApp fbReader) {
		super(fbReader);
	}

	@Override
	public String getId() {
		return "NavigationPopup";
	}

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root, PopupWindow.Location location) {
		if (myWindow == null) {
			myWindow = new PopupWindow(activity, root, location, false);
		}
	}

	public void runNavigation() {
		if (myWindow == null || myWindow.getVisibility() != android.view.View.VISIBLE) {
			initPosition();
			Application.showPopup(getId());
		} else {
			Application.hideActivePopup();
		}
	}
}
