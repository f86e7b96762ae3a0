package com.pelvetor.android.fbreader;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public class PopupWindow extends LinearLayout {
	public enum Location { Bottom, Top, Floating }

	public PopupWindow(Activity activity, RelativeLayout root, Location location, boolean fillWidth) {
		super(activity);
		setOrientation(VERTICAL);
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				fillWidth ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (location == Location.Bottom) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else if (location == Location.Top) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		root.addView(this, params);
		setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
