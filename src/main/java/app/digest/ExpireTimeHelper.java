/*
 * Instance wrapper that forwards to ExpireTimeStore to record today's date under a key.
 */
package app.digest;

import android.content.Context;

public class ExpireTimeHelper {
	public void saveExpireTime(Context context, String key){
		ExpireTimeStore.saveExpireTime(context, key);
	}
}
