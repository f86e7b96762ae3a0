package app.tts2;

import static org.junit.Assert.assertEquals;

import app.document.PlayDocument;
import app.listener.BookActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Document read-aloud through the speech engine: a pause keeps what is still being synthesised, and resume goes on from there. */
@RunWith(RobolectricTestRunner.class)
public class DocumentReadAloudTest {

    @Test
    public void aPauseDuringSynthesisLosesNoTextAndResumeGoesOn() throws Exception {
        TtsEngine engine = new TtsEngine();
        DocumentPlayController controller = new DocumentPlayController();
        engine.setOnTTSListener(controller);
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
        // On resume the text is not synthesised again, and playback moves on to the next page.
        final List<String> tags = new CopyOnWriteArrayList<>();
        controller.playListener = new BookActionListener() {
            @Override public void onBookToggled(PlayDocument book, boolean selected) {}
            @Override public void onBookOpen(PlayDocument book) {}
            @Override public void onTagChanged(String label) { tags.add(label); }
        };
        engine.resume();
        end = System.currentTimeMillis() + 3000;
        while (tags.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(all, engine.audioTrack.getPlaybackHeadPosition());
        assertEquals("[暂无文档]", tags.toString());
        engine.stop();
    }
}
