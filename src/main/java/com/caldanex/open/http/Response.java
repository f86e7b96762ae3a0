/*
 * Holds an HTTP status code together with the response body as a string; both values are given at
 * construction and can be replaced later through the setters.
 */
package com.caldanex.open.http;

public class Response {
	private int mStatusCode;
	private String mResponseAsString;
	
	public Response(int statusCode, String responseAsString) {
		mStatusCode = statusCode;
		mResponseAsString = responseAsString;
	}
	
	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int statusCode) {
		this.mStatusCode = statusCode;
	}

	public String getResponseAsString() {
		return mResponseAsString;
	}

	public void setResponseAsString(String responseAsString) {
		this.mResponseAsString = responseAsString;
	}
}
