package util;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import swipe.SwipeBackHelper;

/**
 * Holds the application Context, captured by {@link #init(Context)} when the application starts
 * (DocinApplication.onCreate), and the main-thread helpers built on it. Display queries (status
 * bar, navigation bar, notch) read the framework resources and, for the notch, the insets of the
 * activity in the foreground.
 */
public class AppContext {

	private static Context sContext;
	private static long sMainThreadId;
	private static Handler sMainHandler;
	private static WeakReference<Activity> sCurrentActivity = new WeakReference<Activity>(null);
	private static final ExecutorService sBackground = Executors.newCachedThreadPool();

	/** Called from the Application's onCreate, on the main thread; a repeated call changes nothing. */
	public static void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (app == sContext) {
			return;
		}
		sContext = app;
		sMainThreadId = android.os.Process.myTid();
		sMainHandler = new Handler(Looper.getMainLooper());
		if (sContext instanceof Application) {
			((Application) sContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				public void onActivityCreated(Activity a, Bundle b) {
					sCurrentActivity = new WeakReference<Activity>(a);
					if (SwipeBackHelper.isSwipeBack(a)) {
						SwipeBackHelper.attach(a);
					}
				}
				public void onActivityStarted(Activity a) { }
				public void onActivityResumed(Activity a) { sCurrentActivity = new WeakReference<Activity>(a); }
				public void onActivityPaused(Activity a) { }
				public void onActivityStopped(Activity a) { }
				public void onActivitySaveInstanceState(Activity a, Bundle b) { }
				public void onActivityDestroyed(Activity a) {
					if (sCurrentActivity.get() == a) {
						sCurrentActivity = new WeakReference<Activity>(null);
					}
				}
			});
		}
	}

	/** The activity in the foreground, or null. */
	public static Activity getCurrentActivity() {
		return sCurrentActivity.get();
	}

	public static Context getAppContext() {
		return sContext;
	}

	public static Context getContext() {
		return sContext;
	}

	public static Context get() {
		return sContext;
	}

	/** True once the application has handed its context over. */
	public static boolean isReady() {
		return sContext != null;
	}

	public static long getMainThreadId(){
		return sMainThreadId;
	}

	public static Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}

	/**
	 * Runs inline on the main thread; from any other thread it is posted and runs later, so the
	 * caller does not wait for it.
	 */
	public static void runOnUiThread(Runnable runnable){
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			getMainHandler().post(runnable);
		}
	}

	public static void runOnMainThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	public static void postToMainThread(Runnable runnable) {
		getMainHandler().post(runnable);
	}

	/** Always posts, so the runnable runs after the current main-thread message. */
	public static void post(Runnable runnable) {
		getMainHandler().post(runnable);
	}

	/**
	 * Registers a receiver that only this app's broadcasts reach: not exported from API 33, and
	 * below 33 behind the signature permission that the manifest declares.
	 */
	public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	public static void runInBackground(Runnable runnable) {
		sBackground.execute(runnable);
	}

	public static Resources getResources() {
		return sContext.getResources();
	}

	public static String getPackageName() {
		return sContext.getPackageName();
	}

	public static String getString(int resId) {
		return sContext.getString(resId);
	}

	public static int getColor(int resId) {
		return sContext.getResources().getColor(resId);
	}

	public static int getColorRes(int resId) {
		return getColor(resId);
	}

	/** The FileProvider authority declared in the manifest: the package name + ".fileprovider". */
	public static String getFileProviderAuthority() {
		return sContext.getPackageName() + ".fileprovider";
	}

	public static String getAuthority() {
		return getFileProviderAuthority();
	}

	public static String getStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isNetworkConnected() {
		return NetworkUtils.isNetworkAvailable(sContext);
	}

	// ---- sizes ----

	public static int dpToPx(float dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				sContext.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static int dp(float dp) {
		return dpToPx(dp);
	}

	public static int dip(float dp) {
		return dpToPx(dp);
	}

	public static int dp2px(float dp) {
		return dpToPx(dp);
	}

	public static int dip2px(float dp) {
		return dpToPx(dp);
	}

	public static int getScreenHeight() {
		return sContext.getResources().getDisplayMetrics().heightPixels;
	}

	// ---- system bars ----

	private static int frameworkDimen(String name) {
		Resources res = sContext.getResources();
		int id = res.getIdentifier(name, "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int getStatusBarHeight() {
		return frameworkDimen("status_bar_height");
	}

	public static boolean hasStatusBar() {
		return hasStatusBar(sCurrentActivity.get());
	}

	/** False when the activity runs full screen (the status bar is hidden). */
	public static boolean hasStatusBar(Activity activity) {
		if (activity == null) {
			return getStatusBarHeight() > 0;
		}
		int flags = activity.getWindow().getAttributes().flags;
		return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 && getStatusBarHeight() > 0;
	}

	public static boolean hasStatusBarInset() {
		return isStatusBarVisible();
	}

	public static boolean isStatusBarVisible() {
		return hasStatusBar();
	}

	/** True when content is laid out under a translucent status bar. */
	public static boolean isStatusBarImmersive() {
		Activity activity = sCurrentActivity.get();
		if (activity == null) {
			return false;
		}
		int flags = activity.getWindow().getAttributes().flags;
		return (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
				|| (activity.getWindow().getDecorView().getSystemUiVisibility()
				& View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
	}

	public static int getNavigationBarHeight() {
		return hasNavigationBar() ? frameworkDimen("navigation_bar_height") : 0;
	}

	public static boolean hasNavigationBar() {
		Resources res = sContext.getResources();
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && res.getBoolean(id);
	}

	public static boolean hasNavigationBar(Activity activity) {
		return hasNavigationBar();
	}

	public static boolean isNavigationBarVisible() {
		Activity activity = sCurrentActivity.get();
		if (activity == null || !hasNavigationBar()) {
			return false;
		}
		return (activity.getWindow().getDecorView().getSystemUiVisibility()
				& View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
	}

	/** In landscape the navigation bar of a phone stands at the side, not at the bottom. */
	public static boolean isNavigationBarAtBottom() {
		Resources res = sContext.getResources();
		return res.getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE
				|| res.getConfiguration().smallestScreenWidthDp >= 600;
	}

	// ---- notch (display cutout) of the activity in the foreground ----

	private static DisplayCutout cutout(Activity activity) {
		if (activity == null || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
			return null;
		}
		WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		return insets == null ? null : insets.getDisplayCutout();
	}

	private static DisplayCutout cutout() {
		return cutout(sCurrentActivity.get());
	}

	public static boolean hasNotch() {
		return cutout() != null;
	}

	public static boolean hasNotch(Activity activity) {
		return cutout(activity) != null;
	}

	public static boolean hasNotchInScreen() {
		return hasNotch();
	}

	/** The depth of the notch: its safe inset on the side where it stands. */
	public static int getNotchHeight() {
		DisplayCutout c = cutout();
		if (c == null) {
			return 0;
		}
		return Math.max(Math.max(c.getSafeInsetTop(), c.getSafeInsetBottom()),
				Math.max(c.getSafeInsetLeft(), c.getSafeInsetRight()));
	}

	public static int getLeftInset() {
		DisplayCutout c = cutout();
		return c == null ? 0 : c.getSafeInsetLeft();
	}

	public static int getRightInset() {
		DisplayCutout c = cutout();
		return c == null ? 0 : c.getSafeInsetRight();
	}

	public static boolean hasLeftInset() {
		return getLeftInset() > 0;
	}

	public static boolean hasRightInset() {
		return getRightInset() > 0;
	}

	public static boolean hasLeftNotch() {
		return hasLeftInset();
	}

	public static boolean hasRightNotch() {
		return hasRightInset();
	}

	public static boolean isNotchOnLeft() {
		return hasLeftInset();
	}

	public static boolean isNotchOnRight() {
		return hasRightInset();
	}

	public static int getLeftNotchWidth() {
		return getLeftInset();
	}
}
