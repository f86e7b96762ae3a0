/*
 * Turns a share-bar click into a BookShareDialog for the original book.
 */
package com.zenvivel.mmbookreader;

import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.bookshop.view.BookShareDialog;
import com.pelvetor.share.widget.ShareBar;

/**
 * Opens the share dialog for the book on ReadInfoActivity's share bar.
 */
class ShareClickListener implements ShareBar.OnShareClickListener {

	private final ReadInfoActivity activity;

	ShareClickListener(ReadInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShareClick(String bookData, BookInfo bookInfo) {
		// bookInfo must be non-null; its cover URL and title go with the shared text bookData.
		new BookShareDialog(activity).show(bookInfo.getCover_url(), bookInfo.getTitle(), bookData, BookShareDialog.SHARE_ORIGINAL_BOOK);
	}
}
