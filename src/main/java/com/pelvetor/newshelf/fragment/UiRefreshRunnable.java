/*
 * Runs on the UI thread once BookSyncTask has deleted local books: gives the controller the
 * selected list, the local-plus-cloud count and the star delta, then reloads the recent-book
 * covers.
 */
package com.pelvetor.newshelf.fragment;

public class UiRefreshRunnable implements Runnable {
    public final BookSyncTask bookSyncTask;

    public UiRefreshRunnable(BookSyncTask bookSyncTask){
        this.bookSyncTask = bookSyncTask;
    }
    @Override
    public void run() {
        bookSyncTask.fragment.shelfController.onBooksMoved(bookSyncTask.allBooks,
                bookSyncTask.localBooks.size() + bookSyncTask.cloudBooks.size(), bookSyncTask.position);
        // Nulling recentBooks forces the recent covers to reload without the deleted books.
        bookSyncTask.fragment.recentBooks = null;
        bookSyncTask.fragment.refreshRecentBooks();
    }
}
