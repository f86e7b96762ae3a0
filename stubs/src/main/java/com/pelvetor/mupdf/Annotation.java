package com.pelvetor.mupdf;

import android.graphics.RectF;

/** Stand-in for the MuPDF library's page annotation: its box and the kind of markup. */
public class Annotation extends RectF {

    public enum Type { HIGHLIGHT, UNDERLINE, STRIKEOUT, INK }
}
