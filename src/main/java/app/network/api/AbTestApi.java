/*
 * Retrofit endpoint that posts one form-encoded value field to abtest.do and emits the parsed
 * BaseResponse<SampleStatus> through an RxJava Observable.
 */
package app.network.api;

import com.pelvetor.reader.base.base.bean.BaseResponse;

import app.abtest.SampleStatus;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AbTestApi {

    @FormUrlEncoded
    @POST("abtest.do")
    Observable<BaseResponse<SampleStatus>> fetchAbTest(
            @Field("value") String value);
}
