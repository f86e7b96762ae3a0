/*
 * Holds one recharge record, made of an amount, a method and a date, filled from JSON as a
 * DocinConnectObject subclass.
 */
package com.pelvetor.bookshop.entity;

import org.json.JSONObject;

public class RechargeRecord  extends DocinConnectObject {
 
	// 充值记录
	private static final long serialVersionUID = -3886760339274629984L;

	private int amount;
	
	private String recharge_way;
	
	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getRecharge_way() {
		return recharge_way;
	}

	public void setRecharge_way(String recharge_way) {
		this.recharge_way = recharge_way;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * Declared after its accessors; Java resolves fields regardless of their position, so the
	 * order has no effect.
	 */
	private long date;

	@Override
	public JSONObject getJsonString() {
		return null;
	}

	@Override
	public void fillObject(JSONObject json) {
		this.amount = json.optInt("amount", 0);
		// A missing recharge_way falls back to "2", not to an empty string.
		this.recharge_way = json.optString("recharge_way", "2");
		this.date = json.optLong("date", 0);
	}

}
