/*
 * Immutable list entry pairing a name with its kind: parent, directory or document.
 */
package com.pelvetor.mupdf;

public class ChoosePDFItem {
	
	enum Type {PARENT, DIR, DOC};
	
	public final Type type;
	public final String name;
	
	public ChoosePDFItem(Type t, String n) {
		type = t; name = n;
	}
}
