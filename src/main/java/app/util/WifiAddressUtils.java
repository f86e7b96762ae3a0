/*
 * Turns the int address that WifiManager reports into an InetAddress. The first octet sits in the
 * int's lowest byte, so intToInetAddress reads the bytes from low to high: 0x0101A8C0 gives
 * 192.168.1.1.
 */
package app.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class WifiAddressUtils {
    public static byte extractByte(int ip, int position) {
        // Position 0 to 3 selects the byte, and the mask drops the bits that the arithmetic shift
        // sign-extends.
        int numOfBitsToShift = position * 8;
        return (byte) ((ip >> numOfBitsToShift) & 0xff);
    }

    public static boolean isWifiEnabled(Context c) {
        WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        return wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    public static InetAddress getWifiIpAddress(Context c) {
        WifiManager wifiMgr = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        if (isWifiEnabled(c)) {
            int addr = wifiMgr.getConnectionInfo().getIpAddress();
            // Zero means no address is assigned yet, so null is returned just as when Wi-Fi is
            // off. isWifiEnabled counts only the fully enabled state.
            if (addr == 0) {
                return null;
            }
            return intToInetAddress(addr);
        } else
            return null;
    }

    public static InetAddress intToInetAddress(int addr) {
        byte[] bt = new byte[4];
        for (int i = 0; i < 4; i++) {
            bt[i] = extractByte(addr, i);
        }
        try {
            // getByAddress only rejects arrays of the wrong length, and this array always has four
            // bytes.
            return InetAddress.getByAddress(bt);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
