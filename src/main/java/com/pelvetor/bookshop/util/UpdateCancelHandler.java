package com.pelvetor.bookshop.util;

import com.pelvetor.docinreaderx3.DocinApplication;

/**
 * What follows when the user declines a forced update (DocinAppForceUpdateDialog): the app may
 * not run on the old version, so it closes.
 */
public class UpdateCancelHandler {

	public static void handleCancel() {
		DocinApplication.getInstance().exit();
	}
}
