/*
 * Holds a nested outline as parsed titles and page strings and flattens it into an OutlineItem
 * array, where the first constructor argument is the depth 0, 1 or 2.
 */
package com.pelvetor.mupdf;

import java.util.ArrayList;
import java.util.List;

public class OutlineDTO {

    public List<OutlineBean> outline;

    public static class OutlineBean {

        public String title;
        public String page;
        public List<OutlineBean> down;

    }

    /**
     * Walks the tree parent before children and stops at three levels, so entries below the third
     * level are dropped. Pages are read with Integer.parseInt, so a non-numeric page throws
     * NumberFormatException. Returns null for a null or empty outline.
     */
    public OutlineItem[] getOutline() {
        if(outline == null || outline.size() == 0)
            return null;

        List<OutlineItem> items = new ArrayList<>();
        for (OutlineBean bean : outline) {
            items.add(new OutlineItem(0, bean.title, Integer.parseInt(bean.page)));
            if (bean.down != null && bean.down.size() > 0) {
                for (OutlineBean b : bean.down) {
                    items.add(new OutlineItem(1, b.title, Integer.parseInt(b.page) ));
                    if (b.down != null && b.down.size() > 0) {
                        for (OutlineBean down : b.down) {
                            items.add(new OutlineItem(2, down.title, Integer.parseInt(down.page)));
                        }
                    }
                }
            }
        }
        if (items.size() == 0) return null;
        OutlineItem[] its = new OutlineItem[items.size()];
        return items.toArray(its);
    }
}
