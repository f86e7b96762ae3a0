/*
 * Screen that lists the payment options the server supports and starts a payment for a recharge or
 * a monthly purchase with the one the user picks. A static showRechargeModePage call stores the
 * amount, purpose, product id and origin in static fields and opens the screen. initContentViews
 * then registers a broadcast receiver and requests the option list, and the handler turns the
 * reply into the grid or an empty or reload view. A grid tap logs analytics and hands the stored
 * values to the matching pay center, or opens login when no account syncs. A JDPAY result comes
 * back through onActivityResult and is turned into toasts and success broadcasts.
 */
package com.pelvetor.bookshop.charge.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.charge.ThirdPayHelper.MonthOrigin;
import com.pelvetor.bookshop.charge.ThirdPayHelper.PayPurpose;
import com.pelvetor.bookshop.charge.adapter.RechargeModeAdapter;
import com.pelvetor.bookshop.charge.alipay.AlipayCenter;
import com.pelvetor.bookshop.charge.jdpay.JDPayCenter;
import com.pelvetor.bookshop.charge.wxpay.WXPayCenter;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.BaseToolbarActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.model3.RechargeOption;
import app.model3.RechargeOption.RechargeType;
import app.model3.RechargePackage;
import pay.PayActivityManager;
import app.statistics.AnalyticsEvents;
import app.statistics.StatsConfig;
import util.ToastUtil;

