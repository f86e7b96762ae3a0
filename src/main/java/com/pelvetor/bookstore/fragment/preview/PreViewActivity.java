package com.pelvetor.bookstore.fragment.preview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvetor.ad.AdWebActivity;
import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.charge.adapter.RechargeProductDialogAdapter;
import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.bookshop.charge.ui.RechargeManager;
import com.pelvetor.bookshop.fragment.BookshopBaseFragment.NetStatus;
import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.bookshop.view.BookShareDialog;
import com.pelvetor.bookshop.view.DocumentRewardDialog;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.mupdf.DownloadFlashDataTask;
import com.pelvetor.mupdf.DownloadFlashDataTask.OnDownloadListener;
import com.pelvetor.mupdf.MuPDFCore;
import com.pelvetor.mupdf.MuPDFPageAdapter;
import com.pelvetor.mupdf.MuPDFReaderView;
import com.pelvetor.mupdf.PageView;
import com.pelvetor.network.entity.PlusCouponListDTO;
import com.pelvetor.network.entity.PlusDocCouponDTO;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.newshelf.documentplay.DocumentPlayPanel;
import com.pelvetor.newshelf.ui.VoicePlayingIcon;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.dialog.DocinIOSAlertDialog;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.pelvetor.uploader.UploaderActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import abtest.AbTestManager;
import app.account.BookShelfService;
import app.account.ShelfSyncManager;
import app.account.UserAccountManager;
import ad.AdDataStore;
import ad.AdInfo;
import ad.NetFailCallback;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cache.BookShelfHelper;
import callback2.ResultCallback;
import api.ApiClient;
import app.cloud.CloudSettings;
import app.cloud.CloudShelfApi;
import app.cloud.ShelfSync;
import app.model2.CollectionDocument;
import app.common.util.ActivityTransition;
import app.document.DocumentInfo;
import app.document.PlayDocument;
import download2.DownloadListener;
import download2.DownloadListener.DownloadFailReason;
import download2.DownloadListener.DownloadStatus;
import executor.BackgroundExecutor;
import guide.GuideBuilder;
import app.util.AppUtils;
import app.util.PrefUtils;
import app.util.VerifyDialogs;
import highlight.GuideListeners;
import image.ImageLoader2;
import app.download3.PreviewLauncher;
import app.model3.DocumentDetail;
import app.model3.DocumentDetail.DocumentState;
import app.model3.DocumentResult;
import app.model3.RechargeOption;
import app.model3.RechargePackage;
import app.model3.UserProfile;
import app.model3.UserStats;
import app.shelf.BookOpenHelper;
import permission.PermissionHelper;
import app.plugin.PluginFileUtils;
import app.plus.dialog.CouponDialog;
import app.prefs.SharedPrefs;
import app.progress.ProgressPrefs;
import app.rx.BaseObserver;
import app.abtest.SampleStatus;
import app.network.api.NewBookstoreApi;
import app.network.api.PlusMemberApi;
import network.NetworkStatus;
import shape.DefaultShape;
import shape.ShapeRenderer;
import app.cover.BookSorter;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.statistics.StatsConfig;
import app.stats.BehaviorEvent;
import app.storage.BookDao;
import app.survey.SurveyApi;
import app.tts2.TtsEngine;
import util.AppContext;
import util.DiscountTextFormatter;
import util.Logger;
import util.Logger2;
import util.ToastUtil;
import app.vip.VipConstants;

/**
 * Single listener for every menu view through onClick, and a DownloadListener registered with the
 * application's download manager in onResume, so progress for this document reaches the state
 * button.
 */
