/*
 * Enum of four widget kinds; NONE comes first, so its ordinal is zero.
 */
package com.pelvetor.mupdf;

public enum WidgetType {
	NONE,
	TEXT,
	LISTBOX,
	COMBOBOX
}
