/*
 * Operations a shelf view offers: opening a folder by id and name with optional animation, moving
 * books into a folder, reading and clearing the selection, refreshing or updating the shelf, and
 * getShelfAdapter, which returns a DocinShelfFragment.FolderType.
 */
package com.pelvetor.newshelf.listener;

import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;

import java.util.ArrayList;

public interface ShelfViewCallback {
	public void openFolder(long folderId, String folderName, boolean isAnimation);
	public void updateShelfView();
	public void moveBooks(ArrayList<BookMetaInfo> books, long folderId, String folderName);
	public ArrayList<BookMetaInfo> getSelectedBooks2();
	public DocinShelfFragment.FolderType getShelfAdapter();
	public void clearSelection();
	public void refreshShelf();
}
