/*
 * Base result with a coupon list and an issue date. When no list is stored, the list getter
 * returns a fresh empty ArrayList, so callers can iterate without a null check, but anything added
 * to that substitute is not kept. The date getter formats the raw text through
 * DateTimeHelper.formatDate.
 */
package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

import java.util.ArrayList;
import java.util.List;

import util.DateTimeHelper;

/**
 * Plus 阅券记录
 */
public class PlusCouponListDTO extends BaseResultVTO {
    private List<PlusDocCouponDTO> coupon_list;
    private String issue_coupon_date;

    public List<PlusDocCouponDTO> getCoupon_list() {
        return coupon_list == null ? new ArrayList<>() : coupon_list;
    }

    public String getIssue_coupon_date() {
        return DateTimeHelper.formatDate(issue_coupon_date);
    }

    public void setCoupon_list(List<PlusDocCouponDTO> coupon_list) {
        this.coupon_list = coupon_list;
    }

    public void setIssue_coupon_date(String issue_coupon_date) {
        this.issue_coupon_date = issue_coupon_date;
    }
}
