package com.pelvetor.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/* Stand-in for the FBReader/ZLibrary engine's UI helper, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class UIUtil {
	/** Runs the action off the UI thread behind a progress dialog titled by the key. */
	public static void wait(String key, final Runnable action, Activity activity) {
		final ProgressDialog dialog = ProgressDialog.show(activity, null, key, true, false);
		new Thread(new Runnable() {
			public void run() {
				try {
					action.run();
				} finally {
					dialog.dismiss();
				}
			}
		}).start();
	}

	public static void showErrorMessage(Context context, String resourceKey) {
		Toast.makeText(context, resourceKey, Toast.LENGTH_SHORT).show();
	}
}
