/*
 * Contract for loading annotations at a position, reporting each resulting Selection2 with an int
 * type through RangeListener.
 */
package com.pelvetor.bookreader.book.selection;

import com.pelvetor.bookreader.book.ReadPosition;

public interface ReadCallbacks {
    void loadAnnotations(String key, ReadPosition position, int i, RangeListener callback);

    interface RangeListener {
        void onRangeChanged(Selection2 select, int type);
    }
}
