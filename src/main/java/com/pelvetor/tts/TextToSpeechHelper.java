/*
 * Singleton around Android TextToSpeech, bound to one engine package and used to read text in
 * Chinese. initTts must run first. It creates the engine and, when Chinese is accepted, sets
 * initialized and posts TTS_ANDROID_INIT_SUCCESS on RxBus with a book location. If Chinese is not
 * available, it downloads the engine APK and opens the system installer, and InstallReceiver sets
 * initialized when that package is added. speak checks initialized and Chinese support, rebuilds
 * the engine if needed, and hands off to speakText. release shuts the engine down and clears
 * initialized.
 */
package com.pelvetor.tts;

import app.plugin.PluginFileUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hwangjr.rxbus.RxBus;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

import app.cloud.CloudSettings;

import app.util.AppUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import util.AppContext;

import app.gesture2.ReaderSettings;

import app.reader.data.BookLocation;

public class TextToSpeechHelper {

    public static String DOWNLOAD_URL = "https://xxx/flytek3.0.apk";
    public static String APK_FILE_NAME = "flytek3.0.apk";
    public static String PACKAGE_NAME = "com.iflytek.speechcloud";
    /**
     * Null until initTts runs and again after shutdownTts. speakText uses it without a null check,
     * so initTts must come first.
     */
    public TextToSpeech tts;

    /**
     * Set once Chinese is usable or the engine package has been installed. speak returns at once
     * while it is false.
     */
    public boolean initialized = false;
    public UtteranceProgressListener progressListener;
    /**
     * Last text and listener given to speakText, kept so replay can speak them again.
     */
    public String currentText;

    /**
     * Held weakly; it is used only to start the installer and to register or unregister the
     * install receiver, and those steps are skipped once it is collected.
     */
    public WeakReference<Context> contextRef;

    public InstallReceiver installReceiver;

    public static String getPackageName() {
        return PACKAGE_NAME;
    }

    // 停止朗读并更新语速
    public void updateSpeechRate() {
        if (tts != null) {
            // Stopping first drops queued utterances, so the new rate applies from the next speak
            // call.
            tts.stop();
            tts.setSpeechRate(ReaderSettings.getInstance().getTtsAndroidSpeed());
        }
    }

