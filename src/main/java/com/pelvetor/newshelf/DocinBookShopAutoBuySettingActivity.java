/*
 * Lists the books set to auto-purchase and cancels auto-purchase for the ones the user selects.
 * getAutobuyBooks loads the list through a ShelfBookLoader in mode "1". A cancel click sends the
 * selected book ids through a ShelfBookLoader in mode "2". Each loader callback fills one Message
 * and sends it to ActivityHandler, which hides the progress bar and calls the matching handle
 * method. Selection is kept twice: in each AutobuyBookInfo's selected flag and in
 * mCancelAutoBookInfos. The books left after a cancel are worked out before the request and become
 * the list once it succeeds.
 */
package com.pelvetor.newshelf;

import com.pelvetor.zlibrary.ui.android.R;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.download3.AutobuyBookInfo;
import app.reader.BookDocument;

import com.pelvetor.bookshop.view.NoScrollListView;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.reader.base.base.BaseToolbarActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import util.AppContext;
import util.Logger2;
import util.ToastUtil;

/**
 * 自动购买设置Activity
 */
public class DocinBookShopAutoBuySettingActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Sits inside svAutobuyBooks, so the scroll view is shown or hidden as a whole for the list,
     * the empty state and the error state.
     */
    private NoScrollListView lvAutobuyBooks;
    private CheckBox cbAutobuySelectAll;
    private Button btAutobuyCancel;
    private ScrollView svAutobuyBooks;
    private RelativeLayout rlAutobuyNonebook;
    private ProgressBar progressAutobuy;
    private LinearLayout llAutobuyNetError;
    private ImageView reloadData;
    /**
     * Exactly one of the two icons is visible at a time. The "all" icon means every listed book is
     * selected, and tapping it deselects all; the "none" icon does the reverse.
     */
    private ImageView ivAutobuySelectAll;    //全选
    private ImageView ivAutobuySelectNone;    //全不选

    private BookshopSettingAutobuyAdapter mAdapter;
    /**
     * Created during field initialisation, so the handler binds to the looper of the thread
     * constructing the activity, and messages are handled there.
     */
    private Handler mHandler = new ActivityHandler(this);

    /**
     * The message codes only need to be distinct; handleMessage compares them for equality.
     */
    private static final int GET_AUTOBOOKS_SUCCESS = 1;
    private static final int GET_AUTOBOOKS_FAIL = 16;
    private static final int CANCEL_AUTOBOOKS_SUCCESS = 17;
    private static final int CANCEL_AUTOBOOKS_FAIL = 256;

    /**
     * The adapter is built on this list object. Loading later points this field at the loader's
     * list, and setDatas then copies that content into the original object the adapter still
     * holds.
     */
    private List<AutobuyBookInfo> mAutoBookInfos = new ArrayList<>();    //列出的所有自动购买书籍
    /**
     * Holds the same objects as mAutoBookInfos. Membership is checked and removed with contains
     * and remove, so it follows AutobuyBookInfo equality.
     */
    private List<AutobuyBookInfo> mCancelAutoBookInfos = new ArrayList<>();    //选中的要取消自动购买的书籍
    private List<AutobuyBookInfo> mRemainAutoBookInfos = new ArrayList<>();    //剩余的自动购买书籍

    /**
     * The book ids sent in a cancel request, rebuilt on each cancel click.
     */
    private JSONArray mSetList = new JSONArray();

    @Override
    public void initContentViews() {
        cbAutobuySelectAll = (CheckBox) findViewById(R.id.cb_autobuy_select_all);
        lvAutobuyBooks = (NoScrollListView) findViewById(R.id.lv_autobuy_booklist);
        btAutobuyCancel = (Button) findViewById(R.id.btn_autobuy_cancel);
        svAutobuyBooks = (ScrollView) findViewById(R.id.sv_autobuy_books);
        rlAutobuyNonebook = (RelativeLayout) findViewById(R.id.rl_autobuy_nonebooks);
        progressAutobuy = (ProgressBar) findViewById(R.id.pb_autobuy_progress);
        llAutobuyNetError = (LinearLayout) findViewById(R.id.ll_autobuy_net_error);
        reloadData = (ImageView) findViewById(R.id.reload_data);
        ivAutobuySelectAll = (ImageView) findViewById(R.id.iv_autobuy_select_all);
        ivAutobuySelectNone = (ImageView) findViewById(R.id.iv_autobuy_select_none);

        btAutobuyCancel.setOnClickListener(this);
        reloadData.setOnClickListener(this);
        ivAutobuySelectAll.setOnClickListener(this);
        ivAutobuySelectNone.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mAdapter = new BookshopSettingAutobuyAdapter(this, mAutoBookInfos);
        lvAutobuyBooks.setAdapter(mAdapter);
        lvAutobuyBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mAutoBookInfos, which matches the adapter's rows only while
                // both lists hold the same books in the same order.
                AutobuyBookInfo autobuyBookInfo = mAutoBookInfos.get(position);
                // Updates the tapped row's icon directly through its holder instead of refreshing
                // the whole list.
                BookshopSettingAutobuyAdapter.ViewHolder holder = (BookshopSettingAutobuyAdapter.ViewHolder) view.getTag();
                if (autobuyBookInfo.isSelected()) {
                    holder.selectIcon.setImageResource(R.drawable.aty_autobuy_oval_unselect);
                    autobuyBookInfo.setSelected(false);
                    mCancelAutoBookInfos.remove(autobuyBookInfo);
                } else {
                    holder.selectIcon.setImageResource(R.drawable.aty_autobuy_oval_select);
                    autobuyBookInfo.setSelected(true);
                    mCancelAutoBookInfos.add(autobuyBookInfo);
                }
                //根据已选择的书籍个数，控制全选/全不选图标显示
                if (mCancelAutoBookInfos.size() == mAutoBookInfos.size()) {
                    //全部选中
                    ivAutobuySelectAll.setVisibility(View.VISIBLE);
                    ivAutobuySelectNone.setVisibility(View.GONE);
                } else {
                    ivAutobuySelectAll.setVisibility(View.GONE);
                    ivAutobuySelectNone.setVisibility(View.VISIBLE);
                }
                Logger2.log("autobuy", "取消的书籍个数: " + mCancelAutoBookInfos.size());
            }
        });

        cbAutobuySelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box selects every book and unchecking clears every selection.
                // Neither branch changes the "all" and "none" icons.
                if (isChecked) {
                    //勾选全部，全选
                    mCancelAutoBookInfos.clear();
                    for (AutobuyBookInfo autoBookInfo : mAutoBookInfos) {
                        autoBookInfo.setSelected(true);
                        mCancelAutoBookInfos.add(autoBookInfo);
                    }
                    mAdapter.notifyDataSetChanged();

                } else {
                    //全部不选
                    mCancelAutoBookInfos.clear();
                    for (AutobuyBookInfo autoBookInfo : mAutoBookInfos) {
                        autoBookInfo.setSelected(false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                Logger2.log("autobuy", "取消的书籍个数: " + mCancelAutoBookInfos.size());

            }
        });

        // The first load starts as soon as the listeners are in place.
        getAutobuyBooks();
    }

    /**
     * 获取自动购买书籍
     */
    private void getAutobuyBooks() {
        // Resets all three lists and shows the icons in the nothing-selected state. It also shows
        // the spinner and hides both the list and the error view until the handler runs.
        mAutoBookInfos.clear();
        mCancelAutoBookInfos.clear();
        mRemainAutoBookInfos.clear();
        ivAutobuySelectAll.setVisibility(View.GONE);
        ivAutobuySelectNone.setVisibility(View.VISIBLE);
        progressAutobuy.setVisibility(View.VISIBLE);
        svAutobuyBooks.setVisibility(View.GONE);
        llAutobuyNetError.setVisibility(View.GONE);
        // One Message is taken per request, and whichever callback fires fills in its code and, on
        // failure, the network-error flag.
        final Message msg = mHandler.obtainMessage();
        // Mode "1" fetches the auto-purchase book list; the books arrive in onBookListLoaded.
        final ShelfBookLoader mLoader = new ShelfBookLoader(this, "1");
        mLoader.setListener(new ShelfBookLoader.LoadCallback() {

            @Override
            public void onBookListLoaded(ArrayList<AutobuyBookInfo> docs) {
                // Only the field is swapped here; the adapter is updated later on the handler
                // thread by handleGetAutoBooksSuccess.
                mAutoBookInfos = docs;
                msg.what = GET_AUTOBOOKS_SUCCESS;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onLoadFailed(boolean isNetError) {
                msg.what = GET_AUTOBOOKS_FAIL;
                // Stored as a boxed Boolean, which handleMessage casts back before passing it on.
                msg.obj = isNetError;
                mHandler.sendMessage(msg);
            }
        });
        mLoader.loadBooksByType();
    }

    /**
     * 取消自动购买书籍
     */
    private void cancelAutobuyBooks(JSONArray setList) {
        progressAutobuy.setVisibility(View.VISIBLE);
        svAutobuyBooks.setVisibility(View.GONE);
        llAutobuyNetError.setVisibility(View.GONE);
        final Message msg = mHandler.obtainMessage();
        // Mode "2" together with setIdArray sends the cancellation. The docs passed to the success
        // callback are ignored.
        final ShelfBookLoader mLoader = new ShelfBookLoader(this, "2");
        mLoader.setListener(new ShelfBookLoader.LoadCallback() {

            @Override
            public void onBookListLoaded(ArrayList<AutobuyBookInfo> docs) {
                msg.what = CANCEL_AUTOBOOKS_SUCCESS;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onLoadFailed(boolean isNetError) {
                msg.what = CANCEL_AUTOBOOKS_FAIL;
                msg.obj = isNetError;
                mHandler.sendMessage(msg);
            }
        });
        mLoader.setIdArray(setList);
        mLoader.loadBookIds();
    }

    /**
     * Static and holding only a weak reference, so pending messages do not keep a closed activity
     * alive. A message that arrives after the activity is collected is dropped.
     */
    public static class ActivityHandler extends Handler {

        public WeakReference<DocinBookShopAutoBuySettingActivity> activityRef;

        public ActivityHandler(DocinBookShopAutoBuySettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DocinBookShopAutoBuySettingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The spinner is hidden for every message code, before any handling.
            activity.hideProgressBar();

            switch (msg.what) {
                case GET_AUTOBOOKS_SUCCESS:
                    activity.handleGetAutoBooksSuccess();
                    break;

                case GET_AUTOBOOKS_FAIL:
                    activity.handleGetAutoBooksFail((Boolean) msg.obj);
                    break;

                case CANCEL_AUTOBOOKS_SUCCESS:
                    activity.handleCancelAutoBooksSuccess();
                    break;

                case CANCEL_AUTOBOOKS_FAIL:
                    activity.handleCancelAutoBooksFail((Boolean) msg.obj);
                    break;
            }
        }
    }

    private void handleGetAutoBooksSuccess() {
        llAutobuyNetError.setVisibility(View.GONE);
        // A null or empty result shows the empty-state layout. Otherwise the books are copied into
        // the adapter's list and the list is shown.
        if (mAutoBookInfos != null && mAutoBookInfos.size() > 0) {
            //有自动购买书籍
            svAutobuyBooks.setVisibility(View.VISIBLE);
            rlAutobuyNonebook.setVisibility(View.GONE);
            mAdapter.setDatas(mAutoBookInfos);
            mAdapter.notifyDataSetChanged();
        } else {
            //没有自动购买书籍
            svAutobuyBooks.setVisibility(View.GONE);
            rlAutobuyNonebook.setVisibility(View.VISIBLE);
        }
    }

    private void handleGetAutoBooksFail(boolean isNetError) {
        // Shows the error layout that holds the reload icon, and uses the network-error flag only
        // to choose the toast text.
        llAutobuyNetError.setVisibility(View.VISIBLE);
        if (isNetError) {
            ToastUtil.showToast(AppContext.getString(R.string.pay_net_error));
        } else {
            ToastUtil.showToast("获取自动购买书籍失败");
        }
    }

    private void handleCancelAutoBooksSuccess() {
        // Clears the selection first. The books kept in the remaining list were never selected, so
        // their flags are already false.
        mCancelAutoBookInfos.clear();
        //取消成功之后，要刷新列表显示
        llAutobuyNetError.setVisibility(View.GONE);
        // After a cancel, the currently open book, if any, has its paging field set to false.
        BookDocument bookDocument = DocinApplication.getInstance().getMyBook();
        if (bookDocument != null) {
            bookDocument.paging = false;
        }
        // When some books remain, both the adapter's list and mAutoBookInfos take the remaining
        // books; otherwise the empty state is shown.
        if (mRemainAutoBookInfos != null && mRemainAutoBookInfos.size() > 0) {
            svAutobuyBooks.setVisibility(View.VISIBLE);
            rlAutobuyNonebook.setVisibility(View.GONE);
            mAdapter.setDatas(mRemainAutoBookInfos);
            mAutoBookInfos.clear();
            mAutoBookInfos.addAll(mRemainAutoBookInfos);
            mAdapter.notifyDataSetChanged();
        } else {
            svAutobuyBooks.setVisibility(View.GONE);
            rlAutobuyNonebook.setVisibility(View.VISIBLE);
        }
    }

    private void handleCancelAutoBooksFail(boolean isNetError) {
        // Clears the selection list and shows the error view. The book list stays hidden from the
        // start of the cancel until the user reloads.
        mCancelAutoBookInfos.clear();
        llAutobuyNetError.setVisibility(View.VISIBLE);
        if (isNetError) {
            ToastUtil.showToast(AppContext.getString(R.string.pay_net_error));
        } else {
            ToastUtil.showToast("书籍自动购买取消失败");
        }
    }

    private void hideProgressBar() {
        if (progressAutobuy != null) {
            progressAutobuy.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == reloadData) {
            //重新加载
            getAutobuyBooks();
        } else if (v == btAutobuyCancel) {
            // A cancel request needs at least one selected book; otherwise only a prompt is shown.
            if (mCancelAutoBookInfos.size() <= 0) {
                ToastUtil.showToast("请选择要取消自动购买的书籍");
                return;
            }
            // A fresh array each time, so ids from an earlier attempt are not sent again.
            if (mSetList != null) {
                mSetList = null;
                mSetList = new JSONArray();
            }
            // For example, selecting books with ids 5 and 9 out of three sends [5, 9], and the
            // third book goes into mRemainAutoBookInfos.
            for (AutobuyBookInfo cancelAutoBuy : mCancelAutoBookInfos) {
                mSetList.put(cancelAutoBuy.getBookId());
            }
            //剩下的自动购买书籍
            mRemainAutoBookInfos.clear();
            for (AutobuyBookInfo autoBookInfo : mAutoBookInfos) {
                if (!mCancelAutoBookInfos.contains(autoBookInfo)) {
                    mRemainAutoBookInfos.add(autoBookInfo);
                }
            }
            Logger2.log("autobuy", "取消的书籍个数: " + mCancelAutoBookInfos.size());
            cancelAutobuyBooks(mSetList);
        } else if (v == ivAutobuySelectAll) {
            // The "all" icon is visible only when everything is selected, so tapping it deselects
            // every book and swaps to the "none" icon.
            ivAutobuySelectAll.setVisibility(View.GONE);
            ivAutobuySelectNone.setVisibility(View.VISIBLE);
            //全不选
            mCancelAutoBookInfos.clear();
            for (AutobuyBookInfo autoBookInfo : mAutoBookInfos) {
                autoBookInfo.setSelected(false);
            }
            mAdapter.notifyDataSetChanged();
        } else if (v == ivAutobuySelectNone) {
            // Tapping the "none" icon selects every listed book and rebuilds the selection list
            // from scratch, so no book is added twice.
            ivAutobuySelectAll.setVisibility(View.VISIBLE);
            ivAutobuySelectNone.setVisibility(View.GONE);
            //全选
            mCancelAutoBookInfos.clear();
            for (AutobuyBookInfo autoBookInfo : mAutoBookInfos) {
                autoBookInfo.setSelected(true);
                mCancelAutoBookInfos.add(autoBookInfo);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.aty_autobuy_shelf;
    }

    @Override
    public String getToolbarTitle() {
        return "自动购买设置";
    }
}
