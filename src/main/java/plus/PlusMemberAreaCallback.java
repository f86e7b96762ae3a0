package plus;

import com.pelvetor.network.entity.PlusMemberAreaDTO;

import mvp.BaseView;

/**
 * plus 会员相关回调
 */
public interface PlusMemberAreaCallback extends BaseView {

    /**
     * 获取plus 会员专区数据成功
     * @param plusMemberAreaDTO
     */
    void onGetPlusMemberAreaDataSuccess(PlusMemberAreaDTO plusMemberAreaDTO);

    /**
     * 获取plus 会员专区数据失败
     * @param msg
     * @param plusMemberAreaDTO
     */
    void onGetPlusMemberAreaDataFailed(String msg, PlusMemberAreaDTO plusMemberAreaDTO);
}
