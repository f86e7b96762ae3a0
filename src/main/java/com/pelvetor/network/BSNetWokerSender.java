/*
 * Sends one blocking HTTP POST and returns the response body as a string, or a fixed error JSON
 * string when the request cannot proceed. postUrl first calls handlerUpdateUserIdEmpty, which, for
 * a logged-in user whose uid is empty, fetches profile data, stores the uid on the application
 * object and saves photo and login state; if that lookup fails, nothing is posted. The request
 * sends the JSON as a single form field named value, uses a new client per call, and closes it on
 * each return path after creating it.
 */
package com.pelvetor.network;

import android.content.Context;
import android.graphics.Bitmap;
import org.apache.http.ParseException;
import android.net.http.AndroidHttpClient;

import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.login.LoginService;
import com.pelvetor.oauth.tools.LoginTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BSNetWokerSender {
	
    private final String TAG = "NetWoker";
    /**
     * Parsed leniently by org.json and re-serialized, this literal reaches callers as
     * {"result":{"retcode":"-1"}}; both error fields hold the same text.
     */
    private final String ActionConnectError  ="{result:{retcode:'-1'}}";
    private final String RequesttimeoutError  ="{result:{retcode:'-1'}}";


	public BSNetWokerSender()
	{
	}
	
	public String postUrl(JSONObject jsonobj, String urlstring)
	{
		MM.sysout(TAG, "requestJson：" + jsonobj);
		MM.sysout(TAG, "requestUrl：" + urlstring);

		String result = null;

		//超时时间
		int RESPONSE_TIME_OUT = 15*1000;
		// Both timeouts are 15*1000 = 15000 ms, so connection setup and each socket read give up
		// after 15 seconds.
		int REQUEST_TIME_OUT  = 15*1000;

		boolean bSendRequest = handlerUpdateUserIdEmpty();
		// A failed uid lookup returns the error JSON with retcode -1 here, before any client is
		// created or request sent.
		if (!bSendRequest)
		{
			try {
				return new JSONObject(RequesttimeoutError).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIME_OUT); //请求超时
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIME_OUT); // 读取超时

		HttpResponse httpResponse = null;
		HttpPost httpPost = new HttpPost( urlstring );

		try
		{
			if(jsonobj != null)
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The whole JSON is URL-encoded in UTF-8 as the one form parameter value; with a
				// null jsonobj the POST carries no body.
				params.add(new BasicNameValuePair("value",jsonobj.toString()));
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}

			httpResponse = httpclient.execute(httpPost);
		}
		catch (IOException e)
		{
			// An I/O failure in execute, including a connect timeout, is swallowed here and leaves
			// httpResponse null, which the next block turns into the error JSON.
			e.printStackTrace();
		}

		try
		{
			if ( httpResponse == null )
			{
				httpclient.close();
				return new JSONObject(ActionConnectError).toString();
			}

			//获取返回码
			int returncode = httpResponse.getStatusLine().getStatusCode();
			MM.sysout(TAG, "状态码：" + returncode);

			// Only status 200 yields a body; any other status aborts the request and returns the
			// error JSON.
			if ( returncode == HttpStatus.SC_OK )
			{
				result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				MM.sysout(TAG, "结果：" + result);

			}
			else
			{
				if (null != httpPost)
				{
					httpPost.abort();
				}

				httpclient.close();
				return new JSONObject(ActionConnectError).toString();
			}

		}
		catch (ConnectTimeoutException e)
		{
			httpclient.close();
			try {
				return new JSONObject(RequesttimeoutError).toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		catch (ParseException e)
		{
			// After a parse or read failure, result keeps its null value, so postUrl can return
			// null instead of the error JSON and callers must handle both.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{


			e.printStackTrace();
		}
	
		
		httpclient.close();
		return result;
	}

	private boolean handlerUpdateUserIdEmpty()
	{
		// The most recent activity supplies the Context used to read the stored login state.
		Context context = DocinApplication.getInstance().getLastActivity();
		CloudUserControler userControler = new CloudUserControler(context);

		//1.未登录或已经uid不为空，不再请求，直接返回
		if ( !userControler.isLogin() || !StringUtils.isEmpty(userControler.uid ))
		{
			// Returning true lets postUrl proceed: a logged-out user needs no uid, and a present
			// uid needs no lookup.
			return true;
		}

		//2.请求远程服务器，获取用户uid
		String userinfo = LoginTools.getUserInfoFromService(userControler.UserName, userControler.PassWord, "");
		// An empty reply makes postUrl skip the request and return the error JSON.
		if ( userinfo.length() == 0)
		{
			return false;
		}
		else
		{
			try
			{
				JSONObject mObj = new JSONObject(userinfo);

				// optString yields an empty string for a missing key, so the stored uid can still
				// be empty after a successful parse.
				DocinApplication.getInstance().uid = mObj.optString("uid");

				String photoid = mObj.optString("photo");
				String nickname = mObj.optString("nickname");

				Bitmap userphoto = LoginTools.loadImageFromUrl(photoid);
				LoginTools.setBitMap(userControler.UserName, userControler.PassWord, userphoto);
				LoginService.saveLoginState(context, userControler.UserName, userControler.PassWord, nickname);

				return true;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return false;
	}
}
