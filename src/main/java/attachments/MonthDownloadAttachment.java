package attachments;

/** The book can be downloaded with a monthly subscription. */
public class MonthDownloadAttachment extends Attachment {
}
