/*
 * Decides whether to show the login screen on first use. checkIfDocinUser runs only when the
 * application marks a first use. It sends a find-IP request, records the answer as an analytics
 * event and stores it in the application's maybeDocinUser, which showLoginView later reads.
 * showLoginView is gated by the noMoreShowLogin flag in the ReaderFirstStart preferences, and each
 * branch that reaches a decision sets that flag.
 */
package com.pelvetor.docinreaderx3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.network.YxNetSendMaker;
import com.pelvetor.oauth.activity.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class FirstOpenControl {
	
	final String noMoreShowLogin = "noMoreShowLogin";
	private static String ReaderFirstStart="ReaderFirstStart";
	
	public FirstOpenControl(){
		
	}
	
	private void setNoMoreShowLogin(){
		Context context = DocinApplication.getInstance().getLastActivity();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(ReaderFirstStart, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean(noMoreShowLogin, true);
            edit.commit();
		}
	}
	
	public void showLoginView(){
		
		Context context = DocinApplication.getInstance().getLastActivity();
		boolean canShow = false;
        if (context != null) {
        	
            SharedPreferences preferences = context.getSharedPreferences(ReaderFirstStart, Context.MODE_PRIVATE);
            // True while the flag is missing or false; with no last activity nothing is shown.
            canShow = preferences.getBoolean(noMoreShowLogin, false)==false;
		}else {
			return ;
		}
        
        if (canShow) {
			CloudUserControler controler = new CloudUserControler(context);
			if(controler.isLogin())//已登录豆丁用户，记下标志，以后不再提示
			{
				setNoMoreShowLogin(); 	 
			} else if (DocinApplication.getInstance().maybeDocinUser) {//仍然未登录，提示登陆
				ReaderStartLogin(context);
			} else {//否则认为是非豆丁用户，记下标志，以后不再提示
				setNoMoreShowLogin();
			}
		}
		
		
	}
	
	/**
	 * Passes firstuse=true to LoginActivity and then sets the flag, so later showLoginView calls
	 * stop prompting.
	 */
	public void ReaderStartLogin(Context context){
		
		Intent in = new Intent();
		in.putExtra("firstuse", true);
		in.setClass(context, LoginActivity.class);
		context.startActivity(in);
		setNoMoreShowLogin();
    
	}
    
	public void checkIfDocinUser(){
    	if (DocinApplication.getInstance().isFirstUse) {
    		Context context = DocinApplication.getInstance().getLastActivity();
    		if (context != null) {
    			YxNetSendMaker sendMaker = new YxNetSendMaker();
    		    // Only onFinish updates maybeDocinUser; on error the field keeps its earlier
    		    // value, and showLoginView then uses that value.
    		    sendMaker.sendFindIp(new BSNetWokerListener.sendFindIpListener(){
    		    	@Override
    		    	public void onError( String error ){
    		    		MobclickAgent.onEvent(context, "Docin_Find_IP", "请求超时");
    		    	}
					@Override
					public void onFinish(boolean isDocinUser) {
						if (isDocinUser) {
							MobclickAgent.onEvent(context, "Docin_Find_IP", "豆丁用户");
						} else {
							MobclickAgent.onEvent(context, "Docin_Find_IP", "非豆丁用户");
						}
						DocinApplication.getInstance().maybeDocinUser = isDocinUser;
					}
    		    });
			}
		}
    }

}
