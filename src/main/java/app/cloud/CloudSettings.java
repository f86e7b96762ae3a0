/*
 * Holds process-wide constants and small persisted settings for cloud sync. Codec keys are built
 * when the class loads, and a directory tree is laid out under external storage. Getters and
 * setters read and write SharedPreferences, and several of them fall back to the application
 * instance when given a null context. Network helpers classify the current connection and cache
 * the device IP and MAC in static fields for the life of the process. The config file under the
 * cloud directory is read and written whole, and its directory is created when needed.
 */
package app.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvetor.docincore.Docincore;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;

import util.AppContext;
import util.NetworkUtils;

public class CloudSettings {
	/**
	 * The codec keys are built once when the class loads, from values supplied by Docincore.
	 * documentKey is the one CloudShelfApi.buildSignedParams uses to encode the "key" field.
	 */
	public static String desCode = Docincore.descode();
	public static app.cloud.CodeKey desKey = new app.cloud.CodeKey(desCode);
	public static app.cloud.CodeKey heKey=new app.cloud.CodeKey(Docincore.hecode());
	public static app.cloud.CodeKey qrKey=new app.cloud.CodeKey(Docincore.qrcode());
	public static CodeKey documentKey = new CodeKey(Docincore.documentcode());

	/**
	 * Every path below is derived from this root when the class loads, so each holds the external
	 * storage directory as it was then. Cloud data goes under the BookReader tree and shelf
	 * content under the BookShelf tree.
	 */
	public static String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	public final static String docInDir = externalStorageDir + "/DocIn";
	public final static String crashDir = docInDir + "/crash/";
	public final static String bookReaderDir = docInDir + "/BookReader/";
	public final static String bookShelfDir = docInDir + "/BookShelf/";
	public final static String bookReaderRootDir = bookReaderDir;
	public final static String bookShelfRootDir = bookShelfDir;
	public final static String accountDir = bookReaderRootDir+"account";
	public final static String cloudDir = bookReaderRootDir + ".cloud";
	public final static String userDownloadDir = cloudDir + "/USERDOWNLOAD";
	public final static String tmpDir = cloudDir + "/tmp";
	public final static String pluginDir = cloudDir + "/plugin";
	public final static String libDir = cloudDir + "/.lib";
	public final static String databaseDir = cloudDir + "/databse";
	public final static String cibaPluginDir = cloudDir + "/.plugin_ciba";
	public final static String cacheDir = bookShelfRootDir + "cache";
	/**
	 * Unlike its neighbours this field is not final, so other code can reassign the books
	 * directory at run time.
	 */
	public static String booksDir = bookShelfRootDir + "Books";
	public static String getCoversDir() {
		return coversDir;
	}

	public final static String coversDir = bookShelfRootDir + "Covers";
	public final static String fontsDir = bookShelfRootDir + "Fonts";
	public final static String wifiDir = fontsDir + "/WiFi";
	public final static String extractDir = bookShelfRootDir + "Extract";
	public final static File databaseDirFile = new File(databaseDir);
	public final static File readerDbFile = new File(databaseDir + "/DocinReader.db");
	/**
	 * Both fields start empty. getMacAddress and getLocalIp fill them on first use and treat an
	 * empty value as not yet looked up.
	 */
	public static String macAddress = "";
	public static String ipAddress = "";
	/**
	 * The path is cloudDir, then the platform separator, then "config", so the file sits inside
	 * the .cloud folder of the BookReader tree.
	 */
	public final static String configFile = cloudDir + File.separator + "config";
	public static String cachedValue = "";
	public static long timestamp = 0L;
	/**
	 * The value is kept only in memory for the process. The context argument is not used and
	 * nothing is persisted.
	 */
	public static void setTimestamp(long ts, Context context) {
		timestamp = ts;
	}

	/**
	 * The key includes the user name, so each account keeps its own sync time; for user "u1" the
	 * key is "DocinCloud_SynTimeu1". The default "0" is the value CloudShelfApi.getList treats as
	 * having no sync time.
	 */
	public static String getSynTime(Context context, String userName) {
		SharedPreferences sp = (context==null?DocinApplication.getInstance():context).getSharedPreferences("DocinCloudSP", Context.MODE_PRIVATE);
		return sp.getString("DocinCloud_SynTime" + userName, "0");
	}

