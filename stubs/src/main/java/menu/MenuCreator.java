// Replacement for SwipeMenuListView (com.baoyz.swipemenulistview, not served by the registry), under the name the code gives it (its SwipeMenuCreator): fills the menu of each row.
package menu;

public interface MenuCreator {
    void create(Menu2 menu);
}
