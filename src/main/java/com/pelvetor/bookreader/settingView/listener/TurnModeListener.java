package com.pelvetor.bookreader.settingView.listener;

/**
 * 翻页模式的监听器
 *
 */
public interface TurnModeListener {

    // 覆盖模式
    void onCoverTurnButton();
    // 滑动模式
    void onSlideTurnButton();
    // 垂直模式
    void onVerticalTurnButton();
    // 仿真模式
    void onSimulateTurnButton();
}
