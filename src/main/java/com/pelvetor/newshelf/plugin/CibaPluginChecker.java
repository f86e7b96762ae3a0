/*
 * Reports whether the ciba dictionary plugin's files are missing by checking that its directory
 * under CloudSettings.cibaPluginDir exists and that each required file in it is present and
 * nonempty. One lazily created shared instance serves all callers.
 */
package com.pelvetor.newshelf.plugin;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.Logger;

import java.io.File;

public class CibaPluginChecker {
	public static String defaultTag = "";
	

	private static CibaPluginChecker instance;
	
	private CibaPluginChecker(){
		
	}
	
	public static CibaPluginChecker getInstance(){
		if(instance == null){
			synchronized(CibaPluginChecker.class){
				if(instance == null){
					instance = new CibaPluginChecker();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns true, after logging, when any check in areAllResourcesReady fails.
	 */
	public boolean isCibaDictMissing(){
		boolean miss = false;
		File cibaDir = new File(CloudSettings.cibaPluginDir);
		if (!areAllResourcesReady(cibaDir)) {
			Logger.log("cibaplugin", "cibaDict not exists");
			miss = true;
		}
		return miss;
	}
	
	private boolean isFileReady(File root, String fileName) {
		File file = new File(root, fileName);
		return file.exists() && file.length() > 0;
	}

	private boolean areAllResourcesReady(File root) {
		boolean allResourcesReady = false;
		// A missing or zero-length directory fails before any file is checked.
		if (!root.exists() || root.length() <= 0) {
			return allResourcesReady;
		}

		String[] files = new String[]{"","","",};

		boolean ready = true;
		for (int i = 0; i < files.length; ++i) {
			boolean isFileReady = isFileReady(root, files[i]);
			if (!isFileReady) {
				ready = false;
				break;
			}
		}

		return ready;

	}

}
