/*
 * Position in a book: chapter, paragraph within the chapter and character within the paragraph. It
 * also carries a chapter-level stringIndex used as a begin/end sentinel, plus layout coordinates
 * and a width. Ordering depends on the method used. isBefore compares all three levels,
 * compareValue and compareTo ignore the chapter, and value() packs all three. isEqul, toString and
 * the ordering methods ignore stringIndex. The copy constructor, clone, add and minus copy every
 * field except anchorString.
 */
package com.pelvetor.bookreader.book;

import java.io.Serializable;
import java.util.Map;

public class DocinLocation implements Comparable<DocinLocation>, Serializable {
	private static final long serialVersionUID = -7478535548319319981L;
	/**
	 * 章节开始位置的坐标
	 */
	public static int kDTChapterBeginIndex = 0;
	/**
	 * 章节结束位置的坐标
	 */
	public static int kDTChapterEndIndex = Integer.MAX_VALUE;

	/**
	 * 章节index，全书定位，包括章节定位和段落定位
	 */
	public int chapterIndex = 0;
	/**
	 * 在章节中第几段，段落编码
	 */
	public int paragraphIndexInChapter = 0;
	/**
	 * 在段落中第几个字（排版字），字符编码
	 */
	public int stringIndexInParagraph = 0;

	/**
	 * 在章节中第几个字
	 */
	public int stringIndex = 0;
	/**
	 * 全局（整本书）的段落index
	 */
	public int paragraphIndexInBook = 0;
	/**
	 * 文本光标（文本游标）第几个字（画线位置）
	 */
	public int curseIndex = 0;
	/**
	 * 锚点字符串
	 */
	public String anchorString = "";
	/**
	 * 坐标系位置Y值
	 */
	public float positionY;
	/**
	 * 坐标系X值
	 */
	public float positionX;

	/**
	 * 需要位置的一段文本的宽度
	 */
	public float width;

	public DocinLocation() {

	}

	/**
	 * Sets only chapter and chapter-level stringIndex; the paragraph and character indices stay 0.
	 */
	public DocinLocation(int index, int stringIndex) {
		this.chapterIndex = index;
		this.stringIndex = stringIndex;
	}

	/**
	 * Leaves stringIndex at 0, so isChapterBeginner() is true for such a location.
	 */
	public DocinLocation(int index, int paraIndex, int stringIndex) {
		this.chapterIndex = index;
		this.paragraphIndexInChapter = paraIndex;
		this.stringIndexInParagraph = stringIndex;
	}

	public DocinLocation(DocinLocation lo) {
		// anchorString is not copied and stays "".
		this.chapterIndex = lo.chapterIndex;
		this.stringIndex = lo.stringIndex;
		this.paragraphIndexInBook = lo.paragraphIndexInBook;
		this.paragraphIndexInChapter = lo.paragraphIndexInChapter;
		this.stringIndexInParagraph = lo.stringIndexInParagraph;
		this.curseIndex = lo.curseIndex;
		this.positionY = lo.positionY;
		this.positionX = lo.positionX;
		this.width = lo.width;
	}

