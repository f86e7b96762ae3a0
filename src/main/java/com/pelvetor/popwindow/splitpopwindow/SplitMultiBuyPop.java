/*
 * Shows a confirmation popup for buying a fixed batch of 10, 40 or 100 chapters of a book. It
 * quotes the prices, the chapter range and the user's balance, then submits the purchase. Loading
 * runs in two chained steps: getData sends a ChapterOrderRequest, and its success stores the quote
 * in fields and calls getAccountInfoByUid, which refreshes the account and posts SUCCESS or ERROR
 * to the handler. The handler switches between the progress bar, the main content and the
 * network-error panel, and on SUCCESS calls refresh to fill the views from the stored fields.
 * pressBuy submits the order and reports the outcome only through BuyCallback.
 */
package com.pelvetor.popwindow.splitpopwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.popwindow.DocinPopwindow;

import app.account.UserAccountManager;
import app.bookstore.api.ApiRequest.ErrorCode2;
import app.bookstore.api.ApiRequest.RequestListener;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.book.ChapterInfo2;
import app.util.VerifyDialogs;
import app.model3.UserProfile;
import app.purchase.ChapterOrderRequest;
import app.purchase.PurchaseChapterRequest;
import app.statistics.AnalyticsEvents;
import util.Logger2;

/**
 * 确认批量购买
 *
 */
public class SplitMultiBuyPop extends DocinPopwindow {
    /**
     * Receives purchase results, low-balance notices and exit. onClick ignores clicks while it is
     * null, but refreshData and the purchase listener call it directly, so it has to be set before
     * the first load or purchase finishes.
     */
    private BuyCallback callback;

    // 数据成员
    private TextView buy_num;//题目
    private TextView buy_zhe;//折扣

    private TextView buy_price1;
    private TextView buy_price3;
    private TextView buy_from;//从
    private TextView buy_to;//到
    private TextView buy_tip_detail;//购买个数提示

    private TextView buy_last;//剩余豆点
    private Button ButtonBuy;
    /**
     * Kept empty rather than null so the equals("") checks in getData and pressBuy can run. Empty
     * selects order type "2"; any other id selects "3".
     */
    private String chapter_id = "";
    public SplitPopWindowManager popManager;
    private String book_id;
    /**
     * Batch size code 1, 2 or 3. refreshData maps it to the title and discount label, and
     * onBuySucceeded receives type + 1.
     */
    private int type;
    /**
     * Chapter count requested, derived from type in the constructor: 1 gives 10, 2 gives 40, 3
     * gives 100.
     */
    private int number;
    /**
     * First and last chapters of the quoted range, shown as the from and to titles. startBookInfo
     * is also handed to onBuySucceeded.
     */
    private ChapterInfo2 startBookInfo;
    private ChapterInfo2 endBookInfo;
    /**
     * Quoted prices in 豆点. origin_price is shown struck through; current_price is what is charged
     * and what the balance is checked against.
     */
    private int origin_price;
    private int current_price;
    private int purchased_chapter;
    private int free_chapter;
    /**
     * doudian and quan are the user's coin and voucher balances, copied from the application's
     * account info after loadAccountInfo succeeds. maxVoucher caps the vouchers usable on this
     * order, and -1 lets the whole voucher balance be used.
     */
    private int doudian, quan, maxVoucher;
    // 非数据成员
    private View mainContent;
    private ProgressBar progress;
    private LinearLayout llBaseNetStatus;
    /**
     * Chapter count the order quote actually returned; refreshData closes the popup when it
     * differs from number.
     */
    public int returnNum;
    private ImageView ivNetStatusReload;
    private View exitButton;
    /**
     * Message codes shared by the load and purchase paths and dispatched in the handler.
     */
    private final int SUCCESS = 1;
    private final int ERROR = 2;

