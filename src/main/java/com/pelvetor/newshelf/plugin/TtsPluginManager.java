/*
 * Decides whether the text-to-speech plugin must be installed, moves its resources into place and
 * offers a download dialog. installTtsResources depends on needsInstall: only when the plugin's
 * meta version and library are in place does it move Docin/lib on external storage to Docin/.lib,
 * copy that into CloudSettings.libDir and check the required resource files there. promptDownload
 * opens DocinPluginActivity with a flag to start the TTS download and casts its Context to
 * Activity.
 */
package com.pelvetor.newshelf.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.comtools.Logger;

import java.io.File;
import java.io.IOException;

public class TtsPluginManager {
    public static String expectedVersion = "1.0";
    
	private static TtsPluginManager instance;
	
	private TtsPluginManager(){
		
	}
	
	public static TtsPluginManager getInstance(){
		if(instance == null){
			synchronized(TtsPluginManager.class){
				if(instance == null){
					instance = new TtsPluginManager();
				}
			}
		}
		return instance;
	}
	
    /**
     * Follows the same rule as PdfPluginManager.needsInstall: returns true unless plugin.meta is
     * nonempty, its version equals expectedVersion and the library file is nonempty.
     */
    public boolean needsInstall(){
        boolean noNeed = false;
        File pluginMeta = new File(PluginPaths.getTtsMetaPath());
        Logger.log("filelength", "ttspluginMeta length: " + pluginMeta.length());
        if (pluginMeta.exists() && pluginMeta.length() > 0) {
        	String nativeVersion = PluginPaths.readVersionFromMeta(PluginPaths.getTtsMetaPath());
        	Logger.log("ttsplugin", "nativeVersion: " + nativeVersion);
        	if (!expectedVersion.equals(nativeVersion)) {
        		Logger.log("ttsplugin", "pluginMeta version not equal");
        		noNeed = false;
        	}else{
        		File pluginSoFile = new File(PluginPaths.getTtsSoPath());
        		Logger.log("filelength", "ttspluginSoFile length: " + pluginSoFile.length());
        		if (!pluginSoFile.exists() || pluginSoFile.length() <= 0) {
        	        Logger.log("ttsplugin", "pluginSoFile not exists");
        		} else {
        			noNeed = true;
        		}
        	}
        }else{
        	Logger.log("ttsplugin", "pluginMeta not exists");
        	noNeed = false;
        }
        return !noNeed;
    }
    
    /**
     * Returns false only when no install is needed and every resource under CloudSettings.libDir
     * is ready; otherwise it returns true.
     */
    public boolean installTtsResources(){
    	if(!needsInstall()){
    		File ttsRes = new File(CloudSettings.libDir);
    		File sds = new File(Environment.getExternalStorageDirectory().getPath() + "/Docin/lib");
    		File sdDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Docin/.lib");
    		if(sds != null && sds.exists()){
    			Logger.log("", "");
    			// Because of this rename, the copy always reads from .lib, and an existing .lib is
    			// copied even when lib is absent.
    			sds.renameTo(sdDir);
    		}
    		if(sdDir != null && sdDir.exists()){
    			Logger.log("", "");
    			try{
    				PluginPaths.copyDirectory(sdDir.getAbsolutePath(), ttsRes.getAbsolutePath());
    			}catch(IOException e){
    				e.printStackTrace();
    			}finally{
    				// The source .lib tree is deleted whether or not the copy succeeded.
    				PluginPaths.deleteRecursively(sdDir);
    			}
    		}
    		if (areAllResourcesReady(ttsRes)) {
    			return false;
    		}else{
    			Logger.log("ttsplugin", "ttsRes not exists");
    		}
    	}
    	return true;
    }
    
    public void promptDownload(final Context context){
    	DialogUtils.showTwoButtonDialog(new DialogUtils.DialogButtonListener() {
			
			@Override
			public void onOKBtn(Dialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(context, DocinPluginActivity.class);
					intent.putExtra("TTSPLUGIN_DOWNLOAD_START", true);
				ActivityTransition.startSlideInAlt(intent, (Activity)context);
			}
			
			@Override
			public void onCancelBtn(Dialog dialog) {
				dialog.dismiss();
			}
		}, (Activity)context, "", "朗读此文件需要安装语音朗读插件，是否去插件中心下载？", "", "");
    }
    
    private boolean isFileReady(File root, String fileName) {
		File file = new File(root, fileName);
		return file.exists() && file.length() > 0;
	}

	public boolean areAllResourcesReady(File root) {
		boolean allResourcesReady = false;
		// Unlike the ciba check, an existing but zero-length root is not rejected here. Ten names
		// are checked, and the first missing or empty one stops the loop.
		if (!root.exists()) {
			return allResourcesReady;
		}

		String[] files = new String[]{"",
                "","","",
                "","","",
				"","",""};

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