	/**
	 * commit blocks until the preferences file is written, so the stored state survives even if
	 * the process ends right after this call.
	 */
	public static void setCloudOpenState(boolean openState, Context context) {
		SharedPreferences sp = (context==null?DocinApplication.getInstance():context).getSharedPreferences("DocinCloudSP", Context.MODE_PRIVATE);
		// 随时编辑属性值
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("DocinCloud_OpenState", openState);
		// 提交数据
		editor.commit();
	}

	/**
	 * Defaults to false, so sync counts as closed until setCloudOpenState has stored true.
	 */
	public static boolean isCloudSyncOpen(Context context) {
		SharedPreferences sp = (context==null?DocinApplication.getInstance():context).getSharedPreferences("DocinCloudSP", Context.MODE_PRIVATE);
		return sp.getBoolean("DocinCloud_OpenState", false);
	}

	/**
	 * The value is stored in its own preferences file, whose name equals the key.
	 * getScreenOrientation returns 0 when nothing has been saved.
	 */
	public static void setScreenOrientation(int screenorientation, Context context) {
		SharedPreferences sp = (context==null?DocinApplication.getInstance():context).getSharedPreferences("ScreenOrientationState", Context.MODE_PRIVATE);
		// 随时编辑属性值
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("ScreenOrientationState", screenorientation);
		// 提交数据
		editor.commit();
	}

	/**
	 * The preferences file name and both keys end in a space, and getSinaInfo uses the same
	 * strings, so the two methods must change together. Unlike the setters with a fallback, a null
	 * context here throws.
	 */
	public static void saveSinaInfo(Context context, String userName, String token) {
		SharedPreferences sp = context.getSharedPreferences("SinaInfo ", Context.MODE_PRIVATE);
		// 随时编辑属性值
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("SinaInfoUserName ", userName);
		editor.putString("SinaInfoAccessToken ", token);
		// 提交数据
		editor.commit();
	}

