package attachments;

import app.reader.data.BookLocation;

/** A link inside the book; the location it points at. */
public class LinkAttachment extends Attachment {

    private BookLocation location;

    public BookLocation getLocation() {
        return location;
    }

    public void setLocation(BookLocation location) {
        this.location = location;
    }
}
