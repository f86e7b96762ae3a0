/*
 * Base result with a member's expiry date and days, status, type, pay flag and pay price. The
 * expiry date getter formats the stored text with DateTimeHelper.formatDate on each call.
 * isPlusVip is true only when the status equals "OPENED" exactly, and a null status gives false.
 */
package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

import util.DateTimeHelper;

public class PlusMemberInfoDTO extends BaseResultVTO {
    private String expiry_date;
    /**
     * Unlike the int counter in PlusMemberAreaDTO, this is kept as text and returned unparsed, so
     * callers convert it themselves.
     */
    private String expiry_days;
    private String plus_status;
    private boolean is_vip_pay;

    private String plus_type;
    private double vip_pay_price;

    public String getExpiry_date() {
        return DateTimeHelper.formatDate(expiry_date);
    }

    public String getExpiry_days() {
        return expiry_days;
    }

    public String getPlus_status() {
        return plus_status;
    }

    public String getPlus_type() {
        return plus_type;
    }

    public double getVip_pay_price() {
        return vip_pay_price;
    }

    public boolean isIs_vip_pay() {
        return is_vip_pay;
    }

    public boolean isPlusVip() {
        return "OPENED".equals(plus_status);
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setExpiry_days(String expiry_days) {
        this.expiry_days = expiry_days;
    }

    public void setIs_vip_pay(boolean is_vip_pay) {
        this.is_vip_pay = is_vip_pay;
    }

    public void setPlus_status(String plus_status) {
        this.plus_status = plus_status;
    }

    public void setPlus_type(String plus_type) {
        this.plus_type = plus_type;
    }

    public void setVip_pay_price(double vip_pay_price) {
        this.vip_pay_price = vip_pay_price;
    }

}
