/*
 * Shows the user's document subscriptions as a grid, a slide-in menu for adding or removing
 * subscription categories, and a Plus membership header above them. Each subscription network call
 * posts its result as a Message to one Handler, whose switch updates the shared
 * documentSubscribeInfos list and both adapters on the handler's thread. Loading runs as a fixed
 * chain: refreshNetData checks the network, obtainSubscribeInfoData fills the grid, and the
 * list-success branch then calls handlePlusVipData, which sets the final visibility of the grid
 * and header. A login broadcast receiver and RxBus events restart that chain, and both are
 * unregistered in onDestroyView.
 */
package com.pelvetor.document.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvetor.bookshop.adapter.DocumentSubscribeAdapter;
import com.pelvetor.bookshop.adapter.DocumentSubscribeCategoryAdapter;
import com.pelvetor.bookshop.plusvip.activity.DocumentDiscountCouponActivity;
import com.pelvetor.bookshop.plusvip.activity.PlusVipAreaActivity;
import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.network.entity.PlusMemberAreaDTO;
import com.pelvetor.xmly.view.CircleImageView;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import app.account.UserAccountManager;
import app.util.EmptyAnimationListener;
import api.ApiClient;
import app.share.DocinRemoteHelper;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cloud.CloudSettings;
import app.plus.dialog.PlusConsumeDialog;
import app.plus.dialog.VipUpgradeDialog;
import app.model3.CategoryItem2;
import app.model3.SubscribeInfo;
import app.model3.TextCountInfo;
import app.model3.UserProfile;
import app.common.util.ActivityTransition;
import app.rx.BaseObserver;
import app.prefs.SharedPrefs;
import app.network.api.PlusMemberApi;
import app.statistics.AnalyticsEvents;
import util.AppContext;
import util.DiscountTextFormatter;
import util.Logger2;
import util.ToastUtil;
import app.vip.VipConstants;

/**
 * Serves as the click, item-click and long-click listener for the grid, the menu list and the
 * header views, and tells them apart by view id or parent id.
 */
