package com.pelvetor.data.request;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.BaseNetRequest;

import org.json.JSONObject;

/** The bookstore's category groups (category_list, category_boy, category_girl, ...). The reply body is read by the caller through getBody(). */
public class CategoryGroupRequest extends BaseNetRequest {

	@Override
	protected String getHeaderType() {
		return "category_group";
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
