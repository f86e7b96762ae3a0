/*
 * Loads the txtmode native library when the class is initialized and exposes a native decode from
 * a source path to a target path that reports percent progress through a callback.
 */
package com.pelvetor.bookreader.book.txt;

public class TxtDecoder {
	static {System.loadLibrary("txtmode");}
	
	public native static void decode(String srcPath, String tarPath, TxtDecoderCallback decoderCallBack);
	
	public interface TxtDecoderCallback{
		public void callback(int percent);
	}
}
