/*
 * Presenter that loads the coupon list for a caller-given state string, which goes unchanged into
 * the request builder. The result, or the API error code with its DTO, reaches the view only while
 * the view is attached.
 */
package app.plus;

import com.pelvetor.network.entity.PlusCouponListDTO;

import app.network.api.PlusMemberApi;
import app.bookstore.api.BookStoreApi;
import app.rx.BaseObserver;
import plus.PlusCouponCallback;
import mvp.BasePresenter;

public class PlusCouponPresenter extends BasePresenter<PlusCouponCallback> {
  public void getCouponList(String state) {
    String request = BookStoreApi.getInstance().buildCouponListRequest(state);

    PlusMemberApi api = service(PlusMemberApi.class);
    subscribe(api.fetchCouponList(request), new BaseObserver<PlusCouponListDTO>(getView()) {
      @Override public void onSuccess(PlusCouponListDTO dto) {
        if (isViewAttached()) {
          getView().onGetPlusCouponListSuccess(dto);
        }
      }

      @Override public void onApiError(String errorCode, PlusCouponListDTO dto) {
        if (isViewAttached()) {
          getView().onGetPlusCouponListFailed(errorCode, dto);
        }
      }
    });
  }
}
