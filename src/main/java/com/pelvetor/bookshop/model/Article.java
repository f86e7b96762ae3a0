/*
 * Keeps an article's listing data in public fields, which fillObject fills from JSON.
 */
package com.pelvetor.bookshop.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Article implements Serializable {
	private static final long serialVersionUID = 20657127982312L;

	public String article_id;

	public String title;

	public String intro;

	public String category;

	public String pubTime;

	public String article_url;
	
	public String cover_url;

	/**
	 * A null object leaves every field unchanged. Otherwise category is read from "first_category"
	 * and pubTime from "pubtime", and missing keys give empty strings.
	 */
	public void fillObject(JSONObject json) {
		if (json == null)
			return;
		article_id = json.optString("article_id", "");
		title = json.optString("title", "");
		intro = json.optString("intro", "");
		category = json.optString("first_category","");
		pubTime = json.optString("pubtime");
		article_url = json.optString("article_url","");
		cover_url = json.optString("cover_url");
	}
}
