/*
 * Navigation helpers for leaving the current screen. openHome brings the home Activity forward
 * with a slide, and exitApp runs a fixed sequence that tears down application-wide services:
 * downloads, the application object, the shelf database and both image loaders.
 */
package com.pelvetor.bookshop.launch;

import android.app.Activity;
import android.content.Intent;

import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.download2.BookDownloadHelper;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.data.BookCoverLoader;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppNavigator {
    public static int entryCount = 0;

    public static void openHome(Activity activity) {
        Class clazz;
        try {
            // If the lookup by name fails, the class literal is used instead, so clazz is always
            // set before the Intent is built.
            clazz = Class.forName(DocinHomeActivity.class.getName());
        } catch (ClassNotFoundException e) {
            clazz = DocinHomeActivity.class;
            e.printStackTrace();
        }
        Intent intent = new Intent(activity, clazz);
        // FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing home Activity in the task to the top
        // instead of starting another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * 退出应用
     */
    public static void exitApp() {
        // The helper is built on the application's last Activity; resumeAll runs before the
        // application is terminated.
        BookDownloadHelper bookDownloadHelper = new BookDownloadHelper(DocinApplication.getInstance().getLastActivity());
            bookDownloadHelper.resumeAll();
            // 反初始化
            DocinApplication.getInstance().onTerminate();
            DocinApplication.getInstance().opdsHistory = null;
            // 数据库关闭
            ShelfDatabase.getInstance().close();
            // 清除图片缓存
            ImageLoader.getInstance().clearMemoryCache();
            // The memory cache is cleared before destroy, and the cover loader is shut down after
            // the image loader.
            ImageLoader.getInstance().destroy();

            BookCoverLoader.getInstance().shutdown();
    }

}
