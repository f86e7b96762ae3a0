/*
 * Builds the "syncbooks" request for the BaseNetRequest flow: type "1" sends a timestamp, and any
 * other type sends the books array. Its own onFinish and onError do nothing, so callers get
 * results through a Listener and getResponseBody.
 */
package com.pelvetor.network;

import com.pelvetor.comtools.DocinConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncBooksRequest extends BaseNetRequest {

	public void setType(String type) {
		this.type = type;
	}

	public void setBooks(JSONArray books) {
		this.books = books;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Unless changed, a request asks with type "1" and an empty timestamp, and books stays null.
	 */
	private String type = "1";
	private JSONArray books = null;
	private String timestamp = "";

	/**
	 * Returns null until a cached or successful response has set the body.
	 */
	public JSONObject getResponseBody() {
		return getBody();
	}

	@Override
	protected void onFinish() {
		
	}
	@Override
	protected void onError(String result) {
	
	}
	
	@Override
	protected String getHeaderType() {
		return "syncbooks";
	}

	@Override
	protected JSONObject getPostBody() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", type);
			if ("1".equals(type)) {
				obj.put("timestamp", timestamp);
			} else {
				obj.put("books", books);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	protected String getPostUrl() {
		return DocinConfig.originalBookUrl;
	}

}
