/*
 * Runs the start-up work behind the splash layout and then opens the home screen. onCreate reads
 * the stored version code and device id, sends the device details to the login URL on a background
 * thread, and starts CheckUpdateService. The first onResume starts jumpToDocinShelves, a worker
 * thread that waits for external storage, prepares cache folders, runs one-time upgrade steps,
 * collects books and waits for the shelf list to load. The worker reports through two handlers:
 * processBarHandler toggles the waiting overlay and timerHandler opens DocinHomeActivity. The
 * shelf list it builds is kept in the static myFileList, which getFileInfoList exposes.
 */
package com.pelvetor.reader;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvetor.android.fbreader.SQLiteBooksDatabase;
import com.pelvetor.reader.shelves.ShelvesFileInfoList;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.comtools.VoiceLibTools;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends ActivityGroup {


    /**
     * Private preferences file opened in onCreate, holding the last upgraded version code under
     * UPDATA_KEY and the device id under DID_KEY.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor = null;
    private final String UPDATA_KEY = "isUpdate";
    /**
     * Version code saved after the last upgrade pass; it reads as 0 on a first install, so the
     * upgrade branch runs whenever the installed code is above 0.
     */
    private int versionNumber;
    private static int currentVersionCode = 0;
    private AlertDialog dialog;
    /**
     * Application context set in onCreate; the service start and getCurrentNetworkInfo read it, so
     * they depend on onCreate having run.
     */
    public static Context mContext;
    public static SplashActivity splashActivityInstance;
    /*
     * 存储本地临时缓存目录
     */
    public static String tempBookCachePath = Environment
            .getExternalStorageDirectory() + "/DocIn/cache/cachebook/";

    /**
     * Same folder as booksCachePathAfterDownload; the worker creates it if absent.
     */
    public static String booksCachePath = Environment
            .getExternalStorageDirectory() + "/DocIn/BookReader/";
    /**
     * 临时提取文件目录
     */
    public static final String extractFilePath = SplashActivity.tempBookCachePath + "extractfile/";
    /*
     * 存储书籍下载完毕之后的路径
     */
    public static String booksCachePathAfterDownload = Environment
            .getExternalStorageDirectory() + "/DocIn/BookReader/";


    /**
     * Root of the app's folder on external storage.
     */
    public static String deleteBookPath = Environment
            .getExternalStorageDirectory()
            + "/DocIn/";
    /* did */
    private String didString = "";
    /**
     * Used both as the preferences key and as the field name read from the server's JSON reply.
     */
    private String DID_KEY = "did";
    private String resultString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashActivityInstance = this;

        if (DocinCon.catchExceptionFlag) {
            MobclickAgent.onError(this);
        }
        MobclickAgent.setDebugMode(false);
        mContext = getApplicationContext();

        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        sharedPreferences = this.getSharedPreferences("DocinReader", Context.MODE_PRIVATE);
        versionNumber = sharedPreferences.getInt(UPDATA_KEY, 0);
        L.l("isDocinReaderUpdate: " + versionNumber);
        currentVersionCode = getVersionCode();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                SplashActivity.mContext);
        dialog = builder.create();
        // Returning true consumes every key, so Back cannot dismiss this dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }

        });
        /* did:登录之前将客户端的信息传至服务器 STR */
        didString = sharedPreferences.getString(DID_KEY, "");
        L.l("===============splashActivity=======11111111111111==================================================");
        // With a stored id the request only reports the device; without one it also asks the
        // server for an id.
        if (!"".equals(didString)) {
            L.l("=============didString=============not null:" + didString);
            // Called before initContent in both branches; initContent reads DocinCon's screen size
            // and device values.
            DocinCon.initAllParam(this, this.getWindow());
            final String content = DocinCon.loginUrlNewString + "?" + initContent(didString);
            // Runs off the main thread because Android forbids network calls there; the reply is
            // ignored and any failure is swallowed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DocinCon.Get(content, Xml.Encoding.UTF_8.toString());
                    } catch (Exception e) {
                    }
                }
            }).start();
        } else {
            L.l("=============didString============ null");
            DocinCon.initAllParam(this, this.getWindow());
            // Parses the reply as {"result":{"did":...}} and saves a non-empty id, so the next
            // launch takes the first branch instead.
            final String content = DocinCon.loginUrlNewString + "?" + initContent("");
            new Thread(new Runnable() {
                public void run() {
                    try {
                        resultString = DocinCon.Get(content, Xml.Encoding.UTF_8.toString());
                        JSONObject jresult = new JSONObject(resultString)
                                .getJSONObject("result");
                        didString = jresult.getString(DID_KEY);
                        //if not empty, write to SharePreferences
                        if (!"".equals(didString)) {
                            editor = sharedPreferences.edit();
                            editor.putString(DID_KEY, didString);
                            editor.commit();
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        /* did:登录之前将客户端的信息传至服务器 END */
        // start CheckUpdateService
        Intent checkUpdateService = new Intent();
        // The update-check service is started on every launch, whichever branch ran above.
        checkUpdateService.setClass(SplashActivity.mContext, CheckUpdateService.class);
        SplashActivity.mContext.startService(checkUpdateService);
        L.l("===============splashActivity=======2222222222==================================================");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag stops a later onResume from starting a second worker thread.
        if (!loadingStarted) {
            loadingStarted = true;
            jumpToDocinShelves();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 组装发送请求参数
     *
     * @return
     */
    public String initContent(String did) {

        // Every part starts with '&', so the URL reads "...?&devicekey=...". For did "abc" the
        // result is
        // "&did=abc&devicekey=…&platform=android&sdkversion=…&devicemodel=…&screenparams=480X800".
        // The did is inserted as given, without encoding.
        String content = "";
        if (!"".equals(did))
            content += String.format("&did=%s", did);

        content += String.format("&devicekey=%s", URLEncoder.encode(DocinCon.getUniqueID()));
        content += String.format("&platform=%s", "android");
        content += String.format("&sdkversion=%s", URLEncoder.encode(DocinCon.getSDKVersion()));
        // Model and device are joined with ';' before encoding, so the ';' is sent as %3B.
        content += String.format("&devicemodel=%s", URLEncoder.encode(DocinCon.getPhoneModel() + ";" + DocinCon.getDevice()));
        content += String.format("&screenparams=%s", DocinCon.WIDTH_PIXELS + "X" + DocinCon.HEIGHT_PIXELS);
        return content;
    }

    /**
     * Message codes shared by both handlers. HIDE_SDWAITE also serves as the "loading finished"
     * signal sent to timerHandler.
     */
    private static final int HIDE_SDWAITE = 0;
    private static final int SHOW_SDWAITE = 1;
    private static final int SHOW_ADDTTS = 2;

    private void jumpToDocinShelves() {
        L.l("===============splashActivity=======555555555555555==================================================");
        // The database is constructed only when Instance() reports none.
        if (SQLiteBooksDatabase.Instance() == null) {
            new SQLiteBooksDatabase(this, "READER");
        }
        /*
         * 建立缓存目录
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms and re-sends SHOW_SDWAITE each time, until storage is
                // mounted.
                while (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    processBarHandler.sendEmptyMessage(SHOW_SDWAITE);
                    SystemClock.sleep(500);
                }

                processBarHandler.sendEmptyMessage(HIDE_SDWAITE);
                // mkdirs also creates any missing parent folders, such as the app's root folder.
                File urlFile = new File(tempBookCachePath);
                if (!urlFile.exists()) {
                    urlFile.mkdirs();
                }
                File bookFile = new File(booksCachePath);
                if (!bookFile.exists()) {
                    bookFile.mkdirs();
                }

                //表示有版本升级
                if (versionNumber < currentVersionCode) {
                    // Copies the bundled help assets, then renames them to their display names and
                    // deletes the older help file.
                    MM.CopyAssets(SplashActivity.this, "data/docinhelp",
                            MM.getSDPath() + "/DocIn/BookReader/");
                    File file0 = new File(MM.getSDPath() + "/DocIn/BookReader/help.epub");
                    if (file0.exists()) {
                        file0.renameTo(new File(MM.getSDPath() + "/DocIn/BookReader/开放阅读器功能简介.epub"));
                    }
                    File file = new File(MM.getSDPath() + "/DocIn/BookReader/shaonianshandianxia.txt");
                    if (file.exists()) {
                        file.renameTo(new File(MM.getSDPath() + "/DocIn/BookReader/少年闪电侠.txt"));
                    }
                    File file2 = new File(MM.getSDPath() + "/DocIn/BookReader/阅读器使用帮助.epub");
                    if (file2.exists()) {
                        file2.delete();
                    }
                    // The version is committed before voice setup, so a launch interrupted during
                    // that setup does not repeat the asset copy.
                    editor = sharedPreferences.edit();
                    editor.putInt(UPDATA_KEY, currentVersionCode);
                    editor.commit();
                    /* 配置语音阅读环境 start */
                    processBarHandler.sendEmptyMessage(SHOW_ADDTTS);
                    try {
                        VoiceLibTools.SoundLibSetting(SplashActivity.this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    /* 配置语音阅读环境 end */
                    processBarHandler.sendEmptyMessage(HIDE_SDWAITE);
                }
                /*
                 * 检查并更新收藏的书
                 */
                CollectBook.collectBooks();
                L.l("============dev====110========");
                // Column 0 of the cursor is the file name and column 1 is the file id.
                BooksSqlite bSqlite = new BooksSqlite(SplashActivity.this);
                // 将系统自带的文件放回系统推荐目录（id 为 2）下
                Cursor mCursor = bSqlite.getSystemRecommandCursor();

                // Only the two bundled files are moved, and only when folder 2 still has the
                // recommended-folder name.
                while (mCursor != null && mCursor.moveToNext()) {
                    String filename = mCursor.getString(0);
                    int file_id = mCursor.getInt(1);
                    if ("开放阅读器功能简介.epub".equals(filename) || "少年闪电侠.txt".equals(filename)) {
                        if ("系统推荐".equals(bSqlite.getFolderNameFromId(2))) {
                            bSqlite.updateFileFolder(file_id, 2);
                        }
                    }
                }
                if (mCursor != null) {
                    mCursor.close();
                }
                // The database is closed after the cursor, once the moves are done.
                bSqlite.closeDataBase();
                L.l("============dev====120=======");
                /*
                 * 等待线程运行完成
                 */

                boolean flag = false;
                // Polls every 100 ms with no time limit, so the splash stays on screen until
                // CollectBook reports finished.
                while (!flag) {
                    if (!flag) {
                        SystemClock.sleep(100);
                    }
                    flag = CollectBook.getFinishFlag();
                }
                // Assigns the shared static list only after collection is complete, using the
                // constructor that takes a context.
                myFileList = new ShelvesFileInfoList(SplashActivity.this, 0, DocinCon.CURRENT_FOLDER);
                L.l("============dev====125=======: " + (myFileList == null));
                /*
                 * 等待初始图书信息完成
                 */
                flag = false;
                L.l("============dev====130========");
                // Second wait, polling every 100 ms until the list reports that its file info has
                // loaded.
                while (!flag) {
                    if (!flag) {
                        SystemClock.sleep(100);
                    }
                    flag = ShelvesFileInfoList.getInitFileInfoFlag();
                }
                // Hands off to timerHandler on the main thread, the only place the splash moves
                // on.
                Message message = new Message();
                message.what = HIDE_SDWAITE;
                timerHandler.sendMessage(message);
                L.l("============dev============");
            }
        }).start();
    }


    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread and the worker can change views through it.
     */
    private Handler processBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_SDWAITE:
                    findViewById(R.id.waitingInsertSdCard).setVisibility(View.GONE);
                    break;
                case SHOW_SDWAITE:
                    findViewById(R.id.waitingInsertSdCard).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.msgtext)).setText("等待SD卡插入");
                    break;
                case SHOW_ADDTTS:
                    findViewById(R.id.waitingInsertSdCard).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.msgtext)).setText("正在配置语音阅读环境");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /*
     * 初始化完成后跳转到书架
     */
    private final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_SDWAITE:
                    // The "fromSplash" action marks where the home screen was opened from.
                    // finish() removes the splash from the back stack.
                    Intent intent = new Intent(SplashActivity.this, DocinHomeActivity.class);
                    intent.setAction("fromSplash");
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns the list built by the worker. If it is not set yet, it builds one with the
     * constructor that takes no context and caches it in the same static field.
     */
    public static ShelvesFileInfoList getFileInfoList() {
        if (myFileList == null) {
            myFileList = new ShelvesFileInfoList(0, DocinCon.CURRENT_FOLDER);
        }
        return myFileList;
    }


    /**
     * Static so getFileInfoList can reach it after the splash has finished.
     */
    static ShelvesFileInfoList myFileList = null;
    boolean _active = true;
    /**
     * Set in onResume before the worker starts.
     */
    private boolean loadingStarted = false;

    /**
     * Returns the installed versionCode, or 1 when the package lookup fails.
     */
    private int getVersionCode() {
        PackageManager pm = getPackageManager();
        int code = 1;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            code = packageInfo.versionCode;
            L.l("code:  " + packageInfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 获取当前网络状态
     *
     * @return
     */
    public String getCurrentNetworkInfo() {
        // Returns the active network's type name, such as "WIFI" or "MOBILE", or null when no
        // network is active.
        String NetState = null;
        ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
        if (activeNetInfo != null)
            NetState = activeNetInfo.getTypeName();
        return NetState;
    }

}
