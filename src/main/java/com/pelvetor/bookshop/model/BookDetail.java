/*
 * Builds a book's detail view from JSON. fillObject sets three strings, then rebuilds the tag,
 * related-book and catalog lists, each one only when its key is present. Each related book is
 * parsed by BookInfo.fillObject.
 */
package com.pelvetor.bookshop.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetail implements Serializable {
	private static final long serialVersionUID = -5132179074374719686L;

	String book_id;
	String summary;
	ArrayList<String> catalogs;
	String disclaimer;
	ArrayList<BookInfo> relative;
	ArrayList<String> tagList;
	
	public ArrayList<String> getTagList() { return tagList; }

	public void setTagList(ArrayList<String> tagList) { this.tagList = tagList; }
	
	public String getBook_id() {
		return this.book_id;	
	}
	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}
	
	public String getSummary() { return this.summary; }
	public void setSummary(String summary) { this.summary = summary; }
	
	public ArrayList<String> getCatalogs() { return this.catalogs; }
	public void setCatalogs(ArrayList<String> catalogs) { this.catalogs = catalogs; }
	
	public String getDisclaimer() { return this.disclaimer; }
	public void setDisclaimer(String disclaimer) { this.disclaimer = disclaimer; }
	
	public ArrayList<BookInfo> getRelative() { return this.relative; }
	public void setRelative(ArrayList<BookInfo> relative) { this.relative = relative; }
	
	/**
	 * The three strings are always overwritten and default to empty. A list whose key is absent
	 * keeps its previous value, which is null on a new object. A key whose value is not an array
	 * gives an empty list.
	 */
	public void fillObject(JSONObject json) {
		book_id = json.optString("book_id", "");
		summary = json.optString("summary", "");
		disclaimer = json.optString("disclaimer", "");
		
		
		if(json.has("book_tags")) {
			JSONArray tagArray = json.optJSONArray("book_tags");
			tagList = new ArrayList<String>();
			
			// tag is declared outside the loop, and the catalog loop below does the same with
			// item. When getString fails, the previous value, or "" for the first element, is
			// added again. For example, if the second element fails, the list holds the first tag
			// twice.
			String tag = "";
			for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
				try {
					tag = tagArray.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tagList.add(tag);
			}
		} 
		if(json.has("relative")) {
			JSONArray relativeArray = json.optJSONArray("relative");
			relative = new ArrayList<BookInfo>();
			for(int i=0; relativeArray != null && i<relativeArray.length(); i++) {
				BookInfo item = new BookInfo();
				try {
					// When element i is not an object, the exception is logged and the unfilled
					// BookInfo is still added, so the list length matches the array length.
					item.fillObject(relativeArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				relative.add(item);
			}
		}
		
		if(json.has("catalogs")) {
			JSONArray catalogArray = json.optJSONArray("catalogs");
			catalogs = new ArrayList<String>();
			
			String item = "";
			for(int i=0; catalogArray != null && i<catalogArray.length(); i++) {
				try {
					item = catalogArray.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catalogs.add(item);
			}
		}
		
	}
}
