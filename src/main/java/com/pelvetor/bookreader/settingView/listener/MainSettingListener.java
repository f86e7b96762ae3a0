package com.pelvetor.bookreader.settingView.listener;

/**
 * 阅读界面所有设置视图的点击监听
 */
public interface MainSettingListener extends AutoTurnListener, ReadControlListener, FontThemeListener,
		FontChangeBackListener, FontStyleListener, WiFiFontListener, TTSControlListener, TTSVoiceListener, ReaderMenuListener, TurnModeListener {
}
