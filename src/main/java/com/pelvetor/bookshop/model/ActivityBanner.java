/*
 * Holds one banner entry read from a JSON object. fillObject overwrites every field from its
 * matching key, and the getters and setters expose the fields afterwards. The class is
 * Serializable, so the fixed serialVersionUID must stay the same for stored instances to read
 * back.
 */
package com.pelvetor.bookshop.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ActivityBanner implements Serializable{
	private static final long serialVersionUID = 1152446095256848531L;
	private String type;
	private int position;
	private String title;
	private String active_id;
	private int flag;
	private double datetime;
	private String web_url;
	private boolean isLogin;
	
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public double getDatetime() {
		return datetime;
	}
	public void setDatetime(double datetime) {
		this.datetime = datetime;
	}
	public String getWeb_url() {
		return web_url;
	}
	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getActive_id() {
		return active_id;
	}
	public void setActive_id(String active_id) {
		this.active_id = active_id;
	}
	/**
	 * Each missing key falls back to a default: type "0", position 0, flag 1, datetime 0 and
	 * isLogin true, with empty strings for title and web_url. active_id uses the form of optString
	 * that takes no default, which gives an empty string.
	 */
	public void fillObject(JSONObject json) {
		type=json.optString("type", "0");
		position=json.optInt("position", 0);
		title=json.optString("title", "");
		active_id=json.optString("active_id");
		flag=json.optInt("flag", 1);
		datetime=json.optDouble("datetime", 0);
		web_url=json.optString("web_url", "");
		isLogin=json.optBoolean("isLogin", true);
	}

}
