/*
 * Builds the read-info sync request for one document's bookmarks, with read-info type "2", and
 * posts it to a fixed URL. It also reads a sync time and a bookmark array back out of getBody().
 * Callers set the document id, the sync time and an optional bookmark array before the base class
 * asks for getPostBody.
 */
package com.pelvetor.bookreader.book;

import com.pelvetor.network.BaseNetRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMarkSyncRequest extends BaseNetRequest {
	private String syncTime;
	private String documentId;
	private JSONArray bookMarkArray;

	public BookMarkSyncRequest() {}
	
	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}
	
	public void setSyncTime(String syncTime) {
		this.syncTime = syncTime;
	}
	
	public String getSyncTime() {
		String time = null;
		try {
			time = getBody().getString("bookMarkSynchTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	public void setBookMarkArray(JSONArray array) {
		this.bookMarkArray = array;
	}
	
	public JSONArray getBookMarkArray() {
		
		JSONArray array = null;
		try {
			// getJSONArray throws when the key is missing or is not an array. The exception is
			// logged and the method returns null.
			array = getBody().getJSONArray("bookMarkArray");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
	
	@Override
	protected void onError(String error) {
		
	}

	@Override
	protected void onFinish() {
		
	}

	@Override
	protected String getPostUrl() {
		return "http://t.reader.example/ios_bookshelf.do";
	}

	@Override
	protected String getHeaderType() {
		return "updateReadInfo";
	}

	@Override
	protected JSONObject getPostBody() {
		JSONObject body = new JSONObject();
		try {
			body.put("bookMarkSynchTime", syncTime);
			body.put("documentID", documentId);
			body.put("readInfoType", "2");
			// A null or empty array leaves the key out, so only the time, the id and the type are
			// sent.
			if (bookMarkArray != null && bookMarkArray.length() > 0) {
				body.put("bookMarkArray", bookMarkArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}
}
