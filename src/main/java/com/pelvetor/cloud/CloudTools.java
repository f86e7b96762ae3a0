/*
 * Gathers static helpers for the reader's cloud sync feature: fixed storage paths under external
 * storage, network and device queries, a small config file, and many persisted flags. Most getters
 * and setters open a private SharedPreferences file and read or commit a single key with a
 * default, so each pair must agree on both file name and key. Several methods fall back to the
 * application instance on a null context, while others need a non-null one. Sync time is saved in
 * two steps: setThisSynTime stages a value in memory and saveThisSynTime writes it per user. The
 * shelf refresh check keeps its last time only in a static field.
 */
package com.pelvetor.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Holds only static members; every path below is built once at class load from the external
 * storage directory, so a storage change after load is not picked up.
 */
public class CloudTools {
	public static final int RootFolderID = 0;
	public static final String DATABASE_NAME = "DocinReader.db";
	public static final String READRECORD_DATABASE_NAME = "ReadRecord.db";
	public static String DES_KEY = "YOUR_DES_KEY_HERE";
	/**
	 * The cipher is created once during static initialisation from the current DES_KEY, so
	 * assigning DES_KEY later does not rebuild it.
	 */
	public static CloudCipher des = new CloudCipher(DES_KEY);
	
	/**
	 * Unlike the other paths, this one ends with a separator, so callers append a bare file name
	 * to it.
	 */
	public static final String Recommend_Book_PATH = Environment.getExternalStorageDirectory() + "/DocIn/BookReader/";
	public static final String CLOUD_PATH = Environment.getExternalStorageDirectory().getPath() + "/DocIn/BookReader/.cloud";
	/**
	 * Database folder inside the hidden cloud folder; DATABASE_FILE and PATH both point into it.
	 */
	public static final String CLOUD_DB = CLOUD_PATH + "/databse";
	public static final String OPDS_PATH = Environment.getExternalStorageDirectory().getPath() + "/DocIn/BookShelf";
	public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DocIn/BookShelf/cache";
	public static final String USERHEAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/DocIn/BookReader/account";
	public static final File PATH = new File(CLOUD_DB);
	public static final String TTS_LIB_PATH = Environment.getExternalStorageDirectory().getPath() + "/DocIn/.lib";
	/**
	 * Not final, so other code may redirect where received books are stored; readers see the
	 * current value.
	 */
	public static String WIFI_BOOK_PATH = Environment.getExternalStorageDirectory().getPath() + "/DocIn/BookShelf/Books";
	public static final String COVER_PATH = Environment.getExternalStorageDirectory().getPath() + "/DocIn/BookShelf/Covers";
	public static final String FONT_PATH = Environment.getExternalStorageDirectory().getPath() + "/DocIn/BookShelf/Fonts";
	public static final String DOCIN_SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/DocIn";

	/**
	 * Full path of the main database file, built as CLOUD_DB plus a separator plus DATABASE_NAME.
	 */
	public static final File DATABASE_FILE = new File(CLOUD_DB + "/" + DATABASE_NAME);
	public static final String CLOUD_BOOK_FOLDER = CLOUD_PATH + "/USERDOWNLOAD";
	public static final int VoiceLib = 1;
	private static final String CloudSPName = "DocinCloudSP";
	private static final String CloudSPTime = "DocinCloud_SynTime";
	private static final String CloudOpenState = "DocinCloud_OpenState";
	private static final String IsWifiSyn = "IsWifySyn";
	private static final String IsDataBaseMove = "IsDataBaseMove";
	private static final String IsSettingSound = "IsSettingSounds";

	private static final String AsusInstall = "AsusInstall";
	private static final String IsAsusInstall = "IsAsusInstall";
	private static final String ScreenOrientationState = "ScreenOrientationState";
	public static final String TTSRead = "TTSRead ";
	public static final String TTSReadIsPlaying = "TTSReadsPlaying ";
	public static final String TTSReadBookId = "TTSReadBookId";
	public static final String TTSReadFilePath = "TTSReadFilePath";

