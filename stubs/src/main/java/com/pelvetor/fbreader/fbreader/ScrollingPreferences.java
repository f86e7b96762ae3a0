package com.pelvetor.fbreader.fbreader;

import com.pelvetor.zlibrary.core.options.ZLOption.ZLEnumOption;
import com.pelvetor.zlibrary.core.view.ZLView;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public class ScrollingPreferences {
	private static ScrollingPreferences ourInstance;

	public static ScrollingPreferences Instance() {
		if (ourInstance == null) {
			ourInstance = new ScrollingPreferences();
		}
		return ourInstance;
	}

	public final ZLEnumOption<ZLView.Animation> AnimationOption =
			new ZLEnumOption<ZLView.Animation>("Scrolling:Animation", ZLView.Animation.curl);
}
