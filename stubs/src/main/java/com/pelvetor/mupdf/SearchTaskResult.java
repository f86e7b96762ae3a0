package com.pelvetor.mupdf;

import android.graphics.RectF;

/** Stand-in for the MuPDF library's search hit: the text, its page and its boxes; one is current. */
public class SearchTaskResult {

    private static SearchTaskResult current;

    public final String txt;
    public final int pageNumber;
    public final RectF[] searchBoxes;

    public SearchTaskResult(String txt, int pageNumber, RectF[] searchBoxes) {
        this.txt = txt;
        this.pageNumber = pageNumber;
        this.searchBoxes = searchBoxes;
    }

    public static SearchTaskResult get() {
        return current;
    }

    public static void set(SearchTaskResult result) {
        current = result;
    }
}
