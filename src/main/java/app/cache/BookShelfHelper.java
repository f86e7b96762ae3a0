/*
 * Static helpers that keep the application singleton's shelf lists (mAllBookData, plus
 * mCurrentOpenBookData for the open folder) and the stored book rows in step when documents,
 * purchases, previews, split books and obletec books are added, found, removed or downloaded. Each
 * add method first takes the user label from UserAccountManager, which is userScore when
 * syncUserInfo succeeds and "-1" otherwise. It then scans mAllBookData by dir name and returns any
 * match; if there is none, it builds a BookMetaInfo, stores it through BookShelfService or BookDao
 * and inserts it at the front of the lists. The order date lives in the downloadedSize field, and
 * a missing one is replaced by the current time and reported through the shelf sync. startDownload
 * turns an entry's book type string into a download task for the application's download manager,
 * and the status methods read download state back from the same lists.
 */
package app.cache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;

import app.account.BookShelfService;
import app.account.ShelfSyncManager;
import app.account.UserAccountManager;
import app.book.BookContentWriter;
import app.cloud.CloudSettings;
import app.cloud.ShelfSync;
import app.dialog.LotteryBroadcastSender;
import app.model2.CollectionDocument;
import app.model3.BookInfo;
import app.model3.DocumentDetail;
import app.storage.BookDao;
import download.DocumentDownloadTask;
import download2.DownloadListener;
import download2.DownloadTask2;
import download2.NameValuePair;
import app.download4.PageDownloadTask;
import app.download4.SubtypePageDownloadTask;
import download5.EncryptedDownloadTask;
import permission.PermissionHelper;
import app.document.PlayDocument;
import reader.db.ReadRecordStore;
import util.Logger2;
import util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架帮助类
 */
public class BookShelfHelper {
	public static BookMetaInfo lastBookInfo;
	public static PlayDocument cachedState;

	/**
	 * 添加收藏的书籍到书架
	 */
	public static BookMetaInfo addDocumentToShelf(CollectionDocument document) {
		// A null document adds nothing and returns null before any user or shelf state is touched.
		if (document == null) {
			return null;
		}
		// 先判断书是否已经添加到书架
		DocinApplication application = DocinApplication.getInstance();
		// The label becomes the new entry's user field. A signed-out user, where syncUserInfo
		// returns false, gets "-1", so those entries are grouped under that one label.
		UserAccountManager userManager = new UserAccountManager(
				application.getLastActivity());
		String label = "-1";
		if (userManager.syncUserInfo()) {
			label = userManager.userScore;
		}
		// An entry whose dir name equals the document id is returned unchanged. Adding the same
		// document twice therefore yields the first entry and writes nothing to storage.
		for (BookMetaInfo book : application.mAllBookData) {
			if (TextUtils.equals(book.getDirName(),
					document.document_id)) {
				// 书已经存在
				return book;
			}
			if (book.getBookType().equals("2")) {
				if (TextUtils.equals(book.getDirName(),
						document.document_id)) {
					return book;
				}
			}
		}

		// 标记书架数据将要发生改变
		application.isNeedRefreshShelf = true;

		// insertBookInfos takes a list, and this one holds only the new entry.
		ArrayList<BookMetaInfo> metaInfos = new ArrayList<BookMetaInfo>();

		// 设置文件名和书名
		String title = document.name;
		// A type 2 document with no extension is given "zip" on the document object itself, so the
		// caller sees the change. For example, name "Report" becomes the local name "Report.zip".
		if (document.document_type == 2
				&& TextUtils.isEmpty(document.ext)) {
			document.ext = "zip";
		}
		String localName = title + "." + document.ext;

		BookShelfService myService = new BookShelfService(application.getLastActivity());
		// The constructor receives the page height minus 100; a page height of 1280 gives 1180.
		float pageHeight = myService.getPageHeight();
		BookMetaInfo bookMetaInfo = new BookMetaInfo(localName, title, "2",
				"0", 0,
				label, document.document_id, pageHeight - 100,
				document.star, document.bigpic, 0,
				false,
				BookShelfData.Source.DOCIN);
		
		//订单id
		if (TextUtils.isEmpty(document.invoiceid)) {
			// With no invoice id, the document id is stored as the invoice id, so the field is
			// never left empty when the document id is set.
			bookMetaInfo.setInvoiceId(document.document_id);
		} else {
			bookMetaInfo.setInvoiceId(document.invoiceid);
		}
		
		// The dir name is the key that every lookup in this class matches against, so it is set to
		// the document id.
		bookMetaInfo.setDirName(document.document_id);
		// A new entry starts as not downloaded with zero pages, so getBookStatus reports it as
		// UNDOWNLOADED until a download runs.
		bookMetaInfo.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
		bookMetaInfo.setPageCount(0);
		// In these entries downloadedSize holds the order date. A positive source date is kept;
		// otherwise the current time is used and reported. reportOrderDate reads the dir name and
		// downloadedSize from the entry, so both must be set before that call, as they are here.
		long orderDate = document.order_date;
		if (orderDate > 0) {
			bookMetaInfo.setDownloadedSize(orderDate);
		} else {
			bookMetaInfo.setDownloadedSize(System.currentTimeMillis());
			reportOrderDate(bookMetaInfo);
		}
		// 设置扩展名
		bookMetaInfo.setFileExtension(document.ext);
		// 设置为可见
		bookMetaInfo.setSourceType("1");
		bookMetaInfo.setCloudFlag("0");
		// An empty filesize is skipped. A non-numeric one makes Long.parseLong throw
		// NumberFormatException, which leaves this method before anything is stored.
		if (!TextUtils.isEmpty(document.filesize)) {
			bookMetaInfo.setFileSize(Long.parseLong(document.filesize));
		}

		bookMetaInfo.setProgress(1);
		// documentType and documentFirstCategory are read by startDownload, where a non-zero type
		// with first category "200000" selects PageDownloadTask.
		bookMetaInfo.documentType = document.document_type;
		bookMetaInfo.documentFirstCategory = document.first_category;
		bookMetaInfo.documentAmount = document.document_amount;
		bookMetaInfo.documentPayMode = document.pay_mode;
		bookMetaInfo.isPay = document.isPay;
		bookMetaInfo.isPrivate = document.isPrivate;
		metaInfos.add(bookMetaInfo);
		// 保存文档信息
		long saveBookInfos = myService.insertBookInfos(metaInfos);
		// The id returned by insertBookInfos becomes the entry's book id; preview paths and later
		// updates key on it.
		bookMetaInfo.setBookId(saveBookInfos);
		bookMetaInfo.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
		// The entry goes to index 0 of the full list. It also goes to index 0 of the open list
		// when the open folder id is -2 or 0, so it shows first in that view.
		application.mAllBookData.add(0, bookMetaInfo);
		if (application.mCurrentOpenFolderID == -2
				|| application.mCurrentOpenFolderID == 0) {
			application.mCurrentOpenBookData.add(0, bookMetaInfo);
		}
		return bookMetaInfo;
	}

