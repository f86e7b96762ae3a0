package com.pelvetor.xmly;

import java.util.Locale;

/**
 * Helpers of the audio-book screens.
 */
public class ToolUtil {

	/**
	 * A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. Negative values count as 0.
	 */
	public static String formatTime(long millis) {
		long seconds = Math.max(0, millis) / 1000;
		long hours = seconds / 3600;
		long minutes = seconds / 60 % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
	}
}
