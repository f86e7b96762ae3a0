package com.pelvetor.data.request;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONObject;

/** The home page's sections with their messages (sections, msg_list). The reply body is read by the caller through getBody(). */
public class SectionsWithMessagesRequest extends BaseNetRequest {

	@Override
	protected String getHeaderType() {
		return "home_section";
	}

	@Override
	protected String getPostUrl() {
		return DocinConfig.originalBookUrl;
	}

	@Override
	protected JSONObject getPostBody() {
		return new JSONObject();
	}

	@Override
	protected void onFinish() {
	}

	@Override
	protected void onError(String result) {
	}
}
