/*
 * Retrofit endpoint that posts one form-encoded value field to newbookstore.do, parses the reply
 * into BaseResponse<UserStats> and delivers it as an RxJava Observable.
 */
package app.network.api;

import com.pelvetor.reader.base.base.bean.BaseResponse;

import io.reactivex.Observable;

import app.model3.UserStats;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 新的书城服务器接口
 * Rxjava + Retrofit请求
 */

public interface NewBookstoreApi {

    @FormUrlEncoded
    @POST("newbookstore.do")
    Observable<BaseResponse<UserStats>> fetchNewBookstore(@Field("value") String value);
}
