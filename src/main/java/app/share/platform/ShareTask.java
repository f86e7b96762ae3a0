package app.share.platform;

import android.content.Intent;
import android.text.TextUtils;

import com.pelvetor.bookshop.view.BookShareDialog;
import com.pelvetor.oauth.activity.BookShareActivity;

import app.book.net.ShareInfoRequest;
import app.bookstore.api.ApiRequest;
import util.AppContext;
import util.ToastUtil;

/**
 * Shares a document to one channel: asks the server for the document's share link, then opens
 * BookShareActivity on that channel, as BookShareDialog does for a tapped channel.
 */
public abstract class ShareTask {
    protected final String userAddress;
    protected final String documentId;

    protected ShareTask(String userAddress, String documentId) {
        this.userAddress = userAddress;
        this.documentId = documentId;
    }

    /** The BookShareActivity channel: the view id of that channel's share entry. */
    protected abstract int channel();

    public void share() {
        final ShareInfoRequest request = new ShareInfoRequest();
        request.setBookId(documentId);
        request.setFrom(BookShareDialog.SHARE_DOCUMENT);
        request.setListener(new ApiRequest.RequestListener() {
            @Override
            public void onFinish() {
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(request.getUrl2())) {
                            ToastUtil.show("分享失败");
                            return;
                        }
                        Intent intent = new Intent(AppContext.getContext(), BookShareActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("bookSummary", request.getSummary());
                        intent.putExtra("bookUrl", request.getUrl2());
                        intent.putExtra("shareChannel", channel());
                        intent.putExtra("isDocument", true);
                        AppContext.getContext().startActivity(intent);
                    }
                });
            }

            @Override
            public void onError(ApiRequest.ErrorCode2 errorCode) {
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("分享失败");
                    }
                });
            }
        });
        request.start();
    }
}
