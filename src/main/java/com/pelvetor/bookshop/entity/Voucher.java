/*
 * Holds one voucher grant (amount, how it was given, grant date and expiry), filled from JSON as a
 * DocinConnectObject subclass.
 */
package com.pelvetor.bookshop.entity;

import org.json.JSONObject;

public class Voucher extends DocinConnectObject {
	
	
	// 代金券
	private static final long serialVersionUID = 1125661665474133521L;

	// 代金券数目
	private int amount;
	
	//赠送方式
	private String present_way;
	
	// 赠送日期
	private long date;
	
	// 到期时间
	private long expiry_date;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getPresent_way() {
		return present_way;
	}

	public void setPresent_way(String present_way) {
		this.present_way = present_way;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getExpiry_date() {
		return expiry_date;
	}

	public void setExpiry_date(long expiry_date) {
		this.expiry_date = expiry_date;
	}

	@Override
	public JSONObject getJsonString() {
		return null;
	}

	@Override
	public void fillObject(JSONObject json) {
		this.amount = json.optInt("amount", 0);
		// A missing present_way falls back to "1", while RechargeRecord's recharge_way falls back
		// to "2".
		this.present_way = json.optString("present_way", "1");
		// Both dates are read as long and default to 0 when absent.
		this.date = json.optLong("date", 0);
		this.expiry_date = json.optLong("expiry_date", 0);
	}

}
