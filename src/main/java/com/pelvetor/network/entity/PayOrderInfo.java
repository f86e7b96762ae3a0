/*
 * Carries the fields a payment order needs. Gson can fill them through the lowercase
 * @SerializedName keys, or code can fill them by hand from a JSONObject through one of two
 * fillObject overloads. One overload reads camel-case keys and picks which group of fields to set
 * from a numeric pay-way code; the other reads the lowercase keys. Getters cover the annotated
 * group, while merchant, orderId and signData are read as public fields.
 */
package com.pelvetor.network.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class PayOrderInfo implements Serializable {
    
    public String merchant, orderId, signData;
    
    @SerializedName("appid")
    private String appId;

    @SerializedName("partnerid")
    private String partnerId;

    @SerializedName("package")
    private String packageValue;
    
    @SerializedName("noncestr")
    private String nonceStr;

    @SerializedName("prepayid")
    private String prepayId;

    @SerializedName("timestamp")
    private String timeStamp;

    private String sign;

    /**
     * appId is set for every payway. Payway 2 fills the partner, nonce, timestamp, package, prepay
     * and sign fields; 4 fills orderId, signData and merchant; any other value leaves both groups
     * untouched. Missing keys become "" rather than null because optString is given a default.
     */
    public void fillObject(int payway, JSONObject object) {

        appId = object.optString("appId", "");

        if (2 == payway) {

            partnerId = object.optString("partnerId", "");
            nonceStr = object.optString("nonceStr", "");
            timeStamp = object.optString("timeStamp", "");
            packageValue = object.optString("packageValue", "");
            prepayId = object.optString("prepayId", "");
            sign = object.optString("sign", "");

        } else if (4 == payway) {

            orderId = object.optString("orderId", "");
            signData = object.optString("signData", "");
            merchant = object.optString("merchant", "");

        }
    }

    public void fillObject(JSONObject object) {

        appId = object.optString("appid", "");
        partnerId = object.optString("partnerid", "");
        nonceStr = object.optString("noncestr", "");
        timeStamp = object.optString("timestamp", "");
        packageValue = object.optString("package", "");
        prepayId = object.optString("prepayid", "");
        sign = object.optString("sign", "");

    }

    public String getAppId() {
        return appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getSign() {
        return sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

}
