package pay;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import app.bookstore.api.BookStoreApi;
import app.config.OnlineConfig;
import app.config.PayActivity;
import app.model3.RechargeOption;
import app.network.api.BookstoreApi;
import app.rx.BaseObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds the pay promotions (pay_activity_list of the online config) and tells the pay screens
 * when they have loaded, so each can show the promotion line of its pay option.
 */
public class PayActivityManager {

    private static final PayActivityManager instance = new PayActivityManager();

    private List<PayActivity> payActivities;
    private final List<Runnable> callbacks = new ArrayList<>();
    private boolean loading;

    public static PayActivityManager getInstance() {
        return instance;
    }

    /**
     * The promotion for a buy type (PayActivity.BUY_TYPE_*) and a pay option, or null when none
     * is loaded or none matches.
     */
    public synchronized PayActivity getPayActivity(int buyType, RechargeOption.RechargeType type) {
        if (payActivities == null || type == null) {
            return null;
        }
        int payType = toPayType(type);
        for (PayActivity activity : payActivities) {
            if (activity != null && activity.getBuy_type() == buyType && activity.getPay_type() == payType) {
                return activity;
            }
        }
        return null;
    }

    static int toPayType(RechargeOption.RechargeType type) {
        switch (type) {
            case WEIXIN:
                return PayActivity.PAY_TYPE_WEIXIN;
            case JDPAY:
                return PayActivity.PAY_TYPE_JD;
            default:
                return PayActivity.PAY_TYPE_ALI;
        }
    }

    /**
     * Runs the callback once the promotions have loaded: at once when they are there, else after
     * the request ends (whatever its outcome).
     */
    public void requestPayActivities(Runnable callback) {
        synchronized (this) {
            if (payActivities != null) {
                callback.run();
                return;
            }
            callbacks.add(callback);
            if (loading) {
                return;
            }
            loading = true;
        }
        ApiClient.getInstance().getRetrofit().create(BookstoreApi.class)
                .fetchBoutiqueBook(BookStoreApi.getInstance().buildOnlineConfigRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<OnlineConfig>() {
                    @Override
                    public void onSuccess(OnlineConfig response) {
                        setPayActivities(response == null ? null : response.getPay_activity_list());
                    }

                    @Override
                    public void onApiError(String code, OnlineConfig response) {
                        setPayActivities(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setPayActivities(null);
                    }
                });
    }

    /**
     * Stores the loaded list (none counts as an empty list) and runs the waiting callbacks.
     */
    public void setPayActivities(List<PayActivity> activities) {
        List<Runnable> waiting;
        synchronized (this) {
            payActivities = activities == null ? new ArrayList<PayActivity>() : activities;
            loading = false;
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (Runnable callback : waiting) {
            callback.run();
        }
    }
}
