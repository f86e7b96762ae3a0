/*
 * Shows one document kit, a bundle of sub-documents: it fetches the kit's detail from
 * BookStoreApi, fills a list header with cover, title, prices, discount and an action button, and
 * lists the sub-documents below it. Network callbacks hand their results to the handler as message
 * codes, and the handler switches between the loading, content and error views. The action
 * button's behaviour follows purcharseClickEvent, which changeDocumentState and the
 * download-listener callbacks keep in step with the button label. The activity registers as a
 * download listener only after a successful load, so the download callbacks can read mDocument;
 * onDestroy unregisters that listener and both broadcast receivers.
 */
package com.pelvetor.document.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BookshopBaseActivity;
import com.pelvetor.bookshop.adapter.DocumentListDetailAdapter;
import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.bookshop.view.NoScrollListView;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.google.zxing.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2.CollectErrorCallback;
import app.bookstore.api.Callback2.InfoCallback;
import app.bookstore.api.Callback2.ItemCallback;
import app.cache.BookShelfHelper;
import app.model2.CollectionDocument;
import app.common.util.ActivityTransition;
import app.common.util.DocumentNavigator;
import app.common.util.TextFormatUtils;
import app.util.VerifyDialogs;
import app.util.VerifyDialogs.DialogButtonListener;
import download2.DownloadListener;
import download2.DownloadListener.DownloadFailReason;
import image.ImageOptions;
import app.model3.DocumentDetail;
import app.model3.DocumentDetail.DocumentState;
import app.model3.DocumentResult;
import app.statistics.AnalyticsEvents;
import app.statistics.StatsConfig;
import util.ActivityStyler;
import util.Logger;
import util.ToastUtil;

import java.util.ArrayList;

/**
 * 文档包详细界面
 */
public class DocumentKitDetailActivity extends BookshopBaseActivity implements View.OnClickListener, DownloadListener, AdapterView.OnItemClickListener {

    /**
     * The states of the header action button; onClick acts on PURCHARSE, READ and DOWNLOAD, while
     * a click during DOWNLOADING does nothing.
     */
    public enum PurcharseClickEvent {
        PURCHARSE, // 进行支付
        DOWNLOAD, // 进行下载
        READ, // 阅读文档
        DOWNLOADING //下载中
    }

    private BookStoreApi netWorker;
    private LinearLayout progress, llBaseNetStatus;
    /**
     * Values of Message.what exchanged between the network callbacks and the handler; the handler
     * also reacts to 110 and 210.
     */
    private final int SUCCESS = 1, ERROR = 2;
    private final int PURCHARSE_SUCCESS = 3, PURCHARSE_ERROR = 4;

    public static final String TAG = "documentdetail";

    // Intent 传入的Detail文档的ID
    public static final String DOC_ID_TAG = "document_id";
    // 用于统计来源
    public static final String DOC_STATISTIC_TAG = "document_statistic";
    public static final int DOC_STATISTIC_SEARCH = 1;

    private String documentId = "";
    /**
     * Stays 0 when the intent has no document id, and is -1 when the id comes without a statistic
     * tag; onItemClick passes source "2" for every value except -1.
     */
    private int statisticTag;
    // 网络请求得到的结果保存实体类
    private DocumentDetail mDocument;

    private UserLoginBroadcastReceiver loginReceiver;
    private UserRechargeBroadcastReceiver rechargeReceiver;

    private ScrollView svMainContent;
    private NoScrollListView lvSubdocs;
    private ImageView ivNetStatusReload, leftButton, btnShare;

    private TextView tvPageTitle, tvTitle, tvDesc, tvOriPrice, tvDiscount, tvCurPrice, tvPrucharse, tvSubdocIntro;
    private ImageView ivCover;
    // 文档包购买后服务端返回的数据
    private DocumentResult purcharseResponse;
    private DocumentListDetailAdapter subListAdapter; // 文档包里面的子文档列表
    /**
     * Starts as PURCHARSE and is changed on the UI thread by changeDocumentState and the download
     * callbacks.
     */
    private PurcharseClickEvent purcharseClickEvent = PurcharseClickEvent.PURCHARSE;

