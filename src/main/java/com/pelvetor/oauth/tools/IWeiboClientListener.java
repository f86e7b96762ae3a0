/*
 * Callback set for an auth flow: completion with a Bundle, failure with a WeiboException, or
 * cancellation.
 */
package com.pelvetor.oauth.tools;

import app.share.WeiboException;
import android.os.Bundle;

public interface IWeiboClientListener {
	void onComplete(Bundle bundle);

	void onWeiboException(WeiboException e);

	void onCancel();
}
