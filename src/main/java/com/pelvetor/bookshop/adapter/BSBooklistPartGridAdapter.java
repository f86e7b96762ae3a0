/*
 * Binds a list of FeedItems to grid cells that show a cover image, a title and an author line.
 * Which fields fill a cell depends on the item's numeric type: books, documents or albums. Cells
 * are recycled through a view holder stored in each view's tag. The list is held by reference, so
 * changes made to it appear after the owner notifies the adapter.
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
import app.model3.AlbumInfo;
import app.model3.BookInfo;
import app.model3.Document;
import app.model3.FeedItem;

public class BSBooklistPartGridAdapter extends BaseAdapter {
    private ArrayList<FeedItem> mList;
    private Context mContext;
    private LayoutInflater inflater;
    private String mStatisTag;

    /**
     * Delegates with an empty tag.
     */
    public BSBooklistPartGridAdapter(ArrayList<FeedItem> list, Context context) {
        this(list, context, "");
    }

    public BSBooklistPartGridAdapter(ArrayList<FeedItem> list, Context context, String tag) {
        this.mList = list;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mStatisTag = tag;
    }

    /**
     * A null list gives zero cells instead of throwing.
     */
    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    /**
     * Returns null for an out-of-range position or an empty list rather than throwing.
     */
    @Override
    public FeedItem getItem(int position) {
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
        GridItemHolder holder;
        // Inflates and caches child views only for a new cell. A recycled cell reuses the holder
        // from its tag.
        if (convertView == null) {
            holder = new GridItemHolder();
            convertView = inflater.inflate(R.layout.item_book_booklist_part_grid, parent, false);
            holder.cover = (ImageView) convertView.findViewById(R.id.booklist_part_list_cover);
            holder.title = (TextView) convertView.findViewById(R.id.booklist_part_grid_title);
            holder.author = (TextView) convertView.findViewById(R.id.booklist_part_grid_author);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }
        // A non-numeric type or a missing book, document or album is caught here. The cell then
        // keeps whatever a recycled view last showed, as do types other than 1, 5, 6 and 7.
        try {
            FeedItem item = mList.get(position);
            int type = Integer.parseInt(item.getType());
            switch (type) {
                // Type 1 is a book with an author. Types 5 and 6 are documents, and type 7 is an
                // album.
                case 1:
                    BookInfo book = item.getBook();
                    ImageLoader.getInstance().displayImage(book.getCover_url(), holder.cover, ImageOptions.bannerOptions);
                    holder.title.setText(book.getTitle());
                    holder.author.setText(book.getAuthor());
                    break;
                case 5:
                case 6:
                    final Document documentInfo = item.getDocument();
                    ImageLoader.getInstance().displayImage(documentInfo.getCover_url(), holder.cover, ImageOptions.bannerOptions);
                    holder.title.setText(documentInfo.getTitle());
                    // Documents and albums clear the author so a recycled cell does not keep a
                    // previous book's author.
                    holder.author.setText("");
                    break;
                case 7:
                    AlbumInfo album = item.getAlbumInfo();
                    ImageLoader.getInstance().displayImage(album.image_url, holder.cover, ImageOptions.bannerOptions);
                    holder.title.setText(album.album_title);
                    holder.author.setText("");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class GridItemHolder {
        public ImageView cover;
        public TextView title;
        public TextView author;
    }

    public void setStatisTag(String mStatisTag) {
        this.mStatisTag = mStatisTag;
    }
}
