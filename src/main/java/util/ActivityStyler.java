package util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar style of the app's screens: a white status bar with dark icons over the
 * content, or, for screens that draw their own status-bar strip ({@link #init}), a transparent
 * bar with the content laid out beneath it.
 */
public class ActivityStyler {

    private static void setIcons(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int vis = decor.getSystemUiVisibility();
        vis = dark ? vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(vis);
    }

    private static void barColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** White status bar, dark icons; the content starts below the bar. */
    public static void applyStyle(Activity activity) {
        barColor(activity, Color.WHITE);
        setIcons(activity, true);
    }

    public static void apply(Activity activity) { applyStyle(activity); }
    public static void applyTo(Activity activity) { applyStyle(activity); }
    public static void applyTheme(Activity activity) { applyStyle(activity); }
    public static void setupWindow(Activity activity) { applyStyle(activity); }
    public static void applyWindowStyle(Activity activity) { applyStyle(activity); }
    public static void setWindowFlags(Activity activity) { applyStyle(activity); }
    public static void setupStatusBar(Activity activity) { applyStyle(activity); }
    public static void setStatusBar(Activity activity) { applyStyle(activity); }
    public static void applyStatusBar(Activity activity) { applyStyle(activity); }
    public static void applyStatusBarStyle(Activity activity) { applyStyle(activity); }
    public static void setupTitleBar(Activity activity) { applyStyle(activity); }
    public static void applyLayoutStyle(Activity activity) { applyStyle(activity); }

    /** Transparent status bar over the content, for screens with their own status-bar strip. */
    public static void init(Activity activity) {
        barColor(activity, Color.TRANSPARENT);
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Dark status bar icons, for a light bar. */
    public static void setStatusBarDark(Activity activity) {
        setIcons(activity, true);
    }

    /** Light status bar icons, for a dark bar. */
    public static void setStatusBarLight(Activity activity) {
        setIcons(activity, false);
    }
}
