/*
 * Static configuration shared across the app: broadcast action names, the current login state,
 * server endpoint URLs and per-category timestamps kept in the "DocinCloudSP" preferences file.
 * refreshLoginState copies the cloud session into userId, userToken and loggedIn, so it must run
 * before any code that reads those fields. getCategoryTimestamp and saveCategoryTimestamp build
 * the same key from one prefix plus the category and cached ID, so a timestamp is found only when
 * the same pair is passed to both.
 */
package com.pelvetor.comtools;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.util.HashMap;

public class DocinConfig {
	//业务相关
	/** 下载文件成功通知*/
	public static String downloadSuccessAction="com.bookstore.downloadedSuccess";
	/** 下载文件失败通知*/
	public static String downloadFailAction="com.bookstore.downloadedFail";
	/** 用户ID*/
	public static String userId="";
	/** 用户token*/
	public static String userToken="";
	/** 是否已经登录*/
	public static boolean loggedIn = false;

	//接口地址
	public static String bookstoreUrl = AppConfig.baseUrl+"bookstore.do";
	public static String booksourceUrl = AppConfig.baseUrl+"booksource.do";
	public static String iosBookshelfUrl = AppConfig.baseUrl+"ios_bookshelf.do";
	/**
	 * The host comes from the "app.server.opensource" system property and falls back to the
	 * default when that property is unset; uploadUrl below works the same way with its own
	 * property.
	 */
	public static String defaultNewBooksourceUrl = System.getProperty("app.server.opensource", "http://www.bookstore.example/") + "OpenSource/newbooksource.do";
	public static String newBooksourceUrl = AppConfig.baseUrl+"newbooksource.do";
	public static String newBoutiqueBookUrl = AppConfig.baseUrl+"newboutiquebook.do";
	public static String boutiqueBookUrl = AppConfig.baseUrl+"boutiquebook.do";
	public static String newBookstoreUrl = AppConfig.baseUrl+"newbookstore.do";
	public static String originalBookUrl = AppConfig.baseUrl+"originalbook.do";
	public static String fileNameCheckUrl = AppConfig.baseUrl+"services/FileNameCheckWebService";
	public static String uploadUrl = System.getProperty("app.server.upload", "http://upload.reader.example/") + "uploadmobile";
	private static String prefsName="DocinCloudSP";//SharedPreferences名称
	
	private static String categoryTimestampPrefix="DocinCloud_CategoryTimestamp";
	
	/** 我的书架*/
	public static String bookshelfUrl = AppConfig.baseUrl+"ios_bookshelf.do";
	public static String fontUrl = AppConfig.baseUrl+"jsp_cn/mobile/ipad/getfont.jsp";
	public static String deviceInfoUrl = AppConfig.baseUrl+"deviceInfo/androidInfo.do";
	public static String policeLoginUrl = AppConfig.baseUrl+"deviceInfo/policeandroidLogin.do";
	public static String policeRegisterUrl = AppConfig.baseUrl+"deviceInfo/policeandroidRegister.do";
	public static String uploadPicUrl = AppConfig.baseUrl+"app/user/appUploadPic.do";
	public static HashMap<String, String> cachedParams = null;
	
	/**
	 * A failed refresh clears the id and token as well as the flag, so no values from an earlier
	 * session stay behind.
	 */
	public static void refreshLoginState(){
			CloudAccount ca = new CloudAccount(DocinApplication.getInstance().getApplicationContext());
			if (ca.refreshSession()) {
				userId = ca.userId;
				userToken = ca.userName;
				loggedIn = true;
			} else {
				loggedIn = false;
				userId = "";
				userToken = "";
			}
	}
	
	/**
	 * A null context falls back to the application's last activity. The key joins the parts with
	 * no separator, so category "novel" and ID "7" read "DocinCloud_CategoryTimestampnovel7". An
	 * unsaved key gives "".
	 */
	public static String getCategoryTimestamp(Context context, String category,String cachedID){
		if(context == null){
			context = DocinApplication.getInstance().getLastActivity();
		}
		SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
		return sp.getString(categoryTimestampPrefix+category+cachedID, "");
	}
	
	/**
	 * Unlike the getter, a null context is not replaced here. commit writes synchronously, and the
	 * method returns true whatever commit reports.
	 */
	public static boolean saveCategoryTimestamp(Context context, String category, String timestamp,String cachedID){
		SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(categoryTimestampPrefix+category+cachedID, timestamp);
		editor.commit();
		return true;
	}
}
