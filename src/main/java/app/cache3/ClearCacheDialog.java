/*
 * Shows a bottom-anchored, full-width dialog for clearing the app's caches, with buttons to clear,
 * open book cache management, or cancel. The constructor starts a scan on an IO thread that
 * collects the cache directories that exist into cacheFiles. It sums their sizes and sends running
 * totals to the main thread, which rewrite the clear button's label. Clearing runs on a separate
 * thread: it empties the image loader's memory and disk caches, calls FileSizeUtils.clearCache,
 * then deletes each collected directory. Because the scan and the clear run on different threads,
 * both lock cacheFiles while they touch it.
 */
package app.cache3;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;

import com.pelvetor.app.update.AppUpdateManager;
import com.pelvetor.newshelf.cache.BookCacheManageActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import util.AppContext;
import util.ToastUtil;
import app.cloud.CloudSettings;
import app.plugin.PluginFileUtils;
import app.prefs.FileSizeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class ClearCacheDialog implements View.OnClickListener {


    /**
     * Built with the transparent style; its content view and buttons are only attached in show().
     */
    public final AlertDialog dialog;
    public final Activity activity;
    /**
     * Filled by the background scan and read by clearCache on another thread, so both synchronize
     * on this list.
     */
    public final ArrayList<File> cacheFiles;
    /**
     * Running total in bytes; zero or less makes the button label show no size.
     */
    public long cacheSize;
    /**
     * Assigned in show(); it stays null until the dialog has been shown.
     */
    public AppCompatButton clearButton;
    public AppCompatButton manageButton;

    /**
     * Only paths present at scan time are recorded, so clearCache deletes nothing that was absent
     * when the scan ran.
     */
    public final void addFileIfExists(File file) {
        if (file.exists()) {
            cacheFiles.add(file);
        }
    }

    public ClearCacheDialog(Activity activity) {
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity, R.style.transparent_dialog).create();
        cacheFiles = new ArrayList<>();
        // Starts the scan at construction, so a size may already be known, or still arriving, when
        // show() runs.
        calculateCacheSize();
    }

    public final void show() {
        // The dialog must be shown before its window content is replaced; without a window, no
        // buttons are bound and clicks do nothing.
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.setContentView(R.layout.dialog_clear_cache);
        window.setGravity(Gravity.BOTTOM);  //设置对话框底部显示
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        clearButton = window.findViewById(R.id.cachedialog_btn_app);
        manageButton = window.findViewById(R.id.cachedialog_btn_book);
        // Uses whatever total has arrived so far; later emissions from the scan overwrite this
        // label.
        if (cacheSize <= 0) {
            clearButton.setText("清除应用缓存");
        } else {
            clearButton.setText("清除应用缓存(" + FileSizeUtils.formatSize(cacheSize) + ")");
        }
        window.findViewById(R.id.cachedialog_btn_cancel).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);
    }

    /**
     * Deletion blocks, so it runs on a new thread; the toast is posted back to the UI thread only
     * after every directory has been handled.
     */
    public final void clearCache() {
        new Thread() {
            @Override
            public void run() {
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                FileSizeUtils.clearCache(activity);
                // Takes the same lock as the scan, so deletion starts only after the scan has
                // finished adding directories.
                synchronized (cacheFiles) {
                    for (File cacheFile : cacheFiles) {
                        // Any path containing CloudSettings.wifiDir is kept, even when it was collected as
                        // a cache directory.
                        if (cacheFile.getAbsolutePath().contains(CloudSettings.wifiDir)) {
                            continue;
                        }
                        PluginFileUtils.deleteRecursively(cacheFile);
                    }
                }
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("已清除");
                    }
                });
            }
        }.start();
    }

    /**
     * Emits the cumulative total after each directory, then once more after the loop. For sizes
     * 10, 0 and 5 the values are 10, 10, 15, then 15 again, and each one replaces the button label
     * on the main thread.
     */
    public final void calculateCacheSize() {
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                synchronized (cacheFiles) {
                    addFileIfExists(new File(CloudSettings.cacheDir));
                    addFileIfExists(new File(CloudSettings.coversDir));
                    addFileIfExists(new File(CloudSettings.fontsDir));
                    addFileIfExists(new File(CloudSettings.crashDir));
                    addFileIfExists(new File(AppUpdateManager.downloadDir));
                    addFileIfExists(activity.getCacheDir());
                    // getExternalCacheDir returns null when shared storage is unavailable, so it
                    // is checked before use.
                    if (activity.getExternalCacheDir() != null) {
                        addFileIfExists(activity.getExternalCacheDir());
                    }
                }
                long size = 0;
                for (File file : cacheFiles) {
                    long s = FileSizeUtils.getFileSize(file);
                    size += s;
                    emitter.onNext(size);
                }
                emitter.onNext(size);
            }
        }).subscribeOn(Schedulers.io()) //在IO线程中计算缓存大小
                .observeOn(AndroidSchedulers.mainThread()) //回到主线程更新按钮文字
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long value) {
                        // Also stored in cacheSize, so a later show() builds its label from the
                        // latest total.
                        cacheSize = value;
                        if (cacheSize <= 0) {
                            clearButton.setText("清除应用缓存");
                        } else {
                            clearButton.setText("清除应用缓存(" + FileSizeUtils.formatSize(cacheSize) + ")");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed; the button keeps the last total it received.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Every button closes the dialog right away; clearing continues in the background after
        // the dialog is gone.
        int id = v.getId();
        if (id == R.id.cachedialog_btn_cancel) {
            dialog.cancel();
        } else if (id == R.id.cachedialog_btn_app) {
            clearCache();
            dialog.cancel();
        } else if (id == R.id.cachedialog_btn_book) {
            openBookCacheManager();
            dialog.cancel();
        }
    }

    public final void openBookCacheManager() {
        BookCacheManageActivity.gotoBookCacheManageActivity(activity);
    }

}
