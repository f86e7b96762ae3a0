/*
 * Drives the purchase of a single chapter or a whole book, and saves a bought chapter as an HTML
 * file. A prepare method records the book, chapter, price text and mode in public fields.
 * ensureLoginAndOrder then either sends the user to phone login or starts a forced login. The
 * callbacks of that login run a phone-binding check and come back into checkAndOrder.
 * checkAndOrder fills in a missing price, then either buys at once or shows a confirm dialog that
 * hands the order to SubscribeManager. Results go to two callbacks, orderCallback and listener,
 * and the static sessionId is shared by all instances.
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
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.dialog.LotteryBroadcastSender;
import app.dialog2.ConfirmDialog;
import app.subscribe.OrderListenerAdapter;
import app.subscribe.SubscribeManager;
import app.util.VerifyDialogs;

import com.obletec.sdk.ObleTec;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import util.Logger2;
import util.ToastUtil;

/**
 * 处理章节及整本书的订购流程
 */
public class BookOrderManager {
    public String bookId;
    public String bookName;

    public String chapterId;
    public String chapterName;
    public String priceText;
    /**
     * Echoed back as the position in every listener report; none of this class's methods assign
     * it.
     */
    public int chapterIndex;

    /**
     * Selects the dialog text and the OK action in showOrderDialog. The prepare methods set
     * MODE_CHAPTER or MODE_BOOK; MODE_NONE, the default 0, makes OK call purchaseChapter.
     */
    public int orderType;
    public final int MODE_NONE = 0;
    public final int MODE_CHAPTER = 1;
    public final int MODE_BOOK = 2;

    /**
     * Target file for saveChapterContent; it must contain a '/' because its parent directory is
     * cut at the last slash.
     */
    public String chapterFilePath;

    /**
     * Only the first entry is ever dismissed, by dismissLoading.
     */
    public List<LoadingDialog> loadingDialogs;
    public app.subscribe.OrderListener orderCallback;

    public String dialogMessage = "";
    /**
     * When true, checkAndOrder buys the chapter at once without a confirm dialog; most result
     * handlers clear it again.
     */
    public boolean skipConfirmDialog = false;
    /**
     * When true and the price had to be fetched, checkAndOrder calls purchaseBook instead of
     * showing the dialog; SessionIdCallback.onError treats it as a silent exit.
     */
    public boolean orderChecking = false;

    /**
     * Static, so it is shared by every instance; SessionIdCallback stores the value it receives
     * here and buildSign joins it into the signed string.
     */
    public static String sessionId = "";

    public SubscribeManager orderRequest;
    /**
     * Receives success and failure with chapterIndex; purchaseBook and purchaseChapter call it
     * without a null check, so it must be set before they run.
     */
    public OrderListener listener;

    /**
     * 用户地址、用户ID、会话ID与附加串以"&"连接后编码生成签名
     */
    public String buildSign(String salt) {
        // The account address is used only when syncUserInfo succeeds; otherwise the address part
        // stays empty.
        String custId = ObleTec.getInstance().getUserID();
        String addr = "";
        UserAccountManager account =new UserAccountManager(DocinApplication.getInstance().getLastActivity());
        if(account.syncUserInfo()){
            addr = account.userAddress;
        }

        String q = "";
        // A null or empty salt leaves the last part empty, so address "a", user "7" and session
        // "3" give "a&7&3&" before encoding.
        if(salt != null && salt.length() >= 1) {
            q = salt;
        }
        String s = addr + "&" + custId + "&" + sessionId + "&" + q;
        q = CloudSettings.heKey.encode(s);
        return q;
    }

    public final String extractBodyHtml(String file) {

        // Upper-case tags are tried first and lower-case ones second, so a mixed-case tag such as
        // <Body> is not found.
        int bodyStart = file.indexOf("<BODY");
        bodyStart = bodyStart==-1?file.indexOf("<body"):bodyStart;
        int bodyEnd = file.indexOf("</BODY>");
        bodyEnd = bodyEnd==-1?file.indexOf("</body>"):bodyEnd;
        String bodyContent = null;
        if (bodyStart != -1 && bodyEnd != -1) {
            // Adding 6 skips "<body>" exactly; if the tag has attributes the slice starts inside
            // it, so "<body class=x>abc</body>" yields "class=x>abc".
            bodyStart += 6;
            return file.substring(bodyStart, bodyEnd);
        } else {
            ToastUtil.show("文件已损坏");
        }
        // Reached only when a tag is missing; the result is null after the toast, and
        // saveChapterContent stops on it.
        return bodyContent;
    }

