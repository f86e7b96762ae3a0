/*
 * Contract for a folder view inside the shelf. It covers opening, closing, renaming and refreshing
 * the folder, and adding, removing or moving books between indices. It also tracks selection mode
 * and the selected books, reports progress, and exposes the folder fragment and message bar to
 * callers.
 */
package newshelf.callback;

import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.FolderFragment;

import java.util.ArrayList;

import net.simonvt.messagebar.MessageBar;

public interface FolderActions {
    void onFolderOpened();
    
    void onFolderClosed();
    
    void onBooksAdded(ArrayList<BookMetaInfo> books);
    
    void onBooksRemoved(ArrayList<BookMetaInfo> books);
    
    void onBooksMoved(ArrayList<BookMetaInfo> books, int srcIndex, int desIndex);
    
    void onFolderRenamed(String favoName);
    
    FolderFragment getFolderFragment();
    
    void onFolderRefresh();
    
    ArrayList<BookMetaInfo> getSelectedBooks();
    
    void setSelectMode(boolean isFolderSelectMode);
    
    void onSelectionCleared();
    
    MessageBar getMessageBar();
    
    void onSelectionChanged(boolean isAddScale, ArrayList<BookMetaInfo> selectedBooks);
    
    void onProgressChanged(int progress);
}
