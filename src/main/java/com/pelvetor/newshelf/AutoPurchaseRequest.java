/*
 * Builds the "autopurchase" POST request sent to the configured book URL. Callers set a purchase
 * type and, if needed, a book list before the base request sends it, then read the parsed response
 * body through getBookListJson and isSuccess.
 */
package com.pelvetor.newshelf;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoPurchaseRequest extends BaseNetRequest {
	private String purchaseType = "1";
	private JSONArray bookList = null;

	public void setPurchaseType(String type) {
		purchaseType = type;
	}

	public void setBookList(JSONArray list) {
		bookList = list;
	}

	@Override
	protected String getHeaderType() {
		return "autopurchase";
	}

	@Override
	protected String getPostUrl() {
		return DocinConfig.originalBookUrl;
	}

	@Override
	protected JSONObject getPostBody() {
		JSONObject body = new JSONObject();
		try {
			body.put("type", purchaseType);
			// Only type "2" carries the book list under "set_list"; any other type sends just the
			// type.
			if("2".equals(purchaseType)){
				body.put("set_list", bookList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	@Override
	protected void onFinish() {
	}

	@Override
	protected void onError(String response) {
	}

	public String getBookListJson() {
		return getBody().optJSONArray("set_list").toString();
	}
	
	public boolean isSuccess(){
		return getBody().optInt("status") == 1;
	}

}
