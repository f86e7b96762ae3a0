/*
 * Shows a purchase popup for one chapter: it loads the chapter's order terms, then the reader's
 * coin and voucher balances, and only then fills in the price texts and the buy button. Each
 * network step finishes in a listener that posts a SUCCESS or ERROR message to the handler. The
 * handler switches between the progress bar, the main content and the reload panel. Price, voucher
 * cap, auto-buy flag and both balances are stored in fields that refreshData reads, so all of them
 * must be set before SUCCESS arrives. Clicks, checkbox changes and purchase outcomes are reported
 * to the PurchaseCallback given through setCallback.
 */
package com.pelvetor.popwindow.splitpopwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.popwindow.DocinPopwindow;

import app.account.UserAccountManager;
import app.book.ChapterInfo2;
import app.bookstore.api.ApiRequest;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.model3.UserProfile;
import app.purchase.ChapterOrderRequest;
import app.purchase.PurchaseChapterRequest;
import app.statistics.AnalyticsEvents;
import util.Logger2;
import util.ToastUtil;

public class SplitSinglePop extends DocinPopwindow {
    private View mainContent;
    private LinearLayout llBaseNetStatus;
    private View exitButton;
    private View Button1;
    private View Button2;
    private View Button3;
    private View Button4;
    private Button ButtonBuy;
    private CheckBox checkBox;
    private ProgressBar progress;
    private TextView titleTv;
    private TextView numTv;
    private TextView priceTv;
    private TextView remainTv;
    private ImageView ivNetStatusReload;

    /**
     * Auto-buy state returned by the order request; refreshData copies it into the checkbox each
     * time it runs.
     */
    private boolean isAuto;
    private int words;
    private String title;
    private String book_id;
    private String chapter_id;
    /**
     * price, doudian and quan are all counted in 豆点; doudian is the coin balance and quan is the
     * voucher balance.
     */
    private int price;
    private int doudian;
    private int quan;
    /**
     * A value of -1 removes the cap, so refreshData then lets the whole voucher balance count.
     */
    private int maxVoucher;//最大每单代金券使用量

    private PurchaseCallback callback;

    /**
     * Message codes for the handler. An ERROR may carry an ApiRequest.ErrorCode2 in obj.
     */
    private final int SUCCESS = 1;
    private final int ERROR = 2;
    private ChapterInfo2 bookInfo;
    /**
     * Created without a Looper argument, so it runs messages on the thread that constructed the
     * popup. SUCCESS re-enables buying and recomputes every text from the stored fields.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    ButtonBuy.setEnabled(true);
                    progress.setVisibility(View.INVISIBLE);
                    mainContent.setVisibility(View.VISIBLE);
                    refresh();
                    break;
                case ERROR:
                    progress.setVisibility(View.INVISIBLE);
                    // The account-loading path leaves obj null, so only an order-request error can
                    // reach the FileNotExist branch. Any other or null code shows the reload panel
                    // instead.
                    ApiRequest.ErrorCode2 code = (ApiRequest.ErrorCode2) msg.obj;
                    if (code == ApiRequest.ErrorCode2.FileNotExist) {
                        callback.onExit();
                        ToastUtil.show("此书已下架");
                    } else {
                        mainContent.setVisibility(View.INVISIBLE);
                        llBaseNetStatus.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    };

    /**
     * Copies word count, title and chapter id out of bookInfo and starts loading at once. bookInfo
     * itself is handed back through onBuyChapter after a purchase.
     */
    public SplitSinglePop(Context context, String bookId, ChapterInfo2 bookInfo) {
        super(context);
        this.bookInfo = bookInfo;
        this.book_id = bookId;
        words = bookInfo.wordNumber;
        title = bookInfo.title;
        chapter_id = bookInfo.chapterId;
        getData();
    }
    /**
     * 通过uid获取用户账户信息并赋值
     *
     */
    private void getAccountInfoByUid() {
        UserAccountManager userAccountManager = new UserAccountManager(DocinApplication.getInstance().getLastActivity());
        // One Message per call, sent exactly once on whichever branch runs.
        final Message message = handler.obtainMessage();
        // Only a successful sync loads the account. When it returns false, ERROR shows the reload
        // panel.
        boolean isUserinfo = userAccountManager.syncUserInfo();
        if (isUserinfo) {
            BookStoreApi.getInstance().loadAccountInfo(new Callback2.SummaryCallback() {
                @Override
                public void onFinish(UserProfile userProfile) {
                    // The balances are read from the application's stored account info, not from
                    // the userProfile argument.
                    doudian = DocinApplication.getInstance().getUserAccountInfo().getDocin_coin();
                    quan = DocinApplication.getInstance().getUserAccountInfo().getVoucher();
                    message.what = SUCCESS;
                    handler.sendMessage(message);
                }

                @Override
                public void onError(String errorNo) {
                    message.what = ERROR;
                    handler.sendMessage(message);
                }
            }, userAccountManager.userAddress);
        } else {
            message.what = ERROR;
            handler.sendMessage(message);
        }
    }
    /**
     * Shared by the constructor and the reload icon. It resets the panels to the loading state and
     * then chains the order request into the account request.
     */
    private void getData() {
        progress.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
        final Message msg = handler.obtainMessage();

        final ChapterOrderRequest request = new ChapterOrderRequest();
        request.setBookId(book_id);
        request.setChapterId(chapter_id);
        // Order type "1" is also what pressBuy sends for the actual purchase.
        request.setOrderType("1");
        request.setListener(new app.bookstore.api.ApiRequest.RequestListener() {

            @Override
            public void onFinish() {

                // Only the order terms are stored here. SUCCESS waits until the account call
                // finishes, so refreshData does not run with this load's price but without its
                // balances.
                isAuto = request.isAutoBuy();
                price = request.getCurrentPrice();
                maxVoucher = request.getMaxVoucher();
                //通过uid获取用户账户信息并赋值
                getAccountInfoByUid();

            }

            @Override
            public void onError(ApiRequest.ErrorCode2 errorCode) {
                msg.what = ERROR;
		// Passing the error code lets the handler tell a delisted book apart from a network
		// failure.
		msg.obj = errorCode;
                handler.sendMessage(msg);
            }
        });
        request.start();
    }

