package com.pelvetor.bookdownload;

import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudBookManager;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;

import java.util.ArrayList;

/**
 * Trial downloads of the shop's book detail: a shelf record keyed by the book's preview document,
 * queued on the app's download manager.
 */
public class BookDownloadManager {

	/** Puts the trial on the shelf of the current user ("-1" when nobody is logged in). */
	public static BookMetaInfo createTrialTask(BookInfo book) {
		DocinApplication app = DocinApplication.getInstance();
		String userId = "-1";
		CloudAccount account = new CloudAccount(app);
		if (account.isLoggedIn()) {
			userId = account.userId;
		}
		CloudBookManager manager = new CloudBookManager(app);
		BookMetaInfo trial = new BookMetaInfo(book.getTitle() + "." + book.getFormat(), book.getTitle(), "7", "0", 0,
				userId, book.getPreview_document_id(), manager.getTopOrder() - 100, "0", book.getCover_url(), 0, false,
				BookShelfData.Source.DOCIN);
		trial.setDirName(book.getPreview_document_id());
		trial.setInvoiceId(book.getPreview_document_id());
		ArrayList<BookMetaInfo> list = new ArrayList<BookMetaInfo>();
		list.add(trial);
		trial.setBookId(manager.insertBooks(list));
		app.isNeedRefreshShelf = true;
		app.mAllBookData.add(0, trial);
		return trial;
	}

	public static void enqueue(BookMetaInfo trial) {
		app.cache.BookShelfHelper.startDownload(trial);
	}
}
