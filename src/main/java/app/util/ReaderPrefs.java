/*
 * Keeps the reader's manual brightness switch, separate day and night brightness progress values,
 * and a flag that blocks automatic plugin downloads, all in a private SharedPreferences file named
 * by the caller. Every setter writes through the one editor made in the constructor and commits
 * synchronously before returning, while getters read straight from prefs with fixed defaults.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ReaderPrefs {

    public SharedPreferences.Editor editor;

    public SharedPreferences prefs;

    public ReaderPrefs(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // One editor is created here and reused by every setter, so a ReaderPrefs must be
        // constructed before any setter is called.
        editor = prefs.edit();
    }

    public void setManualBrightness(boolean mb) {
        editor.putBoolean("manualControlBrightness", mb);
        editor.commit();
    }

    public void setDayBrightnessProgress(int progress) {
        editor.putInt("manualControlDayBrightnessProgress", progress);
        editor.commit();
    }

    public void setNightBrightnessProgress(int progress) {
        editor.putInt("manualControlNightBrightnessProgress", progress);
        editor.commit();
    }

    public int getDayBrightnessProgress() {
        // 110 is returned until a day value has been stored; the night getter below falls back to
        // 10.
        return prefs.getInt("manualControlDayBrightnessProgress", 110);
    }

    public int getNightBrightnessProgress() {
        return prefs.getInt("manualControlNightBrightnessProgress", 10);
    }

    public boolean isManualBrightness() {
        return prefs.getBoolean("manualControlBrightness", false);
    }

    public void setAutoDownloadPluginBlocked(boolean isBlocked) {
        editor.putBoolean("noMoreAutoDownloadPlugin", isBlocked);
        editor.commit();
    }

    /**
     * Inverts the stored block flag, so with nothing stored (default false) auto-download counts
     * as allowed, and after setAutoDownloadPluginBlocked(true) this returns false.
     */
    public boolean isAutoDownloadPluginAllowed() {
        return !prefs.getBoolean("noMoreAutoDownloadPlugin", false);
    }
}
