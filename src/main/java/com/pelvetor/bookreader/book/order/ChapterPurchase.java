/*
 * Drives the paid-content flow for a reader. A book purchase logs in, registers the user with the
 * reading service, checks the phone binding, fetches the price, asks for confirmation and then
 * buys a chapter or the whole book. A shorter chapter download path goes straight to fetching
 * content when the chapter mode is 1. Each flow is a queue of Step objects: a step does one job
 * and then, usually from an asynchronous ReaderListenerAdapter callback, either pops the next step
 * or ends the flow through showFailure, which empties the queue. Results go to the
 * PurchaseListener passed in, and fetched chapter text is cut down to its body and written to the
 * chapter's file path.
 */
package com.pelvetor.bookreader.book.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvetor.CBook.CBookInterfaceImp;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.view.NormalProgressDialog1;
import com.pelvetor.broadcast.DocinLotteryBroadcastSender;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.hereader.ReadOrderPresenter;
import com.pelvetor.hereader.ReaderListenerAdapter;
import com.pelvetor.hereader.model.BookChapter;
import com.pelvetor.hereader.model.BookInfo;
import com.pelvetor.hereader.ui.BindPhoneNoticeDialog;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

/**
 * 章节订阅
 */
public class ChapterPurchase {

    // 登录-->绑定手机-->确认购买-->下载最新内容

    PurchaseListener listener;
    /**
     * Receives results of the chapter download flow. startBookPurchase leaves it as it was, so if
     * it was set earlier, showFailure in a later book purchase also reports to it.
     */
    PurchaseListener fallbackListener;

    /**
     * Set by fetchPrice. It later picks the dialog text and chooses between buyChapter and
     * buyBook, and it is the value passed to onComplete.
     */
    private int chargeType;  // 收费类型：1、按章收费，2、非按章收费
    private Context context;

    private String bookId;
    private CBookInterfaceImp.ChatperInfoCallbackImp chapterInfo;

    private ReadOrderPresenter hereApi;
    private NormalProgressDialog1 progressDialog;

    private String message = "";

    public ChapterPurchase(String bookId) {
        this.bookId = bookId;
    }

    //流程步骤开始
    private void buildSteps() {
        // Steps are appended in run order and runNextStep pops from the head, so login is checked
        // first and the confirm dialog comes last.
        Step step1 = new EnsureLoginStep();
        steps.add(step1);

        Step step2 = new OrderBookStep();
        steps.add(step2);

        Step step3 = new BindPhoneStep();
        steps.add(step3);

        Step step4 = new FetchPriceStep();
        steps.add(step4);

        Step step5 = new ConfirmStep();
        steps.add(step5);

        // Starts only the first step; each later one runs when the step before it calls
        // runNextStep.
        runNextStep();
    }

    private LinkedList<Step> steps = new LinkedList<Step>();

    //下一步操作
    private void runNextStep() {
        // An empty queue is a no-op, so a callback that fires after showFailure cleared the steps
        // cannot restart the flow.
        if (steps.size() > 0) {
            Step step = steps.pop();
            step.run();
        }
    }

    //清理所有步骤
    private void clearSteps() {
        steps.clear();
    }

    interface Step {
        void run();
    }

    //订阅流程：确认登录
    class EnsureLoginStep implements Step {
        @Override
        public void run() {
            ensureLogin();
        }
    }

    //订阅流程：订本书判断
    class OrderBookStep implements Step {
        @Override
        public void run() {
            orderBook();
        }
    }

    //订阅流程：确认绑定手机
    class BindPhoneStep implements Step {

        @Override
        public void run() {
            bindPhone();
        }
    }

    //订阅流程：获得价格
    class FetchPriceStep implements Step {

        @Override
        public void run() {
            fetchPrice();
        }
    }

    //订阅流程：显示确认框
    class ConfirmStep implements Step {

        @Override
        public void run() {
            showConfirmDialog();
        }
    }

    //流程结束，回调正确
    private void finishPurchase() {
        // Only the main listener hears of success; the fallback listener hears only errors from
        // this path.
        listener.onComplete(chargeType);
        clearSteps();
    }

    //流程结束，回调错误
    private void showFailure(String message) {
        // Every failure path in the book purchase comes through here, so the loading dialog is
        // hidden and pending steps are dropped before the listeners are told.
        dismissProgress();
        clearSteps();
        if (listener != null)
            listener.onError(message);
        if (fallbackListener != null)
            fallbackListener.onError(message);
    }

