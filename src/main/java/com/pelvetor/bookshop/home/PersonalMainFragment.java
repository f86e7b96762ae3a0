/*
 * Drives the personal-center screen: it inflates the profile and menu views, shows login state,
 * nickname, avatar, coin balance and VIP badges, and routes menu taps to other screens, sending
 * logged-out users to phone login for most of them. Account data flows from UserAccountManager and
 * the app-wide UserProfile into loadUserInfo, updateLoginState and updateUserInfo, while
 * refreshUserInfo fetches a new profile and reports back through MessageHandler codes 272 and 273.
 * Logout starts in performLogout, runs LogoutTask on a background executor, and ends with
 * PostLogoutTask calling dismissLogoutDialog on the UI thread. An avatar change chains camera or
 * gallery, crop and a multipart upload through onActivityResult.
 */
package com.pelvetor.bookshop.home;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.pelvetor.bookshop.charge.ui.PurcharseRecordActivity;
import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.bookshop.charge.ui.RechargeRecordActivity;
import com.pelvetor.bookshop.fragment.MonthPaymentFragment;
import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.bookshop.view.ChangeUserPhotoDialog;
import com.pelvetor.broadcast.DocinBroadcastReceiver;
import com.pelvetor.broadcast.DocinLotteryBroadcastReceiver;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.coupons.CouponsActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.BottomTabLayout;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.newshelf.ContactUsActivity;
import com.pelvetor.newshelf.DocinQrCodeScanActivity;
import com.pelvetor.newshelf.DocinReaderSettingActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.sign.SignActivity;
import com.pelvetor.xmly.view.CircleImageView;
import com.pelvetor.newshelf.ui.DocinSystemMsgActivity;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.BetterLifecycleFragment;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.pelvetor.reader.base.widget.SettingItemView;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import app.account.BookShelfService;
import app.account.UserAccountManager;
import app.cloud.BookSyncManager;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import executor.BackgroundExecutor;
import app.model3.UserMessage;
import app.model3.UserProfile;
import app.cover.PageState;
import app.permission.PermissionCallback;
import app.permission.PermissionManager;
import app.permission.PermissionRequest;
import app.share.DocinRemoteHelper;
import app.statistics.AnalyticsEvents;
import app.statistics.StatsConfig;
import app.storage.BookDao;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ImageUtils;
import app.util.SettingsStore;
import app.util.UserPrefs;
import app.vip.VipConstants;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import download2.DownloadQueueHelper;
import http.HttpClients;
import util.AppContext;
import util.Logger2;
import util.ToastUtil;
import util.WeakHandler;

public class PersonalMainFragment extends BetterLifecycleFragment implements View.OnClickListener {

    // views
    public ImageView settingButton;
    /**
     * Placeholder avatar shown when no avatar bitmap is available; tapping it acts like the login
     * button.
     */
    public ImageView defaultAvatarImage;
    /**
     * Shows the cached or uploaded bitmap, or the profile's avatar URL through ImageLoader;
     * tapping it opens the change-photo dialog.
     */
    public CircleImageView avatarView;
    public TextView nicknameView;
    /**
     * Coin and voucher text comes from the profile in updateUserInfo or from stored account values
     * in showLocalVipState, and the view is hidden while logged out.
     */
    public TextView coinsView;
    public TextView loginButton;
    /**
     * Shown while a monthly subscription counts as active, judged by the profile's isMonth flag
     * or, after a failed or skipped fetch, by stored expiry times.
     */
    public ImageView monthBadge;

    public SettingItemView myMessageItem;
    public SettingItemView rechargeItem;
    public SettingItemView rechargeRecordItem;
    public SettingItemView purchaseRecordItem;
    public SettingItemView signItem;
    public SettingItemView bookShopItem;
    public SettingItemView scanItem;
    public SettingItemView couponsItem;
    public SettingItemView contactUsItem;
    public SettingItemView settingsItem;
    public RelativeLayout avatarContainer;
    public RelativeLayout plusVipBanner;
    public TextView startVipButton;
    /**
     * Created in initData, shown by LogoutDialogTask and closed by dismissLogoutDialog; whether it
     * is showing decides if the logged-out UI gets applied.
     */
    public LoadingDialog logoutDialog;
    /**
     * Created lazily on the first avatar upload and reused after that.
     */
    public LoadingDialog uploadDialog;


    // data
    public String nickname = "";
    /**
     * Loaded from the local cache in loadUserInfo or set after a successful upload; when non-null
     * it takes priority over the profile's avatar URL in updateUserInfo.
     */
    public Bitmap avatarBitmap;
    /**
     * Inserted into the rationale and denied messages of both permission requests in
     * showChangePhotoDialog.
     */
    public String permissionGroupName = "相机和存储";
    /**
     * Set in onAttach; every method that builds a UserAccountManager, registers receivers or
     * creates dialogs reads it, so none of them may run before attachment.
     */
    public Activity activity;
    /**
     * Camera output file named with the time this fragment was constructed, so every capture from
     * the same instance writes to the same file.
     */
    public File tempPhotoFile = new File(CloudSettings.cacheDir + "/"
            + System.currentTimeMillis() + ".jpg");
    /**
     * Fixed crop target; uploadAvatar sends this file's contents, while the bitmap passed to it is
     * only cached locally.
     */
    public File avatarFile = new File(CloudSettings.cacheDir + "/docin_avatar.jpg");
    /**
     * Set by takePhoto and read again in onActivityResult as the crop source, so its value must
     * survive between those two calls.
     */
    public Uri cameraUri;
    /**
     * Set just before each crop starts and read when the crop result (code 3) arrives, to load the
     * bitmap.
     */
    public Uri cropOutputUri;

