package com.pelvetor.mupdf;

/**
 * Stand-in for the MuPDF library's outline holder (the MuPDF viewer library is absent): the
 * outline state shared with the outline screen. MuPDFActivity clears it when it opens a document.
 */
public class OutlineActivityData {

    private static OutlineActivityData current;

    public static void set(OutlineActivityData data) {
        current = data;
    }
}
