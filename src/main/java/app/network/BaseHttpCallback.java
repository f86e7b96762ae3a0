/*
 * Base OkHttp callback that routes network failures to the request's ResultCallback on the main
 * thread. It defines negative error codes for network, no-data, other and parse failures.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

import http.HttpError;
import app.request.AsyncRequest;
import app.request.ResultCallback;

public abstract class BaseHttpCallback implements Callback {

    public final String emptyValue = "";
    public ResultCallback callback;
    public final int errorNetwork = -1;
    public final int errorNoData = -2;
    public final int errorOther = -3;
    public final int errorParse = -4;
    public Handler mainHandler;

    public BaseHttpCallback(AsyncRequest request) {
        mainHandler = new Handler(Looper.getMainLooper());
        callback = request.callback;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // A cancelled call reports nothing, so cancelling a request never triggers the callback's
        // failure path.
        if (call.isCanceled()) {
            return;
        }
        // OkHttp calls this on a background thread; posting to the main looper lets the
        // ResultCallback update UI.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new HttpError(errorNetwork, e));
            }
        });
    }

}
