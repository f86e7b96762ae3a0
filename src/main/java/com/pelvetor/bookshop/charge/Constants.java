/*
 * Holds two key-name strings and the Alipay WAP recharge URL, built on the app base URL and ending
 * in an empty m= parameter.
 */
package com.pelvetor.bookshop.charge;

import app.util.AppConfig2;

public class Constants {
	public static final String alipay_wap_deskey = "alipay_wap_param_key";
	public static final String apppay_recharge_deskey = "apppay_recharge_params_deskey";

	public final static String AlipayWapRechargeUrl = AppConfig2.HTTP_BASE_URL + "jsp_cn/my/fin/alipay_wap/alipayapi.jsp?m=";
}
