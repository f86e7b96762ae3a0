package com.pelvetor.comtools;

/** The network code's name of {@link util.Logger2}. */
public class LogUtils extends util.Logger2 {

	public static void logException(Throwable e) {
		error(android.util.Log.getStackTraceString(e));
	}
}
