/*
 * Base result for a purchase page: products, privileges, notices, daily price, last product type,
 * pay flag and price, saving info, a form URL and member status. @SerializedName maps each
 * snake-case JSON key onto its field. The discount expiry date is kept raw and can also be read as
 * milliseconds, and isPlusVip checks the status against "OPENED".
 */
package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import util.DateTimeHelper;

public class PlusShoppingListDTO extends BaseResultVTO {
    /**
     * Public and unannotated, read and written directly rather than through accessors; it starts
     * at 0.
     */
    public long msgId = 0;
    @SerializedName("discount_expiry_date")
    private String discountExpiryDate;
    @SerializedName("is_vip_pay")
    private boolean isVipPay;

    private List<String> notices;
    @SerializedName("daily_pay_money")
    private String dailyPayMoney;

    @SerializedName("privilege_list")
    private List<PlusPrivilegeDTO> privilegeList;
    
    @SerializedName("last_plus_product_type")
    private int lastPlusProductType;
    
    private List<PlusProductVTO> products;
    
    @SerializedName("vip_pay_price")
    private double vipPayPrice;

    /**
     * The nested object becomes a PlanSavedInfoDTO, whose amounts stay unformatted strings.
     */
    @SerializedName("plan_saved_info")
    private PlanSavedInfoDTO planSavedInfo;

    @SerializedName("saving_form_url")
    private String savingFormUrl;

    @SerializedName("plus_status")
    private String plusStatus;

    public String getDailyPayMoney() {
        return dailyPayMoney;
    }

    /**
     * Returns the raw string. The long-valued getter below converts this same field.
     */
    public String getDiscountExpiryDate() {
        return discountExpiryDate;
    }

    public int getLastPlusProductType() {
        return lastPlusProductType;
    }

    /**
     * 获取时间的long值
     */
    public long getLongDiscountExpiryDate() {
        // Converted from the stored string on every call; no millisecond value is cached.
        return DateTimeHelper.toMillis(discountExpiryDate);
    }

    public List<String> getNotices() {
        return notices;
    }

    public PlanSavedInfoDTO getPlanSavedInfo() {
        return planSavedInfo;
    }

    public String getPlusStatus() {
        return plusStatus;
    }

    public List<PlusPrivilegeDTO> getPrivilegeList() {
        return privilegeList;
    }

    public List<PlusProductVTO> getProducts() {
        return products;
    }

    public String getSavingFormUrl() {
        return savingFormUrl;
    }

    public double getVipPayPrice() {
        return vipPayPrice;
    }

    /**
     * 判断plus会员是否开通
     */
    public boolean isPlusVip() {
        // A null plusStatus gives false because equals is called on the literal, and any other
        // casing such as "opened" is also false.
        return "OPENED".equals(plusStatus);
    }

    /**
     * The accessors are named isVipPay and setVipPay, while the JSON key "is_vip_pay" reaches the
     * field only through its annotation.
     */
    public boolean isVipPay() {
        return isVipPay;
    }


    public void setDailyPayMoney(String dailyPayMoney) {
        this.dailyPayMoney = dailyPayMoney;
    }


    public void setLastPlusProductType(int lastPlusProductType) {
        this.lastPlusProductType = lastPlusProductType;
    }

    public void setNotices(List<String> notices) {
        this.notices = notices;
    }

    public void setPlanSavedInfo(PlanSavedInfoDTO planSavedInfo) {
        this.planSavedInfo = planSavedInfo;
    }

    public void setPlusStatus(String plusStatus) {
        this.plusStatus = plusStatus;
    }

    public void setPrivilegeList(List<PlusPrivilegeDTO> privilegeList) {
        this.privilegeList = privilegeList;
    }


    public void setProducts(List<PlusProductVTO> products) {
        this.products = products;
    }

    public void setSavingFormUrl(String savingFormUrl) {
        this.savingFormUrl = savingFormUrl;
    }

    public void setVipPay(boolean isVipPay) {
        this.isVipPay = isVipPay;
    }

    public void setVipPayPrice(double vipPayPrice) {
        this.vipPayPrice = vipPayPrice;
    }

}
