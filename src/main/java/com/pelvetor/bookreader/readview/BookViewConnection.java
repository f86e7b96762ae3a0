package com.pelvetor.bookreader.readview;

/**
 * FakeViewForTTS calls onTapCenter for single taps in the middle third of the screen width.
 */
public interface BookViewConnection {

	/**
	 * TTS: used to handle Single tap event,
	 */
	void onTapCenter();

}
