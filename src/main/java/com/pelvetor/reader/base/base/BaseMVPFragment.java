/*
 * Fragment that creates its presenter in onCreate, which runs before onCreateView, so initView and
 * initData can already use it. onDestroy detaches the view and clears the field. createPresenter
 * may return null.
 */
package com.pelvetor.reader.base.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import mvp.BasePresenter;
import mvp.BaseView;

public abstract class BaseMVPFragment<P extends BasePresenter> extends BaseFragment implements BaseView {
    public P presenter;

    public abstract P createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }
}