    /**
     * Holds the sign-in flag: it is set when the sign item is opened and read on resume to hide or
     * show that item's flag view.
     */
    public SettingsStore workRecordSp;
    /**
     * Stored account values, such as expiry times and coin text, that showLocalVipState uses when
     * no fresh profile is available.
     */
    public UserPrefs accountInfoSp;
    /**
     * Also serves as the guard in initData: while it is non-null, no receiver is registered again.
     */
    public UserRechargeBroadcastReceiver rechargeReceiver;
    public DocinLotteryBroadcastReceiver lotteryReceiver;
    /**
     * Receives the profile-fetch results posted from BookStoreApi callbacks, and is also given to
     * the recharge receiver.
     */
    public Handler messageHandler = new MessageHandler(this);

    /**
     * Matched by AutoLogoutReceiver, which is registered not-exported on API 26 and up.
     */
    public static String autoLogoutAction = "com.pelvetor.newshelf.openin.autologout.RECEIVER";
    public AutoLogoutReceiver autoLogoutReceiver;

    /**
     * Matched by AutoLoginSuccessReceiver, which switches the home tab to the bookshelf.
     */
    public static String autoLoginSuccessAction = "com.pelvetor.newshelf.openin.autologin.success.RECEIVER";
    public AutoLoginSuccessReceiver autoLoginSuccessReceiver;

    /**
     * Routes messages from profile fetches and the recharge receiver to the fragment instance
     * passed to WeakHandler.
     */
    public static class MessageHandler extends WeakHandler<PersonalMainFragment> {

        public MessageHandler(PersonalMainFragment instance) {
            super(instance);
        }

