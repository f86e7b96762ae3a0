/*
 * Shows a popup for buying a run of chapters in one order. getData asks the server for a default
 * quote (order type 4, or 5 when a chapter id is given), then reloads the account balance and
 * posts SUCCESS, and the handler fills the views through refresh. Typing a count goes through the
 * debouncer to getDataChangeText, which asks for a new quote with order type 2 or 3, works out
 * buttonType and posts TEXT_SUCCESS. The buy button either passes the count and balances to the
 * listener for a recharge, or runs pressBuy and reports the result through
 * SplitMoreBuyPopListener. Network callbacks write the price, balance and buttonType fields, and
 * handler messages read them; canEdit stops the text watcher from reacting while the code itself
 * rewrites the count field.
 */
package com.pelvetor.popwindow.splitpopwindow;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.popwindow.DocinPopwindow;

import app.account.UserAccountManager;
import app.statistics.AnalyticsEvents;
import app.bookstore.api.ApiRequest;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.book.ChapterInfo2;
import android.graphics.Color;
import app.model3.UserProfile;
import app.purchase.ChapterOrderRequest;
import app.purchase.PurchaseChapterRequest;
import ui.debounce.DebouncedText;
import ui.debounce.OptionSearchListener;
import util.Logger2;

public class SplitMoreBuyPop extends DocinPopwindow {
    
    private SplitMoreBuyPopListener callback;
    private EditText moreBuy;
    private ProgressBar progress;
    private View mainContent;
    private LinearLayout llBaseNetStatus;
    private View exitButton;
    private Button ButtonBuy;
    /**
     * An empty id chooses the order types without a chapter (4 and 2), and any other id chooses 5
     * and 3; the constructor keeps "" when given null, so the equals checks never run on null.
     */
    private String chapter_id = "";
    private String book_id;
    private int purchased_chapter;
    private int free_chapter;
    private int current_price;
    private int origin_price;
    private int doudian;
    private int quan;
    /**
     * The number of chapters the server says the balance can buy; it is also the default count
     * that refreshData puts in the input and in number.
     */
    private int moreBuyNum;
    /**
     * Chapters left in the book; afterTextChanged uses it as the upper limit for a typed count.
     */
    private int total;
    private ChapterInfo2 startBookInfo, endBookInfo;
    private TextView buy_num;
    private TextView buy_zhe;
    private TextView buy_price1;
    private TextView buy_price3;
    private TextView buy_from;
    private TextView buy_to;
    private TextView buy_tip_detail;
    private TextView buy_last;
    private TextView buy_many_more;
    private TextView shu;
    /**
     * Rebuilt on every getData call, and its listener sends each accepted count to
     * getDataChangeText.
     */
    private DebouncedText mOptionSearch = null;
    /**
     * Price tier from 1 to 4, picked from the chapter count by the thresholds 100, 40 and 10 in
     * refreshData and refreshDataText.
     */
    private int type;
    /**
     * Message codes for handler: SUCCESS leads to refresh, TEXT_SUCCESS to refreshText, and ERROR
     * to the reload panel.
     */
    private final int SUCCESS = 1;
    private final int ERROR = 2;
    private final int TEXT_SUCCESS = 3;
    /**
     * The chapter count sent with a new quote and with a purchase; it is set from the typed text
     * and reset to moreBuyNum by refreshData.
     */
    private int number;
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that built the
     * popup, and the callbacks' view updates go through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // SUCCESS is also posted after pressBuy, so this case turns the buy button back on
                // after a purchase ends, whatever the result.
                case SUCCESS:

                    ButtonBuy.setEnabled(true);
                    progress.setVisibility(View.INVISIBLE);
                    mainContent.setVisibility(View.VISIBLE);
                    refresh();
                    break;
                case TEXT_SUCCESS:

                    progress.setVisibility(View.INVISIBLE);
                    mainContent.setVisibility(View.VISIBLE);
                    refreshText();
                    break;
                // The reload panel stays until ivNetStatusReload is tapped; onClick then reruns
                // getData.
                case ERROR:
                    progress.setVisibility(View.INVISIBLE);
                    mainContent.setVisibility(View.INVISIBLE);
                    llBaseNetStatus.setVisibility(View.VISIBLE);

