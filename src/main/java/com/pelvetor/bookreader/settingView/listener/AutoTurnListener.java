package com.pelvetor.bookreader.settingView.listener;

/**
 * 自动翻页相关监听器
 *
 */
public interface AutoTurnListener {
    // 加速
    void speedUp();
    // 减速
    void speedDown();
    // 切换自动翻页模式
    void changeAutoTurnMode();
    // 停止自动翻页
    void stopAutoTurn();
}
