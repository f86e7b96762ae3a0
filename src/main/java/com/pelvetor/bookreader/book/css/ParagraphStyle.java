/*
 * Paragraph layout values for one element. Of these, applyStyleDictionary sets only mTextAlign,
 * which stays null until a text-align property appears.
 */
package com.pelvetor.bookreader.book.css;

public class ParagraphStyle {
	public TextAlign mTextAlign;
	public float firstLineHeadIndent;//first line
	public float headIndent;//body lines
	public float tailIndent;
	public float lineHeightMultiple;//行距倍数
	public float maximumLineHeight;
	public float minimumLineHeight;
	public float paragraphSpacingBefore;//段与段的距离
	public float paragraphSpacing;
	public float defaultTabInterval;
}
