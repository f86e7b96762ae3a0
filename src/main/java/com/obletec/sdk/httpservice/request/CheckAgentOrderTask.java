/*
 * Asks a server whether content, and optionally one of its chapters, has been ordered, and reports
 * the answer to a Handler. checkAgentOrder copies the ids from the params map on the caller's
 * thread. An AsyncTask then sends a GET with the stored cookie and user id, saves returned cookies
 * and parses the JSON result. In every case it sends message 3071 carrying contentId, chapterId,
 * responseCode and result.
 */
package com.obletec.sdk.httpservice.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obletec.sdk.ObleTec;
import com.obletec.sdk.util.AuthStore;
import com.obletec.sdk.util.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询订购状态的接口
 *
 */
public class CheckAgentOrderTask extends BaseHttpTask {
    /**
     * checkAgentOrder reads the keys contentId and chapterId from this map when it starts.
     */
    public HashMap<String, String> params = new HashMap<String, String>();

    public Handler handler;

    public Context context;

    public String contentId = "";

    public String chapterId = "";

    public CheckAgentOrderTask(Context context, HashMap<String, String> params, Handler handler) {
        this.params = params;
        this.handler = handler;
        this.context = context;
    }

    /**
     * Returns at once; the result arrives later only through handler, so the handler must stay
     * usable until the message is sent.
     */
    public void checkAgentOrder(final String url) {
        contentId = params.get("contentId");
        chapterId = params.get("chapterId");
        Logger.info("[CheckAgentOrder]", "url = " + url);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                List<NameValuePair> paramsList = new LinkedList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("contentId", contentId));
                // An empty or null chapterId is left out, so contentId 42 alone gives
                // url?contentId=42.
                if(!TextUtils.isEmpty(chapterId))
                	paramsList.add(new BasicNameValuePair("chapterId", chapterId));

                // This local string shadows the params field to the end of doInBackground.
                String params = URLEncodedUtils.format(paramsList, "UTF-8");

                HttpGet request = new HttpGet(url + "?" + params);
                
                // Reuses the cookie AuthStore holds for this url, the same key that returned
                // cookies are later saved under.
                request.setHeader("Cookie", AuthStore.getCookie(ObleTec.getInstance().getAppContext(), url));

                if(!TextUtils.isEmpty(ObleTec.getInstance().getUserID()))
                    request.setHeader("Thirdparty_Uid", ObleTec.getInstance().getUserID());

                // A new client is made for each call and shut down in finally; the inherited field
                // only points at it.
                final DefaultHttpClient client = new DefaultHttpClient();
                httpClient = client;
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
                HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
                httpClient.setParams(httpParams);
                // The bundle defaults are set before the try, so the message reports responseCode
                // -1000 and result false if anything fails before a value is written.
                Message message = Message.obtain();
                message.what = 3071;

                Bundle bundle = new Bundle();
                bundle.putString("contentId", contentId);
                if(!TextUtils.isEmpty(chapterId))
                	bundle.putString("chapterId", chapterId);
                bundle.putInt("responseCode", -1000);
                bundle.putBoolean("result", false);

                try {
                    // responseCode becomes the HTTP status for any reply, and the body is parsed
                    // whatever that status is.
                    HttpResponse httpResponse = httpClient.execute(request);
                    int resCode = httpResponse.getStatusLine().getStatusCode();
                    bundle.putInt("responseCode", resCode);
                    String jsonStr = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    Logger.debug("[CheckAgentOrder]", "resCode = " + resCode);
                    Logger.debug("[CheckAgentOrder]", "result json = " + jsonStr);
                    // Each cookie in this client's store is saved under url as
                    // name=value;path=path, one save call per cookie.
                    List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
                    for (Cookie cookie : cookies) {
                        StringBuilder cookieString = new StringBuilder(String.valueOf(cookie.getName())).append("=").append(cookie.getValue()).append(";path=").append(cookie.getPath());
                        AuthStore.saveCookie(context, url, cookieString.toString());
                    }
                    bundle.putBoolean("result", parseResult(jsonStr));
                } catch (ConnectTimeoutException e) {
                    bundle.putInt("responseCode", -1003);
                    e.printStackTrace();
                }
                catch (SocketTimeoutException e) {
                    bundle.putInt("responseCode", -1002);
                    e.printStackTrace();
                }
                catch (IOException e) {
                    bundle.putInt("responseCode", -1001);
                    e.printStackTrace();
                }
                catch (Exception e) {
                    bundle.putInt("responseCode", -1000);
                    e.printStackTrace();
                }
                finally {
                    // Shuts down the connection manager and then delivers the message, so the
                    // handler hears back once per call, on success or failure.
                    client.getConnectionManager().shutdown();
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Returns the JSON's boolean result field. Invalid JSON or a missing or non-boolean result
     * yields false; {"result":true} gives true.
     */
    public Boolean parseResult(String jsonStr) {
        boolean result = false;
        try {
            JSONObject resJsonObj = new JSONObject(jsonStr);
            result = resJsonObj.getBoolean("result");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
