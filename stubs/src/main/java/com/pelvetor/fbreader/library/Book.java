package com.pelvetor.fbreader.library;

import com.pelvetor.zlibrary.core.filesystem.ZLFile;
import com.pelvetor.zlibrary.text.view.ZLTextFixedPosition;
import com.pelvetor.zlibrary.text.view.ZLTextPosition;

import java.util.HashMap;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public class Book {
	private static final HashMap<String, Book> ourBooks = new HashMap<String, Book>();

	public final ZLFile File;
	private final long myId;
	private ZLTextPosition myStoredPosition;

	private Book(long id, ZLFile file) {
		myId = id;
		File = file;
	}

	/** The book for this file, made once per path in this process; null without a file. */
	public static synchronized Book getByFile(ZLFile file) {
		if (file == null || !file.exists()) {
			return null;
		}
		Book book = ourBooks.get(file.getPath());
		if (book == null) {
			book = new Book(ourBooks.size() + 1, file);
			ourBooks.put(file.getPath(), book);
		}
		return book;
	}

	public long getId() {
		return myId;
	}

	public String getLanguage() {
		return null;
	}

	public void reloadInfoFromDatabase() {
	}

	public ZLTextPosition getStoredPosition() {
		return myStoredPosition;
	}

	public void storePosition(ZLTextPosition position) {
		myStoredPosition = new ZLTextFixedPosition(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
	}
}
