/*
 * Shows the owner's message bar with the sync-shelf network string; SyncCallback.onError posts it
 * with runOnUiThread.
 */
package app.cloud;

import com.pelvetor.docinreaderx3.R;

public class ShowRetryBarTask implements Runnable {
    public final SyncCallback owner;

    public ShowRetryBarTask(SyncCallback syncCallback) {
        owner = syncCallback;
    }

    @Override
    public void run() {

        this.owner.messageBar.show(this.owner.context.getResources().getString(
                R.string.sync_shelf_message_with_netmessage), "Button", R.drawable.icon_rights, null);

    }
}
