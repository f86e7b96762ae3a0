package com.pelvetor.bookshop.charge.bdwallet;

import com.pelvetor.comtools.j;

/**
 * 和钱包相关的常量
 */
public class BDWalletConstants {
    // 用户订单状态通知URL
    public final static String NOTIFY_URL = j.b + "jsp_cn/my/fin/baidu/app_notry.jsp";

    /**
     * 卖家商户号
     */
    public final static String PARTNER_ID = "YOUR_PARTNER_ID";
}
