package com.pelvetor.bookreader.book.txt;

/**
 * A byte range of a TXT file, from startCursor up to endCursor: the part a chapter or a
 * paragraph covers, read through CTXT.synReadBuffer_.
 */
public class CursorRange {

    public int startCursor;
    public int endCursor;
}
