/*
 * Lists the books of a FeedItem list without their covers and skips the first item. Each row
 * position is shifted by one onto the underlying list, so the count, item lookup and binding all
 * agree on that offset.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.R;

import java.util.ArrayList;

import app.model3.BookInfo;
import app.model3.FeedItem;

public class BSBooklistPartNoDetailAdapter extends BaseAdapter {
    private ArrayList<FeedItem> mList;
    private Context mContext;
    private LayoutInflater inflater;

    public BSBooklistPartNoDetailAdapter(ArrayList<FeedItem> list, Context context) {
        this.mList = list;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The first item is excluded, so a list of 5 items gives 4 rows. A list of 1 item, an
        // empty list or a null list gives 0 rows.
        if (mList != null && mList.size() > 0) {
            return mList.size() - 1;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Row p maps to list index p + 1, and valid p runs from 0 to size - 2. For example, with a
        // size of 5, row 3 reads index 4.
        if (mList != null && mList.size() > 0 && position >= 0 && position < mList.size() - 1) {
            return mList.get(position + 1);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoDetailItemHolder holder;
        if (convertView == null) {
            holder = new NoDetailItemHolder();
            convertView = inflater.inflate(R.layout.item_book_booklist_part_nodetail, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.booklist_part_list_title);
            holder.author = (TextView) convertView.findViewById(R.id.booklist_part_list_author);
            holder.summary = (TextView) convertView.findViewById(R.id.booklist_part_list_summary);
            convertView.setTag(holder);
        } else {
            holder = (NoDetailItemHolder) convertView.getTag();
        }
        // Goes through getItem so the one-item offset is applied. The item must carry a book with
        // book details.
        BookInfo book = ((FeedItem) getItem(position)).getBook();
        holder.title.setText(book.getTitle());
        holder.author.setText(book.getAuthor());
        holder.summary.setText(book.getBook_detail().getSummary());
        return convertView;
    }

    public class NoDetailItemHolder {
        public TextView title;
        public TextView author;
        public TextView summary;
    }

}
