/*
 * Static wrappers for the survey endpoints. Each call builds a request body through BookStoreApi,
 * calls the Retrofit survey service on a background scheduler, and delivers results on the main
 * thread. requestSurvey chains two calls: the check result goes through dispatchCheck to
 * loadSurveyInfoIfOpen, which fetches the survey info only when the check's status is 1 and then
 * hands both objects to the listener. The callback classes hold listeners through weak references,
 * so callers must keep their own strong reference to a listener or the reply may be dropped
 * silently.
 */
package app.survey;

import android.text.TextUtils;

import com.pelvetor.network.entity.SurveyCheckDTO;
import com.pelvetor.network.entity.SurveyInfoDTO;

import api.ApiClient;
import app.bookstore.api.BookStoreApi;
import app.rx.BaseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyApi {
    /**
     * Sends commit_type 2 for the survey and ignores the reply both ways. A JSONException is only
     * printed, and the body is still sent with whatever fields were added.
     */
    public static void sendSurveyCommit(long surveyId) {
        String targetParam = "survey_commit";
        JSONObject data = new JSONObject();
        try {
            data.put("commit_type", 2);
            data.put("survey_id", surveyId);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        String body = BookStoreApi.getInstance().buildRequest(targetParam, data);
        ApiClient.getInstance().getRetrofit()
                .create(app.network.api.SurveyApi.class)
                .confirmSurvey(body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onApiError(String msg, Object data) {

                    }

                    @Override
                    public void onSuccess(Object data) {

                    }
                });
    }

    /**
     * 上报用户问卷调查操作
     *
     * @param actionType 操作类型
     * @param activeType 为空时不上报
     * @param surveyId   为0时不上报
     * @param callback   请求结束后回调，可为空
     */
    private static void sendSurveyAction(final String actionType, final String activeType, final long surveyId,
                                         final Runnable callback) {
        // Builds the body from the action code plus the optional fields named in the doc comment,
        // then reports without exposing the result beyond the callback.
        String targetParam = "survey_action";
        JSONObject data = new JSONObject();

        try {
            data.put("action_type", actionType);
            if (!TextUtils.isEmpty(activeType)) {
                data.put("active_type", activeType);
            }
            if (surveyId != 0L) {
                data.put("survey_id", surveyId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = BookStoreApi.getInstance().buildRequest(targetParam, data);
        ApiClient.getInstance().getRetrofit()
                .create(app.network.api.SurveyApi.class)
                .submitSurvey(body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onApiError(String msg, Object data) {
                        // The callback runs on the main thread from both onApiError and onSuccess,
                        // so callers of sendShowAction continue whether or not the report was
                        // accepted.
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
    }

    /**
     * ActionType 3
     */
    public static void sendReceiveAction(long surveyId) {
        // Codes 3, 4 and 5 carry the survey id but no active type.
        sendSurveyAction("3", null, surveyId, null);
    }

    /**
     * ActionType 4
     */
    public static void sendSubmitAction(long surveyId){
        sendSurveyAction("4", null, surveyId, null);
    }

    /**
     * ActionType 5
     */
    public static void sendCloseAction(long surveyId){
        sendSurveyAction("5", null, surveyId, null);
    }

    /**
     * ActionType 1，请求结束后回调
     */
    public static void sendShowAction(Runnable callback){
        // Passes survey id 0, so the id field is left out of the body.
        sendSurveyAction("1", null, 0L, callback);
    }

    /**
     * ActionType 2
     */
    public static void sendActiveAction(String activeType) {
        // Passes survey id 0 and only the active type, which is dropped when null or empty.
        sendSurveyAction("2", activeType, 0L, null);
    }

    /**
     * 查询是否需要显示问卷调查
     *
     */
    public static void requestSurvey(final SurveyCheckListener listener) {
        // API errors are ignored, so the listener hears nothing unless the check succeeds.
        String body = BookStoreApi.getInstance().buildSurveyCheckRequest();
        ApiClient.getInstance().getRetrofit()
                .create(app.network.api.SurveyApi.class)
                .checkSurvey(body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SurveyCheckDTO>() {
                    @Override
                    public void onApiError(String msg, SurveyCheckDTO data) {

                    }

                    @Override
                    public void onSuccess(SurveyCheckDTO s) {
                        dispatchCheck(listener, s);
                    }
                });
    }

    private static void dispatchCheck(SurveyCheckListener listener, SurveyCheckDTO s) {
        loadSurveyInfoIfOpen(listener, s);
    }

    public static void loadSurveyInfoIfOpen(SurveyCheckListener listener, SurveyCheckDTO s) {
        // Any status other than 1 ends the chain with no callback. A null check object throws
        // here.
        if (s.getStatus() == 1) {
            String infoParam = BookStoreApi.getInstance().buildSurveyInfoRequest(s.getSurvey_id());
            ApiClient.getInstance().getRetrofit()
                    .create(app.network.api.SurveyApi.class)
                    .fetchSurveyInfo(infoParam)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SurveyCheckCallback(s, listener));
        }
    }

    public static void loadSurveyInfo(long surveyId, final SurveyInfoListener listener) {
        String infoParam = BookStoreApi.getInstance().buildSurveyInfoRequest(surveyId);
        // Unlike the check chain, this path reports errors through onInfoError and subscribes on
        // the io scheduler.
        ApiClient.getInstance().getRetrofit()
                .create(app.network.api.SurveyApi.class)
                .fetchSurveyInfo(infoParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SurveyInfoCallback(listener));
    }

    /**
     * Carries the check result so onCheckPassed can pair it with the info fetched later.
     */
    private static class SurveyCheckCallback extends BaseObserver<SurveyInfoDTO> {
        private final SurveyCheckDTO checkDto;
        private final WeakReference<SurveyCheckListener> listenerRef;

        public SurveyCheckCallback(SurveyCheckDTO checkDto, SurveyCheckListener listener) {
            this.checkDto = checkDto;
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onSuccess(SurveyInfoDTO info) {
            SurveyCheckListener listener = listenerRef.get();
            if (listener != null) {
                // Skipped when the listener has been collected in the meantime.
                listener.onCheckPassed(checkDto, info);
            }
        }

        /**
         * Info errors are ignored, so the check listener is never told that the chain failed.
         */
        @Override
        public void onApiError(String msg, SurveyInfoDTO data) {

        }
    }

    public interface SurveyCheckListener {
        void onCheckPassed(SurveyCheckDTO checkDto, SurveyInfoDTO surveyDTO);
    }

    /**
     * Forwards both outcomes to the listener if it is still reachable.
     */
    private static class SurveyInfoCallback extends BaseObserver<SurveyInfoDTO> {
        private final WeakReference<SurveyInfoListener> infoCallbackRef;

        SurveyInfoCallback(SurveyInfoListener listener) {
            infoCallbackRef = new WeakReference<SurveyInfoListener>(listener);
        }

        @Override
        public void onApiError(String msg, SurveyInfoDTO data) {
            SurveyInfoListener listener = infoCallbackRef.get();
            if (listener != null) {
                listener.onInfoError();
            }
        }

        @Override
        public void onSuccess(SurveyInfoDTO data) {
            SurveyInfoListener listener = infoCallbackRef.get();
            if (listener != null) {
                listener.onInfoLoaded(data);
            }
        }
    }

    public interface SurveyInfoListener {
        void onInfoLoaded(SurveyInfoDTO surveyDTO);

        void onInfoError();
    }
}
