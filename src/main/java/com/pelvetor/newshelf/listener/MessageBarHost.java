/*
 * Host contract for showing a message by resource id or by text, dismissing it, and exposing the
 * MessageBar.
 */
package com.pelvetor.newshelf.listener;

import net.simonvt.messagebar.MessageBar;

public interface MessageBarHost {
	void showMessage(int resId);
	void showMessageText(String message);
	void dismissMessage();
	MessageBar getMessageBar();
}
