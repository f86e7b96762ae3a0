/*
 * Builds and updates the in-memory shelf list (mAllBookData on the application instance, plus
 * mCurrentOpenBookData for the open folder) and the ShelfDatabase rows behind it, for books that
 * arrive from the shop, from purchases, from network collections, as split content, as type-14
 * books or as albums. Each add path reads the account level when the session refreshes, looks for
 * an existing entry first (in memory, then often in the database), and only builds, inserts and
 * front-inserts a new BookMetaInfo when none is found. Collection and download state are read back
 * from the same list. Order dates and shelf records are pushed to the server through
 * CloudBookSync, and openBook also starts a BookInfoSyncer for the book.
 */
package com.pelvetor.cache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.bookreader.book.download.BookInfoSyncer;
import com.pelvetor.bookshop.model.BookDocument;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.broadcast.DocinLotteryBroadcastSender;
import com.pelvetor.cloud.CloudBookSync;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudBookManager;
import com.pelvetor.cloud.account.CloudSync;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.data.local.ReadRecordDao;
import com.pelvetor.docinreaderx3.DocinApplication;
import download2.DownloadListener.DownloadStatus;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData.Source;
import com.pelvetor.newshelf.data.BookShelfData.UploadState;
import com.pelvetor.network.model.CollectionDocument;
import com.pelvetor.xmly.bean.XMLYAlbumBean;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds books to the shelf, looks them up and starts their downloads.
 */
public class BookShelfHelper {
	public static BookMetaInfo pendingBook = null;
	public static BookMetaInfo lastOpenedBook;

	/**
	 * Works out the shelf state of a document. With a live session it maps the document id to a
	 * web id for the account level: an empty web id, or one equal to the document id, means not
	 * collected; otherwise the web id must be on the shelf, and its download state picks
	 * DOWNLOADING, DOWNLOADED or COLLECTIONED. Without a session it checks the document id at
	 * level "-1". Any result short of DOWNLOADED is then rechecked against the local copy found by
	 * dir name. For example, a web id that reports DOWNLOADING still returns DOWNLOADED if that
	 * copy is complete.
	 */
	public static BookDocument.CollectionState getCollectionState(
			String document_id, Context context) {
		BookDocument.CollectionState collectionState = BookDocument.CollectionState.NOT_COLLECTION;
		// Stays "-1" when the session does not refresh, so the fallback database lookup below uses
		// the signed-out level.
		String level = "-1";
		CloudAccount acc = new CloudAccount(context);
		if (acc.refreshSession()) {
			level = acc.level;
			String web_id = ShelfDatabase.getInstance().getBookWebId(
					document_id, level);
			if (TextUtils.isEmpty(web_id)) {
				collectionState = BookDocument.CollectionState.NOT_COLLECTION;
			} else if (TextUtils.equals(web_id, document_id)) {
				collectionState = BookDocument.CollectionState.NOT_COLLECTION;
			} else {
				boolean bookCollection = ShelfDatabase.getInstance()
						.hasBookWebId(web_id, level);
				if (!bookCollection) {
					collectionState = BookDocument.CollectionState.NOT_COLLECTION;
				} else {
					BookInfo.DownloadState downloadState = getDownloadState(
							web_id,
							context);
					if (downloadState == BookInfo.DownloadState.DOWNLOADING) {
						collectionState = BookDocument.CollectionState.DOWNLOADING;
					} else if (downloadState == BookInfo.DownloadState.DOWNLOADED) {
						collectionState = BookDocument.CollectionState.DOWNLOADED;
					} else {
						collectionState = BookDocument.CollectionState.COLLECTIONED;
					}
				}
			}
		} else {
			boolean bookCollection = ShelfDatabase.getInstance().hasBook(document_id, "-1");
			if (!bookCollection) {
				collectionState = BookDocument.CollectionState.NOT_COLLECTION;
			} else {
				//Judging the status of books on the shelf
				BookInfo.DownloadState downloadState = getDownloadState(document_id, context);
				if (downloadState == BookInfo.DownloadState.DOWNLOADING) {
					collectionState = BookDocument.CollectionState.DOWNLOADING;
				} else if (downloadState == BookInfo.DownloadState.DOWNLOADED) {
					collectionState = BookDocument.CollectionState.DOWNLOADED;
				} else {
					collectionState = BookDocument.CollectionState.COLLECTIONED;
				}
			}
		}
		
		// A book can be complete on disk under its dir name while the web-id lookup above found
		// nothing or an unfinished entry; this pass upgrades the result in that case. It checks
		// memory first and the database only when memory has no match.
		if (collectionState != BookDocument.CollectionState.DOWNLOADED) {
			BookMetaInfo book = findBookByBookId(document_id);
			if (book == null) {
				book = ShelfDatabase.getInstance().getBookByDocument(document_id, level);
			}
			if (book != null && book.isDownloaded()) {
				collectionState = BookDocument.CollectionState.DOWNLOADED;
			}
		}
		
		return collectionState;
	}

