/*
 * Gathers the TLS pieces used by ApiClient and UrlConnections. The socket factory and trust
 * manager come from TlsConfig, and host names are checked by the platform's default
 * HttpsURLConnection verifier.
 */
package api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class SslConfig {
    public static SSLSocketFactory sslSocketFactory() {
        return TlsConfig.sslSocketFactory();
    }

    public static HostnameVerifier hostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    public static X509TrustManager trustManager() {
        return TlsConfig.trustManager();
    }
}
