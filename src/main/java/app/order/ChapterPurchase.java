/*
 * Runs either a chapter or book purchase, or a single-chapter download, as a FIFO queue of steps
 * popped one at a time. Each step starts a login check, account sync, phone-binding lookup, price
 * request, confirm dialog or chapter download. Its listener calls runNextStep on success or fail
 * on error, and fail empties the queue and reports to whichever callbacks are set. Downloaded
 * pages have their body extracted, rewrapped in a body tag and written through a temp file to
 * chapterInfo.filePath. startPurchase or startChapterDownload must run after construction, since
 * they set the context and chapterInfo that every step reads.
 */
package app.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.account.UserAccountManager;
import app.chapter.BookDetail;
import app.chapter.ChapterInfo2;
import app.common.util.ActivityTransition;
import app.dialog.LotteryBroadcastSender;
import app.dialog2.ConfirmDialog;
import app.subscribe.OrderListenerAdapter;
import app.subscribe.SubscribeManager;
import app.util.VerifyDialogs;

import com.pelvetor.CBook.CBookInterfaceImp;
import com.pelvetor.bookreader.book.order.TokenProvider;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.pelvetor.zlibrary.ui.android.R;

import util.Logger2;
import util.ToastUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

public class ChapterPurchase {

    /**
     * Each step class only forwards run() to one outer method, so queued steps all act on this
     * instance's shared fields.
     */
    public class FetchUserIdStep implements ChapterPurchaseStep {
        @Override
        public void run() {
            fetchUserId();
        }
    }

    public class VerifyAccountStep implements ChapterPurchaseStep {
        @Override
        public void run() {
            verifyAccount();
        }
    }

    public class ConfirmOrderStep implements ChapterPurchaseStep {
        @Override
        public void run() {
            showConfirmDialog();
        }
    }

    public class CheckLoginStep implements ChapterPurchaseStep {
        @Override
        public void run() {
            checkLogin();
        }
    }
    public class EnsureLoggedInStep implements ChapterPurchaseStep {
        @Override
        public void run() {
            checkLoginAndRun();
        }
    }

    public class DownloadChapterStep implements ChapterPurchaseStep {
        @Override
        public void run() {
            downloadChapter();
        }
    }

    public class FetchPriceStep implements ChapterPurchaseStep {
        @Override
        public void run() {
            fetchPrice();
        }
    }

    //任务步骤接口
    public interface ChapterPurchaseStep {
        /**
         * An implementation must end by calling runNextStep or fail, directly or from a listener,
         * because nothing else pops the next step.
         */
        void run();
    }

    /**
     * Cast to Activity in checkLogin and both dialog methods, so the purchase flow needs an
     * Activity here.
     */
    public Context context;
    /**
     * Set only by the constructor and used by the price, download and both purchase requests.
     */
    public String bookId;
    //任务步骤
    public LinkedList<ChapterPurchaseStep> steps = new LinkedList<>();
    //购买后的结果回调
    public PurchaseCallback callback;
    //章节结果回调
    public PurchaseCallback chapterCallback;
    //章节标记，用于下载章节
    public CBookInterfaceImp.ChatperInfoCallbackImp chapterInfo;
    //阅读器书名
    public String bookName;
    //加载对话框
    public LoadingDialog loadingDialog;
    //提示消息
    public String message ="";
    //购买价格，章节或者书籍
    public String price;
    public String lastPrice;
    //订阅类型，1 章节，2 书籍
    public int orderType;
    /**
     * Kept in a field so the close icon's listener can dismiss the same dialog.
     */
    public Dialog dialog;
    /**
     * Replaced by a new SubscribeManager on each download or purchase request.
     */
    public SubscribeManager api;
    /**
     * Run after OK is pressed on the confirm dialog, before the chapter or book purchase request
     * starts.
     */
    public Runnable afterPurchase;

    /**
     * True only in download mode, where it makes extractBody show a toast when no body tags are
     * found.
     */
    public boolean verbose = false;
    /**
     * 订购调用方法
     */
    public void startPurchase(String bookName, Context context, CBookInterfaceImp.ChatperInfoCallbackImp chapterInfo,
                  Runnable afterPurchase, PurchaseCallback listener) {
        this.verbose = false;
        this.bookName = bookName;
        this.context = context;
        this.chapterInfo = chapterInfo;
        this.callback = listener;
        this.afterPurchase = afterPurchase;

        // The loading dialog is created only here, so in download mode it stays null unless this
        // instance already ran a purchase; dismissLoading checks for null.
        this.loadingDialog = new LoadingDialog(context, "正在加载...");

        this.showLoading();



        // Queues the purchase steps and runs the first one immediately, so all later work happens
        // through step callbacks.
        this.buildSteps();

    }

