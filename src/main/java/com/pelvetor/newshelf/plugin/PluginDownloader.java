/*
 * Fetches and installs optional reader plugins (a PDF library, a TTS library plus TTS resources, a
 * WPS installer, a dictionary and an x86 reader library), each identified by a string code from
 * "110" to "115". Each downloadX entry point checks the network and a per-plugin in-progress flag
 * on DocinApplication, then sets that flag. It then either reuses a cached URL or asks
 * BookStoreApi for one; the lookup callback posts a message to handler, which calls
 * startPluginDownload. startPluginDownload obtains storage permission and starts a DownloadTask2
 * wired to downloadCallback, whose finish branch unpacks the archive through an installX method.
 * Every state change is broadcast on the shared downloadIntent (or on x86ReaderIntent), and
 * onDownloadFail, onCancel and the unzip-based install methods reset the in-progress flag so the
 * entry point can run again.
 */
package com.pelvetor.newshelf.plugin;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2.StringCallback;
import app.util.AppUtils;
import app.cloud.CloudSettings;
import app.download6.CibaDictDownloadTask;
import app.download6.DownloadListener;
import app.download6.DownloadTask2;
import app.download6.MupdfLibDownloadTask;
import app.download6.ReaderLibDownloadTask;
import app.download6.TtsLibDownloadTask;
import app.download6.WpsDownloadTask;
import download2.DownloadListener.DownloadFailReason;
import permission.PermissionHelper;
import app.plugin.DictResourceChecker;
import app.plugin.PluginFileUtils;
import app.plugin.PluginInstallManager;
import app.plugin.PluginUpdateChecker;
import app.plugin.TtsResourceChecker;
import app.plugin.ZipUtils;
import util.AppContext;
import util.Logger2;
import util.NetworkUtils;
import util.ToastUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvetor.CBook.CBook;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.shelf.CallWps;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 插件下载管理器
 */
public class PluginDownloader {
    /**
     * Holds the application context, taken again here even when getInstance already passed one, so
     * the long-lived object keeps no Activity.
     */
    public Context context;
    /**
     * Created lazily by getInstance; later calls return this same object whatever context they
     * pass.
     */
    public static PluginDownloader instance;
    /**
     * Reused for every broadcast except the x86 reader's. Intent.putExtras merges each bundle into
     * the extras already on the intent, so keys from earlier broadcasts, such as a percent key,
     * stay on it until they are overwritten.
     */
    public Intent downloadIntent = new Intent(DocinPluginActivity.PLUGIN_DOWNLOAD_ACTION);
    /**
     * Used instead of downloadIntent for every type 115 status broadcast.
     */
    public Intent x86ReaderIntent = new Intent("com.pelvetor.newshelf.plugin.x86.RECEIVER");
    /**
     * Sent with no extras once the PDF archive has been unpacked, in addition to the status
     * broadcast.
     */
    public Intent pdfReceiverIntent = new Intent(PdfPluginReceiver.downloadCompleteAction);
    /**
     * Resolved download URLs, one per plugin. When one is non-empty, its entry point skips the
     * BookStoreApi lookup and downloads from it directly. The lookup callbacks set them; the clear
     * methods and the entry points' exception paths reset them.
     */
    public String pdfUrl = null;
    public String ttsUrl = null;
    public String ttsResUrl = null;
    public String cibaUrl = null;
    public String wpsUrl = null;
    public String x86Url = null;
    /**
     * Set by downloadCiba. While true, type 114 progress is broadcast even when the listener would
     * intercept it.
     */
    public boolean cibaForced;
    /**
     * Held weakly so the singleton does not keep the listener alive; every notification checks
     * get() and is skipped once the listener has been collected.
     */
    public WeakReference<PluginDownloadListener> listenerRef;

    /**
     * Held strongly and notified only for TTS resource (type 112) progress, in addition to that
     * stage's broadcast.
     */
    public ProgressListener progressListener;

    public interface ProgressListener {
        void onProgress(int progress);
    }
    
    /**
     * Each callback receives a plugin type code. shouldInterceptDownload returning true suppresses
     * that tick's progress broadcast. onPluginPrepare fires as an entry point begins its work.
     * onDownloadStart fires after task.start(). onDownloadError comes only from an entry point's
     * exception path.
     */
    public interface PluginDownloadListener {
        void onPluginPrepare(String pluginType);
        boolean shouldInterceptDownload(String pluginType);
        void onDownloadError(String pluginType);
        void onDownloadStart(String pluginType);
    }

