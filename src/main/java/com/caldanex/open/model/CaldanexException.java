package com.caldanex.open.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CaldanexException extends Exception {
	
	private static final long serialVersionUID = 227794155769558064L;
	
	/**
	 * -1 means the constructor used set no value.
	 */
	private int statusCode = -1;
	private int errorCode = -1;
	private String request;
	private String error;

	public CaldanexException(Exception cause) {
        super(cause);
    }
	
	public CaldanexException(String message){
		super(message);
	}

	/**
	 * Constructs an CaldanexException with the specified detail message and
	 * status code.
	 * 
	 * @param message
	 *            the detail message
	 */
	public CaldanexException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	/**
	 * Constructs an CaldanexException with the specified message and cause.
	 * 
	 * @param message
	 *            the detail message
	 * @param cause
	 *            the cause
	 */
	public CaldanexException(String message, Exception cause) {
		super(message, cause);
	}

	/**
	 * Constructs an CaldanexException with the specified message and status code.
	 * 
	 * @param message
	 *            the detail message
	 * @param cause
	 *            the cause
	 */
	public CaldanexException(String message, Exception cause, int statusCode) {
		super(message, cause);
		this.statusCode = statusCode;
	}
	
	/**
	 * error must hold "error", "error_code" and "request", or JSONException is thrown instead.
	 * E.g. "fail", "expired", 21327 and "/2/users/show.json" give "fail\n error:expired
	 * error_code:21327/2/users/show.json", with request appended without a separator.
	 */
	public CaldanexException(String message, JSONObject error, int statusCode) throws JSONException {
		super(message + "\n error:" + error.getString("error")
				+ " error_code:" + error.getInt("error_code")
				+ error.getString("request"));
		this.statusCode = statusCode;
		this.errorCode = error.getInt("error_code");
		this.error = error.getString("error");
		this.request = error.getString("request");
	}

	public int getStatusCode() {
		return this.statusCode;
	}
	
	public int getErrorCode() {
		return this.errorCode;
	}

	public String getRequest() {
		return request;
	}

	public String getError() {
		return error;
	}
	
	
}
