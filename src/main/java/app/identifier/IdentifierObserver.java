/*
 * Reports content changes to its IdentifierIdClient, passing the clientId and identifier fixed at
 * construction; with no client set, it logs an error instead.
 */
package app.identifier;

import android.database.ContentObserver;
import android.util.Log;

public class IdentifierObserver extends ContentObserver {

    public IdentifierIdClient client;
    public int clientId;
    public String identifier;

    public IdentifierObserver(IdentifierIdClient client, int clientId, String identifier) {
        // No Handler is given, so change callbacks are not posted to any looper.
        super(null);
        this.client = client;
        this.clientId = clientId;
        this.identifier = identifier;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (client != null) {
            client.onIdentifierChanged(clientId, identifier);
        } else {
            Log.e("VMS_IDLG_SDK_Observer", "mIdentifierIdClient is null");
        }
    }

}
