package attachments;

/** A bought chapter of a split book must be downloaded. */
public class SplitDownloadAttachment extends Attachment {

    public int chapterId;

    public SplitDownloadAttachment(int chapterId) {
        this.chapterId = chapterId;
    }
}
