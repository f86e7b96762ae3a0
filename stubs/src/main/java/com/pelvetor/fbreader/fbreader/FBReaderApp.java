package com.pelvetor.fbreader.fbreader;

import com.pelvetor.fbreader.bookmodel.BookModel;
import com.pelvetor.fbreader.library.Book;
import com.pelvetor.fbreader.library.Bookmark;
import com.pelvetor.zlibrary.core.application.ZLApplication;
import com.pelvetor.zlibrary.core.filesystem.ZLFile;
import com.pelvetor.zlibrary.core.options.ZLOption.ZLIntegerRangeOption;
import com.pelvetor.zlibrary.core.options.ZLOption.ZLStringOption;
import com.pelvetor.zlibrary.text.view.ZLTextView;
import com.pelvetor.zlibrary.ui.android.view.ZLAndroidWidget;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public final class FBReaderApp extends ZLApplication {
	public static FBReaderApp instance;
	public static ZLTextView BookTextView;

	public static FBReaderApp Instance() {
		return instance;
	}

	public final ZLStringOption TextSearchPatternOption = new ZLStringOption("TextSearch:Pattern", "");
	public final ZLIntegerRangeOption TopMarginOption = new ZLIntegerRangeOption("Options:TopMargin", 0, 100, 0);
	private final ZLStringOption myColorProfileOption = new ZLStringOption("Options:ColorProfile", "defaultLight");
	public BookModel Model;

	public FBReaderApp(String bookPath) {
		instance = this;
		if (bookPath != null) {
			final Book book = Book.getByFile(ZLFile.createFileByPath(bookPath));
			if (book != null) {
				Model = new BookModel(book);
			}
		}
	}

	public ZLTextView getTextView() {
		return (ZLTextView) getCurrentView();
	}

	@Override
	public ZLAndroidWidget getViewWidget() {
		return (ZLAndroidWidget) super.getViewWidget();
	}

	public String getColorProfileName() {
		return myColorProfileOption.getValue();
	}

	public void startDayStyle() {
		myColorProfileOption.setValue("defaultLight");
	}

	public void startNightStyle() {
		myColorProfileOption.setValue("defaultDark");
	}

	public void setFontSize(int size) {
		com.pelvetor.zlibrary.text.view.style.ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(size);
	}

	public Bookmark addBookmark(int maxLength, boolean visible) {
		final ZLTextView view = getTextView();
		if (Model == null || view == null) {
			return null;
		}
		// This stub passes no model id or text and ignores maxLength; FBReader's own addBookmark
		// also stores an excerpt of the text at the cursor.
		final Bookmark bookmark = new Bookmark(Model.Book, null, view.getStartCursor(), null, visible);
		bookmark.save();
		return bookmark;
	}

	/**
	 * This stub's body is empty; FBReader's version clears the cached layout of its text views.
	 */
	public void clearTextCaches() {
	}

	public void reloadEpubBook(int borderPage) {
	}
}
