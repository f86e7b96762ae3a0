package api;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The platform's TLS: its default trust store, and a socket factory that checks servers against
 * that store.
 */
public class TlsConfig {

    public static X509TrustManager trustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            throw new IllegalStateException("no X509TrustManager");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The TLS versions of the platform's default context: sockets are kept to TLS.
     */
    public static String[] enabledProtocols() {
        try {
            java.util.List<String> tls = new java.util.ArrayList<String>();
            for (String protocol : SSLContext.getDefault().getDefaultSSLParameters().getProtocols()) {
                if (protocol.startsWith("TLS")) {
                    tls.add(protocol);
                }
            }
            return tls.toArray(new String[0]);
        } catch (Exception e) {
            return null;
        }
    }

    /** No cipher suites of its own: null keeps the platform's. */
    public static String[] cipherSuites() {
        return null;
    }

    public static SSLSocketFactory sslSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager()}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
