/*
 * Base fragment that inflates getLayoutId without attaching it to the container, hands the view to
 * initView, and calls initData before returning it. It keeps the context from onAttach in a public
 * field.
 */
package com.pelvetor.reader.base.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

  public Context context;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  public abstract int getLayoutId();

  public abstract void initData();

  public abstract void initView(View view);

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutId(), container, false);
    // getView is still null at this point, so subclasses must find views through the view passed
    // in.
    initView(view);
    initData();
    return view;
  }

}
