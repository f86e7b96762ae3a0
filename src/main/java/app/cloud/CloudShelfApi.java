/*
 * Builds form requests for the cloud shelf endpoints, posts them and hands the parsed reply to a
 * ResponseCallback. Each public operation turns its arguments into name/value pairs through
 * buildParams or buildSignedParams, which append client identification fields. The pairs then go
 * to sendRequest, or to sendSyncRequest for the paged list. Both senders scan the body for the
 * first line starting with a brace or bracket, parse it as JSON and pass its "result" object on,
 * reporting failures with a retcode of -1. ParamKey and ShelfAction supply the field names and
 * action strings the server receives.
 */
package app.cloud;

import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.UserAccountManager;
import app.util.AppConfig2;
import http.HttpClients;
import util.Logger2;

public class CloudShelfApi
{
	/**
	 * The endpoint URLs are fixed when the class loads. Most are prefixed with AppConfig2.API_URL,
	 * while the two open-source ones take their host from the "app.server.opensource" system
	 * property, falling back to the default shown.
	 */
	public static String regUrl = AppConfig2.API_URL + "app/dbox/reg.do";
	public static String updateUrl = AppConfig2.API_URL + "app/dbox/update_v1.do";
	public static String getListUrl = AppConfig2.API_URL + "app/dbox/getlist.do";
	public static String getInfoUrl = AppConfig2.API_URL + "app/dbox/getinfo.do";
	public static String noLoginDownloadUrl = AppConfig2.API_URL + "app/dbox/nologindownload.do";
	public static String openSourceDownloadUrl = System.getProperty("app.server.opensource", "https://www.library-host.example/") + "OpenSource/opensourcedownload.do";
	public static String openSourceChangeUrl = System.getProperty("app.server.opensource", "https://www.library-host.example/") + "OpenSource/changedownload.do";
	public static String noLoginChangeRecordUrl = AppConfig2.API_URL + "app/dbox/nologinchangerecord.do";
	public static String downloadRecordUrl = AppConfig2.API_URL + "app/dbox/downloadrecord.do";
	/**
	 * Arguments are read as alternating name and value, and an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name. Example: ("un","u1","pwd","p") gives un=u1
	 * and pwd=p, followed by from=1, platform=android and the app version name.
	 */
	public static List<BasicNameValuePair>buildParams(String...keyValues)
	{
		List<BasicNameValuePair> outParamsList = new ArrayList<BasicNameValuePair>();
		int sCount=keyValues.length;
		for(int i=0;i<sCount;i=i+2){
			outParamsList.add(new BasicNameValuePair(keyValues[i],keyValues[i + 1]));
		}
		outParamsList.add(new BasicNameValuePair(ParamKey.FROM.paramName, "1"));
		outParamsList.add(new BasicNameValuePair("platform", "android"));
		outParamsList.add(new BasicNameValuePair("version",Logger2.getVersionName(util.AppContext.getContext())));
		return outParamsList;
	}

	/**
	 * The first argument is not sent as given. It is encoded with CloudSettings.documentKey and
	 * sent as "key", and callers here pass the same invoice or document id that they also send as
	 * a field.
	 */
	public static List<BasicNameValuePair>buildSignedParams(String encryptMixKey,String...keyValues)
	{
		List<BasicNameValuePair> outParamsList = new ArrayList<BasicNameValuePair>();
		int sCount=keyValues.length;
		for(int i=0;i<sCount;i=i+2){
			outParamsList.add(new BasicNameValuePair(keyValues[i],keyValues[i + 1]));
		}
		outParamsList.add(new BasicNameValuePair("key",CloudSettings.documentKey.encode(encryptMixKey)));
		outParamsList.add(new BasicNameValuePair(ParamKey.FROM.paramName, "1"));
		outParamsList.add(new BasicNameValuePair("platform", "android"));
		outParamsList.add(new BasicNameValuePair("version",Logger2.getVersionName(util.AppContext.getContext())));
		// Concatenating the double literal with a string yields the text "7.36".
		outParamsList.add(new BasicNameValuePair("apiversion",""+7.36));
		return outParamsList;
	}

