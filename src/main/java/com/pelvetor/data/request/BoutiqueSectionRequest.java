package com.pelvetor.data.request;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Boutique recommendations of one kind (boutique_sections, msg_list); the kind is sent as the
 * body's type. The reply body is read by the caller through getBody().
 */
public class BoutiqueSectionRequest extends BaseNetRequest {

	private String type;

	public void setType(String type) {
		this.type = type;
	}

	@Override
	protected String getHeaderType() {
		return "boutique_recommend";
	}

	@Override
	protected String getPostUrl() {
		return DocinConfig.boutiqueBookUrl;
	}

	@Override
	protected JSONObject getPostBody() {
		JSONObject body = new JSONObject();
		try {
			body.put("type", type);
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
