package app.share.platform;

import com.pelvetor.zlibrary.ui.android.R;

/** Shares a document to WeChat friends (a chat session). */
public class WeixinShareTask extends ShareTask {
    public WeixinShareTask(String userAddress, String documentId) {
        super(userAddress, documentId);
    }

    @Override
    protected int channel() {
        return R.id.ll_share_weixin;
    }
}
