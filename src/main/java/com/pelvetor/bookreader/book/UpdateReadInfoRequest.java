/*
 * Builds an "updateReadInfo" request for BaseNetRequest to post. The setters store the document
 * id, sync time and optional read location, and getPostBody puts them into a JSON body with
 * readInfoType "1". The getters for sync time, read location and device model read from getBody()
 * instead of the fields the setters filled.
 */
package com.pelvetor.bookreader.book;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelvetor.network.BaseNetRequest;

public class UpdateReadInfoRequest extends BaseNetRequest {

	private String documentId;
	private String readLocationSyncTime;
	private JSONObject readLocation;

	@Override
	protected String getPostUrl() {
        return "http://t.reader.example/ios_bookshelf.do";
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public void setReadLocationSyncTime(String readLocationSyncTime) {
		this.readLocationSyncTime = readLocationSyncTime;
	}

	/**
	 * Returns device_info.model when getBody() has device_info, otherwise null; a JSON error also
	 * gives null.
	 */
	public String getDeviceModel() {
		try {
			if (getBody().has("device_info")) {
				return getBody().getJSONObject("device_info").getString("model");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the key spelled "readLocationSynchTime", the same spelling getPostBody writes. A
	 * missing key prints the error and gives null.
	 */
	public String getReadLocationSyncTime() {
		String time = null;
		try {
			time = getBody().getString("readLocationSynchTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return time;
	}

	public void setReadLocation(JSONObject readLocation) {
		this.readLocation = readLocation;
	}

	public JSONObject getReadLocation() {
		JSONObject locationRead = null;
		try {
			if (getBody().has("readLocation")) {
				locationRead = getBody().getJSONObject("readLocation");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return locationRead;
	}

	@Override
	protected String getHeaderType() {
		return "updateReadInfo";
	}

	/**
	 * onFinish and onError do nothing here.
	 */
	@Override
	protected void onFinish() {
	}

	@Override
	protected void onError(String respondStr) {
	}

	@Override
	protected JSONObject getPostBody() {
		JSONObject body = new JSONObject();
		try {
			body.put("readLocationSynchTime", readLocationSyncTime);
			body.put("documentID", documentId);
			body.put("readInfoType", "1");
			if (readLocation != null) {
				body.put("readLocation", readLocation);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}
}
