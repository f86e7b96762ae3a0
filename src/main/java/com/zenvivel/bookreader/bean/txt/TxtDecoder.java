/*
 * Loads the txtmode native library and declares its static decode, taking two paths and a
 * callback.
 */
package com.zenvivel.bookreader.bean.txt;

public class TxtDecoder {
	static {
		System.loadLibrary("txtmode");
	}
	public interface TxtDecoderCallback {
		void callback(int totalRecord);
	}

	public static native void decode(String txtFile, String dbFile
			, TxtDecoderCallback callback);

}
