/*
 * Singleton that drives the install dialog for the x86 reader plugin from one of three host
 * activities and mirrors download progress in it. createInstallDialog builds the dialog and keeps
 * its percent text and progress bar in fields. registerProgressReceiver then attaches a receiver
 * to the same host, and each progress broadcast updates those views while the dialog is showing.
 * Tapping the percent text either starts a download through startInstall, which warns first on a
 * mobile network, or closes the dialog and reports onFinish. Views and receiver live in the
 * singleton, so a later dialog or registration replaces the earlier one.
 */
package app.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.download6.DownloadTask2;
import app.util.VerifyDialogs;

import com.pelvetor.bookshop.charge.ui.PurcharseRecordActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.plugin.PluginDownloader;
import com.zenvivel.mmbookreader.MMBookReader;

import util.NetworkUtils;

import java.lang.ref.WeakReference;

/**
 * 首页和购买记录中安装x86阅读插件管理类
 */

public class PluginInstallManager {
    /**
     * Created lazily by getInstance and shared by every host activity, so the view and receiver
     * fields below belong to whichever dialog or registration came last.
     */
    private static PluginInstallManager instance;
    /**
     * Set by createInstallDialog and read by the click handlers and the receiver; all three stay
     * null until a dialog has been built, which is why updatePercentText checks for null.
     */
    private Dialog dialog;
    private TextView percentText;
    private ProgressBar progressBar;

    /**
     * Weak so the singleton does not keep a host activity alive; each field is overwritten
     * whenever resolveHostActivity sees another host of that type.
     */
    private WeakReference<MMBookReader> readerWeakReference;
    private WeakReference<DocinHomeActivity> homeWeakReference;
    private WeakReference<PurcharseRecordActivity> purcharseRecordWeakReference;