    public void prepareChapterOrder(Context ctxt, String bid, String cid, String cname, String cprice, app.subscribe.OrderListener callback) {
        Logger2.check(priceText == null || priceText.length() < 1);
        bookId = bid;
        chapterId = cid;
        chapterName = cname;
        orderCallback = callback;
        // cprice is in cents and must parse as an integer, or Integer.valueOf throws
        // NumberFormatException. "1205" gives 12, then the digits 0 and 5, so the text reads
        // 12.05; "5" gives 0.05, always with two decimals.
        priceText = "本书原价：" + (Integer.valueOf(cprice)/100) + "." + (Integer.valueOf(cprice)%100)/10 + (Integer.valueOf(cprice)%100)%10 + "元/章";
        orderType = MODE_CHAPTER;
        ensureLoginAndOrder(ctxt);
    }

    public void prepareBookOrderWithText(Context ctxt, String bid, String aName, String aPrice, app.subscribe.OrderListener callback) {
        Logger2.check(priceText == null || priceText.length() < 1);
        bookId = bid;
        bookName = aName;
        orderCallback = callback;
        // Stored as given; if aPrice is null or blank, checkAndOrder fetches a price text from the
        // book info instead.
        priceText = aPrice;
        orderType = MODE_BOOK;
        ensureLoginAndOrder(ctxt);
    }

    /**
     * Builds a fresh account manager on the last activity on each call; the result is whatever
     * syncUserInfo reports.
     */
    public final boolean isLoggedIn() {
        UserAccountManager userAccountManager = new UserAccountManager(DocinApplication.getInstance().getLastActivity());
        return userAccountManager.syncUserInfo();
    }

    /**
     * Fetches the content of the current chapter and saves it on success. Each callback clears
     * orderChecking, and a null chapter or an error is reported to listener with code 0.
     */
    public final void purchaseBook() {
        orderRequest = new SubscribeManager(DocinApplication.getInstance().getLastActivity());
        orderRequest.loadChapterInfo(bookId, chapterId, "", "", "", chapterName, new OrderListenerAdapter(){
            @Override
            public void onStart() {
                orderChecking = false;
            }

            @Override
            public void onOrderUpdated(ChapterInfo2 chapter) {
                orderChecking = false;
                if(chapter != null) {
                    // The file is written before listener is told, so a success handler sees the
                    // saved chapter unless the write failed.
                    saveChapterContent(chapter);
                    listener.onOrderSucceeded(chapterIndex);
                } else {
                    listener.onOrderFailed(0, chapterIndex);
                }
            }

            @Override
            public void onError(int i, String msg) {
                orderChecking = false;
                listener.onOrderFailed(0, chapterIndex);
            }

            @Override
            public void onFinish() {
                orderChecking = false;
            }
        });
    }

    /**
     * Same request as purchaseBook, but each callback also clears skipConfirmDialog and dismisses
     * the loading dialog, and failures produce user toasts.
     */
    public void purchaseChapter() {
        orderRequest = new SubscribeManager(DocinApplication.getInstance().getLastActivity());
        orderRequest.loadChapterInfo(bookId, chapterId, "", "", "", chapterName, new OrderListenerAdapter() {
            @Override
            public void onStart() {
                skipConfirmDialog = false;
                dismissLoading();
                ToastUtil.show("取消支付");
            }

            @Override
            public void onOrderUpdated(ChapterInfo2 chapter) {
                skipConfirmDialog = false;
                dismissLoading();
                if(chapter != null) {
                    saveChapterContent(chapter);
                    listener.onOrderSucceeded(chapterIndex);
                } else {
                    ToastUtil.show("没有获取到章节内容");
                    listener.onOrderFailed(0, chapterIndex);
                }
            }

            @Override
            public void onError(int i, String msg) {
                skipConfirmDialog = false;
                dismissLoading();
                // Only these codes get a toast and any other code fails silently; listener always
                // receives 0, not the server code.
                if (i == 2016) {
                    ToastUtil.show("章节未购买");
                } else if (i == 2013) {
                    ToastUtil.show("图书已下架");
                } else if (i == 800415) {
                    ToastUtil.show("图书不存在");
                } else if (i == 90010) {
                    ToastUtil.show("该章已购买");
                }else if (i == -1) {
                    ToastUtil.show("请求失败");
                } else if (i == -1003 || i == -1002) {
                    ToastUtil.show("网络问题请重试");
                }
                listener.onOrderFailed(0, chapterIndex);
            }

            @Override
            public void onFinish() {
                skipConfirmDialog = false;
                dismissLoading();
            }
        });
    }

