package com.pelvetor.mupdf;

/** Stand-in for the MuPDF library's result of a tap on a choice form field. */
public class PassClickResultChoice {
}
