/*
 * Shows a settings screen with three plugin rows (PDF, read-aloud and dictionary lookup) and lets
 * the user download, pause, cancel or uninstall each one. Every click first passes a storage
 * permission request and then reaches clickOtherViews. That method starts downloads through the
 * shared PluginDownloader, or pauses and cancels the DownloadTask2 that DocinApplication caches
 * under the plugin's number. Progress comes back two ways: listener callbacks keyed by plugin
 * number, and broadcasts on PLUGIN_DOWNLOAD_ACTION keyed by plugin name. Row state is split
 * between this activity's loading, pause and cancel flags and DocinApplication's per-plugin
 * downloading flags, and onResume rebuilds each row from the resource checkers and those
 * application flags.
 */
package com.pelvetor.newshelf.plugin;

import app.common.util.ActivityTransition;
import app.download6.DownloadTask2;
import app.plugin.DictResourceChecker;
import app.plugin.PluginFileUtils;
import app.plugin.PluginUpdateChecker;
import app.plugin.TtsResourceChecker;
import permission.PermissionHelper;
import app.util.AppUtils;
import app.util.ReaderPrefs;
import app.util.SettingsStore;
import app.cloud.CloudSettings;
import app.util.VerifyDialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import util.Logger2;
import util.ToastUtil;

import java.io.File;
import util.AppContext;

/**
 * One onClick serves the nine views that initContentViews registers, three per plugin: the
 * download area, the whole row, which toggles the action panel, and the panel's action area. View
 * fields are found once in initContentViews, so every state method here depends on that call
 * having run first.
 */
