/*
 * Base screen that fixes the startup order for subclasses: onCreate registers the activity with
 * BaseApplication's stack, sets the layout from getLayoutId, then calls initView and initData, and
 * onDestroy unregisters it. On resume and pause it reports page start and end to MobclickAgent
 * under the simple class name. Finishing plays a slide-out exit animation.
 */
package com.pelvetor.reader.base.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvetor.reader.base.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import util.ToastUtil2;

public abstract class BaseActivity extends AppCompatActivity {

  public enum NetStatus {NetLoading, NetSuccess, NetError, DataEmpty}

  public Context mContext;
  public NetStatus curNetStatus;

  @Override
  public void finish() {
    super.finish();
    // An enter animation of 0 means the screen revealed underneath does not animate; only this one
    // slides out.
    overridePendingTransition(0, R.anim.slide_right_out);
  }

  public abstract int getLayoutId();

  public abstract void initView();

  public void initData() {

  }

  public void toast(String msg) {
    ToastUtil2.getInstance().show(msg);
  }

  public void toastCenter(String msg) {
    ToastUtil2.getInstance().showCenter(msg);
  }

  public void setNetStatus(NetStatus status) {

  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    BaseApplication.getInstance().addActivity(this);
    // The layout must be set before initView so that its findViewById calls see the inflated
    // views.
    setContentView(getLayoutId());
    initView();
    initData();

    PushAgent.getInstance(this).onAppStart();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    BaseApplication.getInstance().removeActivity(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(getClass().getSimpleName());
    MobclickAgent.onPause(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(getClass().getSimpleName());
    MobclickAgent.onResume(this);
  }
}