    /**
     * Extracts the body, normalises it into a single <body> element and writes it to
     * chapterFilePath. The page content must be non-null, since extractBodyHtml calls indexOf on
     * it.
     */
    public final void saveChapterContent(ChapterInfo2 chapter) {
        String pageContent = chapter.getPageContent();
        Logger2.check(pageContent != null);
        String html = extractBodyHtml(pageContent);
        Logger2.check(html != null);
        // A missing body tag ends the save with nothing written.
        if (html == null) {
            return;
        }
        String str = null;
        // Content starting with "<" or directly after a plain body tag is wrapped as is. Otherwise
        // it began inside a body tag with attributes. For example, "class=x>abc" becomes
        // "<body class=x>abc</body>", and replacing everything through the first ">" with "<body>"
        // gives "<body>abc</body>".
        if(html.trim().startsWith("<") || pageContent.contains("<body>" + html) || pageContent.contains("<BODY>" + html)) {
            str = "<body>" + html + "</body>";
        } else {
            str = "<body " + html + "</body>";
            int p = str.indexOf(">");
            if(p != -1) {
                String rr = str.substring(p+1);
                str = "<body>" + rr;
            }
        }

        BufferedWriter out = null;
        FileWriter temp = null;
        File file = new File(chapterFilePath);
        // Throws StringIndexOutOfBoundsException when the path has no '/'; otherwise the parent
        // directory is created if it is absent.
        String er = chapterFilePath.substring(0, chapterFilePath.lastIndexOf("/"));
        File errDir = new File(er);
        if(!errDir.exists()) {
            errDir.mkdirs();
        }
        // The text goes to a sibling .temp file and is flushed before the rename, so the target is
        // replaced only by a fully written copy; an IOException skips the rename.
        File tempFile = new File(chapterFilePath+".temp");
        try {
            temp = new FileWriter(tempFile);
            out = new BufferedWriter(temp);
            out.write(str);
            out.flush();
            tempFile.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (temp != null) {
                    temp.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the next step. A missing or blank price is first loaded from the book info, with its
     * folder id used as price text. Then skipConfirmDialog buys the chapter directly,
     * orderChecking buys through purchaseBook only on the fetched path, and otherwise the confirm
     * dialog opens.
     */
    public final void checkAndOrder(final Context context) {
        if(priceText == null || priceText.trim().length() < 1) {
            new SubscribeManager(context).loadContentInfo(bookId, new OrderListenerAdapter() {
                @Override
                public void onPaymentResult(BookDetail bookInfo) {

                    if(bookInfo != null) {
                        priceText = bookInfo.getFolderId();
                    }
                    // If the book info is null and no price was set, nothing further happens: no
                    // dialog, no callback and no loading dismissal.
                    if(priceText != null && priceText.length() > 0) {
                        if(skipConfirmDialog) {
                            purchaseChapter();
                        } else if(orderChecking) {
                            purchaseBook();
                        } else {
                            showOrderDialog(context);
                        }
                    }
                }

                @Override
                public void onError(int i, String msg) {
                    // Both callbacks hear of the failure, and here listener gets the server code
                    // rather than 0.
                    orderChecking = false;
                    skipConfirmDialog = false;
                    dismissLoading();
                    if(orderCallback != null) {
                        orderCallback.onError(i, msg);
                    }
                    if(listener != null) {
                        listener.onOrderFailed(i, chapterIndex);
                    }
                    ToastUtil.show("获取书籍信息失败");
                }
            });
        } else {
            if(skipConfirmDialog) {
                purchaseChapter();
            } else {
                showOrderDialog(context);
            }
        }
    }

    /**
     * Offers to bind a phone number, and OK opens the bind page through SubscribeManager; context
     * must be an Activity because of the cast.
     */
    public final void showBindPhoneDialog(final Context context) {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onOKBtn(Dialog dialog) {
                new SubscribeManager(context).openBindPhonePage();
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                ToastUtil.show("取消绑定手机号码");
            }
        };
        ConfirmDialog.showConfirmDialog((Activity)context, listener);
    }

    /**
     * Shared entry point of the prepare methods. A logged-in user triggers a broadcast and a
     * forced login whose LoginOrderCallback continues the chain. Otherwise the order is dropped,
     * both callbacks are told, and the phone login screen opens.
     */
    public final void ensureLoginAndOrder(final Context ctxt) {
        if(isLoggedIn()) {
            new LotteryBroadcastSender(ctxt).send();
            // Java evaluates arguments left to right, so loadAuthKey runs first and the two
            // derived keys are hashed from the freshly loaded key.
            new SubscribeManager(ctxt).loginForced(OrderKeyProvider.loadAuthKey(), OrderKeyProvider.getSecretKey(),
                    OrderKeyProvider.getSecretHeadKey(), new LoginOrderCallback(this, ctxt));
        }else  {
            skipConfirmDialog = false;
            dismissLoading();
            if(orderCallback != null) {
                orderCallback.onFinish();
            }
            if (listener != null) {
                listener.onOrderFailed(0, chapterIndex);
            }
            // ctxt must be an Activity here because of the cast.
            Intent intent = new Intent(ctxt, PhoneLoginActivity.class);
            ActivityTransition.startActivityAnimated(intent, (Activity) ctxt);
        }
    }

    public void prepareBookOrder(Context ctxt, String bid, String bname, String bprice, final app.subscribe.OrderListener callback) {
        Logger2.check(priceText == null || priceText.length() < 1);
        bookId = bid;
        bookName = bname;
        orderCallback = callback;
        // Same cents-to-yuan formatting as prepareChapterOrder, ending in a per-book unit; a
        // non-numeric bprice throws NumberFormatException.
        priceText = "本书原价：" + (Integer.valueOf(bprice)/100) + "." + (Integer.valueOf(bprice)%100)/10 + (Integer.valueOf(bprice)%100)%10 + "元/本";
        orderType = MODE_BOOK;
        ensureLoginAndOrder(ctxt);
    }

    /**
     * Builds the message from the mode, name and price text. The dialog cannot be closed by back
     * or by an outside touch, so it closes only through OK, the second button or the close icon.
     */
    public void showOrderDialog(final Context ctxt) {
        if(orderType == MODE_BOOK) {
            dialogMessage = "点击确定开始订购\n书籍名称：" + bookName + "\n" + priceText;
        } else {
            dialogMessage = "点击确定开始订购\n章节名称：" + chapterName + "\n" + priceText;
        }

        final Dialog dialog = VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
            @Override
            public void onOKBtn(Dialog dialog) {
                dialog.dismiss();
                // OK dispatches on orderType: chapter and book orders go to SubscribeManager with
                // orderCallback, while an unset mode buys the chapter directly.
                switch (orderType) {
                    case MODE_CHAPTER:
                        new SubscribeManager(ctxt).checkAgentOrder2(bookId, chapterId, chapterName, orderCallback);
                        break;
                    case MODE_BOOK:
                        new SubscribeManager(ctxt).subscribeDownload(bookId, orderCallback);
                        break;
                    case MODE_NONE:
                        purchaseChapter();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                // The second button, labelled for changing the phone number, cancels the order,
                // calls orderCallback.onStart and opens the bind-phone page.
                skipConfirmDialog = false;
                dialog.dismiss();
                dismissLoading();
                if( orderCallback != null ) {
                    orderCallback.onStart();
                }
                new SubscribeManager(ctxt).openBindPhonePage();
            }
        }, (Activity)ctxt, "确认订购", dialogMessage, "确定", "更换手机号");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The dialog layout must contain btn_close, since the result is used without a null check.
        ImageView close = (ImageView)dialog.findViewById(R.id.btn_close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon cancels like the second button but opens no page.
                skipConfirmDialog = false;
                dialog.dismiss();
                dismissLoading();
                if( orderCallback != null ) {
                    orderCallback.onStart();
                }
            }
        });
    }

    /**
     * Dismisses only the first loading dialog, and removes it from the list only if it was
     * showing; a head that is not showing stays, so later calls keep checking that same dialog.
     */
    public final void dismissLoading() {
        if(loadingDialogs != null && loadingDialogs.size() > 0 ) {
            LoadingDialog dialog = loadingDialogs.get(0);
            if (dialog != null) {
                synchronized (DocinApplication.class) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        loadingDialogs.remove(0);
                    }
                }
            }
        }
    }

    /**
     * Looks up a book without ordering and overwrites bookId. Success passes the folder name, the
     * folder id as price, and the total count. callback must override onQuerySucceeded, whose base
     * version throws. It must also be non-null, because the error path calls it unchecked.
     */
    public void fetchBookInfo(String bookId, final OrderListener callback) {
        this.bookId = bookId;
        new SubscribeManager(DocinApplication.getInstance().getLastActivity()).loadContentInfo(bookId, new OrderListenerAdapter() {
            @Override
            public void onPaymentResult(BookDetail bookInfo) {
                super.onPaymentResult(bookInfo);
                if(callback != null) {
                    if(bookInfo != null) {
                        callback.onQuerySucceeded(bookInfo.getFolderName(), bookInfo.getFolderId(), bookInfo.getTotalCount());
                    } else {
                        callback.onQueryFailed(-1, "获取书籍信息失败");
                    }
                }
            }

            @Override
            public void onError(int i, String msg) {
                super.onError(i, msg);
                callback.onQueryFailed(i, msg);
            }
        });
    }
}
