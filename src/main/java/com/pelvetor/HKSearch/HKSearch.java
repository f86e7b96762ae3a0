/*
 * Pairs an array of TextChar entries with a byte buffer; the constructor stores both references as
 * given.
 */
package com.pelvetor.HKSearch;

import com.pelvetor.mupdf.TextChar;

public class HKSearch {
    public TextChar[] textRects;
    public byte[] StringBuf;

    public HKSearch(TextChar textRects[], byte[] StringBuf) {
        this.textRects = textRects;
        this.StringBuf = StringBuf;
    }
}
