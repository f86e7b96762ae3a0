/*
 * Serializable holder for one coupon's fields, read and written through plain getters and setters
 * that perform no checks.
 */
package coupon;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the shape of the class; adding,
 * removing or retyping a field makes earlier serialized copies fail to load.
 */
public class Coupon implements Serializable {
    //优惠券类型
    private int type;
    //优惠券状态
    private int status;
    //优惠券id
    private long coupon_id;
    //使用有效期开始时间
    private String start_time;
    //数量
    private int quantity;
    //优惠券金额/比例
    private int discount;
    //使用有效期结束时间
    private String end_time;
    //优惠券描述
    private String coupon_desc;

    public String getCoupon_desc() {
        return coupon_desc;
    }

    public long getCoupon_id() {
        return coupon_id;
    }

    public int getDiscount() {
        return discount;
    }

    /**
     * Start and end times are kept as raw strings, and no date parsing or validation is done on
     * them.
     */
    public String getEnd_time() {
        return end_time;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getStart_time() {
        return start_time;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }


    public void setCoupon_desc(String coupon_desc) {
        this.coupon_desc = coupon_desc;
    }

    public void setCoupon_id(long coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }
}
