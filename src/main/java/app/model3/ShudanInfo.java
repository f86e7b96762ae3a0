/*
 * Record with an id, title, description and cover URL, read from JSON.
 */
package app.model3;

import org.json.JSONObject;

public class ShudanInfo extends JsonModel {

	private static final long serialVersionUID = -723726105284118094L;
	private String shudan_id;
	private String title;
	private String desc;
	private String cover_url;


	/**
	 * Every missing key gives an empty string.
	 */
	public void fillObject(JSONObject json) {
		shudan_id = json.optString("shudan_id", "");
		title = json.optString("title", "");
		desc = json.optString("desc","");
		cover_url = json.optString("cover_url", "");
	}

	@Override
	public JSONObject getJsonString() {
		// Returns null. This model produces no JSON.
		return null;
	}

	public String getDesc() {
		return desc;
	}

	public String getTitle() {
		return title;
	}

	public String getShudan_id() {
		return shudan_id;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setShudan_id(String subject_id) {
		this.shudan_id = subject_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}


}