	/**
	 * Scans the in-memory shelf and uses the first entry that matches. An entry matches when its
	 * web id equals the id, or when it is of type "2" or "12" and its dir name equals the id. No
	 * match gives UNDOWNLOADED.
	 */
	public static BookInfo.DownloadState getDownloadState(String document_id,
			Context context) {
		BookInfo.DownloadState downloadState = BookInfo.DownloadState.UNDOWNLOADED;
		BookMetaInfo bookMetaInfo = null;
		for (BookMetaInfo item : DocinApplication.getInstance().mAllBookData) {
			// && binds tighter than ||, so the dir-name test applies only to types "2" and "12",
			// while the web-id test applies to every type.
			if (TextUtils.equals(document_id, item.getBookWebId())
					|| (item.getBookType().equals("2") || item.getBookType().equals("12"))
					&& TextUtils.equals(document_id, item.getDirName())) {
				bookMetaInfo = item;
				break;
			}
		}
		if (bookMetaInfo == null) {
			downloadState = BookInfo.DownloadState.UNDOWNLOADED;
		} else {
			DownloadStatus downloadStatus = bookMetaInfo.getDownloadState();
			// A FINISH status alone is not enough: isDownloaded decides between DOWNLOADED and
			// UNDOWNLOADED.
			if (downloadStatus == DownloadStatus.DOWNLOAD_FINISH) {
				// Whether the downloaded file is complete
				downloadState = bookMetaInfo.isDownloaded() ? BookInfo.DownloadState.DOWNLOADED
						: BookInfo.DownloadState.UNDOWNLOADED;
			} else if (downloadStatus == DownloadStatus.DOWNLOADING
					|| downloadStatus == DownloadStatus.DOWNLOAD_WAIT) {
				downloadState = BookInfo.DownloadState.DOWNLOADING;
			} else {
				downloadState = BookInfo.DownloadState.UNDOWNLOADED;
			}
		}
		return downloadState;
	}

	/**
	 * Type "11" selects the collection-type paths in createShelfBook and syncPurchasedBook.
	 */
	private static boolean isCollectionType(String type) {
		return TextUtils.equals(type, "11");
	}

	/**
	 * Resets the property type on the caller's BookInfo to 0 before the shared add path. The empty
	 * book type means the in-memory duplicate search in createShelfBook runs.
	 */
	public static BookMetaInfo addDocumentToShelf(BookInfo bookInfo, String addBookType) {
		bookInfo.bookPropertyType = 0;
		return createShelfBook(bookInfo, "", addBookType);
	}

	/**
	 * Purchased book shelf sync
	 * @param bookInfo
	 * @return
	 */
	public static BookMetaInfo syncPurchasedBook(BookInfo bookInfo) {
		// Property type 3 is kept as given. Otherwise it becomes 1, or 2 when the pay mode is "6".
		// The code below branches on this value for the book type and for the expiry fields.
		if (3 != bookInfo.bookPropertyType) {
			bookInfo.bookPropertyType = 1;
			if ("6".equals(bookInfo.getPay_mode())) {
				bookInfo.bookPropertyType = 2;
			}
		}

		// Left empty, not "-1", when the session does not refresh; this value is written as the
		// user id and passed as the level to the database updates below.
		String level = "";
		BookMetaInfo book = null;
		Activity activity = DocinApplication.getInstance().getLastActivity();
		CloudAccount acc = new CloudAccount(activity);
		if (acc.refreshSession()) {
			level = acc.level;
		}
		
		// First looks for a purchased-type entry (type "2" or "12") whose dir name equals the
		// purchased document id or its preview id. Such an entry is reused as it is.
		for (BookMetaInfo item : DocinApplication.getInstance().mAllBookData) {
			if ((item.getBookType().equals("2") || item.getBookType().equals("12"))
					&& !TextUtils.isEmpty(item.getDirName())
					&& (TextUtils.equals(item.getDirName(), bookInfo.getDocument_id()) 
							|| TextUtils.equals(item.getDirName(), bookInfo.getPreview_document_id()))) {
				book = item;
				break;
			}
		}
		if (book == null) {
			//The download button goes from reading to buy this book, which means free reading before
			for (BookMetaInfo item : DocinApplication.getInstance().mAllBookData) {
				if ((!TextUtils.isEmpty(item.getBookWebId()))
						&& TextUtils.equals(item.getBookWebId(), bookInfo.getPreview_document_id())) {
					
					File oldPreviewBookFile = new File(item.getBookPath());
					if (oldPreviewBookFile.exists()) {
						//If the file exists, save up space first
						oldPreviewBookFile.delete();
					}
					
					book = item;
					
					/**
					 * Purchase success, sync book shelf
					 */
					//First user information set
					book.setBookUserId(level);
					if (TextUtils.isEmpty(bookInfo.getInvoice_id())) {
						book.setInvoiceId(bookInfo.getDocument_id());
					} else {
						book.setInvoiceId(bookInfo.getInvoice_id());
					}
					book.setDirName(bookInfo.getDocument_id());
					// For property type 3 the expiry start, expiry end and server time are stored
					// in the remote-size, local-size and cache-size fields. The same three fields
					// are read back by the expiry update further down.
					if (3 == bookInfo.bookPropertyType) {
						book.setBookType("2");
						book.setRemoteSize(bookInfo.getDocument().expiry_start);
						book.setLocalSize(bookInfo.getDocument().expiry_end);
						book.setCacheSize(bookInfo.getDocument().current_time);
					} else if (2 == bookInfo.bookPropertyType) {
						book.setBookType("2");
					} else {
						book.setBookType("12");
					}
					book.setPurchasedBookID(bookInfo.getBook_id());
					book.setPurchasedOrderID(bookInfo.getOrder_id());
					if (bookInfo.getFile_size() > 0) {
						book.setFileSize(bookInfo.getFile_size());
					}
					if (bookInfo.getOrder_date() > 0) {
						book.setOrderDate(bookInfo.getOrder_date());
					} else {
						// Has not pulled before the data is empty
						book.setOrderDate(System.currentTimeMillis());
						// Upload data to the server purchase time
						uploadOrderDate(book);
					}
					if (!TextUtils.isEmpty(bookInfo.getFormat())) {
						book.setFileExtension(bookInfo.getFormat());
					}
					book.setOnShelf("1");
					book.setStatusFlag("0");
					// Resets the download to not started with zero progress, because the preview
					// file was deleted above.
					book.setDownloadStateByCode(DownloadStatus.DOWNLOAD_NO.getValue());
					book.setProgress(0);
					book.setCloudFlag("1");
					book.setBookPropertyType(bookInfo.bookPropertyType);
					book.setOrderDate(Long.valueOf(System.currentTimeMillis()));
					CloudBookManager cloudBookManager = new CloudBookManager(
							DocinApplication.getInstance().getLastActivity());
					ArrayList<BookMetaInfo> bookMetaInfo = new ArrayList<BookMetaInfo>();
					bookMetaInfo.add(book);
					// Persists the converted entry through the cloud book manager. Only the first
					// preview match is converted, because the loop breaks here.
					cloudBookManager.updateBook(book);
					break;
				}
			}
		}

		if (book == null) {
			// No existing or preview entry: a new shelf book is built with an empty book type, so
			// createShelfBook's own duplicate search runs again.
			book = createShelfBook(bookInfo, "", "");
		} else {
			BookMetaInfo oldBookMetaInfo = null;
			// Finds a type-"11" entry for the preview id. The loop does not break, so if several
			// match, the last one is removed from both in-memory lists and deleted through the
			// cloud book manager.
			for (BookMetaInfo item : DocinApplication.getInstance().mAllBookData) {
				if (isCollectionType(item.getBookType())
						&& TextUtils.equals(item.getBookWebId(),
								bookInfo.getPreview_document_id())) {
					// The old version of the document
					oldBookMetaInfo = item;
				}
			}
			if (oldBookMetaInfo != null) {
				DocinApplication.getInstance().mCurrentOpenBookData
						.remove(oldBookMetaInfo);
				DocinApplication.getInstance().mAllBookData
						.remove(oldBookMetaInfo);
				CloudBookManager cloudBookManager = new CloudBookManager(
						activity);
				ArrayList<BookMetaInfo> oldBookMetaInfos = new ArrayList<BookMetaInfo>();
				oldBookMetaInfos.add(oldBookMetaInfo);
				cloudBookManager.deleteBooks(true, oldBookMetaInfos, true, false);
			}

			// The property type is written both to the entry and to the database row for this
			// level, so both agree on the purchase kind.
			book.setBookPropertyType(bookInfo.bookPropertyType);
			ShelfDatabase.getInstance()
					.updatePropertyType(level, book.getBookId(), bookInfo.bookPropertyType);
			// A type-1 purchase clears the time limit and stores the order id only when the server
			// sent one.
			if (bookInfo.bookPropertyType == 1) {
				book.timeLimited = false;
				if (!TextUtils.isEmpty(bookInfo.getOrder_id())) {
					book.setPurchasedOrderID(bookInfo.getOrder_id());
					ShelfDatabase.getInstance().updateOrderId(level, book.getBookId(), bookInfo.getOrder_id());
				}
			} else if (bookInfo.bookPropertyType == 3) {
				long expiry_start;
				long expiry_end;
				long current_time;
				expiry_start = bookInfo.getDocument().expiry_start;
				expiry_end = bookInfo.getDocument().expiry_end;
				current_time = bookInfo.getDocument().current_time;
				// Expiry values are stored only while the period is still open. For example, end
				// 200 with server time 150 is stored, while end 100 with time 150 leaves the old
				// values in place.
				if (expiry_end > current_time) {
					book.setRemoteSize(expiry_start);
					book.setLocalSize(expiry_end);
					book.setCacheSize(current_time);
					ShelfDatabase.getInstance().updateExpiry(level, book, expiry_start, expiry_end, current_time);
				}
			}
		}
		return book;
	}

