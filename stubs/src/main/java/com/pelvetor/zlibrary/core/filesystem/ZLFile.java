package com.pelvetor.zlibrary.core.filesystem;

import java.io.File;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class ZLFile {
	public static ZLFile createFileByPath(String path) {
		return path == null ? null : new ZLPhysicalFile(new File(path));
	}

	public abstract String getPath();

	public abstract boolean exists();

	public String getLongName() {
		return new File(getPath()).getName();
	}

	public String getExtension() {
		final String name = getLongName();
		final int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(index + 1).toLowerCase() : "";
	}
}