        @Override
        public void handleMessage(Message msg, PersonalMainFragment instance) {

            // Code 210 sets the refresh flag before calling refreshUserInfo, because with the flag
            // clear that method skips the network and only shows stored VIP data.
            switch (msg.what) {
                case 210:
                    DocinApplication.getInstance().isRefreshUserInfo = true;
                    instance.refreshUserInfo();
                    break;

                case 272: // 用户信息请求失败
                    instance.showLocalVipState();
                    break;

                case 273: // 用户信息请求成功
                    instance.updateUserInfo();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Creates the logout dialog, loads the two preference helpers, registers receivers once per
     * fragment instance, and then sets the unread-message count. It must run after initView,
     * because changeMyMsgStatus writes to myMessageItem.
     */
    public final void initData() {
        logoutDialog = new LoadingDialog(activity, "正在注销...");
        workRecordSp = DocinApplication.getInstance().getDocinWorkRecordSpUtil();
        accountInfoSp = DocinApplication.getInstance().getUserAccountInfoSpUtil();

        // Registration runs only once even when the view is recreated, because the receivers are
        // unregistered in onDestroy, not in onDestroyView.
        if (rechargeReceiver == null) {
            rechargeReceiver = new UserRechargeBroadcastReceiver(messageHandler);
            IntentFilter rechargeFilter = new IntentFilter(UserRechargeBroadcastReceiver.rechargeAction);
            activity.registerReceiver(rechargeReceiver, rechargeFilter);
            // The lottery callback sets the refresh flag before refreshUserInfo, so that a new
            // profile is fetched instead of stored VIP data being shown.
            lotteryReceiver = new DocinLotteryBroadcastReceiver(activity, new DocinBroadcastReceiver.ActionCallback() {
                @Override
                public void onAction() {
                    DocinApplication.getInstance().isRefreshUserInfo = true;
                    refreshUserInfo();
                }
            });
            lotteryReceiver.register();

            autoLogoutReceiver = new AutoLogoutReceiver();
            IntentFilter logoutFilter = new IntentFilter();
            logoutFilter.addAction(autoLogoutAction);
            registerNotExported(autoLogoutReceiver, logoutFilter);

            autoLoginSuccessReceiver = new AutoLoginSuccessReceiver();
            IntentFilter autoLoginSuccessFilter = new IntentFilter();
            autoLoginSuccessFilter.addAction(autoLoginSuccessAction);
            registerNotExported(autoLoginSuccessReceiver, autoLoginSuccessFilter);
        }

        // Counts unread entries in the app-wide list; for example, three messages with one read
        // gives 2. With an empty list the badge is left as it was, not reset to 0.
        List<UserMessage> userMessages = DocinApplication.getInstance().mAppMsgInfos;
        if (userMessages.size() > 0) {
            int count = 0;
            for (UserMessage msg : userMessages) {
                if (!msg.read) {
                    count++;
                }
            }
            changeMyMsgStatus(count);
        }

    }

    /**
     * Binds every view and points each clickable one at onClick; the book-shop item is hidden
     * unless the application reports that the shop is shown.
     */
    public final void initView(View view) {
        //  个人中心
        settingButton = (ImageView) view.findViewById(R.id.settings_image);
        settingButton.setOnClickListener(this);
        monthBadge = (ImageView) view.findViewById(R.id.docin_month_flag);

        avatarContainer = (RelativeLayout) view.findViewById(R.id.docin_myfragment_photo_container);
        avatarView = (CircleImageView) view.findViewById(R.id.docin_myfragment_photo);
        avatarView.setOnClickListener(this);
        defaultAvatarImage = (ImageView) view.findViewById(R.id.docin_myfragment_define_photo);
        defaultAvatarImage.setOnClickListener(this);
        nicknameView = (TextView) view.findViewById(R.id.docin_myfragment_nickname);
        loginButton = (TextView) view.findViewById(R.id.docin_myfragment_login);
        loginButton.setOnClickListener(this);
        coinsView = (TextView) view.findViewById(R.id.docin_myfragment_coins);

        rechargeItem = (SettingItemView) view.findViewById(R.id.docin_setting_item_rechange);
        rechargeItem.setOnClickListener(this);

        rechargeRecordItem = (SettingItemView) view.findViewById(R.id.docin_setting_item_recharge_record);
        rechargeRecordItem.setOnClickListener(this);

        purchaseRecordItem = (SettingItemView) view.findViewById(R.id.docin_setting_item_purchase_record);
        purchaseRecordItem.setOnClickListener(this);

        // PlusVip开通
        plusVipBanner = (RelativeLayout) view.findViewById(R.id.docin_setting_top_vip);
        startVipButton = (TextView) view.findViewById(R.id.docin_setting_text_top_vip);
        startVipButton.setOnClickListener(this);

        signItem = (SettingItemView) view.findViewById(R.id.docin_setting_item_sign);
        signItem.setOnClickListener(this);

        scanItem = (SettingItemView) view.findViewById(R.id.docin_setting_item_scan);
        scanItem.setOnClickListener(this);

        couponsItem = (SettingItemView) view.findViewById(R.id.docin_setting_item_coupons);
        couponsItem.setOnClickListener(this);

        bookShopItem = (SettingItemView) view.findViewById(R.id.docin_setting_item_bookshop);
        bookShopItem.setOnClickListener(this);

        if (DocinApplication.getInstance().isBookShopShow()) {
            bookShopItem.setVisibility(View.VISIBLE);
        } else {
            bookShopItem.setVisibility(View.GONE);
        }

        contactUsItem = (SettingItemView) view.findViewById(R.id.docin_contact_us);
        contactUsItem.setOnClickListener(this);

        settingsItem = (SettingItemView) view.findViewById(R.id.docin_system_settings);
        settingsItem.setOnClickListener(this);


        // init "我的消息"
        myMessageItem = (SettingItemView) view.findViewById(R.id.docin_settings_item_my_msg);
        myMessageItem.setOnClickListener(this);
    }

    /**
     * Stops user book-list sync by setting hasMore to false and shutting down the shared sync
     * HttpClient (errors are only printed), pauses all downloads, and then runs LogoutTask in the
     * background. AutoLogoutReceiver and the USER_LOGOUT bus event call it; the two flags choose
     * PostLogoutTask's final step.
     */
    public final void performLogout(final boolean fromBrowser, final boolean userInfoError) {
        BookSyncManager.hasMore = false;
        HttpClient httpClient = DocinApplication.getInstance().httpClientSyncUserBookList;
        if (httpClient != null) {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new DownloadQueueHelper(activity).pauseAll();
        BackgroundExecutor.getInstance().execute(new LogoutTask(this, fromBrowser, userInfoError));
    }

    /**
     * Switches the header to logged-out only if the dialog is still showing; if the dialog is
     * already gone, the UI is not reset here. PostLogoutTask calls this on the UI thread in each
     * of its branches.
     */
    public final void dismissLogoutDialog() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            updateLoginState(false);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cached here because initData, the receivers and the click handling all read this field
        // instead of calling getActivity.
        activity = getActivity();
    }

    @Override
    public void onClick(View view) {
        // Built fresh on each click; syncUserInfo decides login state for each branch, and most
        // branches send a logged-out user to PhoneLoginActivity instead of the target screen.
        UserAccountManager manager = new UserAccountManager(activity);
        // A logged-in user who taps login or the default avatar gets the change-photo dialog
        // instead of the login screen.
        if (view == loginButton || view == defaultAvatarImage) {
            if (manager.syncUserInfo()) {
                showChangePhotoDialog();
            } else {
                AnalyticsEvents.onEvent(getActivity(), "Y_Personal_Center", "我的功能登录次数");
                startActivity(new Intent(getActivity(), PhoneLoginActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_left, R.anim.stay);
            }
        } else if (view == settingButton) {
            openSettings();
        } else if (view == rechargeItem) {
            Intent intent;
            if (manager.syncUserInfo()) {
                AnalyticsEvents.onEvent(getActivity(), "Y_Bookshop_Recharge", "个人中心充值点击");
                intent = new Intent(getActivity(), RechargeListActivity.class);
            } else {
                intent = new Intent(getActivity(), PhoneLoginActivity.class);
            }
            ActivityTransition.startActivityWithAnim(intent, getActivity());
            // The page source is set even when the login screen opens in place of the recharge
            // list.
            StatsConfig.pageSource = StatsConfig.PageSource.PPersonal;
        } else if (view == rechargeRecordItem) {
            Intent intent;
            if (manager.syncUserInfo()) {
                AnalyticsEvents.onEvent(getActivity(), "Y_Personal_Center", "充值记录点击");
                intent = new Intent(getActivity(), RechargeRecordActivity.class);
            } else {
                intent = new Intent(getActivity(), PhoneLoginActivity.class);
            }
            ActivityTransition.startActivityWithAnim(intent, getActivity());
        } else if (view == purchaseRecordItem) {
            Intent intent;
            if (manager.syncUserInfo()) {
                AnalyticsEvents.onEvent(getActivity(), "Y_Personal_Center", "已购记录点击");
                intent = new Intent(getActivity(), PurcharseRecordActivity.class);
            } else {
                intent = new Intent(getActivity(), PhoneLoginActivity.class);
            }
            ActivityTransition.startActivityWithAnim(intent, getActivity());
        } else if (view == startVipButton) {
            Intent intent;
            if (manager.syncUserInfo()) {
                intent = new Intent(getActivity(), PlusVipProductsActivity.class);
                AnalyticsEvents.onEvent(getActivity(), "Y_PlusVip_Buy_Enter_StartTopPrivilege_Click", "Plus开通入口-开通顶级特权点击");
            } else {
                intent = new Intent(getActivity(), PhoneLoginActivity.class);
            }
            ActivityTransition.startActivityWithAnim(intent, getActivity());
        } else if (view == signItem) {
            Intent intent;
            if (manager.syncUserInfo()) {
                // Marks sign-in as opened, so the next onFragmentResume hides the sign item's flag
                // view.
                workRecordSp.setSignEnabled(true);
                AnalyticsEvents.onEvent(getActivity(), "Y_Bookshop_SignIn", "“我的”模块-每日签到点击");
                intent = new Intent(getActivity(), SignActivity.class);
            } else {
                intent = new Intent(getActivity(), PhoneLoginActivity.class);
            }
            ActivityTransition.startActivityWithAnim(intent, getActivity());
        } else if (view == contactUsItem) {
            // Contact us, settings, the avatar, the book shop and scan open without a login check.
            Intent intent = new Intent(getActivity(), ContactUsActivity.class);
            ActivityTransition.startActivityWithAnim(intent, getActivity());
        } else if (view == settingsItem) {
            openSettings();
        } else if (view == avatarView) {
            showChangePhotoDialog();
        } else if (view == bookShopItem) {
            AnalyticsEvents.onEvent(getActivity(), "YCJ_Bao_Click_WoDe_BaoYue_Module", "包-点击我的包月专区");
            AnalyticsEvents.onEvent(getActivity(), "Y_Month_Enter", "\"我的\"包月入口点击");
            // Selects the bookshop bottom tab only when the host is DocinHomeActivity; the
            // monthly-payment fragment opens either way.
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof DocinHomeActivity) {
                ((DocinHomeActivity)activity).tabView.setChecked(BottomTabLayout.TabType.BOOKSHOP);
            }
            VipConstants.vipAreaSource = "FROM_MONTH_AREA";
            FragmentNavigator.getInstance().openFragment(MonthPaymentFragment.class, null);
        } else if (view == couponsItem) {
            if (manager.syncUserInfo()) {
                ActivityTransition.startActivityWithAnim(new Intent(getActivity(), CouponsActivity.class), getActivity());
            } else {
                ActivityTransition.startActivityWithAnim(new Intent(getActivity(), PhoneLoginActivity.class), getActivity());
            }
        } else if (view == scanItem) {
            AnalyticsEvents.onEvent(getActivity(), "Y_Personal_Center", "\"我的\"扫一扫点击");
            DocinQrCodeScanActivity.actionStart(getActivity());
        } else if (view == myMessageItem) {
            if (manager.syncUserInfo()) {
                AnalyticsEvents.onEvent(getActivity(), "Y_Document_My_Message_Click", "消息-我的消息点击");
                DocinSystemMsgActivity.actionStart(getActivity());
            } else {
                Intent messageIntent = new Intent(getActivity(), PhoneLoginActivity.class);
                ActivityTransition.startActivityWithAnim(messageIntent, getActivity());
            }
        }
    }

    /**
     * Order matters: initView binds the views that initData writes to, and RxBus registration
     * comes last so that bus handlers run only once the views are bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.docin_base_main_fragment, container, false);
        initView(view);
        initData();
        RxBus.get().register(this);
        return view;
    }

    /**
     * Registers with RECEIVER_NOT_EXPORTED where registerReceiver takes flags (API 26 and up).
     */
    private void registerNotExported(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older releases use the two-argument form, which takes no export flag.
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * Undoes the one-time registration in initData, so it relies on all four receivers having been
     * registered there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(rechargeReceiver);
        lotteryReceiver.unregister();
        activity.unregisterReceiver(autoLogoutReceiver);
        activity.unregisterReceiver(autoLoginSuccessReceiver);
    }

    /**
     * RxBus registration is tied to the view and is dropped here, while the broadcast receivers
     * stay registered until onDestroy.
     */
    @Override
    public void onDestroyView() {
        RxBus.get().unregister(this);
        super.onDestroyView();
    }

    /**
     * Rebuilds the header on every resume: first the sign flag, then login state from
     * loadUserInfo, then profile data, which is fetched anew only when no app-wide profile is
     * cached.
     */
    @Override
    public void onFragmentResume(boolean isFirst, boolean fromBack) {
        MobclickAgent.onPageStart("个人中心界面");
        // The flag view shows only until the sign item has been opened once (see onClick).
        if (workRecordSp.isSignEnabled()) {
            signItem.showFlagView(false);
        } else {
            signItem.showFlagView(true);
        }

        boolean isLogin = loadUserInfo();
        updateLoginState(isLogin);

        if (DocinApplication.getInstance().getUserAccountInfo() != null) {
            updateUserInfo();
        } else {
            // Setting the flag makes refreshUserInfo use the network instead of falling back to
            // stored VIP state.
            DocinApplication.getInstance().isRefreshUserInfo = true;
            refreshUserInfo();
        }
    }

    /**
     * Fetches the profile only when the app-wide refresh flag is set and the user is logged in. On
     * success it clears the flag and posts 273; on failure it posts 272 and leaves the flag set,
     * so the next call retries. With the flag clear, a logged-in user gets showLocalVipState and a
     * logged-out user gets nothing. The callbacks only post messages, and the view updates happen
     * in MessageHandler.
     */
    public final void refreshUserInfo() {
        UserAccountManager manager = new UserAccountManager(activity);
        if (DocinApplication.getInstance().isRefreshUserInfo) {
            if (manager.syncUserInfo()) {
                BookStoreApi.getInstance().loadAccountInfo(new Callback2.SummaryCallback() {
                    @Override
                    public void onFinish(UserProfile memberInfo) {
                        DocinApplication.getInstance().isRefreshUserInfo = false; // update success
                        Message msg = Message.obtain();
                        msg.what = 273;
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Message msg = Message.obtain();
                        msg.what = 272;
                        messageHandler.sendMessage(msg);
                    }
                }, manager.userAddress);
            }
        } else if (manager.syncUserInfo()) {
            showLocalVipState();
        }
    }

    @Override
    public void onFragmentPause() {
        MobclickAgent.onPageEnd("个人中心界面");
    }

    /**
     * Shared by the settings icon and the settings item; debug builds first show a test-build
     * toast.
     */
    public final void openSettings() {
        if (Logger2.isDebug) {
            ToastUtil.showDebug("这是测试版本_T");
        }
        MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_Folder_Setting");

        Intent intent = new Intent(getActivity(), DocinReaderSettingActivity.class);
        ActivityTransition.startActivityWithAnim(intent, getActivity());
    }

    /**
     * Opens the photo-source dialog only for a logged-in user whose userCity equals "1"; otherwise
     * the tap does nothing. Each choice closes the dialog and requests permissions first: camera
     * plus storage for a new photo, storage alone for the gallery. Both onDenied handlers are
     * empty.
     */
    public final void showChangePhotoDialog() {
        UserAccountManager manager = new UserAccountManager(activity);
        if (manager.syncUserInfo() && manager.userCity.equals("1")) {
            final ChangeUserPhotoDialog photoDialog = new ChangeUserPhotoDialog(activity);
            photoDialog.setOnSelectPicSourceListener(new ChangeUserPhotoDialog.OnSelectPicSourceListener() {

                @Override
                public void onTakePhoto() {
                    photoDialog.dismiss();
                    PermissionManager.with(getActivity()).request(
                            new PermissionRequest.Builder()
                                    .permissions(Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .rationaleMessage(String.format(getResources().getString(R.string.permission_title_rationale),
                                            permissionGroupName))
                                    .goSettingText("去设置")
                                    .cancelText("取消")
                                    .deniedMessage(String.format(getResources().getString(R.string.permission_message_permission_rationale),
                                            permissionGroupName))
                                    .okText("知道了")
                                    .build(),
                            new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    takePhoto();
                                }

                                @Override
                                public void onDenied(List<String> permissions) {
                                }
                            }
                    );
                }

                @Override
                public void onPickPhoto() {
                    photoDialog.dismiss();
                    PermissionManager.with(getActivity()).request(
                            new PermissionRequest.Builder()
                                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .rationaleMessage(String.format(getResources().getString(R.string.permission_title_rationale),
                                            permissionGroupName))
                                    .goSettingText("去设置")
                                    .cancelText("取消")
                                    .deniedMessage(String.format(getResources().getString(R.string.permission_message_permission_rationale),
                                            permissionGroupName))
                                    .okText("知道了")
                                    .build(),
                            new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    openGallery();
                                }

                                @Override
                                public void onDenied(List<String> permissions) {
                                }
                            }
                    );
                }
            });
            photoDialog.show();
        }
    }

