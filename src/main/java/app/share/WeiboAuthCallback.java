package app.share;

import android.os.Bundle;

/**
 * Action to perform when the authorization is finished.
 */
public interface WeiboAuthCallback {

    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);

}
