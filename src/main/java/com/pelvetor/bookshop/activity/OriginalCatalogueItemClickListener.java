package com.pelvetor.bookshop.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvetor.oauth.activity.PhoneLoginActivity;

import app.account.UserAccountManager;
import app.book.ChapterInfo2;
import app.common.util.ActivityTransition;
import app.model3.BookInfo;
import app.shelf.BookOpenHelper;

/**
 * A tapped chapter opens (mode 1, or mode 3 when logged in), starts the single-chapter purchase
 * (mode 2 when logged in) or sends a logged-out user to login (modes 2 and 3).
 */
class OriginalCatalogueItemClickListener implements AdapterView.OnItemClickListener {
	private final BookOriginalCatalogueActivity activity;

	OriginalCatalogueItemClickListener(BookOriginalCatalogueActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChapterInfo2 info = (ChapterInfo2) activity.chapters.get(position);
		boolean loggedIn = new UserAccountManager(activity).syncUserInfo();
		if (info.mode == 1 || (loggedIn && info.mode == 3)) {
			// The chapter id must be numeric; parseInt throws on anything else.
			openChapter(activity, Integer.parseInt(info.chapterId));
		} else if (loggedIn && info.mode == 2) {
			activity.catalogueLoader.showSinglePop(info, null);
		} else if (info.mode == 2 || info.mode == 3) {
			ActivityTransition.startActivityAnimated(new Intent(activity, PhoneLoginActivity.class), activity);
		}
	}

	static void openChapter(BookOriginalCatalogueActivity activity, int chapter) {
		BookInfo bookInfo = new BookInfo();
		bookInfo.setBook_id(activity.webId);
		bookInfo.setTitle(activity.bookTitle);
		bookInfo.setCover_url(activity.coverUrl);
		bookInfo.setWords(activity.words);
		BookOpenHelper.openBookByBookId(activity, bookInfo, chapter, "0");
	}
}
