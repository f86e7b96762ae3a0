/*
 * Shows the signed-in user's message list. actionStart opens this screen only if user info syncs,
 * and otherwise opens phone login. initContentViews first forwards any push extras to a matching
 * screen. initData fetches messages and prepends them to the application-wide mAppMsgInfos list,
 * then marks the pushed message read and posts to SystemMsgHandler so handleNetData sorts that
 * shared list and binds it to the recycler view. Tapping a row marks it read in memory and in
 * ReadRecordStore, then opens a screen by message type. On destroy the shared list's unread count
 * is broadcast through QrCodeScanDocReceiver.
 */
package com.pelvetor.newshelf.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvetor.bookshop.plusvip.activity.DocumentDiscountCouponActivity;
import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.QrCodeScanDocReceiver;
import com.pelvetor.newshelf.adapter.SystemMsgAdapter;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.annotations.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.common.util.ActivityTransition;
import app.model3.UserMessage;
import reader.db.ReadRecordStore;
import util.AppContext;
import util.Logger2;

/**
 * 我的消息
 */

public class DocinSystemMsgActivity extends BaseToolbarActivity {

    private List<UserMessage> mDatas;
    private SystemMsgHandler mHandler;
    private LoadingDialog mLoadingDialog;
    private String pushMsgId;

    public static void actionStart(Activity mContext) {
        actionStart(mContext, null);
    }

    /**
     * The bundle is attached only on the signed-in path; the login intent carries no extras.
     */
    public static void actionStart(Activity mContext, Bundle bundle) {

        Intent mIntent;
        UserAccountManager manager = new UserAccountManager(AppContext.getContext());
        //判断用户信息是否存在
        if (manager.syncUserInfo()) {
            mIntent = new Intent(mContext, DocinSystemMsgActivity.class);
            if (bundle != null) mIntent.putExtras(bundle);
        } else {
            mIntent = new Intent(mContext, PhoneLoginActivity.class);
        }
        ActivityTransition.startActivityWithAnim(mIntent, mContext);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_docin_system_msg;
    }

    @Override
    public String getToolbarTitle() {
        return "我的消息";
    }

