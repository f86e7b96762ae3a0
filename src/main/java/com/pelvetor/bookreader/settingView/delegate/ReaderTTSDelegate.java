/*
 * Callbacks for the text-to-speech panel: the close, last page, play, next page, timer and
 * settings buttons, plus start, progress and stop of the reading progress seek bar.
 */
package com.pelvetor.bookreader.settingView.delegate;

import android.widget.SeekBar;

public interface ReaderTTSDelegate {
	
	public void onTTSCloseButton();
	
	public void onTTSLastPageButton();
	
	public void onTTSPlayButton();
	
	public void onTTSNextPageButton();
	
	public void onTTSTimeSettingButton();
	
	public void onTTSSettingButton();
	
	public void onTTSReadProgressSeekBarStart(SeekBar seekBar);
	
	public void onTTSReadProgressSeekBarStop(SeekBar seekBar);
	
	public void onTTSReadProgressSeekBarProgress(SeekBar seekBar, int nProgress);

}
