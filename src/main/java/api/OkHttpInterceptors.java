/*
 * Supplies the three interceptors that ApiClient puts on its OkHttp client: a body-level logger, a
 * cache policy that changes with network availability, and a header that tags each request with
 * the app's version name. Each method builds a new instance on every call, and none of them keeps
 * state between requests.
 */
package api;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import util.AppContext;
import util.Logger2;
import util.NetworkUtils;

public class OkHttpInterceptors {
    /**
     * Logging 日志拦截器。
     * HEADERS    打印请求头 / 响应头 ，忽略 request、response 的内容和原因短语。
     * BODY       全打印，包括原因短语和 request、response 的内容
     */
    public static Interceptor loggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY logs complete request and response bodies as well as headers.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        return interceptor;
    }

    /**
     * 缓存拦截器
     */
    public static Interceptor cacheInterceptor() {
        // Network availability is checked twice, once before the call and again after it returns,
        // so the two checks can disagree if connectivity changes during the call.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // With no network, FORCE_CACHE makes OkHttp answer only from the cache. If nothing
                // usable is cached, OkHttp returns a 504 response instead of going to the network.
                if (!NetworkUtils.isNetworkAvailable(AppContext.get())) {
                    //无网络：读取本地缓存
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                }
                Response response = chain.proceed(request);
                if (NetworkUtils.isNetworkAvailable(AppContext.get())) {
                    //有网络：  从网络获取数据
                    int maxAge = 0;
                    response = response.newBuilder()
                            .header("Cache-Control", "public, max-age=" + maxAge)
                            .removeHeader("Pragma")
                            .build();
                } else {
                    //无网络：超时上限
                    int maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale
                    // 60 * 60 * 24 * 28 = 2,419,200 seconds (28 days); while offline, a cached
                    // response that has been stale for up to that long is still served.
                    response = response.newBuilder()
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                            .removeHeader("Pragma")
                            .build();
                }
                return response;
            }
        };
        return interceptor;
    }

    /**
     * 添加 header：Docin-User-Agent。
     */
    public static Interceptor userAgentInterceptor() {
        //此处为请求端 Request 配置
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                //获取 Request
                Request.Builder requestBuilder = chain.request().newBuilder();
                //修改 Header 内容
                requestBuilder.addHeader("Docin-User-Agent", "docinbookshelf/android/" + Logger2.getVersionName(AppContext.get()));
                Request request = requestBuilder.build();
                //输出 Request
                return chain.proceed(request);
            }
        };
        return interceptor;
    }

}
