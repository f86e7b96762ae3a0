/*
 * Pairs a book's id and name with its chapter list; setChapters stores the given ArrayList itself,
 * so later edits to it are seen here.
 */
package app.chapter;

import java.util.ArrayList;

public class ChapterList {
	public String bookId;
	public String bookName;
	public ArrayList<ChapterInfo2> chapters;

	public ArrayList<ChapterInfo2> getChapters() {
		return chapters;
	}

	public String getBookName() {
		return bookName;
	}

	public void setChapters(ArrayList<ChapterInfo2> chapters) {
		this.chapters = chapters;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setBookName(String bb) {
		this.bookName = bb;
	}
}
