package com.pelvetor.zlibrary.core.library;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class ZLibrary {
	private static ZLibrary ourInstance;

	public static ZLibrary Instance() {
		return ourInstance;
	}

	protected ZLibrary() {
		ourInstance = this;
	}

	public abstract int getScreenBrightness();

	public abstract void setScreenBrightness(int percent);
}
