/*
 * Syncs the signed-in user's folders and books from the cloud into the local database and the
 * shared lists held by DocinApplication. The listener callbacks passed to CloudBookControler write
 * that application state and the static paging fields. updateFolder runs first: it records the
 * login, reloads the in-memory lists and parses the folder list. updateBook then pages through the
 * book list 200 entries at a time, steered by the static fields below. updateFolderLogin merges
 * folders created while signed out (uid "-1") into the account's folders.
 */
package com.pelvetor.cloud;

import android.app.Activity;
import android.content.Context;

import com.pelvetor.cloud.bean.CloudBookControler;
import com.pelvetor.cloud.bean.CloudLogControler;
import com.pelvetor.cloud.bean.CloudNetWorkListener;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.MM;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.database.entity.LogEntity;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.cover.PageState;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

import net.simonvt.messagebar.MessageBar;

import org.json.JSONObject;

public class CloudUpdateInfo {
	/**
	 * Loop flag for updateBook, cleared by every callback that ends a run. A caller must set it
	 * back to true before calling updateBook, because a finished run leaves it false and the while
	 * loop would not run at all.
	 */
	public static boolean isContiuns = true;
	/**
	 * One-based page counter; the request offset is (times-1)*200, so page 1 asks from "0" and
	 * page 3 from "400". It is reset to 1 whenever a run stops.
	 */
	static int times = 1;
	/**
	 * Sum of the counts returned by CloudJsonParser.parseBooksJSON across the pages of one run,
	 * compared with the server's total on the last page.
	 */
	static int realDownloadCount=0;
	/**
	 * Uid must parse as a long, or Long.parseLong throws NumberFormatException before any update
	 * runs.
	 */
	public static void updateFolderLogin(Context mContext,String Uid){
		ArrayList<PageState> folderListU=DatabaseModel.getInstance().getFolderList(Uid);
		ArrayList<PageState> folderListNative=DatabaseModel.getInstance().getFolderList("-1");
		ArrayList<PageState> delList=new ArrayList<PageState>();
		for(PageState fen:folderListNative){
			boolean userHasThis=false;
			for(int i=0;i<folderListU.size();i++){
				// Folders match only by exact name. A local folder whose name matches several
				// account folders is handled once per match, so it can be added to delList more
				// than once.
				if(fen.getName().equals(folderListU.get(i).getName())){
					userHasThis=true;
					// Books in the local folder take the user's uid and move to the account folder
					// of the same name. The local folder is then queued for deletion, and only its
					// id is needed for that.
					DatabaseModel.getInstance().updateBookUidByFolderIdForLogin(fen.getId(),Long.parseLong(Uid));
					DatabaseModel.getInstance().updateBookFolderIdByFolderId(fen.getId(),folderListU.get(i).getId());
					PageState folderData = new PageState();
					folderData.setId(fen.getId());
					delList.add(folderData);
				}
			}
			// With no name match, the local folder and its books are handed over to the account as
			// they are.
			if(!userHasThis){
				DatabaseModel.getInstance().updateBookUidByFolderIdForLogin(fen.getId(),Long.parseLong(Uid));
				DatabaseModel.getInstance().updateFolderUidByIdForLogin(fen.getId(),Long.parseLong(Uid));
			}
		}
		// Covers books that sit in no folder (folder id 0), which the loop above never touches, by
		// passing the new uid together with the local uid "-1".
		DatabaseModel.getInstance().updateBookUidByFolderIdAndUid(0L,Long.parseLong(Uid),"-1");
		CloudBookControler bookControler = new CloudBookControler(mContext);
		// Deletion runs after the loop, so the folder ids used by the book updates stay valid
		// while they are read.
		bookControler.delFolder(delList);
	}
	public synchronized static void updateFolder(final Context mContext,final MessageBar mMessageBar ,final String userName,final String passWord){
		CloudBookControler bookControler = new CloudBookControler(mContext);
		final CloudUserControler userControler = new CloudUserControler(mContext);
		final CloudLogControler logControler = new CloudLogControler(mContext);
		
		// The last sync time for this user is sent, so the server can answer relative to it.
		String synTime = CloudTools.getLastSynTime(mContext, userControler.ID);

		bookControler.toGetFolderList(userName, passWord, synTime, new CloudNetWorkListener.CloudGetBookListListener() {

			@Override
			public void onUserNameError() {
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMessageBar.show(mContext.getResources().getString(
								R.string.err_msg_login_fail_unpwderr), "Button",
								R.drawable.ic_messagebar_undo, null);
					}
				});
				
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// On success the account is stored if new and marked as logged in, so
				// userControler.ID is set before the logs and lists below are tied to it.
				if(!userControler.isUserInDB(userName)) {
					userControler.saveUserIntoDB(userName, passWord, "");
				}
				userControler.setUserLogin(userName);
				userControler.isLogin();
				
				updateLogOnLogin(userControler.ID);				
				DocinApplication.getInstance().mAllBookData.clear();
				DocinApplication.getInstance().mTemporaryFolderData.clear();
				// The folder list goes into mTemporaryFolderData, not mAllFolderData. updateBook
				// copies it across once a book page has been parsed.
				DocinApplication.getInstance().mTemporaryFolderData = DatabaseModel.getInstance().getFolderList(userControler.ID);
				DocinApplication.getInstance().mAllBookData = DatabaseModel.getInstance().getAllBookInfo("-2",userControler.ID,"我的书房");
				
				// Logs with no user id are copied as bare id/uid pairs carrying the new user id,
				// and updateLogUID writes only those fields.
				ArrayList<LogEntity> noUidLogs = logControler.isHaveNoUID();
				ArrayList<LogEntity> noUidLogList = new ArrayList<LogEntity>();
				if(noUidLogs != null) {
					for(LogEntity logEntity : noUidLogs) {
						LogEntity noUidLogEntity = new LogEntity();
						noUidLogEntity.setLogId(logEntity.getLogId());
						noUidLogEntity.setLogUserId(userControler.ID);
						noUidLogList.add(noUidLogEntity);
					}
					logControler.updateLogUID(noUidLogList);					
				}
				CloudJsonParser.parseFolderJSON(jsonObject,userControler.ID);
				// Cloud sync is switched on only after the folder JSON has been written locally.
				CloudTools.openCloud(true, mContext);
			}

