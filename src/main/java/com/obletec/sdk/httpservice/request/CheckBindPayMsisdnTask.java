/*
 * Asks a server whether a paying phone number is bound, and reports to a Handler.
 * checkBindPayMsisdn turns every entry of params into a query pair. An AsyncTask then sends a GET
 * with the stored cookie and user id, saves one returned cookie, and merges the parsed JSON into a
 * bundle sent as message 3072 whatever happens. Receivers read responseCode for the transport
 * outcome, and resultCode, isBind and payMsisdn for the answer.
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
import java.util.Map;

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
 * 查询付费手机号码接口
 *
 */
public class CheckBindPayMsisdnTask extends BaseHttpTask {
    public HashMap<String, String> params = new HashMap<String, String>();

    public Handler handler;

    public Context context;

    public CheckBindPayMsisdnTask(Context context, HashMap<String, String> params, Handler handler) {
        this.params = params;
        this.handler = handler;
        this.context = context;
    }

    public void checkBindPayMsisdn(final String url) {
        Logger.info("[CheckBindPayMsisdn]", "url = " + url);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                List<NameValuePair> paramsList = new LinkedList<NameValuePair>();
                // This loop reads the params field, because the local of the same name is declared
                // only afterwards. Pair order follows HashMap iteration and is not fixed.
                for (Map.Entry<String, String> entry: params.entrySet()) {
                    paramsList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }

                String params = URLEncodedUtils.format(paramsList, "UTF-8");

                HttpGet request = new HttpGet(url + "?" + params);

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
                Message message = Message.obtain();
                message.what = 3072;

                Bundle bundle = new Bundle();
                // These defaults stand when the request or the parse does not get far enough to
                // overwrite them.
                bundle.putInt("responseCode", -1000);
                bundle.putInt("resultCode", -1);

                try {
                    HttpResponse httpResponse = httpClient.execute(request);
                    int resCode = httpResponse.getStatusLine().getStatusCode();
                    bundle.putInt("responseCode", resCode);
                    String jsonStr = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    Logger.debug("[CheckBindPayMsisdn]", "resCode = " + resCode);
                    Logger.debug("[CheckBindPayMsisdn]", "result json = " + jsonStr);
                    List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
                    // Only the first cookie is kept, and only its value is stored under url.
                    if(cookies.size() > 0) {
                        AuthStore.saveCookie(context, url, cookies.get(0).getValue());
                    }
                    // putAll replaces the default resultCode -1 with the parsed one and adds
                    // isBind and payMsisdn when present.
                    bundle.putAll(parseBindResult(jsonStr));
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
                    // handler receives exactly one message per call.
                    client.getConnectionManager().shutdown();
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Builds a bundle from the JSON: resultCode always, isBind only when resultCode is 200, and
     * payMsisdn as a long only when bound. {"resultCode":200,"isBind":true,"payMsisdn":123} gives
     * 200, true and 123; {"resultCode":500} gives only 500.
     */
    public Bundle parseBindResult(String jsonStr) {
        Bundle bundle = new Bundle();
        try {
            JSONObject resJsonObj = new JSONObject(jsonStr);
            int resultCode = resJsonObj.getInt("resultCode");
            bundle.putInt("resultCode", resultCode);
            if (resultCode == 200) {
                boolean isBind = resJsonObj.getBoolean("isBind");
                bundle.putBoolean("isBind", isBind);
                if(isBind)
                	bundle.putLong("payMsisdn", resJsonObj.getLong("payMsisdn"));
            }
        }
        catch (JSONException e) {
            // A parse failure sets resultCode to -1, including a missing isBind after 200 was
            // already stored; keys written before the failure stay in the bundle.
            bundle.putInt("resultCode", -1);
            e.printStackTrace();
        }

        return bundle;
    }
}
