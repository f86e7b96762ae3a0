/*
 * Merges server shelf data into the local bookshelf. The server data comes as JSON: folder nodes,
 * document nodes, and a separate imported-book list. Each sync method sorts the incoming entries
 * into remove, update and add lists. It first applies those lists to the in-memory shelf caches
 * held by DocinApplication, then writes them to the database through CloudBookManager and
 * ShelfDatabase. Finally it reads back the newly inserted row ids and copies them onto the same
 * objects the cache now holds. The public entry points are synchronized on the class, so only one
 * merge or import runs at a time.
 */
package com.pelvetor.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudBookManager;
import com.pelvetor.cloud.account.CloudSync;
import com.pelvetor.comtools.Logger;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.download2.DownloadListener;
import com.pelvetor.mupdf.DigestPDF;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import app.cover.PageState;
import com.pelvetor.newshelf.data.BookSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudShelfSync {

	/**
	 * Passed to every CloudBookManager and CloudSync that these methods create.
	 */
	static Context context;

	/**
	 * Orders folders by ascending order value, so a folder with order 1.5 sorts before one with
	 * 2.0. updateBookShelf uses it to re-sort the folder cache.
	 */
	public static Comparator<PageState> folderComparator = new Comparator() {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareFolders((PageState) lhs, (PageState) rhs);
		}

		public int compareFolders(PageState item1, PageState item2) {
			return Double.compare(item1.getOrder(), item2.getOrder());
		}
	};

	/**
	 * 书籍排序比较器
	 */
	public static Comparator<BookMetaInfo> bookComparator = new Comparator() {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareBooks((BookMetaInfo) lhs, (BookMetaInfo) rhs);
		}

		// Books whose type is not "101" come first and books of type "101" come last. Two
		// non-"101" books are ordered by descending order id when both ids are above 0, otherwise
		// by descending order date. Two "101" books are ordered by descending order id only. For
		// example, non-"101" books with ids 3 and 5 sort 5 then 3, but with ids 0 and 5 their
		// order dates decide.
		public int compareBooks(BookMetaInfo item1, BookMetaInfo item2) {
			// Every branch below overwrites this starting value.
			int ret = -1;

			// 非101类型书籍：orderid都大于0时按orderid降序排列，否则按照书籍最后修改时间降序排列；101类型书籍排在后面
			float orderid1 = item1.getBookOrderId();
			float orderid2 = item2.getBookOrderId();

			if (!"101".equals(item1.getBookType()) && !"101".equals(item2.getBookType())) {
				long lastModified1 = item1.getOrderDate();
				long lastModified2 = item2.getOrderDate();
				// The date ordering is computed up front but only used when either order id is 0
				// or below.
				int ret2 = (lastModified1 > lastModified2) ? -1 : ((lastModified1 == lastModified2) ? 0 : 1);
				if (orderid1 > 0 && orderid2 > 0) {
					ret = (orderid1 > orderid2 ? -1 : (orderid1 == orderid2 ? 0 : 1));
				} else {
					ret = ret2;
				}
			} else {
				if ("101".equals(item1.getBookType()) && !"101".equals(item2.getBookType())) {
					ret = 1;
				} else if (!"101".equals(item1.getBookType()) && "101".equals(item2.getBookType())) {
					ret = -1;
				} else if (orderid1 > orderid2) {
					ret = -1;
				} else if (orderid1 == orderid2) {
					ret = 0;
				} else {
					ret = 1;
				}
			}

			return ret;
		}
	};
	/**
	 * Classifies each server folder node for the given level into one of three cases. A node whose
	 * web id is already local becomes a same-id update. A node whose name matches a local folder
	 * becomes a same-name update that carries the server web id. Any other node becomes a new
	 * folder, unless a DELETE log entry exists for its web id. Local folders that no node matched
	 * become deletions. All four lists are then handed to updateFolderCache and assignFolderIds,
	 * in that order.
	 */
	public static synchronized void mergeCloudFolders(JSONObject json,String level){


		CloudBookManager cm1 = new CloudBookManager(context);
		CloudSync CloudSync = new CloudSync(context);
		// A payload without "node" leaves every list empty. In that case every local folder of the
		// level is treated as missing from the server and goes through the deletion checks.
		JSONObject listroot = json.optJSONObject("listroot");
		JSONArray nodes = listroot.optJSONArray("node");

		// Local folders of this level. Each match is also recorded in dbBookMetaList1, and
		// whatever is left after removeAll below is treated as absent on the server.
		ArrayList<PageState> dbBookMetaList = cm1.getFolders(level);


		ArrayList<PageState> dbBookMetaList1 = new ArrayList<PageState>();
		ArrayList<PageState> usercopymetas = new ArrayList<PageState>();
		ArrayList<PageState> deleteOfNative =new ArrayList();
		// Fresh PageState objects holding the server values: sameIdMetas is keyed by web id,
		// sameNameMetas by name. The local entries themselves are not modified here.
		ArrayList<PageState> sameIdMetas= new ArrayList<PageState>();
		ArrayList<PageState> sameNameMetas=new ArrayList<PageState>();

		if(nodes!=null){
			for (int i = 0; i < nodes.length(); i++) {
				JSONObject jsonObject = nodes.optJSONObject(i);


				String nodeName=jsonObject.optString("name");
				String book_id = jsonObject.optString("invoiceid");


				// org.json returns NaN here when "orderid" is missing or not a number.
				double orderId=jsonObject.optDouble("orderid");


				/**
				 * 判断文件夹是否存在本地，存在则更新
				 */
				if(ShelfDatabase.getInstance().hasFolderWebId(book_id, level)){
					// Every local folder with this web id gets an update record. Duplicate local
					// rows each produce one record.
					for (PageState bookMetaInfo : dbBookMetaList) {
						if (book_id.equals(bookMetaInfo.getWebId())) {
							PageState bookShelfItemState = new PageState();

							bookShelfItemState.setWebId(book_id);
							bookShelfItemState.setName(nodeName);
							bookShelfItemState.setOrder((float)orderId);

							bookShelfItemState.setUserId(level);

							sameIdMetas.add(bookShelfItemState);
							dbBookMetaList1.add(bookMetaInfo);

						}
					}
				}
				/**
				 * 本地不存在对应id的文件夹时，判断是否存在对应文件名的文件夹，存在则更新
				 */
				else if(cm1.hasFolderName(nodeName, level)){
					// The name match only applies when no local folder has this web id. The
					// resulting record links the local folder to the server id.
					for (PageState bookMetaInfo : dbBookMetaList) {
						if (nodeName.equals(bookMetaInfo.getName())) {
							PageState bookShelfItemState = new PageState();

							bookShelfItemState.setWebId(book_id);
							bookShelfItemState.setName(nodeName);
							bookShelfItemState.setOrder((float)orderId);

							bookShelfItemState.setUserId(level);

							sameNameMetas.add(bookShelfItemState);
							dbBookMetaList1.add(bookMetaInfo);
						}
					}
				}
				/**
				 * 本地不存在对应id或者文件名的文件夹，且删除日志中没有记录时，正常添加
				 */
				else if (CloudSync.queryLog(CloudActions.CloudAction.DELETE, book_id, "false", Long.valueOf(level)) == null) {
					/**
					 * 存在相同web端InVoiceId文件夹
					 */
					if(ShelfDatabase.getInstance().hasFolderWebId(book_id, level)){
						for (PageState bookMetaInfo : dbBookMetaList) {
							if (book_id.equals(bookMetaInfo.getWebId())) {
								PageState bookShelfItemState = new PageState();

								bookShelfItemState.setWebId(book_id);
								bookShelfItemState.setName(nodeName);
								bookShelfItemState.setOrder((float)orderId);

								bookShelfItemState.setUserId(level);
								sameIdMetas.add(bookShelfItemState);
								dbBookMetaList1.add(bookMetaInfo);

							}
						}


					}else{
						PageState bookShelfItemState = new PageState();
						// The id is -1 because the database row does not exist yet. The real id is
						// filled in by assignFolderIds after the insert.
						bookShelfItemState.update(-1L, nodeName, (float)orderId, level, book_id);
						bookShelfItemState.update(0, false);
						usercopymetas.add(bookShelfItemState);
					}
				}

			}

		}
		/**
		 * 此操作表示本地存在网络不存在得文件夹
		 */
		dbBookMetaList.removeAll(dbBookMetaList1);

		/**本地存在但网络不存在的文件夹，需要删除**/
		for (PageState bookShelfItemState : dbBookMetaList) {


			// The matched entries added to dbBookMetaList1 are the same objects taken from
			// dbBookMetaList. That is why removeAll reliably strips them, leaving only local
			// folders that no server node matched.
			String userid=""+bookShelfItemState.getId();
			// A local folder is kept, rather than deleted, when a CREATE_FOLDER log entry exists
			// for its local id, when its id is 0, or when it has the fixed name tested here.
			if ((CloudSync.queryLog(CloudActions.CloudAction.CREATE_FOLDER, userid, "false", Long.valueOf(level)) != null)
					|| bookShelfItemState.getId() == 0
					|| bookShelfItemState.getName().equals("系统推荐"))
				continue;
			else
			{
				// A deletion only needs the local id and the web id. The name and order are
				// blanked.
				PageState bookShelfItemState1=new PageState();

				long id=bookShelfItemState.getId();
				String invoiceId=bookShelfItemState.getWebId();

				bookShelfItemState1.update(id, "", 0.0f, level, invoiceId);
				bookShelfItemState1.update(0,false);
				deleteOfNative.add(bookShelfItemState1);
			}

		}


		// Starts empty. updateFolderCache fills it with the new-folder objects, and
		// assignFolderIds then gives them their database ids. For that reason the two calls must
		// stay in this order.
		ArrayList<PageState> allFolderData =new ArrayList<PageState>() ;
		updateFolderCache(deleteOfNative,sameIdMetas,sameNameMetas,usercopymetas,allFolderData);
		assignFolderIds(deleteOfNative,sameIdMetas,sameNameMetas,usercopymetas,allFolderData);

	}
	/**
	 * Applies the folder lists to the database: the first list is deleted, the second is updated,
	 * the third gets new web ids, and the fourth is inserted. The ids for the inserted rows are
	 * then recovered by assuming they are consecutive and end at the id insertFolders returns. For
	 * example, 3 inserts returning 42 give ids 40, 41 and 42; an empty insert list gives a start
	 * past the end, so nothing is read back.
	 */
	private static void assignFolderIds(ArrayList<PageState> refreshList,
										ArrayList<PageState> updateList,
										ArrayList<PageState> removeList,
										ArrayList<PageState> addFolderdata,
										ArrayList<PageState> newData){

		CloudBookManager cm1 = new CloudBookManager(context);
		cm1.deleteFolders(refreshList);
		cm1.updateFolders(updateList);
		ShelfDatabase.getInstance().updateFoldersWebId(removeList);

		long folderid2 = cm1.insertFolders(addFolderdata);
		long startid = (addFolderdata.size() == 1) ? folderid2 : (folderid2 - addFolderdata.size() + 1);
		ArrayList<PageState> allFolderData =new ArrayList<PageState>() ;


		// Reads back each assumed new id's web id from the database so the rows can be matched to
		// objects by web id.
		while (startid <= folderid2) {
			PageState itemState=new PageState();
			itemState.setId(startid);
			itemState.setWebId(ShelfDatabase.getInstance().getFolderWebId(startid));
			allFolderData.add(itemState);
			startid++;
		}

		// newData holds the same objects updateFolderCache put into the folder cache, so setting
		// the id here also updates the cache entries.
		for (PageState itemState : newData) {
			for (PageState bookMetas : allFolderData) {
				if (itemState.getWebId().equals(bookMetas.getWebId())) {
					itemState.setId(bookMetas.getId());
				}
			}
		}


	}

	/**
	 * Rebuilds the folder cache list from mTemporaryFolderData. Deletions are matched by local id,
	 * the second list updates name and order by web id, and the third list sets web id and order
	 * by matching name and user id. The fourth list is appended to both the cache and newData. The
	 * list copy shares its PageState objects with the old cache, so the field updates take effect
	 * on those objects in place.
	 */
	private static void updateFolderCache(ArrayList<PageState> removeList,
										  ArrayList<PageState> updateList,
										  ArrayList<PageState> renameList,
										  ArrayList<PageState> addFolderdata,
										  ArrayList<PageState> newData) {
		ArrayList<PageState> allFolderData =new ArrayList<PageState>() ;
		//缓存中的文件夹列表
		allFolderData.addAll(DocinApplication.getInstance().mTemporaryFolderData);

		//根据removeList删除缓存中的数据
		for (PageState bookMetaInfo : removeList) {
			// If several cache entries share the id, the last one found is removed.
			PageState bookInfo=new PageState();
			for (PageState bookMetaInfo2 : allFolderData) {
				if (bookMetaInfo.getId() == bookMetaInfo2.getId())
				{bookInfo=bookMetaInfo2;}
			}
			allFolderData.remove(bookInfo);
		}

		for (int i = 0; i < updateList.size(); i++) {
			PageState bookMetaInfo = updateList.get(i);

			for (int j = 0; j < allFolderData.size(); j++) {
				//updateList中的数据按InvoiceId更新缓存中的BookShelfItemState
				PageState bookInfo = allFolderData.get(j);
				if (bookMetaInfo.getWebId().equals(bookInfo.getWebId())) {
					bookInfo.setName(bookMetaInfo.getName());
					bookInfo.setOrder(bookMetaInfo.getOrder());
				}
			}
		}

		for (int i = 0; i < renameList.size(); i++) {
			PageState bookMetaInfo = renameList.get(i);

			for (int j = 0; j < allFolderData.size(); j++) {
				//renameList中的数据按文件名更新缓存中的BookShelfItemState
				PageState bookInfo = allFolderData.get(j);
				// Requiring the same user id as well as the same name stops a folder of another
				// level with an equal name from taking this web id.
				if (bookMetaInfo.getName().equals(bookInfo.getName())
						&& bookMetaInfo.getUserId().equals(bookInfo.getUserId())) {
					bookInfo.setWebId(bookMetaInfo.getWebId());
					bookInfo.setOrder(bookMetaInfo.getOrder());
				}
			}
		}

		//添加addFolderdata中的数据
		for (PageState bookMetaInfo : addFolderdata) {
			allFolderData.add(bookMetaInfo);
			newData.add(bookMetaInfo);
		}

		// The old list is replaced as a whole by the rebuilt one.
		DocinApplication.getInstance().mTemporaryFolderData = allFolderData;

	}

	/**
	 * Merges the server document list for the given level. Each node is validated, duplicates by
	 * document id and then by invoice id are dropped, and each remaining node becomes an add,
	 * update or remove record. The cache is updated before the database so that old folder ids can
	 * still be read. Returns the number of records applied after add-list deduplication, or 0 when
	 * the payload has no "node" array.
	 */
	public static synchronized int syncCloudBooks(JSONObject json,String level){

		Logger.log("userbooks","books: "+json);

		CloudBookManager cm1 = new CloudBookManager(context);

		int count = 0;

		JSONObject listroot = json.optJSONObject("listroot");
		JSONArray nodes = listroot.optJSONArray("node");


		if (nodes != null) {


			ArrayList<BookMetaInfo> addList = new ArrayList<BookMetaInfo>();
			ArrayList<BookMetaInfo> removeList = new ArrayList<BookMetaInfo>();
			ArrayList<BookMetaInfo> updateList = new ArrayList<BookMetaInfo>();

			ArrayList<String> documentIdList = new ArrayList<String>();
			ArrayList<String> invoiceIdList = new ArrayList<String>();



			for (int i = 0; i < nodes.length(); i++) {


				JSONObject jsonObject = nodes.optJSONObject(i);

				String delete = jsonObject.optString("delete");
				String book_id = jsonObject.optString("invoiceid");
				float order = (float) jsonObject.optDouble("orderid");
				String coverPageUrl = jsonObject.optString("bigpic");
				String thumbpic = jsonObject.optString("thumb");
				String ext = jsonObject.optString("ext");
				String star = jsonObject.optString("star");
				String file_path = jsonObject.optString("pid");
				String bookName = jsonObject.optString("name");
				String document_id = jsonObject.optString("document_id");
				int filetype = jsonObject.optInt("filetype",0);
				int bookPropertyType = jsonObject.optInt("bookPropertyType",0);
				int document_amount = jsonObject.optInt("document_amount",0);
				int document_type = jsonObject.optInt("document_type",0);
				String first_category = jsonObject.optString("first_category");
				String pay_mode = jsonObject.optString("pay_mode");

				String book_id2 = "";
				long expiry_start = 0;
				long current_time = 0;
				long expiry_end = 0;

				// Only property types other than 0 carry a separate book id. Only type 3 carries
				// an expiry window and the server's current time.
				if(bookPropertyType != 0){
					book_id2 = jsonObject.optString("book_id");
					if(bookPropertyType == 3) {
						expiry_start = jsonObject.optLong("expiry_start",0);
						expiry_end = jsonObject.optLong("expiry_end",0);
						current_time = jsonObject.optLong("current_time",0);
					}
				}

				// 如果book_id或者document id为空或不大于0，则为非法数据
				if (TextUtils.isEmpty(book_id) || Long.valueOf(book_id) <= 0
						|| TextUtils.isEmpty(document_id) || Long.valueOf(document_id) <= 0) {
					// Nodes with an empty id, or an id of 0 or below, are dropped before
					// deduplication, so they never claim an id.
					continue;
				}

				/*
				 * 此处根据document_id去重
				 */
				// document_id
				if (!TextUtils.isEmpty(document_id)) {
					// The first node with a given document id wins. Its document id is recorded
					// before the invoice check, so a later node rejected for a repeated invoice id
					// still reserves its document id.
					if (documentIdList.size() > 0) {
						if(documentIdList.contains(document_id)) {
							continue;
						}
					}
					documentIdList.add(document_id);
				}
				// invoice_id
				if (!TextUtils.isEmpty(book_id)) {
					if (invoiceIdList.size() > 0) {
						if(invoiceIdList.contains(book_id)) {
							continue;
						}
					}
					invoiceIdList.add(book_id);
				}


				long filesize = jsonObject.optLong("filesize");
				long orderdate = jsonObject.optLong("order_date");

				if (!TextUtils.isEmpty(book_id)) {

					/**网络端未删除**/
					if (delete.equals("0")) {
						/***
						 * invoice_id是网络端书籍唯一id
						 */
						boolean flag = ShelfDatabase.getInstance().hasBookWebId(book_id, level);

						// A book counts as local if either its web id or its document id is
						// already in the database for this level.
						boolean flag2 = ShelfDatabase.getInstance().hasBook(document_id, level);

						/**判断document_id是否本地已存在或invoiceid是否本地已存在**/
						/**不存在本地书籍库**/
						if (!(flag) && !(flag2)) {
							// "pid" is a server folder id, translated to a local folder id. A new
							// book defaults to folder 0 when no local folder is found.
							file_path = ShelfDatabase.getInstance().getFolderIdByWebId(file_path);
							if (TextUtils.isEmpty(file_path)) {
								file_path = "0";
							}

							BookMetaInfo bookMetaInfo = new BookMetaInfo();

							bookMetaInfo.update("新增书籍." + ext, bookName, "2", "0",
									Integer.valueOf(file_path), level, book_id, order, "0",
									coverPageUrl, 0);

							// Taken together with the check below, the thumbnail survives only
							// when the cover URL is empty and a thumbnail is given. In every other
							// case the value ends up null.
							if(TextUtils.isEmpty(coverPageUrl) && !TextUtils.isEmpty(thumbpic)) {
								bookMetaInfo.setBookSltUrl(thumbpic);
							}

							bookMetaInfo.setDirName(document_id);

							if (!TextUtils.isEmpty(coverPageUrl) || TextUtils.isEmpty(thumbpic)) {
								bookMetaInfo.setBookSltUrl(null);
							}
							bookMetaInfo.setBookStar(star);

							bookMetaInfo.setBookRecentTime(0L);
							bookMetaInfo
									.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
							bookMetaInfo.setSource(BookShelfData.Source.DOCIN);
							bookMetaInfo.setFileExtension(ext);
							bookMetaInfo.setBookVersion("1");
							bookMetaInfo.setBookFlag("0");
							bookMetaInfo.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
							bookMetaInfo.setProgress(0);
							bookMetaInfo.setFileSize(filesize);
							bookMetaInfo.setOrderDate(orderdate);

							bookMetaInfo.setSyncState(filetype);
							bookMetaInfo.setBookPropertyType(bookPropertyType);

							// The expiry window is kept in the size fields. The cache size takes
							// the server time, or falls back to the expiry start when the server
							// time is 0; for example, time 0 with start 1000 stores 1000.
							bookMetaInfo.setRemoteSize(expiry_start);
							bookMetaInfo.setLocalSize(expiry_end);
							bookMetaInfo.setCacheSize(current_time != 0 ? current_time : expiry_start);
							bookMetaInfo.setPurchasedBookID(book_id2);

							bookMetaInfo.documentType = document_type;
							bookMetaInfo.remark = first_category;
							bookMetaInfo.downloadStatus = document_amount;
							bookMetaInfo.extra = pay_mode;

							addList.add(bookMetaInfo);

						}

						else {
							// Unlike the add branch, an existing book with no resolvable folder
							// defaults to "1".
							file_path = ShelfDatabase.getInstance().getFolderIdByWebId(file_path);
							if (TextUtils.isEmpty(file_path)) {
								file_path = "1";
							}


							BookMetaInfo bookMetaInfo = new BookMetaInfo();
							bookMetaInfo.setBookWebId(book_id);
							bookMetaInfo.setDirName(document_id);

							bookMetaInfo.setBookUserId(level);
							bookMetaInfo.setBookOrderId(order);
							bookMetaInfo.setBookStar(star);
							bookMetaInfo.setBookVersion("1");
							bookMetaInfo.setBookFlag("0");
							bookMetaInfo.setBookFolderId(Integer.parseInt(file_path));
							bookMetaInfo.setFileSize(filesize);
							bookMetaInfo.setOrderDate(orderdate);

							bookMetaInfo.setSyncState(filetype);
							bookMetaInfo.setBookPropertyType(bookPropertyType);

							bookMetaInfo.setRemoteSize(expiry_start);
							bookMetaInfo.setLocalSize(expiry_end);
							bookMetaInfo.setCacheSize(current_time != 0 ? current_time : expiry_start);
							bookMetaInfo.setPurchasedBookID(book_id2);

							bookMetaInfo.documentType = document_type;
							bookMetaInfo.remark = first_category;
							bookMetaInfo.downloadStatus = document_amount;
							bookMetaInfo.extra = pay_mode;

							updateList.add(bookMetaInfo);
						}

					}
					// 不为0，即需要删除
					else {
						// Any "delete" value other than "0", including a missing one, marks the
						// book for removal.
						BookMetaInfo bookMetaInfo = new BookMetaInfo();
						bookMetaInfo.setBookType("2");
						bookMetaInfo.setBookName(bookName);

						bookMetaInfo.setBookWebId(book_id);

						bookMetaInfo.setDirName(document_id);

						bookMetaInfo.setBookId(ShelfDatabase.getInstance().getBookIdByWebId(book_id));

						bookMetaInfo.setBookFolderId(cm1.getBookStatus(book_id));

						bookMetaInfo.setBookPath(ShelfDatabase.getInstance().getBookPathByWebId(book_id));

						// The PDF digests for the book are deleted right away, by its local id,
						// before the batched database delete runs.
						removeList.add(bookMetaInfo);

						// 删除摘要
						DigestPDF.DAOOpearator.deletePDFDigestAllNative(ShelfDatabase.getInstance().getBookIdByWebId(book_id));
					}

				}
			}
			if (removeList.size() > 0 || updateList.size() > 0
					|| addList.size() > 0) {
				// Must run before updateBookShelf, so the folder counts and the insert all use the
				// deduplicated add list.
				removeDuplicateBooks(addList);
				ArrayList<BookMetaInfo> addBookDataToBookId = new ArrayList<BookMetaInfo>();

				/**缓存更新**/
				updateBookShelf(removeList, updateList, addList,
						addBookDataToBookId);

				// Runs after the cache update, because updateBookShelf reads each book's old
				// folder id from the database before assignBookIds writes the updates.
				assignBookIds(removeList, updateList, addList, addBookDataToBookId);

			}
			// removeDuplicateBooks shrinks addList in place, so this count excludes the dropped
			// duplicates.
			count = removeList.size() + updateList.size() + addList.size();

		}
		return count;
	}

	/***
	 * 书籍id处理，赋值
	 *
	 * @param removeList
	 *            需要删除
	 * @param updateList
	 *            需要更新
	 * @param addList
	 *            需要新增
	 * @param addBookDataToBookId
	 *            已存在没有bookId
	 */
	private static synchronized void assignBookIds(
			ArrayList<BookMetaInfo> removeList,
			ArrayList<BookMetaInfo> updateList,
			ArrayList<BookMetaInfo> addList,
			ArrayList<BookMetaInfo> addBookDataToBookId) {
		// The database side of a book merge: updates first, then deletes, then one batch insert.
		// New book ids are recovered as a consecutive range ending at the id insertBooks returns,
		// the same way as for folders. For example, 2 inserts returning 100 give ids 99 and 100.
		CloudBookManager cm1 = new CloudBookManager(context);

		cm1.updateBooks(updateList);
		cm1.deleteBooks(false, removeList,true,false);


		long bookid = cm1.insertBooks(addList);
		// An empty add list makes the start one past the end, so the loop below reads nothing.
		long startid = (addList.size() == 1) ? bookid :(bookid - addList.size() + 1);
		ArrayList<BookMetaInfo> allBookData = new ArrayList<BookMetaInfo>();



		while (startid <= bookid) {
			BookMetaInfo bookMetaInfo =new BookMetaInfo();
			bookMetaInfo.setBookId(startid);
			bookMetaInfo.setBookWebId(ShelfDatabase.getInstance().getBookWebIdById(startid));
			allBookData.add(bookMetaInfo);
			startid++;
		}

		// addBookDataToBookId holds the very objects added to mAllBookData, so assigning ids here
		// fills in the ids inside the cache.
		for (BookMetaInfo bookMetas1 : addBookDataToBookId) {
			for (BookMetaInfo bookMetas : allBookData) {
				if (bookMetas1.getBookWebId().equals(bookMetas.getBookWebId()))
					bookMetas1.setBookId(bookMetas.getBookId());
			}
		}

	}

	/**
	 * 更新缓存信息
	 *
	 * @param removeList
	 *            本地需要删除
	 * @param updateList
	 *            本地需要更新
	 * @param addList
	 *            本地需要新增
	 * @param addBookDataToBookId
	 *            保存已存在将新增本地书籍库的对象
	 */
	private static synchronized void updateBookShelf(
			ArrayList<BookMetaInfo> removeList,
			ArrayList<BookMetaInfo> updateList,
			ArrayList<BookMetaInfo> addList,
			ArrayList<BookMetaInfo> addBookDataToBookId) {

		/**获取缓存中的书籍**/
		ArrayList<BookMetaInfo> allBookData=new ArrayList<BookMetaInfo>();
		// Copies of the cache lists. The book and folder objects are shared with the old caches,
		// so field changes such as folder counts apply to them directly.
		allBookData.addAll(DocinApplication.getInstance().mAllBookData);
		ArrayList<PageState> allFolderData=new ArrayList<PageState>();
		allFolderData.addAll(DocinApplication.getInstance().mTemporaryFolderData);



		//根据removeList删除缓存中的数据
		for (BookMetaInfo bookMetaInfo : removeList) {

			// Only the first cache entry with a matching web id is removed. A removal with no
			// cached match changes neither the book list nor the folder counts.
			BookMetaInfo bookInfo=null;

			for (BookMetaInfo bookMetaInfo2 : allBookData) {
				if (bookMetaInfo.getBookWebId().equals(bookMetaInfo2.getBookWebId()))
				{bookInfo=bookMetaInfo2;
					break;}
			}

			if (bookInfo != null) {
				//如果在文件夹里则文件夹的数量-1
				for (PageState bookShelfItemState : allFolderData) {
					// The folder is taken from the removal record, not from the cached book. Each
					// folder with that id has its index lowered by one.
					if(bookMetaInfo.getBookFolderId()==bookShelfItemState.getId()){
						bookShelfItemState.index--;
					}

				}
				allBookData.remove(bookInfo);
			}
		}




		/**更新书籍**/

		for (int i = 0; i < updateList.size(); i++) {
			// The old folder id comes from the database, which still holds the pre-sync value at
			// this point, because assignBookIds only runs afterwards.
			BookMetaInfo bookMetaInfo = updateList.get(i);
			//更新前folderId
			int oldFolderId = ShelfDatabase.getInstance().getFolderIdByBookWebId(bookMetaInfo.getBookWebId());



			// Every cached entry with the same web id receives the new values, not just the first.
			for (int j = 0; j < allBookData.size(); j++) {
				//updateList中的数据更新缓存中的BookInfo
				BookMetaInfo bookInfo = allBookData.get(j);
				if (bookMetaInfo.getBookWebId().equals(bookInfo.getBookWebId())) {
					bookInfo.setBookOrderId(bookMetaInfo.getBookOrderId());
					bookInfo.setBookStar(bookMetaInfo.getBookStar());
					bookInfo.setBookFolderId(bookMetaInfo.getBookFolderId());

					bookInfo.setFileSize(bookMetaInfo.getFileSize());
					bookInfo.setOrderDate(bookMetaInfo.getOrderDate());

					bookInfo.setUploadState(bookMetaInfo.getUploadState());
					bookInfo.setRemoteSize(bookMetaInfo.getRemoteSize());
					bookInfo.setLocalSize(bookMetaInfo.getLocalSize());
					bookInfo.setCacheSize(bookMetaInfo.getCacheSize());
					bookInfo.setPurchasedBookID(bookMetaInfo.getPurchasedBookID());

					bookInfo.documentType = bookMetaInfo.documentType;
					bookInfo.remark = bookMetaInfo.remark;
					bookInfo.downloadStatus = bookMetaInfo.downloadStatus;
					bookInfo.extra = bookMetaInfo.extra;
				}
			}
			//书籍folderId是否修改
			if (oldFolderId != bookMetaInfo.getBookFolderId()) {
				// Counts only shift when the folder changed. For example, a move from folder 4 to
				// folder 7 lowers folder 4's index by one and raises folder 7's by one.
				for (int j = 0; j < allFolderData.size(); j++) {
					if (oldFolderId == allFolderData.get(j).getId())
						allFolderData.get(j).index--;
					if (bookMetaInfo.getBookFolderId() == allFolderData.get(j).getId())
						allFolderData.get(j).index++;
				}
			}
		}


		//添加addList中的数据
		for (BookMetaInfo bookMetaInfo : addList) {
			// The added object is recorded both here and in addBookDataToBookId, so its database
			// id can be set later without searching the cache.
			allBookData.add(bookMetaInfo);
			for (int j = 0; j < allFolderData.size(); j++) {
				if (bookMetaInfo.getBookFolderId() == allFolderData.get(j).getId())
					allFolderData.get(j).index++;
			}
			addBookDataToBookId.add(bookMetaInfo);
		}

		//排序
		BookSorter.sortBooks(allBookData);
		// Books are sorted by BookSorter, and folders by ascending order through folderComparator.
		Collections.sort(allFolderData, folderComparator);
		//重置缓存

		DocinApplication.getInstance().mAllBookData=allBookData;
		// Both caches are replaced only after all removals, updates, additions and sorting are
		// done.
		DocinApplication.getInstance().mTemporaryFolderData= allFolderData;

	}



	/**
	 * Imports the "books" list for the account's level using the same pipeline as syncCloudBooks:
	 * dedupe, classify, update the cache, then write to the database. A book with an obletec id
	 * becomes type "14" with extension "migu"; other books become type "13" with extension
	 * "split". Returns the number of records applied, or 0 when the list is missing or empty.
	 */
	public static synchronized int importBookList(boolean isObleTec,String uuid,JSONObject jsonObject,CloudAccount account) {

		CloudBookManager cm = new CloudBookManager(context);
		int count = 0;

		ArrayList<BookMetaInfo> addList = new ArrayList<BookMetaInfo>();
		ArrayList<BookMetaInfo> removeList = new ArrayList<BookMetaInfo>();
		ArrayList<BookMetaInfo> updateList = new ArrayList<BookMetaInfo>();
		ArrayList<String> bookIdList = new ArrayList<String>();

		JSONArray arr = jsonObject.optJSONArray("books");
		if (arr != null && arr.length() > 0) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jsonBook = arr.optJSONObject(i);
				String book_id = jsonBook.optString("book_id");
				// Entries without a book id are skipped before deduplication. The first entry for
				// each book id wins.
				if(TextUtils.isEmpty(book_id)) continue;

				/*
				 * 此处根据book_id去重
				 */
				if (bookIdList.size() > 0) {
					if(bookIdList.contains(book_id)) {
						continue;
					} else {
						bookIdList.add(book_id);
					}
				} else {
					bookIdList.add(book_id);
				}

				String obletecBookId = jsonBook.optString("obletec_bookid");
				String title = jsonBook.optString("title");
				String folder_id = jsonBook.optString("folder_id");
				// optInt returns 0 for a missing field, so a missing "isStar" reads as "0".
				// Likewise, a missing "isDelete" reads as "0" and is treated as not deleted.
				String isStar = ""+jsonBook.optInt("isStar");
				float orderid = (float) jsonBook.optDouble("orderid");
				String cover_url = jsonBook.optString("cover_url");
				String isDelete = ""+jsonBook.optInt("isDelete");
				// The local folder id for the server folder. An existing book falls back to "1"
				// and a new one to "0" when this is empty or negative.
				String bookPath = ShelfDatabase.getInstance().getFolderIdByWebId(folder_id);
				long wordCount = jsonBook.optLong("words");
				long orderDate = jsonBook.optLong("order_date");

				if (!TextUtils.isEmpty(book_id)) {
					/**网络端未删除**/
					if (isDelete.equals("0")) {
						// Existence is checked against the book id as a document id, the same
						// value stored as the directory name below.
						boolean flag = ShelfDatabase.getInstance().hasBook(book_id, account.level);

						/**判断book_id是否本地已存在，存在则更新，不存在则新增**/
						if (flag) {
							if (TextUtils.isEmpty(bookPath) || Integer.parseInt(bookPath) < 0) {
								bookPath = "1";
							}

							BookMetaInfo bookMetaInfo = new BookMetaInfo();

							// A obletec id, when present, becomes the web id; otherwise the book id
							// does. The book id is always kept as the description.
							if(!TextUtils.isEmpty(obletecBookId)) {
								bookMetaInfo.setBookWebId(obletecBookId);
							} else {
								bookMetaInfo.setBookWebId(book_id);
							}
							bookMetaInfo.setDirName(book_id);

							bookMetaInfo.setBookUserId(account.level);
							bookMetaInfo.setBookOrderId(orderid);
							bookMetaInfo.setBookStar(isStar);
							bookMetaInfo.setBookVersion("1");
							bookMetaInfo.setBookFlag("0");
							bookMetaInfo.setBookFolderId(Integer.parseInt(bookPath));
							bookMetaInfo.setFileSize(wordCount);
							bookMetaInfo.setOrderDate(orderDate);

							updateList.add(bookMetaInfo);
						}

						else {
							BookMetaInfo bookMetaInfo = new BookMetaInfo();

							if (TextUtils.isEmpty(bookPath) || Integer.parseInt(bookPath) < 0) {
								bookPath = "0";
							}

							// For obletec books, update() receives an empty web id, order 0 and
							// star "0". The web id and star are overwritten right after, so only
							// the order stays 0.
							if(!TextUtils.isEmpty(obletecBookId)) {
								bookMetaInfo.update("新增书籍.migu", title,
										"14", "1", Integer.valueOf(bookPath), account.level,
										"", 0, "0", cover_url, 0);
								bookMetaInfo.setFileExtension("migu");
								bookMetaInfo.setBookWebId(obletecBookId);
							} else {
								bookMetaInfo.update("新增书籍.split", title,
										"13", "1", Integer.valueOf(bookPath), account.level,
										book_id, orderid, isStar, cover_url, 0);
								bookMetaInfo.setFileExtension("split");
								bookMetaInfo.setBookWebId(book_id);
							}

							bookMetaInfo.setDirName(book_id);

							bookMetaInfo.setBookSltUrl(null);
							bookMetaInfo.setBookStar(isStar);
							bookMetaInfo.setBookRecentTime(0L);
							bookMetaInfo.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
							bookMetaInfo.setSource(null);
							bookMetaInfo.setBookVersion("1");
							bookMetaInfo.setBookFlag("0");
							// Imported books are marked fully downloaded at 100 percent and
							// flagged as new.
							bookMetaInfo.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_FINISH.getValue());
							bookMetaInfo.setProgress(100);
							bookMetaInfo.setNew(true);
							bookMetaInfo.setFileSize(wordCount);
							bookMetaInfo.setOrderDate(orderDate);
							addList.add(bookMetaInfo);
						}
					}
					// 不为0，即需要删除
					else {
						BookMetaInfo bookMetaInfo = new BookMetaInfo();
						bookMetaInfo.setBookName(title);

						// Type and web id follow the same obletec rule as the add branch. The
						// local id, folder and path are looked up by document id.
						if(!TextUtils.isEmpty(obletecBookId)) {
							bookMetaInfo.setBookType("14");
							bookMetaInfo.setBookWebId(obletecBookId);
						} else {
							bookMetaInfo.setBookType("13");
							bookMetaInfo.setBookWebId(book_id);
						}

						bookMetaInfo.setDirName(book_id);
						bookMetaInfo.setBookId(ShelfDatabase.getInstance().getBookIdByDocument(book_id));
						bookMetaInfo.setBookFolderId(ShelfDatabase.getInstance().getFolderIdByDocumentId(book_id));
						bookMetaInfo.setBookPath(ShelfDatabase.getInstance().getBookPathByDocumentId(book_id));

						removeList.add(bookMetaInfo);
					}

				}
			}
			if (removeList.size() > 0 || updateList.size() > 0 || addList.size() > 0) {
				ArrayList<BookMetaInfo> addBookDataToBookId = new ArrayList<BookMetaInfo>();

				// Deduplication runs before the cache and database steps so both see the same add
				// list.
				removeDuplicateBooks(addList);
				updateBookShelf(removeList, updateList, addList, addBookDataToBookId);
				assignBookIds(removeList, updateList, addList, addBookDataToBookId);
			}
			// Counted after deduplication, as in syncCloudBooks.
			count = removeList.size() + updateList.size() + addList.size();
		}
		return count;
	}


	/**
	 * 去除List中的重复数据，依据BookMetaInfo的equals判断
	 * @param list
	 */
	public static void removeDuplicateBooks(List<BookMetaInfo> list){
		// Keeps the first of any elements that BookMetaInfo's equals and hashCode treat as equal,
		// and preserves the original order.
		Set<BookMetaInfo> set  = new HashSet<BookMetaInfo>();
		List<BookMetaInfo> newList  = new ArrayList<BookMetaInfo>();
		for (Iterator<BookMetaInfo> iter = list.iterator(); iter.hasNext();) {
			BookMetaInfo element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		// The list is refilled in place, so callers holding this list see the deduplicated
		// contents.
		list.clear();
		list.addAll(newList);
	}
}
