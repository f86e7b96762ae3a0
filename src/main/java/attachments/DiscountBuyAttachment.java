package attachments;

/** The book can be bought at a discount. */
public class DiscountBuyAttachment extends Attachment {
}
