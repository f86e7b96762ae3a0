/*
 * Holds the detail section of a book: an id, a summary and a disclaimer string, related books as
 * BookInfo, and catalog entries as plain strings. BookInfo.fillObject creates one for each book
 * and passes it the "book_detail" object, or an empty object when that key is missing.
 */
package com.pelvetor.bookshop.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetail {
    String book_id;
	String summary;
	String disclaimer;
	ArrayList<BookInfo> relative;
	ArrayList<String> catalogs;
	
	public String getBook_id() {
		return book_id;
	}

	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public ArrayList<String> getCatalogs() {
		return catalogs;
	}

	public void setCatalogs(ArrayList<String> catalogs) {
		this.catalogs = catalogs;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	public ArrayList<BookInfo> getRelative() {
		return relative;
	}

	public void setRelative(ArrayList<BookInfo> relative) {
		this.relative = relative;
	}

	public void fillObject(JSONObject json)
	{
		book_id=json.optString("book_id", "");
		summary = json.optString("summary", "");
		disclaimer = json.optString("disclaimer", "");
		
		JSONArray catalogsJA = json.optJSONArray("catalogs"); 
		JSONArray relativeJA = json.optJSONArray("relative");
		// Both lists are created before the null checks, so a missing "catalogs" or "relative"
		// array yields an empty list rather than null.
		catalogs = new ArrayList<String>();
		relative = new ArrayList<BookInfo>();
		if(relativeJA!=null){
			for (int i = 0; i < relativeJA.length(); i++) {
				BookInfo bookInfo = new BookInfo();
				try {
					bookInfo.fillObject(relativeJA.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The add is outside the try, so an unreadable element still appears as a blank
				// BookInfo at its index.
				relative.add(bookInfo);
			}
		}
		
		if(catalogsJA!=null){
			// catalog is declared outside the loop. If getString throws for an element, the
			// previous string is added again, or "" for the first element. For example, ["a",
			// <unreadable>] yields ["a","a"].
			String catalog="";
			for (int i = 0; i < catalogsJA.length(); i++) {
				try {
					catalog =catalogsJA.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catalogs.add(catalog);
			}
		}
	}

}
