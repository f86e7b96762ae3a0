/*
 * Callback for shelf book selection: it receives updates carrying the selected books, the current
 * page's books, the unselected books, a scale value and the select-all checkbox, and it has hooks
 * to select all books or clear the selection.
 */
package newshelf.callback;

import android.widget.CheckBox;

import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;

public interface BookSelectionListener {
    void onSelectionUpdated(ArrayList<BookMetaInfo> hasSelectedList,
                           ArrayList<BookMetaInfo> currentPagerBook,
                           ArrayList<BookMetaInfo> noSelectedList,
                           int scale,
                           CheckBox selectAllCheckBox);
    
    void onSelectAllBooks();
    
    void onClearSelection();
}
