package com.pelvetor.mupdf;

/** Stand-in for the MuPDF library's page-view interface (the part the reader calls). */
public interface MuPDFView {
    void deselectAnnotation();
}
