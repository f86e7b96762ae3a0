package com.pelvetor.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.reader.data.BookLocation;

/**
 * Read-aloud through the system speech engine (the reader's path that needs no native hwTTS):
 * once the engine has a Chinese voice the reader is told to start at the chosen place, the text is
 * spoken, and after release nothing more is spoken.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderAndroidSpeechTest {

    public static class ReaderSide {
        final List<BookLocation> starts = new ArrayList<BookLocation>();

        @Subscribe(tags = {@Tag("TTS_ANDROID_INIT_SUCCESS")})
        public void onReady(BookLocation from) {
            starts.add(from);
        }
    }

    private final ReaderSide reader = new ReaderSide();

    @After
    public void unregister() {
        RxBus.get().unregister(reader);
        TextToSpeechHelper.getInstance().release();
    }

    @Test
    public void theReaderStartsWhenTheEngineIsReadyAndReleaseStopsSpeaking() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        RxBus.get().register(reader);
        TextToSpeechHelper helper = TextToSpeechHelper.getInstance();

        helper.speak("还没准备好", null);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // As MMBookReader.initTextToSpeechHelper starts it from the selection's place.
        helper.initTts(RuntimeEnvironment.getApplication(), new BookLocation(4, 2, 7));
        assertEquals(0, reader.starts.size());
        // The system engine reports that it is ready.
        shadowOf(helper.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reader.starts.size());
        assertEquals(4, reader.starts.get(0).chapterIndex);
        assertEquals(7, reader.starts.get(0).stringIndexInParagraph);

        helper.speak("床前明月光", null);
        TextToSpeech engine = helper.tts;
        assertEquals("床前明月光", shadowOf(engine).getLastSpokenText());

        helper.release();
        assertFalse(helper.isSpeaking());
        assertEquals(true, shadowOf(engine).isShutdown());
        helper.speak("疑是地上霜", null);
        assertEquals("床前明月光", shadowOf(engine).getLastSpokenText());
    }
}
