/*
 * Posts a JSON object through the shared OkHttp client and returns the raw reply text, opening the
 * login dialog for result 1003 or 1006 unless the reply's reason contains "查无此书". Errors are shown
 * as debug-only toasts posted to the main thread by logError. The caller gets the body on success,
 * timeoutResponse on a connect timeout and errorResponse when no response object arrives. Other
 * failures return null, or the body itself if it was read before a later step failed.
 */
package app.bookstore.api;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import api.ApiClient;
import app.util.AppUtils;
import app.dialog.LoginDialogManager;
import okhttp3.Request;
import okhttp3.Response;
import app.builder.HttpHeaders;
import app.builder.RequestBuilder;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppContext;
import util.Logger2;
import util.ToastUtil;

public class NetWorker {
    public final String tag = "NetWoker";
    public final String errorResponse = "{result:{retcode:'-1'}}";
    public final String timeoutResponse = "{result:{retcode:'-2'}}";

    public NetWorker() {
    }

    public String postJson(JSONObject json, String url, boolean unfold) {
        String body = null;
        try {
            AppUtils.UrlBean urlBean = AppUtils.buildUrlBean(url);
            HttpHeaders headerParameter = new HttpHeaders();
            headerParameter.put("value", unfold ? json.toString().replace("\\/", "/") : json.toString());
            HttpHeaders headerParameter1 = new HttpHeaders();
            headerParameter1.put("Host", urlBean.hostName);
            Request request = RequestBuilder.buildPostRequest(urlBean.url, headerParameter1, headerParameter);
            // Unlike ApiRequest.sendRequest, this uses the shared client's own timeouts without a
            // per-call copy.
            Response response = ApiClient.getInstance().getClient().newCall(request).execute();
            if (null == response) {
                logError("HttpResponse == null");
                return errorResponse;
            }
            body = response.body().string();
            JSONObject jsonBody = new JSONObject(body);
            String result = jsonBody.optString("result");
            // Results 1003/1006 open the login dialog, unless the reason says the book does not exist
            if ("1003".equals(result) || "1006".equals(result)) {
                boolean isLoginDialog = true;
                if (jsonBody.has("body")) {
                    JSONObject jsonBody2 = jsonBody.optJSONObject("body");
                    if (jsonBody2.has("reason")) {
                        String reason = jsonBody2.optString("reason");
                        if (!TextUtils.isEmpty(reason) && reason.contains("查无此书")) {
                            isLoginDialog = false;
                        }
                    }
                }
                if (isLoginDialog) {
                    LoginDialogManager.getInstance().showLoginDialog();
                }

            }
            if (Logger2.debug) {
                Logger2.log(tag, "结果：" + body);
            }
        } catch (ConnectTimeoutException ex) {
            // The caller gets timeoutResponse, {result:{retcode:'-2'}}, instead of null.
            logError("ConnectTimeoutException");
            body = timeoutResponse;
        } catch (UnsupportedEncodingException ex) {
            logError("UnsupportedEncodingException");
            ex.printStackTrace();
        } catch (IOException ex) {
            logError("");
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return body;
    }

    /**
     * Posted to the main thread because a toast needs it there; only debug builds show anything,
     * and an empty err still posts.
     */
    public final void logError(final String err) {
        AppContext.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (Logger2.debug) {
                    ToastUtil.showToast(err);
                }
            }
        });
    }

    /**
     * Sends the JSON text as toString writes it, without slash unescaping.
     */
    public String postJsonDefault(JSONObject json, String url) {
        return postJson(json, url, false);
    }
}
