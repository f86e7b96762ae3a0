package com.pelvetor.mupdf;

/** Stand-in for the MuPDF library's result of a tap on a text form field. */
public class PassClickResultText {
}
