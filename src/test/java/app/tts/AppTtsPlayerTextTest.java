package app.tts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text handed to the speech engine: punctuation goes, each digit is read as a Chinese numeral. */
public class AppTtsPlayerTextTest {

    @Test
    public void digitsAreSpokenOneByOne() {
        assertEquals("第一二章Rose", TtsPlayer.digitsToChinese("第12章, Rose!"));
        assertEquals("", TtsPlayer.digitsToChinese(null));
    }
}
