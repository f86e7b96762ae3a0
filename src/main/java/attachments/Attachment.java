package attachments;

/**
 * Something the text engine reports at a point of a page (link, digest, buy or download prompt).
 * CBookInterfaceImp.AttachmentOnPageCallbackImp creates the subclasses; the reader acts on them
 * in MMBookReader.processAttachment.
 */
public class Attachment {
}
