package com.pelvetor.bookreader.settingView.listener;

import android.widget.SeekBar;

/**
 * 阅读设置栏的监听器（字体和主题、进度条、进度回退、TTS朗读、切换横竖屏、翻页模式、夜间模式）
 *
 */
public interface ReadControlListener {
	// 打开字体和主题设置界面
	void onFontSettingButton();

	// 进度拖动条滑动完毕
	void onReadProgressSeekBarStop(SeekBar seekBar);

	// 进度拖动条滑动中
	void onReadProgressSeekBarProgress(SeekBar seekBar, int progress);

	// 进度拖动条开始拖动
	void onReadProgressSeekBarStart(SeekBar seekBar);

    // 阅读进度回退
    void onProgressBackButton();

	// TTS 朗读设置按钮
	void onTTSControlButton();

	// 翻转屏幕按钮
	void onChangeScreenButton();

	// 打开翻页模式设置界面
	void onTurnPageButton();

	// 夜间/日间模式
	void onNightModeButton();

    // 点击免费推荐字体提示
    void onClickRecommendFreefontHint();
}
