/*
 * Creates, deletes, renames and sorts shelf folders in the cloud, falling back to pending
 * operation logs in CloudSync when a call fails, and for creation also when no session exists.
 * Each method builds a CloudSync and CloudAccount from the context and checks refreshSession. When
 * CloudSettings.isSyncAllowed is true, create and delete write logs instead of calling the
 * network. Otherwise syncAll runs before the single network request. Failure callbacks re-record
 * the operation, and onError also broadcasts a change.
 */
package com.pelvetor.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.broadcast.BroadcastManager;
import com.pelvetor.cloud.CloudActions.CloudAction;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudBookManager;
import com.pelvetor.cloud.account.CloudSync;
import com.pelvetor.cloud.account.callback.CloudCallback3;
import com.pelvetor.cloud.account.callback.CloudSortCallback;
import com.pelvetor.comtools.Logger;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;

import org.json.JSONObject;

public class CloudFolderSync {
	
	/**
	 * 新建文件夹
	 * 
	 * @param context
	 *            上下文
	 * @param folderId
	 *            文件夹本地id
	 * @param folderName
	 *            文件夹名称
	 * @param orderId
	 *            排序id
	 */
	public static void createFolder(final Context context,final long folderId,final String folderName,final String orderId) {
		final CloudSync sync = new CloudSync(context);
		final CloudAccount account = new CloudAccount(context);

		// Without a session the creation is logged under user -1 with the {name, orderId} pair.
		if (!account.refreshSession()) {
			sync.mergeLog(CloudAction.CREATE_FOLDER, -1, folderId, false,
					"folder", new String[] { folderName, orderId });
		} else {
			// The log user is the owner stored on the local folder row, not the account.
			final long userId = ShelfDatabase.getInstance().getFolderUserId(folderId);
			if (CloudSettings.isSyncAllowed(context)) {
				sync.mergeLog(CloudAction.CREATE_FOLDER, userId, folderId, false,
						"folder", new String[] { folderName, orderId });
				
			} else {
				sync.syncAll(account.userId, 
						account.userName, 
						Long.valueOf(account.level));
				
				sync.createFolder(account.userId, 
						account.userName, 
						folderName, 
						orderId,
						new CloudCallback3() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						// On success the server's invoiceid and orderid are saved for the local
						// folder. orderid, parsed as a float, becomes the order of the last entry
						// in mAllFolderData, so the new folder must already be that last entry.
						String invoiceId = jsonObject.optString("invoiceid");
						String _orderId = jsonObject.optString("orderid");
						CloudBookManager manager = new CloudBookManager(context);
						manager.updateBookFile(folderId, invoiceId, _orderId);
						DocinApplication.getInstance().mAllFolderData
								.get(DocinApplication.getInstance().mAllFolderData.size() - 1)
								.setOrder(Float.valueOf(_orderId));
					}
					
					@Override
					public void onUserError() {
						sync.mergeLog(CloudAction.CREATE_FOLDER, userId, folderId, false,
								"folder", new String[] { folderName, orderId });
					}
					
					@Override
					public void onSessionExpired() {
						sync.mergeLog(CloudAction.CREATE_FOLDER, userId, folderId, false,
								"folder", new String[] { folderName, orderId });
					}
					
					@Override
					public void onConverting(String folderWebId) {
						// onConverting receives the new folder's web id and stores it on the local
						// folder row; no log is recorded.
						ShelfDatabase.getInstance().updateFolderWebId(folderId, Long.valueOf(folderWebId));
					}
					
					@Override
					public void onError() {
						sync.mergeLog(CloudAction.CREATE_FOLDER, userId, folderId, false,
								"folder", new String[] { folderName, orderId });
						BroadcastManager.getInstance().notifyChanged();
					}
					
					@Override
					public void onCloudError() {
						sync.mergeLog(CloudAction.CREATE_FOLDER, userId, folderId, false,
								"folder", new String[] { folderName, orderId });
					}
					
					@Override
					public void onException() {
						sync.mergeLog(CloudAction.CREATE_FOLDER, userId, folderId, false,
								"folder", new String[] { folderName, orderId });
					}
				});
				
			}
			
		}
	}

	/**
	 * Deletes a folder by its web id; without a session nothing happens. Logs use the given userId
	 * and webFolderId, and onSuccess and onConverting do nothing.
	 */
	public static void deleteFolder(final Context context, final long folderId,
			final long userId,final String webFolderId) {
		final CloudSync sync = new CloudSync(context);
		final CloudAccount account = new CloudAccount(context);

		if (!account.refreshSession()) {
			return;
		} else {
			if (CloudSettings.isSyncAllowed(context)) {
				sync.addLogIfAbsent(CloudAction.DELETE,
						userId, webFolderId, false, "folder", "");
			} else {
				sync.syncAll(account.userId, 
						account.userName, 
						Long.valueOf(account.level));
				
				sync.deleteItems(account.userId, 
						account.userName, 
						webFolderId, 
						null,
						new CloudCallback3() {
					
					@Override
					public void onUserError() {
						sync.addLogIfAbsent(CloudAction.DELETE,
								userId, webFolderId, false, "folder", "");
					}
					
					@Override
					public void onSessionExpired() {
						sync.addLogIfAbsent(CloudAction.DELETE,
								userId, webFolderId, false, "folder", "");
					}
					
					@Override
					public void onConverting(String successedIds) {
						
					}
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						
					}
					
					@Override
					public void onError() {
						sync.addLogIfAbsent(CloudAction.DELETE,
								userId, webFolderId, false, "folder", "");
						BroadcastManager.getInstance().notifyChanged();
					}
					
					@Override
					public void onCloudError() {
						sync.addLogIfAbsent(CloudAction.DELETE,
								userId, webFolderId, false, "folder", "");
					}
					
					@Override
					public void onException() {
						sync.addLogIfAbsent(CloudAction.DELETE,
								userId, webFolderId, false, "folder", "");
					}
				});
			}

		}
	}

	/**
	 * Renames a folder; without a session nothing happens. When sync is allowed, renameItem is not
	 * called. If CREATE_FOLDER logs exist for the folder, their count, the old name and the new
	 * name go to updateLogState; otherwise nothing is recorded. The online path sends the folder's
	 * web id and records RENAME under account.level on failure.
	 */
	public static void renameFolder(final Context context, final long folderId,
			final String oldFolderName, final String newFloderName) {
		final CloudSync sync = new CloudSync(context);
		final CloudAccount account = new CloudAccount(context);

		if (!account.refreshSession()) {
			return;
		} else {
			if (CloudSettings.isSyncAllowed(context)) {

				if (sync.countLogs(CloudAction.CREATE_FOLDER, folderId) != 0) {
					sync.updateLogState(sync.countLogs(CloudAction.CREATE_FOLDER,
							folderId), oldFolderName, newFloderName);
				}
			} else {
				sync.syncAll(account.userId, 
						account.userName, 
						Long.valueOf(account.level));
				
				sync.renameItem(account.userId, 
						account.userName, 
						Long.valueOf(ShelfDatabase.getInstance().getFolderWebId(folderId)), 
						newFloderName,
						new CloudCallback3() {
							
							@Override
							public void onSuccess(JSONObject jsonObject) {
								
							}
							
							@Override
							public void onError() {
								sync.mergeLog(CloudAction.RENAME, 
										Long.valueOf(account.level),
										folderId, false, "folder", new String[] {
												oldFolderName, newFloderName });
								BroadcastManager.getInstance().notifyChanged();
							}
							
							@Override
							public void onSessionExpired() {
								sync.mergeLog(CloudAction.RENAME, 
										Long.valueOf(account.level),
										folderId, false, "folder", new String[] {
												oldFolderName, newFloderName });
							}
							
							@Override
							public void onException() {
								sync.mergeLog(CloudAction.RENAME, 
										Long.valueOf(account.level),
										folderId, false, "folder", new String[] {
												oldFolderName, newFloderName });
							}
							
							@Override
							public void onConverting(String value) {
								
							}
							
							@Override
							public void onCloudError() {
								sync.mergeLog(CloudAction.RENAME, 
										Long.valueOf(account.level),
										folderId, false, "folder", new String[] {
												oldFolderName, newFloderName });
							}
							
							@Override
							public void onUserError() {
								sync.mergeLog(CloudAction.RENAME, 
										Long.valueOf(account.level),
										folderId, false, "folder", new String[] {
												oldFolderName, newFloderName });
							}
						});
			}
		}
	}
	
	/**
	 * 排序
	 * @param context
	 * @param _oldIds
	 */
	public static void sortFolders(final Context context,final String[] _oldOrders,final String _newOrders,final String[] _oldIds){
		// Builds a comma list of web ids in the same order as _oldIds. Example: local ids
		// {"3","7"} with web ids 101 and 205 give "101,205". _oldIds must be non-empty, since
		// trimming the trailing comma calls substring with length - 1.
		String oldIds = "";
		for (int i = 0; i < _oldIds.length; i++) {

			oldIds += ShelfDatabase.getInstance()
					.getFolderWebId(Long.valueOf(_oldIds[i])) + ",";
		}
		oldIds = oldIds.substring(0, oldIds.length() - 1);
		final String webFolderIds = oldIds;
		final CloudSync sync = new CloudSync(context);
		final CloudAccount account = new CloudAccount(context);
		// The refresh result is ignored; syncAll runs only when account.level is non-empty, but
		// sortItems is sent either way.
		account.refreshSession();
		if (!TextUtils.isEmpty(account.level)) {
			sync.syncAll(account.userId, account.userName, Long.valueOf(account.level));
		}
		
		sync.sortItems(account.userId, 
				account.userName, 
				webFolderIds, 
				_newOrders,
				new CloudSortCallback() {
					
					@Override
					public void onCloudError() {
						applySort(_oldOrders, _newOrders, _oldIds, sync, account);
					}
					
					@Override
					public void onSessionExpired() {
						applySort(_oldOrders, _newOrders, _oldIds, sync, account);
					}
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						Logger.log("sort", "jsonObject: " + jsonObject);
						
					}
					
					@Override
					public void onError() {
						applySort(_oldOrders, _newOrders, _oldIds, sync, account);
					}
					
					private void applySort(final String[] _oldOrders,
							final String _newOrders, final String[] _oldIds,
							final CloudSync sync, final CloudAccount account) {
						// SORT logs are written only when account.level is non-empty. Each one
						// pairs a local folder id with {old order, entry at the same index of
						// _newOrders}. Example: ids {"3","7"}, _oldOrders {"1","2"} and _newOrders
						// "2,1" give 3 → {"1","2"} and 7 → {"2","1"}.
						String userId = "-1";
						if (!TextUtils.isEmpty(account.level)) {
							userId = account.level;
						}
						if(!"-1".equals(userId)){
							String[] newIds = _newOrders.split(",");
							for(int i = 0; i < _oldIds.length; i++){
								
								sync.mergeLog(CloudAction.SORT,Long
										.valueOf(userId),
										Long.valueOf(_oldIds[i]), false, "folder",
										new String[] {
												_oldOrders[i],newIds[i]});
								
							}
						}
					}
				});
		
	}
}
