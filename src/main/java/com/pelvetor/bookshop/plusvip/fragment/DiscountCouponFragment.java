/*
 * Lists Plus discount coupons of one type, or shows a prompt to buy a Plus plan instead when
 * created for the VIP-pay case. newInstance stores the type and the flag in the arguments.
 * prepareForData reads them after the views are bound and, in the list case, asks the presenter to
 * fetch coupons. The PlusCouponCallback methods here switch between the progress bar, the empty
 * layout with its refresh button, and the list. Pull refresh and load more are disabled, so the
 * list shows one fetched page.
 */
package com.pelvetor.bookshop.plusvip.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.R;
import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.bookshop.plusvip.adapter.DiscountCouponListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.network.entity.PlusCouponListDTO;
import com.pelvetor.network.entity.PlusDocCouponDTO;
import com.pelvetor.reader.base.base.BaseMVPFragment;

import java.util.ArrayList;

import app.bookstore.api.BookStoreApi;
import plus.PlusCouponCallback;
import app.plus.PlusCouponPresenter;

public class DiscountCouponFragment extends BaseMVPFragment<PlusCouponPresenter> implements PlusCouponCallback, RefreshListView.RefreshListViewListener, View.OnClickListener {

    public LinearLayout vipPayLayout;
    public RefreshListView listView;
    public ProgressBar progressBar;
    public LinearLayout emptyLayout;
    public ImageView refreshButton;
    public TextView tvHint;

    public BookStoreApi dataManager;

    public String couponType;
    public DiscountCouponListAdapter adapter;
    public ArrayList<PlusDocCouponDTO> couponList;


    /**
     * couponType is passed to the presenter and to the adapter; isVip decides whether the list or
     * the buy prompt is shown.
     */
    public static DiscountCouponFragment newInstance(String couponType, boolean isVip) {
        DiscountCouponFragment fragment = new DiscountCouponFragment();
        Bundle data = new Bundle();
        data.putString("COUPON_TYPE", couponType);
        data.putBoolean("COUPON_IS_VIP_PAY", isVip);
        fragment.setArguments(data);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_discount_coupon;
    }

    @Override
    public PlusCouponPresenter createPresenter() {
        return new PlusCouponPresenter();
    }

    @Override
    public void initData() {
        prepareForData();
    }

    @Override
    public void initView(View selfView) {
        findViewyById(selfView);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Must run before prepareForData, which changes the visibility of the views bound here.
     */
    public final void findViewyById(View selfView) {
        vipPayLayout = selfView.findViewById(R.id.vip_pay_layout);
        TextView tvGoBuy = selfView.findViewById(R.id.tv_go_buy);
        listView = selfView.findViewById(R.id.rfv_coupon_list);
        progressBar = selfView.findViewById(R.id.progressBar);
        emptyLayout = selfView.findViewById(R.id.bookstore_empty_layout);
        refreshButton = selfView.findViewById(R.id.refresh_button);
        tvHint = selfView.findViewById(R.id.tv_hint);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setRefreshListViewListener(this);
        refreshButton.setOnClickListener(this);
        tvGoBuy.setOnClickListener(this);
    }

    public final void prepareForData() {
        // The default applies only when there are no arguments. If arguments exist but hold no
        // COUPON_TYPE key, getString returns null and that null is used.
        couponType = "VALID";
        boolean isVipPay = false;
        Bundle data = getArguments();
        if (data != null) {
            couponType = data.getString("COUPON_TYPE");
            isVipPay = data.getBoolean("COUPON_IS_VIP_PAY");
        }

        // In the VIP-pay case no request is made, and couponList stays null.
        if (isVipPay) {
            vipPayLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            dataManager = BookStoreApi.getInstance();
            couponList = new ArrayList<>();
            vipPayLayout.setVisibility(View.GONE);
            obtainServerData();
        }
    }

    public final void obtainServerData() {
        presenter.getCouponList(couponType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A refetch adds the returned coupons to couponList without clearing it first.
            case R.id.refresh_button:
                obtainServerData();
                break;
            case R.id.tv_go_buy:
                PlusVipProductsActivity.start(getActivity());
                break;
        }
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading(int pageSize) {
        progressBar.setVisibility(View.INVISIBLE);
        if (pageSize != 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGetPlusCouponListSuccess(PlusCouponListDTO plusCouponListDTO) {
        emptyLayout.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);

        // Expects a non-null coupon list in the response; each success builds a fresh adapter over
        // the whole accumulated list.
        couponList.addAll(plusCouponListDTO.getCoupon_list());

        adapter = new DiscountCouponListAdapter(couponList, couponType);
        listView.setAdapter(adapter);
    }

    @Override
    public void onGetPlusCouponListFailed(String msg, PlusCouponListDTO plusCouponListDTO) {
        // Shows the empty layout, whose refresh button calls obtainServerData again.
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }
}
