/*
 * Operations a shelf fragment calls back into its host, covering grid and list style switching,
 * edit state, the message bar, moving, deleting and starring books, folder access, refreshing and
 * cloud completion.
 */
package com.pelvetor.newshelf.listener;

import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.FolderFragment;

import java.util.ArrayList;

import net.simonvt.messagebar.MessageBar;

public interface ShelfFragmentCallBack {
	public void closeToListStyleFragment();

	public void changeToGridStyleFragment();

	public void closeToGridStyleFragment();

	public void changeToListStyleFragment();

	public void onSettingEditState(boolean showEdit);

	public void OnShelfItemClickListener();

	public MessageBar getMessageBar();

	public void moveBookToFolder(ArrayList<BookMetaInfo> mChangeFolderData);
	
	public ArrayList<BookMetaInfo> getCurrentBookDatas();
	
	public void cloudComplete();
	
	public void refreshShelfByGrid(int shelfPages, int shelfOrders, String docinID, boolean isCloudShelf);

	public FolderFragment getFolderFrament();
	
	public void deleteBook(ArrayList<BookMetaInfo> currentDelBookDatas,int oldpage,int newpage);
	
	public void toStar(int oldpage);
	
	public void toggleFolderByShelf();
	
}
