/*
 * Adapts Apache HttpClient's SSL socket factory so that sockets come from its own TLS SSLContext.
 * That context trusts TlsConfig's trust manager, or the platform defaults when the trust manager
 * is null. Each socket gets TlsConfig's protocol list, plus its cipher suites below Android 5.0
 * only. Layered sockets are also checked against the hostname verifier set on the factory.
 */
package http;

import android.os.Build;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import api.TlsConfig;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 强制使用TLS协议，并且设置加密算法；
 */
public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Created during construction; the NoSuchAlgorithmException from getInstance surfaces through
     * the constructor's throws list.
     */
    public final SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(final KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The key store only sets up the parent class; the createSocket overrides below use
        // sslContext instead.
        super(keyStore);
        X509TrustManager tm = TlsConfig.trustManager();
        if (tm == null) {
            // Passing null trust managers makes init use the platform's default trust managers.
            sslContext.init(null, null, null);
        } else {
            sslContext.init(null, new X509TrustManager[]{tm}, null);
        }
    }

    public final void configureSocket(SSLSocket socket) {
        String[] protocols = TlsConfig.enabledProtocols();
        if (protocols != null)
            socket.setEnabledProtocols(protocols);

        final String[] ciphers = TlsConfig.cipherSuites();
        // Cipher suites are forced only below API 21 (Lollipop); newer devices keep the platform
        // defaults.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && ciphers != null) {
            socket.setEnabledCipherSuites(ciphers);
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket; connecting and the handshake happen later.
        Socket ss = sslContext.getSocketFactory().createSocket();
        if (ss instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) ss;
            configureSocket(sslSocket);
        }
        return ss;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket ss = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        if (ss instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) ss;
            configureSocket(sslSocket);
            // verify throws an IOException when the certificate does not match host, so a socket
            // for the wrong host is never returned.
            getHostnameVerifier().verify(host, sslSocket);
        }
        return ss;
    }
}
