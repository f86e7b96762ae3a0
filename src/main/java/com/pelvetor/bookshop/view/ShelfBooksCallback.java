/*
 * Receives the shelf-book matches found on the background thread and posts them to the main thread
 * as a ShelfKeywordsTask.
 */
package com.pelvetor.bookshop.view;

import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;

import util.AppContext;

class ShelfBooksCallback implements SearchViewGroup.BookSearchCallback {
    final ShelfSearchTask searchTask;

    ShelfBooksCallback(ShelfSearchTask searchTask) {
        this.searchTask = searchTask;
    }

    @Override
    public void onResult(ArrayList<BookMetaInfo> shelfBooks) {
        AppContext.runOnMainThread(new ShelfKeywordsTask(this, shelfBooks));
    }
}
