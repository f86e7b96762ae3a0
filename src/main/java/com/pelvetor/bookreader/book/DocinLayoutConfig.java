/*
 * Process-wide singleton holding text layout settings: indent, paragraph spacing, line height and
 * font-size index. These are persisted in the "DocinLayoutConfig" SharedPreferences file.
 * Instance() creates the object and calls init(), which reads the stored values through the
 * application's last Activity and migrates an older font setting. init() also derives the drawing
 * rectangles from screen metrics and computes fling deceleration. Setters write to preferences
 * before updating the field. clone() copies most fields but shares the Rect and Typeface objects.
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

import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.zenvivel.bookreader.android.ReaderProfile;

public class DocinLayoutConfig {
    /**
     * 字号与实际像素(逻辑像素)数量对应
     */
    public static final int[] FontSize = {12, 13, 16, 18, 19, 21, 22, 26, 31, 35};


    /**
     * 行间距与实际像素数量对应
     */
    public static final int[] LineSpace = {8, 10, 10, 12, 14, 16, 18, 20};
    /**
     * Preferences file for this class; the font migration also reads and writes the separate
     * "DocinReaderProfile" file.
     */
    private static final String LayoutConfigSPName = "DocinLayoutConfig";
    private static final String SPTextIndentKey = "SPTextIndentKey";
    private static final String SPParagraghHeightKey = "SPParagraghHeightKey";
    private static final String SPFontSizesKey = "SPFontSizesKey";
    private static final String SPLineHeightKey = "SPLineHeightKey";
    private static DocinLayoutConfig instance = null;
    /**
     * Makes init() run once per object; setDidInited(false) lets a later init() reload everything.
     */
    private boolean didInited = false;
    private float textIndent;
    private float paragraghHeight;
    private int fontSizes;
    private float lineHeight;
    private int mScreenW;
    private int mScreenH;
    private Rect screenRect;
    /**
     * drawRect is used in paged mode and v_drawRect in vertical-scroll mode; getDrawRect chooses
     * between them.
     */
    private Rect drawRect;
    private Rect v_drawRect;
    private int enviromentType;
    private Typeface Typeface;
    private float mScreenDensity;
    private float mDeceleration;

    private Activity getActivity() {
    	// Every preference read and write depends on the application having a last Activity.
    	return DocinApplication.getInstance().getLastActivity();   	
    }
    
    public Rect getScreenRect() {
        return screenRect;
    }

    /**
     * 通过单例模式获取数据
     */
    public static DocinLayoutConfig Instance() {
        // The first call both constructs and initialises, so an Activity must be available at that
        // moment.
        if (instance == null) {
            instance = new DocinLayoutConfig();
            instance.init();
        }
        return instance;
    }

    public Typeface getTypeface() {
		return Typeface;
	}

	public void setTypeface(Typeface mTypeface) {
		this.Typeface = mTypeface;
	}

	public float getTextIndent() {
        return textIndent;
    }

    public void setTextIndent(float textIndent) {
        // Persists before assigning; if the write fails, the in-memory value still changes.
        put(SPTextIndentKey, textIndent);
        this.textIndent = textIndent;
    }

    public float getParagraghHeight() {
        return paragraghHeight;
    }

    public void setParagraghHeight(float paragraghHeight) {
        put(SPParagraghHeightKey, paragraghHeight);
        this.paragraghHeight = paragraghHeight;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        put(SPLineHeightKey, lineHeight);
        this.lineHeight = lineHeight;
    }

    public Rect getDrawRect() {
        // The choice is made per call from ReaderProfile. setDrawRect replaces only the paged
        // rect.
        if (ReaderProfile.getInstance().isVerticalScroll()) {
            return v_drawRect;
        } else {
            return drawRect;
        }

    }

    public void setDrawRect(Rect drawRect) {
        this.drawRect = drawRect;
    }

    public int getFontSizes() {
        return fontSizes;
    }

    public void setFontSizes(int fontSize) {
        put(SPFontSizesKey, fontSize);
        this.fontSizes = fontSize;
    }

    private void put(String key, int value) {
        try {
	        // A NullPointerException, such as when there is no Activity, is printed and ignored.
	        // commit() writes synchronously.
	        SharedPreferences sp = getActivity()
	                .getSharedPreferences(LayoutConfigSPName,
	                        Context.MODE_PRIVATE);
	        SharedPreferences.Editor edit = sp.edit();
	        edit.putInt(key, value); // value to store
	        edit.commit();
        } catch (NullPointerException e) {
        	e.printStackTrace();
        }
    }

    /**
     * 向原始的阅读设置文件中写入整数值
     *
     * @param key
     * @param value
     */
    private void putWithFont(String key, int value) {
        try {
        // Writes to the old reader profile file; only the font migration in init() uses it.
        SharedPreferences sp = getActivity().getSharedPreferences(
                "DocinReaderProfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value); // value to store
        edit.commit();
        } catch (NullPointerException e) {
        	e.printStackTrace();
        }
    }

    public int getEnviromentType() {
        return enviromentType;
    }

    public void setEnviromentType(int enviromentType) {
        this.enviromentType = enviromentType;
    }

    @Override
    public DocinLayoutConfig clone() {
        // The Rects and Typeface are shared, not copied. lineHeight, enviromentType, mDeceleration
        // and didInited keep their defaults (0 or false).
        DocinLayoutConfig tCloneObj = new DocinLayoutConfig();
        tCloneObj.screenRect = this.screenRect;
        tCloneObj.drawRect = this.drawRect;
        tCloneObj.v_drawRect = this.v_drawRect;
        tCloneObj.textIndent = this.textIndent;
        tCloneObj.paragraghHeight = this.paragraghHeight;
        tCloneObj.fontSizes = this.fontSizes;
        tCloneObj.mScreenDensity = this.mScreenDensity;
        tCloneObj.mScreenH = this.mScreenH;
        tCloneObj.mScreenW = this.mScreenW;
        tCloneObj.Typeface = this.Typeface;
        return tCloneObj;
    }

    public float getDeceleration() {
        return mDeceleration;
    }

    public void setDidInited(boolean didInited) {
        this.didInited = didInited;
    }

    public void init() {
        if (!didInited) {
            didInited = true;
            // 读取缩进
            SharedPreferences sp = getActivity()
                    .getSharedPreferences(LayoutConfigSPName, Context.MODE_PRIVATE);
            // Defaults when a key is absent: indent 2, paragraph spacing 10, line height 0.
            textIndent = sp.getFloat(SPTextIndentKey, 2);
            paragraghHeight = sp.getFloat(SPParagraghHeightKey, 10);
            lineHeight = sp.getFloat(SPLineHeightKey, 0);
            // 字号设置的为原始值（其值为枚举值），所以这里要转成真实值
            int oldFontSize = getActivity().getSharedPreferences(
                    "DocinReaderProfile", Context.MODE_PRIVATE).getInt(
                    "SPFontTypeKey", 0);
            // A non-zero old value means the setting has not been migrated yet.
            if (oldFontSize == 0) {
                MM.sysout("font", "no: oldFontSize=" + oldFontSize);
            } else {
                MM.sysout("font", "has: oldFontSize=" + oldFontSize);
                // 老的字号值加一后作为新的字号索引
                oldFontSize++;
                put(SPFontSizesKey, oldFontSize); // 写到新的文件里边，用作字号的真实值
                // 把老的字号搞成0，从而迁移老版本数据，下次进来就不会转换一次了
                putWithFont("SPFontTypeKey", 0);
            }
            // Reads the same file the migration just committed to. Absent means index 3, and
            // anything above the last index is clamped; e.g. a stored 12 becomes 9.
            fontSizes = Math.min(sp.getInt(SPFontSizesKey, 3), FontSize.length - 1);
            MM.sysout("font", "layoutConfig: " + sp.getInt(SPFontSizesKey, 3));
            initRect();
            // 重力加速度（英寸/秒²）
            mDeceleration = 386.0878f
                    * getActivity().getResources().getDisplayMetrics().density
                    * 160.0f * ViewConfiguration.getScrollFriction();
        }

    }

    private void initRect() {
        // init() calls this after the font setup, and no other shown code calls it.
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        this.mScreenDensity = dm.density;
        mScreenW = dm.widthPixels;
        mScreenH = dm.heightPixels;
        MM.debugAsset(mScreenW != 0);
        MM.debugAsset(mScreenH != 0);
        // For a 1080x1920 screen, drawRect is (30,50,1030,1870), v_drawRect is (30,0,1030,1820)
        // and screenRect is the full screen.
        drawRect = new Rect(30, 50, mScreenW - 50, mScreenH - 50);
        v_drawRect = new Rect(30, 0, mScreenW - 50, mScreenH - 100);
        screenRect = new Rect(0, 0, mScreenW, mScreenH);
        MM.sysout("注册rect：" + drawRect.toString());
    }

    public float getFontSize() {
        // Converts the table value to pixels and rounds to nearest; e.g. density 3 at index 3
        // gives 18 * 3 = 54.
        return (int) ((mScreenDensity * FontSize[fontSizes]) + 0.5);
    }

    private void put(String key, float value) {
        // Float counterpart of put(String, int), used for indent, paragraph spacing and line
        // height.
        try {
        SharedPreferences sp = getActivity()
                .getSharedPreferences(LayoutConfigSPName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putFloat(key, value); // value to store
        edit.commit();
        } catch (NullPointerException e) {
        	e.printStackTrace();
        }
    }

}
