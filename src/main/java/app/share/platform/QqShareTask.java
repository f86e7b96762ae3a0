package app.share.platform;

import com.pelvetor.zlibrary.ui.android.R;

/** Shares a document to QQ friends. */
public class QqShareTask extends ShareTask {
    public QqShareTask(String userAddress, String documentId) {
        super(userAddress, documentId);
    }

    @Override
    protected int channel() {
        return R.id.ll_share_QQ;
    }
}
