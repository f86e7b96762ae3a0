/*
 * Groups a book's ID and name with its list of chapters. The list is stored and returned as the
 * same ArrayList object, and the ID can be set but not read back.
 */
package com.pelvetor.hereader.model;

import java.util.ArrayList;

public class ChapterCatalog
{
    private String bookId;
    private String bookName;
    private ArrayList<BookChapter> chapterList;

    public ArrayList<BookChapter> getChapterList()
    {
        return chapterList;
    }

    public void setChapterList(ArrayList<BookChapter> chapterList)
    {
        this.chapterList = chapterList;
    }

    public void setBookId(String bookId)
    {
        this.bookId = bookId;
    }

    public String getBookName()
    {
        return bookName;
    }

    public void setBookName(String bookName)
    {
        this.bookName = bookName;
    }

}
