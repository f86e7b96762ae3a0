package com.pelvetor.newshelf.wifi.upload.ijetty;

import java.io.File;

/**
 * Stand-in for i-Jetty's installer helper: only the recursive delete the Wi-Fi transfer uses.
 */
public class Installer {

	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
