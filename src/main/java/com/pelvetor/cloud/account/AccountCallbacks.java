package com.pelvetor.cloud.account;

import org.json.JSONObject;

/** What the account calls report back. */
public final class AccountCallbacks {

	private AccountCallbacks() {
	}

	/** A registration reply: retcode 0 success, 1 rejected, 2 conflict, anything else an error. */
	public interface RegisterCallback {
		void onSuccess(JSONObject response);

		void onRejected();

		void onConflict();

		void onError();
	}
}
