/*
 * Manages the x86 reader library plugin: it checks whether the library is installed, shows a
 * download dialog on a reader or home activity, starts the download and updates that dialog from
 * progress broadcasts. showInstallDialog stores the dialog, its progress text and its bar in
 * fields that updateProgress and ProgressReceiver change later, so the dialog must be shown and
 * the receiver registered with registerProgressReceiver for progress to appear. Clicking the
 * progress text runs checkAndInstall, which hands the download to PluginDownloader. The single
 * lazily created instance keeps this state across activities.
 */
package com.pelvetor.newshelf.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.download6.DownloadTask2;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.zenvivel.mmbookreader.MMBookReader;

import java.io.File;
import java.lang.ref.WeakReference;

public class X86ReaderPluginManager {
    public static String expectedVersion = "1.0";

	private static X86ReaderPluginManager instance;
	
	/**
	 * Weak references hold the calling activity without preventing its garbage collection.
	 */
	private WeakReference<MMBookReader> readerRef;
	private WeakReference<DocinHomeActivity> homeActivityRef;
	
	private Dialog installDialog;
	private TextView progressText;
	private ProgressBar progressBar;
	
	private ProgressReceiver progressReceiver;
	
	private X86ReaderPluginManager(){
		
	}
	
	public static X86ReaderPluginManager getInstance(){
		if(instance == null){
			synchronized(X86ReaderPluginManager.class){
				if(instance == null){
					instance = new X86ReaderPluginManager();
				}
			}
		}
		return instance;
	}
	
    /**
     * Returns true unless plugin.meta is nonempty, its version equals expectedVersion and
     * libCBook.so is nonempty; unlike the other managers, it logs nothing.
     */
    public boolean needsInstall(){
    	boolean noNeed = false;
        File pluginMeta = new File(PluginPaths.getX86MetaPath());
        if (pluginMeta.exists() && pluginMeta.length() > 0) {
        	String nativeVersion = PluginPaths.readVersionFromMeta(PluginPaths.getX86MetaPath());
        	if (!expectedVersion.equals(nativeVersion)) {
        		noNeed = false;
        	}else{
        		File pluginSoFile = new File(PluginPaths.getLibCBookPath());
        		if (pluginSoFile.exists() && pluginSoFile.length() > 0) {
        			noNeed = true;
        		}
        	}
        }
    	return !noNeed;
    }

