/*
 * Static helpers for screen metrics, device details, dialogs, text and URL handling, and storage.
 * The screen fields are filled by setScreenMetrics or on first use by the getters, and dpToPx and
 * reportDeviceInfo read these cached values.
 */
package com.pelvetor.comtools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelvetor.bookshop.charge.ui.PurcharseVipActivity;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.model.UserInfo2;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.docincore.DocinLog;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.model.DeviceInfo;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.oauth.activity.RegisterActivity;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

	public static int screenWidth;
	public static int screenHeight;
	private static float density;
	// 设备型号列表
	static String[] knownDeviceModels = {"Nexus 7", "昂达MID-VI10"};

    /**
     * Caches the first nonzero width. Later calls ignore the activity, and only setScreenMetrics
     * changes the value.
     */
    public static int getScreenWidth(Activity activity) {
        if (screenWidth == 0) {
            screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight(Activity activity) {
        if (screenHeight == 0) {
            screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    public static void setScreenMetrics(float density, int screenWidth, int screenHeight) {
        AppUtils.density = density;
        AppUtils.screenWidth = screenWidth;
        AppUtils.screenHeight = screenHeight;
    }

	public static int statusBarHeight;// 状态栏的高度
	public static void setStatusBarHeight(int height) {
		LogUtils.debug("StatusBarHeight : "+height);
		statusBarHeight = height;
	}

	public static void reportDeviceInfo() {
		JSONObject info = new JSONObject();
		try {
			info.put("model", "android");
			info.put("screen", screenWidth + "x" + screenHeight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DeviceInfo.getInstannce().fillObject(info);
	}

	/**
	 * Rounds by adding 0.5 before truncating; density 1.5 and 5 dp give 7.5 + 0.5 = 8 px. Before
	 * setScreenMetrics, density is 0 and every result is 0.
	 */
	public static int dpToPx(float dp) {
		return (int) (density * dp + 0.5);
	}

	public static void enableHardwareAccel(Activity ctx) {
		// The test is strictly greater, so it runs only above API 11.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			LogUtils.log("api", "VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
			ctx.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	/**
	 * 获取DisplayMetrics
	 */
	public static void getDisplayMetrics(Context context, DisplayMetrics dm) {
		// A null context falls back to the application context.
		if (context == null) {
			context = DocinApplication.getInstance().getApplicationContext();
		}
		WindowManager manager = (WindowManager) context
				.getSystemService(Activity.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
	}

	/** 判断是否为平板设备 */
	public static boolean isTablet(Context context) {
		// True for the large and xlarge size buckets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 利用matrix按指定宽度和高度缩放图片
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap bitmapNew;
		try {
			bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Out-of-memory returns null, so callers must check for null.
			bitmapNew = null;
		}
		return bitmapNew;
	}

	public static Map<String, String> getDeviceInfo(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as the string "null".
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				map.put("versionName", versionName);
				map.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		Field[] fields = Build.class.getDeclaredFields();
		// Adds every readable static Build field as name to string value. Fields whose read or
		// toString throws are skipped.
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				map.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
			}
		}
		return map;
	}

	/**
	 * 检查下载限制
	 * @param flag true 表示购买vip button，false 不显示购买vip button
	 */
	public static void checkDownloadLimit(final Activity activity, boolean flag) {
		if(activity == null) {
			return;
		}
		if (DocinApplication.getInstance().bookDownloadLimit != 0) {
			int downloadLimit = DocinApplication.getInstance().bookDownloadLimit;
		}
		app.model3.UserProfile userInfo2 = DocinApplication.getInstance().getUserAccountInfo();
		boolean isVip = userInfo2 != null && userInfo2.isIsvip();
		CloudAccount account = new CloudAccount(activity);
		// refreshSession also turns cloud sync off when nobody is signed in, so this check changes
		// settings as a side effect.
		if(account.refreshSession()) {
			if(isVip) {
				// The flag chooses between a dialog with a buy-VIP button and one with only an
				// acknowledge button.
				if (flag) {
					DialogUtils.showTwoButtonDialog(new DialogUtils.DialogButtonListener() {
						
						@Override
						public void onOKBtn(Dialog dialog) {
							ActivityTransition.startSlideIn(new Intent(activity, PurcharseVipActivity.class), activity);
							dialog.dismiss();
						}
						
						@Override
						public void onCancelBtn(Dialog dialog) {
							dialog.dismiss();
							
						}
					}, activity, "温馨提示", "今日下载超限了，你的VIP已到期，请续费后使用！升级为VIP，每天下载数量不限制！", "购买VIP", "取消");
				} else {
					DialogUtils.showOneButtonDialog(activity, "温馨提示", "今日下载超限了，休息一下明天继续！", "知道了");
				}
			} else {
				DialogUtils.showTwoButtonDialog(new DialogUtils.DialogButtonListener() {
					
					@Override
					public void onOKBtn(Dialog dialog) {
						ActivityTransition.startSlideIn(new Intent(activity, PurcharseVipActivity.class), activity);
						dialog.dismiss();
					}
					
					@Override
					public void onCancelBtn(Dialog dialog) {
						dialog.dismiss();
						
					}
				}, activity, "温馨提示", "今日下载超限了，休息一下明天继续！升级为VIP，每天下载数量不限制！", "购买VIP", "取消");
			}
		} else {
			// When not signed in, OK opens login and Cancel opens register, and the dialog's close
			// icon is made visible.
			ImageView ivCommondialogClose = (ImageView) DialogUtils.showTwoButtonDialog(new DialogUtils.DialogButtonListener() {
				
				@Override
				public void onOKBtn(Dialog dialog) {
					ActivityTransition.startSlideIn(new Intent(activity, LoginActivity.class), activity);
					dialog.dismiss();
				}
				
				@Override
				public void onCancelBtn(Dialog dialog) {
					
					ActivityTransition.startSlideIn(new Intent(activity, RegisterActivity.class), activity);
					dialog.dismiss();
				}
			}, activity, "温馨提示", "非Example用户今日下载超限，请登录获得更多下载权限！", "登录", "注册").findViewById(R.id.iv_commondialog_close);
			ivCommondialogClose.setVisibility(View.VISIBLE);
			
		}
	}
	
	public static String decodeHtmlEntities(String content) {
		if(TextUtils.isEmpty(content)) {
			return "";
		}

		// The order matters: &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<". Four
		// spaces become a tab and <br> becomes CRLF.
		content = content.replace("&lt;", "<");
		content = content.replace("    ", "\t");
		content = content.replace("&nbsp;", " ");
		content = content.replace("&acute;", "'");
		content = content.replace("&quot;", "\"");
		content = content.replace("<br>", "\r\n");
		content = content.replace("&#40;", "(");
		content = content.replace("&#41;", ")");
		content = content.replace("&#42;", "*");
		content = content.replace("&#43;", "+");
		content = content.replace("&#44;", ",");
		content = content.replace("&#45;", "-");
		content = content.replace("&#46;", ".");
		content = content.replace("&#47;", "/");
		content = content.replace("&#48;", "0");
		content = content.replace("&amp;", "&");
		return content;
	}
	
	public static String getCpuAbi() {
		String result = null;
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				String name = field.getName();
				// Returns null when no CPU_ABI field is found or it cannot be read.
				if(name.equals("CPU_ABI")) {
					result = field.get(null).toString();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static boolean isX86() {
		String cpuAbi = getCpuAbi();
		// The contains check also matches values such as "x86_64".
		return TextUtils.equals("x86", cpuAbi) || !TextUtils.isEmpty(cpuAbi) && cpuAbi.contains("x86");
	}
	
	/**
	 * 根据域名解析ip
	 */
	public static String resolveHostIp(String domain) {
		// Returns "" when the lookup fails.
		String ip = "";
		try {
			InetAddress address = InetAddress.getByName(domain);
			ip = address.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ip;
	}
	
	/**
	 * Where the app's own four hosts are reached: the system property "app.server.address", this
	 * machine when it is unset.
	 */
	public static String serverAddress() {
		return System.getProperty("app.server.address", "127.0.0.1");
	}

	public static UrlBean resolveUrl(String url) {
		UrlBean urlBean = new UrlBean();
		urlBean.url = url;
		try {
			URL url2 = new URL(url);
			urlBean.hostName = url2.getHost();
			// The four listed hosts go to serverAddress(), and other hosts go through a DNS
			// lookup.
			if("www.site.example".equals(urlBean.hostName)) {
				urlBean.ipAddress = serverAddress();
			} else if("t.site.example".equals(urlBean.hostName)){
				urlBean.ipAddress = serverAddress();
			} else if("upload.site.example".equals(urlBean.hostName)){
				urlBean.ipAddress = serverAddress();
			} else if("dd2.mirror.example".equals(urlBean.hostName)){
				urlBean.ipAddress = serverAddress();
			} else {
				urlBean.ipAddress = resolveHostIp(urlBean.hostName);
			}
			if(!TextUtils.isEmpty(urlBean.ipAddress)) {
				urlBean.url = url.replaceFirst(Pattern.quote(urlBean.hostName), Matcher.quoteReplacement(urlBean.ipAddress));
			}
		} catch (Exception e) {
			// A malformed URL is returned unchanged, with hostName and ipAddress left null.
			urlBean.url = url;
		}
		DocinLog.saveLogToPasteboard("实际访问Url: " + urlBean.url + ", 主机名: " + urlBean.hostName + ", IP地址: " + urlBean.ipAddress);
		return urlBean;
	}
	
	public static class UrlBean {
		public String url;
		public String hostName;
		public String ipAddress;
		@Override
		public String toString() {
			return "[UrlBean: url=" + url + ", hostName=" + hostName + ", ipAddress=" + ipAddress + "]";
		}
	}
	/**
	 * 验证email
	 */
	public static boolean isValidEmail(String email) {
		boolean flag = false;
		try {
			String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			// A null email throws inside the try and yields false.
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 获取SD卡空闲空间  单位为MB
	 */
	public static long getSdcardAvailableMb(){
        File file = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(file.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The result is truncated to whole MiB. 1000 blocks of 4096 bytes is 4,096,000 bytes,
        // which gives 3.
        return availableBlocks * blockSize / 1024 / 1024;
	}
}
