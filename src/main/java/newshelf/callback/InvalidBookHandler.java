/*
 * Handles a book found to be invalid, given its metadata and the checkbox that shows it.
 */
package newshelf.callback;

import android.widget.CheckBox;

import com.pelvetor.newshelf.data.BookMetaInfo;

public interface InvalidBookHandler {
    void solveInvalidBook(BookMetaInfo bookMetaInfo, CheckBox checkBox);
}