    /**
     * Sets the button label and click action from the pay state and the shelf status; it needs
     * mDocument and the header's tvPrucharse, so it runs only after prepareFillData has added the
     * header.
     */
    private void changeDocumentState() {
        // A paid kit, or one whose pay_mode is "1", is looked up on the shelf; every other kit
        // gets the purchase label.
        if (mDocument.isPay() || mDocument.getPay_mode().equals("1")) {
            DocumentState state = BookShelfHelper.getCollectionStatus(mDocument.document_id, mContext);
            switch (state) {
                // Both "not collected" and "collected" lead to a download, because collected but
                // not yet downloaded still has no local file to read.
                case NOT_COLLECTION:
                case COLLECTIONED:
                    purcharseClickEvent = PurcharseClickEvent.DOWNLOAD;
                    if (mDocument.getPay_mode().equals("1")) {
                        tvPrucharse.setText("免费下载");
                    } else {
                        tvPrucharse.setText("下载");
                    }
                    break;
                case DOWNLOADING:
                    purcharseClickEvent = PurcharseClickEvent.DOWNLOADING;
                    tvPrucharse.setText("正在下载");
                    break;
                case DOWNLOADED:
                    purcharseClickEvent = PurcharseClickEvent.READ;
                    tvPrucharse.setText("阅读");
                    break;
                // Any other shelf state leaves the action and the label as they were.
                default:
                    break;
            }
        } else {
            purcharseClickEvent = PurcharseClickEvent.PURCHARSE;
            // The price is multiplied by 100 and truncated, e.g. a current price of 1.5 is shown
            // as 150 豆点.
            tvPrucharse.setText("打包购买" + ((int) (mDocument.getCurrent_price() * 100)) + "豆点");
        }
    }

    /**
     * 处理文档的下载操作<br>
     */
    private void handlerDocumentDownload() {
        UserAccountManager controler = new UserAccountManager(mContext);
        // Only a logged-in user can download; otherwise the phone login screen opens.
        if (controler.syncUserInfo()) {
            // A kit not yet on the shelf is first collected on the server, which returns the
            // CollectionDocument to store; a kit already on the shelf is added from mDocument
            // directly.
            if (BookShelfHelper.getCollectionStatus(mDocument.getDocument_id(), mContext) == DocumentState.NOT_COLLECTION) {
                netWorker.collectDocuments(new CollectErrorCallback() {

                    @Override
                    public void onFinish(ArrayList<CollectionDocument> infos, String pay_status) {

                        // The result is posted to the handler so that the shelf update and the
                        // toast run on the main thread.
                        handler.post(new Runnable() {
                            public void run() {
                                // Success needs pay_status "1" and at least one returned item, and
                                // only the first item is added to the shelf.
                                if (pay_status.equals("1") && infos != null && infos.size() > 0) {
                                    BookShelfHelper.requestStoragePermission(BookShelfHelper.addDocumentToShelf(infos.get(0)));
                                } else {
                                    ToastUtil.show("下载失败");
                                }
                            }
                        });

                    }

                    @Override
                    public void onCollectError(String... error) {
                        handler.post(new Runnable() {
                            public void run() {
                                ToastUtil.show("下载失败");
                            }
                        });

                    }

                    @Override
                    public void onError(String error) {
                        handler.post(new Runnable() {
                            public void run() {
                                ToastUtil.show("下载失败");
                            }
                        });

                    }
                }, mDocument.getDocument_id());
            } else {
                BookShelfHelper.requestStoragePermission(BookShelfHelper.addPurchaseToShelf(mDocument));
            }

        } else {
            ActivityTransition.startActivityAnimated(new Intent(mContext, PhoneLoginActivity.class), this);
        }
    }

    /**
     * 文档包购买操作
     */
    private void handlerUserPurcharse() {
        // Final because the dialog listener below reads userAddress after the user confirms.
        final UserAccountManager controler = new UserAccountManager(mContext);
        if (controler.syncUserInfo()) {
            // to check the user account status
            VerifyDialogs.showOkCancelDialog(new DialogButtonListener() {

                @Override
                public void onOKBtn(Dialog dialog) {
                    dialog.dismiss();
                    // The progress dialog stays up until handleMessage, which calls closeDialog
                    // for any message, including PURCHARSE_ERROR.
                    showDialog("正在购买...");
                    purcharseDocument(controler.userAddress, mDocument.getDocument_id()); // 服务端处理用户购买
                }

                @Override
                public void onCancelBtn(Dialog dialog) {
                    dialog.dismiss();
                }
            }, (Activity) mContext, "文档包购买提示", "请确认是否购买此文档包？", "确定", "取消");

            // Logged when the confirm dialog is shown, whether or not the user then confirms.
            AnalyticsEvents.onEvent(mContext, "Y_Document_Kit", "打包购买点击");
        } else {
            ActivityTransition.startActivityAnimated(new Intent(mContext, PhoneLoginActivity.class), this);
        }
    }


