/*
 * Runs one recharge or monthly-subscription payment through a WeChat, JD or Alipay center and
 * reacts to its outcome. An Activity builds it, which registers a non-exported receiver tied to
 * the handler below, then calls setup with the package and purpose before startCharge; setup must
 * come first because startCharge and onActivityResult dereference rechargeType. JD results return
 * through the Activity's onActivityResult and are turned into toasts and broadcasts here, while
 * the handler logs a success event keyed by StatsConfig.pageSource. onDestroy must be called to
 * unregister the receiver and clear the static WeChat callback.
 */
package com.pelvetor.bookshop.charge.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.charge.alipay.AlipayCenter;
import com.pelvetor.bookshop.charge.jdpay.JDPayCenter;
import com.pelvetor.bookshop.charge.wxpay.WXPayCenter;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.activity.PhoneLoginActivity;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import app.account.UserAccountManager;
import app.common.util.ActivityTransition;
import app.model3.RechargeOption;
import app.model3.RechargePackage;
import app.statistics.AnalyticsEvents;
import app.statistics.StatsConfig;

import util.ToastUtil;

/**
 * 充值中心
 */

public final class RechargeManager{

    //充值请求码
    public static final int REQUEST_CODE_RECHARGE = 0x61;

    /**
     * Host Activity used to register the receiver, send analytics events, build each payment
     * center and open the login screen.
     */
    private Activity mContext;

    //支付宝付款
    private AlipayCenter alipayCenter;

    /**
     * Each payment center is created on first use in startCharge and reused on later calls from
     * the same manager.
     */
    private WXPayCenter wxPayCenter;

    private JDPayCenter mJDPayCenter;

    private UserRechargeBroadcastReceiver receiver;

    private double rechargeMoney;

    private String rechargeId;

    private String monthProductId;

    /**
     * Purpose and origin are forwarded unchanged to whichever payment center startCharge picks.
     */
    private ThirdPayHelper.PayPurpose payPurpose;

    private ThirdPayHelper.MonthOrigin payOrigin;

    /**
     * Name of a RechargeOption.RechargeType constant (WEIXIN, JDPAY, ALIPAY) that selects the
     * payment route in startCharge and gates onActivityResult.
     */
    private String rechargeType;

