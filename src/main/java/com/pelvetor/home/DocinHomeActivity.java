/*
 * Hosts the app's home screen: a bottom tab bar whose choices swap fragments in one container
 * through FragmentNavigator, plus a left sliding menu that holds the folder list beside the
 * bookshelf. Launch and new intents go through processIntentData, which closes the menu and then
 * routes share extras, URL schemes, picked files and push types to a tab, a detail screen or a
 * fragment. Purchase broadcasts reach a weak-referenced handler that updates the shelf and starts
 * downloads. Network, RxBus, update-check and analytics hooks are registered in onCreate and
 * onResume and released in onDestroy and onPause. The shelf fragment, folder fragment and sliding
 * menu are cross-linked after every tab change.
 */
package com.pelvetor.home;

import app.plugin.PluginInstallManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvetor.app.update.AppUpdateManager;
import com.pelvetor.app.update.UpdateChecker;
import com.pelvetor.app.update.UpdateInfo;
import com.pelvetor.bookshop.activity.BookDetailObletecActivity;
import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.bookshop.activity.BookDetailPublishActivity;
import com.pelvetor.bookshop.fragment.BookShudanDetailFragment;
import com.pelvetor.bookshop.fragment.BookSubjectDetailFragment;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.broadcast.DocumentPurchaseReceiver;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.document.home.DocumentCategoryMainFragment;
import com.pelvetor.document.ui.DocumentListWithCategoryMenuFragment;
import com.pelvetor.home.BottomTabLayout.TabType;
import com.pelvetor.newshelf.QrCodeScanDocReceiver;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;
import com.pelvetor.newshelf.fragment.DocinShelfFragment.ViewType;
import com.pelvetor.newshelf.fragment.FolderFragment;
import com.pelvetor.newshelf.fragment.GridStyleShelfFragment;
import com.pelvetor.newshelf.fragment.ListStyleShelfFragment;
import com.pelvetor.newshelf.ui.DocinSystemMsgActivity;
import com.pelvetor.reader.base.receiver.NetworkChangeReceiver;
import com.pelvetor.survey.UserSurveyActivity;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import app.cloud.ShelfSyncHelper;
import app.common.util.ActivityTransition;
import app.common.util.AppExit;
import app.common.util.DocumentNavigator;
import app.cache.BookShelfHelper;
import app.model3.DocumentDetail;
import app.model3.DocumentResult;
import app.sensitive.SensitiveManager;
import app.share.OpenInHandler;
import app.share.OpenInParams;
import app.startup.PushRegistrar;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.statistics.BackStatisticsService;
import app.stats.BehaviorEvent;
import storage.StorageAccess;
import app.survey.SurveyApi;
import app.survey.SurveyRecord;
import app.util.AppUtils;
import app.util.VerifyDialogs;
import app.vip.VipConstants;
import app.storage.BookDao;
import util.ActivityStyler;
import util.AppContext;
import util.ClipboardUtil;
import util.Logger;
import util.Logger2;
import util.ToastUtil;
import tasks.StartupTasks;
import tabs.TabHelper;

import java.lang.ref.WeakReference;

