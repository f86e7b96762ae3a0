package com.pelvetor.cloud.account.callback;

import org.json.JSONObject;

/**
 * A shelf change's outcome (update_v1.do), one method per retcode: 0 success, 1 session expired,
 * 2 user error, 3 exception, 4 cloud error, 5 still converting; any other an error.
 */
public abstract class CloudCallback3 {

	public abstract void onSuccess(JSONObject json);

	public void onSessionExpired() {
	}

	public void onUserError() {
	}

	public void onException() {
	}

	public void onCloudError() {
	}

	public void onConverting(String invoiceId) {
	}

	public void onError() {
	}
}
