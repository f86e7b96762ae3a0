/*
 * Shows a splash screen that runs the startup checks and then opens the home screen. On the first
 * resume it asks for storage permission (API 23 and up). It then offers to uninstall a legacy
 * package, and next moves to a worker thread that waits for external storage and checks free
 * space. That worker thread runs initAppData, which prepares the device id, the database file, the
 * data model and the shelf data in that order. openShelf then builds the launch extras on the UI
 * thread and hands off to DocinHomeActivity. mIntent is captured in onCreate and read only at the
 * end, and msgText is updated from the worker thread through UI-thread posts.
 */
package com.pelvetor.shelf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvetor.bookshop.launch.AppNavigator;
import com.pelvetor.cache.BookShelfHelper;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudBookManager;
import util.AppContext;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.comtools.LocalFileScanner;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.OpenUdidManager;
import com.pelvetor.comtools.PrefUtils;
import com.pelvetor.comtools.UriPathResolver;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.AppInitializer;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.filter.DocumentFileFilter;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.push.PushTokenStore;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.simonvt.messagebar.MessageBar;

/**
 * 应用启动Activity
 */
public class SplashActivity extends Activity {

    AlertDialog builder;
    /**
     * The launch intent, captured in onCreate and read by openShelf to decide whether a file, deep
     * link or forwarded extras go to the home screen.
     */
    Intent mIntent;
    String url;

    private MessageBar mMessageBar;
    private TextView msgText;
    /**
     * Makes onResume start the check chain once per instance, so returning from the permission
     * prompt or settings does not start a second storage thread.
     */
    private boolean mStartupStarted = false;

    /**
     * Keys of the bundle openShelf hands to DocinHomeActivity; PATH_FILE_ID carries the shelf book
     * id or -1, FILE_TYPE whether the file extension is supported.
     */
    public static final String PATH_FILE = "PATH_FILE";
    public static final String PATH_FILE_ID = "PATH_FILE_ID";
    public static final String FILE_TYPE = "FILE_TYPE";
    public static final String URL_SCHEME = "URL_SCHEME";
    public static final String URL_CONTENT = "URL_CONTENT";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("apkurl","SplashActivity taskid:"+ this.getTaskId());
        // Requested before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Registers with the application's activity list; onDestroy removes it again.
        DocinApplication.getInstance().addActivity(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // 记录设备内存信息
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
        ActivityManager machineMM = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int memoryClass = machineMM.getMemoryClass();
        Logger.debug("memory", "Max memory is " + maxMemory + "MB," + " 手机的堆大小: " + memoryClass + "MB");

        // 根据开关状态启用或禁用推送服务
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Push is switched on or off on every launch from the stored UmengPush switch, and the
        // registration token is saved only while it is on.
        boolean isPushEnable = PrefUtils.getBoolean(this, "DocinSwitchStateRecord", "UmengPush");
        if (isPushEnable) {
            mPushAgent.enable();
            PushAgent.getInstance(this).onAppStart();
            //获取device_token
            String device_token = UmengRegistrar.getRegistrationId(this);
            Logger.debug("PushAgent", "device_token: " + device_token);
            PushTokenStore.saveToken(device_token);
        } else {
            mPushAgent.disable();
        }

        mMessageBar = new MessageBar(this);
        msgText = ((TextView) findViewById(R.id.splash_msgtext));

        // Kept so openShelf can inspect the launch data after the background steps finish.
        mIntent = getIntent();

        PrefUtils.putString(this, "DocinReaderProfile", "ShowNextTime", "next_no");
    }

