/*
 * Holds the reader's cloud settings as static members. These are directory paths built once under
 * external storage, cipher objects created from keys when the class loads, and small getters and
 * setters that each read or write one key of a named SharedPreferences file. Most accessors fall
 * back to the DocinApplication instance when given a null context; the vendor, social-account,
 * upload-screen and shelf-type accessors have no such fallback and need a non-null context.
 * getNetworkType, isWifiSyncOnly and isCloudSyncOpen are combined by isSyncAllowed to decide
 * whether syncing is blocked. saveConfig and loadConfig share one plain-text file inside the cloud
 * directory.
 */
package com.pelvetor.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.pelvetor.comtools.NetworkUtils;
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

public class CloudSettings {
    
    public static String appKey = "YOUR_APP_KEY";
    /**
     * Built once from appKey when the class loads; assigning a new value to appKey later does not
     * rebuild this cipher.
     */
    public static CloudCipher appKeyCipher = new CloudCipher(appKey);
    public static String legacyKey = "YOUR_LEGACY_KEY";
    /**
     * Both ciphers call into Docincore during static initialization, so the first use of any
     * CloudSettings member runs those calls, and an exception there fails class initialization.
     */
    public static CloudCipher hecodeCipher = new CloudCipher(Docincore.hecode());
    public static CloudCipher userCodeCipher = new CloudCipher(
            Docincore.heusercode());

    /**
     * Read once at class load; every path constant below is fixed from this value for the life of
     * the process.
     */
    private static final String externalStorageRoot = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    public static final String docinDir = externalStorageRoot + "/DocIn";

    public static final String bookReaderDir = docinDir + "/BookReader/";
    public static final String bookShelfDir = docinDir + "/BookShelf/";

    public static final String bookReaderPath = bookReaderDir;
    public static final String bookShelfPath = bookShelfDir;

    public static final String accountDir = bookReaderDir + "account";
    /**
     * The leading dot makes the cloud folder and the ".lib" and ".plugin_ciba" folders under it
     * hidden in ordinary Unix-style listings.
     */
    public static final String cloudDir = bookReaderDir + ".cloud";
    public static final String userDownloadDir = cloudDir + "/USERDOWNLOAD";
    public static final String tempDir = cloudDir + "/tmp";
    public static final String pluginDir = cloudDir + "/plugin";
    public static final String libDir = cloudDir + "/.lib";
    public static final String databaseDir = cloudDir + "/databse";
    public static final String cibaPluginDir = cloudDir + "/.plugin_ciba";

    public static final String cacheDir = bookShelfDir + "cache";
    /**
     * Unlike its neighbours this path is not final, so other code can reassign it at runtime.
     */
    public static String booksDir = bookShelfDir + "Books";
    public static final String coversDir = bookShelfDir + "Covers";
    public static final String fontsDir = bookShelfDir + "Fonts";
    public static final String wifiDir = fontsDir + "/WiFi";
    /**
     * Creating these File objects touches nothing on disk; the directory and database file may not
     * exist yet.
     */
    public static final File databaseDirFile = new File(databaseDir);
    public static final File databaseFile = new File(databaseDir
            + "/DocinReader.db");
    /**
     * Resolves to cloudDir plus "/config" (with the platform separator) and is used only by
     * saveConfig and loadConfig.
     */
    private static final String configFilePath = cloudDir + File.separator
            + "config";

    private static String tempValue = "";
    
    /**
     * Package-private and written only by setSyncTime; nothing here persists it.
     */
    static long syncTimestamp = 0;
    
    /**
     * Used both as the preferences file name and as the key inside it.
     */
    public static String uploadUiFirstStartKey = "UpLoadUIFirstStart";
    
    /**
     * Like uploadUiFirstStartKey, this names both the preferences file and the key.
     */
    public static String bookShelfTypeKey = "BookShelfType";
    
    public static String getCoversDir(){
    	return coversDir;
    }

