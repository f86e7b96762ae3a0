package attachments;

/** The time-limited lite book must be bought. */
public class LiteTimeBuyAttachment extends Attachment {
}
