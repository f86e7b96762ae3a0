package com.pelvetor.android.fbreader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelvetor.fbreader.fbreader.FBReaderApp;
import com.pelvetor.zlibrary.core.application.ZLApplication;
import com.pelvetor.zlibrary.text.view.ZLTextWordCursor;

import java.util.ArrayList;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
abstract class PopupPanel extends ZLApplication.PopupPanel {
	public ZLTextWordCursor StartPosition;
	protected PopupWindow myWindow;
	protected PopupWindow myWindowBottom;

	PopupPanel(FBReaderApp fbReader) {
		super(fbReader);
	}

	protected final FBReaderApp getReader() {
		return (FBReaderApp) Application;
	}

	public abstract void createControlPanel(FBReader activity, RelativeLayout root, PopupWindow.Location location);

	/** Remembers where reading stood when the panel opened. */
	public void initPosition() {
		if (StartPosition == null && getReader().getTextView() != null) {
			StartPosition = new ZLTextWordCursor(getReader().getTextView().getStartCursor());
		}
	}

	@Override
	protected void show_() {
		if (myWindow != null) {
			myWindow.show();
		}
		if (myWindowBottom != null) {
			myWindowBottom.show();
		}
	}

	@Override
	protected void hide_() {
		if (myWindow != null) {
			myWindow.hide();
		}
		if (myWindowBottom != null) {
			myWindowBottom.hide();
		}
	}

	@Override
	protected void update() {
	}

	/** Shows again the panel that was active when the windows were removed. */
	static void restoreVisibilities(FBReaderApp fbReader) {
		final ZLApplication.PopupPanel active = fbReader.getActivePopup();
		if (active instanceof PopupPanel) {
			((PopupPanel) active).show_();
		}
	}

	/** Detaches every panel's windows from the activity that is going away. */
	static void removeAllWindows(FBReaderApp fbReader) {
		for (ZLApplication.PopupPanel popup : new ArrayList<ZLApplication.PopupPanel>(fbReader.myPopups.values())) {
			if (popup instanceof PopupPanel) {
				final PopupPanel panel = (PopupPanel) popup;
				removeWindow(panel.myWindow);
				removeWindow(panel.myWindowBottom);
				panel.myWindow = null;
				panel.myWindowBottom = null;
			}
		}
	}

	private static void removeWindow(View window) {
		if (window != null && window.getParent() instanceof ViewGroup) {
			((ViewGroup) window.getParent()).removeView(window);
		}
	}
}
