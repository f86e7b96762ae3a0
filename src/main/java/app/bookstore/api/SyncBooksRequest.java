/*
 * Sync request for the "syncbooks" api at AppConfig.originalBookUrl, whose body carries syncType
 * plus either timestamp or books. Set these before performRequest, since buildBody reads them when
 * the request is built. Its success and message hooks do nothing, so results come only through the
 * listener and getSyncBody.
 */
package app.bookstore.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppConfig;

public class SyncBooksRequest extends ApiRequest {

	public String syncType = "1";

	/**
	 * Null by default; org.json's put removes a key given null, so the body then holds only type.
	 */
	public JSONArray books = null;

	public String timestamp = "";

	// Type "1" sends the timestamp, any other type sends the book list
	@Override
	public JSONObject buildBody() {
		JSONObject wrapper = new JSONObject();
		try {
			wrapper.put("type", syncType);
			if ("1".equals(syncType)) {
				wrapper.put("timestamp", timestamp);
			} else {
				wrapper.put("books", books);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return wrapper;
	}

	@Override
	public void onSuccess() {

	}

	public JSONObject getSyncBody() {
		return getBody();
	}

	@Override
	public void onRequestMessage(String message) {

	}

	public void setBooks(JSONArray books) {
		this.books = books;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	@Override
	public String getUrl() {
		return AppConfig.originalBookUrl;
	}

	@Override
	public String getApiName() {
		return "syncbooks";
	}

}