                    break;
            }
        }

    };

    private ImageView ivNetStatusReload;
    private SplitPopWindowManager popManager;
    private boolean canEdit;
    /**
     * Caps how many vouchers one order may use; -1 is treated as no cap wherever the voucher part
     * is worked out.
     */
    private int maxVoucher;
    /**
     * The three buy-button states that setButton draws and onClick acts on.
     */
    private final int NORMAL = 0;
    private final int RECHARGE = 1;
    private final int DISABLE = 2;
    private int buttonType;

    /**
     * Starts the first quote request at once, so the popup opens with the progress bar showing.
     */
    public SplitMoreBuyPop(Context context, String book_id, String chapter_id, SplitPopWindowManager popManager) {
        super(context);
        canEdit = false;
        buttonType = 0;

        this.book_id = book_id;
        this.popManager = popManager;
        if (chapter_id != null) {

            this.chapter_id = chapter_id;
        }
        getData();

    }

    /**
     * Runs after the default quote. It stores the coin and voucher balances from the application's
     * cached account info, not from the callback argument, and leaves buttonType as getData set it
     * from moreBuyNum. The message is obtained before the request and filled in by whichever
     * callback fires.
     */
    private void getAccountInfoByUid() {
        UserAccountManager userAccountManager = new UserAccountManager(DocinApplication.getInstance().getLastActivity());
        final Message message = handler.obtainMessage();
        // When syncUserInfo() returns false, ERROR shows the reload panel.
        if (userAccountManager.syncUserInfo()) {
            BookStoreApi.getInstance().loadAccountInfo(new Callback2.SummaryCallback() {

                @Override
                public void onError(String errorText) {
                    message.what = ERROR;
                    handler.sendMessage(message);
                }

                @Override
                public void onFinish(UserProfile userProfile) {
                    doudian = DocinApplication.getInstance().getUserAccountInfo().getDocin_coin();
                    quan = DocinApplication.getInstance().getUserAccountInfo().getVoucher();

                    message.what = SUCCESS;
                    handler.sendMessage(message);
                }

            }, userAccountManager.userAddress);
        } else {
            message.what = ERROR;
            handler.sendMessage(message);
        }
    }

    /**
     * Same balance reload as getAccountInfoByUid, but it also picks buttonType for a typed count.
     * Example: price 100, coins 60, vouchers 50, cap 30 gives usable vouchers of 30; 100 > 90, so
     * RECHARGE. With a cap of -1 all 50 vouchers count; 100 > 110 is false, so NORMAL.
     */
    private void getAccountInfoByUidText() {
        UserAccountManager userAccountManager = new UserAccountManager(DocinApplication.getInstance().getLastActivity());
        final Message message = handler.obtainMessage();
        if (userAccountManager.syncUserInfo()) {
            BookStoreApi.getInstance().loadAccountInfo(new Callback2.SummaryCallback() {

                @Override
                public void onError(String errorText) {
                    message.what = ERROR;
                    handler.sendMessage(message);
                }

                @Override
                public void onFinish(UserProfile userProfile) {
                    doudian = DocinApplication.getInstance().getUserAccountInfo().getDocin_coin();
                    quan = DocinApplication.getInstance().getUserAccountInfo().getVoucher();
                    // The smaller of balance and cap; with a cap of -1 this is -1, so the branch
                    // below uses quan instead.
                    int realVoucher = quan >= maxVoucher ? maxVoucher : quan;
                    if (maxVoucher == -1) {
                        if (current_price > doudian + quan) {

                            buttonType = RECHARGE;
                        } else {

                            buttonType = NORMAL;
                        }
                    } else {
                        if (current_price > doudian + realVoucher) {

                            buttonType = RECHARGE;
                        } else {

                            buttonType = NORMAL;
                        }
                    }

                    message.what = TEXT_SUCCESS;
                    handler.sendMessage(message);
                }

            }, userAccountManager.userAddress);
        } else {
            message.what = ERROR;
            handler.sendMessage(message);
        }
    }

    /**
     * Resets the screen to loading and asks for the default quote. It is used both at construction
     * and by the reload button. canEdit is cleared so the edit-text rewrite in refreshData does
     * not start another quote.
     */
    private void getData() {
        mOptionSearch = new DebouncedText();
        mOptionSearch.setListener(new OptionSearchListener() {

            @Override
            public void onSearch(String text) {
                getDataChangeText(text);
            }
        });
        canEdit = false;
        progress.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);
        final Message message = handler.obtainMessage();
        final ChapterOrderRequest request = new ChapterOrderRequest();
        request.setBookId(book_id);
        request.setChapterId(chapter_id);
        if (chapter_id.equals("")) {

            request.setOrderType("4");
        } else {

            request.setOrderType("5");
        }
        request.setListener(new ApiRequest.RequestListener() {

            @Override
            public void onFinish() {
                origin_price = request.getOriginalPrice();
                current_price = request.getCurrentPrice();
                purchased_chapter = request.getPurchasedChapter();
                free_chapter = request.getFreeChapter();
                startBookInfo = request.getStartChapter();
                endBookInfo = request.getEndChapter();
                moreBuyNum = request.getChapterCanPurchased();
                total = request.getRemainChapter();
                maxVoucher = request.getMaxVoucher();
                // When the balance covers no chapters, the button offers a recharge instead of a
                // purchase.
                if (moreBuyNum == 0) {

                    buttonType = RECHARGE;
                } else {

                    buttonType = NORMAL;
                }
                // Chains the balance reload so both prices and balances are known before SUCCESS
                // is posted.
                getAccountInfoByUid();

            }

            @Override
            public void onError(ApiRequest.ErrorCode2 errorCode) {
                message.what = ERROR;
                handler.sendMessage(message);

            }

        });
        request.start();

    }

    /**
     * Only gets text that afterTextChanged has already parsed and checked to lie between 1 and
     * total.
     */
    private void getDataChangeText(String text) {
        number = Integer.parseInt(text);
        canEdit = false;
        progress.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);
        final Message message = handler.obtainMessage();
        final ChapterOrderRequest request = new ChapterOrderRequest();
        request.setBookId(book_id);
        request.setChapterId(chapter_id);
        request.setNumber(number);

        if (chapter_id.equals("")) {

            request.setOrderType("2");
        } else {

            request.setOrderType("3");
        }
        request.setListener(new ApiRequest.RequestListener() {

            @Override
            public void onFinish() {
                origin_price = request.getOriginalPrice();
                current_price = request.getCurrentPrice();
                purchased_chapter = request.getPurchasedChapter();
                free_chapter = request.getFreeChapter();
                startBookInfo = request.getStartChapter();
                endBookInfo = request.getEndChapter();
                maxVoucher = request.getMaxVoucher();
                // If the account info is cached, buttonType is worked out here with the same rule
                // as getAccountInfoByUidText, and the account request is skipped.
                if (DocinApplication.getInstance().getUserAccountInfo() == null) {
                    getAccountInfoByUidText();

                } else {
                    doudian = DocinApplication.getInstance().getUserAccountInfo().getDocin_coin();
                    quan = DocinApplication.getInstance().getUserAccountInfo().getVoucher();
                    int realVoucher = quan >= maxVoucher ? maxVoucher : quan;
                    if (maxVoucher == -1) {
                        if (current_price > doudian + quan) {

                            buttonType = RECHARGE;
                        } else {

                            buttonType = NORMAL;
                        }
                    } else {
                        if (current_price > doudian + realVoucher) {

                            buttonType = RECHARGE;
                        } else {

                            buttonType = NORMAL;
                        }
                    }

                    message.what = TEXT_SUCCESS;
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onError(ApiRequest.ErrorCode2 errorCode) {
                message.what = ERROR;
                handler.sendMessage(message);

            }

        });
        request.start();

    }

    /**
     * Buys number chapters with the same order-type pair as the typed-count quote. The button is
     * disabled so repeat taps can't send a second order before the handler's SUCCESS turns it back
     * on. onClick returns early when callback is null, so callback is set whenever this runs.
     */
    private void pressBuy() {
        ButtonBuy.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        final Message message = handler.obtainMessage();
        final PurchaseChapterRequest request = new PurchaseChapterRequest();
        request.setBookId(book_id);
        request.setChapterId(chapter_id);
        request.setNumber(number);
        if (chapter_id.equals("")) {

            request.setOrderType("2");
        } else {

            request.setOrderType("3");
        }
        request.setListener(new ApiRequest.RequestListener() {

            @Override
            public void onFinish() {
                int status = request.getStatus();
                // Status 2, 3 and 6 are passed to onBuyFailed unchanged, 5 is passed as 4, and 1
                // and 4 go to onBuySucceeded with their own value; any other status counts as
                // success with 0. A request error is reported as failure 1.
                switch (status) {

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
                    case 1:

                        callback.onBuySucceeded(status, startBookInfo, number);
                        break;

                    case 4:

                        callback.onBuySucceeded(status, startBookInfo, number);
                        break;

                    default:
                        callback.onBuySucceeded(0, startBookInfo, number);
                        break;
                }

                message.what = SUCCESS;
                handler.sendMessage(message);

            }

            @Override
            public void onError(ApiRequest.ErrorCode2 errorCode) {
                callback.onBuyFailed(1);
                message.what = SUCCESS;
                handler.sendMessage(message);

            }

        });
        request.start();

    }

    private void refresh() {
        refreshData();
        getContentView().postInvalidate();
    }

    /**
     * Draws the default quote from moreBuyNum. Example: 45 chapters gives type 2, so the original
     * price is shown struck through next to the current price; below 10, type 4 shows only the
     * current price and hides the second price and the separator.
     */
    private void refreshData() {
        int buy_more_num = moreBuyNum;

        if (buy_more_num >= 100) {
            type = 1;
        } else if (buy_more_num >= 40) {
            type = 2;
        } else if (buy_more_num >= 10) {
            type = 3;
        } else {
            type = 4;
        }
        String numText = moreBuyNum + "章";
        String zheText = "";
        if (type == 1) {
            zheText = "7折";
        } else if (type == 2) {
            zheText = "8折";
        } else if (type == 3) {
            zheText = "9折";
        }
        buy_num.setText(numText);
        buy_zhe.setText(zheText);
        if (type == 4) {
            buy_price1.setText(current_price + "豆点");
            buy_price3.setVisibility(View.INVISIBLE);
            shu.setVisibility(View.INVISIBLE);
        } else {
            buy_price3.setVisibility(View.VISIBLE);
            shu.setVisibility(View.VISIBLE);
            buy_price1.setText(origin_price + "豆点");
            buy_price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
            buy_price3.setText(current_price + "豆点");
        }

        // a maxVoucher of -1 means the whole voucher balance can be used
        int real_quan = this.quan >= this.maxVoucher ? this.maxVoucher : this.quan;
        // Example: price 80 with 30 usable vouchers gives a button reading 50 coins plus 30
        // vouchers; at price 20 the whole price is paid in vouchers.
        real_quan = this.maxVoucher == -1 ? this.quan : real_quan;
        if (real_quan > 0) {
            if (current_price > real_quan) {

                ButtonBuy.setText((current_price - real_quan) + "豆点 + " + real_quan + "代金券  购买");
            } else {
                ButtonBuy.setText(current_price + "代金券  购买");
            }
        } else {

            ButtonBuy.setText(current_price + "豆点  购买");
        }
        buy_from.setText(startBookInfo.title);

        buy_to.setText(endBookInfo.title);
        buy_tip_detail.setText("其中免费" + free_chapter + "章，已购买过" + purchased_chapter + "章，不会重复扣费");
        buy_last.setText(doudian + "豆点（代金券" + quan + "豆点）");

        // canEdit is still false from getData, so the text watcher ignores this rewrite of the
        // count.
        moreBuy.setText(moreBuyNum + "");
        number = moreBuyNum;
        moreBuy.setSelection(moreBuy.getText().length());
        buy_many_more.setText("*当前余额可购" + moreBuyNum + "章，共剩" + total + "章");
        // setButton runs after the default texts are set and may replace the button text and the
        // balance tip for RECHARGE.
        setButton();
        canEdit = true;

    }

    /**
     * Like refreshData, but the tier and the count come from the typed number, not moreBuyNum. The
     * strike-through is set or cleared both ways because the user can move between tiers.
     */
    private void refreshDataText() {
        int buy_more_num = number;

        if (buy_more_num >= 100) {
            type = 1;
        } else if (buy_more_num >= 40) {
            type = 2;
        } else if (buy_more_num >= 10) {
            type = 3;
        } else {
            type = 4;
        }
        String numText = number + "章";
        String zheText = "";
        if (type == 1) {
            zheText = "7折";
        } else if (type == 2) {
            zheText = "8折";
        } else if (type == 3) {
            zheText = "9折";
        }
        buy_num.setText(numText);
        buy_zhe.setText(zheText);
        if (type == 4) {
            buy_price1.setText(current_price + "豆点");
            buy_price3.setVisibility(View.INVISIBLE);
            shu.setVisibility(View.INVISIBLE);
            buy_price1.getPaint().setStrikeThruText(false);
        } else {
            buy_price3.setVisibility(View.VISIBLE);
            shu.setVisibility(View.VISIBLE);
            buy_price1.setText(origin_price + "豆点");
            buy_price1.getPaint().setStrikeThruText(true);
            buy_price3.setText(current_price + "豆点");
        }
        setButton();
        buy_from.setText(startBookInfo.title);
        buy_to.setText(endBookInfo.title);
        buy_tip_detail.setText("其中免费" + free_chapter + "章，已购买过" + purchased_chapter + "章，不会重复扣费");
        buy_last.setText(doudian + "豆点（代金券" + quan + "豆点）");

        // Rewrites the count while canEdit is still false from getDataChangeText, so no new quote
        // starts; canEdit is turned back on only after this.
        moreBuy.setText(number + "");
        moreBuy.setSelection(moreBuy.getText().length());
        canEdit = true;

    }

    private void refreshText() {
        refreshDataText();
        getContentView().postInvalidate();
    }

    /**
     * Sets the tip text, background and label for the current buttonType. NORMAL works out the
     * coin and voucher split with the same cap rule as refreshData, and DISABLE greys the button
     * and makes it unclickable.
     */
    private void setButton() {
        switch (buttonType) {
            case RECHARGE:

                buy_many_more.setText("*当前余额不足，请充值");
                ButtonBuy.setClickable(true);
                ButtonBuy.setBackgroundResource(R.drawable.chapter_buy_button_bg);
                ButtonBuy.setText("充值");
                break;
            case NORMAL:

                buy_many_more.setText("*当前余额可购" + moreBuyNum + "章，共剩" + total + "章");
                ButtonBuy.setClickable(true);
                ButtonBuy.setBackgroundResource(R.drawable.chapter_buy_button_bg);
                int real_quan = this.quan >= this.maxVoucher ? this.maxVoucher : this.quan;
                real_quan = this.maxVoucher == -1 ? this.quan : real_quan;
                if (real_quan > 0) {
                    if (current_price > real_quan) {
                        ButtonBuy.setText((current_price - real_quan) + "豆点 + " + real_quan + "代金券  购买");
                    } else {
                        ButtonBuy.setText(current_price + "代金券  购买");
                    }
                } else {

                    ButtonBuy.setText(current_price + "豆点  购买");
                }
                break;
            case DISABLE:

                buy_many_more.setText("*当前共剩" + total + "章");
                ButtonBuy.setClickable(false);
                ButtonBuy.setBackgroundColor(Color.parseColor("lightgray"));
                ButtonBuy.setText("购买");
                break;
        }

    }

    @Override
    public View getView() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.split_pop_buy_more_chapters, null);
    }

    /**
     * Called from the content's touch listener so a tap outside the count field closes the
     * keyboard.
     */
    public void hideSoft() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getContentView()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Does nothing until a listener is set. A buy tap in DISABLE state matches no case, and the
     * button is also unclickable then.
     */
    @Override
    public void onClick(View v) {
        Logger2.log(callback);
        if (callback == null) {

            return;
        }
        if (v == exitButton) {
            callback.onExit();
        } else if (v == ButtonBuy) {
            switch (buttonType) {
                case RECHARGE:

                    // The recharge path only hands the count, price and balances to the listener;
                    // no purchase request is made here.
                    callback.onBuyClick(number, current_price, doudian, quan);
                    break;
                case NORMAL:
                    AnalyticsEvents.onEvent(context, "Zhuan_YuanChuangGengDuoZhangShuZhongQueRenGouMai", "转_原创更多章数中确认购买");
                    if ("51".equals(popManager.copyrightId)) {

                        AnalyticsEvents.onEvent(context, "转-中文在线原创书确认购买", "转-中文在线原创书确认购买");
                    }
                    AnalyticsEvents.onEvent(context, "YCJ_Yuan_YuanChuang_Confirm_Purchase_Click", "原-原创书确认购买点击");

                    pressBuy();
                    break;
            }

        } else if (v == ivNetStatusReload) {

            getData();
        }

    }

    /**
     * Looks up every view in the inflated layout and wires the listeners. The touch listener
     * returns false, so a touch still reaches the content after the keyboard is hidden.
     */
    @Override
    public void setViews() {
        progress = (ProgressBar) getContentView().findViewById(
                R.id.split_pop_buy_more_chapters_progress);
        mainContent = getContentView().findViewById(
                R.id.split_pop_buy_more_chapters_main);
        llBaseNetStatus = (LinearLayout) getContentView().findViewById(
                R.id.split_pop_buy_more_chapters_llBaseNetStatus);
        exitButton = getContentView().findViewById(
                R.id.message_one_btn_x);
        ButtonBuy = (Button) getContentView().findViewById(
                R.id.split_pop_buy_more_chapters_button_buy);
        ivNetStatusReload = (ImageView) getContentView().findViewById(
                R.id.split_pop_buy_more_chapters_ib_netstatus_reload);
        moreBuy = (EditText) getContentView().findViewById(
                R.id.split_pop_buy_more_chapters_number);
        mainContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoft();
                return false;
            }
        });
        buy_num = (TextView) getContentView().findViewById(
                R.id.split_pop_buy_more_num);
        buy_zhe = (TextView) getContentView().findViewById(
                R.id.split_pop_buy_more_zhe);
        buy_price1 = (TextView) getContentView().findViewById(
                R.id.split_pop_buy_more_chapters_price);

        buy_price3 = (TextView) getContentView().findViewById(
                R.id.split_pop_buy_more_price3);
        buy_from = (TextView) getContentView().findViewById(
                R.id.split_pop_buy_more_from);
        buy_to = (TextView) getContentView().findViewById(
                R.id.split_pop_buy_more_to);
        buy_tip_detail = (TextView) getContentView().findViewById(
                R.id.split_pop_buy_more_tip3_detail);
        buy_last = (TextView) getContentView().findViewById(
                R.id.split_pop_buy_more_last);

        buy_many_more = (TextView) getContentView().findViewById(
                R.id.split_pop_buy_more_more_tip);
        shu = (TextView) getContentView().findViewById(R.id.split_pop_buy_more_chapters_tip);
        moreBuy.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips changes made by the code itself while a quote is loading or being drawn.
                if (canEdit == false) {

                    return;
                }
                String text = s.toString().trim();

                if (text.length() > 0) {
                    number = Integer.parseInt(text);
                    // Example: with 30 chapters left, typing 0 or 31 disables the button and
                    // blanks the quote; typing 12 is sent to the debouncer, which asks for a new
                    // quote later.
                    if (number > total || number <= 0) {
                        buttonType = DISABLE;
                        setZero();
                        return;
                    }
                    mOptionSearch.postText(text);
                } else {
                    // Clearing the field disables buying the same way as an out-of-range count.
                    buttonType = DISABLE;
                    setZero();
                }

            }
        });
        ivNetStatusReload.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        ButtonBuy.setOnClickListener(this);
    }

    /**
     * Blanks every quote field but keeps the balance line, and sets canEdit to true so the next
     * keystroke is handled. The button is grey and unclickable until a valid count brings back a
     * quote.
     */
    public void setZero() {
        buy_num.setText("-");
        buy_price1.setText("-");
        buy_price3.setVisibility(View.INVISIBLE);
        shu.setVisibility(View.INVISIBLE);
        buy_price1.getPaint().setStrikeThruText(false);
        buy_from.setText("-");
        buy_zhe.setText("");
        buy_to.setText("-");
        buy_tip_detail.setText("-");
        buy_last.setText(doudian + "豆点（代金券" + quan + "豆点）");
        canEdit = true;
        buy_many_more.setText("*当前最多可购买" + total + "章");
        ButtonBuy.setClickable(false);
        ButtonBuy.setBackgroundColor(Color.parseColor("lightgray"));
        ButtonBuy.setText("购买");
    }

    /**
     * Callbacks for the owner of the popup. pressBuy sends failure codes 1, 2, 3, 4 and 6, and
     * success types 1, 4 and 0, each with the first chapter of the quote and the count.
     */
    public interface SplitMoreBuyPopListener {
        public void onExit();

        public void onBuyFailed(int type);

        public void onBuySucceeded(int type, ChapterInfo2 chapterInfo2, int number);

        public void onBuyClick(int number, int price, int doudian, int quan);
    }

    /**
     * Taps on exit and buy are ignored until this is called.
     */
    public void setCallback(SplitMoreBuyPopListener callback) {
        this.callback = callback;
    }

}
