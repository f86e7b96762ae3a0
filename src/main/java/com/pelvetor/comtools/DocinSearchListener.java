package com.pelvetor.comtools;

import com.zenvivel.bookreader.bean.BookSearchResult;

/** Receives the hits of a full-text search in a book, as the search finds them. */
public interface DocinSearchListener {
	void onResult(BookSearchResult result);
}
