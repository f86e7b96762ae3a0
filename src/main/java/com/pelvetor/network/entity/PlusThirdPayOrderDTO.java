/*
 * Base result returning a third-party payment order: a status string plus an ALIPrepayInfo and a
 * PayOrderInfo holder. Each holder has its own getter and is null when the response leaves it out.
 */
package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

/**
 * 获取第三方支付相关
 */
public class PlusThirdPayOrderDTO extends BaseResultVTO {
    private ALIPrepayInfo alipay_info;
    private String status;
    private PayOrderInfo wxpay_info;

    public ALIPrepayInfo getAlipay_info() {
        return alipay_info;
    }

    public String getStatus() {
        return status;
    }

    public PayOrderInfo getWxpay_info() {
        return wxpay_info;
    }

    public void setAlipay_info(ALIPrepayInfo alipay_info) {
        this.alipay_info = alipay_info;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setWxpay_info(PayOrderInfo wxpay_info) {
        this.wxpay_info = wxpay_info;
    }
}
