/*
 * Shows one book subject: it fetches the subject and its book list from the server by id, then
 * fills a list header and a book list. onCreateView binds views, reads arguments and the source
 * flag, creates the handler and starts the request. The network callback stores mSubject and
 * mBooks and sends message 0 or 1 to SubjectDetailHandler, which switches the loading, error and
 * list panels and builds the UI. When mSubject.isZuiReZhuanTi() is true and the screen was not
 * opened from the plus VIP area, the header also shows a month-membership block. Login and
 * recharge receivers are then registered to refresh that block, and onDestroyView unregisters them
 * under the same condition.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BookDetailPublishActivity;
import com.pelvetor.bookshop.adapter.BookSubjectShudanBooksAdapter;
import com.pelvetor.bookshop.charge.ui.MonthProductsActivity;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.xmly.view.CircleImageView;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.account.UserAccountManager;
import app.bookstore.api.Callback2;
import app.share.DocinRemoteHelper;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.common.util.TextFormatUtils;
import app.util.VerifyDialogs;
import image.ImageOptions;
import app.model3.BookInfo;
import app.model3.SubjectInfo;
import app.model3.UserProfile;

import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.statistics.StatsConfig;
import app.stats.BehaviorEvent;
import util.ToastUtil;
import app.vip.VipConstants;

/**
 * Serves as the click listener for the toolbar and header views and as the item listener for the
 * book list; context, netWork and curNetStatus are used here but declared in BookshopBaseFragment.
 */
