/*
 * Lists the books from the application's open book data that have cache files on disk, lets the
 * user select some, and deletes their files and cache folders. Scanning and deleting run on
 * BackgroundExecutor. Each ends by sending one Message to MessageHandler, which hides the progress
 * bar and calls the matching handle method on the main thread. mCacheInfos is the list the adapter
 * draws from. mClearCacheInfos holds the selected items, kept in step with each item's checked
 * flag. mRemainCacheInfos holds the unselected items, worked out before a clear so the list can be
 * rebuilt once it succeeds.
 */
package com.pelvetor.newshelf.cache;

import app.plugin.PluginFileUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.cache3.CacheItem;
import app.common.util.ActivityTransition;
import app.prefs.FileSizeUtils;
import com.pelvetor.bookshop.view.NoScrollListView;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import executor.BackgroundExecutor;
import util.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 清理书籍缓存
 */
public class BookCacheManageActivity extends BaseToolbarActivity implements View.OnClickListener {
    private CheckBox cbCacheSelectAll;
    /**
     * Only one of these is visible at a time: ivCacheSelectAll while every item is selected,
     * ivCacheSelectNone otherwise. Tapping the visible one flips the whole selection.
     */
    private ImageView ivCacheSelectAll, ivCacheSelectNone;
    private NoScrollListView lvCacheBooks;
    private Button btnCacheClear;
    private BookCacheAdapter mAdapter;
    private ScrollView svCacheBooks;
    private RelativeLayout rlNoneCache;
    private ProgressBar progress;

    /**
     * Distinct what codes for the background results, dispatched in MessageHandler.
     */
    private static final int GET_CACHE_SUCCESS = 1;
    private static final int GET_CACHE_FAIL = 16;
    private static final int CLEAR_CACHE_SUCCESS = 17;
    private static final int CLEAR_CACHE_FAIL = 256;

    /**
     * Shared by reference with the adapter, so it is always changed in place and never replaced.
     */
    private List<CacheItem> mCacheInfos = new ArrayList<>();
    private List<CacheItem> mClearCacheInfos = new ArrayList<>();
    private List<CacheItem> mRemainCacheInfos = new ArrayList<>(); // 清理后剩余的缓存

    /**
     * Created while the activity is constructed, so the Handler binds to the looper of that
     * thread, the main thread.
     */
    private MessageHandler mHandler = new MessageHandler(this);

    /**
     * Static, and holds the activity only weakly, so queued messages do not keep a finished
     * activity alive. Once the activity is collected, messages are dropped.
     */
    public static class MessageHandler extends Handler {
        public WeakReference<BookCacheManageActivity> activityRef;

        public MessageHandler(BookCacheManageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BookCacheManageActivity activity = activityRef.get();
            if (activity != null) {
                // Runs for every message, before the specific handler.
                activity.hideProgressBar();

                switch (msg.what) {
                    case GET_CACHE_SUCCESS:
                        activity.handleGetCacheBooksSuccess();
                        break;
                    case GET_CACHE_FAIL:
                        activity.handleGetCacheBooksFail();
                        break;
                    case CLEAR_CACHE_SUCCESS:
                        activity.handleClearCacheBooksSuccess();
                        break;
                    case CLEAR_CACHE_FAIL:
                        activity.handleClearCacheBooksFail();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_book_cache_manage;
    }

    @Override
    public String getToolbarTitle() {
        return "清理书籍缓存";
    }

    @Override
    public void initContentViews() {
        cbCacheSelectAll = (CheckBox) findViewById(R.id.cb_cache_select_all);
        lvCacheBooks = (NoScrollListView) findViewById(R.id.lv_cache_books);
        btnCacheClear = (Button) findViewById(R.id.btn_cache_clear);
        svCacheBooks = (ScrollView) findViewById(R.id.sv_cache_books);
        rlNoneCache = (RelativeLayout) findViewById(R.id.rl_none_cache);
        progress = (ProgressBar) findViewById(R.id.progress);
        ivCacheSelectAll = (ImageView) findViewById(R.id.iv_cache_select_all);
        ivCacheSelectNone = (ImageView) findViewById(R.id.iv_cache_select_none);

        btnCacheClear.setOnClickListener(this);
        ivCacheSelectAll.setOnClickListener(this);
        ivCacheSelectNone.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The adapter shares mCacheInfos, so filling that list and notifying is enough to show
        // items.
        mAdapter = new BookCacheAdapter(this, mCacheInfos);
        lvCacheBooks.setAdapter(mAdapter);
        lvCacheBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggles one item without notifying the adapter. The icon is set through the
                // holder in the view tag, and the flag and selection list change together so they
                // stay consistent.
                CacheItem info = mCacheInfos.get(i);
                BookCacheAdapter.ViewHolder holder = (BookCacheAdapter.ViewHolder) view.getTag();
                if (info.checked) {
                    holder.checkView.setImageResource(R.drawable.tip_cache_check_none);
                    info.checked = false;
                    mClearCacheInfos.remove(info);
                } else {
                    holder.checkView.setImageResource(R.drawable.tip_cache_check);
                    info.checked = true;
                    mClearCacheInfos.add(info);
                }

                // Example: with 3 items, selecting the last unselected one makes both sizes 3 and
                // shows ivCacheSelectAll. Unselecting any item shows ivCacheSelectNone again.
                if (mClearCacheInfos.size() == mCacheInfos.size()) {
                    ivCacheSelectAll.setVisibility(View.VISIBLE);
                    ivCacheSelectNone.setVisibility(View.GONE);
                } else {
                    ivCacheSelectAll.setVisibility(View.GONE);
                    ivCacheSelectNone.setVisibility(View.VISIBLE);
                }
            }
        });

        cbCacheSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Cleared first so items already selected are not added twice.
                    mClearCacheInfos.clear();
                    for (CacheItem info : mCacheInfos) {
                        info.checked = true;
                        mClearCacheInfos.add(info);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    mClearCacheInfos.clear();
                    for (CacheItem info : mCacheInfos) {
                        info.checked = false;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // Called last so the adapter and listeners exist before any scan result arrives.
        getCacheBooks();
    }

    @Override
    public void onClick(View v) {
        if (v == btnCacheClear) {
            // A clear needs at least one selected item. clearBookCache sends a message only for a
            // non-empty selection, so without this check the progress bar would stay up.
            if (mClearCacheInfos.size() <= 0) {
                ToastUtil.show("请选择要清理缓存的书籍");
                return;
            }

            // Items to keep are found before deleting, by testing contains on the selection.
            // Example: items A, B and C with B selected leave A and C here.
            mRemainCacheInfos.clear();
            for (CacheItem info : mCacheInfos) {
                if (!mClearCacheInfos.contains(info)) {
                    mRemainCacheInfos.add(info);
                }
            }

            clearBookCache();
        } else if (v == ivCacheSelectAll) {
            // The all-selected icon was showing, so a tap deselects everything.
            ivCacheSelectAll.setVisibility(View.GONE);
            ivCacheSelectNone.setVisibility(View.VISIBLE);
            mClearCacheInfos.clear();
            for (CacheItem info : mCacheInfos) {
                info.checked = false;
            }
            mAdapter.notifyDataSetChanged();
        } else if (v == ivCacheSelectNone) {
            // The other icon was showing, so a tap selects every item.
            ivCacheSelectAll.setVisibility(View.VISIBLE);
            ivCacheSelectNone.setVisibility(View.GONE);
            mClearCacheInfos.clear();
            for (CacheItem info : mCacheInfos) {
                info.checked = true;
                mClearCacheInfos.add(info);
            }
            mAdapter.notifyDataSetChanged();
        }
    }


    private void getCacheBooks() {
        // All three lists are emptied before a rescan so no selection outlives the items it refers
        // to.
        mCacheInfos.clear();
        mClearCacheInfos.clear();
        mRemainCacheInfos.clear();
        progress.setVisibility(View.VISIBLE);
        svCacheBooks.setVisibility(View.GONE);
        // The Message is taken here and its what is filled in later, once the scan result is
        // known.
        final Message msg = mHandler.obtainMessage();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            // Items collect here on the worker thread instead of in mCacheInfos, which the adapter
            // reads on the main thread.
            private final List<CacheItem> found = new ArrayList<>();

            @Override
            public void run() {
                List<BookMetaInfo> infos = DocinApplication.getInstance().mCurrentOpenBookData;
                for (BookMetaInfo info : infos) {
                    addCacheInfo(info, info.getLocalFile());
                }

                // The scanned items are handed to mCacheInfos on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCacheInfos.addAll(found);
                        // An empty scan reports GET_CACHE_FAIL, which shows the no-cache view.
                        if (mCacheInfos.size() > 0) {
                            msg.what = GET_CACHE_SUCCESS;
                            mHandler.sendMessage(msg);
                        } else {
                            msg.what = GET_CACHE_FAIL;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            }

            // Only books whose local file exists are listed. The size is the file's size plus,
            // when it exists, a folder chosen by dirName: getCacheDir(false) if dirName is set,
            // else getBookDir. Example: a 2,000-byte file and a 500-byte folder give 2,500. A
            // total of 0 or less skips the book.
            public final void addCacheInfo(BookMetaInfo info, File cacheFile) {
                if (cacheFile.exists()) {
                    long cacheSize = FileSizeUtils.getFileSize(cacheFile);
                    File cacheDir;
                    if (!TextUtils.isEmpty(info.getDirName())) {
                        cacheDir = new File(info.getCacheDir(false));
                    } else {
                        cacheDir = new File(info.getBookDir());
                    }
                    if (cacheDir.exists()) {
                        cacheSize += FileSizeUtils.getFileSize(cacheDir);
                    }
                    if (cacheSize <= 0) {
                        return;
                    }

                    CacheItem cacheInfo = new CacheItem();
                    cacheInfo.path = info.stripNameExtension();
                    cacheInfo.bookId = info.getBookId();
                    cacheInfo.size = cacheSize;
                    // Both the file and the folder are kept so a clear can delete each of them.
                    cacheInfo.cacheFile = cacheFile;
                    cacheInfo.cacheDir = cacheDir;

                    found.add(cacheInfo);
                }
            }
        });
    }

