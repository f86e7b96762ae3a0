/*
 * Abstract shelf adapter that makes solveInvalidBook and uploadBook no-ops. Subclasses then
 * implement handlerRecentBooks and BaseAdapter's list methods.
 */
package com.pelvetor.newshelf.data;

import android.content.Context;
import android.widget.CheckBox;

import net.simonvt.messagebar.MessageBar;

public abstract class BookShelfBaseImplAdapter extends BookShelfBaseAdapter {

    public BookShelfBaseImplAdapter(Context context, MessageBar messageBar) {
        super(context, messageBar);
    }

    @Override
    public void solveInvalidBook(BookMetaInfo bookInfo, CheckBox viewRoot) {
    }

    @Override
    public void uploadBook(BookMetaInfo bookData) {
    }

}
