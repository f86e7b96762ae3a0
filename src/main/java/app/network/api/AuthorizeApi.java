/*
 * Retrofit endpoint that posts one form-encoded value field to authorize.do and emits an untyped
 * BaseResponse through an RxJava Observable.
 */
package app.network.api;

import com.pelvetor.reader.base.base.bean.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthorizeApi {

    @FormUrlEncoded
    @POST("authorize.do")
    public Observable<BaseResponse> authorize(@Field("value") String value);
}
