/*
 * Bottom sheet that lists payment methods for a buy type. Buy type 1 loads the supported methods
 * from BookStoreApi with a progress bar and retry text; any other type shows a fixed two-item
 * list. Loading starts in the constructor, so callers only set a listener and call show. Tapping a
 * row stores the method's RechargeType name in the preference DocPurchaseReadDialog reads,
 * notifies the listener, then dismisses. Promotion data is requested alongside, with a callback
 * that redraws the list.
 */
package com.pelvetor.bookstore.fragment.preview;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.account.UserAccountManager;
import app.model3.RechargeOption;
import pay.PayActivityManager;
import app.util.PrefUtils;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import util.DpUtils;

import java.util.ArrayList;

public class DocinPayOptionDialog extends Dialog {
    /**
     * Used to post network results to the UI thread and to drop them once the activity is
     * finishing.
     */
    private final Activity activity;

    private final DocinPayOptionAdapter mAdapter;
    private final ProgressBar mProgressBar;
    private final TextView mTvRetry;
    private OnPayOptionSelectListener mListener;
    private String uid;
    private final View layout_recharge_tip;

    private final int buy_type;

    public DocinPayOptionDialog(Activity activity, int buy_type) {
        // Default height is 500 dp converted to pixels.
        this(activity, DpUtils.dpToPx(500), buy_type);
    }

    /**
     * Resolves the user id lazily: empty or "-1" counts as unknown and triggers syncUserInfo. If
     * the sync fails, the unknown value is returned and the sync is tried again on the next call.
     */
    private String getCurrentUid() {
        if (TextUtils.isEmpty(uid) || "-1".equals(uid)) {
            UserAccountManager userAccountManager = new UserAccountManager(getContext());
            if (userAccountManager.syncUserInfo()) {
                uid = userAccountManager.userAddress;
            }
        }
        return uid;
    }

    private void getOptions() {
        PayActivityManager.getInstance().requestPayActivities(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });

        // Only buy type 1 fetches from the server and shows the recharge tip; buy type 2, for
        // example, gets the fixed alipay and weixin rows with the tip hidden.
        if (buy_type == 1) {
            getRechargePayOptions();
            layout_recharge_tip.setVisibility(View.VISIBLE);
        } else {
            getPlusVipPayOptions();
            layout_recharge_tip.setVisibility(View.GONE);

        }
    }

    private void getPlusVipPayOptions() {
        mTvRetry.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        ArrayList<RechargeOption> options = new ArrayList<>();
        RechargeOption alipay = new RechargeOption(RechargeOption.RechargeType.ALIPAY, "支付宝", R.drawable.ic_pay_alipay);
        RechargeOption weixin = new RechargeOption(RechargeOption.RechargeType.WEIXIN, "微信支付", R.drawable.ic_pay_weixin);
        options.add(alipay);
        options.add(weixin);
        mAdapter.setNewData(options);
    }

    private void getRechargePayOptions() {
        mTvRetry.setVisibility(View.GONE);
        // Error swaps the spinner for the retry text, and success hides both, so at most one of
        // them is visible.
        mProgressBar.setVisibility(View.VISIBLE);//开始请求数据，显示加载动画
        BookStoreApi.getInstance().getPaymentSupport(new Callback2.BookListCallback() {
            @Override
            public void onError(String errorDescription) {
                // View changes are posted to the UI thread; once the activity is finishing, the
                // result is dropped and the views keep their state.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTvRetry.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);//失败，显示文字“重试”
                        }
                    });
                }
            }

            @Override
            public void onFinish(ArrayList<RechargeOption> options) {
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setNewData(options);
                            mTvRetry.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);//成功获取数据，隐藏加载动画
                        }
                    });
                }
            }
        }, getCurrentUid());
    }

    public DocinPayOptionDialog(Activity activity, int height, int buy_type) {
        super(activity, R.style.custom_dialog);
        this.activity = activity;
        this.buy_type = buy_type;

        final View view = getLayoutInflater().inflate(R.layout.dialog_docin_pay_option, null);
        setContentView(view);

        Window window = getWindow();
        if (window != null) {
            // An empty ColorDrawable replaces the themed window background, so only the layout's
            // own background shows.
            window.setBackgroundDrawable(new ColorDrawable());
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // height is in pixels; the two-argument constructor passes 500 dp converted.
            layoutParams.height = height;
            window.setAttributes(layoutParams);
        }

        mTvRetry = view.findViewById(R.id.tv_retry);
        mTvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry always requests the recharge options, since that is the only path that can
                // fail.
                getRechargePayOptions();
            }
        });

        mProgressBar = view.findViewById(R.id.progress_bar);
        layout_recharge_tip = view.findViewById(R.id.layout_recharge_tip);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new DocinPayOptionAdapter();
        // Set before any data arrives so the first bind already looks up promotions for the right
        // buy type.
        mAdapter.setBuyType(buy_type);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RechargeOption option = ((DocinPayOptionAdapter) adapter).getData().get(position);
                String result = option.getRechargeType().name();
                // Written before the callback so a listener that re-reads the preference, as
                // DocPurchaseReadDialog does, sees the new choice.
                PrefUtils.putStringPref(getContext(), "DocinPayOption_File", "DocinPayOption", result);
                if (mListener != null) {
                    mListener.onDocinPayOptionSelect(option);
                }
                dismiss();
            }
        });
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Comes last because getOptions uses the adapter, the progress bar, the retry text and the
        // tip view assigned above.
        getOptions();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface OnPayOptionSelectListener {
        public void onDocinPayOptionSelect(RechargeOption option);
    }

    public void setListener(OnPayOptionSelectListener listener) {
        mListener = listener;
    }
}
