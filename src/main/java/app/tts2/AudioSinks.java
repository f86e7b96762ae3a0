package app.tts2;

/**
 * The output stage that TtsEngine keeps (its segmenter field). The engine calls none of its
 * members, so the types carry none.
 */
public class AudioSinks {

    public interface AudioSink {
    }

    public static class AudioSinkImpl implements AudioSink {
    }
}
