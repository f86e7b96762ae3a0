/*
 * Reconciles the folder and book lists sent by the cloud service with the local database and with
 * the in-memory lists held on DocinApplication. Each public parse method walks the "node" array
 * under "listroot" and compares each node with local records to sort it into add, modify or delete
 * lists. It applies those lists first to copies of the global lists, which then replace the
 * originals, and then writes them to the database. Newly inserted rows get their ids afterwards by
 * matching web ids, and the same objects sit in both the global list and the pending-id list, so
 * the ids reach the global list too. Both parse methods are synchronized on the class, so they
 * never run at the same time.
 */
package com.pelvetor.cloud;

import android.content.Context;

import com.pelvetor.cloud.bean.CloudBookControler;
import com.pelvetor.cloud.bean.CloudLogControler;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.cover.PageState;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudJsonParser {

	/**
	 * Every static method reads this when it builds its controllers, so an instance must be
	 * constructed before any parse call; the context of the last constructed instance is the one
	 * used.
	 */
	static Context mContext;

	public CloudJsonParser(Context context) {

		this.mContext = context;
	}

	/**
	 * Expects a "listroot" object in the response, and userID must be a numeric string because it
	 * is passed to Long.valueOf for the log lookups.
	 */
	public synchronized static void parseFolderJSON(JSONObject folders, String userID) {

		CloudBookControler mCloudControler = new CloudBookControler(mContext);
		CloudLogControler mCloudLogControler = new CloudLogControler(mContext);

		JSONObject listRoot = folders.optJSONObject("listroot");
		JSONArray nodes = listRoot.optJSONArray("node");

		// Local folders that match a remote node are collected in needDelLocalList, so that after
		// removeAll this list holds only local folders with no remote counterpart.
		ArrayList<PageState> Localfolders = mCloudControler.getFolderListByUserID(userID);
		ArrayList<PageState> needDelLocalList = new ArrayList<PageState>();	// 已与远程数据对应的本地数据
		ArrayList<PageState> needAddList = new ArrayList<PageState>();		// 新增的远程数据
		ArrayList<PageState> needDelList = new ArrayList<PageState>();		// 需要删除的本地文件夹
		ArrayList<PageState> needModifyByInvoiceIDList = new ArrayList<PageState>(); //根据本地对应的云端id修改信息
		ArrayList<PageState> needModifyByByNameAndUidList = new ArrayList<PageState>(); //根据本地和远程名称相同且属于同一用户修改信息

		if (nodes != null) {
			for (int i = 0; i < nodes.length(); i++) {

				JSONObject node = nodes.optJSONObject(i);
				String name = node.optString("name");
				String invoiceID = node.optString("invoiceid");
				// optDouble gives NaN when "orderid" is absent, and the float cast keeps it as
				// NaN.
				double orderid = node.optDouble("orderid");

				// A match on web id takes priority: every local folder with this web id gets a
				// modify entry carrying the remote name and order.
				if (mCloudControler.isFolderExistWithInvoiceid(invoiceID, userID)) { //判断本地是否存在与远程对应的云端id相等的数据
					for (PageState folderData : Localfolders) {
						if (invoiceID.equals(folderData.getWebId())) {
							PageState needModifyData = new PageState();
							needModifyData.setWebId(invoiceID);
							needModifyData.setName(name);
							needModifyData.setOrder((float) orderid);
							needModifyData.setUserId(userID);
							needModifyByInvoiceIDList.add(needModifyData);
							needDelLocalList.add(folderData);
						}
					}
				} else {
					// Falls back to a name match for this user; the modify entry carries the
					// remote web id, which is later copied onto the local folder.
					if (mCloudControler.isFolderExistWithName(name, userID)) { //判断本地是否存在与远程同名的数据
						for (PageState folderData : Localfolders) {
							if (name.equals(folderData.getName())) {
								PageState needModifyData = new PageState();
								needModifyData.setWebId(invoiceID);
								needModifyData.setName(name);
								needModifyData.setOrder((float) orderid);
								needModifyData.setUserId(userID);
								needModifyByByNameAndUidList.add(needModifyData);
								needDelLocalList.add(folderData);
							}
						}
					} else {
						// A remote folder is only treated as new when the log has no DELETE entry
						// marked "false" for its invoice id, so a local deletion that has not been
						// sent yet is not undone.
						if (mCloudLogControler.getContrlLogInfoByType(CloudNetWorker.CloudControlType.DELETE,
								invoiceID, "false", Long.valueOf(userID)) == null) { // 控制表如果存在需要删除的数据，则不添加
							if (mCloudControler.isFolderExistWithInvoiceid(invoiceID, userID)) { //判断本地是否存在与远程对应的云端id相等的数据
								for (PageState folderData : Localfolders) {
									if (invoiceID.equals(folderData.getWebId())) {
										PageState needModifyData = new PageState();
										needModifyData.setWebId(invoiceID);
										needModifyData.setName(name);
										needModifyData.setOrder((float) orderid);
										needModifyData.setUserId(userID);
										needModifyByInvoiceIDList.add(needModifyData);
										needDelLocalList.add(folderData);
									}
								}
							} else { //远程新增数据
								PageState addDate = new PageState();
								// -1 fills the id slot that the delete entries fill with the local
								// folder id; the real id is set later, by web id, in
								// changeAllFolderDataForDB.
								addDate.update(-1, name, (float) orderid, userID, invoiceID);
								addDate.update(0, false);
								needAddList.add(addDate);
							}
						}
					}
				}
			}
		}
		// 剩下的是远程没有对应的本地文件夹
		Localfolders.removeAll(needDelLocalList);
		Iterator<PageState> iterator = Localfolders.iterator();
		while (iterator.hasNext()) {
			PageState folderEntity = iterator.next();
			// A leftover local folder is deleted only if it has no pending CREATE_FOLDER log entry
			// keyed by its local id, its id is nonzero, and it is not named 系统推荐.
			if (mCloudLogControler.getContrlLogInfoByType(
					CloudNetWorker.CloudControlType.CREATE_FOLDER, "" + folderEntity.getId(),
					"false", Long.valueOf(userID)) == null && folderEntity.getId() != 0
					&& !folderEntity.getName().equals("系统推荐")) {
				PageState delDate = new PageState();
				delDate.update(folderEntity.getId(), "", 0, userID, folderEntity.getWebId());
				delDate.update(0, false);
				needDelList.add(delDate);
			}
		}

		ArrayList<PageState> noFolderIdList = new ArrayList<PageState>();
		// changeAllFolderData fills noFolderIdList, and changeAllFolderDataForDB then assigns ids
		// to it, so these two calls must stay in this order.
		changeAllFolderData(needDelList, needModifyByInvoiceIDList,
				needModifyByByNameAndUidList, needAddList, noFolderIdList);
		changeAllFolderDataForDB(needDelList, needModifyByInvoiceIDList,
				needModifyByByNameAndUidList, needAddList, noFolderIdList);
	}

	// 根据新增没有FolderId的文件夹，处理新增的文件夹数据
	private static void changeAllFolderDataForDB(
			ArrayList<PageState> needDelList,
			ArrayList<PageState> needModifyByInvoiceIDList,
			ArrayList<PageState> needModifyByByNameAndUidList,
			ArrayList<PageState> needAddList,
			ArrayList<PageState> noFolderIdList) {

		CloudBookControler mCloudControler = new CloudBookControler(mContext);
		// 根据文件夹信息变动，修改数据库中文件夹的数据
		mCloudControler.delFolder(needDelList);
		mCloudControler.updateFolderNameAndOrderIdByInvoiceID(needModifyByInvoiceIDList);
		mCloudControler.updateFolderInfoByNameAndUid(needModifyByByNameAndUidList);

		// The id returned by insertFolder is treated as the highest new id. The range below
		// assumes the inserted ids are contiguous.
		long maxFolderId = mCloudControler.insertFolder(needAddList);
		long baseFolderId = maxFolderId - needAddList.size();
		// For example, 3 added folders with max id 42 give ids 40 to 42. With one folder the
		// formula gives the same value, and with none the minimum is max + 1, so the loop below
		// does not run.
		long minFolderId = needAddList.size() == 1 ? maxFolderId : maxFolderId
				- needAddList.size() + 1; // 获取插入文件夹后的最小id

		// 批量对应文件夹Id
		ArrayList<PageState> list = new ArrayList<PageState>();
		// Reads back each new row's web id so that the in-memory objects can be matched to their
		// database ids.
		for (long i = minFolderId; i <= maxFolderId; i++) {
			PageState folderData = new PageState();
			folderData.setId(i);
			folderData.setWebId(DatabaseModel.getInstance()
					.getFolderWebIdByFolderId(i));
			list.add(folderData);
		}
		// These are the same objects that changeAllFolderData added to the global list, so setting
		// the id here also updates that list.
		for (PageState folderData : noFolderIdList) {
			for (PageState data : list) {
				if (folderData.getWebId().equals(data.getWebId())) {
					folderData.setId(data.getId());
				}
			}
		}
	}

	// 在全局变量修改需要新增或删除或修改的数据
	private static void changeAllFolderData(
			ArrayList<PageState> needDelList,
			ArrayList<PageState> needModifyByInvoiceIDList,
			ArrayList<PageState> needModifyByByNameAndUidList,
			ArrayList<PageState> needAddList,
			ArrayList<PageState> noFolderIdList) {

		ArrayList<PageState> temporaryFolder = new ArrayList<PageState>();
		// Only the list is copied; the PageState entries are shared with the current global list,
		// so the name and order edits below change those objects in place.
		temporaryFolder.addAll(DocinApplication.getInstance().mTemporaryFolderData);

		// 判断删除了那些文件夹
		for (PageState folderInfo : needDelList) {
			PageState delData = new PageState();
			// If several entries share the id, the last one found is the one removed.
			for (PageState allFolder : temporaryFolder) {
				if (folderInfo.getId() == allFolder.getId()) {
					delData = allFolder;
				}
			}
			temporaryFolder.remove(delData);
		}

		// 修改匹配云端id的文件夹信息
		for (int i = 0; i < needModifyByInvoiceIDList.size(); i++) {
			for (int j = 0; j < temporaryFolder.size(); j++) {
				// Matching on web id updates the name and the order; the id and the web id are
				// kept.
				if (needModifyByInvoiceIDList.get(i).getWebId()
						.equals(temporaryFolder.get(j).getWebId())) {
					temporaryFolder.get(j).setName(
							needModifyByInvoiceIDList.get(i).getName());
					temporaryFolder.get(j).setOrder(
							needModifyByInvoiceIDList.get(i)
									.getOrder());
				}
			}
		}
		// 修改匹配名称和用户id的文件夹信息
		for (int i = 0; i < needModifyByByNameAndUidList.size(); i++) {
			for (int j = 0; j < temporaryFolder.size(); j++) {
				// Matching on name and user id copies the remote web id and order onto the local
				// folder, which links it to the cloud record.
				if (needModifyByByNameAndUidList.get(i).getName()
						.equals(temporaryFolder.get(j).getName())
						&& needModifyByByNameAndUidList.get(i)
								.getUserId()
								.equals(temporaryFolder.get(j).getUserId())) {
					//文件夹名称和用户id匹配则把云端id赋予本地文件夹
					temporaryFolder.get(j).setWebId(
							needModifyByByNameAndUidList.get(i)
									.getWebId());
					temporaryFolder.get(j).setOrder(
							needModifyByByNameAndUidList.get(i)
									.getOrder());
				}
			}
		}

		// 增加文件夹
		for (PageState bookInfo : needAddList) {
			temporaryFolder.add(bookInfo);	//添加到全局变量
			// The same object is put in both lists, so the id assigned later through
			// noFolderIdList also shows up in the global list.
			noFolderIdList.add(bookInfo);	//添加到没有文件夹id的表
		}

		// 保存修改的文件夹
		DocinApplication.getInstance().mTemporaryFolderData = temporaryFolder;
	}

	/**
	 * Sorts folders by ascending order value; Double.compare places NaN orders after all others.
	 */
	public static Comparator<PageState> cmrFolder = new Comparator<PageState>() {

		@Override
		public int compare(PageState object1, PageState object2) {

			return Double.compare(object1.getOrder(), object2.getOrder());
		}
	};

	/**
	 * Returns the size of the node array, which counts skipped nodes too, or 0 when there is no
	 * array. Like the folder parser, it needs "listroot" and only pulls in rows for this uid.
	 */
	public synchronized static int parseBooksJSON(JSONObject books, String uid) {

		CloudBookControler mCloudControler = new CloudBookControler(mContext);
		JSONObject listRoot = books.optJSONObject("listroot");
		JSONArray nodes = listRoot.optJSONArray("node");

		int length = 0;

		if (nodes != null) {

			ArrayList<BookMetaInfo> needAddList = new ArrayList<BookMetaInfo>();
			ArrayList<BookMetaInfo> needDelList = new ArrayList<BookMetaInfo>();
			ArrayList<BookMetaInfo> needModifyList = new ArrayList<BookMetaInfo>();

			for (int i = 0; i < nodes.length(); i++) {

				JSONObject node = nodes.optJSONObject(i);
				String delete = node.optString("delete");
				String invoiceid = node.optString("invoiceid");
				float orderid = (float) node.optDouble("orderid");
				String bigpic = node.optString("bigpic");
				String ext = node.optString("ext");
				String star = node.optString("star");
				String documentID = node.optString("document_id");

				// Nodes whose document id already exists locally for this user, or that have no
				// invoice id, are skipped entirely.
				if (DatabaseModel.getInstance().isDocumentIDExist(documentID,uid) || invoiceid.equals("")) { //本地存在的书籍或没有云端id的不做处理
					continue;
				}

				if (mCloudControler.isBookExistWithInvoiceid(invoiceid, uid)) {
					// A book that exists locally and is flagged "1" is queued for deletion, with
					// its local id, folder and path looked up by invoice id.
					if (delete.equals("1")) { //删除本地云端书籍
						BookMetaInfo needDelBook = new BookMetaInfo();
						needDelBook.setBookName(node.optString("name"));
						needDelBook.setBookWebId(invoiceid);
						needDelBook.setDirName(documentID);
						needDelBook.setBookId(mCloudControler.getBookIDByInvoiceid(invoiceid));
						needDelBook.setBookFolderId(mCloudControler.getBookFolderIDByInvoiceid(invoiceid));
						needDelBook.setBookPath(DatabaseModel.getInstance().getBookPathByInvoiceid(invoiceid));
						needDelList.add(needDelBook);
						continue;
					}

					String bookFloderId = mCloudControler.getflodeIdByWebId(node.optString("pid"));
					if (bookFloderId == null || "".equals(bookFloderId)) {
						bookFloderId = "1";
					}

					BookMetaInfo needModifyBook = new BookMetaInfo();
					needModifyBook.setBookWebId(invoiceid);
					needModifyBook.setDirName(documentID);
					needModifyBook.setBookUserId(uid);
					needModifyBook.setBookOrderId(orderid);
					needModifyBook.setBookStar(star);
					// parseInt throws NumberFormatException if the folder id that was looked up is
					// not numeric.
					needModifyBook.setBookFolderId(Integer.parseInt(bookFloderId));
					needModifyList.add(needModifyBook);
				} else if (!delete.equals("1")) { //添加
					BookMetaInfo needAddBook = new BookMetaInfo();
					String bookFloderId = mCloudControler.getflodeIdByWebId(node.optString("pid"));
					if (bookFloderId == null || "".equals(bookFloderId)) {
						bookFloderId = "0";
					}
					// The order passed here comes from optInt, which gives an int truncated from
					// the same field that is read as a float above, or 0 when the field is absent.
					needAddBook.update("新增书籍." + ext, node.optString("name"),
							"2", "0", Integer.valueOf(bookFloderId), uid,
							invoiceid, node.optInt("orderid"), "0", bigpic, 0);
					needAddBook.setDirName(documentID);
					needAddBook.setBookSlt(null);
					needAddBook.setBookStar(node.optString("star"));
					needAddBook.setBookRecentTime(System.currentTimeMillis());
					needAddBook.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
					needAddBook.setSource(BookShelfData.Source.DOCIN);
					needAddBook.setExtensionFromName("新增书籍." + ext);
					needAddList.add(needAddBook);
				} else {
					// This branch is reached when the book is not found locally by invoice id but
					// is flagged "1"; it is still queued for deletion, with lookups by invoice id.
					BookMetaInfo needDelBook = new BookMetaInfo();
					needDelBook.setBookName(node.optString("name"));
					needDelBook.setBookWebId(invoiceid);
					needDelBook.setDirName(documentID);
					needDelBook.setBookFolderId(mCloudControler.getBookFolderIDByInvoiceid(invoiceid));
					needDelBook.setBookId(mCloudControler.getBookIDByInvoiceid(invoiceid));
					needDelBook.setBookPath(DatabaseModel.getInstance().getBookPathByInvoiceid(invoiceid));
					needDelList.add(needDelBook);
				}
			}

			ArrayList<BookMetaInfo> noBookIdList = new ArrayList<BookMetaInfo>();
			// changeAllBookData reads each book's old folder id from the database, so it must run
			// before changeAllBookDataForDB updates those rows.
			changeAllBookData(needDelList, needModifyList, needAddList, noBookIdList);
			changeAllBookDataForDB(needDelList, needModifyList, needAddList, noBookIdList);

			length = nodes.length();
		}

		return length;
	}

	// 将修改、删除、新增的书籍写入数据库，并为新增书籍对应书籍Id
	private static void changeAllBookDataForDB(ArrayList<BookMetaInfo> needDelList, ArrayList<BookMetaInfo> needModifyList, ArrayList<BookMetaInfo> needAddList, ArrayList<BookMetaInfo> noBookIdList) {

		CloudBookControler mCloudControler = new CloudBookControler(mContext);

		mCloudControler.updateBookInfoByInvoiceIDAndUid(needModifyList);
		mCloudControler.delBooks(needDelList);

		long maxBookId = mCloudControler.insertBookInfoToDB(needAddList);
		// Uses the same contiguous-range rule as the folders: 2 books with max id 100 give ids 99
		// and 100.
		long minBookId = needAddList.size() == 1 ? maxBookId : maxBookId
				- needAddList.size() + 1; // 获取插入书籍后的最小id

		//批量对应书Id
		ArrayList<BookMetaInfo> list = new ArrayList<BookMetaInfo>();
		for (long i = minBookId; i <= maxBookId; i++) {
			BookMetaInfo bookShelfData = new BookMetaInfo();
			bookShelfData.setBookId(i);
			bookShelfData.setBookWebId(DatabaseModel.getInstance().getBookInvoiceidByID(i));
			list.add(bookShelfData);
		}

		for (BookMetaInfo bookData : noBookIdList) {
			for (BookMetaInfo data : list) {
				if (bookData.getBookWebId().equals(data.getBookWebId())) {
					bookData.setBookId(data.getBookId());
				}
			}
		}
	}

	// 在全局变量修改所有被处理的数据
	private static void changeAllBookData(ArrayList<BookMetaInfo> needDelList, ArrayList<BookMetaInfo> needModifyList, ArrayList<BookMetaInfo> needAddList, ArrayList<BookMetaInfo> noBookIdList) {
		// Both lists are copied, but the objects in them are shared, so the folder count changes
		// below apply to the current objects in place.
		ArrayList<BookMetaInfo> temporaryBook = new ArrayList<BookMetaInfo>();
		temporaryBook.addAll(DocinApplication.getInstance().mAllBookData);
		ArrayList<PageState> temporaryFolder = new ArrayList<PageState>();
		temporaryFolder.addAll(DocinApplication.getInstance().mTemporaryFolderData);

		// 判断删除了那些书
		for (BookMetaInfo bookInfo : needDelList) {
			BookMetaInfo delBookData = new BookMetaInfo();
			// The last entry matching the web id is the one removed, and the count of the book's
			// folder drops by one.
			for (BookMetaInfo allBook : temporaryBook) {
				if (bookInfo.getBookWebId().equals(allBook.getBookWebId())) {
					delBookData = allBook;
				}
			}
			for (PageState allFolder : temporaryFolder) {
				if (bookInfo.getBookFolderId() == allFolder.getId()) {
					allFolder.index--;
				}
			}
			temporaryBook.remove(delBookData);
		}

		// 判断修改了那些书,修改书籍文件夹Id
		for (int i = 0; i < needModifyList.size(); i++) {
			// 获取修改之前的文件夹id
			int oldFolderId = DatabaseModel.getInstance().getBookFolderIDByInvoiceid(needModifyList.get(i).getBookWebId());

			for (int j = 0; j < temporaryBook.size(); j++) {
				// 修改匹配云端id的书籍信息
				if (needModifyList.get(i).getBookWebId().equals(temporaryBook.get(j).getBookWebId())) {
					temporaryBook.get(j).setBookOrderId(needModifyList.get(i).getBookOrderId());
					temporaryBook.get(j).setBookStar(needModifyList.get(i).getBookStar());
					temporaryBook.get(j).setBookFolderId(needModifyList.get(i).getBookFolderId());
				}
			}

			// 判断书籍是否从一个文件夹移到另一个文件夹，修改文件夹书籍数量
			// 1.获取修改前的文件夹id，2.获取修改后的文件夹id
			if (oldFolderId != needModifyList.get(i).getBookFolderId()) {
				// 3.取出全局文件夹列表中的文件夹
				for (int j = 0; j < temporaryFolder.size(); j++) {
					// 4.判断旧的文件夹id
					if (oldFolderId == temporaryFolder.get(j).getId()) {
						temporaryFolder.get(j).index--;
					}
					// 5.判断新的文件夹id
					if (needModifyList.get(i).getBookFolderId() == temporaryFolder.get(j).getId()) {
						temporaryFolder.get(j).index++;
					}
				}
			}
		}

		// 处理新增书籍数据
		for (BookMetaInfo bookInfo : needAddList) {
			temporaryBook.add(bookInfo);
			// Each new book raises the count of its folder; books put in folder "0" only change a
			// count if a folder with id 0 is in the list.
			for (PageState allFolder : temporaryFolder) {
				if (bookInfo.getBookFolderId() == allFolder.getId()) {
					allFolder.index++;
				}
			}
			noBookIdList.add(bookInfo);
		}

		// 按照云端顺序保存
		Collections.sort(temporaryBook, cmrBook);
		Collections.sort(temporaryFolder, cmrFolder);
		DocinApplication.getInstance().mAllBookData = temporaryBook;
		DocinApplication.getInstance().mTemporaryFolderData = temporaryFolder;

		for (int i = 0; i < DocinApplication.getInstance().mTemporaryFolderData
				.size(); i++) {
		}
	}

	/**
	 * A cloud book sorts after non-cloud books, except books of type "101", which go after cloud
	 * books. Two cloud books sort by descending order, so order 5 comes before order 3. Any other
	 * pair sorts by ascending order.
	 */
	public static Comparator<BookMetaInfo> cmrBook = new Comparator<BookMetaInfo>() {
		@Override
		public int compare(BookMetaInfo object1, BookMetaInfo object2) {

			if (isBookCloud(object1) && !isBookCloud(object2)) {
				if (!"101".equals(object2.getBookType()))
					return 1;
				else
					return -1;
			}

			if (isBookCloud(object2) && !isBookCloud(object1)) {
				if ("101".equals(object1.getBookType()))
					return 1;
				else
					return -1;
			}

			if (isBookCloud(object1) && isBookCloud(object2)) {
				if (object1.getBookOrderId() - object2.getBookOrderId() > 0)
					return -1;
				else if (object1.getBookOrderId() - object2.getBookOrderId() == 0)
					return 0;
				else
					return 1;
			}
			if (object1.getBookOrderId() - object2.getBookOrderId() > 0)
				return 1;
			else if (object1.getBookOrderId() - object2.getBookOrderId() == 0)
				return 0;
			else
				return -1;
		}
	};

	/**
	 * True for type "2" or "5", or for type "1" when the cloud flag is "1"; getBookType must not
	 * be null, because equals is called on it.
	 */
	public static boolean isBookCloud(BookMetaInfo data) {

		return data.getBookType().equals("2")
				|| data.getBookType().equals("5") ? true : data
				.getBookType().equals("1")
				&& data.getBookIsCloud().equals("1") ? true : false;
	}
}
