/*
 * Subject record read from JSON, with a helper that compares subjectType against one known value.
 */
package app.model3;

import android.text.TextUtils;

import org.json.JSONObject;

public class SubjectInfo extends JsonModel {

	private static final long serialVersionUID = 2217111339327422533L;
	private String subject_id;
	private int type;
	private String title;
	private String desc;
	private String cover_url;
	public String subjectType;
    /**
     * The subjectType value that isZuiReZhuanTi checks for.
     */
    public static final String SUBJECT_TYPE_ZUIREZHUANTI = "100";

	public void fillObject(JSONObject json) {
		subject_id = json.optString("subject_id", "");
		// type is -1 when absent, unlike the strings, which fall back to empty.
		type = json.optInt("type", -1);
		title = json.optString("title", "");
		desc = json.optString("desc","");
		cover_url = json.optString("cover_url", "");;
		subjectType = json.optString("subjectType","");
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

	public int getType() {
		return type;
	}

	public String getSubject_id() {
		return subject_id;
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

	public void setSubject_id(String subject_id) {
		this.subject_id = subject_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

    /**
     * TextUtils.equals accepts null, so an unfilled object returns false rather than throwing.
     */
    public boolean isZuiReZhuanTi() {
        return TextUtils.equals(subjectType, SUBJECT_TYPE_ZUIREZHUANTI);
    }

}
