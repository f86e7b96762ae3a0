/*
 * Feeds a ListView with AutobuyBookInfo rows, drawing each title and a select or unselect oval
 * icon from the book's isSelected flag. The adapter keeps a reference to the list passed to its
 * constructor rather than a copy, so the caller and the adapter share one list object. setDatas
 * refills that shared list in place, and callers must call notifyDataSetChanged themselves
 * afterwards.
 */
package com.pelvetor.newshelf;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.download3.AutobuyBookInfo;

import java.util.List;

/**
 * 书城自动购买设置的适配器
 */
public class BookshopSettingAutobuyAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<AutobuyBookInfo> mDatas;

    public BookshopSettingAutobuyAdapter(Context context, List<AutobuyBookInfo> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (mDatas != null) {
            return mDatas.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list or a position outside 0..size-1, instead of
        // throwing.
        if (null == mDatas || mDatas.size() <= 0 || position < 0 || position >= mDatas.size()) {
            return null;
        }
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across reorders.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Inflates a row only when no recycled view is passed in. The ViewHolder is stored as the
        // tag so that later recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.aty_autobuy_bookshop_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_autobuy_title);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_autobuy_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AutobuyBookInfo data = mDatas.get(position);

        viewHolder.titleView.setText(data.getTitle());
        // Both branches set the icon, because a recycled row would otherwise keep the previous
        // book's selection state.
        if (data.isSelected()) {
            viewHolder.selectIcon.setImageResource(R.drawable.aty_autobuy_oval_select);
        }else {
            viewHolder.selectIcon.setImageResource(R.drawable.aty_autobuy_oval_unselect);
        }
        return convertView;
    }

    /**
     * Clears and refills the list held since construction, which is also the caller's original
     * list. If the argument is that same list object, clear runs first and leaves it empty.
     */
    public void setDatas(List<AutobuyBookInfo> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
    }

    /**
     * Also read from outside the adapter: the settings activity takes a row's holder from the view
     * tag to change its icon directly.
     */
    public final class ViewHolder {

        public TextView titleView;
        public ImageView selectIcon;
    }

}
