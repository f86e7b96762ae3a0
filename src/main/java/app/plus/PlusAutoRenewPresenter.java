/*
 * Presenter for the auto-renew screen that cancels renewal for one product or fetches the list of
 * renewals. Each method builds a request string through the book store API singleton and
 * subscribes on the member API service. Its observer passes the DTO, or the error code and DTO, to
 * the matching view method.
 */
package app.plus;

import com.pelvetor.network.entity.PlusAutoRenewListDTO;
import com.pelvetor.network.entity.PlusCancelAutoRenewDTO;

import app.network.api.PlusMemberApi;
import app.bookstore.api.BookStoreApi;
import app.rx.BaseObserver;
import plus.PlusAutoRenewCallback;
import mvp.BasePresenter;

public class PlusAutoRenewPresenter extends BasePresenter<PlusAutoRenewCallback> {
  /**
   * Success and API errors reach the view only while it is still attached, so a reply that arrives
   * after the view detaches is dropped.
   */
  public void cancelAutoRenew(int productId) {
    String request = BookStoreApi.getInstance().buildCancelAutorenewRequest(productId);

    PlusMemberApi api = service(PlusMemberApi.class);
    subscribe(api.cancelAutoRenew(request), new BaseObserver<PlusCancelAutoRenewDTO>(getView()) {
      @Override public void onSuccess(PlusCancelAutoRenewDTO dto) {
        if (isViewAttached()) {
          getView().onCancelPlusAutoRenewSuccess(dto);
        }
      }

      @Override public void onApiError(String errorCode, PlusCancelAutoRenewDTO dto) {
        if (isViewAttached()) {
          getView().onCancelPlusAutoRenewFailed(errorCode, dto);
        }
      }
    });
  }

  public void getAutoRenewList() {
    String request = BookStoreApi.getInstance().buildPlusAutorenewListRequest();

    PlusMemberApi api = service(PlusMemberApi.class);
    subscribe(api.fetchAutoRenewList(request), new BaseObserver<PlusAutoRenewListDTO>(getView()) {
      @Override public void onSuccess(PlusAutoRenewListDTO dto) {
        if (isViewAttached()) {
          getView().onGetPlusAutoRenewListSuccess(dto);
        }
      }

      @Override public void onApiError(String errorCode, PlusAutoRenewListDTO dto) {
        if (isViewAttached()) {
          getView().onGetPlusAutoRenewListFailed(errorCode, dto);
        }
      }
    });
  }
}
