/*
 * A singleton created lazily on first call, whose isPluginOutdated always returns false.
 */
package app.plugin;

public class PluginUpdateChecker {

	public static String VERSION = "1.0";

	public static PluginUpdateChecker sInstance;

	public static PluginUpdateChecker getInstance() {
		if (sInstance == null) {
			synchronized (PluginUpdateChecker.class) {
				if (sInstance == null) {
					sInstance = new PluginUpdateChecker();
				}
			}
		}
		return sInstance;
	}

	public boolean isPluginOutdated() {
		return false;
	}

}
