/*
 * Holds process-wide static configuration: endpoint URLs built by appending request paths to the
 * base URLs in AppConfig2, login state fields that updateUserInfo refreshes, and two helpers that
 * read and write strings in one private preferences file. Two URLs take their base from a system
 * property and fall back to a built-in default when the property is unset. The preference helpers
 * build each key as categoryTimestampKey followed by conf_key and page_key, so getPrefString finds
 * a value written by putPrefString only when both get the same pair of keys.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.account.UserAccountManager;
import com.pelvetor.docinreaderx3.DocinApplication;
import util.AppContext;

import java.util.HashMap;

public class AppConfig {

    public static final String baseUrl = "" + AppConfig2.API_URL;

    /**
     * In this file only updateUserInfo writes these: they are filled from the account manager
     * after a successful sync, and reset to empty strings and false otherwise.
     */
    public static String userId = "", userNickname = "", userLevel = "";
    public static boolean isLoggedIn = false;

    public static String bookstoreUrl = AppConfig2.API_URL + "bookstore.do";

    public static String booksourceUrl = AppConfig2.API_URL + "booksource.do";

    public static String iosBookshelfUrl = AppConfig2.API_URL
            + "ios_bookshelf.do";

    /**
     * System.getProperty returns the property's value when it is set and the given default base
     * otherwise; the path is appended in both cases.
     */
    public static String fallbackNewBooksourceUrl = System.getProperty("app.server.opensource", "http://www.bookrepo.example/") + "OpenSource/newbooksource.do";

    public static String newBooksourceUrl = AppConfig2.API_URL
            + "newbooksource.do";

    public static String newBoutiqueBookUrl = AppConfig2.API_URL + "newboutiquebook.do";

    public static String advertisingUrl = AppConfig2.API_URL + "advertising";

    public static String boutiqueBookUrl = AppConfig2.API_URL
            + "boutiquebook.do";

    public static String newBookstoreUrl = AppConfig2.API_URL
            + "newbookstore.do";

    public static String newBookstoreAltUrl = AppConfig2.API_URL
            + "newbookstore.do";

    public static String originalBookUrl = AppConfig2.API_URL
            + "originalbook.do";

    public static String fileNameCheckUrl = AppConfig2.HTTPS_BASE_URL
            + "services/FileNameCheckWebService";

    public static String uploadUrl = System.getProperty("app.server.upload", "https://upload.reader.example/") + "uploadmobile";

    /**
     * Name of the private SharedPreferences file, and the prefix put before every key by the two
     * preference helpers.
     */
    public static String prefsName = "DocinCloudSP";
    public static String categoryTimestampKey = "DocinCloud_CategoryTimestamp";

    public static String fontUrl = AppConfig2.API_URL
            + "jsp_cn/mobile/ipad/getfont.jsp";

    public static String deviceInfoUrl = AppConfig2.API_URL
            + "deviceInfo/androidInfo.do";

    public static String dealInfoUrl = AppConfig2.API_URL
            + "deviceInfo/dealInfo.do";
    /**
     * 警察用android平台登录
     */
    public static String policeLoginUrl = AppConfig2.HTTPS_BASE_URL
            + "deviceInfo/policeandroidLogin.do";
    /**
     * 警察用android平台注册
     */
    public static String policeRegisterUrl = AppConfig2.HTTPS_BASE_URL
            + "deviceInfo/policeandroidRegister.do";
    public static String appUploadPicUrl = AppConfig2.HTTPS_BASE_URL
            + "app/user/appUploadPic.do";
    public static String loginCallbackUrl = AppConfig2.HTTPS_BASE_URL
            + "jsp_cn/login/app_callback.jsp";

    public static String composeDocUrl = AppConfig2.API_URL
            + "composedoc/content.do";

    /**
     * 红包地址
     */
    public static String couponUrl = AppConfig2.API_URL + "app/coupon.do";

    public static String getPrefString(Context context, String conf_key,
                                       String page_key) {
        // With no context given, the application's last activity is used to reach the preferences,
        // and a missing key yields "". Keys are plain concatenations, so conf_key "a1" with
        // page_key "" reads the same entry as conf_key "a" with page_key "1".
        if (context == null) {
            context = DocinApplication.getInstance().getLastActivity();
        }

        return context
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString(categoryTimestampKey + conf_key + page_key, "");
    }

    public static void updateUserInfo() {
        UserAccountManager manager = new UserAccountManager(AppContext.getContext());

        // A failed sync clears every login field, so callers can read isLoggedIn right after this
        // call; userLevel is copied from the manager's userAddress field.
        if (manager.syncUserInfo()) {
            userId = manager.userName;
            userNickname = manager.userNickname;
            isLoggedIn = true;
            userLevel = manager.userAddress;
        } else {
            isLoggedIn = false;
            userId = "";
            userNickname = "";
            userLevel = "";
        }
    }

    public static boolean putPrefString(Context context, String conf_key,
                                        String value, String page_key) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(categoryTimestampKey + conf_key + page_key, value);
        // apply writes to disk asynchronously, so the method returns true whether or not that
        // write later succeeds; reads through the same preferences object see the new value at
        // once.
        editor.apply();

        return true;
    }

    public static HashMap<String, String> cacheMap = null;
}