	/**
	 * 添加文档到书架
	 */
	public static BookMetaInfo addPurchaseToShelf(DocumentDetail document) {
		// Same flow as addDocumentToShelf, fed by a DocumentDetail; a null detail returns null.
		if (document == null) {
			return null;
		}
		// 先判断书是否已经添加到书架
		DocinApplication application = DocinApplication.getInstance();
		UserAccountManager userManager = new UserAccountManager(
				application.getLastActivity());
		String label = "-1";
		if (userManager.syncUserInfo()) {
			label = userManager.userScore;
		}
		for (BookMetaInfo book : application.mAllBookData) {
			if (TextUtils.equals(book.getDirName(),
					document.getDocument_id())) {
				// 书已经存在
				return book;
			}
			if (book.getBookType().equals("2")) {
				if (TextUtils.equals(book.getDirName(),
						document.getDocument_id())) {
					return book;
				}
			}
		}

		// 标记书架数据将要发生改变
		application.isNeedRefreshShelf = true;

		ArrayList<BookMetaInfo> metaInfos = new ArrayList<BookMetaInfo>();

		// 设置文件名和书名
		String title = document.getTitle();
		if (document.getType() == 2
				&& TextUtils.isEmpty(document.getFormat())) {
			// The format is written back into the detail through setFormat, so type 2 details
			// without a format leave this call with "zip".
			document.setFormat("zip");
		}
		String localName = title + "." + document.getFormat();

		BookShelfService myService = new BookShelfService(application.getLastActivity());
		float pageHeight = myService.getPageHeight();
		// Unlike the collection path, this passes a fixed "0" where the star value went and uses
		// the detail's cover URL.
		BookMetaInfo bookMetaInfo = new BookMetaInfo(localName, title, "2",
				"0", 0,
				label, document.getDocument_id(), pageHeight - 100,
				"0", document.getCover_url(), 0,
				false,
				BookShelfData.Source.DOCIN);
		
		//订单id
		if (TextUtils.isEmpty(document.getInvoice_id())) {
			bookMetaInfo.setInvoiceId(document.getDocument_id());
		} else {
			bookMetaInfo.setInvoiceId(document.getInvoice_id());
		}
		
		bookMetaInfo.setDirName(document.getDocument_id());
		bookMetaInfo.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
		bookMetaInfo.setPageCount(0);
		long orderDate = document.getOrder_date();
		if (orderDate > 0) {
			bookMetaInfo.setDownloadedSize(orderDate);
		} else {
			bookMetaInfo.setDownloadedSize(System.currentTimeMillis());
			reportOrderDate(bookMetaInfo);
		}
		// 设置扩展名
		bookMetaInfo.setFileExtension(document.getFormat());
		// 设置为可见
		bookMetaInfo.setSourceType("1");
		bookMetaInfo.setCloudFlag("0");
		if (!TextUtils.isEmpty(document.getFile_size())) {
			// A non-numeric file size throws NumberFormatException before the insert, just as in
			// addDocumentToShelf.
			bookMetaInfo.setFileSize(Long.parseLong(document.getFile_size()));
		}

		bookMetaInfo.setProgress(1);
		bookMetaInfo.documentType = document.getType();
		bookMetaInfo.documentFirstCategory = document.getFirst_category();
		bookMetaInfo.documentAmount = document.getDocument_amount();
		bookMetaInfo.documentPayMode = document.getPay_mode();
		bookMetaInfo.isPay = document.isPay();
		bookMetaInfo.isPrivate = document.isPrivate;
		metaInfos.add(bookMetaInfo);
		// 保存文档信息
		long saveBookInfos = myService.insertBookInfos(metaInfos);
		bookMetaInfo.setBookId(saveBookInfos);
		bookMetaInfo.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
		application.mAllBookData.add(0, bookMetaInfo);
		if (application.mCurrentOpenFolderID == -2
				|| application.mCurrentOpenFolderID == 0) {
			// The new entry is put first in both lists under the same folder id rule as
			// addDocumentToShelf.
			application.mCurrentOpenBookData.add(0, bookMetaInfo);
		}
		return bookMetaInfo;
	}

