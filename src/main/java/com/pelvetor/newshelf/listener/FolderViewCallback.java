/*
 * Contract for the view that shows one folder's books. It enters and leaves edit mode and takes in
 * books, title, selection and sort mode. It also exposes the FolderFragment, the selected books
 * and a MessageBar.
 */
package com.pelvetor.newshelf.listener;

import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.FolderFragment;

import java.util.ArrayList;

import net.simonvt.messagebar.MessageBar;

public interface FolderViewCallback {
	void onFolderEnter();

	/**
	 * 是否处于编辑状态
	 */
	boolean isEditMode();

	void exitEditMode();

	void setBooks(ArrayList<BookMetaInfo> books);

	void updateBooks(ArrayList<BookMetaInfo> books, int lastFirstVisiblePosition,
			int offset);

	void setFolderTitle(String folderTitle);

	void setSelectionState(boolean checked, ArrayList<BookMetaInfo> books);

	void setSortMode(int sortMode);

	void onRefresh();

	void onBack();

	void onClear();

	FolderFragment getFolderFragment();

	ArrayList<BookMetaInfo> getSelectedBooks();
	
	MessageBar getMessageBar();
}
