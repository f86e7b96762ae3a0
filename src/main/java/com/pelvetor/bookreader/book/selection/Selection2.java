/*
 * Value for a selected range: start and end positions, its text, a chapter and an offset. All are
 * set once by the constructor and read through getters, though the fields are package-private.
 */
package com.pelvetor.bookreader.book.selection;

import com.pelvetor.bookreader.book.ReadPosition;

public class Selection2 {

    String text;
    ReadPosition start, end = null;
    int chapter;
    int offset;

    public Selection2(ReadPosition start, ReadPosition end, String text, int chapter, int offset) {
        this.start = start;
        this.end = end;
        this.text = text;
        this.chapter = chapter;
        this.offset = offset;
    }

    /**
     * Gives text:chapter:offset, such as "abc:3:12", leaving out the positions.
     */
    public String toString() {
        return text + ":" + chapter + ":" + offset;
    }

    public ReadPosition getStart() {
        return start;
    }

    public ReadPosition getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }

    public int getChapter() {
        return chapter;
    }

    public int getOffset() {
        return offset;
    }
};
