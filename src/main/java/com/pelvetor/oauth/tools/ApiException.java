/*
 * Checked exception that can carry an integer status code along with the usual message and cause.
 * Only the constructors taking an int set that code. Every other constructor leaves it at -1, and
 * setStatusCode can change it after construction.
 */
package com.pelvetor.oauth.tools;

public class ApiException extends Exception {
	
	private static final long serialVersionUID = 475022994858770424L;

	public ApiException() {
		super();
	}
	
	public ApiException(int status) {
		super();
		statusCode = status;
	}

	public ApiException(String msg, int status) {
		super(msg);
		statusCode = status;
	}
	
	public ApiException(String detailMessage, Exception ex, int staus) {
		super(detailMessage, ex);
		statusCode = staus;
	}
	
	public ApiException(Exception ex) {
		super(ex);
	}
	
	public ApiException(String detailMessage, Exception ex) {
		super(detailMessage, ex);
	}
	
	
	public ApiException(String detailMessage) {
		super(detailMessage);
	}
	
	public ApiException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public ApiException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * -1 means that no status was supplied.
	 */
	private int statusCode = -1;//状态码

	public int getStatusCode() {
		return statusCode;
	}
	
	public void setStatusCode(int code){
		statusCode = code;
	}
}
