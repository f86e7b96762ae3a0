package app.startup;

/**
 * Start-up work of the splash screen, run off the main thread before the shelf opens.
 */
public class AppInitializer {

	public void init() {
		new VersionUpgrader().runUpgrades();
	}
}
