/*
 * Holds one catalog chapter's fields as parsed by ChapterListLoader from JSON.
 */
package app.book;

public class ChapterInfo2 {
    public String chapterId;
    public String title;
    public int mode;
    public int wordNumber;
    public String obletecBookId;
    public String obletecPrice;
    public String obletecChapterId;
}