public class DocumentSubscribeFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
    public static final String TAG = "DOCUMENT_SUBSCRIBE";
    /**
     * Message.what codes set by the network callbacks below and switched on in handler; each error
     * code pairs with the success code one above it, with ERROR belonging to the list load.
     */
    private final int ERROR = 0;
    private final int SUBSCRIBE_LIST_SUCCESS = 1;
    private final int SUBSCRIBE_CATEGORY_ERROR = 2;
    private final int SUBSCRIBE_CATEGORY_SUCCESS = 3;
    private final int SUBSCRIBE_ADD_ERROR = 4;
    private final int SUBSCRIBE_ADD_SUCCESS = 5;
    private final int SUBSCRIBE_DELETE_ERROR = 6;
    private final int SUBSCRIBE_DELETE_SUCCESS = 7;
    private final int SUBSCRIBE_MOVE_ERROR = 8;
    private final int SUBSCRIBE_MOVE_SUCCESS = 9;
    private Context mContext;
    private LinearLayout progress;
    private BookStoreApi netWorker;
    /**
     * Rebuilt on every successful list load and null before the first one, which refreshNetData
     * uses to force a full reload.
     */
    private DocumentSubscribeAdapter subscribeAdapter;//订阅列表
    private ListView lvSubscribeMenuList;
    /**
     * Handler branches edit this list in place (clear, addAll, remove) and then notify the
     * adapters, and the same instance is handed to the category adapter.
     */
    private ArrayList<SubscribeInfo> documentSubscribeInfos;//全部订阅
    /**
     * Categories for the slide-in menu; empty until the first category request succeeds, after
     * which onItemClick reuses them instead of fetching again.
     */
    private ArrayList<CategoryItem2> documentSubscribeCategories;//订阅分类二级页面
    private DocumentSubscribeCategoryAdapter categoryAdapter;
    /**
     * Public comparator used to sort each fetched subscription list before it is posted to the
     * handler.
     */
    public static Comparator<SubscribeInfo> cmrSubscribeInfo = new Comparator<SubscribeInfo>() {
        @Override
        public int compare(SubscribeInfo o1, SubscribeInfo o2) {
            // Orders by ascending sortId. Equal sortIds compare as equal.
            return Integer.compare(o1.sortId, o2.sortId);
        }

    };
    private NoScrollGridView gvSubscribeContent;
    private UserLoginBroadcastReceiver loginReceiver;
    private LinearLayout llSubscribeMenuBlackLayer;
    private LinearLayout llSubscribeMenu;
    private LinearLayout llBaseNetStatus;
    private ImageView ivBaseNetReload;
    private FrameLayout plusVipAreaLayout;
    private LinearLayout llHeaderNotOpened;
    private LinearLayout llHeaderOpened;
    private CircleImageView ivUserAvatar;
    private TextView tvUserName;
    private TextView tvSavedAmount;
    private ImageView ivSavedCalculator;
    private TextView tvExpiryDate;
    private ImageView ivPlusType;
    private TextView tvCouponTitle;
    private TextView tvCouponNum;
    private TextView tvGotoArea;
    private TextView tvPlusVipRenew;
    private TextView tvExpiryDays;
    private LinearLayout llExtendPlusVipDate;
    private UserAccountManager userController;
    /**
     * Last member-area response from a successful request; null before that, and onClick logs its
     * area analytics events only when it is set.
     */
    private PlusMemberAreaDTO mPlusData;
    /**
     * Opened lazily in handlePlusVipPayPrice and reused afterwards.
     */
    private SharedPrefs mSpDao;
    /**
     * Created on first need and reused for later shows.
     */
    private VipUpgradeDialog mPayPriceDialog;


    private View goToStartPlusVipContainer;//未开通时
    private View btnOpenPlusArea;//未开通立即开通
    private View goToPlusVipAreaContainer;//已开通时/已过期可续费时

    /**
     * Bound to the looper of the thread that constructs the fragment, so results from netWorker
     * callbacks and the login receiver are applied to the views on that thread. An exception in
     * any branch is logged and swallowed, leaving the views as they were at that point.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                // A message of any code unlocks the category menu, so the next menu tap can send
                // another add or delete.
                isAddOrDelPart = false;
                switch (msg.what) {
                    // A failed list load hides the grid and member header and shows the reload
                    // view.
                    case ERROR:
                        gvSubscribeContent.setVisibility(View.INVISIBLE);
                        plusVipAreaLayout.setVisibility(View.GONE);
                        progress.setVisibility(View.INVISIBLE);
                        llBaseNetStatus.setVisibility(View.VISIBLE);

                        break;
                    case SUBSCRIBE_LIST_SUCCESS:
                        // Replaces the list contents rather than the list object, then builds a
                        // fresh grid adapter over it.
                        documentSubscribeInfos.clear();
                        documentSubscribeInfos.addAll((ArrayList<SubscribeInfo>) msg.obj);
                        subscribeAdapter = new DocumentSubscribeAdapter(mContext, documentSubscribeInfos);
                        gvSubscribeContent.setAdapter(subscribeAdapter);
                        // The grid stays hidden at this point; handlePlusVipData sets the final
                        // visibility once the member state is known.
                        handlePlusVipData();
                        break;
                    case SUBSCRIBE_CATEGORY_ERROR:
                        progress.setVisibility(View.INVISIBLE);
                        ToastUtil.show("获取订阅数据失败");
                        break;
                    case SUBSCRIBE_CATEGORY_SUCCESS:
                        progress.setVisibility(View.INVISIBLE);
                        // Builds the menu over the fetched categories and the current
                        // subscriptions, then slides the menu in.
                        documentSubscribeCategories = (ArrayList<CategoryItem2>) msg.obj;
                        categoryAdapter = new DocumentSubscribeCategoryAdapter(documentSubscribeCategories, documentSubscribeInfos, mContext);
                        lvSubscribeMenuList.setAdapter(categoryAdapter);
                        setSubscribeMenuShow(true);
                        break;
                    case SUBSCRIBE_ADD_ERROR:
                        progress.setVisibility(View.INVISIBLE);
                        ToastUtil.show("添加订阅失败");
                        break;
                    case SUBSCRIBE_ADD_SUCCESS:
                        progress.setVisibility(View.INVISIBLE);
                        // The response holds the newly added subscriptions, which are appended at
                        // the end of the grid list. categoryAdapter is non-null here because add
                        // requests start only from taps on the menu list, which gets its adapter
                        // in the same steps that set categoryAdapter.
                        documentSubscribeInfos.addAll((Collection<? extends SubscribeInfo>) msg.obj);
                        subscribeAdapter.notifyDataSetChanged();

                        categoryAdapter.setDocumentSubscribeInfo(documentSubscribeInfos);
                        categoryAdapter.notifyDataSetChanged();
                        break;
                    case SUBSCRIBE_DELETE_ERROR:
                        progress.setVisibility(View.INVISIBLE);
                        ToastUtil.show("删除订阅失败");
                        break;
                    case SUBSCRIBE_DELETE_SUCCESS:
                        progress.setVisibility(View.INVISIBLE);
                        // Removes only the first entry whose id equals shouldDeleteSubscribeID; if
                        // none matches, the list is unchanged but the grid is still notified.
                        for (int i = 0; i < documentSubscribeInfos.size(); i++) {
                            if (documentSubscribeInfos.get(i).subscribeId.equals(shouldDeleteSubscribeID)) {
                                documentSubscribeInfos.remove(i);
                                break;
                            }
                        }
                        subscribeAdapter.notifyDataSetChanged();
                        // Deletes started from the edit dialog clear this flag, so only deletes
                        // started from the menu refresh the menu.
                        if (isSubscribeMenuDelete) {
                            categoryAdapter.setDocumentSubscribeInfo(documentSubscribeInfos);
                            categoryAdapter.notifyDataSetChanged();
                        }
                        break;
                    case SUBSCRIBE_MOVE_ERROR:
                        progress.setVisibility(View.INVISIBLE);
                        ToastUtil.show("移动位置失败");
                        // The reorder applied to documentSubscribeInfos before the request stays
                        // in place; the grid is simply redrawn from it.
                        subscribeAdapter.notifyDataSetChanged();
                        break;
                    case SUBSCRIBE_MOVE_SUCCESS:
                        progress.setVisibility(View.INVISIBLE);
                        subscribeAdapter.notifyDataSetChanged();
                        break;
                    // Codes 110 and 111 are not among the constants above; they reload the
                    // subscription list and member data while keeping the content visible and the
                    // spinner hidden.
                    case 110:
                    case 111:
                        refreshNetData(false, true);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger2.error("DJT", e.toString());
            }
        }

        ;
    };


    /**
     * Requests a subscription to the given category; the single Message obtained up front is
     * filled and sent by whichever callback runs. The only caller has already shown the spinner
     * and set isAddOrDelPart.
     */
    private void addSubscribeDataInterface(String categroy) {
        final Message message = handler.obtainMessage();
        netWorker.subscribeAdd(new Callback2.ArrayStringCallback() {

            @Override
            public void onFinish(ArrayList<SubscribeInfo> response, String msg) {
                message.what = SUBSCRIBE_ADD_SUCCESS;
                message.obj = response;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String msg) {
                message.what = SUBSCRIBE_ADD_ERROR;
                message.obj = msg;
                handler.sendMessage(message);
            }

        }, categroy);
    }


    /**
     * Requests deletion of the given id; callers set shouldDeleteSubscribeID and
     * isSubscribeMenuDelete first, because the success branch reads those fields rather than the
     * response.
     */
    private void deleteSubscribeDataInterface(String categroy) {
        final Message message = handler.obtainMessage();
        netWorker.subscribeDelete(new Callback2.MessageCallback() {

            @Override
            public void onFinish(String response) {
                message.what = SUBSCRIBE_DELETE_SUCCESS;
                message.obj = response;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String msg) {
                message.what = SUBSCRIBE_DELETE_ERROR;
                message.obj = msg;
                handler.sendMessage(message);
            }

        }, categroy);
    }

    /**
     * Binds the grid, menu and status views and sets their starting state: menu and dim layer
     * gone, while grid, spinner and reload view stay invisible until refreshNetData picks a state.
     */
    private void findViewByID(View layout) {
        ScrollView scrollView = (ScrollView) layout.findViewById(R.id.scroll_view);
        // Starts the scroll view at its top.
        scrollView.smoothScrollTo(0, 0);

        gvSubscribeContent = (NoScrollGridView) layout.findViewById(R.id.gv_subscribe_content);
        gvSubscribeContent.setFocusable(false);

        //二级菜单
        llSubscribeMenuBlackLayer = (LinearLayout) layout.findViewById(R.id.ll_subscribe_menu_black_layer);
        llSubscribeMenu = (LinearLayout) layout.findViewById(R.id.ll_subscribe_menu);
        lvSubscribeMenuList = (ListView) layout.findViewById(R.id.lv_subscribe_menu_list);

        progress = (LinearLayout) layout.findViewById(R.id.progress);
        llBaseNetStatus = (LinearLayout) layout.findViewById(R.id.ll_base_net_status);
        ivBaseNetReload = (ImageView) layout.findViewById(R.id.iv_base_net_reload);

        llSubscribeMenuBlackLayer.setVisibility(View.GONE);
        llSubscribeMenu.setVisibility(View.GONE);
        gvSubscribeContent.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);
    }


    /**
     * Returns the entry with the smallest integer value, compared as ints, not strings; the first
     * entry is taken unparsed, and ties keep the earlier entry. For ["5","3","4"] it returns "3",
     * an empty list returns "", and an entry that is not an integer throws NumberFormatException.
     */
    public static String getMinOrderID(ArrayList<String> list) {
        String minValue = "";
        for (int i = 0; i < list.size(); i++) {
            if (minValue.equals("")) {
                minValue = list.get(i);
            } else {
                int tempOrderID = Integer.parseInt(list.get(i));
                if (tempOrderID < Integer.parseInt(minValue)) {
                    minValue = list.get(i);
                }
            }
        }
        return minValue;
    }

    /**
     * Fetches member-area data when a user is logged in, then sets the final visibility of the
     * grid and Plus header; with no login it shows the grid with the not-opened entry and sends no
     * request.
     */
    private void handlePlusVipData() {
        if (userController.syncUserInfo()) {
            String json = netWorker.buildMemberAreaRequest("1");
            ApiClient.getInstance()
                    .getRetrofit()
                    .create(PlusMemberApi.class)
                    .fetchMemberArea(json)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<PlusMemberAreaDTO>() {
                        @Override
                        public void onApiError(String msg, PlusMemberAreaDTO obj) {
                            progress.setVisibility(View.INVISIBLE);
                            gvSubscribeContent.setVisibility(View.INVISIBLE);
                            plusVipAreaLayout.setVisibility(View.GONE);
                            llBaseNetStatus.setVisibility(View.VISIBLE);
                            if (obj != null) {
                                ToastUtil.show(obj.getReason());
                            }
                        }

                        @Override
                        public void onSuccess(PlusMemberAreaDTO obj) {
                            // Stored for onClick, which reads it for analytics and for the coupon
                            // page.
                            mPlusData = obj;
                            progress.setVisibility(View.INVISIBLE);
                            llBaseNetStatus.setVisibility(View.INVISIBLE);
                            gvSubscribeContent.setVisibility(View.VISIBLE);
                            plusVipAreaLayout.setVisibility(View.VISIBLE);
                            // When obj is null the content is shown but neither entry container
                            // changes, so both keep their previous state.
                            if (obj != null) {
                                if (obj.isPlusVip()) {
                                    goToStartPlusVipContainer.setVisibility(View.GONE);
                                    goToPlusVipAreaContainer.setVisibility(View.VISIBLE);
                                    llHeaderOpened.setVisibility(View.VISIBLE);
                                    llHeaderNotOpened.setVisibility(View.GONE);
                                    updateUserInfo(obj);
                                    // Paid members may also get the one-time price dialog.
                                    if (obj.isIs_vip_pay()) {
                                        handlePlusVipPayPrice();
                                    }
                                } else {
                                    // An expired status is copied into the app-wide cached
                                    // profile, but only while that profile still reports Plus
                                    // membership.
                                    if ("EXPIRED".equals(obj.getPlus_status())) {
                                        UserProfile userInfo = DocinApplication.getInstance().getUserAccountInfo();
                                        if (userInfo != null && userInfo.isPlusVip()) {
                                            userInfo.plus_status = "EXPIRED";
                                        }
                                    }
                                    goToStartPlusVipContainer.setVisibility(View.VISIBLE);
                                    goToPlusVipAreaContainer.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
        } else {
            progress.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.INVISIBLE);
            gvSubscribeContent.setVisibility(View.VISIBLE);
            plusVipAreaLayout.setVisibility(View.VISIBLE);
            goToStartPlusVipContainer.setVisibility(View.VISIBLE);
            goToPlusVipAreaContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the upgrade dialog only while the noMoreShowPlusPayPrice preference is unset; the flag
     * is written right after the first show, so later calls skip the dialog.
     */
    private void handlePlusVipPayPrice() {
        if (mSpDao == null) {
            mSpDao = SharedPrefs.open(AppContext.getContext(), "ReaderFirstStart");
        }
        if (!mSpDao.getBoolean("noMoreShowPlusPayPrice")) {
            if (mPayPriceDialog == null) {
                mPayPriceDialog = new VipUpgradeDialog(getActivity());
            }
            mPayPriceDialog.showDialog();
            mSpDao.putBoolean("noMoreShowPlusPayPrice", true);
        }
    }

    /**
     * 初始化头部Plus会员布局
     */
    private void initPlusHeaderView(View view) {
        // The whole header starts hidden, and the not-opened container is the default until member
        // data arrives.
        plusVipAreaLayout = (FrameLayout) view.findViewById(R.id.fl_plus_vip_area_layout);
        plusVipAreaLayout.setVisibility(View.GONE);
        goToStartPlusVipContainer = view.findViewById(R.id.ll_go_to_start_plus_container);
        btnOpenPlusArea = view.findViewById(R.id.btn_start_open_plus_vip);
        goToPlusVipAreaContainer = view.findViewById(R.id.rl_go_to_plus_vip_container);
        goToStartPlusVipContainer.setVisibility(View.VISIBLE);
        goToPlusVipAreaContainer.setVisibility(View.GONE);
        llHeaderOpened = (LinearLayout) view.findViewById(R.id.ll_header_opened);
        llHeaderNotOpened = (LinearLayout) view.findViewById(R.id.ll_header_not_opened);
        ivUserAvatar = (CircleImageView) view.findViewById(R.id.iv_user_avatar);
        tvUserName = (TextView) view.findViewById(R.id.tv_plus_vip_area_user_name);
        tvSavedAmount = (TextView) view.findViewById(R.id.tv_saved_amount);
        ivSavedCalculator = (ImageView) view.findViewById(R.id.iv_saved_calculator);
        LinearLayout llHeaderRenew = (LinearLayout) view.findViewById(R.id.ll_header_renew);
        tvExpiryDate = (TextView) view.findViewById(R.id.tv_expiry_date);
        ivPlusType = (ImageView) view.findViewById(R.id.iv_plus_type);
        LinearLayout llHeaderCoupon = (LinearLayout) view.findViewById(R.id.ll_header_coupon);
        tvCouponTitle = (TextView) view.findViewById(R.id.tv_coupon_title);
        tvCouponNum = (TextView) view.findViewById(R.id.tv_coupon_num);
        tvGotoArea = (TextView) view.findViewById(R.id.tv_goto_area);
        View rlVipAreaEntry = view.findViewById(R.id.rl_plus_vip_area_entry);
        tvPlusVipRenew = (TextView) view.findViewById(R.id.tv_pluc_vip_renew);
        tvExpiryDays = (TextView) view.findViewById(R.id.tv_expiry_days);
        llExtendPlusVipDate = (LinearLayout) view.findViewById(R.id.ll_extend_plus_vip_date);

        // Each header control routes to this fragment's onClick, which dispatches on view id.
        btnOpenPlusArea.setOnClickListener(this);
        ivUserAvatar.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        ivSavedCalculator.setOnClickListener(this);
        ivPlusType.setOnClickListener(this);
        tvGotoArea.setOnClickListener(this);
        rlVipAreaEntry.setOnClickListener(this);
        llHeaderRenew.setOnClickListener(this);
        llExtendPlusVipDate.setOnClickListener(this);
        llHeaderCoupon.setOnClickListener(this);
    }

    /**
     * Sends the sortIds produced by getMoveList; the list was already reordered locally, so
     * success only hides the spinner and redraws.
     */
    private void moveSubscribeItemToTop(ArrayList<TextCountInfo> netText) {
        final Message message = handler.obtainMessage();
        netWorker.moveSubscribes(new Callback2.TextFinishCallback() {

            @Override
            public void onFinish(String response) {
                message.what = SUBSCRIBE_MOVE_SUCCESS;
                message.obj = response;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String msg) {
                message.what = SUBSCRIBE_MOVE_ERROR;
                message.obj = msg;
                handler.sendMessage(message);
            }

        }, netText);
    }

    /**
     * Fetches all categories for the menu; the success branch builds the menu adapter and opens
     * the menu.
     */
    private void obtainSubscribeCategoryInfoData() {
        final Message message = handler.obtainMessage();
        netWorker.getSubscribeCategory(new Callback2.ZListCallback() {

            @Override
            public void onFinish(ArrayList<CategoryItem2> response) {
                message.what = SUBSCRIBE_CATEGORY_SUCCESS;
                message.obj = response;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String msg) {
                message.what = SUBSCRIBE_CATEGORY_ERROR;
                message.obj = msg;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Sorts the response by sortId before posting it, so the grid shows subscriptions in ascending
     * sortId order; a failure posts ERROR, which shows the reload view.
     */
    private void obtainSubscribeInfoData() {
        final Message message = handler.obtainMessage();
        netWorker.getSubscribeList(new Callback2.AListCallback() {

            @Override
            public void onFinish(ArrayList<SubscribeInfo> response) {
                // 按sortId升序排列
                Collections.sort(response, cmrSubscribeInfo);
                message.what = SUBSCRIBE_LIST_SUCCESS;
                message.obj = response;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String msg) {
                message.what = ERROR;
                message.obj = msg;
                handler.sendMessage(message);
            }

        });
    }

    /**
     * Must run after the views are bound, because the refresh at its end sets their visibility.
     * The receiver is built with the handler and registered on the application context, and
     * onDestroyView unregisters it.
     */
    private void prepareForData() {
        netWorker = BookStoreApi.getInstance();
        mContext = getActivity().getApplicationContext();
        userController = new UserAccountManager(mContext);
        documentSubscribeInfos = new ArrayList<SubscribeInfo>();
        documentSubscribeCategories = new ArrayList<CategoryItem2>();
        //	创建广播接收器，接收登录信息
        loginReceiver = new UserLoginBroadcastReceiver(handler);
        IntentFilter loginFilter = new IntentFilter(UserLoginBroadcastReceiver.loginAction);
        mContext.registerReceiver(loginReceiver, loginFilter);
        // The first load shows the spinner and always requests the list.
        refreshNetData(true, true);
    }

    /**
     * flag chooses between a spinner over hidden content (true) and keeping the current content
     * visible during the request (false). refreshSubscribe, or a missing grid adapter, forces the
     * full chain starting with the list; otherwise only member data is refetched. When
     * getNetworkType reports 0, no request is sent and the reload view is shown.
     */
    private void refreshNetData(boolean flag, boolean refreshSubscribe) {
        if (CloudSettings.getNetworkType(mContext) == 0) {
            progress.setVisibility(View.INVISIBLE);
            plusVipAreaLayout.setVisibility(View.GONE);
            gvSubscribeContent.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.VISIBLE);
        } else {
            if (flag) {
                progress.setVisibility(View.VISIBLE);
                llBaseNetStatus.setVisibility(View.INVISIBLE);
                plusVipAreaLayout.setVisibility(View.GONE);
                gvSubscribeContent.setVisibility(View.INVISIBLE);
            } else {
                progress.setVisibility(View.INVISIBLE);
                llBaseNetStatus.setVisibility(View.INVISIBLE);
                plusVipAreaLayout.setVisibility(View.VISIBLE);
                gvSubscribeContent.setVisibility(View.VISIBLE);
            }
            if (refreshSubscribe || subscribeAdapter == null) {
                obtainSubscribeInfoData();
            } else {
                handlePlusVipData();
            }
        }
    }

    /**
     * The grid and the menu list share onItemClick, which separates them by parent id.
     */
    private void setOnclickListener() {
        gvSubscribeContent.setOnItemClickListener(this);
        llSubscribeMenuBlackLayer.setOnClickListener(this);
        ivBaseNetReload.setOnClickListener(this);
        gvSubscribeContent.setOnItemLongClickListener(this);
        lvSubscribeMenuList.setOnItemClickListener(this);
    }

    /**
     * 显示或隐藏二级菜单
     */
    private void setSubscribeMenuShow(boolean isSubscribeMenuShow) {
        // Opening slides the menu from an offset of its own width to 0 over 200 ms and fades the
        // dim layer in; visibility is set at once so the animation is seen.
        if (isSubscribeMenuShow) {

            TranslateAnimation llSubscribeMenuOpenAnim = new TranslateAnimation(llSubscribeMenu.getWidth(), 0, 0, 0);
            llSubscribeMenuOpenAnim.setDuration(200);
            llSubscribeMenu.clearAnimation();
            llSubscribeMenu.startAnimation(llSubscribeMenuOpenAnim);
            llSubscribeMenu.setVisibility(View.VISIBLE);

            AlphaAnimation subscribeMenuBlackLayerOpenAnim = new AlphaAnimation(0f, 1f);
            subscribeMenuBlackLayerOpenAnim.setDuration(200);
            llSubscribeMenuBlackLayer.setVisibility(View.VISIBLE);
            llSubscribeMenuBlackLayer.startAnimation(subscribeMenuBlackLayerOpenAnim);
        } else {
            // Closing takes 300 ms and sets both views GONE only when the slide ends, so they stay
            // visible while animating out; clearAnimation first cancels any slide still running.
            TranslateAnimation llSubscribeMenuCloseAnim = new TranslateAnimation(0, llSubscribeMenu.getWidth(), 0, 0);
            llSubscribeMenuCloseAnim.setDuration(300);
            llSubscribeMenuCloseAnim.setAnimationListener(new EmptyAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    llSubscribeMenu.setVisibility(View.GONE);
                    llSubscribeMenuBlackLayer.setVisibility(View.GONE);
                }
            });

            AlphaAnimation subscribeMenuBlackLayerCloseAnim = new AlphaAnimation(1f, 0f);
            subscribeMenuBlackLayerCloseAnim.setDuration(300);

            llSubscribeMenuBlackLayer.startAnimation(subscribeMenuBlackLayerCloseAnim);
            llSubscribeMenu.clearAnimation();
            llSubscribeMenu.startAnimation(llSubscribeMenuCloseAnim);
        }
    }

    /**
     * Edit dialog for one subscription: the button with id cancle moves the item from indexBegin
     * to indexEnd, and the button with id sure deletes it. Both require a login and otherwise open
     * the phone login screen.
     */
    private void showSubscribeEditDialog(final SubscribeInfo item, final int indexBegin, final int indexEnd) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        // The dialog is shown before its content view is set, and the buttons are looked up
        // afterwards, so findViewById finds them in the inflated layout.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.subscribe_edit_dialog);

        Button cancle = (Button) dialog.findViewById(R.id.cancle);
        Button sure = (Button) dialog.findViewById(R.id.sure);
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A logged-out tap leaves the dialog open and opens the login screen.
                if (userController.syncUserInfo()) {
                    dialog.dismiss();
                    progress.setVisibility(View.VISIBLE);

                    // The item is removed first and then inserted at indexEnd (or at the end when
                    // the list is shorter), so indexEnd counts
                    // positions after the removal. getMoveList relies on the list already being in
                    // this new order.
                    SubscribeInfo beginOrderID = item;
                    documentSubscribeInfos.remove(indexBegin);
                    documentSubscribeInfos.add(Math.min(indexEnd, documentSubscribeInfos.size()), beginOrderID);
                    // Worked example: with sortIds [1,2,3,4,5], moving the item at position 4 to
                    // position 2 gives [1,2,5,3,4]; getMoveList(4,2) then rewrites positions 2 to
                    // 4 as 3, 4, 5 and returns those three pairs.
                    ArrayList<TextCountInfo> previousList = getMoveList(indexBegin, indexEnd);
                    moveSubscribeItemToTop(previousList);
                } else {
                    Intent intent = new Intent(mContext, PhoneLoginActivity.class);
                    ActivityTransition.startActivityWithAnim(intent, getActivity());
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userController.syncUserInfo()) {
                    dialog.dismiss();
                    progress.setVisibility(View.VISIBLE);
                    // Marks the delete as started from the dialog, so the success branch refreshes
                    // only the grid.
                    isSubscribeMenuDelete = false;
                    shouldDeleteSubscribeID = item.subscribeId;
                    deleteSubscribeDataInterface(item.subscribeId);
                } else {
                    Intent intent = new Intent(mContext, PhoneLoginActivity.class);
                    ActivityTransition.startActivityWithAnim(intent, getActivity());
                }
            }
        });
    }

    /**
     * Holds the id sent with the latest delete request, whether it came from the dialog or the
     * menu.
     */
    private String shouldDeleteSubscribeID = "";
    private boolean isSubscribeMenuDelete = false;//判断是否是二级添加或者删除订阅
    private boolean isAddOrDelPart = false;//是否正在进行添加或者删除时判断，防止高并发

    @Override
    public void onClick(View v) {
        // All area entry views share one branch: logged-in users go to the member area after an
        // analytics event chosen by mPlusData's state, and others go to login.
        final FragmentActivity activity = getActivity();
        switch (v.getId()) {
            case R.id.iv_user_avatar:
            case R.id.tv_plus_vip_area_user_name:
            case R.id.iv_plus_type:
            case R.id.tv_goto_area:
            case R.id.rl_plus_vip_area_entry:
            case R.id.btn_start_open_plus_vip: {
                if (userController.syncUserInfo()) {
                    if (mPlusData != null) {
                        if (mPlusData.isPlusVip()) {
                            AnalyticsEvents.onEvent(activity, "Y_PlusVip_Area_Load_OPENED", "Plus-会员专区载入-开通后");
                        } else {
                            AnalyticsEvents.onEvent(activity, "Y_PlusVip_Area_Enter_Click_NOT_OPENED", "Plus-会员专区入口点击-开通前");
                        }
                    }
                    // Records the entry point in the static VipConstants.vipAreaSource before the
                    // area activity starts.
                    VipConstants.vipAreaSource = "FROM_PLUS_VIP_AREA";
                    Intent areaIntent = new Intent(activity, PlusVipAreaActivity.class);
                    ActivityTransition.startActivityWithAnim(areaIntent, activity);
                } else {
                    Intent intent = new Intent(activity, PhoneLoginActivity.class);
                    ActivityTransition.startActivityWithAnim(intent, activity);
                }
            }
            break;
            case R.id.iv_saved_calculator: {
                AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Calculator_Click", "Plus计算器-点击");
                PlusConsumeDialog dialog = new PlusConsumeDialog(activity);
                dialog.showDialog();
            }
            break;
            case R.id.ll_header_coupon: {
                AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Coupon_Enter_Click", "Plus折扣券管理-入口点击");
                Intent intent = new Intent(activity, DocumentDiscountCouponActivity.class);
                // Passes the paid flag from the last member response to the coupon page.
                intent.putExtra("is_vip_pay", mPlusData.isIs_vip_pay());
                ActivityTransition.startActivityAnimated(intent, activity);
            }
            break;
            case R.id.ll_header_renew: {
                AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Renew_Enter_Subscribe_Renew_Click", "Plus续费入口-订阅模块续费点击");
                // Both renew entries open the same products page and differ only in their
                // analytics event.
                PlusVipProductsActivity.start(activity);
            }
            break;
            case R.id.ll_extend_plus_vip_date: {
                AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Renew_Enter_Subscribe_Remind_Renew_Click", "Plus续费入口-订阅模块提醒续费点击");
                PlusVipProductsActivity.start(activity);
            }
            break;
            case R.id.ll_subscribe_menu_black_layer: {
                setSubscribeMenuShow(false);
            }
            break;
            case R.id.iv_base_net_reload: {
                // Reload skips refreshNetData and its network check, going straight to the list
                // request with the spinner shown.
                llBaseNetStatus.setVisibility(View.INVISIBLE);
                gvSubscribeContent.setVisibility(View.INVISIBLE);
                plusVipAreaLayout.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                obtainSubscribeInfoData();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup order matters: views are bound before prepareForData, whose first refresh touches
        // them, and the RxBus registration enables refreshPlusVipData.
        View layout = inflater.inflate(R.layout.document_subscribe_layout, container, false);
        findViewByID(layout);
        initPlusHeaderView(layout);
        prepareForData();
        setOnclickListener();
        RxBus.get().register(this);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mContext != null && loginReceiver != null) {
            mContext.unregisterReceiver(loginReceiver);
        }
        RxBus.get().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gv_subscribe_content:
                if (position == documentSubscribeInfos.size()) {
                    if (userController.syncUserInfo()) {
                        if (documentSubscribeCategories == null || documentSubscribeCategories.size() == 0) {
                            progress.setVisibility(View.VISIBLE);
                            obtainSubscribeCategoryInfoData();
                        } else {
                            categoryAdapter = new DocumentSubscribeCategoryAdapter(documentSubscribeCategories, documentSubscribeInfos, mContext);
                            lvSubscribeMenuList.setAdapter(categoryAdapter);
                            setSubscribeMenuShow(true);
                        }
                    } else {
                        Intent intent = new Intent(mContext, PhoneLoginActivity.class);
                        ActivityTransition.startActivityWithAnim(intent, getActivity());
                    }
                } else {
                    // The subscription with id "171" opens the news-list fragment, an item with
                    // sortId 1 opens the boutique fragment, and any other item opens the general
                    // list fragment.
                    if (documentSubscribeInfos.get(position).subscribeId.equals("171")) {
                        Bundle bundle = new Bundle();
                        bundle.putString(DocumentSubscribeNewsListFragment.SUBSCRIBE_TITLE, documentSubscribeInfos.get(position).name);
                        bundle.putString(DocumentSubscribeNewsListFragment.SUBSCRIBE_ID, documentSubscribeInfos.get(position).subscribeId);
                        FragmentNavigator.getInstance().openFragment(DocumentSubscribeNewsListFragment.class, bundle);
                    } else if (documentSubscribeInfos.get(position).sortId == 1) {
                        AnalyticsEvents.onEvent(getActivity(), "Y_Subscribe", "\"精品\"点击");
                        Bundle bundle = new Bundle();
                        bundle.putString("boutique_title", documentSubscribeInfos.get(position).name);
                        FragmentNavigator.getInstance().openFragment(DocumentSubscribeBoutiqueFragment.class, bundle);
                    } else {
                        //	跳转到订阅下的列表页
                        Bundle bundle = new Bundle();
                        bundle.putString("subscribe_title", documentSubscribeInfos.get(position).name);
                        bundle.putString("boutique_id", documentSubscribeInfos.get(position).subscribeId);
                        FragmentNavigator.getInstance().openFragment(DocumentSubscribeListFragment.class, bundle);
                    }
                }
                break;
            case R.id.lv_subscribe_menu_list:
                // isAddOrDelPart drops further menu taps until the handler processes a reply.
                if (!isAddOrDelPart) {
                    isAddOrDelPart = true;
                    ImageView ivFollow = (ImageView) view.findViewById(R.id.iv_add_subscribe_sure_sign);
                    // The tick icon in the tapped row decides the action: hidden means not yet
                    // subscribed, so it adds; shown means it deletes. The category id is also
                    // stored as the id to match against subscribeId on delete success.
                    if (ivFollow.getVisibility() == View.GONE) {
                        progress.setVisibility(View.VISIBLE);
                        //				    	还没关注情况下，是添加
                        addSubscribeDataInterface(documentSubscribeCategories.get(position).getCategoryId());
                    } else {
                        progress.setVisibility(View.VISIBLE);
                        isSubscribeMenuDelete = true;
                        shouldDeleteSubscribeID = documentSubscribeCategories.get(position).getCategoryId();
                        deleteSubscribeDataInterface(documentSubscribeCategories.get(position).getCategoryId());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Either RxBus tag reruns the refresh on the main thread with content kept visible, refetching
     * only member data once the grid has an adapter; the Integer payload is unused.
     */
    @Subscribe(
            tags = {
                    @Tag("BUY_PLUS_VIP_SUCCESS"),
                    @Tag("PLUS_VIP_DATA_REFRESH")
            },
            thread = EventThread.MAIN_THREAD)
    public void refreshPlusVipData(Integer integer) {
        refreshNetData(false, false);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.gv_subscribe_content) {
            if (position != documentSubscribeInfos.size()) {
                if (documentSubscribeInfos.get(position).type != 1 && documentSubscribeInfos.get(position).type != 2) {
                    showSubscribeEditDialog(documentSubscribeInfos.get(position), position, 2);
                }
            }
        }
        return true;
    }

    /**
     * Reassigns the sortIds between from and to so they rise along the list's current order,
     * writes them back into documentSubscribeInfos and returns (subscribeId, sortId) pairs for the
     * server. The range is clamped to the list: larger to size minus 1, smaller to 0.
     */
    public ArrayList<TextCountInfo> getMoveList(int from, int to) {

        int larger = Math.max(from, to);
        int smaller = Math.min(from, to);
        larger = Math.min(larger, documentSubscribeInfos.size() - 1);
        smaller = Math.max(smaller, 0);
        ArrayList<String> comparedList = new ArrayList<String>();
        for (int i = smaller; i <= larger; i++) {
            comparedList.add(documentSubscribeInfos.get(i).sortId + "");
        }
        ArrayList<TextCountInfo> previousList = new ArrayList<TextCountInfo>();
        // Each pass takes the smallest remaining sortId through getMinOrderID and removes one copy
        // of it, so duplicates are kept rather than merged; positions holding 5, 3, 4 receive 3,
        // then 4, then 5.
        for (int index = smaller; index <= larger; index++) {
            String minValue = getMinOrderID(comparedList);
            TextCountInfo item = new TextCountInfo();
            item.setCount(Integer.parseInt(minValue));
            item.setText(documentSubscribeInfos.get(index).subscribeId);
            previousList.add(item);
            documentSubscribeInfos.get(index).sortId = Integer.parseInt(minValue);
            comparedList.remove(minValue);

        }
        return previousList;
    }

    /**
     * Fills the opened-member header for the logged-in account. The colour defaults to the monthly
     * one, and plan types other than MONTH and YEAR keep that colour and leave the background and
     * icon unchanged.
     */
    private void updateUserInfo(PlusMemberAreaDTO plusData) {
        UserAccountManager userAccount = new UserAccountManager(mContext);
        if (userAccount.syncUserInfo()) {
            int primaryColor = AppContext.getColor(R.color.plus_vip_level_month);
            if ("MONTH".equals(plusData.getPlus_type())) {
                llHeaderOpened.setBackgroundResource(R.mipmap.plus_vip_monthly_bg);
                ivUserAvatar.setBorderColor(AppContext.getColor(R.color.plus_avatar_border_month));
                ivPlusType.setImageResource(R.mipmap.plus_monthly_icon);
            } else if ("YEAR".equals(plusData.getPlus_type())) {
                primaryColor = AppContext.getColor(R.color.plus_vip_level_year);
                llHeaderOpened.setBackgroundResource(R.mipmap.plus_vip_year_bg);
                ivUserAvatar.setBorderColor(primaryColor);
                ivPlusType.setImageResource(R.mipmap.plus_year_icon);
            }
            tvUserName.setTextColor(primaryColor);
            tvGotoArea.setTextColor(primaryColor);
            tvCouponTitle.setTextColor(primaryColor);
            tvCouponNum.setTextColor(primaryColor);
            // Uses the locally cached avatar when one exists and otherwise loads the profile's
            // avatar URL; with neither, the current image stays.
            Bitmap cachedImage = DocinRemoteHelper.loadCachedBitmap(userAccount.userName, userAccount.userNickname);
            if (cachedImage != null) {
                ivUserAvatar.setImageBitmap(cachedImage);
            } else {
                final UserProfile user = DocinApplication.getInstance().getUserAccountInfo();
                if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
                    ImageLoader.getInstance().displayImage(user.getAvatar(), ivUserAvatar);
                }
            }
            // The displayed name is userMail decrypted with CloudSettings.desKey.
            tvUserName.setText(CloudSettings.desKey.decrypt(userAccount.userMail));
            // Cleared first so that an amount and calculator icon from a previous call do not
            // persist when the new data has no saving.
            tvSavedAmount.setText("");
            ivSavedCalculator.setVisibility(View.GONE);
            if (plusData.isIs_vip_pay()) {
                if (!TextUtils.isEmpty(plusData.getSaved_amount())) {
                    String savedAmount = "已为您节省" + plusData.getFormatSavedAmount() + "元";
                    // The span passed to highlight covers just the number: in "已为您节省12.5元" start
                    // is 5, just past "省", and end is 9, the index of "元", so [5,9) is "12.5", at
                    // size 16 in the plan colour.
                    int startIndex = savedAmount.indexOf("省") + 1;
                    int endIndex = savedAmount.indexOf("元");
                    tvSavedAmount.setText(DiscountTextFormatter.highlight(savedAmount, startIndex, endIndex, 16, primaryColor));
                    ivSavedCalculator.setVisibility(View.VISIBLE);
                }
            } else {
                if (!TextUtils.isEmpty(plusData.getSaved_amount())) {
                    String savedAmount = "已为您节省" + plusData.getFormatSavedAmount() + "元";
                    int startIndex = savedAmount.indexOf("省") + 1;
                    int endIndex = savedAmount.indexOf("元");
                    tvSavedAmount.setText(DiscountTextFormatter.highlight(savedAmount, startIndex, endIndex, 16, primaryColor));
                    ivSavedCalculator.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(plusData.getPlan_saved_amount())) {
                    String savedAmount = "预计将节省" + DiscountTextFormatter.formatAmount(plusData.getPlan_saved_amount()) + "元";
                    int startIndex = savedAmount.indexOf("省") + 1;
                    int endIndex = savedAmount.indexOf("元");
                    tvSavedAmount.setText(DiscountTextFormatter.highlight(savedAmount, startIndex, endIndex, 16, primaryColor));
                }
            }
            tvExpiryDate.setText(String.format("%s到期", plusData.getExpiry_date()));
            // For a count such as "3张", the span [0,1) covers the digits and is drawn at size 22.
            String num = plusData.getCoupon_num() + "张";
            tvCouponNum.setText(DiscountTextFormatter.highlight(num, 0, num.indexOf("张"), 22, primaryColor));
            // Auto-renewing members never see the reminder; otherwise it appears when 7 or fewer
            // days remain: 8 hides it, 7 shows the day count, and 0 or less shows the
            // under-one-day text.
            if (plusData.isIs_auto_renew()) {
                llExtendPlusVipDate.setVisibility(View.GONE);
            } else {
                if (plusData.getExpiry_days() <= 7) {
                    llExtendPlusVipDate.setVisibility(View.VISIBLE);
                    tvPlusVipRenew.setText("立即续费");
                    if (plusData.getExpiry_days() < 1) {
                        tvExpiryDays.setText("Plus会员有效期不足1天，您将失去特权");
                    } else {
                        tvExpiryDays.setText(String.format("Plus会员在%d天后过期，您将失去特权", plusData.getExpiry_days()));
                    }
                } else {
                    llExtendPlusVipDate.setVisibility(View.GONE);
                }
            }
        }
    }
}
