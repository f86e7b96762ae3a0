/*
 * Runs a one-shot update check when started. A background thread checks that the active network is
 * Wi-Fi and fetches a JSON version record, storing its version number and file url in fields. On
 * success it signals a main-thread handler, which compares that number with the installed
 * versionCode. If the server's number is higher, the handler shows a non-dismissable dialog whose
 * confirm button starts UpdateNewAPKService with the stored url. Every other outcome stops the
 * service. The dialog must be built in onStart before the handler uses it.
 */
package com.pelvetor.reader;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.pelvetor.util.L;
import com.pelvetor.zlibrary.ui.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateService extends Service {
	/**
	 * Set from the "version" key by getServerVersion and read by the handler; it stays 0 until a
	 * fetch parses.
	 */
	private int serverVersionCode = 0;
    /**
     * Set from the "fileurl" key and passed on as the "updateurl" extra when the user accepts the
     * update.
     */
    private String serverUpdateUrl="";
	/**
	 * Created in onStart and configured and shown in myHandler, so a new start request replaces
	 * it.
	 */
	private AlertDialog dialog;
	/**
	 * Binding yields no interface, so the service is used only through start requests.
	 */
	public IBinder onBind(Intent intent) {
		L.l("=======================onBind======");
		return null;

	}
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);

	}
	public void onCreate() {
		super.onCreate();
	
	}



	/**
	 * Each start builds a fresh dialog and launches a new check thread.
	 */
	public void onStart(Intent intent, int startId) {
		L.l("=======================onStart");
		super.onStart(intent, startId);
    	// The builder gets the application context rather than an activity, so the window type is
    	// switched to a system alert before the dialog is shown.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
    	dialog = builder.create();
    	// Swallow all keys so the update prompt cannot be dismissed by the back key
    	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
 			
 			// Consuming every key means the dialog can only be closed through its buttons.
 			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
 				return true;  			    
 		    }
 		});
       // The check runs off the main thread because getServerVersion does network I/O.
       new CheckNetStateThread().start();
	}
	/**
	 * The base onStartCommand forwards to onStart, which is where the check begins.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.l("=======================onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		this.stopSelf();
		L.l("===CheckUpdateService.this====================onDestroy");
		super.onDestroy();
	}
	
	   // Checks for an update only when connected over Wi-Fi
	   private class CheckNetStateThread extends Thread {

	       public void run() {
	         	// getCurrentNetworkInfo returns null with no active network, and the literal-first
	         	// equals treats that as not Wi-Fi.
	         	if("WIFI".equals(getCurrentNetworkInfo())){
	        	    if("ok".equals(getServerVersion())){
	        	    	// Message 0 carries no data; the handler reads the fields this thread has
	        	    	// just filled.
	        	    	myHandler.sendEmptyMessage(0); 
	        	    }else{
	        	    	stopSelf();
	        	    }
	         	}else{
	         	    stopSelf();
	         	}
	        }
	      }
	   
	   
	   /**
	    * Returns "ok" when both keys parse, "error" on malformed JSON or a missing key, and
	    * "offline" when the fetch helper returns null or "offline". If "version" parses but
	    * "fileurl" is missing, serverVersionCode is set while the result is still "error".
	    */
	   private String getServerVersion() {
	    	L.l("===============splashActivity=======4444444444444=================================================="); 
	   	    String jsonString=DocinLibraryActivity.getWebViewContent("http://update.example/app/dbox/version.do?platform=android&desktype=1&ssl=1","UTF-8");
	   	    if(!"offline".equals(jsonString)&&jsonString!=null){
	   			   try {
	   				JSONObject jsonObject=new JSONObject(jsonString); 
				    L.l("version: "+jsonObject.getInt("version"));
				    // For {"version":12,...} this stores 12.
				    serverVersionCode=jsonObject.getInt("version");
				    L.l("fileurl: "+jsonObject.getString("fileurl"));
				    serverUpdateUrl=jsonObject.getString("fileurl");
				   } catch (JSONException e) {
					e.printStackTrace();
					return "error";
				   }  
				   return "ok";
	   	    }else{
	   	    	return "offline";
	   	    }
	    }
	   
	   /**
	    * Reads the installed package's versionCode. If the lookup of its own package fails, it
	    * falls back to 1.
	    */
	   private int getVersionCode(){
			PackageManager pm=getPackageManager();
			int code=1;
			try {
				PackageInfo info=pm.getPackageInfo(getPackageName(), 0);
			    code=info.versionCode;
			    L.l("code:  "+info.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return code;
		}
	   
	   /**
	    * Returns the active network's type name, such as "WIFI" or "MOBILE", or null when no
	    * network is active.
	    */
	   public String getCurrentNetworkInfo() {
		      String NetState = null;	
		      ConnectivityManager conMan=(ConnectivityManager)getApplicationContext()
		       .getSystemService(Context.CONNECTIVITY_SERVICE);
		      NetworkInfo activeInfo = conMan.getActiveNetworkInfo();
		      if(activeInfo!=null){
		      NetState = activeInfo.getTypeName(); 
		      }
		      return NetState;
	  }
	   

	   /**
	    * The no-argument Handler binds to the looper of the thread that creates the service, so
	    * handleMessage runs on the main thread and may touch the dialog.
	    */
	   private Handler myHandler = new Handler(){
			public void handleMessage(Message msg){
				// If the server reports 12 and the installed code is 11, the prompt appears. With
				// equal or lower numbers, the service shuts down.
				if(serverVersionCode>getVersionCode()){ 
					StringBuffer sb=new StringBuffer();
	                sb.append("检测到新版本,");
	                sb.append("是否升级？");
	                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	                dialog.setIcon(R.drawable.openreader);
	                dialog.setTitle("软件更新");
	                dialog.setMessage(sb.toString());
	                // Accepting starts the download service from a new thread and then stops this
	                // service.
	                dialog.setButton3("确定", 
	                		new DialogInterface.OnClickListener(){
	                	                    public void onClick(DialogInterface dialog, int whichButton){				                     		
		                        	           new Thread(new Runnable() {
										public void run() {
											try{
											   Intent i = new Intent(getApplicationContext(), UpdateNewAPKService.class);
											   i.putExtra("updateurl",serverUpdateUrl);
											   // The download service receives the server url and a
											   // fixed apk file name.
											   i.putExtra("updatename","开放阅读器.apk");
											   startService(i);
											   stopSelf();									       
											}catch(Exception e){
											   e.printStackTrace();
											   
											}
										 }
									   }).start();
	                			  }
	                			 }); 
	                // Declining closes the dialog and ends the service without downloading.
	                dialog.setButton2("取消", new DialogInterface.OnClickListener(){
	                	public void onClick(DialogInterface dialog, int whichButton){
	                		dialog.dismiss();
	                        stopSelf();
	                	} 
	                });
	                dialog.show();
				}else{
					// No newer version: onDestroy runs, and its stopSelf call ends the service.
					onDestroy();
				}
			};
	    };
}
