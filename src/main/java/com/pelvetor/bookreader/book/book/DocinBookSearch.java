/*
 * Declares an empty class with no fields or methods.
 */
package com.pelvetor.bookreader.book.book;

public class DocinBookSearch {
}
