package plus;

import com.pelvetor.network.entity.PlusMemberInfoDTO;
import com.pelvetor.network.entity.PlusShoppingListDTO;

import mvp.BaseView;

/**
 * plus 会员相关回调
 */
public interface PlusMemberCallback extends BaseView {

    /**
     * 获取plus 会员数据成功
     * @param plusMemberInfoDTO
     */
    void onGetPlusMemberInfoSuccess(PlusMemberInfoDTO plusMemberInfoDTO);

    /**
     * 获取plus 会员数据失败
     * @param msg
     * @param plusMemberInfoDTO
     */
    void onGetPlusMemberInfoFailed(String msg, PlusMemberInfoDTO plusMemberInfoDTO);

    /**
     * 获取购物车数据成功
     * @param shoppingListDTO
     */
    void onGetPlusShoppingListSuccess(PlusShoppingListDTO shoppingListDTO);

    /**
     * 获取购物车数据失败
     * @param msg
     * @param shoppingListDTO
     */
    void onGetPlusShoppingListFailed(String msg, PlusShoppingListDTO shoppingListDTO);

}
