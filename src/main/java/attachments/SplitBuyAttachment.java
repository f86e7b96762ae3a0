package attachments;

/**
 * A chapter of a split (chapter-sold) book must be bought. The engine reports the chapter file
 * path, the chapter id and its price.
 */
public class SplitBuyAttachment extends Attachment {

    public String path;
    public String chapterId;
    public int price;
    public String title;
    public int wordNumber;

    public SplitBuyAttachment(String path, String chapterId, int price) {
        this.path = path;
        this.chapterId = chapterId;
        this.price = price;
    }
}
