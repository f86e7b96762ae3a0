/*
 * Wraps a book or a document together with a type string and an ItemKind tag. It has no JSON
 * parsing, so it is filled only through its setters.
 */
package com.pelvetor.bookshop.model;

public class ContentItem{

	/**
	 * Lists the three kinds that setKind can tag an item with.
	 */
	public static enum ItemKind{
		BOOK,DOCUMENT,TITLE
	}
	
	private BookInfo book;
	private BookDocument document;
	private String type;
	private ItemKind kind;//标识当前ContentItem代表的类型
	
	public BookInfo getBook() {
		return book;
	}
	public void setBook(BookInfo book) {
		this.book = book;
	}
	public BookDocument getDocument() {
		return document;
	}
	public void setDocument(BookDocument document) {
		this.document = document;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public ItemKind getKind() {
		return kind;
	}
	public void setKind(ItemKind kind) {
		this.kind = kind;
	}
	
}