    /**
     * 注册广播，拿到触发广播的宿主activity
     */
    @Nullable
    private Activity resolveHostActivity(Activity context) {
        // Returns the passed activity itself when it is one of the three supported types, and null
        // otherwise. get() right after construction yields the same object, because the caller
        // still holds it strongly.
        if (context instanceof MMBookReader) {
            readerWeakReference = new WeakReference<>((MMBookReader) context);
            return readerWeakReference.get();
        } else if (context instanceof DocinHomeActivity) {
            homeWeakReference = new WeakReference<>((DocinHomeActivity) context);
            return homeWeakReference.get();
        } else if (context instanceof PurcharseRecordActivity) {
            purcharseRecordWeakReference = new WeakReference<>((PurcharseRecordActivity) context);
            return purcharseRecordWeakReference.get();
        }
        return null;
    }
    public static String VERSION = "1.0";
    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * second check stops two threads that both saw null from each building one.
     */
    public static PluginInstallManager getInstance() {
        if (null == instance) {
            synchronized (PluginInstallManager.class) {
                if (null == instance) {
                    instance = new PluginInstallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Defined as the negation of needsPluginDownload, so the two can never disagree.
     */
    public boolean isPluginInstalled() {
        return !needsPluginDownload();
    }

    //是否需要下载插件
    public boolean needsPluginDownload() {
        // Read by startInstall and by the percent-text click handler to choose between downloading
        // and finishing.
        return false;
    }

    /**
     * 点击“安装”，开始下载x86reader
     */
    public void startInstall(final Activity context) {
        // A cached task under key "115" means a download was already started, and then nothing is
        // done here, so repeated taps do not start a second download.
        DownloadTask2 downloadTask2 = DocinApplication.getInstance().getPluginDownloadTaskFromCache("115");
        if (needsPluginDownload() && downloadTask2 == null) {
            //未安装插件且之前未开启过下载的任务，则重新下载
            if (NetworkUtils.isMobileNetwork(context)) {
                showWifiWarning(context);
            } else {
                if (NetworkUtils.isNetworkConnected(context)) {

                    // -1 shows the in-progress label instead of a number. The label is set only
                    // when connected, but the download request below is made either way.
                    updatePercentText(-1);
                }
                PluginDownloader.getInstance(context).downloadX86Reader();
            }
        }
    }

    /**
     * 更新下载百分比
     */
    private void updatePercentText(int progress) {
        // Does nothing before a dialog exists. The text is made non-clickable so taps during a
        // download cannot start it again; for example, progress 42 shows "42%".
        if (percentText == null)
            return;
        percentText.setClickable(false);
        percentText.setTextColor(Color.parseColor("#3EACE8"));
        if (progress < 0) {
            percentText.setText("下载中");
        } else {
            percentText.setText(progress + "%");
        }

    }

    /**
     * 获取百分比文本
     */
    private TextView getPercentText() {
        return percentText;
    }

    /**
     * 获取插件更新dialog
     */
    private Dialog getDialog() {
        return dialog;
    }

    /**
     * 获取进度条
     */
    private ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * 创建安装插件的确认dialog
     */
    public Dialog createInstallDialog(final Activity context, final InstallDialogListener listener) {
        // Unsupported or finishing hosts get no dialog and a null return, so callers must handle
        // null.
        Activity hostActivity = resolveHostActivity(context);
        if (hostActivity == null || hostActivity.isFinishing()) {
            return null;
        }
        // The result is kept in the singleton field, so an earlier dialog's views are no longer
        // updated once this one replaces it.
        dialog = VerifyDialogs.showThreeLineDialog(hostActivity, "温馨提示",
                "安装x86阅读库后，即可享受优质的阅读服务。",
                "安装");
        if (dialog == null) {
            return null;
        }
        // Back presses and outside taps cannot close it; only the close image does, and that path
        // also reports onCancel to the listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // These ids must exist in the dialog's layout; the receiver and updatePercentText write to
        // the views found here.
        percentText = (TextView) dialog.findViewById(R.id.tv_view_plugin_percent);
        progressBar = (ProgressBar) dialog.findViewById(R.id.pb_view_plugin_install);
        ImageView close = (ImageView) dialog.findViewById(R.id.image_view_plugin_install_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // The percent text doubles as the action button: it shows install, progress, or the read
        // label depending on the last broadcast.
        percentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needsPluginDownload()) {
                    // Uses the resolved host rather than the raw argument, which is the same
                    // object when resolution succeeds.
                    startInstall(hostActivity);
                } else {
                    getDialog().dismiss();

                    if (listener != null)
                        listener.onFinish();
                }
            }
        });

        return dialog;
    }

    /**
     * 注册下载进度广播
     */
    public void registerProgressReceiver(Activity context) {
        // Registers only on a supported, non-finishing host; pass the same host to
        // unregisterProgressReceiver later so the receiver is removed from the context it was
        // registered on.
        Activity hostActivity = resolveHostActivity(context);
        if (hostActivity != null && !hostActivity.isFinishing()) {
            receiver = new PluginProgressReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelvetor.newshelf.plugin.x86.RECEIVER");
            hostActivity.registerReceiver(receiver, filter);
        }
    }

    /**
     * 获取广播,展示已下载的百分比
     */
    private PluginProgressReceiver receiver;

    /**
     * Any exception from unregisterReceiver, such as one for a receiver not registered on that
     * activity, is caught and printed instead of propagating to the caller.
     */
    public void unregisterProgressReceiver(Activity context) {
        try {
            Activity hostActivity = resolveHostActivity(context);
            // An unsupported host returns early, and the receiver field stays set.
            if (hostActivity == null) {
                return;
            }
            if (receiver != null) {
                hostActivity.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断安装进度
    private class PluginProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The three flags encode four states: paused, loading, succeeded, or waiting/failed.
            // Any other combination falls through every branch and changes nothing.
            if (intent.getAction().equals("com.pelvetor.newshelf.plugin.x86.RECEIVER")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String pluginName = bundle.getString("pluginName");
                    boolean isPluginPause = bundle.getBoolean("isPluginPause");
                    boolean isPluginLoading = bundle.getBoolean("isPluginLoading");
                    boolean isDownloadSuccess = bundle.getBoolean("isDownloadSuccess");

                    if ("x86ReaderPlugin".equals(pluginName)) {
                        if (isPluginPause && !isPluginLoading && !isDownloadSuccess) {
                            // 暂停时不更新界面
                        } else if (!isPluginPause && isPluginLoading && !isDownloadSuccess) {
                            // The percent goes to both the bar and the text, and only while the
                            // dialog is showing; a closed dialog ignores progress.
                            int percent = bundle.getInt("x86ReaderPluginPercent");
                            // 加载进度百分比
                            if (getDialog() != null && getDialog().isShowing()) {
                                getProgressBar().setProgress(percent);
                                pushProgress(percent);
                            }
                        } else if (!isPluginLoading && !isPluginPause && isDownloadSuccess) {
                            // 插件安装成功
                            if (getDialog() != null && getDialog().isShowing()) {
                                // On success the bar is filled and the text turns into a clickable
                                // read button, whose tap is handled by the percent-text listener
                                // set in createInstallDialog.
                                getProgressBar().setProgress(100);
                                getPercentText().setText("阅读");
                                getPercentText().setTextColor(Color.WHITE);
                                getPercentText().setClickable(true);
                            }
                        } else if (!isPluginLoading && !isPluginPause && !isDownloadSuccess) {
                            // 插件等待下载/下载失败
                            if (getDialog() != null && getDialog().isShowing()) {
                                // Waiting or failed resets the text to a clickable install button,
                                // so a tap can try the download again.
                                getPercentText().setText("安装");
                                getPercentText().setTextColor(Color.WHITE);
                                getPercentText().setClickable(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 下载前提示网络
     */
    private void showWifiWarning(final Activity context) {

        // Confirm repeats the non-mobile branch of startInstall: the in-progress label, only when
        // connected, then the download request. Cancel only closes the warning.
        VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
            @Override
            public void onOKBtn(Dialog dialog) {
                dialog.dismiss();
                if (NetworkUtils.isNetworkConnected(context)) {
                    pushProgress(-1);
                }
                PluginDownloader.getInstance(context).downloadX86Reader();
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                dialog.dismiss();
            }
        }, context, "温馨提示", "当前处于非WiFi环境下，确定继续下载？", "继续", "取消");
    }

    /**
     * onCancel comes from the close image and onFinish from the percent text when no download is
     * needed; the listener may be null.
     */
    public interface InstallDialogListener {
        public void onCancel();

        public void onFinish();
    }

    /**
     * Thin wrapper over updatePercentText, shared by the receiver and the network warning.
     */
    private void pushProgress(int progress) {
        updatePercentText(progress);
    }
}
