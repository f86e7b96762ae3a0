/*
 * Callbacks for the buttons of the more-font-settings screen.
 */
package com.pelvetor.bookreader.settingView.listener;

/**
 * 字体样式的监听器
 *
 */
public interface FontStyleListener {
	// 关闭更多字体设置，返回上一级界面
	void onMoreFontSettingCloseButton();


	// 打开WiFi字体窗口
	void onClickWiFiFontButton();

	// 默认字体样式
	void onDefaultFontStyleButton();
	
	/**
	 * Handler for a font style button, next to the default style.
	 */
	void onTraditionalFontStyleButton();
	
	/**
	 * Handler for another font style button.
	 */
	void onFamiliareFontStyleButton();
	
	// 中文字体
	void onChangeChineseFontButton();
	
	// 英文字体
	void onChangeEnglishFontButton();
}
