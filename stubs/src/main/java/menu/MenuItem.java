// Replacement for SwipeMenuListView (com.baoyz.swipemenulistview, not served by the registry), under the name the code gives it (its SwipeMenuItem): one button of a row's menu.
package menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class MenuItem {
    private final Context context;
    private Drawable background;
    private int width;
    private int iconResource;

    public MenuItem(Context context) {
        this.context = context;
    }

    /** The button's background. */
    public void setActiveIcon(Drawable background) {
        this.background = background;
    }

    /** The button's width in pixels. */
    public void setFlags(int width) {
        this.width = width;
    }

    public void setIconResource(int resId) {
        this.iconResource = resId;
    }

    public Drawable getBackground() {
        return background;
    }

    public int getWidth() {
        return width;
    }

    public int getIcon() {
        return iconResource;
    }
}
