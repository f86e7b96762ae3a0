/*
 * Runs the chapter-purchase popups for a book reader. One popup at a time is shown at the bottom
 * of an anchor view, and the single-chapter, multi-chapter and remaining-chapter popups can hand
 * off to one another or to a recharge popup. showSinglePop, showMultiBuyPop and showMoreBuyPop
 * record which popup they opened, and with what arguments, in popState and the pending fields.
 * When the recharge broadcast arrives, the handler reopens that popup three seconds later through
 * restoreLastPop. Purchase results come back through onBuySuccess or showBuyResult, which run on
 * the UI thread, dismiss the popup and notify the PopCallback; the context must be an Activity for
 * those casts, and release must be called to unregister the receiver registered in the
 * constructor.
 */
package com.pelvetor.popwindow.splitpopwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.popwindow.DocinPopwindow;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.book.ChapterInfo2;
import app.cache.BookShelfHelper;
import app.common.util.ActivityTransition;
import app.dialog.LotteryBroadcastSender;
import app.model3.BookDetail;
import app.model3.BookInfo;
import app.model3.RechargePackage;
import app.reader.BookDocument;
import app.statistics.AnalyticsEvents;
import util.Logger2;
import util.ToastUtil;

public class SplitPopWindowManager {

    /**
     * Values for popState, each naming which purchase popup restoreLastPop should reopen.
     */
    public final int STATE_NONE = -1;
    public final int STATE_SINGLE = 0;
    public final int STATE_MULTI = 1;
    public final int STATE_MORE = 2;


    /**
     * Stays STATE_NONE until showSinglePop, showMultiBuyPop or showMoreBuyPop runs, and in
     * STATE_NONE restoreLastPop shows nothing. showMultiPop and showRechargePop leave it
     * unchanged, so after a recharge the last purchase popup is restored, not the chooser or the
     * recharge popup.
     */
    public int popState = STATE_NONE;

    public Context context;
    public BookInfo bookInfo;
    /**
     * Set by loadBookInfo and read by every purchase popup and by the download after a successful
     * purchase, so loadBookInfo should run before any show method.
     */
    public String bookId = ""; // 当前书籍 ID
    public View anchorView; // 弹窗依附的 View
    /**
     * Each show method dismisses the previous popup and then replaces this field. The nested
     * callbacks read the field when they fire, so they act on whichever popup is current at that
     * moment.
     */
    public @Nullable DocinPopwindow popup; // 当前显示的弹窗
    public @Nullable PopCallback callback; // 回调

    // 待恢复的上一步状态
    public @Nullable String pendingChapterId; // 多章购买参数1
    /**
     * Holds the buyState of the last showMultiBuyPop call (1, 2 or 3 from the shown callers) so
     * that restoreLastPop can reopen that popup with the same count.
     */
    public int pendingBuyCount; // 多章购买参数2
    /**
     * Set only by showSinglePop. restoreLastPop reopens this chapter without the reload Runnable
     * from the original call.
     */
    public @Nullable ChapterInfo2 pendingItem; // 单章购买参数1

    /**
     * Registered in the constructor with uiHandler. release unregisters it and nulls the field, so
     * a second release does nothing.
     */
    public @Nullable UserRechargeBroadcastReceiver rechargeReceiver;
    /**
     * Filled in only when the loadBookInfo request returns a book. onBuySuccess compares it with
     * "51" to decide whether to send one extra analytics event.
     */
    public String copyrightId = "";//第三方图书Id 51（原创）

    /**
     * 弹窗操作结果的回调接口。
     */
    public interface PopCallback {
        /** 购买成功。 */
        void onBuy(int buyChapterLength, int buyChapterCost);
        /** 购买失败，参数为错误码。 */
        void onBuyError(int buyState);
        /** 在充值弹窗中选择了充值项。 */
        void onRechargeSelected(RechargePackage pack);
    }

