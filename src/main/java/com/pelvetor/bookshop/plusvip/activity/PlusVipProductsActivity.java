/*
 * Shows the Plus membership products with a pay-option bar and handles buying or renewing. The
 * presenter loads the shopping list, and its success stores products and starts a user-info sync
 * through UserStateCallback. That sync's success runnable builds the adapter, shows the buy button
 * and pay bar, and starts the discount countdown. After a purchase, an RxBus event reloads member
 * info, re-syncs the user in refresh mode and shows a success dialog. Several fields are
 * package-visible so the runnables and callbacks in this package can read and set them.
 */
package com.pelvetor.bookshop.plusvip.activity;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BaseMVPActivity;
import com.pelvetor.bookshop.plusvip.adapter.BSPlusVipProductsAdapter;
import com.pelvetor.bookshop.plusvip.dialog.PlusVipExitDialog;
import com.pelvetor.bookstore.fragment.preview.DocinPayOptionDialog;
import com.pelvetor.network.entity.PlusMemberInfoDTO;
import com.pelvetor.network.entity.PlusShoppingListDTO;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.umeng.analytics.MobclickAgent;

import app.account.UserAccountManager;
import app.network.api.PlusMemberApi;
import app.config.PayActivity;
import plus.PlusMemberCallback;
import app.util.CountdownHelper;
import app.util.PrefUtils;
import app.util.VerifyDialogs;
import api.ApiClient;
import app.model3.RechargeOption;
import app.common.util.ActivityTransition;
import app.bookstore.api.BookStoreApi;
import pay.PayActivityManager;
import app.plus.PlusMemberPresenter;
import app.rx.BaseObserver;
import app.statistics.AnalyticsEvents;
import time.TimeFormatUtil;
import util.ActivityStyler;
import util.AppContext;
import util.DiscountTextFormatter;
import util.NotificationUtils;
import util.ToastUtil;
import app.vip.VipConstants;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class PlusVipProductsActivity extends BaseMVPActivity<PlusMemberPresenter> implements PlusMemberCallback, View.OnClickListener {

    ListView lvMainContent;
    TextView tvOpenPlusVip;
    TextView tvOpenPlusCorner;
    LinearLayout progress;
    LinearLayout llNetStatus;
    private ImageView ivNetReload;
    View rl_select_pay_option;
    private ImageView returnBackError;

    private ImageView ivCurrentPayOption;//当前选择支付方式对应的图标
    private TextView tvCurrentPayOptionName;//当前支付方式的名称
    private ImageView ivOtherPayOption;//另一种支付方式的图标
    private TextView tvPayActivity; //支付活动标签

    /**
     * Holds the product list; the load handlers show it and the llNetStatus error panel in
     * opposite states, while showLoading hides both behind the spinner.
     */
    ViewGroup content_container;
    /**
     * Built by UserStateSuccessRunnable on the first successful non-refresh user sync and reused
     * afterwards; it is null before that, so every use here checks it.
     */
    BSPlusVipProductsAdapter adapter;

    /**
     * Message id from the launching intent, 0 when absent; it is passed with every shopping-list
     * request, a nonzero value enables the discount countdown, and it is reset to 0 when the
     * countdown ends.
     */
    long msgId;
    /**
     * Latest shopping list from the presenter, null until the first success;
     * UserStateSuccessRunnable reads it to build the adapter.
     */
    PlusShoppingListDTO products;

    /**
     * Asks PayActivityManager for the current pay activities; the refresher re-renders the pay bar
     * when that request calls back.
     */
    private void findPayActivity() {
        PayOptionRefresher runnable = new PayOptionRefresher(this);
        PayActivityManager.getInstance().requestPayActivities(runnable);
    }

    /**
     * Holds the activity only weakly, so a pending pay-activity request does not keep a closed
     * activity reachable; run does nothing once the activity has been collected.
     */
    public static class PayOptionRefresher implements Runnable {

        public WeakReference<PlusVipProductsActivity> activityRef;

        public PayOptionRefresher(PlusVipProductsActivity activity) {
            activityRef = new WeakReference<PlusVipProductsActivity>(activity);
        }

        @Override
        public void run() {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().refreshPayOption();
            }
        }
    }

    /**
     * 加载 会员详细信息
     */
    final void getPlusMemberInfo() {
        // The request body is built on the calling thread; the call runs on the io scheduler and
        // results arrive on the main thread, so the adapter can be updated directly.
        final String data = BookStoreApi.getInstance().buildPlusMemberInfoRequest();
        ApiClient.getInstance()
                .getRetrofit()
                .create(PlusMemberApi.class)
                .fetchMemberInfo(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<PlusMemberInfoDTO>() {
                    @Override
                    public void onSuccess(PlusMemberInfoDTO plusMemberInfoDTO) {
                        // The adapter exists only after the first user sync, so a result arriving
                        // earlier is dropped.
                        if (adapter != null) {
                            //更新会员信息
                            adapter.setPlusMemberInfoDTO(plusMemberInfoDTO);
                        }
                    }

                    // API errors are ignored, and the member section keeps whatever it showed.
                    @Override
                    public void onApiError(String msg, PlusMemberInfoDTO data) {
                    }
                });
    }

    /**
     * When the user is not yet a member, back opens an exit dialog with the plan's saving info;
     * give-up closes with the transition animation, and buy only dismisses and stays. Members, or
     * a products value still null before the list loads, finish at once.
     */
    private void handleBack() {
        if (products != null && !products.isPlusVip()) { // 未开通状态
            final PlusVipExitDialog exitDialog = new PlusVipExitDialog(this);
            exitDialog.setData(products.getPlanSavedInfo());
            exitDialog.setListener(new PlusVipExitDialog.ExitListener() {
                @Override
                public void onGiveUp(PlusVipExitDialog dialog) {
                    dialog.dismiss();
                    ActivityTransition.closeActivity(PlusVipProductsActivity.this);
                }

                @Override
                public void onBuyClick(PlusVipExitDialog dialog) {
                    dialog.dismiss();
                }
            });
            exitDialog.show();
        } else {
            finish();
        }

    }

    /**
     * Re-renders the pay bar from the stored pay-option preference and from the pay activity for
     * the adapter's current product type. It is called at view setup, when the pay-activity
     * request returns, after a product pick and after the pay-option dialog reports a choice.
     */
    final void refreshPayOption() {
        //获取 当前用户的 支付方式 ，
        final RechargeOption.RechargeType payOption;

        int productType = -1;
        if (adapter != null) {
            productType = adapter.getCurrentProductType();
        }
        //更新UI 支付方式
        String payOptionStr = PrefUtils.getStringPref(this, "DocinPayOption_File", "DocinPayOption");
        if (RechargeOption.RechargeType.ALIPAY.name().equals(payOptionStr)) {
            payOption = RechargeOption.RechargeType.ALIPAY;
            ivCurrentPayOption.setImageResource(R.drawable.ic_alipay);
            tvCurrentPayOptionName.setText("支付宝");
            ivOtherPayOption.setImageResource(R.drawable.ic_wxpay);
        } else {
            payOption = RechargeOption.RechargeType.WEIXIN;
            ivCurrentPayOption.setImageResource(R.drawable.ic_wxpay);
            tvCurrentPayOptionName.setText("微信支付");
            ivOtherPayOption.setImageResource(R.drawable.ic_alipay);
        }

        PayActivity payActivity = null;
        // Product types 4 to 6 look up pay activity 4 and types 1 to 3 look up 3. Any other value,
        // such as -1 before the adapter exists, leaves payActivity null and hides the label.
        switch (productType) {
            case 4:
            case 5:
            case 6:
                payActivity = PayActivityManager.getInstance().getPayActivity(4, payOption);
                break;
            case 1:
            case 2:
            case 3:
                payActivity = PayActivityManager.getInstance().getPayActivity(3, payOption);
                break;
        }

        if (payActivity == null || TextUtils.isEmpty(payActivity.getActivity_name())) {
            tvPayActivity.setVisibility(View.GONE);
        } else {
            String name = payActivity.getActivity_name();
            tvPayActivity.setText(name);
            tvPayActivity.setVisibility(View.VISIBLE);
            tvPayActivity.setSelected(true);
        }
    }

    // region Activity Overrides
    @Override
    public void onClick(View v) {
        // Reload on the error panel re-requests the shopping list; the error panel's back arrow
        // uses the same back handling as the hardware key.
        if (v == ivNetReload) {
            refreshNetData();
        } else if (v == returnBackError) {
            handleBack();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_plus_vip_products;
    }

    @Override
    public void initData() {
        super.initData();
        // Read before refreshNetData so the first request carries it; start omits the extra for
        // ids that are not positive, which gives 0 here.
        msgId = getIntent().getLongExtra("msg_id", 0);
        // Subscribes to the purchase and price events handled below; onDestroy unregisters.
        RxBus.get().register(this);
        refreshNetData();
    }

    @Override
    public void initView() {
        ActivityStyler.applyStyle(this);
        returnBackError = (ImageView) findViewById(R.id.back_wrong);
        tvOpenPlusVip = (TextView) findViewById(R.id.tv_open_plus_vip);
        tvOpenPlusCorner = (TextView) findViewById(R.id.tv_open_plus_corner);
        // The buy button stays hidden until UserStateSuccessRunnable shows it after the first user
        // sync.
        tvOpenPlusVip.setVisibility(View.INVISIBLE);
        content_container = (ViewGroup) findViewById(R.id.container_content);
        lvMainContent = (ListView) findViewById(R.id.lv_main_content);
        progress = (LinearLayout) findViewById(R.id.xj_layout_progress);
        llNetStatus = (LinearLayout) findViewById(R.id.bs_net_status);
        ivNetReload = (ImageView) findViewById(R.id.wrong_btn);
        returnBackError.setOnClickListener(this);
        ivNetReload.setOnClickListener(this);

        rl_select_pay_option = findViewById(R.id.rl_select_pay_option);
        // Hidden for the same reason as the buy button.
        rl_select_pay_option.setVisibility(View.INVISIBLE);
        // Logs a renew or first-buy event depending on membership, then opens the pay-option
        // dialog. It passes the pay activity type for the current product, using the same 4-6 to 4
        // and 1-3 to 3 mapping as refreshPayOption, or -1 for any other type.
        rl_select_pay_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (products.isPlusVip()) {
                    AnalyticsEvents.onEvent(PlusVipProductsActivity.this, "Y_PlusVip_Renew_Select_Others", "Plus续费页-选择其它支付");
                } else {
                    AnalyticsEvents.onEvent(PlusVipProductsActivity.this, "Y_PlusVip_Enter_Select_Others", "Plus开通页-选择其它支付");
                }

                int productType = -1;
                if (adapter != null) {
                    productType = adapter.getCurrentProductType();
                }
                int payActivityType = -1;
                switch (productType) {
                    case 4:
                    case 5:
                    case 6:
                        payActivityType = 4;
                        break;
                    case 1:
                    case 2:
                    case 3:
                        payActivityType = 3;
                        break;
                }


                final DocinPayOptionDialog payOptionDialog = new DocinPayOptionDialog(PlusVipProductsActivity.this, payActivityType);
                payOptionDialog.setListener(new DocinPayOptionDialog.OnPayOptionSelectListener() {
                    @Override
                    public void onDocinPayOptionSelect(RechargeOption option) {
                        // The option argument is not used; the bar is re-rendered from the stored
                        // preference instead.
                        refreshPayOption();
                    }
                });
                payOptionDialog.show();

            }
        });

        ivCurrentPayOption = (ImageView) findViewById(R.id.iv_current_pay_option);
        tvCurrentPayOptionName = (TextView) findViewById(R.id.tv_current_pay_option_name);
        ivOtherPayOption = (ImageView) findViewById(R.id.iv_other_pay_option);
        tvPayActivity = (TextView) findViewById(R.id.tv_pay_activity);

        // These four views must be found before this call, because refreshPayOption writes to each
        // of them.
        refreshPayOption();

        // Issued after the first render, so the pay-activity label can be filled in when the
        // request calls back.
        findPayActivity();
    }

    @Override
    public void onDestroy() {
        // The countdown comes from a shared CountdownHelper instance, so it is cleared here along
        // with the adapter's WeChat pay callback.
        super.onDestroy();
        RxBus.get().unregister(this);
        stopTimerWork();

        if (adapter != null && adapter.getPlusVipPayManager() != null) {
            adapter.getPlusVipPayManager().clearWxCallback();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Plus会员开通页"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Plus会员开通页");
    }

    @Override
    public void finish() {
        super.finish();
        // Resets the global vipFlag on every finish() call, whichever path closed the screen.
        VipConstants.vipFlag = false;
    }

    public static void start(Context context) {
        start(context, 0L);
    }

    /**
     * Only positive ids go into the intent, and the context must be an Activity because of the
     * cast.
     */
    public static void start(Context context, long msgId) {
        Intent intent = new Intent(context, PlusVipProductsActivity.class);
        if (msgId > 0) {
            intent.putExtra("msg_id", msgId);
        }
        ActivityTransition.startActivityAnimated(intent, (Activity) context);
    }

    // region MVP
    @Override
    public PlusMemberPresenter createPresenter() {
        return new PlusMemberPresenter();
    }

    @Override
    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
        content_container.setVisibility(View.INVISIBLE);
        llNetStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * Code 1 only hides the spinner and leaves the panels to the result callbacks; any other code
     * shows the error panel.
     */
    @Override
    public void hideLoading(int code) {
        progress.setVisibility(View.INVISIBLE);
        if (code != 1) {
            llNetStatus.setVisibility(View.VISIBLE);
            content_container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the content and copies the plus status onto products and the adapter. When the user is
     * now a member, it re-syncs user info in refresh mode and shows a success dialog whose OK
     * button finishes the screen, possibly after asking to enable notifications.
     */
    @Override
    public void onGetPlusMemberInfoSuccess(PlusMemberInfoDTO data) {
        llNetStatus.setVisibility(View.INVISIBLE);
        content_container.setVisibility(View.VISIBLE);

        //更新UI状态
        if (products == null) {
            // The panels have already switched, but with no list loaded there is nothing else to
            // update.
            return;
        }
        products.setPlusStatus(data.getPlus_status());
        if (adapter != null) {
            adapter.setPlusMemberInfoDTO(data);
        }

        if (data.isPlusVip()) {
            // In refresh mode, a successful sync posts BUY_PLUS_VIP_SUCCESS instead of rebuilding
            // the list, and a failed sync shows nothing.
            refreshUserState(true);

            //绑定 vip 优惠信息
            products.setVipPay(data.isIs_vip_pay());
            products.setVipPayPrice(data.getVip_pay_price());

            String expiry_date = data.getExpiry_date();

            String msg = "";
            if (!TextUtils.isEmpty(expiry_date)) {
                msg = "会员有效期至" + expiry_date;
            }

            String title = "续费成功";
            // A positive last product type keeps the renewal title, and some combinations with
            // VipConstants.typeCode replace the expiry message; otherwise this was a first
            // purchase. For example, last type 4 with typeCode 6 picks the second upgrade message,
            // and last type 3 keeps the expiry text.
            int productType = products.getLastPlusProductType();
            if (productType > 0) {
                if ((productType == 1 || productType == 2)
                        && VipConstants.typeCode == 3) {
                    msg = "已升级年会员特权，剩余月会员在年会员结束后生效。";
                } else if (productType == 4 && VipConstants.typeCode == 6) {
                    msg = "已升级年会员特权，月会员在年会员结束后生效。";
                } else if (productType == 4 && VipConstants.typeCode == 3) {
                    msg = "已为您升级为年会员，月会员将在年会员结束后生效。";
                }
            } else {
                title = "开通成功";
            }

            final Dialog dialog = VerifyDialogs.showInfoDialog((Activity) mContext, title, msg, "确定");
            // If no dialog comes back, the method stops and the screen stays open.
            if (dialog == null) {
                return;
            }
            TextView mTvOk = (TextView) dialog.findViewById(R.id.tv_common_onebtndialog_ok_btn);
            mTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // When notifications are off, a second dialog offers the system notification
                    // settings; both of its buttons finish the screen, as the direct path does.
                    if (!NotificationUtils.isNotificationEnabled(AppContext.getContext())) {
                        VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
                                                             @Override
                                                             public void onOKBtn(Dialog dialog) {
                                                                 dialog.dismiss();
                                                                 NotificationUtils.openNotificationSettings((Activity) PlusVipProductsActivity.this);
                                                                 finish();
                                                             }

                                                             @Override
                                                             public void onCancelBtn(Dialog dialog) {
                                                                 dialog.dismiss();
                                                                 finish();
                                                             }
                                                         }, PlusVipProductsActivity.this, "温馨提示",
                                "折扣券非常宝贵，开启通知，我们会在过期前提醒你使用。", "开启", "取消");
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * The toast shows the DTO's reason rather than msg, and only when a DTO came back.
     */
    @Override
    public void onGetPlusMemberInfoFailed(String msg, PlusMemberInfoDTO data) {
        llNetStatus.setVisibility(View.VISIBLE);
        content_container.setVisibility(View.INVISIBLE);
        if (data != null) {
            ToastUtil.show(data.getReason());
        }
    }

    @Override
    public void onGetPlusShoppingListSuccess(PlusShoppingListDTO data) {
        llNetStatus.setVisibility(View.INVISIBLE);
        content_container.setVisibility(View.VISIBLE);
        if (data != null) {
            if (data.isPlusVip()) {
                AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Renew_Load", "Plus续费页-载入");
            } else {
                AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Buy_Load", "Plus开通页-载入");
            }
        }

        this.products = data;

        //更新UI使用参数 并刷新
        refreshUserState(false);
    }

    @Override
    public void onGetPlusShoppingListFailed(String msg, PlusShoppingListDTO data) {
        llNetStatus.setVisibility(View.VISIBLE);
        content_container.setVisibility(View.INVISIBLE);
        if (data != null) {
            ToastUtil.show(data.getReason());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(tags = {@Tag("PLUS_VIP_BUY_SUCCESS_INIT")}, thread = EventThread.MAIN_THREAD)
    public void handleBuyPlusVipSuccess(Integer integer) {
        presenter.getMemberInfo();
    }

    @Subscribe(tags = {@Tag("PLUS_VIP_PAY_PRICE")}, thread = EventThread.MAIN_THREAD)
    public void handleVipPayPrice(Integer integer) {
        // Reloads the shopping list 800 ms after a price event. The Handler is created on the main
        // thread, where this subscriber runs, so the reload also runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshNetData();
            }
        }, 800);
    }

    /**
     * msgId goes with every request, so once the countdown resets it to 0, later reloads carry 0.
     */
    public void refreshNetData() {
        presenter.getShoppingList(msgId);
    }

    /**
     * Stops at once if syncUserInfo returns false. Otherwise a first load shows the spinner, and
     * UserStateCallback reports through UserStateSuccessRunnable, or through NetErrorRunnable on a
     * non-refresh failure.
     */
    private void refreshUserState(boolean isRefreshOnly) {
        UserAccountManager userAccount = new UserAccountManager(AppContext.getContext());
        if (!userAccount.syncUserInfo()) {
            return;
        }
        if (!isRefreshOnly) {
            progress.setVisibility(View.VISIBLE);
        }

        //更新 用户的 vip 状态
        UserStateCallback callback = new UserStateCallback(this, isRefreshOnly, userAccount);
        netWork.loadAccountInfo(callback, userAccount.userAddress);
    }

    /**
     * Runs a one-second countdown to the discount expiry, but only when the screen was opened with
     * a message id and the list has an expiry date.
     */
    final void startTimerWork() {
        if (msgId == 0) {
            return;
        }
        final PlusShoppingListDTO data = products;
        if (data == null || TextUtils.isEmpty(data.getDiscountExpiryDate())) {
            return;
        }

        // For example, an expiry 90 s away gives delt 90000 and about 90 ticks. If the expiry has
        // passed, delt is at most 0, no timer is created and the button keeps its current text.
        long delt = data.getLongDiscountExpiryDate() - System.currentTimeMillis();
        if (delt > 0) {
            CountdownHelper.getInstance()
                    .setMillisInFuture(delt)
                    .setInterval(DateUtils.SECOND_IN_MILLIS)
                    .setTickListener(new CountdownHelper.TickListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            String tick = TimeFormatUtil.formatCountdown(millisUntilFinished);
                            if (products.isPlusVip()) {
                                String text = "立即续费\n" + tick + "后 优惠失效";
                                // In "立即续费\n..." the last prefix character is at index 3, so the
                                // size-12 span covers index 4 to the end: the line break and the
                                // countdown line. The opening branch below works the same way.
                                tvOpenPlusVip.setText(DiscountTextFormatter.applyTextSize(text, text.indexOf("费") + 1, text.length(), 12));
                            } else {
                                String text = "立即开通\n" + tick + "后 优惠失效";
                                tvOpenPlusVip.setText(DiscountTextFormatter.applyTextSize(text, text.indexOf("通") + 1, text.length(), 12));
                            }

                        }
                    }).setFinishListener(new CountdownHelper.FinishListener() {
                @Override
                public void onFinish() {
                    if (products.isPlusVip()) {
                        tvOpenPlusVip.setText("立即续费");
                    } else {
                        tvOpenPlusVip.setText("立即开通");
                    }
                    // Clearing msgId first means the reload no longer carries the id, and
                    // startTimerWork will not start another countdown on the next sync.
                    if (msgId != 0L) {
                        msgId = 0L;
                        refreshNetData();
                    }
                }
            }).createTimer();
            CountdownHelper.getInstance().start();
        }
    }

    private void stopTimerWork() {
        CountdownHelper.getInstance().clear();
    }
    // endregion
}
