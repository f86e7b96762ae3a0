package com.pelvetor.cloud.account.callback;

import org.json.JSONObject;

/**
 * A cloud shelf call's outcome: the reply on success; else no result, a server error, or no reply
 * at all (network error); progress while it runs.
 */
public abstract class CloudCallback {

	public abstract void onSuccess(JSONObject data);

	public void onNoResult() {
	}

	public void onProgress(int progress) {
	}

	public void onServerError() {
	}

	public void onNetworkError() {
	}
}