    /**
     * Only the book id is fixed per instance; everything else is set by the start methods.
     */
    public ChapterPurchase(String bookId) {
        this.bookId = bookId;
    }

    /**
     * 单章下载调用方法
     */
    public void startChapterDownload(Context context, CBookInterfaceImp.ChatperInfoCallbackImp chapterInfo, PurchaseCallback chapterCallback) {
        // Unlike startPurchase, no loading dialog is shown and results go to chapterCallback.
        this.verbose = true;
        this.context = context;
        this.chapterInfo = chapterInfo;
        this.chapterCallback = chapterCallback;

        this.buildStepsByMode(chapterInfo);
    }

    /**
     * 显示loading
     */
    public final void showLoading() {
        this.loadingDialog.show();
    }

    public boolean isLoggedIn() {
        // Uses the application's last activity rather than this.context, and treats the result of
        // syncUserInfo as the login state.
        UserAccountManager manager = new UserAccountManager(DocinApplication.getInstance().getLastActivity());
        return manager.syncUserInfo();
    }

    /**
     * Purchase order: login, account sync, user id, price, confirm dialog; each depends on the
     * state the previous one leaves.
     */
    public final void buildSteps() {
        // 任务步骤
        steps.add(new CheckLoginStep());
        steps.add(new VerifyAccountStep());
        steps.add(new FetchUserIdStep());
        steps.add(new FetchPriceStep());
        steps.add(new ConfirmOrderStep());
        // 首先走第一步
        this.runNextStep();
    }

    public final void buildStepsByMode(CBookInterfaceImp.ChatperInfoCallbackImp chapterInfo) {
        // Chapter mode 1 queues only the download; any other mode first requires a login and an
        // account sync, giving three steps.
        if (chapterInfo.chapterMode != 1) {
            steps.add(new EnsureLoggedInStep());
            steps.add(new VerifyAccountStep());
        }
        steps.add(new DownloadChapterStep());

        this.runNextStep();
    }

    public final void clearSteps() {
        this.steps.clear();
    }

    /**
     * Unlike checkLogin, reports failure without opening a login page.
     */
    public final void checkLoginAndRun() {
        if (this.isLoggedIn()) {
            this.runNextStep();
        } else
            this.fail("用户未登录");
    }

    /**
     * 检查用户登录状态
     */
    public final void checkLogin() {
        if (!this.isLoggedIn()) {
            // Failure is reported first, which clears the queue, so returning from the login page
            // does not resume this purchase.
            this.fail("用户未登录");

            Intent intent = new Intent(this.context, PhoneLoginActivity.class);
            ActivityTransition.startActivityAnimated(intent, (Activity) this.context);

        } else {

            // The broadcast is sent before advancing, only on the logged-in path.
            LotteryBroadcastSender sender = new LotteryBroadcastSender(this.context);
            sender.send();
            runNextStep();
        }
    }

    /**
     * 获取userId，未绑定手机时提示绑定
     */
    public final void fetchUserId() {// 获取用户id
        SubscribeManager manager = new SubscribeManager(this.context);
        manager.checkBindPhone(new OrderListenerAdapter() {
            @Override
            public void onProgress(long id) {
                super.onProgress(id);

                // Stored in a static field, so the id is shared with all other readers of
                // BookPageSource.
                BookPageSource.userId = "" + id;
                runNextStep();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // Code 200 means no bound phone: a dialog is shown instead of failing here, and
                // both of its buttons then call fail.
                if (code == 200) {
                    //绑定手机
                    showBindPhoneDialog(DocinApplication.getInstance().getLastActivity());

                } else {
                    fail("绑定手机失败");
                }
            }
        });
    }

    /**
     * 校验账号
     */
    public final void verifyAccount() {
        // Forces a login with three tokens; onSyncChanged advances whether or not anything
        // changed.
        new SubscribeManager(this.context).loginForced(TokenProvider.fetchToken(), TokenProvider.getToken(), TokenProvider.getHereadToken(), new OrderListenerAdapter() {
            @Override
            public void onSyncChanged(boolean changed) {
                super.onSyncChanged(changed);
                runNextStep();
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                // Code -1 gets a fixed network-failure message; any other code passes the server's
                // message through.
                if (errorCode == -1) {
                    fail("网络请求失败");
                } else {
                    fail(msg);
                }
            }
        });
    }