	/**
	 * show the dialog of downloading the plugin
	 * @param activity
	 * @param listener
	 * @return
	 */
	public Dialog showInstallDialog(Activity activity, InstallDialogListener listener)
	{
		// Only MMBookReader and DocinHomeActivity are accepted; any other activity, or one that is
		// finishing, gets no dialog and a null return.
		if(activity instanceof MMBookReader)
		{
			readerRef = new WeakReference<MMBookReader>((MMBookReader) activity);
			activity = (Activity)readerRef.get();
		}
		else if(activity instanceof DocinHomeActivity)
		{
			homeActivityRef = new WeakReference<DocinHomeActivity>((DocinHomeActivity) activity);
			activity = (Activity)homeActivityRef.get();
		}
		else
		{
			activity = null;
		}
		if(activity != null && !activity.isFinishing())
		{
			final Activity activity2 = activity;
			installDialog =
					DialogUtils.showDownloadDialog(activity, "", "安装x86阅读库后，即可享受优质的阅读服务。",
							"");
			if(installDialog == null)
			{
				return null;
			}
			// The dialog cannot be dismissed with the back key or a touch outside it, so it closes
			// through the close icon or the progress text handler.
			installDialog.setCancelable(false);
			installDialog.setCanceledOnTouchOutside(false);
			progressText = (TextView) installDialog.findViewById(R.id.tv_id_x86_download_textview);
			progressBar = (ProgressBar) installDialog.findViewById(R.id.pb_id_x86_download_progressbar);
			ImageView close = (ImageView) installDialog.findViewById(R.id.iv_id_x86_onebtndialog_close);
			// The info dialog's own button gives way to this dialog's install button, progress and close.
			installDialog.findViewById(R.id.tv_common_onebtndialog_ok_btn).setVisibility(View.GONE);
			progressText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			close.setVisibility(View.VISIBLE);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					installDialog.dismiss();
					if(listener != null)
					{
						listener.onInstallClick();
					}
				}
			});
			progressText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click checks the install state again: while the plugin is still missing it
					// starts or prompts the download, and once the plugin is installed it closes
					// the dialog and reports onCancelClick.
					if(needsInstall())
					{
						checkAndInstall(activity2);
					}
					else
					{
						installDialog.dismiss();
						if(listener != null)
						{
							listener.onCancelClick();
						}
					}
				}
			});
			return installDialog;
		}
		else
		{
			return null;
		}
	}
    
	/**
	 * check out whether it needs to be installed, and then handle based on the connecting status of the network
	 * @param activity
	 */
    public void checkAndInstall(final Activity activity){
		// A cached download task under key 115 blocks starting another one.
		DownloadTask2 downloadTask = DocinApplication.getInstance().getPluginDownloadTaskFromCache("115");
        if(needsInstall() && downloadTask == null){
        	// On a mobile network the user is asked first; otherwise the download starts at once,
        	// and the placeholder progress text is shown only if a network is available.
        	if(NetworkUtils.isMobileNetwork(activity)){
        		showInstallPrompt(activity);
        	}else{
        		if(NetworkUtils.isNetworkAvailable(activity)){
            		updateProgress(-1);
            	}
        		PluginDownloader.getInstance(activity).downloadX86Reader();
        	}
        }
    }
    
	private void showInstallPrompt(final Activity activity)
	{
		DialogUtils.showTwoButtonDialog(new DialogUtils.DialogButtonListener() {

			@Override
			public void onOKBtn(Dialog dialog)
			{
				dialog.dismiss();
				if(NetworkUtils.isNetworkAvailable(activity))
				{
					updateProgress(-1);
				}
				PluginDownloader.getInstance(activity).downloadX86Reader();
			}

			@Override
			public void onCancelBtn(Dialog dialog)
			{
				dialog.dismiss();
			}
		}, activity, "", "", "", "");
	}
    
	private void updateProgress(int progreess)
	{
		if(progressText != null)
		{
			// The text stays unclickable while a download is reported, and ProgressReceiver makes
			// it clickable again on success or on a stop.
			progressText.setClickable(false);
			progressText.setTextColor(Color.parseColor(""));
			// A negative value, such as the -1 from checkAndInstall, shows placeholder text; 42
			// shows 42%.
			if(progreess < 0)
			{
				progressText.setText("");
			}
			else
			{
				progressText.setText(progreess + "%");
			}
		}
	}
	
	/**
	 * Registers ProgressReceiver for the x86 progress action on an accepted activity that is not
	 * finishing; unregisterProgressReceiver must later be called with that same activity.
	 */
	public void registerProgressReceiver(Activity activity)
	{
		if(activity instanceof MMBookReader)
		{
			readerRef = new WeakReference<MMBookReader>((MMBookReader) activity);
			activity = (Activity)readerRef.get();
		}
		else if(activity instanceof DocinHomeActivity)
		{
			homeActivityRef = new WeakReference<DocinHomeActivity>((DocinHomeActivity) activity);
			activity = (Activity)homeActivityRef.get();
		}
		else
		{
			activity = null;
		}
		if(activity != null && !activity.isFinishing())
		{
			progressReceiver = new ProgressReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.pelvetor.newshelf.plugin.x86.RECEIVER");
			activity.registerReceiver(progressReceiver, intentFilter);
		}
	}
	
	public void unregisterProgressReceiver(Activity activity)
	{
		if(activity instanceof MMBookReader)
		{
			readerRef = new WeakReference<MMBookReader>((MMBookReader) activity);
			activity = (Activity)readerRef.get();
		}
		else if(activity instanceof DocinHomeActivity)
		{
			homeActivityRef = new WeakReference<DocinHomeActivity>((DocinHomeActivity) activity);
			activity = (Activity)homeActivityRef.get();
		}
		else
		{
			activity = null;
		}
		if(activity != null && !activity.isFinishing())
		{
			// The null check and the reset let repeated unregister calls pass without
			// unregistering twice.
			if(progressReceiver != null)
			{
				activity.unregisterReceiver(progressReceiver);
				progressReceiver = null;
			}
		}
	}
	
	/**
	 * Turns progress broadcasts for this plugin into dialog updates; broadcasts for other plugin
	 * names are ignored.
	 */
	private class ProgressReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(action.equals("com.pelvetor.newshelf.plugin.x86.RECEIVER"))
			{
				Bundle bundle = intent.getExtras();
				if(bundle != null)
				{
					String pluginName = bundle.getString("pluginName");
					boolean isPluginPause = bundle.getBoolean("isPluginPause");
					boolean isPluginLoading = bundle.getBoolean("isPluginLoading");
					boolean isDownloadSuccess = bundle.getBoolean("isDownloadSuccess");
					if(!"x86ReaderPlugin".equals(pluginName))
					{
						return;
					}
					
					// The three flags select the state: paused leaves the dialog as it is, loading
					// shows the percent, success fills the bar and makes the text clickable, and
					// all three false also makes the text clickable without moving the bar. Any
					// other combination is ignored.
					if(isPluginPause && !isPluginLoading && !isDownloadSuccess)
					{
						// paused: nothing to update
					}
					else if(!isPluginPause && isPluginLoading && !isDownloadSuccess)
					{
						int progress = bundle.getInt("x86ReaderPluginPercent");
						// Views are touched only while the dialog is showing, since the fields
						// keep their values after it closes.
						if(installDialog != null && installDialog.isShowing())
						{
							progressBar.setProgress(progress);
							updateProgress(progress);
						}
					}
					else if(!isPluginLoading && !isPluginPause && isDownloadSuccess)
					{
						if(installDialog != null && installDialog.isShowing())
						{
							progressBar.setProgress(100);
							progressText.setText("");
							progressText.setTextColor(Color.WHITE);
							progressText.setClickable(true);
						}
					}
					else if(!isPluginLoading && !isPluginPause && !isDownloadSuccess)
					{
						if(installDialog != null && installDialog.isShowing())
						{
							progressText.setText("");
							progressText.setTextColor(Color.WHITE);
							progressText.setClickable(true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Callbacks from the install dialog: onInstallClick fires on the close icon, and onCancelClick
	 * fires when the progress text is clicked once no install is needed.
	 */
	public interface InstallDialogListener{
		public void onInstallClick();
		public void onCancelClick();
	}
}
