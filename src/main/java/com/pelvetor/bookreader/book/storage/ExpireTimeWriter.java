/*
 * Instance wrapper that forwards to ExpireTimeStore.saveExpireTime with the same context and key.
 */
package com.pelvetor.bookreader.book.storage;

import android.content.Context;

public class ExpireTimeWriter {
	public void saveExpireTime(Context context, String fileKey) {
		ExpireTimeStore.saveExpireTime(context, fileKey);
	}
}
