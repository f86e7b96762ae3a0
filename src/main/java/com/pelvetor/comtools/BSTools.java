/*
 * Holds bookstore session state and constants. Login credentials are copied from a
 * CloudUserControler by initUserInfo. URLs are built from a shared URL head or from system
 * properties with defaults, alongside broadcast action names and a search-condition label-to-code
 * map. Per-category timestamps and JSON strings are persisted in two SharedPreferences files. The
 * fields are static and mutable: initUserInfo must run before ACCOUNT, PWD or isLogin are read,
 * and searchConditionMap stays null until initSearchCondition runs.
 */
package com.pelvetor.comtools;

import com.pelvetor.util.DocinCon;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.util.HashMap;

public class BSTools {
	public static final String BSEngineId = "Android_BookStore";

	public static String ACCOUNT = "";
	public static String PWD = "";
	public static boolean isLogin = false;
	private static String CloudSPName = "DocinCloudSP";
	private static final String CloudSPTime = "DocinCloud_CategoryTimestamp";;
	public static final String DocinAlipayRechargeUrl = DocinCon.URL_HEAD
			+ "bookhub.example/jsp_cn/my/fin/alipay_wap/alipayapi.jsp?m=";
	public static final String DocinFontListUrl = DocinCon.URL_HEAD
			+ "bookhub.example/jsp_cn/mobile/ipad/getfont.jsp";
	public static final String DocinSendDeviceInfo = DocinCon.URL_HEAD
			+ "bookhub.example/deviceInfo/androidInfo.do";
	/**
	 * The system property is read once, at class initialization, and the default base is used when
	 * it is unset.
	 */
	public static final String DocinUploadUrl = System.getProperty("app.server.upload", "http://upload.bookhub.example/") + "uploadmobile";
	public static final String NewBookshopUrl = DocinCon.URL_HEAD
			+ "bookhub.example/newbooksource.do";
	public static final String NewBookshopUrl_HK = System.getProperty("app.server.opensource", "http://www.bookarchive.example/") + "OpenSource/newbooksource.do";
	public static final String BookshopUrlNew = DocinCon.URL_HEAD
			+ "bookhub.example/newboutiquebook.do";
	public static final String BookshopUrl = DocinCon.URL_HEAD
			+ "bookhub.example/boutiquebook.do";
	public static final String GoldExchangeUrl = DocinCon.URL_HEAD
			+ "bookhub.example/ios_bookshelf.do";
	public static final String BSUrl = DocinCon.URL_HEAD
			+ "bookhub.example/bookstore.do";
	public static final String BSourceUrl = DocinCon.URL_HEAD
			+ "bookhub.example/booksource.do";
	private static String JsonString = "JsonString";
	public static final String BSVersion = "6.10";

	public static String Action_Download_Success = "com.bookstore.downloadedSuccess";
	public static String Action_Download_Fail = "com.bookstore.downloadedFail";

	public static HashMap<String, String> searchConditionMap = null;

	public static void initUserInfo() {
		CloudUserControler user = new CloudUserControler(DocinApplication.getInstance()
				.getApplicationContext());
		// A logged-out user resets all three fields, so stale credentials from an earlier login do
		// not survive.
		if(user.isLogin()){
			ACCOUNT = user.UserName;
			PWD = user.PassWord;
			isLogin = true;
		}else {
			isLogin = false;
			ACCOUNT = "";
			PWD = "";
		}
	}
	/**
	 * @param userName 用户名；未保存过时返回空字符串
	 * */
	public static String getLastCategoryTimestamp(Context mContext,
			String category,String userName) {
		SharedPreferences sp = mContext.getSharedPreferences(CloudSPName,
				Context.MODE_PRIVATE);
		// The key joins prefix, category and userName with no separator, so ("ab","c") and
		// ("a","bc") share one entry.
		return sp.getString(CloudSPTime + category+userName, "");
	}

	public static boolean saveThisCategoryTimestamp(Context mContext,
			String category, String timestamp,String userName) {
		SharedPreferences sp = mContext.getSharedPreferences(CloudSPName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(CloudSPTime + category+userName, timestamp);
		// commit writes synchronously, but its result is ignored: the method always returns true.
		edit.commit();
		return true;
	}

	public static void saveJsonString(Context mContext, String jsonString,
			String category) {
		// The same string serves as the preferences file name and the key prefix, so the key for
		// category "x" is "JsonStringx".
		SharedPreferences sp = mContext.getSharedPreferences(JsonString,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(JsonString + category, jsonString);
		edit.commit();
	}

	public static String getJsonString(Context mContext, String category) {
		SharedPreferences sp = mContext.getSharedPreferences(JsonString,
				Context.MODE_PRIVATE);
		// Returns "" when nothing has been saved for the category.
		return sp.getString(JsonString + category, "");
	}

	public static void initSearchCondition() {
		// Each call replaces the map, so the entries are rebuilt from scratch rather than added
		// to.
		searchConditionMap = new HashMap<String, String>();
		searchConditionMap.put("所有格式", "0");
		searchConditionMap.put("PDF格式", "1");
		searchConditionMap.put("DOC格式", "2");
		searchConditionMap.put("PPT格式", "3");
		searchConditionMap.put("XLS格式", "4");
		searchConditionMap.put("TXT格式", "5");
		searchConditionMap.put("其他格式", "6");

		// Format, page-range and sort labels share one map, keyed by label. Codes repeat across
		// groups (e.g. "0" for both all formats and all pages), so a code cannot be mapped back to
		// a label.
		searchConditionMap.put("全部页数", "0");
		searchConditionMap.put("1－8页", "1");
		searchConditionMap.put("9－100页", "2");
		searchConditionMap.put("大于100页", "3");

		// The sort codes are 1, 2 and 4; no label here uses 3.
		searchConditionMap.put("阅读最多", "1");
		searchConditionMap.put("最新上传", "2");
		searchConditionMap.put("收藏最多", "4");

	}
}
