package attachments;

/** The whole book must be bought to read on. */
public class BuyAttachment extends Attachment {
}
