// Replacement for the audio-book SDK (com.ximalaya.ting, not served by the registry): the answer to a request to its server.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
