/*
 * Abstract base that holds the search action name and a static searchKey, initially null and
 * shared by every subclass.
 */
package com.pelvetor.broadcast;

import android.content.BroadcastReceiver;

public abstract class BookSearchBroadcastReceiver extends BroadcastReceiver {

    public static String searchAction = "com.pelvetor.book.search";
    public static String searchKey;
}
