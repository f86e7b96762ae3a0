/*
 * Pushes bookshelf changes for books (delete, star, move, add, order date) to the cloud. When the
 * push fails, or a session is missing, it records them instead as pending operation logs through
 * CloudSync. Each public entry point builds a CloudSync and CloudAccount from a context and checks
 * refreshSession. It then calls a CloudSync network method, a SyncBooksRequest or
 * submitDocumentOrder, and failure callbacks route into the apply helpers that write logs. A
 * successful SyncBooksRequest or order submission deletes the matching pending logs, keyed by the
 * same user value the apply helpers record them under.
 */
package com.pelvetor.cloud;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.broadcast.BroadcastManager;
import com.pelvetor.cloud.CloudActions.CloudAction;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudSync;
import com.pelvetor.cloud.account.callback.CloudCallback3;
import com.pelvetor.comtools.Logger;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.data.local.ReadRecordDao;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BaseNetRequest.ErrorType;
import com.pelvetor.network.BaseNetRequest.Listener;
import com.pelvetor.network.NetCallback.IntCallback;
import com.pelvetor.network.SyncBooksRequest;
import com.pelvetor.newshelf.data.BookMetaInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudBookSync {
	
	
	/**
	 * Deletes books online; ids and types are parallel comma-separated lists. Without a valid
	 * session it returns with nothing recorded. syncAll is issued before deleteItems. Every
	 * callback except onSuccess falls back to recording DELETE logs through deleteBooks, and
	 * onError also broadcasts a change.
	 */
	public static void updateBookStatus(Context context,final String ids,final String types) {
		final CloudSync sync = new CloudSync(context);
		final CloudAccount account = new CloudAccount(context);
		
		if(!account.refreshSession()) {
			return;
		}
		
		sync.syncAll(account.userId, account.userName, Long.valueOf(account.level));
		
		sync.deleteItems(account.userId, account.userName, ids, "1", new CloudCallback3() {
			
			@Override
			public void onCloudError() {
				deleteBooks(ids, types, sync, account);
			}
			
			@Override
			public void onException() {
				deleteBooks(ids, types, sync, account);
				
			}
			
			@Override
			public void onUserError() {
				deleteBooks(ids, types, sync, account);
			}
			
			@Override
			public void onSessionExpired() {
				deleteBooks(ids, types, sync, account);
			}
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				
			}
			
			@Override
			public void onConverting(String webBookIds) {
				deleteBooks(ids, types, sync, account);
			}
			
			@Override
			public void onError() {
				deleteBooks(ids, types, sync, account);
				BroadcastManager.getInstance().notifyChanged();
			}
		});
		
	}
	
	/**
	 * Records one DELETE log per id, pairing ids and types by position, under account.level as the
	 * user. Example: ids "12,34" and types "x,y" give logs (12, x) and (34, y), so types needs at
	 * least as many entries as ids.
	 */
	private static void deleteBooks(String ids, String types, CloudSync sync,
			CloudAccount account) {
		String[] oldIds = ids.split(",");
		String[] deleteTypes = types.split(",");
		if(oldIds != null && deleteTypes != null){
			for(int i = 0; i < oldIds.length; i++){
				sync.addLogIfAbsent(CloudAction.DELETE, Long.valueOf(account.level), oldIds[i], true, deleteTypes[i], "");
			}
		}
	}
	
	/**
	 * Stars or unstars books online by itemIds; value, types and ids are parallel comma lists used
	 * only by the fallback. A missing session returns early with nothing recorded. Any callback
	 * except onSuccess records STAR logs through starBooks, and onError also broadcasts a change.
	 */
	public static void starBooksOnline(Context context,String itemIds,final String value,final String types,final String ids) {
		final CloudSync sync = new CloudSync(context);
		final CloudAccount account = new CloudAccount(context);
		if(!account.refreshSession())
			return;
		sync.starItems(account.userId, 
				account.userName, 
				itemIds,
				value, 
				new CloudCallback3() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
					}
					
					@Override
					public void onUserError() {
						starBooks(types, ids, value, sync, account);
					}
					
					@Override
					public void onSessionExpired() {
						starBooks(types, ids, value, sync, account);
					}
					
					@Override
					public void onConverting(String result) {
						starBooks(types, ids, value, sync, account);
					}
					
					@Override
					public void onError() {
						starBooks(types, ids, value, sync, account);
						BroadcastManager.getInstance().notifyChanged();
					}
					
					@Override
					public void onCloudError() {
						starBooks(types, ids, value, sync, account);
					}
					
					@Override
					public void onException() {
						starBooks(types, ids, value, sync, account);
					}
				});
	}
	
	/**
	 * A value of "1" records STAR with the pair {"0","1"}, and any other value records {"1","0"},
	 * in the before-then-after order the move, rename and sort logs use. Example: ids "12,34" with
	 * value "1,0" gives 12 → {"0","1"} and 34 → {"1","0"}. Each id must parse as a long.
	 */
	private static void starBooks(String types,String ids,String value,CloudSync sync,
			CloudAccount account) {
		String[] oldIds = ids.split(",");
		String[] starTypes = types.split(",");
		String[] starValues = value.split(",");
		if(oldIds != null && starTypes != null && starValues != null){
			for(int i = 0; i < oldIds.length; i++){
				if("1".equals(starValues[i])){
					sync.mergeLog(CloudAction.STAR,Long.parseLong(account.level),Long.parseLong(oldIds[i]),true,starTypes[i],new String[]{"0","1"});
				}else{
					sync.mergeLog(CloudAction.STAR,Long.parseLong(account.level),Long.parseLong(oldIds[i]),true,starTypes[i],new String[]{"1","0"});
				}
				
			}
		}
		
	}
	/**
	 * Moves items into the folder whose web id is newFolderWebId. Fallback logs use the owner of
	 * the local destination folderId, read before any network call, rather than the account.
	 * refreshSession's result is ignored, so syncAll and moveItem run even without a session.
	 */
	public static void moveBooksOnline(Context context,String itemIds,final String types,final String ids,
			final String webFolderIds,final String newFolderWebId,final long folderId) {
		final long userId = ShelfDatabase.getInstance().getFolderUserId(folderId);
		final CloudSync sync = new CloudSync(context);
		final CloudAccount account = new CloudAccount(context);
		account.refreshSession();
		sync.syncAll(account.userId, account.userName, Long.valueOf(account.level));
		// A non-numeric newFolderWebId throws from Long.valueOf before moveItem is reached; the
		// catch prints it and no MOVE log is written.
		try {
			sync.moveItem(account.userId, 
					account.userName, 
					Long.valueOf(newFolderWebId), 
					itemIds,
					new CloudCallback3() {
						
						@Override
						public void onSuccess(JSONObject jsonObject) {
						}
						
						@Override
						public void onUserError() {
							moveBooks(types, ids, webFolderIds, sync, userId,
									folderId);
						}
						
						@Override
						public void onSessionExpired() {
							moveBooks(types, ids, webFolderIds, sync, userId,
									folderId);
						}
						
						@Override
						public void onConverting(String value) {
							moveBooks(types, ids, webFolderIds, sync, userId,
									folderId);
						}
						
						@Override
						public void onError() {
							moveBooks(types, ids, webFolderIds, sync, userId,
									folderId);
							BroadcastManager.getInstance().notifyChanged();
						}
						
						@Override
						public void onCloudError() {
							moveBooks(types, ids, webFolderIds, sync, userId,
									folderId);
						}
						
						@Override
						public void onException() {
							moveBooks(types, ids, webFolderIds, sync, userId,
									folderId);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records one MOVE log per id with the pair {source folder web id, destination local folder id
	 * as text}, under the destination folder's user. Example: ids "12", webFolderIds "501" and
	 * toFolderId 9 give the pair {"501","9"}.
	 */
	private static void moveBooks(String types,String ids,String webFolderIds,CloudSync sync,long toFolderUserId,long toFolderId) {
		String[] oldIds = ids.split(",");
		String[] moveTypes = types.split(",");
		String[] fromFolderWebIds = webFolderIds.split(",");
		if(oldIds != null && moveTypes != null && fromFolderWebIds != null){
			for(int i = 0; i < oldIds.length; i++){
				sync.mergeLog(CloudAction.MOVE,toFolderUserId,Long.parseLong(oldIds[i]),true,moveTypes[i],new String[]{fromFolderWebIds[i],toFolderId + ""});
			}
		}
	}
	
	/**
	 * Sends a batch through SyncBooksRequest. types selects the operation ("2" delete, "5" star,
	 * "3" move, "4" add), and books holds objects with book_id, book_type and type-specific
	 * fields. Without a session the batch is recorded locally at once.
	 */
	public static void syncBookOperations(Context context,final String types,final JSONArray books){
		final CloudSync sync = new CloudSync(context);
		final CloudAccount account = new CloudAccount(context);
		if(!account.refreshSession()){
			applyBookOperation(types, books, sync,account);
			return ;
		}
		
		SyncBooksRequest request = new SyncBooksRequest();
		request.setType(types);
		request.setBooks(books);
		request.setListner(new Listener() {
			
			@Override
			public void onLocalData() {
				
			}
			
			@Override
			public void onFinish() {
				// Logs were recorded under account.level, or "-1" without a session, so deletion
				// must use the same key to match them; any other types value falls back to ADD.
				String userId = "-1";
				if(account.refreshSession()){
					userId = account.level;
				}
				String opType = CloudAction.ADD.action;;
				if("2".equals(types)){
					opType = CloudAction.DELETE.action;
				}else if("5".equals(types)){
					opType = CloudAction.STAR.action;
				}else if("3".equals(types)){
					opType = CloudAction.MOVE.action;
				}else if("4".equals(types)){
					opType = CloudAction.ADD.action;
				}
				for(int i = 0; i < books.length(); i++){
					JSONObject json = (JSONObject)books.opt(i);
					String docId = json.optString("book_id");
					ShelfDatabase.getInstance().deleteLogs(userId, docId, opType);
				}
				
			}
			
			@Override
			public void onError(ErrorType errorType) {
				// A failed request records the whole batch as pending logs.
				applyBookOperation(types, books, sync,account);
			}
		});
		request.startSynchronized();
		
	}
	/**
	 * Same flow as syncBookOperations, with the context taken from the last activity. On success
	 * it also moves each book's reading records to the account and re-queues its star and folder
	 * state.
	 */
	public static void syncBookOperationsForActivity(final String types,final JSONArray books){
		Activity activity = DocinApplication.getInstance().getLastActivity();
		final CloudSync sync = new CloudSync(activity);
		final CloudAccount account = new CloudAccount(activity);
		if(!account.refreshSession()){
			applyBookOperation(types, books, sync,account);
			return ;
		}
		
		SyncBooksRequest request = new SyncBooksRequest();
		request.setType(types);
		request.setBooks(books);
		request.setListner(new Listener() {
			
			@Override
			public void onLocalData() {
				
			}
			
			@Override
			public void onFinish() {
				Logger.log("addlog","onFinish");
				String userId = "-1";
				if(account.refreshSession()){
					userId = account.level;
				}
				String opType = CloudAction.ADD.action;;
				if("2".equals(types)){
					opType = CloudAction.DELETE.action;
				}else if("5".equals(types)){
					opType = CloudAction.STAR.action;
				}else if("3".equals(types)){
					opType = CloudAction.MOVE.action;
				}else if("4".equals(types)){
					opType = CloudAction.ADD.action;
				}
				for(int i = 0; i < books.length(); i++){
					JSONObject json = (JSONObject)books.opt(i);
					String docId = json.optString("book_id");
					String bookType = json.optString("book_type");
					ShelfDatabase.getInstance().deleteLogs(userId, docId, opType);
					//上传替换本地id
					long lId = ShelfDatabase.getInstance().getBookIdByDocumentAndUser(docId, account.level);
					ReadRecordDao.getInstance().updateReadLocationAccount(lId, account.level);
					ReadRecordDao.getInstance().updateBookmarkAccount(lId, account.level);
					
					// A book matches when its dir name equals the document id. A starred book
					// ("1") queues a STAR operation. A book in a folder other than -2 or 0 queues
					// a MOVE whose folder_id is that folder's web id.
					for(BookMetaInfo bookmetaInfo : DocinApplication.getInstance().mAllBookData){
						if(TextUtils.equals(bookmetaInfo.getDirName(),docId)){
							if("1".equals(bookmetaInfo.getBookStar())){
								JSONArray jsonarray = new JSONArray();
								JSONObject json2 = new JSONObject();
								try {
									json2.put("book_type", bookType);
									json2.put("book_id", docId);
									json2.put("isStar", Integer.parseInt(bookmetaInfo.getBookStar()));
									jsonarray.put(json2);
									applyBookOperation("5", jsonarray, sync,account);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if(bookmetaInfo.getBookFolderId() != -2 && bookmetaInfo.getBookFolderId() != 0){
								JSONArray jsonarray = new JSONArray();
								JSONObject json2 = new JSONObject();
								try {
									json2.put("book_type", bookType);
									json2.put("book_id", docId);
									json2.put("folder_id", ShelfDatabase.getInstance().getFolderWebId(bookmetaInfo.getBookFolderId()));
									jsonarray.put(json2);
									applyBookOperation("3", jsonarray, sync,account);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					
				}
				
			}
			
			@Override
			public void onError(ErrorType errorType) {
				Logger.log("addlog","onError");
				applyBookOperation(types, books, sync,account);
			}
		});
		request.startSynchronized();
		
	}
	/**
	 * Submits order dates; books holds objects with document_id and order_date. Without a session,
	 * or on a submit error, ORDERDATE logs are recorded; a successful submit deletes them per
	 * document.
	 */
	public static void updateBookOrderDates(final JSONArray books){
		Activity activity = DocinApplication.getInstance().getLastActivity();
		final CloudSync sync = new CloudSync(activity);
		final CloudAccount account = new CloudAccount(activity);
		if(!account.refreshSession()){
			applyOrderDates(books, sync,account);
			return ;
		}
		DocinApplication.getInstance().bsNetWoker.submitDocumentOrder(new IntCallback() {
			
			@Override
			public void onError(String error) {
				applyOrderDates(books, sync,account);
			}
			
			@Override
			public void onData(int result) {
				String userId = "-1";
				if(account.refreshSession()){
					userId = account.level;
				}
				String opType = CloudAction.ORDERDATE.action;;
				for(int i = 0; i < books.length(); i++){
					JSONObject json = books.optJSONObject(i);
					String docId = json.optString("document_id");
					ShelfDatabase.getInstance().deleteLogs(userId, docId, opType);
				}
				
			}
		}, books);
	}
	/**
	 * Records an ORDERDATE log per document under account.level, or -1 without a session; a
	 * missing order_date reads as 0.
	 */
	public static void applyOrderDates(JSONArray books,CloudSync sync,CloudAccount accout){
		String userId = "-1";
		if(accout.refreshSession()){
			userId = accout.level;
		}
		for(int i = 0; i < books.length(); i++){
			JSONObject json = books.optJSONObject(i);
			String docId = json.optString("document_id");
			long orderDate = json.optLong("order_date");
			sync.addLogIfAbsent(CloudAction.ORDERDATE, Long.valueOf(userId), docId, orderDate, true, "", "");
		}
	}
	
	
	/**
	 * Turns a batch into pending logs by types; types other than "2", "5", "3" or "4" record
	 * nothing. The user is account.level when the session refreshes, else "-1", which Long.valueOf
	 * turns into -1.
	 */
	public static void applyBookOperation(String types,JSONArray books,CloudSync sync,CloudAccount accout){
		String userId = "-1";
		if(accout.refreshSession()){
			userId = accout.level;
		}
		if("2".equals(types)){
			for(int i = 0; i < books.length(); i++){
				JSONObject json = books.optJSONObject(i);
				String docId = json.optString("book_id");
				String bookType = json.optString("book_type");
				sync.addLogIfAbsent(CloudAction.DELETE, Long.valueOf(userId), docId, true, bookType, "");
			}
		}else if("5".equals(types)){
			
			for(int i = 0; i < books.length(); i++){
				JSONObject json = books.optJSONObject(i);
				String docId = json.optString("book_id");
				String bookType = json.optString("book_type");
				//补录本地id
				long bookId = ShelfDatabase.getInstance().getBookIdByDocument(docId);
				// STAR logs key on the local book id found from the document id. A missing isStar
				// reads as 0 and records the {"1","0"} pair.
				String isStar = ""+json.optInt("isStar");
				if("1".equals(isStar)){
					sync.mergeLog(CloudAction.STAR,Long.parseLong(userId),bookId,true,bookType,new String[]{"0","1"});
				}else{
					sync.mergeLog(CloudAction.STAR,Long.parseLong(userId),bookId,true,bookType,new String[]{"1","0"});
				}
			}
			
			
		}else if("3".equals(types)){
			for(int i = 0; i < books.length(); i++){
				JSONObject json = books.optJSONObject(i);
				String docId = json.optString("book_id");
				String bookType = json.optString("book_type");
				//文档id对应本地id
				long bookId = ShelfDatabase.getInstance().getBookIdByDocument(docId);
				// folder_id carries a web id; it is mapped to the local folder id, whose owner
				// becomes the log's user, and that local id fills both halves of the pair. fId
				// must parse as an int.
				String fId2 = json.optString("folder_id");
				String fId = ShelfDatabase.getInstance().getFolderIdByWebId(fId2);
				long userId2 = ShelfDatabase.getInstance().getFolderUserId(Integer.parseInt(fId));
				sync.mergeLog(CloudAction.MOVE,userId2,bookId,true,bookType,new String[]{fId,fId});
			}
		}else if("4".equals(types)){
			for(int i = 0; i < books.length(); i++){
				JSONObject json = books.optJSONObject(i);
				String docId = json.optString("book_id");
				String bookType = json.optString("book_type");
				long orderDate = json.optLong("order_date");
				sync.addLogIfAbsent(CloudAction.ADD, Long.valueOf(userId), docId, orderDate, true, bookType, "");
				
			}
		}
	}
	
}
