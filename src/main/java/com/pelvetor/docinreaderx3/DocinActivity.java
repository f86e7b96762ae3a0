package com.pelvetor.docinreaderx3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the reader screens: full-screen reading with the system bars hidden or shown on demand,
 * the status bar colour, and whether the screen is in the background (stopped).
 */
public class DocinActivity extends Activity {

	/** True between onStop and the next onStart. */
	public boolean isRunningInBackgroud;

	private boolean systemUiHidden;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunningInBackgroud = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		isRunningInBackgroud = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isRunningInBackgroud = true;
	}

	/** Hides the status and navigation bars; a swipe from an edge shows them for a moment. */
	public void hideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		systemUiHidden = true;
	}

	/** Shows the system bars again, with the content still laid out beneath them. */
	public void showSystemUI() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		systemUiHidden = false;
	}

	/** Shows the system bars when hidden, hides them when shown. */
	public void toggleHideBar() {
		if (systemUiHidden) {
			showSystemUI();
		} else {
			hideSystemUI();
		}
	}

	/** Sets the status bar colour (an ARGB value, e.g. Color.BLACK; -1 is white). */
	public void setStatusBar(int color) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(color);
	}
}
