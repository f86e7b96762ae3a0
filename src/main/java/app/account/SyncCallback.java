/*
 * Callback types for shelf sync replies: handleRetcode in ShelfSyncManager calls ResultCallback
 * methods by retcode, and SyncCallbackAdapter stubs every outcome but onSuccess so callers
 * override only what they need.
 */
package app.account;

import org.json.JSONObject;

public interface SyncCallback {
	void onError();

	void onLoginRequired();


	interface ResultCallback extends SyncCallback{

		void onNotFound();

		void onServerBusy();

		void onQuotaExceeded();

		void onInvoiceReady(String invocieId);
	}
	
	interface TimeoutCallback extends SyncCallback{
		void onTimeout();
	}

	abstract class ActionCallback implements SyncCallback {

		public abstract void onNetworkFailure();

		public abstract void onFileMissing();

		public abstract void onComplete();

		public abstract void onProgress(int percent);

        public  abstract void onMoveDone();
        public  abstract void onCollectDone();

	}

	/**
	 * Subclasses must still supply onSuccess; every other outcome is ignored by default.
	 */
	abstract class SyncCallbackAdapter implements ResultCallback{
		@Override
		public void onLoginRequired() {

		}
		@Override
		public void onNotFound() {

		}
		@Override
		public void onServerBusy() {

		}
		@Override
		public void onQuotaExceeded() {

		}
		@Override
		public void onInvoiceReady(String invocieId) {

		}
		@Override
		public void onError() {

		}
	}
	/**
	 * Declared last but part of every SyncCallback, so each adapter subclass must implement it.
	 */
	void onSuccess(JSONObject oResult) ;


}