    /**
     * Returns login state and, when logged in, picks the nickname from the decrypted userMail,
     * else the decrypted userName, else the cached profile nickname, and then strips HTML. For
     * example, an empty mail with a name that decrypts to "Ann" gives "Ann". It also loads the
     * cached avatar keyed by userName and userNickname, which may be null. When logged out,
     * nickname and avatarBitmap keep their earlier values.
     */
    public final boolean loadUserInfo() {
        boolean isLogin = false;
        UserAccountManager manager = new UserAccountManager(activity);
        if (manager.syncUserInfo()) {
            isLogin = true;
            nickname = CloudSettings.desKey.decrypt(manager.userMail);
            if (TextUtils.isEmpty(nickname)) {
                nickname = CloudSettings.desKey.decrypt(manager.userName);
            }
            if (TextUtils.isEmpty(nickname)) {
                UserProfile userInfo = DocinApplication.getInstance().getUserAccountInfo();
                if (null != userInfo && !TextUtils.isEmpty(userInfo.getNickName())) {
                    nickname = userInfo.getNickName();
                }
            }
            nickname = AppUtils.htmlToText(nickname);
            avatarBitmap = DocinRemoteHelper.loadCachedBitmap(manager.userName, manager.userNickname);
        }
        return isLogin;
    }

