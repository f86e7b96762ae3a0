package com.pelvetor.bookshop.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A channel or book type of the old bookstore's sliding menu and boutique sections. checked marks
 * the menu entry that is selected; it is not part of the server data.
 */
public class BSBookCategory implements Serializable {

	private String category_id;
	private String name;
	private String type;
	private String icon_url;
	private boolean checked;

	/** Missing keys become empty strings. */
	public void fillObject(JSONObject json) {
		category_id = json.optString("category_id", "");
		name = json.optString("name", "");
		type = json.optString("type", "");
		icon_url = json.optString("icon_url", "");
	}

	public String getCategory_id() {
		return category_id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
