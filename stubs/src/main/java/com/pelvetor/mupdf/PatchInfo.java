package com.pelvetor.mupdf;

/** Stand-in for the MuPDF library's type of a pending high-resolution patch render. */
public class PatchInfo {
}
