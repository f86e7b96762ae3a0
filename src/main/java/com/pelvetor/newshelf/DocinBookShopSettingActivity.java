/*
 * Shows bookstore settings: a switch for book-update notifications and a row that leads to the
 * automatic chapter-purchase settings. The switch first shows a locally stored preference. Each
 * toggle writes the new value to that preference and sends a BookSettingRequest, and a request
 * error puts both the preference and the switch back. On every resume, the account profile for the
 * current uid is loaded and its book-update flag is copied to the switch on the UI thread.
 */
package com.pelvetor.newshelf;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.BaseToolbarActivity;

import app.account.UserAccountManager;
import app.bookstore.api.ApiRequest;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.common.util.ActivityTransition;
import app.download3.BookSettingRequest;
import app.model3.UserProfile;
import app.util.PrefUtils;

public class DocinBookShopSettingActivity extends BaseToolbarActivity implements View.OnClickListener {
    private RelativeLayout cancelAutoBuyNextChapter;
    private CheckBox notifyRefresh;
    /**
     * Book-update flag from the last loaded account profile. It is set in the load callback and
     * read by refresh() inside a runOnUiThread task.
     */
    private boolean isNotifyRefresh;

    private void refreshView() {
        // Whichever thread calls onFinish, the CheckBox is only touched inside runOnUiThread.
        BookStoreApi.getInstance().loadAccountInfo(new Callback2.SummaryCallback() {
            @Override
            public void onFinish(UserProfile userProfile) {
                isNotifyRefresh = userProfile.getBookUpdate();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            // On a load error the switch keeps whatever state it already shows.
            @Override
            public void onError(String text) {

            }
        }, DocinApplication.getInstance().uid);

    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_docin_book_shop_setting;
    }


    @Override
    public String getToolbarTitle() {
        return "书城设置";
    }

    @Override
    public void initContentViews() {

        cancelAutoBuyNextChapter = (RelativeLayout) findViewById(R.id.cancel_auto_buy_next_chapter);
        cancelAutoBuyNextChapter.setOnClickListener(this);
        notifyRefresh = (CheckBox) findViewById(R.id.switchbtn);
        // Until the profile load started in onResume returns, the switch shows the value saved by
        // the last toggle.
        boolean isShow = PrefUtils.getBooleanPref(this, "DocinSwitchStateRecord", "ReceiveBookUpdate");
        if (isShow) {
            notifyRefresh.setChecked(true);
        } else {
            notifyRefresh.setChecked(false);
        }
        notifyRefresh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                // Keeps a handle to this listener so that the error path can detach and reattach
                // it around its rollback.
                final CompoundButton.OnCheckedChangeListener self = this;
                final BookSettingRequest bookSettingRequest = new BookSettingRequest();
                bookSettingRequest.setBookUpdate(isChecked);
                // The preference is updated before the server answers, and onError writes the
                // opposite value back if the request fails.
                PrefUtils.putBooleanPref(DocinBookShopSettingActivity.this, "DocinSwitchStateRecord", "ReceiveBookUpdate", isChecked);
                bookSettingRequest.setListener(new ApiRequest.RequestListener() {
                    @Override
                    public void onError(ApiRequest.ErrorCode2 e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PrefUtils.putBooleanPref(DocinBookShopSettingActivity.this, "DocinSwitchStateRecord", "ReceiveBookUpdate", !isChecked);
                                // With the listener detached, the rollback setChecked does not run
                                // this listener again, so no second request is sent.
                                notifyRefresh.setOnCheckedChangeListener(null);
                                notifyRefresh.setChecked(!isChecked);
                                notifyRefresh.setOnCheckedChangeListener(self);
                                Toast.makeText(DocinBookShopSettingActivity.this, "设置失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // On success nothing more is done, because the preference and the switch
                    // already hold the new value.
                    @Override
                    public void onFinish() {
                    }
                });
                bookSettingRequest.start();
            }
        });
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        if (v == cancelAutoBuyNextChapter) {
            // The result of syncUserInfo picks the screen: true opens the auto-buy settings and
            // false opens phone login.
            intent = new UserAccountManager(this).syncUserInfo()
                    ? new Intent(DocinBookShopSettingActivity.this, DocinBookShopAutoBuySettingActivity.class)
                    : new Intent(this, PhoneLoginActivity.class);

            ActivityTransition.startActivityAnimated(intent, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, the server's flag replaces the displayed value each
        // time the screen comes back to the front.
        refreshView();
    }

    public void refresh() {
        // The change listener is still attached here, so if the server flag differs from the
        // switch state, onCheckedChanged runs and sends a BookSettingRequest with that value.
        notifyRefresh.setChecked(isNotifyRefresh);
        notifyRefresh.postInvalidate();
    }
}
