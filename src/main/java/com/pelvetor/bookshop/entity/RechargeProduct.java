/*
 * Describes one recharge option (id, price, two gift amounts and an image) read from JSON as a
 * DocinConnectObject subclass; fillObject is the only method here that sets fields from data.
 */
package com.pelvetor.bookshop.entity;

import org.json.JSONObject;

public class RechargeProduct extends DocinConnectObject {
 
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

	/**
	 * Static accessor for the serialization id; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public JSONObject getJsonString() {
		return null;
	}

	@Override
	public void fillObject(JSONObject json) {
		// Missing strings become empty and missing numbers 0, so a product with no recharge_id
		// gets the id "".
		this.recharge_id = json.optString("recharge_id", "");
		this.price = json.optInt("price", 0);
		this.cny_gift = json.optInt("cny_gift", 0);
		this.vip_gift = json.optInt("vip_gift", 0);
		this.image_url = json.optString("image_url", "");
		
	}

}
