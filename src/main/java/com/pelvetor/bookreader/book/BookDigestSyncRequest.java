/*
 * Builds the read-info sync request for one document's digests, with read-info type "3", and posts
 * it to the configured bookshelf URL. It also reads a sync time and a digest array back out of
 * getBody(). Callers set the document id, the sync time and an optional digest array before the
 * base class asks for getPostBody.
 */
package com.pelvetor.bookreader.book;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDigestSyncRequest extends BaseNetRequest {
	private String syncTime;
	private String documentId;
	private JSONArray digestArray;
	
	public BookDigestSyncRequest() {}
	
	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}
	
	public void setSyncTime(String syncTime) {
		this.syncTime = syncTime;
	}
	
	public String getSyncTime() {
		String time = null;
		try {
			// getString throws when the key is missing or null. The exception is logged and the
			// method returns null.
			time = getBody().getString("bookDigestSynchTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	public void setDigestArray(JSONArray array) {
		this.digestArray = array;
	}
	
	public JSONArray getDigestArray() {
		// optJSONArray returns null when the key is absent or is not an array, and prints no stack
		// trace.
		return getBody().optJSONArray("bookDigestArray");
	}
	
	@Override
	protected void onError(String error) {
		
	}

	@Override
	protected void onFinish() {
		
	}

	@Override
	protected String getPostUrl() {
		return DocinConfig.bookshelfUrl;
	}

	@Override
	protected String getHeaderType() {
		return "updateReadInfo";
	}

	@Override
	protected JSONObject getPostBody() {
		JSONObject body = new JSONObject();
		try {
			body.put("bookDigestSynchTime", syncTime);
			body.put("documentID", documentId);
			body.put("readInfoType", "3");
			// A null or empty array leaves the key out, so the request carries only the time, the
			// id and the type.
			if (digestArray != null && digestArray.length() > 0) {
				body.put("bookDigestArray", digestArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}
}
