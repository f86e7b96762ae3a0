/*
 * Manages a Weibo account bound for sharing. The screen reads the stored Sina user name from
 * CloudSettings and shows either that name or a not-bound label. Tapping the row either starts
 * authorization, when no name is stored and the Weibo app is installed, or opens a popup that
 * offers unbinding. Authorization goes through WeiboShareManager with a WbLoginCallback. A
 * receiver registered in initContentViews and unregistered in onDestroy writes each broadcast user
 * name into the label.
 */
package com.pelvetor.newshelf;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.oauth.activity.WbUserNameReceiver;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import app.cloud.CloudSettings;

import app.share.WeakAuthCallback;
import app.share.WeiboUserNameFetcher;
import app.share.WeiboShareManager;

import app.util.AppUtils;

import util.ToastUtil;

public class ShareAccountSettingActivity extends BaseToolbarActivity implements View.OnClickListener {
    private TextView TvSina;
    private RelativeLayout rl_sharesetting_sina;
    private PopupWindow mPop;
    private WeiboShareManager mWbLoginManager;
    /**
     * Tracks whether the label currently shows a bound account name.
     */
    public boolean hasSinaInfo = false;

    private void closePop() {

        if (mPop != null && mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    /**
     * Starts the user-name lookup. The success toast only means the call did not throw; the label
     * is updated separately when the receiver gets a USER_NAME_ACTION broadcast.
     */
    private void handleWbLoginComplete(Oauth2AccessToken token) {
        try {
            WeiboUserNameFetcher.fetchUserName(this, token.getAccessToken(), token.getUid());
            ToastUtil.show("登录成功");
        } catch (Exception e) {
            ToastUtil.show("登录失败");
        }
    }

    private void initAllViews() {
        TvSina = (TextView) findViewById(R.id.TvSina);
        rl_sharesetting_sina = (RelativeLayout) findViewById(R.id.rl_sharesetting_sina);
        rl_sharesetting_sina.setOnClickListener(this);
    }

    private void setContent() {
        Map<?, ?> mShareInfo = CloudSettings.getSinaInfo(ShareAccountSettingActivity.this);
        String SinaInfoUserName = (String) mShareInfo.get("SinaInfoUserName ");
        // A null name means nothing is bound, so the not-bound text is shown.
        if (SinaInfoUserName != null) {
            hasSinaInfo = true;
            TvSina.setText(SinaInfoUserName);
        } else {
            TvSina.setText(getResources().getText(R.string.sina_not_bound));
        }
    }

    /**
     * 显示浮动窗口
     */
    private void showPopUpWindow(final TextView clickedView) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.share_account_relate_authorize_pop, null);
        // A full-screen popup anchored to the bottom of the root layout. It is kept in mPop so
        // closePop and the back key can dismiss it.
        mPop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPop.showAtLocation((View) findViewById(R.id.share_account_rl), Gravity.BOTTOM, 0, 0);
        layout.findViewById(R.id.share_account_relate_authorize_pop_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the Sina row, this button unbinds. It clears the flag, resets the label and
                // saves null info to CloudSettings.
                if (clickedView == TvSina) {
                    hasSinaInfo = false;
                    TvSina.setText(getResources().getText(R.string.sina_not_bound));
                    CloudSettings.saveSinaInfo(ShareAccountSettingActivity.this, null, null);
                }
                closePop();
            }
        });
        layout.findViewById(R.id.share_account_relate_authorize_pop_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickedView == TvSina) {
                    hasSinaInfo = false;
                    wbAuthorize();
                }
                closePop();
            }
        });
        // For the Sina row the confirm button is hidden, so the popup offers only the unbind
        // button there.
        if (clickedView == TvSina) {
            layout.findViewById(R.id.share_account_relate_authorize_pop_confirm).setVisibility(View.GONE);
        } else {
            layout.findViewById(R.id.share_account_relate_authorize_pop_confirm).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initContentViews() {
        initAllViews();
        setContent();

        mWbLoginManager = WeiboShareManager.create(this);
        // Each user name delivered by broadcast replaces the label text, for as long as the
        // receiver stays registered.
        mWbUserNameReceiver = new WbUserNameReceiver(new WbUserNameReceiver.UserNameListener() {
            @Override
            public void onUserName(String userName) {
                TvSina.setText(userName);
            }
        });
        IntentFilter weakUserNameFilter = new IntentFilter();
        weakUserNameFilter.addAction(WeiboUserNameFetcher.USER_NAME_ACTION);
        registerReceiver(mWbUserNameReceiver, weakUserNameFilter);


    }

    private WbUserNameReceiver mWbUserNameReceiver;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays empty when no data intent comes back.
        String userName = "";
        if (data != null) {
            userName = data.getStringExtra("userName");
        }
        // For request code 2, a returned name is shown directly; otherwise the label is re-read
        // from the stored settings. The Weibo code is passed to the manager so it can complete its
        // authorization flow.
        if (requestCode == 2) {
            if (!TextUtils.isEmpty(userName)) {
                TvSina.setText(userName);
                hasSinaInfo = true;
            } else {
                setContent();
            }
        } else if (requestCode == 32973) {
            // Weibo authorization result
            mWbLoginManager.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rl_sharesetting_sina) {
            // The row counts as unbound when the stored name is empty. Authorization then also
            // needs the Weibo package to be installed; if it is missing, a toast is shown instead.
            if (TextUtils.isEmpty((CharSequence) CloudSettings.getSinaInfo(this).get("SinaInfoUserName "))) {
                if (AppUtils.getPackageInfoSafe("com.sina.weibo") != null) {
                    MobclickAgent.onEvent(ShareAccountSettingActivity.this, "Nevent_ShareSina");
                    wbAuthorize();
                } else {
                    ToastUtil.show("尚未安装微博应用");
                }
            } else {
                //解除绑定
                showPopUpWindow(TvSina);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initContentViews, so the receiver does not
        // outlive the activity.
        unregisterReceiver(mWbUserNameReceiver);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup. Only when no popup is showing does it finish with the
        // exit animation, and the key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPop != null && mPop.isShowing()) {
                mPop.dismiss();
            } else {
                finish();
                overridePendingTransition(R.anim.keep_in_place, R.anim.exit_to_right);
            }
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }


    private void wbAuthorize() {
        mWbLoginManager.authorize(new WbLoginCallback(ShareAccountSettingActivity.this));
    }


    /**
     * A static nested class, so it holds no implicit outer reference. The activity is handed to
     * the base class and given back to each handler as the document argument.
     */
    public static class WbLoginCallback extends WeakAuthCallback<ShareAccountSettingActivity> {
        public WbLoginCallback(ShareAccountSettingActivity shareAccountSettingActivity) {
            super(shareAccountSettingActivity);
        }

        @Override
        public void handleCancel(ShareAccountSettingActivity document) {
            ToastUtil.show("登录取消");
        }

        @Override
        public void handleComplete(Oauth2AccessToken token, ShareAccountSettingActivity document) {
            // Only completion calls into the activity; cancel and error just show toasts.
            document.handleWbLoginComplete(token);
        }

        @Override
        public void handleError(ShareAccountSettingActivity document) {
            ToastUtil.show("登录失败");
        }


    }


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_share_account_setting;
    }

    @Override
    public String getToolbarTitle() {
        return "绑定分享账号";
    }
}
