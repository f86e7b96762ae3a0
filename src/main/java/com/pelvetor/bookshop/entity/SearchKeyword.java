/*
 * Holds one search keyword as its shown text, the keyword it leads to, and a colour string, all
 * filled from JSON.
 */
package com.pelvetor.bookshop.entity;

import org.json.JSONObject;

public class SearchKeyword {

	// 颜色值
	private String color;
	
	// 跳转关键字
	private String keyword_ref;
	
	// 展示的关键字
	private String text;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getKeyword_ref() {
		return keyword_ref;
	}

	public void setKeyword_ref(String keyword_ref) {
		this.keyword_ref = keyword_ref;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * All three fields default to empty strings, so after this call none of them is null.
	 */
	public void fillObject(JSONObject jsonObj){
		this.text = jsonObj.optString("text", "");
		this.keyword_ref = jsonObj.optString("keyword_ref", "");
		this.color = jsonObj.optString("color", "");
	}
}
