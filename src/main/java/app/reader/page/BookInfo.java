/*
 * Plain holder for a book's metadata (ISBN, title, summary, cover address, language, id,
 * publisher) and its chapter names. Each field is public and has a matching getter and setter. No
 * method validates, copies or defaults anything, so every field is null until it is set, and
 * setChapters keeps the caller's list itself, so later changes to that list show through
 * getChapters.
 */
package app.reader.page;

import java.util.ArrayList;

public class BookInfo {
	public String isbn;
	public ArrayList<String> chapters;
	public String summary;
	public String coverUrl;
	public String title;
	public String language;
	public String bookId;
	public String publisher;

	public String getIsbn() {
		return isbn;
	}

	public ArrayList<String> getChapters() {
		return chapters;
	}

	public String getSummary() {
		return summary;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getLanguage() {
		return language;
	}

	public String getBookId() {
		return bookId;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public void setChapters(ArrayList<String> chapters) {
		this.chapters = chapters;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

}
