/*
 * Replays locally queued shelf changes, stored as log rows in ShelfDatabase, against the cloud
 * account. syncAll walks the action types in a fixed order, and each step reads the rows of one
 * CloudAction for the user and batches them into one request or a few. The upload* helpers send
 * their JSON arrays without touching the rows. The sync* helpers send through
 * getHelper().updateBox, and they delete a row only from a success (or converting) callback, so a
 * row that fails stays queued for the next run. The anonymous idListener is shared by both
 * uploadCollects overloads and clears collect rows once queryOrders finishes.
 */
package com.pelvetor.cloud.account;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.cloud.CloudBookSync;
import com.pelvetor.cloud.CloudTaskBase;
import com.pelvetor.cloud.account.callback.CloudCallback3;
import com.pelvetor.cloud.account.callback.CloudSortCallback;
import com.pelvetor.cloud.listener.IdsCallback;
import com.pelvetor.cloud.CloudActions.CloudAction;
import com.pelvetor.cloud.CloudActions.CloudResponseCallback;
import com.pelvetor.comtools.Logger;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.data.local.ReadRecordDao;
import com.pelvetor.book.sync.NoteRecord;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.NetCallback;
import com.pelvetor.network.model.CollectionDocument;
import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSync extends CloudTaskBase {

	/**
	 * Passed as the IdsCallback from both uploadCollects overloads. It deletes each log row whose
	 * id queryOrders reports on finish. A null or empty list deletes nothing.
	 */
	private IdsCallback idListener = new IdsCallback() {
		public void onIds(ArrayList<Long> ids) {
			if(ids != null && !ids.isEmpty()) {
				for(Long rowid : ids) {
					removeLog(rowid);
				}
			}
		};
		
	};
	
	public CloudSync(Context context) {
		super(context);
	}
	
	/**
	 * The upload* steps never remove rows. The later sync* step for the same action (DELETE, MOVE,
	 * STAR) reads the same rows again, and only that step deletes them on success. Keep each
	 * upload step ahead of its sync step, or the upload step will find nothing to send.
	 */
	public void syncAll(String user, String session, long userId) {
		
		uploadDeleteLogs(userId);
		
		syncDeletes(user, session, userId);
		
		syncFolders(user, session, userId);
		
		uploadCollects(userId);
		
		uploadAddLogs(userId);
		
		uploadOrderDateLogs(userId);
		
		syncRenames(user, session, userId);
		
		syncSorts(user, session, userId);
		
		uploadMoveLogs(userId);
		
		syncMoves(user, session, userId);
		
		uploadStarLogs(userId);
		
		syncStars(user, session, userId);
	}

	/**
	 * Keeps only rows whose location text is "true" and whose getAuthor value is "13" or "14".
	 * Each kept row becomes {book_type, book_id, order_date}, with book_id taken from
	 * getChapterTitle and order_date from the sync version. Example: three rows, one with location
	 * "false" and one with author "7", produce a one-element array.
	 */
	private void uploadAddLogs(long userId) {
		ArrayList<NoteRecord> addLogs = queryLogs(CloudAction.ADD, userId);
		Logger.log("addlog", "addLogs大小: " + addLogs.size());
		NoteRecord logEntity = null;
		JSONArray jArray = new JSONArray();
		for(int i = 0; i < addLogs.size(); i++) {
			logEntity = addLogs.get(i);
			if(!"true".equals(logEntity.getLocation())) continue;
			Logger.log("addlog", "logEntity: " + logEntity.getAuthor() + ", " + logEntity.getChapterTitle());
			String author = logEntity.getAuthor();
			if(!"13".equals(author) && !"14".equals(author)) continue;
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("book_type", logEntity.getAuthor());
				jObj.put("book_id", logEntity.getChapterTitle());
				jObj.put("order_date", logEntity.getSyncVersion());
				jArray.put(jObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// With an empty array no cloud call is made at all.
		if(jArray.length() > 0) { //只有在参数存在时才进行云端操作
			CloudBookSync.syncBookOperationsForActivity("", jArray);
		}
	}

	/**
	 * Unlike the other upload steps, rows here are not filtered by book type, only by location
	 * "true".
	 */
	private void uploadOrderDateLogs(long userId) {
		ArrayList<NoteRecord> orderdateLogs = queryLogs(CloudAction.ORDERDATE, userId);
		Logger.log("orderdatelog", "orderdateLogs大小: " + orderdateLogs.size());
		NoteRecord logEntity = null;
		JSONArray jArray = new JSONArray();
		for(int i = 0; i < orderdateLogs.size(); i++) {
			logEntity = orderdateLogs.get(i);
			if(!"true".equals(logEntity.getLocation())) continue;
			Logger.log("orderdatelog", "logEntity: " + logEntity.getAuthor() + ", document_id: " + logEntity.getChapterTitle() 
					+ ", order_date: " + logEntity.getSyncVersion());
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("document_id", logEntity.getChapterTitle());
				jObj.put("order_date", logEntity.getSyncVersion());
				jArray.put(jObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(jArray.length() > 0) { //只有在参数存在时才进行云端操作
			CloudBookSync.updateBookOrderDates(jArray);
		}
	}

	/**
	 * getChapterTitle is parsed as a local book id and turned into a document id, and getUpdatedAt
	 * is parsed as a local folder id and turned into the folder web id. A non-numeric value throws
	 * NumberFormatException, which the JSONException handler does not catch, so it propagates out
	 * of syncAll.
	 */
	private void uploadMoveLogs(long userId) {
		ArrayList<NoteRecord> moveLogs = queryLogs(CloudAction.MOVE, userId);
		NoteRecord logEntity = null;
		JSONArray jArray = new JSONArray();
		for(int i = 0; i < moveLogs.size(); i++) {
			logEntity = moveLogs.get(i);
			if(!"true".equals(logEntity.getLocation())) continue;
			String author = logEntity.getAuthor();
			if(!"13".equals(author) && !"14".equals(author)) continue;
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("book_id", ShelfDatabase.getInstance().getBookDocumentIdById(Integer.parseInt(logEntity.getChapterTitle())));
				jObj.put("book_type", logEntity.getAuthor());
				jObj.put("folder_id", ShelfDatabase.getInstance().getFolderWebId(Long.parseLong(logEntity.getUpdatedAt())));
				jArray.put(jObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(jArray.length() > 0) { //只有在参数存在时才进行云端操作
			CloudBookSync.syncBookOperations(this.getContext(), "3", jArray);
		}
	}

	/**
	 * The star flag sent as isStar is getUpdatedAt parsed as an int. The book id goes through the
	 * same local-to-document-id lookup as move logs.
	 */
	private void uploadStarLogs(long userId) {
		ArrayList<NoteRecord> starLogs = queryLogs(CloudAction.STAR, userId);
		NoteRecord logEntity = null;
		JSONArray jArray = new JSONArray();
		for(int i = 0; i < starLogs.size(); i++) {
			logEntity = starLogs.get(i);
			if(!"true".equals(logEntity.getLocation())) continue;
			String author = logEntity.getAuthor();
			if(!"13".equals(author) && !"14".equals(author)) continue;
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("book_id", ShelfDatabase.getInstance().getBookDocumentIdById(Integer.parseInt(logEntity.getChapterTitle())));
				jObj.put("book_type", logEntity.getAuthor());
				jObj.put("isStar", Integer.parseInt(logEntity.getUpdatedAt()));
				jArray.put(jObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(jArray.length() > 0) { //只有在参数存在时才进行云端操作
			CloudBookSync.syncBookOperations(this.getContext(), "5", jArray);
		}
	}

	/**
	 * Unlike the move and star uploads, book_id here is the raw getChapterTitle text, with no
	 * database lookup.
	 */
	private void uploadDeleteLogs(long userId) {
		ArrayList<NoteRecord> deleteLogs =  queryLogs(CloudAction.DELETE, userId);
		NoteRecord logEntity = null;
		JSONArray jArray = new JSONArray();
		for(int i = 0; i < deleteLogs.size(); i++) {
			logEntity = deleteLogs.get(i);
			if(!"true".equals(logEntity.getLocation())) continue;
			String author = logEntity.getAuthor();
			if(!"13".equals(author) && !"14".equals(author)) continue;
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("book_id", logEntity.getChapterTitle());
				jObj.put("book_type", logEntity.getAuthor());
				jArray.put(jObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(jArray.length() > 0) { //只有在参数存在时才进行云端操作
			CloudBookSync.syncBookOperations(this.getContext(), "2", jArray);
		}
	}

	/**
	 * Asks the network layer to collect the given document ids. Only onFinish calls the listener's
	 * success and hands logIds to callback, so on onError the collect rows stay queued and only
	 * listener.onFailure runs. onCollectError re-queues collect rows for the ids the server
	 * rejected.
	 */
	public void queryOrders(final ArrayList<Long> logIds, final IdsCallback callback, final HashMap<String, Long> syncVersions, final PreViewActivity.CollectionCallback listener
			, final String ... ids) {
		NetCallback.CollectionSyncCallback dataListener = new NetCallback.CollectionSyncCallback() {
			public void onError(String msg) {
				if(listener != null) {
					listener.onFailure();
				}
			}


			public void onFinish(ArrayList<CollectionDocument> data, String created_time) {
				// The order dates are pushed before the session check. They go up even when the
				// refresh fails and the rest of this handler is skipped.
				uploadOrderDates(syncVersions);
				CloudAccount account = new CloudAccount(DocinApplication.getInstance().getLastActivity());
				// On a failed refresh neither listener nor callback is called. The collect rows
				// are therefore not deleted and will be retried.
				if(!account.refreshSession()) {
					return;
				}
				for (CollectionDocument document : data) {
					//更新书的信息
					ShelfDatabase.getInstance().updateCloudBookWebId(document.document_id, document.invoiceid, account.level);

					// Books are matched by dir name equal to the document id. TextUtils.equals
					// treats two nulls as equal and one null as unequal.
					for (BookMetaInfo bookinfo : DocinApplication.getInstance().mAllBookData) {
						if(TextUtils.equals(bookinfo.getDirName(), document.document_id)){
							bookinfo.setInvoiceId(document.invoiceid);
							bookinfo.setStatusFlag("2");
							// The server file size is applied only when the local size is unknown
							// (zero or negative), so a known local size is kept.
							if (bookinfo.getFileSize() <= 0) {
								long fileSize = Integer.parseInt(document.filesize);
								bookinfo.setFileSize(fileSize);
								ShelfDatabase.getInstance().getLogId(String.valueOf(bookinfo.getBookId()), fileSize);
							}
							long bookId = ShelfDatabase.getInstance().getBookIdByDocumentAndUser(document.document_id, account.level);
							ReadRecordDao.getInstance().updateReadLocationAccount(bookId, account.level);
							ReadRecordDao.getInstance().updateBookmarkAccount(bookId, account.level);
							// Queues a STAR log with states "0" then "1" under the account's user
							// id. The stars step of a later sync then sends the book's star to the
							// cloud.
							if("1".equals(bookinfo.getBookStar())) { //星标
								addLog(CloudAction.STAR, Long.parseLong(account.level), String.valueOf(bookinfo.getBookId()), true, bookinfo.getBookPath(), new String [] { "0"
										, "1" });
							}
							// Folder ids -2 and 0 are skipped. Any other folder is queued as a
							// MOVE log whose two states both hold that folder id.
							if(bookinfo.getBookFolderId() != -2 && bookinfo.getBookFolderId() != 0) {
								addLog(CloudAction.MOVE, Long.parseLong(account.level), String.valueOf(bookinfo.getBookId()), true, bookinfo.getBookPath(), new String []{bookinfo.getBookFolderId() + ""
										, bookinfo.getBookFolderId() + ""});
							}
						}
					}
					

				}
				
				if(listener != null) {
					listener.onSuccess();
				}
				
				if(callback != null) {
					callback.onIds(logIds);
				}

			}
			// addLogIfAbsent keeps a failed id from being queued twice for the same action, id,
			// location and user. syncVersions.get(docId) expects the id to be one of the ids sent.
			public void onCollectError(String... docIds) {
				if(docIds != null) {
					
					CloudAccount account = new CloudAccount(DocinApplication.getInstance().getLastActivity());
					if(!account.refreshSession()) {
						return;
					}
					for(String docId : docIds) {
						addLogIfAbsent(CloudAction.COLLECT, Long.valueOf(account.level).longValue(), docId, syncVersions.get(docId).longValue(), true, "");
					}
				}
			}




		};

		DocinApplication.getInstance().bsNetWoker.collectDocuments(dataListener, ids);
	}
	
	/**
	 * Each map entry becomes {document_id, order_date}. HashMap iteration order is unspecified, so
	 * the array order is arbitrary. An empty map sends nothing.
	 */
	private void uploadOrderDates(HashMap<String, Long> syncVersions) {
		JSONArray jArray = new JSONArray();
		Iterator<Map.Entry<String, Long>> syncVersionIt = syncVersions.entrySet().iterator();
		Map.Entry<String, Long> syncVersionMap = null;
		String key = "";
		long value = 0;
		JSONObject jObj = null;
		while(syncVersionIt.hasNext()) {
			syncVersionMap = syncVersionIt.next();
			key = syncVersionMap.getKey();
			value = syncVersionMap.getValue();
			jObj = new JSONObject();
			try {
				jObj.put("document_id", key);
				jObj.put("order_date", value);
				jArray.put(jObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(jArray.length() > 0) { //只有在参数存在时才进行云端操作
			CloudBookSync.updateBookOrderDates(jArray);
		}
	}
	
	/**
	 * Each of these wrappers passes its action and two string arguments to updateBox and routes
	 * the reply's retcode through dispatchResult. A missing retcode reads as -1 and ends in
	 * onError.
	 */
	public void sortItems(String user, String session, String ids, String sortOrders, final CloudCallback3 callback) {
		getHelper().updateBox(CloudAction.SORT, user, session, ids, sortOrders, new CloudResponseCallback() {
			public void onResponse(JSONObject json) {
				int retcode = json.optInt("retcode", -1);
				dispatchResult(retcode, callback, json);
			}
		});
	}
	
	public void sortDocs(String user, String session, String ids, String createdAts, final CloudCallback3 callback) {
		getHelper().updateBox(CloudAction.DOC_SORT, user, session, ids, createdAts, new CloudResponseCallback() {
			public void onResponse(JSONObject json) {
				int retcode = json.optInt("retcode", -1);
				dispatchResult(retcode, callback, json);
			}
		});
	}
	
	public void renameItem(String user, String session, long id, String name, final CloudCallback3 callback) {
		getHelper().updateBox(CloudAction.RENAME, user, session, String.valueOf(id), name, new CloudResponseCallback() {
			public void onResponse(JSONObject json) {
				int retcode = json.optInt("retcode", -1);
				dispatchResult(retcode, callback, json);
			}
			
		});
	}
	
	public void moveItem(String user, String session, long folderId, String ids, final CloudCallback3 callback) {
		getHelper().updateBox(CloudAction.MOVE, user, session, ids, String.valueOf(folderId), new CloudResponseCallback() {
			public void onResponse(JSONObject json) {
				int retcode = json.optInt("retcode", -1);
				dispatchResult(retcode, callback, json);
			}
			
		});
	}
	
	public void deleteItems(String user, String session, String ids, String type, final CloudCallback3 callback) {
		getHelper().updateBox(CloudAction.DELETE, user, session, ids, type, new CloudResponseCallback() {
			public void onResponse(JSONObject json) {
				int retcode = json.optInt("retcode", -1);
				dispatchResult(retcode, callback, json);
			}
		});
	}
	
	public void createFolder(String user, String session, String folderName, String folderCreatedAt, final CloudCallback3 callback) {
		getHelper().updateBox(CloudAction.CREATE_FOLDER, user, session, folderName, folderCreatedAt, new CloudResponseCallback() {
			public void onResponse(JSONObject json) {
				int retcode = json.optInt("retcode", -1);
				dispatchResult(retcode, callback, json);
			}
		});
	}
	
	public void starItems(String user, String session, String ids, String statuses, final CloudCallback3 callback) {
		getHelper().updateBox(CloudAction.STAR, user, session, ids, statuses, new CloudResponseCallback() {
			public void onResponse(JSONObject json) {
				int retcode = json.optInt("retcode", -1);
				dispatchResult(retcode, callback, json);
			}
		});
	}

	/**
	 * Maps the server retcode to one callback method, so callback must not be null. Example:
	 * {"retcode":5,"invoiceid":"x"} calls onConverting("x"), and {"retcode":7} falls to default
	 * and calls onError.
	 */
	private void dispatchResult(int retcode, CloudCallback3 callback, JSONObject json) {
		switch(retcode) {
		default:
			callback.onError();
			break;
		case 0:
			callback.onSuccess(json);
			break;
		case 1:
			callback.onSessionExpired();
			break;
		case 2:
			callback.onUserError();
			break;
		case 3:
			callback.onException();
			break;
		case 4:
			callback.onCloudError();
			break;
		case 5:
			callback.onConverting(json.optString("invoiceid", ""));
			break;
		}
	}

	/**
	 * Rows are keyed by the action's action string plus the user id.
	 */
	public ArrayList<NoteRecord> queryLogs(CloudAction action, long userId) {
		return ShelfDatabase.getInstance().getLogsByType(action.action, userId);
	}
	
	public long countLogs(CloudAction action, long userId) {
		return ShelfDatabase.getInstance().getLogId(action.action, userId);
	}
	
	/**
	 * itemType is compared against the stored location text, which callers pass as "true" or
	 * "false".
	 */
	public NoteRecord queryLog(CloudAction action, String itemId, String itemType, long userId) {
		return ShelfDatabase.getInstance().getLog(action.action, String.valueOf(itemId), itemType, userId);
	}
	
	/**
	 * Missing states are stored as "". The location boolean is stored as the text "true" or
	 * "false", and the current time in milliseconds is recorded. Example: addLog(STAR, 7, "12",
	 * true, path, "0", "1") stores both states, while a call with no states stores two empty
	 * strings.
	 */
	public void addLog(CloudAction action, long userId, String itemId, boolean location, String pathOrTitle, String ... states) {
		NoteRecord note = new NoteRecord();
		note.fill(String.valueOf(itemId), action.action, location + "", states.length > 0 ? states[0] : "", states.length > 1 ? states[1] : ""
			, String.valueOf(System.currentTimeMillis()), String.valueOf(userId), pathOrTitle);
		ShelfDatabase.getInstance().insertLog(note);
	}

	/**
	 * Same as the overload above, but also records a sync version. uploadCollects later reads it
	 * back as the order date.
	 */
	public void addLog(CloudAction action, long userId, String itemId, long syncVersion, boolean location, String pathOrTitle, String ... states) {
		NoteRecord note = new NoteRecord();
		note.fill(String.valueOf(itemId), action.action, location + "", states.length > 0 ? states[0] : "", states.length > 1 ? states[1] : ""
			, String.valueOf(System.currentTimeMillis()), String.valueOf(userId), pathOrTitle);
		note.setSyncVersion(syncVersion);
		ShelfDatabase.getInstance().insertLog(note);
	}
	
	/**
	 * Collapses repeated changes to one item into one row. When a row exists, states must hold at
	 * least two entries, read as new end state and new start state. Example: a stored row with
	 * begin "A" and end "B", merged with ("B","A"), is deleted because the change cancels out;
	 * merged with ("B","C") it becomes begin "A" with "C"; merged with ("D", …) it is left
	 * unchanged.
	 */
	public void mergeLog(CloudAction action, long userId, long itemId, boolean isFolder, String pathOrTitle, String ... states) {
		NoteRecord logEntity = queryLog(action, itemId + "", isFolder + "", userId);
		if(logEntity == null) {
			addLog(action, userId, itemId + "", isFolder, pathOrTitle, states);
		}
		else {
			String beginState = logEntity.getCreatedAt();
			String endState = logEntity.getUpdatedAt();
			String newState = states[0];
			if(newState.equals(endState)) { //新的最终状态和数据库里最终状态相等
				String prevState = states[1];
				if(prevState.equals(beginState)) { //新的初始状态和数据库里初始状态相等，移除此log
					removeLog(logEntity.getNoteId());
				}
				else {
					updateLogState(logEntity.getNoteId(), beginState, prevState);
				}
			}
		}
	}

	/**
	 * Checks for an existing row with the same action, item id, location and user, so a repeated
	 * call leaves only one row.
	 */
	public void addLogIfAbsent(CloudAction action, long userId, String itemId, boolean location, String pathOrTitle, String ... states) {
		NoteRecord log = queryLog(action, itemId, location + "", userId);
		if(log == null) {
			addLog(action, userId, itemId, location, pathOrTitle, states);
		}
	}

	public void addLogIfAbsent(CloudAction action, long userId, String itemId, long syncVersion, boolean location, String pathOrTitle, String ... states) {
		NoteRecord log = queryLog(action, itemId, location + "", userId);
		if(log == null) {
			addLog(action, userId, itemId, syncVersion, location, pathOrTitle, states);
		}
	}
	
	/**
	 * Stamps the current time in milliseconds as the update time.
	 */
	public void updateLogState(long logId, String state, String prevState) {
		ShelfDatabase.getInstance().updateLog(logId, state, prevState, String.valueOf(System.currentTimeMillis()));
	}
	
	public ArrayList<NoteRecord> getAllLogs() {
		return ShelfDatabase.getInstance().getUnsyncedLogs();
	}
	
	/**
	 * Does not delete rows by id the way removeLog does. It hands the records to
	 * ShelfDatabase.updateLogsUserId.
	 */
	public void deleteLogs(ArrayList<NoteRecord> logEntities) {
		ShelfDatabase.getInstance().updateLogsUserId(logEntities);
	}
	
	public void removeLog(long logId) {
		ShelfDatabase.getInstance().deleteLog(logId);
	}
	
	/**
	 * The ids are joined with commas, the trailing comma is trimmed, and the string is split
	 * again. Example: rows "a" and "b" give "a,b," then "a,b" then ["a","b"]. An id that contains
	 * a comma would split into two. For a duplicate id the map keeps the last row's sync version.
	 * With no rows no request is made.
	 */
	public void uploadCollects(long userId) {
		ArrayList<NoteRecord> collects = queryLogs(CloudAction.COLLECT, userId); //库里所有待上传的
		StringBuilder allIds = new StringBuilder();
		ArrayList<Long> logIds = new ArrayList<Long>();
		HashMap<String, Long> syncVersions = new HashMap<String, Long>();
		for(NoteRecord entity : collects) {
			allIds.append(entity.getChapterTitle() + ",");
			logIds.add(entity.getNoteId());
			syncVersions.put(entity.getChapterTitle(), entity.getSyncVersion());
		}

		String sIds = allIds.toString();
		if(sIds.endsWith(",")) {
			sIds = sIds.substring(0, sIds.length() - 1);
		}
		if(sIds.length() > 0) {
			queryOrders(logIds, idListener, syncVersions, null, sIds.split(","));
		}
	}
	
	/**
	 * Same as the overload above but reports to listener. With no pending collect rows the
	 * listener is never called.
	 */
	public void uploadCollects(long userId, final PreViewActivity.CollectionCallback listener) {
		ArrayList<NoteRecord> collects = queryLogs(CloudAction.COLLECT, userId); //库里所有待上传的
		StringBuilder allIds = new StringBuilder();
		ArrayList<Long> logIds = new ArrayList<Long>();
		HashMap<String, Long> syncVersions = new HashMap<String, Long>();
		for(NoteRecord entity : collects) {
			allIds.append(entity.getChapterTitle() + ",");
			logIds.add(entity.getNoteId());
			syncVersions.put(entity.getChapterTitle(), entity.getSyncVersion());
		}

		String sIds = allIds.toString();
		if(sIds.endsWith(",")) {
			sIds = sIds.substring(0, sIds.length() - 1);
		}
		if(sIds.length() > 0) {
			queryOrders(logIds, idListener, syncVersions, listener, sIds.split(","));
		}
	}
	
	/**
	 * Rows whose location is "true" are sent as type "file", and all others with an empty type.
	 * Each request's success deletes only its own group's rows, so one failing group does not
	 * clear the other.
	 */
	private void syncDeletes(String user, String session, long userId) {
		ArrayList<NoteRecord> deletes = queryLogs(CloudAction.DELETE, userId);
		StringBuilder fileIds = new StringBuilder();
		final ArrayList<Long> fileLogIds = new ArrayList<Long>();  //文件ids
		StringBuilder folderIds = new StringBuilder();
		final ArrayList<Long> folderLogIds = new ArrayList<Long>(); //文件夹ids
		
		for(NoteRecord entity : deletes) {
			if("true".equals(entity.getLocation())) { //文件
				fileIds.append(entity.getChapterTitle() + ",");
				fileLogIds.add(entity.getNoteId());
			}
			else { //文件夹
				folderIds.append(entity.getChapterTitle() + ",");
				folderLogIds.add(entity.getNoteId());
			}
		}
		
		String sFileIds = fileIds.toString();

		if(sFileIds.endsWith(",")) {
			sFileIds = sFileIds.substring(0, sFileIds.length() - 1);
		}
		String sFolderIds = folderIds.toString();
		if(sFolderIds.endsWith(",")) {
			sFolderIds = sFolderIds.substring(0, sFolderIds.length() - 1);
		}
		
		if(sFileIds.length() > 0) {
			deleteItems(user, session, sFileIds, "file", new CloudSortCallback() {
				public void onSuccess(JSONObject json) {
					for(Long logId : fileLogIds) {
						removeLog(logId);
					}
				}
			});
		}
		
		if(sFolderIds.length() > 0) {
			deleteItems(user, session, sFolderIds, "", new CloudSortCallback() {
				public void onSuccess(JSONObject json) {
					for(Long logId : folderLogIds) {
						removeLog(logId);
					}
				}
			});
		}
	}
	
	/**
	 * A row with an empty folder name is deleted without any request. Otherwise getCreatedAt is
	 * sent as the folder name and getUpdatedAt as its created-at. The book file is updated from
	 * the reply's invoiceid and orderid, with getChapterTitle parsed as a long.
	 */
	private void syncFolders(String user, String session, long userId) {
		ArrayList<NoteRecord> folders = queryLogs(CloudAction.CREATE_FOLDER, userId);
		
		for(final NoteRecord entity : folders) {
			if("".equals(entity.getCreatedAt())) { //文件夹名称为空
				removeLog(entity.getNoteId());
				continue;
			}
			createFolder(user, session, entity.getCreatedAt(), entity.getUpdatedAt(), new CloudSortCallback() {
				public void onSuccess(JSONObject json) {
					removeLog(entity.getNoteId());
					String invoiceId = json.optString("invoiceid");
					String orderId = json.optString("orderid");
					CloudBookManager bookManager = new CloudBookManager(getContext());
					bookManager.updateBookFile(Long.valueOf(entity.getChapterTitle()), invoiceId, orderId);
				}
				// A converting reply also ends the row, after CloudSortCallback's own handling.
				public void onConverting(String msg) {
					super.onConverting(msg);
					removeLog(entity.getNoteId());
				}
			});
		}
	}
	
	/**
	 * Rows whose book has a null or empty web id are left out of the request and removed from
	 * syncStars, so the success callback does not delete them and they stay queued. Both strings
	 * end with a comma. Example: rows for books 1 and 2 where only book 1 has web id "w1" send ids
	 * "w1," and one status.
	 */
	private void syncStars(String user, String session, long userId) {
		final ArrayList<NoteRecord> syncStars = queryLogs(CloudAction.STAR, userId);
		final ArrayList<NoteRecord> delStars = new ArrayList<NoteRecord>();
		
		StringBuilder starAllIds = new StringBuilder();
		StringBuilder starAllStatuses = new StringBuilder();

		for(NoteRecord entity : syncStars) {
			String id = ShelfDatabase.getInstance().getBookWebIdById(Long.valueOf(entity.getChapterTitle()));
			if (id == null) {
				delStars.add(entity);
				continue;
			}
			if (id.length() > 0) {
				starAllIds.append(id + ",");
				starAllStatuses.append(entity.getUpdatedAt() + ",");
			} else {
				delStars.add(entity);
			}
		}
		
		syncStars.removeAll(delStars);

		String sStarAllIds = starAllIds.toString();
		String sStarAllStatuses = starAllStatuses.toString();

		if(sStarAllIds.length() > 0) { //星标
			starItems(user, session, sStarAllIds, sStarAllStatuses, new CloudSortCallback() {
				public void onSuccess(JSONObject json) {
					for(NoteRecord entity : syncStars) {
						removeLog(entity.getNoteId());
					}
				}
			});
		}
	}
	
	/**
	 * Every key is "<folderWebId>_<logId>", so each row gets its own entry and its own moveItem
	 * call. Example: folder web id "88", log 5 and doc "d1" give key "88_5". That becomes
	 * moveItem(88, "d1"), and success deletes log 5.
	 */
	private void syncMoves(String user, String session, long userId) {
		ArrayList<NoteRecord> moves = queryLogs(CloudAction.MOVE, userId);
		final HashMap<String, String> mergeMoves = new HashMap<String, String>(); //folderId - docIds
		for(NoteRecord entity : moves) {
			String folderId = ShelfDatabase.getInstance().getFolderWebId(Long.valueOf(entity.getUpdatedAt()));
			String docId = ShelfDatabase.getInstance().getBookWebIdById(Long.valueOf(entity.getChapterTitle()));
       		
			if(folderId == null) { //文件夹不存在
				// With no folder web id the key starts with "null". The send loop skips such keys,
				// so the row stays queued.
				String realId = folderId + "_" + entity.getNoteId();
				mergeMoves.put(realId, docId);
				continue;
			}
			String allDocs = null;
			if(mergeMoves.get(folderId) != null) {
				allDocs = mergeMoves.get(folderId) + "," + docId;
			}
			else {
				allDocs = docId;
			}
			String realId = folderId + "_" + entity.getNoteId();
			mergeMoves.put(realId, allDocs);
		}
		for(final String mkey : mergeMoves.keySet()) {
			String keys[] = mkey.split("_");
			String folderId = keys[0]; //云端folderId
			// folderId must be numeric text for Long.valueOf. The log id is read back from the
			// part of the key after "_".
			if(folderId != null && !folderId.equals("") && !folderId.equals("null")) { //移动到文件夹
				moveItem(user, session, Long.valueOf(folderId), mergeMoves.get(mkey), new CloudSortCallback() {
					public void onSuccess(JSONObject json) {
						removeLog(Integer.parseInt(mkey.split("_")[1])); //logId
					}
				});
			}

		}
	}
	
	/**
	 * Runs two independent passes, folder sorts (SORT) then document sorts (DOC_SORT). A missing
	 * web id is appended as the text "null", and both strings keep their trailing comma. Each
	 * pass's success deletes all rows of that pass.
	 */
	private void syncSorts(String user, String session, long userId) {
		final ArrayList<NoteRecord> folderSorts = queryLogs(CloudAction.SORT, userId);
		StringBuilder allIds = new StringBuilder();
		StringBuilder allSorts = new StringBuilder();
		for(NoteRecord entity : folderSorts) {
			allIds.append(ShelfDatabase.getInstance().getFolderWebId(Long.valueOf(entity.getChapterTitle())) + ",");
			allSorts.append(entity.getUpdatedAt() + ",");
		}

		String sIds = allIds.toString();

		if(sIds.length() > 0) {
			sortItems(user, session, sIds, allSorts.toString(), new CloudSortCallback() {
				public void onSuccess(JSONObject json) {
					for(NoteRecord entity : folderSorts) {
						removeLog(entity.getNoteId());
					}
				}
			});
		}

        final ArrayList<NoteRecord> docSorts = queryLogs(CloudAction.DOC_SORT, userId);
        allIds = new StringBuilder();
        allSorts = new StringBuilder();
        for(NoteRecord entity : docSorts) {
            allIds.append(ShelfDatabase.getInstance().getBookWebIdById(Long.valueOf(entity.getChapterTitle())) + ",");
            allSorts.append(entity.getUpdatedAt() + ",");
        }

        sIds = allIds.toString();

        if(sIds.length() > 0) {
            sortDocs(user, session, sIds, allSorts.toString(), new CloudSortCallback() {
            	public void onSuccess(JSONObject json) {
            		for(NoteRecord entity : docSorts) {
            			removeLog(entity.getNoteId());
            		}
            	}
            });
        }

	}
	
	/**
	 * The + "" turns a null web id into "null", which is why both "" and "null" are checked. Those
	 * rows are kept until the folder has a cloud id. The new name is getUpdatedAt, and a success
	 * or converting reply deletes the row.
	 */
	private void syncRenames(String user, String session, long userId) {
		ArrayList<NoteRecord> renameFolders = queryLogs(CloudAction.RENAME, userId);
		for(final NoteRecord entity : renameFolders) {
			String sId = ShelfDatabase.getInstance().getFolderWebId(Long.valueOf(entity.getChapterTitle())) + "";
			if(sId.equals("") || sId.equals("null")) { //文件夹尚无云端ID,保留此log
				continue;
			}
			renameItem(user, session, Long.valueOf(sId), entity.getUpdatedAt(), new CloudSortCallback() {
				public void onSuccess(JSONObject json) {
					removeLog(entity.getNoteId());
				};
				public void onConverting(String msg) {
					removeLog(entity.getNoteId());
				};
			});
		}
	}
	
	
}
