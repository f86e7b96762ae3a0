/*
 * Opens a book in the reader from several entry points. Most open methods first search the
 * in-memory list DocinApplication.mAllBookData for an existing shelf entry. A found entry is
 * unhidden and its last-open time is written on a new background thread; otherwise BookShelfHelper
 * adds an entry built from the BookInfo. The chosen entry is stored in
 * BookShelfHelper.lastBookInfo before a fresh BookOpener opens it. getUserId caches the current
 * user id in a static field that the DAO fallbacks in openBookById use.
 */
package app.shelf;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookOpener;
import com.umeng.analytics.MobclickAgent;

import app.account.UserAccountManager;
import app.cache.BookShelfHelper;
import app.model3.BookInfo;
import app.storage.BookDao;

public class BookOpenHelper {
	/**
	 * "-1" marks an unknown user; getUserId retries the account sync on every call until one
	 * succeeds.
	 */
	public static String currentUserId = "-1";

	public static String getUserId(final Context context) {
		if (TextUtils.isEmpty(currentUserId) || "-1".equals(currentUserId)) {
			UserAccountManager accountManager = new UserAccountManager(context);
			// On success the id is taken from accountManager.userScore; on failure the cached
			// value is left unchanged.
			if (accountManager.syncUserInfo())
				currentUserId = accountManager.userScore;
		}
		return currentUserId;
	}

	public static boolean openBookById(Context context, final String bookId) {
		// The analytics event is logged on every call, even when no book is found.
		MobclickAgent.onEvent(DocinApplication.getInstance(),"Nevent_Store_Reading");
		BookMetaInfo bookInfo = null;
		for (BookMetaInfo info : DocinApplication.getInstance().mAllBookData) {
			// An entry matches when its numeric book id, as a string, equals bookId, or, for book
			// types "2" and "12" only, when its directory name equals bookId.
			if (TextUtils.equals(String.valueOf(info.getBookId()), bookId) || ((info.getBookType().equals("2") || info.getBookType().equals("12")) && TextUtils.equals(info.getDirName(), bookId))) {
				bookInfo = info;
				break;
			}
		}

		if (bookInfo == null) {
			// Fallback order is the in-memory list, then the DAO by web id, then the DAO by
			// document, both DAO lookups scoped to the current user id.
			bookInfo = BookDao.getInstance().getBookByWebId(bookId, getUserId(context));
		}

		if (bookInfo == null) {
			bookInfo = BookDao.getInstance().getBookByDocument(bookId, getUserId(context));
		}

		if (bookInfo != null) {
			bookInfo.setHidden(false);
			// The same match rule is applied to mCurrentOpenBookData when it is present, so a
			// matching entry there is unhidden too.
			if (DocinApplication.getInstance().mCurrentOpenBookData != null) {
				for (BookMetaInfo info : DocinApplication.getInstance().mCurrentOpenBookData) {
					if (TextUtils.equals(String.valueOf(info.getBookId()), bookId) || ((info.getBookType().equals("2") || info.getBookType().equals("12")) && TextUtils.equals(info.getDirName(), bookId))) {
						info.setHidden(false);
						break;
					}
				}
			}
			// The id is copied into a final local for the background thread; opening proceeds
			// without waiting for the timestamp write.
			final long bookInfoId = bookInfo.getBookId();
			new Thread(new Runnable() {				
				@Override
				public void run() {
					BookDao.getInstance().updateLastOpenTime(System.currentTimeMillis(), bookInfoId);
				}
			}).start();
			BookShelfHelper.lastBookInfo = bookInfo;
			BookOpener shelfOps = new BookOpener(context, null, null);
			shelfOps.openBookDispatch(bookInfo, true);
			return true;
		}
		// False means no entry was found in memory or in the DAO, and nothing was opened.
		return false;
	}

	public static void openBookFromInfo(Context context, BookInfo bookInfo) {
		// No lookup here: addOrderedBook always supplies the entry to open.
		BookMetaInfo bookInfoTmp = BookShelfHelper.addOrderedBook(bookInfo);
		BookShelfHelper.lastBookInfo = bookInfoTmp;
		BookOpener shelfOps = new BookOpener(context, null, null);
		shelfOps.openBookDispatch(bookInfoTmp, true);
	}

