package tasks;

import app.startup.FirstUseHelper;

/**
 * Work run once the home screen is up.
 */
public class StartupTasks {

	private static StartupTasks instance;

	public static synchronized StartupTasks getInstance() {
		if (instance == null) {
			instance = new StartupTasks();
		}
		return instance;
	}

	public void start() {
		new FirstUseHelper().reportFirstUseIp();
	}
}
