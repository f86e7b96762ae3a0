package com.pelvetor.bookshop.model;

import org.json.JSONObject;

import com.pelvetor.network.entity.PayOrderInfo;

/**
 * The prepay object of a recharge order; the same record as PayOrderInfo.
 */
public class OrderInfo extends PayOrderInfo {

    public void parse(JSONObject prepayObject) {
        fillObject(prepayObject);
    }
}
