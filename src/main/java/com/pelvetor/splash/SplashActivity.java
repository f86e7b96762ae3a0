/*
 * A launch screen that waits for privacy consent, loads app data off the main thread, then opens
 * DocinHomeActivity with whatever the launching intent asked for. initData sends a config request
 * and runs PrivacyChecker; passing, skipping or agreeing in the forced dialog leads to doInit.
 * doInit loads reader preferences, records first use and starts initAppData. initAppData loads
 * books on an RxJava io thread and calls openShelf on the main thread whether it completes or
 * fails. openShelf builds the home intent with the URL_*, PATH_* and FILE_TYPE extras and hands it
 * to handleSplashGoWhere. There the ad data store's net-fail callback finally starts it and
 * finishes the splash.
 */
package com.pelvetor.splash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pelvetor.app.ForceAgreePrivacyDialog;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.reader.base.base.BaseActivity;

import app.util.DeviceIdHelper;
import app.util.PrefUtils;
import app.util.BookFileScanner;
import helper.UriPathResolver;

import app.startup.UmengInitializer;
import app.startup.AppInitializer;

import app.prefs.SharedPrefs;

import util.AppContext;
import util.Logger;
import util.ToastUtil;
import util.ActivityStyler;

import network.NetworkStatus;
import app.network.api.BookstoreApi;

import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;

import app.channel.ChannelUtils;

import app.account.UserAccountManager;
import app.account.BookShelfService;

import app.storage.BookDao;

import app.files.BookFileFilter;

import com.bumptech.glide.Glide;

import app.bookstore.api.BookStoreApi;

import app.rx.BaseObserver;

import app.config.OnlineConfig;

import ad.AdDataStore;
import ad.NetFailCallback;

import app.stats.BehaviorEvent;

import reader.db.ReadRecordStore;

import system.SystemState;

import privacy.PrivacyChecker;

