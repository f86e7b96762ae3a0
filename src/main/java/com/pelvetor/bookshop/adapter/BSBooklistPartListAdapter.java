/*
 * Binds a list of FeedItems to rows that each show one book's cover, title, author and summary.
 * Child views are cached in a holder kept in each row's tag so recycled rows skip the findViewById
 * lookups. Every item is read as a book.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import image.ImageOptions;
import app.model3.BookInfo;
import app.model3.FeedItem;

public class BSBooklistPartListAdapter extends BaseAdapter {
    private ArrayList<FeedItem> mList;
    private Context mContext;
    private LayoutInflater inflater;

    public BSBooklistPartListAdapter(ArrayList<FeedItem> list, Context context) {
        this.mList = list;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list gives zero rows.
     */
    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    /**
     * Bounds-checked, so an out-of-range position or an empty list yields null.
     */
    @Override
    public Object getItem(int position) {
        if (mList != null && mList.size() > 0 && position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemHolder holder;
        // Only a newly inflated row looks up its child views. A recycled row reads them back from
        // its tag.
        if (convertView == null) {
            holder = new ListItemHolder();
            convertView = inflater.inflate(R.layout.item_book_booklist_part_list, parent, false);
            holder.cover = (ImageView) convertView.findViewById(R.id.booklist_part_list_cover);
            holder.title = (TextView) convertView.findViewById(R.id.booklist_part_list_title);
            holder.author = (TextView) convertView.findViewById(R.id.booklist_part_list_author);
            holder.summary = (TextView) convertView.findViewById(R.id.booklist_part_list_summary);
            convertView.setTag(holder);
        } else {
            holder = (ListItemHolder) convertView.getTag();
        }
        // There is no type check or catch here. Each item must carry a book with book details, and
        // a missing one throws during binding.
        BookInfo book = mList.get(position).getBook();

        holder.title.setText(book.getTitle());
        holder.author.setText(book.getAuthor());
        holder.summary.setText(book.getBook_detail().getSummary());
        // The cover is loaded asynchronously by ImageLoader after the text fields are set.
        ImageLoader.getInstance().displayImage(book.getCover_url(), holder.cover, ImageOptions.bannerOptions);
        return convertView;
    }

    public class ListItemHolder {
        public ImageView cover;
        public TextView title;
        public TextView author;
        public TextView summary;
    }

}
