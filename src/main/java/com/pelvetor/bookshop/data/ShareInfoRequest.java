/*
 * Fetches share details for a book. The caller sets the book id, the source and, for source 4, a
 * state and play count. The request is posted under the "shareinfo" header type. The summary and
 * url accessors read the reply.
 */
package com.pelvetor.bookshop.data;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfoRequest extends BaseNetRequest {

	private String bookId = null;
	private int from;
	private int state;
	private long playCount;

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	
	public void setFrom(int from) {
		this.from = from;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public void setPlayCount(long playCount) {
		this.playCount = playCount;
	}

	@Override
	protected String getHeaderType() {
		return "shareinfo";
	}

	@Override
	protected JSONObject getPostBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("book_id", bookId);
			json.put("from", from);
			// state and play_count are only sent when from is 4; for any other source their
			// setters have no effect on the body.
			if (from == 4) {
				json.put("state", state);
				json.put("play_count", playCount);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected String getPostUrl() {
		return DocinConfig.originalBookUrl;
	}

	@Override
	protected void onFinish() {
	}

	@Override
	protected void onError(String error) {
	}
	
	public String getSummary() {
		String summary = null;
		try {
			// When summary is missing, the JSONException is printed and null is returned.
			summary = getBody().getString("summary");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return summary;
	}
	
	public String getUrl() {
		String url = null;
		try {
			// Same pattern as getSummary: a missing url gives null after the stack trace is
			// printed.
			url = getBody().getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}

}
