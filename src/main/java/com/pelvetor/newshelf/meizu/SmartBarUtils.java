package com.pelvetor.newshelf.meizu;

import android.app.ActionBar;

import java.lang.reflect.Method;

/**
 * Meizu's smart bar: its firmware adds setActionBarViewCollapsable(boolean) to ActionBar, which
 * lets the action bar view collapse into the smart bar. Called through reflection, so nothing
 * happens on other firmware.
 */
public class SmartBarUtils {

	public static void setActionBarViewCollapsable(ActionBar actionbar, boolean collapsable) {
		if (actionbar == null) {
			return;
		}
		try {
			Method method = actionbar.getClass().getMethod("setActionBarViewCollapsable", boolean.class);
			method.invoke(actionbar, collapsable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
