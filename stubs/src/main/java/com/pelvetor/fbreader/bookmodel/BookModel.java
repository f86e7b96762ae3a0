package com.pelvetor.fbreader.bookmodel;

import com.pelvetor.fbreader.library.Book;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public class BookModel {
	public final Book Book;
	public final TOCTree TOCTree = new TOCTree(null);

	public BookModel(Book book) {
		Book = book;
	}
}
