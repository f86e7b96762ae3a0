/*
 * A venue channel with an id, name, count, color style and list of BooksCategory entries.
 * fillObject reads them from JSON and rebuilds categoryList on every call.
 */
package com.pelvetor.bookshop.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会场频道集合类
 *
 */
public class BooksChanelCategory {

	private String chanelId;
	private String name;
	private int sum;
	private String colorStyle;
	private ArrayList<BooksCategory> categoryList;
	
	public String getChanelId() {
		return chanelId;
	}
	public void setChanelId(String chanelId) {
		this.chanelId = chanelId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSum() {
		return sum;
	}
	public void setSum(int sum) {
		this.sum = sum;
	}
	public String getColorStyle() {
		return colorStyle;
	}
	public void setColorStyle(String colorStyle) {
		this.colorStyle = colorStyle;
	}
	
	public ArrayList<BooksCategory> getCategoryList() {
		return categoryList;
	}
	public void setCategoryList(ArrayList<BooksCategory> categoryList) {
		this.categoryList = categoryList;
	}
	public void fillObject(JSONObject jsonObj){

		// The id comes from the JSON key "channel_id" and colorStyle from "color_style", so the
		// keys differ from the field names.
		chanelId=jsonObj.optString("channel_id", "");
		name=jsonObj.optString("name", "");
		// sum defaults to 0 and is read independently; nothing here checks it against the size of
		// categoryList.
		sum=jsonObj.optInt("sum", 0);
		colorStyle = jsonObj.optString("color_style", "");
		// The list is created before the null check, so a missing "category_list" yields an empty
		// list, not null.
		categoryList = new ArrayList<BooksCategory>();
		JSONArray categoryJA = jsonObj.optJSONArray("category_list");
		if (categoryJA!=null) {
			for (int i = 0; i < categoryJA.length(); i++) {
				BooksCategory category = new BooksCategory();
				try {
					category.fillObject(categoryJA.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The add is outside the try, so an unreadable element still appears as an
				// unfilled BooksCategory at its index.
				categoryList.add(category);
			}
		}
	}
	
}
