/*
 * Category record filled from JSON. It also carries a checked flag that is kept apart from the
 * JSON fields and holds whatever setChecked last set.
 */
package app.model3;

import org.json.JSONObject;

public class CategoryInfo extends JsonModel {
	private static final long serialVersionUID = 2778316109256146277L;
	private String type;
	private String category_id;
	private String name;
	private String icon_url;
	public String subjectType;
	/**
	 * These id strings are instance fields, one copy per object, not static constants.
	 */
	public final String freeBook = "-3"; //限制免费
	public final String editorRecommend = "-2";
	public final String boyLoveChannel = "-19";//男频道
	public final String girlLoveChannel = "-20";//女频道
	public final String finishedBookChannel = "-21";//完本频道
	@Override
	public void fillObject(JSONObject json) {
		// Each missing key gives an empty string.
		type = json.optString("type", "");
		category_id = json.optString("category_id", "");
		name = json.optString("name", "");
		icon_url = json.optString("icon_url", "");
		subjectType = json.optString("subjectType", "");
	}

	public String getCategory_id() {
		return category_id;
	}

	public String getIcon_url() {
		return icon_url;
	}

	@Override
	public JSONObject getJsonString() {
		// Returns null. Nothing is written back to JSON.
		return null;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Starts false and is never touched by fillObject, so a refill keeps the selection.
	 */
	private boolean isChecked = false;
	
	public boolean isChecked()
	{
		return isChecked;
	}
	
	public void setChecked(boolean checked)
	{
		this.isChecked = checked;
	}
	
}
