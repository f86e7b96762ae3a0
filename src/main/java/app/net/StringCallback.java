/*
 * Parses a response by reading its whole body as one string. An OkHttp body can be read only once.
 */
package app.net;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends HttpCallback
{
    public  Object parseResponse(Response response, int id) throws IOException {
        return readBody(response,id);
    }

    public String readBody(Response response, int id) throws IOException {
        return response.body().string();
    }
}
