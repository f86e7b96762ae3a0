/*
 * Serializable coupon entry with id, discount, type, count and validity dates. The end date is
 * kept raw and offered three ways: as formatted text, as milliseconds from DateTimeHelper.toMillis
 * for comparisons, and as the untouched string. The start date is only offered formatted.
 */
package com.pelvetor.network.entity;

import java.io.Serializable;

import util.DateTimeHelper;

public class PlusDocCouponDTO implements Serializable {
    private String coupon_id, discount, end_date, start_date, type;
    private int coupon_num;

    public String getCoupon_id() {
        return coupon_id;
    }

    public int getCoupon_num() {
        return coupon_num;
    }

    public String getDiscount() {
        return discount;
    }

    public String getEnd_date() {
        return DateTimeHelper.formatDate(end_date);
    }

    /**
     * Converts on every call rather than caching, so a new value passed to setEnd_date shows up
     * here at once.
     */
    public long getLongEndDate() {
        return DateTimeHelper.toMillis(end_date);
    }

    /**
     * Returns the stored text, for callers that need the exact form received rather than the
     * formatted one.
     */
    public String getOriginalEnd_date() {
        return end_date;
    }

    public String getStart_date() {
        return DateTimeHelper.formatDate(start_date);
    }

    public String getType() {
        return type;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setCoupon_num(int coupon_num) {
        this.coupon_num = coupon_num;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setType(String type) {
        this.type = type;
    }
}