	/**
	 * Shared add path for documents. It returns null for a null BookInfo. It returns a matching
	 * in-memory entry unchanged. Otherwise it builds a new entry, reuses the database row for the
	 * same dir name and level or inserts one, and puts the entry at the front of the shelf lists
	 * only when addBookType is "1".
	 */
	private static BookMetaInfo createShelfBook(BookInfo bookInfo, String bookType,
			String addBookType) {
		if (bookInfo == null) {
			return null;
		}

		String level = "-1";
		CloudAccount acc = new CloudAccount(DocinApplication.getInstance().getLastActivity());
		if (acc.refreshSession()) {
			level = acc.level;
		}
		
		BookMetaInfo book = null;
		// The duplicate search runs unless the book type is "11". An entry matches by web id
		// against the document or preview id, or, for types "2" and "12", by dir name against
		// either id. Either way its web id must not be empty.
		if (!isCollectionType(bookType)) {
			for (BookMetaInfo bookMetaInfo : DocinApplication.getInstance()
					.mAllBookData) {
				if (!TextUtils.isEmpty(bookMetaInfo.getBookWebId())
						&& (TextUtils.equals(bookMetaInfo.getBookWebId(),
								bookInfo.getDocument_id())
								|| TextUtils.equals(bookMetaInfo.getBookWebId(),
										bookInfo.getPreview_document_id()) || (bookMetaInfo
								.getBookType().equals("2") || bookMetaInfo.getBookType().equals(
								"12"))
								&& !TextUtils.isEmpty(bookMetaInfo.getDirName())
								&& (TextUtils.equals(bookMetaInfo.getDirName(),
										bookInfo.getDocument_id()) || TextUtils
										.equals(bookMetaInfo.getDirName(),
												bookInfo.getPreview_document_id())))) {
					book = bookMetaInfo;
					break;
				}
			}
		}
		if (book == null) {
			// Raises the shelf refresh flag on the application instance whenever a new entry is
			// built.
			DocinApplication.getInstance().isNeedRefreshShelf = true;
			ArrayList<BookMetaInfo> bookMetaInfoList = new ArrayList<BookMetaInfo>();
			String bookName=bookInfo.getTitle();
			String fileName = bookName + "."
					+ bookInfo.getFormat();// File name of the book
			// Property types 2 and 3 force book type "2". For other property types the caller's
			// book type stays as passed.
			if (2 == bookInfo.bookPropertyType || 3 == bookInfo.bookPropertyType) {
				bookType = "2";
			}

			CloudBookManager cloudBookManager = new CloudBookManager(
					DocinApplication.getInstance().getLastActivity());
			// Despite the variable name, this is the current top order from the cloud book
			// manager; the new entry is given a value 100 below it.
			float freeSpace = cloudBookManager.getTopOrder();
			book = new BookMetaInfo(fileName,bookName, bookType, "0", 0,
					level, bookInfo.getDocument_id(), freeSpace - 100, "0",
					bookInfo.getCover_url(), 0, false, Source.DOCIN);
			if (TextUtils.isEmpty(bookInfo.getInvoice_id())) {
				book.setInvoiceId(bookInfo.getDocument_id());
			} else {
				book.setInvoiceId(bookInfo.getInvoice_id());
			}

			// The type-"11" branch keeps the preview id in both dir name and invoice id and marks
			// the entry as fully downloaded. The other branch keys the entry by document id and
			// leaves it waiting for a download.
			if (isCollectionType(bookType)) {
				book.setDirName(bookInfo.getPreview_document_id());
				book.setDownloadStateByCode(DownloadStatus.DOWNLOAD_FINISH.getValue());
				book.setProgress(100);
				book.setInvoiceId(bookInfo.getPreview_document_id());// This is a virtual book do not want to modify the unique ID, so save it to other fields
				book.setOrderDate(Long.valueOf(System.currentTimeMillis()));
				if ("1".equals(addBookType)) {
					// On the shelf are sorted by the latest data
					book.setOrderDate(System.currentTimeMillis());
				}
			} else {
				book.setDirName(bookInfo.getDocument_id());
				book.setDownloadStateByCode(DownloadStatus.DOWNLOAD_NO.getValue());
				book.setProgress(0);
				// A server order date of zero or less is replaced by the current time, and that
				// time is uploaded so the server gets a value.
				if (bookInfo.getOrder_date() > 0) {
					book.setOrderDate(bookInfo.getOrder_date());
				} else {
					// Has not pulled before the data is empty
					book.setOrderDate(System.currentTimeMillis());
					// Upload data to the server purchase time
					uploadOrderDate(book);
				}
			}
			bookMetaInfoList.add(book);
			book.setFileExtension(bookInfo.getFormat());
			book.setOnShelf(addBookType);
			book.setStatusFlag("0");
			book.setFileSize(bookInfo.getFile_size());
			book.setCloudFlag("1");
			book.setPurchasedBookID(bookInfo.getBook_id());
			book.setPurchasedOrderID(bookInfo.getOrder_id());
			book.setBookPropertyType(bookInfo.bookPropertyType);
			if (bookInfo.bookPropertyType == 3) {
				// If it is the actual opening period
				long expiry_start = bookInfo.getDocument().expiry_start;
				long expiry_end = bookInfo.getDocument().expiry_end;
				long current_time = bookInfo.getDocument().current_time;
				if (expiry_end > current_time) {
					book.setRemoteSize(expiry_start);
					book.setLocalSize(expiry_end);
					book.setCacheSize(current_time);
				}
			}

			// The database is checked by dir name and level before inserting, so adding the same
			// document twice reuses one row id. In that case the existing row's visibility is set
			// from addBookType.
			long fid = -1;
			String eid = book.getDirName();
			if (-1 != ShelfDatabase.getInstance().getBookIdByDocumentId(eid, level)) {
				// If the data exists do not need to add
				fid = ShelfDatabase.getInstance().getBookIdByDocumentId(eid, level);
				ShelfDatabase.getInstance().updateBookVisibility(level, eid, addBookType);
				if (isCollectionType(bookType)) {
					ReadRecordDao.getInstance().deleteReadLocationsByBook(fid);// Delete Documents you have read and record time
				}
			} else {
				fid = cloudBookManager.insertBooks(bookMetaInfoList);
			}
			// Type-"11" entries get a path under the user download directory named by the row id,
			// so the id must be known first.
			if (isCollectionType(bookType)) {// Document book settings are not the same path
				book.setBookPath(CloudSettings.userDownloadDir + "/" + fid);
			}
			book.setBookId(fid);
			book.setUploadState(UploadState.NOT_ALLOWED_UPLOAD);// After adding a book to the shelf is not allowed to synchronize
			if ("1".equals(addBookType)) {
				// On the shelf need to book data in front
				DocinApplication.getInstance().mAllBookData.add(0, book);
				// The entry is also put at the front of the open-folder list only when the folder
				// id is -2 or 0; other folders do not get it.
				if (DocinApplication.getInstance().mCurrentOpenFolderID == -2
						|| DocinApplication.getInstance().mCurrentOpenFolderID == 0) {
					DocinApplication.getInstance().mCurrentOpenBookData.add(0,
							book);
				}
			}

		}
		
		return book;
	}
	
