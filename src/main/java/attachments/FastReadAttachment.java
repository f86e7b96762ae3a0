package attachments;

/** The book can be read on with a fast-read (畅读) licence. */
public class FastReadAttachment extends Attachment {
}
