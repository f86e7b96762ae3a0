/*
 * Runs a book download that tries a list of mirror URLs one after another, handing each to
 * BookDownloaderServiceConnection and waiting for the outcome. onStartCommand reads the book,
 * format, URL list and image URL from the intent and registers a broadcast receiver, and its super
 * call reaches onStart, which starts a MyThread worker. The receiver turns status codes in
 * DOCIN_ACTION_DOWN broadcasts into volatile flags, and the worker polls them every 100 ms. The
 * worker posts messages to a main-thread Handler to show toasts and unregister the receiver, then
 * stops the service.
 */
package com.pelvetor.catalog;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.pelvetor.reader.CacheURLSqlite;
import com.pelvetor.service.BookDownloaderServiceConnection;
import com.pelvetor.service.TestService;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.ui.android.library.ZLAndroidApplication;
import util.AppContext;

public class CaldanexDownLoadService extends Service {

	/**
	 * Target directory handed to beginDownload, built once from external storage when the class
	 * loads.
	 */
	public static String zipRarTempBookCachePath = Environment.getExternalStorageDirectory() + "/DocIn/cache/cachebook/www.caldanex.com/";
	private BookDownloaderServiceConnection Connection = null;
    /**
     * Static, so it is shared by all instances; every unregisterReceiver call here checks and
     * clears it, so the receiver is not unregistered twice.
     */
    private static boolean isBroadCastRegister = false;
    
    
	private MatchBook matchBook = null;
    /**
     * Outcome flags are written by the broadcast receiver on the main thread and read by the
     * worker thread, hence volatile; the worker resets them before each URL.
     */
    private volatile boolean isError = false;
    private volatile boolean isOutTime = false; 
    private volatile boolean isContentLenInvalid = false;
    private volatile boolean isSuccess = false;
    private volatile boolean userCancelDownload = false;
	/**
	 * Replaced by the intent's url_array in onStartCommand before the worker reads it.
	 */
	private String[] urlArray = {"",""};
	private String bookName = "";
	private String expStr = "";
	private String imgUrl = "";
    
    @Override
	public void onStart(Intent intent, int startId) {
		
    	// Reached through the default Service.onStartCommand, so the intent's values are already
    	// stored when the worker is created.
    	startDownLoadThread();
		super.onStart(intent, startId);
	}
    
    @Override
    public void onDestroy() {
    	this.stopSelf();
    	if(isBroadCastRegister){
    		this.unregisterReceiver(myBroadcastReceiver);
    		isBroadCastRegister = false;
    	}
    	// A worker still waiting on a URL sees this flag and stops without trying further URLs.
    	userCancelDownload = true;
    	L.l("===CheckUpdateService.this====================onDestroy");
    	super.onDestroy();
    }
    
    
    /**
     * Worker that tries each URL in order; errorTime counts URLs that ended in an error or an
     * invalid length, and ERROR_DOWNLOAD is sent only when that count reaches the number of URLs.
     */
    class MyThread extends Thread {
       private String[] urlArray;
       private String bookName;
       private String expString;
       private int errorTime = 0;
       /**
        * Resets the outer service's shared flags and raises TestService.isCaldaNexDownLoad before
        * the thread starts.
        */
       public MyThread(String[] list, String name, String expStr) {
    	   urlArray = list;
    	   bookName = name;
    	   expString = expStr;
           isError = false;
           isSuccess = false;
           userCancelDownload = false;
           errorTime = 0;
           TestService.isCaldaNexDownLoad = true;
       }
       @Override
		public void run() {
    	    L.l("下载书籍的名称: docname: "+ bookName);
			String secondPath = "www.caldanex.com/";
			// Record key made of a fixed site prefix, '=' and the cleaned book name; the same key
			// is used to insert and delete each URL's record.
			String fileString = secondPath+"="+ bookName;
			// Try each mirror URL in turn until one succeeds, is cancelled or times out
			for (int i = 0; i < urlArray.length; i++) {
				isContentLenInvalid = false;
				isSuccess = false;
				isError = false;
				isOutTime = false;
            	userCancelDownload = false;
            	String finalUrl = urlArray[i];
            	L.l("---------i: "+i+"  ---finalUrl: "+finalUrl);
            	
            	
            	// The URL is recorded before its download flag is read.
            	Connection.insertOrDeleteUrl4Docin(finalUrl, imgUrl, fileString, expString, "insert");
                
                int download_flag = Connection.getDownloadFlag(finalUrl);
                // A download starts only when the flag is 0 or -1; with any other flag the loop
                // below still waits for a broadcast about this URL.
                if(download_flag == 0 || download_flag == -1 ){
                	Connection.beginDownload(finalUrl, zipRarTempBookCachePath , bookName, expString);
                	Message msg = new Message();
 					msg.what = START_DOWNLOAD;
 					handler.sendMessage(msg);
 					L.l("------222222222 -----url is valid----isSuccess: " + isSuccess);
                }
                // Wait for the broadcast receiver to report the download result
                while(! isSuccess){
    				SystemClock.sleep(100);
    				if(isError || userCancelDownload || isContentLenInvalid || isOutTime){
    					Connection.insertOrDeleteUrl(finalUrl, fileString, expString, "delete");
    					
    					break;
    				}
    			}
                // Order matters: a cancel or a timeout ends the whole attempt without trying later
                // URLs, success ends it normally, and only an error or an invalid length moves on
                // to the next URL.
                if(userCancelDownload){
                 break;
                }else if(isOutTime){
                 Message msg = new Message();
          	   	 msg.what = DOWNLOAD_OUT_TIME;
          	   	 handler.sendMessage(msg);
          	   	 break;
                }else if (isSuccess) {
                	L.l("------0000 download success --!!!----");
                	isSuccess = false;
                	isError = false;
                	break;
    			}else{
    				// With two URLs where the first reports 404 and the second 100, errorTime ends
    				// at 1 and no ERROR_DOWNLOAD is sent; if both report 404 it reaches 2, equal
    				// to the length.
    				if(isContentLenInvalid || isError){
	                	Connection.insertOrDeleteUrl(finalUrl, fileString, expString, "delete");
	                	L.l("------11111111111111 -----url invalid--or error--");
	                	isSuccess = false;
	                	isError = false;
	                	errorTime += 1;
	                	Message msg = new Message();
	              	   	msg.what = TRY_NEXT_URL;
	              	   	handler.sendMessage(msg);
    				}
                	 
    			}
			}
			L.l("--55555---errorTime: " + errorTime + "     -----len: " + urlArray.length);
			if(errorTime >= urlArray.length){
				Message msg = new Message();
				msg.what = ERROR_DOWNLOAD;
				handler.sendMessage(msg);
            }
			// Sent on every exit from the loop, so the receiver is dropped on the main thread
			// before the service stops itself.
			Message msg = new Message();
			msg.what = UNREGISTER_RECEIVER;
			handler.sendMessage(msg);

            CaldanexDownLoadService.this.stopSelf();
		}
       
    }
    
