/*
 * Retrofit endpoints, each posting one form-encoded value field and emitting the parsed
 * BaseResponse through an RxJava Observable.
 */
package app.network.api;

import com.pelvetor.network.entity.AppUpdateDTO;
import com.pelvetor.network.entity.RelativeKeywordsDTO;
import com.pelvetor.reader.base.base.bean.BaseResponse;

import app.config.OnlineConfig;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Rxjava + Retrofit请求接口
 */

public interface BookstoreApi {

    @FormUrlEncoded
    @POST("newboutiquebook.do")
    Observable<BaseResponse<AppUpdateDTO>> fetchAppUpdate(
            @Field("value") String value);

    /**
     * Uses the same path as fetchAppUpdate. The two calls differ only in the value string the
     * caller passes and in the DTO type the reply is parsed into.
     */
    @FormUrlEncoded
    @POST("newboutiquebook.do")
    Observable<BaseResponse<OnlineConfig>> fetchBoutiqueBook(
            @Field("value") String value);

    @FormUrlEncoded
    @POST("bookstore.do")
    Observable<BaseResponse<RelativeKeywordsDTO>> fetchRelativeKeywords(
            @Field("value") String value);

}
