/*
 * Base result for the member-area screen: expiry days and date, coupon count, saved amounts,
 * status, type, pay price, auto-renew and pay flags, plus book, document and privilege lists. Most
 * getters return stored values as they are. The expiry date is formatted on read, isPlusVip
 * compares the status with "OPENED", and getFormatSavedAmount turns the saved amount string into
 * display text, switching to a wan-count form at 10000 or more.
 */
package com.pelvetor.network.entity;

import android.text.TextUtils;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

import java.util.List;

import app.common.util.TextFormatUtils;

import util.DateTimeHelper;
import util.DiscountTextFormatter;

/**
 * plus会员专区
 */
public class PlusMemberAreaDTO extends BaseResultVTO {
    
    
    private int expiry_days, coupon_num;
    private String expiry_date;
    private String saved_amount;

    private String plus_status;
    private String plan_saved_amount;
    private List<PlusVipBookVTO> book_list;
    private List<PlusPrivilegeDTO> privilege_list;

    private List<PlusVipBookVTO> doc_list;
    private boolean is_vip_pay;


    private String plus_type;
    /**
     * Primitive fields: if never set, vip_pay_price reads 0.0 and both booleans read false.
     */
    private double vip_pay_price;
    private boolean is_auto_renew;

    /**
     * A null or empty saved_amount gives "0". Otherwise the string is parsed as a double. At 10000
     * or above, for example "25000", TextFormatUtils.formatWanCount receives 25000.0 and 2. Below
     * that, for example "88.5", the raw string goes to DiscountTextFormatter.formatAmount. A
     * non-numeric string makes Double.parseDouble throw NumberFormatException.
     */
    public String getFormatSavedAmount() {
        String save = "0";
        if (!TextUtils.isEmpty(getSaved_amount())) {
            // The threshold test uses the parsed value, not the text, so "10000", "10000.0" and
            // "1e4" all take the wan-count branch.
            if (Double.parseDouble(getSaved_amount()) >= 10000) {
                save = TextFormatUtils.formatWanCount(Double.parseDouble(getSaved_amount()), 2);
            } else {
                save = DiscountTextFormatter.formatAmount(getSaved_amount());
            }
        }
        return save;
    }

    public List<PlusVipBookVTO> getBook_list() {
        return book_list;
    }

    public int getCoupon_num() {

        return coupon_num;
    }

    public List<PlusVipBookVTO> getDoc_list() {
        return doc_list;
    }

    public String getExpiry_date() {
        return DateTimeHelper.formatDate(expiry_date);
    }

    public int getExpiry_days() {
        return expiry_days;
    }

    public String getPlan_saved_amount() {
        return plan_saved_amount;
    }

    public String getPlus_status() {
        return plus_status;
    }

    public String getPlus_type() {
        return plus_type;
    }

    public List<PlusPrivilegeDTO> getPrivilege_list() {
        return privilege_list;
    }

    public String getSaved_amount() {
        return saved_amount;
    }

    public double getVip_pay_price() {
        return vip_pay_price;
    }

    public boolean isIs_auto_renew() {
        return is_auto_renew;
    }

    public boolean isIs_vip_pay() {
        return is_vip_pay;
    }

    /**
     * Only the exact, case-sensitive string "OPENED" counts. Because equals is called on the
     * literal, a null plus_status gives false instead of throwing.
     */
    public boolean isPlusVip() {
        return "OPENED".equals(plus_status);
    }

    public void setBook_list(List<PlusVipBookVTO> book_list) {
        this.book_list = book_list;
    }

    public void setCoupon_num(int coupon_num) {
        this.coupon_num = coupon_num;
    }

    public void setDoc_list(List<PlusVipBookVTO> doc_list) {
        this.doc_list = doc_list;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setExpiry_days(int expiry_days) {
        this.expiry_days = expiry_days;
    }

    public void setIs_auto_renew(boolean is_auto_renew) {
        this.is_auto_renew = is_auto_renew;
    }

    public void setIs_vip_pay(boolean is_vip_pay) {
        this.is_vip_pay = is_vip_pay;
    }

    public void setPlan_saved_amount(String plan_saved_amount) {
        this.plan_saved_amount = plan_saved_amount;
    }

    public void setPlus_status(String plus_status) {
        this.plus_status = plus_status;
    }

    public void setPlus_type(String plus_type) {
        this.plus_type = plus_type;
    }

    public void setPrivilege_list(List<PlusPrivilegeDTO> privilege_list) {
        this.privilege_list = privilege_list;
    }

    public void setSaved_amount(String saved_amount) {
        this.saved_amount = saved_amount;
    }

    public void setVip_pay_price(double vip_pay_price) {
        this.vip_pay_price = vip_pay_price;
    }

}