    /**
     * Logs which kind of purchase click happened, then disables the buy button until the handler's
     * SUCCESS re-enables it. This prevents a second tap from starting another order.
     */
    private void pressBuy() {
        if (checkBox.isChecked()) {
            AnalyticsEvents.onEvent(context, "Zhuan_YuanChuangShanZhangGouMaiDianJi_DaiZiDong_", "转_原创单章购买点击_带自动_");
        } else {
            AnalyticsEvents.onEvent(context, "Zhuan_YuanChuangShanZhangGouMaiDianJi", "转_原创单章购买点击");
        }
        AnalyticsEvents.onEvent(context, "YCJ_Yuan_YuanChuang_Confirm_Purchase_Click", "原-原创书确认购买点击");
        ButtonBuy.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        final Message msg = handler.obtainMessage();
        final PurchaseChapterRequest request = new PurchaseChapterRequest();
        request.setBookId(book_id);
        request.setChapterId(chapter_id);
        // The checkbox as the reader left it, not the loaded isAuto, decides auto-purchase for
        // this order.
        request.setAutoPurchase(checkBox.isChecked());
        request.setOrderType("1");

        request.setListener(new app.bookstore.api.ApiRequest.RequestListener() {

            @Override
            public void onFinish() {
                // Statuses 1 and 4 report a bought chapter with that status. 2, 3 and 6 go to
                // onBuyResult unchanged, and any other status is reported to onBuyChapter as 0.
                // Every branch then sends SUCCESS to restore the popup.
                int status = request.getStatus();
                switch (status) {
                    case 1:
                    case 4:
                        if (checkBox.isChecked()) {
                            AnalyticsEvents.onEvent(context, "L_Auto_Purcharse", "自动购买开通数");
                        }
                        callback.onBuyChapter(status, bookInfo, 1);
                        msg.what = SUCCESS;
                        handler.sendMessage(msg);
                        break;
                    case 2:
                        callback.onBuyResult(2);
                        msg.what = SUCCESS;
                        handler.sendMessage(msg);
                        break;
                    case 3:
                        callback.onBuyResult(3);
                        msg.what = SUCCESS;
                        handler.sendMessage(msg);
                        break;
                    case 6:
                        callback.onBuyResult(6);
                        msg.what = SUCCESS;
                        handler.sendMessage(msg);
                        break;
                    default:
                        callback.onBuyChapter(0, bookInfo, 1);
                        msg.what = SUCCESS;
                        handler.sendMessage(msg);
                        break;
                }
            }

            @Override
            public void onError(ApiRequest.ErrorCode2 errorCode) {
                // A failed request is reported as result 1. SUCCESS is still sent so that the buy
                // button comes back.
                callback.onBuyResult(1);
                msg.what = SUCCESS;
                handler.sendMessage(msg);
            }
        });

        request.start();
    }

