/*
 * Posts a broadcast with no extras through the stored Context, using the action string that
 * getAction returns, which send reads again on every call.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;

public class BroadcastSender {

    public Context context;

    public BroadcastSender(Context context) {
        this.context = context;
    }

    /**
     * The Intent carries only the action, so a receiver learns nothing but the event itself.
     */
    public void send() {
        Intent intent = new Intent(this.getAction());
        this.context.sendBroadcast(intent);
    }

    // Subclasses supply the broadcast action.
    public String getAction() {
        throw null;
    }
}
