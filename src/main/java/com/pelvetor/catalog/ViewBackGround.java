/*
 * Defines four constants, TOP, MIDDLE, BOTTOM and NOSTYLE, with no fields or methods.
 */
package com.pelvetor.catalog;

enum ViewBackGround {
	TOP,MIDDLE,BOTTOM,NOSTYLE
}
