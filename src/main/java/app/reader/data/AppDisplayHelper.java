package app.reader.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import util.AppContext;

/**
 * The reader's page layout: the screen, the text area inside it (45 px in from each side, 100 px
 * from top and bottom), the font size step (kept in the "DocinLayoutConfig" preferences) and
 * typeface, and the reader's display wishes (keep the screen on, bars shown). One shared
 * instance; a book takes its own copy through {@link #clone()}.
 */
public class AppDisplayHelper implements Cloneable {

    public static final int[] FONT_SIZES = {12, 13, 16, 18, 19, 21, 22, 26, 31, 35};
    public static final int[] fontSizes = FONT_SIZES;

    private static final String PREFS = "DocinLayoutConfig";
    private static final String KEY_FONT_SIZE = "SPFontSizesKey";
    private static final int SIDE = 45;
    private static final int TOP_BOTTOM = 100;

    private static AppDisplayHelper instance;

    private Rect screenRect;
    private Rect contentRect;
    private float density;
    private int fontSizeIndex;
    private Typeface typeface;
    private boolean keepAwake;
    private boolean screenAwake;
    private boolean barsVisible;

    public static synchronized AppDisplayHelper getInstance() {
        if (instance == null) {
            instance = new AppDisplayHelper();
            instance.load(AppContext.getContext());
        }
        return instance;
    }

    public static AppDisplayHelper getLayoutInfo() {
        return getInstance();
    }

    private void load(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        contentRect = new Rect(SIDE, TOP_BOTTOM, metrics.widthPixels - SIDE, metrics.heightPixels - TOP_BOTTOM);
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        fontSizeIndex = Math.max(0, Math.min(sp.getInt(KEY_FONT_SIZE, 3), FONT_SIZES.length - 1));
    }

    /** A copy with its own rects, so later changes of the shared layout do not reach it. */
    @Override
    public AppDisplayHelper clone() {
        try {
            AppDisplayHelper copy = (AppDisplayHelper) super.clone();
            copy.screenRect = new Rect(screenRect);
            copy.contentRect = new Rect(contentRect);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public Rect getScreenRect() {
        return screenRect;
    }

    public Rect getPageBounds() {
        return screenRect;
    }

    /** The text area, in screen coordinates. */
    public Rect getContentRect() {
        return contentRect;
    }

    public Rect getPageRect() {
        return contentRect;
    }

    public Rect getMargins() {
        return contentRect;
    }

    public int getFontSizeIndex() {
        return fontSizeIndex;
    }

    public int getFontSize() {
        return fontSizeIndex;
    }

    /** Sets and stores the font size step (an index into FONT_SIZES). */
    public void setFontSize(int index) {
        fontSizeIndex = Math.max(0, Math.min(index, FONT_SIZES.length - 1));
        AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_FONT_SIZE, fontSizeIndex).apply();
    }

    /** The text size in pixels: the step's point size times the density, rounded. */
    public float getTextSize() {
        return (int) (density * FONT_SIZES[fontSizeIndex] + 0.5f);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public boolean isKeepAwake() {
        return keepAwake;
    }

    public void setKeepAwake(boolean keepAwake) {
        this.keepAwake = keepAwake;
    }

    public boolean isScreenAwake() {
        return screenAwake;
    }

    public void setScreenAwake(boolean screenAwake) {
        this.screenAwake = screenAwake;
    }

    public boolean isBarsVisible() {
        return barsVisible;
    }

    public void setBarsVisible(boolean barsVisible) {
        this.barsVisible = barsVisible;
    }
}
