package com.pelvetor.fbreader.tree;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class FBTree {
	public abstract String getName();

	public String getSummary() {
		return null;
	}

	protected abstract String getStringId();
}
