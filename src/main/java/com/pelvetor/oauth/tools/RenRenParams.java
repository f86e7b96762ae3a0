/*
 * Static builders for Renren OAuth and REST requests and for the app's own user-info request. Each
 * method puts fixed and caller-supplied keys into a map and encodes them with QueryStringBuilder.
 * getAuthoUrl is the only one that returns a full URL rather than a bare query string.
 */
package com.pelvetor.oauth.tools;

import app.login.QueryStringBuilder;

import java.util.HashMap;
import java.util.Map;

public class RenRenParams {

	/**
	 * 获取人人网access_token
	 * 
	 * @param code
	 * @return String
	 */
	public static String getRenRenAccessTokenParam(String code) {

		// Exchanges an authorization code using the authorization_code grant. The redirect_uri
		// here must match the one sent by getAuthoUrl, or the code exchange does not line up.
		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("grant_type", "authorization_code");
		parameters.put("code", code);
		parameters.put("client_id", "YOUR_RENREN_CLIENT_ID");
		parameters.put("client_secret", "YOUR_RENREN_CLIENT_SECRET");
		parameters.put("redirect_uri", "http://graph.renren.com/oauth/login_success.html");

		return QueryStringBuilder.buildQuery(parameters);
	}

	/**
	 * 获取docin服务器端接口参数
	 * 
	 * @param userId
	 *            用户ID
	 * @param sessionkey
	 *            密匙
	 * @return String
	 */
	public static String getUserInfoFromServiceParam(String userId, String sessionkey) {

		Map<String, String> parameters = new HashMap<String, String>();

		// Besides the user id and session key, the request carries the fixed values a=1,
		// platform=android and fromflag=3.
		parameters.put("a", "1");
		parameters.put("userid", userId);
		parameters.put("sessionkey", sessionkey);
		parameters.put("platform", "android");
		parameters.put("fromflag", "3");

		return QueryStringBuilder.buildQuery(parameters);
	}

	/**
	 * 获取人人网
	 * 
	 * @param access_token
	 *            令牌
	 * @param format
	 *            格式
	 * @return String
	 */
	public static String getUserInfoFromRenRenParam(String access_token, String format) {

		Map<String, String> parameters = new HashMap<String, String>();
		// The REST call is chosen by method=users.getInfo at API version 1.0; the format is
		// supplied by the caller.
		parameters.put("v", "1.0");
		parameters.put("access_token", access_token);
		parameters.put("format", format);
		parameters.put("method", "users.getInfo");

		return QueryStringBuilder.buildQuery(parameters);
	}

	public static String getAuthoUrl(boolean isGetSessionKey) {
		String url = "";
		String scope = "publish_feed";
		String param = "";
		// The scope is publish_feed by default and widens to publish_feed,status_update when a
		// session key is wanted.
		if (isGetSessionKey) {
			scope = "publish_feed,status_update";
		}
		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("response_type", "code");
		parameters.put("scope", scope);
		parameters.put("client_id", "YOUR_RENREN_CLIENT_ID");
		parameters.put("display", "mobile");
		parameters.put("redirect_uri", "http://graph.renren.com/oauth/login_success.html");

		param = QueryStringBuilder.buildQuery(parameters);
		// The encoded parameters are appended after a '?' to the fixed authorize endpoint.
		url = "https://graph.renren.com/oauth/authorize?" + param;
		return url;
	}

	/**
	 * 获取人人网status.set的方法
	 * 
	 * @param access_token
	 *            令牌
	 * @param format
	 *            格式要求
	 * @return String
	 */
	public static String getStatusParam(String access_token, String format, String status){
		// Same v/format layout as the user-info query, but with method=status.set and the status
		// text, whose escaping is left to buildQuery.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("v", "1.0");
		parameters.put("access_token", access_token);
		parameters.put("format", format);
		parameters.put("method", "status.set");
		parameters.put("status", status);
		return QueryStringBuilder.buildQuery(parameters);
	}
}
