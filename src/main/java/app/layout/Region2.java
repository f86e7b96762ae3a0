/*
 * Mutable record of a labelled span, given by start and length, with an offset, a priority and a
 * selection flag.
 */
package app.layout;

public class Region2 {
    public String label;
    public int start;
    public int length;
    public int offset;
    public int priority;

    public boolean selected;

    /**
     * Arguments run label, start, length, priority, offset; offset comes last even though it is
     * declared before priority.
     */
    public Region2(String label, int start, int length, int priority, int offset) {
        this.label = label;
        this.start = start;
        this.length = length;
        this.offset = offset;
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public int getLength() {
        return length;
    }

    public String getLabel() {
        return label;
    }

    public int getOffset() {
        return offset;
    }

    public int getStart() {
        return start;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
