package com.pelvetor.android.fbreader;

import android.content.Intent;

import com.pelvetor.fbreader.fbreader.FBReaderApp;
import com.pelvetor.zlibrary.core.application.ZLApplication;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
class RunPluginAction extends ZLApplication.ZLAction {
	private final FBReader myActivity;
	private final String myPluginId;

	RunPluginAction(FBReader activity, FBReaderApp fbreader, String pluginId) {
		myActivity = activity;
		myPluginId = pluginId;
	}

	/** Starts the plugin that registered this action id. */
	@Override
	protected void run(Object... params) {
		try {
			myActivity.startActivity(new Intent(myPluginId));
		} catch (android.content.ActivityNotFoundException e) {
		}
	}
}
