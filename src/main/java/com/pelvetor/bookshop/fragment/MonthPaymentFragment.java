/*
 * Shows the monthly-subscription book list and, outside Plus VIP mode, a header with the user's
 * login and subscription state. onCreateView runs initView, initData and loadData in that order.
 * obtainServerData fetches the list, and its callbacks post back to messageHandler, which sets the
 * status, installs a fresh adapter and calls ensureHeaderView before setAdapter. The header then
 * fills in through updateUserInfo, loadAccountInfo and updateMonthInfo. The login and recharge
 * receivers send messages to the same handler, which re-runs updateUserInfo. The fields
 * isRefreshing, curNetStatus and isPlusVip decide which of these steps take effect.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.BSMonthPaymentAdapter;
import com.pelvetor.bookshop.charge.ui.MonthProductsActivity;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.xmly.view.CircleImageView;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.account.UserAccountManager;
import app.bookstore.api.Callback2;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.util.VerifyDialogs;

import app.model3.BoutiqueInfo;
import app.model3.UserProfile;
import app.share.DocinRemoteHelper;
import app.statistics.AnalyticsEvents;
import app.statistics.StatsConfig;
import util.ToastUtil;
import app.vip.VipConstants;

/**
 * Monthly-payment book list. In Plus VIP mode the user header is never built, and back and search
 * go through app.navigation.FragmentNavigator instead of the home FragmentNavigator.
 */