	/**
	 * @param docinLocation
	 * @return 是否与一个地址坐标相等
	 */
	public boolean isEqul(DocinLocation docinLocation) {
		boolean result = false;
		// null gives false; stringIndex and the coordinates are not compared.
		if (docinLocation != null) {
			if (chapterIndex == docinLocation.chapterIndex
					&& paragraphIndexInChapter == docinLocation.paragraphIndexInChapter
					&& stringIndexInParagraph == docinLocation.stringIndexInParagraph) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * @param docinLocation2
	 * @return 是否比另一个地址坐标靠前
	 */
	public boolean isBefore(DocinLocation docinLocation2) {
		// Strictly before in chapter, then paragraph, then character order; equal locations give
		// false.
		boolean result = true;
		if (chapterIndex < docinLocation2.chapterIndex) {
		} else if (chapterIndex == docinLocation2.chapterIndex) {
			if (paragraphIndexInChapter < docinLocation2.paragraphIndexInChapter) {
			} else if (paragraphIndexInChapter == docinLocation2.paragraphIndexInChapter) {
				if (stringIndexInParagraph < docinLocation2.stringIndexInParagraph) {
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * @return 是否是章节的开始
	 */
	public boolean isChapterBeginner() {
		// Looks only at the chapter-level stringIndex, not the paragraph fields.
		return this.stringIndex == kDTChapterBeginIndex;
	}

	/**
	 * @return 是否是章节的结尾
	 */
	public boolean isChapterEnder() {
		return this.stringIndex == kDTChapterEndIndex;
	}

	/**
	 * @return 返回章节的开始坐标
	 */
	public static DocinLocation beginnerLocation() {
		return new DocinLocation();
	}

	/**
	 * @return 返回章节的结束坐标
	 */
	public static DocinLocation enderLocation() {
		DocinLocation docinLocation = new DocinLocation();
		docinLocation.stringIndex = kDTChapterEndIndex;
		return docinLocation;
	}

	public Map<String, Object> toMap() {
		// Always returns null.
		return null;
	}

	@Override
	public String toString() {
		// Produces e.g. "[1, 2,5]" for chapter 1, paragraph 2, character 5.
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(chapterIndex);
		sb.append(", ");
		sb.append(paragraphIndexInChapter);
		sb.append(",");
		sb.append(stringIndexInParagraph);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * @return 复制当前对象
	 */
	@Override
	public DocinLocation clone() {
		// Same field set as the copy constructor; anchorString stays "".
		DocinLocation tCloneObj = new DocinLocation();
		tCloneObj.chapterIndex = this.chapterIndex;
		tCloneObj.stringIndex = this.stringIndex;
		tCloneObj.paragraphIndexInBook = this.paragraphIndexInBook;
		tCloneObj.paragraphIndexInChapter = this.paragraphIndexInChapter;
		tCloneObj.stringIndexInParagraph = this.stringIndexInParagraph;
		tCloneObj.curseIndex = this.curseIndex;
		tCloneObj.positionY = this.positionY;
		tCloneObj.positionX = this.positionX;
		tCloneObj.width = this.width;
		return tCloneObj;
	}

	// 减运算
	public DocinLocation minus(int i) {
		DocinLocation tCloneObj = new DocinLocation();
		tCloneObj.chapterIndex = this.chapterIndex;
		tCloneObj.stringIndex = this.stringIndex;
		tCloneObj.paragraphIndexInBook = this.paragraphIndexInBook;
		tCloneObj.paragraphIndexInChapter = this.paragraphIndexInChapter;
		// Moves only the in-paragraph index and does not carry into the paragraph index.
		tCloneObj.stringIndexInParagraph = this.stringIndexInParagraph - i;
		tCloneObj.curseIndex = this.curseIndex;
		tCloneObj.positionY = this.positionY;
		tCloneObj.positionX = this.positionX;
		tCloneObj.width = this.width;
		return tCloneObj;
	}

	// 加法运算
	public DocinLocation add(int i) {
		DocinLocation tCloneObj = new DocinLocation();
		tCloneObj.chapterIndex = this.chapterIndex;
		tCloneObj.stringIndex = this.stringIndex;
		tCloneObj.paragraphIndexInBook = this.paragraphIndexInBook;
		tCloneObj.paragraphIndexInChapter = this.paragraphIndexInChapter;
		// Moves only the in-paragraph index, so a large i does not roll into the next paragraph.
		tCloneObj.stringIndexInParagraph = this.stringIndexInParagraph + i;
		tCloneObj.curseIndex = this.curseIndex;
		tCloneObj.positionY = this.positionY;
		tCloneObj.positionX = this.positionX;
		tCloneObj.width = this.width;
		return tCloneObj;
	}

	public long compareValue() {
		// paragraph * 1024 + character, e.g. (2,5) gives 2053. This orders correctly only while
		// character indices stay below 1024, and it ignores the chapter.
		return (this.paragraphIndexInChapter << 10)
				+ this.stringIndexInParagraph;
	}

	/**
	 * @param another
	 * @return 比较两个坐标位置的先后
	 */
	@Override
	public int compareTo(DocinLocation another) {

		// Only the sign is meaningful; locations in different chapters can compare as equal.
		return (int) (this.compareValue() - another.compareValue());
	}

	public long value() {
		// chapter * 2^20 + paragraph * 2^10 + character, e.g. (1,2,5) gives 1048576 + 2048 + 5 =
		// 1050629. The fields don't overlap while paragraph and character stay below 1024.
		long a = this.chapterIndex << 20;
		long b = this.paragraphIndexInChapter << 10;
		long c = this.stringIndexInParagraph;
		return a + b + c;
	}
}
