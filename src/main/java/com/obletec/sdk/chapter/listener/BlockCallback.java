/*
 * Callback given each block's PageResponse; implementations may throw any Exception.
 */
package com.obletec.sdk.chapter.listener;

import com.obletec.sdk.core.response.PageResponse;

public  interface BlockCallback {
	public void onBlock(PageResponse response) throws Exception;
}
