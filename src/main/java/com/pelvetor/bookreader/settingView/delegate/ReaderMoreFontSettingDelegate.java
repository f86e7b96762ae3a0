/*
 * Callbacks for the extended font settings: closing the panel, picking one of three font styles,
 * and switching the Chinese or English font.
 */
package com.pelvetor.bookreader.settingView.delegate;

public interface ReaderMoreFontSettingDelegate {
	
	//关闭设置
	public void onMoreFontSettingCloseButton();

	// 默认字体样式
	public void onDefaultFontStyleButton();

	// 亲近字体样式
	public void onFamiliareFontStyleButton();

	// 繁体字体样式
	public void onTraditionalFontStyleButton();

	// 切换中文字体
	public void onChangeChineseFontButton();

	// 切换英文字体
	public void onChangeEnglishFontButton();

}