public class DocinPluginActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Created once in initData with the text 卸载中..., shown by each delete method before its
     * background thread starts and dismissed from the UI thread when the files are gone.
     */
    public LoadingDialog loadingDialog = null;
    /**
     * Written only by the uninstall/cancel panel clicks, which call
     * setAutoDownloadPluginBlocked(true) before deciding whether to cancel a download or delete
     * files.
     */
    private ReaderPrefs mDocinPluginSpUtil;
    /**
     * Marked with setPluginEnabled(true) each time initData runs; nothing else in this class reads
     * or writes it.
     */
    private SettingsStore mDocinWorkRecordSpUtil;
    /**
     * 查词插件
     */
    private ImageView iv_moresetting_cibaplugin_download;
    /**
     * Shown when the dictionary plugin counts as installed; every place that sets it also sets the
     * download icon to the opposite visibility, so exactly one of the pair is visible.
     */
    private ImageView iv_moresetting_cibaplugin_downloaded;
    /**
     * Holds the row's status text, one of 下载, 下载中, a percent such as 42%, 暂停, 安装中 or 已安装, set by
     * onResume, the callbacks, the receiver and the reset methods.
     */
    private TextView tv_moresetting_cibaplugin_downloadprogress;
    /**
     * The cancel and uninstall icons sit in the same expandable panel; clicks show one and hide
     * the other, and the panel text switches with them between 取消 and 卸载.
     */
    private ImageView iv_moresetting_cibaplugin_cancel;
    private ImageView iv_moresetting_cibaplugin_uninstall;
    private TextView tv_moresetting_cibaplugin_uninstall;
    /**
     * Clickable action area of the panel: it cancels a running or paused download, or asks for
     * confirmation and deletes the installed files.
     */
    private LinearLayout ll_moresetting_cibaplugin_uninstall;
    /**
     * PDF插件
     */
    private ImageView iv_moresetting_pdfplugin_download;
    /**
     * The PDF fields below play the same roles as the dictionary fields above, for plugin number
     * 110.
     */
    private ImageView iv_moresetting_pdfplugin_downloaded;
    private TextView tv_moresetting_pdfplugin_downloadprogress;
    private ImageView iv_moresetting_pdfplugin_cancel;
    private ImageView iv_moresetting_pdfplugin_uninstall;
    private TextView tv_moresetting_pdfplugin_uninstall;
    private LinearLayout ll_moresetting_pdfplugin_uninstall;
    /**
     * zky朗读插件
     */
    private ImageView iv_moresetting_ttsplugin_zky_download;
    /**
     * The read-aloud fields below play the same roles for plugin numbers 111 and 112, which share
     * this one row.
     */
    private ImageView iv_moresetting_ttsplugin_zky_downloaded;
    private TextView tv_moresetting_ttsplugin_zky_downloadprogress;
    private ImageView iv_moresetting_ttsplugin_zky_cancel;
    private ImageView iv_moresetting_ttsplugin_zky_uninstall;
    private TextView tv_moresetting_ttsplugin_zky_uninstall;
    private LinearLayout ll_moresetting_ttsplugin_zky_uninstall;
    /**
     * 朗读插件下载
     */
    private LinearLayout ll_moresetting_ttsplugin_zky_download;
    /**
     * 查词插件
     */
    private LinearLayout ll_moresetting_cibaplugin_download;
    /**
     * PDF插件
     */
    private LinearLayout ll_moresetting_pdfplugin_download;

    /**
     * 查词插件
     */
    private RelativeLayout rl_moresetting_cibaplugin;
    /**
     * PDF插件
     */
    private RelativeLayout rl_moresetting_pdfplugin;
    /**
     * 下载中间的分割线
     */
    private View fliterline_ttszky_ciba;
    /**
     * 查词插件卸载
     */
    private RelativeLayout rl_moresetting_cibaplugin_uninstall;
    /**
     * PDF插件卸载
     */
    private RelativeLayout rl_moresetting_pdfplugin_uninstall;

    /**
     * Arrow pair per plugin: the installed arrow shows while the panel is collapsed and the
     * uninstall arrow while it is expanded; the reset-to-download methods and the delete methods
     * hide both.
     */
    private ImageView iv_pdfplugin_arrow_uninstall;
    private ImageView iv_pdfplugin_arrow_installed;

    private ImageView iv_ttsplugin_zky_arrow_uninstall;
    private ImageView iv_ttsplugin_zky_arrow_installed;
    private ImageView iv_cibaplugin_arrow_uninstall;
    private ImageView iv_cibaplugin_arrow_installed;

    /**
     * 朗读插件
     */
    private RelativeLayout rl_moresetting_ttsplugin_zky;
    /**
     * 朗读插件
     */
    private RelativeLayout rl_moresetting_ttsplugin_zky_uninstall;

    /**
     * 插件下载相关
     */
    // 插件下载
    private PluginDownloadReceiver pluginDownloadReceiver;
    /**
     * Used both as the receiver's filter action in initData and as the action of pluginIntent, so
     * broadcasts sent by canclePluginDownload come back to this activity's own receiver.
     */
    public static String PLUGIN_DOWNLOAD_ACTION = "com.pelvetor.newshelf.plugin.RECEIVER";
    /**
     * Loading flags mean a download is running and can be paused from this screen.
     * onDownloadStart, progress broadcasts and onResume set them; pause clicks and the reset
     * methods clear them. Together with the matching DocinApplication flag they decide whether a
     * download-area click pauses and whether a row click offers 取消.
     */
    public boolean isPdfPluginLoading = false;
    public boolean isTTSZkyPluginLoading = false;
    public boolean isCiBaPluginLoading = false;
    /**
     * 插件下载中断标志
     */
    private boolean isPdfCancel;// 是否取消下载PDF插件
    /**
     * Read by shouldInterceptDownload. Pause flags are set by a pause click and cancel flags by a
     * cancel click; both are cleared by the before/after reset methods and just before a new
     * download starts. The TTS pair covers both read-aloud numbers.
     */
    private boolean isPdfPause;// 是否暂停下载PDF插件
    private boolean isTTSZkyCancel;// 取消下载TTS插件
    private boolean isTTSZkyPause;// 暂停下载TTS插件
    private boolean isCiBaCancel;// 取消下载查词插件
    private boolean isCiBaPause;// 暂停下载查词插件
    // 用于发送插件下载广播
    private Intent pluginIntent = new Intent(PLUGIN_DOWNLOAD_ACTION);
    /**
     * Obtained in initData with this activity and given mPluginDownloadCallBack; the reset methods
     * call its URL-clearing methods so the next start begins afresh.
     */
    private PluginDownloader mPluginDownloadManager;
    // 插件编号：110 PDF，111/112 朗读，114 查词
    public PluginDownloader.PluginDownloadListener mPluginDownloadCallBack = new PluginDownloader.PluginDownloadListener() {

        // Callbacks from PluginDownloader, matched on plugin number as the comment above lists.
        // Only 110, 112 and 114 set a loading flag here; 111 sets none, while the other three
        // callbacks handle 111 exactly like 112.
        @Override
        public void onDownloadStart(String pluginId) {
            if ("110".equals(pluginId)) {
                isPdfPluginLoading = true;
            } else if ("112".equals(pluginId)) {
                isTTSZkyPluginLoading = true;
            } else if ("114".equals(pluginId)) {
                isCiBaPluginLoading = true;
            }
        }

        // Reports whether the downloader should stop a download: true when the plugin's cancel or
        // pause flag is set. Example: after a PDF pause click, isPdfPause is true, so a query for
        // 110 returns true until a reset method or a new start clears it. Numbers outside the four
        // listed return false.
        @Override
        public boolean shouldInterceptDownload(String pluginId) {
            if ("110".equals(pluginId)) {
                return isPdfCancel || isPdfPause;
            } else if ("111".equals(pluginId)) {
                return isTTSZkyCancel || isTTSZkyPause;
            } else if ("112".equals(pluginId)) {
                return isTTSZkyCancel || isTTSZkyPause;
            } else if ("114".equals(pluginId)) {
                return isCiBaCancel || isCiBaPause;
            }
            return false;
        }

        // 下载准备
        @Override
        public void onPluginPrepare(String pluginId) {
            // Switches the row to 下载中 with the download icon and the collapsed-panel arrow; it
            // does not touch the loading flags, which onDownloadStart and the progress broadcasts
            // set.
            if ("110".equals(pluginId)) {
                iv_pdfplugin_arrow_installed.setVisibility(View.VISIBLE);
                iv_pdfplugin_arrow_uninstall.setVisibility(View.GONE);

                iv_moresetting_pdfplugin_download.setVisibility(View.VISIBLE);
                iv_moresetting_pdfplugin_downloaded.setVisibility(View.GONE);
                tv_moresetting_pdfplugin_downloadprogress.setText("下载中");
            } else if ("111".equals(pluginId)) {
                iv_ttsplugin_zky_arrow_installed.setVisibility(View.VISIBLE);
                iv_ttsplugin_zky_arrow_uninstall.setVisibility(View.GONE);

                iv_moresetting_ttsplugin_zky_download.setVisibility(View.VISIBLE);
                iv_moresetting_ttsplugin_zky_downloaded.setVisibility(View.GONE);
                tv_moresetting_ttsplugin_zky_downloadprogress.setText("下载中");
            } else if ("112".equals(pluginId)) {
                iv_ttsplugin_zky_arrow_installed.setVisibility(View.VISIBLE);
                iv_ttsplugin_zky_arrow_uninstall.setVisibility(View.GONE);

                iv_moresetting_ttsplugin_zky_download.setVisibility(View.VISIBLE);
                iv_moresetting_ttsplugin_zky_downloaded.setVisibility(View.GONE);
                tv_moresetting_ttsplugin_zky_downloadprogress.setText("下载中");
            } else if ("114".equals(pluginId)) {
                iv_cibaplugin_arrow_installed.setVisibility(View.VISIBLE);
                iv_cibaplugin_arrow_uninstall.setVisibility(View.GONE);

                iv_moresetting_cibaplugin_download.setVisibility(View.VISIBLE);
                iv_moresetting_cibaplugin_downloaded.setVisibility(View.GONE);
                tv_moresetting_cibaplugin_downloadprogress.setText("下载中");
            }
        }

        // 下载出错，重置为下载前状态
        @Override
        public void onDownloadError(String pluginId) {
            // Any error puts the row back to its not-installed look through the matching reset
            // method, which also clears the flags and the downloader's stored URL; 111 and 112
            // reset the same read-aloud row.
            if ("110".equals(pluginId)) {
                pdfpluginBeforeDownloadState();
            } else if ("111".equals(pluginId)) {
                ttsZkyPluginBeforeDownloadState();
            } else if ("112".equals(pluginId)) {
                ttsZkyPluginBeforeDownloadState();
            } else if ("114".equals(pluginId)) {
                cibaPluginBeforeDownloadState();
            }
        }
    };

    /**
     * Binds every view used by this screen. Only the download areas, the rows and the panel action
     * areas get click listeners; icons and texts are changed by the state methods.
     */
    @Override
    public void initContentViews() {
        // 下载
        ll_moresetting_pdfplugin_download = (LinearLayout) findViewById(R.id.ll_moresetting_pdfplugin_download);
        iv_moresetting_pdfplugin_download = (ImageView) findViewById(R.id.iv_moresetting_pdfplugin_download);
        iv_moresetting_pdfplugin_downloaded = (ImageView) findViewById(R.id.iv_moresetting_pdfplugin_downloaded);
        tv_moresetting_pdfplugin_downloadprogress = (TextView) findViewById(R.id.tv_moresetting_pdfplugin_downloadprogress);

        ll_moresetting_ttsplugin_zky_download = (LinearLayout) findViewById(R.id.ll_moresetting_ttsplugin_zky_download);
        iv_moresetting_ttsplugin_zky_download = (ImageView) findViewById(R.id.iv_moresetting_ttsplugin_zky_download);
        iv_moresetting_ttsplugin_zky_downloaded = (ImageView) findViewById(R.id.iv_moresetting_ttsplugin_zky_downloaded);
        tv_moresetting_ttsplugin_zky_downloadprogress = (TextView) findViewById(R.id.tv_moresetting_ttsplugin_zky_downloadprogress);

        ll_moresetting_cibaplugin_download = (LinearLayout) findViewById(R.id.ll_moresetting_cibaplugin_download);
        iv_moresetting_cibaplugin_download = (ImageView) findViewById(R.id.iv_moresetting_cibaplugin_download);
        iv_moresetting_cibaplugin_downloaded = (ImageView) findViewById(R.id.iv_moresetting_cibaplugin_downloaded);
        tv_moresetting_cibaplugin_downloadprogress = (TextView) findViewById(R.id.tv_moresetting_cibaplugin_downloadprogress);
        // 显示、隐藏卸载
        rl_moresetting_pdfplugin = (RelativeLayout) findViewById(R.id.rl_moresetting_pdfplugin);
        rl_moresetting_ttsplugin_zky = (RelativeLayout) findViewById(R.id.rl_moresetting_ttsplugin_zky);

        rl_moresetting_cibaplugin = (RelativeLayout) findViewById(R.id.rl_moresetting_cibaplugin);
        fliterline_ttszky_ciba = findViewById(R.id.fliterline_ttszky_ciba);

        iv_pdfplugin_arrow_uninstall = (ImageView) findViewById(R.id.iv_pdfplugin_arrow_uninstall);
        iv_pdfplugin_arrow_installed = (ImageView) findViewById(R.id.iv_pdfplugin_arrow_installed);

        iv_ttsplugin_zky_arrow_uninstall = (ImageView) findViewById(R.id.iv_ttsplugin_zky_arrow_uninstall);
        iv_ttsplugin_zky_arrow_installed = (ImageView) findViewById(R.id.iv_ttsplugin_zky_arrow_installed);

        iv_cibaplugin_arrow_uninstall = (ImageView) findViewById(R.id.iv_cibaplugin_arrow_uninstall);
        iv_cibaplugin_arrow_installed = (ImageView) findViewById(R.id.iv_cibaplugin_arrow_installed);

        // 卸载
        rl_moresetting_pdfplugin_uninstall = (RelativeLayout) findViewById(R.id.rl_moresetting_pdfplugin_uninstall);
        ll_moresetting_pdfplugin_uninstall = (LinearLayout) findViewById(R.id.ll_moresetting_pdfplugin_uninstall);
        iv_moresetting_pdfplugin_cancel = (ImageView) findViewById(R.id.iv_moresetting_pdfplugin_cancel);
        iv_moresetting_pdfplugin_uninstall = (ImageView) findViewById(R.id.iv_moresetting_pdfplugin_uninstall);
        tv_moresetting_pdfplugin_uninstall = (TextView) findViewById(R.id.tv_moresetting_pdfplugin_uninstall);

        rl_moresetting_ttsplugin_zky_uninstall = (RelativeLayout) findViewById(R.id.rl_moresetting_ttsplugin_zky_uninstall);
        ll_moresetting_ttsplugin_zky_uninstall = (LinearLayout) findViewById(R.id.ll_moresetting_ttsplugin_zky_uninstall);
        iv_moresetting_ttsplugin_zky_cancel = (ImageView) findViewById(R.id.iv_moresetting_ttsplugin_zky_cancel);
        iv_moresetting_ttsplugin_zky_uninstall = (ImageView) findViewById(R.id.iv_moresetting_ttsplugin_zky_uninstall);
        tv_moresetting_ttsplugin_zky_uninstall = (TextView) findViewById(R.id.tv_moresetting_ttsplugin_zky_uninstall);

        rl_moresetting_cibaplugin_uninstall = (RelativeLayout) findViewById(R.id.rl_moresetting_cibaplugin_uninstall);
        ll_moresetting_cibaplugin_uninstall = (LinearLayout) findViewById(R.id.ll_moresetting_cibaplugin_uninstall);
        iv_moresetting_cibaplugin_cancel = (ImageView) findViewById(R.id.iv_moresetting_cibaplugin_cancel);
        iv_moresetting_cibaplugin_uninstall = (ImageView) findViewById(R.id.iv_moresetting_cibaplugin_uninstall);
        tv_moresetting_cibaplugin_uninstall = (TextView) findViewById(R.id.tv_moresetting_cibaplugin_uninstall);
        // 点击监听
        ll_moresetting_pdfplugin_download.setOnClickListener(this);
        // Whole-row clicks toggle the uninstall/cancel panel, while the inner download area starts
        // or pauses the download.
        rl_moresetting_pdfplugin.setOnClickListener(this);
        ll_moresetting_pdfplugin_uninstall.setOnClickListener(this);

        ll_moresetting_ttsplugin_zky_download.setOnClickListener(this);
        rl_moresetting_ttsplugin_zky.setOnClickListener(this);
        ll_moresetting_ttsplugin_zky_uninstall.setOnClickListener(this);

        ll_moresetting_cibaplugin_download.setOnClickListener(this);
        rl_moresetting_cibaplugin.setOnClickListener(this);
        ll_moresetting_cibaplugin_uninstall.setOnClickListener(this);

    }

    @Override
    public String getToolbarTitle() {
        return "插件";
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_docinplugin_activity;
    }

    @Override
    public void initData() {
        // Guarded so that a repeated initData call keeps the first dialog, which all three delete
        // methods share.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "卸载中...");
        }
        mDocinPluginSpUtil = DocinApplication.getInstance().getDocinPluginSpUtil();
        mDocinWorkRecordSpUtil = DocinApplication.getInstance().getDocinWorkRecordSpUtil();
        mDocinWorkRecordSpUtil.setPluginEnabled(true);

        // The listener set here is replaced with null in onDestroy, so callbacks route into this
        // activity only while it lives.
        mPluginDownloadManager = PluginDownloader.getInstance(this);
        mPluginDownloadManager.setListener(mPluginDownloadCallBack);
        pluginDownloadReceiver = new PluginDownloadReceiver();
        IntentFilter pluginDownloadIntentFilter = new IntentFilter();
        pluginDownloadIntentFilter.addAction(PLUGIN_DOWNLOAD_ACTION);
        // Registered through AppContext.registerNotExported with only PLUGIN_DOWNLOAD_ACTION in
        // the filter; onDestroy unregisters the same receiver instance.
        AppContext.registerNotExported(this, pluginDownloadReceiver, pluginDownloadIntentFilter);
        Intent startIntent = getIntent();
        if (startIntent != null) {
            // Launch extras can start downloads at once; both extras are checked independently, so
            // both PDF and read-aloud can start together. These starts do not go through the
            // permission request that clicks use.
            if (startIntent.getBooleanExtra("PDFPLUGIN_DOWNLOAD_START", false)) {
                mPluginDownloadManager.downloadPdf();
            }
            if (startIntent.getBooleanExtra("TTSPLUGIN_DOWNLOAD_START", false)) {
                mPluginDownloadManager.downloadTts();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and clears the downloader's listener, so broadcasts and
        // callbacks stop reaching this activity's views.
        super.onDestroy();
        unregisterReceiver(pluginDownloadReceiver);
        pluginDownloadReceiver = null;
        mPluginDownloadManager.setListener(null);
    }

    /**
     * 返回按钮监听事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through ActivityTransition.closeActivity and consumes the key;
        // every other key goes to the base class.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            ActivityTransition.closeActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page end and pause, paired with the page start and resume calls in onResume.
        MobclickAgent.onPageEnd("DocinPluginActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DocinPluginActivity");
        MobclickAgent.onResume(this);
        // 查字典插件是否可显示的判断
        AppUtils.updateKingsoftAvailability();
        // The dictionary row depends on an application flag refreshed on the line above; when it
        // is hidden, its divider is hidden too and the read-aloud row switches between the
        // setting_item_in and setting_item_out backgrounds.
        if (DocinApplication.getInstance().isKingsoftAvailable) {
            rl_moresetting_cibaplugin.setVisibility(View.VISIBLE);
            fliterline_ttszky_ciba.setVisibility(View.VISIBLE);
            rl_moresetting_ttsplugin_zky.setBackgroundResource(R.drawable.setting_item_in);

        } else {
            rl_moresetting_cibaplugin.setVisibility(View.GONE);
            fliterline_ttszky_ciba.setVisibility(View.GONE);
            rl_moresetting_ttsplugin_zky.setBackgroundResource(R.drawable.setting_item_out);
        }
        // PDF插件是否已安装的判断
        if (!PluginUpdateChecker.getInstance().isPluginOutdated()) {
            isPdfPluginLoading = false;
            iv_moresetting_pdfplugin_download.setVisibility(View.GONE);
            iv_moresetting_pdfplugin_downloaded.setVisibility(View.VISIBLE);
            tv_moresetting_pdfplugin_downloadprogress.setText("已安装");

            iv_pdfplugin_arrow_installed.setVisibility(View.VISIBLE);
            iv_pdfplugin_arrow_uninstall.setVisibility(View.GONE);
        } else {
            isPdfPluginLoading = false;
            iv_moresetting_pdfplugin_download.setVisibility(View.VISIBLE);
            iv_moresetting_pdfplugin_downloaded.setVisibility(View.GONE);
            if (DocinApplication.getInstance().isPdfPluginDownloading) {
                isPdfPluginLoading = true;

                iv_pdfplugin_arrow_installed.setVisibility(View.VISIBLE);
                iv_pdfplugin_arrow_uninstall.setVisibility(View.GONE);

                tv_moresetting_pdfplugin_downloadprogress.setText("下载中");
            } else {
                tv_moresetting_pdfplugin_downloadprogress.setText("下载");
            }
        }
        // 朗读插件是否已安装的判断
        if (!TtsResourceChecker.getInstance().needsDownload()) {
            isTTSZkyPluginLoading = false;
            iv_moresetting_ttsplugin_zky_download.setVisibility(View.GONE);
            iv_moresetting_ttsplugin_zky_downloaded.setVisibility(View.VISIBLE);
            tv_moresetting_ttsplugin_zky_downloadprogress.setText("已安装");

            iv_ttsplugin_zky_arrow_installed.setVisibility(View.VISIBLE);
            iv_ttsplugin_zky_arrow_uninstall.setVisibility(View.GONE);
        } else {
            isTTSZkyPluginLoading = false;
            iv_moresetting_ttsplugin_zky_download.setVisibility(View.VISIBLE);
            iv_moresetting_ttsplugin_zky_downloaded.setVisibility(View.GONE);
            if (DocinApplication.getInstance().isTTSPluginDownloading) {
                if (!TtsResourceChecker.getInstance().isTtsPluginValid()) {
                    isTTSZkyPluginLoading = true;
                }

                iv_ttsplugin_zky_arrow_installed.setVisibility(View.VISIBLE);
                iv_ttsplugin_zky_arrow_uninstall.setVisibility(View.GONE);

                tv_moresetting_ttsplugin_zky_downloadprogress.setText("下载中");
            } else {
                tv_moresetting_ttsplugin_zky_downloadprogress.setText("下载");
            }
        }

        // Here checkCibaDict() returning true is treated as not installed, and false as installed,
        // the reverse of the other two checks' sense.
        if (!DictResourceChecker.getInstance().checkCibaDict()) {
            isCiBaPluginLoading = false;
            iv_moresetting_cibaplugin_download.setVisibility(View.GONE);
            iv_moresetting_cibaplugin_downloaded.setVisibility(View.VISIBLE);
            tv_moresetting_cibaplugin_downloadprogress.setText("已安装");

            iv_cibaplugin_arrow_installed.setVisibility(View.VISIBLE);
            iv_cibaplugin_arrow_uninstall.setVisibility(View.GONE);
        } else {
            isCiBaPluginLoading = false;
            iv_moresetting_cibaplugin_download.setVisibility(View.VISIBLE);
            iv_moresetting_cibaplugin_downloaded.setVisibility(View.GONE);
            if (DocinApplication.getInstance().isCiBaPluginDownloading) {
                isCiBaPluginLoading = true;

                iv_cibaplugin_arrow_installed.setVisibility(View.VISIBLE);
                iv_cibaplugin_arrow_uninstall.setVisibility(View.GONE);

                tv_moresetting_cibaplugin_downloadprogress.setText("下载中");
            } else {
                tv_moresetting_cibaplugin_downloadprogress.setText("下载");
            }
        }

    }

    /**
     * Turns download broadcasts into row updates for the plugin named in the extras. Each of the
     * three plugins maps its pause, loading and success booleans onto the same four states.
     */
    public class PluginDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the shared action is handled; an intent without extras changes nothing.
            if (intent.getAction().equals(PLUGIN_DOWNLOAD_ACTION)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String pluginName = extras.getString("pluginName");
                    boolean isPluginPause = extras.getBoolean("isPluginPause");
                    boolean isPluginLoading = extras.getBoolean("isPluginLoading");
                    // Only four boolean combinations act: pause alone sets 暂停, loading alone shows
                    // progress, success alone moves to installed, and all false resets to the
                    // download state. Any other mix, such as pause with loading, is ignored.
                    boolean isDownloadSuccess = extras.getBoolean("isDownloadSuccess");
                    // pdf插件
                    if ("pdfplugin".equals(pluginName)) {
                        if (isPluginPause && !isPluginLoading && !isDownloadSuccess) {
                            // The 暂停 text is applied 100 ms later through postDelayed on the text
                            // view rather than at once.
                            tv_moresetting_pdfplugin_downloadprogress.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tv_moresetting_pdfplugin_downloadprogress.setText("暂停");
                                }
                            }, 100);
                        } else if (!isPluginPause && isPluginLoading && !isDownloadSuccess) {
                            isPdfPluginLoading = true;
                            // A missing percent key reads as 0, so the row would show 0%.
                            int percent = extras.getInt("pdfpluginPercent");
                            String pdfpluginPercent = percent + "%";
                            // At 100 the file is complete and installing. The download row is
                            // disabled so a click cannot pause or restart it. The success branch
                            // and the reset to the download state turn the row back on.
                            if (percent < 100) {
                                tv_moresetting_pdfplugin_downloadprogress.setText(pdfpluginPercent);
                            } else {
                                ll_moresetting_pdfplugin_download.setEnabled(false);
                                tv_moresetting_pdfplugin_downloadprogress.setText("安装中");
                                tv_moresetting_pdfplugin_downloadprogress.invalidate();
                            }
                        } else if (!isPluginLoading && !isPluginPause && isDownloadSuccess) {
                            // pdfpluginAfterDownloadState does not touch the enabled state, so
                            // this line re-enables the row that the 100 percent case disabled.
                            ll_moresetting_pdfplugin_download.setEnabled(true);
                            pdfpluginAfterDownloadState();
                        } else if (!isPluginLoading && !isPluginPause && !isDownloadSuccess) {
                            pdfpluginBeforeDownloadState();
                        }
                    } else if ("ttsplugin_zky".equals(pluginName)) {
                        // The read-aloud download has two stages named by currentDownloadTTSWhat:
                        // ttsLib shows only 下载中 and leaves the loading flag alone, while ttsRes
                        // sets the flag and shows a percent; other values change nothing.
                        String currentWhat = extras.getString("currentDownloadTTSWhat");
                        if (isPluginPause && !isPluginLoading && !isDownloadSuccess) {
                            tv_moresetting_ttsplugin_zky_downloadprogress.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tv_moresetting_ttsplugin_zky_downloadprogress.setText("暂停");
                                }
                            }, 100);
                        } else if (!isPluginPause && isPluginLoading && !isDownloadSuccess) {
                            int percent = extras.getInt("ttspluginPercent");
                            if ("ttsLib".equals(currentWhat)) { // 下载朗读插件
                                tv_moresetting_ttsplugin_zky_downloadprogress.setText("下载中");
                            } else if ("ttsRes".equals(currentWhat)) { // 下载朗读语音资源包
                                isTTSZkyPluginLoading = true;
                                String ttspluginPercent = percent + "%";
                                if (percent < 100) {
                                    tv_moresetting_ttsplugin_zky_downloadprogress.setText(ttspluginPercent);
                                } else {
                                    ll_moresetting_ttsplugin_zky_download.setEnabled(false);
                                    tv_moresetting_ttsplugin_zky_downloadprogress.setText("安装中");
                                    tv_moresetting_ttsplugin_zky_downloadprogress.invalidate();
                                }
                            }
                        } else if (!isPluginPause && !isPluginLoading && isDownloadSuccess) {
                            // Same re-enabling as the PDF branch, because
                            // ttsZkyPluginAfterDownloadState leaves the enabled state untouched.
                            ll_moresetting_ttsplugin_zky_download.setEnabled(true);
                            ttsZkyPluginAfterDownloadState();
                        } else if (!isPluginPause && !isPluginLoading && !isDownloadSuccess) {
                            ttsZkyPluginBeforeDownloadState();
                        }
                    } else if ("cibaplugin".equals(pluginName)) {
                        // The dictionary branch follows the PDF branch case for case, reading
                        // cibapluginPercent for progress.
                        if (isPluginPause && !isPluginLoading && !isDownloadSuccess) {
                            tv_moresetting_cibaplugin_downloadprogress.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tv_moresetting_cibaplugin_downloadprogress.setText("暂停");
                                }
                            }, 100);
                        } else if (!isPluginPause && isPluginLoading && !isDownloadSuccess) {
                            isCiBaPluginLoading = true;
                            int percent = extras.getInt("cibapluginPercent");
                            String cibapluginPercent = percent + "%";
                            if (percent < 100) {
                                tv_moresetting_cibaplugin_downloadprogress.setText(cibapluginPercent);
                            } else {
                                ll_moresetting_cibaplugin_download.setEnabled(false);
                                tv_moresetting_cibaplugin_downloadprogress.setText("安装中");
                                tv_moresetting_cibaplugin_downloadprogress.invalidate();
                            }
                        } else if (!isPluginLoading && !isPluginPause && isDownloadSuccess) {
                            // Re-enables the row before switching it to installed, since
                            // cibaPluginAfterDownloadState does not.
                            ll_moresetting_cibaplugin_download.setEnabled(true);
                            cibaPluginAfterDownloadState();
                        } else if (!isPluginLoading && !isPluginPause && !isDownloadSuccess) {
                            cibaPluginBeforeDownloadState();
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the PDF row to not installed: it clears the downloader's PDF URL, the three local
     * flags and the application-wide flag, re-enables the row, shows 下载, and hides both arrows and
     * the panel. It is reached from the error callback, an all-false broadcast, or an exception in
     * the panel click.
     */
    private void pdfpluginBeforeDownloadState() {
        mPluginDownloadManager.clearPdfUrl();
        isPdfPluginLoading = false;
        isPdfCancel = false;
        isPdfPause = false;
        DocinApplication.getInstance().isPdfPluginDownloading = false;
        ll_moresetting_pdfplugin_download.setEnabled(true);
        tv_moresetting_pdfplugin_downloadprogress.setText("下载");
        iv_moresetting_pdfplugin_download.setVisibility(View.VISIBLE);
        iv_moresetting_pdfplugin_downloaded.setVisibility(View.GONE);

        iv_pdfplugin_arrow_installed.setVisibility(View.GONE);
        iv_pdfplugin_arrow_uninstall.setVisibility(View.GONE);

        rl_moresetting_pdfplugin_uninstall.setVisibility(View.GONE);
    }

    /**
     * Moves the PDF row to installed and prepares the panel content in uninstall mode, so the next
     * row click offers 卸载. It leaves panel visibility, arrows and the enabled state as they were.
     */
    private void pdfpluginAfterDownloadState() {
        mPluginDownloadManager.clearPdfUrl();
        isPdfPluginLoading = false;
        isPdfCancel = false;
        isPdfPause = false;
        DocinApplication.getInstance().isPdfPluginDownloading = false;
        tv_moresetting_pdfplugin_downloadprogress.setText("已安装");
        iv_moresetting_pdfplugin_download.setVisibility(View.GONE);
        iv_moresetting_pdfplugin_downloaded.setVisibility(View.VISIBLE);

        iv_moresetting_pdfplugin_cancel.setVisibility(View.GONE);
        iv_moresetting_pdfplugin_uninstall.setVisibility(View.VISIBLE);
        tv_moresetting_pdfplugin_uninstall.setText("卸载");
    }

    /**
     * Dictionary counterpart of pdfpluginBeforeDownloadState, clearing the dictionary URL and
     * flags.
     */
    private void cibaPluginBeforeDownloadState() {
        mPluginDownloadManager.clearCibaUrl();
        isCiBaPluginLoading = false;
        isCiBaCancel = false;
        isCiBaPause = false;
        DocinApplication.getInstance().isCiBaPluginDownloading = false;
        ll_moresetting_cibaplugin_download.setEnabled(true);
        tv_moresetting_cibaplugin_downloadprogress.setText("下载");
        iv_moresetting_cibaplugin_download.setVisibility(View.VISIBLE);
        iv_moresetting_cibaplugin_downloaded.setVisibility(View.GONE);

        iv_cibaplugin_arrow_installed.setVisibility(View.GONE);
        iv_cibaplugin_arrow_uninstall.setVisibility(View.GONE);

        rl_moresetting_cibaplugin_uninstall.setVisibility(View.GONE);
    }

    /**
     * Dictionary counterpart of pdfpluginAfterDownloadState; callers re-enable the row themselves.
     */
    private void cibaPluginAfterDownloadState() {
        mPluginDownloadManager.clearCibaUrl();
        isCiBaPluginLoading = false;
        isCiBaCancel = false;
        isCiBaPause = false;
        DocinApplication.getInstance().isCiBaPluginDownloading = false;
        tv_moresetting_cibaplugin_downloadprogress.setText("已安装");
        iv_moresetting_cibaplugin_download.setVisibility(View.GONE);
        iv_moresetting_cibaplugin_downloaded.setVisibility(View.VISIBLE);

        iv_moresetting_cibaplugin_cancel.setVisibility(View.GONE);
        iv_moresetting_cibaplugin_uninstall.setVisibility(View.VISIBLE);
        tv_moresetting_cibaplugin_uninstall.setText("卸载");
    }

    /**
     * Read-aloud reset; clearTtsUrls clears the downloader state for the shared read-aloud row.
     */
    private void ttsZkyPluginBeforeDownloadState() {
        mPluginDownloadManager.clearTtsUrls();
        isTTSZkyPluginLoading = false;
        isTTSZkyCancel = false;
        isTTSZkyPause = false;
        DocinApplication.getInstance().isTTSPluginDownloading = false;
        ll_moresetting_ttsplugin_zky_download.setEnabled(true);
        tv_moresetting_ttsplugin_zky_downloadprogress.setText("下载");
        iv_moresetting_ttsplugin_zky_download.setVisibility(View.VISIBLE);
        iv_moresetting_ttsplugin_zky_downloaded.setVisibility(View.GONE);

        iv_ttsplugin_zky_arrow_installed.setVisibility(View.GONE);
        iv_ttsplugin_zky_arrow_uninstall.setVisibility(View.GONE);

        rl_moresetting_ttsplugin_zky_uninstall.setVisibility(View.GONE);
    }

    /**
     * Read-aloud counterpart of the after-download state, used for the success broadcast.
     */
    private void ttsZkyPluginAfterDownloadState() {
        mPluginDownloadManager.clearTtsUrls();
        isTTSZkyPluginLoading = false;
        isTTSZkyCancel = false;
        isTTSZkyPause = false;
        DocinApplication.getInstance().isTTSPluginDownloading = false;
        tv_moresetting_ttsplugin_zky_downloadprogress.setText("已安装");
        iv_moresetting_ttsplugin_zky_download.setVisibility(View.GONE);
        iv_moresetting_ttsplugin_zky_downloaded.setVisibility(View.VISIBLE);

        iv_moresetting_ttsplugin_zky_cancel.setVisibility(View.GONE);
        iv_moresetting_ttsplugin_zky_uninstall.setVisibility(View.VISIBLE);
        tv_moresetting_ttsplugin_zky_uninstall.setText("卸载");
    }

    @Override
    public void onClick(final View v) {
        // Every click first asks for WRITE_EXTERNAL_STORAGE with the given explanation;
        // clickOtherViews runs only on grant, and a denial does nothing.
        PermissionHelper.requestPermission("读写存储权限需要授权，否则将不能正常使用", new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                clickOtherViews(v);
            }

            @Override
            public void onDenied() {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    /**
     * Dispatches by comparing the clicked view against the fields by identity; a view that matches
     * no branch is ignored.
     */
    private void clickOtherViews(final View v) {
        if (v == ll_moresetting_pdfplugin_download) {// 下载pdf插件
            // The task cache is looked up by plugin number; a non-null task means a download
            // object already exists for it.
            DownloadTask2 pdfpluginDownload = DocinApplication.getInstance().getPluginDownloadTaskFromCache("110");
            // If a download is running application-wide, the click pauses it, but only when this
            // screen also marks it loading and a task is cached. Otherwise an outdated plugin logs
            // an analytics event and starts a download, but only when no task is cached; with a
            // cached task nothing starts. An installed plugin only shows a toast.
            if (DocinApplication.getInstance().isPdfPluginDownloading) {
                if (isPdfPluginLoading && pdfpluginDownload != null) {
                    DocinApplication.getInstance().isPdfPluginDownloading = false;
                    isPdfPluginLoading = false;
                    isPdfPause = true;
                    pdfpluginDownload.pause();
                }
            } else if (PluginUpdateChecker.getInstance().isPluginOutdated()) {
                MobclickAgent.onEvent(DocinPluginActivity.this, "Plugin_PDF_Download", "PDF插件下载");
                if (pdfpluginDownload == null) {
                    isPdfPause = false;
                    isPdfCancel = false;
                    mPluginDownloadManager.downloadPdf();
                }
            } else {
                showToastInMainThread("PDF插件已安装");
            }
        } else if (v == ll_moresetting_ttsplugin_zky_download) {// 下载朗读插件
            // The read-aloud row looks up its task under 112 only and follows the same
            // pause/start/toast order as PDF.
            DownloadTask2 ttspluginDownload = DocinApplication.getInstance().getPluginDownloadTaskFromCache("112");
            if (DocinApplication.getInstance().isTTSPluginDownloading) {
                if (isTTSZkyPluginLoading && ttspluginDownload != null) {
                    DocinApplication.getInstance().isTTSPluginDownloading = false;
                    isTTSZkyPluginLoading = false;
                    isTTSZkyPause = true;
                    ttspluginDownload.pause();
                }
            } else if (TtsResourceChecker.getInstance().needsDownload()) {
                MobclickAgent.onEvent(DocinPluginActivity.this, "Plugin_TTS_Download", "TTS插件下载");
                if (ttspluginDownload == null) {
                    isTTSZkyPause = false;
                    isTTSZkyCancel = false;
                    mPluginDownloadManager.downloadTts();
                }
            } else {
                showToastInMainThread("语音插件已安装");
            }
        } else if (v == rl_moresetting_pdfplugin) {
            if (!PluginUpdateChecker.getInstance().isPluginOutdated()) {
                // 只有已安装状态点击才显示“卸载”
                iv_moresetting_pdfplugin_cancel.setVisibility(View.GONE);
                iv_moresetting_pdfplugin_uninstall.setVisibility(View.VISIBLE);
                tv_moresetting_pdfplugin_uninstall.setText("卸载");
                if (rl_moresetting_pdfplugin_uninstall.getVisibility() == View.GONE) {
                    showPdfPluginUninstall();
                } else {
                    hidePdfPluginUninstall();
                }
            }
            if (isPdfPause || (DocinApplication.getInstance().isPdfPluginDownloading && isPdfPluginLoading)) {
                // 下载中状态下点击才显示“取消”
                iv_moresetting_pdfplugin_cancel.setVisibility(View.VISIBLE);
                iv_moresetting_pdfplugin_uninstall.setVisibility(View.GONE);
                tv_moresetting_pdfplugin_uninstall.setText("取消");
                if (rl_moresetting_pdfplugin_uninstall.getVisibility() == View.GONE) {
                    showPdfPluginUninstall();
                } else {
                    hidePdfPluginUninstall();
                }
            }
        } else if (v == rl_moresetting_ttsplugin_zky) {
            if (!TtsResourceChecker.getInstance().needsDownload()) {
                // 已安装状态点击才显示卸载
                iv_moresetting_ttsplugin_zky_cancel.setVisibility(View.GONE);
                iv_moresetting_ttsplugin_zky_uninstall.setVisibility(View.VISIBLE);
                tv_moresetting_ttsplugin_zky_uninstall.setText("卸载");
                if (rl_moresetting_ttsplugin_zky_uninstall.getVisibility() == View.GONE) {
                    showTTSZkyPluginUninstall();
                } else {
                    hideTTSZkyPluginUninstall();
                }
            }
            if (isTTSZkyPause || (DocinApplication.getInstance().isTTSPluginDownloading && isTTSZkyPluginLoading)) {
                // 下载过程中点击才显示取消
                iv_moresetting_ttsplugin_zky_cancel.setVisibility(View.VISIBLE);
                iv_moresetting_ttsplugin_zky_uninstall.setVisibility(View.GONE);
                tv_moresetting_ttsplugin_zky_uninstall.setText("取消");
                if (rl_moresetting_ttsplugin_zky_uninstall.getVisibility() == View.GONE) {
                    showTTSZkyPluginUninstall();
                } else {
                    hideTTSZkyPluginUninstall();
                }
            }
        } else if (v == ll_moresetting_pdfplugin_uninstall) { // 卸载插件
            // Before anything else, the automatic plugin download is marked blocked. A running or
            // paused download is cancelled, either through the cached task or, when no task
            // exists, by the all-false broadcast. Otherwise the installed files are offered for
            // deletion behind a confirmation dialog. Any exception resets the row to the download
            // state.
            try {
                mDocinPluginSpUtil.setAutoDownloadPluginBlocked(true);
                if (isPdfPause || (DocinApplication.getInstance().isPdfPluginDownloading && isPdfPluginLoading)) {
                    isPdfCancel = true;
                    DownloadTask2 pdfpluginDownload = DocinApplication.getInstance().getPluginDownloadTaskFromCache("110");
                    if (pdfpluginDownload != null) {
                        pdfpluginDownload.cancel();
                    } else {
                        // Without a task, this sends an all-false broadcast that this activity's
                        // receiver turns into pdfpluginBeforeDownloadState.
                        canclePluginDownload("110");
                    }
                } else {
                    showDeletePluginDialog("plugin_mupdf");
                }
            } catch (Exception e) {
                e.printStackTrace();
                pdfpluginBeforeDownloadState();
            }
        } else if (v == ll_moresetting_ttsplugin_zky_uninstall) {
            // Read-aloud cancel or uninstall, same order as PDF, with the task and broadcast keyed
            // by 112.
            try {
                mDocinPluginSpUtil.setAutoDownloadPluginBlocked(true);
                if (isTTSZkyPause || (DocinApplication.getInstance().isTTSPluginDownloading && isTTSZkyPluginLoading)) {
                    isTTSZkyCancel = true;
                    DownloadTask2 ttspluginDownload = DocinApplication.getInstance().getPluginDownloadTaskFromCache("112");
                    if (ttspluginDownload != null) {
                        ttspluginDownload.cancel();
                    } else {
                        canclePluginDownload("112");
                    }
                } else {
                    showDeletePluginDialog("plugin_tts_zky");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ttsZkyPluginBeforeDownloadState();
            }
        } else if (v == ll_moresetting_cibaplugin_download) {// 下载查词插件
            // The dictionary download area follows the PDF order, and its installed test uses the
            // reversed checkCibaDict sense; downloadCiba is called with false.
            DownloadTask2 cibapluginDownload = DocinApplication.getInstance().getPluginDownloadTaskFromCache("114");
            if (DocinApplication.getInstance().isCiBaPluginDownloading) {
                if (isCiBaPluginLoading && cibapluginDownload != null) {
                    DocinApplication.getInstance().isCiBaPluginDownloading = false;
                    isCiBaPluginLoading = false;
                    isCiBaPause = true;
                    cibapluginDownload.pause();
                }
            } else if (DictResourceChecker.getInstance().checkCibaDict()) {
                MobclickAgent.onEvent(DocinPluginActivity.this, "Plugin_CiBa_Download", "词霸插件下载");
                if (cibapluginDownload == null) {
                    isCiBaPause = false;
                    isCiBaCancel = false;
                    mPluginDownloadManager.downloadCiba(false);
                }
            } else {
                showToastInMainThread("词霸插件已安装");
            }
        } else if (v == rl_moresetting_cibaplugin) {
            // Dictionary row toggle, the same two checks as PDF with the reversed installed test.
            if (!DictResourceChecker.getInstance().checkCibaDict()) {
                iv_moresetting_cibaplugin_cancel.setVisibility(View.GONE);
                iv_moresetting_cibaplugin_uninstall.setVisibility(View.VISIBLE);
                tv_moresetting_cibaplugin_uninstall.setText("卸载");
                if (rl_moresetting_cibaplugin_uninstall.getVisibility() == View.GONE) {
                    showCiBaPluginUninstall();
                } else {
                    hideCiBaPluginUninstall();
                }
            }
            if (isCiBaPause || (DocinApplication.getInstance().isCiBaPluginDownloading && isCiBaPluginLoading)) {
                iv_moresetting_cibaplugin_cancel.setVisibility(View.VISIBLE);
                iv_moresetting_cibaplugin_uninstall.setVisibility(View.GONE);
                tv_moresetting_cibaplugin_uninstall.setText("取消");
                if (rl_moresetting_cibaplugin_uninstall.getVisibility() == View.GONE) {
                    showCiBaPluginUninstall();
                } else {
                    hideCiBaPluginUninstall();
                }
            }
        } else if (v == ll_moresetting_cibaplugin_uninstall) {
            // Dictionary cancel or uninstall, same order as PDF, keyed by 114.
            try {
                mDocinPluginSpUtil.setAutoDownloadPluginBlocked(true);
                if (isCiBaPause || (DocinApplication.getInstance().isCiBaPluginDownloading && isCiBaPluginLoading)) {
                    isCiBaCancel = true;
                    DownloadTask2 cibapluginDownload = DocinApplication.getInstance().getPluginDownloadTaskFromCache("114");
                    if (cibapluginDownload != null) {
                        cibapluginDownload.cancel();
                    } else {
                        canclePluginDownload("114");
                    }
                } else {
                    showDeletePluginDialog("plugin_ciba");
                }
            } catch (Exception e) {
                e.printStackTrace();
                cibaPluginBeforeDownloadState();
            }
        }

    }

    /**
     * Expanding a panel shows it and swaps the installed arrow for the uninstall arrow; each hide
     * method does the reverse, and the three pairs differ only in their views.
     */
    private void showCiBaPluginUninstall() {
        rl_moresetting_cibaplugin_uninstall.setVisibility(View.VISIBLE);

        iv_cibaplugin_arrow_installed.setVisibility(View.GONE);
        iv_cibaplugin_arrow_uninstall.setVisibility(View.VISIBLE);
    }

    private void hideCiBaPluginUninstall() {
        rl_moresetting_cibaplugin_uninstall.setVisibility(View.GONE);

        iv_cibaplugin_arrow_installed.setVisibility(View.VISIBLE);
        iv_cibaplugin_arrow_uninstall.setVisibility(View.GONE);
    }

    private void showPdfPluginUninstall() {
        rl_moresetting_pdfplugin_uninstall.setVisibility(View.VISIBLE);

        iv_pdfplugin_arrow_installed.setVisibility(View.GONE);
        iv_pdfplugin_arrow_uninstall.setVisibility(View.VISIBLE);
    }

    private void hidePdfPluginUninstall() {
        rl_moresetting_pdfplugin_uninstall.setVisibility(View.GONE);

        iv_pdfplugin_arrow_installed.setVisibility(View.VISIBLE);
        iv_pdfplugin_arrow_uninstall.setVisibility(View.GONE);
    }

    private void showTTSZkyPluginUninstall() {
        rl_moresetting_ttsplugin_zky_uninstall.setVisibility(View.VISIBLE);

        iv_ttsplugin_zky_arrow_installed.setVisibility(View.GONE);
        iv_ttsplugin_zky_arrow_uninstall.setVisibility(View.VISIBLE);
    }

    private void hideTTSZkyPluginUninstall() {
        rl_moresetting_ttsplugin_zky_uninstall.setVisibility(View.GONE);

        iv_ttsplugin_zky_arrow_installed.setVisibility(View.VISIBLE);
        iv_ttsplugin_zky_arrow_uninstall.setVisibility(View.GONE);
    }

    /**
     * 显示卸载插件对话框
     */
    public void showDeletePluginDialog(final String pluginName) {
        // OK dismisses the dialog and then runs the delete method matching the key; a key that
        // matches none only dismisses. Cancel only dismisses.
        VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
            @Override
            public void onOKBtn(Dialog dialog) {
                dialog.dismiss();
                if ("plugin_mupdf".equals(pluginName)) {
                    deletePdfPlugin();
                } else if ("plugin_tts_zky".equals(pluginName)) {
                    deleteTTSPlugin();
                } else if ("plugin_ciba".equals(pluginName)) {
                    deleteCiBaPlugin();
                }
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                dialog.dismiss();
            }
        }, DocinPluginActivity.this, "温馨提示", "确定卸载插件？", "确定", "取消");
    }

    /**
     * Sends the all-false state, which the receiver treats as a reset to the download state. All
     * three branches write the same four keys into the shared pluginIntent, so each call
     * overwrites the previous values. 111 and unknown numbers send nothing.
     */
    private void canclePluginDownload(String pluginName) {
        if ("110".equals(pluginName)) {
            Bundle pluginExtras = new Bundle();
            pluginExtras.putString("pluginName", "pdfplugin");
            pluginExtras.putBoolean("isPluginPause", false); // 暂停
            pluginExtras.putBoolean("isPluginLoading", false); // 正在下载
            pluginExtras.putBoolean("isDownloadSuccess", false); // 下载成功
            pluginIntent.putExtras(pluginExtras);
            sendBroadcast(pluginIntent);
        } else if ("111".equals(pluginName)) {
            // 111 不发送广播
        } else if ("112".equals(pluginName)) {
            Bundle pluginExtras = new Bundle();
            pluginExtras.putString("pluginName", "ttsplugin_zky");
            pluginExtras.putBoolean("isPluginPause", false); // 暂停
            pluginExtras.putBoolean("isPluginLoading", false); // 正在下载
            pluginExtras.putBoolean("isDownloadSuccess", false); // 下载成功
            pluginIntent.putExtras(pluginExtras);
            sendBroadcast(pluginIntent);
        } else if ("114".equals(pluginName)) {
            Bundle pluginExtras = new Bundle();
            pluginExtras.putString("pluginName", "cibaplugin");
            pluginExtras.putBoolean("isPluginPause", false); // 暂停
            pluginExtras.putBoolean("isPluginLoading", false); // 正在下载
            pluginExtras.putBoolean("isDownloadSuccess", false); // 下载成功
            pluginIntent.putExtras(pluginExtras);
            sendBroadcast(pluginIntent);
        }
    }

    /**
     * Shows the loading dialog on the UI thread, deletes the plugin directory on a new thread, and
     * then returns to the UI thread to dismiss the dialog and show the download state. Unlike
     * pdfpluginBeforeDownloadState, it leaves the flags, the downloader URL and the enabled state
     * as they are.
     */
    public void deletePdfPlugin() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                // 删除PDF插件
                File pdfppluginLib = new File(PluginFileUtils.getPdfPluginPath());
                // When the directory does not exist, nothing is logged or deleted, but the row is
                // still reset below.
                if (pdfppluginLib.exists()) {
                    Logger2.log("pdfplugin", "卸载PDF插件");
                    PluginFileUtils.deleteRecursively(pdfppluginLib);
                }
                // 下载之前插件状态重置
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Guarded so that a dialog already dismissed is not dismissed again.
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        rl_moresetting_pdfplugin_uninstall.setVisibility(View.GONE);

                        iv_pdfplugin_arrow_installed.setVisibility(View.GONE);
                        iv_pdfplugin_arrow_uninstall.setVisibility(View.GONE);

                        tv_moresetting_pdfplugin_downloadprogress.setText("下载");
                        iv_moresetting_pdfplugin_download.setVisibility(View.VISIBLE);
                        iv_moresetting_pdfplugin_downloaded.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }

    /**
     * Read-aloud removal deletes two locations, the plugin library path and CloudSettings.libDir,
     * each only if it exists, and then resets the row the same way the PDF method does.
     */
    public void deleteTTSPlugin() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                // 删除朗读插件
                File ttspluginLib = new File(PluginFileUtils.getTtsPluginPath());
                if (ttspluginLib.exists()) {
                    Logger2.log("ttsplugin", "卸载TTS插件lib");
                    PluginFileUtils.deleteRecursively(ttspluginLib);
                }
                // 删除朗读插件资源
                File ttspluginRes = new File(CloudSettings.libDir);
                if (ttspluginRes.exists()) {
                    Logger2.log("ttsplugin", "卸载TTS插件res");
                    PluginFileUtils.deleteRecursively(ttspluginRes);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        rl_moresetting_ttsplugin_zky_uninstall.setVisibility(View.GONE);

                        iv_ttsplugin_zky_arrow_installed.setVisibility(View.GONE);
                        iv_ttsplugin_zky_arrow_uninstall.setVisibility(View.GONE);

                        tv_moresetting_ttsplugin_zky_downloadprogress.setText("下载");
                        iv_moresetting_ttsplugin_zky_download.setVisibility(View.VISIBLE);
                        iv_moresetting_ttsplugin_zky_downloaded.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }

    /**
     * Dictionary removal deletes only CloudSettings.cibaPluginDir and then resets the dictionary
     * row on the UI thread.
     */
    public void deleteCiBaPlugin() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                // 删除查词插件
                File cibapluginLib = new File(CloudSettings.cibaPluginDir);
                if (cibapluginLib.exists()) {
                    Logger2.log("cibaplugin", "卸载词霸插件");
                    PluginFileUtils.deleteRecursively(cibapluginLib);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        rl_moresetting_cibaplugin_uninstall.setVisibility(View.GONE);

                        iv_cibaplugin_arrow_installed.setVisibility(View.GONE);
                        iv_cibaplugin_arrow_uninstall.setVisibility(View.GONE);

                        tv_moresetting_cibaplugin_downloadprogress.setText("下载");
                        iv_moresetting_cibaplugin_download.setVisibility(View.VISIBLE);
                        iv_moresetting_cibaplugin_downloaded.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }

    /**
     * Posts the toast through runOnUiThread, so it can be called from any thread.
     */
    public void showToastInMainThread(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(str);
            }
        });
    }
}
