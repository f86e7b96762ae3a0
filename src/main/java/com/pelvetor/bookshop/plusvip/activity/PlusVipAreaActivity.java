/*
 * Plus member area screen: loads member-area data through PlusMemberAreaPresenter and shows it in
 * a pull-to-refresh list. The list header is filled either for a current member or for a
 * non-member, and header taps lead to the purchase, calculator and coupon screens. Results arrive
 * in onGetPlusMemberAreaDataSuccess or Failed; success stores mData, fills the header and sets a
 * new adapter. curNetStatus, set by setNetStatus, decides which of spinner, list and error panel
 * shows and gates header filling. isOnRefeshing separates pull-to-refresh from full loads, and an
 * RxBus subscription reloads after a Plus purchase succeeds.
 */
package com.pelvetor.bookshop.plusvip.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BaseMVPActivity;
import com.pelvetor.bookshop.plusvip.adapter.BSPlusVipAreaAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.entity.PlusMemberAreaDTO;
import com.pelvetor.xmly.view.CircleImageView;
import com.pelvetor.reader.base.base.BaseActivity;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cloud.CloudSettings;
import plus.PlusMemberAreaCallback;
import app.plus.dialog.PlusConsumeDialog;
import app.model3.UserProfile;
import app.common.util.ActivityTransition;
import app.plus.PlusMemberAreaPresenter;
import app.share.DocinRemoteHelper;
import app.statistics.AnalyticsEvents;
import util.ActivityStyler;
import util.AppContext;
import util.DiscountTextFormatter;
import util.Logger2;
import util.ToastUtil;
import app.vip.VipConstants;

