package com.pelvetor.mupdf;

/** Stand-in for MuPDF's outline entry (part of the MuPDF library, not in this build). */
public class OutlineItem {

    public final int level;
    public final String title;
    public final int page;

    public OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }

    public int getLevel() {
        return level;
    }

    public int getPage() {
        return page;
    }
}
