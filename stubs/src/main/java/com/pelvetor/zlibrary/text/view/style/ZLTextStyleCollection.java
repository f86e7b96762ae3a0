package com.pelvetor.zlibrary.text.view.style;

import com.pelvetor.zlibrary.core.options.ZLOption.ZLIntegerRangeOption;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public class ZLTextStyleCollection {
	private static final ZLTextStyleCollection ourInstance = new ZLTextStyleCollection();
	private final BaseStyle myBaseStyle = new BaseStyle();

	public static ZLTextStyleCollection Instance() {
		return ourInstance;
	}

	public BaseStyle getBaseStyle() {
		return myBaseStyle;
	}

	public static class BaseStyle {
		public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption("Style:fontSize", 5, 72, 22);
		public final ZLIntegerRangeOption LineSpaceOption = new ZLIntegerRangeOption("Style:lineSpacing", 5, 20, 12);
	}
}