    /**
     * 在后台删除选中书籍的缓存文件
     */
    private void clearBookCache() {
        // The list stays hidden until MessageHandler receives the result.
        progress.setVisibility(View.VISIBLE);
        svCacheBooks.setVisibility(View.GONE);
        final Message msg = mHandler.obtainMessage();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each selected item has its file and folder passed to deleteRecursively.
                    // Success is sent only after the loop finishes.
                    if (mClearCacheInfos != null && mClearCacheInfos.size() > 0) {
                        for (CacheItem info : mClearCacheInfos) {
                            PluginFileUtils.deleteRecursively(info.cacheFile);
                            PluginFileUtils.deleteRecursively(info.cacheDir);
                        }

                        msg.what = CLEAR_CACHE_SUCCESS;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception ends the loop at that item and reports CLEAR_CACHE_FAIL
                    // instead of success.
                    msg.what = CLEAR_CACHE_FAIL;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }


    private void handleGetCacheBooksFail() {
        svCacheBooks.setVisibility(View.GONE);
        rlNoneCache.setVisibility(View.VISIBLE);
    }

    /**
     * 清理缓存成功，重新捡出有缓存文件的书籍，并删除被清理缓存的书籍
     */
    private void handleClearCacheBooksSuccess() {
        // The list is rebuilt from mRemainCacheInfos rather than by rescanning the disk. Those
        // items were not in the selection, so their checked flags are already false.
        mClearCacheInfos.clear();
        // Set on every successful clear, whether or not any items remain.
        DocinApplication.getInstance().isNeedRefreshShelf = true;

        if (mRemainCacheInfos != null && mRemainCacheInfos.size() > 0) {
            svCacheBooks.setVisibility(View.VISIBLE);
            rlNoneCache.setVisibility(View.GONE);

            mCacheInfos.clear();
            mCacheInfos.addAll(mRemainCacheInfos);
            mAdapter.notifyDataSetChanged();

        } else {
            svCacheBooks.setVisibility(View.GONE);
            rlNoneCache.setVisibility(View.VISIBLE);
        }

    }

    /**
     * After a failure the list comes back with its items unchanged and nothing selected, matching
     * the none-selected icon.
     */
    private void handleClearCacheBooksFail() {
        ToastUtil.show("清理缓存失败");
        svCacheBooks.setVisibility(View.VISIBLE);
        ivCacheSelectAll.setVisibility(View.GONE);
        ivCacheSelectNone.setVisibility(View.VISIBLE);
        mClearCacheInfos.clear();
        for (CacheItem info : mCacheInfos) {
            info.checked = false;
        }
        mAdapter.notifyDataSetChanged();
    }

    private void handleGetCacheBooksSuccess() {
        // The posted runnable filled mCacheInfos before sending this message. The empty branch
        // shows the same view as GET_CACHE_FAIL.
        if (mCacheInfos != null && mCacheInfos.size() > 0) {
            svCacheBooks.setVisibility(View.VISIBLE);
            rlNoneCache.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else {
            svCacheBooks.setVisibility(View.GONE);
            rlNoneCache.setVisibility(View.VISIBLE);
        }
    }


    private void hideProgressBar() {
        // Skips the call if the progress view was never bound.
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Starts this screen from base through ActivityTransition.startActivityWithAnim.
     */
    public static void gotoBookCacheManageActivity(Activity base) {
        Intent intent = new Intent(base, BookCacheManageActivity.class);
        ActivityTransition.startActivityWithAnim(intent, base);
    }
}