    /**
     * 获取价格
     */
    public final void fetchPrice() {
        new SubscribeManager(this.context).loadContentInfo(this.bookId, new OrderListenerAdapter() {
            @Override
            public void onPaymentResult(BookDetail result) {
                super.onPaymentResult(result);
                if (result != null) {
                    // The price text comes from getFolderId; a value ending in 章 gives orderType 1
                    // (chapter), anything else 2 (book), which later picks the dialog text and the
                    // purchase request.
                    price = result.getFolderId();
                    lastPrice = price;

                    if (price.endsWith("章")) {
                        orderType = 1;
                    } else {
                        orderType = 2;
                    }
                    runNextStep();
                } else {
                    fail("获取价格失败");
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                fail("获取书籍信息失败");
            }
        });

    }

    /**
     * 显示确认订购对话框
     */
    public final void showConfirmDialog() {
        // Chapter orders show the chapter title, book orders the book name, each followed by the
        // price text.
        if (orderType == 1) {
            message = "点击确定开始订购\n章节名称：" + chapterInfo.chapterTitle + "\n" + price;
        } else {
            message = "点击确定开始订购\n书籍名称：" + this.bookName + "\n" + price;
        }

        dialog =
                VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
                    @Override
                    public void onCancelBtn(Dialog clickedItemIndex) {
                        // The cancel button is labeled for changing the phone number, so it opens
                        // the bind-phone page and then ends the flow as a cancelled purchase.
                        clickedItemIndex.dismiss();
                        SubscribeManager sm = new SubscribeManager(context);
                        sm.openBindPhonePage();
                        fail("取消购买");
                    }

                    @Override
                    public void onOKBtn(Dialog clickedItemIndex) {
                        clickedItemIndex.dismiss();
                        // The loading dialog is dismissed here, so no loading is shown while the
                        // purchase request runs.
                        dismissLoading();

                        if (afterPurchase != null) {
                            afterPurchase.run();
                        }

                        if (orderType == 1) {
                            purchaseChapter();
                        } else {
                            purchaseBook();
                        }
                    }
                }, (Activity) context, "确认订购", message, "确定",
                        "更换手机号");

