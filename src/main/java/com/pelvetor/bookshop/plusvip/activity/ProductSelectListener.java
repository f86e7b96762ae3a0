/*
 * Re-renders the activity's pay bar whenever the adapter reports a product pick, because the
 * pay-activity label depends on the selected product type.
 */
package com.pelvetor.bookshop.plusvip.activity;

import com.pelvetor.bookshop.plusvip.adapter.BSPlusVipProductsAdapter;

public class ProductSelectListener implements BSPlusVipProductsAdapter.OnPlusVipProductSelectListener {

    public final UserStateSuccessRunnable runnable;

    public ProductSelectListener(UserStateSuccessRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onProductSelected(int position) {
        runnable.callback.activity.refreshPayOption();
    }
}
