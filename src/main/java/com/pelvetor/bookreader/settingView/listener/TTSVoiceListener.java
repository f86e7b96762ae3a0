/*
 * Callbacks for the TTS settings screen: voice buttons and the speed seek bar.
 */
package com.pelvetor.bookreader.settingView.listener;

import android.widget.SeekBar;

/**
 * Each voice button has its own method, so adding a voice means adding a method here.
 */
public interface TTSVoiceListener {
	//关闭TTS设置界面
	void onTTSSettingCloseButton();
	
	//男声TTS语音
	void onTTSManReadButton();

	//普通话TTS语音
	void onTTSChineseReadButton();
	
	//粤语TTS语音
	void onTTSCantoneseReadButton();
	
	/**
	 * Handler for one more voice button, listed with the others.
	 */
	void onTTSZkyReadButton();
	
	//女声TTS语音
	void onTTSWomanReadButton();
	
	//百度TTS语音
	void onTTSBaiduReadButton();

	// 语速拖动条滑动完毕
	void onTTSReadSpeedSeekBarStop(SeekBar seekBar);

	// 语速拖动条滑动中
	void onTTSReadSpeedSeekBarProgress(SeekBar seekBar, int progress);

	// 语速拖动条开始拖动
	void onTTSReadSpeedSeekBarStart(SeekBar seekBar);
}
