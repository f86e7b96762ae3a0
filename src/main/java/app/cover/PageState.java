package app.cover;

import app.notify.ReaderConfigEntity;

public class PageState extends ReaderConfigEntity {
    public int index = 0;
    public boolean selected = false;

    /**
     * Overwrites both fields in one call; newIndex is stored without any range check.
     */
    public void update(int newIndex, boolean newSelected) {
        index = newIndex;
        selected = newSelected;
    }
}
