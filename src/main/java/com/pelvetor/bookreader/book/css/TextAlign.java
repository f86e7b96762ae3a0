/*
 * Horizontal alignment; applyStyleDictionary maps unknown text-align values to LEFT.
 */
package com.pelvetor.bookreader.book.css;

public enum TextAlign {	 	
   CENTER,
   LEFT,
   RIGHT}
