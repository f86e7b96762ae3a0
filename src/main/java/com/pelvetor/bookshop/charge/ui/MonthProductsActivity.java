/*
 * Lists the monthly subscription products fetched from BookStoreApi and hands them, with the
 * user's account profile, to a BSMonthProductsAdapter. initData registers login and recharge
 * receivers bound to handler, records where the screen was entered from in umStaticFrom for
 * analytics, then calls refreshNetData; on success the product list is stored and refreshUserState
 * reloads the profile when needed before creating or updating the adapter. The handler turns
 * message codes 110 and 111 into a profile refresh and 211 into the isOpenMonth flag, which the
 * next onResume consumes by reloading the profile and showing the expiry dialog. Every network
 * callback posts its view work through handler instead of touching views directly.
 */
package com.pelvetor.bookshop.charge.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvetor.bookshop.activity.BookshopBaseActivity;
import com.pelvetor.bookshop.adapter.BSMonthProductsAdapter;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.model3.MonthlyProduct;
import app.model3.UserProfile;
import app.statistics.AnalyticsEvents;
import app.util.VerifyDialogs;
import util.ActivityStyler;
import util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MonthProductsActivity extends BookshopBaseActivity implements View.OnClickListener {

    public static final String TAG = "MonthProductsFragment";

    /**
     * Shows the back-to-top button only once the first visible row index is above 1; at index 0 or
     * 1 it is hidden. initView installs it wrapped inside a PauseOnScrollListener, which forwards
     * scroll events to it.
     */
    public class OnScrollListenerImpl implements AbsListView.OnScrollListener {

        private OnScrollListenerImpl() {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // For example, firstVisibleItem 2 shows the button and firstVisibleItem 1 hides it.
            if (firstVisibleItem > 1) {
                tvWant.setVisibility(View.VISIBLE);
            } else {
                tvWant.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    private BookStoreApi netWork = BookStoreApi.getInstance();
    private ArrayList<MonthlyProduct> products;
    public static final String COME_FROM = "MonthProductsActivityComeForm";
    public static final String From_BaoYueXiaZai = "From_BaoYueXiaZai";
    public static final String From_ShiDuWeiBu = "From_ShiDuWeiBu";
    public static final String From_ShiDuDingBu = "From_ShiDuDingBu";
    public static final String From_KaiTongBaoYueBtn = "From_KaiTongBaoYueBtn";
    /**
     * Static, so one value is shared by every instance; initData sets it from the intent extra and
     * onDestroy resets it to "".
     */
    public static String umStaticFrom = "";



    /**
     * Only results carrying this code are handled in onActivityResult; results with any other code
     * go straight to super.
     */
    private final int OPEN_MONTH_REQUEST_CODE = 2;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == OPEN_MONTH_REQUEST_CODE) {
            UserAccountManager accountManager = new UserAccountManager(this);
            // The payment for the row at adapter.productPosition resumes only when the account
            // sync reports a logged-in user; resultCode is not consulted.
            boolean islogin = accountManager.syncUserInfo();
            if (islogin) {

                // 登陆成功
                adapter.toPay(adapter.productPosition);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set by handler message 211. It is cleared before loading, so the dialog appears once per
        // message even if onResume runs again.
        if (isOpenMonth) {
            isOpenMonth = false;

            final UserAccountManager accountManager = new UserAccountManager(this);
            netWork.loadAccountInfo(new Callback2.SummaryCallback() {

                @Override
                public void onError(String msg) {
                    // Posting moves the toast onto the handler's thread, the same as every other
                    // callback in this class.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtil.show("获取用户信息失败");

                        }
                    });

                }

                @Override
                public void onFinish(final UserProfile info) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The profile is stored application-wide first; refreshUserState then
                            // gets a non-null info, so it skips the network and only updates the
                            // adapter.
                            DocinApplication.getInstance().setUserAccountInfo(info);

                            refreshUserState(info);

                            long end = info.getMonth_expiry_end();
                            // An expiry of 0 means no end date to show, so the dialog is skipped
                            // while the refreshed state is kept.
                            if (end == 0) {
                                return;
                            }
                            // The expiry is read as milliseconds since the epoch and formatted as
                            // year-month-day.
                            Date date = new Date(end);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            String monthEnd = sdf.format(date);

                            // Only the OK button dismisses the dialog; the cancel callback does
                            // nothing.
                            VerifyDialogs.showConfirmDialog(new VerifyDialogs.DialogButtonListener() {
                                @Override
                                public void onOKBtn(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancelBtn(Dialog dialog) {

                                }
                            }, MonthProductsActivity.this, "您已获得包月特权", "现在即可免费阅读海量书籍", "有效期至" + monthEnd, "知道了");
                        }
                    });

                }
            }, accountManager.userAddress);
        }
    }

    /** 刷新相应 用户状态 */
    private void refreshUserState(UserProfile info) {
        // Either fetches the profile and then updates the adapter, or updates the adapter
        // immediately with the given info.
        UserAccountManager accountManager = new UserAccountManager(this);
        boolean islogin = accountManager.syncUserInfo();
        // 1、判断用户是否登陆，登陆才能获取账户信息
        // 如果有用户信息，就不用再刷新用户信息了
        if (islogin && info == null) {
            progress.setVisibility(View.VISIBLE);
            netWork.loadAccountInfo(new Callback2.SummaryCallback() {
                @Override
                public void onError(String msg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.INVISIBLE);
                            ToastUtil.show("获取用户信息失败");
                        }
                    });
                }

                @Override
                public void onFinish(final UserProfile info) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DocinApplication.getInstance().setUserAccountInfo(info);
                            progress.setVisibility(View.INVISIBLE);
                            // Until the product list has arrived there is nothing to show. The
                            // adapter is created once, on the first refresh with products, and is
                            // reused and notified on later refreshes.
                            if (products != null) {
                                if (adapter == null) {
                                    adapter = new BSMonthProductsAdapter(products, info, MonthProductsActivity.this);
                                    lvMainContent.setAdapter(adapter);
                                } else {
                                    adapter.setAccountInfo(info);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }, accountManager.userAddress);
        } else {
            if (products != null) {
                if (adapter == null) {
                    adapter = new BSMonthProductsAdapter(products, info, this);
                    lvMainContent.setAdapter(adapter);
                } else {
                    adapter.setAccountInfo(info);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Registered in initData and unregistered in onDestroy, so initData must have run before the
     * activity is destroyed.
     */
    private UserLoginBroadcastReceiver loginReceiver;



    private UserRechargeBroadcastReceiver rechargeReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_month_address;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        umStaticFrom = "";
        unregisterReceiver(loginReceiver);
        unregisterReceiver(rechargeReceiver);
    }
    @Override
    public void initView() {
        ActivityStyler.applyTo(this);
        lvMainContent = (ListView) findViewById(R.id.books_lv);
        progress = (LinearLayout) findViewById(R.id.book_month_address_progress_ll);
        llNetStatus = (LinearLayout) findViewById(R.id.book_month_address_net_status_ll);
        ivNetReload = (ImageView) findViewById(R.id.book_address_net_reload_iv);
        tvWant = (Button) findViewById(R.id.book_month_detail_want_btn);
        ivNetReload.setOnClickListener(this);
        tvWant.setOnClickListener(this);
        /*
         * listview的滚动事件对按钮的显示
         */
        lvMainContent.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true, new OnScrollListenerImpl()));
    }

    @Override
    public void initData() {

        // 用户登录意图过滤器
        loginReceiver = new UserLoginBroadcastReceiver(handler);
        // Both receivers are given handler, whose handleMessage acts on codes 110, 111 and 211.
        IntentFilter filter = new IntentFilter(UserLoginBroadcastReceiver.loginAction);
        registerReceiver(loginReceiver, filter);
        // 用户充值意图过滤器
        rechargeReceiver = new UserRechargeBroadcastReceiver(handler);
        IntentFilter rechargeFilter = new IntentFilter(UserRechargeBroadcastReceiver.rechargeAction);
        registerReceiver(rechargeReceiver, rechargeFilter);

        // 获取包月 界面来源
        umStaticFrom = getIntent().getStringExtra(COME_FROM);
        // A missing extra is turned into "", because a switch on a null String throws
        // NullPointerException.
        if (TextUtils.isEmpty(umStaticFrom)) {
            umStaticFrom = "";
        }
        // Only three sources log an entry event; From_KaiTongBaoYueBtn and unknown values fall to
        // default.
        switch (umStaticFrom) {
            case From_BaoYueXiaZai:
                AnalyticsEvents.onEvent(this, "Zhuan_BaoYueXiaZaiJinRuFuFeiYe", "转_包月下载进入付费页");
                break;
            case From_ShiDuWeiBu:
                AnalyticsEvents.onEvent(this, "Zhuan_ShiDuWeiBuJinRuFuFeiYe", "转_试读尾部进入付费页");
                break;
            case From_ShiDuDingBu:
                AnalyticsEvents.onEvent(this, "Zhuan_ShiDuDingBuJinRuFuFeiYe", "转_试读顶部进入付费页");
                break;
            default:
                break;
        }

        // 网络访问
        refreshNetData();

        // 友盟 访问界面
        AnalyticsEvents.onEvent(this, "Y_Month_Center", "付费页载入");
    }

    private ListView lvMainContent;
    public BSMonthProductsAdapter adapter;
    private LinearLayout progress;
    private LinearLayout llNetStatus;
    private ImageView ivNetReload;
    private Button tvWant;
    private boolean isOpenMonth;

    /**
     * Puts the screen into its loading state before requesting; the reload icon calls this again
     * after a failure.
     */
    public void refreshNetData() {
        progress.setVisibility(View.VISIBLE);
        lvMainContent.setVisibility(View.INVISIBLE);
        llNetStatus.setVisibility(View.INVISIBLE);
        obtainServerData();
    }

    private void obtainServerData() {
        netWork.getMonthList(new Callback2.ListCallback() {

            @Override
            public void onError(String msg) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // On failure only the network-status panel with its reload icon stays
                        // visible.
                        progress.setVisibility(View.INVISIBLE);
                        lvMainContent.setVisibility(View.INVISIBLE);
                        llNetStatus.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void onFinish(final ArrayList<MonthlyProduct> datas) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        progress.setVisibility(View.INVISIBLE);
                        llNetStatus.setVisibility(View.INVISIBLE);
                        lvMainContent.setVisibility(View.VISIBLE);
                        // The new list replaces the old one. Passing null forces a fresh profile
                        // fetch for a logged-in user before the adapter is built or updated.
                        products = datas;
                        refreshUserState(null);

                    }
                });

            }
        });
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity; network callbacks post to it for that reason.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 110 and 111 both refresh the user state; 211 only sets a flag that onResume acts on;
            // any other code is ignored.
            switch (msg.what) {
                // 登录、充值广播：重新获取账户信息
                case 110: {
                    refreshUserState(null);
                    break;
                }
                case 111: {
                    refreshUserState(null);
                    break;
                }
                // 开通包月：回到界面时刷新并提示
                case 211: {
                    isOpenMonth = true;
                    break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.book_address_net_reload_iv:
                refreshNetData();
                break;
            case R.id.book_month_detail_want_btn:
                // Scrolls the list back to its first row.
                lvMainContent.setSelection(0);
                break;
            default:
                break;
        }

    }
}
