/*
 * Records shelf edits as log rows in DatabaseModel and later replays them to the cloud service.
 * The save methods write a LogEntity keyed by action type, local file id, a file-or-folder flag
 * and user id, with up to two string arguments. toPostOldLog reads each action type back and joins
 * the matching ids into comma-separated lists. It sends them through the to* request methods,
 * which share getNetworker().postUpdate and map the reply's retcode onto a CloudUserUpdataListener
 * callback in postUpdataListener. Replay callbacks delete a log row when the server reports
 * success, and rename and create-folder logs also on a rejected name; collect logs are deleted as
 * soon as their request is issued.
 */
package com.pelvetor.cloud.bean;

import android.content.Context;

import com.pelvetor.bookstore.network.bean.BSCollectionDocument;
import com.pelvetor.cloud.CloudControler;
import com.pelvetor.cloud.CloudNetWorker;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.database.entity.LogEntity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CloudLogControler extends CloudControler {

	public CloudLogControler(Context context) {
		super(context);
	}

	/**
	 * Replays each pending log type for userID, one helper per type, in the order delete, collect,
	 * create folder, rename, sort, move, star. userName and passWord go with every request except
	 * the collect one, which goes through BSNetWoker instead.
	 */
	public void toPostOldLog(String userName, String passWord, long userID) {
		postOldDeleteLog(userName, passWord, userID);
		postOldCollectLog(userID);
		postOldCreateFolder(userName, passWord, userID);
		postOldReanmeLog(userName, passWord, userID);
		postOldSortLogs(userName, passWord, userID);
		postOldMoveLogs(userName, passWord, userID);
		postOldStarLogs(userName, passWord, userID);
	}

	/**
	 * Sends the given document ids to the bookstore collection request. On completion, while a
	 * user is logged in, each returned document's invoice id replaces its document id in the
	 * database for that user and in the in-memory shelf list. Ids handed to onCollectError are
	 * written back as COLLECT logs, so a later toPostOldLog sends them again; onError is ignored.
	 */
	public void toCollectBook(String... documentIds) {
		BSNetWoker bsNetWoker = new BSNetWoker(DocinApplication.getInstance());
		BSNetWokerListener.GetCollectionListener listener = new BSNetWokerListener.GetCollectionListener() {
			@Override
			public void onError(String err) {
			}

			@Override
			public void onFinish(ArrayList<BSCollectionDocument> infos,
					String result) {
				CloudUserControler cloudUserControler = new CloudUserControler(
						DocinApplication.getInstance());
				if (cloudUserControler.isLogin()) {
					for (BSCollectionDocument bsCollectionDocument : infos) {
						DatabaseModel
								.getInstance()
								.updateBookInvoiceIdByUserIdOnCollected(
										bsCollectionDocument.document_id,
										bsCollectionDocument.invoiceid,
										cloudUserControler.ID);
						// Scans the whole shelf list for each returned document, so every shelf
						// entry with that web id is converted to the invoice id and book type "2",
						// not just the first one.
						for (BookMetaInfo bookShelfData : DocinApplication
								.getInstance().mAllBookData) {
							if (StringUtils.equals(
									bookShelfData.getBookWebId(),
									bsCollectionDocument.document_id)) {
								bookShelfData.setBookWebId(bsCollectionDocument.invoiceid);
								bookShelfData.setBookType("2");
							}
						}
					}
				}

			}

			@Override
			public void onCollectError(String... document_ids) {
				if (document_ids != null) {
					CloudUserControler cloudUserControler = new CloudUserControler(
							DocinApplication.getInstance());
					if (cloudUserControler.isLogin()) {
						for (String document_id : document_ids) {
							// saveDeleteContrlLog skips ids that already have a COLLECT log for
							// this user, so repeated failures leave one row per id.
							CloudLogControler.this.saveDeleteContrlLog(
									CloudNetWorker.CloudControlType.COLLECT,
									Long.valueOf(cloudUserControler.ID), document_id, true,
									"");
						}
					}
				}
			}
		};
		bsNetWoker.getCollection(listener, documentIds);
	}

	/**
	 * The folder's web id goes to the server as the first request value and the new name as the
	 * second.
	 */
	public void toRename(String userName, String passWord, long invoiceID,
			String newFolderName,
			final CloudNetWorkListener.CloudUserUpdataListener listener) {
		getNetworker().postUpdate(CloudNetWorker.CloudControlType.RENAME, userName, passWord,
				String.valueOf(invoiceID), newFolderName,
				new CloudNetWorker.NetworkListener() {
					@Override
					public void onFinish(JSONObject result) {
						int retCode = result.optInt("retcode", -1);
						postUpdataListener(retCode, listener, result);
					}
				});
	}

	/**
	 * The argument order sent to postUpdate is the reverse of this signature: the comma-separated
	 * file web ids go first and the target folder's web id second.
	 */
	public void toMove(String userName, String passWord, long folderID,
			String fileWebIDs,
			final CloudNetWorkListener.CloudUserUpdataListener listener) {
		getNetworker().postUpdate(CloudNetWorker.CloudControlType.MOVE, userName, passWord,
				fileWebIDs, String.valueOf(folderID), new CloudNetWorker.NetworkListener() {
					@Override
					public void onFinish(JSONObject result) {
						int retCode = result.optInt("retcode", -1);
						postUpdataListener(retCode, listener, result);
					}
				});
	}

	/**
	 * invoiceIDs and orderIDs are parallel comma-separated lists paired by position, as
	 * postOldSortLogs builds them.
	 */
	public void toSortFolder(String userName, String passWord,
			String invoiceIDs, String orderIDs, final CloudNetWorkListener.CloudUserUpdataListener listener) {
		getNetworker().postUpdate(CloudNetWorker.CloudControlType.SORT, userName, passWord,
				invoiceIDs, orderIDs, new CloudNetWorker.NetworkListener() {

					@Override
					public void onFinish(JSONObject result) {
						int retCode = result.optInt("retcode", -1);
						postUpdataListener(retCode, listener, result);
					}
				});
	}

	/**
	 * Same request shape as toSortFolder but sent as DOC_SORT; postOldSortLogs fills invoiceIDs
	 * with book invoice ids rather than folder web ids.
	 */
	public void toSortFile(String userName, String passWord, String invoiceIDs,
			String orderIDs, final CloudNetWorkListener.CloudUserUpdataListener listener) {
		getNetworker().postUpdate(CloudNetWorker.CloudControlType.DOC_SORT, userName,
				passWord, invoiceIDs, orderIDs, new CloudNetWorker.NetworkListener() {

					@Override
					public void onFinish(JSONObject result) {
						int retCode = result.optInt("retcode", -1);
						postUpdataListener(retCode, listener, result);
					}
				});
	}

	/**
	 * typeOfTrash is "file" when invoiceIDs name documents and empty for folders, as
	 * postOldDeleteLog calls it.
	 */
	public void toDelete(String userName, String passWord, String invoiceIDs,
			String typeOfTrash, final CloudNetWorkListener.CloudUserUpdataListener listener) {
		getNetworker().postUpdate(CloudNetWorker.CloudControlType.DELETE, userName, passWord,
				invoiceIDs, typeOfTrash, new CloudNetWorker.NetworkListener() {
					@Override
					public void onFinish(JSONObject result) {
						int retCode = result.optInt("retcode", -1);
						postUpdataListener(retCode, listener, result);
					}
				});
	}

	/**
	 * On success the reply carries invoiceid and orderid, which postOldCreateFolder stores against
	 * the local folder.
	 */
	public void toCreateFolder(String userName, String passWord,
			String folderName, String orderID,
			final CloudNetWorkListener.CloudUserUpdataListener listener) {
		getNetworker().postUpdate(CloudNetWorker.CloudControlType.CREATE_FOLDER, userName,
				passWord, folderName, orderID, new CloudNetWorker.NetworkListener() {
					@Override
					public void onFinish(JSONObject result) {
						int retCode = result.optInt("retcode", -1);
						postUpdataListener(retCode, listener, result);
					}
				});
	}

	/**
	 * stars holds one value per id in invoiceIDs, in the same order.
	 */
	public void toStar(String userName, String passWord, String invoiceIDs,
			String stars, final CloudNetWorkListener.CloudUserUpdataListener listener) {
		getNetworker().postUpdate(CloudNetWorker.CloudControlType.STAR, userName, passWord,
				invoiceIDs, stars, new CloudNetWorker.NetworkListener() {
					@Override
					public void onFinish(JSONObject result) {
						int retCode = result.optInt("retcode", -1);
						postUpdataListener(retCode, listener, result);
					}
				});
	}

	/**
	 * Maps the server retcode onto exactly one callback: 0 success, 1 user name error, 2 not on
	 * white list, 3 failure, 4 size too big, 5 folder name error with the reply's invoiceid (empty
	 * if absent). A reply without retcode reads as -1 and, like any other unlisted code, reaches
	 * onError.
	 */
	private void postUpdataListener(int retCode,CloudNetWorkListener.CloudUserUpdataListener listener, JSONObject result) {
		switch (retCode) {
		case 0:
			listener.onSuccess(result);
			break;
		case 1:
			listener.onUserNameError();
			break;
		case 2:
			listener.onNotWhiteList();
			break;
		case 3:
			listener.onFail();
			break;
		case 4:
			listener.onSizeTooBig();
			break;
		case 5:
			listener.onFolderNameError(result.optString("invoiceid", ""));
			break;
		default:
			listener.onError();
			break;
		}
	}

	/**
	 * ----------------------操作日志相关
	 */

	public ArrayList<LogEntity> getContrlLogsByType(CloudNetWorker.CloudControlType type,
			long UserID) {
		// Reads the stored logs of this action for the user; every replay helper uses this as its
		// work list.
		return DatabaseModel.getInstance().getLogInfoList(type.action, UserID);
	}

	public long getContrlLogIdByTypeAndFloderId(CloudNetWorker.CloudControlType type,
			long floderId) {
		return DatabaseModel.getInstance().getContrlLogIdByTypeAndFloderId(
				type.action, floderId);
	}

	public LogEntity getContrlLogInfoByType(CloudNetWorker.CloudControlType type,
			String fileId, String isFile, long UserID) {
		return DatabaseModel.getInstance().getLogInfo(type.action,
				String.valueOf(fileId), isFile, UserID);
	}

	/**
	 * Inserts a new row with no duplicate check. Missing varargs become empty strings and values
	 * past the second are ignored. Example: saveContrlLog(RENAME, 7, "42", false, "Old", "New")
	 * stores file id "42", isFile "false", arg1 "Old", arg2 "New", the current millisecond time
	 * and user "7".
	 */
	public void saveContrlLog(CloudNetWorker.CloudControlType type, long userID,
			String fileId, boolean isFile, String... args) {
		LogEntity logEntity = new LogEntity();
		logEntity.init(String.valueOf(fileId), type.action, isFile + "",
				args.length > 0 ? args[0] : "", args.length > 1 ? args[1] : "",
				String.valueOf(System.currentTimeMillis()), String.valueOf(userID));
		DatabaseModel.getInstance().insertLog(logEntity);
	}

	// 已有相同日志时合并修改,否则新增日志
	public void saveNormalContrlLog(CloudNetWorker.CloudControlType type, long userID,
			long fileId, boolean isFile, String... args) {
		// When a log already exists, args must hold at least two values: args[0] is compared with
		// the stored arg2 and args[1] is the newest value. Example: stored arg1 "A", arg2 "B"; a
		// call with ("B", "C") updates the row to ("A", "C"), while ("B", "A") deletes it. If
		// args[0] differs from the stored arg2 nothing changes.
		LogEntity logEntity = new LogEntity();
		if (getContrlLogInfoByType(type, "" + fileId, "" + isFile, userID) == null) {
			saveContrlLog(type, userID, "" + fileId, isFile, args);
		} else {
			logEntity = getContrlLogInfoByType(type, "" + fileId, "" + isFile,
					userID);
			String localArg1 = logEntity.getLogArg1();
			String localArg2 = logEntity.getLogArg2();
			if (args[0].equals(localArg2)) {
				if (args[1].equals(localArg1)) { // 如果又改回原来的名字,那么就删除此改名记录
					deleteContrlLogById(logEntity.getLogId());
				} else { // 保留原始名,只用新名字替代旧名字
					updateContrlLogById(logEntity.getLogId(), localArg1,
							args[1]);
				}
			}
		}
	}

	// 只有不存在相同日志时才保存
	public void saveDeleteContrlLog(CloudNetWorker.CloudControlType type, long userID,
			String fileId, boolean isFile, String... args) {

		// Matching uses the same type, fileId, isFile and userID fields that saveContrlLog writes,
		// so repeated calls for one item keep a single row.
		if ("null"
				.equals(getContrlLogInfoByType(type, fileId, "" + isFile, userID))
				|| getContrlLogInfoByType(type, fileId, "" + isFile, userID) == null)
			saveContrlLog(type, userID, fileId, isFile, args);
	}

	/**
	 * Overwrites both arguments of one log and resets its timestamp to the current time.
	 */
	public void updateContrlLogById(long id, String arg1, String arg2) {
		DatabaseModel.getInstance().updateLogParameter(id, arg1, arg2,
				String.valueOf(System.currentTimeMillis()));
	}

	public ArrayList<LogEntity> isHaveNoUID() {

		return DatabaseModel.getInstance().isHaveNoUID();

	}

	public void updateLogUID(ArrayList<LogEntity> noUidLogList) {
		DatabaseModel.getInstance().updateLogUID(noUidLogList);
	}

	public void deleteContrlLogById(long id) {
		DatabaseModel.getInstance().deleteLogNote(id);
	}

	/**
	 * Unlike the other helpers, these logs are deleted right after toCollectBook is called,
	 * without waiting for a reply; ids it reports through onCollectError are logged again there.
	 * fileIDs holds log ids, not file ids.
	 */
	private void postOldCollectLog(final long userID) {
		final ArrayList<LogEntity> collectLogs = getContrlLogsByType(
				CloudNetWorker.CloudControlType.COLLECT, userID);
		String collectFileStr = "";
		final ArrayList<Long> fileIDs = new ArrayList<Long>();
		for (LogEntity logEntity : collectLogs) {
			collectFileStr = collectFileStr + logEntity.getLogFileId() + ",";
			fileIDs.add(Long.valueOf(logEntity.getLogId()));
		}
		if (collectFileStr.endsWith(",")) {
			collectFileStr = collectFileStr.substring(0,
					collectFileStr.length() - 1);
		}
		// With no collect logs the string stays empty and no request is sent.
		if (collectFileStr.length() > 0) {
			toCollectBook(collectFileStr.split(","));
		}
		for (Long fid : fileIDs) {
			deleteContrlLogById(fid);
		}
	}

	/**
	 * Sends at most two requests: one for all document logs (isFile "true", trash type "file") and
	 * one for all folder logs (trash type empty). Each batch keeps its own log id list, so a
	 * success removes only that batch's rows. Example: logs for files 11 and 12 and folder 30 send
	 * "11,12" with "file" and "30" with "".
	 */
	private void postOldDeleteLog(String userName, String passWord, long userID) {
		ArrayList<LogEntity> deleteLogs = getContrlLogsByType(
				CloudNetWorker.CloudControlType.DELETE, userID);
		String deleteFileStr = "";
		final ArrayList<Long> fileIDs = new ArrayList<Long>();
		String deleteFolderStr = "";
		final ArrayList<Long> folderIDs = new ArrayList<Long>();
		for (LogEntity logEntity : deleteLogs) {
			// 文件与文件夹分别进行删除
			if ("true".equals(logEntity.getLogIsfile())) {
				deleteFileStr = deleteFileStr + logEntity.getLogFileId() + ",";
				fileIDs.add(Long.valueOf(logEntity.getLogId()));
			} else {
				deleteFolderStr = deleteFolderStr + logEntity.getLogFileId()
						+ ",";
				folderIDs.add(Long.valueOf(logEntity.getLogId()));
			}
		}
		// Drops the trailing comma left by the join loop; the folder string below is trimmed the
		// same way.
		if (deleteFileStr.endsWith(",")) {
			deleteFileStr = deleteFileStr.substring(0,
					deleteFileStr.length() - 1);
		}
		if (deleteFolderStr.endsWith(",")) {
			deleteFolderStr = deleteFolderStr.substring(0,
					deleteFolderStr.length() - 1);
		}
		if (deleteFileStr.length() > 0) {
			toDelete(userName, passWord, deleteFileStr, "file",
					new CloudNetWorkListener.OnlySuccessCloudUserUpdataListener() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							for (Long fid : fileIDs) {
								deleteContrlLogById(fid);
							}
						}
					});
		}
		if (deleteFolderStr.length() > 0) {
			toDelete(userName, passWord, deleteFolderStr, "",
					new CloudNetWorkListener.OnlySuccessCloudUserUpdataListener() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							for (Long fid : folderIDs) {
								deleteContrlLogById(fid);
							}
						}
					});
		}
	}

	/**
	 * One request per log, sending the stored name (arg1) and order (arg2). Logs whose name equals
	 * the fixed literal tested below are deleted without any request.
	 */
	private void postOldCreateFolder(String userName, String passWord,
			long userID) {
		ArrayList<LogEntity> createFolderLogs = getContrlLogsByType(
				CloudNetWorker.CloudControlType.CREATE_FOLDER, userID);
		for (final LogEntity logEntity : createFolderLogs) {
			if ("系统推荐".equals(logEntity.getLogArg1())) {// 过滤掉不同步的日志
				deleteContrlLogById(logEntity.getLogId());
			} else {
				toCreateFolder(userName, passWord, logEntity.getLogArg1(),
						logEntity.getLogArg2(),
						new CloudNetWorkListener.OnlySuccessCloudUserUpdataListener() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								// The log's file id is the local folder id; the invoiceid and
								// orderid from the reply are saved against it.
								deleteContrlLogById(logEntity.getLogId());
								String invoiceId = jsonObject
										.optString("invoiceid");
								String orderid = jsonObject.optString("orderid");
								CloudBookControler bookControler = new CloudBookControler(
										CloudLogControler.this.getContext());
								bookControler.saveFolderWebIdAndOrderId(
										Long.valueOf(logEntity.getLogFileId()), invoiceId,
										orderid);
							}

							@Override
							public void onFolderNameError(
									String errorFolderInvoiceId) {
								// A rejected name still drops the log, so it is not sent again.
								super.onFolderNameError(errorFolderInvoiceId);
								deleteContrlLogById(logEntity.getLogId());
							}
						});
			}
		}
	}

	/**
	 * Only documents whose invoice id lookup gives a non-empty string are sent. Logs with a null
	 * or empty result are removed from starLogs before the success callback iterates it, so they
	 * stay stored. Example: ids "501" and "" send "501," with its star, and success deletes only
	 * the first log.
	 */
	private void postOldStarLogs(String userName, String passWord, long userID) {
		final ArrayList<LogEntity> starLogs = getContrlLogsByType(
				CloudNetWorker.CloudControlType.STAR, userID);
		ArrayList<LogEntity> toDelStarLogs = new ArrayList<LogEntity>();
		String fileInvoiceIDs = "";
		String fileStars = "";
		for (LogEntity logEntity : starLogs) {
			String invoiceID = DatabaseModel.getInstance().getBookInvoiceidByID(
					Long.valueOf(logEntity.getLogFileId()));
			if (invoiceID == null) {
				toDelStarLogs.add(logEntity);
			} else if (invoiceID.length() > 0) {
				fileInvoiceIDs = fileInvoiceIDs + invoiceID + ",";
				fileStars = fileStars + logEntity.getLogArg2() + ",";
			} else {
				toDelStarLogs.add(logEntity);
			}
		}
		starLogs.removeAll(toDelStarLogs);
		if (fileInvoiceIDs.length() > 0) {
			toStar(userName, passWord, fileInvoiceIDs, fileStars,
					new CloudNetWorkListener.OnlySuccessCloudUserUpdataListener() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							for (LogEntity logEntity : starLogs) {
								deleteContrlLogById(logEntity.getLogId());
							}
						}
					});
		}
	}

	public String getFolderWebIdByFolderId(long fId) {
		return DatabaseModel.getInstance().getFolderWebIdByFolderId(fId);
	}

	/**
	 * Each log becomes its own map entry keyed "<folder web id>_<log id>" with the document's
	 * invoice id as value, so each log is a separate move request. Example: folder web id "88",
	 * log id 5 and invoice "123" give key "88_5" and toMove(..., 88, "123", ...); success deletes
	 * log 5.
	 */
	private void postOldMoveLogs(String userName, String passWord, long userID) {
		ArrayList<LogEntity> moveLogs = getContrlLogsByType(
				CloudNetWorker.CloudControlType.MOVE, userID);
		HashMap<String, String> fileNFolder = new HashMap<String, String>();
		for (final LogEntity logEntity : moveLogs) {
			String key = DatabaseModel.getInstance().getFolderWebIdByFolderId(
					Long.valueOf(logEntity.getLogArg2())); // 文件夹ID
			String value = DatabaseModel.getInstance().getBookInvoiceidByID(
					Long.valueOf(logEntity.getLogFileId())); // 文件ID
			if (key == null) {
				fileNFolder.put(key + "_" + logEntity.getLogId(), value);
			} else {
				String newValue = value;
				if (fileNFolder.get(key) != null) {
					newValue = fileNFolder.get(key) + "," + value;
				}
				fileNFolder.put(key + "_" + logEntity.getLogId(), newValue);
			}
		}
		Iterator<String> iterator = fileNFolder.keySet().iterator();
		while (iterator.hasNext()) {
			final String keys = iterator.next();
			String key = keys.split("_")[0];
			// 没有文件夹ID的日志以"null"为键,跳过
			if (key != null && !key.equals("") && !key.equals("null")) {
				// Long.valueOf needs the folder web id to be numeric.
				toMove(userName, passWord, Long.valueOf(key),
						fileNFolder.get(keys),
						new CloudNetWorkListener.OnlySuccessCloudUserUpdataListener() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								// The log id is read back from the part of the key after "_".
								deleteContrlLogById(Integer.parseInt(keys
										.split("_")[1]));
							}
						});
			}
		}
	}

	/**
	 * Two independent batches: folder order logs (SORT) resolve each local id through
	 * getFolderWebIdById, and document order logs (DOC_SORT) through getBookInvoiceidByID. arg2
	 * holds the new order, and each batch deletes its own logs only after its request succeeds.
	 */
	private void postOldSortLogs(String userName, String passWord, long userID) {
		final ArrayList<LogEntity> folderSortLogs = getContrlLogsByType(
				CloudNetWorker.CloudControlType.SORT, userID);
		String folderInvoiceIDs = "";
		String folderOrderIDs = "";
		for (LogEntity logEntity : folderSortLogs) {
			folderInvoiceIDs = folderInvoiceIDs
					+ DatabaseModel.getInstance().getFolderWebIdById(
							Long.valueOf(logEntity.getLogFileId())) + ",";
			folderOrderIDs = folderOrderIDs + logEntity.getLogArg2() + ",";
		}
		// Non-empty whenever at least one log exists, since each log adds at least a comma even
		// when the lookup returns null.
		if (folderInvoiceIDs.length() > 0) {
			toSortFolder(userName, passWord, folderInvoiceIDs, folderOrderIDs,
					new CloudNetWorkListener.OnlySuccessCloudUserUpdataListener() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							for (LogEntity logEntity : folderSortLogs) {
								deleteContrlLogById(logEntity.getLogId());
							}
						}
					});
		}
		final ArrayList<LogEntity> docSortLogs = getContrlLogsByType(
				CloudNetWorker.CloudControlType.DOC_SORT, userID);
		String fileInvoiceIDs = "";
		String fileOrderIDs = "";
		for (LogEntity logEntity : docSortLogs) {
			fileInvoiceIDs = fileInvoiceIDs
					+ DatabaseModel.getInstance().getBookInvoiceidByID(
							Long.valueOf(logEntity.getLogFileId())) + ",";
			fileOrderIDs = fileOrderIDs + logEntity.getLogArg2() + ",";
		}
		if (fileInvoiceIDs.length() > 0) {
			toSortFile(userName, passWord, fileInvoiceIDs, fileOrderIDs,
					new CloudNetWorkListener.OnlySuccessCloudUserUpdataListener() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							for (LogEntity logEntity : docSortLogs) {
								deleteContrlLogById(logEntity.getLogId());
							}
						}
					});
		}
	}

	/**
	 * One request per log, with arg2 as the new name. A log whose folder has no web id yet is kept
	 * for a later replay. A rejected name drops the log just like a success does.
	 */
	private void postOldReanmeLog(String userName, String passWord, long userID) {
		ArrayList<LogEntity> renameLogs = getContrlLogsByType(
				CloudNetWorker.CloudControlType.RENAME, userID);
		for (final LogEntity logEntity : renameLogs) {
			String invoiceID = DatabaseModel.getInstance().getFolderWebIdById(
					Long.valueOf(logEntity.getLogFileId()));
			if (StringUtils.isEmpty(invoiceID)) {
				continue;
			}
			// Long.valueOf needs the web id to be numeric; a NumberFormatException here ends the
			// loop and leaves the remaining logs unsent.
			toRename(userName, passWord, Long.valueOf(invoiceID),
					logEntity.getLogArg2(),
					new CloudNetWorkListener.OnlySuccessCloudUserUpdataListener() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							deleteContrlLogById(logEntity.getLogId());
						}

						@Override
						public void onFolderNameError(
								String errorFolderInvoiceId) {
							deleteContrlLogById(logEntity.getLogId());
						}
					});
		}
	}

}
