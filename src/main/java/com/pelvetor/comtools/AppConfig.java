package com.pelvetor.comtools;

import android.content.Context;
import android.view.Window;

import app.util.AppConfig2;

/**
 * The shelf-era name of the server settings ({@link AppConfig2}): the site's base URL, the login
 * endpoints of each sign-in channel, and the read statistics report.
 */
public class AppConfig extends AppConfig2 {

    public static String baseUrl = HTTPS_BASE_URL;
    public static String loginUrl = HTTPS_BASE_URL + "app/login";
    public static String weixinLoginUrl = WEIXIN_LOGIN_URL;
    public static String qqLoginUrl = QQ_LOGIN_URL;
    public static String weiboLoginUrl = WEIBO_LOGIN_URL;
    public static String rrLoginUrl = HTTPS_BASE_URL + "app/renren/login";
    /** Pages of the catalogue web view that save a folder (they need the user's login). */
    public static String saveFolderUrl = HTTPS_BASE_URL + "jsp_cn/mobile/savefolder";

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** Reports the opened document to the read statistics, see {@link #reportReadStat}. */
    public void sendDeviceStats(Context context, Window window) {
        reportReadStat(context, window);
    }
}
