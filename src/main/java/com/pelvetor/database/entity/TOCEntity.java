package com.pelvetor.database.entity;

/**
 * One entry of a book's table of contents, a row of table toc: the title, its level and where it
 * starts (chapter, paragraph in the chapter, character in the paragraph).
 */
public class TOCEntity {

	private long id;
	private long bookId;
	private String content;
	private int level;
	private int chapterIndex;
	private int paragraphIndexInChapter;
	private int stringIndexInParagraph;
	/** Paragraph index, in the chapter, of the text the entry points at (TXT books). */
	private int contentParagraphIndexInChapter;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getParagraphIndexInChapter() {
		return paragraphIndexInChapter;
	}

	public void setParagraphIndexInChapter(int paragraphIndexInChapter) {
		this.paragraphIndexInChapter = paragraphIndexInChapter;
	}

	public int getStringIndexInParagraph() {
		return stringIndexInParagraph;
	}

	public void setStringIndexInParagraph(int stringIndexInParagraph) {
		this.stringIndexInParagraph = stringIndexInParagraph;
	}

	public int getContentParagraphIndexInChapter() {
		return contentParagraphIndexInChapter;
	}

	public void setContentParagraphIndexInChapter(int contentParagraphIndexInChapter) {
		this.contentParagraphIndexInChapter = contentParagraphIndexInChapter;
	}
}