	/**
	 * Records a purchased book. It normalises bookPropertyType, then reuses an entry found by
	 * document id or preview id, turning a preview entry into the bought one in place. If neither
	 * pass finds an entry, it falls back to addOrUpdateBook with type "12" and visibility "1".
	 */
	public static BookMetaInfo addOrderedBook(BookInfo book) {
		// 类型不为3时，默认设置为1，付费模式为"6"时设置为2
		if (book.bookPropertyType != 3) {
			// Any property type other than 3 becomes 1, or 2 when the pay mode is "6". For
			// example, type 0 with pay mode "6" ends as 2, while type 3 is kept whatever the pay
			// mode.
			book.bookPropertyType = 1;
			if ("6".equals(book.getPay_mode())) {
				book.bookPropertyType = 2;
			}
		}
		
		DocinApplication application = DocinApplication.getInstance();
		Activity activity = application.getLastActivity();
		UserAccountManager userManager = new UserAccountManager(activity);
		String label = "-1";
		if (userManager.syncUserInfo()) {
			label = userManager.userScore;
		}
		
		// 根据文档id，判断书架中是否已有相同的图书
		BookMetaInfo bookMetaInfo = null;
		// The first pass looks only at bought types "2" and "12" with a non-empty dir name,
		// matching either the document id or the preview id.
		for (BookMetaInfo book2 : application.mAllBookData) {
			if (!(book2.getBookType().equals("2") || book2.getBookType().equals("12"))) {
				continue;
			}
			if(TextUtils.isEmpty(book2.getDirName())){
				continue;
			}
			if (TextUtils.equals(
					book2.getDirName(), book.getDocument_id())) {
				bookMetaInfo = book2;
				break;
			}
			if(TextUtils.equals(
					book2.getDirName(), book.getPreview_document_id())){
				bookMetaInfo = book2;
				break;
			}
		}

		if (bookMetaInfo == null) {
			// The second pass runs only when the first found nothing. It takes any entry whose dir
			// name is the preview id, such as a type "11" preview, and rewrites it into the bought
			// book.
			for (BookMetaInfo book2 : application.mAllBookData) {
				if (TextUtils.isEmpty(book2.getDirName())) {
					continue;
				}
				if (TextUtils.equals(book2.getDirName(),
						book.getPreview_document_id())) {
					// 更新元数据信息
					bookMetaInfo = book2;
					// 首先，删除预览文件
					File file = new File(book2.getBookPath());
					if (file.exists()) {
						file.delete();
					}

					bookMetaInfo.setBookUserId(label);
					// 设置订单id
					if (TextUtils.isEmpty(book.getInvoice_id())) {
						bookMetaInfo.setInvoiceId(book.getDocument_id());
					} else {
						bookMetaInfo.setInvoiceId(book.getInvoice_id());
					}
					bookMetaInfo.setDirName(book.getDocument_id());
					//设置书籍的购买类型
					if (3 == book.bookPropertyType) {
						bookMetaInfo.setBookType("2");
						bookMetaInfo.setLastOpenTime(book.getDocument().expiry_start);
						bookMetaInfo.setCacheTime(book.getDocument().expiry_end);
						bookMetaInfo.setRemoteSize(book.getDocument().current_time);
					} else if (2 == book.bookPropertyType) {
						bookMetaInfo.setBookType("2");
					} else {
						bookMetaInfo.setBookType("12");
					}
					// The book id and order id are stored as password and label. startDownload
					// picks SubtypePageDownloadTask for type "2" only when both are non-empty.
					bookMetaInfo.setPassword(book.getBook_id());
					bookMetaInfo.setLabel(book.getOrder_id());

					// 修改文件大小
					if (book.getFile_size() > 0) {
						bookMetaInfo.setFileSize(book.getFile_size());
					}
					// 设置订单日期
					long orderDate = book.getOrder_date();
					if (orderDate > 0) {
						bookMetaInfo.setDownloadedSize(orderDate);
					} else {
						bookMetaInfo.setDownloadedSize(System
								.currentTimeMillis());
						reportOrderDate(bookMetaInfo);
					}
					// 设置类型
					if (!TextUtils.isEmpty(book.getFormat())) {
						bookMetaInfo.setFileExtension(book.getFormat());
					}
					// 设置为可见
					bookMetaInfo.setSourceType("1");
					bookMetaInfo.setCloudFlag("0");
					// 设置为未下载状态
					bookMetaInfo
							.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_NO
									.getValue());
					bookMetaInfo.setPageCount(0);
					bookMetaInfo.setProgress(1);
					bookMetaInfo.setStatus(book.bookPropertyType);
					bookMetaInfo.setOrderDate(
							System.currentTimeMillis());
					BookShelfService myService = new BookShelfService(application.getLastActivity());
					ArrayList<BookMetaInfo> metaInfos = new ArrayList<BookMetaInfo>();
					metaInfos.add(bookMetaInfo);
					// The rewritten entry is persisted through saveBookInfo, and the loop stops at
					// the first preview match.
					myService.saveBookInfo(bookMetaInfo);
					break;
				}// end of if
			}// end of for
		}
		
