/*
 * Reads a boutique section from JSON: a category header plus a list of BoutiqueItem entries, each
 * parsed by its own fillObject.
 */
package com.pelvetor.bookshop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoutiqueList extends BaseModel{

	private static final long serialVersionUID = -229127234493836319L;
	private BookCategory category;
	private ArrayList<BoutiqueItem> boutique_data;
	public BookCategory getCategory() {
		return category;
	}
	public void setCategory(BookCategory category) {
		this.category = category;
	}
	public ArrayList<BoutiqueItem> getBoutique_data() {
		return boutique_data;
	}
	public void setBoutique_data(ArrayList<BoutiqueItem> boutique_data) {
		this.boutique_data = boutique_data;
	}
	@Override
	public JSONObject getJsonString() {
		return null;
	}
	/**
	 * Both fields are replaced on every call, so the list is never null afterwards and is empty
	 * when "boutique_data" is missing. An element that is not an object is logged and still added
	 * as an unfilled item, so list positions match the array.
	 */
	@Override
	public void fillObject(JSONObject json) {
		category=new BookCategory();
		category.fillObject(json.optJSONObject("category"));
		boutique_data=new ArrayList<BoutiqueItem>();
		JSONArray itemArray=json.optJSONArray("boutique_data");
		for(int i=0;itemArray!=null&&i<itemArray.length();i++){
			BoutiqueItem item=new BoutiqueItem();
			try {
				item.fillObject(itemArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			boutique_data.add(item);
		}
	}

}
