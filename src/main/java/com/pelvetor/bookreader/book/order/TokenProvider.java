/*
 * Caches an account value and returns its MD5 hashes, plain and with "heread" appended, fetching
 * again whenever the cache is empty.
 */
package com.pelvetor.bookreader.book.order;

import com.pelvetor.bookshop.launch.Md5Util;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;

/**
 * 计算订购请求中的token值，通常有两个，md5(token)和md5(token+"heread")
 * 
 */

public class TokenProvider {
	
	private static String cachedToken;
	
	public static String getToken() {
		if(cachedToken == null || cachedToken.length() < 1) {
			cachedToken = fetchToken();
		}
		return Md5Util.md5(cachedToken, "utf-8");
	}
	
	public static String getHereadToken() {
		if(cachedToken == null || cachedToken.length() < 1) {
			cachedToken = fetchToken();
		}
		return Md5Util.md5(cachedToken + "heread", "utf-8");
	}
	
	/**
	 * The cache is cleared first, so a failed refresh leaves it null and the next getter fetches
	 * again.
	 */
	public static String fetchToken() {
		cachedToken = null;
		// 获取账户信息，用于订购接口
		CloudAccount account = new CloudAccount(DocinApplication.getInstance().getLastActivity());
		boolean success = account.refreshSession();

		// 失败返回
		if (!success) {
			Logger.log(false);
			return null;
		}

		// On success, vipStatus becomes both the cached value and the return value.
		String vipStatus = cachedToken = account.vipStatus;

		// 检查vipStatus的合法性
		Logger.log(vipStatus != null && vipStatus.trim().length() > 1);
		return vipStatus;
	}
	
}
