/*
 * Builds form-encoded POST requests for a cloud document box (registration, book lists, book info,
 * downloads, change records and box edits), sends them synchronously and hands the parsed JSON to
 * a callback. Each public method collects its fields as name/value pairs through buildParams,
 * which appends the shared client fields, then passes them to sendRequest or, for paged book
 * lists, sendUserBookRequest. Both senders resolve the URL, post it, skip leading non-JSON lines,
 * and pass the "result" object to the callback. On failure they report a synthetic retcode of -1
 * through notifyServerError instead.
 */
package com.pelvetor.cloud;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.AppConfig;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudActions {

    /**
     * Endpoint URLs are built once at class load from AppConfig.baseUrl, so a later change to that
     * base does not reach these fields.
     */
    public static String regUrl = AppConfig.baseUrl + "app/dbox/reg.do";
    public static String updateUrl = AppConfig.baseUrl + "app/dbox/update_v1.do";
    public static String listUrl = AppConfig.baseUrl + "app/dbox/getlist.do";
    public static String infoUrl = AppConfig.baseUrl + "app/dbox/getinfo.do";
    public static String noLoginDownloadUrl = AppConfig.baseUrl + "app/dbox/nologindownload.do";
    /**
     * The open-source endpoints read their host from the "app.server.opensource" system property
     * and fall back to a fixed default when it is unset.
     */
    public static String openSourceDownloadUrl = System.getProperty("app.server.opensource", "http://www.opensource.example/") + "OpenSource/opensourcedownload.do";
    public static String changeDownloadUrl = System.getProperty("app.server.opensource", "http://www.opensource.example/") + "OpenSource/changedownload.do";
    public static String noLoginChangeRecordUrl = AppConfig.baseUrl + "app/dbox/nologinchangerecord.do";
    public static String downloadRecordUrl = AppConfig.baseUrl + "app/dbox/downloadrecord.do";


    /**
     * Called on the thread that made the request, after the response has been read, with either
     * the server's "result" object or the error object from notifyServerError.
     */
    public static interface CloudResponseCallback {
        public void onResponse(JSONObject result);
    }

    /**
     * Sends a fixed fromflag of "3". The caller's from value goes out next to the from=1 that
     * buildParams appends, so the request carries two "from" fields.
     */
    public void register(String name, String psword, String email, String from, String ip, CloudResponseCallback callback) {
        List<BasicNameValuePair> kvs = buildParams(Param.USERNAME.key, name, Param.PASSWORD.key, psword,
                Param.EMAIL.key, email, Param.FROM.key, from, Param.IP.key, ip, Param.FROMFLAG.key, "3");
        kvs.add(new BasicNameValuePair("appname", "shelf"));
        // openudid is always sent, as an empty value when no earlier account id is known.
        String openUdid = "";
        if (!TextUtils.isEmpty(CloudAccount.lastAccountId)) {
            openUdid = CloudAccount.lastAccountId;
        }
        kvs.add(new BasicNameValuePair("openudid", openUdid));
        sendRequest(regUrl, callback, kvs);
    }

    public void getDownloadRecords(String name, String pwd, String invoicesid, CloudResponseCallback callback) {

        List<BasicNameValuePair> kvs = buildParams(Param.USERNAME.key, name, Param.PASSWORD.key, pwd,
                Param.INVOICESID.key, invoicesid, Param.FROMFLAG.key, "3");

        sendRequest(downloadRecordUrl, callback, kvs);

    }

    /**
     * syntime must not be null; "0" leaves out the synctime field so the server gets only the
     * start id, and any other value is sent as synctime.
     */
    public void getBookList(String name, String pwd, String syntime, String startID,
                            CloudResponseCallback callback) {
        if (syntime.equals("0")) {
            sendUserBookRequest(listUrl, callback, buildParams(Param.USERNAME.key, name, Param.PASSWORD.key, pwd, Param.START.key, startID));
        } else {
            sendUserBookRequest(listUrl, callback, buildParams(Param.USERNAME.key, name, Param.PASSWORD.key, pwd, Param.START.key, startID, Param.SYN_TIME.key, syntime));
        }
    }

	/**
	 * Only sends while CloudSync.hasMorePages is true; otherwise it returns without calling the
	 * callback at all.
	 */
	private void sendUserBookRequest(String urlStr,
			CloudResponseCallback callback, List<BasicNameValuePair> kvs) {
    	Logger.log("userbooks", "url: "+urlStr);
		if (CloudSync.hasMorePages) {
			AndroidHttpClient httpClient = null;
			httpClient = AndroidHttpClient.newInstance("Android");
			// The client is stored on the application instance while the request runs, so other
			// code can reach it through that shared field.
			DocinApplication.getInstance().httpClientSyncUserBookList = httpClient;
			HttpPost post = null;
			AppUtils.UrlBean urlBean = AppUtils.resolveUrl(urlStr);
			post = new HttpPost(urlBean.url);
			// The request goes to the resolved URL while the Host header carries the resolved host
			// name.
			post.addHeader("Host", urlBean.hostName);
			try {
				HttpEntity httpEntity = new UrlEncodedFormEntity(kvs, "UTF-8");
				post.setEntity(httpEntity);
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			HttpResponse resp = null;
			try {
				resp = httpClient.execute(post);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// server error
			if (resp == null) {
				// A null response means execute threw, so the caller gets retcode -1 and the
				// client is closed before returning.
				notifyServerError(callback);
				httpClient.close();
				return;
			}

			HttpEntity entity = resp.getEntity();
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(entity.getContent(), "UTF-8"));
				String resultStr = null;
				// Skips lines until one starts with "{" or "[", so any text the server writes
				// before the JSON body is ignored.
				do {
					resultStr = reader.readLine();
				} while (resultStr != null && !resultStr.startsWith("{") && !resultStr.startsWith("["));
				if (callback != null) {
					// A body that does not parse as an object with a "result" member raises
					// JSONException and is reported as retcode -1.
					callback.onResponse(new JSONObject(resultStr)
							.getJSONObject("result"));
				}
				if (entity != null) {
					entity.consumeContent();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				notifyServerError(callback);
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				notifyServerError(callback);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				notifyServerError(callback);
			}
			// Runs after every handled exception as well, so the client is closed whichever path
			// the read took.
			httpClient.close();
		}
	}

    /**
     * Unlike getBookList, always sends synctime and goes through sendRequest, so it does not
     * depend on the paging flag.
     */
    public void getBookListByAction(String name, String pwd, String syntime, String action,
                                    CloudResponseCallback callback) {
        List<BasicNameValuePair> kvs = buildParams(Param.USERNAME.key, name, Param.PASSWORD.key, pwd, Param.SYN_TIME.key, syntime);
        kvs.add(new BasicNameValuePair("action",action));
        kvs.add(new BasicNameValuePair("appname", "shelf"));
        String openUdid = "";
        if (!TextUtils.isEmpty(CloudAccount.lastAccountId)) {
            openUdid = CloudAccount.lastAccountId;
        }
        kvs.add(new BasicNameValuePair("openudid", openUdid));
        sendRequest(listUrl, callback, kvs);
    }

    public void getBookInfo(String name, String psword, String invoiceId, boolean bisFolder,
                            CloudResponseCallback callback) {

        // The boolean is sent as the text "true" or "false".
        List<BasicNameValuePair> kvs = buildParams(Param.USERNAME.key, name, Param.PASSWORD.key, psword,
                Param.INVOICESID.key, invoiceId, Param.ISFOLDER.key, "" + bisFolder, Param.ENCRYPT.key, "2");

        sendRequest(infoUrl, callback, kvs);
    }


    public void downloadWithoutLogin(String openId, String desOpenId, String documentId,
                                     CloudResponseCallback callback) {
        // Same fields as downloadOpenSource; only the endpoint differs.
        List<BasicNameValuePair> kvs = buildParams(Param.OPENID.key, openId, Param.DESOPENID.key, desOpenId, Param.DOCUMENTID.key, documentId, Param.ENCRYPT.key, "2");
        sendRequest(noLoginDownloadUrl, callback, kvs);
    }

    public void downloadOpenSource(String openId, String desOpenId, String documentId,
                                   CloudResponseCallback callback) {
        List<BasicNameValuePair> kvs = buildParams(Param.OPENID.key, openId, Param.DESOPENID.key, desOpenId, Param.DOCUMENTID.key, documentId, Param.ENCRYPT.key, "2");
        sendRequest(openSourceDownloadUrl, callback, kvs);
    }

    public void changeDownload(String openId, String documentId) {
        // With no callback, the server's reply and any failure are dropped.
        List<BasicNameValuePair> kvs = buildParams(Param.OPENID.key, openId, Param.ENCRYPT.key, "2", Param.DOCUMENTID.key, documentId);
        kvs.add(new BasicNameValuePair("appname", "shelf"));
        sendRequest(changeDownloadUrl, null, kvs);
    }

    public void getNoLoginChangeRecords(String openId) {

        List<BasicNameValuePair> kvs = buildParams(Param.OPENID.key, openId, Param.ENCRYPT.key, "2");

        sendRequest(noLoginChangeRecordUrl, null, kvs);
    }

    /**
     * Box actions
     * ========================================================================
     */
    public static enum CloudAction {
        RENAME("rename", 0),
        MOVE("move", 1),
        SORT("sort", 2),
        DELETE("delete", 3),
        CREATE_FOLDER("createfolder", 4),
        STAR("star", 5),
        UPLOAD("upload", 6),
        DOC_SORT("docsort", 7),
        COLLECT("collect", 8),
        ADD("add", 9),
        ORDERDATE("orderdate", 10);

        public String action;
        public int code;

        private CloudAction(String action, int code) {
            this.action = action;
            this.code = code;
        }
    }

    /**
     * arg1 and arg2 mean different things per action. For example, RENAME sends invoiceid=arg1 and
     * name=arg2, while CREATE_FOLDER sends name=arg1 and orderid=arg2. UPLOAD, COLLECT, ADD and
     * ORDERDATE have no case, so they send only action, un, pwd and the common fields.
     */
    public void updateBox(CloudAction action, String username, String password,
                          String arg1, String arg2, CloudResponseCallback callback) {
        List<BasicNameValuePair> kvs = buildParams(Param.ACTION.key, action.action,
                Param.USERNAME.key, username, Param.PASSWORD.key, password);
        String url = updateUrl;
        switch (action) {
            case RENAME:
                kvs.addAll(buildParams(Param.INVOICESID.key, arg1, Param.NAME.key, arg2));
                break;
            case MOVE:
                kvs.addAll(buildParams(Param.INVOICESID.key, arg1, Param.PARENT_ID.key, arg2));
                break;
            case SORT:
                kvs.addAll(buildParams(Param.INVOICESID.key, arg1, Param.ORDER_ID.key, arg2));
                break;
            case DELETE:
                // DELETE adds ext only when arg2 is given; with arg2 null only the invoice id goes
                // out.
                if (arg2 != null) {
                    kvs.addAll(buildParams(Param.INVOICESID.key, arg1, Param.EXTENTION.key, arg2));
                } else
                    kvs.addAll(buildParams(Param.INVOICESID.key, arg1));
                break;
            case CREATE_FOLDER:
                kvs.addAll(buildParams(Param.NAME.key, arg1, Param.ORDER_ID.key, arg2));
                break;
            case STAR:
                kvs.addAll(buildParams(Param.INVOICESID.key, arg1, Param.STAR.key, arg2));
                break;
            case DOC_SORT:
                kvs.addAll(buildParams(Param.INVOICESID.key, arg1, Param.ORDER_ID.key, arg2));
                break;
        }
        sendRequest(url, callback, kvs);
    }

    /**
     * Internal Implementations
     * =======================================================================
     */
    private void sendRequest(String urlStr, CloudResponseCallback callback,
                             List<BasicNameValuePair> kvs) {
        // Blocks the calling thread through connect, send and read, and calls the callback on that
        // same thread.
        Logger.log("host", "URL: " + urlStr);

        AndroidHttpClient httpClient = null;
        httpClient = AndroidHttpClient.newInstance("Android");

        AppUtils.UrlBean urlBean = AppUtils.resolveUrl(urlStr);
        Logger.log("host", "mUrlBean: " + urlBean);

        HttpPost post = new HttpPost(urlBean.url);
        post.setHeader("Host", urlBean.hostName);

        try {
            HttpEntity httpEntity = new UrlEncodedFormEntity(kvs, "UTF-8");
            post.setEntity(httpEntity);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        HttpResponse resp = null;
        try {
            resp = httpClient.execute(post);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // server error
        if (resp == null) {
            notifyServerError(callback);
            httpClient.close();
            return;
        }

        HttpEntity entity = resp.getEntity();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    entity.getContent(), "UTF-8"));
            String resultStr = null;
            do {
                resultStr = reader.readLine();
            } while (resultStr != null && !resultStr.startsWith("{") && !resultStr.startsWith("["));
            // The callback gets the inner "result" object, not the whole response.
            if (callback != null) {
                callback.onResponse(new JSONObject(resultStr)
                        .getJSONObject("result"));
            }
            if (entity != null) {
                entity.consumeContent();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            notifyServerError(callback);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            notifyServerError(callback);
        }
        // Closed on every path that reaches here, including after exceptions caught above.
        httpClient.close();
    }

    /**
     * Each constant's key is the literal form field name sent to the server.
     */
    public enum Param {
        USERNAME("un"),
        PASSWORD("pwd"),
        EMAIL("email"),
        FROM("from"),
        IP("ip"),
        ACTION("action"),
        START("start"),
        SYN_TIME("synctime"),
        ISFOLDER("isfolder"),
        ENCRYPT("encrypt"),
        INVOICESID("invoiceid"),
        NAME("name"),
        PARENT_ID("pid"),
        ORDER_ID("orderid"),
        EXTENTION("ext"),
        STAR("star"),
        FROMFLAG("fromflag"),

        OPENID("openid"),
        DESOPENID("desopenid"),
        DOCUMENTID("documentid");

        public String key;

        Param(String key) {
            this.key = key;
        }
    }

    /**
     * Passes the whole object {result:{retcode:'-1'}}, whose "result" member holds the retcode,
     * unlike the success path, which passes the inner object. A null callback makes this do
     * nothing.
     */
    private static void notifyServerError(CloudResponseCallback callback) {
        if (callback != null) {
            try {
                callback.onResponse(new JSONObject("{result:{retcode:'-1'}}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Pairs up keys and values, then appends the common client parameters.
    private static List<BasicNameValuePair> buildParams(String... kvs) {
        List<BasicNameValuePair> ret = new ArrayList<BasicNameValuePair>();
        // Arguments alternate key then value and must come in even numbers. For example,
        // ("un","a","pwd","b") gives un=a, pwd=b, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kvs.length; i += 2) {
            ret.add(new BasicNameValuePair(kvs[i], kvs[i+1]));
        }
        // from, platform and version are appended after the caller's pairs on every request.
        ret.add(new BasicNameValuePair("from", "1"));
        ret.add(new BasicNameValuePair("platform", "android"));
        ret.add(new BasicNameValuePair("version", Logger.getAppVersion(DocinApplication.getInstance())));
        return ret;
    }

}
