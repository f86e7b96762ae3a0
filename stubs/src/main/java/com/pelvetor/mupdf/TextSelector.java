package com.pelvetor.mupdf;

import android.graphics.RectF;

/**
 * Stand-in for the MuPDF library's text selector: walks the lines of a page's text and hands the
 * characters that lie inside the selection rectangle to a TextProcessor, line by line.
 */
public class TextSelector {

    private final TextChar[][] text;
    private final RectF selection;

    public TextSelector(TextChar[][] text, RectF selection) {
        this.text = text;
        this.selection = selection;
    }

    public void select(TextProcessor processor) {
        if (text == null || selection == null) {
            return;
        }
        for (TextChar[] line : text) {
            boolean started = false;
            for (TextChar ch : line) {
                if (RectF.intersects(ch, selection)) {
                    if (!started) {
                        processor.onStartLine();
                        started = true;
                    }
                    processor.onChar(ch);
                }
            }
            if (started) {
                processor.onEndLine();
            }
        }
    }
}
