/*
 * Holds one recharge option read by fillObject: an id, an integer price, two integer gift amounts
 * and an image URL. Missing keys become "" or 0. getJsonString returns null, so the model is only
 * read from JSON and never written back.
 */
package com.pelvetor.bookshop.model;

import org.json.JSONObject;

public class RechargeOption extends BaseModel {

	private static final long serialVersionUID = -8632856301400417327L;
	private String recharge_id;
	private int price;
	private int cny_gift;
	private int vip_gift;
	private String image_url;
	
	public String getRecharge_id() {
		return recharge_id;
	}
	public void setRecharge_id(String recharge_id) {
		this.recharge_id = recharge_id;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getCny_gift() {
		return cny_gift;
	}
	public void setCny_gift(int cny_gift) {
		this.cny_gift = cny_gift;
	}
	public int getVip_gift() {
		return vip_gift;
	}
	public void setVip_gift(int vip_gift) {
		this.vip_gift = vip_gift;
	}
	

	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	@Override
	public JSONObject getJsonString() {
		return null;
	}

	@Override
	public void fillObject(JSONObject object) {
		// Every field is reassigned here, so refilling an instance drops values from earlier data.
		recharge_id = object.optString("recharge_id", "");
		price = object.optInt("price", 0);
		cny_gift = object.optInt("cny_gift", 0);
		vip_gift = object.optInt("vip_gift", 0);
		image_url = object.optString("image_url", "");
	}

}
