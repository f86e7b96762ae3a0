/*
 * Callbacks for a shelf edit session: start, end or cancel, a changed book list, and the move,
 * delete, important and inverse actions.
 */
package com.pelvetor.newshelf.listener;

import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;

public interface ShelfEditListener {
	public void onEditStart();
	public void onEditEnd();
	public void onEditCancel();
	public void onBooksChanged(ArrayList<BookMetaInfo> books);
	public void onMove();
	public void onDelete();
	public void onImportant();
	public void onInverse();
}