	/**
	 * Queues the book's download. The same job, with the same task per book type, is
	 * app.cache.BookShelfHelper.startDownload on the app's download manager (DownloadTask2 tasks).
	 */
	public static void startDownloadTask(BookMetaInfo mBook) {
		app.cache.BookShelfHelper.startDownload(mBook);
	}
	
	

	/**
	 * Finds the shelf book whose book id equals the given id.
	 * 
	 * @param bookId
	 * @return BookMetaInfo If not, null
	 */
	public static BookMetaInfo findBookByBookId(String bookId) {
		// Matches on dir name, not web id, and returns the first hit in shelf order, or null.
		for (BookMetaInfo book : DocinApplication.getInstance().mAllBookData) {
			if (TextUtils.equals(book.getDirName(), bookId)) {
				return book;
			}
		}

		return null;
	}

	/**
	 * Opens a split book, adding it to the shelf first if it is not there.
	 * 
	 * @param bookId
	 * @param bookInfo
	 * @param type
	 * @param userTrigger
	 */
	public static void openBook(final String bookId, BookInfo bookInfo, final int type,
			boolean userTrigger) {
		
		// Looks the book up by the BookInfo's book id, not by the bookId parameter; that parameter
		// only keys the info syncer below.
		BookMetaInfo book = findBookByBookId(bookInfo.getBook_id());
		if (book != null) {
			// A hidden entry ("0") is made visible, moved to the current time in memory and in the
			// database, and its shelf record is uploaded.
			if ("0".equals(book.getOnShelf())) {
				// Began reading on the shelf
				book.setOnShelf("1");
				CloudAccount acc = new CloudAccount(DocinApplication.getInstance()
						.getLastActivity());
				String owner_id = "-1";
				if (acc.refreshSession()) {
					owner_id = acc.level;
				}
				ShelfDatabase.getInstance().updateBookVisibility(owner_id + "",
						bookInfo.getBook_id(), "1");
				long llLastViewTime = System.currentTimeMillis();
				book.setOrderDate(llLastViewTime);
				ShelfDatabase.getInstance().updateBookOrderDate(owner_id + "",
						bookInfo.getBook_id(), llLastViewTime);
				uploadBookRecord(book, acc);
			}
			// Fills a missing size from the word count, in memory and in the database by row id.
			if (book.getFileSize() <= 0) {
				book.setFileSize(bookInfo.getWords());
				ShelfDatabase.getInstance().updateBookSize(
						book.getBookId(), bookInfo.getWords());
			}
		} else {
			// Not on the shelf yet, add it
			book = addSplitBook(bookInfo, "1");
		}

		new DocinLotteryBroadcastSender(DocinApplication.getInstance()
				.getLastActivity()).send();
		// The directory comes from the found or newly added entry. setSilent takes userTrigger
		// exactly as passed.
		final BookInfoSyncer syncer = new BookInfoSyncer(bookId);
		syncer.setDirectory(book.getBookDir());
		syncer.setSilent(userTrigger);
		syncer.setBroadcastType(type);
		syncer.setListener(new BookInfoSyncer.BookInfoSyncCallback() {

			@Override
			public void onSaved() {
				// The open book (a CBookReader while the reader shows it) redraws with the new info.
				app.reader.BookDocument myBook = DocinApplication.getInstance().getMyBook();
				if (myBook instanceof app.reader.CBookReader) {
					((app.reader.CBookReader) myBook).getPageTurner().refresh();
				}
			}

			@Override
			public void onError() {
			}
		});

		syncer.fetchBookInfo();
	}