    /**
     * Message codes passed from the worker thread to the handler.
     */
    private final int START_DOWNLOAD = 0;
    private final int ERROR_DOWNLOAD = 1;
    private final int UNREGISTER_RECEIVER = 2;
    private final int TRY_NEXT_URL = 3;
    private final int DOWNLOAD_OUT_TIME = 4;
    /**
     * Created while the service is constructed on the main thread, so its messages and the toasts
     * they show run there.
     */
    Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_DOWNLOAD:
				L.l("----START_DOWNLOAD------------^ - ^: ");
				break;
			case DOWNLOAD_OUT_TIME:
				// Long toasts tell the user about a timeout, a switch to the next link or a dead
				// download address.
				Toast.makeText(CaldanexDownLoadService.this.getApplicationContext(), "网络状态不好，下载超时，请稍后再下", Toast.LENGTH_LONG).show();
				break;
			case TRY_NEXT_URL:
			    Toast.makeText(CaldanexDownLoadService.this.getApplicationContext(), "正在为您尝试下一个链接", Toast.LENGTH_LONG).show();
				break;
			case ERROR_DOWNLOAD:
				Toast.makeText(CaldanexDownLoadService.this.getApplicationContext(), "很遗憾,下载地址已失效", Toast.LENGTH_LONG).show();
				// Guarded by the static flag, because UNREGISTER_RECEIVER follows this message and
				// onDestroy may also unregister.
				if(isBroadCastRegister){
	        		CaldanexDownLoadService.this.unregisterReceiver(myBroadcastReceiver);
	        		isBroadCastRegister = false;
	    	    }
			
