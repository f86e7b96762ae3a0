/*
 * Combines child filters into one: AndFilter accepts an item only if every child accepts it, and
 * OrFilter accepts it if any child does, both checking children in list order and stopping at the
 * first result that decides it. Children live in the shared filters list, while count caches its
 * size, and matches loops only up to count. So any change to the list must be followed by
 * updateCount. OrFilter can grow through addFilter, and the last child can be read or swapped
 * through peekLast and replaceLast.
 */
package app.filter2;

import common.StringUtils;
import dom.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public abstract class CompositeFilter extends Filter {

    protected final ArrayList<Filter> filters = new ArrayList<>();
    /**
     * Number of children that matches checks; it follows filters only when updateCount runs, not
     * when the list itself changes.
     */
    protected int count = 0;

    protected CompositeFilter() {
    }

    /**
     * Copies the given children in their order and then syncs count; addAll throws
     * NullPointerException if fs is null.
     */
    protected CompositeFilter(Collection<Filter> fs) {
        this();
        filters.addAll(fs);
        updateCount();
    }

    /**
     * Swaps the child at index count - 1 without changing count; on an empty filter the index is
     * -1 and ArrayList.set throws IndexOutOfBoundsException.
     */
    public void replaceLast(Filter f) {
        filters.set(count - 1, f);
    }

    /**
     * Returns null instead of throwing when there are no children.
     */
    public Filter peekLast() {
        return count > 0 ? filters.get(count - 1) : null;
    }

    /**
     * Must run after each change to filters, or matches will skip new children or read past
     * removed ones.
     */
    protected void updateCount() {
        count = filters.size();
    }

    public static final class AndFilter extends CompositeFilter {

        public AndFilter(Collection<Filter> fs) {
            super(fs);
        }

        public AndFilter(Filter... fs) {
            this(Arrays.asList(fs));
        }

        @Override
        public boolean matches(Item root, Item i) {
            // Returns false at the first child that rejects the item; with no children the loop is
            // skipped, so an empty AND accepts every item.
            for (int k = 0; k < count; k++) {
                if (!filters.get(k).matches(root, i)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            return StringUtils.join(filters, " ");
        }
    }

    public static final class OrFilter extends CompositeFilter {

        public OrFilter() {
        }

        public OrFilter(Collection<Filter> fs) {
            if (count > 1) {
                filters.add(new AndFilter(fs));
            } else {
                filters.addAll(fs);
            }
            updateCount();
        }

        public OrFilter(Filter... fs) {
            this(Arrays.asList(fs));
        }

        @Override
        public boolean matches(Item root, Item i) {
            // Returns true at the first child that accepts the item; with no children it returns
            // false, so an empty OR matches nothing.
            for (int k = 0; k < count; k++) {
                if (filters.get(k).matches(root, i)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Appends and resyncs count, so the next matches call sees the new child.
         */
        public void addFilter(Filter f) {
            filters.add(f);
            updateCount();
        }

        @Override
        public String toString() {
            return StringUtils.join(filters, ", ");
        }
    }
}
