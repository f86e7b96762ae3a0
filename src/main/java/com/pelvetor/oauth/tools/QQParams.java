package com.pelvetor.oauth.tools;

import app.login.QueryStringBuilder;

import java.util.HashMap;
import java.util.Map;

public class QQParams {
	
	/**
	 * 获取docin服务器端接口参数
	 * @param oauth_token 令牌
	 * @param oauth_openid OpenID
	 * @return String
	 */
	public static String getUserInfoFromServiceParam(String oauth_token, String oauth_openid) {

		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("oauth_token", oauth_token);
		parameters.put("oauth_openid", oauth_openid);
		parameters.put("platform", "android");
		parameters.put("fromflag", "3");
		
		return QueryStringBuilder.buildQuery(parameters);
	}
	
	/**
	 * QQ分享时的状态发送
	 * @param access_token 令牌
	 * @param openId 用户标识
	 * @param oauth_consumer_key Appkey
	 * @param content 文字内容
	 * @return
	 */
	public static String getStatusParam(String access_token, String openId, String oauth_consumer_key, String content){
		
		Map<String, String> parameters = new HashMap<String, String>();
		
		parameters.put("access_token", access_token);
		parameters.put("oauth_consumer_key", oauth_consumer_key);
		parameters.put("openid", openId);
		parameters.put("format", "json");
		parameters.put("content", content);
		
		return QueryStringBuilder.buildQuery(parameters);
	}
}
