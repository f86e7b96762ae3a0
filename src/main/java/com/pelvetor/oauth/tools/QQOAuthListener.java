/*
 * Single-callback interface through which an OAuth flow delivers its obtained token.
 */
package com.pelvetor.oauth.tools;

public interface QQOAuthListener {
	
	/**
	 * token成功返回信息，同时将获取到的信息进行返回
	 * @param token
	 */
	public void onSuccess(String token);

}
