/*
 * Drives the purchase popups for one book, anchored to a given view. It checks that the user is
 * logged in, then shows a single-chapter, multi-chapter choice, batch or "more chapters" popup,
 * and switches to a recharge popup when funds are short. Only one popup is kept in popup, and each
 * show method dismisses the current one before replacing it. buyType, singleChapter,
 * multiChapterCount and multiBuyBookId remember the last flow, so a recharge broadcast, passed in
 * through the handler, reopens that popup three seconds later. Outcomes reach the caller through
 * PurchaseResultListener, and the context is cast to Activity for login and UI-thread work.
 */
package com.pelvetor.popwindow.splitpopwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvetor.bookreader.book.download.ChapterInfo2;
import com.pelvetor.bookreader.book.engine.BaseBook;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.model.BookDetail;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.broadcast.DocinLotteryBroadcastSender;
import com.pelvetor.broadcast.UserRechrgeBroadcastReceiver;
import com.pelvetor.cache.BookShelfHelper;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.NetCallback;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.popwindow.DocinPopwindow;
import com.pelvetor.statistics.StatisticsLogger;
import com.growingio.android.sdk.agent.VdsAgent;

public class PurchasePopManager {

    Context context;
    View anchorView;
    DocinPopwindow popup;


    /**
     * Record which flow onPayFinished should reopen. STATE_NONE is the starting value, and for it
     * onPayFinished reopens nothing.
     */
    private final int STATE_NONE = -1;
    private final int STATE_SINGLE = 0;
    private final int STATE_MULTI = 1;
    private final int STATE_MORE = 2;
    private int buyType = STATE_NONE;
    private ChapterInfo2 singleChapter;
    /**
     * Holds the multiId passed to showMultiBuyPopup, which the buttons set to 1, 2 or 3, so that
     * the same choice can be shown again.
     */
    private int multiChapterCount ;
    /**
     * Holds a chapter id, not a book id. It is null when the flow began from showMultiBuyPop
     * rather than from a chapter.
     */
    private String multiBuyBookId ;
    private BookInfo book ;

    String bookId="";
    String copyrightId="";
    private UserRechrgeBroadcastReceiver rechargeReceiver;

    /**
     * Only the two-argument constructor registers a receiver. Nulling the field makes a second
     * call do nothing, and with the no-arg constructor the method is a no-op.
     */
    public void unregisterRechargeReceiver(){
        if(rechargeReceiver!=null){
            context.unregisterReceiver(rechargeReceiver);
            rechargeReceiver = null;
        }
    }

    private PurchaseResultListener listener;

    public void setListener(PurchaseResultListener listener) {
        this.listener = listener;
    }

    public void loadCopyright(String bookId){
        this.bookId = bookId;
        DocinApplication.getInstance().bsNetWoker.b(new NetCallback.BookDetailCallback() {
            @Override
            public void onError(String errorText) {

            }

            @Override
            public void onFinish(BookDetail bookDetail, BookInfo bookInfo) {
                if (bookInfo != null) {
                    copyrightId = bookInfo.getCopyright_id();
                }
            }
        }, bookId, -1);
    }

    /**
     * Leaves context, anchorView and the receiver null, and every show method needs context.
     */
    public PurchasePopManager() {


    }

    public void setBook(BookInfo book){
        this.book = book;
    }

    /**
     * The receiver forwards recharge events to handler. It stays registered until
     * unregisterRechargeReceiver is called.
     */
    public PurchasePopManager(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        rechargeReceiver = new UserRechrgeBroadcastReceiver(handler);
        IntentFilter filter = new IntentFilter(UserRechrgeBroadcastReceiver.action);
        this.context.registerReceiver(rechargeReceiver, filter);
    }