public class MonthPaymentFragment extends BookshopBaseFragment implements View.OnClickListener,
        RefreshListView.RefreshListViewListener {

    /**
     * These header fields stay null until ensureHeaderView builds the header. In Plus VIP mode
     * they are never assigned, which is why every method that touches them returns early when
     * isPlusVip is set.
     */
    public CircleImageView avatarView;
    public LinearLayout userInfoLayout;

    public TextView nicknameView;
    public TextView expiryView;

    public TextView loginHintView;
    public TextView renewButton;

    /**
     * Both receivers are created and registered together in initData, and both are unregistered in
     * onDestroy.
     */
    public UserLoginBroadcastReceiver loginReceiver;
    public UserRechargeBroadcastReceiver rechargeReceiver;

    public ImageView backButton;
    public TextView titleView;
    public ImageView searchButton;
    public BSMonthPaymentAdapter adapter;

    public LinearLayout expiredLayout;
    public RefreshListView listView;
    public LinearLayout loadingView;
    public LinearLayout errorView;
    public ImageView reloadButton;
    /**
     * onRefresh sets this flag and obtainServerData's callbacks clear it. While it is set, a
     * result stops the pull-to-refresh animation instead of switching the loading, list and error
     * views.
     */
    public boolean isRefreshing = false;
    public View dividerView;
    
    public boolean isPlusVip;//!< used for distinguising from normal monthly product display area.
    public LinearLayout buyLayout;
    public LinearLayout renewLayout;
    
    /**
     * Runs after every successful load. The header is inflated and added only the first time;
     * later loads just refresh the user info shown in it.
     */
    @SuppressLint("InflateParams")
    public final void ensureHeaderView() {
    	if (isPlusVip) {
    		return;
    	}
    	
        // A count of one or less is taken to mean this header has not been added yet. A higher
        // count means a refresh or reload only updates the existing header, so no second copy is
        // added.
        if (listView.getHeaderViewsCount() > 1) {
        	updateUserInfo();
            return;
        }
        
        // The null parent is why InflateParams is suppressed; the view gets its layout params when
        // added as a list header.
        View layout = LayoutInflater.from(context).inflate(
                R.layout.bookshop_header_month_layout, null);
        avatarView = (CircleImageView) layout.findViewById(R.id.cmb_person_cirimage);
        userInfoLayout = (LinearLayout) layout.findViewById(R.id.ll_mb_header_bar_info);
        nicknameView = (TextView) layout.findViewById(R.id.tv_cmb_header_bar_name);
        expiryView = (TextView) layout.findViewById(R.id.tv_cmb_header_bar_expire);
        loginHintView = (TextView) layout.findViewById(R.id.tv_mb_header_login_hint);
        renewButton = (TextView) layout.findViewById(R.id.tv_cmb_header_bar_renew);
        expiredLayout = (LinearLayout) layout.findViewById(R.id.ll_cmb_expired_product);
        
        buyLayout = (LinearLayout) layout.findViewById(R.id.ll_monthly_payment_header_author_btn);
        renewLayout = (LinearLayout) layout.findViewById(R.id.ll_monthpayment_header);
        
        dividerView = layout.findViewById(R.id.mb_devider);

        // All five listeners go to onClick. There, the renew button and the two header layouts
        // share the subscribe flow, and the avatar and login hint share the login check.
        loginHintView.setOnClickListener(this);
        renewButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        renewLayout.setOnClickListener(this);

        // This is reached before listView.setAdapter in the success callback, so the header is in
        // place before the first adapter is set.
        listView.addHeaderView(layout);

        // updateUserInfo only acts once curNetStatus is NetSuccess. On the first load,
        // setNetStatus(NetSuccess) runs just before this call.
        updateUserInfo();
    }

    @SuppressWarnings("deprecation")
    public final void initData() {
    	// initView must have run first, because titleView is assigned there.
    	titleView.setText("包月专区");
    	
    	isPlusVip = false;
    	// The constant is compared first, so a null vipAreaSource simply leaves normal mode in
    	// effect.
    	if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
    		titleView.setText("Plus图书专区");
    		
    		isPlusVip = true;
    	}
    	
    	
        // This null check stops the receivers from being registered twice if initData runs again.
        // One check covers both, because they are only ever created together.
        if (loginReceiver == null) {
            loginReceiver = new UserLoginBroadcastReceiver(messageHandler);
            IntentFilter intentFilter = new IntentFilter(UserLoginBroadcastReceiver.loginAction);
            context.registerReceiver(loginReceiver, intentFilter);

            rechargeReceiver = new UserRechargeBroadcastReceiver(messageHandler);
            IntentFilter rechargeFilter = new IntentFilter(UserRechargeBroadcastReceiver.rechargeAction);
            context.registerReceiver(rechargeReceiver, rechargeFilter);
        }
        
        DocinApplication.getInstance().getDocinWorkRecordSpUtil().setMonthEnabled(true);
    }

    public final void initView(View layout) {
        backButton = (ImageView) layout.findViewById(R.id.return_back);
        titleView = (TextView) layout.findViewById(R.id.center_title);
        searchButton = (ImageView) layout.findViewById(R.id.right_search);
        listView = (RefreshListView) layout.findViewById(R.id.lv_refresh_content);
        loadingView = (LinearLayout) layout.findViewById(R.id.progress);
        errorView = (LinearLayout) layout.findViewById(R.id.ll_net_status);
        reloadButton = (ImageView) layout.findViewById(R.id.iv_net_reload);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        
        // Pull-to-refresh is on and load-more is off, which is why onLoadMore is empty.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setRefreshListViewListener(this);
        // Image loading through the shared ImageLoader is paused while the list scrolls or flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_back: {
            	// Plus VIP mode leaves through app.navigation.FragmentNavigator with the context,
            	// while normal mode pops the home navigator's back stack.
            	if (isPlusVip) {
                    app.navigation.FragmentNavigator.goBack(context);
            	} else {
            		FragmentNavigator.getInstance().popFragment();
            	}
            	
            }
            break;
            case R.id.right_search: {
            	if (isPlusVip) {
            		app.navigation.FragmentNavigator.addFragment(context, BookSearchFragment.class.getName(), null);
            	} else {
            		FragmentNavigator.getInstance().openFragment(BookSearchFragment.class, null);
            	}
            	
            }
            break;
            case R.id.iv_net_reload:
                loadData(false);
                break;
            case R.id.tv_cmb_header_bar_renew:
            case R.id.ll_monthly_payment_header_author_btn:
            // There are three cases. A user with an active monthly subscription goes straight to
            // the product page, logged as a renew click. A Plus VIP user without one first sees an
            // OK/Cancel dialog saying Plus already covers this content, and only OK opens the
            // page. Anyone else, including a null profile, opens the page with the
            // MonthProductsActivityComeForm extra.
            case R.id.ll_monthpayment_header: {
                Intent intent = new Intent(context, MonthProductsActivity.class);
                UserProfile userProfile = DocinApplication.getInstance().getUserAccountInfo();
                if ((userProfile != null) && (userProfile.isMonth())) {
                	AnalyticsEvents.onEvent(context, "Y_Month_Center", "续费按钮点击");
                    ActivityTransition.startActivityAnimated(intent,
                            (Activity)context);
                } else {
                	if ((null != userProfile) && (userProfile.isPlusVip())) {
                		// The intent is captured by the anonymous listener, so it must stay
                		// effectively final.
                		VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
							@Override
							public void onOKBtn(Dialog dialog) {
								dialog.dismiss();
								
								intent.putExtra("MonthProductsActivityComeForm", "From_KaiTongBaoYueBtn");
			                	ActivityTransition.startActivityAnimated(intent, (Activity)context);
			                	
			                	AnalyticsEvents.onEvent(context, "Y_Month_Center", "开通包月按钮点击");
			                    AnalyticsEvents.onEvent(context, "Zhuan_KaiTongBaoYueDianJi");
							}

							@Override
							public void onCancelBtn(Dialog dialog) {
								dialog.dismiss();
							}
                		}, getActivity(), "温馨提示", "您开通的Plus会员已包括包月专区内容，无需单独开通。", "继续开通", "知道了");
                    	
                	} else {
                    	intent.putExtra("MonthProductsActivityComeForm", "From_KaiTongBaoYueBtn");
                    	ActivityTransition.startActivityAnimated(intent, (Activity)context);
                    	
                    	AnalyticsEvents.onEvent(context, "Y_Month_Center", "开通包月按钮点击");
                        AnalyticsEvents.onEvent(context, "Zhuan_KaiTongBaoYueDianJi");
                	}
                }
                
                // The page source is set on every path through this case, even when the dialog is
                // cancelled; onDestroy resets it to Other.
                StatsConfig.pageSource = StatsConfig.PageSource.BaoYue_BaoYueZhuanQu;
            }
            break;
            case R.id.cmb_person_cirimage:
            case R.id.tv_mb_header_login_hint:
            	// A false result from syncUserInfo is treated as logged out and opens the phone
            	// login screen. When the user is logged in, these taps do nothing.
            	if (!new UserAccountManager(context).syncUserInfo()) {
                    Intent intent = new Intent(context, PhoneLoginActivity.class);
                    ActivityTransition.startActivityWithAnim(intent, (Activity)context);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The order matters: initView assigns the views, initData reads titleView, and loadData
        // switches the views through setNetStatus.
        View layout = inflater.inflate(R.layout.bookshop_fragment_cm_layout, container, false);
        initView(layout);
        initData();
        loadData(false);
        
        AnalyticsEvents.onEvent(context, "Y_Month_Center", "包月专区页载入");
        return layout;
    }

    /**
     * With refresh true the loading screen is skipped, so the list stays visible under the
     * pull-to-refresh header.
     */
    public void loadData(boolean refresh) {
        if (!refresh) {
            setNetStatus(NetStatus.NetLoading);
        }
        obtainServerData();
    }

    @Override
    public void setNetStatus(NetStatus curNetStatus) {
        this.curNetStatus = curNetStatus;
        switch (curNetStatus) {
            case NetLoading:
                loadingView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                break;
            case NetSuccess:
                loadingView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                break;
            case NetError:
                loadingView.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the page source here undoes the value the subscribe flow in onClick may have
        // set.
        StatsConfig.pageSource = StatsConfig.PageSource.Other;
        context.unregisterReceiver(loginReceiver);
        context.unregisterReceiver(rechargeReceiver);
    }

    // 更新用户信息
    public final void updateUserInfo() {
    	// This returns early in Plus VIP mode, where no header exists. It also returns until a
    	// load has succeeded, since the header is only built on success.
    	if (isPlusVip) {
    		return;
    	}
    	
        // 确定网络加载成功
        if (curNetStatus == null || !curNetStatus.equals(NetStatus.NetSuccess)) {
            return;
        }

        UserAccountManager manager = new UserAccountManager(context);

        // When logged in, the header first shows the cached avatar and the decrypted stored mail
        // as a placeholder name. loadAccountInfo then replaces both through updateMonthInfo.
        if (manager.syncUserInfo()) {
            userInfoLayout.setVisibility(View.VISIBLE);
            loginHintView.setVisibility(View.INVISIBLE);

            Bitmap userHead = DocinRemoteHelper.loadCachedBitmap(manager.userName, manager.userNickname);
            if (userHead != null) {
                avatarView.setImageBitmap(userHead);
            }

            nicknameView.setText(CloudSettings.desKey.decrypt(manager.userMail));

            // Both results are posted to messageHandler, so the profile is stored app-wide and the
            // views are changed on the handler's thread. A failure only shows a toast and leaves
            // the placeholder header as it is.
            netWork.loadAccountInfo(new Callback2.SummaryCallback() {
                @Override
                public void onFinish(final UserProfile userProfile) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DocinApplication.getInstance().setUserAccountInfo(userProfile);
                            updateMonthInfo(userProfile);
                        }
                    });
                }

                @Override
                public void onError(String info) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        	ToastUtil.show("获取用户信息失败");
                        }
                    });
                }
            }, manager.userAddress);

        } else {
        	// When logged out, the header shows the default avatar, the login hint and the
        	// open-subscription text, and keeps the expired-product area and divider visible.
        	avatarView.setImageResource(R.drawable.login_head_default);
            userInfoLayout.setVisibility(View.INVISIBLE);
            loginHintView.setVisibility(View.VISIBLE);
            renewButton.setText("开通包月");
            expiredLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        loadData(true);
    }

    @SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110:
                case 111:
                	updateUserInfo();
                    break;
                case 211:
                	updateUserInfo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示包月信息
     */
    public final void updateMonthInfo(UserProfile userProfile) {
        try {
            UserAccountManager manager = new UserAccountManager(context);
            if (userProfile == null) {
                return;
            }

            if (!manager.syncUserInfo()) {
                return;
            }
            // The avatar is loaded from the profile URL only when no cached bitmap exists, so a
            // cached image wins over the server one.
            Bitmap userHead = DocinRemoteHelper.loadCachedBitmap(manager.userName, manager.userNickname);
            if (userHead == null) {
                ImageLoader.getInstance().displayImage(userProfile.getAvatar(), avatarView);
            }
            // An empty nickname falls back to the stored mail value passed through desKey.decrypt.
            nicknameView.setText(!TextUtils.isEmpty(userProfile.getNickName()) ? userProfile
                    .getNickName() : CloudSettings.desKey.decrypt(manager.userMail));

            if (userProfile.isMonth()) {
                Drawable vipDrawable = context.getResources().getDrawable(
                        R.drawable.monthly_vip_btn_icon);
                // setCompoundDrawables uses the drawable's bounds as they are, so the bounds must
                // be set first or the icon would draw at zero size.
                vipDrawable.setBounds(0, 0, vipDrawable.getMinimumWidth(),
                        vipDrawable.getMinimumHeight());
                nicknameView.setCompoundDrawables(null, null, vipDrawable, null);
                
                // The value is passed to Date, so it is read as milliseconds since the epoch. It
                // is printed as yyyy-MM-dd in the default time zone; for example, 0 prints as
                // 1970-01-01 in a UTC zone.
                long endDate = userProfile.getMonth_expiry_end();
                Date date = new Date(endDate);
                String timeStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
                expiryView.setText(timeStr + "到期");
                renewButton.setText("续费");
                expiredLayout.setVisibility(View.GONE);
                
                dividerView.setVisibility(View.GONE);
            } else {
                Drawable vipDrawable = context.getResources().getDrawable(R.drawable.monthly_vip_not_open_icon);
                vipDrawable.setBounds(0, 0, vipDrawable.getMinimumWidth(), vipDrawable.getMinimumHeight());
                nicknameView.setCompoundDrawables(null, null, vipDrawable, null);
                expiryView.setText("开通包月，尊享特权");
                renewButton.setText("开通包月");
                // Without a monthly subscription, the not-open icon, the promo text and the
                // expired-product area with its divider are shown.
                expiredLayout.setVisibility(View.VISIBLE);
                
                dividerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求网络数据
     */
    public final void obtainServerData() {
        // On success, a new adapter replaces the list on every load, and ensureHeaderView runs
        // before setAdapter. On error during a pull-to-refresh, the current list stays visible and
        // a toast is shown; otherwise the error view with its reload button appears.
        netWork.getMonthVip(new Callback2.ItemListCallback() {
            @Override
            public void onItems(final ArrayList<BoutiqueInfo> dataList) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefreshing) {
                            listView.stopRefresh();
                            isRefreshing = false;
                        } else {
                            setNetStatus(NetStatus.NetSuccess);
                        }

                        adapter = new BSMonthPaymentAdapter(dataList, context);
                        ensureHeaderView();

                        listView.setAdapter(adapter);
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefreshing) {
                            listView.stopRefresh();
                            isRefreshing = false;
                            ToastUtil.show("刷新数据失败");
                        } else {
                            setNetStatus(NetStatus.NetError);
                        }

                    }
                });
            }
        });
    }

	@Override
	public void onFragmentPause() {
        // The page name here must match the one passed to onPageStart in onFragmentResume, so the
        // two calls pair up in the analytics session.
        MobclickAgent.onPageEnd("书城—包月专区");
	}

	@Override
	public void onFragmentResume(boolean isFirstResume, boolean isResume) {
        MobclickAgent.onPageStart("书城—包月专区");
	}

}
