package com.pelvetor.comtools;

import android.content.Context;
import android.os.Handler;

import com.pelvetor.docinreaderx3.DocinApplication;

public class AppContext {

	public static Context getAppContext() {
		return DocinApplication.getContext();
	}
	
	public static long getMainThreadId(){
		return DocinApplication.getMainTreadId();
	}
	
	public static Handler getMainHandler() {
		return DocinApplication.getHandler();
	}
	
	/**
	 * Runs inline on the main thread; from any other thread it is posted and runs later, so the
	 * caller does not wait for it.
	 */
	public static void runOnUiThread(Runnable runnable){
		if(android.os.Process.myTid() == getMainThreadId()){
			runnable.run();
		}else{
			Handler handler = getMainHandler();
			handler.post(runnable);
		}
	}
}
