/*
 * VIP status read from JSON. status and the coin count default to 0, isvip to false and
 * expiry_date to 0 when missing. Only fillObject assigns the fields, and the getters expose them.
 */
package com.pelvetor.bookshop.model;

import org.json.JSONObject;

public class VipStatus {
	private int status;
	private boolean isVip;
	private long expiryDate;
	private int docinCoin;

	public int getStatus() {
		return status;
	}

	public boolean isVip() {
		return isVip;
	}

	public long getExpiryDate() {
		return expiryDate;
	}

	public int getDocinCoin() {
		return docinCoin;
	}

	public void fillObject(JSONObject object) {
		status = object.optInt("status", 0);
		isVip = object.optBoolean("isvip", false);
		expiryDate = object.optLong("expiry_date", 0);
		docinCoin = object.optInt("docin_coin", 0);
	}
}
