/*
 * Static helpers that send book deletes, moves and star changes to the cloud. Each one acts only
 * when CloudUserControler.isLogin() is true. Each builds its own CloudLogControler and
 * CloudUserControler from the Context and passes the stored UserName, PassWord and ID to the
 * request. Delete and move call toPostOldLog before their request. Only delete saves failed ids
 * back as control logs.
 */
package com.pelvetor.cloud;

import android.content.Context;

import com.pelvetor.cloud.bean.CloudLogControler;
import com.pelvetor.cloud.bean.CloudNetWorkListener;
import com.pelvetor.cloud.bean.CloudUserControler;

import org.json.JSONObject;

public class CloudBookOperation {

	/**
	 * 把删除的书籍信息同步到云端
	 * 
	 * @param mContext
	 * @param webIDs
	 */
	public static void toCloudDeleteBook(final Context mContext,
			final String webIDs) {
		final CloudLogControler logControler = new CloudLogControler(mContext);
		final CloudUserControler userControler = new CloudUserControler(mContext);
		if (userControler.isLogin()) {
			// ID is parsed with Long.valueOf here and again in every failure callback, so it must
			// hold a numeric string.
			logControler.toPostOldLog(userControler.UserName,
					userControler.PassWord, Long.valueOf(userControler.ID));
			// webIDs is a comma-separated list sent in one request. The "1" argument differs from
			// folder deletion in CloudFolderOperation, which passes null in this position.
			logControler.toDelete(userControler.UserName, userControler.PassWord,
					webIDs, "1",
					new CloudNetWorkListener.CloudUserUpdataListener() {
						// Unlike the four failure callbacks below, a user-name error saves no
						// delete log and opens no login screen.
						@Override
						public void onUserNameError() {
						}

						@Override
						public void onSuccess(JSONObject jsonObject) {
						}

						/**
						 * 删除失败时要重新把删除事件保存到login表中，以便下次上传服务器
						 */
						@Override
						public void onError() {
							// Each id gets its own DELETE log with the flag true. For example,
							// webIDs "12,34" splits into "12" and "34" and yields two logs.
							String[] webId = webIDs.split(",");
							if (webId != null) {
								for (String string : webId) {
									logControler.saveDeleteContrlLog(
											CloudNetWorker.CloudControlType.DELETE, Long.valueOf(userControler.ID),
											string, true, "");
								}
							}

						}
						/**
						 * 删除失败时要重新把删除事件保存到login表中，以便下次上传服务器
						 */
						@Override
						public void onSizeTooBig() {
							// Same per-id re-save as onError.
							String[] webId = webIDs.split(",");
							if (webId != null) {
								for (String string : webId) {
									logControler.saveDeleteContrlLog(
											CloudNetWorker.CloudControlType.DELETE, Long.valueOf(userControler.ID),
											string, true, "");
								}
							}
						}
						/**
						 * 删除失败时要重新把删除事件保存到login表中，以便下次上传服务器
						 */
						@Override
						public void onNotWhiteList() {
							// Same per-id re-save as onError.
							String[] webId = webIDs.split(",");
							if (webId != null) {
								for (String string : webId) {
									logControler.saveDeleteContrlLog(
											CloudNetWorker.CloudControlType.DELETE, Long.valueOf(userControler.ID),
											string, true, "");
								}
							}
						}

						@Override
						public void onFail() {
							// Same per-id re-save as onError.
							String[] webId = webIDs.split(",");
							if (webId != null) {
								for (String string : webId) {
									logControler.saveDeleteContrlLog(
											CloudNetWorker.CloudControlType.DELETE, Long.valueOf(userControler.ID),
											string, true, "");
								}
							}
						}

						// A folder-name error is ignored for book deletion.
						@Override
						public void onFolderNameError(String errorFolderInvoiceId) {
						}
					});
		}
	}

	/**
	 * @param mContext
	 */
	public static void toCloudUpdateFolderIdBook(Context mContext,
			String bookWebIds, String moveToFolderWebId, long newFolderId) {
		final CloudLogControler cloudLogControler = new CloudLogControler(
				mContext);
		CloudUserControler cloudUserControler = new CloudUserControler(mContext);
		// Nothing is posted or moved while the user is not logged in.
		if (!cloudUserControler.isLogin()) {
			return;
		}
		cloudLogControler.toPostOldLog(cloudUserControler.UserName,
				cloudUserControler.PassWord,
				Long.valueOf(cloudUserControler.ID));
		// The try also catches a NumberFormatException from Long.valueOf(moveToFolderWebId). A
		// non-numeric folder web id therefore skips the move and only prints a stack trace.
		try {
			cloudLogControler.toMove(cloudUserControler.UserName,
					cloudUserControler.PassWord,
					Long.valueOf(moveToFolderWebId), bookWebIds,
					new CloudNetWorkListener.CloudUserUpdataListener() {
						// Every callback is empty, so the outcome of a move is neither logged
						// locally nor reported.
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

						@Override
						public void onFolderNameError(String errorFolderInvoiceId) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void toCloudBookStar(final Context mContext,
			String invoiceIds, String starStates) {
		final CloudLogControler cloudLogControler = new CloudLogControler(
				mContext);
		final CloudUserControler cloudUserControler = new CloudUserControler(
				mContext);
		if (cloudUserControler.isLogin()) {
			// Unlike delete and move, no toPostOldLog call comes before this request. invoiceIds
			// and starStates are passed through as given.
			cloudLogControler.toStar(cloudUserControler.UserName,
					cloudUserControler.PassWord, invoiceIds, starStates,
					new CloudNetWorkListener.CloudUserUpdataListener() {
						// All callbacks are empty, so a failed star change leaves no saved log
						// behind.
						@Override
						public void onUserNameError() {
						}

						@Override
						public void onError() {
						}

						@Override
						public void onFail() {
						}

						@Override
						public void onFolderNameError(String errorFolderInvoiceId) {
						}

						@Override
						public void onSuccess(JSONObject jsonObject) {
						}

						@Override
						public void onNotWhiteList() {
						}

						@Override
						public void onSizeTooBig() {
						}
					});
		}
	}

}
