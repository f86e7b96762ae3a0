/*
 * Persists the push device token in the private DocinPushDeviceTokenSubmit preferences file and
 * reads it back.
 */
package app.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvetor.docinreaderx3.DocinApplication;

public class DeviceTokenStore {

    /**
     * Writes the token using the application context. commit writes synchronously.
     */
    public static void saveDeviceToken(String deviceToken) {
        Context context = DocinApplication.getInstance().getApplicationContext();
        if (context == null) return;

        SharedPreferences setting = context
                .getSharedPreferences("DocinPushDeviceTokenSubmit", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("DeviceToken", deviceToken);
        editor.commit();
    }

    public static String getDeviceToken() {
        // Reads through the last activity rather than the application context used for saving.
        // Preferences opened by name resolve to the same app file either way, but with no activity
        // this returns an empty string.
        Context context = DocinApplication.getInstance().getLastActivity();
        if (context == null) return "";

        SharedPreferences setting = context
                .getSharedPreferences("DocinPushDeviceTokenSubmit", Context.MODE_PRIVATE);
        // If no token was ever saved, this returns "0", which is distinct from the "" returned
        // when no activity exists.
        return setting.getString("DeviceToken", "0");
    }
}
