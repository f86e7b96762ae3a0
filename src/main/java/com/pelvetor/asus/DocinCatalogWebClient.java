/*
 * Steers a catalog web view. It sends the site root and a tip page back to the start URL, keeps a
 * stack of visited page URLs, shows a bundled error page when a load fails, and turns certain
 * resource loads into account actions. Credentials come from CloudAccount at construction or are
 * filled in later by the listener. When a getinvoiceid resource loads, a worker thread posts a
 * JSON request to bookstore.do and turns the first returned document into a shelf book in
 * ShelfDatabase and the application's sorted list, then queues its download on the handler.
 * setLitener must be called before any page loads, because onPageStarted and onPageFinished call
 * the listener on every page.
 */
package com.pelvetor.asus;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.AppConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.newshelf.data.BookSorter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.simonvt.messagebar.MessageBar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocinCatalogWebClient extends WebViewClient {
	private static final int REQUEST_TIMEOUT = 10 * 1000;// 设置请求超时10秒钟
	private static final int SO_TIMEOUT = 20 * 1000; // 设置等待数据超时时间20秒钟
	CatalogListener mCatalogListener;
	public String mDefUrl = "";
	/**
	 * Visited page URLs with the newest on top; onPageStarted pushes them and CatalogWebView pops
	 * them on back.
	 */
	public Stack<String> mHistory;
	MessageBar mMessageBar;
	/**
	 * Created on the constructing thread, so that thread needs a Looper, and posts from the worker
	 * thread run there.
	 */
	Handler mHandler = null;
	public boolean hasLogin = false;
	
	public DocinCatalogWebClient(MessageBar messageBar, String defUrl) {
		mMessageBar = messageBar;
		mDefUrl = defUrl;
		mHistory = new Stack<String>();
		UserName=null;
		PassWord=null;
		UserId=null;
        CloudAccount account = new CloudAccount(DocinApplication.getInstance());
        // UserName takes account.userId, PassWord takes account.userName, and UserId takes
        // account.level, all copied without decryption.
        if (account.refreshSession()){
        	UserName = account.userId;
    		PassWord = account.userName;
    		UserId = account.level;
        }
		mHandler = new Handler();
	}
	
	public void setLitener(CatalogListener listener){
		mCatalogListener = listener;
	}

	/**
	 * Resources whose URL contains this path trigger the shelf save, and pages whose URL contains
	 * it are kept out of history.
	 */
	String URL_LoadInvoiceId = "mobile/getinvoiceid.do?";
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.log("url: "+url);
		// Returning true cancels the navigation; the root and the tip page are replaced by the
		// start URL with the history cleared, so back cannot return to them.
		if (url.equals(AppConfig.baseUrl)){
			view.clearHistory();
			view.loadUrl(mDefUrl);
			return true;
		}else if(url.startsWith(AppConfig.baseUrl+"jsp_cn/mobile/tip/android_v1.jsp")){
			view.clearHistory();
			view.loadUrl(mDefUrl);
			return true;
		}
		
		// return: links notify the listener but still return false, so the web view goes on with
		// the load itself.
		if (url.startsWith("return:")) {
			mCatalogListener.openShelfByIntenet(url);
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.log(url);
		String tipUrl = AppConfig.baseUrl+"jsp_cn/mobile/tip/android_v1.jsp";
		// Only content pages enter history: the root, the tip page, the login post, return: links,
		// bundled assets and invoice-id URLs are all skipped.
		if (!url.equals(AppConfig.baseUrl) && !url.startsWith(tipUrl) && !url.startsWith(AppConfig.loginUrl)
				&& !url.startsWith("return:") && !url.startsWith("file:///android_asset")
				&& !url.contains(URL_LoadInvoiceId)){
			// A URL equal to the top entry is not pushed again, so reloading A over the stack [A]
			// leaves [A] instead of [A, A].
			if (mHistory.size()>0){
				if (!url.equals(mHistory.peek())){
					mHistory.push(url);
				}
			}else {
				mHistory.push(url);
			}
		}
		// The retry asset reloads the newest recorded URL; peek throws EmptyStackException if
		// nothing has been recorded yet.
		if  (url.equals("file:///android_asset/docin.android.retry")){
			view.loadUrl(mHistory.peek());
		}
		
		super.onPageStarted(view, url, favicon);
		// Paired with hideWait in onPageFinished.
		mCatalogListener.showWait();
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.log("onPageFinished"+url);
		super.onPageFinished(view, url);
		mCatalogListener.hideWait();
	}
	
	public String UserName;
	public String PassWord;
	public String UserId;
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Logger.log(errorCode+" : "+failingUrl);
		view.loadUrl("file:///android_asset/pageerror.html");
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	/**
	 * Builds the request JSON by string concatenation; for pid "123" the body part reads
	 * {"document_ids":["123"],"type":"1"}, and the device info is fixed text.
	 */
	public String getUrlValues (String username, String password, String pid){
		StringBuffer values = new StringBuffer();
		values.append("{");
		values.append("\"body\":{\"document_ids\":[\"" + pid + "\"],\"type\":\"1\"},");
		values.append("\"account\":\"" + username + "\",");
		values.append("\"pwd\":\"" + password + "\",");
		values.append("\"engine_id\":\"Android_BookStore\",");
		values.append("\"version\":\"2.0\",");
		values.append("\"type\":\"collection\",");
		values.append("\"device_info\"" +
				":{\"model\":\"Android\",\"screen\":\"1024*768\",\"systemVersion\":\"6.2\"}");
		values.append("}");

		return values.toString();
	}
	
	/**
	 * Posts the form with a 10 s connect timeout and a 20 s read timeout, then returns the first
	 * element of body.documents. It returns null when the request fails or reading the reply
	 * throws.
	 */
	private JSONObject post(String url, List<BasicNameValuePair> ns) throws JSONException {
		
		JSONObject document = null;
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		// 设置socket超时
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);

		DefaultHttpClient hc = new DefaultHttpClient(httpParameters);
		HttpPost hp = new HttpPost(url);
		
		// 添加POST参数
		try {
			hp.setEntity(new UrlEncodedFormEntity(ns, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		HttpResponse response = null;
		try {
			response = hc.execute(hp);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response != null) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				Logger.log("Response content length: " + entity.getContentLength());
			}
			String input = null;
			try {
				BufferedReader bis = new BufferedReader(new InputStreamReader(entity.getContent(), "utf-8"));
				// Lines are skipped until one starts with { or [, and only that one line is
				// parsed, so the JSON reply has to fit on a single line.
				while ((input = bis.readLine()) != null) {
					if (input.startsWith("{") || input.startsWith("[")) {
						break;
					}
				}
				Logger.log(input);
				if (entity != null) {
					entity.consumeContent();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return document;
			}
			// A missing body or documents key throws JSONException to the caller.
			JSONObject jObject = new JSONObject(input);
			JSONObject body = jObject.getJSONObject("body");
			JSONArray documents = body.getJSONArray("documents");

			try{
				// An empty documents array makes getJSONObject(0) throw JSONException, which
				// propagates just like a missing key.
				document = documents.getJSONObject(0);
			} catch(NullPointerException expt) {
			}
		}
		return document;
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		Logger.log("url"+url);
		// The save-to-folder resource asks the listener for credentials only when one of them is
		// missing, and it never falls through to the invoice path or the default handling.
		if (url.contains(AppConfig.saveFolderUrl)){
			if (UserName == null || PassWord == null)
				mCatalogListener.needUserName(this);
			return;
		}
		if (url.contains(URL_LoadInvoiceId)){
			// Without credentials the invoice resource is ignored without any notice.
			if (UserName==null || PassWord ==null) return;
			// Keeps the text after "pid" plus one character, e.g. ".../getinvoiceid.do?pid=42"
			// gives "42"; without "pid" indexOf returns -1 and the cut starts at index 3.
			String pid = url.substring(url.indexOf("pid")+4);
			final String values = getUrlValues(UserName,PassWord,pid);
			final String bookstoreUrl = AppConfig.baseUrl+"bookstore.do";
			
			// Network and database work runs off the UI thread; any exception here, including a
			// null document returned by post, is printed and dropped.
			new Thread(new Runnable() {
				public void run() {
					try {
						List<BasicNameValuePair> ns = new ArrayList<BasicNameValuePair>();
						ns.add(new BasicNameValuePair("value", values));

						JSONObject document = post(bookstoreUrl, ns);
						Logger.log(document.toString());

						String title = document.optString("name", "");
						String displayName = "新增书籍" + "." + document.optString("ext", "");
						String type = document.optString("invoiceid", "");
						// orderid is read with optLong, defaulting to 0, and stored as a float.
						float docId = document.optLong("orderid", 0);
						String pid = document.optString("star", "");
						String icon = document.optString("thumb", "");
						
						
						ArrayList<BookMetaInfo> bookInfoList = new ArrayList<BookMetaInfo>();
						final BookMetaInfo bookInfo = new BookMetaInfo(displayName, title, "2", "0",0, UserId, type, docId, pid, icon, 0L, false, BookShelfData.Source.DOCIN);
						bookInfo.setOrderDate(System.currentTimeMillis());
						bookInfoList.add(bookInfo);
						long id = ShelfDatabase.getInstance().insertBooks(bookInfoList);
						Logger.log("bookId:" + id +"  "+DocinApplication.getInstance().mAllBookData.size());
						
						// The id returned by insertBooks becomes the book id.
						bookInfo.setBookId(id);
						// A sorted copy that includes the new book replaces mAllBookData, instead
						// of the shared list being changed in place, and isNeedRefreshShelf then
						// marks the shelf for reload.
						ArrayList<BookMetaInfo> bookList = new ArrayList<BookMetaInfo>(DocinApplication.getInstance().mAllBookData);
						bookList.add(bookInfo);
						BookSorter.sortBooks(bookList);
						DocinApplication.getInstance().mAllBookData = bookList;
						Logger.log("size:" +DocinApplication.getInstance().mAllBookData.size());
						DocinApplication.getInstance().isNeedRefreshShelf = true;

						// Posted through mHandler so the download starts on the handler's thread
						// and not on this worker.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Queued like every shelf book: the task for its type ("2") on the app's manager.
								app.cache.BookShelfHelper.startDownload(bookInfo);
							}
						});
						
						// The listener receives the full document JSON, and the call still runs on
						// the worker thread.
						mCatalogListener.saveToFolder(document.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}else
			super.onLoadResource(view, url);
	}
	
	/**
	 * True whenever history holds any URL; CatalogWebView uses this to decide whether to pop the
	 * stack.
	 */
	public boolean goBack(){
		if (mHistory.size()>0)
			return true;
		else
			return false;
	}
}
