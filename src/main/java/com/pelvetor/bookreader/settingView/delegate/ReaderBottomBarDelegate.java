/*
 * Callbacks for the reader's bottom bar buttons and its reading progress seek bar. The three seek
 * bar hooks cover a drag's start, progress and stop, and each passes the SeekBar involved.
 */
package com.pelvetor.bookreader.settingView.delegate;

import android.widget.SeekBar;

public interface ReaderBottomBarDelegate {
	
	public void onProgressBackButton();
	
	public void onTTSControlButton();
	
	public void onChangeScreenButton();
	
	public void onNightModeButton();
	
	public void onFontSettingButton();
	
	public void onTurnPageButton();
	
	public void onReadProgressSeekBarStart(SeekBar seekBar);
	
	public void onReadProgressSeekBarStop(SeekBar seekBar);
	
	public void onReadProgressSeekBarProgress(SeekBar seekBar, int nProgress);

}
