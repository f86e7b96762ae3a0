/*
 * Downloads files requested through a bound interface, one at a time on a single worker thread,
 * and reports each download through status-bar notifications and broadcasts. A request enters
 * through the binder stub, goes to downloadFile, waits in downloadSeendMessage for a network check
 * run on mHanlder, and is then streamed to disk by down_file. A finished file is then moved or
 * unpacked by moveCacheBook. Progress and results go through sendMsg to the main-thread handler,
 * which builds notifications in notificationDownload. The threads share per-URL state in
 * urlContainerHashMap and urlStopKind, and share notification ids in myDownloadingName. The
 * extract flags and lists are set during moving and read straight after it by down_file and
 * sendMyBroadCast.
 */
package com.pelvetor.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelvetor.reader.SplashActivity;
import com.pelvetor.reader.shelves.DocinShelvesActivity.ZipRarFile;
import com.pelvetor.reader.shelves.ShelvesFileInfoList;
import com.pelvetor.reader.shelves.ShelvesNReaderActivity;
import com.pelvetor.util.L;
import com.pelvetor.util.UnZip;
import com.pelvetor.zlibrary.core.util.ZLNetworkUtil;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import app.util.IoUtils;

public class TestService extends Service{
		public static String DOCIN_ACTION_DOWN = "com.pelvetor.down";  
	/**
	 * Static handle to the running service, replaced in onCreate by the instance the system
	 * created; an object made by instance() through new has no attached Context.
	 */
	public static TestService testService=null;
	public  TestService instance(){
			if(testService==null){
				testService=new TestService();
			}
			return testService;
	}
	/**
	 * Stop kinds stored per URL in urlStopKind: -1 while running, 0 for a stop and 1 for a pause,
	 * matching the kindFlag values that setStop accepts.
	 */
	private static int stopKind_downloding=-1,stopKind_Stop=0,stopKind_Pause=1;
	/**
	 * Connect timeout in milliseconds for down_file; READ_TIME_OUT below is the per-read limit,
	 * and exceeding either surfaces as SocketTimeoutException in downloadSeendMessage.
	 */
	private static final int TIME_OUT = 5000;

	private static final int READ_TIME_OUT = 8000;
	/**
	 * NetWorkConnect holds the last result of checkNetworkInfo; 0 means no check has finished yet,
	 * and downloadSeendMessage resets it to 0 and polls until a real code appears.
	 */
	public static int NetWorkConnect=0,NETWORK_STATE_CONNECT_WIFI=11,
					NETWORK_STATE_CONNECT_MOBILE=12,NETWORK_STATE_DISCONNECT=-1;

	Context context;
	Button sureButton,cancelButton;
	TextView tv;
	AlertDialog dialog;
	private BookDownloaderInterface.Stub mBind;
	/**
	 * Maps a notification key, the folder part followed by the display name, to the Integer
	 * notification id handed out by notifyNotificationId.
	 */
	private Hashtable<String, Object> myDownloadingName=new Hashtable<String, Object>();
    /**
     * Per-URL status string: "downloading" or "pausing". A URL that is absent is treated as new by
     * downloadFile and as stopped by getStopFlag.
     */
    private Hashtable<String,String> urlContainerHashMap=new Hashtable<String, String>();
    private Hashtable<String,String> contentType=new Hashtable<String,String>();
    /**
     * Per-URL stop kind read by getStopKind; a missing entry counts as a stop.
     */
    private Hashtable<String,Integer> urlStopKind=new Hashtable<String, Integer>();
    
    public static boolean isCaldaNexDownLoad = false;
   
    /**
     * A pool with one thread runs downloads strictly one after another in submission order, so the
     * shared extract flags and lists are never written by two downloads at once.
     */
    private final ExecutorService executorService ;
    HashMap<String, Object> threadHashMap=new HashMap<String, Object>();
    
    private String CURRENTERROR = "";

    public  boolean  moblieFlag=false;
    
