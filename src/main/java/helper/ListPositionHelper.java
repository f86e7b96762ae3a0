package helper;

import android.view.ViewGroup;

/**
 * Which screenful of a list a row is on, for the statistics of an opened document: rows 0 to n-1
 * are screen 1 when n rows fit on the screen, rows n to 2n-1 screen 2, and so on.
 */
public class ListPositionHelper {

    /**
     * @param list     the ListView or RecyclerView, laid out; its shown rows give n
     * @param adapter  the list's adapter
     * @param position the row's position in the list
     */
    public static int getScreenNum(ViewGroup list, Object adapter, int position) {
        int rowsOnScreen = Math.max(1, list.getChildCount());
        return Math.max(0, position) / rowsOnScreen + 1;
    }
}
