/*
 * An activity screen that gets a plugin package onto the device. It checks whether the package is
 * already installed, offers to open a downloaded wps.apk in CloudSettings.docInDir, or starts and
 * pauses a download through the shared PluginDownloader. Download state reaches the screen two
 * ways: the PluginDownloadListener set on the downloader, and PLUGIN_DOWNLOAD_ACTION broadcasts
 * handled by PluginDownloadReceiver. Both rewrite the install button's label. State is split
 * between two local flags (loading, paused) and the application-wide isWPSPluginDownloading flag
 * on DocinApplication, which outlives this activity. initView wires the views, listener and
 * receiver that later calls use, and onDestroy detaches the listener and receiver.
 */
package com.pelvetor.shelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseActivity;
import com.pelvetor.newshelf.plugin.PluginDownloader;
import com.umeng.analytics.MobclickAgent;

import app.cloud.CloudSettings;

import java.io.File;

import util.ToastUtil;

import app.download6.DownloadTask2;

import app.util.AppUtils;
import util.AppContext;

public class CallWps extends BaseActivity
        implements View.OnClickListener {

    /**
     * Set when a download starts or a progress broadcast arrives. Cleared on pause, error, success
     * and at the start of every onResume. onClick pauses only while it is true.
     */
    private boolean isWPSPluginLoading = false;
    /**
     * Set when the user pauses. shouldInterceptDownload reports it for type "113", and onResume
     * picks the paused label from it. It is cleared before a fresh download and on success or
     * failure.
     */
    private boolean isWPSPluginPause = false;

    public static String WPS_URL="http://mo.wps.cn/dl/?v=cn00565";

    public ImageView mBackBtn;
    public Button mInstallBtn;
    public TextView mTeamInfoTv;

    /**
     * Shared instance from PluginDownloader.getInstance. initView makes this activity's callback
     * its listener, and onDestroy sets the listener back to null.
     */
    private PluginDownloader mPluginDownloadManager;

    public static final String WPS_URL_1 = "http://mo.wps.cn/dl/?v=cn00565";
    public static final String WPS_URL_2 = "http://kad.www.wps.cn/wps/download/android/kingsoftoffice_2052/moffice_2052_douding.apk";

    /**
     * Created and registered in initView and unregistered in onDestroy. It reacts only to
     * PLUGIN_DOWNLOAD_ACTION.
     */
    private PluginDownloadReceiver pluginDownloadReceiver;

    /**
     * Broadcasts with this action carry the pluginName, isPluginPause, isPluginLoading,
     * isDownloadSuccess and wpspluginPercent extras that onReceive reads.
     */
    public static String PLUGIN_DOWNLOAD_ACTION = "com.pelvetor.newshelf.plugin.RECEIVER";

    /**
     * MIME type handed to AppUtils.createFileIntent together with ACTION_VIEW, so the downloaded
     * file is opened as an installable package.
     */
    private static final String appInstallType = "application/vnd.android.package-archive";
    private static final String appInstallAction = "android.intent.action.VIEW";

    @Override
    public int getLayoutId() {
        return R.layout.call_wps_page;
    }

    private void initControl() {

        mBackBtn = (ImageView) this.findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mInstallBtn = (Button) this.findViewById(R.id.install_wps_btn);
        mInstallBtn.setOnClickListener(this);

        mTeamInfoTv = (TextView) findViewById(R.id.version_tv);

        String string = this.getResources().getString(R.string.app_copyright_wps);
        int index = string.indexOf("注意：");
        SpannableStringBuilder ssb = new SpannableStringBuilder(string);
        // Only the prefix itself is coloured opaque red (0xffff0000). For example, if "注意：" starts
        // at index 10, the span covers 10 to 13, because the prefix is three characters long.
        ssb.setSpan(new ForegroundColorSpan(0xffff0000), index, index + "注意：".length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView)findViewById(R.id.copyright_tv)).setText(ssb);
    }

    /**
     * Removes the APK and its ".tmp" and ".cfg" companions under CloudSettings.docInDir, checking
     * each file before deleting it. onResume calls this once the package is installed. Any
     * exception is only printed.
     */
    public void deleteDownloadingTmpFile() {
        String apk = CloudSettings.docInDir + "/wps.apk";
        try {
            File file = new File(apk);
            File tmp = new File(apk + ".tmp");
            File cfg = new File(apk + ".cfg");
            if (file.exists()) {
                file.delete();
            }
            if (tmp.exists()) {
                tmp.delete();
            }
            if (cfg.exists()) {
                cfg.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        initControl();

        mPluginDownloadManager = PluginDownloader.getInstance(this);
        // Setting the listener on the shared downloader replaces whichever listener it had before.
        mPluginDownloadManager.setListener(mPluginDownloadCallBack);

        pluginDownloadReceiver = new PluginDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PLUGIN_DOWNLOAD_ACTION);
        // Registered through AppContext.registerNotExported; onDestroy unregisters it with
        // unregisterReceiver.
        AppContext.registerNotExported(this, pluginDownloadReceiver, filter);


    }

    /**
     * Every method checks for type "113" first, so callbacks for any other plugin type leave this
     * screen untouched.
     */
    public PluginDownloader.PluginDownloadListener mPluginDownloadCallBack = new PluginDownloader.PluginDownloadListener() {
        @Override
        public boolean shouldInterceptDownload(String type) {
            // Interception is reported only for this plugin type, and only while the user has
            // paused.
            if ("113".equals(type)) {
                return isWPSPluginPause;
            }
            return false;
        }

        @Override
        public void onPluginPrepare(String type) {
            if ("113".equals(type)) {
                mInstallBtn.setText("下载中");
            }
        }

        @Override
        public void onDownloadStart(String type) {
            if ("113".equals(type)) {
                isWPSPluginLoading = true;
            }
        }

        @Override
        public void onDownloadError(String type) {
            if ("113".equals(type)) {
                // An error resets both local flags, the app-wide flag and the label to "下载". The
                // next tap then starts a new download instead of trying to pause.
                mPluginDownloadManager.clearWpsUrl();
                isWPSPluginLoading = false;
                isWPSPluginPause = false;
                DocinApplication.getInstance().isWPSPluginDownloading = false;
                mInstallBtn.setText("下载");
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (mBackBtn == v) {
            finish();
        } else if (mInstallBtn == v) {
            // Fetched before branching. The pause path needs a cached task, and the start path
            // downloads only when none is cached.
            DownloadTask2 task = DocinApplication.getInstance().getPluginDownloadTaskFromCache("113");
            if (DocinApplication.getInstance().isWPSPluginDownloading) {
                // Pausing needs the app-wide flag, the local loading flag and a cached task; if
                // any is missing the tap does nothing. The flags are set to the paused state
                // before task.pause() is called.
                if (isWPSPluginLoading) {
                    if (task != null) {
                        DocinApplication.getInstance().isWPSPluginDownloading = false;
                        isWPSPluginLoading = false;
                        isWPSPluginPause = true;
                        task.pause();
                    }
                }
            } else {

                if (isWpsExistsInMobile()) {
                    mInstallBtn.setText("已安装");
                    ToastUtil.show("WPS插件已安装");
                } else {
                    File wpsDir = new File(CloudSettings.docInDir);
                    if (!wpsDir.exists()) {
                        // Creates the download directory if needed before checking for the APK
                        // inside it.
                        wpsDir.mkdirs();
                    }
                    File wpsFile = new File(wpsDir, "wps.apk");
                    if (wpsFile.exists()) {
                        // A downloaded APK already exists, so it goes straight to the installer
                        // instead of being downloaded again.
                        startActivity(AppUtils.createFileIntent(this, wpsFile.getAbsolutePath(), appInstallType, android.content.Intent.ACTION_VIEW));
                    } else {
                        // The analytics event is logged on every tap that reaches this branch,
                        // even when a cached task means no new download is started.
                        MobclickAgent.onEvent(this, "Plugin_WPS_Download", "WPS插件下载");
                        if (task == null) {
                            isWPSPluginPause = false;
                            mPluginDownloadManager.downloadWps();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the listener and receiver stops the shared downloader and later broadcasts
        // from touching this activity's views after it is destroyed.
        mPluginDownloadManager.setListener(null);
        unregisterReceiver(pluginDownloadReceiver);
        pluginDownloadReceiver = null;
    }

    @Override
    public void onResume() {
        // The label is recomputed on every return to the screen. Checks run in order: installed
        // package, then APK on disk, then the app-wide download flag, then the local pause flag.
        super.onResume();

        if (isWpsExistsInMobile()) {
            deleteDownloadingTmpFile();
            isWPSPluginLoading = false;
            mInstallBtn.setText("已安装");
        } else {
            // The local loading flag is cleared here and set again below only if the app-wide flag
            // says a download is still running.
            isWPSPluginLoading = false;

            // 检测sd卡中是否存在wps安装包
            File wpsAppFile = new File(CloudSettings.docInDir);
            if (!wpsAppFile.exists()) {
                wpsAppFile.mkdirs();
            }

            File wpsAppFile2 = new File(wpsAppFile, "wps.apk");

            if (wpsAppFile2.exists()) {
                // An APK on disk counts as a finished download, so the app-wide flag is cleared
                // even if no success broadcast arrived.
                DocinApplication.getInstance().isWPSPluginDownloading = false;
                mInstallBtn.setText("已下载\n请点击安装");
            } else {
                if (DocinApplication.getInstance().isWPSPluginDownloading) {
                    isWPSPluginLoading = true;
                    mInstallBtn.setText("下载中");
                } else {
                    mInstallBtn.setText(isWPSPluginPause ? "暂停" : "下载");
                }
            }
        }
    }

    /**
     * 手机上是否存在WPS
     */
    private boolean isWpsExistsInMobile() {
        // The package counts as installed exactly when a non-null PackageInfo comes back for this
        // package name.
        PackageInfo pInfo = AppUtils.getPackageInfoSafe("cn.wps.moffice");
        return null != pInfo;
    }

    /**
     * Reads the three booleans as states: only pause set means paused, only loading set means
     * progress, only success set means success, none set means failure. Any other combination is
     * ignored.
     */
    public class PluginDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing booleans read as false through Bundle.getBoolean. A broadcast carrying only
            // pluginName "wpsplugin" therefore lands in the failure branch.
            if (intent.getAction().equals(PLUGIN_DOWNLOAD_ACTION)) {
                Bundle data = intent.getExtras();
                if (data != null) {
                    String type = data.getString("pluginName");
                    boolean isPluginPause = data.getBoolean("isPluginPause");
                    boolean isPluginLoading = data.getBoolean("isPluginLoading");
                    boolean isDownloadSuccess = data.getBoolean("isDownloadSuccess");

                    if ("wpsplugin".equals(type)) { // wps插件
                        if (!isPluginLoading && !isDownloadSuccess && isPluginPause) { //暂停
                            // The pause label is applied 100 ms later through the button's message
                            // queue, and neither local flag is changed here.
                            mInstallBtn.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mInstallBtn.setText("暂停");
                                }
                            }, 100);
                        } else if (isPluginLoading && !isDownloadSuccess && !isPluginPause) { // 下载wps插件中
                            isWPSPluginLoading = true;
                            // For example, a percent of 42 shows "42%", while 100 or more shows
                            // the install prompt instead. A missing percent reads as 0 and shows
                            // "0%".
                            int progress = data.getInt("wpspluginPercent");
                            String btnText = progress + "%";
                            if (progress >= 100) {
                                mInstallBtn.setText("已下载\n请点击安装");
                                mInstallBtn.invalidate();
                            } else {
                                mInstallBtn.setText(btnText);
                            }
                        } else if (!isPluginLoading && isDownloadSuccess && !isPluginPause) { // 下载成功
                            // Success clears all state and immediately opens the installer on
                            // docInDir/wps.apk, the same path that onClick and
                            // deleteDownloadingTmpFile use.
                            mPluginDownloadManager.clearWpsUrl();
                            isWPSPluginLoading = false;
                            isWPSPluginPause = false;
                            DocinApplication.getInstance().isWPSPluginDownloading = false;
                            mInstallBtn.setText("已下载\n请点击安装");

                            String filePath = CloudSettings.docInDir + "/wps.apk";
                            startActivity(AppUtils.createFileIntent(CallWps.this, filePath, appInstallType, android.content.Intent.ACTION_VIEW));
                        } else if (!isPluginLoading && !isPluginPause) { // 下载失败
                            mPluginDownloadManager.clearWpsUrl();
                            isWPSPluginLoading = false;
                            isWPSPluginPause = false;
                            DocinApplication.getInstance().isWPSPluginDownloading = false;
                            mInstallBtn.setText("下载");
                        }
                    }
                }
            }
        }
    }
}
