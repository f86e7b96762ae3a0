package com.pelvetor.zlibrary.text.hyphenation;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public class ZLTextHyphenator {
	private static final ZLTextHyphenator ourInstance = new ZLTextHyphenator();
	private String myLanguage;

	public static ZLTextHyphenator Instance() {
		return ourInstance;
	}

	public void load(String language) {
		myLanguage = language;
	}
}
