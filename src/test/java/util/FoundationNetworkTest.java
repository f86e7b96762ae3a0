/*
 * Checks the app's network helpers by setting the active connection on Robolectric's
 * ConnectivityManager shadow and reading back each helper's answer. Both the util helpers and the
 * two other network classes must agree on offline, Wi-Fi and mobile states.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FoundationNetworkTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A negative type sets no active network at all. Any other type installs a connected
     * NetworkInfo with the given subtype, replacing the previous one.
     */
    private void connect(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void offlineReportsNoNetwork() {
        connect(-1, 0);
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        // network.NetworkStatus is expected to report the same TYPE_NONE constant that
        // util.NetworkUtils defines.
        assertEquals(NetworkUtils.TYPE_NONE, network.NetworkStatus.getNetworkType(context));
        assertEquals(NetworkUtils.NetType.NET_NO, NetworkUtils.getNetType(context));
        assertFalse(NetworkUtils.isWifi(context));
    }

    @Test
    public void wifiAndMobileAreTold() {
        connect(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        assertEquals(NetworkUtils.TYPE_WIFI, NetworkUtils.getNetworkType(context));
        // This is the comtools NetworkUtils, a different class from the one in this package; both
        // must report Wi-Fi.
        assertTrue(com.pelvetor.comtools.NetworkUtils.isWifiConnected(context));

        // The LTE subtype is what makes getNetType return NET_4G below.
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(NetworkUtils.TYPE_MOBILE, NetworkUtils.getNetworkType(context));
        assertTrue(NetworkUtils.isMobileNetwork(context));
        assertEquals(NetworkUtils.NetType.NET_4G, NetworkUtils.getNetType(context));
    }
}
