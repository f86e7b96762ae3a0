/*
 * Holds one gift record that fillObject reads from JSON. getJsonString returns null, so this class
 * does not turn a gift back into JSON.
 */
package com.pelvetor.bookshop.model;

import org.json.JSONObject;

public class Gift extends BaseModel {
	private static final long serialVersionUID = 1125661665474133521L;
	private int amount;
	private String present_way;
	private String present_desc;
	private long date;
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
	public String getPresent_desc() {
		return present_desc;
	}
	public void setPresent_desc(String present_desc) {
		this.present_desc = present_desc;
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
	/**
	 * Missing keys give amount 0, present_way "1", an empty description, and 0 for both date
	 * fields. The dates are read as long values, so numbers beyond the int range keep their full
	 * value.
	 */
	@Override
	public void fillObject(JSONObject json) {
		amount=json.optInt("amount",0);
		present_way=json.optString("present_way", "1");
		present_desc=json.optString("present_desc","");
		date=json.optLong("date",0);
		expiry_date=json.optLong("expiry_date",0);
	}

}
