package com.pelvetor.bookreader.book.order;

/**
 * 购买回调
 */
public class PurchaseListener {

    /**
     * 正确订阅
     *
     * @param chargeType 付费类型
     */
    public void onComplete(int chargeType) {

    }

    /**
     * 错误回调
     *
     * @param errorMessage 出错的原因描述
     */
    public void onError(String errorMessage){

    }
}
