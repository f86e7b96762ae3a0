package com.pelvetor.zlibrary.core.resources;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public class ZLResource {
	private final String myName;

	protected ZLResource(String name) {
		myName = name;
	}

	public static ZLResource resource(String key) {
		return new ZLResource(key);
	}

	public ZLResource getResource(String key) {
		return new ZLResource(key);
	}

	public String getValue() {
		return myName;
	}
}
