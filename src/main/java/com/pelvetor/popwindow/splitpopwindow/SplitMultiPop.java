/*
 * Shows a popup offering four batch-purchase choices and stating the chapter the purchase would
 * start from. The constructor sends a PurchaseInfoRequest whose listener stores the start and
 * total chapter numbers and posts SUCCESS or ERROR to a handler. The handler swaps the loading,
 * content and error panels and calls refresh. Choices are only forwarded to PopCallback; no
 * purchase is made here.
 */
package com.pelvetor.popwindow.splitpopwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.popwindow.DocinPopwindow;

import app.bookstore.api.ApiRequest.ErrorCode2;
import app.bookstore.api.ApiRequest.RequestListener;
import app.util.VerifyDialogs;
import app.purchase.PurchaseInfoRequest;
import app.statistics.AnalyticsEvents;
import util.Logger2;
import util.ToastUtil;

/**
 * 选择批量购买方式
 *
 */
public class SplitMultiPop extends DocinPopwindow {

    /**
     * Must be set before the load finishes. onClick ignores clicks while it is null, but the
     * handler's error branch may call onExit directly.
     */
    private PopCallback callback;
    private String book_id;

    // 数据成员
    private View Button1;
    private View Button2;
    private View Button3;
    private View Button4;
    private View exitButton;
    private TextView textView;
    /**
     * start and total stay 0 until a load succeeds; refresh compares them.
     */
    private int start = 0;
    private int total = 0;

    // 非数据成员
    private View mainContent;
    private ProgressBar progress;
    private LinearLayout llBaseNetStatus;
    private ImageView ivNetStatusReload;

    private final int SUCCESS = 1;
    private final int ERROR = 2;


    public SplitMultiPop(Context context, String book_id) {
        super(context);
        this.book_id = book_id;
        // Loads at once, so the views must already be bound when the constructor reaches this
        // line.
        getData();
    }

    private void getData() {
        progress.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);
        // Obtained once per request and filled by whichever listener method runs.
        final Message b = handler.obtainMessage();
        final PurchaseInfoRequest a = new PurchaseInfoRequest();
        a.setBookId(book_id);

        a.setListener(new RequestListener() {
            @Override
            public void onFinish() {
                start = a.getStartChapter();
                total = a.getTotalChapter();
                b.what = SUCCESS;
                handler.sendMessage(b);
            }

            @Override
            public void onError(ErrorCode2 errorCode) {
                b.what = ERROR;
                // The error code travels in obj so the handler can tell a removed book from other
                // failures.
                b.obj = errorCode;
                handler.sendMessage(b);
            }
        });
        a.start();
    }

    private void refresh() {
        // A start chapter past the total leaves nothing to buy in batches, for example start 121
        // with total 120. The popup is then replaced by an info dialog.
        if (start > total) {
            VerifyDialogs.showInfoDialog((Activity) context, "提示", "后续章节不足批量购买，您可以在书籍目录或阅读时单章购买",
                    "关闭");
            dismiss();
            return;
        }

        // Logged on every refresh that passes the check, including those reached from the error
        // branch.
        AnalyticsEvents.onEvent(context, "YCJ_Yuan_YuanChuang_Purchase_Load", "原-原创书选择购买章节页载入");//原-原创书选择购买章节页载入

        textView.setText("您将从第" + start + "章起购买，请选择批量购买的章节数");
        getContentView().postInvalidate();
    }

    @Override
    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.buy_reader_layout_tip, null);
        return view;
    }

    @Override
    public void onClick(View arg0) {
        Logger2.assertNotNull(callback);
        if (callback == null)
            return;
        // Each button maps to one callback method; the reload button reruns getData instead.
        if (arg0 == exitButton) {
            callback.onExit();
        } else if (arg0 == Button1) {
            callback.onBuyTenChapters();
        } else if (arg0 == Button2) {
            callback.onBuyFortyChapters();
        } else if (arg0 == Button3) {
            callback.onBuyHundredChapters();
        } else if (arg0 == Button4) {
            callback.onBuyRemainingChapters();
        } else if (arg0 == ivNetStatusReload) {
            getData();
        }

    }

    @Override
    public void setViews() {
        progress = ((ProgressBar) getContentView().findViewById(R.id.pay_progress));
        mainContent = getContentView().findViewById(R.id.pop_main_content);
        llBaseNetStatus = (LinearLayout) getContentView().findViewById(R.id.pop_netstatus_main);
        exitButton = getContentView().findViewById(R.id.pop_footer_left_view);

        Button1 = getContentView().findViewById(R.id.button1);
        Button2 = getContentView().findViewById(R.id.button2);
        Button3 = getContentView().findViewById(R.id.button3);
        Button4 = getContentView().findViewById(R.id.button4);
        textView = (TextView) getContentView().findViewById(R.id.body_text);
        ivNetStatusReload = (ImageView) getContentView().findViewById(R.id.btn_header_update);

        exitButton.setOnClickListener(this);
        Button1.setOnClickListener(this);
        Button2.setOnClickListener(this);
        Button3.setOnClickListener(this);
        Button4.setOnClickListener(this);
        ivNetStatusReload.setOnClickListener(this);

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            switch (what) {
                case SUCCESS:
                    progress.setVisibility(View.INVISIBLE);
                    mainContent.setVisibility(View.VISIBLE);
                    refresh();
                    break;

                case ERROR:
                    progress.setVisibility(View.INVISIBLE);
                    ErrorCode2 error = (ErrorCode2) msg.obj;
                    // FileNotExist closes the popup through onExit and shows a toast; the error
                    // panel is not shown.
                    if (error == ErrorCode2.FileNotExist) {
                        callback.onExit();
                        ToastUtil.show("此书已下架");
                    } else {
                        mainContent.setVisibility(View.INVISIBLE);
                        llBaseNetStatus.setVisibility(View.VISIBLE);
                        // refresh still runs here with the last stored start and total, or 0 and 0
                        // if no load has succeeded. The body text is therefore set beneath the
                        // error panel.
                        refresh();
                    }
                    break;
            }
        }
    };

    public void setCallback(PopCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the chosen option. In onClick, Button1 maps to ten chapters, Button2 to forty,
     * Button3 to a hundred and Button4 to the remaining chapters.
     */
    public interface PopCallback {
        void onExit();

        void onBuyHundredChapters();

        void onBuyFortyChapters();

        void onBuyRemainingChapters();

        void onBuyTenChapters();
    }
}
