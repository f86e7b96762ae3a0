/*
 * Retrofit GET calls to URLs supplied at call time. downloadStream is marked @Streaming, so its
 * body is not buffered in memory before delivery.
 */
package app.network.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {

    @Streaming
    @GET
    public Observable<ResponseBody> downloadStream(@Url String url);

    @GET
    public Observable<Object> get(@Url String url);
}