			@Override
			public void onError() {
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMessageBar.show(mContext.getResources().getString(
									R.string.err_msg_fail_server_error_forreg), "Button",
									R.drawable.ic_messagebar_undo, null);
						}
					});
			}

			@Override
			public void onNotWhiteList() {
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMessageBar.show(mContext.getResources().getString(
									R.string.err_msg_fail_network_forreg), "Button",
									R.drawable.ic_messagebar_undo, null);
						}
					});
			}
		});		
	}
	/**
	 * Shares the class lock with updateFolder, so the two never run at the same time.
	 */
	public synchronized static void updateBook(final Context mContext,final MessageBar mMessageBar ,String userName,String passWord){
		CloudBookControler bookControler = new CloudBookControler(mContext);
		final CloudUserControler userControler = new CloudUserControler(mContext);
		userControler.isLogin();
		String synTime = CloudTools.getLastSynTime(mContext, userControler.ID);

		// Each pass requests one page. The loop exits only after a callback has set isContiuns to
		// false.
		while (isContiuns) {
			bookControler.toGetBookList(userName, passWord, synTime, ""+(times-1)*200, new CloudNetWorkListener.CloudGetBookListListener() {

				@Override
				public void onUserNameError() {
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMessageBar.show(mContext.getResources().getString(
									R.string.err_msg_login_fail_unpwderr), "Button",
									R.drawable.ic_messagebar_undo, null);
						}
					});
					// Ends the paging loop and resets the paging state.
					isContiuns=false;
					times = 1;
					realDownloadCount=0;
				}

				@Override
				public void onSuccess(JSONObject jsonObject) {
					JSONObject listRoot = jsonObject.optJSONObject("listroot");
					String total = listRoot.optString("total");
					// With total "450": page 1 gives 450>200, so times becomes 2; page 2 gives
					// 450>400, so times becomes 3; page 3 gives 450>600 false, so the run stops.
					// total must be a numeric string, because optString yields "" for a missing
					// key and parseInt then throws.
					if (Integer.parseInt(total) > (times*200)) {
						times++;
						isContiuns=true;
					} else {
						times = 1;
						isContiuns=false;
					}
					int res = CloudJsonParser.parseBooksJSON(jsonObject,userControler.ID);
					realDownloadCount=realDownloadCount+res;
					// An empty temporary list leaves the current mAllFolderData in place.
					// Otherwise the folder list gets a new ArrayList copy of it.
					if(DocinApplication.getInstance().mTemporaryFolderData.size()!=0){
						DocinApplication.getInstance().mAllFolderData.clear();
						DocinApplication.getInstance().mAllFolderData=new ArrayList<PageState>(DocinApplication.getInstance().mTemporaryFolderData);
					}
					MM.sysout("realDownloadCount : "+realDownloadCount+", "+total);
					if(!isContiuns) {
						// The sync time is saved only when the parsed count equals total.
						// realDownloadCount is reset whenever the run ends.
						if(Integer.parseInt(total)==realDownloadCount){			
							String syncTime = listRoot.optString("synctime");
								CloudTools.setThisSynTime(syncTime);
								CloudTools.saveThisSynTime(mContext, userControler.ID);
						}
						realDownloadCount=0;
					}
				}
				
				@Override
				public void onError() {
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMessageBar.show(mContext.getResources().getString(
									R.string.err_msg_fail_server_error_forreg), "Button",
									R.drawable.ic_messagebar_undo, null);
						}
					});
					isContiuns=false;
					times = 1;
					realDownloadCount=0;
				}

				@Override
				public void onNotWhiteList() {
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMessageBar.show(mContext.getResources().getString(
									R.string.err_msg_fail_network_forreg), "Button",
									R.drawable.ic_messagebar_undo, null);
						}
					});
					isContiuns=false;
					times = 1;
					realDownloadCount=0;
				}
			});
		}
	}
	/**
	 * Moves every log row stored under the local uid "-1" to the given uid.
	 */
	public static void updateLogOnLogin(String Uid){
		DatabaseModel.getInstance().updateLogUid("-1",Uid);
	}
}