    // type 1代表10章 , 2代表40章 , 3代表100章
    public SplitMultiBuyPop(Context context, String book_id, String chapter_id, int type, SplitPopWindowManager popManager) {
        super(context);
        this.book_id = book_id;
        this.popManager = popManager;
        if (chapter_id != null) {
            this.chapter_id = chapter_id;
        }
        // Only 1, 2 or 3 are expected; any other value leaves number at 0.
        Logger2.assertTrue(type == 1 || type == 2 || type == 3);
        this.type = type;
        if (type == 1)
            this.number = 10;
        else if (type == 2)
            this.number = 40;
        else if (type == 3)
            this.number = 100;
        // Starts loading at once. getData touches progress and the other views, so these must
        // already be bound when the constructor reaches this line.
        getData();

    }

    /**
     * Second load step, run only after the order quote succeeded.
     */
    private void getAccountInfoByUid() {
        final UserAccountManager accountManager = new UserAccountManager(DocinApplication.getInstance()
                .getLastActivity());
        // Obtained up front so either branch, or the asynchronous callback, can set what and send
        // the same message.
        final Message a = handler.obtainMessage();
        // When syncUserInfo returns false no request is made and the error panel is shown.
        if (accountManager.syncUserInfo()) {
            BookStoreApi.getInstance().loadAccountInfo(new Callback2.SummaryCallback() {

                @Override
                public void onFinish(UserProfile result) {
                    // Balances are read from the application-wide account info, not from the
                    // callback's result.
                    doudian = DocinApplication.getInstance().getUserAccountInfo().getDocin_coin();
                    quan = DocinApplication.getInstance().getUserAccountInfo().getVoucher();
                    a.what = SUCCESS;
                    handler.sendMessage(a);
                }

                @Override
                public void onError(String error) {
                    a.what = ERROR;
                    handler.sendMessage(a);
                }
            }, accountManager.userAddress);
        } else {
            a.what = ERROR;
            handler.sendMessage(a);
        }
    }

    /**
     * First load step: it resets the panels to the loading state, then requests a price quote for
     * number chapters of book_id.
     */
    private void getData() {
        progress.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);

