package attachments;

/** An image on the page; the reader opens its url in the image viewer. */
public class ImageAttachment extends Attachment {

    public String url;

    public String getUrl() {
        return url;
    }
}
