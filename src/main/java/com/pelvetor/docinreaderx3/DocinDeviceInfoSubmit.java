/*
 * Sends a one-time device report to the server: app version name, OS release, screen size,
 * telephony device id, and URL-encoded model and manufacturer go out as POST parameters. A
 * didSubmit flag in a private preferences file controls this. submitDeviceInfo checks the flag
 * through needSubmit before it builds the request, and only the success callback sets it through
 * setDidSubmit. A failed post therefore leaves the flag false, and a later call sends again.
 * Nothing happens when the application has no last activity.
 */
package com.pelvetor.docinreaderx3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.pelvetor.comtools.BSTools;
import com.pelvetor.comtools.MM;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

public class DocinDeviceInfoSubmit {
	final String spFileNameString = "DocinDeviceInfoSubmit";
	final String didSubmit = "didSubmit";

	public DocinDeviceInfoSubmit(){
		
	}
	
    /**
     * True while the flag is missing or false; with no last activity it answers false, meaning
     * there is nothing to send.
     */
    private boolean needSubmit() {
		Context context = DocinApplication.getInstance().getLastActivity();
        if (context == null) {
			return false;
		}
        SharedPreferences sp = context.getSharedPreferences(spFileNameString, Context.MODE_PRIVATE);
        return sp.getBoolean(didSubmit, false) == false;
	}
    
    /**
     * If no activity is available at this moment the flag is not stored, so the report goes out
     * again on the next call.
     */
    private void setDidSubmit(){
		Context context = DocinApplication.getInstance().getLastActivity();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(spFileNameString, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean(didSubmit, true);
            edit.commit();
		}
    	
    }
	public void submitDeviceInfo(){
		MM.sysout("update", "getDeviceInfo");
		Context context = DocinApplication.getInstance().getLastActivity();
		
		if (context != null) {
			if (!needSubmit()) {
				MM.sysout("update", "didSubmit");
				return;
			}
			
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String app_versionname = MM.getVersionName(DocinApplication.getInstance());
			params.put("app_versionname", app_versionname);
			String device_model = "";
			
			params.put("os_version", android.os.Build.VERSION.RELEASE);
			
			DisplayMetrics dm = new DisplayMetrics();

			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Read from the last activity's default display and sent as width*height, for example
			// 1080*1920.
			params.put("screen_resolution", dm.widthPixels+"*"+dm.heightPixels);
			
			TelephonyManager tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			params.put("DeviceId", tm.getDeviceId());
			
			try {
				
				// If encoding throws, device_model stays empty and the parameter is not added to
				// the request.
				device_model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
				params.put("device_model", device_model);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			MM.sysout("update", "app_versionname : "+app_versionname);
			MM.sysout("update", "device_model : "+ device_model);
			MM.sysout("update", "os_version : "+ android.os.Build.VERSION.RELEASE);
			MM.sysout("update", "screen_resolution : "+ dm.widthPixels+"*"+dm.heightPixels);
			MM.sysout("update", "DeviceId : " +tm.getDeviceId());

			// Build's declared fields are scanned and only MANUFACTURER is used, read as a static
			// with get(null) and URL-encoded; an exception on any field is printed and the loop
			// goes on.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    if ("MANUFACTURER".equals(field.getName())) {
                    	String MANUFACTURER = URLEncoder.encode(field.get(null).toString(), "UTF-8");
                    	params.put("MANUFACTURER", MANUFACTURER);

            			MM.sysout("update", "MANUFACTURER : "+ MANUFACTURER);
    				}
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
			}

			// The post is asynchronous, so this method returns before the flag can be set.
			client.post(BSTools.DocinSendDeviceInfo, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					MM.sysout("update", "请求成功: "+content);
					setDidSubmit();
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					MM.sysout("update", "请求失败: "+content);
				}
			});
		}
		
	}

}
