/*
 * Callback contracts for cloud requests: three base outcomes, nested sub-types that add the extra
 * server outcomes of each request kind, and two adapters for CloudUserUpdataListener.
 * OnlySuccessCloudUserUpdataListener leaves only onSuccess to implement, and
 * DefaultCloudUserUpdataListener leaves only onFolderNameError.
 */
package com.pelvetor.cloud.bean;

import org.json.JSONObject;

public interface CloudNetWorkListener {

	public abstract void onUserNameError();

	public abstract void onSuccess(JSONObject jsonObject);
	
	public abstract void onError();

	public interface CloudGetBookListListener extends CloudNetWorkListener {
		public abstract void onNotWhiteList();
	}

	public abstract class CloudGetFileInfoListener implements CloudNetWorkListener {
		public abstract void onNotWhiteList();

		public abstract void onFileNotExits();
		
		public abstract void onFail();
		
		public abstract void onDownloadMax();
	}

	public interface CloudUserRegisterListener extends CloudNetWorkListener {
		public abstract void onEmailError();
	}

	/**
	 * Each method matches one retcode in CloudLogControler.postUpdataListener: 2, 3, 4 and 5 in
	 * declaration order.
	 */
	public interface CloudUserUpdataListener extends CloudNetWorkListener {
		public abstract void onNotWhiteList();
		public abstract void onFail();
		public abstract void onSizeTooBig();
		public abstract void onFolderNameError(String errorFolderInvoiceId);
	}
	
	public abstract class DefaultCloudUserUpdataListener implements CloudUserUpdataListener{

		@Override
		public void onSuccess(JSONObject jsonObject) {
		}

		@Override
		public void onUserNameError() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onNotWhiteList() {
		}

		@Override
		public void onFail() {
		}

		@Override
		public void onSizeTooBig() {
		}
		
	}
	
	/**
	 * Every failure callback is a no-op, so a subclass that calls super.onFolderNameError gets no
	 * extra behavior.
	 */
	public abstract class OnlySuccessCloudUserUpdataListener implements CloudUserUpdataListener{

		@Override
		public void onUserNameError() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onNotWhiteList() {
		}

		@Override
		public void onFail() {
		}

		@Override
		public void onSizeTooBig() {
		}

		@Override
		public void onFolderNameError(String errorFolderInvoiceId) {
		}
		
	}
}
