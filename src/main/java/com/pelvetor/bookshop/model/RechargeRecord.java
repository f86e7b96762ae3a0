/*
 * One recharge history entry whose amount, way, description and date are read from JSON by
 * fillObject. getJsonString returns null.
 */
package com.pelvetor.bookshop.model;

import org.json.JSONObject;

public class RechargeRecord extends BaseModel {

	private static final long serialVersionUID = -3886760339274629984L;
	private int amount;
	private String recharge_way;
	private long date;
	private String recharge_desc;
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
	public String getRecharge_desc() {
		return recharge_desc;
	}
	public void setRecharge_desc(String recharge_desc) {
		this.recharge_desc = recharge_desc;
	}
	@Override
	public JSONObject getJsonString() {
		return null;
	}

	@Override
	public void fillObject(JSONObject object) {
		amount = object.optInt("amount",0);
		// Unlike recharge_desc, a missing recharge_way defaults to the string "2" rather than "",
		// so a record without that key still carries "2".
		recharge_way = object.optString("recharge_way","2");
		recharge_desc = object.optString("recharge_desc","");
		date = object.optLong("date",0);
	}

}
