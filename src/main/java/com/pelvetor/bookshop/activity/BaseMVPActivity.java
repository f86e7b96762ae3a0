/*
 * Wraps each screen's presenter in the activity lifecycle. initData creates it through the
 * subclass's createPresenter and attaches this view, and onDestroy detaches it and clears the
 * field, so presenter is non-null only between those two calls when createPresenter returns one.
 * onResume and onPause report page start and end to MobclickAgent under the class's simple name.
 * Leaving the screen also empties the image loader's memory cache.
 */
package com.pelvetor.bookshop.activity;

import android.view.KeyEvent;

import mvp.BasePresenter;
import mvp.BaseView;
import app.bookstore.api.BookStoreApi;
import app.common.util.ActivityTransition;

import com.pelvetor.reader.base.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseMVPActivity<P extends BasePresenter> extends BaseActivity implements BaseView {

    public P presenter;
    public BookStoreApi netWork = BookStoreApi.getInstance();

    @Override
    public void initData() {
        super.initData();
        presenter = createPresenter();
        // A subclass may return null from createPresenter; each use here checks for it.
        if(presenter != null)
            presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed after closing through ActivityTransition; other keys return
        // false without reaching super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            ActivityTransition.closeActivity(this);
            return true;
        }
        return false;
    }

    public abstract P createPresenter();

    @Override
    public abstract void showLoading();
    @Override
    public abstract void hideLoading(int code);
}
