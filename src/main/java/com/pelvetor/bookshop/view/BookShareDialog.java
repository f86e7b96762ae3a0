/*
 * A share-channel dialog pinned to the bottom of the screen at full width. A show overload first
 * stores the cover, title, document id and share type; the album overload also stores the play
 * count and finish state and forces SHARE_ALBUM. Tapping a channel records the tapped view's id,
 * sends a ShareInfoRequest and dismisses the dialog. The result is then posted to the UI thread:
 * an empty url2 or an error shows a toast, and a url2 launches BookShareActivity with the stored
 * fields as extras. Cancel only dismisses.
 */
package com.pelvetor.bookshop.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.oauth.activity.BookShareActivity;
import com.pelvetor.zlibrary.ui.android.R;

import app.bookstore.api.ApiRequest;

import app.book.net.ShareInfoRequest;

import util.AppContext;
import util.ToastUtil;

/**
 * 分享：书籍分享控件的Dialog
 */
public class BookShareDialog extends Dialog implements View.OnClickListener {
    /**
     * These values are sent as the request's "from" field. They also decide whether the album
     * fields are sent, which failure toast appears, and the isDocument extra.
     */
    public static final int SHARE_DOCUMENT = 1;      //文档分享
    public static final int SHARE_PUBLISH_BOOK = 2;   //正版内容分享
    public static final int SHARE_ORIGINAL_BOOK = 3;   //原创内容分享
    public static final int SHARE_ALBUM = 4;           //专辑分享
    private int mShareType;    //分享类型

    private LinearLayout shareMoments;
    private LinearLayout shareWeixin;
    private LinearLayout shareQZone;
    private LinearLayout shareQQ;
    private LinearLayout shareWeibo;
    private LinearLayout shareDD;      //DD
    private TextView tvDialogCancel;

    private String mCoverUri;
    private String mBookTitle;
    private String mDoucmentId;
    /**
     * The id of the tapped channel layout, passed unchanged as the "shareChannel" extra, so the
     * receiving activity must recognise these layout ids.
     */
    private int mShareId;
    /**
     * Kept from the constructor because the activity is started after the dialog has already been
     * dismissed.
     */
    private Context mContext;

    //专辑分享所需
    private int mFinishState;
    /**
     * Set only by the album show overload; the values are sent only when the type is SHARE_ALBUM.
     */
    private long mPalyCount;


    public BookShareDialog(Context context) {
        super(context, R.style.transparent_dialog);
        this.setContentView(R.layout.dialog_book_share);

        this.mContext = context;
        shareMoments = (LinearLayout) this.findViewById(R.id.ll_share_moments);
        shareWeixin = (LinearLayout) this.findViewById(R.id.ll_share_weixin);
        shareQZone = (LinearLayout) this.findViewById(R.id.ll_share_QZone);
        shareQQ = (LinearLayout) this.findViewById(R.id.ll_share_QQ);
        shareWeibo = (LinearLayout) this.findViewById(R.id.ll_share_weibo);
        shareDD = (LinearLayout) this.findViewById(R.id.ll_share_dd);
        tvDialogCancel = (TextView) this.findViewById(R.id.tv_share_dialog_cancel);

        shareMoments.setOnClickListener(this);
        shareWeixin.setOnClickListener(this);
        shareQZone.setOnClickListener(this);
        shareQQ.setOnClickListener(this);
        shareWeibo.setOnClickListener(this);
        shareDD.setOnClickListener(this);
        tvDialogCancel.setOnClickListener(this);

        // Bottom gravity plus MATCH_PARENT width makes the dialog a full-width bottom sheet; the
        // null check covers a dialog with no window.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
            dialogWindow.setAttributes(lp);
        }

    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than cancel counts as a channel. Every click dismisses, and the
        // request started first still reports through mContext.
        if (v != tvDialogCancel) {
            this.mShareId = v.getId();
            getShareInfo();
        }
        this.dismiss();
    }

    /**
     * 分享模块，获取分享链接
     */
    private void getShareInfo() {
        final ShareInfoRequest request = new ShareInfoRequest();
        request.setBookId(mDoucmentId);
        request.setFrom(mShareType);
        // Album shares also send finish state and play count; other types send only id and type.
        if (mShareType == SHARE_ALBUM) {    //分享专辑
            request.setState(mFinishState);
            request.setPlayCount(mPalyCount);
        }
        request.setListener(new ApiRequest.RequestListener() {

            @Override
            public void onFinish() {
                // The toasts and the activity start are posted through AppContext.runOnUiThread,
                // not run directly in the callback.
                AppContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // An empty or null url2 counts as failure: documents get the generic
                        // failure toast, and every other type is told the book was taken down.
                        if (TextUtils.isEmpty(request.getUrl2())) {
                            if (mShareType == SHARE_DOCUMENT) {
                                ToastUtil.show("分享失败");
                            } else {
                                ToastUtil.show("此书已下架");
                            }
                        } else {
                            Intent intent = new Intent(mContext, BookShareActivity.class);
                            intent.putExtra("coverUri", mCoverUri);
                            intent.putExtra("bookTitle", mBookTitle);
                            intent.putExtra("bookSummary", request.getSummary());
                            intent.putExtra("bookUrl", request.getUrl2());
                            intent.putExtra("shareChannel", mShareId);  //分享到哪个频道
                            // True only for SHARE_DOCUMENT, so the album, original and licensed
                            // types all arrive as non-documents.
                            intent.putExtra("isDocument", mShareType == SHARE_DOCUMENT);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onError(final ApiRequest.ErrorCode2 errorCode) {
                AppContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // FileNotExist means the item is gone, for any share type; every other
                        // error code shows the generic failure.
                        if (errorCode == ApiRequest.ErrorCode2.FileNotExist) {
                            ToastUtil.show("此书已下架");
                        } else {
                            ToastUtil.show("分享失败");
                        }
                    }
                });
            }
        });
        request.start();
    }

    /**
     * The fields must be set before the dialog appears because onClick reads them; shareType is
     * stored without any check.
     */
    public void show(String coverUri, String bookTitle, String documentId, int shareType) {
        mCoverUri = coverUri;
        mBookTitle = bookTitle;
        mDoucmentId = documentId;
        mShareType = shareType;
        super.show();
    }

    /**
     * 针对分享专辑
     *
     * @param coverUri
     * @param bookTitle
     * @param documentId
     * @param playCount
     * @param finishState
     */
    public void show(String coverUri, String bookTitle, String documentId, long playCount, int finishState) {
        mCoverUri = coverUri;
        mBookTitle = bookTitle;
        mDoucmentId = documentId;
        mPalyCount = playCount;
        mFinishState = finishState;
        mShareType = SHARE_ALBUM;
        super.show();
    }

}
