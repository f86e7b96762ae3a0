/*
 * Static helpers that move between the bookshelf and bookshop screens and tear down app-wide
 * resources on exit. Both open methods resolve the target class, start it with
 * FLAG_ACTIVITY_REORDER_TO_FRONT, and pair the switch with mirrored slide animations: right for
 * the shelf, left for the shop. exitApp stops shared services one by one. currentScrollY is static
 * state shared by every caller through getCatalogCurrentScrollY.
 */
package com.pelvetor.bookshop.commtools;

import android.app.Activity;
import android.content.Intent;

import com.pelvetor.bookshop.BookShopMainActivity;
import com.pelvetor.comtools.MM;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.docinreaderx3.DocinApplication;
import download2.DownloadTask2;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.data.BookShelfImageLoader;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ActivityJumpManager {

	public static final String EXITAPP = "com.pelvetor.web.ActivityJumpManager.EXITAPP";
	public static int currentScrollY = 0;
	
	public static void openBookShelf(Activity activity) {
		Class<?> clazz = null;
		try {
			// If the name lookup fails, the class literal itself is used, so the intent always has
			// a target.
			clazz = Class.forName(DocinHomeActivity.class.getName());
		} catch (ClassNotFoundException e) {
			clazz = DocinHomeActivity.class;
			e.printStackTrace();
		}
		Intent intent1 = new Intent(activity, clazz);
		// An existing shelf instance in the task is brought to the front instead of a new one
		// being created.
		intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent1);
		activity.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}

	public static void openBookshop(Activity activity) {
		Class<?> clazz = null;
		try {
			clazz = Class.forName(BookShopMainActivity.class.getName());
		} catch (ClassNotFoundException e) {
			clazz = BookShopMainActivity.class;
			e.printStackTrace();
		}
		Intent intent1 = new Intent(activity, clazz);
		intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent1);
		activity.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_left_out);
	}

	public static int getCatalogCurrentScrollY() {
		return currentScrollY;
	}

	public static void exitApp(Activity mActivity) {
		// Downloads are cancelled before the list is cleared, so no task is left running after its
		// reference is dropped.
		DocinApplication.getInstance().onTerminate();
		DocinApplication.getInstance().opdsHistory = null;
		ArrayList<DownloadTask2> downloadTasks = DocinApplication
				.getInstance().mBookDownloadManager.tasks;
		if (downloadTasks != null) {
			MM.sysout("tasks.size: " + downloadTasks.size());
			for (DownloadTask2 task : downloadTasks) {
				task.cancel();
			}
			MM.sysout("tasks.clear!");
			downloadTasks.clear();
		}

		// Database, image caches and shelf image tasks are released after downloads stop.
		DatabaseModel.getInstance().close();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().destroy();
		BookShelfImageLoader.getInstance().cancelTask();
	}
}
