/*
 * Each query fetches the active network's NetworkInfo afresh through activeInfo, with nothing
 * cached. The many aliases forward to three readers: a connected flag, an int type and a NetType
 * generation. Any connected network that is not mobile is reported as Wi-Fi.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state read from ConnectivityManager. Network types: 0 none, 1 Wi-Fi, 2 mobile.
 */
public class NetworkUtils {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * NET_UNKNOWN is returned for a connected mobile network whose subtype is not listed in
     * getNetType.
     */
    public enum NetType {
        NET_NO, NET_WIFI, NET_2G, NET_3G, NET_4G, NET_UNKNOWN
    }

    private static NetworkInfo activeInfo(Context context) {
        // A null context yields null, so every query reports offline instead of throwing.
        if (context == null) {
            return null;
        }
        // The application context is used for the system service.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network; callers treat that as
        // offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        // Non-null is not enough: a network that exists but is still connecting counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOffline(Context context) {
        return !isNetworkAvailable(context);
    }

    /** 0 when offline, 1 on Wi-Fi (or Ethernet), 2 on a mobile network. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected type other than mobile gives TYPE_WIFI; for example, Ethernet returns 1.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? TYPE_MOBILE : TYPE_WIFI;
    }

    public static int getNetworkState(Context context) {
        return getNetworkType(context);
    }

    public static int getStatus(Context context) {
        return getNetworkType(context);
    }

    /**
     * Also true on Ethernet and any other connected non-mobile network, as getNetworkType reports
     * those as TYPE_WIFI.
     */
    public static boolean isWifi(Context context) {
        return getNetworkType(context) == TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    public static boolean isMobile(Context context) {
        return getNetworkType(context) == TYPE_MOBILE;
    }

    public static boolean isMobileNetwork(Context context) {
        return isMobile(context);
    }

    public static boolean isMobileConnected(Context context) {
        return isMobile(context);
    }

    /** The generation of the mobile network, or Wi-Fi / none. */
    public static NetType getNetType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return NetType.NET_NO;
        }
        // Same rule as getNetworkType: every connected non-mobile type reports NET_WIFI.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetType.NET_WIFI;
        }
        // The subtype decides the generation; for example, NETWORK_TYPE_HSPA gives NET_3G.
        // Subtypes missing from the cases, such as NETWORK_TYPE_NR, fall to NET_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetType.NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetType.NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetType.NET_4G;
            default:
                return NetType.NET_UNKNOWN;
        }
    }
}
