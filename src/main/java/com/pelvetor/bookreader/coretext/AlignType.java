/*
 * Integer alignment codes; BaseString draws JUSTIFY stretched and any other value left aligned.
 */
package com.pelvetor.bookreader.coretext;

public interface AlignType {
	public static final int JUSTIFY = 0;
	public static final int LEFT = 1;
}
