package mvp;

/** A screen driven by a {@link BasePresenter}: it shows a loading state while a request runs. */
public interface BaseView {

    void showLoading();

    /** @param code 1 when the request finished, 0 when it failed */
    void hideLoading(int code);
}
