/*
 * Builds form-encoded POST requests for a cloud document service and passes the server's JSON
 * reply to a listener supplied by the caller. Each public post method turns its arguments into
 * name/value pairs through getBNVP, using the wire names held in POSTKEY, and hands them with an
 * endpoint URL to post. post runs the request on the calling thread and closes its client before
 * it returns. postUpdate also picks the pairs to send for each CloudControlType. If no response
 * arrives, no JSON line is found, parsing fails or a read times out, the listener gets a fixed
 * error object instead.
 */
package com.pelvetor.cloud;

import android.net.http.AndroidHttpClient;

import com.pelvetor.comtools.AppConfig;
import com.pelvetor.comtools.MM;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudNetWorker {
	/**
	 * Error bodies used when a request fails. Each holds a result object with retcode -1, and the
	 * listener receives the whole object rather than its result member.
	 */
	public static final String ActionConnectError = "{result:{retcode:'-1'}}";
	public static final String ActionRequesttimeoutError = "{result:{retcode:'-1'}}";
	public static final String URL_REG = AppConfig.baseUrl + "app/dbox/reg.do";
	public static final String URL_UPDATE = AppConfig.baseUrl + "app/dbox/update_v1.do";
	public static final String URL_GETLIST = AppConfig.baseUrl + "app/dbox/getlist.do";
	public static final String URL_FILEINFO = AppConfig.baseUrl + "app/dbox/getinfo.do";
	public static final String URL_NOLOGIN_FILEINFO = AppConfig.baseUrl + "app/dbox/nologindownload.do";
	public static final String URL_NOLOGIN_Docin_DownloadFinish = AppConfig.baseUrl + "app/dbox/nologinchangerecord.do";
	/**
	 * The open-source endpoints take their host from the system property app.server.opensource, or
	 * the default shown when it is unset. All URLs are fixed once, when the class loads.
	 */
	public static final String URL_NOLOGIN_THIRD_FILEINFO = System.getProperty("app.server.opensource", "http://www.cloud-service.example/") + "OpenSource/opensourcedownload.do";
	public static final String URL_NOLOGIN_FILE_DownloadFinish = System.getProperty("app.server.opensource", "http://www.cloud-service.example/") + "OpenSource/changedownload.do";
	public static final String URL_LOGIN_Docin_DownloadFinish = AppConfig.baseUrl + "app/dbox/downloadrecord.do";
	
	/**
	 * Reads skvs as alternating name and value, so ("un","a","pwd","b") yields un=a and pwd=b,
	 * then appends from, platform and version on every call. skvs must have an even length,
	 * because an odd one makes skvs[i + 1] run past the end.
	 */
	private static List<BasicNameValuePair> getBNVP(String... skvs) {
		List<BasicNameValuePair> kvs = new ArrayList<BasicNameValuePair>();

		for (int i = 0; i < skvs.length; i += 2) {
			BasicNameValuePair kv = new BasicNameValuePair(skvs[i],
					skvs[i + 1]);
			kvs.add(kv);
		}
		// from平台 1android
		kvs.add(new BasicNameValuePair("from", "1"));
		kvs.add(new BasicNameValuePair("platform", "android"));
		kvs.add(new BasicNameValuePair("version", MM.getVersionName(DocinApplication.getInstance())));
		return kvs;
	}

	/**
	 * Maps each request field to the parameter name sent on the wire. Only paramName is read in
	 * this class.
	 */
	public enum POSTKEY {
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

		public String paramName;

		private POSTKEY(String name) {
			this.paramName = name;
		}
	}

	//0:RENAME,1:MOVE,2:SORT,3:DELETE,4:CREATE_FOLDER,5:STAR,6:UPLOAD,7:DOC_SORT
	public enum CloudControlType {
		RENAME("rename", 0), 
		MOVE("move", 1), 
		SORT("sort", 2), 
		DELETE("delete", 3), 
		CREATE_FOLDER("createfolder", 4), 
		STAR("star", 5), 
		UPLOAD("upload", 6), 
		DOC_SORT("docsort", 7),
		COLLECT("collect", 8);
		/**
		 * postUpdate sends action as the action parameter; code is not read in this class.
		 */
		public String action;
		public int code;
		private CloudControlType(String action, int code) {
			this.action = action;
			this.code = code;
		}
	}
	
	/**
	 * fromflag is fixed at 3. The caller's from is sent and getBNVP also appends from=1, so the
	 * request carries two from pairs.
	 */
	public void postReg(String userName, String passWord,String email, String from, String ip,NetworkListener listener) {
		post(URL_REG,listener, getBNVP(POSTKEY.USERNAME.paramName, userName,POSTKEY.PASSWORD.paramName, passWord,POSTKEY.EMAIL.paramName, email, POSTKEY.FROM.paramName, from,POSTKEY.IP.paramName,ip,POSTKEY.FROMFLAG.paramName,"3"));
	}
	
	//已登陆的文档下载成功后的回调
	public void postDownLoadFinish(String userName,String passWord,String invoiceId,NetworkListener listener){
		post(URL_LOGIN_Docin_DownloadFinish,listener,getBNVP(POSTKEY.USERNAME.paramName, userName,POSTKEY.PASSWORD.paramName, passWord,POSTKEY.INVOICESID.paramName,invoiceId,POSTKEY.FROMFLAG.paramName,"3"));
	}
	
	
	/**
	 * A lastTime of "0" leaves synctime out; any other value is sent as synctime. lastTime must
	 * not be null, since equals is called on it.
	 */
	public void postGetFileList(String userName, String passWord, String lastTime,String start,NetworkListener listener) {
		if(lastTime.equals("0")){
			post(URL_GETLIST,listener, getBNVP(POSTKEY.USERNAME.paramName, userName,POSTKEY.PASSWORD.paramName, passWord, POSTKEY.START.paramName, start));
		}else
			post(URL_GETLIST,listener, getBNVP(POSTKEY.USERNAME.paramName, userName,POSTKEY.PASSWORD.paramName, passWord,POSTKEY.START.paramName, start, POSTKEY.SYN_TIME.paramName, lastTime));
	}
	
	/**
	 * Uses the same endpoint as the file list but sends synctime and no start.
	 */
	public void postGetFolderList(String userName,String passWord,String lastTime,NetworkListener listener){
		post(URL_GETLIST, listener,getBNVP(POSTKEY.USERNAME.paramName,userName,POSTKEY.PASSWORD.paramName,passWord,POSTKEY.SYN_TIME.paramName,lastTime));
	}
	
	public void postGetFileInfo(String userName,String passWord,String invoiceID,boolean isfolder,NetworkListener listener){
		// isfolder is sent as the text "true" or "false" through string concatenation, and encrypt
		// is always "2".
		post(URL_FILEINFO, listener, getBNVP(POSTKEY.USERNAME.paramName,userName,POSTKEY.PASSWORD.paramName,passWord,POSTKEY.INVOICESID.paramName,invoiceID,POSTKEY.ISFOLDER.paramName,isfolder+"",POSTKEY.ENCRYPT.paramName,"2"));
	}
	public void postGetUnLoginFileInfo(String openudid,String desopenudid,String documentid,NetworkListener listener){
		post(URL_NOLOGIN_FILEINFO, listener, getBNVP(POSTKEY.OPENID.paramName,openudid,POSTKEY.DESOPENID.paramName,desopenudid,POSTKEY.DOCUMENTID.paramName,documentid,POSTKEY.ENCRYPT.paramName,"2"));
	}
	
	public void postGetUnLoginThirdFileInfo(String openudid,String desopenudid,String documentid,NetworkListener listener){
		post(URL_NOLOGIN_THIRD_FILEINFO,listener, getBNVP(POSTKEY.OPENID.paramName,openudid,POSTKEY.DESOPENID.paramName,desopenudid,POSTKEY.DOCUMENTID.paramName,documentid,POSTKEY.ENCRYPT.paramName,"2"));
	}
	
	/**
	 * Passes a null listener, so the server's reply is read and dropped.
	 */
	public void postNoLoginFinishDownloadFile(String openudid){
		post(URL_NOLOGIN_FILE_DownloadFinish, null, getBNVP(POSTKEY.OPENID.paramName,openudid,POSTKEY.ENCRYPT.paramName,"2"));
	}
	public void postNoLoginFinishDownloadDocin(String openudid){
		post(URL_NOLOGIN_Docin_DownloadFinish, null, getBNVP(POSTKEY.OPENID.paramName,openudid,POSTKEY.ENCRYPT.paramName,"2"));
	}
	

	public void postUpdate(CloudControlType type, String userName,
			String passWord, String target, String value,
			NetworkListener listener) {
		// Every action starts with action, un and pwd. Because each getBNVP call appends from,
		// platform and version, the merged list carries those three pairs twice.
		List<BasicNameValuePair> kvs = getBNVP(POSTKEY.ACTION.paramName,
				type.action, POSTKEY.USERNAME.paramName, userName,
				POSTKEY.PASSWORD.paramName, passWord);
		// Every CloudControlType goes to the same update endpoint. UPLOAD and COLLECT have no case
		// below and send only the base pairs.
		String url = URL_UPDATE;
		switch (type) {
		case RENAME:
			kvs.addAll(getBNVP(POSTKEY.INVOICESID.paramName, target,
					POSTKEY.NAME.paramName, value));
			break;
		case MOVE:
			kvs.addAll(getBNVP(POSTKEY.INVOICESID.paramName, target,
					POSTKEY.PARENT_ID.paramName, value));
			break;
		case SORT:
			kvs.addAll(getBNVP(POSTKEY.INVOICESID.paramName, target,
					POSTKEY.ORDER_ID.paramName, value));
			break;
		case DELETE:
			// DELETE sends ext only when value is non-null; otherwise it sends just the invoiceid.
			if (value != null) {
				kvs.addAll(getBNVP(POSTKEY.INVOICESID.paramName, target,
						POSTKEY.EXTENTION.paramName, value));
			} else {
				kvs.addAll(getBNVP(POSTKEY.INVOICESID.paramName, target));
			}
			break;
		// Unlike the other cases, target is sent as the folder name here, not as an invoiceid.
		case CREATE_FOLDER:
			kvs.addAll(getBNVP(POSTKEY.NAME.paramName, target,
					POSTKEY.ORDER_ID.paramName, value));
			break;
		case STAR:
			kvs.addAll(getBNVP(POSTKEY.INVOICESID.paramName, target,
					POSTKEY.STAR.paramName, value));
			break;
		case DOC_SORT:
			kvs.addAll(getBNVP(POSTKEY.INVOICESID.paramName, target,
					POSTKEY.ORDER_ID.paramName, value));
			break;
		}
		post(url, listener, kvs);
	}

	private void post(String URL, NetworkListener listener,
			List<BasicNameValuePair> kvs) {
		// A new client is created for each call and closed on both branches below.
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
		HttpPost httpRequest = new HttpPost(URL);
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(kvs, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequest);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null response means execute threw, so the listener gets the connect error instead of a
		// reply.
		if (httpResponse == null) {
			httpClient.close();
			if (listener != null) {
				try {
					listener.onFinish(new JSONObject(ActionConnectError));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			HttpEntity entity = httpResponse.getEntity();
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(entity.getContent(), HTTP.UTF_8));
				String line = null;
				// Skips leading lines until one starts with { or [. Only that single line is
				// parsed, so the reply is expected on one line. If no such line exists, line ends
				// up null and is parsed as "", which throws JSONException.
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("{") || line.startsWith("["))
						break;
				}

				if (listener != null) {
					// For a line {"result":{"retcode":"0"}} the listener receives the inner object
					// {"retcode":"0"}. A line starting with [ or one without a result key throws
					// JSONException and takes the connect-error path.
					listener.onFinish(new JSONObject(line == null ? "" : line)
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
				if(listener != null){
					try {
						listener.onFinish(new JSONObject(ActionRequesttimeoutError));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			
			} catch (JSONException e) {
				if (listener != null) {
					try {
						listener.onFinish(new JSONObject(ActionConnectError));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			// Runs after every catch on this branch, so the client is closed whether parsing
			// succeeded or not.
			httpClient.close();
		}
	}

	/**
	 * onFinish runs on whichever thread called the post method, after the request has finished or
	 * failed.
	 */
	public interface NetworkListener {
		/**
		 * 回调方法
		 * 
		 * @param result
		 *            服务器返回的 result 对象
		 */
		public void onFinish(JSONObject result);
	}

	/**
	 * Returns a listener that ignores the result it is given.
	 */
	public static NetworkListener getTestListener(){
		return new NetworkListener() {

			@Override
			public void onFinish(JSONObject result) {

			}
		};
	}
	
}
