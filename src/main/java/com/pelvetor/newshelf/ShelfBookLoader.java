/*
 * Loads auto-purchase book data for one type through AutoPurchaseTask and reports back through
 * LoadCallback. The load methods first check the network and report onLoadFailed(true) when
 * offline, and otherwise call the matching request method. The request methods build a task with
 * the type and, where used, the id array set earlier with setIdArray, then start it. Task errors
 * report onLoadFailed(false), and requestBooksByType passes the returned items JSON to
 * parseBookList to build the book list.
 */
package com.pelvetor.newshelf;

import android.content.Context;

import app.bookstore.api.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download3.AutoPurchaseTask;
import app.download3.AutobuyBookInfo;

import util.NetworkUtils;

public class ShelfBookLoader {

    public Context context;
    public String type;
    public LoadCallback listener;
    public JSONArray idArray;

    public ShelfBookLoader(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    public void loadBookIds() {
        // Offline is reported as true, so callers can tell a missing network apart from a failed
        // request.
        if (NetworkUtils.isNetworkAvailable(context)) requestBookIds();
        else if (listener != null) listener.onLoadFailed(true);
    }

    public final void requestBookIds() {
        final AutoPurchaseTask task = new AutoPurchaseTask();
        task.setType(type);
        task.setItems(idArray);
        task.setListener(new ApiRequest.RequestListener() {
            @Override
            public void onFinish() {
                // A successful id submission delivers null instead of a list, so onBookListLoaded
                // must accept null.
                if(task.isSuccess()) {
                    if(listener != null) listener.onBookListLoaded(null);
                } else {
                    if(listener != null) listener.onLoadFailed(false);
                }
            }

            @Override
            public void onError(ApiRequest.ErrorCode2 errorCode) {
                if(listener != null) listener.onLoadFailed(false);
            }
        });
        task.start();
    }

    public void loadBooksByType() {
        if (NetworkUtils.isNetworkAvailable(context)) requestBooksByType();
        else if (listener != null) listener.onLoadFailed(true);
    }

    public final void requestBooksByType() {
        final AutoPurchaseTask task = new AutoPurchaseTask();
        task.setType(type);
        // Only type "2" sends the id array; other types request with no items.
        if ("2".equals(type)) task.setItems(idArray);
        task.setListener(new ApiRequest.RequestListener() {
            @Override
            public void onFinish() {
                // Parsing decides the outcome here: valid JSON yields a list, and invalid JSON
                // reaches the failure branch in parseBookList.
                parseBookList(task.getItemsJson());
            }

            @Override
            public void onError(ApiRequest.ErrorCode2 errorCode) {
                if(listener != null) listener.onLoadFailed(false);
            }
        });
        task.start();
    }

    public void parseBookList(String json) {
        ArrayList<AutobuyBookInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for(int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // optString turns missing fields into empty strings, and every entry starts
                // unselected. For example, [{"book_id":"7","title":"A"}] gives one unselected
                // entry with id "7" and title "A".
                String bookId = object.optString("book_id");
                String title = object.optString("title");
                AutobuyBookInfo info = new AutobuyBookInfo();
                info.setBookId(bookId);
                info.setTitle(title);
                info.setSelected(false);
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(listener != null) listener.onLoadFailed(false);
            return;
        }
        // A parse error reports onLoadFailed(false) instead; a valid array is delivered, which may
        // be an empty list.
        if(listener != null) listener.onBookListLoaded(list);
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    public void setIdArray(JSONArray idArray) {
        this.idArray = idArray;
    }

    public interface LoadCallback {
        /**
         * isNoNet is true only for the offline check and false for request or parse failures.
         */
        void onLoadFailed(boolean isNoNet);
        void onBookListLoaded(ArrayList<AutobuyBookInfo> list);
    }
}
