package com.zenvivel.mmbookreader;

import app.digest.DigestSyncManager;
import app.reader.CBookReader;
import app.reader.data.BookLocation;
import app.reader.data.PageTurner;
import app.reader.style.Link;
import app.reader.style.LinkListener;
import org.robolectric.RuntimeEnvironment;

/**
 * Test side: the reader's book as CBookReader.create makes it, with the calls that only the native
 * text engine (libCBook) answers given plain answers: page n starts at chapter n, a chapter's
 * title is "第n章", progress is the chapter number times 1000 (hundredths of a percent). Notes are
 * read from the reader's note store as PageTurner.init reads them, without handing them to the
 * engine. A search goes through the chapters' texts and reports as CBookReader's search does: 1
 * for each hit, 2 when the limit is reached, 3 at the end of the book.
 */
class ReaderTestBook extends CBookReader {

    String[] chapterTexts = {};

    static ReaderTestBook open(long bookId) {
        ReaderTestBook book = new ReaderTestBook();
        CBookReader model = CBookReader.create(RuntimeEnvironment.getApplication(), "/books/b.txt", "书名",
                "b.txt", bookId, "0");
        book.setFormat(model.getFormat());
        book.setTitle(model.title);
        book.filePath = model.filePath;
        book.bookId2 = model.bookId2;
        book.fileLength = model.fileLength;
        book.bookType = model.bookType;
        return book;
    }

    @Override
    public BookLocation getPageAt(int pageIndex) {
        return new BookLocation(pageIndex, 0, 0);
    }

    @Override
    public String getTextOf(BookLocation location) {
        return location == null ? null : "第" + location.chapterIndex + "章";
    }

    @Override
    public int getProgressOf(BookLocation location) {
        return location == null ? 0 : location.chapterIndex * 1000 + 234;
    }

    @Override
    public PageTurner getPageTurner() {
        if (pageTurner == null) {
            pageTurner = new PageTurner();
            pageTurner.document = this;
            pageTurner.getNotes().addAll(new DigestSyncManager().getDigests(fileLength));
        }
        return pageTurner;
    }

    @Override
    public void openBook(String keyword, BookLocation from, int limit, LinkListener listener) {
        Link link = null;
        int hits = 0;
        for (int i = from.chapterIndex; i < chapterTexts.length; i++) {
            int at = chapterTexts[i].indexOf(keyword);
            if (at != -1) {
                link = new Link(new BookLocation(i, 0, at), new BookLocation(i, 0, at + keyword.length()),
                        chapterTexts[i], at, at + keyword.length());
                listener.onLink(link, 1);
                if (++hits >= limit) {
                    listener.onLink(link, 2);
                    return;
                }
            }
        }
        listener.onLink(link, 3);
    }

    @Override
    public void onResume() {
        // The engine would open the file here.
    }
}
