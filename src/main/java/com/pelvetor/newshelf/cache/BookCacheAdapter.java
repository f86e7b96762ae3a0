/*
 * Feeds a plain ListView with one row per CacheItem, showing its path, its formatted size and a
 * checked or unchecked mark. The adapter keeps the list it is given rather than a copy, so the
 * owner can change that list and call notifyDataSetChanged to redraw. Each row's ViewHolder is
 * stored as the view tag, so code holding a clicked row can reach its child views.
 */
package com.pelvetor.newshelf.cache;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache3.CacheItem;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookShelfData;

import java.util.List;

public class BookCacheAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Same list object the caller passed in. A null list reads as empty in getCount.
     */
    private List<CacheItem> mDatas;

    public BookCacheAdapter(Context context, List<CacheItem> infos) {
        mDatas = infos;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        if (mDatas != null) {
            return mDatas.size();
        }

        return 0;
    }

    /**
     * Returns null for any position outside 0..size-1, including on an empty or null list.
     */
    public Object getItem(int position) {
        if (mDatas != null && mDatas.size() > 0 && position >= 0
                && position < mDatas.size()) {
            return mDatas.get(position);
        } else {
            return null;
        }

    }

    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // removed.
        return position;
    }

    /**
     * Inflates and looks up the three child views only when no recycled view is offered. A
     * recycled view reuses the holder found in its tag. Unlike getItem, this reads mDatas without
     * a range check, so position must be valid.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_book_cache, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_item_book_cache_name);
            holder.sizeView = (TextView) convertView
                    .findViewById(R.id.tv_item_book_cache_size);
            holder.checkView = (ImageView) convertView
                    .findViewById(R.id.iv_item_book_cache_checked);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CacheItem info = mDatas.get(position);
        holder.titleView.setText(info.path);
        holder.sizeView.setText("大小: " + BookShelfData.formatSize(info.size, 2));
        if (info.checked) {
            holder.checkView.setImageResource(R.drawable.tip_cache_check);
        } else {
            holder.checkView.setImageResource(R.drawable.tip_cache_check_none);
        }

        return convertView;

    }

    /**
     * Refills the existing list in place, so a list shared with the owner sees the new items too.
     * It does not notify, so the caller must call notifyDataSetChanged.
     */
    public void setDatas(List<CacheItem> infos) {
        mDatas.clear();
        mDatas.addAll(infos);
    }

    public final class ViewHolder {
        public TextView titleView;
        public TextView sizeView;
        public ImageView checkView;
    }
}
