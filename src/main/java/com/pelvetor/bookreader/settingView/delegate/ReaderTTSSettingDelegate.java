/*
 * Callbacks for text-to-speech settings: closing, choosing Chinese or Cantonese reading, choosing
 * a man or woman voice, and tracking the speed seek bar.
 */
package com.pelvetor.bookreader.settingView.delegate;

import android.widget.SeekBar;

public interface ReaderTTSSettingDelegate {
	
	public void onTTSSettingCloseButton();
	
	public void onTTSChineseReadButton();
	
	public void onTTSCantoneseReadButton();
	
	public void onTTSManReadButton();
	
	public void onTTSWomanReadButton();
	

	public void onTTSReadSpeedSeekBarStart(SeekBar seekBar);
	
	public void onTTSReadSpeedSeekBarStop(SeekBar seekBar);
	
	public void onTTSReadSpeedSeekBarProgress(SeekBar seekBar, int nProgress);

}
