/*
 * Holds the descriptive data of one cloud item, namely an id, title, author, publisher, ISBN,
 * category, description, thumbnail reference and URL, as a plain bean with no checks or
 * conversion. publisher and isbn have setters but no getters, so other code in this package can
 * read them only through the package-private fields.
 */
package com.pelvetor.book.sync;

public class CloudNote {

	long id;
	String title;
	String author;
	String publisher;
	String isbn;
	String category;
	String description;
	String thumbnail;
	String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

}
