/*
 * Holds a category's id, title, count and two lists read from JSON. fillObject rebuilds everything
 * and passes each nested entry to CategoryItem.fillObject. The getters return the field lists
 * themselves, so changes made through them alter this object.
 */
package com.pelvetor.bookshop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryInfo extends BaseModel {

	private static final long serialVersionUID = -8767744050694192644L;
	private String category_id;
	private int number;
	private String title;
	private ArrayList<String> illustrations;
	private ArrayList<CategoryItem> category_list;

	/**
	 * Returns null rather than a JSON form of this object.
	 */
	@Override
	public JSONObject getJsonString() {
		return null;
	}

	@Override
	public void fillObject(JSONObject json) {
		category_id = json.optString("category_id", "");
		title = json.optString("title", "");
		number = json.optInt("number", 0);
		// Both lists are recreated on each call. They are never null after fillObject, and each is
		// empty when its key is missing or is not an array.
		illustrations = new ArrayList<String>();
		JSONArray illustrationsJSONArray = json.optJSONArray("illustrations");
		if (null != illustrationsJSONArray) {
			for (int i = 0; i < illustrationsJSONArray.length(); i++) {
				// optString turns a null element into "" and any other value into its string form.
				// The list therefore keeps one entry for each array element.
				illustrations.add(illustrationsJSONArray.optString(i, ""));
			}
		}
		category_list = new ArrayList<CategoryItem>();
		JSONArray category_listJSONArray = json.optJSONArray("category_list");
		if (null != category_listJSONArray) {
			for (int i = 0; i < category_listJSONArray.length(); i++) {
				CategoryItem item = new CategoryItem();
				// optJSONObject gives null for an element that is not an object, and that null is
				// passed on unchanged.
				item.fillObject(category_listJSONArray.optJSONObject(i));
				category_list.add(item);
			}
		} 
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<String> getIllustrations() {
		return illustrations;
	}

	public void setIllustrations(ArrayList<String> illustrations) {
		this.illustrations = illustrations;
	}

	public ArrayList<CategoryItem> getCategory_list() {
		return category_list;
	}

	public void setCategory_list(ArrayList<CategoryItem> category_list) {
		this.category_list = category_list;
	}
}