    /** 构造函数，必须传入 anchor view，所有弹窗会依附在此 view 上。 */
    public SplitPopWindowManager(@NonNull Context context, @NonNull View anchorView) {
        this.context = context;
        this.anchorView = anchorView;

        // uiHandler is an instance field whose initializer runs before this constructor body, so
        // it is already non-null here.
        rechargeReceiver = new UserRechargeBroadcastReceiver(uiHandler);
        IntentFilter rechargeFilter = new IntentFilter(UserRechargeBroadcastReceiver.rechargeAction);
        // Every construction registers a receiver, so each manager needs a matching release call
        // or the receiver stays registered with the context.
        this.context.registerReceiver(rechargeReceiver, rechargeFilter);
    }

    /**
     * Supplies the BookInfo that onBuySuccess passes to the download. loadBookInfo does not write
     * this field.
     */
    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    /**
     * The no-argument Handler constructor binds the handler to the Looper of the thread that
     * creates the manager.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // Message 210 from the recharge receiver schedules restoreLastPop three seconds
                // later on a new Handler for the current thread. Other message codes are ignored.
                case 210:
                    // "我的充值有结果"
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restoreLastPop();
                        }
                    },3000);
                    break;
            }
        }
    };

    /** 充值完成后，恢复之前的状态。 */
    public final void restoreLastPop() {
        // Reopens the popup recorded by the last purchase show call with its saved arguments. Each
        // show method it calls dismisses whatever popup is current first.
        switch (popState) {
            case STATE_SINGLE:
                // 单章购买后续操作
                showSinglePop(pendingItem, null);
                break;
            case STATE_MULTI:
                // 多章购买后续操作
                showMultiBuyPop(pendingBuyCount, pendingChapterId);
                break;
            case STATE_MORE:
                // 剩余多章后续操作
                showMoreBuyPop(pendingChapterId);
                break;
        }
    }

