package app.reader.data;

/**
 * Holds the note the reader is playing or showing: PageCache.dispatchData hands it in, and
 * null when read-aloud stops.
 */
public class DataListener {

    public Note note;

    public void onNote(Note note) {
        this.note = note;
    }
}
