package plus;

import com.pelvetor.network.entity.PlusCouponListDTO;

import mvp.BaseView;

/**
 * plus 会员相关回调
 */
public interface PlusCouponCallback extends BaseView {

    /**
     * 获取plus 优惠券列表成功
     * @param plusCouponListDTO
     */
    void onGetPlusCouponListSuccess(PlusCouponListDTO plusCouponListDTO);

    /**
     * 获取plus 优惠券列表失败
     * @param msg
     * @param plusCouponListDTO
     */
    void onGetPlusCouponListFailed(String msg, PlusCouponListDTO plusCouponListDTO);
}
