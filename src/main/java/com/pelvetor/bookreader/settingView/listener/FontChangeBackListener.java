/*
 * Callback for the back button of a font change screen.
 */
package com.pelvetor.bookreader.settingView.listener;

/**
 * Has one method, so implementers need only that single handler.
 */
public interface FontChangeBackListener {
	void onFontChangeBackButton();
}
