/*
 * Keeps one lazily created shared manager, built through double-checked locking. It asks for a
 * login dialog by broadcasting the action of PopLoginDialogReceiver through the application's last
 * activity.
 */
package app.dialog;

import android.content.Intent;

import com.pelvetor.broadcast.PopLoginDialogReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;

public class LoginDialogManager {

    public static LoginDialogManager instance;

    public static LoginDialogManager getInstance() {
        if(instance == null) {
            synchronized (LoginDialogManager.class) {
                if(instance == null) {
                    instance = new LoginDialogManager();
                }
            }
        }
        return instance;
    }

    public void showLoginDialog(){
        // The flag is set before the broadcast and is never cleared in this class. While it stays
        // true, later calls send nothing.
        if(!DocinApplication.getInstance().isUserInfoErrorProcessing) {
            DocinApplication.getInstance().isUserInfoErrorProcessing = true;
            Intent intent = new Intent(PopLoginDialogReceiver.loginDialogAction);
            DocinApplication.getInstance().getLastActivity().sendBroadcast(intent);
        }
    }
}
