/*
 * Empty base type for text buffer streams, extended by DocinTxtBufferStream.
 */
package com.pelvetor.bookreader.book.txt;

public class DocinBufferStream {
}
