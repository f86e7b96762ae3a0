package com.pelvetor.zlibrary.core.util;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class ZLNetworkUtil {
	public static String getUserAgent() {
		return System.getProperty("http.agent", "Android");
	}
}
