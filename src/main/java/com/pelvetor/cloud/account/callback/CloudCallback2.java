package com.pelvetor.cloud.account.callback;

import org.json.JSONObject;

/**
 * A download-address request's outcome, one method per server retcode: 0 success, 1 request
 * refused, 2 failure, 3 server error, 4 file gone, 5 download limit, 15 VIP limit; no reply at
 * all is a network error.
 */
public abstract class CloudCallback2 {

	public abstract void onSuccess(JSONObject result);

	public void onRequestError() {
	}

	public void onFailure() {
	}

	public void onServerError() {
	}

	public void onFileNotExists() {
	}

	public void onDownloadLimit() {
	}

	public void onVipLimit() {
	}

	public void onNetworkError() {
	}
}