public class PreViewActivity extends DocinActivity
    implements OnClickListener, DownloadListener {
  /**
   * Intent extra keys written by start() and read back in doInit; the cover and share user extras
   * are only written when non-empty, so readers must expect null.
   */
  private static final String PARAM_DOCUMENT_ID = "DOCUMENT_ID";
  private static final String PARAM_COVER_URL = "COVER_URL";
  private static final String PARAM_SHARE_USER_ID = "SHARE_USER_ID";

  /**
   * Search context extras; start() writes the screen number only when it is above zero, so an
   * absent extra reads back as 0 in initData.
   */
  private static final String PARAM_SEARCHRESULT_SearchKeyword = "PARAM_SEARCHRESULT_SearchKeyword";
  private static final String PARAM_SEARCHRESULT_SCREEN_NUM = "PARAM_SEARCHRESULT_SCREEN_NUM";
  /**
   * 打开来源
   */
  public static final String S_COME_FROM_WHERE = "COME_FROM_WHERE";
  /**
   * Source codes compared against comeFromForPart: S_FROM_OPENIN makes initData act at once
   * (collect, buy or download), S_FROM_MSG replaces the conversion-error hint, and category,
   * search, subscribe and shelf choose the statistics channel labels.
   */
  public static final String S_FROM_CATEGORY = "1";
  public static final String S_FROM_SEARCH = "2";
  public static final String S_FROM_SUBSCRIBE = "3";
  public static final String S_FROM_OPENIN = "4";
  public static final String S_FROM_MSG = "5";
  public static final String S_FROM_SHELF = "6";

  /**
   * 文档分类名称
   */
  public static final String S_COME_FROM_CATEGORY = "COME_FROM_CATEGORY";


  public static final String S_FROM_SEARCH_INPUTTYPE = "S_FROM_SEARCH_INPUTTYPE";
  /**
   * Where a download click came from; stored in Statistic_DownloadPositionTemp for behaviour
   * events and picks one of three analytics events in handleDocumentClickAfterCollected. Only the
   * bottom and tail values get a position label in setStatisticExtraDownloadPos.
   */
  public final static int CLICK_DOWNLOAD_FROM_BOTTOM = 1;
  public final static int CLICK_DOWNLOAD_FROM_TAIL = 2;
  public final static int CLICK_DOWNLOAD_FROM_OUT = 3;

  /**
   * Values assigned to MuPDFCore.lastPageType in openFile. The RxBus subscriber methods near the
   * end of the class listen on tags spelled exactly like three of these values, so the text of a
   * constant and of its tag must stay the same.
   */
  public static final String TYPE_PREVIEW_NORMAL = "TYPE_PREVIEW_NORMAL";
  public static final String TYPE_PREVIEW_PURCHARSE = "TYPE_PREVIEW_PURCHARSE";
  public static final String TYPE_PREVIEW_PURCHARSE_READ = "TYPE_PREVIEW_PURCHARSE_READ";
  public static final String TYPE_PREVIEW_PURCHARSE_READ_DOWNLOAD = "TYPE_PREVIEW_PURCHARSE_READ_DOWNLOAD";

  /**
   * what codes for PurchaseHandler messages; the two purchase codes are public and the two collect
   * codes private, and all four go to the matching handler method on the main looper.
   */
  public static final int PURCHARSE_DOCUMENT_SUCCESS = 273;
  public static final int PURCHARSE_DOCUMENT_ERROR = 274;
  private static final int COLLECT_DOCUMENT_SUCCESS = 275;
  private static final int COLLECT_DOCUMENT_ERROR = 276;
  /**
   * Put into arg2 of a purchase success message so StatisticsPurchaseSuccess can tell a purchase
   * after a recharge from one paid out of the existing balance.
   */
  private static final int ARG_AFTERRECHARGE_TRUE = 888;
  private static final int ARG_AFTERRECHARGE_FALSE = -888;

  private static final String STATISTIC_FROM_CHANNEL_DOCUMENT = "文档模块";
  private static final String STATISTIC_FROM_CHANNEL_SEARCH = "搜索";
  private static final String STATISTIC_FROM_CHANNEL_SHELF = "书架";
  private static final String STATISTIC_RECHARGE_PURCHASE_TYPE_POOL = "充值后购买";
  private static final String STATISTIC_RECHARGE_PURCHASE_TYPE_RICH = "余额足够情况下直接购买";

  private static final int PURCHARSE_POSITION_1 = 1;
  private static final int PURCHARSE_POSITION_2 = 2;


  private Context mContext;
  private BookStoreApi bsNetWoker;
  private PurchaseHandler mPurchaseHandler;
  private Dialog mPurchaseDownloadDialog;
  /**
   * Recharge packages filled in by ProductListCallback before the dialog is shown when the balance
   * is too low; read by the recharge list adapter, the recharge button and
   * abTestCorrectPriceIndex.
   */
  ArrayList<RechargePackage> productList;
  private RechargeManager mRechargeManager;

  /**
   * Pay type of the purchase in flight: 0 is a full purchase (marks isPay and allows download), 1
   * is a read purchase (marks isPayForPreview); set at the start of purchaseDocument and read
   * again when the success message arrives.
   */
  private int current_pay_type;
  private LoadingDialog loadingDialog;
  /**
   * invoiceId and documentId are both matched by the download callbacks, because the manager may
   * report either id for this document; invoiceId changes after collect, purchase, cancel and
   * login sync.
   */
  private String invoiceId = "";
  private String documentId = "";
  private String mRealDocumentId = "";
  /**
   * Written by the purchase callback just before the success message is sent, so
   * handlePurchaseSuccess always reads the response of the latest purchase.
   */
  private DocumentResult purcharseResponse;
  private String mSid;


  /**
   * Open document; accessed only through getCore/setCore. It becomes null when opening fails, when
   * it has zero pages, and when destroyDocView is asked to delete it.
   */
  private MuPDFCore core;
  private MuPDFReaderView mDocView;
  private MuPDFPageAdapter mPDFPageAdapter;
  private LinearLayout mDocViewContainer;
  private ImageView mBtnReturn, mIconUploader;
  private TextView mTvState, mTvUploader;
  private LinearLayout mUploaderLayout;
  private ArrayList<CollectionDocument> collectInfos;
  private TextView tvPageNumber;
  ImageView ivCollection;
  private VoicePlayingIcon ivTtsDynamic;
  private ImageView ivTtsStatic;
  private TextView tvCollection, tvTts;
  private LinearLayout topMenu;
  private RelativeLayout topFitMenu;
  private LinearLayout bottomMenu;
  private LinearLayout bottomNormalMenu;
  private Animation menuTopInAnim;
  private Animation menuTopOutAnim;
  private Animation menuBottomInAnim;
  private Animation menuBottomOutAnim;
  /**
   * isMenuVisible drives the tap toggle and whether onResume hides the system UI;
   * isLandscapeOrientation is updated only in onConfigurationChanged and picks margins, icons and
   * horizontal reading.
   */
  private boolean isMenuVisible, isLandscapeOrientation;

  /**
   * True between onPause and onResume; while set, configuration changes are ignored, and on resume
   * a landscape view is refreshed.
   */
  private boolean isBackground;

  private TextView tvOk;
  private RelativeLayout mAdContainer;
  private ImageView mAdBgIv;
  private ImageView mAdCloseIv;
  private AdDataStore mAdDAO;
  private AdInfo mAdData;
  private RelativeLayout rlDocumentNeedPurchase;

  private ImageView ivDocumentNeedPurchaseClose;
  private LinearLayout mReportContainer;
  private ImageView ivReport;
  private TextView tvReport;
  private LinearLayout mBrightContainer;
  private ImageView ivBright;
  private TextView tvBright;
  private LinearLayout mChangeContainer;
  private ImageView ivChangeOrientation;
  private TextView tvChangeOrientation;
  private LinearLayout mCollectContainer;
  private LinearLayout mShareContainer;
  private ImageView ivShare;
  private TextView tvShare;
  private TextView tvNetStatus;
  private ImageView ivNetStatus;
  private LinearLayout llNetStatus;
  private LinearLayout mTtsContainer;
  private RelativeLayout readerNavBar;
  private DownloadFlashDataTask mFlashDataTask;
  /**
   * totalPage is the number of pages shown and may be cut to the preview allowance; realTotalPage
   * keeps the server's full count and is put back into totalPage after a purchase. Example: a 20
   * page payMode "2" document with preview_page 3 has totalPage 3 and realTotalPage 20.
   */
  private int totalPage = 0;
  private int realTotalPage = 0;

  private UserLoginBroadcastReceiver loginSuccessReceiver;

  private UserRechargeBroadcastReceiver rechargeReceiver;

  /**
   * Shared state that decides the state button label and the branch of collect and download
   * clicks; copied into core.documentState so the page views can draw the matching last-page
   * button.
   */
  private DocumentState mDocumentState = DocumentState.NOT_COLLECTION;
  private BookMetaInfo mCurrDocumentBook;
  private String docTitle, docSummary;
  /**
   * Current price in hundredths, truncated by the int cast: a current price of 1.5 gives 150.
   */
  private int docCurrentPrice;
  /**
   * Holds "1" only until initData copies the document's pay mode; "3" and "4" make the document
   * preview-only and block downloading.
   */
  private String payMode = "1";
  private DocumentDetail mCurrDocument;

  private UserStats mUploaderInfo;

  private String paramDocumentId;
  private String paramCoverUrl;
  private String paramShareUserId;

  private String comeFromForPart = "";
  private String docCategoryName = "";
  /**
   * "-1" means the user id has not been resolved yet; getCurrentUid tries again each time it is
   * called while the value is empty or "-1".
   */
  private String mUid = "-1";

  private DocumentPlayPanel mDocumentPlayPanel;
  private DocumentInfo mCurrentComposeInfo;

  /**
   * Plus coupon state for the purchase dialog: the chosen coupon id goes into the purchase
   * request, the list and count come from the coupon request, and the dialog field is not set
   * anywhere in this class.
   */
  String mPlusCouponId;
  CouponDialog mPlusCouponDialog;
  PlusCouponListDTO mPlusCouponList;
  int mPlusCouponNum;

  /**
   * Weights for the three price rows of the purchase dialog: 2.8 is the default, and 1.8 is
   * applied only for plus_discount_type 2.
   */
  private LayoutParams weight_2_8 = new LayoutParams(0, LayoutParams.MATCH_PARENT, 2.8f);
  private LayoutParams weight_1_8 = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.8f);
  private RecyclerView mRvProducts;
  private RechargeProductDialogAdapter mRechargeProductDialogAdapter;
  /**
   * finalDocPrice is the formatted price text also shown struck through as the original price;
   * isPlusDiscountCanUse lets the coupon row respond to clicks only after a Plus member opened a
   * type 1 discount dialog.
   */
  String finalDocPrice;
  boolean isPlusDiscountCanUse;
  /**
   * Plus discount type sent with the purchase; reset to 0 on every download click and set only
   * when the dialog shows a Plus price.
   */
  private int mPlusDiscountType;
  private GuideBuilder mHighLight;
  private SharedPrefs mSpDao;

  /**
   * Kept by userDownloadBuyDocument so the recharge-success message can repeat the purchase with
   * the same user id and kit flag.
   */
  private boolean finalIsTitleClick;
  private String finalUid;

  /**
   * Statistics values gathered across the dialog flow; mDocRealPrice is the price to pay after any
   * coupon, compared with package price plus balance to preselect a recharge package.
   */
  private int Statistic_DownloadPositionTemp = 0;//下载点击位置
  private int Statistic_RechargeDocinCoin = 0;//所选充值套餐的豆点数
  private long Statistic_RechargeDialogShowTime;//购买弹窗显示的时刻
  private int Statistic_AccountDocinCoin = 0;//账户余额
  double mDocRealPrice = 0;//最终价格
  private int Statistic_ScreenNum;
  private String Statistic_SearchKeyword;
  private String Statistic_InputType;
  private String Statistic_BuyDoc_Sample_Id;

  /**
   * Entry point: asks for storage write permission first, and only when it is granted and the
   * network is connected builds the intent; a denied permission or no network leaves the caller
   * where it was without any message.
   */
  public static void start(final Activity activity, final PreViewParams params) {
    PermissionHelper.requestPermission("读写存储权限需要授权，否则将不能正常使用", new PermissionHelper.PermissionCallback() {
      @Override public void onGranted() {
        if (AppContext.isNetworkConnected() == false) {
          return;
        }
        Intent intent = new Intent(activity, PreViewActivity.class);
        intent.putExtra(PARAM_DOCUMENT_ID, params.documentId);
        if (!TextUtils.isEmpty(params.coverUrl)) {
          intent.putExtra(PARAM_COVER_URL, params.coverUrl);
        }
        if (!TextUtils.isEmpty(params.shareUserId)) {
          intent.putExtra(PARAM_SHARE_USER_ID, params.shareUserId);
        }
        if (!TextUtils.isEmpty(params.fromWhere)) {
          intent.putExtra(S_COME_FROM_WHERE, params.fromWhere);
        }
        if (!TextUtils.isEmpty(params.category)) {
          intent.putExtra(S_COME_FROM_CATEGORY, params.category);
        }
        if (!TextUtils.isEmpty(params.searchInputType)) {
          intent.putExtra(S_FROM_SEARCH_INPUTTYPE, params.searchInputType);
        }
        // Only a positive screen number is written, so initData reads 0 back for "not from
        // search".
        if (params.screenNum > 0) {
          intent.putExtra(PARAM_SEARCHRESULT_SCREEN_NUM, params.screenNum);
        }
        if (!TextUtils.isEmpty(params.searchKeyword)) {
          intent.putExtra(PARAM_SEARCHRESULT_SearchKeyword, params.searchKeyword);
        }
        ActivityTransition.startActivityWithAnim(intent, activity);
      }

      @Override public void onDenied() {

      }
    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * The activity is registered with the application and with RxBus before loading starts, and both
   * are undone in onDestroy.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DocinApplication.getInstance().addActivity(this);
    RxBus.get().register(this);
    setContentView(R.layout.activity_doc_preview);
    doInit();
  }

  /**
   * Prepares the network helper, the user id, the handler and both broadcast receivers, then loads
   * the document one of two ways: a serialized DocumentDetail under "current_document" goes
   * straight to initData, otherwise the id extras are read and the detail is fetched from the
   * server.
   */
  private void doInit() {
    bsNetWoker = BookStoreApi.getInstance();
    mContext = this;
    UserAccountManager uam = new UserAccountManager(PreViewActivity.this);
    // When no user is signed in mUid stays "-1" and getCurrentUid tries again later.
    if (uam.syncUserInfo()) {
      mUid = uam.userScore;
    }
    // One handler receives the login and recharge broadcasts and every collect or purchase result,
    // so all of them are handled on the main looper and dropped once the activity is finishing.
    mPurchaseHandler = new PurchaseHandler(this);
    loginSuccessReceiver = new UserLoginBroadcastReceiver(mPurchaseHandler);
    IntentFilter loginFilter = new IntentFilter(UserLoginBroadcastReceiver.loginAction);
    registerReceiver(loginSuccessReceiver, loginFilter);

    rechargeReceiver = new UserRechargeBroadcastReceiver(mPurchaseHandler);
    IntentFilter rechargeFilter = new IntentFilter(UserRechargeBroadcastReceiver.rechargeAction);
    registerReceiver(rechargeReceiver, rechargeFilter);

    llNetStatus = findViewById(R.id.ll_netstatus_layout);
    ivNetStatus = findViewById(R.id.iv_base_status_reload);
    tvNetStatus = findViewById(R.id.tv_base_status_hint);
    ivNetStatus.setOnClickListener(this);
    mBtnReturn = findViewById(R.id.bookstore_preview_return);
    mBtnReturn.setOnClickListener(this);

    mTvState = findViewById(R.id.bookstore_preview_state);
    mTvState.setOnClickListener(this);


    mUploaderLayout = findViewById(R.id.ll_uploader);
    mIconUploader = findViewById(R.id.icon_uploader);
    mTvUploader = findViewById(R.id.tv_uploader_name);

    // Does nothing until the document detail has loaded, because the uploader id comes from it.
    mUploaderLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mCurrDocument == null) {
          return;
        }
        UploaderActivity.onNewInstance(PreViewActivity.this, mCurrDocument.user_id);
      }
    });

    // 接收数据
    mCurrDocument = (DocumentDetail) getIntent().getSerializableExtra("current_document");
    // The serialized path skips renderUploaderInfo, so the uploader row is filled only when the
    // detail is fetched from the server.
    if (mCurrDocument != null) {
      initData();
    } else {
      paramDocumentId = getIntent().getStringExtra(PARAM_DOCUMENT_ID);
      paramCoverUrl = getIntent().getStringExtra(PARAM_COVER_URL);
      paramShareUserId = getIntent().getStringExtra(PARAM_SHARE_USER_ID);
      getDocumentInfo();
    }
  }

  /**
   * Shows the loading dialog, then fetches the detail; both outcomes are posted to the UI thread
   * before touching views. Success hands the document to initData; failure clears mCurrDocument so
   * the reload button calls this method again.
   */
  private void getDocumentInfo() {
    setNetStatus(NetStatus.NetLoading);
    // On a retry without an id extra, documentId (set by an earlier initData) is used instead.
    final String docId = TextUtils.isEmpty(paramDocumentId) ? documentId : paramDocumentId;
    bsNetWoker.getDocumentInfo(new Callback2.ItemCallback() {
      @Override
      public void onFinish(final DocumentDetail document) {
        // Collection and pay-mode analytics are recorded only for documents that are not
        // commercial kit documents.
        String payMode = document.getPay_mode();
        DocumentState collectionStatus =
            BookShelfHelper.getCollectionStatus(document.document_id, AppContext.getAppContext());
        if (!document.isCommercialKitDocument()) {
          if (VipConstants.vipAreaSource.equals("FROM_PLUS_VIP_AREA")) {
            AnalyticsEvents.onEvent(AppContext.getAppContext(),
                "Y_PlusVip_DocArea_Doc_Click", "Plus文档专区-文档点击-推荐位+进入专区后的文档");
          }
          if (collectionStatus == DocumentState.NOT_COLLECTION) {
            AnalyticsEvents.onEvent(AppContext.getAppContext(),
                "Y_Document_No_Collect_Click", "文档-未收藏文档点击");
            if (!"1".equals(payMode)
                && !"3".equals(payMode)
                && !"4".equals(payMode)) {
              AnalyticsEvents.onEvent(AppContext.getAppContext(),
                  "Y_Document_No_Collect_Click2", "于-文档-未收藏文档点击2");
            }
          } else if (collectionStatus == DocumentState.COLLECTIONED) {
            AnalyticsEvents.onEvent(AppContext.getAppContext(),
                "Y_Document_Collected_Click", "文档-已收藏文档点击");
          }
        }
        AppContext.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The server may return no cover, in which case the cover URL passed by the caller is
            // used so sharing and the page header still have one.
            if (TextUtils.isEmpty(document.cover_url)) {
              document.cover_url = paramCoverUrl;
            }
            mCurrDocument = document;
            initData();
            renderUploaderInfo(document);
          }
        });
      }

      @Override
      public void onError(final String msg) {
        AppContext.runOnUiThread(new Runnable() {

          @Override
          public void run() {
            mCurrDocument = null;
            setNetStatus(NetStatus.NetError);
            if (!TextUtils.isEmpty(msg)) {
              // Only an error containing "转换" switches to a final state: the reload icon is hidden
              // and an OK button that finishes the activity is shown. A launch from a message gets
              // a fixed not-found text instead of the server's.
              if (msg.contains("转换")) {
                String hintMassage = msg;
                Bundle extras = getIntent().getExtras();
                if (extras != null && !TextUtils.isEmpty(extras.getString(S_COME_FROM_WHERE))) {
                  comeFromForPart = extras.getString(S_COME_FROM_WHERE);
                }
                if (TextUtils.equals(comeFromForPart, S_FROM_MSG)) {
                  hintMassage = "找不到此文档";
                }
                ivNetStatus.setVisibility(View.GONE);
                // Once tvOk is set, finish() no longer posts DOC_DOWNLOAD_FAIL_DIALOG.
                tvOk = findViewById(R.id.tv_ok);
                tvOk.setOnClickListener(PreViewActivity.this);
                tvOk.setVisibility(View.VISIBLE);
                tvNetStatus.setText(hintMassage);
              }
            }
          }
        });
      }
    }, docId, 1);
  }

  /**
   * Returns the class name of the top activity of the first running task; onDownloadFail uses it
   * to react only when a preview screen is in front.
   */
  @SuppressLint("NewApi")
  private String getRunningActivityName() {
    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> rt = activityManager.getRunningTasks(1);
    return rt.get(0).topActivity.getClassName();
  }

  /**
   * Copies the detail into fields, cuts the visible pages to the preview allowance when needed,
   * builds the views, sets the download state from the shelf, reads launch extras for statistics,
   * handles an external open, and finally starts the head download that opens the pages.
   */
  private void initData() {
    mSid = mCurrDocument.sid;
    // The page string must be numeric; Integer.parseInt throws NumberFormatException otherwise.
    totalPage = Integer.parseInt(mCurrDocument.page);
    realTotalPage = totalPage;
    documentId = mCurrDocument.document_id;
    invoiceId = mCurrDocument.invoice_id;
    if (!TextUtils.isEmpty(mCurrDocument.real_document_id)) {
      mRealDocumentId = mCurrDocument.real_document_id;
    }
    // With no invoice id from the server, the id stored locally for this document and user is
    // used, so download callbacks can still be matched.
    if (TextUtils.isEmpty(invoiceId)) {
      refreshInvoiceId();
    }
    payMode = mCurrDocument.pay_mode;
    docTitle = mCurrDocument.getTitle();
    docSummary = mCurrDocument.getSummary();
    // The summary falls back to the title so sharing never gets an empty summary while a title
    // exists.
    if (TextUtils.isEmpty(docSummary) && !TextUtils.isEmpty(docTitle)) {
      docSummary = docTitle;
    }
    docCurrentPrice = (int) (mCurrDocument.getCurrent_price() * 100.0);
    int previewPage = 0;
    // A preview allowance of zero or less becomes one page, so a paid document always shows at
    // least its first page.
    if (mCurrDocument.getPreview_page() <= 0) {
      previewPage = 1;
    } else {
      previewPage = mCurrDocument.getPreview_page();
    }
    // Three cases limit the pages to the preview: pay mode "2" with neither purchase, pay mode "4"
    // without a read purchase, or an unpaid commercial kit document. Example: page "20",
    // preview_page 0 and pay mode "4" without a read purchase gives totalPage 1.
    if ("2".equals(payMode)
        && !mCurrDocument.isPay()
        && !mCurrDocument.isPayForPreview) {
      totalPage = previewPage;
    } else if ("4".equals(payMode) && !mCurrDocument.isPayForPreview) {
      totalPage = previewPage;
    } else if (mCurrDocument.isCommercialKitDocument() && !mCurrDocument.isPay()) {
      totalPage = previewPage;
    }

    menuTopInAnim = AnimationUtils.loadAnimation(mContext, R.anim.top_bar_in);
    menuTopOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.top_bar_out);
    menuBottomInAnim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_bar_in);
    menuBottomOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_bar_out);
    // initView must run before the banner and state updates below, because it looks up the views
    // they write to.
    initView();
    addNavBar();

    // Pay modes "3" and "4" show the purchase hint banner.
    if (this.isDocumentOnlyPreview()) {
      rlDocumentNeedPurchase.setVisibility(View.VISIBLE);
    } else {
      rlDocumentNeedPurchase.setVisibility(View.GONE);
    }

    updateMenuColor();
    hideSystemUI();

    // 更新状态
    DocumentState collectionStatus =
        BookShelfHelper.getCollectionStatus(documentId, mContext);
    this.whatStateByInvoiceIdInDatabase(collectionStatus);

    // 获取启动这个界面的来源
    Bundle extras = getIntent().getExtras();
    if (extras != null && !TextUtils.isEmpty(extras.getString(S_COME_FROM_WHERE))) {
      comeFromForPart = extras.getString(S_COME_FROM_WHERE);
    }

    // 获取分类来源
    if (extras != null && !TextUtils.isEmpty(extras.getString(S_COME_FROM_CATEGORY))) {
      docCategoryName = extras.getString(S_COME_FROM_CATEGORY);
      AnalyticsEvents.onEvent(mContext, "Y_PlusVip_CategoryDocument_Click",
          docCategoryName + "分类文档点击量");
    }

    //获取搜索入参
    if (extras != null && !TextUtils.isEmpty(extras.getString(S_FROM_SEARCH_INPUTTYPE))) {
      Statistic_InputType = extras.getString(S_FROM_SEARCH_INPUTTYPE);
    }

    //搜索屏数
    if (extras != null) {
      // Bundle.getInt returns 0 when the extra is absent, which setStatisticExtraBase treats as no
      // screen number.
      Statistic_ScreenNum = extras.getInt(PARAM_SEARCHRESULT_SCREEN_NUM);
      Statistic_SearchKeyword = extras.getString(PARAM_SEARCHRESULT_SearchKeyword);
    }

    AnalyticsEvents.onEvent(mContext, "Y_Document", "文档总点击");
    if (comeFromForPart.equals(S_FROM_SUBSCRIBE)) {
      AnalyticsEvents.onEvent(mContext, "Y_Subscribe", "订阅文档点击");
    }

    //行为统计
    BehaviorEvent behaviorEvent = new BehaviorEvent();
    behaviorEvent.setDocument_id(documentId);
    BackStatisticsManager.getInstance().sendStatistics("8", behaviorEvent);

    //外部打开时直接处理购买、收藏或下载
    if (S_FROM_OPENIN.equals(comeFromForPart)) {
      if (mCurrDocument.isCommercialKitDocument()) {
        if (mDocumentState == DocumentState.NOT_COLLECTION) {
          if (mCurrDocument.isPay() || "1".equals(payMode)) {
            this.handlerUserCollect();
          } else {
            this.handlerUserPurcharse(true, 0);
          }
        } else if (mDocumentState == DocumentState.COLLECTIONED) {
          handleDocumentClickAfterCollected(CLICK_DOWNLOAD_FROM_OUT);
        }
        return;
      } else {
        if (mDocumentState == DocumentState.COLLECTIONED) {
          handleDocumentClickAfterCollected(CLICK_DOWNLOAD_FROM_OUT);
        }
      }
    }

    if (mCurrDocument != null) {
      getDocumentComposeInfo();
      mFlashDataTask = new DownloadFlashDataTask();
      // The head download asks for totalPage pages, the cut count, so an unpaid document fetches
      // only its preview pages; updateFlashUI(true) later asks for realTotalPage.
      mFlashDataTask.downloadHead(true, mCurrDocument.document_id, mCurrDocument.real_document_id,
          mCurrDocument.sid, totalPage, new OnDownloadListener() {
            @Override
            public void onFinish() {
              openDocumentByFlash(true);
            }

            @Override
            public void onFailed() {
              setNetStatus(NetStatus.NetError);
            }
          });
    } else {
      finish();
    }

    // 免费与付费预览分别打点
    if ("1".equals(mCurrDocument.getPay_mode())) {
      AnalyticsEvents.onEvent(this, "Y_FREE_DOC_PREVIEW_LOAD", "免费文档预览页载入");
    } else {
      AnalyticsEvents.onEvent(this, "Y_PAYED_DOC_PREVIEW_LOAD", "付费文档预览页载入");
    }
  }

  /**
   * Fetches the read-aloud data and rewrites its ids: the server's document id moves to
   * realDocumentId and document_id becomes the preview's id, so the play panel sees the same id as
   * the shelf. If the document cannot be played, the read-aloud button is dimmed to 0.4.
   */
  private void getDocumentComposeInfo() {
    bsNetWoker.getComposeDocInfo(new Callback2.SingleResultCallback() {
      @Override
      public void onFinish(DocumentInfo documentInfo) {
        mCurrentComposeInfo = documentInfo;
        mCurrentComposeInfo.title = mCurrDocument.title;
        mCurrentComposeInfo.realDocumentId = documentInfo.document_id;
        mCurrentComposeInfo.document_id = mCurrDocument.document_id;
        AppContext.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!checkDocumentCanPlay()) {
              ivTtsStatic.setAlpha(0.4f);
              tvTts.setAlpha(0.4f);
            }
          }
        });
      }

      @Override
      public void onError(String msg) {
        AppContext.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            setNetStatus(NetStatus.NetError);
          }
        });
      }
    }, mCurrDocument.document_id);
  }

  /**
   * Builds the uploader info URL and loads it on the io scheduler, delivering to the main thread;
   * an empty user id skips the request.
   */
  private void getUploaderInfo(@NonNull DocumentDetail document) {
    String uid = document.user_id;
    Logger.info("GetUploaderInfoObserver", "开始获取用户信息 " + uid);

    if (TextUtils.isEmpty(uid)) {
      return;
    }

    String url = BookStoreApi.getInstance().getUploaderInfo(uid);

    ApiClient.getInstance().createService(NewBookstoreApi.class)
        .fetchNewBookstore(url)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new UploaderInfoObserver(this));
  }

  /**
   * Holds the activity only weakly, so a slow request does not keep a closed preview alive;
   * success stores the stats and pushes them into the page views, while errors are only logged.
   */
  public static class UploaderInfoObserver extends BaseObserver<UserStats> {
    public final WeakReference<PreViewActivity> activityRef;

    public UploaderInfoObserver(PreViewActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onSuccess(UserStats entity) {
      Logger.info("GetUploaderInfoObserver", "获取上传者信息成功");
      if (activityRef.get() != null) {
        activityRef.get().mUploaderInfo = entity;
        activityRef.get().renderPageViewUploaderInfo(entity);
      }
    }

    @Override
    public void onError(Throwable e) {
      super.onError(e);
      Logger.info("GetUploaderInfoObserver", "获取上传者信息失败");
    }

    @Override public void onApiError(String code, UserStats entity) {
      Logger.info("GetUploaderInfoObserver", "获取上传者信息报错 " + code);
    }
  }

  /**
   * Commercial kit documents keep the uploader row hidden; other documents show the avatar and
   * name at once and then request the uploader stats.
   */
  private void renderUploaderInfo(@NonNull DocumentDetail document) {
    if (document.isCommercialKitDocument()) {
      return;
    }

    mUploaderLayout.setVisibility(View.VISIBLE);
    ImageLoader2.load(this, document.user_photo, mIconUploader);
    mTvUploader.setText(document.uploader);

    getUploaderInfo(document);
  }

  /**
   * Pushes uploader info into the adapter for pages made later and into each page view already
   * laid out. It also runs at the end of initDocView, because rebuilding the reader creates new
   * page views without it.
   */
  private void renderPageViewUploaderInfo(UserStats uploaderInfo) {
    if (mPDFPageAdapter == null) {
      return;
    }

    mPDFPageAdapter.setUploaderInfo(uploaderInfo);

    if (mCurrDocument != null) {
      mPDFPageAdapter.setUser_id(mCurrDocument.user_id);
    }

    if (mDocView != null) {
      for (int i = 0; i < mDocView.getChildCount(); i++) {
        PageView v = (PageView) mDocView.getChildAt(i);
        v.setUploaderInfo(mUploaderInfo);
        v.setUser_id(mCurrDocument.user_id);
      }
    }
  }

  // ===========================================================

  private void setNetStatus(NetStatus netStatus) {
    switch (netStatus) {
      case NetLoading:
        showProgressDialog("正在加载...");
        llNetStatus.setVisibility(View.GONE);
        break;
      case NetSuccess:
        dismissProgressDialog();
        llNetStatus.setVisibility(View.GONE);
        break;
      case NetError:
        dismissProgressDialog();
        llNetStatus.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
  }

  /**
   * Read-aloud needs reflow data whose reflowModeCache mentions "html" or "text"; a missing
   * compose result or cache gives false. Example: "text" gives true, "image" gives false.
   */
  private boolean checkDocumentCanPlay() {
    if (mCurrentComposeInfo == null
            || mCurrentComposeInfo.reflowModeCache == null
            || (!mCurrentComposeInfo.reflowModeCache.contains("html") && !mCurrentComposeInfo.reflowModeCache.contains("text"))) {
      return false;
    }
    return true;
  }

  /**
   * true drops the current core so the newly downloaded head file is opened again; false keeps the
   * core and only rebuilds the reader view, as after a rotation or night-mode switch. A file with
   * zero pages is treated like a failed open.
   */
  private void openDocumentByFlash(boolean packZip) {
    destroyDocView(packZip);
    if (getCore() == null) {
      setCore(openFile());
      if (getCore() != null && getCore().countPages() == 0) {
        setCore(null);
      }
    }
    initDocView();
    setNetStatus(NetStatus.NetSuccess);
    showButtons();
  }

  /**
   * Removes the reader view and detaches page views from the core; the core itself is released
   * only when isDelete is true.
   */
  private void destroyDocView(boolean isDelete) {
    if (mDocView != null) {
      mDocView.refresh(false);
      mDocViewContainer.removeView(mDocView);
      mDocView = null;
    }
    if (getCore() != null) {
      getCore().removeAllPageView();
      if (isDelete) {
        setCore(null);
      }
    }
  }

  /**
   * Title and cover handed to MuPDFCore for sharing from a page; openFile always uses type 1.
   */
  public static class ShareData {
    public int type;
    public String title;
    public String coverUrl;

    public ShareData(int type, String title, String coverUrl) {
      this.type = type;
      this.title = title;
      this.coverUrl = coverUrl;
    }
  }

  /**
   * Shows "current / total" with a one-based page; when the displayed index goes past totalPage
   * the number is hidden instead. Example: totalPage 3 with view index 3 gives page 4 and hides
   * the label.
   */
  private void updatePageNumView() {
    if (getCore() == null) {
      return;
    }
    int currentPage = mDocView.getDisplayedViewIndex() + 1;
    if (currentPage > totalPage) {
      tvPageNumber.setVisibility(View.INVISIBLE);
      return;
    }
    tvPageNumber.setText(String.format("%d / %d", currentPage, totalPage));
    tvPageNumber.setVisibility(View.VISIBLE);
  }

  /**
   * Pay modes "3" and "4" allow preview only: the state button is disabled and download clicks are
   * refused.
   */
  private boolean isDocumentOnlyPreview() {
    if ("3".equals(payMode)
        || "4".equals(payMode)) {
      return true;
    }
    return false;
  }

  /**
   * Without an open core the document's cache directory is deleted, so the next head download
   * starts from an empty directory. Otherwise it builds the reader, chooses the watermark,
   * restores the saved page and adds the view to the container.
   */
  private void initDocView() {
    if (getCore() == null) {
      // 清除该文档的缓存目录
      if (!TextUtils.isEmpty(mCurrDocument.getDocument_id())) {
        File file = new File(CloudSettings.cacheDir, mCurrDocument.getDocument_id());
        PluginFileUtils.deleteRecursively(file);
      }
      return;
    }
    // The global portrait flag is set before the view is built so pages are laid out for the
    // current orientation.
    NetworkStatus.portraitMode = isLandscapeOrientation ? false : true;
    // Taps on the page area toggle the menus and any scroll hides them; moves between pages are
    // ignored once the core has been released.
    mDocView = new MuPDFReaderView(this) {
      @Override
      public void onMoveToChild(int i) {
        if (getCore() == null) {
          return;
        }
        super.onMoveToChild(i);
      }

      @Override
      public void onTapMainDocArea() {
        if (!isMenuVisible) {
          showButtons();
        } else {
          hideButtons();
        }
      }

      @Override
      public void onDocMotion() {
        hideButtons();
      }
    };
    mPDFPageAdapter = new MuPDFPageAdapter(this, getCore());
    // Watermark is on by default and turned off when a real document id exists (after purchase) or
    // the user is a Plus member.
    mPDFPageAdapter.setWatermarkMode(true);
    if (!TextUtils.isEmpty(mCurrDocument.real_document_id)) {
      mPDFPageAdapter.setWatermarkMode(false);
    } else {
      UserProfile userInfo = DocinApplication.getInstance().getUserAccountInfo();
      if (userInfo != null && userInfo.isPlusVip()) {
        // Plus会员不显示水印
        mPDFPageAdapter.setWatermarkMode(false);
      }
    }
    mPDFPageAdapter.setCutMode(true);
    mDocView.setAdapter(mPDFPageAdapter);
    mDocView.isPreView = true;
    if (isLandscapeOrientation == true) {
      mDocView.setHorizontalReadData(getCore().isWidthSmaller());
    }
    // Resumes at the page saved for this document and user.
    mDocView.setDisplayedViewIndex(getReadLocation());
    LinearLayout.LayoutParams mLayoutParams =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    mDocViewContainer.addView(mDocView, mLayoutParams);
    renderPageViewUploaderInfo(mUploaderInfo);
  }

  /**
   * Saves the displayed page index under the document id and user. Only when closing on a one-page
   * document sitting at index 1 is the index saved as 0; every other position is kept.
   */
  private void saveReadLocation(boolean isClose) {
    if (mDocView != null) {
      int currentPageIndex = mDocView.getDisplayedViewIndex();
      if (isClose && currentPageIndex == totalPage) {
        if (totalPage == 1) {
          currentPageIndex = 0;
        }
      }
      ProgressPrefs.saveProgress(PreViewActivity.this, currentPageIndex, documentId, getCurrentUid());
    }
  }

  private int getReadLocation() {
    return ProgressPrefs.getProgress(this, documentId, getCurrentUid());
  }

  /**
   * Resolves the user id lazily: while it is empty or "-1" the account is synced again, and it
   * stays "-1" if no user is signed in.
   */
  private String getCurrentUid() {
    if (TextUtils.isEmpty(mUid) || "-1".equals(mUid)) {
      UserAccountManager uam = new UserAccountManager(AppContext.getAppContext());
      if (uam.syncUserInfo()) {
        mUid = uam.userScore;
      }
    }
    return mUid;
  }

  /**
   * Opens the cached head file and sets the page flags, last-page type, page count and ids that
   * the page views read. Any exception while opening returns null and leaves the current core
   * untouched.
   */
  private MuPDFCore openFile() {
    String path = CloudSettings.cacheDir + "/" + documentId + "/head-0.docin";
    try {
      MuPDFCore muPDFCore = new MuPDFCore(AppContext.getAppContext(), path);
      muPDFCore.isFlashOpen = true;
      muPDFCore.isPreView = true;
      muPDFCore.documentState = mDocumentState;
      ShareData shareData = new ShareData(1, mCurrDocument.getTitle(), mCurrDocument.getCover_url());
      muPDFCore.shareData = shareData;
      // Checks are ordered: an unpaid payMode "5" kit gets the purchase page with its price, then
      // a payMode "4" without read purchase gets the read-purchase page, then an unpaid payMode
      // "2" gets the read-or-download page, and everything else the normal page.
      if (mCurrDocument.isCommercialKitDocument() && !mCurrDocument.isPay() && "5".equals(payMode)) {
        muPDFCore.lastPageType = TYPE_PREVIEW_PURCHARSE;
        muPDFCore.docCurrentPrice = docCurrentPrice;
      } else if ("4".equals(payMode) && !mCurrDocument.isPayForPreview) {
        muPDFCore.lastPageType = TYPE_PREVIEW_PURCHARSE_READ;
      } else if ("2".equals(payMode)
          && !mCurrDocument.isPay()
          && !mCurrDocument.isPayForPreview) {
        muPDFCore.lastPageType = TYPE_PREVIEW_PURCHARSE_READ_DOWNLOAD;
      } else {
        muPDFCore.lastPageType = TYPE_PREVIEW_NORMAL;
      }
      muPDFCore.setNumPages(totalPage);
      muPDFCore.documentId = documentId;
      muPDFCore.documentSid = mSid;
      if (!TextUtils.isEmpty(mCurrDocument.real_document_id)) {
        muPDFCore.realDocumentId = mCurrDocument.real_document_id;
      }
      muPDFCore.isCommercialKitDocument = mCurrDocument.isCommercialKitDocument();
      // Blurring applies only to unpaid payMode "5" kit documents that have a single page in
      // total.
      if (mCurrDocument.isCommercialKitDocument()
          && "5".equals(payMode)
          && !mCurrDocument.isPay() && realTotalPage == 1) {
        muPDFCore.doBlur = true;
      }
      setCore(muPDFCore);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
    return getCore();
  }

  /**
   * The nav bar is sized again 200 ms after resume. The download listener is registered under the
   * class name on every resume, and returning from the background in landscape refreshes the
   * reader view.
   */
  @Override
  public void onResume() {
    super.onResume();
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        addNavBar();
      }
    }, 200);

    MobclickAgent.onPageStart("文档预览界面");
    MobclickAgent.onResume(this);
    DocinApplication.getInstance().mBookDownloadManager.registerListener(getClass().getName(), this);
    if (isBackground == true) {
      if (isLandscapeOrientation == true) {
        if (mDocView != null) {
          mDocView.refreshUI();
        }
      }
    }
    isBackground = false;
    if (isMenuVisible == false) {
      hideSystemUI();
    }
  }

  /**
   * Shows the first-run guide once: three highlighted targets (page centre, collect button, state
   * button) are built when the window gains focus, and the preference flag is written when a step
   * is dismissed, so later launches skip it.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      if (!(DocinApplication.getInstance().getDocinWorkRecordSpUtil()
              .getBoolean("SPPreviewDocHintKey"))) {
        final View hintLayout = findViewById(R.id.view_highlight_anchor_center);
        hintLayout.setVisibility(View.VISIBLE);
        mHighLight = new GuideBuilder(PreViewActivity.this)
                .addTarget(R.id.view_highlight_anchor_center, R.layout.guide_preview_tip,
                        new GuideBuilder.ViewPositioner() {
                          @Override
                          public void position(float viewWidth, float viewHeight, RectF targetRectF,
                                               GuideBuilder.Offset mOffset) {
                            // The tip sits just below the centre anchor: 10 dp above its bottom
                            // edge, with a small left offset.
                            mOffset.left = 0.1f;
                            mOffset.top = viewHeight - AppContext.dpToPx(10.0f);
                          }
                        }, new DefaultShape())
                .addTarget(R.id.bookstore_preview_collection, R.layout.guide_preview_catalogue,
                        new GuideBuilder.ViewPositioner() {
                          @Override
                          public void position(float viewWidth, float viewHeight,
                                               RectF targetRectF,
                                               GuideBuilder.Offset mOffset) {
                            // Places the catalogue tip right of the collect button's centre, 10 dp
                            // back, and 5 dp below it.
                            mOffset.left =
                                    viewWidth + targetRectF.width() / 2 - AppContext.dpToPx(
                                            10.0f);
                            mOffset.top = viewHeight + targetRectF.height()
                                    + AppContext.dpToPx(5.0f);
                          }
                        }, new ShapeRenderer() {
                  @Override
                  public void drawShape(Bitmap bitmap, GuideBuilder.TargetInfo targetInfo) {
                    // Draws a circular highlight centred on the target with a radius of half its
                    // shorter side; a positive blurRadius adds a solid blur at the edge.
                    Canvas canvas = new Canvas(bitmap);
                    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mPaint.setDither(true);
                    mPaint.setAntiAlias(true);

                    if (blurRadius > 0) {
                      mPaint.setMaskFilter(
                              new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));
                    }

                    RectF bounds = targetInfo.bounds;
                    canvas.drawCircle(bounds.left + bounds.width() / 2,
                            bounds.top + bounds.height() / 2,
                            Math.min(bounds.width(), bounds.height()) / 2, mPaint);
                  }

                  @Override
                  public void inset(RectF bounds, float dx, float dy) {
                    bounds.inset(dx, dy);
                  }
                })
                .addTarget(R.id.bookstore_preview_state, R.layout.guide_preview_purchase,
                        new GuideBuilder.ViewPositioner() {
                          @Override
                          public void position(float viewWidth, float viewHeight,
                                               RectF targetRectF,
                                               GuideBuilder.Offset mOffset) {
                            // The purchase tip is anchored to the right side, 5 dp below the state
                            // button.
                            mOffset.right = viewWidth;
                            mOffset.top = viewHeight + targetRectF.height()
                                    + AppContext.dpToPx(5.0f);
                          }
                        }, new DefaultShape()).setOverlayEnabled(false)
                .build()
                .setOnFinish(new GuideListeners.OnFinish() {
                  @Override
                  public void onFinished() {
                    mHighLight.dismiss();
                  }
                })
                .setOnStepDismissed(new GuideListeners.OnStepDismissed() {
                  @Override
                  public void onDismissed() {
                    hintLayout.setVisibility(View.GONE);
                    DocinApplication.getInstance().getDocinWorkRecordSpUtil()
                            .setBoolean("SPPreviewDocHintKey", true);
                  }
                });
        mHighLight.show();
      }
    }
  }

  /**
   * Saves the reading position first, then either rebuilds the view from the open core (false) or
   * wipes the cache directory and downloads the head again with the full realTotalPage count
   * (true), which is what a purchase needs.
   */
  private void updateFlashUI(boolean isOpenByFlash) {
    saveReadLocation(isOpenByFlash);
    if (!isOpenByFlash) {
      openDocumentByFlash(false);
    } else {
      File file = new File(CloudSettings.cacheDir, documentId);
      PluginFileUtils.deleteRecursively(file);
      file.mkdirs();
      setNetStatus(NetStatus.NetLoading);
      mFlashDataTask = new DownloadFlashDataTask();
      mFlashDataTask.downloadHead(true, mCurrDocument.document_id, mCurrDocument.real_document_id,
          mCurrDocument.sid, realTotalPage, new OnDownloadListener() {
            @Override
            public void onFinish() {
              openDocumentByFlash(true);
            }

            @Override
            public void onFailed() {
              setNetStatus(NetStatus.NetError);
            }
          });
    }
  }

  /**
   * 显示加载对话框
   */
  private void showProgressDialog(String text) {
    if (isFinishing()) {
      return;
    }
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(this, text);
      loadingDialog.setCancelable(false);
      loadingDialog.setCanceledOnTouchOutside(false);
    }
    if (!loadingDialog.isShowing()) {
      loadingDialog.show();
    }
  }

  /**
   * 隐藏加载对话框
   */
  private void dismissProgressDialog() {
    try {
      if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      loadingDialog = null;
    }
  }

  /**
   * Matches the finished id against either documentId or invoiceId before switching to "read". The
   * success event and survey trigger below run for any finished id.
   */
  @Override
  public void onDownloadFinish(String id, String webId) {
    if (TextUtils.isEmpty(id) == false && (id.equals(documentId) || id.equals(invoiceId))) {
      mDocumentState = DocumentState.DOWNLOADED;
      AppContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mTvState.setText("阅读");
          mTvState.setClickable(true);
          setLastPageDownloadBtn();
        }
      });
    }
    AnalyticsEvents.onEvent(mContext, "Y_Document_Download_Success", "文档-下载成功");
    activeSurveyByDownload();
  }

  private void activeSurveyByDownload(){
    Logger.debug("UserSurveyRequestUtils", "下载文档激活调研");
    SurveyApi.sendActiveAction("6");
  }

  final void activeSurveyByCollect(){
    Logger.debug("UserSurveyRequestUtils", "收藏文档激活调研");
    SurveyApi.sendActiveAction("6");
  }

  /**
   * Shows the percentage on the state button and refreshes the last-page button for this document
   * only.
   */
  @Override
  public void onDownload(String id, final int progress) {
    if (TextUtils.isEmpty(id) == false
        && (id.equals(documentId) || id.equals(invoiceId))) {
      mDocumentState = DocumentState.DOWNLOADING;
      AppContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mTvState.setText("  " + progress + " % ");
          setLastPageDownloadBtn();
        }
      });
    }
  }

  @Override
  public void onDownloadPause(String id, int progress) {

  }

  /**
   * Reacts only when the top activity's class name contains PreViewActivity. The state goes back
   * to collected so the button can retry, and the failure reason picks a download-limit dialog
   * (VIP or not) or an account binding hint.
   */
  @Override
  public void onDownloadFail(String id, final DownloadFailReason failType) {
    if (!TextUtils.isEmpty(getRunningActivityName())) {
      if (getRunningActivityName().contains("PreViewActivity") == false) {
        return;
      }
    } else {
      return;
    }
    if (TextUtils.isEmpty(id) == false
        && (id.equals(documentId) || id.equals(invoiceId))) {
      mDocumentState = DocumentState.COLLECTIONED;
      AppContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mTvState.setText("重试");
          mTvState.setClickable(true);
          DocinApplication.getInstance().bookDownloadLimitId = documentId;
          if (DownloadFailReason.DownloadMax.equals(failType)) {
            AppUtils.showDownloadLimitDialog(PreViewActivity.this, false);
          } else if (DownloadFailReason.VIPUsedLimited.equals(failType)) {
            AppUtils.showDownloadLimitDialog(PreViewActivity.this, true);
          } else if (DownloadFailReason.NotBindPhone.equals(failType)
              || DownloadFailReason.VerifyImgCode.equals(failType)
              || DownloadFailReason.VerifyPhone.equals(failType)
              || DownloadFailReason.ServerHintInfo.equals(failType)) {
            AppUtils.showAccountBindingHint(PreViewActivity.this, failType);
          }
        }
      });
    }
  }

  /**
   * Shows "waiting" for any queued id, without checking that it is this document.
   */
  @Override
  public void onAddToTasks(String id) {
    AppContext.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mTvState.setText("等待");
      }
    });
  }

  @Override
  public void onPrepareToDownload(String id) {
    if (TextUtils.isEmpty(id) == false
        && (id.equals(documentId) || id.equals(invoiceId))) {
      mDocumentState = DocumentState.DOWNLOADING;
      AppContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mTvState.setText("下载中");
        }
      });
    }
  }

  /**
   * Back goes through exitPreviewUI so the reading position and night mode are saved before
   * finishing.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      exitPreviewUI();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }


  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("文档预览界面");
    MobclickAgent.onPause(this);
    isBackground = true;
  }

  /**
   * mSpDao is set in initView, so leaving before the detail has loaded skips saving night mode.
   */
  private void exitPreviewUI() {
    if (mSpDao != null) {
      mSpDao.putBoolean("flashNightMode", NetworkStatus.nightMode);
    }
    saveReadLocation(false);
    finish();
  }

  /**
   * Unregisters the bus and both receivers and clears pending handler messages before releasing
   * the download task and the core, so no late result reaches a destroyed screen.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    DocinApplication.getInstance().removeActivity(this);
    // The download listener was registered under the class name, which a newer preview may hold by now.
    DocinApplication.getInstance().mBookDownloadManager.unregisterListener(getClass().getName(), this);
    try {
      RxBus.get().unregister(this);
      if (loginSuccessReceiver != null) {
        unregisterReceiver(loginSuccessReceiver);
      }
      if (rechargeReceiver != null) {
        unregisterReceiver(rechargeReceiver);
      }
      if (mPurchaseHandler != null) {
        mPurchaseHandler.removeCallbacksAndMessages(null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (mFlashDataTask != null) {
      mFlashDataTask.release();
      mFlashDataTask = null;
    }
    destroyDocView(true);
    if (mRechargeManager != null) {
      mRechargeManager.onDestroy();
    }

    System.gc();
  }

  /**
   * The nav bar is hidden unless the device has a notch, in which case it is the notch height plus
   * 10 dp.
   */
  private void addNavBar() {
    readerNavBar = (RelativeLayout) findViewById(R.id.readerNavBar);
    readerNavBar.setVisibility(View.GONE);
    if (AppContext.hasRightNotch() || AppContext.hasNotch(this)) {
      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) readerNavBar.getLayoutParams();
      int i = AppContext.getNotchHeight() + AppContext.dpToPx(10.0f);
      layoutParams.height = i;
      readerNavBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Looks up the menu views and wires their clicks; it also opens the "ReaderFirstStart"
   * preferences and removes progress stored under "currentReadMode" and under the document id.
   */
  private void initView() {
    handlePreViewAdData();

    mDocViewContainer = findViewById(R.id.bookstore_preview_webView_container);
    mReportContainer = findViewById(R.id.bookstore_preview_report);
    mReportContainer.setOnClickListener(this);
    mBrightContainer = findViewById(R.id.bookstore_preview_bright);
    mBrightContainer.setOnClickListener(this);
    mChangeContainer = findViewById(R.id.bookstore_preview_change);
    mChangeContainer.setOnClickListener(this);
    mShareContainer = findViewById(R.id.bookstore_preview_share);
    mShareContainer.setOnClickListener(this);
    mCollectContainer = findViewById(R.id.bookstore_preview_collection);
    mCollectContainer.setOnClickListener(this);
    mTtsContainer = findViewById(R.id.bookstore_preview_tts);
    mTtsContainer.setOnClickListener(this);
    tvPageNumber = findViewById(R.id.tv_pageNumber);
    ivReport = findViewById(R.id.iv_preview_report);
    tvReport = findViewById(R.id.tv_preview_report);
    ivBright = findViewById(R.id.iv_preview_bright);
    tvBright = findViewById(R.id.tv_preview_bright);
    ivChangeOrientation = findViewById(R.id.bookstore_preview_change_icon);
    tvChangeOrientation = findViewById(R.id.bookstore_preview_change_title);
    ivShare = findViewById(R.id.bookstore_preview_share_icon);
    tvShare = findViewById(R.id.bookstore_preview_share_title);
    ivCollection = findViewById(R.id.bookstore_preview_collection_icon);
    tvCollection = findViewById(R.id.bookstore_preview_collection_title);

    ivTtsStatic = findViewById(R.id.bookstore_preview_tts_icon_static);
    ivTtsDynamic = findViewById(R.id.bookstore_preview_tts_icon_dynamic);
    tvTts = findViewById(R.id.bookstore_preview_tts_title);
    changeDocumentTtsUI();

    rlDocumentNeedPurchase = findViewById(R.id.id_rl_document_need_purchase_hint);
    ivDocumentNeedPurchaseClose = findViewById(R.id.id_iv_document_need_purchase_closehint);
    ivDocumentNeedPurchaseClose.setOnClickListener(this);
    topMenu = findViewById(R.id.bookstore_preview_top);
    topFitMenu = (RelativeLayout) findViewById(R.id.bookstore_preview_fit_top);
    bottomMenu = findViewById(R.id.bookstore_preview_bottom);
    bottomNormalMenu = (LinearLayout) findViewById(R.id.bookstore_preview_bottom_progress);

    // A single-page document gets a toast that there is only this page.
    if (realTotalPage == 1) {
      ToastUtil.show("本文只有当前一页");
    }
    mSpDao = SharedPrefs.open(AppContext.getAppContext(), "ReaderFirstStart");
    removeSpKey("currentReadMode");

    if (!TextUtils.isEmpty(documentId)) {
      removeSpKey(documentId);
    }
  }

  private void removeSpKey(String key) {
    ProgressPrefs.removeProgress(this, key);
  }

  public MuPDFCore getCore() {
    return core;
  }

  private void setCore(MuPDFCore core) {
    this.core = core;
  }


  /**
   * Shows the menus only when a document is open; margins are recalculated for notches on each
   * show, and the page number is updated.
   */
  private void showButtons() {
    if (getCore() == null) {
      return;
    }
    if (!isMenuVisible) {
      isMenuVisible = true;
      showSystemUI();
      checkHasNotchInScreen();
      topMenu.startAnimation(menuTopInAnim);
      bottomMenu.startAnimation(menuBottomInAnim);
      topMenu.setVisibility(View.VISIBLE);
      bottomMenu.setVisibility(View.VISIBLE);
      updatePageNumView();
    }
  }

  /**
   * In landscape, side notches push the top bar, bottom bar, close buttons and page number inward
   * by the notch size; in portrait those margins are reset and the page number keeps a 15 dp left
   * margin.
   */
  private void checkHasNotchInScreen() {
    ViewGroup.MarginLayoutParams params =
        (ViewGroup.MarginLayoutParams) tvPageNumber.getLayoutParams();
    ViewGroup.MarginLayoutParams params2 =
        (ViewGroup.MarginLayoutParams) topFitMenu.getLayoutParams();
    ViewGroup.MarginLayoutParams paramsBottomMenu =
        (ViewGroup.MarginLayoutParams) bottomNormalMenu.getLayoutParams();
    ViewGroup.MarginLayoutParams paramsAdCloseIv = (ViewGroup.MarginLayoutParams) mAdCloseIv.getLayoutParams();
    ViewGroup.MarginLayoutParams paramsClose = (ViewGroup.MarginLayoutParams) ivDocumentNeedPurchaseClose.getLayoutParams();
    if (isLandscapeOrientation) {
      int notch = AppContext.getNotchHeight();
      if (AppContext.hasLeftNotch()) {
        params.leftMargin = AppContext.getLeftNotchWidth() + AppContext.dpToPx(15.0f);
        params2.leftMargin = AppContext.getLeftNotchWidth();
        topFitMenu.requestLayout();
      }
      if (AppContext.hasRightNotch()) {
        params2.rightMargin = notch;
        topFitMenu.requestLayout();
      }
      readerNavBar.setVisibility(View.GONE);
      if (AppContext.hasLeftNotch()) {
        paramsBottomMenu.leftMargin = AppContext.getLeftNotchWidth();
        bottomNormalMenu.requestLayout();
      }
      if (AppContext.hasRightNotch()) {
        paramsBottomMenu.rightMargin = notch;
        bottomNormalMenu.requestLayout();
        if (isDocumentOnlyPreview()) {
          paramsClose.rightMargin = notch;
          ivDocumentNeedPurchaseClose.requestLayout();
        }

        if(mAdData != null){
          paramsAdCloseIv.rightMargin = notch;
          mAdCloseIv.requestLayout();
        }

        if (AppContext.isStatusBarVisible()) {
          readerNavBar.setVisibility(View.VISIBLE);
        }
      }
    } else {
      // 竖屏时，去掉左右的边距
      params.leftMargin = AppContext.dpToPx(15.0f);
      params2.leftMargin = 0;
      params2.rightMargin = 0;
      topFitMenu.requestLayout();

      readerNavBar.setVisibility(View.VISIBLE);
      paramsBottomMenu.leftMargin = 0;
      paramsBottomMenu.rightMargin = 0;
      if (isDocumentOnlyPreview()) {
        paramsClose.rightMargin = 0;
        ivDocumentNeedPurchaseClose.requestLayout();
      }

      if(mAdData != null){
        paramsAdCloseIv.rightMargin = 0;
        mAdCloseIv.requestLayout();
      }
    }
  }

  /**
   * Hides both bars and the page number and goes back to immersive mode, only if the menus are
   * showing.
   */
  private void hideButtons() {
    if (isMenuVisible) {
      isMenuVisible = false;
      hideSystemUI();
      topMenu.startAnimation(menuTopOutAnim);
      bottomMenu.startAnimation(menuBottomOutAnim);
      topMenu.setVisibility(View.INVISIBLE);
      bottomMenu.setVisibility(View.INVISIBLE);
      tvPageNumber.setVisibility(View.INVISIBLE);
    }
  }


  /**
   * 根据夜间模式刷新菜单颜色
   */
  private void updateMenuColor() {
    if (NetworkStatus.nightMode == true) {
      topMenu.setBackgroundResource(R.drawable.preview_top_menu_night);
      bottomMenu.setBackgroundResource(R.drawable.preview_bottom_menu_night);
      mBtnReturn.setImageResource(R.drawable.preview_back_night);
      ivReport.setImageResource(R.drawable.preview_menu_report_night);
      tvReport.setTextColor(AppContext.getColorRes(R.color.menu_text_night));
      ivBright.setImageResource(R.drawable.preview_menu_bright_night);
      tvBright.setTextColor(AppContext.getColorRes(R.color.menu_text_night));
      tvBright.setText("浅色");
      if (isLandscapeOrientation) {
        ivChangeOrientation.setImageResource(R.drawable.preview_menu_portrait_night);
        tvChangeOrientation.setText("竖屏");
      } else {
        ivChangeOrientation.setImageResource(R.drawable.preview_menu_landscape_night);
        tvChangeOrientation.setText("横屏");
      }
      tvChangeOrientation.setTextColor(AppContext.getColorRes(R.color.menu_text_night));
      ivShare.setImageResource(R.drawable.preview_menu_share_night);
      tvShare.setTextColor(AppContext.getColorRes(R.color.menu_text_night));
      tvCollection.setTextColor(AppContext.getColorRes(R.color.menu_text_night));
      ivTtsStatic.setImageResource(R.drawable.preview_menu_tts_night);
      tvTts.setTextColor(AppContext.getColorRes(R.color.menu_text_night));
    } else {
      topMenu.setBackgroundResource(R.drawable.preview_top_menu_day);
      bottomMenu.setBackgroundResource(R.drawable.preview_bottom_menu_day);
      mBtnReturn.setImageResource(R.drawable.preview_back_day);
      ivReport.setImageResource(R.drawable.preview_menu_report_day);
      tvReport.setTextColor(AppContext.getColorRes(R.color.menu_text_day));
      ivBright.setImageResource(R.drawable.preview_menu_bright_day);
      tvBright.setTextColor(AppContext.getColorRes(R.color.menu_text_day));
      tvBright.setText("深色");

      if (isLandscapeOrientation) {
        ivChangeOrientation.setImageResource(R.drawable.preview_menu_portrait_day);
        tvChangeOrientation.setText("竖屏");
      } else {
        ivChangeOrientation.setImageResource(R.drawable.preview_menu_landscape_day);
        tvChangeOrientation.setText("横屏");
      }

      tvChangeOrientation.setTextColor(AppContext.getColorRes(R.color.menu_text_day));
      ivShare.setImageResource(R.drawable.preview_menu_share_day);
      tvShare.setTextColor(AppContext.getColorRes(R.color.menu_text_day));
      tvCollection.setTextColor(AppContext.getColorRes(R.color.menu_text_day));
      ivTtsStatic.setImageResource(R.drawable.preview_menu_tts_day);
      tvTts.setTextColor(AppContext.getColorRes(R.color.menu_text_day));
    }
  }

  /**
   * 设置文档状态，并把界面更新为相应的状态。
   *
   * @param collectionStatus
   */
  private void whatStateByInvoiceIdInDatabase(DocumentState collectionStatus) {
    mDocumentState = collectionStatus;
    if (getCore() != null) {
      getCore().documentState = mDocumentState;
    }
    ivCollection.setImageResource(
        NetworkStatus.nightMode ? R.drawable.preview_collect_night : R.drawable.preview_collect_day);
    switch (collectionStatus) {
      case NOT_COLLECTION:
      case COLLECTIONED:
        if (collectionStatus == DocumentState.COLLECTIONED) {
          ivCollection.setImageResource(R.drawable.preview_collected);
        }
        String mState = "下载";
        // For kit documents the label is "免费下载" in pay mode "1" and "购买" when unpaid in pay mode
        // "5"; all other collectable cases keep "下载".
        if (mCurrDocument.isCommercialKitDocument()) {
          if ("1".equals(payMode)) {
            mState = "免费下载";
          } else if ("5".equals(payMode) && !mCurrDocument.isPay()) {
            mState = "购买";
          }
        } else {
          if (this.isDocumentOnlyPreview()) {//预览文档不允许下载
            mTvState.setEnabled(false);
            mTvState.setText("禁止下载");
            mTvState.setBackgroundResource(R.color.text_gray);
            return;
          }
        }
        mTvState.setText(mState);
        mTvState.setClickable(true);
        break;
      case DOWNLOADING:
        mTvState.setText("下载中");
        mTvState.setClickable(false);
        ivCollection.setImageResource(R.drawable.preview_collected);
        break;
      case DOWNLOADED:
        mTvState.setText("阅读");
        mTvState.setClickable(true);
        ivCollection.setImageResource(R.drawable.preview_collected);
        mCurrDocumentBook = BookShelfHelper.findBookByDocumentId(mCurrDocument.document_id);
        // A downloaded book whose invoice id equals its directory name gets the plain collect
        // icon, and the collect click treats that case as not yet collected.
        if (mCurrDocumentBook != null && !TextUtils.isEmpty(mCurrDocumentBook.getInvoiceId()) &&
            TextUtils.equals(mCurrDocumentBook.getInvoiceId(), mCurrDocumentBook.getDirName())) {
          ivCollection.setImageResource(
              NetworkStatus.nightMode ? R.drawable.preview_collect_night : R.drawable.preview_collect_day);
        }
        break;
      default:
        break;
    }
    if (mCurrDocument.isPay() || mCurrDocument.isPayForPreview) {
      ivCollection.setImageResource(
          NetworkStatus.nightMode ? R.drawable.preview_collect_night : R.drawable.preview_collect_day);
    }
    if (mCurrDocument.isCommercialKitDocument()) {
      ivCollection.setImageResource(
          NetworkStatus.nightMode ? R.drawable.preview_collect_night : R.drawable.preview_collect_day);
      ivCollection.setAlpha(0.4f);
      tvCollection.setAlpha(0.4f);
    }
  }


  /**
   * Dispatches every menu click by identity. The state button needs network, then either runs the
   * download flow or opens login with request code 1. The brightness button toggles the global
   * night mode and rebuilds the reader view.
   */
  @Override
  public void onClick(final View v) {
    if (v == mBtnReturn) {
      this.exitPreviewUI();
    } else if (v == mCollectContainer) {
      onClickBottomMenuCollectBtn();
    } else if (v == mTvState) {
      if (mDocumentState == DocumentState.NOT_COLLECTION
          || mDocumentState == DocumentState.COLLECTIONED) {
        if (TextUtils.equals(comeFromForPart, S_FROM_SEARCH)) {
          AnalyticsEvents.onEvent(mContext, "Y_DocumentSearch_Result_Download",
              "搜索结果页文档下载");
        }
      }

      if (AppContext.isNetworkConnected() == false) {
        return;
      }

      UserAccountManager uam = new UserAccountManager(mContext);
      if (uam.syncUserInfo()) {
        onClickBottomMenuDownloadBtn(1);
      } else {
        handleJumpToLoginActivity(1);
      }
    } else if (v == mChangeContainer) {
      onClickChangeOrientationBtn();
    } else if (v == mReportContainer) {
      VerifyDialogs.showShareDialog(this, documentId);
    } else if (v == ivDocumentNeedPurchaseClose) {
      rlDocumentNeedPurchase.setVisibility(View.GONE);
    } else if (v == mShareContainer) {
      AnalyticsEvents.onEvent(PreViewActivity.this, "F_DOCUMENT_PREVIEW", "文档分享");
      new BookShareDialog(PreViewActivity.this).show(
              mCurrDocument.getCover_url(),
              mCurrDocument.getTitle(),
              mCurrDocument.document_id,
              1);
    } else if (v == mAdBgIv) {
      AdWebActivity.gotoWebActivity(this, mAdData.title, mAdData.contenturl, mAdData.ad_id,
          6, false);
    } else if (v == mAdCloseIv) {
      mAdContainer.setVisibility(View.GONE);
    } else if (v == mTtsContainer) {
      if (checkDocumentCanPlay()){
        if (mDocumentPlayPanel == null) {
          mDocumentPlayPanel = new DocumentPlayPanel(this, 3);
        }
        mDocumentPlayPanel.setCurrentDocument(mCurrentComposeInfo);
        mDocumentPlayPanel.beginDialog();
      }
      AnalyticsEvents.onEvent(AppContext.getAppContext(),
              "Y_Play_PreViewBottomBtn_Click", "朗读-文档中朗读按钮点击（预览文档下方的朗读）");
      BackStatisticsManager.getInstance()
              .sendStatistics("31", new BehaviorEvent());
    } else if (v == ivNetStatus) {
      // Retry reloads only what failed: with a detail present it fetches missing read-aloud data
      // and rebuilds the view, otherwise it fetches the detail again.
      if (mCurrDocument != null) {
        setNetStatus(NetStatus.NetLoading);
        if (mCurrentComposeInfo == null) {
          getDocumentComposeInfo();
        }
        updateFlashUI(false);
      } else {
        getDocumentInfo();
      }
    } else if (v == mBrightContainer) {
      NetworkStatus.nightMode = !NetworkStatus.nightMode;
      updateMenuColor();
      this.whatStateByInvoiceIdInDatabase(mDocumentState);
      updateFlashUI(false);
    } else if (v == tvOk) {
      finish();
    }
  }

  /**
   * Flips between landscape and portrait based only on the requested orientation, so the first
   * press from any other value asks for landscape.
   */
  @SuppressLint("SourceLockedOrientationActivity")
  public void onClickChangeOrientationBtn() {
    try {
      int orientation = getRequestedOrientation();
      if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        // 切换为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
        // 切换为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Kit documents and already bought documents cannot be collected. Not collected means collect; a
   * downloaded book whose invoice id equals its directory name is collected again; any other state
   * asks to cancel the collection.
   */
  private void onClickBottomMenuCollectBtn() {
    if (AppContext.isNetworkConnected() == false) {
      return;
    }
    if (mCurrDocument.isCommercialKitDocument()) {
      ToastUtil.show("商业工具文档不可收藏");
      return;
    }
    if (mCurrDocument.isPay() || mCurrDocument.isPayForPreview) {
      ToastUtil.show("该文档已购买");
      return;
    }
    DocinApplication.getInstance().currentDownloadPosition = CLICK_DOWNLOAD_FROM_BOTTOM;
    if (mDocumentState == DocumentState.NOT_COLLECTION) {
      this.collectionDocument(PreViewActivity.this, documentId);
      this.statisticDocumentCollect();
    } else {
      if (mDocumentState == DocumentState.DOWNLOADED
          && mCurrDocumentBook != null
          && !TextUtils.isEmpty(mCurrDocumentBook.getInvoiceId())
          && TextUtils.equals(mCurrDocumentBook.getInvoiceId(),
          mCurrDocumentBook.getDirName())) {
        this.collectionDocument(PreViewActivity.this, documentId);
      } else {
        this.cancelCollect();
      }
    }
  }

  /**
   * Records the collect click, then one origin event picked by the launch source (category, search
   * or subscribe), and finally the detailed collect event.
   */
  private void statisticDocumentCollect() {
    AnalyticsEvents.onEvent(mContext, "Y_Document_Collect_And_Download_Click",
        "文档-收藏点击-下载点击");
    AnalyticsEvents.onEvent(mContext, "Y_Document_Collect_Click", "文档-收藏点击");

    //行为统计
    BehaviorEvent documentCollectBehaviorEvent = new BehaviorEvent();
    documentCollectBehaviorEvent.setDocument_id(documentId);
    BackStatisticsManager.getInstance().sendStatistics("4",
        documentCollectBehaviorEvent);
    if (TextUtils.equals(comeFromForPart, S_FROM_CATEGORY)) {
      BehaviorEvent originEvent = new BehaviorEvent();
      originEvent.setCollect_origin("1");
      BackStatisticsManager.getInstance().sendStatistics("12", originEvent);
      AnalyticsEvents.onEvent(mContext, "Y_Document", "一级类内文档收藏");
    } else if (TextUtils.equals(comeFromForPart, S_FROM_SEARCH)) {
      BehaviorEvent originEvent = new BehaviorEvent();
      originEvent.setCollect_origin("2");
      BackStatisticsManager.getInstance().sendStatistics("12", originEvent);
      AnalyticsEvents.onEvent(mContext, "Y_DocumentSearch_Result_Collect",
          "搜索结果页文档收藏");
    } else if (TextUtils.equals(comeFromForPart, S_FROM_SUBSCRIBE)) {
      BehaviorEvent originEvent = new BehaviorEvent();
      originEvent.setCollect_origin("3");
      BackStatisticsManager.getInstance().sendStatistics("12", originEvent);
      AnalyticsEvents.onEvent(mContext, "Y_Subscribe", "订阅文档收藏");
    }
    AnalyticsEvents.onEvent(mContext, "Y_Document", "文档总收藏");
    StatisticsCollect();
  }

  private void statisticsDownload() {
    BehaviorEvent documentDownloadFromDetailBehaviorEvent = new BehaviorEvent();
    documentDownloadFromDetailBehaviorEvent.setDocument_id(documentId);
    BackStatisticsManager.getInstance()
        .sendStatistics("6", documentDownloadFromDetailBehaviorEvent);
    AnalyticsEvents.onEvent(mContext, "Y_Document", "文档总下载");
    if (TextUtils.equals(comeFromForPart, S_FROM_SUBSCRIBE)) {
      AnalyticsEvents.onEvent(mContext, "Y_Subscribe", "订阅文档下载");
    }
  }

  /**
   * Clears Plus discount and coupon choices so an earlier dialog does not carry over, then
   * branches on state. A downloaded document is opened by invoice id, falling back to the document
   * id; with an empty invoice id nothing opens.
   */
  private void onClickBottomMenuDownloadBtn(int downClick) {
    Statistic_DownloadPositionTemp = downClick;
    mPlusDiscountType = 0;
    mPlusCouponId = "";
    if (mDocumentState == DocumentState.NOT_COLLECTION
        || mDocumentState == DocumentState.COLLECTIONED) {
      handleDocumentClickAfterCollected(downClick);
    } else if (mDocumentState == DocumentState.DOWNLOADED) {
      if (!TextUtils.isEmpty(invoiceId)) {
        if (!BookOpenHelper.openBookById(this, invoiceId)) {
          BookOpenHelper.openBookById(this, documentId);
        }
      }
    } else if (mDocumentState == DocumentState.DOWNLOADING) {
      ToastUtil.show("文档正在下载中，请稍等...");
    }
  }

  /**
   * Downloads or buys after the collect check. A book already downloading or waiting is paused
   * instead, unless its file exists with content or it has 98 or more pages, in which case the
   * click does nothing. Free or paid documents download (uncollected ones are collected first);
   * others go to the purchase flow.
   */
  private void handleDocumentClickAfterCollected(int downClick) {
    if (this.isDocumentOnlyPreview()) {//预览文档不允许下载
      ToastUtil.show("该文档无法下载");
      return;
    }

    final UserAccountManager account = new UserAccountManager(mContext);
    BookMetaInfo bookInfo = BookShelfHelper.findBookByDocumentId(mCurrDocument.document_id);
    if (bookInfo != null) {
      // 正在下载或等待下载时，点击变为暂停下载
      DownloadStatus status = bookInfo.getDownloadState();
      if (status == DownloadStatus.DOWNLOADING || status == DownloadStatus.DOWNLOAD_WAIT) {
        String fileName = CloudSettings.userDownloadDir + File.separator + bookInfo.getBookName()
            + "." + bookInfo.getFileExtension();
        File file = new File(fileName);
        if (file.exists() && file.length() > 0) {
          return;
        } else {
          if (bookInfo.getPageCount() >= 98) {
            return;
          }
          String uid = account.userScore;
          int downloadState = DownloadStatus.DOWNLOAD_PAUSE.getValue();
          // Documents of type other than 0 in first category "200000" are keyed by directory name
          // in the download manager and database; all others by invoice id.
          if (bookInfo.documentType != 0 && "200000".equals(bookInfo.documentFirstCategory)) {
            DocinApplication.getInstance().mBookDownloadManager.pauseTask(bookInfo.getDirName());
            BookDao.getInstance().updateDownloadStateByDocument(uid, bookInfo.getDirName(),
                downloadState);
          } else {
            DocinApplication.getInstance().mBookDownloadManager.pauseTask(bookInfo.getInvoiceId());
            BookDao.getInstance().updateDownloadStateByWebId(uid, bookInfo.getInvoiceId(),
                downloadState);
          }
          bookInfo.setDownloadStateByCode(downloadState);
          mTvState.setText("暂停");
          return;
        }
      }
    }

    AnalyticsEvents.onEvent(mContext, "Y_Document_Collect_And_Download_Click",
        "文档-收藏点击-下载点击");
    AnalyticsEvents.onEvent(mContext, "Y_Document_Download_Click", "文档-下载点击");
    StatisticsDownload();
    if (downClick == CLICK_DOWNLOAD_FROM_BOTTOM) {
      AnalyticsEvents.onEvent(mContext, "Y_Document_Download_Click_BOTTOM",
          "文档-底部下载点击");
    } else if (downClick == CLICK_DOWNLOAD_FROM_TAIL) {
      AnalyticsEvents.onEvent(mContext, "Y_Document_Download_Click_TAIL",
          "文档-尾部下载点击");
    } else if (downClick == CLICK_DOWNLOAD_FROM_OUT) {
      AnalyticsEvents.onEvent(mContext, "Y_Document_Download_Click_OUT",
          "文档-外部下载点击");
    }

    UserProfile userInfo = DocinApplication.getInstance().getUserAccountInfo();
    if (userInfo != null && userInfo.isIsvip()) {//统计VIP用户下载的点击量
      AnalyticsEvents.onEvent(AppContext.getAppContext(),
          "Y_Document_VIP_Download_Click", "文档-VIP用户下载点击");
    }

    if (mCurrDocument.isCommercialKitDocument()) {
      if (account.syncUserInfo()) {
        if (mCurrDocument.isPay() || "1".equals(payMode)) {
          bookInfo = BookShelfHelper.addPurchaseToShelf(mCurrDocument);
          mTvState.setText("下载中");
          mDocumentState = DocumentState.DOWNLOADING;
          BookShelfHelper.requestStoragePermission(bookInfo);
          statisticsDownload();
          if (!TextUtils.isEmpty(docCategoryName)) {
            AnalyticsEvents.onEvent(mContext, "Y_PlusVip_CategoryDocument_Download",
                docCategoryName + "分类文档总下载次数");
          }
        } else {
          this.handlerUserPurcharse(true, 0);
        }
      } else {
        handleJumpToLoginActivity(-1);
      }
    } else {
      if (account.syncUserInfo()) {
        // Download is allowed when the pay mode is neither "2" nor "5", or the document is paid.
        // Example: pay mode "2" unpaid goes to handlerUserDownloadBuy; pay mode "1" downloads.
        if (!("2".equals(payMode) || "5".equals(payMode)) || mCurrDocument.isPay()) {
          if (VipConstants.vipAreaSource.equals("FROM_PLUS_VIP_AREA")) {
            AnalyticsEvents.onEvent(mContext, "Y_PlusVip_DocArea_Doc_Download",
                "Plus文档专区-文档下载-推荐位+进入专区后的文档");
            if (comeFromForPart.equals(S_FROM_SEARCH)) {
              AnalyticsEvents.onEvent(mContext,
                  "Y_PlusVip_DocArea_SearchResultFreeDoc_Download", "Plus文档专区-搜索免费的文档下载");
            }
          }
          // An uncollected document is collected first; the download starts when the collect
          // message arrives, through changeDocumentAfterCollected.
          if (mDocumentState == DocumentState.NOT_COLLECTION) {
            //打赏弹窗
            this.showDaShangDialog();
            this.collectDocument(account.userAddress, documentId);
            return;
          }
          this.showDaShangDialog();
          // A real invoice id that differs from the document id is copied onto the detail so the
          // shelf entry points to the bought copy.
          if (!TextUtils.isEmpty(invoiceId) && !TextUtils.equals(invoiceId,
              mCurrDocument.document_id)) {
            mCurrDocument.invoice_id = invoiceId;
          }
          bookInfo = BookShelfHelper.addPurchaseToShelf(mCurrDocument);
          mTvState.setText("下载中");
          mDocumentState = DocumentState.DOWNLOADING;
          BookShelfHelper.requestStoragePermission(bookInfo);
          statisticsDownload();
          if (!TextUtils.isEmpty(docCategoryName)) {
            AnalyticsEvents.onEvent(mContext, "Y_PlusVip_CategoryDocument_Download",
                docCategoryName + "分类文档总下载次数");
            if (mCurrDocument.isPay()) {
              AnalyticsEvents.onEvent(mContext, "Y_PlusVip_CategoryDocument_Buy_Download",
                      docCategoryName + "分类文档收费下载次数");
            }
          }
        } else {
          this.handlerUserDownloadBuy();
        }
      } else {
        this.handleJumpToLoginActivity(-1);
      }
    }
  }

  /**
   * Adds the bought document to the shelf when missing, sets its invoice id and pay flag once
   * (invoiceSet guards repeats), then starts the download. Kit documents are skipped here.
   */
  private void downloadDocumentAfterPurchase() {
    if (!mCurrDocument.isCommercialKitDocument()) {
      BookMetaInfo bookInfo = BookShelfHelper.findBookByDocumentId(documentId);
      if (null == bookInfo) {
        bookInfo = BookShelfHelper.addPurchaseToShelf(mCurrDocument);
      }
      if (bookInfo != null && !bookInfo.invoiceSet) {
        bookInfo.setInvoiceId(mCurrDocument.invoice_id);
        bookInfo.invoiceSet = true;
        BookDao.getInstance().updatePayFlag(bookInfo.getBookId(), mCurrDocument.invoice_id,
            mCurrDocument.isPay());
      }
      mTvState.setText("下载中");
      mDocumentState = DocumentState.DOWNLOADING;
      BookShelfHelper.requestStoragePermission(bookInfo);
      statisticsDownload();
      if (!TextUtils.isEmpty(docCategoryName)) {
        AnalyticsEvents.onEvent(mContext, "Y_PlusVip_CategoryDocument_Download",
            docCategoryName + "分类文档总下载次数");
        AnalyticsEvents.onEvent(mContext, "Y_PlusVip_CategoryDocument_Buy_Download",
                docCategoryName + "分类文档收费下载次数");
      }
    }
  }

  /**
   * -1 opens plain login; any other value opens login for a result with that value as request
   * code.
   */
  private void handleJumpToLoginActivity(int handlePosition) {
    if (handlePosition == -1) {
      PhoneLoginActivity.start(this);
    } else {
      PhoneLoginActivity.startWithResult(this, handlePosition);
    }
  }

  /**
   * Marks the collection, fills a missing extension or cover from the detail, adds the shelf entry
   * and starts the download right away, so one collect click leads straight to "下载中".
   */
  private void changeDocumentAfterCollected(CollectionDocument collectInfo) {
    mDocumentState = DocumentState.COLLECTIONED;
    if (!mCurrDocument.isCommercialKitDocument()) {
      if ((mCurrDocument.isPay() || mCurrDocument.isPayForPreview)) {
        ivCollection.setImageResource(
            NetworkStatus.nightMode ? R.drawable.preview_collect_night : R.drawable.preview_collect_day);
      } else {
        ivCollection.setImageResource(R.drawable.preview_collected);
      }
    }

    mCurrDocument.invoice_id = invoiceId;
    if (TextUtils.isEmpty(collectInfo.ext)) {
      collectInfo.ext = mCurrDocument.format;
    }
    if (TextUtils.isEmpty(collectInfo.bigpic)) {
      collectInfo.bigpic = mCurrDocument.cover_url;
    }
    BookMetaInfo bookInfo = BookShelfHelper.addDocumentToShelf(collectInfo);
    // 收藏完成之后自动下载
    mTvState.setText("下载中");
    mDocumentState = DocumentState.DOWNLOADING;
    BookShelfHelper.requestStoragePermission(bookInfo);
    statisticsDownload();
    if (!TextUtils.isEmpty(docCategoryName)) {
      AnalyticsEvents.onEvent(mContext, "Y_PlusVip_CategoryDocument_Download",
          docCategoryName + "分类文档总下载次数");
    }
  }

  /**
   * Asks for confirmation; only the confirm button removes the document from the remote and local
   * shelf.
   */
  private void cancelCollect() {
    AnalyticsEvents.onEvent(mContext, "Y_Document_Collect_Click", "文档-取消收藏点击");

    AnalyticsEvents.onEvent(PreViewActivity.this, "Y_CANCEL_COLLECT_DIALOG_LOAD");
    new DocinIOSAlertDialog.Builder(PreViewActivity.this)
        .setTitle("取消收藏")
        .setMessage("取消后文件将从书架中移除，确定吗？")
        .setCancelText("再想想")
        .setConfirmText("确认取消")
        .setDialogListener(new DocinIOSAlertDialog.DialogListener() {
          @Override public void onConfirmClick(DocinIOSAlertDialog dialog) {
            AnalyticsEvents.onEvent(PreViewActivity.this, "Y_CANCEL_COLLECT_DIALOG_CONFIRM_CLICK");
            dialog.dismiss();
            doCancelCollect();
          }

          @Override public void onCancelClick(DocinIOSAlertDialog dialog) {
            dialog.dismiss();
          }
        })
        .create()
        .show();

  }

  /**
   * The parameter named invoiceId receives the document id from every caller here.
   */
  private void collectionDocument(Context mContext, String invoiceId) {
    bsNetWoker.collectDocuments(new CollectCallback(this, mContext), invoiceId);
  }

  /**
   * Holds activity and context weakly so a pending request never keeps the screen alive. A result
   * message of "1" inserts the returned books into the shelf; every error path posts
   * COLLECT_DOCUMENT_ERROR to the activity's handler.
   */
  private static class CollectCallback extends Callback2.CollectErrorCallback {
    private final WeakReference<PreViewActivity> mWeakReference;
    private final WeakReference<Context> weakReference;

    private CollectCallback(PreViewActivity activity, Context context) {
      mWeakReference = new WeakReference<>(activity);
      weakReference = new WeakReference<>(context);
    }

    @Override
    public void onCollectError(String... params) {
      sendCollectError();
    }

    @Override
    public void onError(String msg) {
      sendCollectError();
    }

    @Override
    public void onFinish(ArrayList<CollectionDocument> collectInfos, String msg) {
      PreViewActivity activity = mWeakReference.get();
      Context context = weakReference.get();
      if (activity == null || context == null) {
        return;
      }
      if ("1".equals(msg)) {
        activity.insertBook(context, collectInfos);
        activity.activeSurveyByCollect();
      } else {
        sendCollectError();
      }
    }

    private void sendCollectError() {
      PreViewActivity activity = mWeakReference.get();
      if (activity != null) {
        Message message = activity.mPurchaseHandler.obtainMessage();
        message.what = COLLECT_DOCUMENT_ERROR;
        activity.mPurchaseHandler.sendMessage(message);
      }
    }
  }

  private void handlerCollectError() {
    ToastUtil.show("收藏失败");
  }

  /**
   * Takes the entry whose document id matches this one; invoiceId is set first because
   * changeDocumentAfterCollected copies it onto the detail. Without a match nothing changes.
   */
  private void handlerCollectSuccess() {
    for (CollectionDocument collectInfo : collectInfos) {
      if (TextUtils.equals(documentId, collectInfo.document_id)) {
        invoiceId = collectInfo.invoiceid;
        changeDocumentAfterCollected(collectInfo);
        break;
      }
    }
  }

  private void handlerUserCollect() {
    final UserAccountManager account = new UserAccountManager(mContext);
    if (account.syncUserInfo()) {
      this.collectDocument(account.userAddress, documentId);
    } else {
      handleJumpToLoginActivity(-1);
    }
  }

  /**
   * The ad container starts hidden and appears only through showAdData.
   */
  private void handlePreViewAdData() {
    mAdContainer = findViewById(R.id.rl_preview_ad_container);
    mAdContainer.setVisibility(View.GONE);
    mAdBgIv = findViewById(R.id.iv_preview_ad_bg);
    mAdCloseIv = findViewById(R.id.iv_preview_ad_close);
    mAdBgIv.setOnClickListener(this);
    mAdCloseIv.setOnClickListener(this);
    mAdDAO = new AdDataStore();
    mAdDAO.notifyNetFail(6, new NetFailCallback() {
      @Override
      public void onNetFail() {
      }
    });
  }

////////////////////////////////////////////////////////////////

  public static class PurchaseHandler extends Handler {
    public final WeakReference<PreViewActivity> activityRef;

    public PurchaseHandler(PreViewActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      final PreViewActivity activity = activityRef.get();
      if (activity == null || activity.isFinishing()) return;
      switch (msg.what) {
        case PURCHARSE_DOCUMENT_SUCCESS:
          activity.handlePurchaseSuccess(msg);
          break;
        case PURCHARSE_DOCUMENT_ERROR:
          activity.handlerPurcharseError();
          break;
        case COLLECT_DOCUMENT_SUCCESS:
          activity.handlerCollectSuccess();
          break;
        case COLLECT_DOCUMENT_ERROR:
          activity.handlerCollectError();
          break;
        case 210: // 充值结果
          // An empty payload means the recharge succeeded. Confirming the dialog repeats the
          // purchase with the saved user and kit flag as a full purchase, flagged as
          // after-recharge so the success statistics say so.
          if (TextUtils.isEmpty((String) msg.obj)) {
            AnalyticsEvents.onEvent(AppContext.getAppContext(),
                "Y_Document_Confirm_Purchase_Recharge_Success", "于-文档-确认购买页充值成功");
            activity.StatisticsRechargeSuccess();
            final Dialog infoDialog =
                VerifyDialogs.showInfoDialog(activity, "温馨提示", "充值成功", "确定");
            if (infoDialog != null) {
              ((TextView) infoDialog.findViewById(R.id.tv_common_onebtndialog_ok_btn))
                  .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      infoDialog.dismiss();
                      activity.purchaseDocument(activity.finalUid, activity.documentId,
                          activity.finalIsTitleClick, 0, true);
                    }
                  });
            }
          }
          break;
        case 110: // 登录成功后同步收藏
          // Queues a collect operation for each shelf entry of type "5" under the current user,
          // then syncs the collected books; on success the invoice id is read again from the local
          // database.
          ShelfSyncManager shelfSyncManager = new ShelfSyncManager(activity);
          for (BookMetaInfo bookMetaInfo : DocinApplication.getInstance().mAllBookData) {
            if ("5".equals(bookMetaInfo.getBookType())) {
              shelfSyncManager.logOperationIfAbsentTimed(CloudShelfApi.ShelfAction.COLLECT,
                  Long.valueOf(activity.getCurrentUid()), bookMetaInfo.getInvoiceId(),
                  bookMetaInfo.getDownloadedSize(), true, bookMetaInfo.getBookType(), "");
            }
          }
          shelfSyncManager.syncCollectBooks(Long.valueOf(activity.getCurrentUid()), new SyncCallback() {
            @Override
            public void onSuccess() {
              activity.refreshInvoiceId();
            }

            @Override
            public void onFailure() {

            }
          });
          break;
        default:
          break;
      }
    }
  }

  private void handlerPurcharseError() {
    dismissProgressDialog();
    ToastUtil.show("购买失败");
  }

  /**
   * Status 0 or 3 is success: the new ids are stored, the pay flag is chosen by pay type, and the
   * state becomes collected with full pages. Kit and read purchases download the pages again; only
   * a full purchase starts the file download. Status 2 reloads the account and shows the purchase
   * dialog.
   */
  private void handlePurchaseSuccess(Message msg) {
    dismissProgressDialog();
    switch (purcharseResponse.getStatus()) {
      case 0:
      case 3:
        ToastUtil.show("购买成功");
        DocinApplication.getInstance().isNeedCloud = true;
        invoiceId = purcharseResponse.getDocument().getInvoice_id();
        mSid = purcharseResponse.getDocument().sid;
        mRealDocumentId = purcharseResponse.getDocument().real_document_id;
        if (current_pay_type == 0) {
          mCurrDocument.setPay(true);
        } else if (current_pay_type == 1) {
          mCurrDocument.isPayForPreview = true;
        }
        changeDocumentStateAfterPurchased();
        // A kit document or a read purchase needs the full pages right away, so the head is
        // downloaded again with realTotalPage.
        if (mCurrDocument.isCommercialKitDocument() || current_pay_type == 1) {
          handleCommercialKitDocumentPlay();
          updateFlashUI(true);
        }
        if (current_pay_type == 0) {//完全购买才能下载
          downloadDocumentAfterPurchase();
        }
        UserRechargeBroadcastReceiver.sendRechargeSuccessWithData(mContext, "buyDocument");
        if(mCurrDocument.isCommercialKitDocument()){
          if(msg.arg1 == 1){
            AnalyticsEvents.onEvent(mContext, "Y_Document_Kit_Player",
                    "播放器1购买成功");
          }else if(msg.arg1 ==2){
            AnalyticsEvents.onEvent(mContext, "Y_Document_Kit_Player",
                    "播放器2购买成功");
          }
        }
        AnalyticsEvents.onEvent(mContext, "Y_Document_Purchase_Success", "文档-购买成功");
        StatisticsPurchaseSuccess(msg.arg2 == ARG_AFTERRECHARGE_TRUE ? true : false);
        if (this.mPlusDiscountType == 1) {
          if (!TextUtils.isEmpty(mPlusCouponId)) {
            AnalyticsEvents.onEvent(mContext,
                "Y_PlusVip_TOTAL_DOC_BUY_Success", "Plus全场折扣文档-购买文档成功");
          }
        } else if (this.mPlusDiscountType == 2) {
          AnalyticsEvents.onEvent(mContext,
                  "Y_PlusVip_4YI_DOC_BUY_Success", "Plus4亿文档-购买文档成功");
        }
        break;

      case 1:
        ToastUtil.show("购买失败");
        break;
      case 2:
        handlerUserDownloadBuy();
        if (msg.arg1 == 1) {
          StatsConfig.pageSource = StatsConfig.PageSource.PDocumentKitPreview1;
        } else if (msg.arg1 == 2) {
          StatsConfig.pageSource = StatsConfig.PageSource.PDocumentKitPreview2;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Copies the purchased ids onto the detail, switches to the collected state and restores the
   * full page count for page numbering.
   */
  private void changeDocumentStateAfterPurchased() {
    mCurrDocument.sid = mSid;
    mCurrDocument.invoice_id = invoiceId;
    mCurrDocument.real_document_id = mRealDocumentId;
    this.whatStateByInvoiceIdInDatabase(DocumentState.COLLECTIONED);
    totalPage = realTotalPage;
  }

  /**
   * Points the read-aloud data at the bought copy and its full page count, so an open play panel
   * reads past the preview pages.
   */
  private void handleCommercialKitDocumentPlay() {
    if (mCurrDocument.isCommercialKitDocument()) {
      if (mCurrentComposeInfo != null) {
        mCurrentComposeInfo.document_id = mCurrDocument.document_id;
        mCurrentComposeInfo.realDocumentId = mRealDocumentId;
        mCurrentComposeInfo.sid = mSid;
        mCurrentComposeInfo.page_count = realTotalPage;
        mCurrentComposeInfo.modifyTime = System.currentTimeMillis();
        if (mDocumentPlayPanel != null) {
          mDocumentPlayPanel.refreshRealDocumentId(mCurrentComposeInfo);
        }
      }
    }
  }

  /**
   * Uses the cached profile when present; otherwise it loads the account first and shows the
   * read-purchase dialog from the callback.
   */
  private void handlerUserReadBuy() {
    final UserAccountManager account = new UserAccountManager(mContext);
    if (account.syncUserInfo()) {
      AnalyticsEvents.onEvent(mContext, "Y_Document_Purchase_Read_Click",
          "文档-付费阅读点击");
      UserProfile userInfo = DocinApplication.getInstance().getUserAccountInfo();
      Logger2.log(userInfo);
      if (userInfo == null) {
        BookStoreApi.getInstance().loadAccountInfo(new UserInfoCallback(this, account), account.userAddress);
        return;
      }
      this.userReadBuyDocument(userInfo, account.userAddress);
    } else {
      handleJumpToLoginActivity(0);
    }
  }

  /**
   * Confirms first, then buys with position as the pay type. The flag picks the player 1 or 2
   * click label and, later, the arg1 value of the result message.
   */
  private void handlerUserPurcharse(final boolean isDocumentKitType, final int position) {
    final UserAccountManager account = new UserAccountManager(mContext);
    if (account.syncUserInfo()) {
      VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
        @Override
        public void onOKBtn(Dialog dialog) {
          dialog.dismiss();
          purchaseDocument(account.userAddress, documentId, isDocumentKitType, position);
        }

        @Override
        public void onCancelBtn(Dialog dialog) {
          dialog.dismiss();
        }
      }, (Activity) mContext, "文档购买提示", "请确认是否购买此文档？", "确定", "取消");
      if (isDocumentKitType) {
        AnalyticsEvents.onEvent(mContext, "Y_Document_Kit_Player", "播放器1购买点击");
      } else {
        AnalyticsEvents.onEvent(mContext, "Y_Document_Kit_Player", "播放器2购买点击");
      }
    } else {
      handleJumpToLoginActivity(0);
    }
  }


  /**
   * Always loads the account from the server, so the balance in the dialog is current.
   */
  private void handlerUserDownloadBuy() {
    final UserAccountManager account = new UserAccountManager(mContext);
    if (account.syncUserInfo()) {
      BookStoreApi.getInstance().loadAccountInfo(new UserDownloadInfoCallback(this, account), account.userAddress);
    } else {
      handleJumpToLoginActivity(0);
    }
  }

  private void purchaseDocument(final String userId, final String invoiceId,
      final boolean docmentKitType, final int payType) {
    this.purchaseDocument(userId, invoiceId, docmentKitType, payType, false);
  }

  /**
   * Stores the pay type before the request so the success handler reads the same value. arg1
   * carries the kit flag as 1 or 2, and arg2 the after-recharge marker. The discount type, coupon
   * id and share user id are sent with it.
   */
  private void purchaseDocument(final String userId, final String invoiceId,
      final boolean docmentKitType, final int payType, final boolean afterRechargeLoadInfo) {
    this.showProgressDialog("正在购买...");
    current_pay_type = payType;
    bsNetWoker.buyDocumentWithDiscount(new Callback2.InfoCallback() {
      @Override
      public void onError(String msg) {
        Message msgfail = Message.obtain();
        msgfail.what = PURCHARSE_DOCUMENT_ERROR;
        mPurchaseHandler.sendMessage(msgfail);
      }

      @Override
      public void onFinish(DocumentResult documentResponse) {
        Message msgSuccess = Message.obtain();
        msgSuccess.what = PURCHARSE_DOCUMENT_SUCCESS;
        if (docmentKitType) {
          msgSuccess.arg1 = 1;
        } else {
          msgSuccess.arg1 = 2;
        }
        msgSuccess.arg2 = afterRechargeLoadInfo ? ARG_AFTERRECHARGE_TRUE : ARG_AFTERRECHARGE_FALSE;
        purcharseResponse = documentResponse;
        mPurchaseHandler.sendMessage(msgSuccess);
      }
    }, userId, invoiceId, 1, payType, mPlusDiscountType, mPlusCouponId, paramShareUserId);
  }

  /**
   * Ignored in the background. Otherwise the orientation flag is updated, the menus hidden and
   * recoloured, the reader rebuilt from the open core and the state button refreshed.
   */
  @Override public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (isBackground == true) {
      return;
    }
    int ori = newConfig.orientation;
    if (ori == Configuration.ORIENTATION_PORTRAIT) {
      isLandscapeOrientation = false;
    } else {
      isLandscapeOrientation = true;
    }
    hideButtons();
    updateMenuColor();
    updateFlashUI(false);
    this.whatStateByInvoiceIdInDatabase(mDocumentState);
  }

  /**
   * Copies the state into the core and asks the page on screen to redraw its download button;
   * nothing happens before the reader view exists.
   */
  private void setLastPageDownloadBtn() {
    if (mDocView == null) {
      return;
    }
    if (getCore() != null) {
      getCore().documentState = mDocumentState;
      PageView currentPageView = (PageView) mDocView.getDisplayedView();
      currentPageView.setLastPageDownloadBtn();
    }
  }

  /**
   * One message is obtained up front and each callback path sets its code and sends it once; only
   * the document id is sent with the request.
   */
  private void collectDocument(String currentUid, String documentId) {
    final Message msgfail = mPurchaseHandler.obtainMessage();
    bsNetWoker.collectDocuments(new Callback2.CollectErrorCallback(){

      @Override public void onError(String msg) {
        msgfail.what = COLLECT_DOCUMENT_ERROR;
        mPurchaseHandler.sendMessage(msgfail);
      }

      @Override public void onFinish(ArrayList<CollectionDocument> collectInfos, String msg) {
        if (msg.equals("1")) {
          msgfail.what = COLLECT_DOCUMENT_SUCCESS;
          PreViewActivity.this.collectInfos = collectInfos;
        } else {
          msgfail.what = COLLECT_DOCUMENT_ERROR;
        }
        mPurchaseHandler.sendMessage(msgfail);
      }

      @Override public void onCollectError(String... mCollectionBackInfos) {
        msgfail.what = COLLECT_DOCUMENT_ERROR;
        mPurchaseHandler.sendMessage(msgfail);
      }
    }, documentId);
  }

  /**
   * Runs the remote removal off the UI thread. Success resets the invoice id to the document id,
   * moves collected back to not collected and removes the shelf entry. A "NoLogin" error still
   * removes a local-only type "5" entry whose invoice id equals the document id.
   */
  private void doCancelCollect() {
    BackgroundExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        ShelfSync.removeFolderRemote(mCurrDocument.invoice_id, "2", new ResultCallback() {
          @Override
          public void onSuccess() {
            AppContext.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ToastUtil.show("取消收藏");
                ivCollection.setImageResource(R.drawable.preview_collect_day);
                invoiceId = mCurrDocument.document_id;
                mCurrDocument.invoice_id = invoiceId;
                if (mDocumentState == DocumentState.COLLECTIONED) {
                  mDocumentState = DocumentState.NOT_COLLECTION;
                }
                BookMetaInfo bookById =
                    BookShelfHelper.findBookByDocumentId(mCurrDocument.document_id);
                if (bookById != null) {
                  BookShelfHelper.removeBookFromShelf(bookById);
                }
                RxBus.get().post("DOCUMENT COLLECT CHANGE", 0);
              }
            });
          }

          @Override
          public void onError(final String msg) {
            AppContext.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (TextUtils.equals("NoLogin", msg)) {
                  if (TextUtils.equals(invoiceId, mCurrDocument.document_id)) {
                    BookMetaInfo bookById =
                        BookShelfHelper.findBookByDocumentId(mCurrDocument.document_id);
                    if (bookById != null && bookById.getBookType().equals("5")) {
                      ivCollection.setImageResource(R.drawable.preview_collect_day);

                      if (mDocumentState == DocumentState.COLLECTIONED) {
                        mDocumentState = DocumentState.NOT_COLLECTION;
                      }
                      BookShelfHelper.removeBookFromShelf(bookById);
                      RxBus.get().post("DOCUMENT COLLECT CHANGE", 0);
                    }
                  }
                } else {
                  ToastUtil.show("取消收藏失败");
                }
              }
            });
          }
        });
      }
    });
  }

  /**
   * Opens the recharge list with the pay type, kit flag and formatted price so it can suggest an
   * amount.
   */
  private void handlerUserMoneyNoEnough() {
    RechargeListActivity.startRechargeListActivityWithMoneyNotEnough(PreViewActivity.this,
        current_pay_type, mCurrDocument.isCommercialKitDocument(), finalDocPrice);
  }

  /**
   * Shows the read-purchase dialog priced by current_price_preview in hundredths. Discount text: a
   * normal discount from 1 to 9 shows first, a VIP discount replaces it only for VIP users when it
   * is lower. Example: discount 8, VIP 7 gives "VIP7折"; discount 7, VIP 8 stays "7折".
   */
  final void userReadBuyDocument(final UserProfile userInfo, final String uid) {
    Statistic_AccountDocinCoin = userInfo.getDocin_coin();
    String docName = this.docTitle;
    String price_str = userInfo.getDocin_coin() + "豆点";
    final double currentDocumentPrice = mCurrDocument.current_price_preview * 100.0;
    String currentDocin_coin = mCurrDocument.priceDF.format(currentDocumentPrice);
    int discount = mCurrDocument.discount;
    int discount_vip = mCurrDocument.discount_vip;
    boolean isIsvip = userInfo.isIsvip();
    String realDiscount = "";
    if (discount > 0 && discount < 10) {
      realDiscount = discount + "折";
      if (isIsvip && discount_vip > 0 && discount_vip < 10) {
        if (discount <= discount_vip) {
          realDiscount = discount + "折";
        } else {
          realDiscount = "VIP" + discount_vip + "折";
        }
      }
    } else if (isIsvip && discount_vip > 0 && discount_vip < 10) {
      realDiscount = "VIP" + discount_vip + "折";
    }

    finalDocPrice = currentDocin_coin;
    currentDocin_coin = currentDocin_coin + "豆点";

    // Only a balance that covers the price records the purchase-load events here; a short balance
    // goes to the recharge list when confirmed.
    if (userInfo.getDocin_coin() >= currentDocumentPrice) {
      AnalyticsEvents.onEvent(mContext, "Y_Document_Confirm_Purchase_Load",
          "文档-确认购买页载入");
      //行为统计
      this.StatisticsPurchase(false);
    }
    mPurchaseDownloadDialog = new DocPurchaseReadDialog(PreViewActivity.this,
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            mPurchaseDownloadDialog.dismiss();
            if (userInfo.getDocin_coin() < currentDocumentPrice) {
              PreViewActivity.this.handlerUserMoneyNoEnough();
            } else {
              AnalyticsEvents.onEvent(mContext, "Y_Document_Confirm_Purchase_Click",
                  "文档-确认购买点击");
              if (userInfo.isIsvip()) {
                AnalyticsEvents.onEvent(mContext, "Y_Document_VIP_Confirm_Purchase_Click",
                    "文档-VIP确认购买点击");
              }
              PreViewActivity.this.purchaseDocument(uid, documentId, false, 1);
            }
          }
        }, docName, price_str, currentDocin_coin, realDiscount);
    // The read dialog always hides the Plus prompt and shows the discount row as "没有合适的优惠券" for
    // Plus members and "无" for others.
    ViewGroup coupon = mPurchaseDownloadDialog.findViewById(R.id.ll_doc_plus_price_not_open);
    LinearLayout plus_discout = mPurchaseDownloadDialog.findViewById(R.id.ll_doc_plus_discount);
    TextView tv_2 = mPurchaseDownloadDialog.findViewById(R.id.tv_doc_plus_discount_detail);
    coupon.setVisibility(View.GONE);
    plus_discout.setVisibility(View.VISIBLE);
    if (userInfo.isPlusVip()) {
      tv_2.setTextColor(AppContext.getColorRes(R.color.text_dark));
      tv_2.setText("没有合适的优惠券");
    } else {
      tv_2.setTextColor(AppContext.getColorRes(R.color.text_hint_gray));
      tv_2.setText("无");
    }
    mPurchaseDownloadDialog.show();
  }

  /**
   * Prepares the full-purchase dialog and remembers the user id and kit flag for a retry after
   * recharge. mDocRealPrice is parsed from the formatted price. A short balance loads the recharge
   * packages first so the dialog can list them.
   */
  final void userDownloadBuyDocument(final UserProfile userInfo, final String finalUid) {
    Statistic_AccountDocinCoin = userInfo.getDocin_coin();
    this.finalUid = finalUid;
    finalIsTitleClick = true;
    double docin_coin = mCurrDocument.getCurrent_price() * 100.0;
    String priceText = mCurrDocument.priceDF.format(docin_coin);
    final String docName = this.mCurrDocument.getTitle();
    String price_str = userInfo.getDocin_coin() + "豆点";
    String realDiscount = "";
    int discount = mCurrDocument.discount;
    int discount_vip = mCurrDocument.discount_vip;
    boolean isIsvip = userInfo.isIsvip();
    if (discount > 0 && discount < 10) {
      realDiscount = discount + "折";
      if (isIsvip && discount_vip > 0 && discount_vip < 10) {
        if (discount <= discount_vip) {
          realDiscount = discount + "折";
        } else {
          realDiscount = "VIP" + discount_vip + "折";
        }
      }
    } else if (isIsvip && discount_vip > 0 && discount_vip < 10) {
      realDiscount = "VIP" + discount_vip + "折";
    }
    finalDocPrice = priceText;
    String currentDocin_coin = priceText + "豆点";
    mDocRealPrice = Double.parseDouble(finalDocPrice);
    if (userInfo.getDocin_coin() < docin_coin) {
      // 余额不足时先加载充值套餐
      bsNetWoker.rechargeList(new ProductListCallback(this, userInfo, finalUid, docName,
          price_str, realDiscount, currentDocin_coin));
    } else {
      AnalyticsEvents.onEvent(mContext, "Y_Document_Confirm_Purchase_Load",
          "文档-确认购买页载入");
      this.StatisticsPurchase(false);
      loadPurchaseDownloadDialog(userInfo, finalUid, true, docName, price_str, realDiscount,
          currentDocin_coin);
    }
  }

  //打赏弹窗
  private void showDaShangDialog() {
    if ("1".equals(payMode) && !mCurrDocument.isPay()) {
      DocumentRewardDialog documentRewardDialog = new DocumentRewardDialog(PreViewActivity.this);
      documentRewardDialog.showActive(mCurrDocument.document_id);
    }
  }

  /**
   * Account load for the read purchase; errors are ignored and a finished activity or a null
   * profile skips the dialog.
   */
  private static class UserInfoCallback extends Callback2.SummaryCallback {
    private final WeakReference<PreViewActivity> mWeakReference;
    private final UserAccountManager account;

    UserInfoCallback(PreViewActivity activity, UserAccountManager accountManager) {
      mWeakReference = new WeakReference<>(activity);
      account = accountManager;
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onFinish(final UserProfile userInfo) {
      AppContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          final PreViewActivity activity = mWeakReference.get();
          if (activity == null || activity.isFinishing() || userInfo == null) return;
          activity.userReadBuyDocument(userInfo, account.userAddress);
        }
      });
    }
  }

  /**
   * Same as UserInfoCallback, but continues with the full download purchase.
   */
  private static class UserDownloadInfoCallback extends Callback2.SummaryCallback {
    private final WeakReference<PreViewActivity> mWeakReference;
    private final UserAccountManager account;

    UserDownloadInfoCallback(PreViewActivity activity, UserAccountManager accountManager) {
      mWeakReference = new WeakReference<>(activity);
      account = accountManager;
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onFinish(final UserProfile userInfo) {
      AppContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          final PreViewActivity activity = mWeakReference.get();
          if (activity == null || activity.isFinishing() || userInfo == null) return;
          activity.userDownloadBuyDocument(userInfo, account.userAddress);
        }
      });
    }
  }

  /**
   * Stores the packages on the activity before building the dialog, because the recharge layout
   * reads productList while the dialog is set up.
   */
  private static class ProductListCallback extends Callback2.NamedIndexedCallback {
    private final WeakReference<PreViewActivity> mWeakReference;
    private final UserProfile mUserProfile;
    private final String finalUid;
    private final String docName;
    private final String docinCoin;
    private final String realDiscount;
    private final String currentDocin_coin;

    ProductListCallback(PreViewActivity activity, UserProfile mUserProfile, String finalUid, String docName, String docinCoin, String realDiscount, String currentDocin_coin) {
      mWeakReference = new WeakReference<>(activity);
      this.mUserProfile = mUserProfile;
      this.finalUid = finalUid;
      this.docName = docName;
      this.docinCoin = docinCoin;
      this.realDiscount = realDiscount;
      this.currentDocin_coin = currentDocin_coin;
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onFinish(String title, int sort, final ArrayList<RechargePackage> products) {
      AppContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          final PreViewActivity activity = mWeakReference.get();
          if (activity == null || activity.isFinishing()) return;
          activity.productList = products;
          activity.loadPurchaseDownloadDialog(mUserProfile, finalUid, true, docName, docinCoin, realDiscount, currentDocin_coin);
        }
      });
    }
  }

  /**
   * 显示文档购买弹窗
   */
  final void loadPurchaseDownloadDialog(final UserProfile userInfo, final String uid, final boolean isTitleClick, final String docName, final String docinCoin, final String realDiscount, final String docPrice) {
    if (this.isDestroyed()) return;
    if (mPurchaseDownloadDialog != null) {
      mPurchaseDownloadDialog.dismiss();
      mPurchaseDownloadDialog = null;
    }
    mPurchaseDownloadDialog = new DocPurchaseReadDialog(PreViewActivity.this,
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            mPurchaseDownloadDialog.dismiss();
            AnalyticsEvents.onEvent(mContext, "Y_Document_Confirm_Purchase_Click",
                "文档-确认购买点击");
            if (userInfo.isIsvip()) {
              AnalyticsEvents.onEvent(mContext, "Y_Document_VIP_Confirm_Purchase_Click",
                  "文档-VIP确认购买点击");
            }
            PreViewActivity.this.purchaseDocument(uid, documentId, isTitleClick, 0);
          }
        }, docName, docinCoin, docPrice, realDiscount);
    Statistic_RechargeDialogShowTime = System.currentTimeMillis();
    //加载弹框数据
    this.handlePlusVipBuyDialog(userInfo);
    mPurchaseDownloadDialog.show();
  }

  /**
   * Resets every optional row, then picks one layout by plus_discount_type: 2 shows a member
   * price, 1 applies the best coupon for members or advertises coupons to others, and anything
   * else shows the plain price. In each branch a balance below the price needed shows the recharge
   * list instead of the buy tip.
   */
  private void handlePlusVipBuyDialog(final UserProfile userInfo) {
    final double docin_coin = mCurrDocument.getCurrent_price() * 100.0;
    final int User_Docincoin = userInfo.getDocin_coin();
    ScrollView scrollView = mPurchaseDownloadDialog.findViewById(R.id.sv_doc_price);
    scrollView.smoothScrollTo(0, 0);
    RelativeLayout rl_price = mPurchaseDownloadDialog.findViewById(R.id.rl_user_money);
    RelativeLayout rl_discount = mPurchaseDownloadDialog.findViewById(R.id.rl_doc_current_price);
    RelativeLayout rl_couponNum = mPurchaseDownloadDialog.findViewById(R.id.rl_doc_plus_discount);
    rl_price.setLayoutParams(weight_2_8);
    rl_discount.setLayoutParams(weight_2_8);
    rl_couponNum.setLayoutParams(weight_2_8);
    TextView tv_vip_tip = mPurchaseDownloadDialog.findViewById(R.id.tv_doc_plus_price_not_open);
    ViewGroup ll_vip_tip = mPurchaseDownloadDialog.findViewById(R.id.ll_doc_plus_price_not_open);
    LinearLayout ll_plus_price = mPurchaseDownloadDialog.findViewById(R.id.ll_doc_plus_price);
    ll_vip_tip.setVisibility(View.GONE);
    ll_plus_price.setVisibility(View.GONE);
    LinearLayout plus_discout = mPurchaseDownloadDialog.findViewById(R.id.ll_doc_plus_discount);
    plus_discout.setVisibility(View.GONE);
    final LinearLayout ll_recharge = mPurchaseDownloadDialog.findViewById(R.id.ll_money_not_enough);
    ll_recharge.setVisibility(View.GONE);
    final TextView tv_buy_tip = mPurchaseDownloadDialog.findViewById(R.id.tv_commondialog_ok_btn);
    tv_buy_tip.setVisibility(View.VISIBLE);
    LinearLayout ll_normal_price = mPurchaseDownloadDialog.findViewById(R.id.ll_doc_current_price);
    ll_normal_price.setVisibility(View.VISIBLE);
    final TextView tv_buy_price = mPurchaseDownloadDialog.findViewById(R.id.tv_doc_current_price);
    final TextView tv_origin_price = mPurchaseDownloadDialog.findViewById(R.id.tv_doc_plus_price_use_coupon);
    TextView tv_plus_price = mPurchaseDownloadDialog.findViewById(R.id.tv_doc_plus_price);
    TextView tv_plus_origin_price = mPurchaseDownloadDialog.findViewById(R.id.tv_doc_current_price_with_line);
    tv_plus_origin_price.setVisibility(View.GONE);
    TextView btn_plus_open = mPurchaseDownloadDialog.findViewById(R.id.tv_doc_plus_open);
    TextView btn_plus_open_save = mPurchaseDownloadDialog.findViewById(R.id.tv_price_save);

    btn_plus_open.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mPurchaseDownloadDialog.dismiss();
        VipConstants.vipFlag = true;
        //开通
        Intent intent = new Intent(mContext, PlusVipProductsActivity.class);
        ActivityTransition.startActivityWithAnim(intent, PreViewActivity.this);
        if (mCurrDocument.plus_discount_type == 2) {
          AnalyticsEvents.onEvent(mContext,
              "Y_PlusVip_Buy_Enter_DocView_Open_Year_Click", "Plus开通入口-开通年会员点击");
        } else if (mCurrDocument.plus_discount_type == 1) {
          AnalyticsEvents.onEvent(mContext,
              "Y_PlusVip_Buy_Enter_DocView_Open_Year_Coupon_Click", "Plus开通入口-开通Plus年会员得券点击");
        }
      }
    });

    isPlusDiscountCanUse = false;
    final TextView tv_coupon = mPurchaseDownloadDialog.findViewById(R.id.tv_doc_plus_discount_detail);
    LinearLayout ll_coupon = mPurchaseDownloadDialog.findViewById(R.id.ll_doc_plus_discount_toUse);
    TextView btn_plus_open_copy = mPurchaseDownloadDialog.findViewById(R.id.tv_doc_plus_discount_open);
    btn_plus_open_copy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    btn_plus_open_copy.setVisibility(View.GONE);
    btn_plus_open_copy.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        mPurchaseDownloadDialog.dismiss();
        //开通领券
        VipConstants.vipFlag = true;
        Intent intent = new Intent(mContext, PlusVipProductsActivity.class);
        ActivityTransition.startActivityWithAnim(intent, PreViewActivity.this);

        AnalyticsEvents.onEvent(mContext,
            "Y_PlusVip_Buy_Enter_DocView_Open_Year_Coupon_Click", "Plus开通入口-开通Plus年会员得券点击");
      }
    });

    ll_coupon.setOnClickListener(
        new PlusCouponClickListener(this, userInfo, User_Docincoin, docin_coin, tv_coupon, tv_buy_price,
            tv_origin_price, ll_recharge, tv_buy_tip));
    // Member price rounded down: price 200 with plus_year_discount 8.5 gives 170.
    int plus_price = (int) (mCurrDocument.plus_year_discount * docin_coin / 10.0);
    int plus_discount_type = mCurrDocument.plus_discount_type;
    //四亿文档
    if (plus_discount_type == 2) {
      rl_price.setLayoutParams(weight_1_8);
      rl_discount.setLayoutParams(weight_1_8);
      rl_couponNum.setLayoutParams(weight_1_8);
      //已开通Plus会员
      if (userInfo.isPlusVip()) {
        double yi_discount = mCurrDocument.plus_year_discount;
        if (!userInfo.isYearPlusVip() && userInfo.isMonthPlusVip()) {
          // A monthly-only Plus member gets one discount step less: 8.5 becomes 9.5, so 200 costs
          // 190.
          yi_discount += 1.0;
        }
        int plus_discount = (int) (docin_coin * yi_discount / 10.0);
        ll_normal_price.setVisibility(View.GONE);
        ll_plus_price.setVisibility(View.VISIBLE);
        ll_vip_tip.setVisibility(View.GONE);
        plus_discout.setVisibility(View.VISIBLE);
        AnalyticsEvents.onEvent(mContext, "Y_PlusVip_4YI_DOC_BUY_Load",
            "Plus4亿文档-购买页载入");
        if (User_Docincoin < plus_discount) {
          showMoneyNotEnoughLayout(userInfo, ll_recharge, tv_buy_tip);
        } else {
          ll_recharge.setVisibility(View.GONE);
        }
        mPlusDiscountType = mCurrDocument.plus_discount_type;
        tv_plus_price.setText(plus_discount + "豆点");
        tv_plus_origin_price.setVisibility(View.VISIBLE);
        tv_plus_origin_price.setText(finalDocPrice + "豆点");
        tv_plus_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_coupon.setTextColor(AppContext.getColorRes(R.color.text_hint_gray));
        tv_coupon.setText("已享" + DiscountTextFormatter.formatDiscount(yi_discount) + "折，无法叠加");
      } else {//没开
        AnalyticsEvents.onEvent(mContext,
            "Y_PlusVip_4YI_DOC_BUY_Load_NotOpened", "Plus4亿文档-购买页载入-开通前");
        if (User_Docincoin < docin_coin) {
          ll_vip_tip.setVisibility(View.GONE);
          showMoneyNotEnoughLayout(userInfo, ll_recharge, tv_buy_tip);
        } else {
          ll_recharge.setVisibility(View.GONE);
          ll_vip_tip.setVisibility(View.VISIBLE);
          tv_vip_tip.setText(
              "本单会员价" + DiscountTextFormatter.formatDiscount(mCurrDocument.plus_year_discount) + "折，开通后仅" + plus_price + "豆点");
          tv_plus_price.setText(plus_price + "豆点");
          tv_coupon.setTextColor(AppContext.getColorRes(R.color.text_hint_gray));
          tv_coupon.setText("无");
          btn_plus_open.setText("开通会员");
          btn_plus_open_save.setText(String.format("节省%d豆点", (int) (docin_coin - plus_price)));
        }
      }
    } else if (plus_discount_type == 1) {                    //Plus全场折扣文档
      if (userInfo.isPlusVip()) {
        AnalyticsEvents.onEvent(mContext, "Y_PlusVip_TOTAL_DOC_BUY_Load",
            "Plus全场折扣文档-购买页载入");
        ll_vip_tip.setVisibility(View.GONE);
        plus_discout.setVisibility(View.VISIBLE);
        isPlusDiscountCanUse = true;
        mPlusDiscountType = mCurrDocument.plus_discount_type;
        //请求可用的全场优惠券，选出最优的一张
        ApiClient.getInstance().getRetrofit().create(PlusMemberApi.class)
            .fetchCouponList(bsNetWoker.buildCouponListRequest("VALID"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<PlusCouponListDTO>() {
              @Override public void onSuccess(PlusCouponListDTO entity) {
                mPlusCouponList = entity;
                mPlusCouponNum = 0;
                PlusDocCouponDTO mPlusDocCouponFirst = null;
                PlusDocCouponDTO mPlusDocCouponLargest = null;
                int size = entity.getCoupon_list().size();
                if (size > 0) {
                  mPlusDocCouponFirst = entity.getCoupon_list().get(0);
                  mPlusDocCouponLargest = mPlusDocCouponFirst;
                  for (PlusDocCouponDTO item : entity.getCoupon_list()) {
                    mPlusCouponNum = mPlusCouponNum + item.getCoupon_num();
                    if (Double.parseDouble(item.getDiscount()) < Double.parseDouble(
                        (mPlusDocCouponLargest.getDiscount()))) {
                      mPlusDocCouponLargest = item;
                    }
                  }
                }
                if (mPlusDocCouponLargest != null) {
                  PlusDocCouponDTO mPlusDocCouponChosen = mPlusDocCouponLargest;
                  //折扣相同时，选结束时间最早的
                  if (Double.parseDouble(mPlusDocCouponFirst.getDiscount()) == Double.parseDouble(
                      (mPlusDocCouponLargest.getDiscount()))) {
                    mPlusDocCouponChosen = mPlusDocCouponFirst;
                    for (PlusDocCouponDTO item : entity.getCoupon_list()) {
                      if (item.getLongEndDate() < mPlusDocCouponChosen.getLongEndDate()) {
                        mPlusDocCouponChosen = item;
                      }
                    }
                  }
                  handlePlusCouponAfterChoose(userInfo, mPlusDocCouponChosen, User_Docincoin, docin_coin,
                      tv_coupon, tv_buy_price, tv_origin_price, ll_recharge, tv_buy_tip);
                } else {
                  tv_coupon.setTextColor(AppContext.getColorRes(R.color.text_dark));
                  tv_coupon.setText("有" + mPlusCouponNum + "张券可以使用 >");
                  if (User_Docincoin < docin_coin) {
                    showMoneyNotEnoughLayout(userInfo, ll_recharge, tv_buy_tip);
                  } else {
                    ll_recharge.setVisibility(View.GONE);
                  }
                }
              }

              @Override
              public void onApiError(String code, PlusCouponListDTO entity) {
                ToastUtil.show("获取优惠券失败");
              }
            });
      } else {
        AnalyticsEvents.onEvent(mContext, "Y_PlusVip_TOTAL_DOC_BUY_Load_NotOpened",
            "Plus全场折扣文档-购买页载入-开通前");
        if (User_Docincoin < docin_coin) {
          ll_vip_tip.setVisibility(View.GONE);
          showMoneyNotEnoughLayout(userInfo, ll_recharge, tv_buy_tip);
        } else {
          ll_recharge.setVisibility(View.GONE);
          ll_vip_tip.setVisibility(View.VISIBLE);
          String couponTip = "使用" + DiscountTextFormatter.formatDiscount(mCurrDocument.plus_year_discount)
              + "折会员券,本单仅" + plus_price + "豆点";
          tv_vip_tip.setText(couponTip);
          plus_discout.setVisibility(View.GONE);
          btn_plus_open_copy.setVisibility(View.VISIBLE);
          tv_coupon.setTextColor(AppContext.getColorRes(R.color.text_hint_gray));
          tv_coupon.setText(couponTip);
          btn_plus_open.setText("开通领券");
          btn_plus_open_save.setText(String.format("节省%d豆点", (int) (docin_coin - plus_price)));
        }
      }
    } else {
      ll_vip_tip.setVisibility(View.GONE);
      plus_discout.setVisibility(View.GONE);
      if (User_Docincoin < docin_coin) {
        showMoneyNotEnoughLayout(userInfo, ll_recharge, tv_buy_tip);
      } else {
        ll_recharge.setVisibility(View.GONE);
        if (userInfo.isPlusVip()) {
          plus_discout.setVisibility(View.VISIBLE);
          tv_coupon.setTextColor(AppContext.getColorRes(R.color.text_dark));
          tv_coupon.setText("没有合适的优惠券");
        }
      }
    }
  }

  /**
   * 选中优惠券后刷新价格，余额不足时展示充值套餐
   */
  final void handlePlusCouponAfterChoose(UserProfile userInfo, PlusDocCouponDTO couponItem,
      int docinCoin, double doccion_coin, final TextView tv_couponCount, final TextView tv_buy_price,
      final TextView btn_plus_doc_op, final LinearLayout ll_member_couponEnoughNotEnough,
      final TextView btn_plus_open) {
    mPlusCouponId = couponItem.getCoupon_id();
    tv_couponCount.setTextColor(AppContext.getColorRes(R.color.text_dark));
    tv_couponCount.setText("文档折扣券" + DiscountTextFormatter.formatDiscountText(couponItem.getDiscount()) + "折（已选） >");
    int buyprice = (int) (doccion_coin * Double.parseDouble(couponItem.getDiscount()) / 10);
    tv_buy_price.setText(buyprice + "豆点");
    mDocRealPrice = buyprice;
    btn_plus_doc_op.setVisibility(View.VISIBLE);
    btn_plus_doc_op.setText(finalDocPrice + "豆点");
    btn_plus_doc_op.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    if (docinCoin < buyprice) {
      showMoneyNotEnoughLayout(userInfo, ll_member_couponEnoughNotEnough, btn_plus_open);
    } else {
      ll_member_couponEnoughNotEnough.setVisibility(View.GONE);
    }
  }

  /**
   * Price in hundredths, formatted by the document's priceDF.
   */
  private void setStatisticExtraDocPrice(BehaviorEvent behaviorEvent) {
    double docin_coin = mCurrDocument.getCurrent_price() * 100.0;
    String price = mCurrDocument.priceDF.format(docin_coin);
    behaviorEvent.setDocument_price(price);
  }

  private void setStatisticExtraDownloadPos(BehaviorEvent behaviorEvent) {
    if (Statistic_DownloadPositionTemp == CLICK_DOWNLOAD_FROM_BOTTOM) {
      behaviorEvent.setDocument_download_position("底部下载");
    } else if (Statistic_DownloadPositionTemp == CLICK_DOWNLOAD_FROM_TAIL) {
      behaviorEvent.setDocument_download_position("结尾下载");
    }
  }

  private void setStatisticExtraRechargeDocin(BehaviorEvent behaviorEvent) {
    behaviorEvent.setRecharge_price(String.valueOf(Statistic_RechargeDocinCoin));
  }

  private void setStatisticExtraAccountDocin(BehaviorEvent behaviorEvent) {
    behaviorEvent.setAccount_balance(String.valueOf(Statistic_AccountDocinCoin));
  }

  private void setStatisticExtraFromChannel(BehaviorEvent behaviorEvent) {
    if (TextUtils.equals(comeFromForPart, S_FROM_CATEGORY)) {
      behaviorEvent.setDocument_open_channel("文档模块");
    } else if (TextUtils.equals(comeFromForPart, S_FROM_SEARCH)) {
      behaviorEvent.setDocument_open_channel("搜索");
      behaviorEvent.setSearch_input_type(Statistic_InputType);
    } else if (TextUtils.equals(comeFromForPart, S_FROM_SHELF)) {
      behaviorEvent.setDocument_open_channel("书架");
    }
  }

  /**
   * Reads the last saved pay option; anything other than WeChat or JD is reported as Alipay.
   */
  private void setStatisticExtraRechargeChannel(BehaviorEvent behaviorEvent) {
    String lastRechargWay = PrefUtils.getStringPref(this,
        "DocinPayOption_File",
        "DocinPayOption");
    if (lastRechargWay.equals(RechargeOption.RechargeType.WEIXIN.name())) {
      behaviorEvent.setRecharge_channel("微信");
    } else if (lastRechargWay.equals(RechargeOption.RechargeType.JDPAY.name())) {
      behaviorEvent.setRecharge_channel("京东");
    } else {
      behaviorEvent.setRecharge_channel("支付宝");
    }
  }

  private void setStatisticExtraSampleId(BehaviorEvent behaviorEvent) {
    behaviorEvent.setAbtest_sample_id(Statistic_BuyDoc_Sample_Id);
  }

  /**
   * Read progress is "page/total" from the displayed view, or "-1" past the last counted page;
   * with no reader it counts page 1. Example: index 2 of 5 gives "3/5".
   */
  private void setStatisticExtraBase(BehaviorEvent behaviorEvent) {
    setStatisticExtraSampleId(behaviorEvent);
    behaviorEvent.setDocument_id(mCurrDocument.getDocument_id());
    behaviorEvent.setDocument_popular_level(mCurrDocument.getPopular_level());
    if (mCurrDocument.plus_discount_type == 2) {
      behaviorEvent.setDocument_label("plus");
    } else {
      if (mCurrDocument.isBoutique()) {
        behaviorEvent.setDocument_label("优");
      } else {
        behaviorEvent.setDocument_label("无");
      }
    }

    int currentPage = 1;
    if (mDocView != null) {
      currentPage = mDocView.getDisplayedViewIndex() + 1;
    }
    if (currentPage > totalPage) {
      behaviorEvent.setDocument_read_progress("-1");
    } else {
      behaviorEvent.setDocument_read_progress(
          String.format(Locale.CHINA, "%d/%d", currentPage, totalPage));
    }
    if (Statistic_ScreenNum > 0) {
      behaviorEvent.setDocument_screen_num(String.valueOf(Statistic_ScreenNum));
    }
  }

  private void setStatisticExtraSearchKeyword(BehaviorEvent behaviorEvent) {
    behaviorEvent.setSearch_keyword(Statistic_SearchKeyword);
  }

  private void StatisticsCollect() {
    BehaviorEvent behaviorEvent = BehaviorEvent.getInstanceWithInfo();
    this.setStatisticExtraBase(behaviorEvent);
    this.setStatisticExtraFromChannel(behaviorEvent);
    this.setStatisticExtraSearchKeyword(behaviorEvent);
    BackStatisticsManager.getInstance().sendStatistics("50", behaviorEvent);
  }

  private void StatisticsDownload() {
    BehaviorEvent behaviorEvent = BehaviorEvent.getInstanceWithInfo();
    this.setStatisticExtraBase(behaviorEvent);
    this.setStatisticExtraDownloadPos(behaviorEvent);
    this.setStatisticExtraFromChannel(behaviorEvent);
    this.setStatisticExtraSearchKeyword(behaviorEvent);
    BackStatisticsManager.getInstance().sendStatistics("49", behaviorEvent);
  }

  /**
   * 购买弹窗展示打点，区分余额是否足够
   */
  private void StatisticsPurchase(boolean isMoneyEnoughLayout) {
    BehaviorEvent behaviorEvent = BehaviorEvent.getInstanceWithInfo();
    this.setStatisticExtraBase(behaviorEvent);
    this.setStatisticExtraDownloadPos(behaviorEvent);
    this.setStatisticExtraFromChannel(behaviorEvent);
    this.setStatisticExtraSearchKeyword(behaviorEvent);
    if (isMoneyEnoughLayout) {
      BackStatisticsManager.getInstance()
          .sendStatisticsNow("51", behaviorEvent);
    } else {
      BackStatisticsManager.getInstance()
          .sendStatisticsNow("52", behaviorEvent);
    }
  }

  private void StatisticsPurchaseSuccess(boolean isNotEnoughBuy) {
    BehaviorEvent behaviorEvent = BehaviorEvent.getInstanceWithInfo();
    this.setStatisticExtraBase(behaviorEvent);
    this.setStatisticExtraDownloadPos(behaviorEvent);
    this.setStatisticExtraDocPrice(behaviorEvent);
    this.setStatisticExtraAccountDocin(behaviorEvent);
    this.setStatisticExtraFromChannel(behaviorEvent);
    this.setStatisticExtraSearchKeyword(behaviorEvent);
    if (isNotEnoughBuy) {
      behaviorEvent.setRecharge_purchase_type("充值后购买");
      this.setStatisticExtraRechargeDocin(behaviorEvent);
      this.setStatisticExtraRechargeChannel(behaviorEvent);
    } else {
      behaviorEvent.setRecharge_purchase_type("余额足够情况下直接购买");
    }
    BackStatisticsManager.getInstance()
        .sendStatisticsNow("55", behaviorEvent);
  }

  /**
   * Stay time in whole seconds: a dialog shown 12.7 s before the click gives "12".
   */
  private void StatisticsRechargeAndBuyButtonClick() {
    BehaviorEvent behaviorEvent = BehaviorEvent.getInstanceWithInfo();
    this.setStatisticExtraBase(behaviorEvent);
    this.setStatisticExtraFromChannel(behaviorEvent);
    this.setStatisticExtraDownloadPos(behaviorEvent);
    this.setStatisticExtraDocPrice(behaviorEvent);
    this.setStatisticExtraSearchKeyword(behaviorEvent);
    this.setStatisticExtraAccountDocin(behaviorEvent);
    this.setStatisticExtraRechargeDocin(behaviorEvent);
    this.setStatisticExtraRechargeChannel(behaviorEvent);
    behaviorEvent.setRetention_time(String.valueOf((int)((System.currentTimeMillis()
        - Statistic_RechargeDialogShowTime)/1000)));//从弹出购买框到点击“充值并购买”按钮的时间间隔
    BackStatisticsManager.getInstance().sendStatisticsNow("56",behaviorEvent);
  }

  private void StatisticsRechargeSuccess() {
    BehaviorEvent behaviorEvent = BehaviorEvent.getInstanceWithInfo();
    this.setStatisticExtraSampleId(behaviorEvent);
    this.setStatisticExtraDocPrice(behaviorEvent);
    this.setStatisticExtraAccountDocin(behaviorEvent);
    this.setStatisticExtraRechargeDocin(behaviorEvent);
    this.setStatisticExtraRechargeChannel(behaviorEvent);
    BackStatisticsManager.getInstance().sendStatisticsNow("54",behaviorEvent);

  }

  /**
   * First package whose price in hundredths plus the balance covers mDocRealPrice. Example:
   * balance 120, price 380, prices 1, 3, 6 gives 220, then 420, so index 1. When none covers it,
   * index 2 is returned.
   */
  private int abTestCorrectPriceIndex(UserProfile userInfo) {
    int docin_coin = userInfo.getDocin_coin();
    for (int i = 0; i < productList.size(); i++) {
      if (productList.get(i).getPrice() * 100 + docin_coin >= mDocRealPrice) {
        return i;
      }
    }
    return 2;
  }

  /**
   * Launch options for start(); empty strings and a non-positive screenNum are not written to the
   * intent.
   */
  public static class PreViewParams {
    public String documentId;
    public String coverUrl;
    public String shareUserId;
    public String fromWhere;
    public String category;
    public String searchInputType;
    public int screenNum;
    public String searchKeyword;
  }

  /**
   * A failed sample request uses index 0, which leaves the package selection unchanged; a matched
   * sample stores its id for statistics and passes it on.
   */
  public static class AbTestCallback implements AbTestManager.SampleCallback {
    public final WeakReference<PreViewActivity> activityRef;
    public UserProfile userInfo;

    public AbTestCallback(PreViewActivity activity, UserProfile userInfo) {
      activityRef = new WeakReference<>(activity);
      this.userInfo = userInfo;
    }

    @Override
    public void onError() {
      if (activityRef.get() != null) {
        activityRef.get().showMoneyNotEnoughLayout(userInfo, 0);
      }
    }

    @Override
    public void onSuccess(SampleStatus response) {
      if (activityRef.get() != null) {
        int index = 0;
        if (response != null && response.getStatus() == 1 && response.getSample_info() != null) {//有命中的样本
          index = response.getSample_info().getSample_id();
          activityRef.get().Statistic_BuyDoc_Sample_Id = String.valueOf(index);
        }
        activityRef.get().showMoneyNotEnoughLayout(userInfo, index);
      }
    }

  }

  /**
   * A non-zero sample moves the selection to the first package that covers the price and scrolls
   * one past it so the choice is not at the edge. Example: index 1 of 4 scrolls to 2. The
   * recharge-shown event is sent in every case.
   */
  private void showMoneyNotEnoughLayout(UserProfile userInfo, int abTestIndex) {
    if (abTestIndex != 0) {
      if (productList != null && !productList.isEmpty()) {
        int correctIndex = abTestCorrectPriceIndex(userInfo);
        if (mRechargeProductDialogAdapter != null) {
          mRechargeProductDialogAdapter.setCurrentIndex(correctIndex);
          Statistic_RechargeDocinCoin = productList.get(correctIndex).getPrice() * 100;
        }
        if (mRvProducts != null) {
          mRvProducts.scrollToPosition(Math.min(correctIndex + 1, productList.size() - 1));
        }
      }
    }
    StatisticsPurchase(true);
  }

  /**
   * Shows the recharge list instead of the buy tip, preselects the package at index 2 for
   * statistics, and wires the recharge button to charge the selected package with the last pay
   * option. Finally it asks for an A/B sample, which may move the selection.
   */
  private void showMoneyNotEnoughLayout(UserProfile userInfo, LinearLayout rechargeLayout, TextView tipView) {
    rechargeLayout.setVisibility(View.VISIBLE);
    tipView.setVisibility(View.GONE);
    LinearLayoutManager linearLayoutManagerDialog =
            new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
    mRvProducts = mPurchaseDownloadDialog.findViewById(R.id.rv_products);
    mRvProducts.setLayoutManager(linearLayoutManagerDialog);
    mRechargeProductDialogAdapter = new RechargeProductDialogAdapter(R.layout.bs_item_recharge_product_dialog, productList);
    if(productList != null && productList.size() > 2){
      Statistic_RechargeDocinCoin = productList.get(2).getPrice() * 100;
    }
    mRechargeProductDialogAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ((RechargeProductDialogAdapter) adapter).setCurrentIndex(position);
        AnalyticsEvents.onEvent(mContext, "Y_Document_Confirm_Purchase_Click_Recharge",
                "于-文档-确认购买页点击充值套餐");
        Statistic_RechargeDocinCoin = productList.get(position).getPrice() * 100;
      }
    });
    mRvProducts.setAdapter(mRechargeProductDialogAdapter);
    mPurchaseDownloadDialog.findViewById(R.id.btn_recharge).
            setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mPurchaseDownloadDialog.dismiss();
        int curIndex = mRechargeProductDialogAdapter.getCurrentIndex();
        String lastRechargWay = PrefUtils.getStringPref(PreViewActivity.this,
                "DocinPayOption_File", "DocinPayOption");
        if (mRechargeManager == null) {
          mRechargeManager = new RechargeManager(PreViewActivity.this);
        }
        mRechargeManager.setup(productList.get(curIndex),
                ThirdPayHelper.PayPurpose.BuyDocin, "", null, lastRechargWay);
        mRechargeManager.startCharge();
        AnalyticsEvents.onEvent(mContext,
                "Y_Document_Recharge_Dialog_Button_Click", "文档-确认购买页充值并购买点击");
        StatisticsRechargeAndBuyButtonClick();
      }
    });
    int sampleId = AbTestManager.getInstance().getSampleId();
    AbTestManager.getInstance().requestSample(sampleId, new AbTestCallback(this, userInfo));
  }

  /**
   * After a Plus purchase the open dialog is filled again with the cached profile, so member
   * prices show without reopening it.
   */
  @Subscribe(tags = {@Tag("BUY_PLUS_VIP_SUCCESS")}, thread = EventThread.MAIN_THREAD)
  public void refreshPlusVipData(Integer integer) {
    UserProfile userInfo = DocinApplication.getInstance().getUserAccountInfo();
    handlePlusVipBuyDialog(userInfo);
  }

  /**
   * Forwards results to the recharge manager so a payment result can finish the charge.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (mRechargeManager != null) {
      mRechargeManager.onActivityResult(requestCode, resultCode, data);
    }
  }


  /**
   * Last-page button event: 0 collects, any other value downloads from the tail position.
   */
  @Subscribe(tags = {@Tag("TYPE_PREVIEW_NORMAL")}, thread = EventThread.MAIN_THREAD)
  public void onClickNormalBtn(Integer useCollction) {
    if (useCollction == 0) {
      this.onClickBottomMenuCollectBtn();
    } else {
      this.onClickBottomMenuDownloadBtn(CLICK_DOWNLOAD_FROM_TAIL);
    }
  }

  @Subscribe(tags = {@Tag("TYPE_PREVIEW_PURCHARSE_READ_DOWNLOAD")}, thread = EventThread.MAIN_THREAD)
  public void onClickPurchaseReadDownloadBtn(Integer useCollction) {
    if (useCollction == 0) {
      this.handlerUserReadBuy();
    } else {
      this.onClickBottomMenuDownloadBtn(CLICK_DOWNLOAD_FROM_TAIL);
    }
  }

  /**
   * Reloads the detail after login so prices, discounts and pay flags match the signed-in user,
   * then copies the ids and restores full pages. Action 0 downloads only if the document is
   * already paid; action 1 repeats the bottom download click.
   */
  @Subscribe(tags = {@Tag("AFTER_LOGIN_ACTION")}, thread = EventThread.MAIN_THREAD)
  public void handleLoginAfterAction(Integer loginConstantAction) {
    if (mCurrDocument == null) {
      return;
    }
    final int action = loginConstantAction;
    BookMetaInfo.openDocument(PreViewActivity.this, mCurrDocument.document_id, 1, new PreviewLauncher() {
      @Override
      public void launch(Activity activity, DocumentDetail doc) {
        if (doc == null) return;
        payMode = doc.pay_mode;
        mCurrDocument.current_price_preview = doc.current_price_preview;
        mCurrDocument.setCurrent_price(doc.getCurrent_price());
        docCurrentPrice = (int) (mCurrDocument.getCurrent_price() * 100.0);
        mCurrDocument.discount = doc.discount;
        mCurrDocument.discount_vip = doc.discount_vip;
        mCurrDocument.setPay(doc.isPay());
        mCurrDocument.isPayForPreview = doc.isPayForPreview;
        invoiceId = doc.invoice_id;
        mSid = doc.sid;
        mRealDocumentId = doc.real_document_id;

        changeDocumentStateAfterPurchased();

        if (action == 0) {
          if (doc.isPay()) {
            downloadDocumentAfterPurchase();
          }
        } else if (action == 1) {
          onClickBottomMenuDownloadBtn(CLICK_DOWNLOAD_FROM_BOTTOM);
        }

      }
    });
  }

  /**
   * Last-page read-purchase button; the event value is not used.
   */
  @Subscribe(tags = {@Tag("TYPE_PREVIEW_PURCHARSE_READ")}, thread = EventThread.MAIN_THREAD)
  public void onClickPurchaseReadBtn(Integer useCollction) {
    this.handlerUserReadBuy();

  }

  /**
   * Last-page purchase button; buys as a non-kit click with pay type 0.
   */
  @Subscribe(tags = {@Tag("TYPE_PREVIEW_PURCHARSE")}, thread = EventThread.MAIN_THREAD)
  public void onClickPurchaseBtn(Integer useCollction) {
    this.handlerUserPurcharse(false, 0);
  }

  @Subscribe(tags = {@Tag("DOCUMENT TTS PLAY STOP")}, thread = EventThread.MAIN_THREAD)
  public void updatePlayDocumentUI(Integer integer) {
    changeDocumentTtsUI();
  }

  // ===========================================================


  public void onUnZip(final String id) {
  }

  /**
   * Reads the stored web id for this document and user; used when the server gives no invoice id
   * and after login sync.
   */
  private void refreshInvoiceId() {
    invoiceId = BookDao.getInstance().getWebIdByDocument(documentId, getCurrentUid());
  }

  /**
   * Unless the final error state was reached, DOC_DOWNLOAD_FAIL_DIALOG is posted before closing;
   * the exit slides to the right.
   */
  @Override public void finish() {
    if (tvOk == null) {
      RxBus.get().post("DOC_DOWNLOAD_FAIL_DIALOG", 0);
    }
    overridePendingTransition(R.anim.keep_in_place, R.anim.exit_to_right);
    super.finish();
  }

  /**
   * A deleted shelf book with this document's directory name puts the screen back to not
   * collected.
   */
  @Subscribe(tags = {@Tag("RXBUS_MSG_DELETE_DOC")}, thread = EventThread.MAIN_THREAD)
  public void handleDeleteDoc(Object object) {
    if (object instanceof BookMetaInfo == false) {
      return;
    }
    BookMetaInfo info = (BookMetaInfo) object;
    if (mCurrDocument != null && TextUtils.equals(info.getDirName(), mCurrDocument.document_id)) {
      mDocumentState = DocumentState.NOT_COLLECTION;
      this.whatStateByInvoiceIdInDatabase(mDocumentState);
    }
  }

  /**
   * Stores the ad, shows it, loads the vertical cover and records ad slot 6 when it is shown.
   */
  private void showAdData(final AdInfo adInfo) {
    AppContext.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mAdData = adInfo;
        mAdContainer.setVisibility(View.VISIBLE);
        ImageLoader2.load(mContext, mAdData.cover_vertical, mAdBgIv);
        BackStatisticsManager.getInstance().recordAdClick(1, mAdData.ad_id, 6);
      }
    });
  }

  /**
   * The animated read-aloud icon shows only when the cached playing document is this one and the
   * engine is speaking.
   */
  private void changeDocumentTtsUI() {
    PlayDocument playingDocument = BookShelfHelper.cachedState;
    if (playingDocument != null && playingDocument.docId.equals(mCurrDocument.document_id)) {
      if (TtsEngine.getInstance().speaking) {
        ivTtsStatic.setVisibility(View.GONE);
        ivTtsDynamic.setVisibility(View.VISIBLE);
      } else {
        ivTtsStatic.setVisibility(View.VISIBLE);
        ivTtsDynamic.setVisibility(View.GONE);
      }
    } else {
      ivTtsStatic.setVisibility(View.VISIBLE);
      ivTtsDynamic.setVisibility(View.GONE);
    }
  }

  /**
   * 把收藏结果加入书架
   */
  final void insertBook(final Context context, final ArrayList<CollectionDocument> collectList) {
    DocinApplication.getInstance().isNeedRefreshShelf = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        ArrayList<BookMetaInfo> newBooks = new ArrayList<>();
        BookShelfService shelfService = new BookShelfService(context);
        UserAccountManager account = new UserAccountManager(context);
        boolean alreadyInShelf = false;
        for (CollectionDocument collectInfo : collectList) {
          for (int i = 0; i < DocinApplication.getInstance().mAllBookData.size(); i++) {
            if (TextUtils.equals(DocinApplication.getInstance().mAllBookData.get(i).getInvoiceId(),
                collectInfo.invoiceid)) {
              alreadyInShelf = true;
              break;
            }
          }
          if (alreadyInShelf) {
            AppContext.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ToastUtil.show("收藏成功");
                ivCollection.setImageResource(R.drawable.preview_collected);
                if (mDocumentState == DocumentState.NOT_COLLECTION) {
                  mDocumentState = DocumentState.COLLECTIONED;
                  mTvState.setText("下载");
                }
              }
            });
            return;
          }
          String fileName = String.format("%s.%s", collectInfo.name, collectInfo.ext);
          long orderTime = System.currentTimeMillis();
          String bookType;
          // Signed-in users get type "2" and the server's order date when positive; anonymous type
          // "2" entries become "5", type "1" becomes "2", and any other type is left empty.
          if (account.syncUserInfo()) {
            if (collectInfo.order_date > 0L) {
              orderTime = collectInfo.order_date;
            }
            bookType = "2";
          } else if (!collectInfo.type.equals("1")) {
            bookType = collectInfo.type.equals("2") ? "5" : "";
          } else {
            bookType = "2";
          }
          BookMetaInfo info = new BookMetaInfo(fileName, collectInfo.name, bookType, "0", 0,
              getCurrentUid(), collectInfo.invoiceid, Float.parseFloat(collectInfo.orderid),
              collectInfo.star, collectInfo.bigpic, 0L, false, BookShelfData.Source.DOCIN);
          info.setDirName(collectInfo.document_id);
          if (!TextUtils.isEmpty(collectInfo.filesize)) {
            info.setFileSize(Long.parseLong(collectInfo.filesize));
          }
          info.setOrderDate(orderTime);
          info.documentPayMode = payMode;
          newBooks.add(info);
          invoiceId = collectInfo.invoiceid;
        }
        ArrayList<BookMetaInfo> allBooks = new ArrayList<>(DocinApplication.getInstance().mAllBookData);
        boolean existsInDb = false;
        for (BookMetaInfo info : newBooks) {
          if (BookDao.getInstance().hasBookByDocument(info.getDirName(), info.getBookUserId())) {
            existsInDb = true;
            break;
          }
        }
        if (existsInDb) {
          AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ToastUtil.show("收藏成功");
              ivCollection.setImageResource(R.drawable.preview_collected);
              if (mDocumentState == DocumentState.DOWNLOADED) {
                if (mCurrDocumentBook != null) {
                  mCurrDocumentBook.setInvoiceId(invoiceId);
                  BookDao.getInstance().updateWebIdByDocument(invoiceId, getCurrentUid(),
                      mCurrDocument.document_id);
                }
              } else {
                mDocumentState = DocumentState.COLLECTIONED;
                mTvState.setText("下载");
              }
            }
          });
          return;
        }
        int lastIndex = (int) shelfService.insertBookInfos(newBooks);
        for (int i = 0; i < newBooks.size(); i++) {
          newBooks.get(i).setBookOrderId(lastIndex - (newBooks.size() - 1 - i));
          allBooks.add(newBooks.get(i));
        }
        BookSorter.sortBooks(allBooks);
        DocinApplication.getInstance().mAllBookData = allBooks;
        mDocumentState = DocumentState.COLLECTIONED;
        AppContext.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ToastUtil.show("收藏成功");
            ivCollection.setImageResource(R.drawable.preview_collected);
            mTvState.setText("下载");
          }
        });
      }
    }).start();
  }

  /**
   * Coupon row click: ignored until a Plus member has the type 1 discount dialog open and the
   * coupon list has loaded.
   */
  private static class PlusCouponClickListener implements OnClickListener {
    private final WeakReference<PreViewActivity> mWeakReference;
    private final UserProfile userInfo;
    private final int docinCoin;
    private final double docPrice;
    private final TextView tvCoupon;
    private final TextView tvBuyPrice;
    private final TextView tvOriginPrice;
    private final LinearLayout llRecharge;
    private final TextView tvBuyTip;

    PlusCouponClickListener(PreViewActivity activity, UserProfile userInfo, int docinCoin,
        double docPrice, TextView tvCoupon, TextView tvBuyPrice, TextView tvOriginPrice,
        LinearLayout llRecharge, TextView tvBuyTip) {
      mWeakReference = new WeakReference<>(activity);
      this.userInfo = userInfo;
      this.docinCoin = docinCoin;
      this.docPrice = docPrice;
      this.tvCoupon = tvCoupon;
      this.tvBuyPrice = tvBuyPrice;
      this.tvOriginPrice = tvOriginPrice;
      this.llRecharge = llRecharge;
      this.tvBuyTip = tvBuyTip;
    }

    @Override
    public void onClick(View v) {
      final PreViewActivity activity = mWeakReference.get();
      if (activity == null || !activity.isPlusDiscountCanUse || activity.mPlusCouponList == null) {
        return;
      }
      // The package's PlusCouponClickListener opens the coupon dialog and applies the choice.
      new com.pelvetor.bookstore.fragment.preview.PlusCouponClickListener(activity, userInfo,
          docinCoin, docPrice, tvCoupon, tvBuyPrice, tvOriginPrice, llRecharge, tvBuyTip).onClick(v);
    }
  }

  /**
   * Result of the shelf sync started after login; only success is acted on.
   */
  public interface SyncCallback {
    void onSuccess();

    void onFailure();
  }

    /** The outcome of uploading the previewed document's collection to the cloud shelf. */
    public interface CollectionCallback {
        void onSuccess();

        void onFailure();
    }
}
