/*
 * Retrofit endpoints for survey and lottery calls. All six post one form-encoded value field to
 * survey.do and return the parsed BaseResponse as an RxJava Observable.
 */
package app.network.api;

import com.pelvetor.network.entity.SurveyCheckDTO;
import com.pelvetor.network.entity.SurveyDrawLotteryDTO;
import com.pelvetor.network.entity.SurveyInfoDTO;
import com.pelvetor.network.entity.SurveyLotteryListDTO;
import com.pelvetor.reader.base.base.bean.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SurveyApi {

    @FormUrlEncoded
    @POST("survey.do")
    Observable<BaseResponse<SurveyLotteryListDTO>> fetchLotteryList(@Field("value") String value);

    @FormUrlEncoded
    @POST("survey.do")
    Observable<BaseResponse<SurveyDrawLotteryDTO>> drawLottery(@Field("value") String value);

    /**
     * The body type is Object, so the data field gets no specific DTO type. Callers that only need
     * the outcome read the BaseResponse wrapper itself.
     */
    @FormUrlEncoded
    @POST("survey.do")
    Observable<BaseResponse<Object>> submitSurvey(@Field("value") String value);

    @FormUrlEncoded
    @POST("survey.do")
    Observable<BaseResponse<SurveyCheckDTO>> checkSurvey(@Field("value") String value);

    @FormUrlEncoded
    @POST("survey.do")
    Observable<BaseResponse<SurveyInfoDTO>> fetchSurveyInfo(@Field("value") String value);

    /**
     * Like submitSurvey, this call declares an Object body, so only the wrapper fields are typed.
     */
    @FormUrlEncoded
    @POST("survey.do")
    Observable<BaseResponse<Object>> confirmSurvey(@Field("value") String value);

}
