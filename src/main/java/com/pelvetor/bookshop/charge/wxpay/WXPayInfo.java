/*
 * Holds the seven WeChat pay request fields and fills them from a JSON object by snake_case keys.
 * fillObject sets any missing key to an empty string, so no field is null after the call.
 */
package com.pelvetor.bookshop.charge.wxpay;

import org.json.JSONObject;

public class WXPayInfo {
	
	public String appId;
	public String partnerId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue; 
	public String prepayId;
	public String sign;
	
	public void fillObject(JSONObject json) {
		appId = json.optString("app_id", "");
		partnerId = json.optString("partner_id", "");
		nonceStr = json.optString("nonce_str", "");
		timeStamp = json.optString("timestamp", "");
		packageValue = json.optString("package_value", "");
		prepayId = json.optString("prepay_id", "");
		sign = json.optString("sign", "");
	}
	
	
}