    /** 购买成功后调用，上报统计，显示结果吐司并通知回调。 */
    public final void onBuySuccess(final int status, final ChapterInfo2 buyChapterInfo, final int buyState, final int pendingChapterLength) {
        if(copyrightId.equals("51")){
            AnalyticsEvents.onEvent(context,"转-中文在线原创书购买成功", "转-中文在线原创书购买成功");
        }
        AnalyticsEvents.onEvent(context,"Zhuan_YuanChuangGouMaiChengGong", "转_原创购买成功");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger2.log(bookInfo);
                Logger2.log(buyChapterInfo);
                // 下载图书，打开显示当前章节
                int downLoadChapterId = 0;
                try {
                    if (buyChapterInfo != null) {
                        downLoadChapterId = Integer.parseInt(buyChapterInfo.chapterId);
                    }
                } catch (Exception e) {
                    downLoadChapterId = 0;
                }
                // The bookId and bookInfo fields are read when this Runnable runs, not when
                // onBuySuccess was called.
                BookShelfHelper.downloadAndOpenBook(bookId, bookInfo, downLoadChapterId, false);

                // Status 4 gets the already-purchased toast, and any other status gets the normal
                // success toast.
                if (status == 4) {
                    // 已经购买，
                    ToastUtil.show("已购买，不会重复付费");
                } else {
                    // 正常购买
                    ToastUtil.show("购买成功");
                }

                popup.dismiss();
                // Forwards buyState and the fourth argument unchanged. The shown callers pass 1
                // from the single popup, the popup's own purchase state from the multi-buy popup,
                // and 5 from the remaining-chapters popup.
                callback.onBuy(buyState, pendingChapterLength);
            }
        });
    }

    /**
     * 检查用户登录状态。
     */
    public final boolean isLoggedIn() {
        UserAccountManager manager = new UserAccountManager(context);
        return manager.isLoggedIn();
    }

    /** 余额不足，显示充值弹窗。 */
    public final void showRechargePop(final int pendingChapterLength, final int cost, final int balanceDocin, final int balanceCoupon) {
        // Leaves popState and the pending fields untouched, so when the recharge result arrives,
        // restoreLastPop reopens the purchase popup that led here.
        if (popup != null) {
            popup.dismiss();
        }
        // The needed cost, both balances and the chapter count come straight from the caller.
        // Cancel only dismisses the popup, and a chosen package is forwarded to the PopCallback
        // without closing it.
        popup = new RechargePop(context);
        ((RechargePop) popup).setNeedDoudian(cost);
        ((RechargePop) popup).setNowDoudian(balanceDocin);
        ((RechargePop) popup).setNowQuan(balanceCoupon);
        ((RechargePop) popup).setChapterNum(pendingChapterLength);
        ((RechargePop) popup).setCallback(new RechargePop.RechargeCallback() {
            // 充值弹窗
            @Override
            public void onCancel() {
                popup.dismiss();
            }

            @Override
            public void onProductSelected(RechargePackage pack) {
                callback.onRechargeSelected(pack);
            }
        });
        showPopup();
    }

    public void loadBookInfo(String bookId) {
        this.bookId = bookId;
        BookStoreApi.getInstance().getBookDetailCached(new Callback2.PairResultCallback() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinish(BookDetail bookDetail, BookInfo bookInfo) {
                if (bookInfo != null) {
                    // The callback's bookInfo parameter shadows the field, so the field set by
                    // setBookInfo is not changed here.
                    copyrightId = bookInfo.getCopyright_id();
                }
            }
        }, bookId, -1);
    }

    /**
     * 单章购买弹窗，负责购买当前章节。
     */
    public void showSinglePop(final ChapterInfo2 chapterInfo, final @Nullable Runnable showReloadIvWhenDismiss) {
        // The lottery broadcast goes out on every call before the login check, so it is also sent
        // when the user is redirected to log in.
        new LotteryBroadcastSender(context).send();
        // When not logged in, the login screen opens and neither the popup nor any state changes.
        // Nothing here resumes the purchase after login.
        if (!isLoggedIn()) {
            // 未登录，引导至登录页面
            Intent intent = new Intent(context, PhoneLoginActivity.class);
            ActivityTransition.startActivityAnimated(intent, (Activity) context);
            return;
        }
        if (popup != null) {
            popup.dismiss();
        }

        // 更新状态
        popState = STATE_SINGLE;
        // Saving the chapter here lets restoreLastPop in STATE_SINGLE reopen this exact chapter.
        pendingItem = chapterInfo;

        // 创建弹窗并绑定回调
        popup = new SplitSinglePop(context, bookId, chapterInfo);
        ((SplitSinglePop) popup).setCallback(new SplitSinglePop.PurchaseCallback() {
            @Override
            public void onBuyChapter(int status, ChapterInfo2 buyChapterInfo, int cost) {
                // The optional Runnable runs before onBuySuccess, on whichever thread delivers the
                // popup callback.
                if (showReloadIvWhenDismiss != null) {
                    showReloadIvWhenDismiss.run();
                }
                // Passes a fixed buyState of 1 and passes the popup's cost as the last argument,
                // which onBuySuccess hands to PopCallback.onBuy.
                SplitPopWindowManager.this.onBuySuccess(status, buyChapterInfo, 1, cost);
            }

            @Override
            public void onBuyResult(int errorCode) {
                SplitPopWindowManager.this.showBuyResult(errorCode);
            }

            @Override
            public void onExit() {
                popup.dismiss();
            }

            // Options 1 to 3 open the multi-buy popup with counts 1, 2 and 3 starting from this
            // chapter, and option 4 opens the remaining-chapters popup. Each replaces this popup
            // and moves popState away from STATE_SINGLE.
            @Override
            public void onOption1() {
                // 购买后 10 章
                showMultiBuyPop(1, chapterInfo.chapterId);
            }

            @Override
            public void onOption2() {
                // 购买后 40 章
                showMultiBuyPop(2, chapterInfo.chapterId);
            }

            @Override
            public void onOption3() {
                // 购买后 100 章
                showMultiBuyPop(3, chapterInfo.chapterId);
            }

            @Override
            public void onOption4() {
                // 购买剩余章节
                showMoreBuyPop(chapterInfo.chapterId);
            }

            @Override
            public void onInsufficientBalance(int pendingChapterLength, int cost, int balanceDocin, int balanceCoupon) {
                // 余额不足，显示充值弹窗
                SplitPopWindowManager.this.showRechargePop(pendingChapterLength, cost, balanceDocin, balanceCoupon);
            }

            @Override
            public void onAutoBuyChanged(boolean isChecked) {
                // The auto-buy switch is applied to the application's currently open book, not
                // looked up by bookId.
                SplitPopWindowManager.this.setBookFlag(isChecked);
            }
        });
        showPopup();
    }
    /**
     * Writes the switch into the paging field of the open BookDocument. When no book is open, the
     * change is dropped.
     */
    public final void setBookFlag(boolean isChecked) {
        BookDocument myBook = DocinApplication.getInstance().getMyBook();
        if (myBook != null) {
            myBook.paging = isChecked;
        }
    }


    /**
     * 多章购买弹窗，负责购买后续指定章节数量或剩余所有章节。
     */
    public final void showMultiBuyPop(final int buyState, final @Nullable String triggerChapterId) {
        if (popup != null) {
            popup.dismiss();
        }

        // 更新状态
        popState = STATE_MULTI;
        // A null trigger chapter comes from showMultiPop and is stored as is, so a restored popup
        // also receives null.
        pendingChapterId = triggerChapterId;
        // This saved count is what restoreLastPop replays. The same buyState also goes to the
        // popup constructor, together with this manager.
        pendingBuyCount = buyState;

        // 创建弹窗并绑定回调
        popup = new SplitMultiBuyPop(context, bookId, triggerChapterId, buyState, this);
        ((SplitMultiBuyPop) popup).setCallback(new SplitMultiBuyPop.BuyCallback() {
            @Override
            public void onExit() {
                // 取消
                popup.dismiss();
            }

            @Override
            public void onBuySucceeded(int status, ChapterInfo2 buyChapterInfo, int purchaseState, int pendingChapterLength) {
                // 购买成功
                SplitPopWindowManager.this.onBuySuccess(status, buyChapterInfo, purchaseState, pendingChapterLength);
            }

            @Override
            public void onBuyFailed(int errorCode) {
                // 购买失败
                SplitPopWindowManager.this.showBuyResult(errorCode);
            }

            @Override
            public void onLowBalance(int pendingChapterLength, int cost, int balanceDocin, int balanceCoupon) {
                // 余额不足，显示充值弹窗
                SplitPopWindowManager.this.showRechargePop(pendingChapterLength, cost, balanceDocin, balanceCoupon);
            }
        });
        showPopup();
    }

    /**
     * 更多章节购买弹窗，负责购买后续指定章节书籍。
     */
    public final void showMoreBuyPop(@Nullable String triggerChapterId) {
        if (popup != null) {
            popup.dismiss();
        }

        // 更新状态
        popState = STATE_MORE;
        // pendingBuyCount keeps its previous value, because STATE_MORE restores with only the
        // chapter id.
        pendingChapterId = triggerChapterId;

        // 创建弹窗并绑定回调
        popup = new SplitMoreBuyPop(context, bookId, triggerChapterId, this);
        ((SplitMoreBuyPop) popup).setCallback(new SplitMoreBuyPop.SplitMoreBuyPopListener() {
            @Override
            public void onExit() {
                // 取消
                popup.dismiss();
            }

            @Override
            public void onBuySucceeded(int status, ChapterInfo2 buyChapterInfo, int pendingChapterLength) {
                // Passes a fixed buyState of 5 together with the popup's chapter length.
                onBuySuccess(status, buyChapterInfo, 5, pendingChapterLength);
            }

            @Override
            public void onBuyFailed(int errorCode) {
                SplitPopWindowManager.this.showBuyResult(errorCode);
            }

            @Override
            public void onBuyClick(int pendingChapterLength, int cost, int balanceDocin, int balanceCoupon) {
                // 余额不足，弹充值窗口
                SplitPopWindowManager.this.showRechargePop(pendingChapterLength, cost, balanceDocin, balanceCoupon);
            }
        });
        showPopup();
    }


    /**
     * Opens the chooser for how many following chapters to buy, with the same lottery broadcast
     * and login redirect as showSinglePop. It does not set popState, so a later recharge restores
     * the buy popup chosen from it, not the chooser itself.
     */
    public void showMultiPop() {
        new LotteryBroadcastSender(context).send();
        if (!isLoggedIn()) {
            // 未登录，引导至登录页面
            Intent intent = new Intent(context, PhoneLoginActivity.class);
            ActivityTransition.startActivityAnimated(intent, (Activity) context);
            return;
        }
        if (popup != null) {
            popup.dismiss();
        }
        // 创建弹窗并绑定回调
        popup = new SplitMultiPop(context, bookId);
        ((SplitMultiPop) popup).setCallback(new SplitMultiPop.PopCallback() {
            @Override
            public void onBuyTenChapters() {
                // Each chapter-count choice logs two analytics events and then opens the multi-buy
                // popup with count 1, 2 or 3 and no trigger chapter.
                AnalyticsEvents.onEvent(context, "L_Book_Detail_Orig", "后10章点击");
                AnalyticsEvents.onEvent(context, "Zhuan_YuanChuangXuanZeGouMaiZhangShuDianJi_BuBaoKuoGengDuoZhangJie_", "转_原创选择购买章数点击_不包括更多章节:后10章点击");
                showMultiBuyPop(1, null);
            }

            @Override
            public void onBuyFortyChapters() {
                AnalyticsEvents.onEvent(context, "L_Book_Detail_Orig", "后40章点击");
                AnalyticsEvents.onEvent(context, "Zhuan_YuanChuangXuanZeGouMaiZhangShuDianJi_BuBaoKuoGengDuoZhangJie_", "转_原创选择购买章数点击_不包括更多章节:后40章点击");
                showMultiBuyPop(2, null);
            }

            @Override
            public void onBuyHundredChapters() {
                AnalyticsEvents.onEvent(context, "L_Book_Detail_Orig", "后100章点击");
                AnalyticsEvents.onEvent(context, "Zhuan_YuanChuangXuanZeGouMaiZhangShuDianJi_BuBaoKuoGengDuoZhangJie_", "转_原创选择购买章数点击_不包括更多章节:后100章点击");
                showMultiBuyPop(3, null);
            }

            @Override
            public void onBuyRemainingChapters() {
                AnalyticsEvents.onEvent(context, "L_Book_Detail_Orig", "更多章节点击");
                AnalyticsEvents.onEvent(context, "Zhuan_YuanChuangXuanZeGengDuoZhangShuDianJi", "转_原创选择更多章数点击");
                // The remaining-chapters choice passes a null trigger chapter, and that null is
                // also what restoreLastPop later replays.
                showMoreBuyPop(null);
            }

            @Override
            public void onExit() {
                popup.dismiss();
            }
        });
        showPopup();
    }
    /** 释放资源，可在页面退出时调用。 */
    public void release() {
        // Only the receiver is unregistered. The current popup stays open, and any restore task
        // already posted from uiHandler still runs.
        if (rechargeReceiver != null) {
            context.unregisterReceiver(rechargeReceiver);
            rechargeReceiver = null;
        }
    }

    /** 仅在 anchor view 已依附窗口时，在底部居中显示当前弹窗。 */
    public final void showPopup() {
        // When the anchor is not attached, the popup has already been built and assigned but is
        // never shown, while the state fields have still been updated.
        if (anchorView != null && anchorView.isAttachedToWindow()) {
            popup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /** 按错误码提示用户并通知回调。 */
    public final void showBuyResult(final int result) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Codes 2, 3 and 4 dismiss the popup after their toast, 1 and 6 leave it open, and
                // any other code shows no toast. Every code, listed or not, then reaches
                // PopCallback.onBuyError.
                switch (result) {
                    case 1:
                        ToastUtil.show("网络异常");
                        break;
                    case 2:
                        ToastUtil.show("余额不足");
                        popup.dismiss();
                        break;
                    case 4:
                        ToastUtil.show("多章购买后续章节不足");
                        popup.dismiss();
                        break;
                    case 6:
                        ToastUtil.show("此书已下架");
                        break;
                    case 3:
                        ToastUtil.show("其他异常");
                        popup.dismiss();
                        break;
                }
                callback.onBuyError(result);
            }
        });
    }

    public void setCallback(@Nullable PopCallback callback) {
        this.callback = callback;
    }
}