public class BookSubjectDetailFragment extends BookshopBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * progress, llNetStatus and lvBooksList are the three panels that setNetStatus toggles, so
     * that exactly one of them is visible for each of the loading, error and success states.
     */
    private LinearLayout progress;
    private LinearLayout llNetStatus;
    private ImageView ivNetReload;
    private TextView centerTitle;
    private ImageView returnBack;
    private ImageView rightSearch;
    private ListView lvBooksList;
    private BookSubjectShudanBooksAdapter adapter;
    /**
     * The header views from here down are assigned only in buildHeaderView, so they stay null
     * until the first successful load has built the header.
     */
    private LinearLayout llMonthPart;
    private CircleImageView ivUserAvatar;
    private LinearLayout llLoginInfo;
    private TextView tvUserName;
    private TextView tvMonthExpiry;
    private TextView tvUnloginInfo;
    private TextView tvOpenService;

    /**
     * Argument key for the subject id, read in prepareForData; callers use it when filling the
     * fragment's arguments.
     */
    public static final String SubjectID = "subject_id";

    private String subjectId;
    /**
     * Taken from the "come_from" argument and 0 when absent; obtainServerData maps it to a request
     * code and onItemClick maps it to extras for the book screen.
     */
    private int comeFromWhere;

    /**
     * Created in prepareForData before the request starts; both the network callbacks and the
     * broadcast receivers deliver their results through it.
     */
    private SubjectDetailHandler mSubjectDetailHandler;
    private UserLoginBroadcastReceiver loginReceiver;
    private UserRechargeBroadcastReceiver rechargeReceiver;

    /**
     * Written by the network callback before message 0 is sent and read afterwards on the
     * handler's thread; it stays null until a load succeeds.
     */
    private SubjectInfo mSubject;
    private ArrayList<BookInfo> mBooks;

    /**
     * Set only in prepareForData, from the global VipConstants.vipAreaSource; when true it hides
     * the month block, skips registering receivers and skips item-click statistics.
     */
    private boolean isFromPlusVipArea = false;//区分包月详情和plus会员专区；

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The order matters: initView must run first because prepareForData writes to centerTitle,
        // and prepareForData must run before obtainServerData because it creates the handler and
        // sets subjectId.
        View view = inflater.inflate(R.layout.fragment_bookshop_book_subject, container, false);
        initView(view);
        prepareForData();
        obtainServerData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the condition under which prepareForUi registers the two receivers, and it also
        // resets the shared StatsConfig.pageSource to Other.
        if (!isFromPlusVipArea && isNeedShowMonthPart()) {
            StatsConfig.pageSource = StatsConfig.PageSource.Other;
            context.unregisterReceiver(loginReceiver);
            context.unregisterReceiver(rechargeReceiver);
        }
    }

    @SuppressLint("InflateParams")
    private void buildHeaderView() {
        // 根据 type 不一样，构建不同的 header View
        View headerView = LayoutInflater.from(context).inflate(R.layout.item_listview_bookshop_book_subject_header, null);
        ImageView ivCover = (ImageView) headerView.findViewById(R.id.iv_book_cover);
        TextView tvTitle = (TextView) headerView.findViewById(R.id.tv_book_title);
        TextView tvDesc = (TextView) headerView.findViewById(R.id.tv_book_desc);
        tvTitle.setText(mSubject.getTitle());
        tvDesc.setText(mSubject.getDesc());

        // Type 1 hides the cover. Any other type sizes the cover to the screen width minus 40dp,
        // with a height of two fifths of that width. For example, on a 1080px screen where 40dp
        // converts to 120px, the cover is 960px wide and 384px high.
        if (mSubject.getType() == 1) {
            ivCover.setVisibility(View.GONE);
        } else {
            // If the fragment has no activity the cover keeps its layout size, but the image is
            // still loaded into it.
            if (getActivity() != null) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay()
                             .getMetrics(dm);

                int listPaddingTotal = TextFormatUtils.dpToPx(context, 40.0F);
                int imageViewWidth = dm.widthPixels - listPaddingTotal;
                int imageViewHeightInt = imageViewWidth * 2 / 5;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageViewWidth, imageViewHeightInt);
                ivCover.setLayoutParams(layoutParams);
            }
            ImageLoader.getInstance().displayImage(mSubject.getCover_url(), ivCover, ImageOptions.placeholderOptions);
        }

        llMonthPart = (LinearLayout) headerView.findViewById(R.id.ll_month_part);
        ivUserAvatar = (CircleImageView) headerView.findViewById(R.id.iv_user_avatar);
        llLoginInfo = (LinearLayout) headerView.findViewById(R.id.ll_has_login);
        tvUserName = (TextView) headerView.findViewById(R.id.tv_user_name);
        tvMonthExpiry = (TextView) headerView.findViewById(R.id.tv_has_login_content);
        tvUnloginInfo = (TextView) headerView.findViewById(R.id.tv_not_login_info);
        tvOpenService = (TextView) headerView.findViewById(R.id.tv_open_month_service_btn);

        tvUnloginInfo.setOnClickListener(this);
        tvOpenService.setOnClickListener(this);
        ivUserAvatar.setOnClickListener(this);
        // This runs before setAdapter in prepareForUi; because the header sits at position 0,
        // onItemClick shifts every book position down by one.
        lvBooksList.addHeaderView(headerView);

        // The event carries only the subject id; it is sent with code "24" for a month subject and
        // "17" otherwise.
        BehaviorEvent behaviorEvent = new BehaviorEvent();
        behaviorEvent.setSubject_id(subjectId);

        if (isFromPlusVipArea) {//plus会员专区来的特殊处理
            llMonthPart.setVisibility(View.GONE);
        } else {// 包月来的

            // updateUserInfo can fill the block here because the handler has already set
            // curNetStatus to NetSuccess before prepareForUi runs.
            if (isNeedShowMonthPart()) {
                llMonthPart.setVisibility(View.VISIBLE);
                updateUserInfo();

                //包-最热专题点击
                AnalyticsEvents.onEvent(context, "YCJ_Bao_HotTopic_Click", "包-最热专题点击");
                BackStatisticsManager.getInstance().sendStatistics("24", behaviorEvent);
            } else {
                llMonthPart.setVisibility(View.GONE);

                //书城—专题点击
                AnalyticsEvents.onEvent(context, "Y_Book_Subject", "专题点击");
                BackStatisticsManager.getInstance().sendStatistics("17", behaviorEvent);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // iv_user_avatar has no break and falls through to tv_not_login_info, so both open the
        // phone login screen, and only when syncUserInfo reports no logged-in user.
        switch (v.getId()) {
            case R.id.iv_user_avatar:// 点击跳转到登录界面

            case R.id.tv_not_login_info:// 点击跳转到登录界面
                UserAccountManager userManager = new UserAccountManager(context);
                if (!userManager.syncUserInfo()) {
                    Intent intent = new Intent(context, PhoneLoginActivity.class);
                    ActivityTransition.startActivityWithAnim(intent, (Activity) context);
                }
                break;
            case R.id.iv_back:

                // Reads the global vipAreaSource at click time rather than the isFromPlusVipArea
                // flag captured at creation, and uses it to choose between two navigators.
                if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
                    app.navigation.FragmentNavigator.goBack(context);
                } else {
                    com.pelvetor.home.FragmentNavigator.getInstance().popFragment();
                }
                break;
            // Repeats the whole subject request; the reload icon is inside llNetStatus, which is
            // visible only in the error state.
            case R.id.iv_no_net:
                obtainServerData();
                break;
            case R.id.tv_open_month_service_btn: { // 跳转到开通包月界面
                // Declared final so that the dialog callback can add the extra and start it later.
                final Intent monthIntent = new Intent(context, MonthProductsActivity.class);

                UserProfile account = DocinApplication.getInstance().getUserAccountInfo();
                // Three cases: a month member opens the products screen without the come-from
                // extra; a plus VIP who is not a month member first sees a confirmation dialog;
                // anyone else, including a null account, opens it with the extra and logs an
                // analytics event.
                if (account != null && account.isMonth()) {//包月会员直接跳转
                    ActivityTransition.startActivityAnimated(monthIntent, (Activity) context);
                } else if (account != null && account.isPlusVip()) {//plus会员未开通包月

                    // OK dismisses the dialog, adds the come-from extra, opens the products screen
                    // and logs the event; cancel only dismisses it.
                    VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {

                        @Override
                        public void onOKBtn(Dialog dialog) {//继续开通包月
                            dialog.dismiss();

                            monthIntent.putExtra("MonthProductsActivityComeForm", "From_KaiTongBaoYueBtn");
                            ActivityTransition.startActivityAnimated(monthIntent, (Activity) context);

                            //包-最热专题内开通包月点击
                            AnalyticsEvents.onEvent(context, "YCJ_Bao_HotTopic_KaiTongBaoYue_Click", "包-最热专题内开通包月点击");
                        }

                        @Override
                        public void onCancelBtn(Dialog dialog) {//知道了
                            dialog.dismiss();
                        }
                    }, getActivity(), "温馨提示", "您开通的Plus会员已包括包月专区内容，无需单独开通。", "继续开通", "知道了");

                } else {//普通会员
                    monthIntent.putExtra("MonthProductsActivityComeForm", "From_KaiTongBaoYueBtn");
                    ActivityTransition.startActivityAnimated(monthIntent, (Activity) context);

                    //包-最热专题内开通包月点击
                    AnalyticsEvents.onEvent(context, "YCJ_Bao_HotTopic_KaiTongBaoYue_Click", "包-最热专题内开通包月点击");
                }

            }
                break;
        }
    }

    private void initView(View view) {
        returnBack = (ImageView) view.findViewById(R.id.iv_back);
        centerTitle = (TextView) view.findViewById(R.id.tv_center_title);
        rightSearch = (ImageView) view.findViewById(R.id.iv_right_search);
        rightSearch.setVisibility(View.GONE);
        progress = (LinearLayout) view.findViewById(R.id.ll_progress);
        llNetStatus = (LinearLayout) view.findViewById(R.id.ll_net_status);
        ivNetReload = (ImageView) view.findViewById(R.id.iv_no_net);
        lvBooksList = (ListView) view.findViewById(R.id.lv_books_list);

        returnBack.setOnClickListener(this);
        ivNetReload.setOnClickListener(this);
        lvBooksList.setOnItemClickListener(this);
    }

    private void prepareForData() {
        centerTitle.setText("专题详情");
        // Without arguments, subjectId stays null and is then replaced by an empty string, and
        // comeFromWhere keeps its default of 0.
        if (getArguments() != null) {
            subjectId = getArguments().getString(SubjectID);
            comeFromWhere = getArguments().getInt("come_from");
        }
        if (subjectId == null) {
            subjectId = "";
        }

        // Reset every time the view is created, because vipAreaSource is shared global state that
        // may have changed since the last time.
        isFromPlusVipArea = false;
        if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
            isFromPlusVipArea = true;
        }

        // Created on the thread running onCreateView, so messages and posted runnables are handled
        // on that thread's looper.
        mSubjectDetailHandler = new SubjectDetailHandler(this);
    }

    private boolean isNeedShowMonthPart() {
        // Returns false before data arrives and after an error, so every month-related branch
        // stays inactive until a load succeeds.
        if (mSubject == null) {
            return false;
        }
        return mSubject.isZuiReZhuanTi();
    }

    /**
     * Static and holding only a WeakReference, so pending messages do not keep the fragment
     * reachable; once the fragment is collected, its messages are dropped.
     */
    public static class SubjectDetailHandler extends Handler {

        public WeakReference<BookSubjectDetailFragment> fragmentRef;

        public SubjectDetailHandler(BookSubjectDetailFragment fragment) {
            fragmentRef = new WeakReference<BookSubjectDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BookSubjectDetailFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // 0 sets the success state and then builds the UI; 1 shows the error panel; 110,
                // 111 and 211 refresh the user block; any other code is ignored.
                switch (msg.what) {
                    case 0: // 成功获取数据
                        fragment.setNetStatus(NetStatus.NetSuccess);
                        fragment.prepareForUi();
                        break;
                    case 1: // 失败
                        fragment.setNetStatus(NetStatus.NetError);
                        break;
                    case 110:
                    case 111:
                    case 211:
                        fragment.updateUserInfo();
                        break;
                    default:
                        break;
                }

            }
        }

    }

    private void prepareForUi() {

        // The view can be destroyed before the success message arrives; in that case nothing is
        // built and no receivers are registered.
        if (getView() == null) {
            return;
        }

        if (!isFromPlusVipArea && isNeedShowMonthPart()) {

            /** 注册账户信息变更广播接收器 */
            loginReceiver = new UserLoginBroadcastReceiver(mSubjectDetailHandler);
            IntentFilter intentFilter = new IntentFilter(UserLoginBroadcastReceiver.loginAction);
            context.registerReceiver(loginReceiver, intentFilter);

            /** 注册用户充值广播接收器 */
            rechargeReceiver = new UserRechargeBroadcastReceiver(mSubjectDetailHandler);
            IntentFilter rechargeIntentFilter = new IntentFilter(UserRechargeBroadcastReceiver.rechargeAction);
            context.registerReceiver(rechargeReceiver, rechargeIntentFilter);
        }

        buildHeaderView();
        // The adapter receives the mBooks list returned by the callback, and onItemClick indexes
        // into that same list.
        adapter = new BookSubjectShudanBooksAdapter(mBooks, context);
        lvBooksList.setAdapter(adapter);
    }

    /**
     * 从服务器获取数据，网络状态设置NetLoading
     */
    private void obtainServerData() {
        // Maps comeFromWhere 3, 4 and 5 to request codes 1, 2 and 3, and anything else to 0; for
        // example, come_from 4 sends fromWhere 2 to getSubjectDetail.
        int fromWhere = 0;
        switch (comeFromWhere) {
        case 3:
            fromWhere = 1;
            break;
        case 4:
            fromWhere = 2;
            break;
        case 5:
            fromWhere = 3;
            break;
        default:
            break;
        }

        // Shows the progress panel and hides the list and error panels until a callback answers.
        this.setNetStatus(NetStatus.NetLoading);
        // One message is obtained up front and filled by whichever callback fires, with what set
        // to 0 for success or 1 for error.
        final Message message = mSubjectDetailHandler.obtainMessage();
        netWork.getSubjectDetail(new Callback2.NamedTypedListCallback() {

            @Override
            public void onNamedTypedList(SubjectInfo subjectInfo, ArrayList<BookInfo> bookList) {
                // The fields are assigned before sendMessage, so the handler reads the new subject
                // and books when it handles message 0.
                mSubject = subjectInfo;
                mBooks = bookList;
                message.what = 0;
                mSubjectDetailHandler.sendMessage(message);
            }

            @Override
            public void onError(String error) {
                message.what = 1;
                mSubjectDetailHandler.sendMessage(message);
            }

        }, subjectId, fromWhere);
    }

    private void updateUserInfo() {
        // Returns without changes unless the subject is a month subject, the source is not the
        // plus VIP area, and the last load succeeded, because the header views exist only after a
        // successful load.
        if (!isNeedShowMonthPart()) {
            return;
        }

        if (isFromPlusVipArea) {//plus会员专区
            return;
        }

        if (curNetStatus == null || !curNetStatus.equals(NetStatus.NetSuccess)) {
            return;
        }

        UserAccountManager userManager = new UserAccountManager(context);
        // Logged in: shows the login block and a cached avatar if one exists, and sets the name
        // from the decrypted userMail. It then requests account info for userAddress, and both
        // outcomes are posted to the handler so the UI work runs on its thread.
        if (userManager.syncUserInfo()) {
            llLoginInfo.setVisibility(View.VISIBLE);
            tvUnloginInfo.setVisibility(View.INVISIBLE);
            Bitmap avatarBitmap = DocinRemoteHelper.loadCachedBitmap(userManager.userName, userManager.userNickname);
            if (avatarBitmap != null) {
                ivUserAvatar.setImageBitmap(avatarBitmap);
            }

            tvUserName.setText(CloudSettings.desKey.decrypt(userManager.userMail));

            netWork.loadAccountInfo(new Callback2.SummaryCallback() {
                @Override
                public void onFinish(final UserProfile userProfile) {
                    mSubjectDetailHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 用户信息获取成功，更新用户信息UI
                            DocinApplication.getInstance().setUserAccountInfo(userProfile);
                            updateMonthInfo(userProfile);
                        }
                    });
                }

                @Override
                public void onError(String error) {

                    mSubjectDetailHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show("获取用户信息失败");
                        }
                    });
                }
            }, userManager.userAddress);

        } else {
            // Logged out: shows the default avatar and the login prompt, and resets the button
            // text.
            ivUserAvatar.setImageResource(R.drawable.bookself_user_avatar_default);
            llLoginInfo.setVisibility(View.INVISIBLE);
            tvUnloginInfo.setVisibility(View.VISIBLE);
            tvOpenService.setText("开通包月");
        }
    }

    private void updateMonthInfo(UserProfile userProfile) {
        // Everything is wrapped in a try block, so any exception is printed and the block may be
        // left partly updated.
        try {
            UserAccountManager userManager = new UserAccountManager(context);

            if (userProfile == null) {
                return;
            }
            // Checks the login state again because the user may have logged out between the
            // request and its answer; the method returns silently in that case.
            if (!userManager.syncUserInfo()) {
                return;
            }

            Bitmap avatarBitmap = DocinRemoteHelper.loadCachedBitmap(userManager.userName, userManager.userNickname);
            // The remote avatar URL is used only when no cached bitmap exists, so a cached avatar
            // set earlier is not overwritten.
            if (avatarBitmap == null) {
                ImageLoader.getInstance().displayImage(userProfile.getAvatar(), ivUserAvatar);
            }

            String nickName = userProfile.getNickName();
            // Shows the nickname when it is non-empty and falls back to the decrypted userMail
            // otherwise.
            tvUserName.setText(TextUtils.isEmpty(nickName) ? CloudSettings.desKey.decrypt(userManager.userMail) : nickName);
            if (userProfile.isMonth()) {

                Drawable drawable = context.getResources().getDrawable(R.drawable.logo_readthousandbooks_month);
                // setCompoundDrawables draws using the drawable's own bounds, so the bounds must
                // be set first or the icon has no size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvUserName.setCompoundDrawables(null, null, drawable, null);

                // Date reads the expiry as epoch milliseconds, and the date is formatted as
                // yyyy-MM-dd in the default time zone before the expiry suffix is added.
                long time = userProfile.getMonth_expiry_end();
                Date d = new Date(time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                String s = sdf.format(d);
                tvMonthExpiry.setText(s + "到期");
                tvOpenService.setText("续费");
            } else {

                Drawable drawable = context.getResources().getDrawable(R.drawable.logo_readthousandbooks);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvUserName.setCompoundDrawables(null, null, drawable, null);

                tvMonthExpiry.setText("包月后免费读万册电子书");
                tvOpenService.setText("开通包月");
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the subject header, which has no book behind it.
        if (position == 0) {
            return;
        }

        // Converts the list position to a book index; for example, position 3 is mBooks.get(2),
        // the third book.
        BookInfo book = mBooks.get(position - 1);
        // 跳转到书籍详情界面
        Intent intent = new Intent(context, BookDetailPublishActivity.class);
        intent.putExtra("book_id", book.getBook_id());
        intent.putExtra("come_from", 1);
        intent.putExtra("S_BOOK_SUBJECTID", subjectId);
        intent.putExtra("S_BOOK_SUBJECTTYPE", mSubject.subjectType);

        // comeFromWhere 1 and 2 add come_from_push 40 and 41; 4 and 6 add come_from_noway 50 and
        // 51; any other value adds neither extra.
        switch (comeFromWhere) {
        case 1:
            intent.putExtra("come_from_push", 40);
            break;
        case 2:
            intent.putExtra("come_from_push", 41);
            break;
        case 4:
            intent.putExtra("come_from_noway", 50);
            break;
        case 6:
            intent.putExtra("come_from_noway", 51);
            break;
        }
        ActivityTransition.startActivityWithAnim(intent, getActivity());

        // 专题内书籍点击统计
        if (!isFromPlusVipArea) {
            BehaviorEvent behaviorEvent = new BehaviorEvent();
            behaviorEvent.setBook_id(book.getBook_id());
            behaviorEvent.setLocal_book(book.getTitle());
            behaviorEvent.setDocument_id(book.getDocument_id());
            behaviorEvent.setBook_type(book.getBook_type());
            behaviorEvent.setSubject_id(subjectId);

            if (isNeedShowMonthPart()) {
                BackStatisticsManager.getInstance().sendStatistics("25", behaviorEvent);
            } else {
                // 书城-专题-书籍点击
                BackStatisticsManager.getInstance().sendStatistics("19", behaviorEvent);
            }
        }
    }

    @Override
    public void setNetStatus(NetStatus status) {
        // The status is stored before the panels are switched so that updateUserInfo can check it.
        this.curNetStatus = status;

        switch (status) {
        case NetLoading:
            progress.setVisibility(View.VISIBLE);
            llNetStatus.setVisibility(View.INVISIBLE);
            lvBooksList.setVisibility(View.INVISIBLE);
            break;
        case NetSuccess:
            progress.setVisibility(View.INVISIBLE);
            llNetStatus.setVisibility(View.INVISIBLE);
            lvBooksList.setVisibility(View.VISIBLE);
            break;
        case NetError:
            progress.setVisibility(View.INVISIBLE);
            llNetStatus.setVisibility(View.VISIBLE);
            lvBooksList.setVisibility(View.INVISIBLE);
            break;
        default:
            break;
        }

    }

    @Override
    public void onFragmentPause() {
        // Paired with onPageStart in onFragmentResume; both use the same page name so the two
        // calls match.
        MobclickAgent.onPageEnd("书城—专题详情");
    }

    @Override
    public void onFragmentResume(boolean isFirstCreate, boolean isRestart) {
        MobclickAgent.onPageStart("书城—专题详情");
    }

}
