package com.pelvetor.mupdf;

import android.content.Context;
import android.graphics.RectF;
import android.os.AsyncTask;

/**
 * Stand-in for the MuPDF library's document search. It looks for the text page by page, from the
 * page after the current hit (or from the shown page) in the given direction, in the page text
 * the engine gives (MuPDFCore.getPartContent), and reports the first page that has it.
 */
public abstract class SearchTask {

    private final MuPDFCore core;
    private AsyncTask<Void, Void, SearchTaskResult> task;

    public SearchTask(Context context, MuPDFCore core, ReaderView view) {
        this.core = core;
    }

    protected abstract void onTextFound(SearchTaskResult result);

    public void go(final String text, final int direction, int displayPage, int searchPage) {
        stop();
        if (core == null || text == null || text.length() == 0) {
            return;
        }
        final int start = searchPage == -1 ? displayPage : searchPage + direction;
        task = new AsyncTask<Void, Void, SearchTaskResult>() {
            @Override
            protected SearchTaskResult doInBackground(Void... params) {
                for (int page = start; page >= 0 && page < core.countPages() && !isCancelled(); page += direction) {
                    String content = core.getPartContent(page, 0, 0);
                    if (content != null && content.contains(text)) {
                        return new SearchTaskResult(text, page, new RectF[0]);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(SearchTaskResult result) {
                if (result != null) {
                    onTextFound(result);
                }
            }
        };
        task.execute();
    }

    public void stop() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }
}