public class PlusVipAreaActivity extends BaseMVPActivity<PlusMemberAreaPresenter>
        implements PlusMemberAreaCallback, View.OnClickListener, RefreshListView.RefreshListViewListener {

    private RefreshListView lvMainContent;
    public BSPlusVipAreaAdapter adapter;
    /**
     * Latest member-area response. Null until the first success; it is replaced on every later
     * success.
     */
    private PlusMemberAreaDTO mData;
    /**
     * True only between onRefresh and the next presenter callback; it makes both callbacks stop
     * the pull animation instead of changing the net status panels.
     */
    private boolean isOnRefeshing = false;
    private ImageView returnBack;
    private ImageView ivNetReload;
    private LinearLayout llNetStatus;
    private LinearLayout llDiscountCoupon;
    private LinearLayout progress;
    private LinearLayout llExtendPlusVipDate;

    private CircleImageView ivUserAvatar;
    private TextView tvUserName;
    private TextView tvSavedAmount;
    private ImageView ivSavedCalculator;
    private LinearLayout llExpiryDate;
    private TextView tvExpiryDate;
    private ImageView ivPlusType;
    private TextView tvCouponTitle;
    private TextView tvCouponNum;
    private TextView tvGotoArea;
    private LinearLayout llHeaderNotOpened;
    private CircleImageView ivUserAvatarNotOpened;
    private TextView tvOpenPrivilege;
    private ImageView ivSavedCalculatorNotOpened;
    private Button btnOpenPlusVip;
    private TextView tvUserNameNotOpened;
    private LinearLayout llUserInfoNotOpened;
    private TextView tvExpiryDays;
    private TextView tvPlusVipRenew;
    private LinearLayout llHeaderOpened;

    private void initHeader() {
        // The header is inflated and added only while the list reports at most one header view.
        // Otherwise the view references found earlier are reused and only their content is
        // refreshed by updateUserInfo.
        if (lvMainContent.getHeaderViewsCount() <= 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_plus_area_header, null);
            llHeaderOpened = (LinearLayout) view.findViewById(R.id.ll_header_opened);
            ivUserAvatar = (CircleImageView) view.findViewById(R.id.iv_user_avatar);
            tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
            tvSavedAmount = (TextView) view.findViewById(R.id.tv_saved_amount);
            ivSavedCalculator = (ImageView) view.findViewById(R.id.iv_saved_calculator);
            llExpiryDate = (LinearLayout) view.findViewById(R.id.ll_expiry_date);
            tvExpiryDate = (TextView) view.findViewById(R.id.tv_expiry_date);
            ivPlusType = (ImageView) view.findViewById(R.id.iv_plus_type);
            tvCouponTitle = (TextView) view.findViewById(R.id.tv_coupon_title);
            tvCouponNum = (TextView) view.findViewById(R.id.tv_coupon_num);
            tvGotoArea = (TextView) view.findViewById(R.id.tv_goto_area);
            tvGotoArea.setVisibility(View.GONE);
            llHeaderNotOpened = (LinearLayout) view.findViewById(R.id.ll_header_not_opened);
            ivUserAvatarNotOpened = (CircleImageView) view.findViewById(R.id.iv_user_avatar_not_opened);
            llUserInfoNotOpened = (LinearLayout) view.findViewById(R.id.ll_user_info_not_opened);
            tvUserNameNotOpened = (TextView) view.findViewById(R.id.tv_user_name_not_opened);
            tvOpenPrivilege = (TextView) view.findViewById(R.id.tv_open_privilege);
            ivSavedCalculatorNotOpened = (ImageView) view.findViewById(R.id.iv_saved_calculator_not_opened);
            btnOpenPlusVip = (Button) view.findViewById(R.id.btn_open_plus_vip);
            tvPlusVipRenew = (TextView) view.findViewById(R.id.tv_plus_vip_renew);
            tvExpiryDays = (TextView) view.findViewById(R.id.tv_expiry_days);
            llExtendPlusVipDate = (LinearLayout) view.findViewById(R.id.ll_extend_plus_vip_date);
            llDiscountCoupon = (LinearLayout) view.findViewById(R.id.ll_discount_coupon);

            // All header taps go to this activity's onClick, which dispatches on view id.
            ivUserAvatar.setOnClickListener(this);
            tvUserName.setOnClickListener(this);
            ivPlusType.setOnClickListener(this);
            btnOpenPlusVip.setOnClickListener(this);
            llExpiryDate.setOnClickListener(this);
            llExtendPlusVipDate.setOnClickListener(this);
            ivSavedCalculator.setOnClickListener(this);
            ivSavedCalculatorNotOpened.setOnClickListener(this);
            llDiscountCoupon.setOnClickListener(this);
            lvMainContent.addHeaderView(view);

        }

        updateUserInfo();
    }

    /**
     * A full load (isRefresh false) hides the list behind the spinner. A pull-to-refresh leaves
     * the current content visible. In both cases an RxBus "PLUS_VIP_DATA_REFRESH" event is posted
     * before the presenter request.
     */
    private void refreshNetData(boolean isRefresh) {
        if (!isRefresh)
            setNetStatus(BaseActivity.NetStatus.NetLoading);
        RxBus.get().post("PLUS_VIP_DATA_REFRESH", 0);
        presenter.getMemberArea();
    }

    private void updateUserInfo() {
        // Fills the header only when the last status is NetSuccess, which is why the success
        // callback sets the status before calling initHeader. It also requires syncUserInfo to
        // succeed and a non-null profile; if either fails, the header keeps its previous content.
        if (curNetStatus != null && curNetStatus.equals(BaseActivity.NetStatus.NetSuccess)) {
            UserAccountManager userManager = new UserAccountManager(AppContext.getAppContext());
            if (userManager.syncUserInfo()) {
                UserProfile userProfile = DocinApplication.getInstance().getUserAccountInfo();
                if (userProfile != null) {
                    // A cached bitmap for the account is preferred. Otherwise the profile avatar
                    // URL, if present, is loaded into both the opened and not-opened avatars.
                    Bitmap image = DocinRemoteHelper.loadCachedBitmap(userManager.userName, userManager.userNickname);
                    if (image != null) {
                        ivUserAvatar.setImageBitmap(image);
                        ivUserAvatarNotOpened.setImageBitmap(image);
                    } else if (!TextUtils.isEmpty(userProfile.getAvatar())) {
                        ImageLoader.getInstance().displayImage(userProfile.getAvatar(), ivUserAvatar);
                        ImageLoader.getInstance().displayImage(userProfile.getAvatar(), ivUserAvatarNotOpened);
                    }

                    String userName = CloudSettings.desKey.decrypt(userManager.userMail);
                    tvUserName.setText(userName);
                    tvUserNameNotOpened.setText(userName);

                    Logger2.logInfo(mData);
                    if (mData.isPlusVip()) { // 是plus会员
                        llHeaderOpened.setVisibility(View.VISIBLE);
                        llHeaderNotOpened.setVisibility(View.GONE);

                        // With auto-renew on, the renewal strip is hidden. Without it, the strip
                        // appears only when 7 or fewer days remain. Below 1 day a fixed message is
                        // shown; with 5 days the message embeds 5.
                        if (mData.isIs_auto_renew()) {
                            llExtendPlusVipDate.setVisibility(View.GONE);
                        } else {
                            if (mData.getExpiry_days() <= 7) {
                                llExtendPlusVipDate.setVisibility(View.VISIBLE);
                                tvPlusVipRenew.setText("立即续费");
                                if (mData.getExpiry_days() < 1)
                                    tvExpiryDays.setText("Plus会员有效期不足1天，您将失去特权");
                                else
                                    tvExpiryDays.setText("Plus会员在" + mData.getExpiry_days() + "天后过期，您将失去特权");
                                llExtendPlusVipDate.setBackgroundResource(R.drawable.bg_plus_vip_send);
                            } else {
                                llExtendPlusVipDate.setVisibility(View.GONE);
                            }
                        }

                        // mainColor defaults to the month color and switches only for YEAR. Any
                        // other plus_type keeps the month text color but does not change the
                        // avatar border, badge or background.
                        int mainColor = AppContext.getColor(R.color.month_plus_color);
                        if ("MONTH".equals(mData.getPlus_type())) {
                            ivUserAvatar.setBorderColor(AppContext.getColor(R.color.month_plus_icon_color));
                            ivPlusType.setImageResource(R.drawable.img_plus_month);
                            llHeaderOpened.setBackgroundResource(R.drawable.img_plus_bg_month);
                        } else if ("YEAR".equals(mData.getPlus_type())) {
                            mainColor = AppContext.getColor(R.color.year_plus_color);
                            ivUserAvatar.setBorderColor(mainColor);
                            ivPlusType.setImageResource(R.drawable.img_plus_year);
                            llHeaderOpened.setBackgroundResource(R.drawable.img_plus_bg_year);
                        }
                        tvUserName.setTextColor(mainColor);
                        tvCouponTitle.setTextColor(mainColor);
                        tvCouponNum.setTextColor(mainColor);

                        // The saved text and calculator are reset before the branches, so a reload
                        // that lacks a saved amount clears the previous values.
                        tvSavedAmount.setText("");
                        ivSavedCalculator.setVisibility(View.GONE);

                        // For a VIP payment only an actual saved amount is shown. Otherwise a
                        // planned saved amount is the fallback, and it shows no calculator icon.
                        if (mData.isIs_vip_pay()) { // 是否vip付款
                            if (!TextUtils.isEmpty(mData.getSaved_amount())) {
                                String str = "已为您节省" + mData.getFormatSavedAmount() + "元";
                                // The highlight span runs from just after the character before the
                                // amount up to the trailing currency character. For amount 12.5
                                // the text is 11 characters, so the span covers indices 5 to 9,
                                // the amount itself, at size 16.
                                tvSavedAmount.setText(DiscountTextFormatter.highlight(str, str.indexOf("省") + 1,
                                        str.indexOf("元"), 16, mainColor));
                                ivSavedCalculator.setVisibility(View.VISIBLE); // 显示计算器
                            }
                        } else {
                            if (!TextUtils.isEmpty(mData.getSaved_amount())) {
                                String str = "已为您节省" + mData.getFormatSavedAmount() + "元";
                                tvSavedAmount.setText(DiscountTextFormatter.highlight(str, str.indexOf("省") + 1, str.indexOf("元"), 16, mainColor));
                                ivSavedCalculator.setVisibility(View.VISIBLE); // 显示计算器
                            } else if (!TextUtils.isEmpty(mData.getPlan_saved_amount())) {
                                String str = "预计将节省" + DiscountTextFormatter.formatAmount(mData.getPlan_saved_amount()) + "元";
                                tvSavedAmount.setText(DiscountTextFormatter.highlight(str, str.indexOf("省") + 1, str.indexOf("元"), 16, mainColor));
                            }
                        }

                        tvExpiryDate.setText(mData.getExpiry_date() + "到期");

                        String num = mData.getCoupon_num() + "张";
                        // The count is highlighted from index 0 up to its suffix character. For 3
                        // coupons the text "3张" gives the span 0 to 1 at size 22.
                        tvCouponNum.setText(DiscountTextFormatter.highlight(num, 0, num.indexOf("张"), 22, mainColor));

                    } else { // 不是plus会员
                        ivSavedCalculatorNotOpened.setVisibility(View.GONE);
                        llHeaderOpened.setVisibility(View.GONE);
                        llHeaderNotOpened.setVisibility(View.VISIBLE);

                        // The number of privileges falls back to 10 when the list is null;
                        // otherwise it is the list size.
                        int privileges = 10;
                        if (mData.getPrivilege_list() != null)
                            privileges = mData.getPrivilege_list().size();

                        boolean isNew = false;
                        // Only a lapsed member (status EXPIRED) with a recorded saved amount sees
                        // the amount and the calculator. Everyone else counts as new and sees the
                        // privilege pitch.
                        if ("EXPIRED".equals(mData.getPlus_status()) && !TextUtils.isEmpty(mData.getSaved_amount())) {
                            ivSavedCalculatorNotOpened.setVisibility(View.VISIBLE);
                        } else {
                            isNew = true;
                        }

                        if (isNew) {
                            // For 10 privileges the bolded span starts at 9, just after the
                            // character before the number, and ends at 11, where the following
                            // text begins, so only the digits are enlarged.
                            String str = "开通Plus会员享" + privileges + "大特权";
                            tvOpenPrivilege.setText(DiscountTextFormatter.boldSize(str, str.indexOf("享") + 1,
                                    str.indexOf("大"), 18));
                        } else {
                            String str = "已为您节省" + mData.getFormatSavedAmount() + "元";
                            tvOpenPrivilege.setText(DiscountTextFormatter.highlight(str, str.indexOf("省") + 1,
                                    str.indexOf("元"), 16, AppContext.getColor(R.color.plus_vip_plus_expired_color)));
                        }

                        // The renewal texts are cleared and the strip gets the coupon background;
                        // its visibility is left as it was.
                        tvPlusVipRenew.setText("");
                        tvExpiryDays.setText("");
                        llExtendPlusVipDate.setBackgroundResource(R.drawable.img_available_coupon);
                    }

                    // Requests account info for the user's address; both callbacks do nothing with
                    // the result.
                    BookStoreApi.getInstance().loadAccountInfo(new Callback2.SummaryCallback() {
                        @Override
                        public void onFinish(UserProfile summary) {

                        }

                        @Override
                        public void onError(String summary) {

                        }
                    }, userManager.userAddress);

                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Sets the shared VipConstants.vipAreaSource to a fixed value whenever this screen
        // finishes.
        VipConstants.vipAreaSource = "FROM_MONTH_AREA";
    }

    @Override
    public void hideLoading(int type) {
        // Type 1 only hides the spinner. Any other type also replaces the list with the
        // network-status panel.
        progress.setVisibility(View.INVISIBLE);
        if (type != 1) {
            lvMainContent.setVisibility(View.INVISIBLE);
            llNetStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        super.initData();
        ActivityStyler.setStatusBar(this);
        ActivityStyler.setWindowFlags(this);

        // The first load runs before RxBus registration, so the purchase subscription only takes
        // effect after this call.
        refreshNetData(false);
        RxBus.get().register(this);
    }

    @Override
    public void initView() {
        ActivityStyler.setStatusBar(this);
        ActivityStyler.setWindowFlags(this);
        returnBack = (ImageView) findViewById(R.id.return_back);
        lvMainContent = (RefreshListView) findViewById(R.id.lv_main_content);
        progress = (LinearLayout) findViewById(R.id.rl_progress);
        llNetStatus = (LinearLayout) findViewById(R.id.ll_net_status);
        ivNetReload = (ImageView) findViewById(R.id.iv_net_reload);
        returnBack.setOnClickListener(this);
        ivNetReload.setOnClickListener(this);
        lvMainContent.setPullLoadEnable(false);
        lvMainContent.setPullRefreshEnable(true);
        lvMainContent.setRefreshListViewListener(this);
        // PauseOnScrollListener pauses image loading while the list scrolls or is flung.
        lvMainContent.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_back:
                ActivityTransition.closeActivity(this);
                break;
            case R.id.iv_net_reload:
                refreshNetData(false);
                break;
            case R.id.btn_open_plus_vip:
                // Only this purchase entry logs an event; the avatar, badge and name below open
                // the same screen without one.
                AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Buy_Enter_Card_Click_NOT_OPENED", "Plus开通入口-会员卡点击-开通前");
                PlusVipProductsActivity.start(this);
                break;
            case R.id.iv_user_avatar:
            case R.id.iv_plus_type:
            case R.id.tv_user_name:
                PlusVipProductsActivity.start(this);
                break;
            case R.id.iv_saved_calculator:
            case R.id.iv_saved_calculator_not_opened:
                AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Calculator_Click", "Plus计算器-点击");
                PlusConsumeDialog plusConsumeDialog = new PlusConsumeDialog(this);
                plusConsumeDialog.showDialog();
                break;
            case R.id.ll_extend_plus_vip_date: // 续费
                // The analytics event depends on membership and is skipped when no data has loaded
                // yet, but the products screen opens either way.
                if (mData != null) {
                    if (mData.isPlusVip())
                        AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Renew_Enter_Area_Remind_Renew_Click", "Plus续费入口-会员专区提醒续费点击");
                    else
                        AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Buy_Enter_GetCoupon_Click", "Plus开通入口-开通领折扣券1点击");
                }
                PlusVipProductsActivity.start(this);
                break;
            case R.id.ll_expiry_date: // 续费
                if (mData != null && mData.isPlusVip())
                    AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Renew_Enter_Area_Renew_Click", "Plus续费入口-会员专区续费点击");
                PlusVipProductsActivity.start(this);
                break;
            case R.id.ll_discount_coupon:
                AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Coupon_Enter_Click", "Plus折扣券管理-入口点击");
                Intent intent = new Intent(mContext, DocumentDiscountCouponActivity.class);
                // Passes the loaded data's VIP-payment flag under the same "is_vip_pay" key that
                // DocumentDiscountCouponActivity reads.
                intent.putExtra("is_vip_pay", mData.isIs_vip_pay());
                ActivityTransition.startActivityAnimated(intent, this);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData so the bus stops delivering purchase events to
        // this destroyed activity.
        RxBus.get().unregister(this);
    }

    @Override
    public void onGetPlusMemberAreaDataFailed(String str, PlusMemberAreaDTO data) {
        // A failed pull-to-refresh keeps the old content and only shows a toast. A failed full
        // load shows the error panel with the reload button.
        if (isOnRefeshing) {
            lvMainContent.stopRefresh();
            isOnRefeshing = false;
            ToastUtil.showToast("刷新数据失败");
        } else
            setNetStatus(BaseActivity.NetStatus.NetError);
    }

    @Override
    public void onGetPlusMemberAreaDataSuccess(PlusMemberAreaDTO data) {
        // mData must be assigned before initHeader, because updateUserInfo reads it directly.
        mData = data;
        if (isOnRefeshing) {
            lvMainContent.stopRefresh();
            isOnRefeshing = false;
        } else
            setNetStatus(BaseActivity.NetStatus.NetSuccess);

        // Each success builds a new adapter from the fresh data instead of updating the old one.
        adapter = new BSPlusVipAreaAdapter(data, mContext);
        initHeader();
        lvMainContent.setAdapter(adapter);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Plus会员专区");
    }

    @Override
    public void onRefresh() {
        isOnRefeshing = true;
        refreshNetData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Plus会员专区");
    }

    @Override
    public void setNetStatus(BaseActivity.NetStatus type) {
        // Stores the status before changing visibility; updateUserInfo relies on this stored
        // value. The three cases each show exactly one of spinner, list or error panel.
        this.curNetStatus = type;

        switch (type) {
            case NetLoading:
                progress.setVisibility(View.VISIBLE);
                lvMainContent.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
                break;
            case NetSuccess:
                progress.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.INVISIBLE);
                lvMainContent.setVisibility(View.VISIBLE);
                break;
            case NetError:
                progress.setVisibility(View.INVISIBLE);
                lvMainContent.setVisibility(View.INVISIBLE);
                llNetStatus.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public PlusMemberAreaPresenter createPresenter() {
        return new PlusMemberAreaPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_plus_vip_area;
    }

    @Subscribe(
            tags = {@Tag("BUY_PLUS_VIP_SUCCESS")},
            thread = EventThread.MAIN_THREAD
    )
    public void handleBuyPlusVipSuccess(Integer remove) {
        refreshNetData(false);
    }

}
