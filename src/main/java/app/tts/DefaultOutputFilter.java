package app.tts;

/**
 * The end of a filter chain: it changes nothing.
 */
public class DefaultOutputFilter extends OutputFilter {

    @Override
    protected void apply(TtsPlayer player) {
    }
}
