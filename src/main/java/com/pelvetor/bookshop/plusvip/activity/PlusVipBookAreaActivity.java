/*
 * Hosts MonthPaymentFragment full-screen inside fl_fragment after styling the status bar and
 * window. The fragment is committed to the back stack, so the back-key handler pops only when more
 * than one entry exists and otherwise closes the activity. Page start and end are reported to
 * analytics under the class's simple name.
 */
package com.pelvetor.bookshop.plusvip.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelvetor.bookshop.fragment.MonthPaymentFragment;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import app.common.util.ActivityTransition;

import util.ActivityStyler;

public class PlusVipBookAreaActivity extends BaseActivity {


    /**
     * The context is cast to Activity, so passing any other Context kind throws
     * ClassCastException.
     */
    public static void startPlusVipBookAreaActivity(Context context){
        Intent intent = new Intent(context, PlusVipBookAreaActivity.class);
        ActivityTransition.startActivityWithAnim(intent, (Activity) context);
    }

    @Override
    public void initView() {
        ActivityStyler.setStatusBar(this);
        ActivityStyler.setWindowFlags(this);
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        Fragment mine_fragment = Fragment.instantiate(PlusVipBookAreaActivity.this,
                MonthPaymentFragment.class.getName(), bundle);
        // Because even this first fragment is on the back stack, a count of 1 means only it
        // remains.
        fm.beginTransaction().replace(R.id.fl_fragment, mine_fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_book_area;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            FragmentManager fm = getSupportFragmentManager();
            // Pops while deeper fragments exist. When only the initial fragment is left, the
            // activity closes instead of popping, which would leave fl_fragment empty.
            if(fm.getBackStackEntryCount()>1){
                fm.popBackStack();
                return false;
            }else {
                ActivityTransition.closeActivity(PlusVipBookAreaActivity.this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());

    }

}
