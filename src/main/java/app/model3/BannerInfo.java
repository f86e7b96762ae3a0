/*
 * Serializable banner record. fillObject reads its fields from JSON, and the getters and setters
 * expose them afterwards.
 */
package app.model3;

import java.io.Serializable;

import org.json.JSONObject;

public class BannerInfo implements Serializable {	
	private static final long serialVersionUID = 1152446095256848531L;
	private String type;
	private int position;//int
	private String title;
	private String active_id;
	private int flag;//int
	private double datetime;
	private String web_url;
	private boolean isLogin;
	
	public void fillObject(JSONObject json)
	{
		// When their keys are absent, type defaults to "0", flag to 1 and isLogin to true. The
		// other fields fall back to empty strings or zero.
		type = json.optString("type", "0");
		position = json.optInt("position", 0);
		title = json.optString("title", "");
		// Uses the one-argument optString, so a missing key gives an empty string.
		active_id = json.optString("active_id");
		flag = json.optInt("flag", 1);
		// Read as a double, so a whole number in the JSON becomes a value such as 1.0.
		datetime = json.optDouble("datetime", 0);
		web_url = json.optString("web_url","");
		isLogin = json.optBoolean("isLogin",true);
	}

	public String getActive_id() {
		return active_id;
	}

	public double getDatetime() {
		return datetime;
	}

	public int getFlag() {
		return flag;
	}

	public int getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getWeb_url() {
		return web_url;
	}

	/**
	 * Reports the value read from "isLogin" or the last value passed to setLogin.
	 */
	public boolean isLogin() {
		return isLogin;
	}

	public void setActive_id(String active_id) {
		this.active_id = active_id;
	}

	public void setDatetime(double datetime) {
		this.datetime = datetime;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}	

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	

}