	/**
	 * Uploads the shelf record of the book to the server
	 * 
	 * @param completeBook
	 */
	public static void uploadBookRecord(BookMetaInfo completeBook,
			CloudAccount account) {
		// Sends one shelf record (row id, order date and book type) as a one-element JSON array,
		// with an empty first argument to applyBookOperation. If a put throws, the exception is
		// printed and the array may go out empty.
		CloudSync mCloudSync = new CloudSync(DocinApplication.getInstance()
				.getLastActivity());

		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();
		try {
			object.put("book_id", completeBook.getBookId());
			object.put("order_date", completeBook.getOrderDate());
			object.put("book_type", completeBook.getBookType());
			array.put(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudBookSync.applyBookOperation("", array, mCloudSync, account);
	}

	/**
	 * Upload the order date to the server
	 * 
	 * @param book
	 */
	private static void uploadOrderDate(BookMetaInfo book) {
		// Keys the upload by dir name, which the add paths set to the document id before calling
		// this.
		final String document_id = book.getDirName();
		final long order_date = book.getOrderDate();
		Activity activity = DocinApplication.getInstance().getLastActivity();

		JSONArray orderDates = new JSONArray();
		JSONObject orderDate = new JSONObject();
		try {
			orderDate.put("document_id", document_id);
			orderDate.put("order_date", order_date);
			orderDates.put(orderDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Both branches build a new account and sync object and send the same array; the send is
		// skipped when the array is empty.
		if (NetworkUtils.isOffline(activity)) {
			if (orderDates.length() > 0) {
				CloudBookSync.applyOrderDates(orderDates, new CloudSync(activity),
						new CloudAccount(activity));
			}
		} else {
			CloudAccount acc = new CloudAccount(activity);
			CloudSync mCloudSync = new CloudSync(activity);
			if (orderDates.length() > 0) {
				CloudBookSync.applyOrderDates(orderDates, mCloudSync, acc);
			}
		}
	}

	// Add to bookshelf book content
	public static BookMetaInfo addSplitBook(BookInfo bookInfo, String addBookType) {
		// Adds split content as type "13". It returns null for a null BookInfo and returns an
		// in-memory match by dir name unchanged. A new entry is marked fully downloaded with
		// extension "split" and the word count as its size. The row is reused or inserted directly
		// through ShelfDatabase.
		if (bookInfo == null) {
			return null;
		}

		String level = "-1";
		CloudAccount acc = new CloudAccount(DocinApplication.getInstance()
				.getLastActivity());
		if (acc.refreshSession()) {
			level = acc.level;
		}
		String eid = bookInfo.getBook_id();
		BookMetaInfo book = findBookByBookId(eid);
		String bookType = "13"; // split content
		if (book == null) {
			DocinApplication.getInstance().isNeedRefreshShelf = true;
			ArrayList<BookMetaInfo> bookMetaInfoList = new ArrayList<BookMetaInfo>();
			book = new BookMetaInfo();
			book.update("", bookInfo.getTitle(), bookType,
					"1", 0, level, eid, 0F, "0", bookInfo.getCover_url(),
					System.currentTimeMillis());
			book.setUploadState(UploadState.NOT_ALLOWED_UPLOAD);
			book.setFileExtension("split");
			book.setOnShelf(addBookType);
			book.setStatusFlag("0");
			book.setDownloadStateByCode(DownloadStatus.DOWNLOAD_FINISH.getValue());
			book.setProgress(100);
			book.setFileSize(bookInfo.getWords());
			book.setDirName(eid);
			bookMetaInfoList.add(book);

			long fid = -1;
			if (-1 != ShelfDatabase.getInstance().getBookIdByDocumentId(eid, level)) {
				// Data already exists
				fid = ShelfDatabase.getInstance().getBookIdByDocumentId(eid, level);
				ShelfDatabase.getInstance().updateBookVisibility(level, eid, addBookType);
			} else {
				fid = ShelfDatabase.getInstance().insertBooks(bookMetaInfoList);
			}
			book.setBookId(fid);
			book.setUploadState(UploadState.NOT_ALLOWED_UPLOAD);// After adding a book to the shelf is not allowed to synchronize
			// Only a visible add ("1") moves the entry to the front, stamps the current order date
			// in memory and in the database, and uploads its shelf record.
			if ("1".equals(addBookType)) {
				// On the shelf need to book data in front
				DocinApplication.getInstance().mAllBookData.add(0, book);
				if (DocinApplication.getInstance().mCurrentOpenFolderID == -2
						|| DocinApplication.getInstance().mCurrentOpenFolderID == 0) {
					DocinApplication.getInstance().mCurrentOpenBookData.add(0,
							book);
				}
				long current = System.currentTimeMillis();
				book.setOrderDate(current);
				ShelfDatabase.getInstance().updateBookOrderDate(level,
						bookInfo.getBook_id(), current);
				uploadBookRecord(book, acc);
			}
		}
		return book;
	}

	/**
	 * Adds a type-"14" entry along the same steps as addSplitBook. The web id is left empty while
	 * the dir name holds the book id, so findBookByBookId still finds the entry. Unlike the other
	 * add paths, the upload state ends as CLICK_TO_UPLOAD.
	 */
	public static BookMetaInfo addMiguBook(BookInfo bookInfo, String addBookType) {
		if (bookInfo == null) {
			return null;
		}

		String level = "-1";
		CloudAccount acc = new CloudAccount(DocinApplication.getInstance()
				.getLastActivity());
		if (acc.refreshSession()) {
			level = acc.level;
		}
		String eid = bookInfo.getBook_id();
		// The lookup runs before eid is cleared, so it still matches by the real book id.
		BookMetaInfo book = findBookByBookId(eid);
		String bookType = "14"; // migu book
		// Unified migu added to the shelf's bookiD is blank, to facilitate the follow-up operation
		eid = "";
		if (book == null) {
			DocinApplication.getInstance().isNeedRefreshShelf = true;
			ArrayList<BookMetaInfo> bookMetaInfoList = new ArrayList<BookMetaInfo>();
			book = new BookMetaInfo();
			Logger.log(!TextUtils.isEmpty(bookInfo.getTitle()));
			book.update("", bookInfo.getTitle(), bookType,
					"1", 0, level, eid, 0F, "0", bookInfo.getCover_url(),
					System.currentTimeMillis());
			book.setFileExtension("migu");
			book.setOnShelf(addBookType);
			book.setStatusFlag("0");
			book.setDownloadStateByCode(DownloadStatus.DOWNLOAD_FINISH.getValue());
			book.setProgress(100);
			book.setFileSize(bookInfo.getWords());
			// The invoice id holds the other book id from getObletec_bookid, because the web id is
			// kept empty.
			book.setInvoiceId(bookInfo.getObletec_bookid());
			book.setDirName(bookInfo.getBook_id());
			bookMetaInfoList.add(book);

			long fid = -1;
			// The database lookup, the visibility update and the order-date update use the real
			// book id, not the cleared eid.
			if (-1 != ShelfDatabase.getInstance().getBookIdByDocumentId(bookInfo.getBook_id(),
					level)) {
				// Update operation
				fid = ShelfDatabase.getInstance().getBookIdByDocumentId(bookInfo.getBook_id(),
						level);
				ShelfDatabase.getInstance().updateBookVisibility(level, bookInfo.getBook_id(),
						addBookType);
			} else {
				fid = ShelfDatabase.getInstance().insertBooks(bookMetaInfoList);
			}
			book.setBookId(fid);
			book.setUploadState(UploadState.CLICK_TO_UPLOAD);

			if ("1".equals(addBookType)) {
				// On the shelf need to book data in front
				DocinApplication.getInstance().mAllBookData.add(0, book);
				if (DocinApplication.getInstance().mCurrentOpenFolderID == -2
						|| DocinApplication.getInstance().mCurrentOpenFolderID == 0) {
					DocinApplication.getInstance().mCurrentOpenBookData.add(0,
							book);
				}

				long current = System.currentTimeMillis();
				book.setOrderDate(current);
				ShelfDatabase.getInstance().updateBookOrderDate(level,
						bookInfo.getBook_id(), current);
				uploadBookRecord(book, acc);
			}
		}
		return book;
	}

	/**
	 * Open migu book
	 * 
	 * @param bookId
	 * @param bookInfo
	 * @param type
	 * @param userTrigger
	 */
	public static void openOrAddBook(final String bookId, BookInfo bookInfo,
			final int type, boolean userTrigger) {
		// Same show-and-resize steps as openBook, but a missing book is added as a type-"14" entry
		// and no info sync starts; only the broadcast follows.
		BookMetaInfo book = findBookByBookId(bookInfo.getBook_id());
		if (book != null) {
			if ("0".equals(book.getOnShelf())) {
				// Began reading on the shelf
				book.setOnShelf("1");
				CloudAccount acc = new CloudAccount(DocinApplication.getInstance()
						.getLastActivity());
				String owner_id = "-1";
				if (acc.refreshSession()) {
					owner_id = acc.level;
				}
				ShelfDatabase.getInstance().updateBookVisibility(owner_id + "",
						bookInfo.getBook_id(), "1");
				long llLastViewTime = System.currentTimeMillis();
				book.setOrderDate(llLastViewTime);
				ShelfDatabase.getInstance().updateBookOrderDate(owner_id + "",
						bookInfo.getBook_id(), llLastViewTime);
				uploadBookRecord(book, acc);
			}
			if (book.getFileSize() <= 0) {
				book.setFileSize(bookInfo.getWords());
				ShelfDatabase.getInstance().updateBookSize(
						book.getBookId(), bookInfo.getWords());
			}
		} else {
			// Not on the shelf yet, add it
			addMiguBook(bookInfo, "1");
		}

		new DocinLotteryBroadcastSender(DocinApplication.getInstance()
				.getLastActivity()).send();
	}

	/**
	 * Adds a shop document as type "2". It returns null for null input. An existing entry is
	 * returned unchanged when its web id equals the document id, or when it is of type "2" and its
	 * dir name equals the document id. Type "12" entries are not matched by dir name here.
	 */
	public static BookMetaInfo addBookFromShopItem(BookDocument bookInfo) {
		if (bookInfo == null) {
			return null;
		}

		// Left empty when the session does not refresh; this becomes the owner passed to the new
		// entry.
		String owner_id = "";
		BookMetaInfo book = null;
		CloudAccount activeAccount = new CloudAccount(DocinApplication.getInstance()
				.getLastActivity());
		if (activeAccount.refreshSession()) {
			owner_id = activeAccount.level;
		}
		for (BookMetaInfo complete : DocinApplication.getInstance().mAllBookData) {
			if (TextUtils.equals(complete.getBookWebId(), bookInfo.getDocument_id())
					|| (complete.getBookType().equals("2") && TextUtils.equals(
							complete.getDirName(), bookInfo.getDocument_id()))) {
				// Shelf book already exists, do not need to add
				return complete;
			}
		}
		if (book == null) {
			DocinApplication.getInstance().isNeedRefreshShelf = true;
			ArrayList<BookMetaInfo> bookMetaInfo = new ArrayList<BookMetaInfo>();
			String bookName = bookInfo.getTitle();
			// Document type 2 with no format gets "zip". This also sets the format on the caller's
			// object, and the format is used both in the file name and in the extension.
			if (bookInfo.getType() == 2 && TextUtils.isEmpty(bookInfo.getFormat())) {
				bookInfo.setFormat("zip");
			}
			CloudBookManager cloudBookManager = new CloudBookManager(
					DocinApplication.getInstance().getLastActivity());
			float freeSpace = cloudBookManager.getTopOrder();
			book = new BookMetaInfo(bookName + "." + bookInfo.getFormat(), bookName, "2",
					"0", 0, owner_id, bookInfo.getDocument_id(), freeSpace - 100,
					"0", bookInfo.getCover_url(), 0, false, Source.DOCIN);
			if (TextUtils.isEmpty(bookInfo.getInvoice_id())) {
				book.setInvoiceId(bookInfo.getDocument_id());
			} else {
				book.setInvoiceId(bookInfo.getInvoice_id());
			}
			book.setDirName(bookInfo.getDocument_id());
			book.setDownloadStateByCode(DownloadStatus.DOWNLOAD_NO.getValue());
			book.setProgress(0);
			if (bookInfo.getOrder_date() > 0) {
				book.setOrderDate(bookInfo.getOrder_date());
			} else {
				// Has not pulled before the data is empty
				book.setOrderDate(System.currentTimeMillis());
				// Upload data to the server purchase time
				uploadOrderDate(book);
			}
			book.setFileExtension(bookInfo.getFormat());
			book.setOnShelf("1");
			book.setStatusFlag("0");
			// A file size that is not numeric makes Long.parseLong throw NumberFormatException out
			// of this method, before anything is inserted.
			if (!TextUtils.isEmpty(bookInfo.getFile_size())) {
				book.setFileSize(Long.parseLong(bookInfo.getFile_size()));
			}
			book.setCloudFlag("1");

			book.documentType = bookInfo.getType();
			book.documentFirstCategory = bookInfo.getFirst_category();
			book.documentAmount = bookInfo.getDocument_amount();
			book.documentPayMode = bookInfo.getPay_mode(); 

			bookMetaInfo.add(book);
			// Inserts without the dir-name database check that createShelfBook does. The entry is
			// then put at the front of the full list regardless of folder, and at the front of the
			// open-folder list only for folder -2 or 0.
			long fid = cloudBookManager.insertBooks(bookMetaInfo);
			book.setBookId(fid);
			book.setUploadState(UploadState.NOT_ALLOWED_UPLOAD);// After adding a book to the shelf is not allowed to synchronize
			DocinApplication.getInstance().mAllBookData.add(0, book);
			if (DocinApplication.getInstance().mCurrentOpenFolderID == -2
					|| DocinApplication.getInstance().mCurrentOpenFolderID == 0) {
				DocinApplication.getInstance().mCurrentOpenBookData.add(0, book);
			}
		}
		return book;
	}

	/**
	 * Same steps as addBookFromShopItem for a network collection. It passes the collection's star
	 * value where the shop path passes "0", and uses its big picture as the cover.
	 */
	public static BookMetaInfo addBookFromNetwork(CollectionDocument collection) {
		if (collection == null) {
			return null;
		}

		String owner_id = "";
		BookMetaInfo book = null;
		CloudAccount activeAccount = new CloudAccount(DocinApplication.getInstance()
				.getLastActivity());
		if (activeAccount.refreshSession()) {
			owner_id = activeAccount.level;
		}
		for (BookMetaInfo complete : DocinApplication.getInstance().mAllBookData) {
			if (TextUtils.equals(complete.getBookWebId(), collection.document_id)
					|| (complete.getBookType().equals("2") && TextUtils.equals(
							complete.getDirName(), collection.document_id))) {
				// Shelf book already exists, do not need to add
				return complete;
			}
		}
		if (book == null) {
			DocinApplication.getInstance().isNeedRefreshShelf = true;
			ArrayList<BookMetaInfo> bookMetaInfo = new ArrayList<BookMetaInfo>();
			String bookName = collection.name;
			// Sets the ext on the caller's collection to "zip" for document type 2 when it is
			// empty, so later reads of that object see it too.
			if (collection.document_type == 2 && TextUtils.isEmpty(collection.ext)) {
				collection.ext = "zip";
			}
			CloudBookManager cloudBookManager = new CloudBookManager(
					DocinApplication.getInstance().getLastActivity());
			float freeSpace = cloudBookManager.getTopOrder();
			book = new BookMetaInfo(bookName + "." + collection.ext, bookName, "2", "0", 0, owner_id, collection.document_id, freeSpace - 100, collection.star, collection.bigpic, 0, false, Source.DOCIN);
			if (TextUtils.isEmpty(collection.invoiceid)) {
				book.setInvoiceId(collection.document_id);
			} else {
				book.setInvoiceId(collection.invoiceid);
			}
			book.setDirName(collection.document_id);
			book.setDownloadStateByCode(DownloadStatus.DOWNLOAD_NO.getValue());
			book.setProgress(0);
			if (collection.order_date > 0) {
				book.setOrderDate(collection.order_date);
			} else {
				// Has not pulled before the data is empty
				book.setOrderDate(System.currentTimeMillis());
				// Upload data to the server purchase time
				uploadOrderDate(book);
			}
			book.setFileExtension(collection.ext);
			book.setOnShelf("1");
			book.setStatusFlag("0");
			// A size string that is not numeric throws NumberFormatException before the insert.
			if (!TextUtils.isEmpty(collection.filesize)) {
				book.setFileSize(Long.parseLong(collection.filesize));
			}
			book.setCloudFlag("1");

			book.documentType = collection.document_type;
			book.documentFirstCategory = collection.first_category;
			book.documentAmount = collection.document_amount;
			book.documentPayMode = collection.pay_mode; 

			bookMetaInfo.add(book);
			long fid = cloudBookManager.insertBooks(bookMetaInfo);
			book.setBookId(fid);
			book.setUploadState(UploadState.NOT_ALLOWED_UPLOAD);
			DocinApplication.getInstance().mAllBookData.add(0, book);
			if (DocinApplication.getInstance().mCurrentOpenFolderID == -2
					|| DocinApplication.getInstance().mCurrentOpenFolderID == 0) {
				DocinApplication.getInstance().mCurrentOpenBookData.add(0, book);
			}
		}
		return book;
	}

	/**
	 * Adds an album as type "15". It first looks in memory by album id; a hit there is returned
	 * unchanged. Next it tries the database record for the album and level. Only when there is
	 * none does it build and insert an entry with empty web id, dir name and invoice id, so the
	 * album id is its only key.
	 */
	public static BookMetaInfo addXmlyAlbum(XMLYAlbumBean bookInfo, String addBookType,
			boolean sync) {
		if (bookInfo == null) {
			return null;
		}

		String level = "-1";
		CloudAccount acc = new CloudAccount(DocinApplication.getInstance()
				.getLastActivity());
		if (acc.refreshSession()) {
			level = acc.level;
		}

		String albumId = bookInfo.getAlbumId();
		BookMetaInfo book = findXmlyBookByAlbumId(albumId);
		if (book == null) {
			// Not in memory: reuse the shelf record from the database when it exists
			book = ShelfDatabase.getInstance().getAlbumBook(
					albumId, level);
			// A database record counts as existing only when it is non-null and its id is not -1.
			// A record with id -1 falls through to creating a new entry.
			if (-1 != (book != null ? book.getBookId() : -1)) {
				// Data already exists
				if ("0".equals(book.getOnShelf())) {
					ShelfDatabase.getInstance().updateBookVisibilityByXmly(level,
							albumId, addBookType);
				}
			} else {
				DocinApplication.getInstance().isNeedRefreshShelf = true;
				ArrayList<BookMetaInfo> bookMetaInfoList = new ArrayList<BookMetaInfo>();
				String bookName = bookInfo.getAlbumTitle();
				String fileName = bookName + ".xmly";
				float freeSpace = new CloudBookManager(
						DocinApplication.getInstance().getLastActivity()).getTopOrder();
				book = new BookMetaInfo(fileName,
						bookName, "15", "0", 0, level, "", freeSpace - 100, "0",
						bookInfo.getCoverUrl(), 0, false, Source.DOCIN);
				book.setInvoiceId("");
				book.setDirName("");
				book.setDownloadStateByCode(DownloadStatus.DOWNLOAD_FINISH.getValue());
				book.setProgress(100);
				book.setFileExtension("xmly");
				book.setOnShelf(addBookType);
				book.setStatusFlag("0");
				book.setOrderDate(Long.valueOf(System.currentTimeMillis()));
				book.albumId = albumId;
				// The track count is narrowed to int with a cast, so a value outside the int range
				// wraps.
				book.totalTracks = (int) bookInfo.getTotalTracks();
				bookMetaInfoList.add(book);

				long fid = ShelfDatabase.getInstance()
						.insertBooks(bookMetaInfoList);
				book.setBookId(fid);
			}
			// This runs for both the reused database record and the new entry. A visible add puts
			// the entry at the front and stamps the current order date, stored by album id.
			book.setUploadState(UploadState.NOT_ALLOWED_UPLOAD);// After adding a book to the shelf is not allowed to synchronize
			if ("1".equals(addBookType)) {
				// On the shelf need to book data in front
				DocinApplication.getInstance().mAllBookData.add(0, book);
				if (DocinApplication.getInstance().mCurrentOpenFolderID == -2
						|| DocinApplication.getInstance().mCurrentOpenFolderID == 0) {
					DocinApplication.getInstance().mCurrentOpenBookData.add(0,
							book);
				}

				long current = System.currentTimeMillis();
				book.setOrderDate(current);
				ShelfDatabase.getInstance().updateBookOrderDateByXmly(level,
						bookInfo.getAlbumId(), current);
			}
		}
		
		return book;
	}

	/**
	 * Returns the first type-"15" entry with this album id, or null. Entries of other types are
	 * skipped even when their album id matches.
	 */
	public static BookMetaInfo findXmlyBookByAlbumId(String albumId) {
		for (BookMetaInfo book : DocinApplication.getInstance().mAllBookData) {
			if (book.getBookType().equals("15")
					&& TextUtils.equals(book.albumId, albumId)) {
				return book;
			}
		}

		return null;
	}
}
