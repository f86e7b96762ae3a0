/*
 * View contract for the shelf. It receives loaded books together with a favorite count and a
 * first-load flag, refreshes the shelf and toggles the empty state. It also reports folder changes
 * by position and name and gives the current sort type.
 */
package newshelf.callback;

import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;

import java.util.ArrayList;

public interface ShelfView {
    void onBooksLoaded(ArrayList<BookMetaInfo> books, long favoriteCount, String firstLoad);
    
    void refreshShelf();
    
    ArrayList<BookMetaInfo> getBooks();
    
    void hideEmpty();
    
    void showEmpty();
    
    void onFolderChanged(long position, String fileName, boolean sort);
    
    DocinShelfFragment.FolderType getSortType();
}
