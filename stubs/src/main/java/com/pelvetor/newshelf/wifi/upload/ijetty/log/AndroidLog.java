package com.pelvetor.newshelf.wifi.upload.ijetty.log;

import android.util.Log;

/**
 * Stand-in for i-Jetty's Android logger (the embedded Jetty of the Wi-Fi transfer, not on a
 * registry): Jetty's log lines go to android.util.Log under the tag "Jetty".
 */
public class AndroidLog implements org.eclipse.jetty.util.log.Logger {

	private final String name;
	private boolean debug = false;

	public AndroidLog() {
		this("Jetty");
	}

	public AndroidLog(String name) {
		this.name = name;
	}

	private static String format(String msg, Object... args) {
		StringBuilder sb = new StringBuilder();
		int start = 0;
		for (Object arg : args) {
			int at = msg == null ? -1 : msg.indexOf("{}", start);
			if (at < 0) {
				sb.append(' ').append(arg);
			} else {
				sb.append(msg, start, at).append(arg);
				start = at + 2;
			}
		}
		if (msg != null) {
			sb.append(msg.substring(Math.min(start, msg.length())));
		}
		return sb.toString();
	}

	@Override public String getName() { return name; }
	@Override public void warn(String msg, Object... args) { Log.w(name, format(msg, args)); }
	@Override public void warn(Throwable thrown) { Log.w(name, thrown); }
	@Override public void warn(String msg, Throwable thrown) { Log.w(name, msg, thrown); }
	@Override public void info(String msg, Object... args) { Log.i(name, format(msg, args)); }
	@Override public void info(Throwable thrown) { Log.i(name, "", thrown); }
	@Override public void info(String msg, Throwable thrown) { Log.i(name, msg, thrown); }
	@Override public boolean isDebugEnabled() { return debug; }
	@Override public void setDebugEnabled(boolean enabled) { debug = enabled; }
	@Override public void debug(String msg, Object... args) { if (debug) Log.d(name, format(msg, args)); }
	@Override public void debug(String msg, long value) { if (debug) Log.d(name, format(msg, value)); }
	@Override public void debug(Throwable thrown) { if (debug) Log.d(name, "", thrown); }
	@Override public void debug(String msg, Throwable thrown) { if (debug) Log.d(name, msg, thrown); }
	@Override public org.eclipse.jetty.util.log.Logger getLogger(String name) { return new AndroidLog(name); }
	@Override public void ignore(Throwable ignored) { if (debug) Log.d(name, "ignored", ignored); }
}