public class RechargeModeActivity extends BaseToolbarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int REQUEST_CODE_RECHARGE = 0x61;
    /**
     * msg.what codes that obtainServerData posts to the handler, so the result is shown on the
     * main thread.
     */
    private final int SUCCESS = 0;
    private final int ERROR = 1;


    private ScrollView mScrollViewMainContent;

    //充值方式
    private TextView mTvPersonalId;
    private NoScrollGridView mGvRechargeMode;

    private TextView mTvRechargeNone;

    private ArrayList<RechargeOption> rechargeModes;

    private RechargeModeAdapter adapter;

    private WXPayCenter wxPayCenter;
    private AlipayCenter alipayCenter;

    private JDPayCenter mJDPayCenter;

    //记录当前处于支付步骤的支付方式，京东支付回调时校验
    private RechargeType currRechargeType;

    private BookStoreApi netWorker;

    private ProgressBar mProgressBar;
    private LinearLayout mLlBaseNetStatus;
    private ImageView mIvBaseNetReload;

    private UserRechargeBroadcastReceiver receiver;

    /**
     * Cached account id; "-1" or empty means not resolved yet, so getCurrentUid tries the account
     * again.
     */
    private String uid = "-1";


    /**
     * 处理数据加载结果和支付成功消息，更新界面
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressWarnings({ "unchecked", "incomplete-switch" })
        @Override
        public void handleMessage(Message msg) {
            // Three message kinds arrive here: SUCCESS and ERROR from obtainServerData, and 300,
            // which this class never posts itself; the handler is also given to the
            // UserRechargeBroadcastReceiver registered in prepareForData.
            switch (msg.what) {
                case SUCCESS:
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mLlBaseNetStatus.setVisibility(View.INVISIBLE);
                    //获取成功
                    rechargeModes.addAll((ArrayList<RechargeOption>) msg.obj);
                    if (rechargeModes.size() > 0) {
                        mTvRechargeNone.setVisibility(View.INVISIBLE);
                        mScrollViewMainContent.setVisibility(View.VISIBLE);
                        // The adapter is built on the first non-empty result and attached to the
                        // grid; later results only refresh the existing adapter.
                        if(adapter == null){
                            adapter = new RechargeModeAdapter(rechargeModes,mContext,payPurpose);
                            mGvRechargeMode.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        mScrollViewMainContent.setVisibility(View.INVISIBLE);
                        mTvRechargeNone.setVisibility(View.VISIBLE);
                    }
                    break;
                // On failure the list and the empty text are hidden and the reload panel is shown,
                // whose reload icon calls onClick to retry.
                case ERROR:
                    ToastUtil.showToast("获取数据失败");
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mScrollViewMainContent.setVisibility(View.INVISIBLE);
                    mTvRechargeNone.setVisibility(View.INVISIBLE);
                    mLlBaseNetStatus.setVisibility(View.VISIBLE);

                    break;
                // Logs one payment-success event chosen by the page the user came from; a source
                // not listed, or a null source, logs nothing.
                case 300:
                    if (StatsConfig.pageSource != null) {
                        switch (StatsConfig.pageSource) {
                            case PPublishDetail:
                                AnalyticsEvents.onEvent(mContext, "Y_Recharge_Success", "出版书籍终极页充值");
                                break;
                            case POriginalDetail:
                                AnalyticsEvents.onEvent(mContext, "Y_Recharge_Success", "原创书籍终极页充值");
                                break;
                            case PPublishRead1:
                                AnalyticsEvents.onEvent(mContext, "Y_Recharge_Success", "出版播放器1充值");
                                break;
                            case PPublishRead2:
                                AnalyticsEvents.onEvent(mContext, "Y_Recharge_Success", "出版播放器2充值");
                                break;
                            case PPublishChangDu_ShiDuWeiBuBtn:
                                //点击出版物畅读页充值
                                AnalyticsEvents.onEvent(mContext, "Zhuan_ShiDuWeiBuChangDuFuFeiChengGong", "转_试读尾部畅读付费成功");
                                break;
                            case PPublishChangDu_BookDetailBtn:
                                AnalyticsEvents.onEvent(mContext, "Zhuan_ChangDuFuFeiChengGongCiShu", "转_畅读付费成功次数");
                                break;
                            case POriginalRead1:
                                AnalyticsEvents.onEvent(mContext, "Y_Recharge_Success", "原创播放器1充值");
                                break;
                            case POriginalRead2:
                                AnalyticsEvents.onEvent(mContext, "Y_Recharge_Success", "原创播放器2充值");
                                break;
                            case PPersonal:
                                AnalyticsEvents.onEvent(mContext, "Y_Recharge_Success", "我的充值");
                                break;
                            case PDocumentKitDetail:
                                AnalyticsEvents.onEvent(mContext, "Y_Document_Kit", "详情页充值成功");
                                break;
                            case PDocumentKitPreview1:
                                AnalyticsEvents.onEvent(mContext, "Y_Document_Kit_Player", "播放器1充值成功");
                                break;
                            case PDocumentKitPreview2:
                                AnalyticsEvents.onEvent(mContext, "Y_Document_Kit_Player", "播放器2充值成功");
                                break;
                            case BaoYue_BaoYueZhuanQu:
                                AnalyticsEvents.onEvent(mContext, "Zhuan_KaiTongBaoYueFuFeiChengGong", "转_开通包月付费成功");
                                break;
                            case BaoYue_BaoYueDetail:
                                AnalyticsEvents.onEvent(mContext, "Zhuan_BaoYueXiaZaiFuFeiChengGong", "转_包月下载付费成功");
                                break;
                            case BaoYue_BaoYueRead1:
                                AnalyticsEvents.onEvent(mContext, "Zhuan_ShiDuDingBuFuFeiChengGong", "转_试读顶部付费成功");
                                break;
                            case BaoYue_BaoYueRead2:
                                AnalyticsEvents.onEvent(mContext, "Zhuan_ShiDuWeiBuFuFeiChengGong", "转_试读尾部付费成功");
                                break;
                            default:
                        }
                    }
                    // Reset after every success so that a later payment is not credited to the
                    // page of this one.
                    StatsConfig.pageSource = StatsConfig.PageSource.Other;
                    break;
            }

        }
    };

    /**
     * Static, so values set by showRechargeModePage before the Activity exists are still there
     * when onItemClick reads them; every open overwrites them for all instances.
     */
    private static double rechargeMoney;
    private static String rechargeId;
    private static PayPurpose payPurpose;
    //如果为包月购买，购买的产品id
    private static String monthProductId;
    private static MonthOrigin payOrigin;

    /**
     * OptionRunnable holds the Activity only weakly, so the manager can run it later to refresh
     * the grid without keeping a destroyed screen alive.
     */
    private void findPayActivity() {
        OptionRunnable optionRunnable = new OptionRunnable(this);
        PayActivityManager.getInstance().requestPayActivities(optionRunnable);
    }




    /**
     * 打开充值页面
     */
    public static void showRechargeModePage(Context context,RechargePackage pkg,PayPurpose payPurpose,
                                            String monthProductIds, MonthOrigin payOrigin){
        // DocinApplication.payPurpose is the copy onActivityResult reads to decide which broadcast
        // to send after a JDPAY success.
        DocinApplication.payPurpose = payPurpose;

        rechargeMoney = pkg.getPrice();
        rechargeId = pkg.getRecharge_id();

        RechargeModeActivity.payPurpose =  payPurpose;
        RechargeModeActivity.monthProductId = monthProductIds;
        RechargeModeActivity.payOrigin = payOrigin;

        Intent intent = new Intent(context,RechargeModeActivity.class);
        // The cast means the caller must pass an Activity context, otherwise a ClassCastException
        // is thrown here; the Intent itself carries no extras.
        ActivityTransition.startActivityWithAnim(intent,(Activity)context);
    }

    /**
     * 任意价格充值
     */
    public static void showRechargeModePage(Context context,double rechargePrice,PayPurpose payPurpose,
                                            String monthProductIds, MonthOrigin payOrigin){
        DocinApplication.payPurpose = payPurpose;

        // Only the price is stored here; unlike the package overload, rechargeId is not assigned.
        rechargeMoney = rechargePrice;

        RechargeModeActivity.payPurpose =  payPurpose;
        RechargeModeActivity.monthProductId = monthProductIds;
        RechargeModeActivity.payOrigin = payOrigin;

        Intent intent = new Intent(context,RechargeModeActivity.class);
        ActivityTransition.startActivityWithAnim(intent,(Activity)context);
    }


    /**
     * Static nested class with a weak reference, so the runnable holds no strong reference to the
     * Activity.
     */
    public static class OptionRunnable implements Runnable {
        private final WeakReference<RechargeModeActivity> mActivityWeakReference;

        public OptionRunnable(RechargeModeActivity activity) {
            this.mActivityWeakReference = new WeakReference<RechargeModeActivity>(activity);
        }

        @Override
        public void run() {
            RechargeModeActivity modeActivity = mActivityWeakReference.get();
            // Skips the refresh when the Activity was collected or the list has not arrived yet,
            // since the adapter is only created on a non-empty result.
            if(modeActivity != null && modeActivity.adapter != null){
                modeActivity.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 初始化成员变量findViewById
     */
    private void findViewById() {
        mScrollViewMainContent = (ScrollView)findViewById(R.id.sv_recharge_main_content);

        mGvRechargeMode = (NoScrollGridView)findViewById(R.id.gv_recharge_mode);
        mTvPersonalId = (TextView)findViewById(R.id.tv_activity_my_money_personal_id);
        mTvRechargeNone = (TextView)findViewById(R.id.tv_recharge_list_none);

        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        mLlBaseNetStatus = (LinearLayout)findViewById(R.id.ll_base_net_status);
        mIvBaseNetReload = (ImageView)findViewById(R.id.iv_base_net_reload);

        mGvRechargeMode.setOnItemClickListener(this);

        mIvBaseNetReload.setOnClickListener(this);


    }

    /**
     * 获取当前用户的ID
     */
    private String getCurrentUid() {
        // Asks the account manager only while the id is unresolved; if the sync fails the method
        // returns "-1" and will try again on the next call.
        if (TextUtils.isEmpty(uid) || "-1".equals(uid)) {
            UserAccountManager userAccount = new UserAccountManager(this);
            if (userAccount.syncUserInfo()) {
                uid = userAccount.userAddress;
            }
        }
        return uid;
    }

    /**
     * 加载服务器数据
     */
    private void obtainServerData() {
        // One Message is taken before the request; whichever callback fires fills in what and obj
        // and sends it to the handler.
        final Message msg = handler.obtainMessage();
        netWorker.getPaymentSupport(new Callback2.BookListCallback() {

            @Override
            public void onFinish(ArrayList<RechargeOption> result) {
                msg.what = SUCCESS;
                msg.obj = result;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String message) {
                // No obj is set, since the ERROR branch of the handler reads only the code.
                msg.what = ERROR;
                handler.sendMessage(msg);
            }
        }, getCurrentUid());
    }

    /**
     * 配置数据
     */
    private void prepareFillData() {
        //如果登陆成功了，则直接使用登陆的账号
        UserAccountManager userAccount = new UserAccountManager(mContext);
        // Shows the synced account id, or a fixed placeholder when no account is logged in.
        if (userAccount.syncUserInfo()) {
            mTvPersonalId.setText(userAccount.userAddress);
        } else {
            mTvPersonalId.setText("xxxxxxxx");
        }
    }

    /**
     * 加载服务器数据
     */
    private void prepareForData() {
        // Registered before the request is sent and removed in onDestroy; recharge broadcasts
        // reach the handler through this receiver.
        receiver = new UserRechargeBroadcastReceiver(handler);
        IntentFilter filter = new IntentFilter(UserRechargeBroadcastReceiver.rechargeAction);
        registerReceiver(receiver, filter);

        rechargeModes = new ArrayList<RechargeOption>();
        netWorker = BookStoreApi.getInstance();
        // When getNetworkType returns 0 no request is sent and only the reload panel is visible;
        // otherwise only the progress bar shows until the handler reacts.
        if (CloudSettings.getNetworkType(mContext) == 0) {
            mProgressBar.setVisibility(View.INVISIBLE);

            mScrollViewMainContent.setVisibility(View.INVISIBLE);
            mTvRechargeNone.setVisibility(View.INVISIBLE);
            mLlBaseNetStatus.setVisibility(View.VISIBLE);
        } else {
            mScrollViewMainContent.setVisibility(View.INVISIBLE);
            mTvRechargeNone.setVisibility(View.INVISIBLE);
            mLlBaseNetStatus.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);

            obtainServerData();
        }

    }

    @Override
    public void initContentViews() {
        // Views must be bound first, because prepareForData and prepareFillData set their
        // visibility and text right away.
        findViewById();
        prepareForData();
        prepareFillData();
        findPayActivity();
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_recharge_mode_layout;
    }

    @Override
    public String getToolbarTitle() {
        return "选择付款方式";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
      // Only a JDPAY attempt started from onItemClick is handled here; results for the other types
      // are ignored.
      if(currRechargeType==RechargeType.JDPAY) {//只针对京东支付
          if (data != null) {
              // Only result code 1024 carries the jdpay_Result extra; any other code, or missing
              // data, counts as a failure.
              if (1024 == resultCode) {
                  String result = data.getStringExtra("jdpay_Result");
                  try {
                      // The extra is parsed as JSON and its payStatus field decides the toast; any
                      // exception thrown while parsing falls into the catch and shows a failure.
                      JSONObject obj = new JSONObject(result);
                      String payStatus = obj.optString("payStatus");
                      if ("JDP_PAY_SUCCESS".equals(payStatus)) {
                          ToastUtil.showToast("充值成功");
                          AnalyticsEvents.onEvent(mContext, "Zhuan_ChongZhiChengGongCiShu", "京东");
                          // The purpose is read from DocinApplication, set by
                          // showRechargeModePage, so the broadcast matches the purchase that was
                          // started.
                          PayPurpose payPurpose = DocinApplication.payPurpose;
                          if (payPurpose != null) {
                              if (payPurpose == PayPurpose.BuyDocin) {
                                  UserRechargeBroadcastReceiver.sendRechargeSuccessBroadcast(mContext);
                              } else if (payPurpose == PayPurpose.BuyMonth) {
                                  UserRechargeBroadcastReceiver.sendBuyMonthBroadcast(mContext);
                              }
                              // Sent for every purpose that is not null, in addition to the
                              // purpose-specific broadcast above it.
                              UserRechargeBroadcastReceiver.sendPaySuccessBroadcast(mContext);
                          }
                      } else if ("JDP_PAY_CANCEL".equals(payStatus)) {
                          ToastUtil.showToast("充值取消");
                      } else {
                          ToastUtil.showToast("充值失败");
                      }
                  } catch (Exception e) {
                      // A parse error is shown the same way as a declined payment.
                      ToastUtil.showToast("充值失败");
                  }
              } else {
                  ToastUtil.showToast("充值失败");
              }
          } else {
              ToastUtil.showToast("充值失败");
          }
      }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry from the reload panel; the progress bar replaces the panel until the handler
            // reports again.
            case R.id.iv_base_net_reload:
                mLlBaseNetStatus.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                obtainServerData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null only if prepareForData never ran, so unregistering is skipped in
        // that case.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RechargeOption option = adapter.getItem(position);
        // Stored before the login check, so onActivityResult knows a JDPAY flow is in progress.
        currRechargeType = option.getRechargeType();
        UserAccountManager userAccount = new UserAccountManager(mContext);

        // The click event is logged even when the user then has to log in first.
        switch (option.getRechargeType()) {
            case ALIPAY:
                AnalyticsEvents.onEvent(this,"Zhuan_ZhiFuBaoDianJi","转_支付宝点击");
                break;
            case WEIXIN:
                AnalyticsEvents.onEvent(this,"Zhuan_WeiXinZhiFuDianJi","转_微信支付点击");
                break;
            case JDPAY:
                AnalyticsEvents.onEvent(this,"Zhuan_JDPayDianJi","转_京东支付点击");
                break;
            default:

        }

        // Payment needs a synced account; without one the login screen opens and nothing is
        // charged.
        if (userAccount.syncUserInfo()) {
            boolean isSpecial = false;
            // Six page sources log their own entry event; any other source falls through to the
            // generic entry event below.
            switch (StatsConfig.pageSource) {
                case BaoYue_BaoYueZhuanQu:
                    AnalyticsEvents.onEvent(mContext, "Zhuan_KaiTongBaoYueJinRuZhiFuYe", "转_开通包月进入支付页");
                    isSpecial = true;
                    break;
                case BaoYue_BaoYueDetail:
                    AnalyticsEvents.onEvent(mContext, "Zhuan_BaoYueXiaZaiJinRuZhiFuYe", "转_包月下载进入支付页");
                    isSpecial = true;
                    break;
                case BaoYue_BaoYueRead1:
                    AnalyticsEvents.onEvent(mContext, "Zhuan_ShiDuDingBuJinRuZhiFuYe", "转_试读顶部进入支付页");
                    isSpecial = true;
                    break;
                case BaoYue_BaoYueRead2:
                    AnalyticsEvents.onEvent(mContext, "Zhuan_ShiDuWeiBuJinRuZhiFuYe", "转_试读尾部进入支付页");
                    isSpecial = true;
                    break;
                case PPublishChangDu_ShiDuWeiBuBtn:
                    AnalyticsEvents.onEvent(mContext, "Zhuan_ShiDuWeiBuChangDuJinRuZhiFuYe", "转_试读尾部畅读进入支付页");
                    isSpecial = true;
                    break;
                case PPublishChangDu_BookDetailBtn:
                    AnalyticsEvents.onEvent(mContext, "Zhuan_ChangDuJinRuZhiFuYe", "转_畅读进入支付页");
                    isSpecial = true;
                    break;
                default:
                    break;
            }
            if (!isSpecial) {
                AnalyticsEvents.onEvent(this, "Zhuan_ChongZhiJinRuZhiFuYe", "转_充值进入支付页");
            }

            String purPose;
            // BuyMonth picks the monthly description; every other purpose, including null, uses
            // the recharge description.
            if (payPurpose == PayPurpose.BuyMonth) {
                purPose = "示例书城-购买包月";
            } else {
                purPose = "示例书城-豆点充值";
            }
            switch (option.getRechargeType()) {
                case ALIPAY:
                    if (alipayCenter == null) {
                        alipayCenter = new AlipayCenter(mContext);
                    }
                    // The amount is sent as the plain double text: for rechargeMoney 6.0 the
                    // argument is "6.0".
                    alipayCenter.startAlipayNew(payPurpose, "示例书城-用户支付",  purPose, rechargeMoney + "", rechargeId, monthProductId, payOrigin);
                    break;
                case WEIXIN:
                    if (wxPayCenter == null) {
                        wxPayCenter = new WXPayCenter(mContext);
                    }
                    // The amount is multiplied by 100 before it becomes text: for rechargeMoney
                    // 6.0 the argument is "600.0", not "6.0" as for ALIPAY.
                    wxPayCenter.startWXPayNew(payPurpose, "示例书城-用户支付", purPose, (rechargeMoney * 100) + "", rechargeId, monthProductId, payOrigin);
                    break;
                case JDPAY:
                    if (mJDPayCenter == null) {
                        mJDPayCenter = new JDPayCenter(mContext);
                    }
                    mJDPayCenter.startJDPayNew(payPurpose, "示例书城-用户支付", purPose, (rechargeMoney * 100) + "", rechargeId, monthProductId, payOrigin);
                    break;
            }
        } else {
            // After login the user has to tap an option again, since this branch does not retry
            // the payment.
            Intent gotoLogin = new Intent(mContext, PhoneLoginActivity.class);
            ActivityTransition.startActivityWithAnim(gotoLogin,this);

        }

    }

}