				break;
			case UNREGISTER_RECEIVER:
				if(isBroadCastRegister){  
					CaldanexDownLoadService.this.unregisterReceiver(myBroadcastReceiver);
	        		isBroadCastRegister = false;
	    	    }
				break;
			default:
				break;
			}
		}
	};
	private void startDownLoadThread() {
		
		// The worker gets the name returned by MM.replaceIllegalityChar, and that name is the file
		// name passed to beginDownload.
		String tempName = MM.replaceIllegalityChar(bookName);
		new MyThread(urlArray, tempName, expStr).start();
    }
    
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	L.l("=======================onStartCommand  --------------");
    	
    	// Clears the outcome flags for a new request; the worker's constructor clears them again.
    	isError = false;
        isSuccess = false;
        userCancelDownload = false;
    	
    	
		// Fetched before the null-intent check, so it is set even when the service stops at once.
		Connection = BookDownloaderServiceConnection.instance(getApplicationContext());
		
    	// With a null intent there is nothing to download, so the service stops without starting
    	// a thread.
    	if(intent == null){
    		stopSelf(startId);
    		return START_NOT_STICKY;
    	}
    	if(intent != null){
			// Every extra must be stored before the super call below, because that call reaches
			// onStart and starts the worker with these values.
			matchBook = (MatchBook)intent.getSerializableExtra("match");
			bookName = matchBook.getName();
			expStr = intent.getStringExtra("format");
			urlArray = intent.getStringArrayExtra("url_array");
			imgUrl = intent.getStringExtra("img_url");
			
			for (int i = 0; i < urlArray.length; i++) {
				L.l("-receive-----urlArray["+i+"]   -------------url: "+urlArray[i]);
			}
			// Registered before the worker starts, so the first status broadcast for this download
			// is received.
			registerBroadCast();
		
    	}
		
		// Service's default implementation calls onStart, which starts the download thread.
		return super.onStartCommand(intent, flags, startId);
    	
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	/**
	 * Maps the value extra of DOCIN_ACTION_DOWN broadcasts to the shared flags: 404 is an error,
	 * 999 a timeout, 555 an invalid content length, 100 success and 200 a user cancel. Any other
	 * value, including the default 0 when the extra is absent, is only logged.
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
    	 @Override
         public void onReceive(Context context, Intent intent) {
         	String action = intent.getAction();
      
         	if (TestService.DOCIN_ACTION_DOWN.equals(action) ) {
         		String id = "";
             	String value = "";
             	String path = "";
             	if(intent != null){
	           		 id = intent.getStringExtra("id");
	           		 if (id == null) {
	           			 return;
	           		 }
	           		 // The id is split on '|' and needs at least three parts, or the broadcast is
	           		 // ignored; for example 'x|.pdf|name' gives the extension '.pdf' and the name
	           		 // 'name'.
	           		 String[] idParts = id.split("\\|");
	           		 if (idParts.length < 3) {
	           			 return;
	           		 }
	           		 String fileExp = idParts[1];
	           		 String scanName = idParts[2];
	           		 value = Integer.toString(intent.getIntExtra("value", 0));
	           		 String docname_exp = new StringBuilder(String.valueOf(scanName)).append(fileExp).toString();
	           		 path = intent.getStringExtra("path");
	           	 }
             	 // Keeps only the text before the first '|', which is sure to exist because the
             	 // split gave three parts.
             	 id = id.substring(0, Math.max(0, id.indexOf("|")));
                 int currentValue = Integer.parseInt(value);
                 if (currentValue == 404) {
					isSuccess = false;
					isError = true;
					L.l("---~~~~   ~~~-----~~ currentValue == 404 -------------");
				} else if (currentValue == 999) {
					L.l("---~~~~   ~~~-----~~ currentValue == 999 -------------");
					 isOutTime = true;
					 isSuccess = false;
				}else if (currentValue == 555) {
					L.l("---~~~~   ~~~-----~~ currentValue == 5555 -------------");
					isContentLenInvalid = true;
					isSuccess = false;
				}else if (currentValue == 100) {
					isSuccess = true;
					isError = false;
					L.l("---~~~~   ~~~-----~~ currentValue == 555 ------------Success-");
				}else if (currentValue == 200) {
					userCancelDownload = true;
					L.l("---~~~~   ~~~-----~~ currentValue == 200 ------------userCancelDownload-");
				} else{
					L.l("---~~~~   ~~~-----~~  xia zai guochegn &*-------------");
				}
             
         	}
         }
	};
	
	
	private void registerBroadCast() {
    	IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TestService.DOCIN_ACTION_DOWN);
        
        // The static flag is set right after registering, so later unregister calls know there is
        // a receiver to remove.
        AppContext.registerNotExported(this, myBroadcastReceiver, intentFilter);
        
        isBroadCastRegister = true;
        
    }
	
	/**
	 * Opens a CacheURLSqlite on the application instance, checks for the URL, and closes the
	 * database on both paths before returning.
	 */
	private boolean urlExitInSqLite(String url){
		
		CacheURLSqlite cacheURLSqlite = new CacheURLSqlite(ZLAndroidApplication.Instance());
    	if(cacheURLSqlite.ifUrlExists(url)){
    		L.l("======serv==============url  exists:");
    		cacheURLSqlite.closeDataBase();
    		return true;
    	}
    	L.l("======serv==============url  NO exists:");
    	cacheURLSqlite.closeDataBase();
    	
    	return false;
		
	}
	
}
