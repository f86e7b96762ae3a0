/*
 * Parses the result of buying VIP status: a status code, whether the user is VIP, the VIP expiry
 * and the remaining balance.
 */
package com.pelvetor.bookshop.entity;

import org.json.JSONObject;

public class PurcharseVipResponse {

	// 状态
	private int status;
	
	// 是否认证VIP
	private boolean isvip;
	
	// VIP到期时间
	private long expiry_date;
	
	// 余额
	private int docin_coin;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isIsvip() {
		return isvip;
	}

	public void setIsvip(boolean isvip) {
		this.isvip = isvip;
	}

	public long getExpiry_date() {
		return expiry_date;
	}

	public void setExpiry_date(long expiry_date) {
		this.expiry_date = expiry_date;
	}

	public int getDocin_coin() {
		return docin_coin;
	}

	public void setDocin_coin(int docin_coin) {
		this.docin_coin = docin_coin;
	}

	/**
	 * Each call overwrites every field. Absent keys give 0, false and 0, and optBoolean also
	 * accepts the strings "true" and "false" for isvip.
	 */
	public void fillObject(JSONObject json){
		
		// 添加 status(状态)
		this.status = json.optInt("status", 0);
		// 添加 isvip(是否VIP用户)
		this.isvip = json.optBoolean("isvip", false);
		// 添加 expiry_date(VIP到期时间)
		this.expiry_date = json.optLong("expiry_date", 0);
		// 添加 docin_coin(余额)
		this.docin_coin = json.optInt("docin_coin", 0);
	}
}
