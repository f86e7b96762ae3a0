/*
 * Posts a reward for a book. The caller sets the book id, type and amount, and the body is sent to
 * the configured URL under the "reward" header type. The status accessor reads the server's reply.
 */
package com.pelvetor.bookshop.data;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardRequest extends BaseNetRequest {

	/**
	 * Left null when never set; it is then passed to the JSON body as it stands.
	 */
	private String bookId = null;
	private int type;
	private long money;


	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Takes a boxed Long and unboxes it into the long field, so passing null throws
	 * NullPointerException.
	 */
	public void setMoney(Long money){
		this.money = money;
	}

	@Override
	protected String getHeaderType() {
		return "reward";
	}

	@Override
	protected JSONObject getPostBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("book_id", bookId);
			json.put("type", type);
			json.put("money", money);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected String getPostUrl() {
		return DocinConfig.originalBookUrl;
	}

	// falls back to 4 when the response has no status
	public int getStatus(){
		int status = 4;
		try {
			// If status is absent or cannot be read as an int, the exception is ignored and the
			// default stands.
			status = getBody().getInt("status");
		} catch (JSONException e) {
		}
		return status;
	}

	@Override
	protected void onFinish() {
		
	}

	@Override
	protected void onError(String error) {
		
	}
}