    /**
     * Built on the thread that creates the service, the main thread, so checkNetworkInfo and the
     * dialogs it opens run there while the worker thread polls NetWorkConnect.
     */
    private Handler mHanlder=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			 NetWorkConnect = checkNetworkInfo();
			super.handleMessage(msg);
		}
    	
    };
     /**
      * Message codes for sendMsg; each value equals the case number that handler switches on.
      */
     private final int DOWNLOAD_START = 0;
	    private final int DOWNLOADING = 1;
	    private final int DOWNLOAD_FINISH = 2;
	    private final int DOWNLOAD_INTERRUPT = 3;
	    private final int DOWNLOAD_ERROR = 4;
	    private final int EXTRACT_RAR_ZIP_ERROR = 5;
	    private final int EXTRACT_RAR_ZIP_SUCCESS = 6;
	    private final int NO_ANALYSIS_FILE_EXTRACT_SUCCESS = 7;
	    private final int DOWNLOAD_OUT_TIME = 8;
	    	    
	    /**
	     * Status values sent in the "value" extra of broadcasts. They lie outside the 0–100
	     * progress range and the 200 used for an interrupted download.
	     */
	    public static final int STATE_ERROR = 404;
	    public static final int STATE_URL_INVALID = 555;
	    public static final int STATE_OUT_TIME = 999;
	    public static final int DO_ZIP = 0;
	    public static final int DO_RAR = 1;
	    public TestService() {
	        executorService = Executors.newFixedThreadPool(1);
	    }

	    /**
	     * Runs on the main thread and turns each worker message into a notification update;
	     * msg.obj carries the "url|folder/|name" string and arg1 carries the progress or size.
	     */
	    private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 0:
	            	notificationDownload(DOWNLOAD_START,msg.arg1,(String)msg.obj);
	                break;
	            case 1:
	                notificationDownload(DOWNLOADING,msg.arg1,(String)msg.obj);
	                break;
	            case 2:
	            	notificationDownload(DOWNLOAD_FINISH,msg.arg1,(String)msg.obj);
	                break;
	            case 3:
	            	notificationDownload(DOWNLOAD_INTERRUPT,msg.arg1,(String)msg.obj);
	                break;
	            case 4:
	            	notificationDownload(DOWNLOAD_ERROR,msg.arg1,(String)msg.obj);
	            	break;
	            case 5:
	            	notificationDownload(EXTRACT_RAR_ZIP_ERROR,msg.arg1,(String)msg.obj);
	            	break;
	            case 6:
	            	notificationDownload(EXTRACT_RAR_ZIP_SUCCESS,msg.arg1,(String)msg.obj);
	            	break;
	            case 7:
	            	notificationDownload(NO_ANALYSIS_FILE_EXTRACT_SUCCESS,msg.arg1,(String)msg.obj);
	            	break;
	            case 8:
	            	notificationDownload(DOWNLOAD_OUT_TIME,msg.arg1,(String)msg.obj);
	            	break;
	            }
	        }
	    };
	    
	    /**
	     * Cancels the notification registered under idString. Ids start at 1, so an id of 0 would
	     * mean nothing was registered; the entry itself stays in the table.
	     */
	    public void interruptNotification(String idString){
	    	synchronized(myDownloadingName){
		    	if (myDownloadingName.containsKey(idString)) {
		    		int notificationId =(Integer)myDownloadingName.get(idString);
		    		NotificationManager mNotificationManager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		    		if (0!=notificationId){
		    			mNotificationManager.cancel(notificationId);
		    		}
		    	}
	    	}
	    }
	    
	public void notificationDownload(int flag,int arg1,String obj){
		String[] str=obj.split("\\|");
		if (str.length==0){
			return;
		}
		String url=str[0];
		String filePathString=str[1];
		String showNameString=str[2];
		NotificationManager mNotificationManager=null;
		Notification notification;
		int id=0;
		String idString=filePathString+showNameString;
		switch(flag){
		case DOWNLOAD_START:
			notification=createDownloadProgressNotification(showNameString);
			id=notifyNotificationId(DOWNLOAD_START, idString, notification);
			L.l("========create========id:"+id);
			if (0!=id){
				mNotificationManager = (NotificationManager)getSystemService(
				        Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(id, notification);
			}
			break;
		case DOWNLOADING:
			// arg1 here is the percent computed in down_file, or a negative value for an
			// indeterminate bar.
			notification=startDownloadProgressNotification(showNameString, arg1);
			id=notifyNotificationId(DOWNLOAD_START, idString, notification);
			if (0!=id){
				mNotificationManager = (NotificationManager)getSystemService(
				        Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(id, notification);
			}
			break;
		case DOWNLOAD_FINISH:
			L.l("=================notifycation=======完成idString:"+idString);
			notification=finishDownloadFinishNotification(filePathString, showNameString);
			String idString2=idString.substring(0, idString.lastIndexOf("."));
			id=notifyNotificationId(DOWNLOAD_START, idString2, notification);
			L.l("=================notifycation=======完成idString2:"+idString2+"  id"+": "+id);
			if (0!=id){
				mNotificationManager = (NotificationManager)getSystemService(
				        Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(id, notification);
				urlStopKind.remove(url);
				removeUrl(url);
			}
			break;
		case DOWNLOAD_INTERRUPT:
			// The notification built here is only used to look up the id. It is not posted: a stop
			// cancels the existing notification, while a pause leaves the last progress
			// notification on screen.
			notification=createDownloadProgressNotification(showNameString);
			id=notifyNotificationId(DOWNLOAD_START, idString, notification);
			if (0!=id){
				mNotificationManager = (NotificationManager)getSystemService(
				        Context.NOTIFICATION_SERVICE);
				if (getStopKind(url)==stopKind_Stop){
					mNotificationManager.cancel(id);
					urlStopKind.remove(url);
					removeUrl(url);
				}
			}
			break;
		case DOWNLOAD_ERROR:
		// Timeouts and other errors share this branch; the ongoing progress notification is
		// cancelled first, then an auto-cancelling warning is posted under the same id, and the
		// URL state is dropped even if no id was found.
		case DOWNLOAD_OUT_TIME:
			notification=DownloadErrNotification(url, showNameString);
			id=notifyNotificationId(DOWNLOAD_START, idString, notification);
			L.l("===0000====error========id:"+id);
			if (0!=id){
				mNotificationManager = (NotificationManager)getSystemService(
				        Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(id);
				mNotificationManager.notify(id, notification);			
			}
			L.l("==error====111=============url:"+url);
			urlStopKind.remove(url);
			removeUrl(url);
			break;
		case EXTRACT_RAR_ZIP_ERROR:
			
			// obj for this case carries no appended extension, so idString already matches the key
			// used during the download and no cut is needed.
			notification=DownloadErrNotification(url, showNameString+" 解压失败!");
			L.l("========================error:"+idString);
			id=notifyNotificationId(DOWNLOAD_START, idString, notification);
			L.l("========errror========id:"+id);
			if (0!=id){
				mNotificationManager = (NotificationManager)getSystemService(
				        Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent();  
	            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,  
	                    intent,  
	                    PendingIntent.FLAG_UPDATE_CURRENT);  
	            notification.contentIntent = contentIntent;  
				mNotificationManager.notify(id, notification);
				urlStopKind.remove(url);
				removeUrl(url);
			}
			
			break;
		case EXTRACT_RAR_ZIP_SUCCESS:
			L.l("=================notifycation=======下载自动解压成功idString:"+idString);
			notification=finishDownloadAndExtractFilesFinishNotification(filePathString, showNameString);
			String idString3=idString.substring(0, idString.lastIndexOf("."));
			id=notifyNotificationId(DOWNLOAD_START, idString3, notification);
			L.l("=================notifycation=======下载自动解压成功idString2:"+idString3+"  id"+": "+id);
			if (0!=id){
				mNotificationManager = (NotificationManager)getSystemService(
				        Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent();  
	            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,  
	                    intent,  
	                    PendingIntent.FLAG_UPDATE_CURRENT);  
	            notification.contentIntent = contentIntent;  
				mNotificationManager.notify(id, notification);				
				urlStopKind.remove(url);
				removeUrl(url);
			}						
			break;
		case NO_ANALYSIS_FILE_EXTRACT_SUCCESS:	
			L.l("=================notifycation======无可以识别文件，解压成功idString:"+idString);
			notification=noAnalyFileafterFinishDownloadAndExtractFilesNotification(filePathString, showNameString);
			String idString4=idString.substring(0, idString.lastIndexOf("."));
			id=notifyNotificationId(DOWNLOAD_START, idString4, notification);
			L.l("=================notifycation=======无可以识别文件，解压成功idString2:"+idString4+"  id"+": "+id);
			if (0!=id){
				mNotificationManager = (NotificationManager)getSystemService(
				        Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent();  
	            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,  
	                    intent,  
	                    PendingIntent.FLAG_UPDATE_CURRENT);  
	            notification.contentIntent = contentIntent;  
				mNotificationManager.notify(id, notification);
				urlStopKind.remove(url);
				removeUrl(url);
			}
			
			break;
	}
}
	
	/**
	 * A new key gets size()+1 as its id, so the first key gets 1 and the second gets 2. Nothing in
	 * this class removes keys from the table, so each new key gets a new number. The
	 * notification's when field is overwritten with the id.
	 */
	public int notifyNotificationId(int flag, String idString,Notification notification){
		int notificationId=0;
		if (!myDownloadingName.containsKey(idString)){
			notificationId=myDownloadingName.size()+1;
			myDownloadingName.put(idString, notificationId);
		}else{
			notificationId=(Integer)myDownloadingName.get(idString);
		}
		notification.when=notificationId;
		return notificationId;
	}
	
	private Notification DownloadErrNotification(String url,String fileName){
    	String tickerText=fileName;
    	String contentText=CURRENTERROR;
    	Notification notification;
    	notification = new Notification(android.R.drawable.stat_sys_warning,
                tickerText, System.currentTimeMillis());
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;  
          
        Intent intent = new Intent();  
        intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));  
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  
                intent,  
                0);  
          
        notification.setLatestEventInfo(getApplicationContext(), fileName,  
                contentText, contentIntent);  
        return notification;
    }
	
	/**
	 * showName drops the extension. The tap intent opens the reader with BookPath set to
	 * booksCachePathAfterDownload plus the folder part plus the full name, for example "cache/"
	 * and "abc.txt".
	 */
	private Notification finishDownloadFinishNotification(String path,String fileName){
        String showName=fileName.substring(0,fileName.lastIndexOf("."));
    	String tickerText=showName;
    	Notification notification;
    	notification = new Notification(android.R.drawable.stat_sys_download_done,
                tickerText, System.currentTimeMillis());
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;  
    	          
    	Intent intent =new Intent(this, ShelvesNReaderActivity.class) ;  
        intent.setAction(Intent.ACTION_VIEW)  
        .putExtra("BookPath" ,SplashActivity.booksCachePathAfterDownload+path+fileName )
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));  
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  
                intent,  
                0);  
          
        notification.setLatestEventInfo(getApplicationContext(), showName,  
                "完成!", contentIntent);  
        return notification;
    }
	
	
	/**
	 * Has no tap action; the text only points the user to the shelf, because the extracted files
	 * sit under a separate path.
	 */
	private Notification finishDownloadAndExtractFilesFinishNotification(String path,String fileName){
        String showName=fileName.substring(0,fileName.lastIndexOf("."));
    	String tickerText=showName;
    	Notification notification;
    	notification = new Notification(android.R.drawable.stat_sys_download_done,
                tickerText, System.currentTimeMillis());
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;  
        
        notification.setLatestEventInfo(getApplicationContext(), showName,  
                "下载解压完成,请到书架查看!", null);  
        return notification;
    }
	
	private Notification noAnalyFileafterFinishDownloadAndExtractFilesNotification(String path,String fileName){
        String showName=fileName.substring(0,fileName.lastIndexOf("."));
    	String tickerText=showName;
    	Notification notification;
    	notification = new Notification(android.R.drawable.stat_sys_warning,
                tickerText, System.currentTimeMillis());
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;  
        
        notification.setLatestEventInfo(getApplicationContext(), showName,  
                "下载解压未发现可阅读文件,请尝试其他格式下载!", null);  
        return notification;
    }
	
	/**
	 * A negative pro gives an indeterminate bar with empty text. Otherwise the bar is set to pro
	 * out of 100, so 37 shows "37%". The ongoing flag keeps the user from swiping the notification
	 * away while the download runs.
	 */
	private Notification startDownloadProgressNotification(String showname,int pro){
		String s=showname.substring(showname.lastIndexOf("/")+1);
        RemoteViews contentView = new RemoteViews(getPackageName(),  
                R.layout.download_notification);  
        int progress=pro;
        
        if (progress<0){
        	contentView.setTextViewText(R.id.download_notification_progress_text, ""); 
        	contentView.setProgressBar(R.id.download_notification_progress_bar, 100, 0, true);  
           
        }else{
        	contentView.setTextViewText(R.id.download_notification_title,s);
        	contentView.setTextViewText(R.id.download_notification_progress_text, progress+"%"); 
        	contentView.setProgressBar(R.id.download_notification_progress_bar, 100, progress, false);
        }
        Intent intent = new Intent();  
        intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));  
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  
                intent,  
                PendingIntent.FLAG_UPDATE_CURRENT);  
        Notification notification = new Notification();  
        notification.icon = android.R.drawable.stat_sys_download;  
        notification.flags |= Notification.FLAG_ONGOING_EVENT;  
        notification.contentView = contentView;  
        notification.contentIntent = contentIntent;  
        return notification;
	}

	/**
	 * Initial form shown on start: title is the part of the name after the last "/", with an
	 * indeterminate bar until the first percentage arrives.
	 */
	private Notification createDownloadProgressNotification(String showname){
		String s=showname.substring(showname.lastIndexOf("/")+1);
	    RemoteViews contentView = new RemoteViews(getPackageName(),  
	            R.layout.download_notification);  
	    contentView.setTextViewText(R.id.download_notification_title,s);
	    contentView.setTextViewText(R.id.download_notification_progress_text, ""); 	  
	    contentView.setProgressBar(R.id.download_notification_progress_bar, 100, 0, true);
	
	    Intent intent = new Intent();  
	    
	    intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));  
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  
	            intent,  
	            0);  
	  
	    Notification notification = new Notification();  
	    notification.icon = android.R.drawable.stat_sys_download;  
	    notification.flags |= Notification.FLAG_ONGOING_EVENT;  
	    notification.contentView = contentView;  
	    notification.contentIntent = contentIntent;  
	    return notification;
	}
	
	@Override  
    public IBinder onBind(Intent intent) {  
        // onCreate already calls initBind, so this branch only builds the stub if binding happens
        // with mBind still unset.
        if(null==mBind)
		{
			/**
			 * 初始化mBind成员
			 */
			initBind();
		}
        return mBind;  
    }  
	
	

	@Override
	public void onCreate() {
		super.onCreate();
		// context must be set before initBroadCast, which registers through it, and before any
		// network check or dialog, which use it as well.
		context=this.getApplicationContext();
		testService=TestService.this;
        initBind();
        
        initBroadCast();
	}
	//网络变化监听
	public void initBroadCast(){
		// The receiver registered here is unregistered in onDestroy.
		IntentFilter it = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(broadIntent, it);
	}

	/**
	 * When Wi-Fi is connected it clears the mobile-data consent, so the next download over mobile
	 * data asks again.
	 */
	private BroadcastReceiver broadIntent=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi=connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifi.isConnected()){
				moblieFlag=false;
			}
		}
	};
	
	/** 
     * 初始化mBind成员 
     */  
    public void initBind(){
    	// Each call rebuilds the extension table and replaces mBind with a new stub.
    	contentType.put("application/octet-stream", "epub");
    	contentType.put("application/pdf", "pdf");
    	contentType.put("text/plain", "txt");
    			
    	mBind = new BookDownloaderInterface.Stub() {
			@Override
			public void beginDownload(String url, String savePath,
					String showName,String exp) throws RemoteException {
				 L.l("=====^ 0 ^=============beginDownload=========service=====");
				// Returns once the work is queued; the download itself runs on the executor.
				downloadFile(url,savePath,showName,exp);
				
			}
			
			
			@Override
			public void stopDownload(String url,int kindFlag,String idString) throws RemoteException {
				setStop(url, kindFlag, idString);
			}

		};
    }

	/**
	 * kindFlag 0 stops the download: it cancels the notification and drops the URL's state. The
	 * loop in down_file then sees getStopFlag return false. kindFlag 1 pauses: the URL is marked
	 * "pausing" and given stop kind 1, and the interrupt branch then keeps the notification. Any
	 * other value changes nothing.
	 */
	public void setStop(String url,int kindFlag,String idString){
		if(kindFlag==0){
			interruptNotification(idString);
		}
		
		 if (kindFlag==0){
				L.l("====222==========acesss  stop================");
				removeUrl(url);
				urlStopKind.remove(url);
		    }
			if (kindFlag==1){
				L.l("====333==========acesss  pause================");
			   urlContainerHashMap.put(url, "pausing");
			   urlStopKind.put(url, stopKind_Pause);
		    }
	}
	
	
	 /**
	  * True only while the URL's status is "downloading"; paused, stopped or unknown URLs all read
	  * as false, which ends the copy loop in down_file after the current chunk.
	  */
	 private boolean getStopFlag(String url) {
		if (urlContainerHashMap.containsKey(url)) {
			if (urlContainerHashMap.get(url).equals("pausing")) {
				return false;
			}else if(urlContainerHashMap.get(url).equals("stopping")){
				return false;
			}
				return  urlContainerHashMap.get(url).equals("downloading");
			
		}
		return false;
	 }
	 
	 /**
	  * A missing entry or 0 gives stopKind_Stop, 1 gives stopKind_Pause, and anything else, such
	  * as the -1 stored when a download starts, gives stopKind_downloding.
	  */
	 int getStopKind(String url){
		 if (null==urlStopKind){
			 return stopKind_Stop;
		 }else{
			 if (urlStopKind.containsKey(url)){
				 if (urlStopKind.get(url).intValue()==0){
					 return stopKind_Stop;
				 }else if(urlStopKind.get(url).intValue()==1){
					 return stopKind_Pause;
				 }else{
					 return stopKind_downloding;
				 }
			 }else{
				 return stopKind_Stop;
			 }
		 }
	 }
	  
	 /**
	  * Calling super.onDestroy() directly does not ask the system to stop the service. It also
	  * leaves the worker pool and receiver that the override releases in place.
	  */
	 public void removeUrl(String url){
		 if (urlContainerHashMap.containsKey(url)){
			 urlContainerHashMap.remove(url);
		 }
		 if (urlContainerHashMap.size()==0){
		      super.onDestroy();
		 }
	 }
	
	 /**
	  * Extras are the notify string as id, a value (progress 0–100, 200 for interrupted, or one of
	  * the state codes), the save path, and the name and path lists from the most recent
	  * extraction.
	  */
	 public void sendMyBroadCast(String id,int value,String path){   
		Intent  intent = new Intent();   		  
		intent.putExtra("id", id);   
		intent.putExtra("value", value);
		intent.putExtra("path", path);
		intent.putStringArrayListExtra("extract_name",extractFilesName);
		intent.putStringArrayListExtra("extract_path",extractFilesPath);
		intent.setAction(DOCIN_ACTION_DOWN);
		sendBroadcast(intent);		
	 }  
	 
	 @Override  
	 public void onStart(Intent intent, int startId) {  
		 super.onStart(intent, startId);
	 }  
		 
	 	/**
	 	 * Written by moveCacheBook and dealZipRarFile, and read in down_file right after
	 	 * moveCacheBook returns, to choose the finish message.
	 	 */
	 	private boolean extractFilesSuccess=false,dealExtractFiles=false;
		 public void downloadSeendMessage(final String url, final String savePath,
					final String showName,final String expString) {
			// NetWorkConnect is set back to 0 here, and this thread polls every 100 ms until
			// mHanlder has run checkNetworkInfo, so every call waits for a fresh check.
			NetWorkConnect=0;
			sendNetWorkMessage();
			while(NetWorkConnect==0){
				SystemClock.sleep(100);
			}
			// With no connection, nothing is queued and no state is stored; checkNetworkInfo has
			// already opened the settings dialog.
			if(NetWorkConnect==NETWORK_STATE_CONNECT_MOBILE||NetWorkConnect==NETWORK_STATE_CONNECT_WIFI){
				String valueString = "downloading";
				String notifyUrl = url + "|" + getFileRealPath(savePath, showName);
				try {
					if (NetWorkConnect==NETWORK_STATE_CONNECT_MOBILE){
						// Waits for the user to answer the mobile-data dialog; only when it was
						// confirmed, setting moblieFlag, does the download start, otherwise the
						// request ends with nothing recorded.
						while(dialog.isShowing()){
							SystemClock.sleep(100);
						}
						if(moblieFlag){
							     L.l("=================2222===========");
							     // Status and stop kind are stored before down_file so that the
							     // first getStopFlag check in its loop returns true.
							     urlContainerHashMap.put(url, valueString);
								 urlStopKind.put(url, -1);
								 boolean flag = down_file(url, savePath, showName,expString);
								 // down_file returns false when the length is under 20 bytes or
								 // more bytes arrive than declared; both are reported as an
								 // invalid URL.
								 if (!flag) {
									throw new UrlInvalidException();
								  }
						}
					}else{
						L.l("================3333=========");
						urlContainerHashMap.put(url,valueString);
						urlStopKind.put(url, -1);
						boolean flag = down_file(url, savePath, showName, expString);
						if (!flag) {
							throw new UrlInvalidException();
						}
					}
										
				}catch (UrlInvalidException e2) {
					L.l("-------UrlInvalidException----error =----！"+e2.toString());
					e2.printStackTrace();
					// Each failure path clears the download state first, then sets CURRENTERROR
					// before posting the message, so the error notification shows the matching
					// text.
					setStop(url, 0, getIdString(savePath, showName));
					CURRENTERROR = getErrorInfo(e2.toString());
					sendMsg(0, notifyUrl, DOWNLOAD_ERROR);
					sendMyBroadCast(notifyUrl, STATE_URL_INVALID, savePath);
			    }catch (SocketTimeoutException e1) {
			    	L.l("-------testservice----outTime！"+e1.toString());
					e1.printStackTrace();
					setStop(url, 0, getIdString(savePath, showName));
					CURRENTERROR = getErrorInfo(e1.toString());
					sendMsg(0, notifyUrl, DOWNLOAD_OUT_TIME);
					sendMyBroadCast(notifyUrl, STATE_OUT_TIME, savePath);
				}catch (Exception e) {						
					L.l("================444=========: "+e.toString());
                    e.printStackTrace();
					setStop(url, 0,getIdString(savePath, showName));
					CURRENTERROR = getErrorInfo(e.toString());
					if ("java.net.SocketTimeoutException".equals("")){
						sendMsg(0, notifyUrl, DOWNLOAD_OUT_TIME);
						sendMyBroadCast(notifyUrl, STATE_OUT_TIME, savePath);
					}else{
						sendMsg(0, notifyUrl, DOWNLOAD_ERROR);
						sendMyBroadCast(notifyUrl, STATE_ERROR, savePath);
					}

				}	
				
			}												
		 } 
		 
		 /**
		  * Matches substrings of the exception text in a fixed order: file not found, then
		  * timeout, then unknown host. For example "java.net.UnknownHostException: h" gets the
		  * unknown-host message, and any other text gets the general failure message.
		  */
		 private String getErrorInfo(String e){
			 String errorString = "下载失败，可能是您的网络有问题，或内容服务器出错.";
			 String[] error = { "java.io.FileNotFoundException",
					"java.net.UnknownHostException","java.net.SocketTimeoutException"};
			if (e.contains(String.valueOf(error[0]))) {
				errorString = "下载文件未找到，点击清除！";
			} else if (e.contains(error[2])) {
				errorString = "网络状况不好，超时，点击清除！";
			} else if (e.contains(error[1])) {
				errorString = "下载错误,未知主机名,点击清除!";
			}
			 return errorString;
		 }
		 
		public void downloadFile(final String url, final String savePath,
				final String showName,final String expString) {
			L.l("===================len:"+urlContainerHashMap.size());
			// A new or paused URL gets the start notification and a broadcast with value
			// DOWNLOAD_START right away, before the queued task runs.
			if (!urlContainerHashMap.containsKey(url)){
				L.l("======00000=============url:"+url);
				String notifyUrl=url + "|" + getFileRealPath(savePath,showName);
				sendMsg(0, notifyUrl, DOWNLOAD_START);	
				sendMyBroadCast(notifyUrl, DOWNLOAD_START, savePath);
			}else{
				L.l("======11111=============url:"+url);
				if (urlContainerHashMap.get(url).equals("pausing")){
					String notifyUrl=url + "|" + getFileRealPath(savePath,showName);
					L.l("======22222=============notifyUrl:"+notifyUrl);
					sendMsg(0, notifyUrl, DOWNLOAD_START);	
					sendMyBroadCast(notifyUrl, DOWNLOAD_START, savePath);
				}else if(urlContainerHashMap.get(url).equals("stopping")){
					L.l("======33333=============:");
				}
			}
			
			// The task checks the URL's status again when it actually runs, since with one worker
			// it may only start after an earlier download has finished and changed that state.
			executorService.submit(new Runnable() {				
				@Override
				public void run() {
					L.l("=========0000========run=========");
					if (!urlContainerHashMap.containsKey(url)){
						L.l("========11111=========run=========");
						downloadSeendMessage(url, savePath,showName,expString);
					}else{
						if (urlContainerHashMap.get(url).equals("pausing")){
							L.l("=======222=========run=========");
							downloadSeendMessage(url, savePath,showName,expString);
						}else if(urlContainerHashMap.get(url).equals("stopping")){
							L.l("=======333=========run=========");
						}
					}
					
				}
			});
			
		}

	@Override
	public void onDestroy() {
		// Stops the worker pool from taking new tasks and removes the connectivity receiver
		// registered in onCreate.
		executorService.shutdown();
		context.unregisterReceiver(broadIntent);
		super.onDestroy();
	}
	
	// Delegates to the platform's default hostname verification
	public static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    
    // Installs a TLS socket factory backed by the platform's default trust managers
    public static void trustAllHosts(){
        try{
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }catch (Exception e){
            e.printStackTrace();
        }
	}
	
	public boolean down_file(String url, String path,String showName,String expString) throws Exception
	{
		int currentValue=0;
		int downLoadFileSize = 0;
		byte buf[] = new byte[1024*10*1];
		// Progress is reported at most about once per second; the first report can come only after
		// one second has passed.
		long progressTime=System.currentTimeMillis()+1000;
		boolean doneload = true;
		// A blank display name is replaced with a fixed default name, which is also used in the
		// notify string.
		String s=showName.trim();
		boolean oneTime=true;
		if (s.length()==0){
			s="未命名";
		}
		String notifyUrl=url + "|" + getFileRealPath(path,s);
		
		URL myURL = new URL(url);
		HttpURLConnection conn;
		if(myURL.getProtocol().toLowerCase().equals("https")){
			trustAllHosts();
			HttpsURLConnection https = (HttpsURLConnection)myURL.openConnection();
			https.setHostnameVerifier(DO_NOT_VERIFY);
			conn = https;
		}else{
			conn= (HttpURLConnection)myURL.openConnection();
		}
		conn.setRequestMethod("GET");
		conn.addRequestProperty("User-Agent", ZLNetworkUtil.getUserAgent());
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(READ_TIME_OUT);
		// The connection is opened even on the HttpClient branch below, and finally always
		// disconnects it.
		conn.connect();
		
		long fileSize=0;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpClient client = null;
		try {
		// When the static flag is set, the body is fetched through HttpClient instead, and the
		// flag is reset so only this one download uses that route.
		if(isCaldaNexDownLoad){
			HttpGet download = new HttpGet(url);
			client = new DefaultHttpClient();
			HttpResponse response = client.execute(download);
			HttpEntity he= response.getEntity();	        
		    fileSize = he.getContentLength();
			is = he.getContent();	
		    L.l("=======11111===========download-file=======112  fileSize: "+fileSize);
			isCaldaNexDownLoad=false;
		}else{
			is = conn.getInputStream();	
			fileSize=conn.getContentLength();	
			 L.l("=======2222===========download-file=======112  fileSize: "+fileSize);
		}
		 L.l("=======3333===========download-file=======112  fileSize: "+fileSize);
		// Lengths under 20 return false, including -1 when the server sends no length; the caller
		// turns this into UrlInvalidException.
		if(fileSize<20){return false;}
		if (fileSize <= 0) throw new RuntimeException("文件错误!");
		if (is == null) throw new RuntimeException("字符流错误!");	
		File dir=new File(path); 
		if(!dir.exists()){
			dir.mkdirs();
		}
		String exp = expString;
		String filename=s+"."+exp;
		File  file = new File(path+filename);   
		// Rejects a name that resolves outside the save folder; for example a display name "../x"
		// makes the canonical file path leave the folder, and an IOException is thrown before
		// anything is written.
		if (!isInsideFolder(dir, file)) {
			is.close();
			throw new IOException("文件名错误!");
		}
		
		L.l("---------createNewFile--file: "+path+filename);
		
		if(!file.exists()){
			try {
				file.createNewFile();   
			} catch (Exception e) {
				L.l("---------createNewFile-----: "+e.toString());
			}

		}
		// Opening the stream truncates any existing file, so a paused download starts again from
		// byte 0 when resumed.
		fos = new FileOutputStream(path+filename);	
		
		while (true)
		{
			int numread;    
			numread = is.read(buf);       
			// doneload comes from the previous chunk's getStopFlag, so a stop or pause takes
			// effect after at most one more 10 KB read.
			if (numread <= 0 || !doneload)
			{
				break;
			}
			
			fos.write(buf, 0,numread);     
			downLoadFileSize += numread;
			
			if(downLoadFileSize>fileSize){
				break;
			}
			
			// Integer percent of the declared length; 51200 bytes read out of 204800 gives 25.
			currentValue=(int) ((double)downLoadFileSize / (double)fileSize * 100);
			long currentTime=System.currentTimeMillis();
			if (currentTime>progressTime){
				progressTime=currentTime+1000;
				// Non-zero percentages are sent at each interval, while 0% is sent only once,
				// through oneTime.
				if (currentValue>0){
					sendMsg(currentValue, notifyUrl,DOWNLOADING);
					sendMyBroadCast(notifyUrl, currentValue, path);
				}else{
					if(oneTime){
						sendMsg(currentValue, notifyUrl,DOWNLOADING);
						sendMyBroadCast(notifyUrl, currentValue, path);
						oneTime=false;
					}
				}
			}	
			doneload = getStopFlag(url);
		}
		
		
		if (downLoadFileSize>fileSize){
			L.l("===ri 999% ====downLoadFileSize: "+downLoadFileSize+" fileSize:"+fileSize);
			return false;
		}
		
		if (!doneload)
		{
			
			// The partial file is deleted whenever the loop was stopped or paused.
			if (file.exists())
				file.delete();

			if (fileSize > 0 && downLoadFileSize < fileSize) {
				// The 200 marker is broadcast only for a stop. The interrupt message is posted for
				// both stop and pause, and the handler decides whether to cancel the notification.
				currentValue=200;
				if(getStopKind(url)==stopKind_Stop){
					L.l("=====================doneload==false===========stopKind_Stop");
					sendMyBroadCast(notifyUrl, currentValue, path);
				}
				sendMsg((int)fileSize, notifyUrl,DOWNLOAD_INTERRUPT);
			}
		} else {
			L.l("=======done_download=====fileSize: "+fileSize+"======downLoadFileSize: "+downLoadFileSize);
			// Success requires the byte count to equal the declared length exactly. A stream that
			// ends early with no stop posts nothing, leaves the URL's state in place and still
			// returns true.
			if (fileSize > 0 && downLoadFileSize == fileSize)
			{
				// Sets dealExtractFiles and extractFilesSuccess, which choose among the three
				// finish messages below.
				moveCacheBook(path, filename);
				L.l("---move----0000 ");
				if (dealExtractFiles){
					L.l("---move----111 ");
					 if(extractFilesSuccess){//解压成功
					    if(isAllExtractFilesNoAnaly){
						    sendMyBroadCast(notifyUrl, 100, path);
						    // The extension is appended so the handler can cut the notification
						    // key back to match the progress notification; the extract-error
						    // message below is posted without it.
						    sendMsg((int)fileSize, notifyUrl+"."+exp,NO_ANALYSIS_FILE_EXTRACT_SUCCESS);
						    L.l("---move----222 ");
					     }else{
						    sendMyBroadCast(notifyUrl, 100, path);
						    sendMsg((int)fileSize, notifyUrl+"."+exp,EXTRACT_RAR_ZIP_SUCCESS);
						    L.l("---move----3333 ");
					     }
				     }else{
				    	 L.l("----------下载完成，但是解压失败 !!!!  ");
					     sendMyBroadCast(notifyUrl, 100, path);
					     sendMsg(0, notifyUrl,EXTRACT_RAR_ZIP_ERROR);
					     L.l("---move----4444 ");
				     }
				}else{
					sendMyBroadCast(notifyUrl, 100, path);
					sendMsg((int)fileSize, notifyUrl+"."+exp,DOWNLOAD_FINISH);				
				}
				urlStopKind.remove(url);
			}
		}
		
		// Streams are closed here for the normal path; finally closes them again quietly and also
		// covers the early return and exception paths.
		fos.close();
		is.close();
		
		return true;
		} finally {
			IoUtils.closeQuietly(fos);
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			IoUtils.closeQuietly(is);
			conn.disconnect();
		}
	}

	/**
	 * The separator is appended so a sibling folder sharing a prefix fails: with base "/a/b/", the
	 * file "/a/bc/x" does not match.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Posts to handler so notification work runs on the main thread; what is the flag, arg1 the
	 * value, obj the notify string.
	 */
	private void sendMsg(int currentValue, String name, int flag) {
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = currentValue;
		msg.obj = name;
		handler.sendMessage(msg);
	}
	
	/**
	 * The message content is ignored; mHanlder only runs checkNetworkInfo when it arrives.
	 */
	private void sendNetWorkMessage() {
		Message msg = new Message();
		mHanlder.sendMessage(msg);
	}

	/**
	 * Takes the last folder name of a path that ends in "/". For example "/sd/books/cache/" with
	 * "abc" returns "cache/|abc"; a path with no "/" throws.
	 */
	public String getFileRealPath(String path,String fileName){
		String secondPath=path.substring(0,path.lastIndexOf("/"));
		secondPath=secondPath.substring(secondPath.lastIndexOf("/")+1)+"/";
        return secondPath+"|"+fileName;
	}
	
	/**
	 * Same folder extraction without the "/" separator: "/sd/books/cache/" with "abc" gives
	 * "cacheabc".
	 */
	public String getIdString(String path,String showName){
		 String idString=path.substring(0, path.lastIndexOf("/"));
         idString=idString.substring(idString.lastIndexOf("/")+1);
         idString=idString+showName;
         return idString;
	}

	private  ArrayList<String> extractFilesName=new ArrayList<String>();
	private  ArrayList<String> extractFilesPath=new ArrayList<String>();

	/**
	 * 将下载好的文件从缓存目录移动到书架目录
	 * @param path  路径名
	 * @param filename  文件名
	 * @throws IOException
	 */
	public void moveCacheBook(String path,String filename) throws IOException 
	{
		// Searches the save folder for the file named filename. An archive is unpacked to
		// SplashActivity.extractFilePath, and the archive itself is not moved. Any other file is
		// renamed into booksCachePath plus the folder part. If no file matches, both extract flags
		// keep their values from the previous call.
		String tipFileNameString = filename;
	    String secondPath=path.substring(0,path.lastIndexOf("/"));
	    secondPath=secondPath.substring(secondPath.lastIndexOf("/")+1)+"/";
		File file = new File(path);
		if (file.exists())
		{
			if (file.isDirectory())
			{
				File[] tempBooks = file.listFiles();
                for (int i = 0; i < tempBooks.length; i++)
                {
                    if (tempBooks[i].isFile() && tempBooks[i].getName().equals(tipFileNameString))
                    {                                      
                    	File fileFrom = new File(tempBooks[i].getAbsolutePath());
                    	// The target folder is created before the archive check, so it exists even
                    	// when the file is unpacked instead of moved.
                    	File filePath = new File(SplashActivity.booksCachePath+secondPath);
                    	
                    	if (!filePath.isDirectory()){
                    		filePath.mkdirs();   
                    	}
                        
    					File fileToFile = new File(SplashActivity.booksCachePath+secondPath+
    							tempBooks[i].getName());
    					if (needExtract(tempBooks[i].getName())){ 
    						dealExtractFiles =true;
    					    if (dealZipRarFile(fileFrom)){
    					    	extractFilesSuccess = true;
    					    	L.l("========95 95 95 95=====Extract success !!");
    			    		}else{
    			    			String name = tempBooks[i].getName();
    		    		    	CURRENTERROR = name+" 解压失败,请尝试其他格式下载";
    			    			extractFilesSuccess = false;
    			    		}
    					  }else{
    						   L.l("=========010101========path="+fileToFile.getPath());
        					   dealExtractFiles =false;
        					   fileFrom.renameTo(fileToFile);
    					  }
    					
            	    }
				}
			}
		}
	}
	/**
	 * The match is case-sensitive, so "a.ZIP" is not treated as an archive and is moved as-is,
	 * while dealZipRarFile compares in lower case.
	 */
	private boolean needExtract(String name){
		if (name.endsWith(".zip") || name.endsWith(".rar")){
			return true;
		}else{
			return false;
		}
	}
	
	 /**
	  * The window type lets a service show the dialog without an activity. Flag 0 opens wireless
	  * settings on confirm; flags 1 and 3 set moblieFlag, which the worker waits on. The width is
	  * the full screen width in portrait and half in landscape, so 1280×720 gives 640.
	  */
	 public void showSystemDialog(String showInfo,int flag) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setMessage(showInfo);
	        builder.setPositiveButton("确定",
	                new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int id) {
	           	 switch(flag){
	           	 case 0:
	            		Intent mIntent = new Intent(
	            				Settings.ACTION_WIRELESS_SETTINGS);
	            		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		context.startActivity(mIntent);	
	            		break;
	           	 case 1:
	           	 case 3:
	            		 if (!moblieFlag){
	            			 moblieFlag=true;
	            		 }
	            		 break;
	            	 }
	                dialog.dismiss();
	            }
	        }).setNegativeButton("取消",
	                	new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int id) {
	               dialog.dismiss();
	            }
	        });
	        // The dialog is kept in the field so downloadSeendMessage can poll isShowing while the
	        // user decides.
	        dialog = builder.create();
	        dialog.getWindow()
                .setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	        dialog.show();
	        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			if(display.getHeight()>display.getWidth()){
				lp.width= (int) (display.getWidth() * 1.0);
			}else{
				lp.width= (int) (display.getWidth() * 0.5);
			}
			dialog.getWindow().setAttributes(lp);
			
	    }
	    /**
	     * Mobile data is checked first, so with both networks up the mobile code is returned and
	     * consent is asked for. Every path returns a non-zero code, which ends the worker's
	     * polling loop.
	     */
	    public int checkNetworkInfo() {
		    	 ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				   NetworkInfo.State mobile=null,wifi=null;
				  if (conMan!=null){
				 //mobile 3G Data Network
				   NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				   mobile = (mobileInfo == null) ? null : mobileInfo.getState();
				 //wifi
				   NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				   wifi = (wifiInfo == null) ? null : wifiInfo.getState();
				  }
				    if(mobile == NetworkInfo.State.CONNECTED){
				    	 if (!moblieFlag){
				    		 showSystemDialog("当前网络为非WIFI连接,确定下载?",3);		    		
				    	 }
				    	return NETWORK_STATE_CONNECT_MOBILE;
				    }
				    else if(wifi == NetworkInfo.State.CONNECTED){
				    	moblieFlag=false;
				    	return NETWORK_STATE_CONNECT_WIFI;
				    }else{
				    	showSystemDialog("没有网络连接，是否进行网络设置？",0);
				    	return NETWORK_STATE_DISCONNECT;
				    }
	     }
	    
	    private boolean dealZipRarFile(File file){
	    	  // Reset at the start so a failed extraction does not carry over the previous
	    	  // archive's result.
	    	  isAllExtractFilesNoAnaly = false;
	    	  String mDestPath = SplashActivity.extractFilePath;
	    	  int DoMode = -1;
	    	  String filePath = file.getPath();
	    	  if (filePath.toLowerCase().endsWith(".zip")) {
					DoMode = DO_ZIP;
			 }else if(filePath.toLowerCase().endsWith(".rar")){
				 L.l("----------open ------11111----doRar--: ");
					DoMode = DO_RAR;
			 }
	    	
	    	ArrayList<ZipRarFile> dealName = null;
	    	String rarName = file.getPath();
			switch(DoMode){
		       case DO_ZIP:
				try{
			 	   L.l("------------rarName --ZIP: "+rarName);
					// Zip entry names are decoded as GBK. Exceptions from either unpacker are
					// caught and leave dealName null, which returns false.
					dealName = UnZip.unZipByRewriteJDK(rarName, mDestPath, "gbk");
				}catch (Exception e){
					L.l("------------error --222: "+e.toString());
					e.printStackTrace();					
				}
				break;
		       case DO_RAR:
				L.l("------------rarName --RAR: "+rarName);
				try {
					dealName = UnZip.decompressionRarFiles(rarName, mDestPath);
				} catch (Exception e) {
					L.l("------------error --000: "+e.toString());
					e.printStackTrace();
				}
				break;
	        }
			L.l("-------tmd---after extract--file -11111: "+ (dealName==null));
			if (null != dealName){	
				 L.l("-------tmd---after extract--file -000 len: "+dealName.size());
				 for(int i=0;i<dealName.size();i++){
					 L.l("------------tmd tmd --111: "+dealName.get(i).getName() +" path: "+dealName.get(i).getFilePath());
				 }
				 // Any non-empty extraction counts as success and replaces the lists, even when
				 // the filter keeps no readable file; that case is marked through
				 // isAllExtractFilesNoAnaly.
				 if (dealName.size()!=0){
							 extractFilesName = null;
							 extractFilesPath = null;
				    		 extractFilesName=new ArrayList<String>();
				    	     extractFilesPath=new ArrayList<String>();
				    		 generateCover4ZipRar(filterFiles(dealName));
				    		 return true;
				 }
			     return false;	
			}else{	
			   return false;
			}	        		
	    }
	    

	    private boolean isAllExtractFilesNoAnaly=false;
	    /**
	     * Sets the no-readable-files flag when the filtered list is empty and appends each kept
	     * entry's name and path to the lists sent in broadcasts.
	     */
	    private void  generateCover4ZipRar(ArrayList<ZipRarFile> files){
	    	 L.l("---0000-----after----len: "+files.size());
	    	 if((files.size())==0){
	    		 isAllExtractFilesNoAnaly =true;
	    	 }else{
	    		 isAllExtractFilesNoAnaly =false;
	    	 }	  	   
	    	 L.l("--------after----tmd tmd --2222: "+isAllExtractFilesNoAnaly);
	    	 for(int i=0;i<files.size();i++){
	    		 L.l("---1111-----after----name: "+files.get(i).getName());
	    		 extractFilesName.add(files.get(i).getName());
	    		 extractFilesPath.add(files.get(i).getFilePath());
	    	 }
	    }
	    

	    private ArrayList<ZipRarFile> filterFiles(ArrayList<ZipRarFile> result){
			int i,n;
			ArrayList<ZipRarFile> tempList=new ArrayList<ZipRarFile>();
			ZipRarFile tempFile;
			String str,suffix;
			for (n=0;n<result.size();n++){
				tempFile=result.get(n);
				str=tempFile.getName();
				// entries without an extension cannot match any known type
				if (str.lastIndexOf(".")<0){
					continue;
				}
				// The suffix includes the dot, so it is compared with each known extension both as
				// given and with a dot added, ignoring case; "Book.TXT" matches "txt".
				suffix=str.substring(str.lastIndexOf("."));
				for (i=0;i<ShelvesFileInfoList.extensionFile.length;i++){
					if (ShelvesFileInfoList.extensionFile[i].equalsIgnoreCase(suffix)
							|| ("." + ShelvesFileInfoList.extensionFile[i]).equalsIgnoreCase(suffix)){
						tempList.add(tempFile);
					}
				}
			}
			return tempList;
		}
		 
	    	/**
	    	 * Thrown when down_file returns false. Its text contains none of the patterns in
	    	 * getErrorInfo, so the general failure message is shown.
	    	 */
	    	class UrlInvalidException extends Exception {
		    	public UrlInvalidException() {
		    		 L.l("-----myError ---- 自定义异常,url文件长度不足200字节!!!");
		    	}
	    	}    
}
