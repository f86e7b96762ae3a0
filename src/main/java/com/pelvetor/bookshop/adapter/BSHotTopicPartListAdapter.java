/*
 * Shows a list of hot-topic covers, with one image per FeedItem. Every cover is given the same
 * fixed size, which is computed once from the screen width when the adapter is built. Only items
 * of type 2 supply a cover URL.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvetor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.model3.FeedItem;
import util.DpUtils;
import app.common.util.TextFormatUtils;
import image.ImageOptions;

import java.util.ArrayList;

public class BSHotTopicPartListAdapter extends BaseAdapter {
    private ArrayList<FeedItem> mList;
    private Context mContext;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams params;

    public BSHotTopicPartListAdapter(ArrayList<FeedItem> list, Context context) {
        this.mList = list;
        this.mContext = context;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Width is the screen width minus 40dp, and height is two fifths of it. For example, if
        // 40dp comes to 120px on a 1080px-wide screen, the width is 960 and the height is 960*2/5
        // = 384.
        int wid = DpUtils.getScreenWidth(mContext) - TextFormatUtils.dpToPx(mContext, 40.0F);
        int height = wid * 2 / 5;
        // One LayoutParams object is shared by every cover view this adapter creates.
        this.params = new LinearLayout.LayoutParams(wid, height);
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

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
        HotTopicHolder holder;
        if (convertView == null) {
            holder = new HotTopicHolder();
            convertView = inflater.inflate(R.layout.item_book_hot_topic, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.booklist_hot_topic_cover);
            // The size is applied only when a row is first inflated. Recycled rows keep it from
            // their first bind.
            holder.cover.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (HotTopicHolder) convertView.getTag();
        }

        FeedItem item = mList.get(position);
        // A non-numeric type throws here because there is no catch in this method.
        int type = Integer.parseInt(item.getType());
        String cover = null;
        // Only subject items (type 2) have a cover URL. Other types pass null, so no topic image
        // is loaded for them.
        if (type == 2) {
            cover = item.getSubject().getCover_url();
        }
        ImageLoader.getInstance().displayImage(cover, holder.cover, ImageOptions.placeholderOptions);

        return convertView;
    }

    public static class HotTopicHolder {
        public ImageView cover;
    }
}
