/*
 * Calls the "readingsetting" endpoint, sending type 1 and the book id, and returns the whole
 * response body as JSON text. BookContentWriter and BookInfoWriter write that text to disk.
 */
package app.book;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookstore.api.ApiRequest;

import app.util.AppConfig;

import util.Logger2;

public class ReadingSettingRequest extends ApiRequest {
	
	/**
	 * Must be set via setBookId before start, because buildBody logs it and sends it as book_id.
	 */
	public String bookId = null;
	
	@Override
	public String getApiName() {
		return "readingsetting";
	}

	@Override
	public void onRequestMessage(String msg) {
		
	}

	@Override
	public void onSuccess() {
		
	}

	@Override
	public JSONObject buildBody() {
		Logger2.log(bookId);
		JSONObject body = new JSONObject();
		try {
			body.put("type", "1");
			body.put("book_id", bookId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	@Override
	public String getUrl() {
		return AppConfig.originalBookUrl;
	}
	
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	
	public String getResponseText() {
		return getBody().toString();
	}
}
