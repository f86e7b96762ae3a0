/*
 * Static helpers for account login. They build form-encoded credential queries with
 * QueryStringBuilder, POST them through LoginService.httpPost as UTF-8, and read the JSON replies.
 * They also load avatar images, either from an inline base64 data URI or from an HTTP URL. Avatars
 * are cached as PNG files under CloudTools.USERHEAD_PATH, named from the hash codes of the
 * username and password. For that reason setBitMap and getBitMap only meet when given identical
 * strings.
 */
package com.pelvetor.oauth.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.pelvetor.cloud.CloudTools;
import app.util.AppConfig2;
import com.pelvetor.comtools.MM;
import android.util.Base64;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.login.QueryStringBuilder;
import app.login.LoginService;
import app.util.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTools {

	/**
	 * 登录方法
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return 状态码
	 */
	public static String Login(String username, String password) {
		// Returns the reply's retcode. When retcode is "0", it returns the username field instead.
		// It returns "-1" on an IOException, and the empty string when the reply isn't valid JSON.
		String result = "";
		String param = getParam(username, password);
		try {
			String json = LoginService.httpPost(AppConfig2.LOGIN_STATUS_URL, param, Xml.Encoding.UTF_8.toString());
			try {
				JSONObject login = new JSONObject(json);
				result = login.optString("retcode");
				if (result.equals("0")) {
					result = login.optString("username");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MM.sysout("login", "DocinLogin: " + json);
		} catch (IOException e) {
			result = "-1";
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 从服务端获取用户信息
	 * @param userName 用户名
	 * @param pwd 密码
	 * @param loginFrom 登陆来源
	 * @return
	 */
	public static String getUserInfoFromService(String userName, String pwd, final String loginFrom) {
		// As a side effect, stores loginFrom as the application-wide channel before any request is
		// made.
		DocinApplication.getInstance().channel = loginFrom;
		String result = "";
		String param = getParam(userName, pwd, loginFrom, MM.getVersionName(DocinApplication.getInstance()));
		try {
			result = LoginService.httpPost(AppConfig2.USER_DETAIL_URL, param, Xml.Encoding.UTF_8.toString());
			// An "offline" reply is turned into the empty string, the same value an IOException
			// leaves. Callers therefore test for length zero.
			if ("offline".equals(result)) {
				result = "";
			}
			MM.sysout("LoginUserInfo:  " + result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends the four fields under the short keys un, pwd, loginFrom and versionName. The
	 * two-argument overload below sends only un and pwd.
	 */
	public static String getParam(String username, String password, String loginFrom,
			String versionName) {

		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("un", username);
		parameters.put("pwd", password);
		parameters.put("loginFrom", loginFrom);
		parameters.put("versionName", versionName);
		return QueryStringBuilder.buildQuery(parameters);
	}
	
	public static String getParam(String username, String password) {

		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("un", username);
		parameters.put("pwd", password);
		return QueryStringBuilder.buildQuery(parameters);
	}

	/**
	 * 下载头像信息
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap loadImageFromUrl(String url) {
		Bitmap bitmap = null;
		if (url != null) {
			// Everything after the first ";base64," marker is decoded; the marker is 8 characters
			// long. For example, "x;base64,QUJD" yields the data "QUJD". A decode failure is
			// swallowed and leaves the result null.
			if (url.contains(";base64,")) {
				String data = url.substring(url.indexOf(";base64,") + 8);
				try {
					byte[] start = Base64.decode(data, 0);
					bitmap = BitmapFactory.decodeByteArray(start,
							0, start.length);
				}catch(Exception e) {
					
				}
				
			} else {

				Bitmap bitmap1 = null;

				URL oURL;
				InputStream is = null;
				try {
					oURL = new URL(url);

					MM.sysout("url", url);

					is = (InputStream) oURL.getContent();
					// Remote images are turned into a bitmap and scaled to 80×80 without
					// filtering. A malformed URL, an I/O error or undecodable content returns
					// null.
					Drawable d = Drawable.createFromStream(is, "");
					if (is != null && d != null) {
						bitmap1 = ((BitmapDrawable) d).getBitmap();
						bitmap = Bitmap.createScaledBitmap(bitmap1, 80, 80,
								false);
					}
				} catch (MalformedURLException e) {
				} catch (IOException e) {
				} finally {
					IoUtils.closeQuietly(is);
				}
			}
		}

		return bitmap;
	}

	/**
	 * Creates the cache directory if needed. Returns false for a null bitmap, for a file that
	 * can't be opened, or when PNG compression fails.
	 */
	public static boolean setBitMap(String username, String password, Bitmap bm) {
		File imgDir = new File(CloudTools.USERHEAD_PATH);
		if (!imgDir.exists()) {
			// 如果文件夹不存在则创建
			imgDir.mkdirs();
		}
		boolean opstnum = false;
		if (bm == null) {
			opstnum = false;
		} else {
			// The file name is the two int hash codes joined as decimal text. For example,
			// username "a" (hash 97) and a password hashing to -5 give "97-5.docinpng".
			File file = new File(CloudTools.USERHEAD_PATH + "/" + username.hashCode() + password.hashCode() + ".docinpng");
			try {
				FileOutputStream out = new FileOutputStream(file);
				opstnum = bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return opstnum;
	}

	/**
	 * Builds the same path as setBitMap. Returns null when the file is missing or BitmapFactory
	 * cannot decode it.
	 */
	public static Bitmap getBitMap(String username, String password) {
		Bitmap mBitmap = null;
		String path = CloudTools.USERHEAD_PATH + "/" + username.hashCode() + password.hashCode() + ".docinpng";
		File file = new File(path);
		if (file.exists()) {
			mBitmap = BitmapFactory.decodeFile(path);
		}
		return mBitmap;
	}

}
