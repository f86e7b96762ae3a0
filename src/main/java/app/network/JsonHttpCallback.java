/*
 * Reads an OkHttp response body and parses it on the main thread, then hands the ResultCallback
 * either a JSONObject or, when the request names a response type, a Gson-built instance. A blank
 * body, a null Gson result and any parsing exception each become an HttpError instead.
 */
package app.network;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import http.HttpError;
import app.request.AsyncRequest;

public class JsonHttpCallback extends BaseHttpCallback {

    public Class<?> targetClass;

    public JsonHttpCallback(AsyncRequest request) {
        super(request);
        targetClass = request.responseType;
    }

    public final void parseResponse(String json) {
        // A missing or whitespace-only body is reported with the network error code and an empty
        // message, not as a parse error.
        if (json == null || json.trim().equals("")) {
            callback.onFailure(new HttpError(errorNetwork, emptyValue));
            return;
        }
        try {
            // Parsed even when a target class is set, so a body that is not a JSON object, such as
            // an array, fails here with the parse error code.
            JSONObject object = new JSONObject(json);
            if (targetClass == null) {
                callback.onSuccess(object);
            } else {
                Gson gson = new Gson();
                Object obj = gson.fromJson(json, targetClass);
                if (obj != null) {
                    callback.onSuccess(obj);
                } else {
                    callback.onFailure(new HttpError(errorNoData, emptyValue));
                }
            }
        } catch (Exception e) {
            callback.onFailure(new HttpError(errorParse, e.getMessage()));
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read on OkHttp's thread, because stream reading must not run on the main
        // thread; only the parsing is posted.
        final String body = response.body().string();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                parseResponse(body);
            }
        });
    }

}
