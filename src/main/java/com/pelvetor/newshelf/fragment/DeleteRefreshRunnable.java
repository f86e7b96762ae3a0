/*
 * Runs on the UI thread after the free books are deleted: it reports the removed count (free plus
 * paid) and the star change to the controller, then rebuilds the header buttons.
 */
package com.pelvetor.newshelf.fragment;

public class DeleteRefreshRunnable implements Runnable {

        public final DeleteBooksTask task;

        public DeleteRefreshRunnable(DeleteBooksTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.fragment.shelfController.onBooksMoved(task.allSelected, task.freeBooks.size() + task.paidBooks.size(), task.starChange);
            task.fragment.setupActionButtons();
        }
    }
