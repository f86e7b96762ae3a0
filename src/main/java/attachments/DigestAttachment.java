package attachments;

/**
 * A digest (highlight) on the page. With showNote the note text is shown in a popup at x, y.
 */
public class DigestAttachment extends Attachment {

    public int noteId;
    public boolean showNote;
    public int x;
    public int y;

    public DigestAttachment(int noteId) {
        this.noteId = noteId;
    }

    public DigestAttachment(int noteId, boolean showNote, int x, int y) {
        this.noteId = noteId;
        this.showNote = showNote;
        this.x = x;
        this.y = y;
    }
}