    public class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = getPackageName();
            // Matches the added package by substring of the data string, which is "package:"
            // followed by the package name.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                    && intent.getDataString().contains(packageName)) {
                initialized = true;
            }
        }
    }

    public final void downloadEngine() {
        // The finished APK is cached under CloudSettings.cacheDir. If it already exists, the
        // download is skipped and the installer opens at once.
        String filePath = CloudSettings.cacheDir + "/" + APK_FILE_NAME;
        File apkFile = new File(filePath);
        if (!apkFile.exists()) {
            // Downloading into a .tmp file and renaming it only on completion keeps a partial
            // download from being taken as the APK on a later call.
            File tmpFile = new File(filePath + ".tmp");
            DownloadTask task = new DownloadTask.Builder(DOWNLOAD_URL, tmpFile)
                    .build();
            task.enqueue(new DownloadListener2() {
                @Override
                public void taskStart(@NonNull DownloadTask task) {
                }

                @Override
                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                                    @Nullable Exception realCause) {
                    if (cause != EndCause.COMPLETED) {
                        // On any end other than COMPLETED, the resume breakpoint is removed and
                        // the partial file deleted, so the next attempt starts from zero.
                        OkDownload.with().breakpointStore().remove(task.getId());
                        if (tmpFile.exists()) {
                            PluginFileUtils.deleteFolderQuietly(tmpFile);
                        }
                    } else {
                        // The installer opens only if the rename succeeds.
                        if (tmpFile.renameTo(apkFile)) {
                            installApk(filePath);
                        }
                    }
                }
            });
        } else {
            installApk(filePath);
        }
    }

    public final void installApk(String filePath) {
        // The receiver is registered before the installer opens so that the ACTION_PACKAGE_ADDED
        // broadcast is not missed. Without a live context, nothing is registered or opened.
        registerInstallReceiver();
        if (contextRef != null && contextRef.get() != null) {
            Context ctx = contextRef.get();
            ctx.startActivity(AppUtils.createFileIntent(ctx, filePath,
                    "application/vnd.android.package-archive", Intent.ACTION_VIEW));
        }

    }

    // 初始化播报器
    public void initTts(Context context, final BookLocation bl) {
        contextRef = new WeakReference<>(context);
        // The engine is built on the application context, and the package name selects which
        // engine to bind. Only the passed context is kept, weakly.
        tts = new TextToSpeech(AppContext.getAppContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.CHINA);
                    tts.setSpeechRate(ReaderSettings.getInstance().getTtsAndroidSpeed());
                    // Only LANG_AVAILABLE and LANG_COUNTRY_AVAILABLE count as usable Chinese. Any
                    // other result starts the engine download instead of marking the helper ready.
                    if (result != TextToSpeech.LANG_AVAILABLE &&
                            result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                        downloadEngine();
                    } else {
                        initialized = true;
                        if (bl == null) {
                            // With no location given, a (-1, -1, -1) location is posted so
                            // subscribers always receive a BookLocation.
                            BookLocation bookLocation = new BookLocation(-1, -1, -1);
                            RxBus.get().post("TTS_ANDROID_INIT_SUCCESS", bookLocation);
                        } else {
                            RxBus.get().post("TTS_ANDROID_INIT_SUCCESS", bl);
                        }
                    }
                }
            }
        }, TextToSpeechHelper.getPackageName());
    }


    public void stopSpeaking() {
        if (tts != null && tts.isSpeaking()) {
            tts.stop();
        }
    }


    public final void registerInstallReceiver() {
        if (contextRef != null && contextRef.get() != null) {
            Context ctx = contextRef.get();
            // Any earlier receiver is unregistered first so repeated installs do not stack
            // receivers. The IllegalArgumentException thrown for a receiver that is not registered
            // is ignored.
            if (installReceiver != null) {
                try {
                    ctx.unregisterReceiver(installReceiver);
                } catch (IllegalArgumentException ignored) {
                }
            }
            IntentFilter intentFilter = new IntentFilter();
            installReceiver = new InstallReceiver();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // The "package" data scheme is needed for the filter to match ACTION_PACKAGE_ADDED,
            // whose data is a package URI.
            intentFilter.addDataScheme("package");
            ctx.registerReceiver(installReceiver, intentFilter);
        }
    }


    public static class SingletonHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialization makes that creation thread-safe.
         */
        public static final TextToSpeechHelper INSTANCE = new TextToSpeechHelper();
    }

    // 获取单例
    public static TextToSpeechHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 释放资源
    public void release() {
        shutdownTts();
        if (contextRef != null && contextRef.get() != null) {
            Context ctx = contextRef.get();
            if (installReceiver != null) {
                ctx.unregisterReceiver(installReceiver);
            }
        }
        installReceiver = null;
        // After release, speak does nothing until a later initTts or package install sets this
        // again.
        initialized = false;
    }

    // 是否正在朗读
    public boolean isSpeaking() {
        return tts != null && tts.isSpeaking();
    }

    // 播报
    public void replay() {
        if (tts != null) {
            // Goes through speak, so the initialized and language checks still apply to the stored
            // text and listener.
            speak(currentText, progressListener);
        }
    }

    // 播放
    public final void speakText(String text, UtteranceProgressListener listener) {
        currentText = text;
        progressListener = listener;
        tts.setOnUtteranceProgressListener(listener);
        // Below Lollipop, the text and listener are stored but nothing is spoken. QUEUE_ADD
        // appends after any utterance in progress, and every utterance uses the same empty id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, "");
        }
    }

    // 朗读文本，中文不可用时重建播报器后再朗读
    public void speak(final String text, final UtteranceProgressListener listener) {
        if (!initialized) {
            return;
        }
        int result = tts.isLanguageAvailable(Locale.CHINA);
        if (result == TextToSpeech.LANG_AVAILABLE ||
                result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
            speakText(text, listener);
            return;
        }
        // When the live engine cannot speak Chinese, it is shut down and replaced. The text is
        // spoken only if the new engine accepts Chinese; otherwise the request is dropped with no
        // callback.
        tts.shutdown();
        tts = new TextToSpeech(AppContext.getAppContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.CHINA);
                    tts.setSpeechRate(ReaderSettings.getInstance().getTtsAndroidSpeed());
                    if (result == TextToSpeech.LANG_AVAILABLE ||
                            result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                        speakText(text, listener);
                    }
                }
            }
        }, TextToSpeechHelper.getPackageName());
    }

    public final void shutdownTts() {
        if (tts != null) {
            // The stored and attached listeners are cleared before stopping, so a later replay
            // starts without the old listener.
            progressListener = null;
            tts.setOnUtteranceProgressListener(null);
            tts.stop();
            tts.shutdown();
        }
        // Nulled in every case, so isSpeaking, stopSpeaking and updateSpeechRate do nothing until
        // initTts runs again.
        tts = null;
    }

}
