/*
 * Holds the app's server addresses, with Logger2.debug picking the test hosts, plus the screen
 * size and telephony service that initScreenSize caches. fetchText reads a URL's response as text.
 * reportReadStat uses both: if a stored did exists, it records the screen size and sends a
 * read-stat request on a new thread, with the query string built by buildStatQuery.
 */
package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;

import http.UrlConnections;
import util.Logger2;

public class AppConfig2 {
	public static final String HTTP_PREFIX = Logger2.debug ? "http://t." : "http://www.";
	public static final String HTTPS_PREFIX = Logger2.debug ? "https://t." : "https://www.";
	public static String HTTP_BASE_URL = HTTP_PREFIX + "reader-app.example/";
	/**
	 * The server addresses come from the system properties "app.server.web" and "app.server.api"
	 * (each a base URL ending in "/") when they are set.
	 */
	public static String HTTPS_BASE_URL = System.getProperty("app.server.web", HTTPS_PREFIX + "reader-app.example/");
	
	/**
	 * The system property wins; without it, the debug flag picks the test or app path.
	 */
	public static String API_URL = System.getProperty("app.server.api", Logger2.debug ? "https://mobile.reader-app.example/test/" : "https://mobile.reader-app.example/app/");
	public static String BOOKSHELF_PLUS_URL = "https://mobile.reader-app.example/app/static/bookshelf/plus/";
	public static String AGREEMENT_URL = "https://mobile.reader-app.example/app/static/bookshelf/plus/xieyi.html";
	public static String DES_FILE_URL = "https://page.files-cdn.example/docinfile2/des/";

	/**
	 * These endpoints are joined once, when the class loads, so reassigning HTTPS_BASE_URL or
	 * API_URL later does not change them.
	 */
	public static String WEIBO_LOGIN_URL = HTTPS_BASE_URL + "app/weibo/login";
	public static String QQ_LOGIN_URL = HTTPS_BASE_URL + "app/qq/login";
	public static String QQ_ANDROID_LOGIN_URL = HTTPS_BASE_URL + "app/qq/login4Android";
	public static String WEIXIN_LOGIN_URL = HTTPS_BASE_URL + "app/weixin/login";
	public static String READ_STAT_URL = API_URL + "mobile/readstat.do";
	public static String LOGIN_STATUS_URL = API_URL + "app/dbox/loginstatusforandroid.do";
	public static String USER_DETAIL_URL = API_URL+"app/dbox/getuserdetailinfo.do";
	
	public static TelephonyManager telephonyManager = null;

	public static int screenHeight = 0;
	public static int screenWidth = 0;

	/**
	 * Any failure returns the literal "offline" in place of a body, including a bad URL, a refused
	 * connection or an unknown charset, so callers must compare against that value.
	 */
	public static String fetchText(String url, String charset) throws IOException {
		StringBuilder cont = new StringBuilder();
		HttpURLConnection conn = null;
		BufferedReader reader = null;

		try {
			conn = UrlConnections.openConnection(url);
			conn.connect();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
			// readLine drops line terminators and the loop adds none, so a body of "a\nb" comes
			// back as "ab".
			for (String line; (line = reader.readLine()) != null; cont.append(line))
				;
		} catch (Exception ex) {
			return "offline";
		} finally {
			IoUtils.closeQuietly(reader);
			UrlConnections.disconnect(conn);
		}
		return cont.toString();
	}

	public Context context = null;

	public AppConfig2() {

	}

	public static AppConfig2 instance;

	/**
	 * Lazily creates the shared instance on first call and reuses it after that.
	 */
	public static AppConfig2 getInstance() {
		if (instance == null) {
			instance = new AppConfig2();
		}
		return instance;
	}

	/**
	 * Until this runs, screenWidth and screenHeight stay 0 and telephonyManager stays null; the
	 * sizes are in pixels of the default display.
	 */
	public static void initScreenSize(Context context, Window window) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	
	/**
	 * Every parameter starts with "&", so for did "42" this gives
	 * "&did=42&invoiceid=0&desktype=1", and the request URL reads "readstat.do?&did=42...".
	 */
	public String buildStatQuery(String did){
		String url = "";
		if (did != ""){
			url += String.format("&did=%s", did);
		}
		url += String.format("&invoiceid=%s", "0");
		url += String.format("&desktype=%s", "1");
		return url;
	}

	public void reportReadStat(final Context context, final Window window) {
		// An empty default means the report is skipped entirely when no did has been stored.
		String did = context.getSharedPreferences("DocinReader", Context.MODE_PRIVATE).getString("did", "");
		if (!"".equals(did)) {
			initScreenSize(context, window);
			// The request runs off the calling thread, and its response text is discarded.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						AppConfig2.fetchText(READ_STAT_URL + "?" + buildStatQuery(did),
								Xml.Encoding.UTF_8.toString());
					} catch (ConnectException ignore) {
						// 网络连接失败
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}).start();
		}
	}
	

}
