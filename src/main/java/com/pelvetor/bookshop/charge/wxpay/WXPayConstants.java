/*
 * Holds the WeChat Pay application id as a shared constant.
 */
package com.pelvetor.bookshop.charge.wxpay;

public class WXPayConstants {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

}
