package attachments;

/** A chapter of a vendor-platform book must be downloaded. */
public class MiguDownloadAttachment extends Attachment {

    public int bookId;

    public MiguDownloadAttachment(int bookId) {
        this.bookId = bookId;
    }
}
