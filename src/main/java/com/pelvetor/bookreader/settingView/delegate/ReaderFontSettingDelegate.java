/*
 * Callbacks for the font settings panel: a choice of paper, night, white or green theme, zoom
 * buttons for font size, a button for more settings, and start, progress and stop of the
 * brightness seek bar.
 */
package com.pelvetor.bookreader.settingView.delegate;

import android.widget.SeekBar;

public interface ReaderFontSettingDelegate {
	
	public void onThemePaperButton();
	
	public void onThemeNightButton();
	
	public void onThemeWhiteButton();
	
	public void onThemeGreenButton();
	
	public void onFontMoreSettingButton();
	
	public void onZoomOutFontButton();
	
	public void onZoomInFontButton();
	
	public void onReadBrightnessSeekBarStart(SeekBar seekBar);
	
	public void onReadBrightnessSeekBarStop(SeekBar seekBar);
	
	public void onReadBrightnessSeekBarProgress(SeekBar seekBar, int nProgress);

}
