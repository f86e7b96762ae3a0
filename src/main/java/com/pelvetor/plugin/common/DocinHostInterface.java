/*
 * Callbacks that the host implements so other code can ask it to refresh views.
 */
package com.pelvetor.plugin.common;

import android.content.Context;

/**
 * 描述：宿主对外接口
 * <p>
 */
public interface DocinHostInterface {
	void refreshBookShelf(Context context);

	void refreshWifiFontView(Context context);

}
