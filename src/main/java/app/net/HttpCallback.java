/*
 * Base callback for an OkHttp request. Hooks run before the request and on it. validateResponse
 * gates the response, parseResponse turns it into T, and onResponse or onError receives the
 * outcome.
 */
package app.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HttpCallback<T>
{
    /**
     * A no-op instance: every hook does nothing and parsing returns null.
     */
    public static HttpCallback defaultCallback = new HttpCallback()
    {
        public void onResponse(Object response, int id) {

        }

        public void onError(Call call, Exception e, int id) {

        }

        public Object parseResponse(Response response, int id) {
            return null;
        }
    };

    public void onBefore(int id)
    {

    }

    public void onRequest(Request request, int id)
    {

    }

    public abstract T parseResponse(Response response, int id)throws IOException;

    /**
     * By default only responses that OkHttp counts as successful, codes 200 to 299, pass.
     */
    public boolean validateResponse(Response response, int id){
        return response.isSuccessful();
    }

    public abstract void onResponse(T response, int id);

    public abstract void onError(Call call, Exception e, int id);

}
