/*
 * Reports whether the dictionary plugin directory lacks any of its three required dictionary
 * files, each of which must exist and have a non-zero length.
 */
package app.plugin;

import app.cloud.CloudSettings;

import java.io.File;

import util.Logger2;

public class DictResourceChecker {

	public static String VERSION = "1.0";

	public static DictResourceChecker sInstance;

	public static DictResourceChecker getInstance() {
		if (sInstance == null) {
			synchronized (DictResourceChecker.class) {
				if (sInstance == null) {
					sInstance = new DictResourceChecker();
				}
			}
		}
		return sInstance;
	}
	
	public final boolean isDictFileValid(File fileRoot, String filePath) {
		File file = new File(fileRoot, filePath);
		if (!file.exists() || file.length() <= 0) {
			return false;
		}
		return true;
	}
	
	public final boolean isDictComplete(File root) {
		// The root itself must exist and report a non-zero length before the individual files are
		// checked.
		if (!root.exists() || root.length() <= 0) {
			return false;
		}
		String[] requiredFiles = new String[] {
			"Dict/cc.dic",
			"Dict/ce_xiaobai.dic",
			"Dict/ec_xiaobai.dic"
		};
		for (String filePath : requiredFiles) {
			if (!isDictFileValid(root, filePath)) {
				return false;
			}
		}
		return true;
	}
	
	public boolean checkCibaDict() {
		File cibaLibDir = new File(CloudSettings.cibaPluginDir);
		// Returns true, meaning a download is needed, when any required file under
		// CloudSettings.cibaPluginDir is missing or empty.
		boolean isNotComplete = !isDictComplete(cibaLibDir);
		if (isNotComplete) {
			Logger2.log("cibaplugin", "cibaDict not exists");
			//需要下载dict
			return true;
		}
		//不需要下载
		return false;
	}

}
