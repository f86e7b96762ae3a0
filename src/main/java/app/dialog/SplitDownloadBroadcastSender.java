/*
 * Supplies the split-download action, the simple class name of DocinSplitDownloadReceiver, so the
 * inherited send posts a broadcast with no extras.
 */
package app.dialog;

import android.content.Context;

import com.pelvetor.broadcast.DocinSplitDownloadReceiver;

public class SplitDownloadBroadcastSender extends BroadcastSender {

    public SplitDownloadBroadcastSender(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return DocinSplitDownloadReceiver.class.getSimpleName();
    }
}
