/*
 * Generic asynchronous result callback, carrying a value on success or a code and message on
 * error.
 */
package com.pelvetor.xmly.core;

public interface XMLYPlayerInfoCallback<T> {
    public void onSuccess(T albumList);

    public void onError(int i, String errorMesssage);
}
