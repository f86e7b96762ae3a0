package com.pelvetor.docincore;

import util.Logger2;

/** The download and network trace lines: kept in the debug log. */
public final class DocinLog {

	private DocinLog() {
	}

	public static void saveLogToPasteboard(String line) {
		Logger2.log("DocinLog", line);
	}
}
