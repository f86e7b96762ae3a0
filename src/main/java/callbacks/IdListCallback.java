/*
 * Callback that receives a list of Long ids.
 */
package callbacks;

import java.util.ArrayList;

public interface IdListCallback {
    void onIdsReceived(ArrayList<Long> ids);
}