    /**
     * Static, so it is shared by every manager: each constructor overwrites it and any manager's
     * onDestroy clears it.
     */
    public static WXPayCenter.OnWXpayCallback sWXpayCallback;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only what == 300 is handled; any other message is ignored and leaves pageSource
            // untouched.
            switch (msg.what) {
                case 300:

                    if (StatsConfig.pageSource != null) {

                        // Maps the page that opened the payment to a success event; sources not
                        // listed here log nothing.
                        switch (StatsConfig.pageSource) {
                            case PPersonal:
                                AnalyticsEvents.onEvent(mContext, "Y_Recharge_Success", "我的充值");
                                break;

                            //出版书籍充值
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
                            //畅读付费
                            case PPublishChangDu_ShiDuWeiBuBtn:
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
                        }
                    }

                    //复位
                    StatsConfig.pageSource = StatsConfig.PageSource.Other;
                    break;
            }
        }
    };

    public RechargeManager(Activity mContext) {
        this.mContext = mContext;
        receiver = new UserRechargeBroadcastReceiver(handler);
        // RECEIVER_NOT_EXPORTED limits delivery of the recharge action to broadcasts sent from
        // inside this app.
        this.mContext.registerReceiver(receiver, new IntentFilter(UserRechargeBroadcastReceiver.rechargeAction), Context.RECEIVER_NOT_EXPORTED);
        sWXpayCallback = new WXPayCenter.OnWXpayCallback() {
            @Override
            public void onWXpaySuccess() {

            }

            @Override
            public void onWXpayFail() {

            }

            @Override
            public void onWXpayCancel() {

            }
        };
    }

    /**
     * @param requestCode 跳转充值页面的请求码
     * @param resultCode  充值页面的返回码
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only JD results are handled here; for WeChat or Alipay this method does nothing.
        if (rechargeType.equals(RechargeOption.RechargeType.JDPAY.name())) {
            if (data != null) {

                // The JD result is read only when resultCode is 1024; any other code, or null
                // data, is reported as a failure.
                if (1024 == resultCode) {
                    String resultStr = data.getStringExtra("jdpay_Result");
                    // A result string that fails to parse as JSON throws, and the catch below
                    // reports it as a failure.
                    try {
                        JSONObject object = new JSONObject(resultStr);
                        String payStatus = object.optString("payStatus");

                        if ("JDP_PAY_SUCCESS".equals(payStatus)) {
                            ToastUtil.show("充值成功");
                            AnalyticsEvents.onEvent(mContext, "Zhuan_ChongZhiChengGongCiShu", "京东");
                            //支付成功后发送支付结果广播
                            if (DocinApplication.payPurpose != null) {
                                if (DocinApplication.payPurpose == ThirdPayHelper.PayPurpose.BuyDocin) {
                                    UserRechargeBroadcastReceiver.sendRechargeSuccessBroadcast(mContext);
                                } else if (DocinApplication.payPurpose == ThirdPayHelper.PayPurpose.BuyMonth) {
                                    //购买包月成功
                                    UserRechargeBroadcastReceiver.sendBuyMonthBroadcast(mContext);
                                }
                                // Sent for any non-null purpose, in addition to the
                                // purpose-specific broadcast above.
                                UserRechargeBroadcastReceiver.sendPaySuccessBroadcast(mContext);
                            }
                        } else if ("JDP_PAY_CANCEL".equals(payStatus)) {
                            ToastUtil.show("充值取消");
                        } else {
                            ToastUtil.show("充值失败");
                        }
                    } catch (Exception e) {
                        ToastUtil.show("充值失败");
                    }
                } else {
                    ToastUtil.show("充值失败");
                }
            } else {
                ToastUtil.show("充值失败");
            }
        }
    }

    public void onDestroy() {
        if (receiver != null)
            mContext.unregisterReceiver(receiver);
        if (sWXpayCallback != null) {
            // Clears the shared static callback regardless of which manager set it.
            sWXpayCallback = null;
        }
    }

    public void setup(RechargePackage rechargePackage, ThirdPayHelper.PayPurpose purpose, String monthId, ThirdPayHelper.MonthOrigin origin, String rechargeType) {
        // Written to a global so onActivityResult can pick the right broadcast after the JD page
        // returns.
        DocinApplication.payPurpose = purpose;
        this.rechargeMoney = rechargePackage.getPrice();
        this.rechargeId = rechargePackage.getRecharge_id();
        this.payPurpose = purpose;
        this.monthProductId = monthId;
        this.payOrigin = origin;
        this.rechargeType = rechargeType;
    }

    public void startCharge() {

        // A click event is logged for the selected method before the login check, so it is
        // recorded even when the user is sent to log in.
        if (this.rechargeType.equals(RechargeOption.RechargeType.ALIPAY.name())) {
            AnalyticsEvents.onEvent(mContext, "Zhuan_ZhiFuBaoDianJi", "转_支付宝点击");
        }
        if (this.rechargeType.equals(RechargeOption.RechargeType.WEIXIN.name())) {
            AnalyticsEvents.onEvent(mContext, "Zhuan_WeiXinZhiFuDianJi", "转_微信支付点击");
        }
        if (this.rechargeType.equals(RechargeOption.RechargeType.JDPAY.name())) {
            AnalyticsEvents.onEvent(mContext, "Zhuan_JDPayDianJi", "转_京东支付点击");
        }

        UserAccountManager manager = new UserAccountManager(mContext);
        // When syncUserInfo returns false, no payment starts and the login screen is opened
        // instead.
        if (manager.syncUserInfo()) {
            boolean flag = true;
            //按来源统计进入支付页
            switch (StatsConfig.pageSource) {

                case PPublishChangDu_ShiDuWeiBuBtn:
                    AnalyticsEvents.onEvent(mContext, "Zhuan_ShiDuWeiBuChangDuJinRuZhiFuYe", "转_试读尾部畅读进入支付页");
                    break;
                //畅读付费
                case PPublishChangDu_BookDetailBtn:
                    AnalyticsEvents.onEvent(mContext, "Zhuan_ChangDuJinRuZhiFuYe", "转_畅读进入支付页");
                    break;

                //包月专区
                case BaoYue_BaoYueZhuanQu:
                    AnalyticsEvents.onEvent(mContext, "Zhuan_KaiTongBaoYueJinRuZhiFuYe", "转_开通包月进入支付页");
                    break;
                case BaoYue_BaoYueDetail:
                    AnalyticsEvents.onEvent(mContext, "Zhuan_BaoYueXiaZaiJinRuZhiFuYe", "转_包月下载进入支付页");
                    break;
                case BaoYue_BaoYueRead1:
                    AnalyticsEvents.onEvent(mContext, "Zhuan_ShiDuDingBuJinRuZhiFuYe", "转_试读顶部进入支付页");
                    break;
                case BaoYue_BaoYueRead2:
                    AnalyticsEvents.onEvent(mContext, "Zhuan_ShiDuWeiBuJinRuZhiFuYe", "转_试读尾部进入支付页");
                    break;
                default:
                    flag = false;
                    break;
            }
            if (!flag) {
                AnalyticsEvents.onEvent(mContext, "Zhuan_ChongZhiJinRuZhiFuYe", "转_充值进入支付页");
            }

            // This local shadows the field and carries the order description, chosen by purpose;
            // the field still selects the payment route.
            String rechargeType = payPurpose == ThirdPayHelper.PayPurpose.BuyMonth ? "示例应用-购买包月" : "示例应用-豆点充值";
            // WEIXIN and JDPAY are matched explicitly; any other type, ALIPAY included, goes to
            // Alipay.
            if (this.rechargeType.equals(RechargeOption.RechargeType.WEIXIN.name())) {

                if (wxPayCenter == null) {
                    wxPayCenter = new WXPayCenter(mContext);
                    wxPayCenter.setOnWXpayCallback(new WXPayCenter.OnWXpayCallback() {
                        @Override
                        public void onWXpaySuccess() {

                        }

                        @Override
                        public void onWXpayFail() {

                        }

                        @Override
                        public void onWXpayCancel() {

                        }
                    });
                }
                // WeChat and JD receive the price times 100 as a string, while Alipay receives it
                // unchanged: a price of 6.0 is sent as "600.0" here and as "6.0" to Alipay.
                wxPayCenter.startWXPayNew(payPurpose, "示例应用-用户支付", rechargeType, "" + this.rechargeMoney * 100, this.rechargeId, monthProductId, payOrigin);
            } else if (this.rechargeType.equals(RechargeOption.RechargeType.JDPAY.name())) {

                if (mJDPayCenter == null) {
                    mJDPayCenter = new JDPayCenter(mContext);
                }
                mJDPayCenter.startJDPayNew(payPurpose, "示例应用-用户支付", rechargeType, "" + this.rechargeMoney * 100, this.rechargeId, monthProductId, payOrigin);

            } else {
                if (this.alipayCenter == null) {
                    //支付宝充值
                    alipayCenter = new AlipayCenter(mContext);
                    alipayCenter.setOnAlipayCallback(new AlipayCenter.OnAlipayCallback() {
                        @Override
                        public void onAlipaySuccess() {

                        }

                        @Override
                        public void onAlipayFail() {

                        }

                        @Override
                        public void onAlipayCancel() {

                        }
                    });
                }

                //调用充值接口
                alipayCenter.startAlipayNew(payPurpose, "示例应用-用户支付", rechargeType, "" + this.rechargeMoney, this.rechargeId, monthProductId, payOrigin);
            }
        } else {
            ActivityTransition.startActivityWithAnim(new Intent(mContext, PhoneLoginActivity.class), mContext);
        }
    }
}
