/*
 * Shuts the app down in one pass. It clears the pending auto-download ids and the OPDS history on
 * the application singleton, and cancels queued downloads and network requests. It then closes the
 * book database, tears down the image and cover loaders, reports the kill to Umeng analytics, and
 * ends the process.
 */
package app.common.util;

import android.app.Activity;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import api.ApiClient;
import app.cover.CoverLoader;
import app.storage.BookDao;
import download2.DownloadQueueHelper;

public class AppExit {

    public static void exitApp() {
        DocinApplication.getInstance().autoDownLoadInvoiceID = "";
        DocinApplication.getInstance().autoDownloadDocumentId = "";
        // The last activity is read before teardown and serves as the context for the download
        // helper and for the analytics kill report.
        final Activity activity = DocinApplication.getInstance().getLastActivity();
        DownloadQueueHelper helper = new DownloadQueueHelper(activity);
        helper.cancelAll();
        DocinApplication.getInstance().opdsHistory = null;

        BookDao.getInstance().close();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().destroy();
        CoverLoader.getInstance().stopTasks();
        ApiClient.getInstance().cancelAll();
        MobclickAgent.onKillProcess(activity);
        DocinApplication.getInstance().onTerminate();
        // System.exit ends the process, so nothing after this call runs; every release step above
        // has to come before it.
        System.exit(-1);
    }
}
