package com.pelvetor.comtools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells whether a paragraph of a plain-text book is a table-of-contents heading. whichStruct names
 * the kind of heading that the paragraph starts with; the is...StructTOC checks then accept it
 * only when the line is short enough to be a heading rather than body text.
 */
public class TOCTools {

	// Longest heading text after its marker, the book name or the outline number.
	private static final int MAX_TITLE_LENGTH = 30;

	// Kind 1: "第十二章", "第3节", "第一回" ..., or "Chapter 3".
	private static final Pattern CHAPTER = Pattern.compile(
			"^(第\\s*[0-9零〇一二三四五六七八九十百千两]+\\s*[章节回卷篇部集]|[Cc][Hh][Aa][Pp][Tt][Ee][Rr]\\s*[0-9]+)");
	// Kind 3: an outline number such as "1", "1.2" or "1.2.3", then a space, "、" or the end.
	private static final Pattern OUTLINE = Pattern.compile("^([0-9]+(?:\\.[0-9]+)*)(?:[\\s、]|$)");

	/**
	 * "1,<marker>" for a chapter heading, "2" for a line that starts with the book name, "3" for
	 * an outline number, else "0".
	 */
	public static String whichStruct(String content, String bookName) {
		Matcher m = CHAPTER.matcher(content);
		if (m.find()) {
			return "1," + m.group(1);
		}
		if (bookName != null && bookName.length() > 0 && content.startsWith(bookName)) {
			return "2";
		}
		if (OUTLINE.matcher(content).find()) {
			return "3";
		}
		return "0";
	}

	public static boolean isOneStructTOC(String content, int markerLength) {
		return content.length() <= markerLength + MAX_TITLE_LENGTH;
	}

	public static boolean isTwoStructTOC(String content, int bookNameLength) {
		return content.length() > bookNameLength && content.length() <= bookNameLength + MAX_TITLE_LENGTH;
	}

	public static boolean isThirdStructTOC(String content) {
		Matcher m = OUTLINE.matcher(content);
		return m.find() && content.length() <= m.group(1).length() + MAX_TITLE_LENGTH;
	}

	/** 0 for "1", 1 for "1.2", 2 for "1.2.3" ... */
	public static int getLevel(String content) {
		Matcher m = OUTLINE.matcher(content);
		if (!m.find()) {
			return 0;
		}
		return m.group(1).split("\\.").length - 1;
	}
}