    /**
     * True only for the chapter download flow, where it lets extractBody show a toast when the
     * body tags are missing.
     */
    private boolean showErrors = false;

    //开始订阅书籍
    public void startBookPurchase(String bookTitle,
                                  Context context,
                                  CBookInterfaceImp.ChatperInfoCallbackImp chapterInfo,
                                  Runnable onPurchased,
                                  PurchaseListener listener) {
        // Reset because startChapterPurchase on the same object sets it to true.
        this.showErrors = false;
        this.bookTitle = bookTitle;
        this.context = context;
        this.chapterInfo = chapterInfo;
        this.listener = listener;
        this.onPurchased = onPurchased;

        // A new progress dialog is created for each purchase. It stays up until a failure, the
        // bind-phone prompt or the OK button hides it.
        progressDialog = new NormalProgressDialog1(context, "正在加载...");
        showProgress();
        buildSteps();
    }

    public boolean isLoggedIn() {
        // Builds an account bound to the last activity and treats a successful session refresh as
        // being logged in.
        CloudAccount account = new CloudAccount(DocinApplication.getInstance().getLastActivity());
        return account.refreshSession();
    }


    private void ensureLogin() {
        if (!isLoggedIn()) {
            // Fails first, which clears the queue and hides the progress dialog, then opens the
            // login screen; context must be an Activity for the cast.
            showFailure("用户未登录");
            //到登录
            ActivityTransition.startSlideInAlt(new Intent(context, LoginActivity.class),
                    (Activity) context);
        } else {
            DocinLotteryBroadcastSender lotteryBroadcastHandler = new DocinLotteryBroadcastSender(context);
            lotteryBroadcastHandler.send();
            runNextStep();
        }
    }

    private void orderBook() {
        ReadOrderPresenter hereApi = new ReadOrderPresenter(context);
        // Moves on when the loading state changes, whatever its value. An error code of -1 is
        // reported as a network request failure; any other code is reported with the service's own
        // message.
        hereApi.forceLogin(TokenProvider.fetchToken(), TokenProvider.getToken(), TokenProvider.getHereadToken(),
                new ReaderListenerAdapter() {
                    @Override
                    public void onLoadingChanged(boolean loading) {
                        super.onLoadingChanged(loading);
                        runNextStep();
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        if (code == -1) {
                            showFailure("网络请求失败");
                        } else {
                            showFailure(message);
                        }
                    }
                });

    }

    private void bindPhone() {
        ReadOrderPresenter bindPhoneApi = new ReadOrderPresenter(context);
        bindPhoneApi.checkBindPhone(new ReaderListenerAdapter() {
            @Override
            public void onProgressChanged(long percent) {
                super.onProgressChanged(percent);
                // The reported percent is stored as text in ChapterOrderManager.orderToken before
                // the next step runs, so 42 becomes "42".
                ChapterOrderManager.orderToken = "" + percent;
                runNextStep();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // Error code 200 is handled as an unbound phone and shows the bind prompt over the
                // last activity; other codes end the flow.
                if (code == 200) {
                    showBindPhoneDialog(DocinApplication.getInstance().getLastActivity());
                } else {
                    showFailure("绑定手机失败");
                }
            }
        });
    }

    private void showBindPhoneDialog(final Context context) {
        // Hides the loading dialog so the prompt is visible. Both buttons end the flow, so a user
        // sent to the bind page must start the purchase again.
        dismissProgress();
        BindPhoneNoticeDialog.createBindPhoneDialog((Activity) context, new BindPhoneNoticeDialog.Callback2() {
            @Override
            public void onBindClick(Dialog dialog) {
                new ReadOrderPresenter(context).openBindPhonePage();
                showFailure("没有绑定手机号码");
            }

            @Override
            public void onCloseClick(Dialog bindPhoneDialog) {
                showFailure("取消绑定手机号码");
            }
        });
    }

    private String bookTitle;
    private String price;
    private String lastPrice;