        // The dialog can't be dismissed by back or an outside tap, so it ends only through OK,
        // cancel or the close icon, each of which purchases or fails.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // 关闭图标
        ImageView icon = (ImageView) dialog.findViewById(R.id.iv_commondialog_close);
        // The close icon starts hidden in the dialog layout and is shown here; tapping it cancels
        // the purchase.
        icon.setVisibility(View.VISIBLE);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                fail("取消购买");
            }
        });

    }

    /**
     * 下载章节内容并保存，结果回调给章节回调
     */
    public final void downloadChapter() {
        // Every result goes to chapterCallback, which is used without a null check, so
        // startChapterDownload must supply one; onStart, onFinish and onError all report failure.
        api = new SubscribeManager(this.context);
        api.loadVolumeChapterInfo(this.bookId, this.chapterInfo.chapterID, "", "", "", this.chapterInfo.chapterTitle, new OrderListenerAdapter() {
            @Override
            public void onOrderUpdated(ChapterInfo2 chapterInfo) {
                super.onOrderUpdated(chapterInfo);
                if (chapterInfo != null) {
                    boolean complete = saveChapter(chapterInfo);

                    if (complete) {
                        // Download success always reports type 0.
                        chapterCallback.onSuccess(0);
                    } else {
                        chapterCallback.onFailure("文件已损坏");
                    }
                } else {
                    chapterCallback.onFailure("没有获取到章节内容");
                }
            }

            @Override
            public void onStart() {
                chapterCallback.onFailure("取消购买");
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                chapterCallback.onFailure(msg);
                Logger2.log(msg);
            }

            @Override
            public void onFinish() {
                chapterCallback.onFailure("获取书籍信息失败");
            }
        });
    }


    /**
     * 订阅章节，获取章节信息
     */
    public void purchaseChapter() {
        // Same chapter request pattern as the download, but results go through notifySuccess and
        // fail, so the purchase callback is used.
        api = new SubscribeManager(context);
        api.loadChapterInfo(bookId, chapterInfo.chapterID, "", "", "", chapterInfo.chapterTitle, new OrderListenerAdapter() {
            @Override
            public void onOrderUpdated(ChapterInfo2 chapterInfo) {
                super.onOrderUpdated(chapterInfo);
                if (chapterInfo != null) {
                    if (saveChapter(chapterInfo)) {
                        notifySuccess();
                    } else {
                        fail("文件已损坏");
                    }
                } else {
                    fail("没有获取到章节内容");
                }
            }

            @Override
            public void onStart() {
                fail("取消购买");
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                fail(msg);
            }
        });
    }

    /* 绑定手机 */
    public final void showBindPhoneDialog(final Context context) {
        // Loading is hidden so the bind dialog is visible; either button ends the flow with a
        // failure.
        this.dismissLoading();
        ConfirmDialog.showConfirmDialog((Activity) context, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onOKBtn(Dialog dialog) {

                SubscribeManager sm = new SubscribeManager(context);
                sm.openBindPhonePage();
                fail("没有绑定手机号码");
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                fail("取消绑定手机号码");
            }
        });
    }

    /**
     * 拦截失败的事件，调用失败的回调函数
     *
     * @param msg
     */
    public final void fail(String msg) {
        // Clearing the queue makes any later runNextStep a no-op, so a failed flow can't continue;
        // both callbacks are notified when set.
        dismissLoading();

        clearSteps();

        if (this.callback != null) {
            this.callback.onFailure(msg);
        }

        if (this.chapterCallback != null) {
            this.chapterCallback.onFailure(msg);
        }
    }

    /**
     * 进入到下一个步骤
     */
    public final void runNextStep() {
        // An empty queue does nothing, which is how the last step's runNextStep ends the flow; pop
        // takes the head, so steps run in the order added.
        if (steps.size() > 0) {
            ChapterPurchaseStep step = this.steps.pop();
            step.run();
        }
    }

    /**
     * 通知成功的事件
     */
    public final void notifySuccess() {
        // callback is used without a null check and is only set by startPurchase; the loading
        // dialog was already dismissed by the OK button.
        this.callback.onSuccess(this.orderType);

        clearSteps();
    }

    /**
     * 分大写和小写2种情况抽取
     */
    public final String extractBody(String data) {
        // Upper and lower case tags are searched separately. For "<html><BODY>abc</BODY>": start
        // is 6, end is 15, and the substring from 6 + 6 = 12 to 15 gives "abc". The fixed
        // six-character skip assumes a bare opening tag; with attributes, the result begins
        // mid-attribute, which saveChapter repairs.
        int start = data.indexOf("<BODY");
        if (start == -1) start = data.indexOf("<body");
        int end = data.indexOf("</BODY>");
        if (end == -1) end = data.indexOf("</body>");

        if (start == -1 || end == -1) {
            if (verbose)
                ToastUtil.show("文件已损坏");
            return null;
        }
        return data.substring(start + "<BODY>".length(), end);
    }

    /**
     * 提取章节内容并保存到文件
     *
     * @param info
     * @return 无法提取正文或保存失败时返回false，否则返回true
     */
    public final boolean saveChapter(ChapterInfo2 info) {
        // Returns false when the body cannot be extracted or the chapter file cannot be written.
        // Write errors are also printed.
        String chapterData = info.getPageContent();

        Logger2.check(chapterData != null);

        // 开始保存数据
        String body = this.extractBody(chapterData);
        if (body == null) return false;
        Logger2.check(true);

        Logger2.log(body);

        // A body starting with a tag, or raw data with a bare body tag, is simply rewrapped.
        // Otherwise leftover attributes lead the body: for "<body class=x>abc</body>", body
        // "class=x>abc" becomes "<body class=x>abc</body>", the first '>' is at index 13, and the
        // result is "<body>abc</body>".
        if (body.trim().startsWith("<") || chapterData.contains("<body>") || chapterData.contains("<BODY>")) {
            body = ("<body>" + body + "</body>");
        } else {
            body = "<body " + body + "</body>";
            // 修复数据异常的情况
            int fix = body.indexOf(">");

            if (fix != -1) {
                body = "<body>" + body.substring(fix + 1);
            }
        }

        File file = new File(this.chapterInfo.filePath);
        // The parent directory is everything before the last '/', so filePath must contain a '/'.
        File dir = new File(this.chapterInfo.filePath.substring(0, this.chapterInfo.filePath.lastIndexOf("/")));

        if (!dir.exists())
            dir.mkdirs();

        // 先写入临时文件，再重命名为章节文件
        File temp = new File(this.chapterInfo.filePath + ".temp");

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            fileWriter = new FileWriter(temp);
            bufferedWriter = new BufferedWriter(fileWriter);

            bufferedWriter.write(body);
            bufferedWriter.flush();

            if (!temp.renameTo(file))
                return false;
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        } finally {
            // Both writers are closed even after a failed write or rename; close errors are
            // printed but don't change the result.
            try {
                if (bufferedWriter != null)
                    bufferedWriter.close();
                if (fileWriter != null)
                    fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 隐藏loading
     */
    public final void dismissLoading() {
        // Safe to call in download mode, where the dialog may never have been created.
        if (this.loadingDialog != null) {
            if (this.loadingDialog.isShowing())
                this.loadingDialog.dismiss();
        }
    }

    //    订阅书籍
    public void purchaseBook() {
        // Any onMessage is treated as success; onStart reports a cancelled purchase and onFinish
        // does nothing.
        this.api = new SubscribeManager(this.context);

        this.api.subscribeDownload(this.bookId, new OrderListenerAdapter() {
            @Override
            public void onMessage(String msg) {
                super.onMessage(msg);
                notifySuccess();
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                fail(msg);
            }

            @Override
            public void onStart() {
                fail("取消购买");
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
