/*
 * Shows a recharge screen: it loads recharge packages from the book-store API, shows them in a
 * grid with tips and an exchange rate, and lets a signed-in user start a charge with the stored
 * payment option. initContentViews binds views, sets up the API and context, then either shows the
 * network-error layout or requests the list. The API callback stores its results in fields and
 * posts SUCCESS or ERROR to a Handler, whose SUCCESS case calls prepareFillData. The chosen
 * payment option lives in a shared preference that refreshPayOption reads and the option dialog
 * changes. RechargeManager is created on the first recharge tap and then receives activity results
 * and destruction.
 */
package com.pelvetor.bookshop.charge.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.config.PayActivity;
import app.model3.RechargeOption;
import app.model3.RechargePackage;
import app.model3.UserProfile;
import pay.PayActivityManager;
import app.statistics.AnalyticsEvents;
import app.util.AppConfig2;
import app.util.PrefUtils;
import util.ToastUtil;

import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.charge.adapter.RechargeProductAdapter;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.bookstore.fragment.preview.DocinPayOptionDialog;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.DocinWebViewActivity;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RechargeListActivity extends BaseToolbarActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the activity only through a weak reference, so a runnable kept by PayActivityManager
     * does not keep a finished screen reachable; run redraws the payment row only while the
     * activity is still reachable.
     */
    public static class OptionRunnable implements Runnable {
        private final WeakReference<RechargeListActivity> mActivityWeakReference;

        public OptionRunnable(RechargeListActivity activity) {
            this.mActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void run() {

            if (mActivityWeakReference.get() != null) {

                mActivityWeakReference.get().refreshPayOption();
            }
        }
    }

    /**
     * Values of the "doc_pay_type" intent extra; prepareFillData picks its price and balance
     * wording from them.
     */
    public static final int TYPE_PAY_DOC_DOWNLOAD = 0;
    public static final int TYPE_PAY_DOC_READ = 1;
    public static final int TYPE_PAY_BOOK_PURCHASE = 2;
    private RechargeManager mRechargeManager;
    private BookStoreApi netWorker; // 网络访问器

    private ArrayList<RechargePackage> productList; // 产品列表（后台返回的）
    private String topTips; // 产品列表上方的小字提示
    private int exchangeRate; // 兑换比例
    private Context mContext;

    /**
     * Message codes sent from the recharge-list callback to the handler below.
     */
    private final int SUCCESS = 1;
    private final int ERROR = 2;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    progress.setVisibility(View.INVISIBLE);
                    mainContent.setVisibility(View.VISIBLE);
                    prepareFillData();
                    break;
                case ERROR:
                    progress.setVisibility(View.INVISIBLE);
                    mainContent.setVisibility(View.INVISIBLE);
                    // Showing the status layout exposes the reload icon, whose click in onClick
                    // requests the list again.
                    llBaseNetStatus.setVisibility(View.VISIBLE);
                    break;

            }
        }

        ;
    };
    private ScrollView mainContent;
    private ProgressBar progress;
    private LinearLayout llBaseNetStatus;
    private ImageView ivNetStatusReload;

    private LinearLayout llPurchaseTips;
    private TextView tvDocPriceTips;
    private TextView tvUserMoneyTips;
    private TextView tvTopPurchaseTips;

    private TextView tvToptips; // 充值页面上方提示
    private NoScrollGridView gvProductList; // 商品展示列表控件
    private TextView tvExchangeRate; // 兑换比例
    private TextView tvPersonalId; // 用户ID描述
    private TextView tvContactUs; // 联系我们QQ描述
    private ImageView ivCurrentPayOption;
    private TextView tvCurrentPayOption;
    private TextView tvPayActivity;
    private ImageView ivOtherPayOption1;
    private ImageView ivOtherPayOption2;
    private View btn_recharge;

    private
    RechargeProductAdapter productsAdapter;


    /**
     * Gives the manager a runnable rather than a direct activity reference, so any later redraw of
     * the payment row goes through OptionRunnable's weak reference.
     */
    private void findPayActivity() {
        OptionRunnable runnable = new OptionRunnable(this);
        PayActivityManager.getInstance().requestPayActivities(runnable);
    }

    /**
     * 关联控件
     */
    private void findViewById() {
        llPurchaseTips = (LinearLayout) findViewById(R.id.ll_top_doc_price_tips);
        tvDocPriceTips = (TextView) findViewById(R.id.tv_top_doc_price_tips);
        tvUserMoneyTips = (TextView) findViewById(R.id.tv_top_user_money_tips);
        tvTopPurchaseTips = (TextView) findViewById(R.id.tv_top_purchase_tips);
        tvToptips = (TextView) findViewById(R.id.tv_top_tips);
        gvProductList = (NoScrollGridView) findViewById(R.id.gv_product_list);
        tvExchangeRate = (TextView) findViewById(R.id.tv_exchange_rate);
        progress = (ProgressBar) findViewById(R.id.progress);
        mainContent = (ScrollView) findViewById(R.id.sv_main_content);
        llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_netstatus_layout);
        ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);
        tvPersonalId = (TextView) findViewById(R.id.tv_recharge_list_personal_id);
        tvContactUs = (TextView) findViewById(R.id.tv_recharge_list_contact);
        View btn_tv_pay_activity = findViewById(R.id.rl_select_pay_option);
        ivCurrentPayOption = (ImageView) findViewById(R.id.iv_current_pay_option);
        tvCurrentPayOption = (TextView) findViewById(R.id.tv_current_pay_option);
        ivOtherPayOption1 = (ImageView) findViewById(R.id.iv_pay_option1);
        ivOtherPayOption2 = (ImageView) findViewById(R.id.iv_pay_option2);
        tvPayActivity = (TextView) findViewById(R.id.tv_pay_activity);
        btn_recharge = findViewById(R.id.btn_recharge);
        // Safe to call before prepareForData because refreshPayOption uses this, not mContext; it
        // draws the row from the stored preference before any promotion data is requested.
        refreshPayOption();
        btn_tv_pay_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.onEvent(RechargeListActivity.this,
                        "Y_Recharge_List_Select_Others", "充值页-选择其它支付");
                // Once the dialog reports a selection, the row is redrawn from the preference, so
                // the dialog is the place that has to store the new choice.
                DocinPayOptionDialog docinPayOptionDialog = new DocinPayOptionDialog(RechargeListActivity.this, 1);
                docinPayOptionDialog.setListener(new DocinPayOptionDialog.OnPayOptionSelectListener() {
                    @Override
                    public void onDocinPayOptionSelect(RechargeOption option) {
                        refreshPayOption();
                    }
                });
                docinPayOptionDialog.show();
            }
        });
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package comes from the index set in onItemClick, so the charge uses
                // whichever grid cell was tapped last.
                RechargePackage rechargeProduct = productsAdapter.getCurrentRechargeProduct();
                UserAccountManager accountManager = new UserAccountManager(mContext);
                AnalyticsEvents.onEvent(RechargeListActivity.this, "Zhuan_XuanZeChongZhiTaoCanDianJi", "转_选择充值套餐点击_" + rechargeProduct.getPrice() + "RMB");
                // Only a synced account can charge; otherwise the user is sent to phone login and
                // nothing is charged on this tap.
                if (accountManager.syncUserInfo()) {
                    AnalyticsEvents.onEvent(mContext, "Y_Bookshop_Recharge",
                            rechargeProduct.getPrice() * 100 + "豆点点击");
                    String docinPayOption = PrefUtils.getStringPref(RechargeListActivity.this,
                            "DocinPayOption_File", "DocinPayOption");
                    // One RechargeManager is kept for the activity's life and set up again on each
                    // tap, so onActivityResult and onDestroy can reach the same instance.
                    if (mRechargeManager == null) {
                        mRechargeManager = new RechargeManager(RechargeListActivity.this);
                    }
                    mRechargeManager.setup(rechargeProduct, ThirdPayHelper.PayPurpose.BuyDocin, "", null, docinPayOption);
                    mRechargeManager.startCharge();
                } else {
                    Intent intent2Login = new Intent(mContext, PhoneLoginActivity.class);
                    ActivityTransition.startActivityWithAnim(intent2Login, RechargeListActivity.this);
                }
                AnalyticsEvents.onEvent(RechargeListActivity.this, "Y_Recharge_List_Button_Click",
                        "充值页-立即充值点击");
            }
        });
        ivNetStatusReload.setOnClickListener(this);
        gvProductList.setOnItemClickListener(this);
        findPayActivity();
    }


    /**
     * 从后台获取充值列表数据
     */
    private void obtainRechargeListData() {
        progress.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);
        // A fresh Message is taken for each request, so a reload after an error sends its own
        // message instead of reusing one that was already sent.
        final Message message = handler.obtainMessage();
        netWorker.rechargeList(new Callback2.NamedIndexedCallback() {
            @Override
            public void onError(String error) {
                message.what = ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onFinish(String tips, int rate, ArrayList<RechargePackage> rechargeList) {
                message.what = SUCCESS;
                // The fields are written before the message is sent, so prepareFillData reads this
                // response's tips, rate and list.
                topTips = tips;
                exchangeRate = rate;
                productList = rechargeList;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 填充界面数据
     */
    private void prepareFillData() {
        Intent intent = getIntent();
        // Without the "doc_pay_type" extra, the purchase-tips block is never made visible and only
        // the general tips are filled.
        if (intent != null && intent.hasExtra("doc_pay_type")) {
            llPurchaseTips.setVisibility(View.VISIBLE);
            UserProfile lastPurchaseInfo = DocinApplication.getInstance()
                    .getUserAccountInfo();
            int doc_pay_type = intent.getIntExtra("doc_pay_type", -1);
            // Book purchases read "book_price" and "voucher_can_use"; both default to 0, as they
            // do when the static launcher below starts this screen, because it never adds them.
            if (doc_pay_type == TYPE_PAY_BOOK_PURCHASE) {
                int book_price = intent.getIntExtra("book_price", 0);
                String descriptionTips = "价格：" + book_price + "豆点";
                tvDocPriceTips.setText(descriptionTips);
                int voucher_can_use = intent.getIntExtra("voucher_can_use", 0);
                // The balance shown includes usable vouchers: 50 coins plus 20 voucher gives "70",
                // followed by a note naming the 20.
                int money = lastPurchaseInfo.getDocin_coin() + voucher_can_use;
                if (voucher_can_use > 0) {
                    tvUserMoneyTips.setText("余额：" + money + "豆点" + "（" + "包含" + voucher_can_use + "代金券" + "）");
                } else {
                    tvUserMoneyTips.setText("余额：" + money + "豆点");
                }
            } else {
                String doc_price = intent.getStringExtra("doc_price");
                String descriptionTips = "";
                // Only the read and download types produce a price sentence; any other type leaves
                // the description empty.
                if (doc_pay_type == TYPE_PAY_DOC_READ) {
                    descriptionTips = "当前文档付费阅读价为" + doc_price + "豆点。";
                } else if (doc_pay_type == TYPE_PAY_DOC_DOWNLOAD) {
                    descriptionTips = "当前文档售价为" + doc_price + "豆点。";
                }
                tvDocPriceTips.setText(descriptionTips);
                int money = lastPurchaseInfo.getDocin_coin();
                tvUserMoneyTips.setText("您的余额为" + money + "豆点，请充值。");
                tvTopPurchaseTips.setVisibility(View.VISIBLE);
                tvTopPurchaseTips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                // The underlined line is handled in onClick, which opens an explanatory web page.
                tvTopPurchaseTips.setOnClickListener(this);
            }
        }
        tvToptips.setText(topTips);
        // For a rate of 100, this reads as 1 yuan equalling 100 points.
        tvExchangeRate.setText("·兑换比例：1元人民币=" + exchangeRate + "豆点");
        UserAccountManager accountInfo = new UserAccountManager(mContext);
        if (accountInfo.syncUserInfo()) {
            // Html.fromHtml turns the font tag into a coloured span, so the user ID shows
            // highlighted inside the sentence.
            String idText = "·购买后,余额长时间无变化,记录好你的ID: <font color='#C64242'>" + accountInfo.userAddress + "</font>";
            tvPersonalId.setText(Html.fromHtml(idText));
        } else {
            tvPersonalId.setText("·购买后,余额长时间无变化");
        }

        String phoneText = "·联系书城客服QQ: <font color='#C64242'>123456789</font>";
        tvContactUs.setText(Html.fromHtml(phoneText));
        // The first successful load creates the adapter from productList and attaches it to the
        // grid; later loads, such as a reload, only call notifyDataSetChanged on that adapter.
        if (productsAdapter == null) {
            productsAdapter = new RechargeProductAdapter(productList, mContext);
            gvProductList.setAdapter(productsAdapter);
        } else {
            productsAdapter.notifyDataSetChanged();
        }
    }

    private void prepareForData() {
        netWorker = BookStoreApi.getInstance();
        mContext = this;
    }


    private void refreshPayOption() {
        // The stored value is matched against enum names; any value other than the two checked
        // names, including one for the third option, falls to the last branch.
        String docinPayOption = PrefUtils.getStringPref(this, "DocinPayOption_File", "DocinPayOption");
        // Starts as the first option because that branch leaves it unchanged; the other two
        // branches overwrite it so the promotion lookup below uses the shown option.
        RechargeOption.RechargeType payOption = RechargeOption.RechargeType.WEIXIN;
        if (docinPayOption.equals(RechargeOption.RechargeType.WEIXIN.name())) {

            ivCurrentPayOption.setImageResource(R.drawable.ic_wxpay);
            tvCurrentPayOption.setText("微信");
            ivOtherPayOption1.setImageResource(R.drawable.ic_alipay);
            ivOtherPayOption2.setImageResource(R.drawable.ic_jdpay);
        } else if (docinPayOption.equals(RechargeOption.RechargeType.JDPAY.name())) {

            ivCurrentPayOption.setImageResource(R.drawable.ic_jdpay);
            tvCurrentPayOption.setText("京东支付");
            ivOtherPayOption1.setImageResource(R.drawable.ic_alipay);
            ivOtherPayOption2.setImageResource(R.drawable.ic_wxpay);
            payOption = RechargeOption.RechargeType.JDPAY;
        } else {

            ivCurrentPayOption.setImageResource(R.drawable.ic_alipay);
            tvCurrentPayOption.setText("支付宝");
            ivOtherPayOption1.setImageResource(R.drawable.ic_wxpay);
            ivOtherPayOption2.setImageResource(R.drawable.ic_jdpay);
            payOption = RechargeOption.RechargeType.ALIPAY;
        }
        // The promotion banner follows the displayed option; with no promotion or an empty name it
        // is removed from layout.
        PayActivity payActivity = PayActivityManager.getInstance().getPayActivity(1, payOption);
        if (payActivity == null || TextUtils.isEmpty(payActivity.getActivity_name())) {

            tvPayActivity.setVisibility(View.GONE);
        } else {
            String activity_name = payActivity.getActivity_name();
            tvPayActivity.setText(activity_name);
            tvPayActivity.setVisibility(View.VISIBLE);

            // Selected state is what lets a TextView with marquee ellipsizing scroll its text.
            tvPayActivity.setSelected(true);
        }
    }

    /**
     * 余额不足，启动此Activity前的提示
     */
    public static void startRechargeListActivityWithMoneyNotEnough(Activity actityForResult, int doc_pay_type, boolean skipDoc, String docPrice) {
        ToastUtil.show("余额不足，请先充值");
        Intent rechargeIntent = new Intent(actityForResult, RechargeListActivity.class);
        // With skipDoc set, no document extras are added and the screen opens without the price
        // and balance block.
        if (!skipDoc) {
            AnalyticsEvents.onEvent(actityForResult, "Y_Document_Recharge_Load", "文档-文档充值页载入");
            rechargeIntent.putExtra("doc_pay_type", doc_pay_type);
            // Both document types carry the same "doc_price" string; other types receive only
            // "doc_pay_type".
            if (doc_pay_type == TYPE_PAY_DOC_READ) {
                rechargeIntent.putExtra("doc_price", docPrice);
            } else if (doc_pay_type == TYPE_PAY_DOC_DOWNLOAD) {
                rechargeIntent.putExtra("doc_price", docPrice);
            }
        }
        ActivityTransition.startActivityAnimated(rechargeIntent, actityForResult);
    }

    @Override
    public void initContentViews() {
        AnalyticsEvents.onEvent(this, "Zhuan_JinRuChongZhiYeCiShu",
                "转_进入充值页次数");
        // Order matters: views must be bound before prepareForData, and prepareForData must set
        // netWorker and mContext before obtainRechargeListData or the network check use them.
        findViewById();
        prepareForData();
        // When CloudSettings reports network type 0, the request is skipped and the error layout
        // is shown straight away, leaving the reload icon as the way to retry.
        if (CloudSettings.getNetworkType(mContext) == 0) {
            progress.setVisibility(View.INVISIBLE);
            mainContent.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.VISIBLE);
        } else {
            obtainRechargeListData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (mRechargeManager != null) {
            // Results from payment screens started during a charge are forwarded here; before any
            // recharge tap there is no manager and they are ignored.
            mRechargeManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_purchase_tips:
                AnalyticsEvents.onEvent(this, "Y_Document_Purchase_Explain_Click",
                        "文档-“买了文档能做什么” 点击");
                String url = AppConfig2.HTTPS_BASE_URL + "jsp_cn/touch/pay_related.jsp";
                DocinWebViewActivity.gotoWebActivity(this, url, "充值豆点");
                break;
            case R.id.iv_base_status_reload:
                // The content is not hidden here because obtainRechargeListData sets all three
                // views itself.
                progress.setVisibility(View.VISIBLE);
                llBaseNetStatus.setVisibility(View.INVISIBLE);
                obtainRechargeListData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mRechargeManager != null) {
            // Lets the manager release whatever it holds for this activity; it exists only if a
            // charge was started.
            mRechargeManager.onDestroy();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Paired with onPageStart in onResume, so the analytics library can time each visit to
        // this screen.
        MobclickAgent.onPageEnd("充值界面");
    }

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onPageStart("充值界面");
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.bs_activity_recharge_list;
    }

    @Override
    public String getToolbarTitle() {
        return "充值豆点";
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only records the selection; the recharge button reads it back through
        // getCurrentRechargeProduct.
        productsAdapter.setCurrentIndex(position);
    }
}
