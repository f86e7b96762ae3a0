// Replacement for the audio-book SDK (com.ximalaya.ting, not served by the registry): requests to its server. Each request is
// an HTTP GET of base URL + path + the parameters, answered with JSON that is read into the model classes;
// the answer comes on the main thread. The base URL is a setting: the system property app.server.audio, else the XMLY_BASE_URL meta-data of the
// manifest, or setBaseUrl. With none set, every request answers with an error.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.RelativeAlbums;
import com.ximalaya.ting.android.opensdk.model.album.UpdateBatchList;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonRequest {
    private static final CommonRequest INSTANCE = new CommonRequest();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String baseUrl;

    public static CommonRequest getInstance() {
        return INSTANCE;
    }

    /** Reads the base URL from the manifest's XMLY_BASE_URL meta-data. */
    public void init(Context context, String appSecret) {
        // The appSecret is ignored and no request is signed, whereas the SDK uses the secret to
        // sign each request it sends.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("XMLY_BASE_URL") != null) {
                baseUrl = info.metaData.getString("XMLY_BASE_URL");
            }
            baseUrl = System.getProperty("app.server.audio", baseUrl);
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: no server
        }
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callback) {
        INSTANCE.get("/albums/list", params, AlbumList.class, callback);
    }

    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callback) {
        INSTANCE.get("/albums/browse", params, TrackList.class, callback);
    }

    public static void getTags(Map<String, String> params, IDataCallBack<TagList> callback) {
        INSTANCE.get("/v2/tags/list", params, TagList.class, callback);
    }

    public static void getUpdateBatch(Map<String, String> params, IDataCallBack<UpdateBatchList> callback) {
        INSTANCE.get("/albums/get_update_batch", params, UpdateBatchList.class, callback);
    }

    public static void getRelativeAlbums(Map<String, String> params, IDataCallBack<RelativeAlbums> callback) {
        INSTANCE.get("/albums/relative_album", params, RelativeAlbums.class, callback);
    }

    private <T> void get(final String path, final Map<String, String> params, final Class<T> type,
            final IDataCallBack<T> callback) {
        final String base = baseUrl;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (base == null || base.length() == 0) {
                    error(callback, 604, "no server configured");
                    return;
                }
                HttpURLConnection connection = null;
                try {
                    Uri.Builder uri = Uri.parse(base + path).buildUpon();
                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            uri.appendQueryParameter(e.getKey(), e.getValue());
                        }
                    }
                    connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        error(callback, code, connection.getResponseMessage());
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    final T result = new Gson().fromJson(out.toString("UTF-8"), type);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    error(callback, 1007, String.valueOf(e.getMessage()));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static <T> void error(final IDataCallBack<T> callback, final int code, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }
}
