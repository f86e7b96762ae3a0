/*
 * Background job that runs the shelf-book match for one keyword reply, keeping that reply so it
 * can be shown later next to the shelf matches.
 */
package com.pelvetor.bookshop.view;

import com.pelvetor.network.entity.RelativeKeywordsDTO;

class ShelfSearchTask implements Runnable {
    final RelativeKeywordsObserver observer;
    final RelativeKeywordsDTO dto;

    ShelfSearchTask(RelativeKeywordsObserver observer, RelativeKeywordsDTO dto) {
        this.observer = observer;
        this.dto = dto;
    }

    @Override
    public void run() {
        observer.group.startShelfSearch(new ShelfBooksCallback(this));
    }
}
