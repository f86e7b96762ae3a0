/*
 * Checks a remote endpoint for an app update and reports the result through an UpdateListener.
 * checkUpdate builds a fresh Volley queue and, when a network is available, sendRequest queues a
 * tagged GET whose JSON reply responseListener turns into an UpdateInfo. Success, request error
 * and a user cancelling the optional progress dialog each end in one listener call. Volley replies
 * are posted to the UI thread, which dismisses the dialog before notifying the listener.
 */
package com.pelvetor.app.update;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvetor.bookshop.view.NormalProgressDialog1;
import util.AppContext;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateChecker {
    private String requestTag;
    private Context context;
    private UpdateListener listener;
    private RequestQueue requestQueue;
    private NormalProgressDialog1 progressDialog;

	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(final JSONObject jsonObject) {
			Logger.log("checkUpdate", "jsonObject: " + jsonObject);
			UpdateInfo tmp = null;
			// A reply without a "body" object leaves info null, and the listener still gets
			// onSuccess(null).
			JSONObject body = jsonObject.optJSONObject("body");
			if (null != body) {
				// 获得结果
				tmp = new UpdateInfo();
				tmp.forceUpdate = body
						.optBoolean("app_update");
				tmp.updateMessage = body.optString("features");
				tmp.url = body.optString("updateUrl");

				// An empty versionCode falls back to the installed app's version code, so the
				// stored number then matches the running build.
				String versioncode = body.optString("versionCode");
				tmp.versionCode = Integer.parseInt(TextUtils.isEmpty(versioncode) ? ""
						+ Logger.getVersionCode(AppContext.getAppContext())
						: versioncode);

				tmp.versionName = body.optString("versionName");

			}
			final UpdateInfo info = tmp;

			// The dialog is closed before the listener runs, so a listener that shows its own UI
			// does not stack it over the progress dialog.
			AppContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					if(null != listener) {
						listener.onSuccess(info);
					}
				}
			});
		}
	};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
        	Logger.log("checkUpdate", "error: " + volleyError.getMessage());
        	
        	AppContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					if(null != listener) {
						listener.onFailure(2);
					}
				}
			});
        }
    };
    
    
    public UpdateChecker(Context context, UpdateListener listener) {
		this.context = context;
		this.listener = listener;
	}
    
    public RequestQueue checkUpdate(boolean showDialog, String tag) {
    	requestTag = tag;
    	// Each call makes its own queue and stores it in the field, and the cancel handler always
    	// uses the latest one.
    	requestQueue = Volley.newRequestQueue(context);
    	
    	// Without a network the listener is told synchronously with code 0, no request is queued
    	// and no dialog appears.
    	if(!NetworkUtils.isNetworkAvailable(context)) {
    		if(listener != null) {
    			listener.onFailure(0);
    		}
    	}
    	else {
    		
    		sendRequest(showDialog, tag, requestQueue);
    	}
    	
    	// The queue is returned even when nothing was queued, so the caller can cancel by the same
    	// tag.
    	return requestQueue;
    }
    
    private void sendRequest(boolean showDialog, String tag, RequestQueue requestQueue) {
        final AppUtils.UrlBean urlBean = AppUtils.resolveUrl(DocinConfig.newBoutiqueBookUrl);
        // The app-specific request body goes URL-encoded into the "value" query parameter of a GET
        // with no JSON payload.
        final String bsNetWokerValue = DocinApplication.getInstance().bsNetWoker.getAppUpdateRequestBody();
        JsonObjectRequest requestNewBoutiqBookCategoryList = new JsonObjectRequest(
                urlBean.url+ "?value=" + java.net.URLEncoder.encode(bsNetWokerValue), null, responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                // 设置请求头
                Map<String, String> params = new HashMap<String, String>();
                // The Host header carries the host name resolved together with the URL.
                params.put("Host", urlBean.hostName);
                return params;
            }
        };

        // The same tag is kept in requestTag, which the dialog's cancel handler passes to
        // requestQueue.cancelAll.
        requestNewBoutiqBookCategoryList.setTag((Object) tag);

        if(showDialog) {
        	showProgressDialog();
        }
        
        requestQueue.add(requestNewBoutiqBookCategoryList);
    }
    
    private void showProgressDialog() {
		// The dialog is built once per show cycle; dismissProgressDialog nulls it so the next show
		// builds a new one.
		if(progressDialog == null) {
			progressDialog = new NormalProgressDialog1(context, "正在请求...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(requestQueue != null) {
						// Cancelling by tag drops the pending request, and Volley then delivers
						// neither of this class's response listeners.
						requestQueue.cancelAll(requestTag);
						
						if(listener != null) {
							listener.onFailure(1);
						}
					}
				}
			});
		}
		progressDialog.show();
	}
    
    private void dismissProgressDialog(){
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
    
    public interface UpdateListener {
    	public void onSuccess(UpdateInfo info);
    	// errorCode: 0 = no network, 1 = canceled, 2 = request failed
    	public void onFailure(int errorCode);
    }
}