    @Override
    protected void onDestroy() {
        DocinApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 检测是否安装旧版应用
     */
    private void checkPackage() {
        PackageManager pm = getPackageManager();
        // Scans every installed package for the legacy package name; a match shows the uninstall
        // dialog, and both of its buttons continue to checkSDCard, so the chain goes on whether or
        // not the user uninstalls.
        List<PackageInfo> installList = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        boolean hasInstalled = false;
        for (final PackageInfo info : installList) {
            if (info.packageName.equals("com.pelvetor.mobile")) {
                hasInstalled = true;
                showDelDialog(info.packageName);
            }
        }
        if (!hasInstalled) {
            checkSDCard();
        }
    }

    private void showDelDialog(final String packageName) {
        DialogUtils.showTwoButtonDialog(new DialogUtils.DialogButtonListener() {
            @Override
            public void onOKBtn(Dialog dialog) {
                dialog.dismiss();
                // A package: URI with ACTION_DELETE opens the system uninstall prompt; checkSDCard
                // runs right after, without waiting for the uninstall to finish.
                Uri packageUri = Uri.parse("package:" + packageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                startActivity(uninstallIntent);
                checkSDCard();
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                dialog.dismiss();
                checkSDCard();
            }
        }, this, "温馨提示", "检测到您手机里安装有旧版墨卷阅读，是否卸载？", "确定", "取消");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashActivity");
        MobclickAgent.onResume(this);
        // From API 23 storage access needs a runtime grant. Below that it is granted at install,
        // so the check chain starts directly. The chain is started only on the first resume.
        if (mStartupStarted) {
            return;
        }
        mStartupStarted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // onGranted continues the chain with checkPackage; onDenied exits the app, so no later
            // step runs without storage access.
            Acp.getInstance(this)
                    .request(new AcpOptions.Builder()
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            .setDeniedMessage(String.format(getResources().getString(R.string.request_permission_denied_message), storageMsg))
                            .setDeniedSettingBtn("去设置").setDeniedCloseBtn("退出")
                            .setRationalMessage(String.format(getResources().getString(R.string.request_permission_rational_message), storageMsg))
                            .setRationalBtn("知道了")
                            .build(), new AcpListener() {
                        @Override
                        public void onGranted() {
                            checkPackage();
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            AppNavigator.exitApp();
                        }
                    });

        } else {
            checkPackage();
        }
    }

    /**
     * Instance field, so it is already set when onResume formats the permission messages with it.
     */
    private String storageMsg = "存储空间";

    /**
     * 检测SD卡是否存在
     */
    private void checkSDCard() {
        // Everything from here runs off the main thread, so the storage wait and the init work
        // never block the UI; view updates are posted back.
        new Thread(new Runnable() {
            public void run() {
                // 等待外部存储挂载
                while (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Each pass posts a text update; the loop ends once the state equals
                    // MEDIA_MOUNTED.
                    AppContext.runOnUiThread(new Runnable() {

                        public void run() {
                            msgText.setText("等待SD卡插入...");
                        }
                    });
                }
                // Free storage in MB picks the branch: 0 shows a fatal dialog and exits; below 30
                // (e.g. 12) shows a warning; 30 or more goes straight on to initAppData.
                long fmmsize = AppUtils.getAvailableStorageMb();
                if (fmmsize == 0) {
                    SystemClock.sleep(800);
                    AppContext.runOnUiThread(new Runnable() {

                        public void run() {
                            // The dialog cannot be cancelled by back or an outside touch; the app
                            // exits when the OK button is tapped or after 3000 ms, whichever comes
                            // first.
                            final Dialog dialog = DialogUtils.showOneButtonDialog(SplashActivity.this, "温馨提示", "您的手机存储空间已满，程序无法启动！", "知道了");
                            if (dialog != null) {
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                ((TextView) dialog.findViewById(R.id.tv_common_onebtndialog_ok_btn)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        dialog.dismiss();
                                        AppNavigator.exitApp();
                                    }
                                });
                                // Both this timer and the button dismiss and exit, so an untouched
                                // dialog still closes the app.
                                AppContext.getMainHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        AppNavigator.exitApp();
                                    }
                                }, 3000);
                            }
                        }
                    });
                } else if (fmmsize < 30) {
                    SystemClock.sleep(800);
                    AppContext.runOnUiThread(new Runnable() {

                        public void run() {
                            // The OK button ("退出") exits; the cancel button ("忽略") resumes init on
                            // a new thread, because this callback runs on the UI thread and
                            // initAppData blocks.
                            final Dialog dialog = DialogUtils.showTwoButtonDialog(new DialogUtils.DialogButtonListener() {
                                @Override
                                public void onOKBtn(Dialog dialog) {
                                    dialog.dismiss();
                                    AppNavigator.exitApp();
                                }

                                @Override
                                public void onCancelBtn(Dialog dialog) {
                                    dialog.dismiss();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initAppData();
                                        }
                                    }).start();
                                }
                            }, SplashActivity.this, "温馨提示", "您的手机存储空间已不足30M，建议清理后再使用！", "退出", "忽略");
                            if (dialog != null) {
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                            }
                        }
                    });
                } else {
                    // Already on the worker thread here, so initAppData is called directly.
                    initAppData(); // 调用下一步
                }
            }
        }).start();
    }

    /**
     * 初始化程序
     */
    private void initAppData() {
        try {
            // Runs on a worker thread, so the status text is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    msgText.setText("正在配置语音库，请稍候...");
                }
            });
            String channel = Logger.getChannel(this);
            PackageManager manager = getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Channel name comes from the manifest meta-data UMENG_CHANNEL, or is empty when the
            // application info could not be read.
            String channelName = (appInfo != null ? appInfo.metaData.getString("UMENG_CHANNEL")
                    : "");
            if (("asus").equalsIgnoreCase(channelName)) {
                // A persisted flag makes the install event for the "asus" channel fire only once
                // per install.
                if (!CloudSettings.isAsusInstalled(this)) {
                    CloudSettings.setAsusInstalled(true, this);
                    MobclickAgent.onEvent(this, "Event_AsusInstall", channel);
                }
            }

            //生成OpenUDID
            OpenUdidManager.sync(this);
            // Polls every 50 ms until the id is ready; an interrupt is printed and polling
            // continues, so this blocks the worker thread until an id exists.
            while (!OpenUdidManager.isInitialized()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug("OpenUDID", "OpenUDID_manager : " + OpenUdidManager.getOpenUdid());
            // The device id becomes the last account id, and its encoding with appKeyCipher
            // becomes the last account token.
            CloudAccount.lastAccountId = OpenUdidManager.getOpenUdid();
            CloudAccount.lastAccountToken = CloudSettings.appKeyCipher.encode(CloudAccount.lastAccountId);

            // When the app database is missing, an empty one is created first so the databases
            // directory and file exist; its contents are then replaced with a copy from
            // CloudSettings.databaseDir if that file exists.
            if (!getApplicationContext().getDatabasePath("DocinReader.db").exists()) {
                Logger.debug("androiddb", "数据库不存在.");
                SQLiteDatabase db = openOrCreateDatabase("DocinReader.db", android.content.Context.MODE_PRIVATE, null);
                db.close();
                File databaseFile = getApplicationContext().getDatabasePath("DocinReader.db");
                try {
                    Logger.debug("androiddb", "copy it into /data/data/");
                    FileOutputStream fos = new FileOutputStream(databaseFile);
                    byte[] bt = new byte[1024];
                    File file = new File(CloudSettings.databaseDir + "/DocinReader.db");
                    if (file.exists()) {
                        FileInputStream fis = new FileInputStream(file);
                        int c;
                        // Copies in 1024-byte chunks and writes only the c bytes read, e.g. a
                        // 2500-byte file goes as 1024, 1024, 452.
                        while ((c = fis.read(bt)) != -1) {
                            fos.write(bt, 0, c);
                        }
                        fis.close();
                        // The source is deleted after copying, so this move happens only once.
                        file.delete();
                    }
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.debug("androiddb", "数据库存在.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters: the data model update and local file scan run first, then the shelf is
        // loaded from the database, then AppInitializer runs, and openShelf finishes the splash
        // last.
        updateDataModel();

        initShelfData();

        new AppInitializer().init();

        openShelf();
    }

    private void openShelf() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Defaults sent when no file is opened: id -1, unsupported type, empty strings.
                long bookId = -1;
                boolean isSupportType = false;
                msgText.setText("");
                Intent intent = new Intent(SplashActivity.this, DocinHomeActivity.class);
                String filePath = "";
                String urlContent = "";
                String urlScheme = "";
                if (mIntent != null) {
                    urlContent = mIntent.getDataString();
                    urlScheme = mIntent.getScheme();
                    // The two deep-link schemes set an app-wide auto-open flag; every other launch
                    // that has an intent clears it.
                    if (TextUtils.equals(urlScheme, "docinbaidu") || TextUtils.equals(urlScheme, "docinbookiphone")) {
                        DocinApplication.getInstance().isAutoOpenByIntent = true;
                    } else {
                        DocinApplication.getInstance().isAutoOpenByIntent = false;
                    }


                    if (mIntent.getData() != null) {
                        Uri uri = mIntent.getData();
                        filePath = mIntent.getData().getPath();
                        // A content URI path is not a file-system path, so it is resolved through
                        // UriPathResolver.
                        if (TextUtils.equals(urlScheme, "content")) {
                            filePath = UriPathResolver.getPath(SplashActivity.this, uri);
                        }
                        if (!TextUtils.isEmpty(filePath)) {
                            // The extension starts after the last dot; with no dot, lastIndexOf
                            // gives -1 and +1 gives 0, so the whole path is compared. E.g.
                            // "/sdcard/a.PDF" gives "pdf", which must equal a SUPPORTED_EXTENSIONS
                            // entry exactly.
                            String url_link = filePath.substring(Math.min(filePath.length(), filePath.lastIndexOf('.') + 1)).toLowerCase();
                            for (int i = 0; i < DocumentFileFilter.SUPPORTED_EXTENSIONS.length; i++) {
                                final String ext = DocumentFileFilter.SUPPORTED_EXTENSIONS[i];
                                if (url_link.equals(ext)) {
                                    isSupportType = true;
                                    break;
                                }
                            }
                            if (isSupportType) {
                                // Reuses the shelf entry for this path, or imports the file when
                                // the lookup returns -1.
                                bookId = ShelfDatabase.getInstance().findBookIdByPath(filePath);
                                if (bookId == -1) {
                                    bookId = new CloudBookManager(SplashActivity.this).importBook(SplashActivity.this, filePath);
                                }
                            }
                            Logger.debug("apkurl", "filePath: " + filePath + ", " + "bookId: " + bookId);
                        }
                    } else {
                        // With no data URI but with extras, the extras are forwarded unchanged and
                        // the URL/file bundle is skipped.
                        Bundle extras = mIntent.getExtras();
                        if (extras != null) {
                            intent.putExtras(extras);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    }
                }
                // Reached when there is no intent, a data URI, or neither data nor extras; the
                // home screen always receives all five keys.
                Bundle bundle = new Bundle();
                bundle.putString(URL_SCHEME, urlScheme);
                bundle.putString(URL_CONTENT, urlContent);
                bundle.putString(PATH_FILE, filePath);
                bundle.putLong(PATH_FILE_ID, bookId);
                bundle.putBoolean(FILE_TYPE, isSupportType);
                intent.putExtras(bundle);
                startActivity(intent);
                // Drops the full-screen flag set in onCreate as the splash closes.
                getWindow().addFlags(
                        android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                SplashActivity.this.finish();
            }
        });
    }

    /**
     * 初始化书架数据
     */
    private void initShelfData() {
        // Level "-1" is used when no session refreshes; a refreshed session also fills the
        // app-wide uid, channel and VIP fields.
        String accountLevel = "-1";
        CloudAccount mCloudAccount = new CloudAccount(this);
        if (mCloudAccount.refreshSession()) {
            accountLevel = mCloudAccount.level;
            DocinApplication.getInstance().uid = mCloudAccount.sessionToken;
            DocinApplication.getInstance().channel = mCloudAccount.avatarUrl;
            DocinApplication.getInstance().setObletec_uid(mCloudAccount.vipStatus);
        }
        // Folder -2 gives both the folder name and the list of books loaded into mAllBookData.
        String folderName = ShelfDatabase.getInstance().getFolderName(-2);
        DocinApplication.getInstance().mAllBookData = ShelfDatabase.getInstance().getShelfBooks("-2", accountLevel,
                folderName, false);
        // The latest book is looked up with the same account level as the shelf list.
        BookShelfHelper.lastOpenedBook = ShelfDatabase.getInstance().getLatestBook(accountLevel);
    }

    /**
     * 更新数据模型
     */
    private void updateDataModel() {
        runOnUiThread(new Runnable() {
            public void run() {
                msgText.setText("正在更新数据库");
            }
        });
        // Runs on the worker thread before the local file scan.
        ShelfDatabase.getInstance().getFolderName(0l);

        LocalFileScanner.scan(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the page-start and resume calls in onResume.
        MobclickAgent.onPageEnd("SplashActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish, including the one in openShelf, so the hand-off to the home
        // screen slides.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as unhandled without calling super, so the key is not tracked, the
        // key-up never reaches onBackPressed, and startup cannot be cut short.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 屏蔽返回键
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
