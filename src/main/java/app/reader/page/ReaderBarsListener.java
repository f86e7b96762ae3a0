package app.reader.page;

/**
 * Told by FakeViewForTTS when the full-screen read-aloud view is tapped in its middle third.
 */
public interface ReaderBarsListener {

    void onMiddleTap();
}