    /**
     * Double-checked creation under the class lock; the first caller's application context is the
     * one kept.
     */
    public static PluginDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginDownloader.class) {
                if (instance == null) {
                    instance = new PluginDownloader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public PluginDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Built by the no-argument Handler constructor during field initialisation, so it runs
     * messages on the Looper of the thread that constructs this object. The URL lookup callbacks
     * post here, which means startPluginDownload and the lookup-failure broadcasts run on that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes come in pairs, the first carrying the resolved URL in obj and starting the
            // download, the second reporting a failed lookup: 272/273 PDF (110), 274/275 TTS
            // library (111), 276/277 TTS resources (112), 278/279 dictionary (114), 280/281 WPS
            // (113), 288/289 x86 reader (115).
            switch (msg.what) {
                case 272:
                    String pdfUrl = (String) msg.obj;
                    startPluginDownload("110", pdfUrl);
                    break;
                case 273:
                    // The lookup failed before any task existed, so downloadCallback never runs
                    // for it; the flag is reset here instead. The all-false bundle tells receivers
                    // the download ended without success.
                    DocinApplication.getInstance().isPdfPluginDownloading = false;
                    Bundle pdfPluginBundle = new Bundle();
                    pdfPluginBundle.putString("pluginName", "pdfplugin");
                    pdfPluginBundle.putBoolean("isPluginPause", false);
                    pdfPluginBundle.putBoolean("isPluginLoading", false);
                    pdfPluginBundle.putBoolean("isDownloadSuccess", false);
                    downloadIntent.putExtras(pdfPluginBundle);
                    context.sendBroadcast(downloadIntent);
                    break;
                case 274:
                    String ttsUrl = (String) msg.obj;
                    startPluginDownload("111", ttsUrl);
                    break;
                case 275:
                    DocinApplication.getInstance().isTTSPluginDownloading = false;
                    Bundle ttsPluginBundle = new Bundle();
                    ttsPluginBundle.putString("pluginName", "ttsplugin_zky");
                    ttsPluginBundle.putBoolean("isPluginPause", false);
                    ttsPluginBundle.putBoolean("isPluginLoading", false);
                    ttsPluginBundle.putBoolean("isDownloadSuccess", false);
                    downloadIntent.putExtras(ttsPluginBundle);
                    context.sendBroadcast(downloadIntent);
                    break;
                case 276:
                    String ttsResUrl = (String) msg.obj;
                    startPluginDownload("112", ttsResUrl);
                    break;
                case 277:
                    // A failed resource lookup ends the whole TTS flow, so it uses the same flag
                    // and plugin name as the library stage.
                    DocinApplication.getInstance().isTTSPluginDownloading = false;
                    Bundle ttsResBundle = new Bundle();
                    ttsResBundle.putString("pluginName", "ttsplugin_zky");
                    ttsResBundle.putBoolean("isPluginPause", false);
                    ttsResBundle.putBoolean("isPluginLoading", false);
                    ttsResBundle.putBoolean("isDownloadSuccess", false);
                    downloadIntent.putExtras(ttsResBundle);
                    context.sendBroadcast(downloadIntent);
                    break;
                case 280:
                    String wpsUrl = (String) msg.obj;
                    startPluginDownload("113", wpsUrl);
                    break;
                // Of the lookup-failure codes, only this one also shows a toast.
                case 281:
                    DocinApplication.getInstance().isWPSPluginDownloading = false;
                    showToast("获取WPS下载链接失败");
                    Bundle wpsBundle = new Bundle();
                    wpsBundle.putString("pluginName", "wpsplugin");
                    wpsBundle.putBoolean("isPluginPause", false);
                    wpsBundle.putBoolean("isPluginLoading", false);
                    wpsBundle.putBoolean("isDownloadSuccess", false);
                    downloadIntent.putExtras(wpsBundle);
                    context.sendBroadcast(downloadIntent);
                    break;
                case 278:
                    String cibaUrl = (String) msg.obj;
                    startPluginDownload("114", cibaUrl);
                    break;
                case 279:
                    DocinApplication.getInstance().isCiBaPluginDownloading = false;
                    Bundle cibaBundle = new Bundle();
                    cibaBundle.putString("pluginName", "cibaplugin");
                    cibaBundle.putBoolean("isPluginPause", false);
                    cibaBundle.putBoolean("isPluginLoading", false);
                    cibaBundle.putBoolean("isDownloadSuccess", false);
                    downloadIntent.putExtras(cibaBundle);
                    context.sendBroadcast(downloadIntent);
                    break;
                case 288:
                    String x86Url = (String) msg.obj;
                    startPluginDownload("115", x86Url);
                    break;
                // The x86 reader reports on x86ReaderIntent, not downloadIntent.
                case 289:
                    DocinApplication.getInstance().isX86ReaderPluginDownloading = false;
                    Bundle x86Bundle = new Bundle();
                    x86Bundle.putString("pluginName", "x86ReaderPlugin");
                    x86Bundle.putBoolean("isPluginPause", false);
                    x86Bundle.putBoolean("isPluginLoading", false);
                    x86Bundle.putBoolean("isDownloadSuccess", false);
                    x86ReaderIntent.putExtras(x86Bundle);
                    context.sendBroadcast(x86ReaderIntent);
                    break;
            }
        }
    };

    /**
     * Replaces any earlier listener; only one is tracked at a time.
     */
    public void setListener(PluginDownloadListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Makes the next TTS flow look up both the library URL and the resource URL again.
     */
    public void clearTtsUrls() {
        ttsResUrl = null;
        ttsUrl = null;
    }

    public void clearPdfUrl() {
        pdfUrl = null;
    }

    public void clearWpsUrl() {
        wpsUrl = null;
    }

    public void clearCibaUrl() {
        cibaUrl = null;
    }

    /**
     * Entry point for the PDF library (type 110). The existing plugin directory is deleted before
     * the network check, so it is removed even when the method then returns for lack of network.
     */
    public void downloadPdf() {
        // 清理旧的PDF插件文件
        File pdfDir = new File(PluginFileUtils.getPdfPluginPath());
        if (pdfDir.exists()) {
            Logger2.debug("pdfplugin", "delete pdfDir");
            PluginFileUtils.deleteRecursively(pdfDir);
        }
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                showToast("网络不给力，请检查网络设置");
                return;
            }
            // A call made while the flag is set does nothing at all, not even a toast.
            if (!DocinApplication.getInstance().isPdfPluginDownloading) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onPluginPrepare("110");
                }
                DocinApplication.getInstance().isPdfPluginDownloading = true;
                // With no cached URL, the address is resolved asynchronously and the download
                // starts from handler message 272; otherwise it starts at once on the caller's
                // thread.
                if (TextUtils.isEmpty(pdfUrl)) {
                    downloadMupdf();
                } else {
                    startPluginDownload("110", pdfUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The cached URL is cleared and the error reported only while a listener is still
            // reachable; isPdfPluginDownloading is not changed here.
            if (listenerRef != null && listenerRef.get() != null) {
                pdfUrl = null;
                listenerRef.get().onDownloadError("110");
            }
        }
    }

    /**
     * Resolves the PDF library URL by name. For example, with VERSION 5 the name is
     * "docinreader_android_mupdf_lib_5", or "docinreader_android_mupdf_lib_x86_5" when
     * AppUtils.isBuildFieldEmpty() is true.
     */
    public final void downloadMupdf() throws Exception {
        String mupdfName = "docinreader_android_mupdf_lib_" + PluginUpdateChecker.VERSION;
        if (AppUtils.isBuildFieldEmpty()) {
            String mupdfNameX86 = "docinreader_android_mupdf_lib_x86_" + PluginUpdateChecker.VERSION;
            mupdfName = mupdfNameX86;
        }
        // The callback only caches the URL and posts a message, leaving the download start to
        // handler and its thread.
        BookStoreApi.getInstance().getPluginDownloadUrl(mupdfName, new StringCallback() {
            @Override
            public void onString(String downloadUrl) {
                Message msg = Message.obtain();
                msg.what = 272;
                msg.obj = downloadUrl;
                // Cached so that a later downloadPdf can skip the lookup; the handler reads the
                // URL from msg.obj, not from this field.
                pdfUrl = downloadUrl;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String errorMessage) {
                // No obj is attached; message 273 only resets the flag and broadcasts failure.
                Message msg = Message.obtain();
                msg.what = 273;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Entry point for text-to-speech, a two-stage flow: the library (111), then the resources
     * (112). Both stages share isTTSPluginDownloading and the plugin name "ttsplugin_zky".
     */
    public void downloadTts() {
        try {
            // Refuses outright when AppUtils.isBuildFieldEmpty() is true, the same condition that
            // makes downloadMupdf choose the x86 PDF library name.
            if (AppUtils.isBuildFieldEmpty()) {
                showToast("当前语音库不支持此CPU");
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(context)) {
                showToast("网络不给力，请检查网络设置");
                return;
            }
            if (!DocinApplication.getInstance().isTTSPluginDownloading) {
                // Set before the validity check so it covers both stages; installTtsRes or
                // installTts clears it when the flow ends.
                DocinApplication.getInstance().isTTSPluginDownloading = true;
                // When isTtsPluginValid() returns true, the plugin directory is wiped and the
                // library is fetched again. When it returns false, the library stage is skipped
                // and installTtsRes runs the resource stage directly.
                if (TtsResourceChecker.getInstance().isTtsPluginValid()) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onPluginPrepare("111");
                    }
                    File ttsPluginDir = new File(PluginFileUtils.getTtsPluginPath());
                    if (ttsPluginDir.exists()) {
                        Logger2.debug("ttsplugin", "delete TTSDir");
                        PluginFileUtils.deleteRecursively(ttsPluginDir);
                    }
                    if (TextUtils.isEmpty(ttsUrl)) {
                        downloadTtsLib();
                    } else {
                        startPluginDownload("111", ttsUrl);
                    }
                } else {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onPluginPrepare("112");
                    }
                    installTtsRes();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Both stage URLs are cleared so a retry resolves them afresh; this happens only while
            // a listener is reachable.
            if (listenerRef != null && listenerRef.get() != null) {
                ttsResUrl = null;
                ttsUrl = null;
                listenerRef.get().onDownloadError("111");
            }
        }
    }

    /**
     * Resolves the TTS library URL from TtsResourceChecker.VERSION; success posts 274, failure
     * posts 275.
     */
    public final void downloadTtsLib() throws Exception {
        String ttsLibName = "docinreader_android_tts_lib_zky_" + TtsResourceChecker.VERSION;
        BookStoreApi.getInstance().getPluginDownloadUrl(ttsLibName, new StringCallback() {
            @Override
            public void onString(String downloadUrl) {
                Message msg = Message.obtain();
                msg.what = 274;
                msg.obj = downloadUrl;
                ttsUrl = downloadUrl;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String errorMessage) {
                Message msg = Message.obtain();
                msg.what = 275;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Resolves the TTS resource URL; success posts 276, which downloads type 112, and failure
     * posts 277. Unlike the other lookup methods, it declares no exception.
     */
    public final void downloadTtsRes() {
        String ttsResName = "docinreader_android_tts_res_zky_" + TtsResourceChecker.VERSION;
        BookStoreApi.getInstance().getPluginDownloadUrl(ttsResName, new StringCallback() {
            @Override
            public void onString(String downloadUrl) {
                Message msg = Message.obtain();
                msg.what = 276;
                msg.obj = downloadUrl;
                ttsResUrl = downloadUrl;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String errorMessage) {
                Message msg = Message.obtain();
                msg.what = 277;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Entry point for WPS (type 113). The URL is always CallWps.WPS_URL, so no lookup and no
     * cached wpsUrl are involved on this path.
     */
    public void downloadWps() {
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                showToast("网络不给力，请检查网络设置");
                return;
            }
            if (!DocinApplication.getInstance().isWPSPluginDownloading) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onPluginPrepare("113");
                }
                DocinApplication.getInstance().isWPSPluginDownloading = true;
                // Goes straight to the permission request and task start. Completion is handled in
                // downloadCallback's 113 branch, which announces success and asks for installation
                // rather than unpacking anything.
                startPluginDownload("113", CallWps.WPS_URL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listenerRef != null && listenerRef.get() != null) {
                wpsUrl = null;
                listenerRef.get().onDownloadError("113");
            }
        }
    }

    /**
     * Entry point for the dictionary plugin (type 114). force is stored first and decides, for the
     * whole download, whether the listener may suppress its progress broadcasts.
     */
    public void downloadCiba(boolean force) {
        this.cibaForced = force;
        File cibaDictDir = new File(CloudSettings.cibaPluginDir);
        // Deleted before the network check, so an existing dictionary is gone even if the method
        // then returns without downloading.
        if (cibaDictDir.exists()) {
            Logger2.debug("cibaplugin", "delete cibaDictDir");
            PluginFileUtils.deleteRecursively(cibaDictDir);
        }
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                showToast("网络不给力，请检查网络设置");
                return;
            }
            if (!DocinApplication.getInstance().isCiBaPluginDownloading) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onPluginPrepare("114");
                }
                DocinApplication.getInstance().isCiBaPluginDownloading = true;
                // An empty cache resolves the URL through downloadCibaDict and handler message
                // 278.
                if (TextUtils.isEmpty(cibaUrl)) {
                    downloadCibaDict();
                } else {
                    startPluginDownload("114", cibaUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listenerRef != null && listenerRef.get() != null) {
                cibaUrl = null;
                listenerRef.get().onDownloadError("114");
            }
        }
    }

    /**
     * Resolves the dictionary URL from DictResourceChecker.VERSION; success posts 278, failure
     * posts 279.
     */
    public final void downloadCibaDict() throws Exception {
        String cibaDictName = "docinreader_android_ciba_dict_" + DictResourceChecker.VERSION;
        BookStoreApi.getInstance().getPluginDownloadUrl(cibaDictName, new StringCallback() {
            @Override
            public void onString(String downloadUrl) {
                Message msg = Message.obtain();
                msg.what = 278;
                msg.obj = downloadUrl;
                cibaUrl = downloadUrl;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String errorMessage) {
                Message msg = Message.obtain();
                msg.what = 279;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Entry point for the x86 reader library (type 115). It has the same shape as downloadPdf,
     * with status going to x86ReaderIntent.
     */
    public void downloadX86Reader() {
        // 确保插件路径干净
        File readerPluginDir = new File(PluginFileUtils.getReaderPluginPath());
        // Deleted ahead of the network check, as the PDF and dictionary directories are.
        if (readerPluginDir.exists()) {
            PluginFileUtils.deleteRecursively(readerPluginDir);
        }
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                showToast("网络不给力，请检查网络设置");
                return;
            }
            if (!DocinApplication.getInstance().isX86ReaderPluginDownloading) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onPluginPrepare("115");
                }
                DocinApplication.getInstance().isX86ReaderPluginDownloading = true;
                if (TextUtils.isEmpty(x86Url)) {
                    downloadX86Lib();
                } else {
                    startPluginDownload("115", x86Url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listenerRef != null && listenerRef.get() != null) {
                x86Url = null;
                listenerRef.get().onDownloadError("115");
            }
        }
    }

    /**
     * Resolves the reader library URL from PluginInstallManager.VERSION; success posts 288,
     * failure posts 289.
     */
    public final void downloadX86Lib() throws Exception {
        String x86ReaderName = "docinreader_android_reader_lib_x86_" + PluginInstallManager.VERSION;
        BookStoreApi.getInstance().getPluginDownloadUrl(x86ReaderName, new StringCallback() {
            @Override
            public void onString(String downloadUrl) {
                Message msg = Message.obtain();
                msg.what = 288;
                msg.obj = downloadUrl;
                x86Url = downloadUrl;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String errorMessage) {
                Message msg = Message.obtain();
                msg.what = 289;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Common start for every type. Storage permission is requested first; on grant, a task for the
     * type is reused or created with downloadCallback and then started. downloadType must be one
     * of the six codes createTask knows, because start() is called on whatever it returns.
     */
    public final void startPluginDownload(String downloadType, final String url) {
        PermissionHelper.requestPermission("读写存储权限需要授权，否则将不能正常使用", new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // When the application already caches a task for this type, that task is started
                // again and url is not used, so a changed URL takes effect only for a newly
                // created task.
                DownloadTask2 task = DocinApplication.getInstance().getPluginDownloadTaskFromCache(downloadType);
                if (task == null) {
                    task = createTask(downloadType, url, downloadCallback);
                }

                // onDownloadStart is sent only after the task has been told to run.
                task.start();
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onDownloadStart(downloadType);
                }
            }

            @Override
            public void onDenied() {
                // A denial goes down the same path as a failed download, with a null reason: the
                // type's in-progress flag is reset and a failure broadcast goes out.
                downloadCallback.onDownloadFail(downloadType, null);
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * The download task of a plugin code (110 pdf, 111/112 tts, 113 wps, 114 ciba, 115 x86
     * reader); null for any other code.
     */
    public static DownloadTask2 createTask(String downloadType, String url, DownloadListener listener) {
        // Types 111 and 112 share one task class and are told apart only by the downloadType given
        // to it.
        DownloadTask2 task = null;
        if ("110".equals(downloadType)) {
            task = new MupdfLibDownloadTask(downloadType, url, listener);
        } else if ("111".equals(downloadType) || "112".equals(downloadType)) {
            task = new TtsLibDownloadTask(downloadType, url, listener);
        } else if ("113".equals(downloadType)) {
            task = new WpsDownloadTask(downloadType, url, listener);
        } else if ("114".equals(downloadType)) {
            task = new CibaDictDownloadTask(downloadType, url, listener);
        } else if ("115".equals(downloadType)) {
            task = new ReaderLibDownloadTask(downloadType, url, listener);
        }
        return task;
    }

    /**
     * Shared listener for every task created by startPluginDownload; each method branches on
     * downloadType. Every bundle carries pluginName and three booleans. isPluginLoading true means
     * in progress, isPluginPause true means paused, isDownloadSuccess true means done, and all
     * false means failed or cancelled.
     */
    public DownloadListener downloadCallback = new DownloadListener() {
        @Override
        public void onDownloadFinish(String downloadType, String fileUrl) {
            // A finished download still has work left: the archive at fileUrl is unpacked by an
            // install method. WPS is the exception and is only announced.
            if ("110".equals(downloadType)) {
                installPdf(fileUrl);
            } else if ("111".equals(downloadType)) {
                try {
                    // Library stage done: unpack into the TTS plugin directory, delete the
                    // archive, then move on to the resource stage. isTTSPluginDownloading stays
                    // set across this hand-over.
                    ZipUtils.unzipEpubs(fileUrl, PluginFileUtils.getTtsPluginPath());
                    File deleteZipFile = new File(fileUrl);
                    if (deleteZipFile.exists()) {
                        Logger2.debug("ttsplugin", "delete to: " + deleteZipFile.delete());
                    }
                    installTtsRes();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception from unpacking or deleting is reported as a TTS failure
                    // broadcast; installTtsRes catches its own exceptions.
                    Bundle ttsBundle = new Bundle();
                    ttsBundle.putString("pluginName", "ttsplugin_zky");
                    ttsBundle.putBoolean("isPluginPause", false);
                    ttsBundle.putBoolean("isPluginLoading", false);
                    ttsBundle.putBoolean("isDownloadSuccess", false);
                    downloadIntent.putExtras(ttsBundle);
                    context.sendBroadcast(downloadIntent);
                }
            } else if ("112".equals(downloadType)) {
                installTts(fileUrl);
            } else if ("113".equals(downloadType)) {
                // WPS is not unpacked; the flag is cleared and success is broadcast directly.
                DocinApplication.getInstance().isWPSPluginDownloading = false;
                Bundle wpsBundle = new Bundle();
                wpsBundle.putString("pluginName", "wpsplugin");
                wpsBundle.putBoolean("isPluginPause", false);
                wpsBundle.putBoolean("isPluginLoading", false);
                wpsBundle.putBoolean("isDownloadSuccess", true);
                downloadIntent.putExtras(wpsBundle);
                context.sendBroadcast(downloadIntent);
                showToast("WPS下载成功，请安装");
            } else if ("114".equals(downloadType)) {
                installCiba(fileUrl);
            } else if ("115".equals(downloadType)) {
                installX86Reader(fileUrl);
            }
        }

        @Override
        public void onDownload(String downloadType, int progress) {
            // Each progress tick may be suppressed by the listener's shouldInterceptDownload.
            // Otherwise, a loading bundle with the type's own percent key is broadcast.
            if ("110".equals(downloadType)) {

                if (listenerRef != null && listenerRef.get() != null && listenerRef.get().shouldInterceptDownload(downloadType)) {
                    return;
                }

                Bundle pdfPluginBundle = new Bundle();
                pdfPluginBundle.putString("pluginName", "pdfplugin");
                pdfPluginBundle.putBoolean("isPluginPause", false);
                pdfPluginBundle.putBoolean("isPluginLoading", true);
                pdfPluginBundle.putBoolean("isDownloadSuccess", false);
                pdfPluginBundle.putInt("pdfpluginPercent", progress);
                downloadIntent.putExtras(pdfPluginBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("111".equals(downloadType)) {

                if (listenerRef != null && listenerRef.get() != null && listenerRef.get().shouldInterceptDownload(downloadType)) {
                    return;
                }

                Bundle ttsPluginBundle = new Bundle();
                ttsPluginBundle.putString("pluginName", "ttsplugin_zky");
                ttsPluginBundle.putBoolean("isPluginPause", false);
                ttsPluginBundle.putBoolean("isPluginLoading", true);
                ttsPluginBundle.putBoolean("isDownloadSuccess", false);
                // currentDownloadTTSWhat tells receivers which TTS stage the shared
                // ttspluginPercent belongs to, since both stages use that key.
                ttsPluginBundle.putString("currentDownloadTTSWhat", "ttsLib");
                ttsPluginBundle.putInt("ttspluginPercent", progress);
                downloadIntent.putExtras(ttsPluginBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("112".equals(downloadType)) {

                if (listenerRef != null && listenerRef.get() != null && listenerRef.get().shouldInterceptDownload(downloadType)) {
                    return;
                }

                Bundle ttsResBundle = new Bundle();
                ttsResBundle.putString("pluginName", "ttsplugin_zky");
                ttsResBundle.putBoolean("isPluginPause", false);
                ttsResBundle.putBoolean("isPluginLoading", true);
                ttsResBundle.putBoolean("isDownloadSuccess", false);
                ttsResBundle.putString("currentDownloadTTSWhat", "ttsRes");
                ttsResBundle.putInt("ttspluginPercent", progress);
                downloadIntent.putExtras(ttsResBundle);
                context.sendBroadcast(downloadIntent);

                // Only the resource stage feeds progressListener.
                if (progressListener != null) {
                    progressListener.onProgress(progress);
                }
            } else if ("113".equals(downloadType)) {

                if (listenerRef != null && listenerRef.get() != null && listenerRef.get().shouldInterceptDownload(downloadType)) {
                    return;
                }

                Bundle wpsBundle = new Bundle();
                wpsBundle.putString("pluginName", "wpsplugin");
                wpsBundle.putBoolean("isPluginPause", false);
                wpsBundle.putBoolean("isPluginLoading", true);
                wpsBundle.putBoolean("isDownloadSuccess", false);
                wpsBundle.putInt("wpspluginPercent", progress);
                downloadIntent.putExtras(wpsBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("114".equals(downloadType)) {

                // A forced dictionary download skips interception, so its progress is always
                // broadcast.
                if (!cibaForced) {
                    if (listenerRef != null && listenerRef.get() != null && listenerRef.get().shouldInterceptDownload(downloadType)) {
                        return;
                    }
                }

                Bundle cibaBundle = new Bundle();
                cibaBundle.putString("pluginName", "cibaplugin");
                cibaBundle.putBoolean("isPluginPause", false);
                cibaBundle.putBoolean("isPluginLoading", true);
                cibaBundle.putBoolean("isDownloadSuccess", false);
                cibaBundle.putInt("cibapluginPercent", progress);
                downloadIntent.putExtras(cibaBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("115".equals(downloadType)) {

                if (listenerRef != null && listenerRef.get() != null && listenerRef.get().shouldInterceptDownload(downloadType)) {
                    return;
                }

                // Progress for the reader library uses its own percent key on x86ReaderIntent.
                Bundle x86ReaderBundle = new Bundle();
                x86ReaderBundle.putString("pluginName", "x86ReaderPlugin");
                x86ReaderBundle.putBoolean("isPluginPause", false);
                x86ReaderBundle.putBoolean("isPluginLoading", true);
                x86ReaderBundle.putBoolean("isDownloadSuccess", false);
                x86ReaderBundle.putInt("x86ReaderPluginPercent", progress);
                x86ReaderIntent.putExtras(x86ReaderBundle);
                context.sendBroadcast(x86ReaderIntent);
            }
        }

        @Override
        public void onDownloadFail(String downloadType, DownloadFailReason reason) {
            // Failure resets the type's in-progress flag and broadcasts the all-false bundle; 111
            // and 112 both reset the one TTS flag.
            if ("110".equals(downloadType)) {
                DocinApplication.getInstance().isPdfPluginDownloading = false;
                Bundle pdfPluginBundle = new Bundle();
                pdfPluginBundle.putString("pluginName", "pdfplugin");
                pdfPluginBundle.putBoolean("isPluginPause", false);
                pdfPluginBundle.putBoolean("isPluginLoading", false);
                pdfPluginBundle.putBoolean("isDownloadSuccess", false);
                downloadIntent.putExtras(pdfPluginBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("111".equals(downloadType)) {
                DocinApplication.getInstance().isTTSPluginDownloading = false;
                Bundle ttsPluginBundle = new Bundle();
                ttsPluginBundle.putString("pluginName", "ttsplugin_zky");
                ttsPluginBundle.putBoolean("isPluginPause", false);
                ttsPluginBundle.putBoolean("isPluginLoading", false);
                ttsPluginBundle.putBoolean("isDownloadSuccess", false);
                downloadIntent.putExtras(ttsPluginBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("112".equals(downloadType)) {
                DocinApplication.getInstance().isTTSPluginDownloading = false;
                Bundle ttsResBundle = new Bundle();
                ttsResBundle.putString("pluginName", "ttsplugin_zky");
                ttsResBundle.putBoolean("isPluginPause", false);
                ttsResBundle.putBoolean("isPluginLoading", false);
                ttsResBundle.putBoolean("isDownloadSuccess", false);
                downloadIntent.putExtras(ttsResBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("113".equals(downloadType)) {
                DocinApplication.getInstance().isWPSPluginDownloading = false;
                Bundle wpsBundle = new Bundle();
                wpsBundle.putString("pluginName", "wpsplugin");
                wpsBundle.putBoolean("isPluginPause", false);
                wpsBundle.putBoolean("isPluginLoading", false);
                wpsBundle.putBoolean("isDownloadSuccess", false);
                downloadIntent.putExtras(wpsBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("114".equals(downloadType)) {
                DocinApplication.getInstance().isCiBaPluginDownloading = false;
                Bundle cibaBundle = new Bundle();
                cibaBundle.putString("pluginName", "cibaplugin");
                cibaBundle.putBoolean("isPluginPause", false);
                cibaBundle.putBoolean("isPluginLoading", false);
                cibaBundle.putBoolean("isDownloadSuccess", false);
                downloadIntent.putExtras(cibaBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("115".equals(downloadType)) {
                // Of all failure branches, only the x86 reader's shows a toast.
                DocinApplication.getInstance().isX86ReaderPluginDownloading = false;
                showToast("x86阅读库下载失败");
                Bundle x86ReaderBundle = new Bundle();
                x86ReaderBundle.putString("pluginName", "x86ReaderPlugin");
                x86ReaderBundle.putBoolean("isPluginPause", false);
                x86ReaderBundle.putBoolean("isPluginLoading", false);
                x86ReaderBundle.putBoolean("isDownloadSuccess", false);
                x86ReaderIntent.putExtras(x86ReaderBundle);
                context.sendBroadcast(x86ReaderIntent);
            }
        }

        @Override
        public void onPause(String downloadType) {
            // Pause sends isPluginPause true and leaves the in-progress flag set, so the entry
            // points keep refusing new starts until the task fails or is cancelled.
            if ("110".equals(downloadType)) {
                Bundle pdfPluginBundle = new Bundle();
                pdfPluginBundle.putString("pluginName", "pdfplugin");
                pdfPluginBundle.putBoolean("isPluginPause", true);
                pdfPluginBundle.putBoolean("isPluginLoading", false);
                pdfPluginBundle.putBoolean("isDownloadSuccess", false);
                downloadIntent.putExtras(pdfPluginBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("111".equals(downloadType)) {
                // pausing the TTS library download is not reported
            } else if ("112".equals(downloadType)) {
                Bundle ttsResBundle = new Bundle();
                ttsResBundle.putString("pluginName", "ttsplugin_zky");
                ttsResBundle.putBoolean("isPluginPause", true);
                ttsResBundle.putBoolean("isPluginLoading", false);
                ttsResBundle.putBoolean("isDownloadSuccess", false);
                downloadIntent.putExtras(ttsResBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("113".equals(downloadType)) {
                Bundle wpsBundle = new Bundle();
                wpsBundle.putString("pluginName", "wpsplugin");
                wpsBundle.putBoolean("isPluginPause", true);
                wpsBundle.putBoolean("isPluginLoading", false);
                wpsBundle.putBoolean("isDownloadSuccess", false);
                downloadIntent.putExtras(wpsBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("114".equals(downloadType)) {
                Bundle cibaBundle = new Bundle();
                cibaBundle.putString("pluginName", "cibaplugin");
                cibaBundle.putBoolean("isPluginPause", true);
                cibaBundle.putBoolean("isPluginLoading", false);
                cibaBundle.putBoolean("isDownloadSuccess", false);
                downloadIntent.putExtras(cibaBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("115".equals(downloadType)) {
                Bundle x86ReaderBundle = new Bundle();
                x86ReaderBundle.putString("pluginName", "x86ReaderPlugin");
                x86ReaderBundle.putBoolean("isPluginPause", true);
                x86ReaderBundle.putBoolean("isPluginLoading", false);
                x86ReaderBundle.putBoolean("isDownloadSuccess", false);
                x86ReaderIntent.putExtras(x86ReaderBundle);
                context.sendBroadcast(x86ReaderIntent);
            }
        }

        @Override
        public void onCancel(String downloadType) {
            // Cancel mirrors failure: the flag is reset and the all-false bundle is broadcast.
            if ("110".equals(downloadType)) {
                DocinApplication.getInstance().isPdfPluginDownloading = false;
                Bundle pdfPluginBundle = new Bundle();
                pdfPluginBundle.putString("pluginName", "pdfplugin");
                pdfPluginBundle.putBoolean("isPluginPause", false);
                pdfPluginBundle.putBoolean("isPluginLoading", false);
                pdfPluginBundle.putBoolean("isDownloadSuccess", false);
                downloadIntent.putExtras(pdfPluginBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("111".equals(downloadType)) {
                // The library stage only clears the flag; no broadcast is sent for it.
                DocinApplication.getInstance().isTTSPluginDownloading = false;
            } else if ("112".equals(downloadType)) {
                DocinApplication.getInstance().isTTSPluginDownloading = false;
                Bundle ttsResBundle = new Bundle();
                ttsResBundle.putString("pluginName", "ttsplugin_zky");
                ttsResBundle.putBoolean("isPluginPause", false);
                ttsResBundle.putBoolean("isPluginLoading", false);
                ttsResBundle.putBoolean("isDownloadSuccess", false);
                downloadIntent.putExtras(ttsResBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("113".equals(downloadType)) {
                DocinApplication.getInstance().isWPSPluginDownloading = false;
                Bundle wpsBundle = new Bundle();
                wpsBundle.putString("pluginName", "wpsplugin");
                wpsBundle.putBoolean("isPluginPause", false);
                wpsBundle.putBoolean("isPluginLoading", false);
                wpsBundle.putBoolean("isDownloadSuccess", false);
                downloadIntent.putExtras(wpsBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("114".equals(downloadType)) {
                DocinApplication.getInstance().isCiBaPluginDownloading = false;
                Bundle cibaBundle = new Bundle();
                cibaBundle.putString("pluginName", "cibaplugin");
                cibaBundle.putBoolean("isPluginPause", false);
                cibaBundle.putBoolean("isPluginLoading", false);
                cibaBundle.putBoolean("isDownloadSuccess", false);
                downloadIntent.putExtras(cibaBundle);
                context.sendBroadcast(downloadIntent);
            } else if ("115".equals(downloadType)) {
                DocinApplication.getInstance().isX86ReaderPluginDownloading = false;
                Bundle x86ReaderBundle = new Bundle();
                x86ReaderBundle.putString("pluginName", "x86ReaderPlugin");
                x86ReaderBundle.putBoolean("isPluginPause", false);
                x86ReaderBundle.putBoolean("isPluginLoading", false);
                x86ReaderBundle.putBoolean("isDownloadSuccess", false);
                x86ReaderIntent.putExtras(x86ReaderBundle);
                context.sendBroadcast(x86ReaderIntent);
            }
        }
    };

    /**
     * Resource stage of TTS. When isTtsResourcesValid rejects CloudSettings.libDir, the directory
     * is recreated empty and type 112 is downloaded, through downloadTtsRes when ttsResUrl is
     * empty. Otherwise the whole TTS flow ends here as a success.
     */
    public final void installTtsRes() {
        try {
            File file = new File(CloudSettings.libDir);
            if (!TtsResourceChecker.getInstance().isTtsResourcesValid(file)) {
                Logger2.debug("ttsplugin", "ttsRes不存在");
                if (file.exists()) {
                    Logger2.debug("ttsplugin", "delete ttsResDir");
                    PluginFileUtils.deleteRecursively(file);
                }
                // Recreated after the delete so the directory exists before the resource download
                // starts; installTts later unpacks into it.
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (TextUtils.isEmpty(ttsResUrl)) {
                    downloadTtsRes();
                } else {
                    startPluginDownload("112", ttsResUrl);
                }
            } else {
                Logger2.debug("ttsplugin", "ttsRes存在");
                // The resources are already present, so the flag is cleared and success is
                // broadcast without any download.
                DocinApplication.getInstance().isTTSPluginDownloading = false;
                Bundle ttsPluginBundle = new Bundle();
                ttsPluginBundle.putString("pluginName", "ttsplugin_zky");
                ttsPluginBundle.putBoolean("isPluginPause", false);
                ttsPluginBundle.putBoolean("isPluginLoading", false);
                ttsPluginBundle.putBoolean("isDownloadSuccess", true);
                downloadIntent.putExtras(ttsPluginBundle);
                context.sendBroadcast(downloadIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends the TTS flow as a failure and frees the flag.
            DocinApplication.getInstance().isTTSPluginDownloading = false;
            Bundle ttsPluginBundle = new Bundle();
            ttsPluginBundle.putString("pluginName", "ttsplugin_zky");
            ttsPluginBundle.putBoolean("isPluginPause", false);
            ttsPluginBundle.putBoolean("isPluginLoading", false);
            ttsPluginBundle.putBoolean("isDownloadSuccess", false);
            downloadIntent.putExtras(ttsPluginBundle);
            context.sendBroadcast(downloadIntent);
        }
    }

    /**
     * Final TTS stage: the resource archive is unpacked into CloudSettings.libDir and then
     * deleted.
     */
    public final void installTts(String fileUrl) {
        // Cleared before unpacking, so the flag is already free when unpacking fails and a failure
        // is broadcast.
        DocinApplication.getInstance().isTTSPluginDownloading = false;
        try {
            // The delete result is only logged; a leftover archive does not change the success
            // broadcast.
            ZipUtils.unzipEpubs(fileUrl, CloudSettings.libDir);
            File deleteZipFile = new File(fileUrl);
            if (deleteZipFile.exists()) {
                Logger2.debug("ttsplugin", "delete to: " + deleteZipFile.delete());
            }
            Bundle ttsPluginBundle = new Bundle();
            ttsPluginBundle.putString("pluginName", "ttsplugin_zky");
            ttsPluginBundle.putBoolean("isPluginPause", false);
            ttsPluginBundle.putBoolean("isPluginLoading", false);
            ttsPluginBundle.putBoolean("isDownloadSuccess", true);
            downloadIntent.putExtras(ttsPluginBundle);
            context.sendBroadcast(downloadIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Bundle ttsPluginBundle = new Bundle();
            ttsPluginBundle.putString("pluginName", "ttsplugin_zky");
            ttsPluginBundle.putBoolean("isPluginPause", false);
            ttsPluginBundle.putBoolean("isPluginLoading", false);
            ttsPluginBundle.putBoolean("isDownloadSuccess", false);
            downloadIntent.putExtras(ttsPluginBundle);
            context.sendBroadcast(downloadIntent);
        }
    }

    /**
     * The dictionary archive is unpacked into CloudSettings.cibaPluginDir, which downloadCiba
     * emptied beforehand.
     */
    public final void installCiba(String fileUrl) {
        // Cleared before unpacking, as in installTts.
        DocinApplication.getInstance().isCiBaPluginDownloading = false;
        try {
            ZipUtils.unzipEpubs(fileUrl, CloudSettings.cibaPluginDir);
            File deleteZipFile = new File(fileUrl);
            if (deleteZipFile.exists()) {
                Logger2.debug("cibaplugin", "delete to: " + deleteZipFile.delete());
            }
            Bundle cibaBundle = new Bundle();
            cibaBundle.putString("pluginName", "cibaplugin");
            cibaBundle.putBoolean("isPluginPause", false);
            cibaBundle.putBoolean("isPluginLoading", false);
            cibaBundle.putBoolean("isDownloadSuccess", true);
            downloadIntent.putExtras(cibaBundle);
            context.sendBroadcast(downloadIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Bundle cibaBundle = new Bundle();
            cibaBundle.putString("pluginName", "cibaplugin");
            cibaBundle.putBoolean("isPluginPause", false);
            cibaBundle.putBoolean("isPluginLoading", false);
            cibaBundle.putBoolean("isDownloadSuccess", false);
            downloadIntent.putExtras(cibaBundle);
            context.sendBroadcast(downloadIntent);
        }
    }

    /**
     * The PDF archive is unpacked into the PDF plugin path; on success, both the status broadcast
     * and pdfReceiverIntent go out.
     */
    public final void installPdf(String fileUrl) {
        Logger2.debug("pdfplugin", "下载成功");
        // Cleared before unpacking, so a failed unzip still leaves downloadPdf free to start
        // again.
        DocinApplication.getInstance().isPdfPluginDownloading = false;
        try {
            ZipUtils.unzipEpubs(fileUrl, PluginFileUtils.getPdfPluginPath());
            File deleteZipFile = new File(fileUrl);
            if (deleteZipFile.exists()) {
                Logger2.debug("pdfplugin", "delete to: " + deleteZipFile.delete());
            }
            Bundle pdfBundle = new Bundle();
            pdfBundle.putString("pluginName", "pdfplugin");
            pdfBundle.putBoolean("isPluginPause", false);
            pdfBundle.putBoolean("isPluginLoading", false);
            pdfBundle.putBoolean("isDownloadSuccess", true);
            downloadIntent.putExtras(pdfBundle);
            context.sendBroadcast(downloadIntent);
            // Sent after the status broadcast, and only when unpacking and the archive cleanup did
            // not throw.
            context.sendBroadcast(pdfReceiverIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Bundle pdfBundle = new Bundle();
            pdfBundle.putString("pluginName", "pdfplugin");
            pdfBundle.putBoolean("isPluginPause", false);
            pdfBundle.putBoolean("isPluginLoading", false);
            pdfBundle.putBoolean("isDownloadSuccess", false);
            downloadIntent.putExtras(pdfBundle);
            context.sendBroadcast(downloadIntent);
        }
    }

    /**
     * The reader archive is unpacked into the reader plugin path; its native library is then
     * loaded and the engine initialised.
     */
    public final void installX86Reader(String fileUrl) {
        // Cleared first, as in the other install methods.
        DocinApplication.getInstance().isX86ReaderPluginDownloading = false;
        try {
            ZipUtils.unzipEpubs(fileUrl, PluginFileUtils.getReaderPluginPath());
            File deleteZipFile = new File(fileUrl);
            if (deleteZipFile.exists()) {
                Logger2.debug("x86ReaderPlugin", "delete to: " + deleteZipFile.delete());
            }
            Bundle x86ReaderBundle = new Bundle();
            x86ReaderBundle.putString("pluginName", "x86ReaderPlugin");
            x86ReaderBundle.putBoolean("isPluginPause", false);
            x86ReaderBundle.putBoolean("isPluginLoading", false);
            x86ReaderBundle.putBoolean("isDownloadSuccess", true);
            x86ReaderIntent.putExtras(x86ReaderBundle);
            context.sendBroadcast(x86ReaderIntent);
            // The success broadcast has already gone out by this point. System.load reports a
            // failed load with UnsatisfiedLinkError, an Error, which the Exception handler below
            // does not catch.
            System.load(PluginFileUtils.getReaderSoPath());
            CBook.initEngin();
        } catch (Exception e) {
            e.printStackTrace();
            Bundle x86ReaderBundle = new Bundle();
            x86ReaderBundle.putString("pluginName", "x86ReaderPlugin");
            x86ReaderBundle.putBoolean("isPluginPause", false);
            x86ReaderBundle.putBoolean("isPluginLoading", false);
            x86ReaderBundle.putBoolean("isDownloadSuccess", false);
            x86ReaderIntent.putExtras(x86ReaderBundle);
            context.sendBroadcast(x86ReaderIntent);
        }
    }

    /**
     * Posts to the UI thread, so it can be called from handler messages, lookup callbacks or
     * download callbacks on whatever thread they run.
     */
    public final void showToast(final String message) {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(message);
            }
        });
    }
}
