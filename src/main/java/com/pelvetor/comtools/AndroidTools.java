/*
 * Keeps the screen density and size in static fields, which the dip/px conversions and the
 * device-info JSON read. The fields are set either directly by initScreenDisplay or lazily by
 * getmScreenW/getmScreenH from the activity's display metrics. Until one of those runs, density
 * and size are 0, so the conversions and initBSDeviceInfo give degenerate results. The other
 * static helpers adjust the window (brightness, hardware acceleration), vibrate, draw and scale
 * bitmaps, split path strings, and collect package version plus Build fields into a map.
 */
package com.pelvetor.comtools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.pelvetor.bookstore.network.bean.BSDeviceInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidTools {

	/**
	 * 屏幕的密度
	 */
	private static float mScreenDensity;
	public static int mScreenW;
	public static int mScreenH;
	public static int mStatusBarHeight = 0;
	static final int FLAG_HARDWARE_ACCELERATED = 0x01000000;
	static String[] padNames = new String[] { "Nexus 7", "昂达MID-VI10" };

	public static float getmScreenDensity() {
		return mScreenDensity;
	}

	public static void setmScreenDensity(float mScreenDensity) {
		AndroidTools.mScreenDensity = mScreenDensity;
	}

	public static int getmScreenW(Activity activity) {
		// Zero means "not yet measured"; one measurement fills width, height and density together,
		// and later calls never refresh them (for example after rotation).
		if(mScreenW==0){
			DisplayMetrics dm = new DisplayMetrics();
			getScreenMetrics(activity, dm);
			initScreenDisplay(dm.density, dm.widthPixels, dm.heightPixels);
		}
		return mScreenW;
	}

	public static void setmScreenW(int mScreenW) {
		AndroidTools.mScreenW = mScreenW;
	}

	public static int getmScreenH(Activity activity) {
		// Same lazy fill as getmScreenW, so whichever getter runs first also sets the other
		// dimension.
		if(mScreenH==0){
			DisplayMetrics dm = new DisplayMetrics();
			getScreenMetrics(activity, dm);
			initScreenDisplay(dm.density, dm.widthPixels, dm.heightPixels);
		}
		return mScreenH;
	}

	public static void setmScreenH(int mScreenH) {
		AndroidTools.mScreenH = mScreenH;
	}

	public static void initScreenDisplay(float screenDensity, int screenW,
			int screenH) {
		mScreenDensity = screenDensity;
		mScreenW = screenW;
		mScreenH = screenH;
	}
	public static void initStatusBarHeight(int StatusBarHeight) {
		MM.whosysout("StatusBarHeight : " + StatusBarHeight);
		mStatusBarHeight = StatusBarHeight;
	}

	public static void initBSDeviceInfo() {
		// If the screen size was never set, the payload reports "0x0".
		JSONObject json = new JSONObject();
		try {
			json.put("model", "android");
			json.put("screen", mScreenW + "x" + mScreenH);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Called even if a put failed, so the instance receives whatever keys were added before
		// the exception.
		BSDeviceInfo bsDeviceInfo = BSDeviceInfo.getInstannce();
		bsDeviceInfo.fillObject(json);
	}

	/**
	 * 从dip单位转化为像素单位
	 * 
	 * @param dip
	 * @return
	 */
	public static int dip2px(float dip) {
		// Adding 0.5 then truncating rounds half up for non-negative input: density 1.5, dip 3
		// gives 4.5 + 0.5 = 5.0, which becomes 5. While density is 0, every dip maps to 0.
		return (int) (mScreenDensity * dip + 0.5);
	}

	/**
	 * 从像素单位转化为dip单位
	 * 
	 * @param px
	 * @return
	 */
	public static int px2dip(float px) {
		// Density 2.0 and px 25 give 12.5 + 0.5 = 13.0, which becomes 13. While density is still
		// 0, float division yields Infinity, which casts to Integer.MAX_VALUE (or NaN, which casts
		// to 0, for px 0).
		return (int) (px / mScreenDensity + 0.5);
	}

	public static void vibrate(Context activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	public static void openHardwareAccelerated(Activity activity) {
		// Strictly greater than, so API 11 itself is skipped and only later levels get the flag.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			MM.sysout("api", "VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT);
			// The value is passed as both flag and mask, so only that bit is set and all other
			// window flags keep their values.
			activity.getWindow().setFlags(FLAG_HARDWARE_ACCELERATED,
					FLAG_HARDWARE_ACCELERATED);
		}
	}

	// / <summary>
	// / 获取屏幕显示参数
	// / </summary>
	public static void getScreenMetrics(Activity activity, DisplayMetrics dm) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	// / <summary>
	// / 获取系统默认屏幕亮度值 屏幕亮度值范围（0--255）
	// / </summary>
	public static int getSystemBright(Activity activity) {
		int systembribhtness = 0;
		ContentResolver contentResolver = activity.getContentResolver();
		try {
			// If the setting is missing, the exception is swallowed and the initial 0 is returned.
			systembribhtness = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException exception) {

		}
		;
		return systembribhtness;
	};

	// / <summary>
	// / 设置亮度 亮度值范围（0--255）
	// / </summary>
	public static void setBrightness(Activity activity, int value) {
		// Maps 0..255 onto 0..1, then clamps to at least 0.1: 0 becomes 0.1, 128 about 0.502, 300
		// gives 1.18 and is capped at 1.0. The change applies only to this activity's window.
		float percent = Float.valueOf(value) * (1.0f / 255.0f);
		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		params.screenBrightness = Math.min(Math.max(percent, 0.1f), 1.0f);
		activity.getWindow().setAttributes(params);
	}
	
	public static boolean isPad(Context context) {
		boolean result = false;
		
		for (int i = 0; i < padNames.length; i++) {
			// Exact, case-sensitive match of the device model against padNames; the context
			// argument plays no part in the result.
			if (StringUtils.equals(Build.MODEL, padNames[i])) {
				result = true;
				break;
			}	
		}
		return result;
	}

	/**
	 * view转化图片
	 * 
	 * @param view
	 *            需要转化的控件
	 * @param bitmapWidth
	 *            转化后图片的宽
	 * @param bitmapHeight
	 *            转化后图片的高
	 * @return 返回图片 bitmap
	 */
	public static Bitmap convertViewToBitmap(View view, int bitmapWidth,
			int bitmapHeight) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);
			// Draws the view at its current layout into the new bitmap without measuring it;
			// anything outside the bitmap bounds is clipped. On OutOfMemoryError the method
			// returns null.
			view.draw(new Canvas(bitmap));
		} catch (OutOfMemoryError e) {
			if (e != null)
				e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 图片缩放
	 * 
	 * @param bm
	 *            对象
	 * @param newWidth
	 *            要缩放的宽度
	 * @param newHeight
	 *            要缩放的高度
	 * @return 返回新的图片bitmap对象
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// Independent factors per axis, so the aspect ratio is not kept: 200x100 to 100x100 gives
		// 0.5 and 1.0.
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = null;
		try {
			// Filtering is enabled for smoother scaling; returns null if allocation fails.
			newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		} catch (OutOfMemoryError e) {
			if (e != null)
				e.printStackTrace();
		}
		return newbm;
	}

	/**
	 * 获取没有文件名的文件路径
	 * 
	 * @param filename
	 * @return
	 */
	public static String getFileNameNoFilename(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('/');
			if ((dot > -1) && (dot < filename.length())) {
				// Returns everything before the last '/': "a/b/c.txt" gives "a/b". A name without
				// '/', or a null or empty one, yields "".
				return filename.substring(0, dot);
			}
		}
		return "";
	}

	/**
	 * 去除文件名后缀
	 * 
	 * @param filename
	 * @return
	 */
	public static String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				// Cuts at the last dot anywhere in the string: "d/a.tar.gz" gives "d/a.tar", and
				// "x.y/z" gives "x". Without a dot, the input (including null) comes back
				// unchanged.
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	public static String getFileName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot1 = filename.lastIndexOf('/');
			int dot2 = filename.lastIndexOf('.');
			// Only strips when a '/' precedes the last '.': "/x/book.epub" gives "book", but
			// "book.epub" or "a.b/c" are returned as is.
			if ((dot1 > -1) && (dot2 > -1) && (dot1 < dot2)
					&& (dot1 < filename.length()) && (dot2 < filename.length())) {
				return filename.substring(dot1 + 1, dot2);
			}
		}
		return filename;
	}

	/**
	 * 去除目录下各种..返回./的正确路径
	 * 
	 * @param path
	 * @return
	 */
	public static String getPathWithoutDot(String path) {
		if ((path != null) && (path.length() > 0)) {
			int dot = path.lastIndexOf("..");
			if (dot >= 0) {
				// dot1 is the '/' just before the last "..", and dot2 the one before that, so the
				// segment between dot2 and the ".." is dropped.
				int dot1 = path.lastIndexOf('/', dot);
				int dot2 = path.lastIndexOf('/', dot1 - 1);
				if ((dot > -1) && (dot2 > -1) && (dot > dot2)
						&& ((dot + 2) < path.length()) && (dot2 < path.length())) {
					// "a/b/../c": dot=4, dot1=3, dot2=1, giving "a" + "/c" = "a/c". Only the last
					// ".." is resolved. A ".." at the very end, or one without two preceding
					// slashes, leaves the path unchanged.
					return path.substring(0, dot2) + path.substring(dot + 2);
				}
			}
		}
		return path;
	}

	/**
	 * 获取文件后缀名
	 * 
	 * @param filename
	 * @return
	 */
	public static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			// A trailing dot ("a.") or no dot returns the whole input rather than an empty
			// extension: "a.txt" gives "txt".
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	public static Map<String, String> collectDeviceInfo(Context ctx) {
		Map<String, String> infos = new HashMap<String, String>();
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				// versionName null is stored as the literal text "null"; a missing package leaves
				// both keys absent.
				String versionCode = pi.versionCode + "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Every declared Build field, public or not, is read via reflection and stored by field
		// name; fields whose value is null or unreadable throw and are silently skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infos.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
			}
		}
		return infos;
	}
}
