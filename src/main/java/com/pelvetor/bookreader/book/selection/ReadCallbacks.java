package com.pelvetor.bookreader.book.selection;

public interface ReadCallbacks {
    interface RangeListener {
        /**
         * Called with the changed selection. The meaning of type is set by the caller.
         */
        void onRangeChanged(Selection2 select, int type);
    }
}
