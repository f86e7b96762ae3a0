/*
 * Runs a camera QR scanner and decides what to do with each decoded text. actionStart asks for
 * camera permission and opens the scanner only if it is granted. dealDecode rescans on empty or
 * all-digit text. With a network connection it then hands foreign links to another app, routes
 * document links to a preview or a panel, or starts a scan-to-login flow. That flow posts the
 * code's URL and, depending on the reply and the user's login state, either opens authorization
 * with the encrypted uid or sends the user to phone login with a key stored for
 * QrCodeScanLoginReceiver. An application-wide flag is true from initData until onDestroy.
 */
package com.pelvetor.newshelf;

import com.pelvetor.zlibrary.ui.android.R;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.DocinWebViewActivity;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.umeng.analytics.MobclickAgent;

import app.account.UserAccountManager;
import api.ApiClient;
import app.cloud.CloudSettings;
import app.request.ResultCallback;
import app.stats.BehaviorEvent;
import app.statistics.BackStatisticsManager;
import app.util.AppConfig2;
import app.util.AppUtils;
import app.util.UrlParamUtils;
import app.util.VerifyDialogs;
import util.AppContext;
import util.NetworkUtils;
import util.ToastUtil;
import app.common.util.ActivityTransition;
import app.builder.HttpHeaders;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class DocinQrCodeScanActivity extends BaseCaptureActivity implements View.OnClickListener {
    /**
     * Action that QrCodeScanLoginReceiver is registered for in initData.
     */
    public static final String QRCODE_SCAN_LOGIN_ACTION = "QRCODE_SCAN_LOGIN_ACTION";

    public static void actionStart(final Activity activity) {

        // The statistic is sent before the permission request, whether or not permission is then
        // granted.
        BackStatisticsManager.getInstance().sendStatistics("30", new BehaviorEvent());

        Acp requester = Acp.getInstance(activity);
        requester.request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.CAMERA)
                .setRationalMessage(String.format(activity.getResources().getString(R.string.add_pertmisson_desc), "相机"))
                .setDeniedSettingBtn("去设置")
                .setDeniedCloseBtn("取消")
                .setDeniedMessage(String.format(activity.getResources().getString(R.string.add_pertmisson_denied), "相机"))
                .setRationalBtn("知道了")
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                ActivityTransition.startActivityWithAnim(new Intent(activity, DocinQrCodeScanActivity.class), activity);
            }

            // If camera access is denied, the scanner is not opened.
            @Override
            public void onDenied(List<String> list) {

            }
        });
    }

    private ImageView scanBackBtn;
    private TextView scanHelpBtn;
    private SurfaceView surfaceView;
    private AutoScannerView autoScannerView;
    private Context mContext;
    private QrCodeScanLoginReceiver mQrCodeScanLoginReceiver;
    /**
     * Read by QrCodeScanLoginReceiver. It is null until a login redirect happens, then holds the
     * code's d parameter when the server accepted the code, or "-1" when it did not.
     */
    private String qrcodeLoginKey;
    private String mUid;
    /**
     * Login state captured when a login code is scanned. handleSuccessResponse reads it to choose
     * a path.
     */
    private boolean isLogin;
    private AppUtils.UrlBean mUrlBean;//保存扫一扫信息
    /**
     * Query parameters of the last scanned login URL. Its d value is read after the server
     * replies.
     */
    private Map<String, String> mapRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView adds content, so it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docin_qrcode_scan);
        DocinApplication.getInstance().addActivity(this);
        mContext = this;
        initView();
        initData();
    }

    @Override
    public void dealDecode(Result result, Bitmap barcode, float scaleFactor) {
        String msg = result.getText();
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.show("扫描失败");
            startSpot();
            return;
        }
        else if (TextUtils.isDigitsOnly(msg)) {
            startSpot();
            return;
        }
        playBeepSoundAndVibrate();
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            // contains is a substring test on the whole text, so any text that lacks
            // "pelvetor.com" is handed to another app as a URI.
            if (!msg.contains("pelvetor.com")) {
                openUrlByOtherApp(msg);
            } else {
                if (msg.contains("jz.pelvetor.com")) {
                    ToastUtil.showNotice("APP暂不支持此文档手机观看");
                    finish();
                    return;
                }
                //登录
                if (msg.contains("login")) {
                    mapRequest = UrlParamUtils.getUrlParam(msg);
                    String t = mapRequest.get("t");
                    // The login flow starts only when t equals "1" and isDocinHost accepts the
                    // host. Any other login link is opened in another app.
                    if (TextUtils.equals("1", t) && isDocinHost(msg)) {// t=1 为扫码登录
                        UserAccountManager userAccountManager = new UserAccountManager(mContext);
                        //获取是否登录
                        isLogin = userAccountManager.syncUserInfo();
                        //uid
                        mUid = userAccountManager.userAddress;
                        mUrlBean = AppUtils.buildUrlBean(msg);
                        // The f=app parameter is joined to the URL's existing query with "&".
                        String qccodeUrl = mUrlBean.url + "&f=app";
                        handleQrCodeLoginRequest(qccodeUrl);
                    } else {
                        openUrlByOtherApp(msg);
                    }
                } else if (msg.contains("pelvetor.com/p-")) {
                    // Links containing "pelvetor.com/p-" are treated as documents.
                    handlerDocument(msg);
                } else {
                    openUrlByOtherApp(msg);
                }
            }
        } else {
            ToastUtil.show(AppContext.getString(R.string.no_internet_tip));
            startSpot();
        }
    }

    private static boolean isDocinHost(String url) {
        try {
            String host = new URI(url.trim()).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            return host.equals("pelvetor.com") || host.endsWith(".pelvetor.com");
        } catch (Exception e) {
            return false;
        }
    }

    private void handlerDocument(String docInfo) {
        Map<String, String> paramMap = UrlParamUtils.getUrlParam(docInfo);
        //unsupport=1  手机端暂不支持查看
        boolean unsupport = docInfo.contains("unsupport") && TextUtils.equals("1", paramMap.get("unsupport"));
        if (unsupport) {
            ToastUtil.showNotice("APP暂不支持此文档手机观看");
            finish();
            return;
        }
        String payMode = paramMap.get("payMode");
        String shareUserId = paramMap.get("share_user_id");
        // Without payMode, the document panel is opened instead of the preview.
        if (TextUtils.isEmpty(payMode)) {
            openDocumentPanel();
            return;
        }
        // The id is the text after the first hyphen. For ".../p-12345.html?payMode=1" the split
        // gives "12345.html?payMode=1", and cutting at ".html" leaves "12345".
        String bookId = docInfo.split("-")[1];
        if (bookId.contains(".html")) {
            bookId = bookId.substring(0, bookId.indexOf(".html"));
        }
        // A non-numeric id falls back to opening the link in another app.
        if (!TextUtils.isDigitsOnly(bookId)) {
            openUrlByOtherApp(docInfo);
        } else {
            PreViewActivity.PreViewParams params = new PreViewActivity.PreViewParams();
            params.documentId = bookId;
            params.shareUserId = shareUserId;
            PreViewActivity.start(this, params);
            finish();
        }
    }

    private void handleQrCodeLoginRequest(final String loginUrl) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // The Host header is taken from the host name parsed into mUrlBean.
        httpHeaders.put("Host", mUrlBean.hostName);
        ApiClient.getInstance().post(loginUrl, null, httpHeaders, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // A success reply that is not a JSONObject produces no message and no rescan.
                if (data instanceof JSONObject) {
                    JSONObject res = (JSONObject) data;
                    try {
                        handleSuccessResponse(res);
                    } catch (Exception e) {
                        handleErrorResponse();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Object data) {
                handleErrorResponse();
            }
        });

    }

    /**
     * Shared failure path: shows a message and resumes scanning.
     */
    private void handleErrorResponse() {
        ToastUtil.show("扫描失败");
        startSpot();
    }

    private void initData() {
        // This application-wide flag stays true until onDestroy clears it.
        DocinApplication.getInstance().isQrcodeScanLogin = true;
        mQrCodeScanLoginReceiver = new QrCodeScanLoginReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(QRCODE_SCAN_LOGIN_ACTION);
        // The receiver holds this activity only through a weak reference, and onDestroy
        // unregisters it.
        registerReceiver(mQrCodeScanLoginReceiver, intentFilter);
    }

    private void handleSuccessResponse(final JSONObject res) {
        // Starting screens and showing dialogs are posted to the main thread.
        AppContext.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The code counts as accepted only when the reply's type field is "1".
                boolean success = res != null && TextUtils.equals("1", res.optString("type"));
                if (success) {
                    if (isLogin) {
                        // A logged-in user goes straight to authorization with the d parameter and
                        // the uid encrypted by CloudSettings.qrKey.
                        QrCodeLoginAuthActivity.actionStart(DocinQrCodeScanActivity.this,
                                mapRequest.get("d"), CloudSettings.qrKey.encrypt(mUid));
                        finish();
                    } else {
                        Intent intent = new Intent(mContext, PhoneLoginActivity.class);
                        // The scanner stays open under the login screen, and d is kept so that the
                        // receiver can authorize later.
                        qrcodeLoginKey = mapRequest.get("d");
                        ActivityTransition.startActivityWithAnim(intent, DocinQrCodeScanActivity.this);
                    }
                } else {
                    if (isLogin) {
                        startSpotAgainAfterFail();
                    } else {
                        Intent intent = new Intent(mContext, PhoneLoginActivity.class);
                        // "-1" marks a rejected code, so the receiver shows the expired-code
                        // dialog instead of authorizing.
                        qrcodeLoginKey = "-1";
                        ActivityTransition.startActivityWithAnim(intent, DocinQrCodeScanActivity.this);
                    }
                }
            }
        });
    }

    private void startSpotAgainAfterFail() {
        String title = "温馨提示";
        String content = "二维码失效，请重新获取二维码！";
        String sureBtnText = "确定";
        final Dialog dialog = VerifyDialogs.showInfoDialog(DocinQrCodeScanActivity.this, title, content, sureBtnText);
        if (dialog != null) {
            // The dialog cannot be closed by touching outside it or by back, so scanning resumes
            // only through its button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            TextView dialogSure = (TextView) dialog.findViewById(R.id.tv_common_onebtndialog_ok_btn);
            dialogSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    startSpot();
                }
            });
        } else {
            // If no dialog is returned, a toast with the same text is shown and scanning resumes.
            ToastUtil.show(content);
            startSpot();
        }
    }

    private void openUrlByOtherApp(String msg) {
        try {
            // Any text is parsed into an ACTION_VIEW intent. If no app handles it, startActivity
            // throws and the catch resumes scanning.
            Uri uri = Uri.parse(msg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("扫描失败");
            startSpot();
        }
    }

    /**
     * 打开文档详情页
     */
    private void openDocumentPanel() {
        // Signals the document by broadcast instead of starting a screen, then closes the scanner.
        QrCodeScanDocReceiver.sendScanBroadcast(mContext, QrCodeScanDocReceiver.VALUE_ONE);
        finish();
    }

    private void startSpot() {
        reScan();
    }

    public String getQrcodeScanLoginKey() {
        return qrcodeLoginKey;
    }

    @Override
    public SurfaceView getSurfaceView() {
        // Looks the view up when the field is still null, for example if this is called before
        // initView.
        return surfaceView == null ? (SurfaceView) findViewById(R.id.surface_view) : surfaceView;
    }

    private void initView() {
        scanBackBtn = (ImageView) findViewById(R.id.scan_back_btn);
        scanHelpBtn = (TextView) findViewById(R.id.scan_help_btn);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        autoScannerView = (AutoScannerView) findViewById(R.id.autoscanner_view);
        scanBackBtn.setOnClickListener(this);
        scanHelpBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == scanBackBtn) {
            ActivityTransition.closeActivity(this);
        } else if (v == scanHelpBtn) {
            String scanDetail = AppConfig2.HTTPS_BASE_URL + "jsp_cn/app/mb.html";
            DocinWebViewActivity.gotoWebActivity(this, scanDetail, "扫一扫帮助");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("扫一扫界面");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("扫一扫界面");
        MobclickAgent.onResume(this);
        // The overlay is given the base class's camera manager on every resume.
        autoScannerView.setCameraManager(cameraManager);
    }

    @Override
    public void onDestroy() {
        // Setting the field to null after unregistering keeps the receiver from being unregistered
        // twice.
        if (mQrCodeScanLoginReceiver != null) {
            unregisterReceiver(mQrCodeScanLoginReceiver);
            mQrCodeScanLoginReceiver = null;
        }
        DocinApplication.getInstance().isQrcodeScanLogin = false;
        DocinApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }


    public static class QrCodeScanLoginReceiver extends BroadcastReceiver {
        /**
         * A weak reference keeps the registered receiver from holding a destroyed activity in
         * memory.
         */
        public WeakReference<DocinQrCodeScanActivity> activityRef;

        public QrCodeScanLoginReceiver(DocinQrCodeScanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            AppContext.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    DocinQrCodeScanActivity activity = activityRef.get();
                    // If the activity has already been collected, the broadcast is ignored.
                    if (activity == null) {
                        return;
                    }
                    if (intent.getAction().equals(QRCODE_SCAN_LOGIN_ACTION)) {
                        String key = activity.getQrcodeScanLoginKey();
                        // An empty key (no login redirect yet) or "-1" (code rejected) both show
                        // the expired-code dialog. Any other key is authorized with
                        // DocinApplication's uid rather than mUid.
                        if (TextUtils.isEmpty(key)) {
                            activity.startSpotAgainAfterFail();
                        } else {
                            if (TextUtils.equals("-1", key)) {
                                activity.startSpotAgainAfterFail();
                            } else {
                                QrCodeLoginAuthActivity.actionStart(activity, key,
                                        CloudSettings.qrKey.encrypt(DocinApplication.getInstance().uid));
                                activity.finish();
                            }
                        }
                    }
                }
            });

        }
    }
}
