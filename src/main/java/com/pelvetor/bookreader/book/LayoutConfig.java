/*
 * Process-wide layout settings: text indent, paragraph and line spacing and a font size index,
 * read from the "DocinLayoutConfig" preferences. It also holds screen metrics and content
 * rectangles taken from the last activity's window. getInstance creates the instance and calls
 * load once. load reads preferences only while loaded is false, and it moves an old font setting
 * over from "DocinReaderProfile". Writes go through SharedPreferences with a synchronous commit.
 */
package com.pelvetor.bookreader.book;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.zenvivel.bookreader.android.ReaderSettings;

public class LayoutConfig {
	// 文字缩进
	private float textIndent;
	// 文字段落间隔
	private float paragraphHeight;
	// 字体大小档位
	private int fontSizeIndex;
	// 是否读取过排版设置
	private boolean loaded = false;

	private Rect screenRect; // 整个屏幕大小
	private Rect portraitRect; // 排版区域
	private Rect landscapeRect; // 排版区域

	private Typeface typeface;

	private static LayoutConfig instance = null;

	private float density;

	private int screenWidth;

	private int screenHeight;

	private float scrollDistance;
	private float lineHeight;

	/**
	 * The copy shares the same Rect and Typeface objects. scrollDistance and lineHeight are not
	 * copied, and loaded stays false in the copy.
	 */
	public LayoutConfig copy() {
		LayoutConfig config = new LayoutConfig();
		config.screenRect = this.screenRect;
		config.portraitRect = this.portraitRect;
		config.landscapeRect = this.landscapeRect;
		config.textIndent = this.textIndent;
		config.paragraphHeight = this.paragraphHeight;
		config.fontSizeIndex = this.fontSizeIndex;
		config.density = this.density;
		config.screenHeight = this.screenHeight;
		config.screenWidth = this.screenWidth;
		config.typeface = this.typeface;
		return config;
	}

	@Override
	public Object clone() {
		return copy();
	}

	private Activity getActivity() {
		return DocinApplication.getInstance().getLastActivity();
	}

	public Rect getScreenRect() {
		return screenRect;
	}

	/**
	 * Created and loaded lazily on the first call. Later calls return the same object.
	 */
	public static LayoutConfig getInstance() {
		if (instance == null) {
			instance = new LayoutConfig();
			instance.load();
		}
		return instance;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public Rect getContentRect() {
		// Picks landscapeRect when office animation is on. initScreen builds both rectangles with
		// the same bounds.
		if (ReaderSettings.getInstance().isOfficeAnimation())
			return landscapeRect;
		else
			return portraitRect;
	}
	
	public int getFontSizeIndex() {
		return fontSizeIndex;
	}

	public void setFontSizeIndex(int fontSizeIndex) {
		putLayoutInt("SPFontSizesKey", fontSizeIndex);
		this.fontSizeIndex = fontSizeIndex;
	}

	//排版设置
	private void putLayoutInt(String key, int value) {
		// A NullPointerException during the write is caught and logged, so the value is simply not
		// persisted.
		try {
			SharedPreferences sp = getActivity().getSharedPreferences("DocinLayoutConfig", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(key, value);
			editor.commit();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	
	private void putProfileInt(String key,int value){
		try {
			SharedPreferences sp = getActivity().getSharedPreferences(	"DocinReaderProfile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(key, value);
			editor.commit();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	/**
	 * FONT_SIZES is indexed by fontSizeIndex, and getFontPixelSize scales the entry by display
	 * density.
	 */
	public static final int[] SMALL_FONT_SIZES = {8, 10, 10, 12, 14, 16, 18, 20};

	public static final int[] FONT_SIZES = {12, 13, 16, 18, 19, 21, 22, 26, 31, 35};

	public void load()
	{
		// The loaded flag makes repeat calls no-ops. Call setLoaded(false) to force a re-read.
		if (loaded)
			return;
		loaded = true;
		SharedPreferences sp = getActivity().getSharedPreferences("DocinLayoutConfig", Context.MODE_PRIVATE);
		textIndent = sp.getFloat("SPTextIndentKey", 2);
		paragraphHeight = sp.getFloat("SPParagraghHeightKey", 10);
		lineHeight = sp.getFloat("SPLineHeightKey", 0);
		
		SharedPreferences sp2 = getActivity().getSharedPreferences("DocinReaderProfile", Context.MODE_PRIVATE);
		//旧字号设置迁移
		final int oldFontSize = sp2.getInt("SPFontTypeKey", 0);
		
		// Migration example: an old value of 2 is written as index 3, and the old key is reset to
		// 0 so the migration runs only once. commit is synchronous, so the read below sees the new
		// value.
		if (oldFontSize != 0) {
			Logger.log("font", "has: oldFontSize=" + oldFontSize);
			putLayoutInt("SPFontSizesKey", oldFontSize + 1);
			putProfileInt("SPFontTypeKey", 0);
		} else {
			Logger.log("font", "no: oldFontSize=" + oldFontSize);
		}					
		// The index is capped at 9, the last entry of FONT_SIZES. The default of 3 selects 18.
		fontSizeIndex = Math.min(sp.getInt("SPFontSizesKey", 3), FONT_SIZES.length - 1);
		Logger.log("font", "layoutConfig: " + sp.getInt("SPFontSizesKey", 3));
		
		initScreen();
		// 386.0878 为以英寸计的重力加速度
		scrollDistance = 386.0878f * getActivity().getResources().getDisplayMetrics().density * 160.0f * ViewConfiguration.getScrollFriction();
	}
	
	private void initScreen()
	{
		WindowManager wm = getActivity().getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		Logger.logValue(screenWidth != 0);
		Logger.logValue(screenHeight != 0);

		// Margins are 45 px left and right and 100 px top and bottom. For example, a 1080x1920
		// screen gives Rect(45, 100, 1035, 1820).
		final int P = 45;
		int xLeft = P, xRight = P;
		final int yLeft = 50 + 50, yBottom = 50 + 50;
		portraitRect = new Rect(xLeft, yLeft, screenWidth - xRight, screenHeight - yBottom);
		landscapeRect = new Rect(xLeft, yLeft, screenWidth - xRight, screenHeight - yBottom);
		screenRect = new Rect(0, 0, screenWidth, screenHeight);
		Logger.logMessage("注册rect：" + portraitRect.toString());
	}

	/**
	 * Example: density 3 and index 3 give 3 * 18 + 0.5 = 54.5, which the cast truncates to 54. The
	 * result is returned as a float.
	 */
	public float getFontPixelSize() {
		return (int) (this.density * LayoutConfig.FONT_SIZES[this.fontSizeIndex] + 0.5);
	}

}