import api.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {

    private final AdDataStore mAdDAO = new AdDataStore();
    
    /**
     * Keys of the extras bundle that both openShelf and DocinOpenInActivity build for
     * DocinHomeActivity.
     */
    public static final String URL_SCHEME = "URL_SCHEME";
    public static final String URL_CONTENT = "URL_CONTENT";
    public static final String PATH_FILE = "PATH_FILE";
    public static final String PATH_FILE_ID = "PATH_FILE_ID";
    public static final String FILE_TYPE = "FILE_TYPE";
    
    /**
     * Callback handed to AdDataStore.notifyNetFail. It holds the activity weakly, so if the splash
     * has already been collected when onNetFail fires, nothing is started.
     */
    public static class SplashAdListener implements NetFailCallback {
        public WeakReference<SplashActivity> activityRef;
        /**
         * 1 when raw extras are forwarded and 2 for the built bundle; only 2 adds the
         * not-fullscreen window flag.
         */
        public int destination;
        public Intent targetIntent;
        
        public SplashAdListener(SplashActivity activity, int destination, Intent targetIntent) {
            this.activityRef = new WeakReference<SplashActivity>(activity);
            this.destination = destination;
            this.targetIntent = targetIntent;
        }

        @Override
        public void onNetFail() {
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                Logger.debug("ad-test", "SplashOnGetAdDataListener->onNativeFail->gotoHomeActivity");
                activity.gotoHomeAcitivty(destination, targetIntent);
            }
        }
    }
    
    private void handleSplashGoWhere(int destination, Intent targetIntent) {
        // Navigation does not start here. The listener's onNetFail starts the target intent once
        // the ad store calls it, and statistic "28" is sent on each call.
        mAdDAO.notifyNetFail(1, new SplashAdListener(SplashActivity.this, destination, targetIntent));
        BackStatisticsManager.getInstance().sendStatistics("28", new BehaviorEvent());
    }
    
    private void handleAdDataDownload(String imgurl) {
        try {
            // Downloads the image into Glide's cache at its original size, since Integer.MIN_VALUE
            // is Glide's SIZE_ORIGINAL. The get() call blocks until the download finishes, and any
            // failure is only printed.
            File targetFile = Glide.with(getApplicationContext()).downloadOnly().load(imgurl)
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void initAppData() {
        
        Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                
                // Scanning runs before the shelf load, and failures in either are caught so
                // AppInitializer still runs. An exception thrown by AppInitializer.init instead
                // reaches onError.
                try {
                    updateDataModel();
                    initShelfData();
                } catch(Exception e) {
                    e.printStackTrace();
                }
                
                AppInitializer initializer = new AppInitializer();
                initializer.init();
                
                // Only completion is signalled; onNext never receives a value.
                emitter.onComplete();
            }
            
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Object>() {

                /**
                 * 初始化出错时，仍然需要打开书架。
                 */
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // The shelf opens on errors too, so a failed initialization still leaves the
                    // splash.
                    openShelf();
                }
                
                @Override
                public void onComplete() {
                    openShelf();
                }
                
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Object t) {
                    
                }
            }
        );

    }

    private void bookshop(){
        // The config request runs on an io thread. The success and API-error handlers are empty,
        // so the response is not used here, and other errors go to BaseObserver's handling.
        String onlineConfig = BookStoreApi.getInstance().buildOnlineConfigRequest();
        ApiClient.getInstance().getRetrofit().create(BookstoreApi.class)
                .fetchBoutiqueBook(onlineConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<OnlineConfig>() {
                    @Override
                    public void onSuccess(OnlineConfig response) {}
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onApiError(String code, OnlineConfig response) {

                    }
                });
    }


    private void initShelfData() {
        UserAccountManager userAccount = new UserAccountManager(this);
        String userid = "-1";
        // Only after a successful account sync do the user id, the application's uid, channel and
        // obletec_uid, and stored system messages get filled in; otherwise userid stays "-1".
        // Either way, every book for folder -2 is loaded into mAllBookData.
        if (userAccount.syncUserInfo()) {
            // user
            userid = userAccount.userScore;
            DocinApplication.getInstance().uid = userAccount.userAddress;
            DocinApplication.getInstance().channel = userAccount.userCity;
            // obletec_uid
            DocinApplication.getInstance().setObletec_uid(userAccount.userCountry);

            // 读取推送消息记录
            DocinApplication.getInstance().mAppMsgInfos.addAll(ReadRecordStore.getInstance().getSystemMessages(userAccount.userAddress));
        }

        // 读取全部书籍信息
        String folderName = BookDao.getInstance().getFolderName(-2L);
        DocinApplication.getInstance().mAllBookData = BookDao.getInstance().getAllBooks("-2", userid, folderName, false);
    }
    
    private void updateDataModel() {

        // The folder name is looked up and its return value ignored before the imported-book scan
        // runs.
        BookDao.getInstance().getFolderName(0L);

        BookFileScanner.scanImportedBooks(this);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.splash;
    }

    @Override
    public void initView() {
        ActivityStyler.applyStyle(this);
    }
    @Override
    public void initData() {
        super.initData();
        // The config request goes out before the privacy check, so it is sent whatever the check
        // decides.
        bookshop();
        PrivacyChecker.check(new PrivacyChecker.CheckCallback() {
            @Override
            public void onPassed() {
                doInit();
            }

            @Override
            public void onSkipped() {
                doInit();
            }

            @Override
            public void onForceAgree(final String policy) {
                // Only this outcome holds back doInit until the user answers the dialog.
                showForceDialog(policy);
            }
        });

    }

    private void showForceDialog(final String policy) {
        ForceAgreePrivacyDialog forceDialog = new ForceAgreePrivacyDialog(this);
        forceDialog.show();
        forceDialog.setListener(new ForceAgreePrivacyDialog.AgreeListener() {
            @Override
            public void onAgree(com.pelvetor.app.ForceAgreePrivacyDialog dialog) {
                // Agreeing initializes first and saves the policy afterwards. Disagreeing finishes
                // the splash without any initialization.
                dialog.dismiss();
                doInit();
                SystemState.saveAgreedPolicy(policy);
            }

            @Override
            public void onDisagree(ForceAgreePrivacyDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }

    private void doInit() {
        // Device id and analytics SDK come first. The three reader flags are then copied into
        // NetworkStatus statics, with turn page and cut mode defaulting to true when unset.
        DeviceIdHelper.getInstance().init();

        UmengInitializer.initUmengSdk();
        PrefUtils.putStringPref(this, "DocinReaderProfile", "ShowNextTime", "next_no");
        // 初始化阅读器参数
        SharedPrefs flashSp = SharedPrefs.open(AppContext.getContext(), "ReaderFirstStart");
        NetworkStatus.nightMode = flashSp.getBoolean("flashNightMode");
        NetworkStatus.turnPage = flashSp.getBooleanWithDefault("flashTurnPage", true);
        NetworkStatus.cutMode = flashSp.getBooleanWithDefault("flashCutMode", true);
        // The stored key is true once a first run has happened, so reading true sets isFirstUse to
        // false. On the first run the channel (default "DocIn") is logged, a touch-channel event
        // is sent when it matches, and the key is written.
        if (flashSp.getBoolean("isFirstUseReader")) {
            DocinApplication.getInstance().isFirstUse = false;
        } else {
            DocinApplication.getInstance().isFirstUse = true;
            // 打开渠道
            String channel = ChannelUtils.getChannelOr(this, "DocIn");
            if ("DocInTouch".equals(channel)) {
                AnalyticsEvents.onEvent(this, "M_Channel_DocInTouch", "触屏渠道App首次运行");
            }
            Logger.info("渠道: " + channel);
            flashSp.putBoolean("isFirstUseReader", true);
        }

        initAppData();
    }
    
    @Override
    public void onBackPressed() {
        // do nothing
    }

    private void gotoHomeAcitivty(final int destination, final Intent targetIntent) {
        
        // Posted through AppContext.runOnUiThread so the start and finish happen on the UI thread
        // whichever thread onNetFail is called on.
        AppContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                startActivity(targetIntent);
                if (destination == 2) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }

                finish();
            }
        });
    }

    /**
     * Reads the launching intent the way DocinOpenInActivity.openIn does, except that non-file
     * URIs are resolved to real paths rather than copied to a cache.
     */
    private void openShelf() {
        Activity activity;
        Intent openIntent;
        Bundle bundle;
        int schemeType;
        String scheme = "";
        String contentString = "";
        String filepath = "";
        long book_id = -1;
        boolean isTxt = false;

        activity = SplashActivity.this;
        openIntent = new Intent(activity, DocinHomeActivity.class);

        Intent intent = getIntent();
        if (intent != null) {
            contentString = intent.getDataString();
            scheme = intent.getScheme();
            if (TextUtils.equals(scheme, "docinbaidu") || TextUtils.equals(scheme, "docinbookiphone")) {
                DocinApplication.getInstance().isAutoOpenByIntent = true;
                schemeType = 1;
            } else {
                DocinApplication.getInstance().isAutoOpenByIntent = false;
                schemeType = 0;
            }

            // 如果是直接从SD卡读入的，保存至filepath
            if (intent.getData() != null) {
                if (schemeType == 0) {
                    Uri uri = intent.getData();
                    String sc = uri.getScheme();
                    // File URIs give their path directly. Above KITKAT, two resolvers are tried,
                    // then the raw URI path cut to start at "/storage/"; for example
                    // "/external/storage/emulated/0/x.txt" becomes "/storage/emulated/0/x.txt".
                    // Older versions use resolveLegacyPath.
                    if ("file".equalsIgnoreCase(sc)) {
                        filepath = uri.getPath();
                    } else if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT){
                        filepath = UriPathResolver.resolvePath(this, uri);
                        if (TextUtils.isEmpty(filepath)) {
                            filepath = UriPathResolver.resolvePathFallback(this, uri);
                        }
                        if (TextUtils.isEmpty(filepath)) {
                            filepath = uri.getPath();
                            if (filepath != null && filepath.contains("/storage/")) {
                                filepath = filepath.substring(filepath.indexOf("/storage/"));
                            }
                        }
                    }else{
                        filepath = UriPathResolver.resolveLegacyPath(this, uri);
                    }
                    // When no path resolves, an error toast is shown, but the home screen still
                    // opens with an empty path and FILE_TYPE false.
                    if(TextUtils.isEmpty(filepath)){
                        ToastUtil.showError("请尝试打开示例阅读，从SD卡导入此书");
                    }
                }
                if (!TextUtils.isEmpty(filepath)) {

                    // The same extension check as in DocinOpenInActivity: the text after the last
                    // dot, lowercased, must equal one of the book extensions.
                    int start = Math.min(filepath.length(), filepath.lastIndexOf('.') + 1);
                    String format = (filepath.substring(start)).toLowerCase();
                    for (int i = 0; i < BookFileFilter.BOOK_EXTENSIONS.length; i++) {
                        if (format.equals(BookFileFilter.BOOK_EXTENSIONS[i])) {
                            isTxt = true;
                            break;
                        }
                    }
                    if (isTxt) {
                        book_id = BookDao.getInstance().getBookIdByPath(filepath);
                        if (book_id == -1) {
                            // 将book加入本地书库文件中
                            book_id = (new BookShelfService(this)).addLocalBook(activity, filepath);
                        }
                    }
                }
            } else {
                // Without data, only the extras are forwarded, using mode 1. With neither data nor
                // extras, or with a null intent, the empty defaults below are sent using mode 2.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    openIntent.putExtras(extras);
                    handleSplashGoWhere(1, openIntent);
                    return;
                }
            }
        }

        // bundle
        bundle = new Bundle();
        bundle.putString(SplashActivity.URL_SCHEME, scheme);
        bundle.putString(SplashActivity.URL_CONTENT, contentString);
        bundle.putString(SplashActivity.PATH_FILE, filepath);
        bundle.putLong(SplashActivity.PATH_FILE_ID, book_id);
        bundle.putBoolean(SplashActivity.FILE_TYPE, isTxt);
        openIntent.putExtras(bundle);
        // Mode 2 makes gotoHomeAcitivty add the not-fullscreen flag to this window after starting
        // the home screen.
        handleSplashGoWhere(2, openIntent);
    }
}
