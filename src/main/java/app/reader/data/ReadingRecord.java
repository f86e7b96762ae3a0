/*
 * Plain holder for what a reading record shows: book name, summary, progress, page and chapter
 * counts, start offset, location, chapter title, note and an enabled flag. The fields are public
 * and are also reached through getters and setters that store values with no checks.
 */
package app.reader.data;

public class ReadingRecord
{
    public String bookName;
    public String summary;
    public int progress;
    public int startOffset;
    public int pageCount;
    public int chapterCount;

    public BookLocation location;
    public String chapterTitle;
    public String note;
    public boolean enabled;

    /**
     * Static and non-final, so a single value is shared by all records and can be reassigned
     * anywhere.
     */
    static public int schemaVersion = 2;

    public String getChapterTitle()
    {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle)
    {
        this.chapterTitle = chapterTitle;
    }

    public int getPageCount()
    {
        return pageCount;
    }

    public void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }

    public BookLocation getLocation()
    {
        return location;
    }

    /**
     * Stores the given reference, so later changes to that BookLocation are visible through this
     * record.
     */
    public void setLocation(BookLocation location)
    {
        this.location = location;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public int getChapterCount()
    {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount)
    {
        this.chapterCount = chapterCount;
    }

    public void setStartOffset(int startOffset)
    {
        this.startOffset = startOffset;
    }

    public void setBookName(String bookName)
    {
        this.bookName = bookName;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getNote()
    {
        return note;
    }

    public String getBookName()
    {
        return bookName;
    }

    public String getSummary()
    {
        return summary;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }
}
