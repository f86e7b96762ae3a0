/*
 * Plain record pairing a sentence's text with start and end word cursors, a completion flag and an
 * offset string.
 */
package com.gardanex.hpad.ireader.tts;

import com.pelvetor.zlibrary.text.view.ZLTextWordCursor;

public class SentenceStruct {
	public String sentence = "";
	public ZLTextWordCursor startCursor = new ZLTextWordCursor();
	public ZLTextWordCursor endCursor = new ZLTextWordCursor();
	public boolean completed = false;
	public String offset = "";

}