public class DocinHomeActivity extends SlidingFragmentActivity
                implements BottomTabLayout.TabEventListener, NetworkChangeReceiver.NetChangeListener,
                View.OnClickListener {

    private static final String TAG = "DocinHomeActivity";
    /**
     * Static, so every instance in the process shares it; onTabChecked ignores a re-selection of
     * this tab, and openIn picks a default tab only while it is still null.
     */
    public static TabType currentTab;

    public static String bdLinkSubcategoryId; // 传递过来的分类id
    /**
     * Set together with bdLinkSubcategoryId when a secondlist link arrives, so the document
     * screens can read both after the DOCUMENT tab is selected.
     */
    public static boolean bdLinkSkip;

    private SlidingMenu mSlidingMenu;
    /**
     * Time of the last back press that showed the exit hint; handlerAppExit compares it against a
     * 2000 ms window.
     */
    private long mExitTime;
    private FolderFragment mFolderFragment;
    private DocinShelfFragment mShelfFragment;

    /**
     * RxBus tag that handleAutoLogin subscribes to.
     */
    public static final String OPENIN_AUTOLOGIN_ACTION = "com.pelvetor.newshelf.openin.autologin.RECEIVER";
    public static final String OPENIN_AUTOLOGIN_ATFER = "com.pelvetor.newshelf.openin.autologin.after";

    private MainHandler mDocinHomeHandler;
    /**
     * Created by handleOpenInFromBrowser or openLoginActivityToAutoLogin and reused by
     * handleAutoLogin and onStop, so it stays null until a browser link or an auto-login request
     * comes in.
     */
    private OpenInHandler mLoginAutoUtil;
    private DocumentPurchaseReceiver mDocumentPurchaseReceiver;
    private DocumentResult mPurcharseResponse;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Starts true so the first onResume checks for updates; afterwards it takes the server's
     * forceUpdate value, so later resumes re-check only while an update is forced.
     */
    private boolean isForceUpdate = true;// 是否是强制升级标识

    public BottomTabLayout tabView; // 底部切换栏
    private Context mContext;
    private QrCodeScanDocReceiver mScanDocReceiver;
    private FrameLayout mainContent;

    private AppUpdateManager mAppUpdateManager; // 升级的管理器
    /**
     * True until the first connected callback in onNetChange; each disconnect sets it back, so the
     * first connection after a drop runs the update check again.
     */
    private boolean isFirst = true; // 标识

    /**
     * Class name or action of the last intent passed to checkDoubleClick, paired with mClickTime
     * to spot repeat launches.
     */
    private String mActivityJumpTag; // 数值的标记值
    private long mClickTime; // 数值的标记值

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which reads mainContent's id. initSlidingMenu must
        // run before processIntentData, which calls mSlidingMenu.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_main);
        ActivityStyler.applyWindowStyle(this);
        ActivityStyler.applyStatusBarStyle(this);

        initView();
        initData();
        // 初始化 SlidingMenu
        initSlidingMenu();
        Logger.info("DocinHomeActivity", "processIntentData >>> onCreate");
        processIntentData(getIntent());

        // Kept in a field so onDestroy can unregister the purchase receiver from the same manager.
        mLocalBroadcastManager = DocinApplication.getInstance().getLocalBroadcastManager();
        DocinApplication.getInstance().addActivity(this); // 将自己添加到 Activity 列表
        NetworkChangeReceiver.listeners.add(this); // 注册网络状态的监听
        PluginInstallManager.getInstance().registerProgressReceiver(this); //注册插件安装进度的监听

        // 注册接收二维码扫描的书籍信息
        mScanDocReceiver = new QrCodeScanDocReceiver(this);
        IntentFilter filter = new IntentFilter(QrCodeScanDocReceiver.ACTION_DOC_SCAN);
        this.registerReceiver(mScanDocReceiver, filter);// 注册接受

        // Created before the purchase receiver because the receiver is handed this handler to post
        // its results.
        mDocinHomeHandler = new MainHandler(this);

        // 注册取消或者购买后的更新操作
        mDocumentPurchaseReceiver = new DocumentPurchaseReceiver(mDocinHomeHandler);
        IntentFilter mDocumentPurcharseIntentFilter = new IntentFilter(
                        DocumentPurchaseReceiver.purchaseAction);
        mLocalBroadcastManager.registerReceiver(mDocumentPurchaseReceiver,
                        mDocumentPurcharseIntentFilter);
        // register RxBus manual
        RxBus.get().register(DocinHomeActivity.this);

        PushAgent.getInstance(this).onAppStart();
        PushRegistrar.registerPush();

        // APP启动进行数据统计
        Logger.debug("BackStatisticsManager", "APP启动进行数据统计");
        // Starts the statistics service; the callback only logs.
        BackStatisticsService.getInstance().start(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "notification注册成功");
            }
        });

        // The survey is shown, if one is due, only after the show action has been sent.
        SurveyApi.sendShowAction(new Runnable() {
            @Override
            public void run() {
                SurveyRecord.showSurveyIfNeeded(DocinHomeActivity.this);
            }
        });
        SensitiveManager.getInstance().update();
        // init 初始化需要执行的任务
        StartupTasks.getInstance().start();
    }

    private void initView() {
        mContext = DocinHomeActivity.this;
        mainContent = (FrameLayout) findViewById(R.id.main_content);
        // 设置 底部导航栏
        tabView = (BottomTabLayout) findViewById(R.id.tabLayout);
        // This activity receives tab selections through onTabChecked.
        tabView.setOnTabEventListener(this);
    }

    private void initData() {
        // The navigator needs both the activity and the container id before any tab or fragment is
        // shown.
        FragmentNavigator.getInstance().setActivity(this);
        FragmentNavigator.getInstance().setContainerId(mainContent.getId());
    }

    // 初始化 SlidingMenu
    private void initSlidingMenu() {
        // 菜单部分
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setBackgroundColor(Color.parseColor("#0d3043"));
        mSlidingMenu.setMode(SlidingMenu.LEFT);// 默认从左侧:LEFT
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        mSlidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        mSlidingMenu.setFadeDegree(0);
        mSlidingMenu.setBehindScrollScale(0);
        // The slide_menu_fragment_id container is inflated from this layout, so it must be set
        // before the transaction below.
        setBehindContentView(R.layout.sliding_menu);
        // 生成新的
        mFolderFragment = new FolderFragment();
        // commitAllowingStateLoss lets the transaction run even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.slide_menu_fragment_id,
                        mFolderFragment).commitAllowingStateLoss();
    }

    // 在主线程中显示提示
    public void showToastInMainThread(final String toast) {
        // Posts to the UI thread, so callers on any thread can show a toast.
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtil.showToast(toast);
            }
        });
    }

    /**
     * Holds the activity only weakly, so pending messages do not keep a destroyed activity alive,
     * and ignores messages once it is gone or finishing.
     */
    public static class MainHandler extends Handler {
        /** Activity对象用弱引用 */
        public final WeakReference<DocinHomeActivity> activityRef;

        public MainHandler(DocinHomeActivity activity) {
            activityRef = new WeakReference<DocinHomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DocinHomeActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    // 273 reloads the shelf and 272 handles a purchase result; any other code is
                    // dropped.
                    case 273: // 刷新书架
                        activity.handlerDownloadNotify();
                        break;
                    case 272: // 购买结果
                        activity.handlerPurcharseSuccess();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 更新书架购买的内容 -- 处理图书的下载程序
     */
    private void handlerPurcharseSuccess() {
        // The purchase result is read from the application object, not from the message; nothing
        // happens if none is stored.
        mPurcharseResponse = DocinApplication.getInstance().purcharseResponse;
        if (mPurcharseResponse == null) {
            return;
        }
        switch (mPurcharseResponse.getStatus()) {
            // Statuses 3 and 0 both count as success: toast, recharge broadcast, then the download
            // step. 1 and 2 only toast, and any other status is ignored.
            case 3:
            case 0:
                ToastUtil.showToast("购买成功");
                // 发送广播, 充值成功
                UserRechargeBroadcastReceiver.sendRechargeSuccessBroadcast(mContext);
                downloadDocumentAfterPurchase();// 处理自动下载
                break;
            case 1:
                ToastUtil.showToast("购买失败，请重新购买");
                break;
            case 2:
                ToastUtil.showToast("余额不足");
                break;
            default:
                break;
        }
    }

    private void downloadDocumentAfterPurchase() {
        // Uses the document from the purchase result stored in handlerPurcharseSuccess, so it must
        // run only after that field is set.
        DocumentDetail detail = mPurcharseResponse.getDocument();
        
        Logger2.print(detail);
        
        //判断是不是商业化的文档 
        if (!detail.isCommercialKitDocument()) {
            // 可以去书籍的cache中进行查找是否存在
            BookMetaInfo book = BookShelfHelper.findBookByDocumentId(detail
                            .getDocument_id());
            // Marks a cached book as purchased only once, in memory and in BookDao, and records
            // the invoice id in both places.
            if (book != null && !book.isPurchased) {
                book.setInvoiceId(detail.invoice_id);
                book.isPurchased = true;
                BookDao.getInstance().updatePayFlag(book.getBookId(),
                                detail.invoice_id, true);
            }
            AppUtils.startBookDownload(book);
        }
    }

    private String[] getSplitResult(String content) {
        String[] result = content.split("&");

        for (int i = 0; i < result.length; i++) {
            int a = result[i].indexOf("=");
            String tmp = result[i].substring(a + 1, result[i].length());
            result[i] = tmp;
        }

        return result;
    }

    @Override
    public void onTabChecked(TabType type) {
        // Set before the same-tab check, so it is reset even when nothing else changes.
        VipConstants.vipAreaSource = "FROM_MONTH_AREA";

        // 重复选择了相同的Tab
        if (currentTab != null && currentTab.equals(type)) {
            return;
        }

        switch (type) {
            case BOOKSHELF:
                // Rebuilds the menu and its FolderFragment, then allows full-screen swiping; every
                // other tab disables swiping.
                initSlidingMenu();
                mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                AnalyticsEvents.onEvent(mContext, "Y_MenuPart_C", "书架模块载入");
                AnalyticsEvents.onEvent(mContext, "YCJ_Menu_Click_ShuJia_Module", "书架-书架模块载入");
                BackStatisticsManager.getInstance().sendStatistics("40", new BehaviorEvent());

                break;
            // 书店
            case BOOKSHOP:
                // 设置菜单不可侧滑
                mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                AnalyticsEvents.onEvent(mContext, "Y_MenuPart_C", "书城模块载入");
                AnalyticsEvents.onEvent(mContext, "YCJ_Menu_Click_ShuCheng_Module", "菜单-点击书城模块");
                BackStatisticsManager.getInstance().sendStatistics("43", new BehaviorEvent());

                break;
            // 文档
            case DOCUMENT:
                // 设置菜单不可侧滑
                mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                AnalyticsEvents.onEvent(mContext, "Y_MenuPart_C", "文档模块载入");
                AnalyticsEvents.onEvent(mContext, "YCJ_Menu_Click_WenDang_Module",
                                "菜单-点击文档模块");
                BackStatisticsManager.getInstance().sendStatistics("42", new BehaviorEvent());

                // The counter counts DOCUMENT selections; once it is above 1, a close event goes
                // to the category menu before the counter increases.
                if (DocumentListWithCategoryMenuFragment.RxBusEventType.DOCUMENT_CATEGORY_MENU_OPEN_COUNT > 1) {
                    RxBus.get().post("DOCUMENT CATEGORY MENU CLOSE", 0);
                }
                DocumentListWithCategoryMenuFragment.RxBusEventType.DOCUMENT_CATEGORY_MENU_OPEN_COUNT++;
                TabHelper.onDocumentTabSelected(DocinHomeActivity.this);
                break;
            // 订阅
            case SUBSCRIBE:
                // 设置菜单不可侧滑
                mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                RxBus.get().post("PLUS_VIP_DATA_REFRESH", 0);// 窗口的刷新
                AnalyticsEvents.onEvent(mContext, "Y_MenuPart_C", "订阅模块载入");
                AnalyticsEvents.onEvent(mContext, "YCJ_Menu_Click_DingYue_Module", "菜单-点击订阅模块");
                AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Subscribe_Load", "APP-订阅模块载入");
                BackStatisticsManager.getInstance().sendStatistics("41", new BehaviorEvent());
                break;
            case PERSONAL:
                // 设置菜单不可侧滑
                mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                AnalyticsEvents.onEvent(mContext, "Y_MenuPart_C", "我的模块载入");
                AnalyticsEvents.onEvent(mContext, "YCJ_Menu_Click_WoDe_Module",
                                "菜单-点击我的模块");
                BackStatisticsManager.getInstance().sendStatistics("44", new BehaviorEvent());
                RxBus.get().post("PLUS_VIP_DATA_REFRESH", 0);

                break;

        }

        // 当菜单是打开状态的，需要关闭
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        }

        // 底部导航栏隐藏时重新显示
        if (!tabView.isShown()) {
            tabView.showTabLayout();
        }

        // currentTab is updated before showTabRoot, so the navigator works with the newly chosen
        // tab.
        currentTab = type;
        FragmentNavigator.getInstance().showTabRoot();

        // Runs after every tab change so the shelf fragment, the current FolderFragment and the
        // menu stay linked.
        initDataForDocinShelfFragment();
    }

    private void initDataForDocinShelfFragment() {
        // getOrCreateShelfFragment either returns the existing shelf fragment or creates one, so
        // this also refreshes the cached mShelfFragment.
        mShelfFragment = (DocinShelfFragment) FragmentNavigator.getInstance().getOrCreateShelfFragment(DocinShelfFragment.class);
        mFolderFragment.setShelfFragment(mShelfFragment);

        mShelfFragment.setFolderFragment(mFolderFragment);
        mShelfFragment.setSlidingMenu(mSlidingMenu);

        // 父窗口与子窗口的关联性
        mShelfFragment.setBottomTabLayout(tabView);
    }

    /**
     * Implemented by the document list fragment; processBaiduAppLink calls it to jump straight to
     * the subcategory saved in bdLinkSubcategoryId.
     */
    public interface SubcategorySkipListener {
        public void skipToDocumentSubcategory();
    }

    private SubcategorySkipListener bdlinkSkipInterface;

    /**
     * 百度的跳转程序
     * 
     * @param bdlinkStr
     */
    private void processBaiduAppLink(String bdlinkStr) {
        // A link without '?' has no parameters and is ignored.
        if (!bdlinkStr.contains("?")) {
            return;
        }

        // Only the first parameter value is used, as a document id or a subcategory id.
        String[] param = getSplitResult(bdlinkStr);

        // 百度文档页面处理
        if (bdlinkStr.contains("docdetail")) {
            String doc_id = param[0];
            // Select the DOCUMENT tab before opening the preview, so returning from the preview
            // lands on the document screen.
            tabView.setChecked(TabType.DOCUMENT);
            Logger2.print(doc_id);
            PreViewActivity.PreViewParams params = new PreViewActivity.PreViewParams();
            params.documentId = doc_id;
            
            // 直接打开预览页面
            PreViewActivity.start((Activity) mContext, params);
        } else if (bdlinkStr.contains("secondlist")) {// 判断是不是有分类
            // 百度文档二级列表
            String secondId = param[0];
            // The statics are set before the tab switch so screens created by the switch can read
            // them.
            bdLinkSkip = true;
            bdLinkSubcategoryId = secondId;

            tabView.setChecked(TabType.DOCUMENT);

            // If the shown fragment is already the category main fragment with content, the jump
            // happens now; otherwise only the statics record it.
            Fragment content = FragmentNavigator.FragmentRecord.getFragment(FragmentNavigator.getInstance().currentRecord);
            if (content instanceof DocumentCategoryMainFragment) {
                DocumentCategoryMainFragment mDocumentMainContent = (DocumentCategoryMainFragment) content;
                if (mDocumentMainContent.getContentFragment() != null) {
                    bdlinkSkipInterface = mDocumentMainContent.getContentFragment();
                    bdlinkSkipInterface.skipToDocumentSubcategory();
                }
            }
        }
    }

    private void defaultTab() {
        TabHelper.selectDefaultTab(this);
    }

    private void handlerDownloadNotify() {
        // Called for handler message 273.
        getShelfFragment().reloadBooks(); // 刷新书架
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistration mirrors onCreate: network listener, activity list, plugin progress
        // receiver, scan receiver, purchase receiver and RxBus.
        NetworkChangeReceiver.listeners.remove(this);
        DocinApplication.getInstance().removeActivity(this);

        // Resets the application's open-folder id, folder name and refresh flags to their defaults
        // for the next start.
        DocinApplication.getInstance().mCurrentOpenFolderID = -2;
        DocinApplication.getInstance().mCurrentOpenFolderName = "我的书房";
        // 默认的值
        DocinApplication.getInstance().isNeedRefreshShelf = true;
        DocinApplication.getInstance().isNeedCloud = false;

        PluginInstallManager.getInstance().unregisterProgressReceiver(this);// 反注册
        // The field is cleared after unregistering so a second call does not unregister twice.
        if (mScanDocReceiver != null) {
            this.unregisterReceiver(mScanDocReceiver);
            mScanDocReceiver = null;
        }

        if (mLocalBroadcastManager != null)
            mLocalBroadcastManager.unregisterReceiver(mDocumentPurchaseReceiver);
                    
        RxBus.get().unregister(DocinHomeActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DocinHomeActivity");
        MobclickAgent.onPause(this);
        // Paired with register() in onResume, so update events are handled only while the activity
        // is in the foreground.
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregister();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any dialog the open-in handler is showing when the activity leaves the screen.
        if (mLoginAutoUtil != null) {
            mLoginAutoUtil.dismissDialog();
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
        Logger2.log("clearbug", "DocinHomeActivity->onSaveInstanceState");
        // 不调用 super，不保存 Fragment 状态
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger2.log("clearbug", "DocinHomeActivity->onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DocinHomeActivity");
        MobclickAgent.onResume(this);
        // The first resume always checks; later resumes check only if the last result said the
        // update is forced.
        if (isForceUpdate) {
            handlerAppUpdate();
        }
        if (mAppUpdateManager != null) {
            mAppUpdateManager.register();
        }
        
        // Reached on every resume, so the shelf's view-type state is refreshed whenever the
        // activity returns.
        getShelfFragment().refreshViewTypeState();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * app升级操作
     */
    private void handlerAppUpdate() {
        // Created once and published on the application object for use elsewhere.
        if (mAppUpdateManager == null) {
            mAppUpdateManager = new AppUpdateManager(mContext);
        }
        DocinApplication.getInstance().mAppUpdateManager = mAppUpdateManager;
        mAppUpdateManager.setListener(new UpdateChecker.UpdateListener() {
            @Override
            public void onSuccess(UpdateInfo updateInfo) {
                if (updateInfo != null) {
                    // A null result leaves isForceUpdate unchanged, and onFailure changes nothing
                    // either.
                    isForceUpdate = updateInfo.forceUpdate;
                }
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
        mAppUpdateManager.checkUpdate(false, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 获得目录访问授权后，继续处理等待中的目录
        if (requestCode == 666 && resultCode == RESULT_OK && data != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            getContentResolver().takePersistableUriPermission(data.getData(),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // -1 means no folder is waiting; a waiting folder is passed to the shelf and then
            // cleared so it is handled once.
            if (StorageAccess.pendingFolderId != -1L) {
                getShelfFragment().onStoragePermissionGranted(StorageAccess.pendingFolderId);
                StorageAccess.pendingFolderId = -1L;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest intent before it is processed.
        setIntent(intent);
        Logger.info("DocinHomeActivity", "processIntentData >>> onNewIntent");
        processIntentData(intent);// 跳转
    }
    
    private void processIntentData(Intent intent) {
        // Hides the soft keyboard and closes the menu before routing, so the new screen does not
        // open under either.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE); // 隐藏输入框
        if (inputMethodManager.isActive() && getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        // 关闭侧欄
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        }

        // openIn runs first and may select a tab; pushIn then acts on the PUSH_TYPE extra, if any.
        openIn(intent); // 打开指定的 bookActivity页面
        pushIn(intent);// 根据消息类类型解决
    }

    private void pushIn(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing PUSH_TYPE gives -1, which skips all push handling.
            int type = bundle.getInt("PUSH_TYPE", -1);
            if (type > -1) {
                switch (type) {
                    case 0:
                        AnalyticsEvents.onEvent(mContext, "Y_Push_Info",
                                        "打开通知次数");
                        tabView.setChecked(TabType.PERSONAL);
                        DocinSystemMsgActivity.actionStart(this, bundle);
                        return;
                    case 1:
                        AnalyticsEvents.onEvent(mContext, "Y_Push_Info",
                                        "打开通知次数");
                        tabView.setChecked(TabType.BOOKSHOP);
                        String bId = bundle.getString("bId");
                        Intent b_intent = new Intent(this,
                                BookDetailPublishActivity.class);
                        b_intent.putExtra("book_id", bId);
                        b_intent.putExtra("come_from_push", 40);
                        ActivityTransition.startActivityAnimated(b_intent, this);
                        return;
                    case 2:
                        AnalyticsEvents.onEvent(mContext, "Y_Push_Info",
                                        "打开通知次数");
                        tabView.setChecked(TabType.BOOKSHOP);
                        String bsId = bundle.getString("sId");
                        Bundle sb = new Bundle();
                        sb.putString("subject_id", bsId);
                        sb.putInt("come_from", 1);
                        FragmentNavigator.getInstance().openFragment(BookSubjectDetailFragment.class, sb);
                        return;
                    // Types 3 and 11 break out of the switch and fall through to the DOCUMENT tab
                    // with the message screen below; every other handled type returns on its own.
                    case 3:
                        AnalyticsEvents.onEvent(mContext, "Y_Push_Info",
                                        "打开通知次数");
                        break;
                    case 4:
                        AnalyticsEvents.onEvent(mContext, "L_Orig_Push_Info",
                                        "打开通知数");
                        tabView.setChecked(TabType.BOOKSHOP);
                        String obId = bundle.getString("bId");
                        Intent ob_intent = new Intent(this,
                                BookDetailOriginalActivity.class);
                        ob_intent.putExtra("book_id", obId);
                        ob_intent.putExtra("come_from_push", 40);
                        ActivityTransition.startActivityAnimated(ob_intent, this);
                        return;
                    case 5:
                        AnalyticsEvents.onEvent(mContext, "L_Orig_Push_Info",
                                        "打开通知数");
                        tabView.setChecked(TabType.BOOKSHOP);
                        // 书单
                        String osdId = bundle.getString("sId");
                        Bundle osb = new Bundle();
                        osb.putString("shudan_id", osdId);
                        osb.putInt("come_from", 1);
                        FragmentNavigator.getInstance().openFragment(BookShudanDetailFragment.class, osb);
                        return;
                    // Switches to the normal shelf state before marking the book downloaded.
                    case 6:

                        String book_id = bundle.getString("bId");
                        changeToNormalShelfState();
                        getShelfFragment().markBookDownloaded(book_id);

                        return;
                    case 7:
                        tabView.setChecked(TabType.BOOKSHOP);
                        String bcId = bundle.getString("bId");
                        Intent obletec_intent = new Intent(this,
                                BookDetailObletecActivity.class);
                        obletec_intent.putExtra("book_id", bcId);
                        obletec_intent.putExtra("come_from_push", 40);
                        ActivityTransition.startActivityAnimated(obletec_intent, this);
                        return;
                    // The OK button resets the shelf and tries to open the book as a plugin book;
                    // if that returns false, it opens the publish detail screen on the BOOKSHOP
                    // tab instead.
                    case 8:
                        VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
                            @Override
                            public void onOKBtn(Dialog dialog) {
                                // 进入到书城界面然后进行跳转
                                dialog.dismiss();
                                changeToNormalShelfState();
                                String bId = bundle.getString("bId");
                                boolean isTryCommercial = getShelfFragment().openPluginBook(bId);
                                if (!isTryCommercial) {
                                    tabView.setChecked(TabType.BOOKSHOP);
                                    Intent intent = new Intent(DocinHomeActivity.this, BookDetailPublishActivity.class);
                                    intent.putExtra("book_id", bId);
                                    intent.putExtra("come_from_push", 40);
                                    ActivityTransition.startActivityAnimated(intent, DocinHomeActivity.this);
                                }
                            }
                            @Override
                            public void onCancelBtn(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }, this, "温馨提示", "\u4F60\u6709\u7545\u8BFB\u4E66\u7C4D\u5373\u5C06\u5230\u671F"
                                        + "，\u6293\u7D27\u9605\u8BFB\u54E6\u3002", "去阅读", "知道了");
                        AnalyticsEvents.onEvent(this, "Y_Open_Read", "过期推送通知点击");
                        return;
                    case 9:
                        VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
                            @Override
                            public void onOKBtn(Dialog dialog) {
                                // 进入到书架
                                dialog.dismiss();
                                tabView.setChecked(TabType.BOOKSHELF);
                            }

                            @Override
                            public void onCancelBtn(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }, this, "温馨提示", "\u4F60\u6709\u591A\u672C\u7545\u8BFB\u4E66"
                                        + "\u7C4D\u5373\u5C06\u5230\u671F\uFF0C"
                                        + "\u6293\u7D27\u9605\u8BFB\u54E6\u3002", "回书架查看",
                                        "知道了");
                        AnalyticsEvents.onEvent(this, "Y_Open_Read", "过期推送通知点击");
                        return;
                    case 10:
                        // 打开文档详情
                        tabView.setChecked(TabType.DOCUMENT);
                        // The -1 passed with the id is forwarded unchanged to DocumentNavigator.
                        String dId = bundle.getString("dId");

                        DocumentNavigator.openDocumentDetail(dId, mContext, -1);
                        return;
                    case 11:
                        break;
                    // Types 13 and 14 open the message screen under the SUBSCRIBE tab.
                    case 13:
                    case 14:
                        tabView.setChecked(TabType.SUBSCRIBE);
                        DocinSystemMsgActivity.actionStart(this, bundle);
                        return;
                    case 15:
                        // survey_id is expected as a numeric string; Long.parseLong throws if it
                        // is missing or not a number.
                        UserSurveyActivity.newIntent(this,
                                        Long.parseLong((String) bundle.get("survey_id")));
                        return;
                    default:
                        return;
                }
                // 切换到文档并打开消息页
                tabView.setChecked(TabType.DOCUMENT);
                DocinSystemMsgActivity.actionStart(this, bundle);
            }
        }
    }

    /**
     * 打开书籍的操作管理
     * 
     * @param intent
     */
    private void openIn(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();

        // An intent without extras selects the default tab only when no tab is set yet, so
        // bringing the screen back to the front keeps the current tab.
        if (bundle == null) {
            // A start with no extras still needs a tab; a screen brought to the front keeps its own.
            if (currentTab == null) {
                defaultTab();
            }
            return;
        }
        // Any intent with extras first returns the shelf to its normal state, which also selects
        // BOOKSHELF.
        changeToNormalShelfState();

        // 分享进入
        String oBookId = bundle.getString("WXSHARE_BOOKID");
        String oBookDocumentId = bundle.getString("WXSHARE_BOOKDOCUMENTID");
        // Share ids take priority; only when both are empty are the URL scheme, URL content and
        // file path examined.
        if (TextUtils.isEmpty(oBookId) && TextUtils.isEmpty(oBookDocumentId)) {
            String urlSchemes = bundle.getString("URL_SCHEME");
            String urlContent = bundle.getString("URL_CONTENT");
            String path = bundle.getString("PATH_FILE");

            if (TextUtils.isEmpty(path) && TextUtils.isEmpty(urlContent)) {
                String browser = ClipboardUtil.getText();
                if (!TextUtils.isEmpty(browser)
                                && browser.contains("docinbookiphone://")) {
                    tabView.setChecked(TabType.BOOKSHELF);
                } else {
                    defaultTab();
                }
                return;// 不是本地打开的书籍
            }

            // 判断是不是支持百度
            if (TextUtils.equals(urlSchemes, "docinbaidu")) {
                processBaiduAppLink(urlContent);
                return;// 百度打开的功能
            }
            // handleOpenIn stores the parsed parameters on the application before BOOKSHELF is
            // selected, so the shelf can find them.
            handleOpenIn(intent);// 跳转到指定的界面操作管理

            tabView.setChecked(TabType.BOOKSHELF);

        } else {
            // Marks the app as opened by an intent before the publish detail screen opens with the
            // shared book and document ids.
            DocinApplication.getInstance().isAutoOpenByIntent = true; // 开启的方式
            tabView.setChecked(TabType.BOOKSHOP);
            Intent b_intent = new Intent(this, BookDetailPublishActivity.class);
            b_intent.putExtra("book_id", oBookId);
            b_intent.putExtra("document_id", oBookDocumentId);
            ActivityTransition.startActivityAnimated(b_intent, this);

            return;

        }

    }

    /**
     * 得到shelf 执行使用的作用
     * 
     * @return
     */
    public DocinShelfFragment getShelfFragment() {
        // Lazily fetches the shelf fragment, so callers such as onResume and onNetChange work
        // before any tab has been chosen.
        if (mShelfFragment == null) {
            mShelfFragment = (DocinShelfFragment) FragmentNavigator.getInstance().getOrCreateShelfFragment(
                            DocinShelfFragment.class);
        }
        return mShelfFragment;
    }

    /**
     * 改变书架显示的状态
     */
    private void changeToNormalShelfState() {
        // Selects BOOKSHELF only when it is not already current, so onTabChecked is not run again.
        if (currentTab != TabType.BOOKSHELF) {
            tabView.setChecked(TabType.BOOKSHELF);
        }
        try {
            ViewType viewType = getShelfFragment().getViewType();
            if (viewType == ViewType.GridType) {
                GridStyleShelfFragment gridFragment = getShelfFragment().getGridFragment();
                if (gridFragment != null) {
                    // For grid and list views: an upload in progress shows the scan progress, and
                    // edit mode is exited. For the SD card view, the shelf returns to its root.
                    if (gridFragment.bookAdapter.isUpload)
                        getShelfFragment().showScanProgress();

                    // 是不是在编辑状态中
                    if (gridFragment.bookAdapter.isEditing) {
                        gridFragment.exitEditMode();
                    }
                }
            } else if (viewType == ViewType.ListType) {
                ListStyleShelfFragment listFragment = getShelfFragment().getListFragment();
                if (listFragment != null) {
                    if (listFragment.adapter.isUpload)
                        getShelfFragment().showScanProgress();

                    // 是不是在编辑状态中
                    if (listFragment.adapter.isEditing) {
                        listFragment.exitEditMode();
                    }
                }
            } else if (viewType == ViewType.SDCard) {
                getShelfFragment().showBookshelfRoot();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 防止短时间内重复跳转到同一个页面
     *
     * @param intent
     * @return
     */
    public boolean checkDoubleClick(Intent intent) {
        String overrideDoubleClickActivityName;
        boolean result = true;

        // 没有组件也没有 action 时不拦截
        if (intent.getComponent() != null)
            overrideDoubleClickActivityName = intent.getComponent().getClassName();
        else if (intent.getAction() != null)
            overrideDoubleClickActivityName = intent.getAction();
        else
            return true;

        // Blocks a repeat of the same target within 500 ms. Example: a launch at uptime 10000 and
        // the same target at 10300 gives 10000 >= 9800, so it is blocked. At 10600 the check is
        // 10000 >= 10100, which is false, so it is allowed.
        if (overrideDoubleClickActivityName.equals(mActivityJumpTag)
                && mClickTime >= (SystemClock.uptimeMillis() - 500)) {
            result = false;
        }
        // 返回记录
        mActivityJumpTag = overrideDoubleClickActivityName;
        mClickTime = SystemClock.uptimeMillis();
        return result;
    }
    
    @Override
    @SuppressLint("RestrictedApi")
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Activity.startActivity also goes through this method, so plain launches are throttled
        // too.
        if (checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In the four non-shelf tabs, back pops a fragment first and goes to the exit check
            // only when nothing was popped.
            switch (currentTab) {
                case BOOKSHOP:
                case DOCUMENT:
                case SUBSCRIBE:
                case PERSONAL:
                    if (!FragmentNavigator.getInstance().popFragment()) {
                        handlerAppExit();
                    }
                    break;
                case BOOKSHELF:
                    if (!FragmentNavigator.getInstance().popFragment()) {
                        // On the shelf, back first cancels upload progress, edit mode or the SD
                        // card view; only a shelf in none of those states reaches the exit check.
                        ViewType viewType = mShelfFragment.getViewType();
                        if (viewType == ViewType.GridType) {
                            if (mShelfFragment.getGridFragment().bookAdapter.isUpload) {
                                mShelfFragment.showScanProgress();
                                return true;
                            }
                            // 是不是在编辑状态中
                            if (mShelfFragment.getGridFragment().bookAdapter.isEditing) {
                                mShelfFragment.getGridFragment().exitEditMode();
                                return true;
                            }
                        } else if (viewType == ViewType.ListType) {
                            if (mShelfFragment.getListFragment().adapter.isUpload) {
                                mShelfFragment.showScanProgress();
                                return true;
                            }
                            // 是不是在编辑状态中
                            if (mShelfFragment.getListFragment().adapter.isEditing) {
                                mShelfFragment.getListFragment().exitEditMode();
                                return true;
                            }
                        } else if (viewType == ViewType.SDCard) {
                            mShelfFragment.showBookshelfRoot();
                            return true;
                        }
                        handlerAppExit();// 退出
                    }
                    break;
            }
            // Back is always consumed here, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出程序
     */
    private void handlerAppExit() {
        // The first press, or any press more than 2000 ms after the last hint, only shows the hint
        // and restarts the window; a second press inside it saves the shelf view type and exits.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtil.showToast("再按一次退出悦书阁");
            mExitTime = System.currentTimeMillis();
        } else {
            // 退出
            if (mShelfFragment != null) // 保存当前界面的显示
                mShelfFragment.saveViewType();
            AppExit.exitApp();
        }
    }

    /**
     * 处理打开书籍
     * 
     * @param intent
     */
    private void handleOpenIn(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            OpenInParams openInParams = new OpenInParams(); // 需要传递的参数
            String path = bundle.getString("URL_CONTENT");
            String pathFile = bundle.getString("PATH_FILE");
            // getLong returns 0 when PATH_FILE_ID is absent.
            openInParams.timestamp = bundle.getLong("PATH_FILE_ID");

            boolean isFileType = bundle.getBoolean("FILE_TYPE");
            DocinApplication.getInstance().isNeedRefreshShelf = true;

            // A file path wins over URL content. With FILE_TYPE set, the file is imported. Without
            // it, only archives ending in zip, rar or 7z set flagTwoSet; any other type shows the
            // unsupported toast.
            if (!TextUtils.isEmpty(pathFile)) {// 打开文件
                // 本地文件的刷新（文件单独的处理机制）
                ShelfSyncHelper.refreshShelfData(this);
                if (isFileType) {// 采取的是选取的文件类型
                    openInParams.flagOneSet = true; // 导入的操作
                } else {
                    openInParams.flagOneSet = false; // 此种状况下只能够定位
                    // The path is lower-cased before the suffix checks, so "BOOK.ZIP" matches too.
                    if (pathFile.toLowerCase().endsWith("zip") || pathFile.toLowerCase().endsWith("rar")
                                    || pathFile.toLowerCase().endsWith("7z")) {
                        openInParams.flagTwoSet = true;
                        ToastUtil.show("压缩包来了~");
                    } else {
                        ToastUtil.show("很抱歉，暂不支持此格式的图书");
                    }
                }
            } else if (!TextUtils.isEmpty(path) && path.contains("docinbookiphone://")) {
                openInParams = handleOpenInFromBrowser(path);
            }
            // Stored even when no branch filled it, so the application always holds the result of
            // the latest open-in.
            DocinApplication.getInstance().mLoginResult = openInParams;
        }
    }

    private OpenInParams handleOpenInFromBrowser(String path) {
        Logger.info(TAG, "触屏版进来 " + path);
        if (!path.startsWith("docinbookiphone://")) { // 从链接过来的方式（通过浏览器进行打开的方式）
            path = path.substring(path.indexOf("docinbookiphone://"));
        }
        // The handler is kept in mLoginAutoUtil so the auto-login event and onStop can reach it
        // later.
        mLoginAutoUtil = new OpenInHandler(this);// 这章图书给的是一个链接的地址
        mLoginAutoUtil.setUrl(path);
        return mLoginAutoUtil.parseOpenInUrl(false);
    }

    @Override
    public void onNetChange(boolean isConnected) {
        if (isConnected) {
            // The update check runs once per connection; the old listener is cleared first so a
            // stale callback cannot change isForceUpdate.
            if (isFirst) {
                isFirst = false;
                if (mAppUpdateManager != null) {
                    mAppUpdateManager.setListener(null);
                }
                handlerAppUpdate();
            }
            // 重新连接网络的时候更新到
            getShelfFragment().refreshViewTypeState();
        } else {
            // Re-arms the update check for the next reconnect, then warns the user and pauses the
            // shelf scan.
            isFirst = true;

            showToastInMainThread(AppContext.getString(R.string.docin_no_book_network_hint));
            // 显示网络状态的改变
            getShelfFragment().pauseScan();
        }
    }
    
    @Subscribe(tags = {@Tag(OPENIN_AUTOLOGIN_ACTION)}, thread = EventThread.MAIN_THREAD)
    public void handleAutoLogin(Integer purchaseResult) {
        // Ignored when no open-in link has created the handler.
        if (mLoginAutoUtil != null) {
            mLoginAutoUtil.openLogin(false); // autoLogin
        }
    }
    
    // 调整到首页对应的象限 -- 需要进行处理的操作
    @Subscribe(tags = {@Tag("PLUS_VIP_LOCATE_HOME_AREA")}, thread = EventThread.MAIN_THREAD)
    public void locateHomeArea(Integer integer) {
        // clearActivity on the application runs before the tab switch. Status code 1 selects
        // DOCUMENT, 2 selects BOOKSHOP, and any other value leaves the tab unchanged.
        DocinApplication.getInstance().clearActivity();
        
        if(VipConstants.statusCode == 1) { // 文档
            tabView.setChecked(TabType.DOCUMENT);
        } else if (VipConstants.statusCode == 2) {
            tabView.setChecked(TabType.BOOKSHOP);
        }
        
    }

    /**
     * 自动登录打开链接
     * 
     * @param urlContent
     * @param dataid
     */
    public void openLoginActivityToAutoLogin(String urlContent, String dataid) {
        // Reuses the handler from an earlier open-in when there is one, otherwise creates it.
        if (mLoginAutoUtil == null) {
            mLoginAutoUtil = new OpenInHandler(this);
        }
        mLoginAutoUtil.openLoginFromUrl(urlContent, dataid);
    }

}