    /**
     * 充值页面
     *
     * @param num        章节数
     */
    private void showRechargePop(int num, int localDou, int DouDian, int accountBal) {
        // Keeps a single popup on screen, because the recharge popup takes over the slot in popup.
        if (null != this.popup) {
            this.popup.dismiss();
        }

        DocinPopwindow mPopwindow = new RechargePop(context);
        ((RechargePop) mPopwindow).setNeedDoudian(localDou);
        ((RechargePop) mPopwindow).setNowDoudian(DouDian);
        ((RechargePop) mPopwindow).setNowQuan(accountBal);
        ((RechargePop) mPopwindow).setChapterNum(num);

        ((RechargePop) mPopwindow).setCallback(new RechargePop.RechargeCallback() {
            @Override
            public void onClose() {
                PurchasePopManager.this.popup.dismiss();
            }

            @Override
            public void onRecharge(int num) {
                // Forwards the count from the recharge popup to the listener, which is called
                // without a null check.
                PurchasePopManager.this.listener.onBuyChapter(num);
            }
        });
        popup = mPopwindow;

        showPop();
    }

    /**
     * The lottery broadcast goes out before the login check, so it is sent even when the user is
     * sent to LoginActivity. This method leaves buyType unchanged. Its buttons lead to
     * showMultiBuyPopup with choice 1, 2 or 3 and no chapter id, or to showMoreBuyPop with a null
     * chapter id.
     */
    public void showMultiBuyPop(){
        new DocinLotteryBroadcastSender(context).send();
        if (!isLoggedIn()) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityTransition.startSlideInAlt(intent, (Activity) context);
            return;
        }
        if (null != popup) {
            popup.dismiss();
        }
        SplitMultiPop multiPop = new SplitMultiPop(context,bookId);
        multiPop.setCallback(new SplitMultiPop.MultiCallback() {
            @Override
            public void onButton2Click() {
                StatisticsLogger.logEventWithLabel(context, "L_Book_Detail_Orig", "后40章点击");
                StatisticsLogger.logEventWithLabel(context, "Zhuan_YuanChuangXuanZeGouMaiZhangShuDianJi_BuBaoKuoGengDuoZhangJie_", "转_原创选择购买章数点击_不包括更多章节:后40章点击");
                showMultiBuyPopup(2, null);
            }

            @Override
            public void onButton3Click() {
                StatisticsLogger.logEventWithLabel(context, "L_Book_Detail_Orig", "后100章点击");
                StatisticsLogger.logEventWithLabel(context, "Zhuan_YuanChuangXuanZeGouMaiZhangShuDianJi_BuBaoKuoGengDuoZhangJie_", "转_原创选择购买章数点击_不包括更多章节:后100章点击");
                showMultiBuyPopup(3, null);
            }

            @Override
            public void onButton1Click() {
                StatisticsLogger.logEventWithLabel(context, "L_Book_Detail_Orig", "后10章点击");
                StatisticsLogger.logEventWithLabel(context, "Zhuan_YuanChuangXuanZeGouMaiZhangShuDianJi_BuBaoKuoGengDuoZhangJie_", "转_原创选择购买章数点击_不包括更多章节:后10章点击");
                showMultiBuyPopup(1, null);
            }

            @Override
            public void onButton4Click() {
                StatisticsLogger.logEventWithLabel(context, "L_Book_Detail_Orig", "更多章节点击");
                StatisticsLogger.logEventWithLabel(context, "Zhuan_YuanChuangXuanZeGengDuoZhangShuDianJi", "转_原创选择更多章数点击");
                showMoreBuyPop(null);
            }

            @Override
            public void onExitClick() {
                popup.dismiss();
            }
        });
        popup = multiPop;
        showPop();
    }

    /**
     * Logged in means CloudAccount.refreshSession succeeded, which is checked again on every show.
     */
    private boolean isLoggedIn() {
        CloudAccount cloudAccount = new CloudAccount(context);
        if (cloudAccount.refreshSession()) {
            return true;
        }
        return false;
    }

    /**
     * Expects popup to be non-null. A popup that is a PopupWindow is shown through
     * VdsAgent.showAtLocation, and any other is shown directly, with the same gravity and offsets
     * in both cases.
     */
    private void showPop() {
        DocinPopwindow popup2 = this.popup;
        View view = this.anchorView;
        if (popup2 instanceof PopupWindow) {
            VdsAgent.showAtLocation((PopupWindow) popup2, view, 81, 0, 0);
            return;
        }
        popup2.showAtLocation(view, 81, 0, 0);

    }

    //单章购买
    public void showSplitSinglePop(final ChapterInfo2 chapter, final Runnable silentCallback) {
        new DocinLotteryBroadcastSender(context).send();
        if (!isLoggedIn()) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityTransition.startSlideInAlt(intent, (Activity) context);
            return;
        }
        if (null != this.popup) {
            this.popup.dismiss();
        }
        buyType = STATE_SINGLE;
        singleChapter = chapter;
        SplitSinglePop singlePop = new SplitSinglePop(context, bookId, chapter);
        singlePop.setCallback(new SplitSinglePop.SingleCallback() {
            @Override
            public void onButton2Click() {
                // The multi and more popups get this chapter's id as their starting point, unlike
                // the null id used by showMultiBuyPop.
                showMultiBuyPopup(2, chapter.chapterId);
            }

            @Override
            public void onButton3Click() {
                showMultiBuyPopup(3, chapter.chapterId);
            }

            @Override
            public void onButton1Click() {
                showMultiBuyPopup(1, chapter.chapterId);
            }

            @Override
            public void onButton4Click() {
                showMoreBuyPop(chapter.chapterId);
            }

            @Override
            public void onExitClick() {
                popup.dismiss();
            }

            @Override
            public void onAutoBuyChanged(boolean isAutoBuy) {
                setAutoBuy(isAutoBuy);
            }

            @Override
            public void onPurchaseSuccess(int preStatus, ChapterInfo2 chapter, int balance) {
                if (silentCallback != null) silentCallback.run();
                // A single purchase always reports value 1 to onPurchased, while the more-chapters
                // path reports 5 and the batch path reports jumpId.
                onBuySuccess(preStatus, chapter, 1, balance);
            }

            @Override
            public void onPurchaseStatus(int status) {
                showPayError(status);
            }

            @Override
            public void onInsufficientFunds(int num, int localDou, int DouDian, int accountBal) {
                // The recharge popup replaces this one, but buyType stays STATE_SINGLE, so after
                // the recharge broadcast this popup comes back.
                showRechargePop(num, localDou, DouDian, accountBal);
            }
        });
        popup = singlePop;

        showPop();

    }


    //多章选择
    private void showMultiBuyPopup(int multiId, String chapterId) {
        if (null != this.popup) {
            this.popup.dismiss();
        }
        buyType = STATE_MULTI;
        multiBuyBookId = chapterId;
        multiChapterCount = multiId;
        SplitMultiBuyPop multiBuyPop = new SplitMultiBuyPop(context, bookId, chapterId, multiId, this);
        multiBuyPop.setCallback(new SplitMultiBuyPop.BuyCallback() {
            @Override
            public void onClose() {
                popup.dismiss();
            }

            @Override
            public void onBuyResult(int filter, final ChapterInfo2 chapter, int jumpId, int jumpTo) {
                onBuySuccess(filter, chapter, jumpId, jumpTo);
            }

            @Override
            public void onStatus(int status) {
                showPayError(status);
            }

            @Override
            public void onBatchBuy(int estimatedBalance, int accountBalance, int usableBalance, int deductibleBalance) {
                showRechargePop(estimatedBalance, accountBalance, usableBalance, deductibleBalance);
            }
        });
        popup = multiBuyPop;

        showPop();

    }

    //更多章节
    private void showMoreBuyPop(String chapterId) {
        if (null != this.popup) {
            this.popup.dismiss();
        }
        // multiChapterCount is left as it was, because only the chapter id is needed to reopen
        // this popup.
        buyType = STATE_MORE;
        multiBuyBookId = chapterId;
        SplitMoreBuyPop moreBuyPop = new SplitMoreBuyPop(context, bookId, chapterId, this);
        moreBuyPop.setCallback(new SplitMoreBuyPop.PopCallback() {
            @Override
            public void onExit() {
                popup.dismiss();
            }

            @Override
            public void onPurchaseSuccess(int preStatus, ChapterInfo2 chapter, int balance) {
                onBuySuccess(preStatus, chapter, 5, balance);
            }

            @Override
            public void onPurchaseResult(int status) {
                showPayError(status);
            }

            @Override
            public void onConfirmPurchase(int accountBal, int localDou, int DouDian, int num) {
                showRechargePop(accountBal, localDou, DouDian, num);
            }
        });
        popup = moreBuyPop;

        showPop();

    }

    /**
     * Posts to the UI thread because callers may report from a network thread. Status 1 shows a
     * toast but keeps the popup open. Statuses 2 to 4 show a toast and dismiss it, and any other
     * status shows nothing. onPayError is called for every status, including the unknown ones.
     */
    private void showPayError(final int status) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 1:
                        ToastUtils2.showToast(PurchasePopManager.this.context, "网络异常");
                        break;
                    case 2:
                        ToastUtils2.showToast(PurchasePopManager.this.context, "余额不足");
                        PurchasePopManager.this.popup.dismiss();
                        break;
                    case 3:
                        ToastUtils2.showToast(PurchasePopManager.this.context, "其他异常");
                        PurchasePopManager.this.popup.dismiss();
                        break;
                    case 4:
                        ToastUtils2.showToast(PurchasePopManager.this.context, "多章购买后续章节不足");
                        PurchasePopManager.this.popup.dismiss();
                        break;
                    default:
                        break;
                }
                listener.onPayError(status);
            }
        });
    }

    /**
     * The statistics events are logged on the calling thread, and the rest runs on the UI thread.
     */
    private void onBuySuccess(final int filter, final ChapterInfo2 chapter, int value, int value2) {
        if (copyrightId.equals("51")) {
            StatisticsLogger.logEventWithLabel(context, "转-中文在线原创书购买成功", "转-中文在线原创书购买成功");
        }
        StatisticsLogger.logEventWithLabel(context, "Zhuan_YuanChuangGouMaiChengGong", "转_原创购买成功");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.log(book);
                Logger.log(chapter);
                int chapterId = 0;
                // A null chapter or a non-numeric id falls back to 0, so for example an id of
                // "abc" opens the book with chapter id 0.
                try {
                    chapterId = chapter != null ? Integer.parseInt(chapter.chapterId) : 0;
                } catch (Exception e) {
                }
                BookShelfHelper.openBook(bookId, book, chapterId,
                        false);
                // A filter of 4 produces the already-purchased toast instead of the success toast,
                // and the book is opened either way.
                if (filter == 4) {
                    ToastUtils2.showToast(PurchasePopManager.this.context, "已购买，不会重复付费");
                } else {
                    ToastUtils2.showToast(PurchasePopManager.this.context, "购买成功");
                }
                popup.dismiss();
                listener.onPurchased(value, value2);
            }
        });
    }

    /**
     * Rebuilds the popup for the saved flow. The show methods run again from the start, so the
     * single-chapter path repeats the broadcast and the login check.
     */
    private void onPayFinished() {
        ToastUtils2.showDebugToast(context, "支付完毕");

        switch (buyType) {
            case STATE_SINGLE:
                // Passes no silentCallback, so the caller's original callback does not run for a
                // purchase made in the reopened popup.
                showSplitSinglePop(singleChapter, null);
                break;
            case STATE_MULTI:
                showMultiBuyPopup(multiChapterCount, multiBuyBookId);
                break;
            case STATE_MORE:
                showMoreBuyPop(multiBuyBookId);
                break;
        }
    }

    // Reopens the last purchase popup a few seconds after a recharge broadcast
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 210:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onPayFinished();
                            }
                        }, 3000);
                    break;
            }
        }
    };

    /**
     * Stores the auto-buy choice in isLocal on the application's current book. If no book is open,
     * the choice is dropped.
     */
    private void setAutoBuy(boolean isAutoBuy) {
        BaseBook book = DocinApplication.getInstance().getMyBook();
        if (book != null)
            book.isLocal = isAutoBuy;
    }

    /**
     * onPayError receives the status from showPayError, and onPurchased receives the flow value
     * and the second number from the popup. onBuyChapter receives the count chosen in the recharge
     * popup.
     */
    public interface PurchaseResultListener {
        void onPayError(int status);

        void onPurchased(int value, int balance);

        void onBuyChapter(int value);
    }
}
