/*
 * Presenter that loads member-area data with a fixed argument to the request builder, so callers
 * pass nothing. The reply goes to the view's success or failure method, and is dropped if the view
 * has detached by then.
 */
package app.plus;

import com.pelvetor.network.entity.PlusMemberAreaDTO;

import app.network.api.PlusMemberApi;
import app.bookstore.api.BookStoreApi;
import app.rx.BaseObserver;
import plus.PlusMemberAreaCallback;
import mvp.BasePresenter;

public class PlusMemberAreaPresenter extends BasePresenter<PlusMemberAreaCallback> {
  public void getMemberArea() {
    String request = BookStoreApi.getInstance().buildMemberAreaRequest("2");

    PlusMemberApi api = service(PlusMemberApi.class);
    subscribe(api.fetchMemberArea(request), new BaseObserver<PlusMemberAreaDTO>(getView()) {
      @Override public void onSuccess(PlusMemberAreaDTO dto) {
        if (isViewAttached()) {
          getView().onGetPlusMemberAreaDataSuccess(dto);
        }
      }

      @Override public void onApiError(String errorCode, PlusMemberAreaDTO dto) {
        if (isViewAttached()) {
          getView().onGetPlusMemberAreaDataFailed(errorCode, dto);
        }
      }
    });
  }
}
