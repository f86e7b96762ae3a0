/*
 * Serializable purchasable product. It holds name, type, price and discount price as strings, two
 * discount descriptions, an integer product type and an auto-renew flag, with @SerializedName
 * mapping snake-case JSON keys onto camel-case fields. The public isHandy, isBest and isChecked
 * flags have no annotation or accessors, and callers set them directly.
 */
package com.pelvetor.network.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlusProductVTO implements Serializable {
    
    private String name;
    
    @SerializedName("plus_type")
    private String plusType;

    private String price;
    @SerializedName("discount_price")
    private String discountPrice;
    @SerializedName("doc_discount_desc")
    private String docDiscountDesc;
    @SerializedName("coupon_discount_desc")
    private String couponDiscountDesc;
    
    @SerializedName("plus_product_type")
    private int plusProductType;
    
    /**
     * The annotation, not the field or accessor names, decides which JSON key fills this field.
     * Renaming isIsAutoRenew or the field keeps parsing intact, but the key string must keep
     * matching the response.
     */
    @SerializedName("is_auto_renew")
    private boolean isAutoRenew;
    
    /**
     * These three flags are unannotated, so Gson would fill them only from keys with exactly these
     * names. When no such key is present they keep their default of false.
     */
    public boolean isHandy;
    
    public boolean isBest;
    
    public boolean isChecked;
    

    public String getCouponDiscountDesc() {
        return couponDiscountDesc;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getDocDiscountDesc() {
        return docDiscountDesc;
    }

    public String getName() {
        return name;
    }

    public int getPlusProductType() {
        return plusProductType;
    }

    public String getPlusType() {
        return plusType;
    }

    public String getPrice() {
        return price;
    }

    public boolean isIsAutoRenew() {
        return isAutoRenew;
    }

    public void setCouponDiscountDesc(String couponDiscountDesc) {
        this.couponDiscountDesc = couponDiscountDesc;
    }

    public void setDocDiscountDesc(String docDiscountDesc) {
        this.docDiscountDesc = docDiscountDesc;
    }

    public void setIsAutoRenew(boolean isAutoRenew) {
        this.isAutoRenew = isAutoRenew;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlusProductType(int plusProductType) {
        this.plusProductType = plusProductType;
    }

    public void setPlusType(String plusType) {
        this.plusType = plusType;
    }

    public void setPrice(String price) {
        this.price = price;
    }
    
}
