/*
 * Lists the user's auto-renewal (quick payment) entries and lets them cancel one. initData relies
 * on centerTitle from initView, so the views must be bound first. obtainServerData shows the
 * loading state and asks the presenter for the list. The presenter answers through the callback
 * methods, which refill mDataList and then either create the adapter or refresh it. A cancel
 * tapped in the adapter goes to the presenter with the entry's product type. A reply with status
 * "SUCCESS" triggers a new fetch one second later.
 */
package com.pelvetor.bookshop.plusvip.activity;

import com.pelvetor.zlibrary.ui.android.R;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BaseMVPActivity;
import com.pelvetor.bookshop.plusvip.adapter.PlusVipAutoRenewListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.network.entity.PlusAutoRenewInfoDTO;
import com.pelvetor.network.entity.PlusAutoRenewListDTO;
import com.pelvetor.network.entity.PlusCancelAutoRenewDTO;
import com.pelvetor.reader.base.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ActivityTransition;
import util.ToastUtil;
import plus.PlusAutoRenewCallback;
import app.plus.PlusAutoRenewPresenter;

/**
 * @desc: 快捷支付设置页面
 */
public class PlusVipCancelAutoRenewActivity extends BaseMVPActivity<PlusAutoRenewPresenter> implements PlusAutoRenewCallback, View.OnClickListener {
    private TextView centerTitle;
    private LinearLayout llNetStatus;
    private LinearLayout progress;
    private RefreshListView lvPlusAutoRenewList;
    private TextView tvNone;
    private ImageView ivNetReload;
    private PlusVipAutoRenewListAdapter mAdapter;
    /**
     * The adapter is built on this same list instance, so it is cleared and refilled in place
     * rather than replaced; notifyDataSetChanged then redraws it.
     */
    private List<PlusAutoRenewInfoDTO> mDataList = new ArrayList<>();
    /**
     * A Handler built with no arguments is tied to the constructing thread's looper; it only
     * schedules the delayed reload after a cancel.
     */
    private Handler mHandler = new Handler();

    @Override
    public PlusAutoRenewPresenter createPresenter() {
        return new PlusAutoRenewPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_plus_cancel_autorenew_layout;
    }

    @Override
    public void initData() {
        super.initData();
        centerTitle.setText("快捷支付设置");
        obtainServerData();
    }

    @Override
    public void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        centerTitle = (TextView) findViewById(R.id.tv_center_title);
        lvPlusAutoRenewList = (RefreshListView) findViewById(R.id.lv_plus_autorenew);
        tvNone = (TextView) findViewById(R.id.tv_none_plus);
        // Stays hidden until a successful fetch returns an empty list.
        tvNone.setVisibility(View.GONE);
        ivNetReload = (ImageView) findViewById(R.id.iv_net_reload);
        llNetStatus = (LinearLayout) findViewById(R.id.ll_net_status);
        progress = (LinearLayout) findViewById(R.id.ll_cycle_progress_container);
        ivBack.setOnClickListener(this);
        ivNetReload.setOnClickListener(this);
        // Both pull gestures are off, so the list is reloaded only through the retry image or
        // after a successful cancel.
        lvPlusAutoRenewList.setPullRefreshEnable(false);
        lvPlusAutoRenewList.setPullLoadEnable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                ActivityTransition.closeActivity(this);
                break;
            case R.id.iv_net_reload:
                setNetStatus(BaseActivity.NetStatus.NetLoading);
                obtainServerData();
                break;
        }
    }

    /**
     * 处理取消自动续费
     */
    private void handleCancelAutoRenew(PlusAutoRenewInfoDTO info) {
        if (presenter != null) {
            // Only the product type identifies what to cancel; when presenter is null the tap does
            // nothing.
            presenter.cancelAutoRenew(info.getPlus_product_type());
        }
    }

    /**
     * 从服务器获取数据
     */
    private void obtainServerData() {
        if (presenter != null) {
            setNetStatus(BaseActivity.NetStatus.NetLoading);
            presenter.getAutoRenewList();
        } else {
            // With no presenter nothing can be loaded, so the page closes.
            finish();
        }
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading(int flag) {
        // Flag 1 only hides the spinner; any other value, such as 0, also shows the reload panel
        // and hides the list.
        progress.setVisibility(View.INVISIBLE);
        if (flag != 1) { // 显示重新加载的图
            llNetStatus.setVisibility(View.VISIBLE);
            lvPlusAutoRenewList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setNetStatus(BaseActivity.NetStatus netState) {
        // Each state makes exactly one of spinner, reload panel and list visible; tvNone is left
        // as it is.
        switch (netState) {
            case NetLoading: {
                progress.setVisibility(View.VISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
                lvPlusAutoRenewList.setVisibility(View.INVISIBLE);
                break;
            }

            case NetSuccess: {
                progress.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
                lvPlusAutoRenewList.setVisibility(View.VISIBLE);
                break;
            }

            case NetError: {
                progress.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.VISIBLE);
                lvPlusAutoRenewList.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }


    @Override
    public void onGetPlusAutoRenewListSuccess(PlusAutoRenewListDTO resultData) {
        // The list is made visible before the emptiness check, and the empty branch then overrides
        // it with GONE.
        setNetStatus(NetStatus.NetSuccess);
        mDataList.clear();
        mDataList.addAll(resultData.getRenew_list());
        if (mDataList.size() == 0) {
            tvNone.setVisibility(View.VISIBLE);
            lvPlusAutoRenewList.setVisibility(View.GONE);
        } else {
            tvNone.setVisibility(View.GONE);
            // The adapter and its cancel listener are created only on the first non-empty result;
            // later results reuse them because they share mDataList.
            if (mAdapter == null) {
                mAdapter = new PlusVipAutoRenewListAdapter(mDataList, mContext);
                mAdapter.setOnCanelAutoRenewListener(new PlusVipAutoRenewListAdapter.CancelAutoRenewListener() {
                    @Override
                    public void onAutoRenewCancel(PlusAutoRenewInfoDTO info) {
                        handleCancelAutoRenew(info);
                    }
                });
                lvPlusAutoRenewList.setAdapter(mAdapter);
            } else {
                lvPlusAutoRenewList.stopLoadMore();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGetPlusAutoRenewListFailed(String errorMsg, PlusAutoRenewListDTO resultData) {
        // errorMsg and resultData are ignored; the reload panel with the retry image is shown
        // instead.
        setNetStatus(NetStatus.NetError);
    }

    @Override
    public void onCancelPlusAutoRenewSuccess(PlusCancelAutoRenewDTO renewDTO) {
        // Only the exact status "SUCCESS" counts, so any other value, including null, shows the
        // failure toast.
        if ("SUCCESS".equals(renewDTO.getStatus())) {
            ToastUtil.show("取消成功");
            // The list is fetched again 1000 ms after the toast rather than at once.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    obtainServerData();
                }
            }, 1000);

        } else {
            ToastUtil.show("取消失败");
        }
    }

    @Override
    public void onCancelPlusAutoRenewFailed(String errorMsg, PlusCancelAutoRenewDTO renewDTO) {
        // A failed request shows the same toast as a reply whose status is not "SUCCESS".
        ToastUtil.show("取消失败");
    }
}
