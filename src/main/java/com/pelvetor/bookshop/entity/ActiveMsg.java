/*
 * Holds one activity message read from JSON by fillObject, which overwrites every field on each
 * call. Getters and setters expose the fields one to one, and the class is Serializable so a
 * filled message can be passed around as a single object.
 */
package com.pelvetor.bookshop.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class ActiveMsg implements Serializable{

	private static final long serialVersionUID = 1152446095256848531L;

	private String type;
	private String title;
	private String active_id;
	private int flag;
	private double datetime;
	private String web_url;
	private boolean isLogin;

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
	 * Missing keys fall back to defaults: strings to empty, flag to 1, datetime to 0 and isLogin
	 * to true. active_id uses the one-argument optString, which also yields an empty string when
	 * the key is absent.
	 */
	public void fillObject(JSONObject json){
		type = json.optString("type", ""); 
		title = json.optString("title", ""); 
		active_id = json.optString("active_id");
		flag=json.optInt("flag", 1);
		datetime = json.optDouble("datetime",0);
		web_url = json.optString("web_url", "");
		isLogin = json.optBoolean("isLogin", true);
	}
	
}
