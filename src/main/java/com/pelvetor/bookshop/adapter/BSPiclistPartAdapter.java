/*
 * Shows a grid of feed-item covers, each half as tall as it is wide. The width is half of the
 * screen width after subtracting 30dp. getView picks each cover URL from the item's numeric type
 * and loads it with ImageLoader's avatar options.
 */
package com.pelvetor.bookshop.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.common.util.TextFormatUtils;
import app.model3.FeedItem;
import util.DpUtils;
import image.ImageOptions;

import java.util.ArrayList;

public class BSPiclistPartAdapter extends BaseAdapter {
    private ArrayList<FeedItem> mList;
    private Context mContext;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams params;

    public BSPiclistPartAdapter(ArrayList<FeedItem> list, Context _mContext) {
        this.mList = list;
        this.mContext = _mContext;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // For example, a 1080px screen at density 3 loses 90px for the 30dp, giving a width of
        // (1080 - 90) / 2 = 495 and, by integer division, a height of 247. One shared LayoutParams
        // object is applied to every cover.
        int width = (DpUtils.getScreenWidth(mContext) - TextFormatUtils.dpToPx(mContext, 30.0F)) / 2;
        int height = width / 2;
        params = new LinearLayout.LayoutParams(width, height);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position or an empty list returns null instead of throwing.
        if (mList != null && mList.size() > 0 && position >= 0 && position < mList.size())
            return mList.get(position);
        else return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if (convertView == null) {
            holder = new ImageHolder();
            convertView = inflater.inflate(R.layout.activity_bookshop_profile_web_images_item,
                    parent, false);
            holder.coverView = (ImageView) convertView.findViewById(R.id.docin_charge_product_cover_img);
            // The size is applied only when a cell is inflated; recycled cells keep it.
            holder.coverView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }

        String type = mList.get(position).getType();
        String url = null;
        // Type 1 uses the book's large cover, 2 the subject's cover, 4 the shudan's cover, and 5
        // and 6 the document's cover. Any other number leaves url null, and a type that is not a
        // decimal integer makes parseInt throw NumberFormatException.
        int curType = Integer.parseInt(type);
        switch (curType) {
            case 1:
                url = mList.get(position).getBook().getLarge_cover();
                break;
            case 5:
                FeedItem item = mList.get(position);
                String cover_url = item.getDocument().getCover_url();
                url = cover_url;
                break;
            case 2:
                url = mList.get(position).getSubject().getCover_url();
                break;
            case 4:
                url = mList.get(position).getShudan().getCover_url();
                break;
            case 6:
                url = mList.get(position).getDocument().getCover_url();
                break;
            default:
                break;
        }
        ImageLoader.getInstance().displayImage(url,
                holder.coverView, ImageOptions.avatarOptions);
        return convertView;
    }


    public class ImageHolder {
        public ImageView coverView;
    }
}
