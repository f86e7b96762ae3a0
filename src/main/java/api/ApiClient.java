/*
 * Builds a shared OkHttp client and a Retrofit instance on top of it, then offers two ways to call
 * the API: typed Retrofit services through createService, and hand-built GET/POST requests whose
 * results reach a ResultCallback through JsonHttpCallback. The constructor fills the static client
 * and retrofit fields, so getInstance must run, or an ApiClient must be built, before anything
 * else touches them. Requests from both paths pass through the same interceptors, timeouts, TLS
 * settings and disk cache, and cancelAll stops all of them through the client's dispatcher.
 */
package api;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import app.builder.HttpHeaders;
import app.builder.RequestBuilder;
import app.network.JsonHttpCallback;
import app.request.AsyncRequest;
import app.request.ResultCallback;
import app.util.AppConfig2;
import util.AppContext;
import util.Logger2;

public class ApiClient {

    /**
     * The app's API server, AppConfig2.API_URL (the app.server.api setting). It ends in "/", which
     * Retrofit requires of a base URL; each new ApiClient reads it again.
     */
    public static final String baseUrl = AppConfig2.API_URL;
    public static OkHttpClient client;
    public static Retrofit retrofit;
    /**
     * volatile makes sure a thread that sees a non-null instance also sees the fully built object;
     * the double check in getInstance depends on this.
     */
    public static volatile ApiClient instance;


    public static ApiClient getInstance() {
        if (instance == null) {
            // The lock is taken only while instance is still null, and the second check stops two
            // threads that both passed the first check from each building a client.
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Each call rebuilds and overwrites the static client and retrofit, so every existing
     * ApiClient then works through the newest pair. Interceptors run in the order they are added:
     * the user-agent header first, then logging in debug or test builds, then the cache
     * interceptor.
     */
    public ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(OkHttpInterceptors.userAgentInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .sslSocketFactory(SslConfig.sslSocketFactory(), SslConfig.trustManager())
                .hostnameVerifier(SslConfig.hostnameVerifier())
                .retryOnConnectionFailure(true)
                .followRedirects(true);

        //Debug版本或Debug网络环境下，开启日志
        if (Logger2.isDebug || Logger2.isTestEnv) {
            builder.addInterceptor(OkHttpInterceptors.loggingInterceptor());
        }

        // getExternalFilesDir may return null, for example when external storage is not mounted;
        // the client is then built with no cache and no cache interceptor.
        File externalFilesDir = AppContext.get().getExternalFilesDir("net_cache");
        if (externalFilesDir != null) {
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdir();
            }
            //缓存路径、缓存大小
            Cache cache = new Cache(externalFilesDir, 50 * 1024 * 1024);

            // One interceptor is registered twice, with a 50 * 1024 * 1024 = 52,428,800 byte
            // cache. As an application interceptor it can force cached reads before a call starts.
            // As a network interceptor it rewrites the Cache-Control of responses that really came
            // from the server, and that rewritten header is what the cache stores.
            Interceptor cacheInterceptor = OkHttpInterceptors.cacheInterceptor();
            //设置缓存
            builder.addInterceptor(cacheInterceptor)
                   .addNetworkInterceptor(cacheInterceptor)
                   .cache(cache);
        }

        client = builder.build();

        // Retrofit uses the client just built, so service calls get the same interceptors, cache
        // and timeouts as the get and post methods.
        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig2.API_URL)
                //支持RxJava
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                //转化成Json
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Each call returns a new proxy for the given interface, backed by whichever retrofit the most
     * recent constructor stored.
     */
    public <T> T createService(Class<T> serviceClz) {
        return retrofit.create(serviceClz);
    }

    /**
     * Returns at once; the response is decoded later by JsonHttpCallback and handed to the
     * callback through the AsyncRequest wrapper.
     */
    public void get(String endpoint, HttpHeaders headers, HttpHeaders params,
                    ResultCallback callback) {
        Request request = RequestBuilder.buildGetRequest(endpoint, headers, params);
        enqueueRequest(request, new AsyncRequest(callback));
    }

    public void post(String endpoint, HttpHeaders headers, HttpHeaders params,
                     ResultCallback callback) {
        Request request = RequestBuilder.buildPostRequest(endpoint, headers, params);
        enqueue(request, new AsyncRequest(callback));
    }

    /**
     * enqueueRequest and enqueue do the same work. The returned Call can be cancelled on its own,
     * without affecting other calls as cancelAll does.
     */
    public final Call enqueueRequest(Request request, AsyncRequest asyncRequest) {
        Call call = client.newCall(request);
        call.enqueue(new JsonHttpCallback(asyncRequest));
        return call;
    }

    public Call enqueue(Request request, AsyncRequest asyncRequest) {
        Call call = client.newCall(request);
        call.enqueue(new JsonHttpCallback(asyncRequest));
        return call;
    }

    /**
     * cancel all requests
     */
    public void cancelAll() {
        // 待发送请求取消
        for (Call call : client.dispatcher().queuedCalls()) {
            // Queued calls are cancelled before running ones. A cancelled queued call never
            // starts, and a cancelled running call fails with an IOException that goes to its
            // callback's failure path.
            call.cancel();
        }
        // 运行时请求取消
        for (Call call : client.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

}
