/*
 * First step of account cancellation, where the user must tick a consent box before the next
 * button opens the confirmation screen. initContentViews wires the checkbox, the next button and
 * the privacy text to each other. initData registers this screen on RxBus and onDestroy
 * unregisters it, so a USER_LOGOUT event closes it once the account is cancelled.
 */
package com.pelvetor.newshelf.cancelaccount;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.R;

import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import app.common.util.ActivityTransition;

public class DocinCancelAccount1Activity extends BaseToolbarActivity {

    private CheckBox checkBox;
    private TextView btn_next;

    @Override
    public String getToolbarTitle() {
        return "注销账号";
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_docin_cancel_account1;
    }

    @Override
    public void initContentViews() {
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // Keeps the next button enabled only while the box is ticked; btn_next is assigned a few
        // lines below, before a user tap can fire this listener.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btn_next.setEnabled(isChecked);
            }
        });

        btn_next = (TextView) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DocinCancelAccount1Activity.this, DocinCancelAccount2Activity.class);
                ActivityTransition.startActivityWithAnim(intent, DocinCancelAccount1Activity.this);
            }
        });

        // Tapping the privacy text ticks the box, which through the listener above also enables
        // the next button.
        findViewById(R.id.tv_privacy_explain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(true);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Registering lets the USER_LOGOUT event posted by the confirmation screen close this
        // screen as well.
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Runs on the main thread when USER_LOGOUT is posted and finishes without an animation, so
     * this step leaves the back stack together with the confirmation screen.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = @Tag("USER_LOGOUT"))
    public void handleUserLogout(Integer msg) {
        finish();

        overridePendingTransition(0, 0);
    }
}
