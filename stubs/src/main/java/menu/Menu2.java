// Replacement for SwipeMenuListView (com.baoyz.swipemenulistview, not served by the registry), under the name the code gives it (its SwipeMenu): the buttons of a row's menu.
package menu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Menu2 {
    private final Context context;
    private final List<MenuItem> items = new ArrayList<MenuItem>();

    public Menu2(Context context) {
        this.context = context;
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    public List<MenuItem> getMenuItems() {
        return items;
    }
}
