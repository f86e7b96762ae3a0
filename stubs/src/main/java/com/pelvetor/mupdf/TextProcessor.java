package com.pelvetor.mupdf;

/** Stand-in for the MuPDF library's selected-text visitor: told each selected line and character. */
public interface TextProcessor {
    void onStartLine();

    void onChar(TextChar ch);

    void onEndLine();
}
