package app.share.platform;

import com.pelvetor.zlibrary.ui.android.R;

/** Shares a document to WeChat moments (the timeline). */
public class WeixinFriendsShareTask extends ShareTask {
    public WeixinFriendsShareTask(String userAddress, String documentId) {
        super(userAddress, documentId);
    }

    @Override
    protected int channel() {
        return R.id.ll_share_moments;
    }
}
