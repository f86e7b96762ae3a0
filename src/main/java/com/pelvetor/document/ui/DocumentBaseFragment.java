/*
 * Serves as the base for document fragments. On creation it stores the BookStoreApi singleton and
 * the hosting activity for subclasses, and each subclass must implement setNetStatus for the
 * loading, success, error and empty states.
 */
package com.pelvetor.document.ui;

import android.content.Context;
import android.os.Bundle;

import com.pelvetor.reader.base.base.BetterLifecycleFragment;

import app.bookstore.api.BookStoreApi;

public abstract class DocumentBaseFragment extends BetterLifecycleFragment {
    /**
     * Integer result codes shared with subclasses.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int KEYWORD_SUCCESS = 2;
    public static final int HOTSEARCH_SUCCESS = 3;
    public static final int KEYWORD_ERROR = 4;
    public static final int HOTSEARCH_ERROR = 5;

    public BookStoreApi netWork;

    public Context context;


    public DocumentBaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields stay null until onCreate runs.
        this.netWork = BookStoreApi.getInstance();
        this.context = getActivity();
    }

    public enum NetStatus {
        NetLoading, NetSuccess, NetError, DataEmpty
    }

    public abstract void setNetStatus(NetStatus status);
}
