/*
 * Shared base for the loaders: each gets the Context, the BookStoreApi from getInstance, and a
 * Handler for posting results.
 */
package app.book.net;

import android.content.Context;
import android.os.Handler;

import app.bookstore.api.BookStoreApi;

public abstract class BaseLoader {

    public final String tag = BaseLoader.class.getSimpleName();
    public Context context;
    public BookStoreApi store;
    public Handler handler;

    public BaseLoader(Context context) {
        this.context = context;
        this.store = BookStoreApi.getInstance();
        // A Handler built with no arguments is tied to the looper of the thread running this
        // constructor, so posted callbacks run on that thread.
        this.handler = new Handler();
    }

}
