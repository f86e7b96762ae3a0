/*
 * Lists ten block kinds: heading levels h1 to h6, plus none, title, image and text.
 */
package com.zenvivel.bookreader.b;

public enum BlockType {
    h1, h2, h3, h4, h5, h6, none, title, image, text
}
