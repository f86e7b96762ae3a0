/*
 * Closes any Closeable, skipping null; a Throwable from close is logged and makes the result
 * false.
 */
package app.util;

import java.io.Closeable;

import util.Logger;

public class IoUtils {
	public static boolean closeQuietly(Closeable closeable) {
		boolean result = true;
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Throwable e) {
			Logger.logError(e);
			result = false;
		}
		return result;
	}
}