	public static final String RenRenInfo = "RenRenInfo ";
	public static final String RenRenInfoUserName = "RenRenInfoUserName ";
	public static final String RenRenInfoAccessToken = "RenRenInfoAccessToken ";
	public static final String SinaInfo = "SinaInfo ";
	public static final String SinaInfoUserName = "SinaInfoUserName ";
	public static final String SinaInfoAccessToken = "SinaInfoAccessToken ";
	public static final String QQInfo = "QQInfo ";
	public static final String QQInfoUserName = "QQInfoUserName ";
	public static final String QQInfoAccessToken = "QQInfoAccessToken ";
	public static final String QQInfoOpenId = "QQInfoOpenId ";
	/**
	 * These two strings serve as both the preferences file name and the key inside it, and they
	 * are not final.
	 */
	public static String UpLoadUIFirstStart = "UpLoadUIFirstStart";
	public static String BookShelfType = "BookShelfType";
	
	public static String getCoverCacheDir() {
		return COVER_PATH;
	}
	
	/**
	 * 获取网络状态
	 * 
	 * @param context
	 * @return
	 */
	public static final int getNetWorkState(Context context) {
		// 得到连接管理器对象
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 检查网络连接
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The connection manager may return null for a network type, so the state is mapped to
		// null and compared by reference, which then just fails the CONNECTED test.
		State wifi = (wifiInfo == null) ? null : wifiInfo.getState();

		// Wi-Fi is checked first, so a device with both Wi-Fi and mobile connected reports 2;
		// mobile alone gives 1 and neither gives 0.
		if (wifi == State.CONNECTED)
			return 2;
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobile = (mobileInfo == null) ? null : mobileInfo.getState();
		if (mobile == State.CONNECTED) {
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * 是否保存并上传log
	 * @param context
	 * @return
	 */
	public static boolean isNeedToSaveLog(Context context){
		// Returns false only when a sync could run now, so the log is kept for upload otherwise.
		// Example: Wi-Fi-only sync on, network state 1 (mobile), cloud open gives true; the same
		// with state 2 gives false.
		boolean isUpLoadLog = true;
		if(isWifiSyn(context)){//wifi
			if(getNetWorkState(context) == 2 && isCloudOpen(context)){
				isUpLoadLog = false;
			}else{
				isUpLoadLog = true;
			}				
		}
		else{//3g
			// With Wi-Fi-only sync off, any connection (state 1 or 2) counts, but the cloud switch
			// must still be on.
			if(getNetWorkState(context) != 0 && isCloudOpen(context)){
				isUpLoadLog = false;
			}else{
				isUpLoadLog = true;
			}
		}
		return isUpLoadLog;
	}

	/**
	 * 获取机器mac
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocalMacAddress(Context context) {
		// Any missing piece (context, Wi-Fi service or connection info) ends in the same
		// placeholder string rather than null.
		if (context == null) {
			return "unknow";
		}
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				return info.getMacAddress();
			}
		}

		return "unknow";
	}

	/**
	 * 获取机器ip
	 * 
	 * @return
	 */
	public static String getLocalIpAddress() {
		// Returns the first non-loopback address in the order the interfaces and their addresses
		// are enumerated, which may be an IPv4 or IPv6 form. Any exception is swallowed and gives
		// the placeholder.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
		}
		return "unknow";
	}
	
	/**
	 * Single config file shared by writeFiles and readFiles.
	 */
	private static final String FILENAME = CLOUD_PATH + File.separator + "config";

	/**
	 * Creates the cloud folder if needed, then overwrites the whole file with the content encoded
	 * in the platform default charset. Failures, including a null content, are only printed.
	 */
	public static void writeFiles(String content) {
		try {
			File file = new File(FILENAME);
			File dirFile = new File(CLOUD_PATH);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(content.getBytes());
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the folder and an empty file when missing, so a first read returns an empty string.
	 * Bytes are gathered in 1024-byte chunks and decoded with the default charset; null is
	 * returned only when an exception occurs.
	 */
	public static String readFiles() {
		String content = null;
		try {
			File file = new File(FILENAME);
			File dirFile = new File(CLOUD_PATH);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			FileInputStream fis = new FileInputStream(file);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				content = baos.toString();
				baos.close();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return content;
	}

	/**
	 * 获取上一次同步时间
	 * @return
	 */
	public static String getLastSynTime(Context context,String uid) {	
		// The key joins a fixed prefix and the uid, so each user has their own time; a user never
		// synced gets "0".
		context = (context == null) ? DocinApplication.getInstance() : context;
		SharedPreferences sp = context.getSharedPreferences(CloudSPName, Context.MODE_PRIVATE);
		return sp.getString(CloudSPTime+uid, "0");
	}

	/**
	 * Time staged in memory for the current sync; empty means nothing is staged.
	 */
	private static String CloudThisSynTime = "";

	/**
	 * 记录这次同步时间
	 * @param time
	 */
	public static void setThisSynTime(String time) {
		CloudThisSynTime = time;
	}

	/**
	 * 保存这次同步时间
	 */
	public static boolean saveThisSynTime(Context context, String uid) {
		// Only a staged time is written. The value is not cleared afterwards, so a later call
		// writes the same time again, possibly for another uid.
		if (!CloudThisSynTime.equals("")) {
			context = (context == null) ? DocinApplication.getInstance() : context;
			SharedPreferences sp = context.getSharedPreferences(CloudSPName, Context.MODE_PRIVATE);
			Editor edit = sp.edit();
			edit.putString(CloudSPTime+uid, CloudThisSynTime);
			edit.commit();
			return true;
		}
		return false;
	}

	/**
	 * 是否转移了wifi数据库
	 */
	public static void databaseMove(boolean isMove, Context context) {
		// Uses the same string as both file name and key; isDatabaseMove must read with the same
		// pair.
		context = (context == null) ? DocinApplication.getInstance() : context;
		SharedPreferences sp = context.getSharedPreferences(IsDataBaseMove, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(IsDataBaseMove, isMove);
		edit.commit();
	}
	
	/**
	 * 音效设置
	 */
	public static void settingSound(String isMove, Context context) {
		// Stores the sound setting as a string; getSettingSound returns an empty string until this
		// is called.
		context = (context == null) ? DocinApplication.getInstance() : context;
		SharedPreferences sp = context.getSharedPreferences(IsSettingSound,Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(IsSettingSound, isMove);
		edit.commit();
	}
	/**
	 * 获取音效设置
	 */
	public static String getSettingSound(Context context) {
		context = (context == null) ? DocinApplication.getInstance() : context;
		SharedPreferences sp = context.getSharedPreferences(IsSettingSound, Context.MODE_PRIVATE);
		return sp.getString(IsSettingSound, "");
	}


	/**
	 * 是否转移了wifi数据库
	 */
	public static boolean isDatabaseMove(Context context) {
		// Defaults to false, so the database counts as not moved until databaseMove(true, ...) is
		// called.
		context = (context == null) ? DocinApplication.getInstance() : context;
		SharedPreferences sp = context.getSharedPreferences(IsDataBaseMove, Context.MODE_PRIVATE);
		return sp.getBoolean(IsDataBaseMove, false);
	}
	
	/**
	 * wifi同步
	 */
	public static boolean isWifiSyn(Context context) {
		// Defaults to true: sync is limited to Wi-Fi unless the user turned this off through
		// wifySyn.
		context = (context == null) ? DocinApplication.getInstance() : context;
		SharedPreferences sp = context.getSharedPreferences(IsWifiSyn, Context.MODE_PRIVATE);
		return sp.getBoolean(IsWifiSyn, true);
	}

	/**
	 * wifi同步
	 */
	public static void wifySyn(boolean isWifySyn, Context context) {
		context = (context == null) ? DocinApplication.getInstance() : context;
		SharedPreferences sp = context.getSharedPreferences(IsWifiSyn, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(IsWifiSyn, isWifySyn);
		edit.commit();
	}

	/**
	 * The cloud switch lives in the same file as the per-user sync times and defaults to off.
	 */
	public static boolean isCloudOpen(Context context) {
		context = (context == null) ? DocinApplication.getInstance() : context;
		SharedPreferences sp = context.getSharedPreferences(CloudSPName, Context.MODE_PRIVATE);
		return sp.getBoolean(CloudOpenState, false);
	}

	/**
	 * 打开云
	 * @param isOpen
	 */
	public static void openCloud(boolean isOpen, Context context) {
		context = (context == null) ? DocinApplication.getInstance() : context;
		SharedPreferences sp = context.getSharedPreferences(CloudSPName, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(CloudOpenState, isOpen);
		edit.commit();
	}
	
	/**
	 * 华硕安装
	 * @param context
	 */
	public static boolean isAsusInstall(Context context) {
		// No null fallback here, so a null context throws.
		SharedPreferences sp = context.getSharedPreferences(AsusInstall, Context.MODE_PRIVATE);
		return sp.getBoolean(IsAsusInstall, false);
	}

	public static void setAsusInstall(boolean isInstall, Context context) {
		SharedPreferences sp = context.getSharedPreferences(AsusInstall, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(IsAsusInstall, isInstall);
		edit.commit();	
	}

	/**
	 * 上一次离开bookShelf时间
	 */
	static long leaveShelfTime = 0;
	/**
	 * Minimum gap in whole minutes between refreshes.
	 */
	private static final int RefreshTime = 5;

	/**
	 * Elapsed milliseconds are cut down to whole minutes and must exceed 5. Example: 360000 ms
	 * gives 6 so a refresh is due and the time is stamped; 359999 ms gives 5 so it is not. With
	 * leaveShelfTime still 0, the first call with a current epoch time always returns true.
	 */
	public static boolean isNeedCloud(long nowTime, Context context) {
		boolean isNeedCloud = false;
		long thisTime = nowTime;
		//时间差是否大于5分钟，大于则刷新
		if (((thisTime - leaveShelfTime) / 60 / 1000) > RefreshTime) {
			isNeedCloud = true;
			//更新时间 
			saveCloudTime(nowTime, context);
		} else {
			isNeedCloud = false;
		}
		return isNeedCloud;
	}

	/**
	 * Only the static field changes; the context is unused and nothing is persisted, so the time
	 * resets when the process restarts.
	 */
	public static void saveCloudTime(long nowTime, Context context) {
		leaveShelfTime = nowTime;
	}
	
	/**
	 * 获取保存的屏幕方向state
	 * @param context
	 */
	public static int getScreenOrientationState(Context context) {
		// Defaults to 0 when no orientation state has been saved.
		context = (context == null) ? DocinApplication.getInstance() : context;
		SharedPreferences sp = context.getSharedPreferences(ScreenOrientationState, Context.MODE_PRIVATE);
		return sp.getInt(ScreenOrientationState, 0);
	}

	/**
	 * 保存屏幕方向state
	 * @param state
	 * @param context
	 */
	public static void saveScreenOrientationState(int state, Context context) {
		context = (context == null) ? DocinApplication.getInstance() : context;
		SharedPreferences sp = context.getSharedPreferences(ScreenOrientationState, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt(ScreenOrientationState, state);
		edit.commit();
	}
	
	/**
	 * 保存正在读取的tts filepath和bookid
	 * @param bookid
	 * @param filepath
	 * @param context
	 */
	public static void TTSRead(boolean isPlaying, long bookid, String filepath,Context context) {
		// The flag, book id and path are committed together, so a reader sees one consistent set.
		// Context must be non-null.
		SharedPreferences sp = context.getSharedPreferences(TTSRead, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(TTSReadIsPlaying, isPlaying);
		edit.putLong(TTSReadBookId, bookid);
		edit.putString(TTSReadFilePath, filepath);
		edit.commit();
	}

	/**
	 * 是否保存正在朗读tts
	 * @param context
	 */
	public static HashMap<String, String> isTTSRead(Context context) {
		// Values come back as strings; with nothing saved the map holds "false", "-1" and a null
		// path. Every key is always present, so callers must test values, not keys.
		SharedPreferences sp = context.getSharedPreferences(TTSRead, Context.MODE_PRIVATE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(TTSReadIsPlaying, Boolean.toString(sp.getBoolean(TTSReadIsPlaying, false)));
		map.put(TTSReadBookId, Long.toString(sp.getLong(TTSReadBookId, -1)));
		map.put(TTSReadFilePath, sp.getString(TTSReadFilePath, null));
		return map;
	}
	
	/**
	 * 保存第三方返回的信息
	 */
	public static void saveRenRenInfo(Context context , String userName, String accessToken) {
		// User name and token are committed together in one file.
		SharedPreferences sp = context.getSharedPreferences(RenRenInfo, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(RenRenInfoUserName, userName);
		edit.putString(RenRenInfoAccessToken, accessToken);
		edit.commit();
	}
	
	/**
	 * 是否保存第三方返回的信息
	 */
	public static HashMap<String, String> isHaveRenRenInfo(Context context){
		// Keys are always present; values are null when never saved, so a caller must check the
		// values.
		SharedPreferences sp = context.getSharedPreferences(RenRenInfo, Context.MODE_PRIVATE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(RenRenInfoUserName, sp.getString(RenRenInfoUserName, null));
		map.put(RenRenInfoAccessToken, sp.getString(RenRenInfoAccessToken, null));
		return map;
	}
	
	/**
	 * 保存第三方返回的信息
	 */
	public static void saveSinaInfo(Context context, String userName,String accessToken) {
		SharedPreferences sp = context.getSharedPreferences(SinaInfo,Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(SinaInfoUserName, userName);
		edit.putString(SinaInfoAccessToken, accessToken);
		edit.commit();
	}
	
	/**
	 * 是否保存第三方返回的信息
	 */
	public static HashMap<String, String> isHaveSinaInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SinaInfo,Context.MODE_PRIVATE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(SinaInfoUserName, sp.getString(SinaInfoUserName, null));
		map.put(SinaInfoAccessToken,sp.getString(SinaInfoAccessToken, null));
		return map;
	}

	/**
	 * 保存第三方返回的信息
	 */
	public static void saveQQInfo(Context context, String userName, String accessToken, String openId) {
		// The open id is stored alongside the name and token in the same commit.
		SharedPreferences sp = context.getSharedPreferences(QQInfo, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(QQInfoUserName, userName);
		edit.putString(QQInfoAccessToken, accessToken);
		edit.putString(QQInfoOpenId, openId);
		edit.commit();
	}
	
	/**
	 * 是否保存第三方返回的信息
	 */
	public static HashMap<String, String> isHaveQQInfo(Context context){
		// Any of the three values may be null if nothing was saved.
		SharedPreferences sp = context.getSharedPreferences(QQInfo, Context.MODE_PRIVATE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(QQInfoUserName, sp.getString(QQInfoUserName, null));
		map.put(QQInfoAccessToken, sp.getString(QQInfoAccessToken, null));
		map.put(QQInfoOpenId, sp.getString(QQInfoOpenId, null));
		return map;
	}
	
	/**
	 * 上传界面是否第一次启动
	 */
	public static void saveUpLoadUIFirstStart(Context context) {
		// Always stores false; nothing here sets the flag back to true.
		SharedPreferences preferences = context.getSharedPreferences(UpLoadUIFirstStart,Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean(UpLoadUIFirstStart, false);
		edit.commit();
	}
	/**
	 * 上传界面是否第一次启动
	 */
	public static boolean isUpLoadUIFirstStart(Context context) {
		// Reports true until saveUpLoadUIFirstStart has been called once.
		SharedPreferences preferences = context.getSharedPreferences(UpLoadUIFirstStart,Context.MODE_PRIVATE);
		return preferences.getBoolean(UpLoadUIFirstStart, true);
	}
	/**
	 * 存入书架显示方式 
	 */
	public static void saveBookShelfType(Context context , boolean IsGridBookShelfType) {
		// True stores the grid layout; false stores the other layout.
		SharedPreferences preferences = context.getSharedPreferences(BookShelfType,Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean(BookShelfType, IsGridBookShelfType);
		edit.commit();
	}
	/**
	 * 书架显示的是网格
	 */
	public static boolean isGridBookShelfType(Context context) {
		// Defaults to true, so the grid layout is used until a layout is saved.
		SharedPreferences preferences = context.getSharedPreferences(BookShelfType,Context.MODE_PRIVATE);
		return preferences.getBoolean(BookShelfType, true);
	}
}
