/*
 * Adapts a list of ShelfEntry items, shared with the caller, into plain TextView rows for a
 * ListView. The entry's kind decides the text and weight: a book shows its title and an optional
 * author, a document its title, and any other kind its label in bold. The caller's list is read
 * live, so the adapter needs notifyDataSetChanged after that list changes.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.model3.BookInfo;
import app.model3.ShelfEntry;

/**
 * Search result list of the book search: book rows, then a heading row, then document rows, as
 * BookSearchBooklistFragment puts them into the list it hands in.
 */
public class BookSearchResultListAdapter extends BaseAdapter {

    private final ArrayList<ShelfEntry> items;
    private final Context context;

    public BookSearchResultListAdapter(ListView listView, ArrayList<ShelfEntry> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** The entry at position, or null outside the list (the list header reads as position -1). */
    @Override
    public ShelfEntry getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled TextView is reused. Padding, typeface and text are all set again below on
        // every call, so a reused row keeps nothing from its previous entry.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Converts 12dp to pixels, and the int cast drops fractions: density 2.75 gives 33px,
        // while 1.33 gives 15.96, stored as 15.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        ShelfEntry entry = items.get(position);
        String text;
        switch (entry.getKind()) {
            case BOOK:
                BookInfo book = entry.getBook();
                // TextUtils.isEmpty treats a null or empty author alike, leaving the title alone
                // on one line. Otherwise the author goes on a second line.
                text = TextUtils.isEmpty(book.getAuthor()) ? book.getTitle() : book.getTitle() + "\n" + book.getAuthor();
                row.setTypeface(Typeface.DEFAULT);
                break;
            case DOCUMENT:
                text = entry.getDocument().title;
                row.setTypeface(Typeface.DEFAULT);
                break;
            default:
                // Any kind other than BOOK or DOCUMENT, such as the heading row between the two
                // groups, shows its label in bold.
                text = entry.getLabel();
                row.setTypeface(Typeface.DEFAULT_BOLD);
                break;
        }
        row.setText(text);
        return row;
    }
}
