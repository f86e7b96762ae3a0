package com.pelvetor.bookreader.settingView.listener;

import android.widget.SeekBar;

/**
 * 字体和主题相关的监听器
 *
 */
public interface FontThemeListener {
	// 亮度拖动条滑动完毕
	void onReadBrightnessSeekBarStop(SeekBar seekBar);

	// 亮度拖动条滑动中
	void onReadBrightnessSeekBarProgress(SeekBar seekBar, int progress);

	// 亮度拖动条开始拖动
	void onReadBrightnessSeekBarStart(SeekBar seekBar);

	// 白色主题
	void onThemeWhiteButton();

	// 绿色主题
	void onThemeGreenButton();

	// 纸张主题
	void onThemePaperButton();

	// 夜间主题
	void onThemeNightButton();

	// 缩小字体
	void onZoomOutFontButton();

	// 放大字体
	void onZoomInFontButton();

	// 系统亮度设置
	void onSystemLightSettingButton();

	// 更多字体设置界面
	void onFontMoreSettingButton();
}