    @Override
    public void initContentViews() {

        //根据推送类型跳转
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // A missing PUSH_TYPE yields -1, which falls to default and opens nothing. These push
            // codes (3/11, 13, 14) differ from the in-list msgType codes used in the click handler
            // (2, 3, 4).
            int msgType = bundle.getInt("PUSH_TYPE", -1);
            pushMsgId = bundle.getString("msg_id");

            switch (msgType) {
                case 3:
                case 11:
                    String mDocumentId = bundle.getString("dId");
                    Logger2.log(mDocumentId);
                    PreViewActivity.PreViewParams params = new PreViewActivity.PreViewParams();
                    params.documentId = mDocumentId;
                    params.fromWhere = "5";
                    PreViewActivity.start(this, params);
                    break;
                case 13:
                    if (!TextUtils.isEmpty(pushMsgId)) {
                        // msg_id must hold a decimal number for Long.parseLong; an empty or null
                        // id skips the jump.
                        PlusVipProductsActivity.start(this, Long.parseLong(pushMsgId));
                    }
                    break;
                case 14://优惠券
                    DocumentDiscountCouponActivity.start(this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initData() {
        super.initData();

        // The handler must exist before the request starts, because both callbacks end by posting
        // to it.
        mHandler = new SystemMsgHandler(this);

        //进入页面前，先获取下系统消息
        showProgressDialog("正在加载...");
        // Both callbacks go through handleMsgInfos, so the loading dialog is dismissed and the
        // list is shown even when no message list comes back.
        BookStoreApi.getInstance().getSystemMessage(new Callback2.PairListCallback() {
            @Override
            public void onPairList(String responseString, ArrayList<UserMessage> mUsermsgList) {
                // An empty result leaves the shared list untouched. New messages go in front, and
                // nothing here clears earlier entries.
                if (mUsermsgList.size() > 0) {
                    DocinApplication.getInstance().mAppMsgInfos.addAll(0, mUsermsgList);
                }
                handleMsgInfos();
            }

            @Override
            public void onPair(String responseString, String message) {
                handleMsgInfos();
            }
        });
    }

    /**
     * Marks read only the first unread message whose msgId, as a string, equals pushMsgId. It then
     * always posts message 0, so the view work runs on the looper of the thread that created
     * mHandler.
     */
    private void handleMsgInfos() {
        if (DocinApplication.getInstance().mAppMsgInfos.size() > 0) {
            if (!TextUtils.isEmpty(pushMsgId)) {
                for (UserMessage msg : DocinApplication.getInstance().mAppMsgInfos) {
                    if (!msg.read && TextUtils.equals(pushMsgId, String.valueOf(msg.msgId))) {
                        msg.read = true;
                        ReadRecordStore.getInstance().setSystemMsgRead(msg.msgId, true);
                        break;
                    }
                }
            }
        }
        mHandler.sendEmptyMessage(0);
    }

    private void handleNetData() {
        dismissProgressDialog();
        // mDatas is the same list object as the shared one, so the sort reorders it app-wide. Read
        // flags set on rows are the ones onDestroy counts.
        mDatas = DocinApplication.getInstance().mAppMsgInfos;
        Collections.sort(mDatas, UserMessage.timeComparator);

        handleViews();
    }

    private void handleViews() {
        View emptyView = findViewById(R.id.msg_empty_view);

        // Each call builds a new adapter over mDatas.
        EmptyRecyclerView rvMsgList = (EmptyRecyclerView) findViewById(R.id.msg_rv);
        SystemMsgAdapter mSystemMsgAdapter = new SystemMsgAdapter(R.layout.item_docin_system_msg_layout, mDatas);
        mSystemMsgAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The position indexes mDatas directly; this relies on the adapter holding that
                // same list.
                UserMessage msg = mDatas.get(position);
                if (msg == null) return;

                if (!msg.read) {
                    msg.read = true;
                    ReadRecordStore.getInstance().setSystemMsgRead(msg.msgId, true);
                    adapter.refreshNotifyItemChanged(position);
                }
                // In-list types: 4 opens coupons, 3 opens VIP products with the message id, and 2
                // previews msg.documentId. Any other type is only marked read.
                switch (msg.msgType) {
                    case 4://优惠券
                        DocumentDiscountCouponActivity.start(DocinSystemMsgActivity.this);
                        break;
                    case 3:
                        PlusVipProductsActivity.start(DocinSystemMsgActivity.this, msg.msgId);
                        break;
                    case 2:
                        PreViewActivity.PreViewParams params = new PreViewActivity.PreViewParams();
                        params.documentId = msg.documentId;
                        params.fromWhere = "5";
                        PreViewActivity.start(DocinSystemMsgActivity.this, params);
                        break;
                    default:
                        break;
                }
            }
        });
        rvMsgList.setAdapter(mSystemMsgAdapter);
        rvMsgList.setLayoutManager(new LinearLayoutManager(this));
        // checkEmptyState runs here with the adapter already set. An empty list therefore hides
        // the recycler and shows msg_empty_view.
        rvMsgList.setEmptyView(emptyView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //统计未读消息数量
        int needReadCount = 0;
        if (DocinApplication.getInstance().mAppMsgInfos.size() > 0) {
            for (UserMessage msg : DocinApplication.getInstance().mAppMsgInfos) {
                if (!msg.read) {
                    needReadCount++;
                }
            }
        }
        QrCodeScanDocReceiver.sendScanBroadcastWithData(this,
                QrCodeScanDocReceiver.VALUE_TWO, needReadCount);

    }

    /**
     * 隐藏加载框
     */
    private void dismissProgressDialog() {
        // The finally block nulls the dialog even if dismiss throws, so the next
        // showProgressDialog builds a fresh one.
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLoadingDialog = null;
        }
    }

    /**
     * 顯示加載框
     */
    private void showProgressDialog(String msg) {
        // An existing dialog is reused and keeps its original text. Being cancelable, it can be
        // dismissed with back before loading ends.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(mContext, msg);
            mLoadingDialog.setCancelable(true);
        }
        if (!mLoadingDialog.isShowing()) mLoadingDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume.
        MobclickAgent.onPageEnd("我的消息");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的消息");
        MobclickAgent.onResume(this);
    }

    /**
     * Static, and holding the activity only weakly, so a queued message does not keep a destroyed
     * activity alive. If the activity has been collected, the message is ignored.
     */
    public static class SystemMsgHandler extends Handler {

        public final WeakReference<DocinSystemMsgActivity> activityRef;

        public SystemMsgHandler(DocinSystemMsgActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            DocinSystemMsgActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleNetData();
            }
        }
    }
}
