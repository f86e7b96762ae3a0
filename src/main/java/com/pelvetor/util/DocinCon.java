/*
 * Holds app-wide static state and helpers for the reader. This covers service URLs built from a
 * configurable prefix, bookshelf grid flags, screen size and a telephony handle captured by
 * initAllParam, and a DES cipher for encrypted download addresses. Get and Post return a response
 * body as one string, or "offline" when connecting fails. The count methods send statistics
 * requests on new threads when a stored device id exists. dealDownLoadByJSON parses a download
 * request, decrypts its address when needed, confines the document name to the cache folder and
 * hands the job to the downloader service.
 */
package com.pelvetor.util;

import android.content.Context;

import com.pelvetor.cloud.CloudCipher;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.Window;
import android.widget.Toast;

import com.pelvetor.reader.SplashActivity;
import com.pelvetor.service.BookDownloaderServiceConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class DocinCon {

	/**
	 * The prefix comes from the system property app.server.service when it is set. Every URL below
	 * is concatenated once at class load, so changing URL_HEAD later does not update them.
	 */
	public static String URL_HEAD = System.getProperty("app.server.service", "http://www.");

	public static String URL_RECOMMEND = URL_HEAD
			+ "reader-service.example/mobile/libraryrecommend.do?encrypt=2";
	public static String URL_CATEGORY = URL_HEAD
			+ "reader-service.example/mobile/librarycategory.do?encrypt=2";
	public static String URL_SEARCH = URL_HEAD
			+ "reader-service.example/mobile/tolibrarysearch.do?encrypt=2";

	public static Boolean TAG_DELETE_MODE = false;
	public static Boolean TAG_EDIT_MODE = false;

	public static String DES_KEY = "DES_KEY_PLACEHOLDER";
	/**
	 * Built once at class load from DES_KEY, so assigning DES_KEY afterwards does not change this
	 * cipher.
	 */
	public static CloudCipher DES = new CloudCipher(DES_KEY);
	public static int CURRENT_FOLDER = 1;
	public static String CURRENT_FOLDER_NAME = "我的书架";

	public static final int DATABASE_VERSION = 1;

	// Screen brightness on the 0-255 scale of Settings.System.SCREEN_BRIGHTNESS, the reader's day
	// default (ReaderProfile); the middle of the scale.
	public static int SystemBright = 128;

	public static String loginUrlOldString = URL_HEAD + "reader-service.example/mobile/logstat.do";
	public static String loginUrlNewString = URL_HEAD + "reader-service.example/mobile/logstat.do";

	public static String readUrlOldString = URL_HEAD + "reader-service.example/mobile/readstat.do";
	public static String readUrlNewString = URL_HEAD + "reader-service.example/mobile/readstat.do";

	public static String downloadBookString = URL_HEAD + "reader-service.example/dbox/downloadstat.do";
	
	public static String exceptionUrlString = URL_HEAD + "reader-service.example/app/dbox/report.do";

	public static long startTime;
	public static long endTime;
	public static TelephonyManager tmManager = null;
	public static Context mContext = null;
	public static int HEIGHT_PIXELS = 0;
	public static int WIDTH_PIXELS = 0;
	private static BookDownloaderServiceConnection Connection;

	public static DocinCon instance = null;

	public static boolean catchExceptionFlag = true;// 设置捕获异常开关

	public static int gridViewScroolY = 0;
	public static int GRID_VIEW_POSITION = 0;
	public static boolean LONGCLICKMOVE = false;

	public static boolean DragMode = false;

	public static boolean isLongClick = false;

	public static boolean isSameFolder = true;

	public static String defineString = "";

	/**
	 * Creates the single instance lazily on first call. countReadbooks, countDownloadBook and
	 * initContent are the only instance methods.
	 */
	public static DocinCon Instance() {
		if (instance == null) {
			instance = new DocinCon();
		}
		return instance;
	}

	public static boolean getSameFolder() {
		return isSameFolder;
	}

	public static void setIsLongClick(boolean flag) {
		isLongClick = flag;
	}

	public static boolean getIsLongClick() {
		return isLongClick;
	}

	public static void setLongClickMove(boolean flag) {
		LONGCLICKMOVE = flag;
	}

	public static boolean getLongClickMove() {
		return LONGCLICKMOVE;
	}

	public static void setGridViewPosition(int value) {
		GRID_VIEW_POSITION = value;
	}

	public static int getGridViewPosition() {
		return GRID_VIEW_POSITION;
	}

	public static void setGridViewScrollY(int value) {
		gridViewScroolY = value;
	}

	public static int getGridViewScrollY() {
		return gridViewScroolY;
	}

	/**
	 * Must run before getUniqueID, which reads mContext and tmManager. The screen size is taken in
	 * pixels from the window's default display.
	 */
	public static void initAllParam(Context mcontext, Window window) {

		mContext = mcontext;
		tmManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = window.getWindowManager()
				.getDefaultDisplay();
		display.getMetrics(dm);
		WIDTH_PIXELS = dm.widthPixels;
		HEIGHT_PIXELS = dm.heightPixels;
	}

	public void countReadbooks(Context context, Window window) {
		final String DID_KEY = "did";
		// The device id is read from the "DocinReader" preferences. When it is absent or empty,
		// nothing is sent and initAllParam is not called.
		final String didString = context.getSharedPreferences("DocinReader",
				Context.MODE_PRIVATE).getString(DID_KEY, "");
		if (!"".equals(didString)) {

			initAllParam(context, window);

			// The request runs on a new thread because Android does not allow network access on
			// the main thread. The response is discarded.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Example: did "abc" gives readUrlNewString +
						// "?&did=abc&invoiceid=0&desktype=1".
						final String content = readUrlNewString + "?"
								+ initContent(didString);
						Get(content, Xml.Encoding.UTF_8.toString());
					} catch (ConnectException e) {
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	public void countDownloadBook(Context context, Window window) {
		final String DID_KEY = "did";
		final String didString = context.getSharedPreferences("DocinReader",
				Context.MODE_PRIVATE).getString(DID_KEY, "");
		if (!"".equals(didString)) {

			initAllParam(context, window);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final String content = downloadBookString + "?"
								+ "did=" + didString;
						Get(content, Xml.Encoding.UTF_8.toString());
					} catch (ConnectException e) {
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Each parameter starts with '&', so the query begins with "?&". did is left out when empty,
	 * and the other two values are fixed.
	 */
	public String initContent(String did) {
		String content = "";
		if (!"".equals(did)) {
			content += String.format("&did=%s", did);
		}
		content += String.format("&invoiceid=%s", "0");
		content += String.format("&desktype=%s", "1");
		return content;
	}

	public static String Get(String GET_URL, String encode) throws IOException {
		URL getUrl = new URL(GET_URL);
		HttpURLConnection connection = (HttpURLConnection) getUrl
				.openConnection();
		try {
			// A failure to connect is reported as the value "offline" rather than an exception.
			// Errors after connecting, such as while reading the body, still propagate as
			// IOException.
			connection.connect();
		} catch (Exception e) {
			L.l("connect error");
			return "offline";
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), encode));
			String lines;
			StringBuilder sb = new StringBuilder();
			// readLine drops line breaks, so a multi-line body comes back joined into one line.
			while ((lines = reader.readLine()) != null) {
				sb.append(lines);
			}
			return sb.toString();
		} finally {
			if (reader != null) {
				reader.close();
			}
			connection.disconnect();
		}
	}

	/**
	 * Prefers the Wi-Fi MAC address, then the telephony device id, then "N/A". initAllParam must
	 * run first.
	 */
	public static String getUniqueID() {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String resultString = null;
		if (info != null) {
			resultString = info.getMacAddress();
		}
		if (resultString == null || resultString.length() == 0) {
			resultString = tmManager.getDeviceId();
		}
		if (resultString == null || resultString.length() == 0) {
			resultString = "N/A";
		}
		return resultString;
	}

	public static String getSDKVersion() {
		String resultString = "";
		try {
			Field field = Build.VERSION.class
					.getField("SDK_INT");
			// Reads SDK_INT by reflection. Any failure leaves the empty string, which becomes
			// "N/A" below.
			int version = (Integer) field.get(new Build.VERSION());
			resultString = "" + version;
		} catch (Exception ext) {
		}
		if (resultString == "") {
			resultString = "N/A";
		}
		return resultString;
	}

	/**
	 * Reads Build.MODEL by reflection and returns "" if that fails. Unlike getSDKVersion, it has
	 * no "N/A" fallback.
	 */
	public static String getPhoneModel() {
		String resultString = "";
		try {
			Field model_field = Build.class.getField("MODEL");
			resultString = (String) model_field
					.get(new Build());
		} catch (Exception ext) {
		}
		return resultString;
	}

	public static String getDevice() {
		String resultString = "";
		try {
			Field device_field = Build.class
					.getField("DEVICE");
			resultString = (String) device_field
					.get(new Build());
		} catch (Exception ext) {
		}
		return resultString;
	}

	public static String Post(String POST_URL, String content, String encode)
			throws IOException {
		URL postUrl = new URL(POST_URL);
		HttpURLConnection connection = (HttpURLConnection) postUrl
				.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setUseCaches(false);
		connection.setInstanceFollowRedirects(true);
		// The body must already be form-urlencoded, because content is written out unchanged.
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		try {
			connection.connect();
		} catch (Exception e) {
			L.l("connect error");
			return "offline";
		}
		DataOutputStream out = null;
		BufferedReader reader = null;
		try {
			out = new DataOutputStream(
					connection.getOutputStream());
			// writeBytes keeps only the low byte of each char, so content should be ASCII, for
			// example percent-encoded text.
			out.writeBytes(content);
			out.flush();
			out.close();
			// Setting out to null after a successful close keeps the finally block from closing it
			// a second time.
			out = null;
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), encode));
			String lines;
			StringBuilder sb = new StringBuilder();
			while ((lines = reader.readLine()) != null) {
				sb.append(lines);
			}
			return sb.toString();
		} finally {
			if (out != null) {
				out.close();
			}
			if (reader != null) {
				reader.close();
			}
			connection.disconnect();
		}
	}

	/**
	 * Expects "prefix=name.ext"; for example, "docin/=book.pdf" gives "docin/book". Input without
	 * '=' throws ArrayIndexOutOfBoundsException. A name without '.' makes substring(0, -1) throw.
	 */
	public static String getOnlyTagString(String tagString) {

		String[] fileStrings = tagString.split("=");

		String secondPathString = fileStrings[0];

		String fileName = fileStrings[1];

		int indexOfSeperation = fileName.lastIndexOf('.');

		String showName = fileName.substring(0, indexOfSeperation);

		return secondPathString + showName;
	}

	/**
	 * 非 http 开头的地址视为加密地址，解密后返回
	 * @param tempUrl
	 * @return
	 */
	private static String getDownLoadString4DocinLibrary(final String tempUrl) {

		String finalString = tempUrl;
		L.l("-----tempUrl.length(): " + tempUrl.length());
		// Addresses starting with "http" are returned unchanged, and any other non-empty value is
		// decrypted with DES.
		if (tempUrl != null
				&& tempUrl.length() > 0
				&& !tempUrl.startsWith("http") ) {
			finalString = DES.decrypt(tempUrl);

			L.l("----tempUrl: " + tempUrl + "   ------finalString: "
					+ finalString);
		}
		return finalString;
	}

	public static void dealDownLoadByJSON(String getJSONString, Context context) {

		try {
			
			L.l("getJSONString: " + getJSONString);

			JSONObject json = new JSONObject(getJSONString);

			// getString throws JSONException when a key is missing. The catch below logs it, and
			// no download starts.
			final String tempUrl = json.getString("url");

			L.l("-----tempUrl: " + tempUrl);

			final String finalUrl = getDownLoadString4DocinLibrary(tempUrl);
			L.l("-----finalUrl: " + finalUrl);

			final String docname = json.getString("docname");

			// Rejects names that resolve outside the cache folder, such as "../x", by comparing
			// canonical paths.
			if (!isInsideFolder(SplashActivity.tempBookCachePath + "docin/", docname)) {
				L.l("=============invalid docname: " + docname);
				return;
			}

			final String imgUrl = json.getString("imgsrc");

			Connection = BookDownloaderServiceConnection.instance(context);

			new Thread(new Runnable() {

				@Override
				public void run() {
					String secondString = "docin/";

					String fileString = secondString + "=" + docname;
					// Example: "...&extname=pdf" gives "pdf". If "extname=" is absent, lastIndexOf
					// returns -1, so the substring starts at index 7.
					String expString = finalUrl.substring(finalUrl
							.lastIndexOf("extname=") + "extname=".length());
					// Documents already recorded under the same "docin/=name" key are skipped, so
					// a repeated request does not download twice.
					if (!Connection.ifExistFromName(fileString)) {
						Connection.insertOrDeleteUrl4Docin(finalUrl, imgUrl,
								fileString, expString, "insert");
						L.l("===========11111===========" + finalUrl);
						Connection.beginDownload(finalUrl, SplashActivity.tempBookCachePath + secondString, docname, expString);
					}
				}
			}).start();

			L.l("===========2222===========mContext: "
					+ (mContext == null ? true : false));

			// Shown on the calling thread as soon as the worker starts, before the duplicate check
			// has run.
			Toast.makeText(MM.mContext4All, "已经加入书架，开始下载", Toast.LENGTH_SHORT).show();

		} catch (JSONException e) {
			L.l("=============JSONException: " + e.toString());
			e.printStackTrace();
		}
	}

	private static boolean isInsideFolder(String folder, String name) {
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			// Appending the separator stops a sibling such as "docin2" from passing as inside
			// "docin". The folder itself also fails, since the target must lie strictly below it.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Maps a timer name to its start time in milliseconds. Each Hashtable method is synchronized
	 * on its own.
	 */
	static Hashtable<String, Long> startTimeHashtable = new Hashtable<String, Long>();

	public static void startTime(String name) {
		// A second start with the same name is ignored, so the interval runs from the first call.
		if (!startTimeHashtable.containsKey(name)) {
			startTimeHashtable.put(name, System.currentTimeMillis());
		}

	}

	public static void endTime(String name) {

		if (startTimeHashtable.containsKey(name)) {
			// 1500 ms elapsed gives 1.5f seconds. Removing the entry lets the same name be timed
			// again.
			float time = (System.currentTimeMillis() - startTimeHashtable
					.get(name)) / 1000f;
			startTimeHashtable.remove(name);

		} else {
			System.out.println("===============没有对应的startTime()方法.");
		}
	}
}
