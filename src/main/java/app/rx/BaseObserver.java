/*
 * Base observer for API responses. When built with a view, it shows loading on start and hides it
 * on next, complete or error. Each response is then split by its result code.
 */
package app.rx;

import com.pelvetor.reader.base.base.bean.BaseResponse;

import io.reactivex.observers.DisposableObserver;

import api.ErrorReporter;
import mvp.BaseView;

/**
 *
 * 网络请求回调父类
 */
public abstract class BaseObserver<T> extends DisposableObserver<BaseResponse<T>> {
    /**
     * Null when built without a view, which is why every loading call checks it.
     */
    private BaseView baseView;

    /**
     * 不带加载框
     */
    public BaseObserver(){
        super();
    }

    /**
     * 带加载框
     * @param baseView 父view
     */
    public BaseObserver(BaseView baseView) {
        super();
        this.baseView = baseView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (baseView!=null){
            baseView.showLoading();
        }
    }

    @Override
    public void onComplete() {
        if (baseView!=null){
            // hideLoading is passed 1 after a response or completion and 0 after an error.
            baseView.hideLoading(1);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (baseView!=null){
            baseView.hideLoading(0);
        }
        // Errors are reported whether or not a view is attached.
        ErrorReporter.report(e);
    }

    @Override
    public void onNext(BaseResponse<T> value) {
        if (baseView!=null){
            baseView.hideLoading(1);
        }
        String code=value.getResult();
        T body= value.getBody();
        // Only the result code 0000 counts as success. Any other code, including null, goes to
        // onApiError together with the body.
        if ("0000".equals(code)){
            onSuccess(body);
        }else {
            onApiError(code,body);
        }
    }

    /**
     * 请求成功，但接口返回错误码，根据业务需求自行处理
     */
    public abstract void onApiError(String code,T body);

    /**
     * 请求成功并且接口返回成功码
     */
    public abstract void onSuccess(T t);


}
