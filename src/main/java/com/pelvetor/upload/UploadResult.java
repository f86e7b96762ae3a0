/*
 * Holds the four text values parsed from an upload reply; a field stays null when its element was
 * absent.
 */
package com.pelvetor.upload;

public class UploadResult {

	public UploadResult(){};
	
	public String desc;
	/**
	 * UploadTask treats a non-null count as a successful upload.
	 */
	public String count;
	public String url;
	public String orderId;
	
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	
	
}
