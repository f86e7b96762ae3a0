/*
 * Kinds of content a cursor marks: six heading levels, none, title, image and text.
 */
package com.zenvivel.bookreader.bean;

public enum BookDrawType {
    h1, h2, h3, h4, h5, h6, none, title, image, text
}
