/*
 * Presenter for the member page with two independent loads: member info, and a shopping list for a
 * given package id. Each builds its request through the book store API singleton and subscribes on
 * the member API service. It forwards the DTO, or the error code plus DTO, to the matching view
 * method.
 */
package app.plus;

import com.pelvetor.network.entity.PlusMemberInfoDTO;
import com.pelvetor.network.entity.PlusShoppingListDTO;

import app.network.api.PlusMemberApi;
import app.bookstore.api.BookStoreApi;
import app.rx.BaseObserver;
import plus.PlusMemberCallback;
import mvp.BasePresenter;

public class PlusMemberPresenter extends BasePresenter<PlusMemberCallback> {
  public void getMemberInfo() {
    String request = BookStoreApi.getInstance().buildPlusMemberInfoRequest();

    PlusMemberApi api = service(PlusMemberApi.class);
    subscribe(api.fetchMemberInfo(request), new BaseObserver<PlusMemberInfoDTO>(getView()) {
      @Override public void onSuccess(PlusMemberInfoDTO dto) {
        if (isViewAttached()) {
          getView().onGetPlusMemberInfoSuccess(dto);
        }
      }

      @Override public void onApiError(String errorCode, PlusMemberInfoDTO dto) {
        if (isViewAttached()) {
          getView().onGetPlusMemberInfoFailed(errorCode, dto);
        }
      }
    });
  }

  /**
   * The package id goes unchanged to the request builder, and this call does not need
   * getMemberInfo to have run first.
   */
  public void getShoppingList(long packageId) {
    String request = BookStoreApi.getInstance().buildShoppingListRequest(packageId);

    PlusMemberApi api = service(PlusMemberApi.class);
    subscribe(api.fetchShoppingList(request), new BaseObserver<PlusShoppingListDTO>(getView()) {
      @Override public void onSuccess(PlusShoppingListDTO dto) {
        if (isViewAttached()) {
          getView().onGetPlusShoppingListSuccess(dto);
        }
      }

      @Override public void onApiError(String errorCode, PlusShoppingListDTO dto) {
        if (isViewAttached()) {
          getView().onGetPlusShoppingListFailed(errorCode, dto);
        }
      }
    });
  }
}