    /**
     * Vouchers usable per order are min(quan, maxVoucher), or all of quan when maxVoucher is -1.
     * For example, price 50, quan 30 and maxVoucher 20 give maxquan 20 and the label "30豆点 + 20代金券
     * 购买". With price 10 the label becomes "10代金券  购买".
     */
    private void refreshData() {
        AnalyticsEvents.onEvent(context, "YCJ_Yuan_YuanChuang_Purchase_Load", "原-原创书选择购买章节页载入");
      int  maxquan = 0;
        if(quan>=maxVoucher)
            maxquan = maxVoucher;
        else
            maxquan = quan;
        if(maxVoucher==-1)
            maxquan = quan;
        // A zero or negative maxquan means no vouchers apply, and the label shows the full price
        // in coins.
        if (maxquan > 0) {
            if (price > maxquan) {
                ButtonBuy.setText((price - maxquan) + "豆点 + " + maxquan + "代金券  购买");
            } else {
                ButtonBuy.setText(price + "代金券  购买");
            }
        } else {
            ButtonBuy.setText(price + "豆点  购买");
        }
        titleTv.setText(title);
        numTv.setText(words + "字");
        priceTv.setText(price + "豆点");
        remainTv.setText(doudian + "豆点（代金券余额" + quan + "豆点）");
        checkBox.setChecked(isAuto);
        // Coins plus usable vouchers must cover the price. For example, price 50, doudian 25 and
        // maxquan 20 give 45, which is below 50, so onInsufficientBalance(1, 50, 25, 30) fires.
        // The labels are still set first.
        if (maxVoucher==-1){
            if (price > doudian + quan) {
                callback.onInsufficientBalance(1, price, doudian,quan);
            }
        }else {
            //判断金额够不够
            if (price > maxquan + doudian){
                callback.onInsufficientBalance(1, price, doudian,quan);
            }
        }

    }

    @Override
    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.bookstore_book_chapter_purchase, null);
    }

    @Override
    public void onClick(View clicked_one) {
        // With no callback set, every click is ignored, including reload.
        Logger2.log(callback);
        if (callback == null) {
            return;
        }
        if (clicked_one == exitButton) {
            callback.onExit();
        } else if (clicked_one == Button1) {
            callback.onOption1();
        } else if (clicked_one == Button2) {
            callback.onOption2();
        } else if (clicked_one == Button3) {
            callback.onOption3();
        } else if (clicked_one == Button4) {
            callback.onOption4();
        } else if (clicked_one == ButtonBuy) {
            pressBuy();
        } else if (clicked_one == ivNetStatusReload) {
            getData();
        }
    }

    /**
     * Recomputes the texts from the stored fields; pressBuy does not reload the balances before
     * calling it.
     */
    public void refresh() {
        refreshData();
        getContentView().postInvalidate();
    }

    @Override
    public void setViews() {
        // Binds the inflated layout's views to fields that refreshData and the handler depend on.
        // Every clickable view routes to onClick.
        progress = (ProgressBar) getContentView().findViewById(R.id.progressBar_net_status);
        mainContent = getContentView().findViewById(R.id.linearLayout_main);
        llBaseNetStatus = (LinearLayout) getContentView().findViewById(R.id.ll_base_net_status);
        exitButton = getContentView().findViewById(R.id.imageView_pop_exit);
        Button1 = getContentView().findViewById(R.id.button1);
        Button2 = getContentView().findViewById(R.id.button2);
        Button3 = getContentView().findViewById(R.id.button3);
        Button4 = getContentView().findViewById(R.id.button4);
        ButtonBuy = (Button) getContentView().findViewById(R.id.button9);
        checkBox = (CheckBox) getContentView().findViewById(R.id.checkBox_pop_purchase_chapter);
        titleTv = (TextView) getContentView().findViewById(R.id.textView_pop_chapter_title);
        numTv = (TextView) getContentView().findViewById(R.id.textView_pop_chapter_words);
        priceTv = (TextView) getContentView().findViewById(R.id.textView_pop_chapter_price);
        remainTv = (TextView) getContentView().findViewById(R.id.textView_pop_doudian_remain);
        ivNetStatusReload = (ImageView) getContentView().findViewById(R.id.iv_net_status_reload);

        ivNetStatusReload.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        Button1.setOnClickListener(this);
        Button2.setOnClickListener(this);
        Button3.setOnClickListener(this);
        Button4.setOnClickListener(this);
        ButtonBuy.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // This also fires when setChecked(isAuto) in refreshData changes the state, not only
            // on the reader's taps.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (callback != null) {
                    callback.onAutoBuyChanged(isChecked);
                }
            }
        });

    }

    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives everything the popup decides. onBuyChapter carries a bought chapter or status 0,
     * and onBuyResult carries the other purchase outcomes.
     */
    public static interface PurchaseCallback {
        /**
         * 关闭购买
         */
        public void onExit();

        public void onOption1();

        public void onOption2();

        public void onOption3();

        public void onOption4();

        /**
         * 自动购买改变
         *
         * @param isAutoBuy 是否自动购买
         */
        public void onAutoBuyChanged(boolean isAutoBuy);

        /**
         * 余额不足
         *
         * @param order_type 订单类型
         * @param current_price 当前单章价
         * @param remain_doudian 剩余豆点
         * @param remain_quan 剩余代金券
         */
        public void onInsufficientBalance(int order_type, int current_price, int remain_doudian, int remain_quan);

        /**
         * 购买回调
         *
         * @param status 订单状态
         * @param chapterInfo  章节信息
         * @param order_type 订单类型
         */
        public void onBuyChapter(int status, ChapterInfo2 chapterInfo, int order_type);
        /**
         * Receives 2, 3 or 6 from the server's status, or 1 when the purchase request fails.
         */
        public void onBuyResult(int status);
    }
}
