package app.model;

/**
 * One cell of the lottery grid: its prize (position, the amount shown), whether it is the drawn
 * cell (selected) and whether it has been turned over (checked).
 */
public class ItemState {
    public int position;
    public boolean selected;
    public boolean checked;

    public ItemState(int position) {
        this.position = position;
    }
}
