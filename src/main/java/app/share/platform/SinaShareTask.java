package app.share.platform;

import com.pelvetor.zlibrary.ui.android.R;

/** Shares a document to Weibo. */
public class SinaShareTask extends ShareTask {
    public SinaShareTask(String userAddress, String documentId) {
        super(userAddress, documentId);
    }

    @Override
    protected int channel() {
        return R.id.ll_share_weibo;
    }
}
