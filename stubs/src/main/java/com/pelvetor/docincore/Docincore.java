/*
 * Stand-in for the native library "docincore" (its Java half is absent from the tree): it hands out
 * the app's cipher keys. The keys themselves are not in this project; each comes from the system
 * property "docincore.<method name>" (set it where the app runs against a server that knows the
 * key), and is empty otherwise.
 */
package com.pelvetor.docincore;

public class Docincore {

	private static String key(String name) {
		return System.getProperty("docincore." + name, "");
	}

	public static String descode() {
		return key("descode");
	}

	public static String hecode() {
		return key("hecode");
	}

	public static String heusercode() {
		return key("heusercode");
	}

	public static String qrcode() {
		return key("qrcode");
	}

	public static String documentcode() {
		return key("documentcode");
	}

	public static String getPDFcode() {
		return key("getPDFcode");
	}
}
