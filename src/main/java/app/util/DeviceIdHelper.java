package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import util.AppContext;

/**
 * This install's device id (open UDID): made once, kept in the preferences, and sent as the token
 * of the image-code request.
 */
public class DeviceIdHelper {

    static DeviceIdHelper instance;
    String deviceId;

    public static synchronized DeviceIdHelper getInstance() {
        if (instance == null) {
            instance = new DeviceIdHelper();
        }
        return instance;
    }

    public synchronized void init() {
        if (deviceId != null) {
            return;
        }
        SharedPreferences prefs = AppContext.getContext()
                .getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
        deviceId = prefs.getString("openUDID", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("openUDID", deviceId).apply();
        }
    }

    public String getDeviceId() {
        init();
        return deviceId;
    }
}