	public static void openPreviewBook(Context context, BookInfo bookInfo, int ret, String referId) {

		BookMetaInfo bookInfoTmp = null;
		for (BookMetaInfo info : DocinApplication.getInstance().mAllBookData) {
			// Matches the directory name against the preview document id.
			if (info.getDirName().equals(bookInfo.getPreview_document_id())) {
				bookInfoTmp = info;
				break;
			}
		}
		if (bookInfoTmp != null) {
			bookInfoTmp.setHidden(false);
			final long bookInfoId = bookInfoTmp.getBookId();
			new Thread(new Runnable() {				
				@Override
				public void run() {
					BookDao.getInstance().updateLastOpenTime(System.currentTimeMillis(), bookInfoId);
				}
			}).start();
		} else {
			// With no shelf entry, one is added from the BookInfo and referId; its open time is
			// not written here.
			bookInfoTmp = BookShelfHelper.addDownloadableBook(bookInfo, referId);
		}
		BookShelfHelper.lastBookInfo = bookInfoTmp;
		BookOpener shelfOps = new BookOpener(context, null, null);
		shelfOps.openBookDispatch(bookInfoTmp, true);
	}

	public static void openBookWithWords(Context context, BookInfo bookInfo, int ret, String referId) {
		BookMetaInfo bookInfoTmp = null;

		for (BookMetaInfo info : DocinApplication.getInstance().mAllBookData) {
			// Here the directory name is compared with the BookInfo's book id.
			if (info.getDirName().equals(bookInfo.getBook_id())) {
				bookInfoTmp = info;
				break;
			}
		}
		if (bookInfoTmp != null) {
			bookInfoTmp.setHidden(false);
			// An entry without a positive file size takes the word count as its size, both in
			// memory and in the DAO.
			if (bookInfoTmp.computeFileSize() <= 0) {
				bookInfoTmp.setFileSize(bookInfo.getWords());
				BookDao.getInstance().updateSize(bookInfoTmp.getBookId(), bookInfo.getWords());
			}
			final long bookInfoTmpId = bookInfoTmp.getBookId();
			new Thread(new Runnable() {
				@Override
				public void run() {
					BookDao.getInstance().updateLastOpenTime(System.currentTimeMillis(), bookInfoTmpId);
				}
			}).start();
		} else {
			bookInfoTmp = BookShelfHelper.addObletecBook(bookInfo, referId);
		}
		BookShelfHelper.lastBookInfo = bookInfoTmp;
		BookOpener shelfOps = new BookOpener(context, null, null);
		// The opener is invoked only for book type "14". Other types are added or unhidden and set
		// as lastBookInfo without being opened here.
		if (bookInfoTmp.getBookType().equals("14"))
			shelfOps.openMigu(bookInfoTmp, true, ret);
	}

	public static void openBookByBookId(Context context, BookInfo bookInfo,
			int pageid,  String referId) {
		BookMetaInfo bookInfoTmp = null;
		for (BookMetaInfo info : DocinApplication.getInstance().mAllBookData) {
			// Matches the numeric book id as a string, adds a missing book through addSplitBook,
			// and opens through openSplit at the given page id.
			if (String.valueOf(info.getBookId()).equals(bookInfo.getBook_id())) {
				bookInfoTmp = info;
				break;
			}
		}
		if (bookInfoTmp != null) {
			bookInfoTmp.setHidden(false);
			if (bookInfoTmp.computeFileSize() <= 0) {
				bookInfoTmp.setFileSize(bookInfo.getWords());
				BookDao.getInstance().updateSize(bookInfoTmp.getBookId(), bookInfo.getWords());
			}
			final long bookInfoTmpId = bookInfoTmp.getBookId();
			new Thread(new Runnable() {
				@Override
				public void run() {
					BookDao.getInstance().updateLastOpenTime(System.currentTimeMillis(), bookInfoTmpId);
				}
			}).start();

		} else {
			bookInfoTmp = BookShelfHelper.addSplitBook(bookInfo,referId);
		}
		BookShelfHelper.lastBookInfo = bookInfoTmp;
		BookOpener shelfOps = new BookOpener(context, null, null);
		shelfOps.openSplit(bookInfoTmp, true, pageid);
	}
}
