package attachments;

/** A chapter of a vendor-platform book must be bought. */
public class MiguBuyAttachment extends Attachment {

    public String bookId;
    public String chapterId;
    public String chapterPath;
    public int chapterIndex;
    public int totalChapter;
    public int price;

    public MiguBuyAttachment(String bookId, String chapterId, String chapterPath, int chapterIndex,
            int totalChapter, int price) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterPath = chapterPath;
        this.chapterIndex = chapterIndex;
        this.totalChapter = totalChapter;
        this.price = price;
    }
}
