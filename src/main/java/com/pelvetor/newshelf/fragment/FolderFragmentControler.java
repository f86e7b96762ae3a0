/*
 * Folder operations for the shelf that keep the local database, the in-memory book list and the
 * cloud in step. Each operation writes locally through DatabaseModel or CloudBookControler, then
 * asks DatabaseModel.IsFolderCloud whether the folder is synced. Cloud changes then go one of two
 * ways, chosen by CloudTools.isNeedToSaveLog: either they are saved as control logs through
 * CloudLogControler, or they are sent at once through CloudFolderOperation or CloudBookOperation.
 * insertFolderToDB runs on the caller's thread and returns an id, while the other mutating methods
 * do their database and network work on a new background thread. changFolder first updates
 * DocinApplication.mAllBookData synchronously, so the shelf shows the move before that thread
 * finishes.
 */
package com.pelvetor.newshelf.fragment;

import android.content.Context;

import com.pelvetor.cloud.CloudBookOperation;
import com.pelvetor.cloud.CloudFolderOperation;
import com.pelvetor.cloud.CloudNetWorker;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.bean.CloudBookControler;
import com.pelvetor.cloud.bean.CloudLogControler;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.MM;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.cover.PageState;
import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class FolderFragmentControler {
	/**
	 * 删除文件夹
	 */
	public static void delFolderToDB(final Context mContext, final PageState bookFolderData) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (DatabaseModel.getInstance().IsFolderCloud(bookFolderData.getId())) {
					// When no user is logged in, the fallback uid "1" is passed on, and it must
					// still parse as a long for Long.valueOf below.
					String uid = "1";
					CloudUserControler userControler = new CloudUserControler(mContext);
					if (userControler.isLogin()) {
						uid = userControler.ID;
					}
					CloudFolderOperation.toCloudDeleteFolder(mContext, bookFolderData.getId(),
							Long.valueOf(uid), bookFolderData.getWebId());
				}
				CloudBookControler bookControler = new CloudBookControler(mContext);
				ArrayList<PageState> delList = new ArrayList<PageState>();
				delList.add(bookFolderData);
				bookControler.delFolder(delList);
			}
		}).start();
	}

	/**
	 * 新建文件夹
	 * 
	 * @return 新文件夹的id
	 */
	public static long insertFolderToDB(final Context mContext, final String newName) {
		// Unlike the other operations this runs synchronously, because the caller needs the new
		// id.
		String uid = "-1";
		CloudUserControler userControler = new CloudUserControler(mContext);
		CloudBookControler bookControler = new CloudBookControler(mContext);
		if (userControler.isLogin()) {
			uid = userControler.ID;
		}
		// The new folder goes after all existing ones: a current maximum order of 4 gives the new
		// folder order 5, and "5" is sent to the cloud too.
		int currentMaxOrder = (int) DatabaseModel.getInstance().getFolderMaxOrderId();
		ArrayList<PageState> needAddlist = new ArrayList<PageState>();
		PageState folderData = new PageState();
		// -1 is passed as the id, and the real id is read back by name after insertion.
		folderData.update(-1L, newName, currentMaxOrder + 1, uid, "");
		needAddlist.add(folderData);
		bookControler.insertFolder(needAddlist);
		long folderId = DatabaseModel.getInstance().getFolderIdByName(newName);
		CloudFolderOperation.toCloudCreatFolder(mContext, folderId, newName, "" + (currentMaxOrder + 1));
		return folderId;
	}

	/**
	 * 文件夹改名
	 * 
	 * @param mContext
	 * @param folderID
	 * @param oldName
	 * @param newName
	 */
	public static void updateFolderName(final Context mContext, final long folderID, final String oldName,
			final String newName) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The local rename happens first in both branches. For a non-cloud folder, a
				// pending CREATE_FOLDER log is looked up, where 0 means none. If one exists, it is
				// rewritten with the old and new names.
				DatabaseModel.getInstance().updateFolderNameById(folderID, newName);
				if (DatabaseModel.getInstance().IsFolderCloud(folderID)) {
					CloudFolderOperation.toCloudRename(mContext, folderID, oldName, newName);
				}else{
					CloudLogControler logControler=new CloudLogControler(mContext);
					if(logControler.getContrlLogIdByTypeAndFloderId(CloudNetWorker.CloudControlType.CREATE_FOLDER, folderID)!=0L){
						logControler.updateContrlLogById(logControler.getContrlLogIdByTypeAndFloderId(CloudNetWorker.CloudControlType.CREATE_FOLDER, folderID), oldName, newName);
					}
				}
			}
		}).start();
	}

	/**
	 * 修改文件夹排序，重新分配 from 与 to 之间文件夹的 orderId
	 * 
	 * @param mContext
	 * @param from
	 * @param to
	 * @param folderDatas
	 */
	public static void updateFolderOrderID(final Context mContext, final int from, final int to,
			final ArrayList<PageState> folderDatas) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The range is clamped to valid indices, so a drag index past either end only
				// renumbers the folders that exist.
				int maxPos = Math.min(Math.max(from, to), folderDatas.size() - 1);
				int minPos = Math.max(Math.min(from, to), 0);
				ArrayList<String> orderIDList = new ArrayList<String>();
				// Collects the current order values of the affected positions. The list is assumed
				// already rearranged, so these values are handed out again in ascending order from
				// minPos onward. Example: orders 5, 2, 7 at positions 1 to 3 become 2, 5, 7.
				for (int m = minPos; m <= maxPos; m++) {
					orderIDList.add("" + (int) folderDatas.get(m).getOrder());
				}
				String minOrderID;
				String strFolderID = "";
				String strOldOrderID = "";
				String strNewOrderID = "";
				ArrayList<PageState> needUpdateFolderDataList = new ArrayList<PageState>();
				for (int min = minPos; min <= maxPos; min++) {
					// Each pass takes the smallest remaining value. The removal at the end of the
					// loop makes sure each value is assigned once; with duplicates, remove drops a
					// single matching string.
					minOrderID = getMinOrderID(orderIDList);
					// Only cloud folders are added to the comma-terminated id, old-order and
					// new-order strings, and entries with the same index belong together.
					if (DatabaseModel.getInstance().IsFolderCloud(folderDatas.get(min).getId())) {
						strOldOrderID += (int) folderDatas.get(min).getOrder() + ",";
						strNewOrderID += minOrderID + ",";
						strFolderID += folderDatas.get(min).getId() + ",";
					}
					MM.sysout("FolderName:   " + folderDatas.get(min).getName() + "  oldOrderId:  "
							+ folderDatas.get(min).getOrder() + "    newOrderId:   "
							+ Float.valueOf(minOrderID.split(",")[0]));
					// The caller's list object is updated in place as well as the database.
					folderDatas.get(min).setOrder(Float.valueOf(minOrderID));
					PageState bookFolderData = new PageState();
					bookFolderData.update(folderDatas.get(min).getId(), "", Float.valueOf(minOrderID), "", "");
					needUpdateFolderDataList.add(bookFolderData);
					orderIDList.remove(minOrderID);
				}
				if (needUpdateFolderDataList.size() != 0) {
					DatabaseModel.getInstance().updateFolderOrderId(needUpdateFolderDataList);
				}
				// An empty id string means no cloud folder was touched, so nothing is sent.
				if (strFolderID.length() != 0) {
					toCloudSort(mContext, strFolderID, strOldOrderID, strNewOrderID);
				}
			}
		}).start();
	}

	/**
	 * Linear scan comparing as floats. It returns the first string holding the smallest value, or
	 * "" for an empty list.
	 */
	public static String getMinOrderID(ArrayList<String> orderIDList) {
		String minOrderID = "";
		for (int j = 0; j < orderIDList.size(); j++) {
			if (minOrderID.equals("")) {
				minOrderID = orderIDList.get(j);
			} else {
				if (Float.valueOf(orderIDList.get(j)) < Float.valueOf(minOrderID)) {
					minOrderID = orderIDList.get(j);
				}
			}
		}
		MM.sysout("minOrderID:  " + minOrderID);
		return minOrderID;
	}

	/**
	 * 同步排序到云端
	 * 
	 * @param mContext
	 * @param strFolderID
	 * @param strOldOrderID
	 * @param strNewOrderID
	 */
	public static void toCloudSort(Context mContext, String strFolderID, String strOldOrderID, String strNewOrderID) {
		// Log mode saves one SORT log per folder, and only for a logged-in user. The direct mode
		// maps local ids to web ids and sends all new orders in one call.
		if (CloudTools.isNeedToSaveLog(mContext)) {
			CloudUserControler userControler = new CloudUserControler(mContext);
			if (userControler.isLogin()) {
				String uid = userControler.ID;
				CloudLogControler logControler = new CloudLogControler(mContext);
				// The inputs end with a trailing comma, which is stripped before splitting.
				// Callers must pass non-empty strings.
				String[] folderIDs = strFolderID.substring(0, strFolderID.length() - 1).split(",");
				String[] oldOrderIDs = strOldOrderID.substring(0, strOldOrderID.length() - 1).split(",");
				String[] newOrderIDs = strNewOrderID.substring(0, strNewOrderID.length() - 1).split(",");
				for (int i = 0; i < folderIDs.length; i++) {
					logControler.saveNormalContrlLog(CloudNetWorker.CloudControlType.SORT, Long.valueOf(uid),
							Long.valueOf(folderIDs[i]), false, oldOrderIDs[i], newOrderIDs[i]);
				}
			}
		} else {
			String[] folderIDs = strFolderID.substring(0, strFolderID.length() - 1).split(",");
			String invoiceIDs = "";
			for (int i = 0; i < folderIDs.length; i++) {
				// Web ids keep the same index order as strNewOrderID, so the two comma lists line
				// up.
				invoiceIDs += DatabaseModel.getInstance().getFolderWebIdByFolderId(Long.valueOf(folderIDs[i])) + ",";
			}
			CloudFolderOperation.toCloudSort(mContext, invoiceIDs.substring(0, invoiceIDs.length() - 1),
					strNewOrderID.substring(0, strNewOrderID.length() - 1));
		}
	}

	/**
	 * 改变文件夹中书籍
	 * 
	 * @param mContext
	 * @param mChangeFolderData
	 * @param moveToFolderID
	 */
	public static void changFolder(final Context mContext, final ArrayList<BookMetaInfo> mChangeFolderData,
			final long moveToFolderID) {
		// Nested scan over all books. Each matching book id gets the target folder id, narrowed to
		// int.
		for (BookMetaInfo allBookData : DocinApplication.getInstance().mAllBookData) {
			for (BookMetaInfo changeBookData : mChangeFolderData) {
				MM.sysout("changeBookData " + changeBookData.getBookId());
				if (allBookData.getBookId() == changeBookData.getBookId()) {
					allBookData.setBookFolderId((int) moveToFolderID);
				}
			}
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<BookMetaInfo> needToCloudBookData = new ArrayList<BookMetaInfo>();
				// Read before the move so the owner of the target folder is known for the MOVE
				// logs.
				long folderUserId = DatabaseModel.getInstance().getFolderUserId(moveToFolderID);
				CloudBookControler bookControler = new CloudBookControler(mContext);
				bookControler.moveBooksIntoFolder(mChangeFolderData, moveToFolderID);

				Iterator<BookMetaInfo> iterator = mChangeFolderData.iterator();
				while (iterator.hasNext()) {
					BookMetaInfo bookData = iterator.next();
					// The same folder is checked for every book, so either all books are queued
					// for the cloud or none are.
					if (DatabaseModel.getInstance().IsFolderCloud(moveToFolderID)) {
						BookMetaInfo bookShelfData = new BookMetaInfo();
						bookShelfData.setBookId(bookData.getBookId());
						bookShelfData.setBookFolderId(bookData.getBookFolderId());
						needToCloudBookData.add(bookShelfData);
					}
				}
				// 如果有需要移动到云端的书籍
				if (new CloudUserControler(mContext).isLogin() && needToCloudBookData.size() != 0) {
					if (CloudTools.isNeedToSaveLog(mContext)) {
						CloudLogControler logControler = new CloudLogControler(mContext);
						iterator = needToCloudBookData.iterator();
						while (iterator.hasNext()) {
							BookMetaInfo logBookData = iterator.next();
							// The logged old value is the book's folder id as read after
							// moveBooksIntoFolder ran, and the new value is moveToFolderID.
							logControler.saveNormalContrlLog(CloudNetWorker.CloudControlType.MOVE, folderUserId,
									logBookData.getBookId(), true, "" + logBookData.getBookFolderId(), ""
											+ moveToFolderID);
						}
					} else {
						String moveToFolderWebId = DatabaseModel.getInstance().getFolderWebIdByFolderId(
								moveToFolderID);
						String bookWebIds = "";
						// Iterates the full input list. Because of the all-or-none check above
						// this is the same set of books, so the joined string is non-empty and the
						// trailing comma can be cut.
						iterator = mChangeFolderData.iterator();
						while (iterator.hasNext()) {
							BookMetaInfo needToChangeBooksData = iterator.next();
							bookWebIds += needToChangeBooksData.getBookWebId() + ",";
						}
						CloudBookOperation.toCloudUpdateFolderIdBook(mContext,
								bookWebIds.substring(0, bookWebIds.length() - 1), moveToFolderWebId, moveToFolderID);
					}
				}
			}
		}).start();
	}
}
