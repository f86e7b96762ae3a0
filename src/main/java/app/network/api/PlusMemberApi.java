/*
 * Retrofit endpoints for plus membership features. All ten post a single form-encoded value field
 * to the same plusmember.do path. Because the path is shared, the methods differ only in the value
 * string the caller passes and in the DTO type each declares, which decides how the BaseResponse
 * body is parsed whatever the server sends. Each returns an Observable that sends its request when
 * subscribed.
 */
package app.network.api;

import com.pelvetor.network.entity.PlusAutoRenewListDTO;
import com.pelvetor.network.entity.PlusCancelAutoRenewDTO;
import com.pelvetor.network.entity.PlusConsumeListDTO;
import com.pelvetor.network.entity.PlusCouponListDTO;
import com.pelvetor.network.entity.PlusMemberAreaDTO;
import com.pelvetor.network.entity.PlusMemberInfoDTO;
import com.pelvetor.network.entity.PlusReadBookDTO;
import com.pelvetor.network.entity.PlusShoppingListDTO;
import com.pelvetor.network.entity.PlusThirdPayOrderDTO;
import com.pelvetor.network.entity.PlusVipPayDTO;
import com.pelvetor.reader.base.base.bean.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PlusMemberApi {

    /**
     * As in every method below, the value field is the whole request payload. Any parameters must
     * already be packed into that string by the caller.
     */
    @FormUrlEncoded
    @POST("plusmember.do")
    Observable<BaseResponse<PlusVipPayDTO>> fetchVipPay(@Field("value") String value);

    @FormUrlEncoded
    @POST("plusmember.do")
    Observable<BaseResponse<PlusThirdPayOrderDTO>> fetchThirdPayOrder(@Field("value") String value);

    @FormUrlEncoded
    @POST("plusmember.do")
    Observable<BaseResponse<PlusCouponListDTO>> fetchCouponList(@Field("value") String value);

    @FormUrlEncoded
    @POST("plusmember.do")
    Observable<BaseResponse<PlusMemberInfoDTO>> fetchMemberInfo(@Field("value") String value);

    @FormUrlEncoded
    @POST("plusmember.do")
    Observable<BaseResponse<PlusConsumeListDTO>> fetchConsumeList(@Field("value") String value);

    @FormUrlEncoded
    @POST("plusmember.do")
    Observable<BaseResponse<PlusAutoRenewListDTO>> fetchAutoRenewList(@Field("value") String value);

    /**
     * Resubscribing to this Observable, for example through RxJava retry(), sends the cancel
     * request again.
     */
    @FormUrlEncoded
    @POST("plusmember.do")
    Observable<BaseResponse<PlusCancelAutoRenewDTO>> cancelAutoRenew(@Field("value") String value);

    @FormUrlEncoded
    @POST("plusmember.do")
    Observable<BaseResponse<PlusMemberAreaDTO>> fetchMemberArea(@Field("value") String value);

    @FormUrlEncoded
    @POST("plusmember.do")
    Observable<BaseResponse<PlusShoppingListDTO>> fetchShoppingList(@Field("value") String value);

    @FormUrlEncoded
    @POST("plusmember.do")
    Observable<BaseResponse<PlusReadBookDTO>> fetchReadBook(@Field("value") String value);
}
