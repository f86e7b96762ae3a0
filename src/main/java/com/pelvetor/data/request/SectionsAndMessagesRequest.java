package com.pelvetor.data.request;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONObject;

/** Sections and messages (sections, msg_list). The reply body is read by the caller through getBody(). */
public class SectionsAndMessagesRequest extends BaseNetRequest {

	@Override
	protected String getHeaderType() {
		return "section_message";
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
