/*
 * Models a category tree read from JSON. fillObject fills the string fields and builds one child
 * Category per element of "sub_category", recursing into each child in the same way. The ischecked
 * flag is selection state that fillObject never touches.
 */
package app.model3;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category implements Serializable {
	private String category_id, name, icon_url, subject;

	private boolean ischecked = false; // 当前是否被用户选中

	private ArrayList<Category> sub_category = new ArrayList<Category>();

	private static final long serialVersionUID = 1328614699918108100L;

	public Category() {

	}

	/**
	 * Missing string keys become empty strings. Children are appended to the existing list, so a
	 * second call on the same object adds them again instead of replacing them. A new object
	 * starts with an empty list, never null.
	 */
	public void fillObject(JSONObject object) {
		category_id = object.optString("category_id", "");
		name = object.optString("name", "");
		icon_url = object.optString("icon_url", "");
		subject = object.optString("subject", "");
		JSONArray jsonArray = object.optJSONArray("sub_category");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Category category = new Category();
				category.fillObject(jsonObject);
				sub_category.add(category);
			}
		}
	}

	public String getCategory_id() {
		return category_id;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Category> getSub_category() {
		return sub_category;
	}

	public String getSubject() {
		return subject;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Replaces the list as a whole, and getSub_category hands out this same list instance.
	 */
	public void setSub_category(ArrayList<Category> sub_category) {
		this.sub_category = sub_category;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

}
