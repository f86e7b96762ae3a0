package com.pelvetor.data.request;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recommended book sources (recommend_source), source type 3. The reply body is read by the
 * caller through getBody().
 */
public class RecommendSourceRequest extends BaseNetRequest {

	@Override
	protected String getHeaderType() {
		return "boutiquesource";
	}

	@Override
	protected String getPostUrl() {
		return DocinConfig.booksourceUrl;
	}

	@Override
	protected JSONObject getPostBody() {
		JSONObject body = new JSONObject();
		try {
			body.put("type", "3");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	@Override
	protected void onFinish() {
	}

	@Override
	protected void onError(String result) {
	}
}
