package plus;

import com.pelvetor.network.entity.PlusAutoRenewListDTO;
import com.pelvetor.network.entity.PlusCancelAutoRenewDTO;

import mvp.BaseView;

/**
 * 自动续费管理
 */
public interface PlusAutoRenewCallback extends BaseView {

    /**
     * 获取自动续费列表数据成功
     *
     * @param autoRenewListDTO
     */
    void onGetPlusAutoRenewListSuccess(PlusAutoRenewListDTO autoRenewListDTO);

    /**
     * 获取自动续费列表数据失败
     *
     * @param msg
     * @param autoRenewListDTO
     */
    void onGetPlusAutoRenewListFailed(String msg, PlusAutoRenewListDTO autoRenewListDTO);

    /**
     * 取消自动续费成功返回
     *
     * @param cancelAutoRenewDTO
     */
    void onCancelPlusAutoRenewSuccess(PlusCancelAutoRenewDTO cancelAutoRenewDTO);

    /**
     * 取消自动续费失败返回
     *
     * @param msg
     * @param cancelAutoRenewDTO
     */
    void onCancelPlusAutoRenewFailed(String msg, PlusCancelAutoRenewDTO cancelAutoRenewDTO);
}
