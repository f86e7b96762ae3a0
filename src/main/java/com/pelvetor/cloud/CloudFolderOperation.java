/*
 * Static helpers that mirror folder rename, create, delete and sort to the cloud. Rename, create
 * and delete save a control log right away when CloudTools.isNeedToSaveLog is true. Otherwise they
 * call toPostOldLog, send the request, and save the same log from the failure callbacks instead. A
 * user-name error also saves the log and then opens LoginActivity. Create is the only helper that
 * logs while logged out, and the only one that writes server results back into local data.
 */
package com.pelvetor.cloud;

import android.content.Context;
import android.content.Intent;

import com.pelvetor.cloud.bean.CloudBookControler;
import com.pelvetor.cloud.bean.CloudLogControler;
import com.pelvetor.cloud.bean.CloudNetWorkListener;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.activity.LoginActivity;

import org.json.JSONObject;

public class CloudFolderOperation {
	/**
	 * 
	 * 加上判断本地是否登录 登录的话联网修改，
	 * 
	 * @param mContext
	 */
	public static void toCloudRename(final Context mContext, long folderId,
			final String oldName, final String newName) {
		final CloudLogControler logControler = new CloudLogControler(mContext);
		final CloudUserControler userControler = new CloudUserControler(mContext);
		if (userControler.isLogin()) {
			// When isNeedToSaveLog is true, the rename is only recorded locally and no request is
			// sent.
			if (CloudTools.isNeedToSaveLog(mContext)) {
				// A result of 0 means no pending CREATE_FOLDER log exists for this folder. The new
				// name is then folded into the pending create; without a pending create, the
				// rename is saved as a RENAME log.
				if (logControler
						.getContrlLogIdByTypeAndFloderId(
								CloudNetWorker.CloudControlType.CREATE_FOLDER, folderId) != 0) {
					// The lookup runs a second time to get the id of the pending log, which is
					// then updated with oldName and newName.
					logControler.updateContrlLogById(logControler
							.getContrlLogIdByTypeAndFloderId(
									CloudNetWorker.CloudControlType.CREATE_FOLDER, folderId),
							oldName, newName);
				} else {
					logControler.saveNormalContrlLog(
							CloudNetWorker.CloudControlType.RENAME,
							Long.valueOf(userControler.ID), folderId, false,
							oldName, newName);
				}

			} else {
				// toPostOldLog is called with the stored credentials before the rename request.
				logControler.toPostOldLog(userControler.UserName, userControler.PassWord, Long.valueOf(userControler.ID));
				// The server call uses the folder's web id, read from DatabaseModel and parsed
				// with Long.valueOf. The saved logs keep the local folderId instead.
				logControler.toRename(userControler.UserName, userControler.PassWord, Long.valueOf(DatabaseModel
						.getInstance().getFolderWebIdByFolderId(folderId)),
						newName, new CloudNetWorkListener.CloudUserUpdataListener() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
							}
							@Override
							public void onUserNameError() {
								// The log is saved before LoginActivity starts, so the rename is
								// recorded whether or not a login follows.
								logControler.saveNormalContrlLog(
										CloudNetWorker.CloudControlType.RENAME,
										Long.valueOf(userControler.ID), folderId, false,
										oldName, newName);
								Intent in = new Intent(mContext, LoginActivity.class);
								mContext.startActivity(in);
							}
							@Override
							public void onSizeTooBig() {
								// The remaining failure callbacks save the same RENAME log as
								// onUserNameError but do not open the login screen.
								logControler.saveNormalContrlLog(
										CloudNetWorker.CloudControlType.RENAME,
										Long.valueOf(userControler.ID), folderId, false,
										oldName, newName);
							}
							@Override
							public void onNotWhiteList() {
								logControler.saveNormalContrlLog(
										CloudNetWorker.CloudControlType.RENAME,
										Long.valueOf(userControler.ID), folderId, false,
										oldName, newName);
							}
							@Override
							public void onFail() {
								logControler.saveNormalContrlLog(
										CloudNetWorker.CloudControlType.RENAME,
										Long.valueOf(userControler.ID), folderId, false,
										oldName, newName);
							}
							@Override
							public void onError() {
								logControler.saveNormalContrlLog(
										CloudNetWorker.CloudControlType.RENAME,
										Long.valueOf(userControler.ID), folderId, false,
										oldName, newName);
							}
							// A folder-name error during rename is ignored.
							@Override
							public void onFolderNameError(String errorFolderInvoiceId) {
							}
						});

			}
		}
	}

	/**
	 * 
	 * @param mContext
	 * @param folderId
	 *            文件夹本地id
	 * @param folderName
	 * @param folderOrderId
	 */
	public static void toCloudCreatFolder(final Context mContext, long folderId,
			final String folderName, final String folderOrderId) {
		final CloudLogControler cloudLogControler = new CloudLogControler(mContext);
		final CloudUserControler cloudUserControler = new CloudUserControler(mContext);
		if (!cloudUserControler.isLogin()) {
			// While logged out, the log is saved with user id -1 instead of the folder's user id.
			cloudLogControler.saveNormalContrlLog(CloudNetWorker.CloudControlType.CREATE_FOLDER, -1,
					folderId, false, folderName, folderOrderId);
		} else {
			// The folder's owner id comes from the database and is stored in every CREATE_FOLDER
			// log saved below.
			final long folderUserId = DatabaseModel.getInstance()
					.getFolderUserId(folderId);
			if (CloudTools.isNeedToSaveLog(mContext)) {
				cloudLogControler.saveNormalContrlLog(
						CloudNetWorker.CloudControlType.CREATE_FOLDER, folderUserId, folderId,
						false, folderName, folderOrderId);
			} else {
				cloudLogControler.toPostOldLog(cloudUserControler.UserName,
						cloudUserControler.PassWord,
						Long.valueOf(cloudUserControler.ID));
				// Only the name and order id are sent. The server's reply carries the ids that
				// onSuccess writes back.
				cloudLogControler.toCreateFolder(cloudUserControler.UserName,
						cloudUserControler.PassWord, folderName,
						folderOrderId, new CloudNetWorkListener.CloudUserUpdataListener() {
							@Override
							public void onUserNameError() {
								cloudLogControler.saveNormalContrlLog(
										CloudNetWorker.CloudControlType.CREATE_FOLDER,
										folderUserId, folderId, false,
										folderName, folderOrderId);
								Intent in = new Intent(mContext, LoginActivity.class);
								mContext.startActivity(in);
							}
							@Override
							public void onSizeTooBig() {
								// Same CREATE_FOLDER log as the user-name case, without opening
								// the login screen.
								cloudLogControler.saveNormalContrlLog(
										CloudNetWorker.CloudControlType.CREATE_FOLDER,
										folderUserId, folderId, false,
										folderName, folderOrderId);
							}
							@Override
							public void onNotWhiteList() {
								cloudLogControler.saveNormalContrlLog(
										CloudNetWorker.CloudControlType.CREATE_FOLDER,
										folderUserId, folderId, false,
										folderName, folderOrderId);
							}
							@Override
							public void onFail() {
								cloudLogControler.saveNormalContrlLog(
										CloudNetWorker.CloudControlType.CREATE_FOLDER,
										folderUserId, folderId, false,
										folderName, folderOrderId);
							}
							@Override
							public void onError() {
								cloudLogControler.saveNormalContrlLog(
										CloudNetWorker.CloudControlType.CREATE_FOLDER,
										folderUserId, folderId, false,
										folderName, folderOrderId);
							}
							@Override
							public void onSuccess(JSONObject jsonObject) {
								// invoiceid becomes the folder's web id and orderid its order.
								// saveFolderWebIdAndOrderId stores both against the local
								// folderId.
								String invoiceId = jsonObject
										.optString("invoiceid");
								String orderid = jsonObject
										.optString("orderid");
								CloudBookControler bookControler = new CloudBookControler(mContext);
								bookControler.saveFolderWebIdAndOrderId(folderId, invoiceId, orderid);
								
								// The order is set on the last entry of mAllFolderData, so the new
								// folder is expected to be at the end of that list. orderid must
								// also parse as a float.
								DocinApplication.getInstance().mAllFolderData.get(DocinApplication.getInstance().mAllFolderData.size()-1).setOrder(Float.valueOf(orderid));
							}

							@Override
							public void onFolderNameError(
									String errorFolderInvoiceId) {
								// The server's errorFolderInvoiceId is stored as this folder's web
								// id, and no log is saved.
								DatabaseModel
										.getInstance()
										.updateFolderWebID(
												folderId,
												Long.valueOf(errorFolderInvoiceId));
							}
						});
			}
		}
	}

	/**
	 * 
	 * @param mContext
	 * @param folderId
	 * @param folderUserId
	 */
	public static void toCloudDeleteFolder(final Context mContext, long folderId,
			final long folderUserId, final String webIds) {
		final CloudLogControler cloudLogControler = new CloudLogControler(mContext);
		final CloudUserControler cloudUserControler = new CloudUserControler(mContext);
		
		if (cloudUserControler.isLogin()) {
			// The whole webIds string is saved as a single DELETE log with the flag false. Book
			// deletion instead splits the ids and passes true.
			if (CloudTools.isNeedToSaveLog(mContext)) {
				cloudLogControler.saveDeleteContrlLog(CloudNetWorker.CloudControlType.DELETE,
						folderUserId, webIds, false, "");
			} else {
				cloudLogControler.toPostOldLog(cloudUserControler.UserName,
						cloudUserControler.PassWord,
						Long.valueOf(cloudUserControler.ID));
				// null is passed where book deletion passes "1".
				cloudLogControler.toDelete(cloudUserControler.UserName,
						cloudUserControler.PassWord, webIds, null,
						new CloudNetWorkListener.CloudUserUpdataListener() {
							@Override
							public void onUserNameError() {
								// The log is saved before LoginActivity opens, as in rename.
								cloudLogControler.saveDeleteContrlLog(
										CloudNetWorker.CloudControlType.DELETE,
										folderUserId, webIds, false, "");
								Intent in = new Intent(mContext, LoginActivity.class);
								mContext.startActivity(in);
							}

							@Override
							public void onSuccess(JSONObject jsonObject) {
							}

							/**
							 * 删除失败时要重新把删除事件保存到login表中，以便下次上传服务器
							 */
							@Override
							public void onSizeTooBig() {
								// Every failure path saves the same single DELETE log for the full
								// webIds string.
								cloudLogControler.saveDeleteContrlLog(
										CloudNetWorker.CloudControlType.DELETE,
										folderUserId, webIds, false, "");
							}

							/**
							 * 删除失败时要重新把删除事件保存到login表中，以便下次上传服务器
							 */
							@Override
							public void onNotWhiteList() {
								cloudLogControler.saveDeleteContrlLog(
										CloudNetWorker.CloudControlType.DELETE,
										folderUserId, webIds, false, "");
							}

							@Override
							public void onFail() {
								cloudLogControler.saveDeleteContrlLog(
										CloudNetWorker.CloudControlType.DELETE,
										folderUserId, webIds, false, "");
							}

							@Override
							public void onError() {
								cloudLogControler.saveDeleteContrlLog(
										CloudNetWorker.CloudControlType.DELETE,
										folderUserId, webIds, false, "");
							}

							// Folder-name errors are ignored for folder deletion.
							@Override
							public void onFolderNameError(String errorFolderInvoiceId) {
							}
						});
			}
		}
	}

	/**
	 * 上传排序
	 * 
	 * @param mContext
	 * @param invoiceIDs
	 * @param orderIDs
	 */
	public static void toCloudSort(Context mContext, String invoiceIDs,
			String orderIDs) {
		final CloudLogControler logControler = new CloudLogControler(mContext);
		CloudUserControler userControler = new CloudUserControler(mContext);
		// When not logged in, the sort is not posted.
		if (!userControler.isLogin()) {
			return;
		}
		// Unlike the helpers above, sort has no isNeedToSaveLog branch and saves no control log
		// here.
		logControler.toPostOldLog(userControler.UserName, userControler.PassWord, Long.valueOf(userControler.ID));
		// invoiceIDs and orderIDs are passed through unchanged. The listener only handles success,
		// and that callback is empty.
		logControler.toSortFolder(userControler.UserName, userControler.PassWord, invoiceIDs, orderIDs, new CloudNetWorkListener.OnlySuccessCloudUserUpdataListener() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
			}
		});
	}

}
