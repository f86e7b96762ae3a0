/*
 * Serializable wrapper around a list of Coupon objects; the list is stored and returned as given
 * and is null until it is set.
 */
package coupon;

import java.io.Serializable;
import java.util.List;

public class CouponList implements Serializable {

    private List<Coupon> coupon_list;

    public List<Coupon> getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(List<Coupon> coupon_list) {
        this.coupon_list = coupon_list;
    }
}
