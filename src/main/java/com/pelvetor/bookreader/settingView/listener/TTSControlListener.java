package com.pelvetor.bookreader.settingView.listener;

import android.widget.SeekBar;

/**
 * 听书相关监听器
 *
 */
public interface TTSControlListener {
	//关闭听书模式
	void onTTSCloseButton();

	//打开听书模式下的设置界面
	void onTTSSettingButton();

	//	听书模式下定时设置按钮
	void onTTSTimeSettingButton();

	//	听书模式下上一页按钮
	void onTTSLastPageButton();

	//	听书模式下播放/暂停按钮
	void onTTSPlayButton();

	//	听书模式下下一页按钮
	void onTTSNextPageButton();

	// 进度拖动条滑动完毕
	void onTTSReadProgressSeekBarStop(SeekBar seekBar);

	// 进度拖动条滑动中
	void onTTSReadProgressSeekBarProgress(SeekBar seekBar, int progress);

	// 进度拖动条开始拖动
	void onTTSReadProgressSeekBarStart(SeekBar seekBar);
}
