package mvp;

import api.ApiClient;
import app.rx.BaseObserver;
import com.pelvetor.reader.base.base.bean.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds its view between attachView and detachView. Requests run on the IO scheduler and report
 * on the main thread; detaching disposes those still running, so no answer reaches a closed
 * screen.
 */
public class BasePresenter<V extends BaseView> {

    private V view;
    private final CompositeDisposable requests = new CompositeDisposable();

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
        requests.clear();
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    /** The Retrofit service of the app's API client. */
    public <S> S service(Class<S> api) {
        return ApiClient.getInstance().createService(api);
    }

    public <T> void subscribe(Observable<BaseResponse<T>> request, BaseObserver<T> observer) {
        requests.add(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }
}
