/*
 * Shows a fixed toast on the UI thread when the product list request fails; neither the error
 * message nor the callback is used.
 */
package com.pelvetor.bookstore.fragment.preview;

import util.ToastUtil;

public class ProductDataErrorTask implements Runnable {
    public final ProductListCallback callback;

    public ProductDataErrorTask(ProductListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtil.showToast("获取数据失败");
    }
}
