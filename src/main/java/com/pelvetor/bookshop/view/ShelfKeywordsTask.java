/*
 * Runs on the main thread: it adds each matched shelf book as a row in the search view's shared
 * list, then has handleRelativeKeywordsResult append the server keywords after them. It reaches
 * the view and the reply through the callback, task and observer chain.
 */
package com.pelvetor.bookshop.view;

import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;

import app.model3.BookSource;

class ShelfKeywordsTask implements Runnable {
    private final ShelfBooksCallback callback;
    private final ArrayList<BookMetaInfo> list;

    public ShelfKeywordsTask(ShelfBooksCallback callback, ArrayList<BookMetaInfo> list) {
        this.callback = callback;
        this.list = list;
    }

    @Override
    public void run() {
        // Becomes true when at least one shelf book matched, which keeps the list visible even if
        // the server sent no keywords.
        boolean shelfKeywordEmpty = false;
        if (list.size() > 0) {
            shelfKeywordEmpty = true;
            ArrayList<BookMetaInfo> res = new ArrayList<BookMetaInfo>(list);
            for (BookMetaInfo bookInfo : res) {
                BookSource bookSource = new BookSource(bookInfo);
                callback.searchTask.observer.group.mRelativeKeywords.add(bookSource);
            }
        }
        callback.searchTask.observer.group.handleRelativeKeywordsResult(callback.searchTask.dto, shelfKeywordEmpty);
    }
}