        // Used only on failure. Success hands over to getAccountInfoByUid, which sends its own
        // message, so SUCCESS appears only after both requests have finished.
        final Message b = handler.obtainMessage();
        final ChapterOrderRequest a = new ChapterOrderRequest();
        a.setBookId(book_id);
        a.setChapterId(chapter_id);
        a.setNumber(number);
        if (chapter_id.equals("")) {
            a.setOrderType("2");
        } else {
            a.setOrderType("3");
        }
        a.setListener(new RequestListener() {

            @Override
            public void onFinish() {
                returnNum = a.getNumber();
                origin_price = a.getOriginalPrice();
                current_price = a.getCurrentPrice();
                purchased_chapter = a.getPurchasedChapter();
                free_chapter = a.getFreeChapter();
                startBookInfo = a.getStartChapter();
                endBookInfo = a.getEndChapter();
                maxVoucher = a.getMaxVoucher();
                // Chains the account refresh; the popup stays in the loading state until that step
                // reports.
                getAccountInfoByUid();
            }

            @Override
            public void onError(ErrorCode2 errorCode) {
                b.what = ERROR;
                handler.sendMessage(b);
            }
        });
        a.start();

    }

    /**
     * 提交批量购买
     */
    private void pressBuy() {
        // Disabled to block repeat submissions; the handler's SUCCESS branch enables it again.
        ButtonBuy.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        final Message b = handler.obtainMessage();
        final PurchaseChapterRequest a = new PurchaseChapterRequest();
        a.setBookId(book_id);
        a.setChapterId(chapter_id);
        a.setNumber(number);
        if (chapter_id.equals("")) {
            a.setOrderType("2");
        } else {
            a.setOrderType("3");
        }

        a.setListener(new RequestListener() {

            @Override
            public void onFinish() {
                // Maps the server status to callback codes. 1 and 4 succeed with the status passed
                // through, 2 and 3 fail with the same code, 5 fails with 4 and 6 fails with 6. Any
                // other status counts as success with event 0.
                int status = a.getStatus();
                switch (status) {
                    case 1:
                    case 4:
                        // type + 1 is passed as the callback's type, so a 40-chapter batch (type
                        // 2) reports 3.
                        callback.onBuySucceeded(status, startBookInfo, type + 1, number);
                        break;
                    case 2:
                        callback.onBuyFailed(2);
                        break;
                    case 3:
                        callback.onBuyFailed(3);
                        break;
                    case 5:
                        callback.onBuyFailed(4);
                        break;
                    case 6:
                        callback.onBuyFailed(6);
                        break;
                    default:
                        callback.onBuySucceeded(0, startBookInfo, type + 1, number);
                        break;
                }

                // SUCCESS is sent whatever the outcome. This re-enables the button, hides the
                // progress bar and re-runs refresh with the quote fields from the last load.
                b.what = SUCCESS;
                handler.sendMessage(b);
            }

            @Override
            public void onError(ErrorCode2 errorCode) {
                // A request error is reported as failure code 1, which no status in onFinish maps
                // to.
                callback.onBuyFailed(1);
                b.what = SUCCESS;
                handler.sendMessage(b);
            }
        });
        a.start();

    }

    @Override
    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.buy_reader_layout, null);
        return view;
    }

    @Override
    public void onClick(View arg0) {
        Logger2.assertNotNull(callback);
        if (callback == null)
            return;
        if (arg0 == exitButton) {
            callback.onExit();
        } else if (arg0 == ButtonBuy) {
            if (type == 1 || type == 2 || type == 3) {
                AnalyticsEvents.onEvent(context, "Zhuan_YuanChuangQueRenGouMai", "转_原创确认购买");
                AnalyticsEvents.onEvent(context, "YCJ_Yuan_YuanChuang_Confirm_Purchase_Click",
                        "原-原创书确认购买点击");
            }

            if (popManager.copyrightId.equals("51")) {
                AnalyticsEvents.onEvent(context, "转-中文在线原创书确认购买", "转-中文在线原创书确认购买");
            }
            pressBuy();
        } else if (arg0 == ivNetStatusReload) {
            // Retry from the network-error panel reruns both load steps.
            getData();
        }

    }

    @Override
    public void setViews() {
        // Binds views from the inflated layout; the reload, exit and buy buttons are routed to
        // onClick below.
        progress = ((ProgressBar) getContentView().findViewById(R.id.pay_progress));
        mainContent = getContentView().findViewById(R.id.pop_main_content);
        llBaseNetStatus = (LinearLayout) getContentView().findViewById(R.id.pop_netstatus_main);
        exitButton = getContentView().findViewById(R.id.pop_footer_left_view);

        ButtonBuy = (Button) getContentView().findViewById(R.id.button_buy);
        ivNetStatusReload = (ImageView) getContentView().findViewById(R.id.btn_header_update);

        buy_num = (TextView) getContentView().findViewById(R.id.buy_num);// 题目
        buy_zhe = (TextView) getContentView().findViewById(R.id.buy_zhe);// 折扣

        buy_price1 = (TextView) getContentView().findViewById(R.id.buy_price1);
        buy_price3 = (TextView) getContentView().findViewById(R.id.buy_price3);
        buy_from = (TextView) getContentView().findViewById(R.id.buy_from);// 从
        buy_to = (TextView) getContentView().findViewById(R.id.buy_to);// 到
        buy_tip_detail = (TextView) getContentView().findViewById(R.id.buy_tip_detail);// 购买个数提示
        buy_last = (TextView) getContentView().findViewById(R.id.buy_last);// 剩余豆点


        ivNetStatusReload.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        ButtonBuy.setOnClickListener(this);

    }

    /**
     * 刷新显示
     */
    private void refresh() {
        refreshData();
        getContentView().postInvalidate();
    }

    /**
     * Fills every view from the fields set by the two load steps. It may call
     * callback.onLowBalance, so callback must already be set.
     */
    private void refreshData() {
        String title = "";
        String rebate = "";
        // 1代表10章 , 2代表40章 , 3代表100章
        if (type == 1) {
            title = "10章";
            rebate = "9折";
        } else if (type == 2) {
            title = "40章";
            rebate = "8折";
        } else if (type == 3) {
            title = "100章";
            rebate = "7折";
        }
        // The quote may cover fewer chapters than requested, for example 7 left when 10 were
        // asked. In that case an info dialog replaces the popup and nothing below runs.
        if (returnNum != number) {
            VerifyDialogs.showInfoDialog((Activity) context, "提示", "后续章节不足批量购买，您可以在书籍目录或阅读时单章购买",
                    "关闭");
            dismiss();
            return;
        }
        // Vouchers usable on this order are the balance capped by maxVoucher, or the whole balance
        // when maxVoucher is -1. Example: quan 50, maxVoucher 30 and current_price 100 give
        // usedQuan 30 and the label "70豆点 + 30代金券  购买".
        int usedQuan = quan;
        if (maxVoucher < quan) {
            usedQuan = maxVoucher;
        }
        if (maxVoucher == -1) {
            usedQuan = quan;
        }
        if (usedQuan > 0) {
            if (current_price > usedQuan) {
                ButtonBuy.setText((current_price - usedQuan) + "豆点" + " + " + usedQuan + "代金券  购买");
            } else {
                // When vouchers cover the whole price, the label shows only the price in vouchers;
                // for example, price 20 with usedQuan 30 shows "20代金券  购买".
                ButtonBuy.setText(current_price + "代金券  购买");// 确认购买
            }
        } else {
            ButtonBuy.setText(current_price + "豆点" + "  购买");// 确认购买
        }
        buy_num.setText(title);
        buy_zhe.setText(rebate);

        buy_price1.setText(origin_price + "豆点");
        // setFlags replaces all paint flags with strike-through alone rather than adding it to the
        // existing ones.
        buy_price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        buy_price3.setText(current_price + "豆点");
        buy_from.setText(startBookInfo.title);
        buy_to.setText(endBookInfo.title);
        buy_tip_detail.setText("其中免费" + free_chapter + "章，已购买过" + purchased_chapter + "章，不会重复扣费");
        // Shows the full voucher balance, not the capped usedQuan.
        buy_last.setText(doudian + "豆点" + "（代金券" + quan + "豆点）");

        // Low balance means the price exceeds coins plus usable vouchers. Example: price 100,
        // doudian 60, quan 50 and maxVoucher 30 give 60 + 30 = 90, below 100, so onLowBalance
        // fires although the full balance is 110. The popup itself stays open.
        if (maxVoucher == -1) {
            if (current_price > (quan + doudian)) {
                callback.onLowBalance(number, current_price, doudian, quan);
            }
        } else {
            if (current_price > (usedQuan + doudian)) {
                callback.onLowBalance(number, current_price, doudian, quan);
            }
        }

    }

    /**
     * Created while the popup is constructed, so it is bound to that thread's Looper. Every view
     * change after a network callback goes through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case SUCCESS:
                    ButtonBuy.setEnabled(true);
                    progress.setVisibility(View.INVISIBLE);
                    mainContent.setVisibility(View.VISIBLE);
                    refresh();
                    break;

                // Shows the reload panel; the buy button keeps its current enabled state.
                case ERROR:
                    progress.setVisibility(View.INVISIBLE);
                    mainContent.setVisibility(View.INVISIBLE);
                    llBaseNetStatus.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    public void setCallback(BuyCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the owner to react to the purchase outcome. The event codes come from the
     * status mapping in pressBuy.
     */
    public interface BuyCallback {
        /**
         * 连接失败、购买失败
         * @param event 失败类型
         */
        void onBuyFailed(int event);

        /**
         * 购买成功
         * @param event 购买接口返回的状态，无法识别时为0
         * @param bi 购买的起始章节信息
         * @param type 可以区分是购买了10章还是40章
         */
        void onBuySucceeded(int event, ChapterInfo2 bi, int type, int number);

        /**
         * 用户余额不足
         * @param needBuyNum
         * @param needDouDian
         * @param userDouDian
         * @param userDaiJinQuan
         */
        void onLowBalance(int needBuyNum, int needDouDian, int userDouDian, int userDaiJinQuan);

        /**
         * 关闭购买界面
         */
        void onExit();
    }
}
