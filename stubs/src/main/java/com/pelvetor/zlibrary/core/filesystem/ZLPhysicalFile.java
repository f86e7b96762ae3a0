package com.pelvetor.zlibrary.core.filesystem;

import java.io.File;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public final class ZLPhysicalFile extends ZLFile {
	private final File myFile;

	public ZLPhysicalFile(File file) {
		myFile = file;
	}

	@Override
	public String getPath() {
		return myFile.getPath();
	}

	@Override
	public boolean exists() {
		return myFile.exists();
	}
}
