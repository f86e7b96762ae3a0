/*
 * Names the kinds of page element a hit can report: none, a widget, an annotation, a digest or a
 * note.
 */
package com.pelvetor.mupdf;

public enum Hit {Nothing, Widget,Annotation,Digest,Note };