    private void fetchPrice() {
        new ReadOrderPresenter(context).loadContentInfo(bookId, new ReaderListenerAdapter() {
            @Override
            public void onChapterChanged(BookInfo bookInfo) {
                super.onChapterChanged(bookInfo);

                if (bookInfo != null) {
                    price = bookInfo.getChargeDesc();
                    lastPrice = price;
                    // A charge description ending in 章 means type 1, and anything else means type
                    // 2. Only bookInfo is null-checked, so the description itself must not be
                    // null.
                    if (price.endsWith("章")) {
                        chargeType = 1;
                    } else {
                        chargeType = 2;
                    }
                    runNextStep();
                } else {
                    showFailure("获取价格失败");
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                showFailure("获取书籍信息失败");
            }
        });
    }

    private Runnable onPurchased;

    private void showConfirmDialog() {
        // Type 1 names the chapter in the dialog and type 2 names the book title given to
        // startBookPurchase; both end with the charge description.
        if (chargeType == 1) {
            message = "点击确定开始订购" + "\n" + "章节名称：" + chapterInfo.chapterTitle + "\n" + price;
        } else {
            message = "点击确定开始订购" + "\n" + "书籍名称：" + bookTitle + "\n" + price;
        }

        // The second button opens the bind page and then ends the flow as a cancelled purchase.
        confirmDialog = DialogUtils.showTwoButtonDialog(new DialogUtils.DialogButtonListener() {
            @Override
            public void onCancelBtn(Dialog dialog) {
                dialog.dismiss();
                ReadOrderPresenter bindPhoneApi = new ReadOrderPresenter(context);
                bindPhoneApi.openBindPhonePage();
                showFailure("取消购买");
            }

            @Override
            public void onOKBtn(Dialog dialog) {
                dialog.dismiss();

                // onPurchased runs before the purchase request is sent, so it cannot tell whether
                // the purchase succeeded.
                dismissProgress();
                if (onPurchased != null)
                    onPurchased.run();

                if (chargeType == 1) {
                    buyChapter();
                } else {
                    buyBook();
                }
            }
        }, (Activity) context, "确认订购", message,
                "确定", "更换手机号");
        // Back and outside touches cannot dismiss the dialog, so the only exits are the two
        // buttons and the close icon.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);

        ImageView close = (ImageView) confirmDialog.findViewById(R.id.iv_commondialog_close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                showFailure("取消购买");
            }
        });
    }

    private Dialog confirmDialog;

    public void buyChapter() {
        hereApi = new ReadOrderPresenter(context);
        // Requests the chapter content and reports success only if saveChapter writes it to
        // chapterInfo.filePath. onLoadStart is treated as a cancelled purchase.
        hereApi.loadChapterInfo(bookId, chapterInfo.chapterID, "", "", "",
                chapterInfo.chapterTitle, new ReaderListenerAdapter() {

                    @Override
                    public void onNoteAdded(BookChapter chapter) {
                        super.onNoteAdded(chapter);

                        if (chapter != null) {
                            if (saveChapter(chapter)) {
                                finishPurchase();
                            } else {
                                showFailure("文件已损坏");
                            }
                        } else {
                            showFailure("没有获取到章节内容");
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        showFailure(message);
                    }

                    @Override
                    public void onLoadStart() {
                        showFailure("取消购买");
                    }
                });
    }

    public void buyBook() {
        hereApi = new ReadOrderPresenter(context);
        // Success is signalled by onTitleChanged. onLoadEnd is overridden empty, so it neither
        // completes nor fails the flow.
        hereApi.subscribeDownload(bookId, new ReaderListenerAdapter() {

            @Override
            public void onTitleChanged(String title) {
                super.onTitleChanged(title);
                finishPurchase();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                showFailure(message);
            }

            @Override
            public void onLoadStart() {
                showFailure("取消购买");
            }

            @Override
            public void onLoadEnd() {
            }
        });
    }

    private boolean saveChapter(BookChapter chapter) {
        boolean success = false;

        String content = chapter.getPageContent();

        Logger.log(content != null);
        // Reduces the page to the text inside its body tags, or to null when either tag is
        // missing.
        content = extractBody(content);

        if (content != null) {
            Logger.log(content != null);
            Logger.log(content);
            // Text that starts with a tag, or a page with a bare body tag, is simply wrapped in
            // body tags. Otherwise the opening tag had attributes: a page with <body
            // class=x>abc</body> leaves class=x>abc, which is rebuilt as <body class=x>abc</body>,
            // and cutting at the first > gives <body>abc</body>.
            if (content.trim().startsWith("<") || chapter.getPageContent().contains("<body>") || chapter.getPageContent().contains("<BODY>")) {
                content = "<body>" + content + "</body>";
            } else {
                content = "<body " + content + "</body>";
                int index = content.indexOf(">");
                if (index != -1) {
                    content = "<body>" + content.substring(index + 1);
                }
            }

            File file = new File(chapterInfo.filePath);
            // The parent directory is everything before the last slash and is created if needed;
            // the path must contain a slash, or substring throws.
            String dirPath = chapterInfo.filePath.substring(0, chapterInfo.filePath.lastIndexOf("/"));
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Content goes to a .temp file first and is then renamed onto the final path, so the
            // chapter file is replaced only after the write has finished; a failed rename returns
            // false.
            File tempFile = new File(chapterInfo.filePath + ".temp");

            FileWriter fileWriter = null;
            BufferedWriter bufferedWriter = null;
            try {
                fileWriter = new FileWriter(tempFile);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(content);
                bufferedWriter.flush();

                if (!tempFile.renameTo(file)) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (bufferedWriter != null)
                        bufferedWriter.close();
                    if (fileWriter != null)
                        fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            success = true;
        }

        return success;
    }

    private String extractBody(String content) {
        // Upper-case tags are searched first. start + 6 skips the six characters of <BODY> or
        // <body>, so in <html><body>abc</body> start is 6 and the result is abc. For a tag with
        // attributes it skips only <body and a space, which saveChapter then repairs.
        int start = content.indexOf("<BODY");
        if (start == -1) {
            start = content.indexOf("<body");
        }
        int end = content.indexOf("</BODY>");

        if (end == -1) {
            end = content.indexOf("</body>");
        }

        if (start != -1 && end != -1) {
            content = content.substring(start + 6, end);
        } else {
            if (showErrors) {

                Toast.makeText(DocinApplication.getInstance().getLastActivity(), "文件已损坏", Toast.LENGTH_SHORT).show();
            }
            content = null;
        }

        return content;
    }

    private void buildChapterSteps(CBookInterfaceImp.ChatperInfoCallbackImp chapter) {
        // Chapter mode 1 skips the login and order steps and goes straight to the download.
        if (chapter.chapterMode != 1) {
            Step step1 = new LoginCheckStep();
            steps.add(step1);

            Step step2 = new OrderBookStep();
            steps.add(step2);
        }

        Step step3 = new DownloadChapterStep();
        steps.add(step3);

        runNextStep();
    }

    /**
     * 下载章节
     */
    public void startChapterPurchase(Context context,
                                     CBookInterfaceImp.ChatperInfoCallbackImp chapterInfo, PurchaseListener listener) {
        this.showErrors = true;
        this.context = context;
        this.chapterInfo = chapterInfo;
        // This flow creates no progress dialog and reports only through this listener.
        this.fallbackListener = listener;

        buildChapterSteps(chapterInfo);
    }

    class LoginCheckStep implements Step {
        @Override
        public void run() {
            requireLogin();
        }
    }

    class DownloadChapterStep implements Step {
        @Override
        public void run() {
            downloadChapter();
        }
    }

    private void downloadChapter() {
        hereApi = new ReadOrderPresenter(context);
        // Unlike buyChapter, results go straight to fallbackListener without showFailure, and
        // onComplete reports charge type 0. onLoadStart and onLoadEnd are both reported as errors.
        hereApi.loadChapterInfoAfterRecharge(bookId, chapterInfo.chapterID, "", "", "",
                chapterInfo.chapterTitle, new ReaderListenerAdapter() {

                    @Override
                    public void onNoteAdded(BookChapter chapter) {
                        super.onNoteAdded(chapter);
                        if (chapter != null) {
                            if (saveChapter(chapter)) {
                                fallbackListener.onComplete(0);
                            } else {
                                fallbackListener.onError("文件已损坏");
                            }
                        } else {
                            fallbackListener.onError("没有获取到章节内容");
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        fallbackListener.onError(message);
                        Logger.log(message);
                    }

                    @Override
                    public void onLoadStart() {
                        fallbackListener.onError("取消购买");
                    }

                    @Override
                    public void onLoadEnd() {
                        fallbackListener.onError("获取书籍信息失败");
                    }
                }
        );
    }

    private void requireLogin() {
        // Unlike ensureLogin, a missing login only fails the flow and does not open the login
        // screen.
        if (!isLoggedIn()) {
            showFailure("用户未登录");

        } else {
            runNextStep();
        }
    }

    private void showProgress() {
        // progressDialog must already exist, and only startBookPurchase creates it.
        progressDialog.show();
    }

    private void dismissProgress() {
        // The null check covers the chapter download flow, where no progress dialog is ever
        // created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
