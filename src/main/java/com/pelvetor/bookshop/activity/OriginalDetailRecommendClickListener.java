/*
 * Turns a tap in the book's tag list into a BookCommenBooklistActivity launch. The launch is
 * marked as coming from a book tag and carries the tapped tag text as the keyword.
 */
package com.pelvetor.bookshop.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.common.util.ActivityTransition;

/** A tapped tag of the book opens the list of books under that tag. */
class OriginalDetailRecommendClickListener implements AdapterView.OnItemClickListener {
	private final BookOriginalDetailActivity activity;

	OriginalDetailRecommendClickListener(BookOriginalDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, BookCommenBooklistActivity.class);
		intent.putExtra(BookCommenBooklistActivity.COME_FROM, BookCommenBooklistActivity.FROM_BOOK_TAG);
		// The cast expects bookItems to hold Strings, and it expects row positions to line up with
		// indexes in bookItems.
		intent.putExtra(BookCommenBooklistActivity.BookTag_Keyword, (String) activity.bookItems.get(position));
		ActivityTransition.startActivityAnimated(intent, activity);
	}
}
