/*
 * Opens an HttpURLConnection that already carries the Host and Docin-User-Agent headers and
 * 10-second timeouts; the caller connects, reads, and then calls disconnect. For https URLs it
 * first installs SslConfig's socket factory and hostname verifier as process-wide
 * HttpsURLConnection defaults. Those defaults then apply to every later HttpsURLConnection in the
 * app, not only this one.
 */
package http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import api.SslConfig;
import app.util.AppUtils;
import util.AppContext;
import util.Logger2;

public class UrlConnections {

    public static HttpURLConnection openConnection(String url) throws IOException {
        if (url.startsWith("https")) {
            //证书
            HttpsURLConnection.setDefaultSSLSocketFactory(SslConfig.sslSocketFactory());
            //主机名校验，使用系统默认的校验器。
            HttpsURLConnection.setDefaultHostnameVerifier(SslConfig.hostnameVerifier());
        }
        //Host、User-Agent 填入 request
        AppUtils.UrlBean bean = AppUtils.buildUrlBean(url);
        // openConnection does not connect yet, so more request properties can still be set before
        // the first connect or read.
        HttpURLConnection connection = (HttpURLConnection) new URL(bean.url).openConnection();
        connection.setRequestProperty("Host", bean.hostName);
        connection.setRequestProperty("Docin-User-Agent", "docinbookshelf/android/" + Logger2.getVersionName(AppContext.get()));
        // 10000 ms for establishing the connection and 10000 ms for each wait on incoming data.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    /**
     * A null connection is ignored.
     */
    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