    /**
     * 返回网络类型：0 无网络，1 移动网络，2 WiFi
     * 
     * @param context
     */
    public static final int getNetworkType(Context context) {
        int state = 0;
        if (context == null) {
            // A null context is replaced by the application context, so callers without an
            // Activity can still ask.
            context = DocinApplication.getInstance().getApplicationContext();
        }
        boolean checkWifi = NetworkUtils.isWifiConnected(context);
        boolean checkGPRS = NetworkUtils.isMobileConnected(context);

        // Mobile wins when both report connected: with WiFi and mobile both up the result is 1,
        // not 2. Only WiFi alone gives 2, and neither gives 0.
        if (checkGPRS || checkWifi) {
            if (checkGPRS) {
                state = 1;
            } else if (checkWifi) {
                state = 2;
            }
        }
        return state;
    }
    
    
    /**
     * 网络状态或同步开关不满足同步条件时返回 true
     * @param context
     * @return
     */
    public static boolean isSyncAllowed(Context context){
    	// Returns true when syncing is blocked. Example: with the default WiFi-only setting and
    	// only mobile data connected, getNetworkType gives 1, so the result is true. With
    	// WiFi-only off, any connection plus the open switch gives false.
    	if(isWifiSyncOnly(context)){
    		if(getNetworkType(context) == 2 /** WiFi*/
    				&&
    				isCloudSyncOpen(context)){
    			return false;
    		}else{
    			return true;
    		}
    	}else{
    		if(getNetworkType(context) != 0
    				&&
    				isCloudSyncOpen(context)){
    			return false;
    		}else{
    			return true;
    		}
    	}
    }
    