    /**
     * Logged in: hides the login button, shows the nickname and coins, and shows the cached avatar
     * or else the default one. Logged out: resets the coin text to zero, hides the badge and
     * avatar, and clears the app-wide profile, so the next resume fetches a new one.
     */
    public final void updateLoginState(boolean isLogin) {
        if (isLogin) {
            loginButton.setVisibility(View.GONE);
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(nickname);
            if (avatarBitmap != null) {
                avatarContainer.setVisibility(View.VISIBLE);
                avatarContainer.setBackground(null);
                avatarView.setImageBitmap(avatarBitmap);
                avatarView.setVisibility(View.VISIBLE);
                defaultAvatarImage.setVisibility(View.GONE);
            } else {
                avatarContainer.setVisibility(View.GONE);
                defaultAvatarImage.setVisibility(View.VISIBLE);
            }
            coinsView.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            nicknameView.setVisibility(View.GONE);
            avatarContainer.setVisibility(View.GONE);
            // Logged-out users still see the PlusVip banner.
            plusVipBanner.setVisibility(View.VISIBLE);
            defaultAvatarImage.setVisibility(View.VISIBLE);
            coinsView.setText("0豆点/0代金券");
            coinsView.setVisibility(View.GONE);
            monthBadge.setVisibility(View.GONE);
            DocinApplication.getInstance().setUserAccountInfo(null);
        }
    }

