/*
 * Receives each related-keyword reply on the main thread and empties the shared keyword list
 * first. Searches from the shelf page first run a background shelf-book match through
 * ShelfSearchTask, while other callers hand the reply straight to handleRelativeKeywordsResult.
 * Any failure hides the keyword list.
 */
package com.pelvetor.bookshop.view;

import android.view.View;

import com.pelvetor.network.entity.RelativeKeywordsDTO;

import app.rx.BaseObserver;

import executor.BackgroundExecutor;

class RelativeKeywordsObserver extends BaseObserver<RelativeKeywordsDTO> {
    final SearchViewGroup group;
    final String keyword;

    RelativeKeywordsObserver(SearchViewGroup group, String whoIsCalling) {
        this.group = group;
        this.keyword = whoIsCalling;
    }

    @Override
    public void onSuccess(final RelativeKeywordsDTO result) {
        // Clearing here, before the shelf task or the result handler appends, keeps rows from
        // earlier keywords out of the new list.
        group.mRelativeKeywords.clear();
        // 在书架搜索页面，搜索书架中的文档。
        if (SearchViewGroup.SearchComeFrom_Shelf.equals(keyword)) {
            BackgroundExecutor.getInstance().execute(new ShelfSearchTask(this, result));
        } else {
            group.handleRelativeKeywordsResult(result, false);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        group.rvRelativeWordsContainer.setVisibility(View.GONE);
    }

    @Override
    public void onApiError(String errCode, RelativeKeywordsDTO result) {
        group.rvRelativeWordsContainer.setVisibility(View.GONE);
    }
}
