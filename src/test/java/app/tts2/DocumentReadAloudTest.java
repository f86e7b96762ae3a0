package app.tts2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Document read-aloud through the speech engine: a pause keeps what is still being synthesised. */
@RunWith(RobolectricTestRunner.class)
public class DocumentReadAloudTest {

    @Test
    public void aPauseDuringSynthesisLosesNoText() throws Exception {
        TtsEngine engine = new TtsEngine();
        engine.setOnTTSListener(new DocumentPlayController());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            text.append("床前明月光");
        }
        while (engine.handler == null) {
            Thread.sleep(5);
        }
        engine.speak(text.toString());
        engine.pause();
        // The engine's stand-in gives 160 frames (10 ms) of audio per character.
        int all = text.length() * 160;
        long end = System.currentTimeMillis() + 3000;
        while (engine.audioTrack.getPlaybackHeadPosition() < all && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(all, engine.audioTrack.getPlaybackHeadPosition());
        engine.stop();
    }
}
