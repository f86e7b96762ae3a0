/*
 * Loads five category lists through BookStoreApi.fetchCategoryGroups, caches them in one
 * BookListResult, and posts them to the current listener through the Handler. load either forces a
 * fetch or reuses the cache. A failed fetch falls back to the cache and reports the error only
 * when nothing was cached. Every caller of getInstance shares the one instance, its cache and its
 * listener.
 */
package app.book.net;

import android.content.Context;

import java.util.ArrayList;

import app.bookstore.api.Callback2;
import app.model3.CategoryDetail;

public class BookListLoader extends BaseLoader {

    /**
     * The double-checked lock in getInstance creates this once, with the Context of the first
     * call; Contexts passed in later calls are ignored.
     */
    public static BookListLoader instance;
    /**
     * Null until the first successful fetch; each later success replaces it.
     */
    public BookListResult result;
    public Callback2.FiveListCallback listener;

    public BookListLoader(Context context) {
        super(context);
    }

    public static BookListLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (BookListLoader.class) {
                if (instance == null) {
                    instance = new BookListLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * The listener is stored first, so both the fetch path and the cache path deliver to it. A
     * later load replaces it, and a delivery still pending then reaches the newer listener,
     * because run reads the field when it runs.
     */
    public void load(Callback2.FiveListCallback listener, boolean update) {
        this.listener = listener;
        if (update) {
            fetchBookList();
        } else {
            BookListResult bookListResult = getResult();
            if (bookListResult == null) {
                fetchBookList();
            } else {
                deliverResult(bookListResult);
            }
        }
    }

    public final void fetchBookList() {
        store.fetchCategoryGroups(new Callback2.FiveListCallback() {
            @Override
            public void onFiveLists(ArrayList<CategoryDetail> primaryList, ArrayList<CategoryDetail> secondaryList, ArrayList<CategoryDetail> thirdList, ArrayList<CategoryDetail> fourthList, ArrayList<CategoryDetail> fifthList) {
                // Each success builds a new result object instead of changing the old one, so
                // results already handed out keep their lists.
                result = new BookListResult();
                result.primaryList = primaryList;
                result.secondaryList = secondaryList;
                result.thirdList = thirdList;
                result.fourthList = fourthList;
                result.fifthList = fifthList;
                deliverResult(result);
            }

            @Override
            public void onError(String message) {
                // fall back to the cached result if there is one
                BookListResult bookListResult = getResult();
                if (bookListResult == null) {
                    deliverError(message);
                } else {
                    deliverResult(bookListResult);
                }
            }
        });
    }

    public final BookListResult getResult() {
        return result;
    }

    public final void deliverError(final String message) {
        // Posting means the listener runs on the Handler's thread after this method returns, even
        // when load delivers a cached result at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(message);
            }
        });
    }

    public final void deliverResult(final BookListResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFiveLists(result.primaryList, result.secondaryList, result.thirdList, result.fourthList, result.fifthList);
            }
        });
    }

    public class BookListResult {
        public ArrayList<CategoryDetail> primaryList;
        public ArrayList<CategoryDetail> secondaryList;
        public ArrayList<CategoryDetail> thirdList;
        public ArrayList<CategoryDetail> fourthList;
        public ArrayList<CategoryDetail> fifthList;
    }

}
