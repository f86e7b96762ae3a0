package adreport;

import java.net.HttpURLConnection;

import http.UrlConnections;

/**
 * Calls the click-tracking URLs that the ad statistics reply lists, one GET each, on the caller's
 * thread; a failed call is dropped.
 */
public class AdClickReporter {

    static final AdClickReporter INSTANCE = new AdClickReporter();

    public static AdClickReporter getInstance() {
        return INSTANCE;
    }

    public void reportClick(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = UrlConnections.openConnection(url);
            conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            UrlConnections.disconnect(conn);
        }
    }
}
