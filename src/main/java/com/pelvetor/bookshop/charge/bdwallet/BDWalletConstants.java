package com.pelvetor.bookshop.charge.bdwallet;

import app.util.AppConfig2;

/**
 * 和钱包相关的常量
 */
public class BDWalletConstants {
    // 用户订单状态通知URL
    public final static String NOTIFY_URL = AppConfig2.HTTPS_BASE_URL + "jsp_cn/my/fin/baidu/app_notry.jsp";

    /**
     * 卖家商户号
     */
    public final static String PARTNER_ID = "YOUR_PARTNER_ID";
}
