package attachments;

/** The rest of the book must be downloaded. */
public class DownloadAttachment extends Attachment {
}
