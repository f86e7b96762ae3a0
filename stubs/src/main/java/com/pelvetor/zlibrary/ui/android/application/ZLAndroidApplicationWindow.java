package com.pelvetor.zlibrary.ui.android.application;

import android.view.Menu;

import com.pelvetor.zlibrary.core.application.ZLApplication;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public final class ZLAndroidApplicationWindow {
	private final ZLApplication myApplication;

	public ZLAndroidApplicationWindow(ZLApplication application) {
		myApplication = application;
	}

	/** Adds a menu entry titled by its resource key (or action id) that runs the action. */
	public void addMenuItem(Menu menu, final String actionId, Integer iconId, String resourceKey) {
		final android.view.MenuItem item = menu.add(resourceKey != null ? resourceKey : actionId);
		if (iconId != null) {
			item.setIcon(iconId);
		}
		item.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(android.view.MenuItem menuItem) {
				myApplication.doAction(actionId);
				return true;
			}
		});
	}
}
