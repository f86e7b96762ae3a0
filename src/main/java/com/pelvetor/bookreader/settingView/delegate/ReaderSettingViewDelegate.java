/*
 * Gathers all eight reader setting delegate interfaces into one type, so one implementer receives
 * every panel's callbacks.
 */
package com.pelvetor.bookreader.settingView.delegate;

public interface ReaderSettingViewDelegate 
	extends ReaderTopBarDelegate,
			ReaderBottomBarDelegate, 
			ReaderFontSettingDelegate, 
			ReaderTurnPageSettingDelegate, 
			ReaderTTSDelegate,
			ReaderTTSSettingDelegate,
			ReaderMoreFontSettingDelegate,
			ReaderMoreFontChangeDelegate {

}
