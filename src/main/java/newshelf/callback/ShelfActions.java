/*
 * Shelf-level actions: edit mode, sorting, refreshing, and deleting, moving or selecting books.
 */
package newshelf.callback;

public interface ShelfActions {
    void onEditModeEntered();
    
    void onSortChanged();
    
    void onRefresh();
    
    void onDeleteSelected();
    
    void onMoveSelected();
    
    void onSelectAll();
    
    void onCancelEdit();
}
