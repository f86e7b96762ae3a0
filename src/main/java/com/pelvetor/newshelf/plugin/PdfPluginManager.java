/*
 * Decides whether the PDF plugin must be installed and, if so, offers a dialog that opens
 * DocinPluginActivity with a flag to start the PDF download. needsInstall reads the plugin.meta
 * version through PluginPaths and compares it to expectedVersion before it looks at the library
 * file. promptDownload casts its Context to Activity, so it must be given an Activity.
 */
package com.pelvetor.newshelf.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.comtools.Logger;

import java.io.File;

public class PdfPluginManager {
    /**
     * Version string that plugin.meta must hold exactly; any other value, including the empty
     * result of an unreadable meta, means the plugin must be installed.
     */
    public static String expectedVersion = "1.0";
    
	private static PdfPluginManager instance;
	
	private PdfPluginManager(){
		
	}
	
	public static PdfPluginManager getInstance(){
		if(instance == null){
			synchronized(PdfPluginManager.class){
				if(instance == null){
					instance = new PdfPluginManager();
				}
			}
		}
		return instance;
	}
	
    /**
     * Returns true unless plugin.meta exists and is nonempty, its version equals expectedVersion,
     * and the library file exists and is nonempty. For example, a meta version of 1.1 against 1.0
     * returns true without checking the library.
     */
    public boolean needsInstall(){
        boolean noNeed = false;
        File pluginMeta = new File(PluginPaths.getPdfMetaPath());
        Logger.log("filelength", "pluginMeta length: " + pluginMeta.length());
        if (pluginMeta.exists() && pluginMeta.length() > 0) {
        	String nativeVersion = PluginPaths.readVersionFromMeta(PluginPaths.getPdfMetaPath());
        	Logger.log("pdfplugin", "nativeVersion: " + nativeVersion);
        	if (!expectedVersion.equals(nativeVersion)) {
        		Logger.log("pdfplugin", "pluginMeta version not equal");
        		noNeed = false;
        	}else{
        		File pluginSoFile = new File(PluginPaths.getPdfSoPath());
        		Logger.log("filelength", "pluginSoFile length: " + pluginSoFile.length());
        		if (!pluginSoFile.exists() || pluginSoFile.length() <= 0) {
        	        Logger.log("pdfplugin", "pluginSoFile not exists");
        		} else {
        			noNeed = true;
        		}
        	}
        }else{
        	Logger.log("pdfplugin", "pluginMeta not exists");
        	noNeed = false;
        }
        return !noNeed;
    }
    
    public void promptDownload(final Context context){
    	DialogUtils.showTwoButtonDialog(new DialogUtils.DialogButtonListener() {
			
			@Override
			public void onOKBtn(Dialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(context, DocinPluginActivity.class);
					intent.putExtra("PDFPLUGIN_DOWNLOAD_START", true);
				ActivityTransition.startSlideInAlt(intent, (Activity)context);
			}
			
			@Override
			public void onCancelBtn(Dialog dialog) {
				dialog.dismiss();
			}
		}, (Activity)context, "", "查看此文件需要安装PDF插件，是否去插件中心下载？", "", "");
    }
}
