package com.pelvetor.bookreader.settingView.listener;

/**
 * wifi字体监听器
 *
 */

public interface WiFiFontListener {
    // 开启WiFi字体窗口
    void onOpenWiFiFontDialogButton();
    // wifi字体窗口返回
    void onWiFiFontBackButton();
}
