/*
 * Fetches the user's A/B test sample through the shared Retrofit client and keeps the id of the
 * last successful answer in the single instance. requestSample puts the id the caller passes into
 * a JSON body and wraps it as an "abtest" request through BookStoreApi. It sends the request on
 * the io scheduler and delivers the outcome on the main thread. sampleId changes only there, so it
 * is written only on the main thread.
 */
package abtest;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import app.abtest.SampleStatus;
import app.bookstore.api.BookStoreApi;
import app.network.api.AbTestApi;
import app.rx.BaseObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the server which A/B sample the user is in and remembers the last sample id it was given,
 * which the next request sends back.
 */
public class AbTestManager {

    public interface SampleCallback {
        void onSuccess(SampleStatus response);

        void onError();
    }

    private static final AbTestManager instance = new AbTestManager();

    /**
     * Set only in onSuccess below, when the answer has status 1 and sample info. Any other answer
     * or a failure leaves the previous id in place.
     */
    private int sampleId;

    public static AbTestManager getInstance() {
        return instance;
    }

    /** The sample id of the last hit, 0 before any. */
    public int getSampleId() {
        return sampleId;
    }

    public void requestSample(int currentSampleId, final SampleCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("sample_id", currentSampleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().getRetrofit().create(AbTestApi.class)
                .fetchAbTest(BookStoreApi.getInstance().buildRequest("abtest", body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SampleStatus>() {
                    @Override
                    public void onSuccess(SampleStatus response) {
                        if (response != null && response.getStatus() == 1 && response.getSample_info() != null) {
                            sampleId = response.getSample_info().getSample_id();
                        }
                        // The callback gets the response even when it carried no sample, so
                        // callers have to check the status themselves.
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onApiError(String code, SampleStatus response) {
                        // A server error reply reaches the callback without its code or body, and
                        // sampleId is left unchanged.
                        callback.onError();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callback.onError();
                    }
                });
    }
}