	// Posts the form and hands the "result" object of the reply to the callback; failures report retcode -1.
	public final void sendRequest(String url, ResponseCallback callback,List<BasicNameValuePair> paramsList)
	{
		HttpClient httpClient = null;
		HttpResponse response = null;
		try{
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList,"UTF-8");
			// Any exception here, including one from form encoding, leaves response null and leads
			// to the retcode -1 path below.
			HttpClients.HttpExchange exchange = http.HttpClients.post(url, entity);
			httpClient = exchange.client;
			response = exchange.response;
		}catch(Exception e){
			e.printStackTrace();
		}
		if(response == null){
			if(callback != null){
				try{
					callback.onResult(new JSONObject("{result:{retcode:'-1'}}"));
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			return;
		}
		try{
			HttpEntity resEntity = response.getEntity();
			if(resEntity == null){
				if(callback != null){
					callback.onResult(new JSONObject("{result:{retcode:'-1'}}"));
				}
				return;
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent(), "UTF-8"));
			String line;
			// Lines before the first one starting with { or [ are skipped. Only that single line
			// is parsed, so the JSON reply must fit on one line, and anything after it is ignored.
			do{
				line = reader.readLine();
			}
			while (line != null && !line.startsWith("{") && !line.startsWith("["));

			// Null here means the body ended without any such line.
			if(TextUtils.isEmpty(line)){
				if(callback != null){
					callback.onResult(new JSONObject("{result:{retcode:'-1'}}"));
				}
				return;
			}

			// The line must be an object with a "result" object. A line starting with [ or lacking
			// "result" throws JSONException, which is logged and reported with retcode -1.
			if(callback != null){
				JSONObject json = new JSONObject(line);
				callback.onResult(json.getJSONObject("result"));
			}
			// This runs whether or not a callback was given. With a null callback the body is
			// consumed without being parsed.
			resEntity.consumeContent();
		}catch (SocketTimeoutException | JSONException failure){
			if(callback != null){
				try{
					callback.onResult(new JSONObject("{result:{retcode:'-1'}}"));
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			failure.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			// This also runs after the early returns inside the try, so the client is shut down on
			// every path that enters it.
			HttpClients.shutdownClient(httpClient);
		}
	}

	public void getDownloadRecord(String un, String pwd, String invoicesid, ResponseCallback callback){
		// fromflag is always sent as "3".
		sendRequest(downloadRecordUrl, callback, buildParams(ParamKey.USERNAME.paramName, un, ParamKey.PASSWORD.paramName, pwd, ParamKey.INVOICESID.paramName, invoicesid, ParamKey.FROMFLAG.paramName, "3"));
	}

	public void getFolderInfo(String un, String pwd, String id, boolean isFolder, ResponseCallback callback){
		// The request is signed with the id. isFolder is sent as the text "true" or "false", and
		// encrypt as "2".
		sendRequest(getInfoUrl, callback, buildSignedParams(id,ParamKey.USERNAME.paramName, un,ParamKey.PASSWORD.paramName, pwd,ParamKey.INVOICESID.paramName, id,ParamKey.ISFOLDER.paramName, isFolder + "",ParamKey.ENCRYPT.paramName, "2"));
	}

	public void getList(String un, String pwd, String synctime, String start, ResponseCallback callback){
		// A sync time of "0" leaves out the synctime field, and a null sync time throws
		// NullPointerException. The request goes through sendSyncRequest, so while
		// BookSyncManager.hasMore is false nothing is sent and no callback runs.
		if (synctime.equals("0")){
			sendSyncRequest(getListUrl, callback, buildParams(ParamKey.USERNAME.paramName, un, ParamKey.PASSWORD.paramName, pwd, ParamKey.START.paramName, start));
			return;
		}
		sendSyncRequest(getListUrl, callback, buildParams(ParamKey.USERNAME.paramName, un, ParamKey.PASSWORD.paramName, pwd, ParamKey.START.paramName, start, ParamKey.SYN_TIME.paramName, synctime));
	}

	public void syncShelf(String un, String pwd, String synctime, String action, ResponseCallback callback)
	{
		// Posts to the list endpoint through sendRequest, with appname "shelf". openudid carries
		// the default account name, or an empty string when none is set.
		List<BasicNameValuePair> paramsList = buildParams(ParamKey.USERNAME.paramName, un, ParamKey.PASSWORD.paramName, pwd, ParamKey.SYN_TIME.paramName, synctime);
		paramsList.add(new BasicNameValuePair("action", action));
		paramsList.add(new BasicNameValuePair("appname", "shelf"));
		String openUDID;
		if(!TextUtils.isEmpty(UserAccountManager.defaultUserName))
			openUDID = UserAccountManager.defaultUserName;
		else
			openUDID ="";
		paramsList.add(new BasicNameValuePair("openudid", openUDID));
		paramsList.add(new BasicNameValuePair("platform", "android"));
		paramsList.add(new BasicNameValuePair("version", Logger2.getVersionName(util.AppContext.getContext())));
		sendRequest(getListUrl, callback, paramsList);
	}

	public void downloadWithoutLogin(String openid, String desopenid, String documentid, ResponseCallback callback){
		// Signed with the document id, unlike openSourceDownload, which posts the same fields
		// unsigned to the open-source host.
		sendRequest(noLoginDownloadUrl, callback, buildSignedParams(documentid, ParamKey.OPENID.paramName, openid, ParamKey.DESOPENID.paramName, desopenid, ParamKey.DOCUMENTID.paramName, documentid, ParamKey.ENCRYPT.paramName, "2"));
	}
	public void openSourceDownload(String openid, String desopenid, String documentid, ResponseCallback callback){
		sendRequest(openSourceDownloadUrl, callback, buildParams(ParamKey.OPENID.paramName, openid, ParamKey.DESOPENID.paramName, desopenid, ParamKey.DOCUMENTID.paramName, documentid, ParamKey.ENCRYPT.paramName, "2"));
	}

	public void getNoLoginChangeRecord(String openid){
		// No callback is passed, so the reply is consumed without being parsed.
		sendRequest(noLoginChangeRecordUrl, null, buildParams(ParamKey.OPENID.paramName, openid, ParamKey.ENCRYPT.paramName, "2"));
	}

	public void openSourceChange(String openid, String documentid)
	{
		// No callback is passed here either, and appname "shelf" is added after the buildParams
		// fields.
		List<BasicNameValuePair> paramsList = buildParams(ParamKey.OPENID.paramName, openid, ParamKey.ENCRYPT.paramName, "2", ParamKey.DOCUMENTID.paramName, documentid);
		paramsList.add(new BasicNameValuePair("appname", "shelf"));
		sendRequest(openSourceChangeUrl, null, paramsList);
	}

	public void shelfOperation(ShelfAction action, String un, String pwd, String target, String value, ResponseCallback callback){
		// Every action posts to updateUrl. The first pairs are action, un and pwd, and the switch
		// appends the fields that the action needs.
		List<BasicNameValuePair> paramList = buildParams(ParamKey.ACTION.paramName, action.action, ParamKey.USERNAME.paramName, un, ParamKey.PASSWORD.paramName, pwd);
		String apiUrl = updateUrl;
		switch (action){
			case RENAME:
				// target is sent as the item id and value as the new name. MOVE, SORT, STAR and
				// DOC_SORT follow the same pattern with pid, orderid or star. SORT and DOC_SORT
				// differ only in the action string.
				paramList.addAll(buildParams(ParamKey.INVOICESID.paramName, target, ParamKey.NAME.paramName, value));
				break;
			case MOVE:
				paramList.addAll(buildParams(ParamKey.INVOICESID.paramName, target, ParamKey.PARENT_ID.paramName, value));
				break;
			case SORT:
				paramList.addAll(buildParams(ParamKey.INVOICESID.paramName, target, ParamKey.ORDER_ID.paramName, value));
				break;
			case STAR:
				paramList.addAll(buildParams(ParamKey.INVOICESID.paramName, target, ParamKey.STAR.paramName, value));
				break;
			case DOC_SORT:
				paramList.addAll(buildParams(ParamKey.INVOICESID.paramName, target, ParamKey.ORDER_ID.paramName, value));
				break;

			case CREATE_FOLDER:
				// Here target is the new folder's name rather than an id, and value is its order
				// id.
				paramList.addAll(buildParams(ParamKey.NAME.paramName, target, ParamKey.ORDER_ID.paramName, value));
				break;
			case DELETE:
				// With a null value only the id is sent; otherwise value goes in the ext field.
				if(value != null){
					paramList.addAll(buildParams(ParamKey.INVOICESID.paramName, target, ParamKey.EXTENTION.paramName, value));
				}else{
					paramList.addAll(buildParams(ParamKey.INVOICESID.paramName, target));
				}
				break;
			// UPLOAD, COLLECT, ADD and ORDERDATE reach this branch and send only action, un and
			// pwd.
			default:
				break;
	}
	sendRequest(apiUrl, callback, paramList);
	}

	/**
	 * Receives whatever sendRequest or sendSyncRequest deliver. Both senders accept a null
	 * callback and then skip delivery.
	 */
	public interface ResponseCallback{
		void onResult(JSONObject jsonResult);
	}

	/**
	 * Maps each parameter to its form field name. The field names differ from the constant names;
	 * for example, INVOICESID sends "invoiceid" and PARENT_ID sends "pid".
	 */
	public enum ParamKey
	{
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
		ParamKey(String paramName){
			this.paramName=paramName;
		}
	}

	public enum ShelfAction
	{
		/**
		 * action is the string shelfOperation sends in the "action" field, and code numbers the
		 * actions 0 to 10 in declaration order.
		 */
		RENAME("rename",0),MOVE("move",1),SORT("sort",2),DELETE("delete",3),CREATE_FOLDER("createfolder",4),STAR("star",5),UPLOAD("upload",6),DOC_SORT("docsort",7),COLLECT("collect",8),ADD("add",9),ORDERDATE("orderdate",10);

		public String action;
		public int code;
		ShelfAction(String action,int code)
		{
			this.action=action;
			this.code=code;
		}
	}

	// Like sendRequest, but only while enabled, and the client is kept on the application so the list sync can be aborted.
	public final void sendSyncRequest(String url, ResponseCallback callback,List<BasicNameValuePair> paramsList)
	{
		// When hasMore is false, the method returns without posting and without calling the
		// callback, so a caller waiting on the callback gets no reply.
		if(!BookSyncManager.hasMore) return ;

		HttpClient httpClient = null;
		HttpResponse response = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList,"UTF-8");
			HttpClients.HttpExchange exchange = http.HttpClients.post(url, entity);
			httpClient = exchange.client;
			DocinApplication.getInstance().httpClientSyncUserBookList = httpClient;
			response = exchange.response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(response == null){
			if(callback != null){
				try {
					callback.onResult(new JSONObject("{result:{retcode:'-1'}}"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return;
		}
		try {
			HttpEntity resEntity = response.getEntity();
			if(resEntity == null){
				if(callback != null){
					callback.onResult(new JSONObject("{result:{retcode:'-1'}}"));
				}
				return;
			}

			// From here on, the parsing and failure handling match sendRequest line for line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent(), "UTF-8"));
			String line;
			do{
				line = reader.readLine();
			}while(line != null && !line.startsWith("{") && !line.startsWith("["));

			if(TextUtils.isEmpty(line)){
				if(callback != null){
					callback.onResult(new JSONObject("{result:{retcode:'-1'}}"));
				}
				return;
			}

			if(callback != null){
				JSONObject json = new JSONObject(line);
				callback.onResult(json.getJSONObject("result"));
			}
			resEntity.consumeContent();
		}catch(SocketTimeoutException | JSONException failure){
			if(callback != null){
				try {
					callback.onResult(new JSONObject("{result:{retcode:'-1'}}"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			failure.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			// The application field still refers to this client after it has been shut down here.
			HttpClients.shutdownClient(httpClient);
		}
	}

}
