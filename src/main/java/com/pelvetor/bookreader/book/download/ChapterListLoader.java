/*
 * Loads one page of a book's chapter list and hands the parsed entries to a ChapterListListener.
 * loadChapters checks connectivity, then sends a CatalogRequest for curPage. When the request
 * finishes, parseChapters turns the returned JSON array string into ChapterInfo2 objects. When
 * offline, onNetworkError(true) is reported without a request; a failed request reports
 * onNetworkError(false). listener must be set before loading.
 */
package com.pelvetor.bookreader.book.download;

import android.content.Context;

import com.pelvetor.bookshop.data.CatalogRequest;
import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.network.BaseNetRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListLoader {
    public interface ChapterListListener {
        void onChapters(ArrayList<ChapterInfo2> chapters, int startIndex,
                        int total);

        void onNetworkError(boolean isLocal);
    }

    public ChapterListListener listener;
    private Context context;
    private String bookId;

    public void setListener(ChapterListListener listener) {
        this.listener = listener;
    }

    public ChapterListLoader(Context context, String bookId) {
        this.context = context;
        this.bookId = bookId;
    }

    public void loadChapters(int curPage) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            requestChapterList(curPage);
        } else {
            listener.onNetworkError(true);
        }
    }

    private void requestChapterList(final int curPage) {
        final CatalogRequest request = new CatalogRequest();
        request.setBookId(bookId);
        request.setCurPage(curPage);
        request.setListner(new BaseNetRequest.Listener() {
            @Override
            public void onFinish() {
                // The listener gets the total page count as its second argument and the total
                // record count as its third.
                parseChapters(request.getChapters(), request.getTotalPages(),
                        request.getTotalRecords());
            }

            @Override
            public void onLocalData() {

            }

            @Override
            public void onError(BaseNetRequest.ErrorType type) {
                listener.onNetworkError(false);
            }
        });
        request.startAsynchronized();
    }

    /**
     * Reads each entry field by field, with the same keys and defaults as ChapterInfo2.parseFrom.
     * On a JSONException, entries parsed so far are still delivered, so unparsable text yields an
     * empty list and the listener is still called.
     */
    protected void parseChapters(String chapter, int start, int total) {
        ArrayList<ChapterInfo2> chapters = new ArrayList<ChapterInfo2>();
        try {
            JSONArray array = new JSONArray(chapter);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                ChapterInfo2 chapterInfo = new ChapterInfo2();
                chapterInfo.chapterId = obj.optString("chapter_id", "");
                chapterInfo.title = obj.optString("title", "");
                chapterInfo.mode = obj.optInt("mode", -1);
                chapterInfo.wordNumber = obj.optInt("word_number", -1);
                chapterInfo.bookId = obj.optString("obletec_bookid", "");
                chapterInfo.price = obj.optString("obletec_price", "");
                chapterInfo.obletecChapterId = obj.optString("obletec_chapterid", "");
                chapters.add(chapterInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listener.onChapters(chapters, start, total);
    }
}
