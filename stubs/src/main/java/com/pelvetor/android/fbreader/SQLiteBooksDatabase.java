package com.pelvetor.android.fbreader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for FBReader's library database (part of the FBReader engine, which is not in this
 * build). It opens, or creates, the named SQLite database and becomes the shared instance.
 */
public class SQLiteBooksDatabase {

    private static SQLiteBooksDatabase instance;

    private final SQLiteDatabase database;

    public SQLiteBooksDatabase(Context context, String name) {
        database = context.openOrCreateDatabase(name + ".db", Context.MODE_PRIVATE, null);
        instance = this;
    }

    public interface OnCreateDBFinishCallBack {
        void onCreateFinish();
    }

    /** Opens the database as above and tells the callback once it is ready. */
    public SQLiteBooksDatabase(Context context, String name, OnCreateDBFinishCallBack callBack) {
        this(context, name);
        callBack.onCreateFinish();
    }

    public static SQLiteBooksDatabase Instance() {
        return instance;
    }
}