		// When either pass found an entry, a leftover preview entry with the preview id is removed
		// from both lists and deleted through deleteBooks.
		if(bookMetaInfo != null){
			// 查找并删除书架上对应的预览版图书
			BookMetaInfo previewBook = null;
			// The loop does not break, so it keeps the last matching preview; if several match,
			// only that last one is removed.
			for (BookMetaInfo book2 : application.mAllBookData) {
				if (isPreviewType(book2.getBookType())
						&& TextUtils.equals(book2.getDirName(), book.getPreview_document_id())) {
					previewBook = book2;
				}
			}
			if (previewBook != null) {
				application.mCurrentOpenBookData.remove(previewBook);
				application.mAllBookData.remove(previewBook);
				BookShelfService myService = new BookShelfService(activity);
				ArrayList<BookMetaInfo> previewBooks = new ArrayList<BookMetaInfo>();
				previewBooks.add(previewBook);
				myService.deleteBooks(true, previewBooks, true, false);
			}
			// The property type is saved on the entry and in BookDao under the user label and the
			// entry's dir name, which by now may be the document id.
			bookMetaInfo.setStatus(book.bookPropertyType);
			BookDao.getInstance().updateBookPropertyType(label,bookMetaInfo.getDirName(), book.bookPropertyType);
			
			// Type 1 entries are unhidden and, when an order id exists, get it as label both in
			// memory and in BookDao.
			if(book.bookPropertyType == 1){
				bookMetaInfo.hidden2 = false;
				if (!TextUtils.isEmpty(book.getOrder_id())) {
					bookMetaInfo.setLabel(book.getOrder_id());
					//更新bookDao中的订单ID
					BookDao.getInstance().updatePurchasedOrderId(label,bookMetaInfo.getDirName(),book.getOrder_id());
				}
			}else if(book.bookPropertyType == 3){
				long lastOpenTime = book.getDocument().expiry_start;
				long cacheTime = book.getDocument().expiry_end;
				long remoteSize = book.getDocument().current_time;
				// Expiry data is saved only when the end time is after current_time. For example,
				// end 2000 with current 1500 is stored, but end 1500 with current 1500 is skipped
				// and the old values stay.
				if (cacheTime > remoteSize) {
					bookMetaInfo.setLastOpenTime(lastOpenTime);
					bookMetaInfo.setCacheTime(cacheTime);
					bookMetaInfo.setRemoteSize(remoteSize);
					//更新bookDao中的过期时间
					BookDao.getInstance().updateBookExpiryInfo(label,bookMetaInfo, lastOpenTime, cacheTime, remoteSize);
				}
			}
			return bookMetaInfo;
		}
		// 书架中没有对应的图书，按新书添加
		return addOrUpdateBook(book, "12", "1");
	}

	/**
	 * 新增一本切分文档
	 */
	public static BookMetaInfo addSplitBook(BookInfo info, String type) {// 新建图书
		// A null book returns null with no side effects.
		if (info == null) {
			return null;
		}
		// 先判断图书是否存在，存在就不添加
		DocinApplication application = DocinApplication.getInstance();
		Activity activity = application.getLastActivity();
		UserAccountManager userManager = new UserAccountManager(activity);
		String label = "-1";
		if (userManager.syncUserInfo()) {
			label = userManager.userScore;
		}

		// Split books are keyed by the book id, which findBookByDocumentId matches against dir
		// names.
		String documentID = info.getBook_id();
		BookMetaInfo metaInfo = findBookByDocumentId(documentID);
		// An entry already in the lists is returned as it is, with no visibility or date change.
		if (metaInfo == null) {
			// 标记书架数据将要发生改变
			application.isNeedRefreshShelf = true;
			// 如果之前没有添加在书架里，先添加在书架
			ArrayList<BookMetaInfo> metaInfos = new ArrayList<BookMetaInfo>();
			metaInfo = new BookMetaInfo();
			// update fills in a fixed local name ending in ".split", book type "13", source "1",
			// the user label, the book id, the cover URL and the current time.
			metaInfo.update("新增书籍.split",
					info.getTitle(),
					"13",
					"1", 0,
					label, documentID, 0,
					"0",
					info.getCover_url(),
					System.currentTimeMillis());
			metaInfo.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
			metaInfo.setFileExtension("split");
			metaInfo.setSourceType(type);
			metaInfo.setCloudFlag("0");
			metaInfo.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_FINISH
					.getValue());
			// Split books start as finished with 100 pages, and their size field holds the word
			// count.
			metaInfo.setPageCount(100);
			metaInfo.setFileSize(info.getWords());
			metaInfo.setDirName(documentID);

			metaInfos.add(metaInfo);
			// 保存文档信息
			long saveBookInfos = -1;
			// A stored row for this id and user (any result other than -1) is reused, and only its
			// visibility is set to type. Otherwise a new row is inserted through
			// insertBooksWithDefaultExpiry.
			if (-1 != BookDao.getInstance().getBookIdByDocumentAndUser(
					documentID, label)) {
				// 已经存在，执行更新操作即可
				saveBookInfos = BookDao.getInstance().getBookIdByDocumentAndUser(
						documentID, label);
				BookDao.getInstance().updateVisibilityByDocument(label,
						documentID, type);
			} else {
				saveBookInfos = BookDao.getInstance()
						.insertBooksWithDefaultExpiry(metaInfos);
			}

			metaInfo.setBookId(saveBookInfos);
			metaInfo.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
			// Only visibility "1" puts the entry into the shelf lists, gives it a fresh order date
			// in memory and in BookDao, and reports the add. Any other type is stored but kept out
			// of the lists.
			if ("1".equals(type)) {
				application.mAllBookData.add(0, metaInfo);
				if (application.mCurrentOpenFolderID == -2
						|| application.mCurrentOpenFolderID == 0) {
					application.mCurrentOpenBookData.add(0, metaInfo);
				}
				//设置时间
				long orderDate = System.currentTimeMillis();
				metaInfo.setDownloadedSize(orderDate);
				//更新bookDao中的订单日期
				BookDao.getInstance().updateOrderDateByDocument(label, info.getBook_id(), orderDate);
				//上报添加操作
				reportBookAdded(metaInfo, userManager);
				}
		}
		return metaInfo;
	}
	
	/**
	 * 新增一本书
	 */
	public static BookMetaInfo addObletecBook(BookInfo info, String type) {// 新建图书
		// A null book returns null before any lookup.
		if (info == null) {
			return null;
		}
		// 先判断图书是否存在，存在就不添加
		DocinApplication application = DocinApplication.getInstance();
		Activity activity = application.getLastActivity();
		UserAccountManager userManager = new UserAccountManager(activity);
		String label = "-1";
		if (userManager.syncUserInfo()) {
			label = userManager.userScore;
		}

		// Like split books, these entries are keyed by the book id in the dir name.
		String documentID = info.getBook_id();
		BookMetaInfo metaInfo = findBookByDocumentId(documentID);
		if (metaInfo == null) {
			// 标记书架数据将要发生改变
			application.isNeedRefreshShelf = true;
			// 如果之前没有添加在书架里，先添加在书架
			ArrayList<BookMetaInfo> metaInfos = new ArrayList<BookMetaInfo>();
			metaInfo = new BookMetaInfo();
			
			// Checks through Logger2.assertTrue that the book has a non-empty title before the
			// entry is built.
			Logger2.assertTrue(!TextUtils.isEmpty(info.getTitle()));
			// The web id is the platform's book id (set below, as the cloud shelf's parsers do); the
			// entry is found by its dir name.
			metaInfo.update("新增书籍.migu",
					info.getTitle(),
					"14",
					"1", 0,
					label,
					"",
					0,
					"0",
					info.getCover_url(),
					System.currentTimeMillis()
			);
			// The extension is set to the same suffix as the local name given to update above.
			metaInfo.setFileExtension("migu");//文件类型名及文件类型
			metaInfo.setSourceType(type);
			metaInfo.setCloudFlag("0");
			metaInfo.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_FINISH
					.getValue());
			metaInfo.setPageCount(100);
			metaInfo.setFileSize(info.getWords());
			// The obletec book id is stored as both the invoice id and the web id.
			metaInfo.setInvoiceId(info.getObletec_bookid());
			metaInfo.setBookWebId(info.getObletec_bookid());
			metaInfo.setDirName(documentID);
			metaInfos.add(metaInfo);
			// 保存文档信息
			long saveBookInfos = -1;
			if (-1 != BookDao.getInstance().getBookIdByDocumentAndUser(
					documentID, label)) {
				// 已经存在，执行更新操作即可
				saveBookInfos = BookDao.getInstance().getBookIdByDocumentAndUser(
						documentID, label);
				BookDao.getInstance().updateVisibilityByDocument(label,
						documentID, type);
			} else {
				saveBookInfos = BookDao.getInstance()
						.insertBooksWithDefaultExpiry(metaInfos);
			}

			metaInfo.setBookId(saveBookInfos);
			// Unlike split books, these entries end with upload state CLICK_TO_UPLOAD rather than
			// NOT_ALLOWED_UPLOAD.
			metaInfo.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
			// As in addSplitBook, only visibility "1" reaches the lists, the order date update and
			// the sync report.
			if ("1".equals(type)) {
				application.mAllBookData.add(0, metaInfo);
				if (application.mCurrentOpenFolderID == -2
						|| application.mCurrentOpenFolderID == 0) {
					application.mCurrentOpenBookData.add(0, metaInfo);
				}
				//设置时间
				long orderDate = System.currentTimeMillis();
				metaInfo.setDownloadedSize(orderDate);
				//更新bookDao中的订单日期
				BookDao.getInstance().updateOrderDateByDocument(label, info.getBook_id(), orderDate);
				//上报添加操作
				reportBookAdded(metaInfo, userManager);
			}
		}
		return metaInfo;
	}

	/**
	 * 添加预览版书籍
	 */
	public static BookMetaInfo addDownloadableBook(BookInfo book, String type) {// 新建图书
		// Resetting the property type to 0 keeps the type "11" passed to addOrUpdateBook from
		// being switched to "2". It also makes stored type-3 expiry data be ignored.
		book.bookPropertyType = 0;
		return addOrUpdateBook(book, "11", type);
	}

	/**
	 * Builds and stores a shelf entry for a BookInfo. preTypeWifi is the book type used unless
	 * bookPropertyType is 2 or 3, and version is the source type. Only version "1" puts the entry
	 * into the in-memory lists.
	 */
	public static BookMetaInfo addOrUpdateBook(BookInfo book, String preTypeWifi, String version) {
		if (book == null) {
			return null;
		}
		// 先判断书是否已经添加到书架
		DocinApplication application = DocinApplication.getInstance();
		Activity activity = application.getLastActivity();
		UserAccountManager userManager = new UserAccountManager(activity);
		String label = "-1";
		if (userManager.syncUserInfo()) {
			label = userManager.userScore;
		}
		// Preview adds (type "11") skip this scan, so a new entry object is always built for them.
		// Other types return the first entry whose dir name equals the document id or the preview
		// id.
		if( !isPreviewType(preTypeWifi)){
			//如果是预览版的话不判断是否存在，否则判断
			for (BookMetaInfo book2 : application.mAllBookData) {
				if (TextUtils.isEmpty(book2.getDirName())) {
					continue;
				}
				if (TextUtils.equals(book2.getDirName(),
						book.getDocument_id())
						|| TextUtils.equals(
								book2.getDirName(),
								book.getPreview_document_id())
						|| ((book2.getBookType().equals("2") || book2
								.getBookType().equals("12"))
								&& !TextUtils.isEmpty(book2.getDirName()) && (TextUtils
								.equals(
										book2.getDirName(),
										book.getDocument_id()) || TextUtils
										.equals(book2.getDirName(),
												book.getPreview_document_id())))) {
					return book2;// 如果是预览版本或是购买版本和其相同就返回
				}
			}
		}

		// 标记书架数据将要发生改变
		application.isNeedRefreshShelf = true;

		ArrayList<BookMetaInfo> metaInfos = new ArrayList<BookMetaInfo>();

		// 设置文件名和书名
		String title = book.getTitle();
		String localName = title + "." + book.getFormat();

		// 类型为2或3的图书按类型"2"添加
		String bookType;
		// For example, property 0 with "11" gives "11", property 1 with "12" gives "12", and
		// property 2 or 3 gives "2" whatever type was passed.
		if (2 != book.bookPropertyType && 3 != book.bookPropertyType) {
			bookType = preTypeWifi;
		} else {
			bookType = "2";
		}

		BookShelfService myService = new BookShelfService(application.getLastActivity());
		float pageHeight = myService.getPageHeight();
		BookMetaInfo bookMetaInfo = new BookMetaInfo(localName, title,
				bookType, "0", 0,
				label, book.getDocument_id(), pageHeight - 100,
				"0", book.getCover_url(), 0,
				false,
				BookShelfData.Source.DOCIN);

		// 订单id
		if (TextUtils.isEmpty(book.getInvoice_id())) {
			bookMetaInfo.setInvoiceId(book.getDocument_id());
		} else {
			bookMetaInfo.setInvoiceId(book.getInvoice_id());
		}
		
		// Preview entries are keyed by the preview id, which also becomes the invoice id. They
		// count as finished with 100 pages, and their order date is now; downloadedSize gets the
		// current time only for version "1".
		if (isPreviewType(bookType)){
			bookMetaInfo.setDirName(book.getPreview_document_id());
			bookMetaInfo.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_FINISH.getValue());
			bookMetaInfo.setPageCount(100);
			
			bookMetaInfo.setInvoiceId(book.getPreview_document_id());
			
			bookMetaInfo.setOrderDate(System.currentTimeMillis());
			if("1".equals(version)){
				bookMetaInfo.setDownloadedSize(System.currentTimeMillis());
			}
		}else{
			// Non-preview entries are keyed by the document id and start undownloaded. Their order
			// date follows the same positive-or-now rule as the other add methods.
			bookMetaInfo.setDirName(book.getDocument_id());
			bookMetaInfo.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_NO
					.getValue());
			bookMetaInfo.setPageCount(0);
			long orderDate = book.getOrder_date();
			if (orderDate > 0) {
				bookMetaInfo.setDownloadedSize(orderDate);
			} else {
				bookMetaInfo.setDownloadedSize(System.currentTimeMillis());
				reportOrderDate(bookMetaInfo);
			}
		}
		metaInfos.add(bookMetaInfo);
		// 设置扩展名
		bookMetaInfo.setFileExtension(book.getFormat());
		// 设置为可见
		bookMetaInfo.setSourceType(version);
		bookMetaInfo.setCloudFlag("0");
		bookMetaInfo.setFileSize(book.getFile_size());

		bookMetaInfo.setProgress(1);
		bookMetaInfo.setPassword(book.getBook_id());
		bookMetaInfo.setLabel(book.getOrder_id());
		bookMetaInfo.setStatus(book.bookPropertyType);
		// Type 3 copies expiry data only when the end time exceeds current_time, the same rule
		// addOrderedBook applies.
		if (book.bookPropertyType == 3) {
			long lastOpenTime = book.getDocument().expiry_start;
			long cacheTime = book.getDocument().expiry_end;
			long remoteSize = book.getDocument().current_time;
			if (cacheTime > remoteSize) {
				bookMetaInfo.setLastOpenTime(lastOpenTime);
				bookMetaInfo.setCacheTime(cacheTime);
				bookMetaInfo.setRemoteSize(remoteSize);
			}
		}
		long saveBookInfos = -1;
		String dirName = bookMetaInfo.getDirName();
		// The dir name chosen above, preview id or document id, decides which stored row is
		// reused. A reused row only has its visibility set to version, and for a preview its saved
		// read location is also deleted.
		if (-1 != BookDao.getInstance().getBookIdByDocumentAndUser(
				dirName, label)) {
			// 已经存在，执行更新操作即可
			saveBookInfos = BookDao.getInstance().getBookIdByDocumentAndUser(
					dirName, label);
			BookDao.getInstance().updateVisibilityByDocument(label,
					dirName, version);
			if (isPreviewType(bookType)){
				ReadRecordStore.getInstance().deleteReadLocation(saveBookInfos);
			}
		} else {
			saveBookInfos = myService.insertBookInfos(metaInfos);
		}

		// A preview's path is userDownloadDir followed by "/" and the book id, so this must run
		// after the id is known; id 42 gives a path ending "/42".
		if(isPreviewType(bookType)){
			bookMetaInfo.setBookPath(CloudSettings.userDownloadDir
					+ "/" + saveBookInfos);
		}
		
		bookMetaInfo.setBookId(saveBookInfos);
		bookMetaInfo.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
		// Other versions are stored and returned but not shown in the lists.
		if ("1".equals(version)) {
			application.mAllBookData.add(0, bookMetaInfo);
			if (application.mCurrentOpenFolderID == -2
					|| application.mCurrentOpenFolderID == 0) {
				application.mCurrentOpenBookData.add(0, bookMetaInfo);
			}
		}
		return bookMetaInfo;
	}

	/**
	 * 获取书籍在书架中的下载状态
	 */
	public static BookInfo.BookState getBookStatus(String id, Context context) {
		// The result stays UNDOWNLOADED when no entry has this id as its dir name.
		BookInfo.BookState bookState = BookInfo.BookState.UNDOWNLOADED;
		DocinApplication application = DocinApplication.getInstance();
		BookMetaInfo bookMetaInfo = null;
		// The first entry whose dir name equals id is used, and the loop stops there.
		for (BookMetaInfo book2 : application.mAllBookData) {
			if (TextUtils.equals(id,
					book2.getDirName())
					|| (book2.getBookType().equals("2") || book2.getBookType()
							.equals("12"))
					&& TextUtils.equals(id, book2.getDirName())) {
				bookMetaInfo = book2;
				break;
			}
		}

		if (bookMetaInfo == null) {
			return bookState;
		}
		// 设置下载状态
		DownloadListener.DownloadStatus downloadStatus = bookMetaInfo
				.getDownloadState();
		// DOWNLOAD_FINISH counts as DOWNLOADED only when isDownloaded agrees. DOWNLOADING and
		// DOWNLOAD_WAIT both map to DOWNLOADING, and every other state maps to UNDOWNLOADED.
		if (downloadStatus == DownloadListener.DownloadStatus.DOWNLOAD_FINISH) {
			if (bookMetaInfo.isDownloaded()) {
				bookState = BookInfo.BookState.DOWNLOADED;
			} else {
				bookState = BookInfo.BookState.UNDOWNLOADED;
			}
		} else if (downloadStatus == DownloadListener.DownloadStatus.DOWNLOADING
				|| downloadStatus == DownloadListener.DownloadStatus.DOWNLOAD_WAIT) {
			bookState = BookInfo.BookState.DOWNLOADING;
		} else {
			bookState = BookInfo.BookState.UNDOWNLOADED;
		}
		return bookState;
	}

	/**
	 * 通过文档id查找书架中的书
	 */
	public static BookMetaInfo findBookByDocumentId(String documentId) {
		// A null or empty id returns null without scanning.
		if (TextUtils.isEmpty(documentId)) {
			return null;
		}

		DocinApplication application = DocinApplication.getInstance();
		List<BookMetaInfo> allBooks = application.mAllBookData;
		BookMetaInfo bookMetaInfo = null;
		// Only the in-memory list is searched, and the first dir name match wins; stored rows not
		// loaded into the list are not found.
		for (BookMetaInfo each: allBooks) {
			if(TextUtils.equals(each.getDirName(), documentId)){
				bookMetaInfo = each;
				break;
			}
		}
		return bookMetaInfo;
	}
	
	/**
	 * Removes the entry from both lists through List.remove and deletes its stored row through
	 * BookDao in a one-item list.
	 */
	public static void removeBookFromShelf(BookMetaInfo metaInfo) {
		DocinApplication application = DocinApplication.getInstance();
		application.mAllBookData.remove(metaInfo);
		application.mCurrentOpenBookData.remove(metaInfo);
		
		ArrayList<BookMetaInfo> shelfItems = new ArrayList<BookMetaInfo>(1);
		shelfItems.add(metaInfo);
		BookDao.getInstance().deleteBooks(shelfItems);
	}

	/**
	 * 查找收藏在书架的状态
	 */
	public static DocumentDetail.DocumentState getCollectionStatus(String document_id, Context context) {
		// NOT_COLLECTION is kept unless one of the checks below finds the document.
		DocumentDetail.DocumentState collectionStatus = DocumentDetail.DocumentState.NOT_COLLECTION;

		UserAccountManager userManager = new UserAccountManager(context);
		String label = "-1";
		if (userManager.syncUserInfo()) {
			label = userManager.userScore;
			// When signed in, the document is looked up through its web id, then its own id.
			String webId = BookDao.getInstance().getWebIdByDocument(document_id, label);
			// webId是另一本书的id，且该书在书架上
			if (!TextUtils.isEmpty(webId) && !TextUtils.equals(webId, document_id)
					&& BookDao.getInstance().hasBookByWebId(webId, label)) {
				BookInfo.BookState bookState = getBookStatus(webId, context);
				if (bookState == BookInfo.BookState.DOWNLOADING){
					collectionStatus = DocumentDetail.DocumentState.DOWNLOADING;
				} else if (bookState == BookInfo.BookState.DOWNLOADED){
					collectionStatus = DocumentDetail.DocumentState.DOWNLOADED;
				} else {
					collectionStatus = DocumentDetail.DocumentState.COLLECTIONED;
				}
			}
		}
		// Signed out, only books stored under the "-1" label count; signed in, a document not
		// found through its web id is looked up under its own id.
		if (collectionStatus == DocumentDetail.DocumentState.NOT_COLLECTION
				&& BookDao.getInstance().hasBookByDocument(document_id, label)) {
			// 书已经存在
			BookInfo.BookState bookState = getBookStatus(document_id, context);
			if (bookState == BookInfo.BookState.DOWNLOADING){
				collectionStatus =  DocumentDetail.DocumentState.DOWNLOADING;
			} else if (bookState == BookInfo.BookState.DOWNLOADED){
				collectionStatus =  DocumentDetail.DocumentState.DOWNLOADED;
			} else {
				collectionStatus =  DocumentDetail.DocumentState.COLLECTIONED;
			}
		}
		// Unless the result is already DOWNLOADED, an entry from the lists, or failing that the
		// stored row under the label, whose isDownloaded is true raises the result to DOWNLOADED.
		// For example, a COLLECTIONED book with its file present ends as DOWNLOADED.
		if (collectionStatus != DocumentDetail.DocumentState.DOWNLOADED) {
			BookMetaInfo bookMetaInfo = findBookByDocumentId(document_id);
			if (bookMetaInfo == null) {
				bookMetaInfo = BookDao.getInstance().getBookByDocument(document_id, label);
			}
			if (bookMetaInfo != null && bookMetaInfo.isDownloaded()) {
				collectionStatus = DocumentDetail.DocumentState.DOWNLOADED;
			}
		}
		
		return collectionStatus;
	}

	/**
	 * 确保图书在书架上，不存在时新增
	 */
	public static void ensureBookOnShelf(final String docid, final BookInfo book, int resultCode, boolean fromPlay) {
		final DocinApplication application = DocinApplication.getInstance();
		
		// The lookup uses the book id, the same key addObletecBook stores as the dir name.
		BookMetaInfo bookMetaInfo = BookShelfHelper.findBookByDocumentId(book.getBook_id());
		if (bookMetaInfo != null) {
			final BookMetaInfo metaInfo = bookMetaInfo;
    		// An entry found with source "0" is made visible as "1" both in memory and in BookDao.
    		// It gets the current time as its order date, in memory and in BookDao, and the add is
    		// reported. It is not added to mAllBookData again, because it came from there.
    		if (TextUtils.equals(metaInfo.getSourceType(), "0")) {
		    	metaInfo.setSourceType("1");
		    	UserAccountManager userManager = new UserAccountManager(application.getLastActivity());
				String userId = "-1";
				if (userManager.syncUserInfo()) {
					userId = userManager.userScore;
				}
				BookDao.getInstance().updateVisibilityByDocument(""+userId, book.getBook_id(), "1");
				long orderDate = System.currentTimeMillis();
				metaInfo.setDownloadedSize(orderDate);
				//更新bookDao中的订单日期
				BookDao.getInstance().updateOrderDateByDocument(""+userId, book.getBook_id(), orderDate);
				//上报添加操作
				reportBookAdded(metaInfo, userManager);
		    }
		    // 更新文件大小
		    if (metaInfo.computeFileSize() <= 0) {
		    	metaInfo.setFileSize(book.getWords());
		    	BookDao.getInstance().updateSize(metaInfo.getBookId(), book.getWords());
		    }
		} else {
			// A book that is not on the shelf is added as an obletec book with visibility "1".
			BookShelfHelper.addObletecBook(book, "1");
		}
		// The broadcast is sent on every call, whether the book was found or added.
		LotteryBroadcastSender sender = new LotteryBroadcastSender(application.getLastActivity());
		sender.send();
	}
	
	/**
	 * 将图书加入书架并下载内容
	 */
	public static void downloadAndOpenBook(final String docid, final BookInfo book, int resultCode, boolean fromPlay) {
		final DocinApplication application = DocinApplication.getInstance();
		
		BookMetaInfo bookMetaInfo = BookShelfHelper.findBookByDocumentId(book.getBook_id());
		BookMetaInfo temp = null;
		if (bookMetaInfo != null) {
			temp = bookMetaInfo;
    		// Same visibility, order date and size handling as ensureBookOnShelf.
    		if (TextUtils.equals(temp.getSourceType(), "0")) {
    			temp.setSourceType("1");
		    	UserAccountManager userManager = new UserAccountManager(application.getLastActivity());
				String userId = "-1";
				if (userManager.syncUserInfo()) {
					userId = userManager.userScore;
				}
				BookDao.getInstance().updateVisibilityByDocument(""+userId, book.getBook_id(), "1");
				long orderDate = System.currentTimeMillis();
				temp.setDownloadedSize(orderDate);
				//更新bookDao中的订单日期
				BookDao.getInstance().updateOrderDateByDocument(""+userId, book.getBook_id(), orderDate);
				//上报添加操作
				reportBookAdded(temp, userManager);
		    }
		    // 更新文件大小
		    if (temp.computeFileSize() <= 0) {
		    	temp.setFileSize(book.getWords());
		    	BookDao.getInstance().updateSize(temp.getBookId(), book.getWords());
		    }
		} else {
			// This path adds a split book; ensureBookOnShelf adds a obletec book instead.
			temp = BookShelfHelper.addSplitBook(book, "1");
		}
		LotteryBroadcastSender sender = new LotteryBroadcastSender(application.getLastActivity());
		sender.send();
		
		// The entry is non-null here, because addSplitBook returns null only for a null book, and
		// a null book would already have failed on getBook_id above.
		final BookMetaInfo metaInfo = temp;
		// 下载
	    BookContentWriter writer = new BookContentWriter(docid);
	    writer.setRootDir(metaInfo.getBookDir());
	    writer.setSilent(fromPlay);
	    writer.setErrorCode(resultCode);
	    writer.setCallback(new BookContentWriter.ContentCallback() {
	    	
	    	// On success the application's current book object is reset.
	    	@Override
	    	public void onSuccess() {
		    	// 刷新
		    	DocinApplication.getInstance().getMyBook().reset();
	    	}
	    	@Override
	    	public void onError() {
	    	}
	    });
	    // load is called only after the root dir, flags and callback are set.
	    writer.load();
	}
	
	/**
	 * 上报订单日期
	 */
	public static void reportOrderDate(BookMetaInfo metaInfo) {
		// Sends one record of document_id (the dir name) and order_date, with the order date read
		// from downloadedSize, where the add methods store it.
		String document_id = metaInfo.getDirName();
		long lastOpenTime = metaInfo.getDownloadedSize();
		Activity activity = DocinApplication.getInstance().getLastActivity();
		JSONArray remote = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("document_id", document_id);
			json.put("order_date", lastOpenTime);
			remote.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With the network available, the record goes to fetchOrderDates; otherwise it goes to
		// syncOrderDates along with a sync manager and an account manager.
		if (NetworkUtils.isAvailable(activity)) {
			// The array is empty only when a put threw JSONException, and then nothing is sent.
			if (remote.length() > 0) {
				ShelfSync.fetchOrderDates(remote);
			}
		} else {
			UserAccountManager userManager = new UserAccountManager(activity);
			ShelfSyncManager syncManager = new ShelfSyncManager(activity);
			if (remote.length() > 0) {
				ShelfSync.syncOrderDates(remote, syncManager, userManager);
			}
		}
	}
	
	/**
	 * 上报图书添加操作
	 */
	public static void reportBookAdded(BookMetaInfo item, UserAccountManager userManager) {
		Activity activity = DocinApplication.getInstance().getLastActivity();
		ShelfSyncManager syncManager = new ShelfSyncManager(activity);
		JSONArray remote = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("book_id", item.getDirName());
			json.put("order_date", item.getDownloadedSize());
			json.put("book_type", item.getBookType());
			remote.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sends operation "4" with one record of book_id (the dir name), order_date
		// (downloadedSize) and book_type.
		ShelfSync.applyRemoteOps("4", remote,
				syncManager, userManager);
	}

	/**
	 * 准备下载信息并执行下载
	 */
	public static void startDownload(BookMetaInfo bookMetaInfo) {
		// The task stays null when the book type matches no branch, and then nothing is queued.
		DownloadTask2 downloadTask = null;
		if (bookMetaInfo.getBookType().equals("101")) {
			// The sample-book task: keyed by web id (as the shelf's progress, pause and finish
			// are), the file extension first in the list, the book name as the file name.
			downloadTask = new download3.DownloadTask2(
					bookMetaInfo.getBookWebId(), NameValuePair.createList(
							bookMetaInfo.getFileExtension(), ""), bookMetaInfo.getBookName());
		} else if (bookMetaInfo.getBookType().equals("3")) {
			// Type "3" uses the encrypted task with the download URL and password. Types "6" and
			// "7" use the plain document task with the download URL alone.
			downloadTask = new EncryptedDownloadTask(
					bookMetaInfo.getDirName(), NameValuePair.createList(
							bookMetaInfo.getDownloadUrl(), bookMetaInfo.getPassword()), bookMetaInfo.resolveLocalPath());
		} else if (bookMetaInfo.getBookType().equals("6")
				|| bookMetaInfo.getBookType().equals("7")) {
			downloadTask = new DocumentDownloadTask(
					bookMetaInfo.getDirName(), NameValuePair.createList(
							bookMetaInfo.getDownloadUrl(), ""), bookMetaInfo.resolveLocalPath());
		} else if (bookMetaInfo.getBookType().equals("5")
				|| bookMetaInfo.getBookType().equals("2")) {
			// 动画数据尚未下载时先下载动画数据
			if (bookMetaInfo.isDownloadable() && !bookMetaInfo.isFlashDataLoaded()
					&& TextUtils.isEmpty(bookMetaInfo.getPassword())
					&& !TextUtils.isEmpty(bookMetaInfo.getDirName())) {
				bookMetaInfo.downloadFlashData(null);
			}
			// The subtype task asks bookurl for the bought book id and order id, which
			// addOrderedBook stores as password and label; it is chosen only when both are set.
			if (bookMetaInfo.getBookType().equals("2")
					&& !TextUtils.isEmpty(bookMetaInfo.getPassword()) && !TextUtils.isEmpty(bookMetaInfo.getLabel())) {
				downloadTask = new SubtypePageDownloadTask(
						bookMetaInfo.getDirName(), NameValuePair.createList(
								bookMetaInfo.getFileExtension(), ""), bookMetaInfo.getBookName(), bookMetaInfo.getBookType(),
						bookMetaInfo.getPassword(), bookMetaInfo.getLabel());
			} else if (bookMetaInfo.documentType != 0 && "200000".equals(bookMetaInfo.documentFirstCategory)) {
				downloadTask = new PageDownloadTask(
						bookMetaInfo.getDirName(), NameValuePair.createList(
								bookMetaInfo.getDownloadUrl(), ""), bookMetaInfo.resolveLocalPath(), bookMetaInfo.documentType,
						bookMetaInfo.getDirName());
			} else {
				downloadTask = new app.download4.DownloadTask2(
						bookMetaInfo.getDirName(), NameValuePair.createList(
								bookMetaInfo.getFileExtension(), ""), bookMetaInfo.getBookName());
			}
			// Only this branch seeds the task with the entry's computed file size before it is
			// queued.
			downloadTask.setDownloadedSize(bookMetaInfo.computeFileSize());
		} else if (bookMetaInfo.getBookType().equals("11") || bookMetaInfo.getBookType().equals("12")) {
			// Types "11" and "12" always use the subtype task, even when password or label is
			// empty.
			downloadTask = new SubtypePageDownloadTask(
					bookMetaInfo.getDirName(), NameValuePair.createList(
							bookMetaInfo.getFileExtension(), ""), bookMetaInfo.getBookName(), bookMetaInfo.getBookType(),
					bookMetaInfo.getPassword(), bookMetaInfo.getLabel());
		}

		// Types without a branch, such as split "13" or obletec "14", produce no task and are
		// silently skipped.
		if (downloadTask != null) {
			DocinApplication.getInstance().mBookDownloadManager.addTask(downloadTask);
		}
	}
	
	/**
	 * Same as startDownload; this is the call the permission callback makes.
	 */
	public static void downloadBook(BookMetaInfo info) {
		startDownload(info);
	}
	
	/**
	 * Requests write storage permission and starts the download only when it is granted; a denial
	 * does nothing.
	 */
	public static void requestStoragePermission(final BookMetaInfo info) {
		PermissionHelper.request("读写存储权限需要授权，否则将不能正常使用",
				new PermissionHelper.PermissionCallback() {
					@Override
					public void onGranted() {
						BookShelfHelper.downloadBook(info);
					}
					@Override
					public void onDenied() {
					}
				}, "android.permission.WRITE_EXTERNAL_STORAGE");
	}
	
	/**
	 * "11" is the preview book type, and null or any other value returns false.
	 */
	public static boolean isPreviewType(String preTypeWifi) {
		return TextUtils.equals(preTypeWifi, "11");
	}
}