	/**
	 * Always returns a two-entry map under the same space-terminated keys. An entry's value is
	 * null when nothing has been saved for it.
	 */
	public static HashMap<String, String> getSinaInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("SinaInfo ", Context.MODE_PRIVATE);
		HashMap<String, String> infoHashMap = new HashMap<String, String>();
		infoHashMap.put("SinaInfoUserName ", sp.getString("SinaInfoUserName ", null));
		infoHashMap.put("SinaInfoAccessToken ", sp.getString("SinaInfoAccessToken ", null));
		return infoHashMap;
	}

	public static int getScreenOrientation(Context context) {
		SharedPreferences sp = (context==null?DocinApplication.getInstance():context).getSharedPreferences("ScreenOrientationState", Context.MODE_PRIVATE);
		return sp.getInt("ScreenOrientationState", 0);
	}

	/**
	 * getSoundSetting returns an empty string when nothing is stored.
	 */
	public static void setSoundSetting(String string, Context context) {
		SharedPreferences sp = (context==null?DocinApplication.getInstance():context).getSharedPreferences("IsSettingSounds", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("IsSettingSounds", string);
		// 提交数据
		editor.commit();
	}

	public static String getSoundSetting(Context context) {
		SharedPreferences sp = (context==null?DocinApplication.getInstance():context).getSharedPreferences("IsSettingSounds", Context.MODE_PRIVATE);
		return sp.getString("IsSettingSounds",  "");
	}
	
	public static String upLoadFirstStartKey = "UpLoadUIFirstStart";
	public static String bookShelfTypeKey = "BookShelfType";

	/**
	 * apply queues the write in the background, unlike the commit used by the methods above. The
	 * in-memory value still reads false right away in isUpLoadUIFirstStart.
	 */
	public static void clearUpLoadUIFirstStart() {
		SharedPreferences sp = AppContext.getContext().getSharedPreferences(
				upLoadFirstStartKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(upLoadFirstStartKey, false);
		editor.apply();
	}
	
	/**
	 * Defaults to true, so only an earlier clearUpLoadUIFirstStart call makes it false.
	 */
	public static boolean isUpLoadUIFirstStart() {
		SharedPreferences sp = AppContext.getContext().getSharedPreferences(
				upLoadFirstStartKey, Context.MODE_PRIVATE);
		return sp.getBoolean(upLoadFirstStartKey, true);
	}

	/**
	 * The preferences file name and the key are both the value of bookShelfTypeKey.
	 * getBookShelfType defaults to true, the same value this method receives for isList.
	 */
	public static void setBookShelfType(boolean isList) {
		SharedPreferences sp = AppContext.getContext().getSharedPreferences(
				bookShelfTypeKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(bookShelfTypeKey, isList);
		editor.apply();
	}

	public static boolean getBookShelfType() {
		SharedPreferences sp = AppContext.getContext().getSharedPreferences(
				bookShelfTypeKey, Context.MODE_PRIVATE);
		return sp.getBoolean(bookShelfTypeKey, true);
	}

	/**
	 * Defaults to true when the setting has never been stored.
	 */
	public static boolean isWifySyn(Context context) {
		SharedPreferences sp = (context==null?DocinApplication.getInstance():context).getSharedPreferences("IsWifySyn", Context.MODE_PRIVATE);
		return sp.getBoolean("IsWifySyn", true);
	}
	
	/**
	 * Always true when cloud sync is closed. When it is open and the Wi-Fi setting is on, it is
	 * true unless the network is Wi-Fi, including with no network. When that setting is off, it
	 * is true only with no network.
	 */
	public static boolean isSyncAllowed(Context context) {
		// Example: with cloud sync open and this setting on, network type 2 gives 2 != 1, so the
		// result is true; on Wi-Fi, type 1 gives false.
		if (CloudSettings.isWifySyn(context)) {
			return CloudSettings.getNetworkType(context) != 1
					|| !CloudSettings.isCloudSyncOpen(context);
		}
		return CloudSettings.getNetworkType(context) == 0
				|| !CloudSettings.isCloudSyncOpen(context);
	}

	// 0: no network, 1: Wi-Fi, 2: mobile
	public static final int getNetworkType(Context context){
		// A null context is replaced by the application context.
		Context ctx = context == null ? DocinApplication.getInstance().getApplicationContext() : context;
		boolean mobile = NetworkUtils.isMobile(ctx);
		boolean wifi = NetworkUtils.isWifi(ctx);
		// When both checks report a connection, Wi-Fi wins and 1 is returned.
		if(mobile || wifi){
			if(wifi) return 1;
			if(mobile) return 2;
		}
		return 0;
	}



	/**
	 * The result is cached after the first call. The field is set to "unknow" before any lookup,
	 * so if the network is down at that moment, later calls keep returning "unknow" without
	 * retrying.
	 */
	public static String getLocalIp(){
		if(!TextUtils.isEmpty(ipAddress)) return ipAddress;
		ipAddress = "unknow";
		if(!AppContext.isNetworkConnected()) return ipAddress;

		try{
			// The break leaves only the inner loop. Each interface therefore contributes its first
			// non-loopback address, and the last such interface scanned decides the result.
			// Exceptions are swallowed, which leaves whatever value was assigned last.
			for(Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements();) {
				NetworkInterface netI = enNetI.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()){
						ipAddress = inetAddress.getHostAddress();
						break;
					}
				}
			}
		}catch (Exception e){
		}
		return ipAddress;
	}

	/**
	 * Caches its result the same way as getLocalIp, and a null context also gives "unknow". If the
	 * platform returns a null address, the field no longer counts as set, so the next call repeats
	 * the lookup.
	 */
	public static String getMacAddress(Context context){
		if(!TextUtils.isEmpty(macAddress)) return macAddress;
		macAddress = "unknow";
		if(!AppContext.isNetworkConnected() || context == null) return macAddress;

		try{
			WifiManager onRequestWifiMananger = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if(onRequestWifiMananger == null) return macAddress;
			WifiInfo wi = onRequestWifiMananger.getConnectionInfo();
			if(wi == null) return macAddress;
			macAddress = wi.getMacAddress();
		}catch (Exception e){
			e.printStackTrace();
		}
		return macAddress;
	}

    /**
     * Creates the cloud directory and an empty config file when they are absent, so the first call
     * returns an empty string. Null comes back only when opening or reading fails. Bytes are
     * decoded with the platform default charset, which matches getBytes in writeConfigFile.
     */
    public static String readConfigFile(){
        String config = null;
		try {
			File file = new File(configFile);
			File dir = new File(cloudDir);
			if(!dir.exists())
				dir.mkdirs();
			if (!file.exists()){
				try{
					file.createNewFile();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			FileInputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = 0;
				while((len = in.read(buf)) != -1){
					os.write(buf, 0, len);
				}
				config = os.toString();
				os.close();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return config;
    }

	/**
	 * Replaces the whole file contents rather than appending. Failures are printed and not
	 * reported to the caller.
	 */
	public static void writeConfigFile(String config){
		try {
			File file = new File(configFile);
			File dir = new File(cloudDir);
			if(!dir.exists())
				dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(config.getBytes());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