    /**
     * Draws from the app-wide profile: the badge from isMonth, the remote avatar only when no
     * cached bitmap exists and a URL is present, and the PlusVip state. The banner is made visible
     * and the mask cleared first, so a user who is no longer PlusVip gets the banner back without
     * the mask. With no profile, only the badge and banner change.
     */
    public final void updateUserInfo() {
        UserProfile userInfo = DocinApplication.getInstance().getUserAccountInfo();
        if (null != userInfo && userInfo.isMonth()) {
            monthBadge.setVisibility(View.VISIBLE);
        } else {
            monthBadge.setVisibility(View.GONE);
        }
        plusVipBanner.setVisibility(View.VISIBLE);
        avatarContainer.setBackground(null);
        if (null != userInfo) {
            if (avatarBitmap == null && !TextUtils.isEmpty(userInfo.getAvatar())) {
                avatarContainer.setVisibility(View.VISIBLE);
                avatarContainer.setBackground(null);
                ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarView);
                avatarView.setVisibility(View.VISIBLE);
                defaultAvatarImage.setVisibility(View.GONE);
            }
            // PlusVip users lose the banner and get a mask drawn behind the avatar.
            if (userInfo.isPlusVip()) {
                plusVipBanner.setVisibility(View.GONE);
                avatarContainer.setBackgroundResource(R.drawable.ic_plus_vip_mask);
            }
            // For example, 12 coins and 3 vouchers give "12豆点/3代金券".
            coinsView.setText(userInfo.getDocin_coin() + "豆点" + "/" + userInfo.getVoucher() + "代金券");
        }
    }

    /**
     * Logs out only when the intent marks the request as coming from the browser or as a user-info
     * error; with both extras false or absent, the broadcast is only logged.
     */
    public class AutoLogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(autoLogoutAction)) {
                boolean isFromBrowser = intent.getBooleanExtra("openin_personalcenter_frombrowser", false);
                boolean isUserInfoError = intent.getBooleanExtra("openin_personalcenter_userinfo_error", false);
                Logger2.log("loginerror", "isFromBrowser: " + isFromBrowser + ", isUserInfoError: " + isUserInfoError);
                if (isFromBrowser || isUserInfoError) {
                    performLogout(isFromBrowser, isUserInfoError);
                }
            }
        }

    }

    /**
     * Needs mounted external storage and creates the cache directory if missing. On API 24 and up
     * it swaps the file Uri for a FileProvider content Uri, because file Uris cannot be handed to
     * another app there. Request code 1 brings the result back to onActivityResult for cropping.
     */
    public final void takePhoto() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(CloudSettings.cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            cameraUri = Uri.fromFile(tempPhotoFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraUri = FileProvider.getUriForFile(getActivity(), AppContext.getAuthority(), tempPhotoFile);
            }
            ImageUtils.startCameraCapture(this, cameraUri, 1);
        } else {
            ToastUtil.show("SD卡不存在");
        }
    }

    /**
     * Request code 2 makes onActivityResult crop the picked image.
     */
    public final void openGallery() {
        ImageUtils.startGalleryPick(this, 2);
    }

    /**
     * 合并书架图书
     */
    public final void migrateShelfBooks(String folderId) {
        // Handles each folder in folderId's list for which hasBookInFolder reports books. A folder
        // without cloud books (even one without local books too) is reassigned to -1 along with
        // its books. A cloud-only folder is left alone. A mixed folder gets a new book-data row
        // whose id is passed on through updateFolderUserAndId. All updates are batched after the
        // loop. folderId must parse as a long, so the default "-1" works but a non-numeric id
        // throws NumberFormatException.
        ArrayList<PageState> newConfigList = new ArrayList<>();
        ArrayList<PageState> folderList = BookDao.getInstance().getFolders(folderId);
        BookShelfService bookShelfService = new BookShelfService(activity);
        ArrayList<PageState> folderUserList = new ArrayList<PageState>();
        ArrayList<PageState> bookSourceList = new ArrayList<PageState>();
        ArrayList<PageState> userAndIdList = new ArrayList<PageState>();
        for (PageState folder: folderList) {
            if (BookDao.getInstance().hasBookInFolder(Long.valueOf(folderId), folder.getConfigId())) {
                boolean hasNoCloudBook = !BookDao.getInstance().hasCloudBooksInFolder(folder.getConfigId());
                boolean hasNoLocalBook = !BookDao.getInstance().hasLocalBooksInFolder(folder.getConfigId());
                if (hasNoCloudBook) {
                    // 只有本地书
                    PageState newFolder = new PageState();
                    newFolder.setConfigId(folder.getConfigId());
                    folderUserList.add(newFolder);

                    PageState newFolder02 = new PageState();
                    newFolder02.setConfigId(folder.getConfigId());
                    bookSourceList.add(newFolder02);
                } else if (hasNoLocalBook) {
                    // 只有云书
                } else {
                    // 2种书都有
                    newConfigList.clear();
                    // The list is cleared on each pass so insertBookData receives exactly one
                    // entry, built from this folder's font family and line spacing.
                    PageState book = new PageState();
                    book.update(0L, folder.getFontFamily(), folder.getLineSpacing(), "-1", "");
                    newConfigList.add(book);
                    long paperId = bookShelfService.insertBookData(newConfigList);
                    PageState entity = new PageState();
                    entity.setConfigId(folder.getConfigId());
                    // Carries the new row id in the lineSpacing field, next to the folder's config
                    // id.
                    entity.setLineSpacing(paperId);
                    userAndIdList.add(entity);
                }
            }
        }

        // Each batch runs only if it has entries, so a shelf with nothing to move makes none of
        // these DAO calls.
        if (folderUserList.size() != 0) {
            BookDao.getInstance().updateFolderUserIds(folderUserList, -1L);
        }
        if (bookSourceList.size() != 0) {
            BookDao.getInstance().updateBookUserByFolders(bookSourceList, -1L);
        }
        if (userAndIdList.size() != 0) {
            BookDao.getInstance().updateFolderUserAndId(userAndIdList, -1L);
        }

        // Local books and downloaded books for folderId are combined and, if there are any, given
        // user id "-1".
        ArrayList<BookMetaInfo> localBookList = BookDao.getInstance().getLocalBooks("0", folderId, "", false);
        localBookList.addAll(BookDao.getInstance().getDownloadBooks("0", folderId, ""));
        if (localBookList.size() != 0) {
            BookDao.getInstance().updateUserIdByBooks(localBookList, "-1");
        }
    }


    /**
     * Main-thread bus handler for MY_MSG_STATUS_CHANGE, also called directly by initData; the
     * Integer is the unread count shown on the message item.
     */
    @Subscribe(
            tags = {
                    @Tag("MY_MSG_STATUS_CHANGE")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void changeMyMsgStatus(Integer status) {
        myMessageItem.setUnReadNum(status);
    }

    /**
     * Redraws from the cached profile on either PlusVip event; the Integer payload is not used.
     */
    @Subscribe(
            tags = {
                    @Tag("BUY_PLUS_VIP_SUCCESS"),
                    @Tag("PLUS_VIP_DATA_REFRESH")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void handleBuyPlusVipSuccess(Integer status) {
        updateUserInfo();
    }

    /**
     * A plain logout with both flags false, so PostLogoutTask only dismisses the dialog.
     */
    @Subscribe(
            tags = {
                    @Tag("USER_LOGOUT")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void handleUserLogout(Integer status) {
        performLogout(false, false);
    }


    /**
     * Switches the home screen to the bookshelf tab after an auto-login broadcast; does nothing
     * when the host is not DocinHomeActivity.
     */
    public class AutoLoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(autoLoginSuccessAction)) {
                if (null != activity) {
                    if (activity instanceof DocinHomeActivity) {
                        ((DocinHomeActivity)activity).tabView.setChecked(BottomTabLayout.TabType.BOOKSHELF);
                    }
                }
            }
        }

    }

    /**
     * Shows the badge when the stored current time is not after now, now is not after the stored
     * end, and the stored current time is not before the stored start. For example, with start
     * 100, current 150 and end 300, now 200 shows it and now 350 hides it. The coin text is shown
     * as stored.
     */
    public final void showLocalVipState() {
        long currentTime = System.currentTimeMillis();
        long curTime = accountInfoSp.getExpiryCurrent();
        long startTime = accountInfoSp.getExpiryStart();
        long endTime = accountInfoSp.getExpiryEnd();
        if (currentTime >= curTime && currentTime <= endTime && curTime >= startTime) {
            monthBadge.setVisibility(View.VISIBLE);
        } else {
            monthBadge.setVisibility(View.GONE);
        }
        coinsView.setText(accountInfoSp.getDocinCoin());
    }

    /**
     * Shows the upload dialog, then, on a background thread, posts a four-part multipart form
     * whose file part is avatarFile to AppConfig.appUploadPicUrl and parses the JSON reply.
     */
    public final void uploadAvatar(final Bitmap bitmap) {
        if (null == uploadDialog) {
            uploadDialog = new LoadingDialog(activity, "正在上传...");
        }
        uploadDialog.show();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpClient client = null;
                try {
                    StringBody username = new StringBody(AppConfig.userId, Charset.forName(HTTP.ISO_8859_1));
                    StringBody password = new StringBody(AppConfig.userNickname, Charset.forName(HTTP.ISO_8859_1));
                    StringBody type = new StringBody("userAvatar", Charset.forName(HTTP.ISO_8859_1));
                    FileBody fileData = new FileBody(avatarFile);
                    MultipartEntity reqEntity = new MultipartEntity();
                    reqEntity.addPart("username", username);
                    reqEntity.addPart("password", password);
                    reqEntity.addPart("uploadType", type);
                    reqEntity.addPart("fileData", fileData);

                    HttpClients.HttpExchange exchange = HttpClients.post(
                            AppConfig.appUploadPicUrl, reqEntity);
                    client = exchange.client;
                    String response = EntityUtils.toString(exchange.response.getEntity());
                    JSONObject jsonObject = new JSONObject(response);
                    String uploadType = jsonObject.optString("uploadType", "");
                    String resultCode = jsonObject.optString("resultCode", "");
                    // Success needs both uploadType "userAvatar" and resultCode "1"; any other
                    // reply, or any exception, shows the failure toast.
                    if (uploadType.equals("userAvatar") && resultCode.equals("1")) {
                        showToast("头像上传成功");
                        UserAccountManager manager = new UserAccountManager(activity);
                        // The bitmap is cached and the header redrawn on the UI thread only for a
                        // logged-in user; the success toast shows either way.
                        if (manager.syncUserInfo()) {
                            // save in local
                            DocinRemoteHelper.saveCachedBitmap(manager.userName, manager.userNickname, bitmap);
                            avatarBitmap = bitmap;
                            AppContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateLoginState(true);
                                    if (DocinApplication.getInstance().getUserAccountInfo() != null) {
                                        updateUserInfo();
                                    } else {
                                        DocinApplication.getInstance().isRefreshUserInfo = true;
                                        refreshUserInfo();
                                    }
                                }
                            });
                        }
                    } else {
                        showToast("头像上传失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("头像上传失败");
                } finally {
                    // Runs on success and on failure: it closes the dialog on the UI thread and
                    // shuts down the client, which is still null if the post failed before
                    // returning.
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != uploadDialog) {
                                uploadDialog.dismiss();
                            }
                        }
                    });
                    HttpClients.shutdownClient(client);
                }
            }
        });
    }

    /**
     * Lets the upload thread show toasts by posting them to the UI thread.
     */
    public final void showToast(final String msg) {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * Drives the avatar chain: codes 1 (camera) and 2 (gallery) each start a crop into avatarFile
     * with code 3, and code 3 loads the cropped bitmap and uploads it. Results other than
     * RESULT_OK are ignored, and any exception shows the upload-failure toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    cropOutputUri = Uri.fromFile(avatarFile);
                    ImageUtils.startCrop(this, cameraUri, cropOutputUri, 1, 1, 120, 120, 3);
                } else if (requestCode == 2) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File dir = new File(CloudSettings.cacheDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        cropOutputUri = Uri.fromFile(avatarFile);
                        // The picked content Uri is turned into a file path, and on API 24 and up
                        // that file is wrapped in a FileProvider Uri again before cropping.
                        Uri srcUri = Uri.parse(ImageUtils.getPathFromUri(getActivity(), data.getData()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            srcUri = FileProvider.getUriForFile(getActivity(), AppContext.getAuthority(), new File(srcUri.getPath()));
                        }
                        ImageUtils.startCrop(this, srcUri, cropOutputUri, 1, 1, 120, 120, 3);
                    } else {
                        ToastUtil.show("SD卡不存在");
                    }
                } else if (requestCode == 3) {
                    Bitmap bitmap = ImageUtils.loadBitmapFromUri(cropOutputUri, getActivity());
                    if (bitmap != null) {
                        uploadAvatar(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            ToastUtil.show("头像上传失败");
            e.printStackTrace();
        }
    }

}
