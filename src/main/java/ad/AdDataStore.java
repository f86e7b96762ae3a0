/*
 * Opens the ad data preferences file when constructed, and passes network failures straight to the
 * caller's callback.
 */
package ad;

import app.prefs.SharedPrefs;
import util.AppContext;

public class AdDataStore {

    public final SharedPrefs adDataStore;

    public AdDataStore() {
        adDataStore = SharedPrefs.open(AppContext.getContext(), "FILE_AD_DATA");
    }

    /**
     * A null callback makes this call do nothing.
     */
    public void notifyNetFail(int type, NetFailCallback callback) {
        if (callback != null) {
            callback.onNetFail();
        }
    }
}
