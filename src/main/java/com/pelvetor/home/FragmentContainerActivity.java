/*
 * Hosts one fragment, named by class in the starting intent, inside a plain activity. The static
 * start methods put the class name and optional arguments in the intent. initView instantiates
 * that class and commits it to the container with a back-stack entry. The back key pops fragments
 * until only that first one is left, then closes the screen. Pause and resume report the page to
 * analytics, and pause also clears the image loader's memory cache.
 */
package com.pelvetor.home;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelvetor.reader.base.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import app.common.util.ActivityTransition;

import util.ActivityStyler;

public class FragmentContainerActivity extends BaseActivity {
    /**
     * The context must be an Activity because of the cast for the transition.
     */
    public static void start(Context context, String fragmentClassName) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment_name", fragmentClassName);

        ActivityTransition.startActivityWithAnim(intent, (Activity) context);
    }

    public static void start(Context context, String fragmentClassName, Bundle arguments) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment_name", fragmentClassName);
        intent.putExtra("fragment_data", arguments);

        ActivityTransition.startActivityWithAnim(intent, (Activity) context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_container_activity;
    }

    @Override
    public void initView() {
        ActivityStyler.applyTheme(this);
        ActivityStyler.setupStatusBar(this);
        Intent intent = getIntent();
        String fragmentName = intent.getStringExtra("fragment_name");
        Bundle arguments = intent.getBundleExtra("fragment_data");
        FragmentManager fm = getSupportFragmentManager();
        // fragmentName must be a full class name of a Fragment subclass; arguments are null when
        // the one-argument start was used.
        Fragment fragment = Fragment.instantiate(this, fragmentName, arguments);
        // The first fragment goes on the back stack too, so the count is 1 while only it is
        // showing.
        fm.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                FragmentManager fm = getSupportFragmentManager();
                // For example, with two entries the top one is popped; with one, the screen closes
                // instead of leaving an empty container.
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStack();
                    return false;
                } else {
                    ActivityTransition.closeActivity(this);
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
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
}
