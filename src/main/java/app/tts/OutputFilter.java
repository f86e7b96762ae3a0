package app.tts;

/**
 * One voice setting of the player. Filters form a chain: chain makes the given filter the new
 * head, and reset applies the oldest first, so a later filter for the same setting wins.
 */
public abstract class OutputFilter {

    OutputFilter previous;

    public OutputFilter chain(OutputFilter filter) {
        filter.previous = this;
        return filter;
    }

    public void reset(TtsPlayer player) {
        if (previous != null) {
            previous.reset(player);
        }
        apply(player);
    }

    protected abstract void apply(TtsPlayer player);
}
