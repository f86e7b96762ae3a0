/*
 * Single callback for the back button of the font change screen.
 */
package com.pelvetor.bookreader.settingView.delegate;

public interface ReaderMoreFontChangeDelegate {
	// 返回
	public void onFontChangeBackButton();

}
