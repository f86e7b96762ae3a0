/*
 * A position in a book, made of a chapter index, a paragraph index within the chapter and a
 * character index within the paragraph, plus book-wide and layout fields. It converts to and from
 * BookLocation and JSON, tests and computes order, and shifts the character index. Equality,
 * isBefore and compareTo use only the main indexes. The chapter and string indexes are never
 * consulted by compareTo. stringIndex doubles as a chapter begin or end marker through the two
 * static sentinels.
 */
package com.pelvetor.bookreader.book;

import java.io.Serializable;
import java.util.Map;

import app.reader.data.BookLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadPosition implements Serializable, Comparable<ReadPosition> {
	private static final long serialVersionUID = -7478535548319319981L;
	public static int kDTChapterBeginIndex = 0;
	/**
	 * Used as the stringIndex value that marks a chapter's end. These sentinels are not final, so
	 * assignments elsewhere would change both the tests and enderLocation.
	 */
	public static int kDTChapterEndIndex = Integer.MAX_VALUE;
	public int chapterIndex = 0; //位置对应章节的编号
	public int paragraphIndexInChapter = 0; //位置对应段落在章节中的编号
	public int stringIndexInParagraph = 0; //位置对应字符在段落中的编号
	public int stringIndex = 0;
	public int paragraphIndexInBook = 0; //位置对应段落在整本书中的编号
	public int curseIndex = 0;
	public float positionY;
	public float positionX;
	public float width;
	public String anchorString = "";

	public ReadPosition() {
	}

	public ReadPosition(int chapterIndex, int stringIndex) {
		this.chapterIndex = chapterIndex;
		this.stringIndex = stringIndex;
	}

	public ReadPosition(int chapterIndex, int paragraphIndexInChapter, int stringIndexInParagraph) {
		super();
		this.chapterIndex = chapterIndex;
		this.paragraphIndexInChapter = paragraphIndexInChapter;
		this.stringIndexInParagraph = stringIndexInParagraph;
	}

	/**
	 * Copies the index, coordinate and width fields. anchorString is not copied, unlike in
	 * clone().
	 */
	public ReadPosition(ReadPosition position) {
		super();
		this.chapterIndex = position.chapterIndex;
		this.stringIndex = position.stringIndex;
		this.paragraphIndexInBook = position.paragraphIndexInBook;
		this.paragraphIndexInChapter = position.paragraphIndexInChapter;
		this.stringIndexInParagraph = position.stringIndexInParagraph;
		this.curseIndex = position.curseIndex;
		this.positionY = position.positionY;
		this.positionX = position.positionX;
		this.width = position.width;
	}

	/**
	 * The native engine (CBookInterfaceImp) takes and returns BookLocation, the same position
	 * under its other name. These copy every field across; null stays null.
	 */
	public static ReadPosition fromLocation(BookLocation location) {
		if (location == null)
			return null;
		ReadPosition pos = new ReadPosition(location.chapterIndex, location.paragraphIndexInChapter, location.stringIndexInParagraph);
		pos.stringIndex = location.stringIndex;
		pos.paragraphIndexInBook = location.paragraphIndexInBook;
		pos.curseIndex = location.curseIndex;
		pos.positionY = location.positionY;
		pos.positionX = location.positionX;
		pos.width = location.width;
		pos.anchorString = location.anchorString;
		return pos;
	}

	public static BookLocation toLocation(ReadPosition pos) {
		if (pos == null)
			return null;
		BookLocation location = new BookLocation(pos.chapterIndex, pos.paragraphIndexInChapter, pos.stringIndexInParagraph);
		location.stringIndex = pos.stringIndex;
		location.paragraphIndexInBook = pos.paragraphIndexInBook;
		location.curseIndex = pos.curseIndex;
		location.positionY = pos.positionY;
		location.positionX = pos.positionX;
		location.width = pos.width;
		location.anchorString = pos.anchorString;
		return location;
	}

	/**
	 * Reads the keys at the top level of the given object. Pass the inner "readInfo" object that
	 * toJson produces, not the whole result. If a key is missing, fields already read keep their
	 * values and the rest stay 0.
	 */
	public ReadPosition(JSONObject json) {
		super();

		try {
			this.chapterIndex = json.getInt("chapterindex");
			this.paragraphIndexInChapter = json.getInt("paragraphindex");
			this.stringIndexInParagraph = json.getInt("stringindex");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * JSON "stringindex" carries stringIndexInParagraph, not stringIndex.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			JSONObject readInfo = new JSONObject();
			readInfo.put("chapterindex", this.chapterIndex);
			readInfo.put("stringindex", this.stringIndexInParagraph);
			readInfo.put("paragraphindex", this.paragraphIndexInChapter);
			json.put("readInfo", readInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;

	}

	/**
	 * Null-safe. Compares only chapter, paragraph in chapter and character in paragraph.
	 */
	public boolean isEqul(ReadPosition pos) {
		boolean result = false;
		if (pos != null && this.chapterIndex == pos.chapterIndex && this.paragraphIndexInChapter == pos.paragraphIndexInChapter
				&& this.stringIndexInParagraph == pos.stringIndexInParagraph)
			result = true;
		return result;
	}

	/**
	 * Strictly before: an equal position returns false. A null argument throws
	 * NullPointerException.
	 */
	public boolean isBefore(ReadPosition pos) {
		boolean result = true;
		if (this.chapterIndex < pos.chapterIndex)
			return true;
		else if (this.chapterIndex > pos.chapterIndex)
			return false;
		else if (this.paragraphIndexInChapter < pos.paragraphIndexInChapter)
			return true;
		else if (this.paragraphIndexInChapter > pos.paragraphIndexInChapter)
			return false;
		else if (this.stringIndexInParagraph < pos.stringIndexInParagraph)
			return true;
		else
			result = false;

		return result;
	}

	/**
	 * Because the begin sentinel is 0, any position whose stringIndex was never set counts as a
	 * chapter beginning.
	 */
	public boolean isChapterBeginner() {
		return this.stringIndex == kDTChapterBeginIndex;
	}

	public boolean isChapterEnder() {
		return this.stringIndex == kDTChapterEndIndex;
	}

	public static ReadPosition beginnerLocation() {
		return new ReadPosition();
	}

	public static ReadPosition enderLocation() {
		ReadPosition position = new ReadPosition();
		position.stringIndex = kDTChapterEndIndex;
		return position;
	}

	public Map<String, Object> toMap() {
		return null;
	}

	@Override
	public String toString() {
		return "[" + this.chapterIndex + ", " + this.paragraphIndexInChapter + "," + this.stringIndexInParagraph + "]";
	}

	@Override
	public ReadPosition clone() {
		ReadPosition pos = new ReadPosition();
		pos.chapterIndex = this.chapterIndex;
		pos.stringIndex = this.stringIndex;
		pos.paragraphIndexInBook = this.paragraphIndexInBook;
		pos.paragraphIndexInChapter = this.paragraphIndexInChapter;
		pos.stringIndexInParagraph = this.stringIndexInParagraph;
		pos.curseIndex = this.curseIndex;
		pos.positionY = this.positionY;
		pos.positionX = this.positionX;
		pos.width = this.width;
		pos.anchorString = this.anchorString;
		return pos;
	}

	/**
	 * Only stringIndexInParagraph changes, and nothing moves into the previous paragraph, so 3
	 * minus 5 gives -2. anchorString is not copied.
	 */
	public ReadPosition minus(int stringCount) {
		ReadPosition pos = new ReadPosition();
		pos.chapterIndex = this.chapterIndex;
		pos.stringIndex = this.stringIndex;
		pos.paragraphIndexInBook = this.paragraphIndexInBook;
		pos.paragraphIndexInChapter = this.paragraphIndexInChapter;
		pos.stringIndexInParagraph = this.stringIndexInParagraph - stringCount;
		pos.curseIndex = this.curseIndex;
		pos.positionY = this.positionY;
		pos.positionX = this.positionX;
		pos.width = this.width;
		return pos;
	}

	/**
	 * Only stringIndexInParagraph grows. The result can point past the paragraph's end, because
	 * nothing moves into the next paragraph.
	 */
	public ReadPosition add(int stringCount) {
		ReadPosition pos = new ReadPosition();
		pos.chapterIndex = this.chapterIndex;
		pos.stringIndex = this.stringIndex;
		pos.paragraphIndexInBook = this.paragraphIndexInBook;
		pos.paragraphIndexInChapter = this.paragraphIndexInChapter;
		pos.stringIndexInParagraph = this.stringIndexInParagraph + stringCount;
		pos.curseIndex = this.curseIndex;
		pos.positionY = this.positionY;
		pos.positionX = this.positionX;
		pos.width = this.width;
		return pos;
	}

	/**
	 * Example: paragraph 2, character 5 gives 2 * 1048576 + 5 = 2097157. The chapter is ignored,
	 * and order holds while the character index stays below 2^20.
	 */
	public long compareValue() {
		return ((long) paragraphIndexInChapter << 20) + stringIndexInParagraph;
	}

	@Override
	public int compareTo(ReadPosition o) { //比较同一章节内两个位置的先后
		// Meaningful only for two positions in the same chapter, since compareValue leaves the
		// chapter out.
		return Long.compare(compareValue(), o.compareValue());
	}

	/**
	 * The shifts are done in int before widening. Example: chapter 1, paragraph 2, character 3
	 * gives 1048576 + 2048 + 3 = 1050627. Order holds only while the paragraph and character
	 * indexes stay below 1024.
	 */
	public long value() {
		return (chapterIndex << 20) + (paragraphIndexInChapter << 10)
				+ stringIndexInParagraph;
	}
}