    /**
     * Opens the kit for reading when the user is logged in; otherwise it goes to the login screen,
     * as the other button actions do.
     */
    private void handlerUserRead() {
        // to check the user logic status
        UserAccountManager controler = new UserAccountManager(mContext);
        if (controler.syncUserInfo()) {
            // 用户已登录，直接打开
            DocumentNavigator.openDocumentOrInvoice(mDocument, mContext);
        } else {
            ActivityTransition.startActivityAnimated(new Intent(mContext, PhoneLoginActivity.class), this);
        }
    }

    /**
     * 服务端处理事件
     **/
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // closeDialog runs first, so the purchase dialog closes on every outcome before the
        // message code is handled.
        public void handleMessage(Message msg) {
            closeDialog();
            switch (msg.what) {
                case SUCCESS:
                    svMainContent.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.INVISIBLE);
                    llBaseNetStatus.setVisibility(View.INVISIBLE);
                    // Inside the Handler, this is the handler itself, so the key matches
                    // String.valueOf(handler) in onDestroy; the activity is passed as the
                    // listener.
                    DocinApplication.getInstance().mBookDownloadManager.registerListener(String.valueOf(this), DocumentKitDetailActivity.this);
                    prepareFillData();
                    break;

                case PURCHARSE_SUCCESS:
                    // Server status 1 means failure, 2 means insufficient balance (the recharge
                    // list opens), and 0 or 3 mean success.
                    int purcharseState = purcharseResponse.getStatus();
                    switch (purcharseState) {
                        case 1:
                            ToastUtil.show("购买失败，请重新购买");
                            break;
                        case 2:
                            ToastUtil.show("余额不足，请先充值");
                            ActivityTransition.startActivityAnimated(new Intent(mContext, RechargeListActivity.class), DocumentKitDetailActivity.this);
                            // Records this screen as the source page for the recharge flow.
                            StatsConfig.pageSource = StatsConfig.PageSource.PDocumentKitDetail;
                            break;
                        case 0:
                        case 3:
                            ToastUtil.show("购买成功");
                            // The invoice id is stored so that download callbacks keyed by it can
                            // be matched to this kit.
                            mDocument.setInvoice_id(purcharseResponse.getDocument().getInvoice_id());
                            Logger.d(TAG, purcharseResponse.getDocument().getInvoice_id());

                            mDocument.setPay(true);
                            // Marked as paid first, so changeDocumentState takes the shelf branch
                            // and the button turns into download or read.
                            changeDocumentState();
                            // 处理子文档
                            if (mDocument.getSub_documents() != null) {
                                // Each sub-document is marked paid as well, and the adapter then
                                // redraws their rows.
                                for (int n = 0; n < mDocument.getSub_documents().size(); n++)
                                    mDocument.getSub_documents().get(n).setPay(true);
                                subListAdapter.notifyDataSetChanged();
                            }

                            UserRechargeBroadcastReceiver.sendRechargeSuccessBroadcast(mContext);
                            break;
                        default:
                            break;
                    }
                    break;

                case PURCHARSE_ERROR:
                    ToastUtil.show("购买失败");
                    break;

                case ERROR:
                    // Shows the reload view and hides the content; tapping reload calls
                    // refreshData(true).
                    llBaseNetStatus.setVisibility(View.VISIBLE);
                    svMainContent.setVisibility(View.INVISIBLE);
                    progress.setVisibility(View.INVISIBLE);
                    break;
                // A quiet refresh: refreshData(false) keeps the current content visible behind a
                // transparent progress view.
                case 110:
                case 210:
                    refreshData(false);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 通过网络获得服务器的数据 <br>
     */
    private void obtainServerData() {
        // One Message is taken per request and filled in by whichever callback runs; a Message can
        // be sent only once, so each request needs its own.
        final Message message = handler.obtainMessage();
        netWorker.getDocumentInfo(new ItemCallback() {
            @Override
            public void onFinish(DocumentDetail data) {
                // mDocument is assigned before the message is sent, so the handler's SUCCESS
                // branch always sees the new data.
                mDocument = data;
                message.what = SUCCESS;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String error) {
                message.what = ERROR;
                message.obj = error;
                handler.sendMessage(message);
            }
        }, documentId, 2);
    }

    /**
     * 添加ListView的头部ui合集 <br>
     */
    @SuppressLint("InflateParams")
    private void prepareAddHeader() {
        // The header is inflated only once; later fills after a refresh reuse the views kept in
        // the fields from the first inflation.
        if (lvSubdocs != null && lvSubdocs.getHeaderViewsCount() <= 0) {
            View header = LayoutInflater.from(mContext).inflate(R.layout.activity_document_detail_header, null);
            ivCover = (ImageView) header.findViewById(R.id.iv_document_img);
            tvTitle = (TextView) header.findViewById(R.id.tv_document_title);
            tvDesc = (TextView) header.findViewById(R.id.tv_document_desc);
            tvOriPrice = (TextView) header.findViewById(R.id.tv_document_original_price);
            tvDiscount = (TextView) header.findViewById(R.id.tv_document_discount);
            tvCurPrice = (TextView) header.findViewById(R.id.tv_document_price);
            tvPrucharse = (TextView) header.findViewById(R.id.tv_document_purcharse);
            tvSubdocIntro = (TextView) header.findViewById(R.id.tv_document_sub_desc);

            tvPrucharse.setOnClickListener(this);
            lvSubdocs.addHeaderView(header);
        }
    }

    /**
     * 填充查询到的信息 <br>
     */
    private void prepareFillData() {
        prepareAddHeader();
        ImageLoader.getInstance().displayImage(mDocument.getCover_url(), ivCover, ImageOptions.bannerOptions);
        tvTitle.setText(mDocument.getTitle());
        tvDesc.setText(mDocument.getSummary());

        tvOriPrice.setText("原价：" + ((int) (mDocument.getOriginal_price() * 100)) + "豆点");
        // Draws the original price with a line through it.
        tvOriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        tvCurPrice.setText(((int) (mDocument.getCurrent_price() * 100)) + "豆点");

        tvDiscount.setVisibility(View.VISIBLE);
        // A zero price on either side hides the discount, which also avoids dividing by zero.
        if (mDocument.getCurrent_price() == 0 || mDocument.getOriginal_price() == 0) {
            tvDiscount.setVisibility(View.GONE);
        } else {
            tvDiscount.setVisibility(View.VISIBLE);
            // Expressed in tenths, e.g. current 3 and original 10 give 3 * 10 / 10 = 3.0, shown
            // with "折".
            double discount = mDocument.getCurrent_price() * 10 / mDocument.getOriginal_price();
            tvDiscount.setText(TextFormatUtils.formatDouble(discount, 1) + "折");
        }
        tvDiscount.setBackgroundResource(R.drawable.document_kit_free);

        tvSubdocIntro.setText("包含文档：" + mDocument.getDocument_amount() + "篇（可单独购买某一篇文档）");
        // A new adapter is built on each fill, so a refresh shows the sub-document list of the
        // latest response.
        subListAdapter = new DocumentListDetailAdapter(mDocument.getSub_documents(), mContext);
        lvSubdocs.setAdapter(subListAdapter);

        // Runs last because it writes to tvPrucharse, which exists only once the header has been
        // added.
        changeDocumentState();
    }

    /**
     * 分析传过来的信息 <br>
     */
    private void prepareForData() {
        netWorker = BookStoreApi.getInstance();

        Bundle bundle = getIntent().getExtras();
        // The id and the statistic tag are read only when the id is present; otherwise documentId
        // keeps its initial value.
        if (bundle != null && bundle.getString(DOC_ID_TAG) != null) {
            documentId = bundle.getString(DOC_ID_TAG);
            statisticTag = bundle.getInt(DOC_STATISTIC_TAG, -1);
        }

        // Needs tvPageTitle, so prepareForUI must run before this method.
        tvPageTitle.setText("文档包详情");

        // 初始化广播接收器
        loginReceiver = new UserLoginBroadcastReceiver(handler);
        IntentFilter loginFilter = new IntentFilter(UserLoginBroadcastReceiver.loginAction);
        // Both receivers hold the handler and stay registered until onDestroy unregisters them.
        this.registerReceiver(loginReceiver, loginFilter);

        // 注册充值广播接收器
        rechargeReceiver = new UserRechargeBroadcastReceiver(handler);
        IntentFilter rechargeFilter = new IntentFilter(UserRechargeBroadcastReceiver.rechargeAction);
        this.registerReceiver(rechargeReceiver, rechargeFilter);
    }

    /**
     * View初始化 <br>
     */
    private void prepareForUI() {
        // Looks up the fixed views of the page; the header views are looked up later, in
        // prepareAddHeader.
        leftButton = (ImageView) findViewById(R.id.iv_base_left);
        tvPageTitle = (TextView) findViewById(R.id.tv_base_title);

        progress = (LinearLayout) findViewById(R.id.pb_base_loading);
        svMainContent = (ScrollView) findViewById(R.id.sv_document_detail_main_content);
        llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
        ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_net_status_reload);

        btnShare = (ImageView) findViewById(R.id.ib_base_share);
        btnShare.setVisibility(View.GONE);

        leftButton.setOnClickListener(this);
        ivNetStatusReload.setOnClickListener(this);

        lvSubdocs = (NoScrollListView) findViewById(R.id.lv_document_subdocs);
        lvSubdocs.setOnItemClickListener(this);
        // Pauses image loading while the list scrolls or flings.
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true); // for List/GridView
        lvSubdocs.setOnScrollListener(pauseOnScrollListener);
    }

    /**
     * 服务器请求购买 <br>
     */
    private void purcharseDocument(String address, String documentId) {
        // purcharseResponse is set before the message is sent, so the PURCHARSE_SUCCESS branch can
        // read its status and document.
        final Message message = handler.obtainMessage();
        netWorker.buyDocument(new InfoCallback() {
            @Override
            public void onFinish(DocumentResult document) {
                message.what = PURCHARSE_SUCCESS;
                purcharseResponse = document;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String error) {
                message.what = PURCHARSE_ERROR;
                handler.sendMessage(message);
            }
        }, address, documentId, 2, 0);
    }

    /**
     * 请求获得或刷新数据 <br>
     *
     * @param isFirst true进行加载动画;否则刷新
     */
    private void refreshData(boolean isFirst) {
        // The first load dims the screen and hides both content and error views; a refresh only
        // shows a transparent progress view over the current content.
        if (isFirst) {
            progress.setBackgroundResource(R.color.color_of_transparen_loading_bg);
            svMainContent.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.INVISIBLE);
        } else {
            progress.setBackgroundResource(R.color.transparent);
        }
        progress.setVisibility(View.VISIBLE);
        obtainServerData();
    }

    @Override
    public void initView() {
        // The order matters: style, then view lookup, then intent data and receivers (which need
        // the views), then the first request.
        ActivityStyler.applyStyle(this);
        prepareForUI(); // 将view实例化
        prepareForData();
        refreshData(true);
        AnalyticsEvents.onEvent(mContext, "Y_Document_Kit", "商业工具包详情点击");
    }

    @Override
    public void onAddToTasks(String downloadId) {
        Logger.d(TAG, "onAddToTasks：" + downloadId);

        // A download id can match either the kit's invoice id or its document id; a match updates
        // the header button.
        if (TextUtils.equals(mDocument.getInvoice_id(), downloadId)
                || TextUtils.equals(mDocument.getDocument_id(), downloadId)) {

            // Every UI change here goes through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    purcharseClickEvent = PurcharseClickEvent.DOWNLOADING;
                    tvPrucharse.setText("准备下载");
                }
            });
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sub-document rows are found by the tag "DocinBookDownloadTask" plus the download
                // id; the result is null when no row in the list carries that tag.
                TextView itemProgress = (TextView) lvSubdocs.findViewWithTag("DocinBookDownloadTask" + downloadId);

                if (itemProgress != null) {
                    itemProgress.setText("准备下载");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_document_purcharse:
                // Dispatches on the state set by changeDocumentState or the download callbacks;
                // DOWNLOADING falls to default and does nothing.
                switch (purcharseClickEvent) {
                    case PURCHARSE:
                        handlerUserPurcharse();
                        break;
                    case READ:
                        handlerUserRead();
                        break;
                    case DOWNLOAD:
                        handlerDocumentDownload();
                        break;
                    default:
                        break;
                }

                break;

            case R.id.iv_base_net_status_reload:
                // A full reload with the dimmed loading view, the same as the first load.
                refreshData(true);
                break;

            case R.id.iv_base_left:
                ActivityTransition.closeActivity(this);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_document_detail;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These receivers were registered in prepareForData.
        unregisterReceiver(loginReceiver);
        unregisterReceiver(rechargeReceiver);
        // The download listener was registered under the handler's string form.
        DocinApplication.getInstance().mBookDownloadManager.unregisterListener(String.valueOf(handler), this);
    }

    /**
     * Shows the progress as a percentage, e.g. 42 becomes "42%", on the header button when the id
     * matches the kit and on any matching sub-document row.
     */
    @Override
    public void onDownload(String downloadId, final int progress) {

        Logger.d(TAG, "onDownload：" + downloadId);

        if (TextUtils.equals(mDocument.getInvoice_id(), downloadId)
                || TextUtils.equals(mDocument.getDocument_id(), downloadId)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvPrucharse.setText(progress + "%");
                }
            });
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView itemProgress = (TextView) lvSubdocs.findViewWithTag("DocinBookDownloadTask" + downloadId);

                if (itemProgress != null) {
                    Logger.d(TAG, "onDownload：Doc" + downloadId);
                    itemProgress.setText(progress + "%");
                }
            }
        });

    }

    /**
     * Nothing changes on pause, so the labels keep the last percentage shown.
     */
    @Override
    public void onDownloadPause(String downloadId, int progress) {
    }

    /**
     * A failed kit download puts the button back to download and marks the kit as collected, so
     * the next click goes through handlerDocumentDownload again.
     */
    @Override
    public void onDownloadFail(String downloadId, DownloadFailReason failReason) {
        Logger.d(TAG, "onDownloadFail：" + downloadId);

        if (TextUtils.equals(mDocument.getInvoice_id(), downloadId)
                || TextUtils.equals(mDocument.getDocument_id(), downloadId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    purcharseClickEvent = PurcharseClickEvent.DOWNLOAD;
                    mDocument.documentState = DocumentState.COLLECTIONED;
                    tvPrucharse.setText("下载");
                }
            });
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter may still be null if no data has been filled yet, so it is checked
                // first.
                if (subListAdapter != null)
                    subListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A finished kit download switches the button to read; the list is redrawn so that the
     * sub-document rows show their new state.
     */
    @Override
    public void onDownloadFinish(String downloadId, String Path) {
        Logger.d(TAG, "onDownloadFinish：" + downloadId);

        if (TextUtils.equals(mDocument.getInvoice_id(), downloadId)
                || TextUtils.equals(mDocument.getDocument_id(), downloadId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    purcharseClickEvent = PurcharseClickEvent.READ;
                    mDocument.documentState = DocumentState.DOWNLOADED;
                    tvPrucharse.setText("阅读");
                }
            });
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (subListAdapter != null)
                    subListAdapter.notifyDataSetChanged();
            }
        });

    }

    public void onUnZip(String downloadId) {
    }

    /**
     * Position 0 is the header view, so valid sub-document positions run from 1 to size; e.g.
     * position 1 opens the sub-document at index 0.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_document_subdocs:
                ArrayList<DocumentDetail> followList = mDocument.getSub_documents();

                if (followList != null && position >= 1 && position <= followList.size()) {
                    // 如果头部有添加，所以减去1
                    DocumentDetail subDoc = followList.get(position - 1);
                    DocumentNavigator.openPreview(subDoc, mContext, statisticTag != -1 ? "2" : "", "");
                }
                // Logged on every click in this list, including a click on the header row.
                AnalyticsEvents.onEvent(mContext, "Y_Document_Kit", "商业工具文档点击");
                break;

            default:
                break;
        }

    }

    /**
     * The kit's button and any matching sub-document row switch to "downloading"; the button then
     * ignores clicks until the download finishes or fails.
     */
    @Override
    public void onPrepareToDownload(final String downloadId) {

        Logger.d(TAG, "onPrepareToDownload：" + downloadId);

        if (TextUtils.equals(mDocument.getInvoice_id(), downloadId)
                || TextUtils.equals(mDocument.getDocument_id(), downloadId)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    purcharseClickEvent = PurcharseClickEvent.DOWNLOADING;
                    tvPrucharse.setText("正在下载");
                }
            });
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView itemProgress = (TextView) lvSubdocs.findViewWithTag("DocinBookDownloadTask" + downloadId);

                if (itemProgress != null) {
                    itemProgress.setText("正在下载");
                }
            }
        });

    }

}
