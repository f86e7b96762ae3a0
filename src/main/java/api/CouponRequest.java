package api;

import com.pelvetor.reader.base.base.bean.BaseResponse;

import app.bookstore.api.BookStoreApi;
import app.rx.BaseObserver;
import coupon.CouponList;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Loads the user's coupon list for the coupon centre: the "coupon_unused_list" request that
 * BookStoreApi builds, posted to the book store and answered on the main thread.
 */
public class CouponRequest {

    public interface CouponApi {
        @FormUrlEncoded
        @POST("bookstore.do")
        Observable<BaseResponse<CouponList>> fetchCouponList(@Field("value") String value);
    }

    /**
     * @param couponType the coupon type ("type" in the request)
     * @param sortType   the sort order ("sort" in the request)
     */
    public void getCouponList(int couponType, int sortType, BaseObserver<CouponList> observer) {
        String request = BookStoreApi.getInstance().buildUnusedCouponListRequest(couponType, sortType);
        ApiClient.getInstance().getRetrofit().create(CouponApi.class)
                .fetchCouponList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