    /**
     * <p>Title:getMacAddress</p>
     *<p>Description:获取设备的mac地址</p>
     *  @return
     *  String
     */
    public static String getMacAddress(Context context){
    	// "unknow" is returned when the context, WifiManager or connection info is null; if a call
    	// throws, the exception is printed and whatever result holds at that point is returned.
    	String result = "unknow";
    	try{
    		if(context == null){
    			return result;
    		}
    		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    		if(wifi == null){
    			return result;
    		}
    		WifiInfo info = wifi.getConnectionInfo();
    		if(info == null){
    			return result;
    		}
    		result = info.getMacAddress();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return result;
    }
    
    /**
     * <p>Title:getLocalIpAddress</p>
     *<p>Description:获取本机第一个非回环地址</p>
     *  @return
     *  String
     */
    public static String getLocalIpAddress() {
    	String result = "unknow";
    	try {
    		// Walks every interface and each of its addresses in enumeration order and returns the
    		// first non-loopback one as text, IPv4 or IPv6 alike; with none found, or on any
    		// exception, "unknow" is returned.
    		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) { 
    			NetworkInterface intf = en.nextElement();
    			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
    				InetAddress inetAddress = enumIpAddr.nextElement();
    				if (!inetAddress.isLoopbackAddress()) {
    					return inetAddress.getHostAddress().toString();
    				}
    			}
    		} 
    	} catch (Exception ex) {
    	}
    	return result;
    }

    public static void saveConfig(String value) {
        try {
            File file = new File(configFilePath);
            // The cloud directory is created first because FileOutputStream cannot create missing
            // parent folders.
            File dir = new File(cloudDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Replaces the whole file with the string encoded in the platform default charset;
                // loadConfig decodes with the same default.
                fos.write(value.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String loadConfig() {
        // Stays null only when an exception escapes the read; an existing empty or newly created
        // file gives "".
        String configString = null;
        try {
            File file = new File(configFilePath);
            File dir = new File(cloudDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 当配置文件不存在时，就新建一个空的

            if (!file.exists()) {
                try {
                    // A failure here is printed and ignored; the FileInputStream below then throws
                    // and the method returns null.
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            FileInputStream fis = new FileInputStream(file);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                // Reads in 1024-byte chunks until end of stream, so files of any length are
                // collected whole before decoding.
                while ((len = fis.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                configString = baos.toString();
                baos.close();
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configString;
    }

    public static String getLastSyncTime(Context context,String userId) {
        if (context == null) {
            context = DocinApplication.getInstance();
        }
        // The key is per user: userId "42" reads "DocinCloud_SynTime42". A user never synced gets
        // "0". The same file also holds the sync on/off switch.
        SharedPreferences sp = context.getSharedPreferences("DocinCloudSP",
                Context.MODE_PRIVATE);
        return sp
                .getString("DocinCloud_SynTime"+userId,
                        "0");
    }
    
    public static String getSoundSetting(Context context){
    	if (context == null) {
            context = DocinApplication.getInstance();
        }
    	SharedPreferences sp = context.getSharedPreferences("IsSettingSounds",
                Context.MODE_PRIVATE);
    	// Returns "" when nothing was stored, so callers must treat an empty string as "not set".
    	return sp.getString("IsSettingSounds", "");
    }

    public static void setSoundSetting(String isorno,Context context) {
        if (context == null) {
            context = DocinApplication.getInstance();
        }
        SharedPreferences shareRef = context.getSharedPreferences(
                "IsSettingSounds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareRef.edit();
        editor.putString("IsSettingSounds", isorno);
        // commit writes synchronously on the calling thread and returns only after the value is
        // stored.
        editor.commit();
    }

    /*
     * 是否仅wifi同步
     */
    public static boolean isWifiSyncOnly(Context context){
    	if (context == null) {
            context = DocinApplication.getInstance();
        }
    	SharedPreferences sp = context.getSharedPreferences("IsWifySyn",
                Context.MODE_PRIVATE);
    	// Defaults to true, so syncing is WiFi-only until something stores false under this key.
    	return sp.getBoolean("IsWifySyn", true);
    }
    
    /**
     * <p>Title:isCloudSyncOpen</p>
     *<p>Description:是否开启同步</p>
     *  @param context
     *  @return
     *  boolean
     */
    public static boolean isCloudSyncOpen(Context context) {
        if (context == null) {
            context = DocinApplication.getInstance();
        }
        SharedPreferences sp = context.getSharedPreferences("DocinCloudSP",
                Context.MODE_PRIVATE);
        // Defaults to false: sync stays off until setCloudSyncOpen(true, ...) has been called.
        return sp.getBoolean("DocinCloud_OpenState", false);
    }

    public static void setCloudSyncOpen(boolean isOpen, Context context) {
        if (context == null) {
            context = DocinApplication.getInstance();
        }
        SharedPreferences sp = context.getSharedPreferences("DocinCloudSP",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("DocinCloud_OpenState", isOpen);
        editor.commit();
    }

    public static boolean isVendorInstalled(Context context) {
        // No null-context fallback here, unlike most accessors; a null context throws.
        SharedPreferences sp = context.getSharedPreferences("AsusInstall",
                Context.MODE_PRIVATE);
        return sp.getBoolean("IsAsusInstall", false);
    }

    public static void setVendorInstalled(boolean isInstall, Context context) {
        SharedPreferences sp = context.getSharedPreferences("AsusInstall",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsAsusInstall", isInstall);
        editor.commit();
    }

    public static void setSyncTime(long time, Context context) {
        // Only updates the static field; the context is not used and nothing is written to
        // storage.
        syncTimestamp = time;
    }
    
    public static int getScreenOrientation(Context context){
    	if (context == null) {
            context = DocinApplication.getInstance();
        }
    	SharedPreferences sp = context.getSharedPreferences("ScreenOrientationState",
                Context.MODE_PRIVATE);
    	// Returns 0 when no orientation has been saved.
    	return sp.getInt("ScreenOrientationState", 0);
    }

    public static void setScreenOrientation(int orientation,Context context) {
        if (context == null) {
            context = DocinApplication.getInstance();
        }
        SharedPreferences shareRef = context.getSharedPreferences(
                "ScreenOrientationState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareRef.edit();
        editor.putInt("ScreenOrientationState", orientation);
        editor.commit();
    }
    
    
    public static void saveRenRenInfo(Context context, String userName, String accessToken){
    	// The file name and both keys end with a space; readers must use these exact strings.
    	SharedPreferences sharedPreferences= context.getSharedPreferences("RenRenInfo ", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
		editor.putString("RenRenInfoUserName ", userName);
		editor.putString("RenRenInfoAccessToken ", accessToken);
		editor.commit();
    }
    
    public static HashMap<String,String> getRenRenInfo(Context context){
    	SharedPreferences sharedPreferences= context.getSharedPreferences("RenRenInfo ", Context.MODE_PRIVATE);
    	HashMap<String,String> renrenInfo = new HashMap<String, String>();
    	// The map keys are the preference keys, trailing space included; a value never saved comes
    	// back as null.
    	renrenInfo.put("RenRenInfoUserName ", sharedPreferences.getString("RenRenInfoUserName ", null));
    	renrenInfo.put("RenRenInfoAccessToken ", sharedPreferences.getString("RenRenInfoAccessToken ", null));
		return renrenInfo;
    }

    public static void saveSinaInfo(Context context, String userName, String accessToken){
    	SharedPreferences sharedPreferences= context.getSharedPreferences("SinaInfo ", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
		editor.putString("SinaInfoUserName ", userName);
		editor.putString("SinaInfoAccessToken ", accessToken);
		editor.commit();
    }
    
    public static HashMap<String,String> getSinaInfo(Context context){
    	SharedPreferences sharedPreferences= context.getSharedPreferences("SinaInfo ", Context.MODE_PRIVATE);
    	HashMap<String,String> sinaInfo = new HashMap<String, String>();
    	sinaInfo.put("SinaInfoUserName ", sharedPreferences.getString("SinaInfoUserName ", null));
    	sinaInfo.put("SinaInfoAccessToken ", sharedPreferences.getString("SinaInfoAccessToken ", null));
		return sinaInfo;
    }
    
    public static void saveQQInfo(Context context, String userName, String accessToken, String openId){
    	// As with the other account stores, the file name and all three keys carry a trailing
    	// space.
    	SharedPreferences sharedPreferences= context.getSharedPreferences("QQInfo ", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
		editor.putString("QQInfoUserName ", userName);
		editor.putString("QQInfoAccessToken ", accessToken);
		editor.putString("QQInfoOpenId ", openId);
		editor.commit();
    }
    
    public static HashMap<String,String> getQQInfo(Context context){
    	SharedPreferences sharedPreferences= context.getSharedPreferences("QQInfo ", Context.MODE_PRIVATE);
    	HashMap<String,String> qqInfo = new HashMap<String, String>();
    	qqInfo.put("QQInfoUserName ", sharedPreferences.getString("QQInfoUserName ", null));
    	qqInfo.put("QQInfoAccessToken ", sharedPreferences.getString("QQInfoAccessToken ", null));
    	// The open id is read with the same trailing-space key it was saved under, and is null if
    	// never saved.
    	qqInfo.put("QQInfoOpenId ", sharedPreferences.getString("QQInfoOpenId ", null));
		return qqInfo;
    }
    
    //上传界面首次启动标记
    public static void markUploadUiShown(Context context){
    	// Storing false marks the screen as shown; isUploadUiFirstStart reports true until then.
    	SharedPreferences.Editor sp = context.getSharedPreferences(uploadUiFirstStartKey, Context.MODE_PRIVATE).edit();
    	sp.putBoolean(uploadUiFirstStartKey, false);
    	sp.commit();
    }
    
    public static boolean isUploadUiFirstStart(Context context){
    	SharedPreferences sp = context.getSharedPreferences(uploadUiFirstStartKey, Context.MODE_PRIVATE);
    	// Reports true until markUploadUiShown has stored false.
    	return sp.getBoolean(uploadUiFirstStartKey, true);
    }
    
    public static void setBookShelfType(Context context, boolean flag) {
		// No null-context fallback; the context must be non-null.
		SharedPreferences sp = context.getSharedPreferences(bookShelfTypeKey,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(bookShelfTypeKey, flag);
		editor.commit();
	}

	public static boolean getBookShelfType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(bookShelfTypeKey,
				Context.MODE_PRIVATE);
		// Defaults to true when no shelf type has been stored.
		return sp.getBoolean(bookShelfTypeKey, true);
	}
}
