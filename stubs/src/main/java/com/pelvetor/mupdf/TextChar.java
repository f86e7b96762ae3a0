package com.pelvetor.mupdf;

import android.graphics.RectF;

/** Stand-in for MuPDF's text character box (part of the MuPDF library, not in this build). */
public class TextChar extends RectF {

    public TextChar(RectF rect) {
        super(rect);
    }
}
